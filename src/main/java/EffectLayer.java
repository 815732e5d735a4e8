import javax.microedition.media.Player;

/**
 * A sound effect. Unlike music it plays once, from the start, on every update().
 */
public class EffectLayer extends ScreenLayer {
     public static boolean soundOn = true; // 音效开关

     public EffectLayer(String name) throws Exception {
          super(name, 1);
     }

     public void update() throws Exception {
          if (player.getState() == Player.STARTED) {
               player.stop();
          }
          player.setMediaTime(0);
          player.start();
     }
}
