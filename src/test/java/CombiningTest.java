/*
 * Plays the rooms with Game's walkthrough helpers and checks the toolbar's combining rules. The
 * rope and the magnet (ids 4 and 9) make item 10, which used in room 1 gives key 11. The key and
 * the box make the second half badge (12), and the two halves make the full badge (13). The last
 * two tests use that badge in room 2 and follow the ending back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class CombiningTest {

    @Test
    public void recipesWorkOnlyAfterTheRecipeBefore() throws Exception {
        Game game = Game.inRoomOne();
        game.takeSilverKey();
        game.left();
        game.takeRopeBoxAndCoin();
        game.left();
        game.takeHalfBadgeAndMagnet();
        assertEquals("4 5 8 9", game.toolbar());
        // The box and the half badge cannot be marked before their recipes' turn.
        game.select(5);
        game.press(Game.SOFT_RIGHT);
        game.press(Game.KEY5);
        game.select(8);
        game.press(Game.KEY5);
        assertEquals(0, game.num("boxCombined") + game.num("halfBadgeCombined"));
        game.select(4);
        game.press(Game.KEY5);
        game.select(9);
        game.press(Game.KEY5);
        assertEquals("得到合成物品", game.message());
        // The two ingredients leave the toolbar, the other items close up from slot 0, the new
        // item follows them, and the toolbar closes.
        assertEquals("5 8 10 -1", game.toolbar());
        assertFalse(game.is("toolbarOpen"));

        game.left();
        game.use(10, 76, 140);
        game.combine(11, 5);
        assertEquals("得到半块微章", game.message());
        assertEquals("8 12 -1 -1", game.toolbar());
        game.combine(8, 12);
        assertEquals("得到完整微章", game.message());
        assertEquals("13 -1 -1 -1", game.toolbar());
    }

    @Test
    public void combinedItemOnItsSpotInRoomOneGivesTheKey() throws Exception {
        Game game = Game.withCombinedItem();
        game.use(10, 76, 140);
        assertEquals("得到钥匙", game.message());
        assertEquals("5 8 11 -1", game.toolbar());
    }

    private static Game usingTheFullBadge() throws Exception {
        Game game = Game.withCombinedItem();
        game.use(10, 76, 140);
        game.combine(11, 5);
        game.combine(8, 12);
        game.left();
        game.use(13, 101, 160);
        return game;
    }

    @Test
    public void fullBadgePlaysTheEndingThenTheMainMenu() throws Exception {
        Game game = usingTheFullBadge();
        assertEquals(10, ((int[]) game.get("flags"))[15]);
        game.paint();
        assertEquals(Game.colour("dongzu44"), game.pixel(5, 5));
        assertEquals(Game.colour("hei"), game.pixel(5, 300));
        assertEquals(Player.STARTED, ((ScreenLayer) game.get("mapLayer")).player.getState());
        // Scans column 12 over the top 243 rows for any pixel unlike the background, which shows
        // that text is drawn over it.
        boolean text = false;
        for (int y = 0; y < 243; y++) {
            text |= game.pixel(12, y) != Game.colour("dongzu44");
        }
        assertTrue(text);
        int frames = 0;
        // Because && stops at the state check, frames equals the number of paints made while the
        // state stayed 1; the cap of 300 ends the loop if the ending never finishes.
        while (game.num("gameState") == 1 && frames++ < 300) {
            game.paint();
        }
        assertTrue(frames > 170);
        assertEquals(0, game.num("gameState"));
        game.paint();
        assertEquals(Game.colour("menuback"), game.pixel(5, 5));
    }

    @Test
    public void anyKeyEndsTheEndingEarly() throws Exception {
        Game game = usingTheFullBadge();
        // press paints one frame after the key, so the pixel check already sees the menu.
        game.press(Game.KEY1);
        assertEquals(0, game.num("gameState"));
        assertEquals(Game.colour("menuback"), game.pixel(5, 5));
    }
}
