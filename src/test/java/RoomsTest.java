/*
 * Plays the four rooms, which are joined in a ring: moving around it, the toolbar, the gate in
 * room 2, the drawers, coin and mirror in room 3, and the painting and combination lock in room 4.
 * Each test starts in room 1 and gets its items by clicking their spots or through the helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class RoomsTest {

    @Test
    public void arrowsLeadAroundTheRingBothWays() throws Exception {
        Game game = Game.inRoomOne();
        // Left goes 1, 2, 3, 4 and back to 1; right goes the other way round.
        int[] leftwards = {2, 3, 4, 1};
        for (int i = 0; i < leftwards.length; i++) {
            game.left();
            assertEquals(leftwards[i], game.num("sceneState"));
        }
        int[] rightwards = {4, 3, 2, 1};
        for (int i = 0; i < rightwards.length; i++) {
            game.right();
            assertEquals(rightwards[i], game.num("sceneState"));
        }
    }

    @Test
    public void toolbarShowsItemsSideBySideAndAHeldItemWithNoTakerIsInvalid() throws Exception {
        Game game = Game.inRoomOne();
        game.takeSilverKey();
        game.left();
        // Takes the coin in room 3, so the toolbar holds the silver key (3) in slot 0 and the coin
        // (7) in slot 1.
        game.click(131, 200);
        game.press(Game.KEY1);
        assertTrue(game.is("toolbarOpen"));
        Sprite[] items = (Sprite[]) game.get("items");
        // With 21 / 2 as 10 in integer arithmetic, slot 0 is at 108 and slot 1 at 195, 87 px
        // apart.
        assertEquals(120 - 21 / 2 - 2, items[0].x);
        assertEquals(120 + 85 - 21 / 2, items[1].x);
        boolean name = false;
        for (int x = 105; x < 145; x++) {
            for (int y = 255; y < 275; y++) {
                name |= game.pixel(x, y) == 0xFFFFFF;
            }
        }
        assertTrue(name);
        int[] keys = {Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM4, Canvas.KEY_NUM4};
        // With two items the selection stops at each end instead of wrapping.
        int[] selected = {1, 1, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            game.press(keys[i]);
            assertEquals(selected[i], game.num("selectedItem"));
        }
        game.press(Game.KEY1);
        assertFalse(game.is("toolbarOpen"));
        // The selection is still slot 0, so 5 takes the silver key in hand and the pointer shows
        // frame 1. Clicking with it where nothing takes it leaves the key in its slot.
        game.press(Game.KEY1);
        game.press(Game.KEY5);
        assertTrue(game.is("useItem"));
        assertEquals(1, game.pointer().frame);
        game.press(Game.KEY5);
        assertEquals("无效使用！", game.message());
        assertFalse(game.is("useItem"));
        assertEquals(3, game.item(0));
    }

    @Test
    public void gateOpensOnTheThirdClickAndShowsTheSilverKey() throws Exception {
        Game game = Game.inRoomOne();
        game.left();
        // Each click gives the next message, and the gate opens only with the third, which also
        // resets the knock count.
        String[] messages = {"门已经被锁住了.", "喀嚓喀嚓…", "……………………"};
        for (int i = 0; i < messages.length; i++) {
            assertFalse(game.is("gateOpen"));
            game.click(121, 190);
            assertEquals(messages[i], game.message());
        }
        assertTrue(game.is("gateOpen"));
        assertEquals(0, game.num("gateKnocks"));
        game.click(156, 125);
        assertEquals("得到银钥匙", game.message());
        assertEquals(3, game.item(0));
    }

    @Test
    public void roomThreeDrawersCoinAndMirror() throws Exception {
        Game game = Game.inRoomOne();
        game.takeSilverKey();
        game.left();
        // Each drawer opens on its click and the next 5 takes what is in it; the box drawer needs
        // the silver key first.
        game.click(81, 215);
        assertTrue(game.is("ropeToggle"));
        game.press(Game.KEY5);
        assertEquals("得到绳子", game.message());
        game.press(Game.KEY5);
        assertFalse(game.is("ropeToggle"));

        game.click(81, 225);
        assertEquals("无法打开", game.message());
        assertFalse(game.is("boxToggle"));
        game.use(3, 81, 225);
        assertEquals("插入钥匙", game.message());
        game.press(Game.KEY5);
        assertTrue(game.is("boxToggle"));
        game.press(Game.KEY5);
        assertEquals("得到盒子", game.message());

        game.click(81, 245);
        assertTrue(game.is("cardToggle"));
        game.press(Game.KEY5);
        assertEquals("得到卡片", game.message());

        game.click(131, 200);
        assertEquals("得到银币", game.message());
        assertEquals("4 5 6 7", game.toolbar());

        game.click(146, 195);
        assertTrue(game.is("mirrorOn"));
        assertEquals("呜~~~~~~~~~~~", game.message());
        // The mirror starts its own music and paints over the whole screen. The next 5 turns it
        // off and releases that music.
        assertEquals(Player.STARTED, ((ScreenLayer) game.get("correctLayer")).player.getState());
        assertEquals(Game.colour("lian"), game.pixel(5, 5));
        game.press(Game.KEY5);
        assertFalse(game.is("mirrorOn"));
        assertNull(game.get("correctLayer"));
        assertEquals("好诡异的镜子", game.message());
    }

    @Test
    public void roomFourPaintingCoinBadgeLockAndMagnet() throws Exception {
        Game game = Game.inRoomOne();
        game.left();
        game.left();
        game.click(131, 200);
        game.left();
        game.click(56, 120);
        assertTrue(game.is("pullOn"));
        // The coin is used on the open painting, and the next 5 gives the half badge, which takes
        // the coin's place in slot 0.
        game.use(7, 56, 120);
        assertEquals("使用银币", game.message());
        game.press(Game.KEY5);
        assertEquals("得到半块勋章", game.message());
        assertEquals(8, game.item(0));

        game.click(86, 230);
        assertTrue(game.is("passwordOpen"));
        game.press(Game.SOFT_LEFT);
        assertFalse(game.is("passwordOpen"));

        // The click that opens the lock is the first entry, so three more make a code.
        game.press(Game.KEY5);
        // Three nines make a wrong code: the lock closes, the cabinet stays shut, and the digit
        // count and flags 9 to 11 are back at zero.
        game.press(Canvas.KEY_NUM9, 3);
        assertFalse(game.is("passwordOpen"));
        assertFalse(game.is("cabinetOpen"));
        assertEquals(0, game.num("passwordDigits"));
        int[] flags = (int[]) game.get("flags");
        assertEquals("0 0 0", flags[9] + " " + flags[10] + " " + flags[11]);

        game.press(Game.KEY5);
        // The code 2, 4, 3 opens the cabinet, and 5 then takes the magnet into slot 1 beside the
        // half badge.
        game.press(Canvas.KEY_NUM2);
        game.press(Canvas.KEY_NUM4);
        game.press(Canvas.KEY_NUM3);
        assertTrue(game.is("cabinetOpen"));
        assertEquals("柜子打开了.", game.message());
        game.press(Game.KEY5);
        assertEquals("得到磁铁", game.message());
        assertEquals(9, game.item(1));
    }
}
