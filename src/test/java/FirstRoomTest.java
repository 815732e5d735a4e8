/*
 * Checks the first room: the switch panel at (116, 230), the key it shows at (131, 252), and the
 * door at (131, 175), which opens only after the key is used on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstRoomTest {

    @Test
    public void switchShowsTheKeyOnlyWhileOnAndTheKeyCanBeTaken() throws Exception {
        Game game = Game.inFirstRoom();
        assertEquals(Game.colour("dianzi"), game.pixel(131, 252));
        game.click(116, 230);
        assertTrue(game.is("switchOn"));
        // The key's image replaces the panel's at the same spot only while the switch is on.
        assertEquals(Game.colour("yaoshi11"), game.pixel(131, 252));
        // Over the key the pointer shows that it can be taken, so this click takes it.
        assertEquals(2, game.pointer().frame);
        game.press(Game.KEY5);
        assertEquals("得到钥匙", game.message());
        assertEquals(2, game.item(0));
        // Once the key is taken the spot shows a third image, and a further click switches the
        // panel off again.
        assertEquals(Game.colour("dianzi1"), game.pixel(131, 252));
        game.press(Game.KEY5);
        assertFalse(game.is("switchOn"));
        assertEquals(Game.colour("dianzi"), game.pixel(131, 252));
    }

    @Test
    public void doorOpensOnlyWithTheKeyAndRoomOneIsDrawnAfterIt() throws Exception {
        Game game = Game.inFirstRoom();
        game.click(131, 175);
        assertEquals("无法打开", game.message());
        game.takeFirstKey();
        game.use(2, 131, 175);
        assertEquals("插入钥匙", game.message());
        assertEquals(-1, game.item(0));
        game.click(131, 175);
        int frames = 0;
        // The door animation is painted out, for at most 30 frames, before room 1 is checked.
        while (game.is("doorOpening") && frames++ < 30) {
            game.paint();
        }
        assertEquals(1, game.num("sceneState"));
        game.paint();
        assertEquals(Game.colour("back2"), game.pixel(230, 300));
        Sprite pointer = game.pointer();
        assertEquals(Game.colour("hand"), game.pixel(pointer.x + 5, pointer.y + 5));
    }
}
