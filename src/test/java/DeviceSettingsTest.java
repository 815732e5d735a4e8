/*
 * Starts the game with a descriptor whose SettingName line is changed to K700C, then checks the
 * screen size and soft keys that setting gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class DeviceSettingsTest {

    @Test
    public void k700cSettingGivesItsScreenAndSoftKeys() throws Exception {
        File jad = File.createTempFile("k700c", ".jad");
        jad.deleteOnExit();
        String shipped = new String(Files.readAllBytes(Paths.get(Game.SHIPPED)), "UTF-8");
        Files.write(jad.toPath(), shipped.replaceAll("SettingName: .*", "SettingName: K700C").getBytes("UTF-8"));
        Game game = Game.atMenu(jad.getPath());
        assertEquals(176, GameScreen.screenWidth);
        assertEquals(220, GameScreen.screenHeight);
        game.press(Game.SOFT_LEFT);
        assertEquals(1, game.num("gameState"));
        game.press(Game.SOFT_LEFT);
        // The pointer stops at the K700C's right edge.
        game.press(Game.RIGHT, 40);
        assertEquals(166, game.pointer().x);
        game.press(Game.SOFT_RIGHT);
        assertTrue(game.is("gameMenuOpen"));
    }
}
