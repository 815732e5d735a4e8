/*
 * Checks the main menu reached by Game.atMenu: moving over its five entries, the sound settings,
 * the scrolling help text, the about page and exit, and what each does to the menu music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void directionKeysCycleTheFiveEntriesAndWrapAtBothEnds() throws Exception {
        Game game = Game.atMenu();
        int[] keys = {Game.UP, Canvas.KEY_NUM2, Game.LEFT, Canvas.KEY_NUM4,
                Game.DOWN, Canvas.KEY_NUM8, Game.RIGHT, Canvas.KEY_NUM6};
        // From entry 0, up, 2, left and 4 each step back one (0 wraps to 4), and down, 8, right
        // and 6 each step forward (4 wraps to 0).
        int[] entries = {4, 3, 2, 1, 2, 3, 4, 0};
        for (int i = 0; i < keys.length; i++) {
            game.press(keys[i]);
            assertEquals("after key " + i, entries[i], game.num("menuIndex"));
        }
    }

    @Test
    public void soundSettingsToggleSoundAndOffReleasesTheMenuMusic() throws Exception {
        Game game = Game.atMenu();
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(1, game.num("menuState"));
        // Up turns both sound switches off and drops the menu music. Down turns the music switch
        // on again, and leaving restarts the menu music.
        game.press(Game.UP);
        assertFalse(ScreenLayer.soundOn);
        assertFalse(EffectLayer.soundOn);
        assertNull(game.get("menuLayer"));
        game.press(Game.DOWN);
        assertTrue(ScreenLayer.soundOn);
        game.press(Game.FIRE);
        assertEquals(0, game.num("menuState"));
        assertEquals(Player.STARTED, ((ScreenLayer) game.get("menuLayer")).player.getState());
        // The index is still on entry 1, so fire reopens the sound settings and the right soft key
        // leaves them.
        game.press(Game.FIRE);
        game.press(Game.SOFT_RIGHT);
        assertEquals(0, game.num("menuState"));
    }

    @Test
    public void helpScrollsAndStopsAtBothEnds() throws Exception {
        Game game = Game.atMenu();
        game.press(Game.DOWN, 2);
        game.press(Game.FIRE);
        assertEquals(2, game.num("menuState"));
        // The test expects the largest offset to be the line count less three.
        int last = ((String[]) game.get("textLines")).length - 3;
        game.press(Game.UP, 3);
        assertEquals(0, game.num("scrollOffset"));
        game.press(Game.DOWN);
        assertEquals(1, game.num("scrollOffset"));
        game.press(Game.DOWN, last + 5);
        assertEquals(last, game.num("scrollOffset"));
        // Pressing past the end does not build up: one press back moves one line.
        game.press(Game.UP);
        assertEquals(last - 1, game.num("scrollOffset"));
        // Leaving the help resets the offset and drops its lines.
        game.press(Game.SOFT_RIGHT);
        assertEquals(0, game.num("menuState"));
        assertEquals(0, game.num("scrollOffset"));
        assertNull(game.get("textLines"));
    }

    @Test
    public void aboutShowsTheStudioPage() throws Exception {
        Game game = Game.atMenu();
        game.press(Game.UP, 2);
        game.press(Game.FIRE);
        assertEquals(3, game.num("menuState"));
        assertEquals("示例互动娱乐工作室制作发行", ((String[]) game.get("textLines"))[0]);
        game.press(Game.FIRE);
        assertEquals(0, game.num("menuState"));
    }

    @Test
    public void exitReleasesTheMusicAndEndsTheMidlet() throws Exception {
        Game game = Game.atMenu();
        ScreenLayer music = (ScreenLayer) game.get("menuLayer");
        game.press(Game.UP);
        // The exit entry is fired with keyPressed alone, with no frame painted and no key released
        // after it. The music must then be closed, and MicroEmulator must hold no context for the
        // MIDlet.
        game.screen.keyPressed(Game.FIRE);
        assertEquals(Player.CLOSED, music.player.getState());
        assertNull(org.microemu.MIDletBridge.getMIDletContext(TheMIDlet.midlet));
    }
}
