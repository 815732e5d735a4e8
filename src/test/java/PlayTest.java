/*
 * Checks play from the main menu: the intro that fire starts, its skip key, the pointer's movement
 * and bounds in the first room, and the in-game menu under the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void introPlaysThroughToTheFirstRoom() throws Exception {
        Game game = Game.atMenu();
        game.press(Game.FIRE);
        assertNull(game.get("menuLayer"));
        int kas = 0;
        // Runs up to 30 frames, checking each against the seven intro images at (5, 5); more than
        // ten matches means the intro images were shown.
        for (int frame = 0; frame < 30 && !game.is("introDone"); frame++) {
            for (int image = 1; image <= 7; image++) {
                kas += game.pixel(5, 5) == Game.colour("kas" + image) ? 1 : 0;
            }
            game.paint();
        }
        assertTrue(game.is("introDone"));
        assertTrue(kas > 10);
        game.paint();
        assertEquals(Game.colour("back1"), game.pixel(5, 5));
    }

    @Test
    public void leftSoftKeySkipsTheIntro() throws Exception {
        Game game = Game.atMenu();
        game.press(Game.FIRE);
        game.press(Game.SOFT_LEFT);
        assertTrue(game.is("introDone"));
        assertEquals(Game.colour("back1"), game.pixel(5, 5));
    }

    @Test
    public void pointerMovesWhileHeldAndStaysOnScreen() throws Exception {
        Game game = Game.inFirstRoom();
        Sprite pointer = game.pointer();
        int x = pointer.x;
        // Holding right without releasing moves the pointer 5 px on each painted frame, so two
        // frames give 10; after release, a frame moves it no more.
        game.screen.keyPressed(Game.RIGHT);
        game.paint();
        game.paint();
        assertEquals(x + 10, pointer.x);
        game.screen.keyReleased(Game.RIGHT);
        game.paint();
        assertEquals(x + 10, pointer.x);
        int[] keys = {Game.RIGHT, Game.DOWN, Game.LEFT, Game.UP};
        for (int i = 0; i < keys.length; i++) {
            // Seventy presses in each direction push the pointer hard against each edge. The order
            // ends with left then up, so it rests at the left and top limits, (1, -5).
            game.press(keys[i], 70);
            assertTrue(pointer.x >= -3 && pointer.x < 240 - 11 + 5);
            assertTrue(pointer.y >= -5 && pointer.y < 320 - 17 + 5);
        }
        assertEquals(1, pointer.x);
        assertEquals(-5, pointer.y);
    }

    @Test
    public void inGameMenuResumesSetsSoundShowsHelpAndQuits() throws Exception {
        Game game = Game.inFirstRoom();
        game.press(Game.SOFT_RIGHT);
        assertTrue(game.is("gameMenuOpen"));
        // The in-game menu has four entries: up from entry 0 wraps to 3, and down wraps back.
        game.press(Game.UP);
        assertEquals(3, GameScreen.menuCursor);
        game.press(Game.DOWN);
        assertEquals(0, GameScreen.menuCursor);
        game.press(Game.FIRE);
        assertFalse(game.is("gameMenuOpen"));

        game.press(Game.SOFT_RIGHT);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertTrue(game.is("soundScreen"));
        game.press(Game.UP);
        assertFalse(ScreenLayer.soundOn);
        assertFalse(EffectLayer.soundOn);
        game.press(Game.FIRE);
        assertFalse(game.is("soundScreen"));
        assertTrue(game.is("gameMenuOpen"));

        // Back from the sound screen the cursor is still on entry 1, so one down reaches help,
        // which the left soft key opens and closes. One more down reaches the quit entry.
        game.press(Game.DOWN);
        game.press(Game.SOFT_LEFT);
        assertTrue(game.is("helpScreen"));
        game.press(Game.SOFT_LEFT);
        assertTrue(game.is("gameMenuOpen"));

        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(0, game.num("gameState"));
        assertEquals(Game.colour("menuback"), game.pixel(5, 5));
    }
}
