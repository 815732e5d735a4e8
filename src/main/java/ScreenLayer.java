import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music played from the resource "/name.mid". It loops, and update() starts it only when it is
 * not already playing, so it can be called every frame.
 */
public class ScreenLayer {
     public static boolean soundOn = true; // 声音开关
     protected Player player;

     public ScreenLayer(String name) throws Exception {
          this(name, -1);
     }

     protected ScreenLayer(String name, int loopCount) throws Exception {
          player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"),
                    "audio/midi");
          player.realize();
          player.prefetch();
          player.setLoopCount(loopCount);
     }

     // 播放
     public void update() throws Exception {
          if (player.getState() != Player.STARTED) {
               player.start();
          }
     }

     // 释放
     public void release() {
          player.close();
     }
}
