/*
 * Starts the game with the shipped settings and waits for gameState to reach 0, then stops the
 * loop and checks the painted menu background colour, that the menu layer's player has started,
 * and the 240x320 screen size.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashLeadsToMainMenuWithMusicAtTheShippedSize() throws Exception {
        Game game = Game.start(Game.SHIPPED);
        // Polls at most 100 times, 100 ms apart, so the splash gets about ten seconds to reach
        // state 0.
        for (int i = 0; i < 100 && game.num("gameState") != 0; i++) {
            Thread.sleep(100);
        }
        game.stopLoop();
        assertEquals(0, game.num("gameState"));
        game.paint();
        assertEquals(Game.colour("menuback"), game.pixel(5, 5));
        assertEquals(Player.STARTED, ((ScreenLayer) game.get("menuLayer")).player.getState());
        // The shipped SettingName names no phone model, so the 240x320 defaults stay.
        assertEquals(240, GameScreen.screenWidth);
        assertEquals(320, GameScreen.screenHeight);
    }
}
