import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. GameScreen reads its descriptor through midlet, and the main menu's exit
 * entry calls exit().
 */
public class TheMIDlet extends MIDlet {
     public static TheMIDlet midlet;
     private GameScreen gameScreen; // 游戏画面，只创建一次

     public TheMIDlet() {
          midlet = this;
     }

     protected void startApp() {
          if (gameScreen == null) {
               gameScreen = new GameScreen();
          }
          Display.getDisplay(this).setCurrent(gameScreen);
     }

     protected void pauseApp() {
     }

     // 结束游戏主线程
     protected void destroyApp(boolean unconditional) {
          GameScreen.running = false;
     }

     // 退出游戏
     public static void exit() {
          midlet.destroyApp(true);
          midlet.notifyDestroyed();
     }
}
