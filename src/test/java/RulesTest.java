/*
 * Checks rules that cross the screens: how wrapText breaks lines, how long a message lasts, that
 * sound off loads no music, and that any key counts as a place in the lock's code.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class RulesTest {

    @Test
    public void wrapTextBreaksAtNewlinesAndBeforeTheCharacterThatOverflows() throws Exception {
        GameScreen screen = Game.atMenu().screen;
        Font font = Font.getFont(0, 0, 0);
        assertArrayEquals(new String[] {"ab", "cd"}, screen.wrapText("ab\ncd", 1000, font));
        // A trailing newline adds no empty line, yet an empty text still gives one empty line.
        assertArrayEquals(new String[] {"ab"}, screen.wrapText("ab\n", 1000, font));
        assertArrayEquals(new String[] {""}, screen.wrapText("", 1000, font));
        // A width of two and a half characters fits two per line, so five characters break 2, 2,
        // 1.
        int width = font.stringWidth("中") * 5 / 2;
        assertArrayEquals(new String[] {"中中", "中中", "中"}, screen.wrapText("中中中中中", width, font));
    }

    @Test
    public void aMessageLastsUntilTheNextKey() throws Exception {
        Game game = Game.inFirstRoom();
        game.click(131, 175);
        assertEquals("无法打开", game.message());
        game.press(Game.LEFT);
        assertEquals("", game.message());
    }

    @Test
    public void withSoundOffNoMusicIsLoadedInTheRooms() throws Exception {
        Game game = Game.atMenu();
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        // Up in the sound settings turns sound off and fire returns to entry 1. Up then reaches
        // entry 0 to start a game, and the last fire skips the intro.
        game.press(Game.UP);
        game.press(Game.FIRE);
        game.press(Game.UP);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        assertNull(game.get("menuLayer"));
        assertNull(game.get("wrongLayer"));
        game.openDoor();
        assertEquals(1, game.num("sceneState"));
        assertNull(game.get("getLayer"));
    }

    @Test
    public void aKeyThatIsNoDigitStillTakesAPlaceInTheCode() throws Exception {
        Game game = Game.inRoomOne();
        game.right();
        game.click(86, 230);
        // Three keys after the click close the lock, with the star counted like a digit.
        game.press(Canvas.KEY_STAR);
        game.press(Canvas.KEY_NUM2);
        game.press(Canvas.KEY_NUM4);
        assertFalse(game.is("passwordOpen"));
        assertFalse(game.is("cabinetOpen"));
    }
}
