/*
 * Runs a full-screen MIDP point-and-click puzzle game on a FullCanvas. One thread calls repaint
 * and serviceRepaints about ten times a second. paint draws the current state into an off-screen
 * buffer and copies it to the screen, while keyPressed and keyReleased only change shared fields
 * that the next frame reads. gameState moves from the splash screen (-1) to the main menu (0) and
 * into play (1), and menuState picks the menu's sub-pages. In play, a pointer sprite moves over
 * five scenes (sceneState 0 to 4): pressing 5 picks items up into a 14-slot inventory, uses a held
 * item on a hotspot, or combines items in the toolbar, and using the finished badge sets flags[15]
 * to 10, which plays the scrolling ending and returns to the menu. Images and sound layers are
 * loaded on first use and set to null when a scene or screen stops needing them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so one object is both the Canvas that receives key callbacks and the body of
 * the game-loop thread. All game state lives in fields that both sides share.
 */
public class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Set to 240x320 by the constructor and possibly narrowed by applyDeviceSettings. The back
	 * buffer keeps the size these had when it was allocated, so changing them later does not
	 * resize it.
	 */
	public static int screenWidth; // 屏幕宽度
	 public static int screenHeight; // 屏幕高度
	/**
	 * Number of lines drawTextPage shows at once on the help and about pages. It is set to 8 in
	 * the constructor and not changed per device.
	 */
	private static int linesPerPage; // 关于页面每页显示的行数

	/**
	 * Key codes that the handlers compare against raw keyCode values. The constructor starts them
	 * at -1 (up) through -7 (right soft key). applyDeviceSettings may replace the arrow and fire
	 * codes with getKeyCode results and hard-code the soft-key codes.
	 */
	private static int keyUp;
	private static int keyDown;
	private static int keyLeft;
	private static int keyRight;
	private static int keyFire;
	private static int keySoftLeft;
	private static int keySoftRight;
	/**
	 * Assigned only in two branches of applyDeviceSettings, so on every other device setting these
	 * stay null.
	 */
	private static String softLeftLabel;
	private static String softRightLabel;

	private static final byte KIND_0 = 0;
	private static final byte KIND_1 = 1;
	private static final byte KIND_2 = 2;
	private static final byte KIND_3 = 3;
	private static final byte KIND_4 = 4;

	public static final int STATE_0 = 0;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;

	public static final int STATE_1 = 1;
	
	//游戏中菜单的光标索引
	public static int menuCursor = 0;
	
	private static final byte CODE_1 = 1;
	private static final byte CODE_2 = 2;
	private static final byte CODE_3 = 3;
	private static final byte CODE_4 = 4;
	private static final byte CODE_5 = 5;
	private static final byte CODE_6 = 6;
	private static final byte CODE_7 = 7;
	private static final byte CODE_8 = 8;
	private static final byte CODE_9 = 9;
	private static final byte CODE_10 = 10;
		
	private static final byte CODE_11 = 11;
	private static final byte CODE_12 = 12;
	private static final byte CODE_13 = 13;
	private static final byte CODE_14 = 14;
	private static final byte CODE_15 = 15;
	private static final byte CODE_16 = 16;
	private static final byte CODE_17 = 17;
	private static final byte CODE_18 = 18;
	private static final byte CODE_19 = 19;
	private static final byte CODE_20 = 20;
	
	private static final byte CODE_21 = 21;
	private static final byte CODE_22 = 22;
	private static final byte CODE_23 = 23;
	private static final byte CODE_24 = 24;
	private static final byte CODE_25 = 25;
	private static final byte CODE_26 = 26;
	private static final byte CODE_27 = 27;

	
	private static final byte CODE_NONE = -1;
	
	/**
	 * Font.getFont(0, 0, 0) is the system face, plain style, medium size. The large font below
	 * differs only in size 16, which is Font.SIZE_LARGE. Both are created once for the whole
	 * class.
	 */
	private static final Font font = Font.getFont(0, 0, 0);
	private static final Font largeFont = Font.getFont(0, 0, 16);
	/**
	 * Line height of the medium font, cached once. The menus, the help overlay and the message bar
	 * space their rows by this value.
	 */
	private int fontHeight = font.getHeight(); // 字体高度
	/**
	 * Width of one CJK glyph in the medium font. drawWrappedMessage uses it as the unit for its
	 * left margin and its wrap width.
	 */
	private int chineseCharWidth = font.stringWidth("中"); // 汉字宽度
	//菜单当前项
	private int menuIndex = 0;
	private Image splashImage; // 开始画面
	private Image flashImage;
	private Image backImage;
	private Thread gameThread;
	private boolean paused; // 暂停游戏
	private String[] textLines; //帮助及关于的字符串数组
	private String[] endingLines; //结尾的字符串数组
	/**
	 * -1 for the splash screen, 0 for the main menu, 1 for play. paint dispatches on it,
	 * keyPressed ignores keys while it is -1, and drawSplash advances it from -1 to 0.
	 */
	private byte gameState;
	/**
	 * Counts splash frames. drawSplash resets it once the count reaches 16; resetGame also resets
	 * it.
	 */
	private int splashFrame;
	/**
	 * 0 shows the main list, 1 the sound page, 2 help, 3 about. handleMenuKey switches it and
	 * drawMenu dispatches on it.
	 */
	private int menuState; // 菜单状态
	/**
	 * drawHelpPage and drawAbout overwrite it every frame with the clamped start line. An up or
	 * down press that goes past either end is undone on the next paint.
	 */
	private int scrollOffset; // 显示page的游标
	private int creditsOffset; // 结尾文字的游标
	private boolean canvasReady = false; // FULLCANVAS是否准备好？在画面没准备好前，不接收任何按键消息
	private boolean gameMenuOpen = false; // 游戏中菜单是否是打开的？
	private Image backBuffer; // DOUBLE BUFFER

	/**
	 * Every draw method renders through this Graphics into backBuffer; only paint touches the
	 * screen Graphics. Clip and font changes made here persist from frame to frame.
	 */
	public Graphics backGraphics;
	/**
	 * run keeps looping while this is true. Because the field is static, one value is shared by
	 * every instance and read by the loop thread on each pass.
	 */
	public static boolean running = true; // 游戏主线程是否继续循环？
	


	/**
	 * Filled from the "SettingName" application property. Its value selects the screen size and
	 * key mapping in applyDeviceSettings.
	 */
	private String deviceName = ""; // 用以记录启动设备的型号

	
	/**
	 * loadLayer, updateLayer and releaseLayer use the same index for each layer: 0 menu, 1 get, 2
	 * wrong, 4 map. correctLayer is index 3 in updateLayer and the release methods, and index 1 in
	 * the effect methods.
	 */
	private ScreenLayer menuLayer; // 菜单音乐
	 private ScreenLayer mapLayer; // 背景音乐
	 private ScreenLayer getLayer; // 获得道具音效
	 private ScreenLayer wrongLayer; // 错误提示音效
	 private EffectLayer correctLayer;
	 private Sprite spareSprite;
	 
	 /**
	  * resetGame sets this to 1 when a game starts. drawGame only draws the scenes, and
	  * handleGameKey only routes presses to handleInteraction, while it is 1.
	  */
	 private byte playerMode;
	 //指针
	 private Sprite player;
	 //游戏的标志
	 private int[] flags;
	 //物品栏
	 private Sprite[] items;
	 //选中的物品序列
	 private int selectedItem;
	 //物品栏背景
	 private Sprite toolbarSprite;
	 //文本显示内容
	 private String message; // 需要显示的信息
	 /**
	  * Second message-bar text. It is drawn centred on one line by drawMessage and cleared
	  * together with message at the start of every in-game key press.
	  */
	 private String message2; // 需要显示第2条信息
	 //物品栏是否打开
	 private boolean toolbarOpen; 
	 private Image spareImage1; 
	 private Image spareImage2; 
	 //是否处于使用道具状态
	 public boolean useItem;
	 public byte targetFps;
	 private Image openingImage1;
	 private Image openingImage2;
	 private Image openingImage3;
	 private boolean introDone; // 开场是否已结束
	 private byte storyIndex; // 故事文字的页索引
	 private int barOffset; // 信息条彩带的偏移量
	 /**
	  * In-game overlays opened from the return menu. While either one is true, fire is not turned
	  * into 5, the pointer does not move, and drawGame paints the overlay over everything else.
	  */
	 private boolean soundScreen;
	 private boolean helpScreen;
	 /**
	  * Incremented once per painted frame by run; it does not advance while paused is true.
	  */
	 private int frameCount; 
	 //开始背景图片
	 private Image titleImage;
	 //菜单背景
	 private Image menuBackground;
	 
	 /**
	  * Set to 0 by every main-menu cursor move, and back to 10 by initPlayer and resetState.
	  */
	 private int cursorTimer;
	 //菜单闲时标志位
	 private boolean menuIdle;
     //菜单文本的位置
	 private int menuTextX = 12; // 菜单文本的初始化X坐标 
     /**
      * Added to the fixed base (120, 161), so the selected main-menu label is always drawn at
      * (132, 220) whatever the device size.
      */
     private int menuTextY = 59;

     /**
      * resetGame starts it at screenHeight - 10. drawStoryText compares it with thresholds
      * measured in font lines to choose which of its three bands to draw.
      */
     private int storyY;
     /**
      * Set by drawStoryText once the last band is reached. While it is true and the intro is not
      * done, every key press turns one story page instead of skipping the intro.
      */
     private boolean storyEnding;
     private Image storyImage;
     /**
      * The intro, door and ending animations only advance while this is below screenHeight - 30.
      * resetState puts it back to 0.
      */
     private int animationY; 
     private Image spareFrame; 
     private Image spareImage3;
     private Image doorSprite;
     private Image spareImage4;
     private Image spareImage5; 
 	//开门动画
     private Image doorImage1;
	 private Image doorImage2;
     private Image doorImage3;
     private Image doorImage4;
     private Image doorImage5;
   
     /**
      * Frame counter for playIntro. It is cleared when the intro is skipped or finishes, so a
      * later game plays the intro from its start.
      */
     private int introFrame;
     
     //开场动画图片
     private Image introImage1; // 开始画面
     private Image introImage2; // 第2张图片
     private Image introImage3;
     private Image introImage4;
     private Image introImage5;
     private Image introImage6;
     private Image introImage7;
	 private boolean introSkipped; // 开场动画是否已播完或跳过
     private Image spareImage6; 
     private Image arrowImage;
     /**
      * Eleven RGB rows, one per segment of the moving ribbon drawn above the message bar.
      * resetGame fills them with repeating shades.
      */
     private int[][] barColors;
     /**
      * Vertical offset for objects and hotspots in scenes 1 to 4. The first room uses
      * firstRoomYOffset instead.
      */
     private int sceneYOffset = 70;
     /**
      * State of scene 4. pullOn is set by clicking the painting hotspot and moves the hua image
      * down. coinUsed and hasCoinBadge are set together when the coin is used there, which reveals
      * the half badge.
      */
     private boolean pullOn;
     private boolean coinUsed;
     private boolean badgeShown;
     private boolean hasCoinBadge;
     /**
      * Set only when the password panel receives the right digits. It swaps in the open cabinet
      * image and makes the magnet available to pick up.
      */
     private boolean cabinetOpen;
     
     private Image magnetImage;
     private Image arrowsImage;

     private Image coinImage;
     private Image boxImage;
     private Image cardImage;
     private Image lianImage;
     private Image halfBadgeImage; //勋章
     private Image switchOffImage;
     private Image switchOnImage;
     private Image xunImage;
     private Image pnImage;
     private Image bnImage;
     private Image bn1Image;
     private Image gunImage;
     private Image gun1Image;
     private Image zsImage;
     private Image zs1Image;
     private Image mImage;
     private Image xs2Image;
     private Image xs1Image;
     private Image asImage;
     private Image xkImage;
     private Image ropeImage;//绳子
     private Image baoImage;
     private Image bao1Image;
     private Image huaImage;
     private Image anImage;
     private Image jiImage;
     private Image xiuImage;
     private Image xiu1Image;
     private Image xiu2Image;
     private Image drawerImage;//抽屉边框
     private Image keyImage;//钥匙
     private Image silverKeyImage;//银钥匙
 
     //当前场景（物品）
     private int sceneStage;
     //当前场景（背景）
     private int sceneState;
     //渲染的背景图
     private Image sceneBack1;//场景
     private Image sceneBack2;//场景2
     private Image sceneBack3;//场景3
     private Image sceneBack4;//场景4
     private Image sceneBack5;

     private boolean ropeTaken;//绳子已拿走
     private boolean switchOn;//开关状态
     private boolean gateOpen;//门开关
     private boolean keyInserted;//钥匙插入
     private boolean mirrorOn;//镜子开启
     private boolean halfBadgeTaken;//勋章已拿走
     private boolean magnetTaken;//磁铁已拿走
     private boolean switchLatched;//开关接上
     private boolean key1Taken;//钥匙拿出
     private boolean doorKeyInserted;//门上已插入钥匙
     private boolean key2Taken;//银钥匙拿出
     private boolean ropeToggle;//绳子抽屉打开
     private boolean boxToggle;//盒子抽屉打开
     private boolean cardToggle;//卡片抽屉打开
     private boolean coinTaken;//银币已拿走
     private boolean boxTaken;//盒子
     private boolean cardTaken;
     private boolean combineMode;//物品栏处于合成选择状态
    
     private boolean doorOpening;//门打开
     private boolean passwordOpen;//密码锁界面打开
    
     private Image passwordImage;//密码锁图片
     /**
      * Combine-mode marks, each 0 or 1. handleToolbarKey sets one when that item is confirmed and
      * combines a pair once both of its marks are 1. The marks are not cleared after a
      * combination; the made-flags stop a pair from combining twice.
      */
     private int ropeCombined;//绳子组合
     private int magnetCombined;//磁铁组合
     private int keyCombined;//钥匙组合
     private int boxCombined;//盒子组合
     private int halfBadgeCombined;//半块勋章组合
     private int fullBadgeCombined;//另半块勋章组合
     private boolean combinedItem;//绳子磁铁组合
     private boolean halfBadgeMade;//单半勋章出现
     private boolean fullBadgeMade;//完整勋章
    
     /**
      * Counts key presses since the password panel opened. This includes the very press that
      * opened it, so that press's 5 is stored as the first digit.
      */
     private int passwordDigits;
    
     private int endingFrame;//结尾动画帧数
     private int doorFrame;//开门动画帧数
     private Sprite digitSprite;//密码数字
     
     private Image endingImage;//最后结尾背景图
     private Image endingBlack;
     
     /**
      * Clicks on the scene-2 gate hotspot. The third click opens the gate and sets the count back
      * to 0.
      */
     private int gateKnocks;
     private int spareCounter = 0;
     /**
      * Added to the x of objects and hotspots in scenes 1 to 4, and to the door and switch
      * hotspots of scene 0. The switch panel and key images of scene 0 use fixed x values instead.
      */
     private int sceneXOffset = 35; 
     /**
      * Vertical offset for the scene-0 door and switch hotspots, the switch panel and key images,
      * and the door-animation overlays.
      */
     private int firstRoomYOffset = 50; 
     /**
      * Records the id and value of the item most recently passed to removeInventoryItem.
      */
     private int mapItemId; // 与物品栏操作有关
     private int mapItemValue;
     
     private Image spareImage7;
     private Image toolbarTiBack;
     /**
      * When true, the toolbar also draws the "ti" image behind its strip. It is set when the
      * toolbar enters combine mode and cleared when a combination completes or the toolbar closes.
      */
     private boolean combineReady;
     
     /**
      * Read when the toolbar opens to choose the starting slot. Values 1 to 11 map to slots 0 to
      * 3, and any other value leaves selectedItem as it was.
      */
     private int itemIndex;
     /**
      * Top y of the help and about text blocks; the titles sit above it, at 8 and 16.
      */
     private int textTop = 40;
     /**
      * Vertical shift added to every toolbar element. With 80 the strip sprite sits at y 202 and
      * item names at y 255.
      */
     private int toolbarY = 80;

     /**
      * Set when the combined rope-and-magnet item is used in scene 1. The key-and-box and badge
      * combinations both require it.
      */
     private boolean hasKeyItem;//已得到第二把钥匙
     private boolean hasHalfBadge;//半块勋章
     
     private boolean spareFlag;
     private boolean endingTriggered;//结尾打开
     

    /**
     * The body runs in two separate try blocks. If the sprite or buffer setup fails, the device
     * settings are still applied.
     */
    public GameScreen() {
	 try{
          // Defaults used when applyDeviceSettings matches no known setting name.
          screenWidth = 240; // 屏幕宽度
          screenHeight = 320; // 屏幕高度
          linesPerPage = 8; // 关于页面每页显示的行数

          keyUp = -1;
          keyDown = -2;
          keyLeft = -3;
          keyRight = -4;
          keyFire = -5;
          keySoftLeft = -6;
          keySoftRight = -7;

          // initPlayer also resets the splash and menu state and starts the loop thread. The first
          // frames may therefore be requested while the rest of this constructor is still running.
          initPlayer(); // 初始化人物

          // The buffer takes the 240x320 defaults set above, because init only applies device
          // sizes afterwards. paint clips its copy to the current screen size.
          backBuffer = Image.createImage(screenWidth, screenHeight); // 分配双重缓冲器的空间
          backGraphics = backBuffer.getGraphics(); // 保存双重缓冲器的graphics
	}catch (Exception e) {
		e.printStackTrace();
	}try {
          // init throws if the "SettingName" property is missing: getAppProperty returns null, and
          // calling equals on it fails. The default sizes and keys then stay in effect.
          init();
	}catch (Exception e) {
		e.printStackTrace();
	}
    }

   //手机型号适配
    private void applyDeviceSettings() {
          // Each recognised setting name replaces the screen size and all seven key codes; an
          // unrecognised name changes nothing. No branch reallocates the back buffer.
          deviceName = TheMIDlet.midlet.getAppProperty("SettingName");
          if (deviceName.equals("MOTOV600")) {
               screenWidth = 176;
               screenHeight = 208;
               // getKeyCode maps a game action to the device's own key code, so the arrow and fire
               // keys follow the handset's layout. Only the soft keys are hard-coded per device.
               keyUp = this.getKeyCode(UP);
               keyDown = this.getKeyCode(DOWN);
               keyLeft = this.getKeyCode(LEFT);
               keyRight = this.getKeyCode(RIGHT);
               keyFire = this.getKeyCode(FIRE);
               keySoftLeft = 22;
               keySoftRight = 21;
          } else if (deviceName.equals("MOTOE398")) {
               screenWidth = 176;
               screenHeight = 204;
               keyUp = this.getKeyCode(UP);
               keyDown = this.getKeyCode(DOWN);
               keyLeft = this.getKeyCode(LEFT);
               keyRight = this.getKeyCode(RIGHT);
               keyFire = this.getKeyCode(FIRE);
               keySoftLeft = -22;
               keySoftRight = -21;
               softLeftLabel = "右软键";
               softRightLabel = "左软键";
          } else if (deviceName.equals("K700C")) {
               screenWidth = 176;
               screenHeight = 220;
               keyUp = this.getKeyCode(UP);
               keyDown = this.getKeyCode(DOWN);
               keyLeft = this.getKeyCode(LEFT);
               keyRight = this.getKeyCode(RIGHT);
               keyFire = this.getKeyCode(FIRE);
               keySoftLeft = -6;
               keySoftRight = -7;
          } else if (deviceName.equals("PanasonicX800")) {
               screenWidth = 176;
               screenHeight = 208;
               keyUp = this.getKeyCode(UP);
               keyDown = this.getKeyCode(DOWN);
               keyLeft = this.getKeyCode(LEFT);
               keyRight = this.getKeyCode(RIGHT);
               keyFire = -5;
               keySoftLeft = -6;
               // Both soft keys get the same code here, so every check that tests one soft key
               // also matches the other.
               keySoftRight = -6;
               softLeftLabel = "左软键";
               softRightLabel = "左软键";
          }
    }
    //初始化指针并启动主线程
    private void initPlayer() {
          try {
               // The pointer has three frames: 0 is the idle hand, 1 is drawn while an item is
               // held, and 2 while hovering over something that can be picked up. Each row of
               // frames holds source x, source y, width and height.
               player = new Sprite(loadImage("hand"), 3);
               centerPlayer();
               player.frames[0][0] = 0;
               player.frames[0][1] = 0;
               player.frames[0][2] = 11;
               player.frames[0][3] = 17;
               // Frames 1 and 2 use the same 11x17 region at x 11, so holding an item and hovering
               // look alike. Frame 0 uses the region at x 0.
               player.frames[1][0] = 11;
               player.frames[1][1] = 0;
               player.frames[1][2] = 11;
               player.frames[1][3] = 17;
               player.frames[2][0] = 11;
               player.frames[2][1] = 0;
               player.frames[2][2] = 11;
               player.frames[2][3] = 17;
               player.frame = 0;
          }catch (Exception e) {
        	  e.printStackTrace(); 
	}
          // Putting -1 here makes paint show the splash screen first and makes keyPressed ignore
          // keys until the menu appears.
          gameState = -1;//-1：启动画面
          splashFrame = 0;
          menuState = 0;
          scrollOffset = 0;
          creditsOffset = 0;
          running = true;
          paused = false;
          menuIdle = true;
          cursorTimer = 10;
          // Starts the loop only if no thread exists yet, so building a second canvas would not
          // start a second loop.
          startThread();
    }

    // 将指针水平居中，置于屏幕底部附近
    private void centerPlayer() {
          // With a 240-pixel screen and the 11-pixel frame width, x = (240 - 11) / 2 = 114 and y =
          // 320 - 30 = 290.
          player.x = (screenWidth - player.frames[player.frame][2]) / 2;
          player.y = screenHeight - 30; // 默认比屏幕少30像素
          player.velX = 0;
          player.velY = 0;
          player.frame = 0;
    }

    
    // 开始新游戏时重置游戏状态
    private void resetGame() {
          // Runs when Start is chosen in the main menu. It replaces the per-game arrays and
          // message state, but not the scene flags, which resetState clears on the way back to the
          // menu.
          paused = false;
          splashFrame = 0;
          gameMenuOpen = false;
          playerMode = 1;
          // flags is indexed by item id (2 to 13) when items are added or removed, by 8 to 14 for
          // password digits, and by 15 for the ending trigger (10). Handlers also test index 6,
          // comparing it with 7.
          flags = new int[16];
          // 14 inventory slots. addInventoryItemAt fills the first null slot, and
          // removeInventoryItem shifts later items left, so filled slots always come before the
          // empty ones.
          items = new Sprite[14];
          message = "";
          message2 = "";
          menuCursor = 0;
          toolbarOpen = false;
          introDone = false;
          storyIndex = 0;
          useItem = false;
          targetFps = 60;
          // Story text starts 10 pixels above the bottom edge.
          storyY = screenHeight - 10;
          storyEnding = false;
          // Eleven ribbon segments, one colour each. drawGame slides them right by 3 pixels per
          // frame behind the message text.
          barColors = new int[11][3];
          barColors[0][0] = 223;
          barColors[0][1] = 220;
          barColors[0][2] = 122;
          barColors[1][0] = 213;
          barColors[1][1] = 211;
          barColors[1][2] = 162;
          barColors[2][0] = 223;
          barColors[2][1] = 220;
          barColors[2][2] = 122;
          barColors[3][0] = 234;
          barColors[3][1] = 229;
          barColors[3][2] = 81;
          barColors[4][0] = 244;
          barColors[4][1] = 237;
          barColors[4][2] = 39;
          barColors[5][0] = 213;
          barColors[5][1] = 211;
          barColors[5][2] = 162;
          barColors[6][0] = 223;
          barColors[6][1] = 220;
          barColors[6][2] = 122;
          barColors[7][0] = 234;
          barColors[7][1] = 229;
          barColors[7][2] = 81;
          barColors[8][0] = 244;
          barColors[8][1] = 237;
          barColors[8][2] = 39;
          barColors[9][0] = 213;
          barColors[9][1] = 211;
          barColors[9][2] = 162;
          barColors[10][0] = 223;
          barColors[10][1] = 220;
          barColors[10][2] = 122;
    }


    // 启动game loop线程
    public void startThread() {
          // Checking for null makes repeated calls harmless. Once a thread exists, this method
          // never replaces it.
          if (null == gameThread) {
               gameThread = new Thread(this);
               gameThread.start();
          }
    }


    // 加载音效
    private void loadLayer(int index) {
    	try {
              // Layers are created only while sound is on, and only if the field is null. Calling
              // this every frame, as drawMenu and drawBackground do, therefore builds each layer
              // once.
              if (ScreenLayer.soundOn) {
                   switch (index) {
                   // Index 3 has no case here; the correct effect is created by loadEffect
                   // instead.
                   case 0:
                        if (menuLayer == null) {
                             menuLayer = new ScreenLayer("menu"); // 菜单音乐
                        }
                        break;
                   case 1:
                        if (getLayer == null) {
                             getLayer = new ScreenLayer("get"); // 获得道具音乐
                        }
                        break;
                   case 2:
                        if (wrongLayer == null) {
                             wrongLayer = new ScreenLayer("wrong");
                        }
                        break;
                   case 4:
                        if (mapLayer == null) {
                             mapLayer = new ScreenLayer("mapbg"); // 背景音乐
                        }
                        break;
                   }
              }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    // 播放音效
    private void updateLayer(int index) {
    	try {
              switch (index) {
              case 0:
                   // Each case does nothing when the layer was never loaded or sound is off.
                   // Per-frame callers can therefore call it without checking first.
                   if (menuLayer != null && ScreenLayer.soundOn) {
                        menuLayer.update();
                   }
                   break;
              case 1:
                   if (getLayer != null && ScreenLayer.soundOn) {
                        getLayer.update();
                   }
                   break;
              case 2:
                   if (wrongLayer != null && ScreenLayer.soundOn) {
                        wrongLayer.update();
                   }
                   break;
              case 3:
                   if (correctLayer != null && ScreenLayer.soundOn) {
                        correctLayer.update();
                   }
                   break;
              case 4:
                   if (mapLayer != null && ScreenLayer.soundOn) {
                        mapLayer.update();
                   }
                   break;
              }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    // 声音关闭时释放音效
    private void releaseLayerIfMuted(int index) {
          // Does nothing while sound is on. When sound is off it releases the layer and nulls the
          // field, so loadLayer builds a fresh one once sound returns.
          if (!ScreenLayer.soundOn) {
               switch (index) {
               case 0:
                    if (menuLayer != null) {
                         menuLayer.release();
                         menuLayer = null;
                    }
                    break;
               case 1:
                    if (getLayer != null) {
                         getLayer.release();
                         getLayer = null;
                    }
                    break;
               case 2:
                    if (wrongLayer != null) {
                         wrongLayer.release();
                         wrongLayer = null;
                    }
                    break;
               case 3:
                    if (correctLayer != null) {
                         correctLayer.release();
                         correctLayer = null;
                    }
                    break;
               case 4:
                    if (mapLayer != null) {
                         mapLayer.release();
                         mapLayer = null;
                    }
                    break;
               }
          }
    }

    // 释放音效资源
    private void releaseLayer(int index) {
          // Unlike releaseLayerIfMuted, this releases regardless of the sound setting. Drawing
          // code uses it to stop one screen's music before another plays.
          switch (index) {
          case 0:
               if (menuLayer != null) {
                    menuLayer.release();
                    menuLayer = null;
               }
               break;
          case 1:
               if (getLayer != null) {
                    getLayer.release();
                    getLayer = null;
               }
               break;
          case 2:
               if (wrongLayer != null) {
                    wrongLayer.release();
                    wrongLayer = null;
               }
               break;
          case 3:
               if (correctLayer != null) {
                    correctLayer.release();
                    correctLayer = null;
               }
               break;
          case 4:
               if (mapLayer != null) {
                    mapLayer.release();
                    mapLayer = null;
               }
               break;
          }
    }

    // 加载效果音
    private void loadEffect(int index) {
    	try {
              // The effect methods are gated by EffectLayer.soundOn. drawSoundMenu and
              // drawSoundOverlay copy ScreenLayer.soundOn into it whenever they are drawn.
              if (EffectLayer.soundOn) {
                   switch (index) {
                   case 1:
                        if (correctLayer == null) {
                             correctLayer = new EffectLayer("correct");
                        }
                        break;
                   }
              }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }


    /**
     * Only index 1, the correct effect, has a case; every other index is ignored.
     */
    private void updateEffect(int index) {
    	try {
              switch (index) {
              case 1:
                   if (correctLayer != null && EffectLayer.soundOn) {
                        correctLayer.update();
                   }
                   break;
              }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }


    /**
     * Releases the correct effect only while effects are switched off, leaving the field null for
     * loadEffect to rebuild.
     */
    private void releaseEffectIfMuted(int index) {
          if (!EffectLayer.soundOn) {
               switch (index) {
               case 1:
                    if (correctLayer != null) {
                         correctLayer.release();
                         correctLayer = null;
                    }
                    break;
               }
          }
    }

    // 释放音频
    private void releaseEffect(int index) {
          // Releases the correct effect whatever the sound setting. handleInteraction calls it
          // when the mirror in scene 3 is switched off.
          switch (index) {
          case 1:
               if (correctLayer != null) {
                    correctLayer.release();
                    correctLayer = null;
               }
               break;
          }
    }

    //退出游戏时释放资源并重置状态
    public void resetState() {
          // Used whenever play ends, whether by quitting from the return menu, pressing a key
          // during the ending, or the ending timing out. It drops inventory and scene images so
          // the next game starts in scene 0 with the intro replaying.
          items = null;
          toolbarSprite = null;
          openingImage1 = null;
          openingImage2 = null;
          sceneBack1 = null;
          endingTriggered = false;
          // resetSceneFlags puts sceneState and sceneStage back to 0, clears every puzzle flag and
          // combine mark, and nulls the scene images.
          resetSceneFlags();
          player.visible = true;
          // Help, about and ending texts are cached as wrapped lines. Clearing them here makes
          // them wrap again on next use.
          textLines = null;
          endingLines = null;
          itemIndex = 0;
          menuIdle = true;
          cursorTimer = 10;
          animationY = 0;
          // Only a hint to the VM to reclaim the images that were just nulled.
          System.gc();
    }

    // 系统调用，往屏幕画东西
    public void paint(Graphics g) {
    	// Draws into backBuffer first, then copies it to the screen in one drawImage. canvasReady
    	// becomes true after the first completed frame, which opens keyPressed to input; code that
    	// switches gameState sets it false so keys wait for the new screen's first paint.
    	try {
              switch (gameState) {
              case -1: // 开头画面
                   drawSplash();
                   break;
              case 0: // 进入游戏前的菜单
                   drawMenu();
                   break;
              case 1: // 游戏画面
                   drawGame();
                   break;
              default:
            	  
                   break;
              }
               // 画面已经准备好，可以接收键盘消息
              canvasReady = true;
               // 将双重缓冲器的画面画到屏幕上
              g.setClip(0, 0, screenWidth, screenHeight);
              // The clip is reset before copying, so a clip the game set earlier cannot cut off
              // the screen copy.
              g.drawImage(backBuffer, 0, 0, 0);
    	}catch (Exception e) {
			e.printStackTrace();
    	}
    	
          // Runs on every frame, including after a caught exception.
          System.gc(); // 系统调用垃圾收集器
          
    }

    /**
     * Ignores every key until canvasReady is true. During the splash screen (gameState -1) no case
     * matches, so keys are dropped. Exceptions from either handler are printed and swallowed.
     */
    public void keyPressed(int keyCode) {
    	try {
              if (!canvasReady) {
                   return;
              }
              switch (gameState) {
              case 0: // 选择模式菜单
                   handleMenuKey(keyCode);
                   break;
              case 1: // 游戏
                   handleGameKey(keyCode);
                   break;
              }
    	}catch (Exception e) {
			e.printStackTrace();
    	}
    }

    private void resetToMenu(int keyCode) {
          // Drops the title image and switches to the menu state; the keyCode argument is not
          // read.
          titleImage = null;
          gameState = 0;
    }


    /**
     * Up and down do three different jobs, depending on the page: they move the cursor in the
     * list, toggle sound on the sound page, and scroll on the help and about pages. Left and right
     * act only on the list.
     */
    private void handleMenuKey(int keyCode) {
          // Example of list wrapping: with menuIndex 0, up gives -1, which wraps to 4; with
          // menuIndex 4, down gives (4 + 1) % 5 = 0.
          if (keyCode == keyUp || keyCode == KEY_NUM2) {
               if (menuState == 2 || menuState == 3) { 
                    scrollOffset--; 
               } else if (menuState == 1) { 
                    ScreenLayer.soundOn = !ScreenLayer.soundOn; 
               } else if (menuState == 0) {
                    menuIdle = false;
                    cursorTimer = 0;
                    menuIndex--;
                    if (menuIndex < 0) {
                         menuIndex = 4;
                    }
               }
          }
          if ((keyCode == keyLeft || keyCode == KEY_NUM4) && menuState == 0) {
               menuIdle = false;
               cursorTimer = 0;
               menuIndex--;
               if (menuIndex < 0) {
                    menuIndex = 4;
               }
          }
          if ((keyCode == keyRight || keyCode == KEY_NUM6) && menuState == 0) {
               menuIdle = false;
               cursorTimer = 0;
               menuIndex = (menuIndex + 1) % 5;
          }
          if (keyCode == Canvas.KEY_NUM6 || keyCode == keyRight) {
               if (menuState == 0) { 
               }
          } 
          if (keyCode == keyDown || keyCode == KEY_NUM8) {
               if (menuState == 2 || menuState == 3) { 
                    // scrollOffset may go negative or past the end here; drawTextPage clamps it on
                    // the next paint and the clamped value is stored back.
                    scrollOffset++; 
               } else if (menuState == 1) { 
                    ScreenLayer.soundOn = !ScreenLayer.soundOn; 
               } else if (menuState == 0) {
                    menuIdle = false;
                    cursorTimer = 0;
                    menuIndex = (menuIndex + 1) % 5;
               }
          }
          if (keyCode == keyLeft || keyCode == KEY_NUM4) {
               if (menuState == 0) { 
               }
          }
          // Fire or left soft: index 0 starts a game, 1 to 3 open a sub-page, 4 exits. The early
          // returns stop the closing block below from seeing the same fire press, which would
          // close the page it just opened.
          if (keyCode == keyFire || keyCode == keySoftLeft) {
               if (menuIndex == 0) {
                    // Entering play releases menu resources, drops keys until the first game frame
                    // is painted, and recreates the per-game state.
                    unloadMenu();
                    canvasReady = false;
                    gameState = 1;
                    resetGame();
               } else if (menuIndex == 2) {
                    if (menuState == 0) {
                         menuState = 2;
                         return;
                    }
                    if (menuState == 0) {
                         textLines = null;
                         endingLines = null;
                    }
               } else if (menuIndex == 1) {
                    if (menuState == 0) {
                         menuState = 1;
                         return;
                    }
               } else if (menuIndex == 3) {
                    if (menuState == 0) {
                         menuState = 3;
                         return;
                    }
                    if (menuState == 0) {
                         textLines = null;
                         endingLines = null;
                    }
               } else if (menuIndex == 4) {
                    // Releases the menu music before calling TheMIDlet.exit.
                    if (menuLayer != null) {
                         menuLayer.release();
                    }
                    TheMIDlet.exit();
               }
          }
          // Fire or right soft on an open sub-page returns to the list, but only when the cursor
          // is still on that page's entry. Fire therefore toggles a sub-page open and closed.
          if (keyCode == keyFire || keyCode == keySoftRight) {
               if (menuIndex == 1 && menuState == 1) {
                    menuState = 0;
               }
               if (menuIndex == 2 && menuState == 2) {
                    menuState = 0;
                    // Help and about share textLines and scrollOffset. They are cleared here so
                    // the next page wraps its own text and starts at the top.
                    textLines = null;
                    endingLines = null;
                    scrollOffset = 0;
               }
               if (menuIndex == 3 && menuState == 3) {
                    menuState = 0;
                    textLines = null;
                    endingLines = null;
                    scrollOffset = 0;
               }
          }
    }

    private void handleGameKey(int keyCode) {
          // Before the intro is done, fire or left soft skips it at once: the intro images are
          // dropped and introDone is set, so the next frame draws the game.
          if (!introDone && !storyEnding && (keyCode == keyFire || keyCode == keySoftLeft)) {
               introSkipped = true;
               introFrame = 0;
               introImage1 = null;
               introImage2 = null;
               introImage3 = null;
               introImage4 = null;
               introImage5 = null;
               introImage6 = null;
               introImage7 = null;
              introDone = true;
               return;
          } else if (!introDone && storyEnding) {
               // While the story text is showing, every key turns one page. When storyIndex
               // reaches 4, the intro ends and the opening images and text are released.
               storyIndex++;
               if (storyIndex == 4) {
              introDone = true;
                    storyEnding = false;
                    openingImage1 = null;
                    openingImage2 = null;
                    openingImage3 = null;
                    textLines = null;
                    flags[31] = 1;
                    System.gc();
               }
               return;
          }
          // Any key during the ending (flags[15] set to 10) stops it and returns to the main menu,
          // as drawSceneWorld does when the ending times out.
          if (flags[15] == 10) {
               endingFrame = 0;
               resetState();
               canvasReady = false;
               gameState = 0;
               menuState = 0;
               return;
          }
          // With no overlay open, fire is rewritten as 5, so the code below handles both keys
          // through KEY_NUM5. Example: with the toolbar open, fire reaches handleToolbarKey as 5
          // and never matches the keyFire checks that follow.
          if ((keyCode == keyFire || keyCode == Canvas.KEY_NUM5) && !gameMenuOpen && !helpScreen
                    && !soundScreen) {
              keyCode = Canvas.KEY_NUM5;
          }
          if (keyCode == keySoftLeft || keyCode == keyFire) {
               // Left soft (or fire, which is left unchanged only while an overlay is open) closes
               // help or sound and returns to the in-game menu.
               if (helpScreen || soundScreen) {
                    // 从帮助或声音设置界面返回游戏中菜单
                    gameMenuOpen = true;
                    helpScreen = false;
                    soundScreen = false; 
                    return;
               } else if (keyCode == keySoftLeft && passwordOpen) {
                    passwordOpen = false;
                    passwordDigits = 0;
                    flags[8] = 0;
                    flags[9] = 0;
                    flags[10] = 0;
                    flags[11] = 0;
                    flags[12] = 0;
                    flags[13] = 0;
                    flags[14] = 0;
               }
          }
          if (keyCode == keySoftRight || keyCode == keyFire) {
               // Right soft while the toolbar is open switches it into combine mode; help and
               // sound swallow the key. Otherwise it opens the in-game menu and closes any
               // password panel.
               if (flags[6] == 7 || helpScreen || soundScreen || toolbarOpen) {
                    if (toolbarOpen) {
                         combineReady = true;
                         combineMode = true;
                         return;
                    }
               } else if (!gameMenuOpen) {
                    passwordOpen = false;
                    gameMenuOpen = true;
                    helpScreen = false;
                    soundScreen = false;
                    return;
               }
          }
          if (gameMenuOpen) {
               if (keyCode == keySoftLeft || keyCode == keyFire) {
                    // Cursor 0 resumes, 1 opens sound, 2 opens help, 3 abandons the game and goes
                    // to the main menu. Each choice returns, so the same key does not also move
                    // the pointer.
                    if (menuCursor == 0) {
                         gameMenuOpen = false;
                         return;
                    } else if (menuCursor == 1) { 
                         soundScreen = true;
                         gameMenuOpen = false;
                         return;
                    } else if (menuCursor == 2) { 
                         helpScreen = true;
                         gameMenuOpen = false;
                         return;
                    } else if (menuCursor == 3) { 
                         resetState();
                         canvasReady = false;
                         gameState = 0;
                         menuState = 0;
                         return;
                    }
               }
               // The in-game menu has four rows, and the cursor wraps between 0 and 3 in both
               // directions.
               if (keyCode == keyUp || keyCode == KEY_NUM2) {
                    menuCursor--;
                    if (menuCursor < 0) {
                         menuCursor = 3;
                    }
               }
               if (keyCode == keyDown || keyCode == KEY_NUM8) {
                    menuCursor++;
                    if (menuCursor > 3) {
                         menuCursor = 0;
                    }
               }
          }
          // Either direction toggles sound, since the page has only two choices.
          if (soundScreen) {
               if (keyCode == keyUp || keyCode == KEY_NUM2) {
                    ScreenLayer.soundOn = !ScreenLayer.soundOn;
               }
               if (keyCode == keyDown || keyCode == KEY_NUM8) {
                    ScreenLayer.soundOn = !ScreenLayer.soundOn;
               }
          }
          // A failed item use shown on the last press drops the held item before the message is
          // cleared.
          if (message.equals("无效使用！")) {
              useItem = false;
               player.frame = 0;
          }
          // Clearing both texts on every press means a message stays on screen until the next key.
          message = "";
          message2 = "";
          // While the toolbar is open and no overlay is showing, keys go only to the toolbar. The
          // pointer neither moves nor interacts.
          if (toolbarOpen && !gameMenuOpen && !helpScreen && !soundScreen) {
               handleToolbarKey(keyCode);
          } else {
               // Pressing 5 while holding an item first assumes the use fails. handleInteraction
               // overwrites this message when a target matches, because removeInventoryItem clears
               // it.
               if (player.frame == 1 && keyCode == Canvas.KEY_NUM5) {
                   message = "无效使用！";
               } else {
                   message = "";
               }
               // Key 1 opens the toolbar, except when an overlay or the password panel is open, or
               // when flags[6] has reached 7.
               if (keyCode == Canvas.KEY_NUM1 && !gameMenuOpen && !helpScreen && !soundScreen 
                         && flags[6] < 7 && !passwordOpen) {
                    toolbarOpen = true;
                    // Values of itemIndex 1 to 11 map to slots 0 to 3; any other value leaves
                    // selectedItem alone. drawToolbar later moves a selection of -1 or an empty
                    // slot to a valid one.
                    switch (itemIndex) {
                    case 1:
                         selectedItem = 0;
                         break;
                    case 2:
                    case 3:
                         selectedItem = 1;
                         break;
                    case 4:
                         selectedItem = 2;
                         break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                         selectedItem = 3;
                         break;
                    }
               }
               if (keyCode == keyFire) {
               }
               if (!gameMenuOpen && !helpScreen && !soundScreen) { 
                    // Interaction runs before movement, so a 5 press is judged at the pointer's
                    // current position.
                    if (playerMode == 1) {
                        handleInteraction(keyCode);
                    }
                   setPlayerMove(keyCode);
               }
              // If the invalid-use message survived handleInteraction, the held item is dropped
              // and the pointer goes back to frame 0.
              if (message.equals("无效使用！")) {
                  useItem = false;
                   player.frame = 0;
              } else if ((!toolbarOpen && message.startsWith("得到"))
                        || toolbarOpen || message.startsWith("使用")) {
              }
          } 
    }

    /**
     * In-game copy of the sound page, drawn over the game while soundScreen is true. Unlike
     * drawSoundMenu, it does not release the menu music.
     */
    private void drawSoundOverlay() {
          if (soundScreen) {
               // setColor(1, 1, 1) is almost black, so the fill is a near-black screen.
               backGraphics.setColor(1, 1, 1);
               backGraphics.fillRect(0, 0, screenWidth, screenHeight);
               if (arrowImage == null) {
                    arrowImage = loadImage("arrow");
               }
               backGraphics.setFont(font);
               backGraphics.setColor(0x6464FF);
               backGraphics.drawString("声音设置", screenWidth / 2 
                         - font.stringWidth("声音设置") / 2, 8, Graphics.LEFT | Graphics.TOP);
               backGraphics.drawString("____________", screenWidth / 2 
                         - font.stringWidth("____________") / 2, 16, Graphics.LEFT | Graphics.TOP);
               // Each frame copies the music setting into EffectLayer.soundOn, so effects follow
               // the same toggle.
               if(ScreenLayer.soundOn){
                    EffectLayer.soundOn = true;
                    backGraphics.setColor(255, 255, 255);
                    // Both option labels are placed using the width of the "on" label, so they
                    // share a left edge. The arrow sits 12 pixels left of that edge, on the active
                    // row.
                    backGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
                              screenHeight / 2 - 18, Graphics.LEFT | Graphics.TOP);
                    backGraphics.drawImage(arrowImage, (screenWidth - font.stringWidth("打开声音")) / 2 - 12, 
                              screenHeight / 2 - 14, Graphics.TOP | Graphics.LEFT);
                    backGraphics.setColor(200, 200, 200);
                    backGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
                    		screenHeight / 2 + 8, Graphics.LEFT | Graphics.TOP);
               } else {
                    EffectLayer.soundOn = false;
                    backGraphics.setColor(200, 200, 200);
                    backGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
                              screenHeight / 2 - 18, Graphics.LEFT | Graphics.TOP);
                    backGraphics.setColor(255, 255, 255);
                    backGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
                              screenHeight / 2 + 8, Graphics.LEFT | Graphics.TOP);
                    backGraphics.drawImage(arrowImage, (screenWidth - font.stringWidth("打开声音")) / 2 - 12, 
                    		screenHeight / 2 + 8, Graphics.TOP | Graphics.LEFT);
               }
          }
    }

    /**
     * Fills the screen black and prints four fixed hint lines under the title. Each row is placed
     * one more fontHeight down, plus a few pixels of gap.
     */
    private void drawHelp() {
          if (helpScreen) {
               backGraphics.setColor(0, 0, 0);
               backGraphics.fillRect(0, 0, screenWidth, screenHeight);
               backGraphics.setFont(font);
               backGraphics.setColor(0x6464FF);
               backGraphics.drawString("帮 助 信 息", (screenWidth - font.stringWidth("帮 助 信 息")) / 2, 
                         5, Graphics.LEFT | Graphics.TOP);
               backGraphics.setColor(255, 255, 255);
               // Example with a 16-pixel font: the rows sit at y 31, 52, 70 and 88.
               backGraphics.drawString("提示:", 3, 15 + fontHeight, Graphics.LEFT | Graphics.TOP);
               backGraphics.drawString("1键:查看物品工具栏", 3, 20 + 2 * fontHeight, Graphics.LEFT | Graphics.TOP);
               backGraphics.drawString("2/4/6/8方向键移动指针", 3, 22 + 3 * fontHeight, Graphics.LEFT | Graphics.TOP);
               backGraphics.drawString("5键:点击物品使用道具", 3, 24 + 4 * fontHeight, Graphics.LEFT | Graphics.TOP);
          }
    }


    /**
     * updatePlayer applies both movement and drawing, so skipping it while the toolbar or menu is
     * open also freezes the pointer where it is.
     */
    private void drawPlayerIfIdle() {
          if (!toolbarOpen && !gameMenuOpen) { // 物品栏或菜单打开时，指针将不显示
               updatePlayer();
          }
    }

    /**
     * Sets a 5-pixel-per-frame velocity on one axis per key; keyReleased clears both axes. At
     * about 10 frames a second that is roughly 50 pixels a second.
     */
    private void setPlayerMove(int keyCode) {
          if (player == null) {
               return;
          }
          // While the password panel is open, 2, 4, 6 and 8 are digits, so they must not also move
          // the pointer.
          if (!passwordOpen) { 
               if (keyCode == keyUp || keyCode == KEY_NUM2) {
                    player.velY = -5;
               } else if (keyCode == keyLeft || keyCode == KEY_NUM4) {
                    player.velX = -5;
               } else if (keyCode == keyDown || keyCode == KEY_NUM8) {
                    player.velY = 5;
               } else if (keyCode == keyRight || keyCode == KEY_NUM6) {
                    player.velX = 5;
               }
          }
    }

    /**
     * Any release during play stops the pointer on both axes, whichever key was released.
     */
    public void keyReleased(int keyCode) {
          if (!canvasReady) {
               return;
          }
          if (player == null) {
               return;
          }
          switch (gameState) {
          case 1:
               player.velX = 0;
               player.velY = 0;
               break;
          }
    }


    /**
     * Aims for one frame every 100 ms. serviceRepaints makes paint finish on this thread before
     * the time taken is measured.
     */
    public void run() {
          long startMillis = 0L;
          while (running) {
               startMillis = System.currentTimeMillis();
               if (!paused) {
                    frameCount++;
                   repaint();
                   serviceRepaints();
               }
               long endMillis = System.currentTimeMillis();
               try {
                    // The sleep is 100 ms minus the frame time, never below zero. A 30 ms frame
                    // sleeps 70 ms; a 120 ms frame does not sleep at all.
                    Thread.sleep(1000 / 10 -
                              (endMillis - startMillis) > 0 ?
                              1000 / 10 - (endMillis - startMillis) : 0
                    );
               } catch (Exception e) {
            	   e.printStackTrace(); 
               }
               
          }
    }

    /**
     * Loads "/<name>.png" from the application resources. On failure it prints a message and
     * returns null, so callers that draw the result without a check depend on paint's catch.
     */
    private Image loadImage(String name) {
          System.out.println("load image " + name + " !");
          try {
               return Image.createImage("/" + name + ".png");
          } catch (Exception e) {
               System.out.println("load image " + name + " error !");
          }
          return null;
    }
    
    /**
     * Frames 1 to 9 show the flash image and frames 10 to 15 the splash image, each centred on
     * white. Frame 16 frees both and moves gameState to 0. At about 10 frames a second that is
     * roughly 1.5 seconds in all.
     */
    private void drawSplash() {
          if (null == splashImage) {
               splashImage = loadImage("sp");
          }
          if (null == flashImage) {
               flashImage = loadImage("flash");
          }
          splashFrame++;
          if (splashFrame < 10) { 
              backGraphics.setColor(255, 255, 255);
              backGraphics.fillRect(0, 0, screenWidth, screenHeight);
              backGraphics.drawImage(flashImage, (screenWidth - flashImage.getWidth()) / 2, 
                        (screenHeight - flashImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
          } else if (splashFrame < 16) {
              backGraphics.setColor(255, 255, 255);
              backGraphics.fillRect(0, 0, screenWidth, screenHeight);
              backGraphics.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, 
                        (screenHeight - splashImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
          } else {
               // No drawing happens on this frame, so the last splash image stays in the buffer
               // until the menu's first frame.
               splashFrame = 0;
               splashImage = null;
               flashImage = null;
               gameState++;
          }
    }
   

  /**
   * Clears the screen, then draws either the main list or one of the three sub-pages chosen by
   * menuState.
   */
  private void drawMenu() {
       
         backGraphics.setColor(0, 0, 0);
         backGraphics.fillRect(0, 0, screenWidth, screenHeight);
         if (menuState == 0) {
              if (menuBackground == null) {
                   menuBackground = loadImage("menuback");
              }
             backGraphics.setClip(0, 0, screenWidth, screenHeight);
             backGraphics.drawImage(menuBackground, (screenWidth - menuBackground.getWidth())
                        / 2, 0, Graphics.TOP | Graphics.LEFT);
              // Every list frame stops the get and map music, keeps the menu music playing, and
              // releases the wrong layer if sound is off.
              releaseLayer(1);
              releaseLayer(4);
              loadLayer(0);
              updateLayer(0);
              releaseLayerIfMuted(2);
             backGraphics.setFont(font);
              // Only the label of the selected entry is drawn, in yellow, at one fixed spot. Left
              // and right step through the five entries.
              switch (menuIndex) {  
              case 0: 
                  backGraphics.setColor(0xF0F000);
                  backGraphics.drawString("开 始", 120 + menuTextX, 161 + menuTextY, Graphics.TOP | Graphics.LEFT);
                   break;
              case 1: 
                   backGraphics.setColor(0xF0F000);
                   backGraphics.drawString("设 置", 120 + menuTextX, 161 + menuTextY, Graphics.TOP | Graphics.LEFT);
                   break;
              case 2: 
                   backGraphics.setColor(0xF0F000);
                   backGraphics.drawString("帮 助", 120 + menuTextX, 161 + menuTextY, Graphics.TOP | Graphics.LEFT);
                   break;
              case 3: 
                   backGraphics.setColor(0xF0F000);
                    backGraphics.drawString("关 于", 120 + menuTextX, 161 + menuTextY, Graphics.TOP | Graphics.LEFT);
                    break;
              case 4: 
                   backGraphics.setColor(0xF0F000);
                    backGraphics.drawString("退 出", 120 + menuTextX, 161 + menuTextY, Graphics.TOP | Graphics.LEFT);
                    break;
               }
          } else if (menuState == 1) {
              drawSoundMenu();
          } else if (menuState == 2) {
              drawHelpPage();
          } else if (menuState == 3) {
              drawAbout();
          }
     }

    /**
     * Chooses one of three bands from storyY in font lines. Example with fontHeight 16 on a
     * 320-pixel screen: above 208 is the first band, above 16 the second, and anything lower
     * reaches the last band, which shows storyIndex's page.
     */
    private void drawStoryText() {
	          backGraphics.setColor(0);
	          backGraphics.fillRect(0, 0, screenWidth, screenHeight);
	          if (storyY > screenHeight - 6 * fontHeight - fontHeight) {
	               if (openingImage1 == null) {
	               }
	          } else if (storyY <= screenHeight - 6 * fontHeight - fontHeight
	                    && storyY > screenHeight - 18 * fontHeight - fontHeight) {
	               openingImage1 = null;
	               System.gc();
	               if (openingImage2 == null) {
	               }
	          } else {
	               // Reaching the last band sets storyEnding, which switches handleGameKey from
	               // skipping the intro to turning pages.
	               storyImage = null;
	              storyEnding = true;
	              openingImage2 = null;
	               if (openingImage3 == null) {
	               }
	               switch (storyIndex) {
	               case 0:
	                   drawWrappedMessage("一块石头出现在艾玛面前，上面有一道裂缝，");
	                    break;
	               case 1:
	                   drawWrappedMessage("足够将一把剑插进去的裂缝，宝剑怎么了？难");
	                    break;
	               case 2:
	                   drawWrappedMessage("道它和这块石头有什么关系，艾玛将宝剑对准那个");
	                    break;
	               case 3:
	                   drawWrappedMessage("裂缝插了进去一阵巨响过后，宫殿的大门开启了……");
	                    break;
	               }
	          }
    }
   
    /**
     * Plays the opening slideshow, one step per frame, loading each image one step ahead and
     * dropping the previous one. drawGame does not clear the buffer during the intro, so the last
     * image drawn stays visible on frames where nothing new is drawn.
     */
    private void playIntro() {
          if (!introSkipped) {
               // kas1 is reloaded whenever it is null, and the first branch draws it only while
               // the counter is below 5.
               if (introImage1 == null) {               
                   introImage1 = loadImage("kas1");
               }
                   if (animationY < screenHeight - 30) {
                   // When the pre-incremented counter hits a multiple of 20 it is bumped once
                   // more, so it jumps from 20 to 21.
                   if (++introFrame % 20 == 0){
                	   introFrame++; 
                   }
                   if (introFrame < 300) { 
                         // Visible image by counter: 1–2 kas2, 3–5 kas3, 6–8 kas4, 9–11 kas5,
                         // 12–14 kas6, 15–17 kas7. From 18 to 21 nothing new is drawn.
                         if (introFrame < 5) { 
                              backGraphics.drawImage(introImage1, 0, 0, 0);
         
                              if (introImage2 == null) {
                                   introImage2 = loadImage("kas2");
                              }
                         }
         
                         if (introFrame < 3) { 
                              introImage1 = null;
                              backGraphics.drawImage(introImage2, 0, 0, 0);
         
                              if (introImage3 == null) {
                                   introImage3 = loadImage("kas3");
                              }
                         } else if (introFrame < 6) { 
                              introImage2 = null;
                              backGraphics.drawImage(introImage3, 0, 0, 0);
         
                              if (introImage4 == null) {
                                   introImage4 = loadImage("kas4");
                              }
                         } else if (introFrame < 9) { 
                              introImage3 = null;
                              backGraphics.drawImage(introImage4, 0, 0, 0);
         
                              if (introImage5 == null) {
                                   introImage5 = loadImage("kas5");
                              }
                         } else if (introFrame < 12) { 
                              introImage4 = null;
                              backGraphics.drawImage(introImage5, 0, 0, 0);
         
                              if (introImage6 == null) {
                                   introImage6 = loadImage("kas6");
                              }
                         } else if (introFrame < 15) { 
                              introImage5 = null;
                              backGraphics.drawImage(introImage6, 0, 0, 0);
         
                              if (introImage7 == null) {
                                   introImage7 = loadImage("kas7");
                              }
                         } else if (introFrame < 18) { 
                              introImage6 = null;
                              backGraphics.drawImage(introImage7, 0, 0, 0);
                         }
                   }
                  // The counter passes 21 on the 21st call, because 20 was skipped. At about 10
                  // frames a second that is roughly two seconds.
                  if (introFrame > 21) {
                   introSkipped = true;
                   introImage7 = null;
                   } 
               }
          }
    }

    // 开门动画
    private void playDoorAnimation() {
          // Runs while doorOpening is true, drawn over scene 0. It ends by moving play to scene 1,
          // where drawBackground makes the pointer visible again.
          if (doorSprite == null) {
               doorSprite = loadImage("dongzu2");
          }
          if(doorImage1 == null){
               doorImage1 = loadImage("kaimen1");
          }
          // As in playIntro, doorFrame jumps from 20 to 21 in one call.
          if (animationY < screenHeight - 30) { 
               if (++doorFrame % 20 == 0) {
              doorFrame++; 
               }
               if (doorFrame < 300) { 
                    // Visible step by counter: 1–2 kaimen2, 3–5 kaimen3, 6–8 kaimen4 with a
                    // dongzu2 region, then black screens whose text gains dots at 9, 12, 15, 17
                    // and 19.
                    if (doorFrame < 5) {
                         backGraphics.drawImage(doorImage1, 0, 0, 0);
                                if (doorImage2 == null){
                              doorImage2 = loadImage("kaimen2");
                               }
                          }
                          if (doorFrame < 3) { 
                              doorImage1 = null;
                              backGraphics.drawImage(doorImage2, 0, 0, 0);
         
                              if (doorImage3 == null){
                                   doorImage3 = loadImage("kaimen3");
                              }
                          } else if (doorFrame < 6) { 
                              doorImage2 = null;
                              backGraphics.drawImage(doorImage3, 0, 0, 0);
                              // Example: the region is placed at (123 + 35, 120 + 50) = (158, 170)
                              // with the current offsets.
                              backGraphics.drawRegion(doorSprite, 4, 2, 6, 12, 0, 123 + sceneXOffset, 120 + firstRoomYOffset, 0);
         
                              if(doorImage4 == null) {
                                   doorImage4 = loadImage("kaimen4");
                              }
                         } else if (doorFrame < 9) { 
                              doorImage3 = null;
                              backGraphics.drawImage(doorImage4, 0, 0, 0);
                              backGraphics.drawRegion(doorSprite, 13, 1, 7, 13, 0, 118 + sceneXOffset, 120 + firstRoomYOffset, 0);
                              if(doorImage5 == null) {
                                   doorImage5 = loadImage("kaimen5");
                              }
                         } else if (doorFrame < 12) { 
                             doorImage4 = null;
                             // largeFont stays set on backGraphics after this; later text drawing
                             // sets its own font.
                             backGraphics.setColor(0, 0, 0);
                             backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                             backGraphics.setColor(255, 255, 255);
                             backGraphics.setFont(largeFont);
                             backGraphics.drawString("啊", 50 + sceneXOffset, 50 + firstRoomYOffset, 0);
                        } else if (doorFrame < 15) { 
                            backGraphics.setColor(0, 0, 0);
                            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                            backGraphics.setColor(255, 255, 255);
                            backGraphics.setFont(largeFont);
                            backGraphics.drawString("啊..", 50 + sceneXOffset, 50 + firstRoomYOffset, 0);
                       } else if (doorFrame < 17) { 
                           backGraphics.setColor(0, 0, 0);
                           backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                           backGraphics.setColor(255, 255, 255);
                           backGraphics.setFont(largeFont);
                           backGraphics.drawString("啊....", 50 + sceneXOffset, 50 + firstRoomYOffset, 0);
                     } else if (doorFrame < 19) { 
                         backGraphics.setColor(0, 0, 0);
                         backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                         backGraphics.setColor(255, 255, 255);
                         backGraphics.setFont(largeFont);
                         backGraphics.drawString("啊......", 50 + sceneXOffset, 50 + firstRoomYOffset, 0);
                   } else if (doorFrame < 21) { 
                       backGraphics.setColor(0, 0, 0);
                       backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                       backGraphics.setColor(255, 255, 255);
                       backGraphics.setFont(largeFont);
                       backGraphics.drawString("啊........", 50 + sceneXOffset, 50 + firstRoomYOffset, 0);     
                       // This clip lies wholly outside the 240x320 buffer, so nothing drawn
                       // through backGraphics appears until the clip is restored when the counter
                       // passes 23. Until then the buffer keeps this frame's picture.
                       backGraphics.setClip(240, 320, 240, 320);
                       backGraphics.drawRegion(doorSprite, 21, 0, 9, 15, 0, 115 + sceneXOffset, 120 + firstRoomYOffset, 0);
                        }
               }  
               // The counter passes 23 on the next few calls. Finishing restores the full clip,
               // frees the door images and switches sceneState and sceneStage to 1.
               if (doorFrame > 23){ 
                   doorImage5 = null; 
                    doorSprite = null; 
                    doorFrame = 0;
                    backGraphics.setClip(0, 0, screenWidth, screenHeight);
                    doorOpening = false;
                    sceneState = 1;
                    sceneStage = 1;
               }
          }
    }
    // 滚动文字
    private int drawScrollingText(String[] lines, int x, int y, int startLine,
              int lineCount, Font textFont) {
          // Draws lines starting at a clamped index; the vertical position alone picks each line's
          // colour, so text fades in near the top and out near the bottom. Returns the clamped
          // start.
          int start = startLine;
         int gap = 1;
          backGraphics.setFont(textFont);
          if (start <= 0) {
              start = 0;
          }
          // The start is clamped to 0 .. lines.length - 1. With 10 lines, a start of 15 becomes 9,
          // so only the last line is drawn.
          if (start >= lines.length - 1) {
              start = lines.length - 1;
          }
          for (int line = 0; line < lineCount; line++) {
               if (line + start < lines.length) {
                    // Colour bands with fontHeight 16 on a 320-pixel screen: below 24 black,
                    // rising greys up to 35, bright from 35 to 283, then darker steps until 303.
                    // Below 303 the colour stays at whatever the previous line used.
                    if (y + line * (font.getHeight() + gap) < 40 - fontHeight) {
                        backGraphics.setColor(0, 0, 0);
                    } else if (y + line * (font.getHeight() + gap) < 41 - fontHeight){
                        backGraphics.setColor(67, 67, 66);
                    } else if (y + line * (font.getHeight() + gap) < 43 - fontHeight){
                        backGraphics.setColor(131, 131, 129);
                    } else if (y + line * (font.getHeight() + gap) < 45 - fontHeight){
                        backGraphics.setColor(148, 147, 146);
                    } else if (y + line * (font.getHeight() + gap) < 47 - fontHeight){
                        backGraphics.setColor(163, 162, 160);
                    } else if (y + line * (font.getHeight() + gap) < 49 - fontHeight){
                        backGraphics.setColor(179, 179, 177);
                    } else if (y + line * (font.getHeight() + gap) < 51 - fontHeight){
                        backGraphics.setColor(197, 196, 192);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 - 9 - fontHeight){
                   	    backGraphics.setColor(246, 245, 242);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 - 7 - fontHeight){
                   	    backGraphics.setColor(183, 183, 179);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 - 5 - fontHeight){
                   	    backGraphics.setColor(152, 152, 150);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 - 3 - fontHeight){
                   	    backGraphics.setColor(152, 152, 150);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 - 1 - fontHeight){
                   	    backGraphics.setColor(130, 130, 127);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 + 1 - fontHeight){
                   	    backGraphics.setColor(130, 130, 127);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 + 3 - fontHeight){
                   	    backGraphics.setColor(90, 90, 89);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 + 5 - fontHeight){
                   	    backGraphics.setColor(80, 80, 78);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 + 7 - fontHeight){
                   	    backGraphics.setColor(80, 80, 78);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 + 9 - fontHeight){
                   	    backGraphics.setColor(66, 66, 65);
                    } else if (y + line * (font.getHeight() + gap) < screenHeight - 12 + 11 - fontHeight){
                   	    backGraphics.setColor(66, 66, 65);
                    }
                    // Lines are spaced one font height plus 1 pixel apart, starting at y, and
                    // every line is drawn even when it is outside the screen.
                    backGraphics.drawString(lines[line + start], x, y + line * (font.getHeight() + gap),
                             0);
               }
          }
          return start;
    }

  // 绘制使用帮助
    private void drawHelpPage() {
     	try {
              // The help text is built and wrapped only when textLines is null, which is on the
              // first frame after the page opens. Later frames reuse the cached lines.
              if (textLines == null) {
                   String instructions = "[游戏名称]\n"
                             + "夜半鬼吹灯\n"
                             + "[开发商]\n"
                             + "示例互动娱乐工作室制作发行\n"
                             + "[友情提示]\n"
                             + "有恐怖音效，请谨慎游戏\n"
                             + "[内容简介]\n"
                   			 + "子夜过后，邻居的宅子常有的女子的哭声，又隐隐地从窗帘后传过来。这天，天下了暴雨。天地间一片昏暗，"
                   			 + "文舒早早地从外面回来，临进屋时，文舒清晰地看见隔壁的门里探出个头来，秀长的发，朝她嫣然一笑，门就轻轻合上了。文舒隐约听到那宅子里好象有人在召唤他。"
                             + "天很暗，文舒走了过去…."                                                                                                                    
                             + '\n' + "[操作说明]" + '\n';
                   instructions = instructions + "1键:查看物品工具栏" + '\n';
                   instructions = instructions + "2键或上:向上移动"+ '\n';
                   instructions = instructions + "8键或下:向下移动" + '\n';
                   instructions = instructions + "4键或左:向左移动" + '\n';
                   instructions = instructions + "6键或右:向右移动" + '\n';
                   instructions = instructions + "5键:点击物品使用道具" + '\n';
                   // Wrapped 15 pixels narrower than the screen, so lines drawn from x 5 keep a
                   // margin on the right.
                   textLines = wrapText(instructions, screenWidth - 15, font);
              }
    	}catch (Exception e) {
			e.printStackTrace();
    	}
          backGraphics.setFont(font);
          backGraphics.setColor(0x6464FF);
          backGraphics.drawString("帮助信息", screenWidth / 2 
                    - font.stringWidth("帮助信息") / 2, 8, Graphics.LEFT | Graphics.TOP);
          backGraphics.drawString("____________", screenWidth / 2 
                    - font.stringWidth("____________") / 2, 16, Graphics.LEFT | Graphics.TOP);
          // Shows linesPerPage lines from scrollOffset at y textTop and stores the clamped start
          // back, so scrolling stays in range.
          scrollOffset = drawTextPage(textLines, 5, textTop, scrollOffset, linesPerPage, font);
    }

    /**
     * Main-menu sound page. It keeps EffectLayer.soundOn in step with the music flag and releases
     * the menu music while sound is off.
     */
    private void drawSoundMenu() {
          backGraphics.setColor(1, 1, 1);
          backGraphics.fillRect(0, 0, screenWidth, screenHeight);
          if (arrowImage == null) {
               arrowImage = loadImage("arrow");
          }
          backGraphics.setFont(font);
          backGraphics.setColor(0x6464FF);
          backGraphics.drawString("声音设置", screenWidth / 2 
                    - font.stringWidth("声音设置") / 2, 8, Graphics.LEFT | Graphics.TOP);
          backGraphics.drawString("____________", screenWidth / 2 
                    - font.stringWidth("____________") / 2, 16, Graphics.LEFT | Graphics.TOP);
          if(ScreenLayer.soundOn){
        	  EffectLayer.soundOn = true;
        	  backGraphics.setColor(255, 255, 255);
        	  backGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
        			  screenHeight / 2 - 18, Graphics.LEFT | Graphics.TOP);
        	  backGraphics.drawImage(arrowImage, (screenWidth - font.stringWidth("打开声音")) / 2 - 12, 
        			  screenHeight / 2 - 14, Graphics.TOP | Graphics.LEFT);
        	  backGraphics.setColor(200, 200, 200);
        	  backGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
        			  screenHeight / 2 + 8, Graphics.LEFT | Graphics.TOP);
          } else {
        	  EffectLayer.soundOn = false;
        	  backGraphics.setColor(200, 200, 200);
        	  backGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
        			  screenHeight / 2 - 18, Graphics.LEFT | Graphics.TOP);
        	  backGraphics.setColor(255, 255, 255);
        	  backGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, 
        			  screenHeight / 2 + 8, Graphics.LEFT | Graphics.TOP);
        	  backGraphics.drawImage(arrowImage, (screenWidth - font.stringWidth("打开声音")) / 2 - 12, 
        			  screenHeight / 2 + 8, Graphics.TOP | Graphics.LEFT);
        	  // Turning sound off on this page stops the menu music at once; drawMenu reloads it
        	  // after sound is turned back on.
        	  releaseLayerIfMuted(0);
          }
    }

    //关于信息
    private void drawAbout() {
     	// The about text has three fixed lines and is wrapped 25 pixels narrower than the screen.
     	// It shares textLines and scrollOffset with the help page.
     	try {
              if (textLines == null) {
                   String aboutText = "";
                   aboutText = aboutText + "示例互动娱乐工作室制作发行" + '\n';
                   aboutText = aboutText + "客服电话: 000-00000000" + '\n';
                   aboutText = aboutText + "客服邮箱: support@studio.example" + '\n';
                   textLines = wrapText(aboutText, screenWidth - 25, font);
              }
    	}catch (Exception e) {
			e.printStackTrace();
    	}        
          backGraphics.setFont(font);
          backGraphics.setColor(0x6464FF);
          backGraphics.drawString("关于信息", screenWidth / 2 
                    - font.stringWidth("关于信息") / 2, 8, Graphics.LEFT | Graphics.TOP);
          backGraphics.drawString("____________", screenWidth / 2 
                    - font.stringWidth("____________") / 2, 16, Graphics.LEFT | Graphics.TOP);
          scrollOffset = drawTextPage(textLines, 5, textTop, scrollOffset, linesPerPage, font);
    }

    private int drawTextPage(String[] lines, int x, int y, int startLine,
              int lineCount, Font textFont) {
          int start = startLine;
          int gap = 2;
          backGraphics.setFont(textFont);
          if (start <= 0){
             start = 0;
          }
          if (start >= lines.length - 1 - 2) {
             start = lines.length - 1 - 2;
          }
          backGraphics.setColor(255, 255, 255);
          for (int line = 0; line < lineCount; line++) {
               if (line + start < lines.length) {
                   // Every line is white, spaced one font height plus 2 pixels apart.
                   backGraphics.drawString(lines[line + start], x, y + line * (font.getHeight() + gap),
                             Graphics.LEFT | Graphics.TOP);
               }
          }
          return start;
    }

    /**
     * Same paging as drawTextPage but capped at lines.length - 1, so the last page can show a
     * single line.
     */
    private int drawTextLines(String[] lines, int x, int y, int startLine,int lineCount, Font textFont) {
          int start = startLine;
          int gap = 2;
          backGraphics.setFont(textFont);
          if (start <= 0) {
               start = 0;
          }
          if (start >= lines.length - 1) {
               start = lines.length - 1;
          }
          backGraphics.setColor(255, 255, 255);
          for (int line = 0; line < lineCount; line++) {
               if (line + start < lines.length) {
                   backGraphics.drawString(lines[line + start], x, y + line * (font.getHeight() + gap),
                              Graphics.LEFT | Graphics.TOP);
               }
          }
          return start;
    }

   
    /**
     * Drops the menu's cached text and images and stops the menu music before gameplay begins.
     */
    public void unloadMenu() {
          textLines = null;
          titleImage = null;
          menuBackground = null;
          releaseLayer(0);
          System.gc();
    }

    //移动指针并限制在屏幕内
    private void updatePlayer() {
         // Edge checks run before player.update and only zero the velocity once the pointer is
         // already at or past the limit. With an 11-pixel frame on a 240-pixel screen, rightward
         // motion stops once x is above 229, so one step may overshoot.
         if (player.velX > 0 && player.x > screenWidth - player.frames[player.frame][2]) {
        	 player.velX = 0;
         }
         // Leftward motion stops when the next step would reach -3 or less. From x 3 the pointer
         // can still move to -2.
         if (player.velX < 0 && player.x + player.velX <= -3) {
        	 player.velX = 0;
        	 if(sceneState < 0) {
        	 }
         }
         // Downward motion stops once y exceeds the screen height minus the frame height; upward
         // motion stops only once y is already negative.
         if (player.velY > 0 && player.y > screenHeight - player.frames[player.frame][3]) {
        	 player.velY = 0;
         }
         if (player.velY < 0 && player.y < 0){
        	 player.velY = 0;
         }
         player.update();
         // Frame 1 is set here, after checkItemHover has run for this frame, so holding an item
         // wins over hovering.
         if(useItem) {
          player.frame = 1;
         }
         player.draw(backGraphics);
    }

    
    /**
     * Draws the four in-game menu rows over a black band, with the arrow beside the row at
     * menuCursor.
     */
    private void drawReturnMenu() {
         if (arrowImage == null) {
              arrowImage = loadImage("arrow");
         }
         backGraphics.setColor(0, 0, 0);
         // Example with fontHeight 16 on a 320-pixel screen: the band starts at y 134 and is 78
         // pixels tall, and the rows sit at y 142, 158, 174 and 190.
         backGraphics.fillRect(0, (screenHeight - fontHeight) / 2 - fontHeight - 2,
                   screenWidth, fontHeight * 5 - 5 + 3);
         backGraphics.setFont(font);
         backGraphics.setColor(0xFFFFFF);
         backGraphics.drawString("返 回 游 戏", (screenWidth - font.stringWidth("返 回 游 戏")) / 2,
                   (screenHeight - fontHeight) / 2 - fontHeight + 6, Graphics.LEFT | Graphics.TOP);
         // Every row uses the width of the first label for its x, so the four rows share a left
         // edge.
         backGraphics.drawString("音 效 控 制", (screenWidth - font.stringWidth("返 回 游 戏")) / 2,
                   (screenHeight - fontHeight) / 2 + 6, Graphics.LEFT | Graphics.TOP);
         backGraphics.drawString("游 戏 帮 助", (screenWidth - font.stringWidth("返 回 游 戏")) / 2,
                   (screenHeight - fontHeight) / 2 + fontHeight + 6, Graphics.LEFT | Graphics.TOP);
         backGraphics.drawString("返 回 菜 单", (screenWidth - font.stringWidth("返 回 游 戏")) / 2,
                   (screenHeight - fontHeight) / 2 + 2 * fontHeight + 6, Graphics.LEFT | Graphics.TOP);
         // The arrow's y is the first row's y plus menuCursor font heights, and its x is 24 pixels
         // left of the labels.
         backGraphics.drawImage(arrowImage, (screenWidth - font.stringWidth("返 回 游 戏")) / 2 - 24,
                   (screenHeight - fontHeight) / 2 + 6 - fontHeight + menuCursor * fontHeight, 
                   Graphics.TOP | Graphics.LEFT); 		    
    }
    
    /**
     * Before introDone, shows only the intro, without clearing the buffer. Afterwards it clears to
     * black and layers scene, door animation, pointer, toolbar and return menu in that order. The
     * message bar and the sound and help overlays are drawn after that.
     */
    private void drawGame() {
         if (!introDone) {
              // Stops the menu music on every intro frame.
              releaseLayer(0);
              if (!storyEnding) {
                   if (!introSkipped) {
                        // Once the intro sets introSkipped, the next frame resets its counter and
                        // marks the intro done.
                        playIntro();
                   } else {
                        introFrame = 0;
                       introDone = true;
                   }
              }
         } else {
              backGraphics.setColor(0);
              backGraphics.fillRect(0, 0, screenWidth, screenHeight);
              if (playerMode == 1) { 
            	  drawSceneWorld();
                   if (doorOpening) {
                       playDoorAnimation(); 
                   }
              }
              drawPlayerIfIdle(); 
              if (toolbarOpen) {
                   drawToolbar(); 
              }
              if (gameMenuOpen) {
                   drawReturnMenu(); 
              }
         }
         // Message bar: the ribbon moves 3 pixels per frame. Example with width 240: segments are
         // 48 pixels wide, segment i starts at (i - 5) * 48 + barOffset, and the offset wraps to 0
         // once it passes 174.
         if (message.length() > 0 && !gameMenuOpen) {
              barOffset += 3;
              for (int bar = 0; bar < barColors.length; bar++) {
                  backGraphics.setColor(barColors[bar][0], barColors[bar][1],
                             barColors[bar][2]);
                  backGraphics.fillRect((bar - 5) * screenWidth / 5 + barOffset, 
                             screenHeight - 60 + 10, screenWidth / 5, 4);
              }
              if (barOffset > screenWidth / 5 * 3 + 30) {
                   barOffset = 0;
              }
              backGraphics.setColor(0, 0, 0);
              // The black box covers the bottom 46 pixels, so text drawn there sits below the
              // ribbon.
              backGraphics.fillRect(0, screenHeight - 56 + 10, screenWidth, 46);
              drawWrappedMessage(message);  
         }
         // message2 uses the same ribbon and box. When both messages are set, the ribbon advances
         // 6 pixels a frame and this box covers the first message's text.
         if (message2.length() > 0 && !gameMenuOpen) {
              barOffset += 3;
              for (int bar = 0; bar < barColors.length; bar++) {
                  backGraphics.setColor(barColors[bar][0], barColors[bar][1], barColors[bar][2]);
                  backGraphics.fillRect((bar - 5) * screenWidth / 5 + barOffset, screenHeight - 60 + 10,
                             screenWidth / 5, 4);
              }
              if (barOffset > screenWidth / 5 * 3 + 30) {
                   barOffset = 0;
              }
              backGraphics.setColor(0, 0, 0);
              backGraphics.fillRect(0, screenHeight - 56 + 10, screenWidth, 46);
              drawMessage(message2);
         }
         // Overlays are drawn last so they cover the scene and any message.
         if (soundScreen) {
              drawSoundOverlay();
         }
         if (helpScreen) {
              drawHelp();
         }
    }

    /**
     * Picks the background for sceneState. Scenes 1 and 3 both load "back2", and 2 and 4 both load
     * "back3", into separate fields; entering a scene nulls the neighbouring scenes' backgrounds.
     */
    private void drawBackground() {
         if (sceneState == 0) {
              if (sceneBack1 == null) {
                   sceneBack1 = loadImage("back1");
              } 
              if (sceneBack1 != null) {
                   // Scene 0 also loads and updates the wrong layer every frame, and releases it
                   // when sound is off.
                   loadLayer(2); // 错误音效
                   updateLayer(2);
                   releaseLayerIfMuted(2);
                   backGraphics.drawImage(sceneBack1, 0, 0, 0);
              } 
         }
         if (sceneState == 1) {
              // Scene 1 is where the door animation leads, so making the pointer visible here
              // undoes the hiding done when the door was clicked.
              player.visible = true;
              sceneBack3 = null;
              sceneBack5 = null;
              if (sceneBack2 == null) {
                   sceneBack2 = loadImage("back2");
              }
              if (sceneBack2 != null) {
                   backGraphics.drawImage(sceneBack2, 0, 0, 0);
              }
         }
         if (sceneState == 2) {
              sceneBack2 = null;
              sceneBack4 = null;
              if (sceneBack3 == null) {
                   sceneBack3 = loadImage("back3");
              }
              if (sceneBack3 != null) {
                   backGraphics.drawImage(sceneBack3, 0, 0, 0);
              }
         } 
         if (sceneState == 3) {
              sceneBack3 = null;
              sceneBack5 = null;
              if (sceneBack4 == null) {
                   sceneBack4 = loadImage("back2");
              }
              if (sceneBack4 != null) {
                   backGraphics.drawImage(sceneBack4, 0, 0, 0);
              }
         }
         if (sceneState == 4) {
              sceneBack2 = null;
              sceneBack4 = null;
              if (sceneBack5 == null) {
                   sceneBack5 = loadImage("back3");
              }
              if (sceneBack5 != null) {
                   backGraphics.drawImage(sceneBack5, 0, 0, 0);
              }  
         }
    }
    
    /**
     * Scene 0's switch panel: it shows the off image until the switch is on. After that it shows
     * the on image and, until it is picked up, the key at (123, 244).
     */
    private void drawElectronicPanel() {
         if (sceneState == 0) {
              if (keyImage == null) {
                   keyImage = loadImage("yaoshi11");
              }
              if (switchOffImage == null) {
                   switchOffImage = loadImage("dianzi");
              }
              if (switchOnImage == null) {
                   switchOnImage = loadImage("dianzi1");
              }
              if (!switchOn) {
                  backGraphics.drawImage(switchOffImage, 69, 179 + firstRoomYOffset, 0);
              } else {
                  backGraphics.drawImage(switchOnImage, 69, 179 + firstRoomYOffset, 0);
                   if (keyImage != null && !key1Taken) { 
                       backGraphics.drawImage(keyImage, 123, 194 + firstRoomYOffset, 0);
                   }
              }
         }
    }
    
    /**
     * Runs after drawSceneObjects each frame, once drawSceneWorld has reset the pointer to frame
     * 0. It sets frame 2 when the pointer touches an item that can currently be taken, using that
     * item's drawn position. updatePlayer later replaces it with frame 1 while an item is held.
     */
    private void checkItemHover() {
         if (sceneState == 0) {
              if (keyImage != null && !key1Taken && switchOn && player.touches(keyImage, 123, 194 + firstRoomYOffset)) {
                   player.frame = 2;
              }
         }
         // The double negation reads as: sceneState is 2 and sceneStage is 2. The same form is
         // used for scenes 3 and 4.
         if (!(sceneState != 2 || sceneStage != 2)) {
              if (silverKeyImage != null && !key2Taken && gateOpen && player.touches(silverKeyImage, 127 + sceneXOffset, 
                         65 + sceneYOffset)) {
                   player.frame = 2;
              }
         }
         if (!(sceneState != 4 || sceneStage != 4)) {
              if (halfBadgeImage != null && !halfBadgeTaken && hasCoinBadge && player.touches(halfBadgeImage, 
                         24 + sceneXOffset, 53 + sceneYOffset)) {
                   player.frame = 2;
              }
              if (magnetImage != null && !magnetTaken && cabinetOpen && player.touches(magnetImage, 60 + sceneXOffset, 
                         172 + sceneYOffset)) {
                   player.frame = 2;
              }
         }
         if (!(sceneState != 3 || sceneStage != 3)) {
              if (ropeImage != null && !ropeTaken && ropeToggle && player.touches(ropeImage, 
                   50 + sceneXOffset, 145 + sceneYOffset)) {
                   player.frame = 2;
              }
              if (cardImage != null && !cardTaken && cardToggle && player.touches(cardImage, 50 + sceneXOffset, 
                   183 + sceneYOffset)) {
                   player.frame = 2;
              }
              if (boxImage != null && !boxTaken && boxToggle && player.touches(boxImage, 50 + sceneXOffset, 
                   160 + sceneYOffset)) {
                   player.frame = 2;
              }
              // The coin is only hoverable while the mirror is off, because the mirror image
              // covers the scene.
              if (coinImage != null && !coinTaken && !mirrorOn && player.touches(coinImage, 100 + sceneXOffset, 
                   135 + sceneYOffset)) {
                   player.frame = 2;
              }    
         }
    }
     
    //场景切换箭头
    private void drawArrows() {
         // Scenes 1 to 4 play the get layer and stop the wrong layer used in scene 0. Two 25x15
         // arrow regions are drawn at (5, 10) and (212, 10), over the navigation hotspots handled
         // in handleInteraction.
         if (sceneState == 1 || sceneState == 2 || sceneState == 3 || sceneState ==  4){
              loadLayer(1);
              updateLayer(1);
              releaseLayerIfMuted(1);
              releaseLayer(2);
              if (arrowsImage == null) {
                   arrowsImage = loadImage("jiantou"); 
              }
              backGraphics.drawRegion(arrowsImage, 0, 0, 25, 15, 0, 5, 10, 0);
              backGraphics.drawRegion(arrowsImage, 25, 0, 25, 15, 0, 212, 10, 0);
         }
    }
    
    //加载当前场景的图片并释放其他场景的图片
    private void loadSceneImages() {
         // Each scene branch runs only when sceneState and sceneStage agree. It frees images of
         // other scenes and loads its own if null, so drawSceneObjects, which draws without null
         // checks, must run after it.
         if (sceneState == 1) {
              if (sceneStage == 1) {
                   sceneBack1 = null;
                   keyImage = null;
                   switchOffImage = null;
                   switchOnImage = null;
                   mImage = null;
                   xs2Image = null;
                   xs1Image = null;
                   asImage = null;
                   xkImage = null;
                   silverKeyImage = null;
                   if (xunImage == null) {
                       xunImage = loadImage("xun");
                   }
                   if (pnImage == null) {
                        pnImage = loadImage("pn");
                   }
                   if (bnImage == null) {
                        bnImage = loadImage("bn");
                   }
                   if (bn1Image == null) {
                        bn1Image = loadImage("bn1");
                   }
              }
         } 
         // Scene 3 frees scene-2 and scene-4 images, then loads the gun, zs, drawer, rope, coin,
         // box, card and lian images.
         if (sceneState == 3) {
              if (sceneStage == 3) {
                  mImage = null;
                  xs2Image = null;
                  xs1Image = null;
                  asImage = null;
                  xkImage = null;
                  silverKeyImage = null;
                  baoImage = null;
                  bao1Image = null;
                  huaImage = null;
                  anImage = null;
                  jiImage = null;
                  xiuImage = null;
                  xiu1Image = null;
                  xiu2Image = null;
                  halfBadgeImage = null;
                  magnetImage = null;
                   if (gunImage == null) {
                        gunImage = loadImage("gun");
                   }
                   if (gun1Image == null) {
                         gun1Image = loadImage("gun1");
                   }
                   if (zsImage == null) {
                         zsImage = loadImage("zs");
                   }
                   if (zs1Image == null) {
                         zs1Image = loadImage("zs1");
                   }
                   if (drawerImage == null) {
                         drawerImage = loadImage("choudi");
                   }
                   if (ropeImage == null) {
                         ropeImage = loadImage("shengzi1");
                   }
                   if (coinImage == null) {
                         coinImage = loadImage("yinzi");
                   }
                   if (boxImage == null) {
                         boxImage = loadImage("ceng2");
                   }
                   if (cardImage == null) {
                         cardImage = loadImage("jiguank");
                   }
                   if (lianImage == null) {
                         lianImage = loadImage("lian");
                   }
              }
         }
         // Scene 2 frees scene-1 and scene-3 images, then loads its own, including the silver key.
         if (sceneState == 2) {
              if (sceneStage == 2) {
                  xunImage = null;
                  pnImage = null;
                  bnImage = null;
                  bn1Image = null;
                  gunImage = null;
                  gun1Image = null;
                  zsImage = null;
                  zs1Image = null;
                  drawerImage = null;
                  ropeImage = null;
                  coinImage = null;
                  boxImage = null;
                  cardImage = null;
                  lianImage = null;
                   if (mImage == null) {
                         mImage = loadImage("m");
                   }
                   if (xs2Image == null) {
                         xs2Image = loadImage("xs2");
                   }
                   if (xs1Image == null) {
                         xs1Image = loadImage("xs1");
                   }
                   if (asImage == null) {
                         asImage = loadImage("as");
                   }
                   if (xkImage == null) {
                         xkImage = loadImage("xk");
                   }
                   if (silverKeyImage == null) {
                         silverKeyImage = loadImage("yaoshi22");
                   } 
              }        
         }
         // Scene 4 also frees the scene 2 to 4 backgrounds, keeping only back3 in sceneBack5.
         if (sceneState == 4) {
              if (sceneStage == 4) {
                    sceneBack3 = null;
                    sceneBack2 = null;
                    sceneBack4 = null;
                    xunImage = null;
                    pnImage = null;
                    bnImage = null;
                    bn1Image = null;
                    gunImage = null;
                    gun1Image = null;
                    zsImage = null;
                    zs1Image = null;
                    drawerImage = null;
                    ropeImage = null;
                    coinImage = null;
                    boxImage = null;
                    cardImage = null;
                    lianImage = null;
                    if (baoImage == null) {
                        baoImage = loadImage("bao");
                    }
                    if (bao1Image == null) {
                        bao1Image = loadImage("bao1");
                    }
                    if (huaImage == null) {
                        huaImage = loadImage("hua");
                    }
                    if (anImage == null) {
                        anImage = loadImage("an");
                    }
                    if (jiImage == null) {
                        jiImage = loadImage("ji");
                    }
                    if (xiuImage == null) {
                        xiuImage = loadImage("xiu");
                    }
                    if (xiu1Image == null) {
                        xiu1Image = loadImage("xiu1");
                    }
                    if (xiu2Image == null) {
                        xiu2Image = loadImage("xiu2");
                    }
                    if (halfBadgeImage == null) {
                        halfBadgeImage = loadImage("weizhang");
                    }
                    if (magnetImage == null) {
                        magnetImage = loadImage("citie");
                    }
              }      
         }
    }
    
    //渲染物品
    private void drawSceneObjects() {
    	// Draws the objects of the current sceneStage. Every position adds sceneXOffset 35 and
    	// sceneYOffset 70; for example, the scene-3 coin is drawn at (135, 205).
    	switch (sceneStage) {
          case 1:
             backGraphics.drawImage(pnImage, 30 + sceneXOffset, 80 + sceneYOffset, 0);
             backGraphics.drawImage(bn1Image, 155 + sceneXOffset, 150 + sceneYOffset, 0);
             backGraphics.drawImage(bnImage, 120 + sceneXOffset, 40 + sceneYOffset, 0);
             backGraphics.drawImage(xunImage, 30 + sceneXOffset, 150 + sceneYOffset, 0); 
          break;
          case 2:
                backGraphics.drawImage(mImage, 50 + sceneXOffset, 65 + sceneYOffset, 0); 
                backGraphics.drawImage(xs1Image, 10 + sceneXOffset, 120 + sceneYOffset, 0);
                backGraphics.drawImage(xs2Image, 20 + sceneXOffset, 45 + sceneYOffset, 0);
                backGraphics.drawImage(asImage, 120 + sceneXOffset, 55 + sceneYOffset, 0);	
                // The open gate is drawn 15 pixels higher, and the silver key is drawn at (162,
                // 135) until it is taken.
                if (!gateOpen) {
                      backGraphics.drawImage(xkImage, 120 + sceneXOffset, 55 + sceneYOffset, 0);		
                }else{
                      backGraphics.drawImage(xkImage, 120 + sceneXOffset, 40 + sceneYOffset, 0);		
                      if (!key2Taken){
                         backGraphics.drawImage(silverKeyImage, 127 + sceneXOffset, 65 + sceneYOffset, 0);   
                         }
               }
          break;
          case 3:
                if (!coinTaken) {
                	backGraphics.drawImage(coinImage, 100 + sceneXOffset, 135 + sceneYOffset, 0);
                }
                backGraphics.drawImage(gunImage, 10 + sceneXOffset, 70 + sceneYOffset , 0);
                backGraphics.drawImage(gun1Image, 85 + sceneXOffset, 123 + sceneYOffset , 0);
                backGraphics.drawImage(zsImage, 120 + sceneXOffset, 45 + sceneYOffset , 0);	
                backGraphics.drawImage(zs1Image, 60 + sceneXOffset, 5 + sceneYOffset , 0);
                // An open drawer draws its item, unless it was taken, and then the drawer frame
                // over it. The three drawers use 46-pixel columns 0, 46 and 92 of the drawer
                // image.
                if (ropeToggle) {
                   if (!ropeTaken) {
                     backGraphics.drawImage(ropeImage, 50 + sceneXOffset, 145 + sceneYOffset , 0); 
                     }
                   backGraphics.drawRegion(drawerImage, 0, 8, 46, 27, 0 , 30 + sceneXOffset, 133 + sceneYOffset, 0);
                 }
                 if (boxToggle) {
                   if (!boxTaken) {
                      backGraphics.drawImage(boxImage, 50 + sceneXOffset, 160 + sceneYOffset , 0);  
                    }
                   backGraphics.drawRegion(drawerImage, 46, 8, 46, 27, 0 , 30 + sceneXOffset, 149 + sceneYOffset, 0);
                   }
               if (cardToggle) {
                  if (!cardTaken) {
                      backGraphics.drawImage(cardImage, 50 + sceneXOffset, 183 + sceneYOffset , 0);
                   }	
                  backGraphics.drawRegion(drawerImage, 92, 0, 46, 35, 0 , 30 + sceneXOffset, 163 + sceneYOffset, 0);
                 }
               // While the mirror is on, the whole scene is blacked out and covered by the lian
               // image, so only the pointer and bars remain visible over it.
               if (mirrorOn) {
            	 backGraphics.setColor(0,0,0);
                 backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                 backGraphics.drawImage(lianImage, 0 , 0, 0);
               }
          break;
          case 4:
               // The closed cabinet image is drawn until the password is solved. After that the
               // open image is drawn and, until taken, the magnet at (95, 242).
               if (!cabinetOpen) {
                  backGraphics.drawImage(baoImage, 40 + sceneXOffset, 135 + sceneYOffset, 0);
               } else {
                  backGraphics.drawImage(bao1Image, 40 + sceneXOffset, 135 + sceneYOffset, 0);
                  if (!magnetTaken) {
                     backGraphics.drawImage(magnetImage, 60 + sceneXOffset, 172 + sceneYOffset, 0);
                    }
                }
               backGraphics.drawImage(bao1Image, 90 + sceneXOffset, 138 + sceneYOffset, 0);
            // Before pullOn, hua is drawn at the top; after it, the ji image fills that spot until
            // the coin is used, and hua moves to y 230.
            if (!pullOn) {
               backGraphics.drawImage(huaImage, 15 + sceneXOffset, 45 + sceneYOffset, 0);
            }
            if (pullOn && !coinUsed) {
               backGraphics.drawImage(jiImage, 18 + sceneXOffset, 47 + sceneYOffset, 0);
            }
            // After the coin is used there, the an image shows, with the half badge at (59, 123)
            // until it is taken.
            if (coinUsed && !badgeShown && hasCoinBadge) {
               backGraphics.drawImage(anImage, 18 + sceneXOffset, 45 + sceneYOffset, 0);
               if (!halfBadgeTaken) {
                  backGraphics.drawImage(halfBadgeImage, 24 + sceneXOffset, 53 + sceneYOffset, 0);
                }
            }
            backGraphics.drawImage(xiuImage, 20 + sceneXOffset, 125 + sceneYOffset, 0);
            backGraphics.drawImage(xiu1Image, 120 + sceneXOffset, 45 + sceneYOffset, 0);
            backGraphics.drawImage(xiu2Image, 60 + sceneXOffset, 5 + sceneYOffset, 0);      
            if (pullOn){
               backGraphics.drawImage(huaImage, 15 + sceneXOffset, 160 + sceneYOffset, 0);
            }
          break;
    	}
    }
    
    
    /**
     * Resets the pointer to frame 0 before the per-frame scene pass, so hover and held states are
     * recomputed every frame.
     */
    private void drawSceneWorld() {
          player.frame = 0;
        // Normal order: background, scene-0 panel, arrows, image loading, objects, hover test,
        // password panel. Loading must come before drawing objects.
        if (!(flags[15] == 10)) {
        	drawBackground(); // 环境
            drawElectronicPanel(); // 绘制电子面板
	        drawArrows();
	        loadSceneImages(); // 加载场景图片
	        drawSceneObjects(); // 绘制环境对象
	        checkItemHover(); 
	        drawPasswordLock(); // 密码锁
       }
        // The ending replaces the scene entirely, with the map music in place of the get layer.
        if (flags[15] == 10) { // 使用完整徽章后播放结尾
            releaseLayer(1);
            loadLayer(4); // 背景音乐
            updateLayer(4);
            drawStoryEnding(); // 结尾
            // endingFrame passes 360 after about 181 frames, roughly 18 seconds. The game then
            // returns to the main menu and drops keys until the menu's first paint.
            if (endingFrame > 360) {
                releaseLayer(1);
                endingFrame = 0;
                endingImage = null;
                endingBlack = null;
                resetState();
                canvasReady = false;
                gameState = 0;
                menuState = 0;
                return;
            }
        }
    }

  //结尾动画
    private void drawStoryEnding() {
          // Frees the scene-2 images, hides the pointer, and draws the ending image with the
          // ending text scrolling up over it.
          sceneBack2 = null;
          sceneBack3 = null;
          mImage = null;
          xs2Image = null;
          xs1Image = null;
          asImage = null;
          xkImage = null;
          silverKeyImage = null;
     	try {
              // The ending text is wrapped once and cached in endingLines. The width leaves a 16 px
              // margin.
              if (endingLines == null) {
                   String endingText = "";
                   endingText = endingText + "一切情形都古怪而诡异。经过一段时间，这件事很快传开了，没过多久，这座楼里的住家便全搬走了。从这以后。这座楼便被人们称为“鬼宅”，从“鬼宅”经过的人都有一种恐惧感。的确，这座楼已经被鬼气全部笼罩了，它像从前一样阴森、恐怖，甚至比以前还要……";
                   endingLines = wrapText(endingText, screenWidth - 16, font);
              }
     	}catch (Exception e) {
			e.printStackTrace();
     	}
          if (endingImage == null) {
        	  endingImage = loadImage("dongzu44");
          }
          if(endingBlack == null) {
        	  endingBlack = loadImage("hei");
          } 
          backGraphics.setFont(font);
         // The pointer stays hidden until resetState or the scene-1 background makes it visible
         // again.
         player.visible = false;
          backGraphics.setColor(0, 0, 0);
          backGraphics.fillRect(0, 0, screenWidth, screenHeight);
          backGraphics.setColor(0, 128, 255);
          if (animationY < screenHeight - 30) {
               // endingFrame goes 1, 3, 5, … (one step, plus one more on even values), so it grows
               // by 2 per frame after the first. The text therefore rises 2 pixels a frame.
               if (++endingFrame % 2 == 0){
            	   endingFrame++;
               }
               if (endingFrame < 800) {
                    backGraphics.drawImage(endingImage, 0, 0, 0);
                   // Text starts at y 179 and moves up as endingFrame grows. The returned clamped
                   // start goes to creditsOffset.
                   creditsOffset = drawScrollingText(endingLines, 10, 180 -
                              endingFrame, scrollOffset, 100, font);
                    // The hei image at y 243 covers the lower part of the screen below the rising
                    // text.
                    backGraphics.drawImage(endingBlack, 0, 243, 0);
               }
          }
    }
    // 密码锁
    private void drawPasswordLock() {
         // Drawn only while the panel is open and the ending has not begun. The lock image is
         // centred at y 143, and "back" at bottom left matches the left-soft-key cancel.
         if (passwordOpen && flags[15] == 0) { 
              if (passwordImage == null) {
                   passwordImage = loadImage("password");
              }
              backGraphics.drawImage(passwordImage, (screenWidth - passwordImage.getWidth()) / 2, 143, 0);
              backGraphics.setColor(255, 255, 255);
              backGraphics.setFont(font);
              backGraphics.drawString("返 回", 10, screenHeight - fontHeight - 10, 0);
              try {
                   if (digitSprite == null) {
                        // The num image is used as a 10-frame sprite, so a digit's value is its
                        // frame.
                        digitSprite = new Sprite(loadImage("num"), 10);
                   }
                  digitSprite.x = 69 + sceneXOffset;
                  digitSprite.y = 163;
                  digitSprite.frame = flags[8] % 10;
                   if (passwordDigits >= 1) {
                   }
                  // Digits from flags[9], flags[10] and flags[11] appear at x 103, 116 and 129
                  // once two, three and four presses have been counted.
                  digitSprite.x = 68 + sceneXOffset;
                  digitSprite.y = 163;
                  digitSprite.frame = flags[9] % 10;
                   if (passwordDigits >= 2) {
                        digitSprite.draw(backGraphics);
                   } 
                  digitSprite.x = 81 + sceneXOffset;
                  digitSprite.y = 163;
                  digitSprite.frame = flags[10] % 10;
                   if (passwordDigits >= 3) {
                        digitSprite.draw(backGraphics);
                   }
                  digitSprite.x = 94 + sceneXOffset;
                  digitSprite.y = 163;
                  digitSprite.frame = flags[11] % 10;
                   if (passwordDigits >= 4) {
                        digitSprite.draw(backGraphics);
                   }
               } catch (Exception e) {
            	   e.printStackTrace();
               }
               
          }
    }
    //物品获得
   private void handleInteraction(int keyCode) {
        // x and y are the pointer sprite's position. The method has three kinds of work:
        // empty-hand clicks (frame 0), hover pickups, and held-item uses (frame 1). Navigation
        // returns at once, so a press that changes scene does nothing else.
        int x = player.x;
        int y = player.y;
        if (sceneState == 0 && keyCode == Canvas.KEY_NUM5 && player.frame == 0) {
             // Scene 0 door hotspot: x 131 to 138, y 171 to 184. With the key inserted it hides
             // the pointer and starts the door animation; without it, a message says the door
             // cannot be opened.
             if (x > 95 + sceneXOffset && x < 104 + sceneXOffset && y > 120 
                       + firstRoomYOffset && y < 135 + firstRoomYOffset && doorKeyInserted){
                  player.visible = false;
                  doorOpening = true;
             }else if (x > 95 + sceneXOffset && x < 104 + sceneXOffset && y > 120 
                       + firstRoomYOffset && y < 135 + firstRoomYOffset && !doorKeyInserted){
                   message = "无法打开"; 
             }if (x > 75 + sceneXOffset && x < 93 + sceneXOffset && y 
            		 > 178 + firstRoomYOffset && y < 195 + firstRoomYOffset && !switchLatched){
                 // Switch hotspot: x 111 to 127, y 229 to 244. Each click flips switchOn and
                 // switchLatched together, which shows or hides the key in the panel.
                 switchOn = true;
                  switchLatched = true;
             }else if (x > 75 + sceneXOffset && x < 93 + sceneXOffset && y 
            		 > 178 + firstRoomYOffset && y < 195 + firstRoomYOffset && switchLatched){
                 switchOn = false;
                 switchLatched = false;
             }
        }
        // Arrow hotspots are x 0 to 33 and x 204 to 232, at y 3 to 22. Left goes 1→2→3→4→1 and
        // right goes the other way around this ring.
        if (sceneState == 1) {	
        	if (sceneStage == 1) {
              if (keyCode == Canvas.KEY_NUM5 && player.frame == 0) {	
                   if (x > -1 && x < 34 
                              && y > 2 && y < 23) {
                        sceneState = 2;
                        sceneStage = 2;
                        return;
                   }
                   if (x > 203 && x < 233 
                             && y > 2 && y < 23) {
                        sceneState = 4;
                        sceneStage = 4;
                        return;
                   }
              }    
         }
       }
        if (sceneState == 2) {
        	if (sceneStage == 2) {
              if (keyCode == Canvas.KEY_NUM5 && player.frame == 0) {
                   if (x > -1 && x < 34
                             && y > 2 && y < 23) {
                        sceneState = 3;
                        sceneStage = 3;
                        return;
                   }
                   if (x > 203 && x < 233
                             && y > 2 && y < 23) {
                        sceneState = 1;
                        sceneStage = 1;
                        return;
                   }
                   // Gate hotspot in scene 2: x 120 to 132, y 189 to 202. The first click shows
                   // "locked" and the second a rattle. The third sets gateOpen, resets the count
                   // to 0 and shows the ellipsis message.
                   if (x > 84 + sceneXOffset && x < 98 + sceneXOffset 
                             && y > 118 + sceneYOffset && y < 133 + sceneYOffset) {
                        gateKnocks++;	
                        if (gateKnocks == 3) {
                              gateOpen = true;	
                            gateKnocks = 0;   
                        }
                        if (!gateOpen && gateKnocks == 1) {
                              message = "门已经被锁住了.";
                         }
                        if (!gateOpen && gateKnocks == 2) {
                              message = "喀嚓喀嚓…";
                         
                         }
                        if (!gateOpen && gateKnocks == 3) {
                              message = "喀嚓…";
                            
                         }
                        if (gateOpen && gateKnocks == 0) {
                              message = "……………………";
                              
                         }
                   }
              } 
         }
       }
        if (sceneState == 3) {
        	if (sceneStage == 3) {
              if (keyCode == Canvas.KEY_NUM5 && player.frame == 0) {
                   if (x > -1 && x < 34 
                             && y > 2 && y < 23) {
                        sceneState = 4;
                        sceneStage = 4;
                        return;
                   }
                   if (x > 203 && x < 233 
                             && y > 2 && y < 128) {
                        sceneState = 2;
                        sceneStage = 2;
                        return;
                   }
                   // Scene 3 drawers share x 79 to 92. Rope is at y 211 to 219 and card at y 241
                   // to 249; both toggle freely. The box drawer, at y 221 to 234, opens only after
                   // the silver key was inserted.
                   if (x > 43 + sceneXOffset && x < 58 + sceneXOffset 
                             && y > 140 + sceneYOffset && y < 150 + sceneYOffset && !ropeToggle) {
                        ropeToggle = true;
                   } else if (x > 43 + sceneXOffset && x < 58 + sceneXOffset 
                             && y > 140 + sceneYOffset && y < 150 + sceneYOffset && ropeToggle){
                        ropeToggle = false;
                   }
                   if (x > 43 + sceneXOffset && x < 58 + sceneXOffset 
                             && y > 150 + sceneYOffset && y < 165 + sceneYOffset && !boxToggle) {
                        if (!keyInserted) {
                              message = "无法打开";
                         }
                        if (keyInserted) {
                              boxToggle = true;
                         }
                   } else if (x > 43 + sceneXOffset && x < 58 + sceneXOffset 
                             && y > 150 + sceneYOffset && y < 165 + sceneYOffset && boxToggle && keyInserted){
                        boxToggle = false;
                   }
                   if (x > 43 + sceneXOffset && x < 58 + sceneXOffset 
                             && y > 170 + sceneYOffset && y < 180 + sceneYOffset && !cardToggle) {
                        cardToggle = true;
                   } else if (x > 43 + sceneXOffset && x < 58 + sceneXOffset
                             && y > 170 + sceneYOffset && y < 180 + sceneYOffset && cardToggle) {
                        cardToggle = false;
                   }
                   // The mirror hotspot (x 144 to 152, y 194 to 207) turns it on with the correct
                   // effect. While it is on, a click almost anywhere on screen turns it off,
                   // releases the effect and shows a different message.
                   if (x > 108 + sceneXOffset && x < 118 + sceneXOffset 
                             && y > 123 + sceneYOffset && y < 138 + sceneYOffset && !mirrorOn) {
                        mirrorOn = true;
                        loadEffect(1);
                        updateEffect(1);
                        message = "呜~~~~~~~~~~~";
                   } else if (x > 0 && x < 240 && y > 0 && y < 320 && mirrorOn){ 
                        mirrorOn = false;
                        if (correctLayer != null){
                         releaseEffect(1);
                         correctLayer = null;
                        }
                        updateLayer(1);
                         message = "好诡异的镜子";
                   }
               }
        	}
        }
        if (sceneState == 4) {
        	if (sceneStage == 4) {
                   if (keyCode == Canvas.KEY_NUM5 && player.frame == 0) {	
                        if (x > -1 && x < 34 && y > 2 && y < 23) {
                             sceneState = 1;
                             sceneStage = 1;	
                             return;
                        }
                        if (x > 203 && x < 233 && y > 2 && y < 23) {
                             sceneState = 3;
                             sceneStage = 3;
                             return;
                        }
                        // Scene 4: the painting hotspot (x 54 to 72, y 116 to 137) sets pullOn.
                        // The cabinet hotspot (x 84 to 107, y 224 to 252) opens the password panel
                        // while the cabinet is closed.
                        if (x > 18 + sceneXOffset && x < 38 + sceneXOffset && y > 45 + sceneYOffset 
                                 && y < 68 + sceneYOffset) {
                             pullOn = true;
                        }
                        if (x > 48 + sceneXOffset && x < 73 + sceneXOffset && y > 153 + sceneYOffset 
                                  && y < 183 + sceneYOffset && !cabinetOpen) { 
                              passwordOpen = true;
                        }
                } 
        	}
	    }
        // Prints the pointer position and scene on every interaction, for locating hotspots.
        System.out.println(x+"-----------"+y+"++++"+sceneState+"++++++++++++++++++"+
             sceneStage+"------****");
        // Pickups require 5, the item's preconditions and a touch at its drawn position. The key,
        // rope, box and card also need the hover frame 2; the others do not. Each adds the item's
        // inventory image with an explicit width and height, then nulls the scene image and sets
        // its taken flag.
        if (keyImage != null && !key1Taken && sceneState == 0 && switchOn && 
                 player.frame == 2 && player.touches(keyImage, 123, 194 + 
        		 firstRoomYOffset) && keyCode == Canvas.KEY_NUM5) {
           // Item ids used across this class: 2 key, 3 silver key, 4 rope, 5 box, 6 card, 7 coin,
           // 8 half badge, 9 magnet. Combining and using items adds 10 (rope with magnet), 11
           // (second key), 12 (other half badge) and 13 (full badge).
           addInventoryItemAt(loadImage("yaoshi1"), 2, 2, 0, 0, 18, 28);
            message = "得到钥匙";
            keyImage = null;
            key1Taken = true;
        }    
        if (silverKeyImage != null && !key2Taken && sceneState == 2 && gateOpen && player.touches(silverKeyImage, 
        		127 + sceneXOffset, 65 + sceneYOffset) && keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("yaoshi2"), 3, 2, 0, 0, 21, 29);
            message = "得到银钥匙";
            silverKeyImage = null;
            key2Taken = true;
        }
        if (ropeImage != null && !ropeTaken && sceneState == 3 && ropeToggle && player.frame == 2 
        		&& player.touches(ropeImage, 50 + sceneXOffset, 145 + sceneYOffset) 
        		&& keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("shengzi"), 4, 2, 0, 0, 50, 22);
            message = "得到绳子";
            ropeImage = null;
            ropeTaken = true;
        }
        if (boxImage != null && !boxTaken && sceneState == 3 && boxToggle && player.frame == 2 &&
                 player.touches(boxImage, 50 + sceneXOffset, 160 + sceneYOffset) 
                 && keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("he"), 5, 2, 0, 0, 29, 24);
            message = "得到盒子";
            boxImage = null;
            boxTaken = true;
        }
        if (halfBadgeImage != null && !halfBadgeTaken && sceneState == 4 && hasCoinBadge &&
        		 player.touches(halfBadgeImage, 24 + sceneXOffset, 53 + sceneYOffset) 
        		 && keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("weizhang1"), 8, 2, 0, 0, 26, 20);
            message = "得到半块勋章";
            halfBadgeImage = null;
            halfBadgeTaken = true;
        }
        if (cardImage != null && !cardTaken && sceneState == 3 && cardToggle && 
        		player.frame == 2 && 
                 player.touches(cardImage, 50 + sceneXOffset, 183 + sceneYOffset) 
                 && keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("mika"), 6, 2, 0, 0, 31, 38);
            message = "得到卡片";
            cardImage = null;
            cardTaken = true;
        }
        if (magnetImage != null && !magnetTaken && sceneState == 4 && cabinetOpen && 
        	   player.touches(magnetImage, 60 + sceneXOffset, 172 + sceneYOffset) 
                      && keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("citie1"), 9, 2, 0, 0, 24, 25);
            message = "得到磁铁";
            magnetImage = null;
            magnetTaken = true;
        }
        if (coinImage != null && !coinTaken && sceneState == 3 && !mirrorOn && 
                 player.touches(coinImage, 100 + sceneXOffset, 135 + sceneYOffset) 
                 && keyCode == Canvas.KEY_NUM5) {
            addInventoryItemAt(loadImage("yinzi1"), 7, 2, 0, 0, 21, 22);
            message = "得到银币";
            coinImage = null;
            coinTaken = true;
        }
        // Item use: the pointer must show frame 1, the hotspot must match, and the item in the
        // selected slot must have the expected id. Otherwise the invalid-use message set earlier
        // stays and handleGameKey drops the item.
        if (keyCode == Canvas.KEY_NUM5) {
             if (sceneState == 0 && sceneStage == 0) {
                  // Using key 2 on the scene-0 door sets doorKeyInserted; the next empty-hand
                  // click there starts the door animation.
                  if (player.frame == 1 && x > 95 + sceneXOffset && x < 104 + sceneXOffset && y > 120 
                    		    + firstRoomYOffset && y < 135 + firstRoomYOffset && 
                            items[selectedItem].itemId == 2) {
                      removeInventoryItem(2, 2);
                      doorKeyInserted = true;
                      message = "插入钥匙";
                  } 
             }
             if (sceneState == 1) {
                  if (sceneStage == 1) {
                       // Using the combined item 10 at x 75 to 98, y 134 to 152 in scene 1 swaps
                       // it for key 11 and sets hasKeyItem, which the later combinations require.
                       if (player.frame == 1 && x > 39 + sceneXOffset && x < 64 + sceneXOffset 
                            && y > 63 + sceneYOffset && y < 83 + sceneYOffset && items[selectedItem].itemId == 10) {
                            removeInventoryItem(10, 2);
                            addInventoryItemAt(loadImage("yaoshi3"), 11, 2, 0, 0, 18, 26);
                            hasKeyItem = true;
                            message = "得到钥匙";
                       } 
                   } 
             }
             if (sceneState == 3) {
                  if (sceneStage == 3) {
                       // Using the silver key on the box drawer sets keyInserted, so the next
                       // click there opens that drawer.
                       if (player.frame == 1 && x > 43 + sceneXOffset && x < 58 + sceneXOffset 
                                   && y > 150 + sceneYOffset && y < 165 + sceneYOffset && items[selectedItem].itemId == 3) {
                            removeInventoryItem(3, 2);
                            keyInserted = true;
                            message = "插入钥匙";
                       }
                   }
             }               
             if (sceneState == 2) {
                  if (sceneStage == 2) {
                       // Using the full badge 13 at x 100 to 118, y 159 to 177 in scene 2 sets
                       // flags[15] to 10, which starts the ending on the next frame.
                       // endingTriggered keeps it from firing twice.
                       if (!endingTriggered && player.frame == 1 && x > 64 + sceneXOffset && x < 84 + sceneXOffset 
                                  && y > 88 + sceneYOffset && y < 108 + sceneYOffset && items[selectedItem].itemId == 13) {
                            removeInventoryItem(13, 2);
                            endingTriggered = true;
                            flags[15] = 10;
                       }
                   }
             }  
             if (sceneState == 4) {
                  if (sceneStage == 4) {
                       // Using the coin in the painting spot after pullOn sets coinUsed and
                       // hasCoinBadge, which reveals the half badge.
                       if (player.frame == 1 && x > 14 + sceneXOffset && x < 33 + sceneXOffset 
                    		   && y > 43 + sceneYOffset && y < 58 + sceneYOffset && !hasCoinBadge 
                                  && pullOn && items[selectedItem].itemId == 7) {
                            removeInventoryItem(7, 2);
                            coinUsed = true;
                            hasCoinBadge = true;
                            message = "使用银币";
                       }
                   }
             }     
        }
        // Every press while the panel is open counts as one digit. The press that opened the panel
        // also reaches this point, so digit 1 is always 5 and the player types three more. A
        // non-digit key still counts but stores nothing.
        if (passwordOpen) {
              passwordDigits++;
              if (passwordDigits == 1) {
                   if (keyCode == Canvas.KEY_NUM0) {
                         flags[8] = 0;
                   } else if (keyCode == Canvas.KEY_NUM1) {
                         flags[8] = 1;
                   } else if (keyCode == Canvas.KEY_NUM2) {
                	     flags[8] = 2; 
  
                  	} else if (keyCode == Canvas.KEY_NUM3) {
                	     flags[8] = 3; 
                 	  
                 	} else if (keyCode == Canvas.KEY_NUM4) {
                	     flags[8] = 4; 
                 	   
                 	} else if (keyCode == Canvas.KEY_NUM5) {
                	     flags[8] = 5; 
                 	   
                 	} else if (keyCode == Canvas.KEY_NUM6) {
                	     flags[8] = 6; 
                 	   
                 	} else if (keyCode == Canvas.KEY_NUM7) {
                	     flags[8] = 7; 
                 	  
                 	} else if (keyCode == Canvas.KEY_NUM8) {
                	     flags[8] = 8; 
               	   
               	    } else if (keyCode == Canvas.KEY_NUM9) {
               	    	flags[8] = 9;
               	        
               	    } 
              } else if (passwordDigits == 2) {
                   if (keyCode == Canvas.KEY_NUM0) {
                        flags[9] = 0;
                   } else if (keyCode == Canvas.KEY_NUM1) {
                        flags[9] = 1;
                   } else if (keyCode == Canvas.KEY_NUM2) {
                	      flags[9] = 2; 
                    	  
                    } else if (keyCode == Canvas.KEY_NUM3) {
                	      flags[9] = 3; 
                    	 
                    } else if (keyCode == Canvas.KEY_NUM4) {
                	      flags[9] = 4; 
                   	  
                   	 } else if (keyCode == Canvas.KEY_NUM5) {
                	      flags[9] = 5; 
                    	  
                     } else if (keyCode == Canvas.KEY_NUM6) {
                	       flags[9] = 6; 
                   	
                   	 } else if (keyCode == Canvas.KEY_NUM7) {
                	        flags[9] = 7; 
                    	  
                      } else if (keyCode == Canvas.KEY_NUM8) {
                	         flags[9] = 8; 
                 	    
                 	  } else if (keyCode == Canvas.KEY_NUM9) {
                	         flags[9] = 9; 
             	       
                    }
                } else if (passwordDigits == 3) {
                   if (keyCode == Canvas.KEY_NUM0) {
                          flags[10] = 0;
                   } else if (keyCode == Canvas.KEY_NUM1) {
                          flags[10] = 1;
                   } else if (keyCode == Canvas.KEY_NUM2) {
                	      flags[10] = 2; 
                      	        } else if (keyCode == Canvas.KEY_NUM3) {
                	      flags[10] = 3; 
                   	        } else if (keyCode == Canvas.KEY_NUM4) {
                	      flags[10] = 4; 
                   	        } else if (keyCode == Canvas.KEY_NUM5) {
                	      flags[10] = 5; 
               	      
                  }else if (keyCode == Canvas.KEY_NUM6) {
                	flags[10] = 6; 
                  	 
                  } else if (keyCode == Canvas.KEY_NUM7) {
                	flags[10] = 7; 
                  	
                  } else if (keyCode == Canvas.KEY_NUM8) {
                	flags[10] = 8; 
                      
                } else if (keyCode == Canvas.KEY_NUM9) {
                	flags[10] = 9; 
                    
                  }
              } else if (passwordDigits == 4) {
                  if (keyCode == Canvas.KEY_NUM0) {
                      flags[11] = 0;
                  } else if (keyCode == Canvas.KEY_NUM1) {
                      flags[11] = 1;
                   } else if (keyCode == Canvas.KEY_NUM2) {
                	      flags[11] = 2; 
                 	   
                  } else if (keyCode == Canvas.KEY_NUM3) {
                	      flags[11] = 3; 
                    
                  } else if (keyCode == Canvas.KEY_NUM4) {
                	      flags[11] = 4; 
                 	   
                  } else if (keyCode == Canvas.KEY_NUM5) {
                	      flags[11] = 5; 
                      
                  } else if (keyCode == Canvas.KEY_NUM6) {
                	      flags[11] = 6; 
                     
                  } else if (keyCode == Canvas.KEY_NUM7) {
                	      flags[11] = 7;
                     
                  } else if (keyCode == Canvas.KEY_NUM8) {
                	      flags[11] = 8; 
                      
                 } else if (keyCode == Canvas.KEY_NUM9) {
                	      flags[11] = 9; 
                     
                  }
             }   
          
             // After four presses, only digits two to four are compared. A match opens the
             // cabinet; anything else closes the panel and clears them, so the cabinet must be
             // clicked again.
             if (passwordDigits == 4) {
                   if (flags[9] == 2 && flags[10] == 4 && flags[11] == 3) {
                	      passwordOpen = false;
                	      passwordDigits = 0;
                         cabinetOpen = true;
                         message = "柜子打开了.";        
                   } else {
                	   passwordOpen = false;
                	   passwordDigits = 0;
                         flags[11] = 0;
                         flags[9] = 0;
                         flags[10] = 0;
                   }
             }
       }
    }

   //重置
    private void resetSceneFlags() {
          // Returns play to scene 0 before the intro, clears every puzzle flag, combine mark and
          // counter, and nulls every scene, intro and panel image. The inventory and the flags
          // array are handled by resetState and resetGame.
          sceneState = 0;
          sceneBack1 = null;
          arrowsImage = null;
          sceneBack2 = null;
          sceneBack3 = null; 
          sceneBack4 = null;
          sceneBack5 = null;
          introImage1 = null;
          introImage2 = null;
          introImage3 = null;
          introImage4 = null;
          introImage5 = null;
          introImage6 = null;
          introImage7 = null;    
          introSkipped = false;
          introFrame = 0;
          passwordOpen =false;
          passwordImage = null;
          passwordDigits = 0;
          hasKeyItem = false;
          hasHalfBadge = false;
          sceneStage = 0;
          combineReady = false;
          toolbarTiBack = null; 
          xunImage = null;
          pnImage = null;
          bnImage = null;
          bn1Image = null;
          mImage = null;
          xs2Image = null;
          xs1Image = null;
          asImage = null;
          xkImage = null;
          silverKeyImage = null; 
          gunImage = null;
          gun1Image = null;
          zsImage = null;
          zs1Image = null;
          drawerImage = null;
          ropeImage = null;
          coinImage = null;
          boxImage = null;
          cardImage = null;
          endingImage = null;
          lianImage = null;
          baoImage = null;
          bao1Image = null;
          huaImage = null;
          anImage = null;
          jiImage = null;
          xiuImage = null;
          xiu1Image = null;
          xiu2Image = null;
         halfBadgeImage = null;
         magnetImage = null;
         pullOn = false;
         coinUsed = false;
         badgeShown = false;
         hasCoinBadge = false;
         cabinetOpen = false;
         ropeTaken = false;
         switchOn = false;
         gateOpen = false;
         keyInserted = false;
         mirrorOn = false;
         halfBadgeTaken = false;
         magnetTaken = false;
         switchLatched = false;
         key1Taken = false;
         doorKeyInserted = false;
         key2Taken = false;
         ropeToggle = false;
         boxToggle = false;
         cardToggle = false;
         coinTaken = false;
         boxTaken = false;
         cardTaken = false;
         combineMode = false;
         gateKnocks = 0;
         ropeCombined = 0;   
         magnetCombined = 0; 
         keyCombined = 0;   
         boxCombined = 0;
         halfBadgeCombined = 0; 
         fullBadgeCombined = 0; 
         combinedItem = false;
         halfBadgeMade = false;
         fullBadgeMade = false;
         doorOpening = false;
         doorFrame = 0;
    }

    private void drawWrappedMessage(String text) {
         if (text.length() == 0) {
              return;
         }
         backGraphics.setFont(font);
         backGraphics.setColor(250, 223, 134);
         int lineBreakIndex = 0;
         String line1 = "";
         String line2 = "";
     	try {
              while (true) {
                   line1 = text.substring(0, lineBreakIndex + 1);
                   if (font.stringWidth(line1) > screenWidth - 2 * chineseCharWidth
                             || lineBreakIndex >= text.length() - 1 || text.charAt(lineBreakIndex) == '\n') {
                        break;
                   }
                   lineBreakIndex++;
              }
              String remainingText = text.substring(lineBreakIndex + 1, text.length());
              if (remainingText.length() > 0) {
                   lineBreakIndex = 0;
                   while (true) {
                        line2 = remainingText.substring(0, lineBreakIndex + 1);
                        if (font.stringWidth(line2) > screenWidth - 2 * chineseCharWidth 
                                 || lineBreakIndex >= remainingText.length() - 1 || remainingText.charAt(lineBreakIndex) == '\n') {
                             break;
                        }
                        lineBreakIndex++;
                   }
              }
    	}catch (Exception e) {
			e.printStackTrace();
    	}
          backGraphics.drawString(line1, chineseCharWidth - 4 - 3, 
                    screenHeight - 50 + 10, 0);
          backGraphics.drawString(line2, chineseCharWidth - 4 - 3, 
                    screenHeight - fontHeight - 4, 0);
    }

    public String[] wrapText(String text, int maxWidth, Font textFont) {
         // The local Vector named textLines hides the field of that name; the field is not
         // touched. Widths are summed one character at a time. A character that would push a line
         // past maxWidth starts the next line, and a newline ends a line without being kept.
         Vector textLines = new Vector();
         int lineCount = 0;
         int textLength = text.length();
         int startIndex = 0;
         int endIndex = 0;
         do {
              int currentWidth = 0;
              boolean lineBreakFound = false;
              startIndex = endIndex;
              // Example: "ab\ncd" yields "ab" and "cd". A text ending in a newline yields no
              // trailing empty line, and an empty text yields one empty line.
              while (endIndex < textLength) {
                   if (text.charAt(endIndex) == '\n') {
                        lineBreakFound = true;
                        endIndex++;
                        break;
                   }
                   String charStr = new StringBuffer().append("").append(text.charAt(endIndex)).toString();
                   currentWidth += textFont.stringWidth(charStr);
                   if (currentWidth > maxWidth) {
                        break;
                   }
                  endIndex++;
              }
              lineCount++;
              // When the line ended at a newline, endIndex has already stepped past it, so the
              // substring stops one short to leave it out.
              if (lineBreakFound) {
                   textLines.addElement(text.substring(startIndex, endIndex - 1));
              } else {
                  textLines.addElement(text.substring(startIndex, endIndex));
              }
         } while (endIndex < textLength);
         String[] result = new String[lineCount];
        textLines.copyInto(result);
          return result;
    }

   
    private void drawMessage(String text) {
         // Draws one line centred at y screenHeight - 40, with no wrapping.
         if (text.length() == 0) {
              return;
         }
         backGraphics.setFont(font);
         backGraphics.setColor(250, 223, 134);
         backGraphics.drawString(text, (screenWidth - font.stringWidth(text)) / 2, 
                   screenHeight - 50 + 10, 0);
    }

    
    private void addInventoryItem(Image image, int itemId, int value) {
        // Uses the whole image as the sprite's single frame.
        addInventoryItemAt(image, itemId, value, 0, 0, image.getWidth(), image.getHeight());
    }

    private void addInventoryItemAt(Image image, int itemId, int value, int srcX, int srcY, 
                                   int width, int height) {
         // Fills the first empty slot. With all 14 slots full, nothing is added and flags is not
         // updated.
         for (int i = 0; i < items.length; i++) {
              if (items[i] == null) {
                   flags[itemId] = value;
              	try {
                   items[i] = new Sprite(image, 1);
                   items[i].itemId = itemId; 
                   items[i].frames[0][0] = srcX;
                   items[i].frames[0][1] = srcY;
                   items[i].frames[0][2] = width;
                   items[i].frames[0][3] = height;
                   items[i].srcX = items[i].frames[0][0];
                   items[i].srcY = items[i].frames[0][1];
                   items[i].srcW = items[i].frames[0][2];
                   items[i].srcH = items[i].frames[0][3];
                  // Centres the item vertically around y 226. Example: a 28-pixel-tall key gets y
                  // 226 - 14 = 212.
                  items[i].y = 130 - items[i].frames[0][3] / 2 - 2 - 5 + 23 + toolbarY;
              	}catch (Exception e) {
          			e.printStackTrace();
              	}
                   return;
              }
         }
    }

    private void removeInventoryItem(int itemId, int value) {
         // Finds the slot holding itemId, then shifts every later item left by one and nulls the
         // old last filled slot. Example: [A, B, C, null] minus B becomes [A, C, null].
         mapItemId = itemId;
         mapItemValue = value;
         int index = 0;
              for (int i = 0; i < items.length && items[i] != null; i++) {
                   if (items[i].itemId == itemId) {
                        index = i;
                        break;
                   }
              }
              for (int i = index + 1; i < items.length; i++) {
                   if (items[i] == null) {
                        items[i - 1] = null;
                        break;
                   }
                   items[i - 1] = items[i];
              }
          // Removing an item also clears the message, drops the held-item state and sets
          // selectedItem to -1. Callers set their own message afterwards.
          message = "";
          flags[itemId] = value; 
          player.frame = 0;
          useItem = false;
          selectedItem = -1;
    }

    
    private void drawToolbar() {
         // First repairs the selection: an empty selected slot becomes -1, and -1 becomes slot 0
         // if any item exists. The steps after this then index only filled slots.
         if (selectedItem != -1 && items[selectedItem] == null) {
              selectedItem = -1;
         }
         if (selectedItem == -1 && items[0] != null) {
              selectedItem = 0;
         }
         if (selectedItem != -1 && items[selectedItem] != null) {
              switch (items[selectedItem].itemId) {  
                   default:
                        break;
              }
         }		 
         if (spareImage7 == null) {

         }
         // The strip sprite is created on first use at y 202, together with the ti background used
         // in combine mode.
         if (toolbarSprite == null) {
        	 try {
                  toolbarSprite = new Sprite(loadImage("toolback"), 1);
                  toolbarSprite.y = 122 + toolbarY;
                   if (toolbarTiBack == null){
                      toolbarTiBack = loadImage("ti");
                   }
        	 }catch (Exception e) {
    			e.printStackTrace();
        	 }
         }
         // Tiles the strip across the width. Example: a 60-pixel strip on a 240-pixel screen gives
         // slots 0 to 4, at x 0 to 240. The prompts and item name are drawn inside the same loop.
         for (int slot = 0; slot <= screenWidth / toolbarSprite.frames[0][2]; slot++) {
              toolbarSprite.x = slot * toolbarSprite.frames[0][2];
              if (combineReady && toolbarOpen) {
                   backGraphics.drawImage(toolbarTiBack, 93, 127 + toolbarY, 0);
              }
              toolbarSprite.draw(backGraphics);
              if (toolbarOpen && combineMode) {
                  backGraphics.setColor(255, 255, 255);
                  backGraphics.drawString("按5键确定,1键返回", 35, 80 + toolbarY, 0);
                  backGraphics.drawString("选择需要合成的物品", 20, 99 + toolbarY, 0);
              }
              // Shows the name of the selected item's id at (105, 255).
              if (selectedItem != -1 && items[selectedItem] != null) {
                  switch (items[selectedItem].itemId) {
                   case 2:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("钥匙", 105, 175 + toolbarY, 0);
                        break;
                   case 3:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("白钥匙", 105, 175 + toolbarY, 0);
                        break;
                   case 4:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("绳子", 105, 175 + toolbarY, 0);
                        break;
                   case 5:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("盒子", 105, 175 + toolbarY, 0);
                        break;
                   case 6:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("卡片", 105, 175 + toolbarY, 0);
                        break;
                   case 7:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("银币", 105, 175 + toolbarY, 0);
                        break;
                   case 8:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("半块微章", 105, 175 + toolbarY, 0);
                        break;
                   case 9:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("磁铁", 105, 175 + toolbarY, 0);
                        break;
                   case 10:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("合成物品", 105, 175 + toolbarY, 0);
                        break;
                   case 11:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("钥匙", 105, 175 + toolbarY, 0);
                        break;
                   case 12:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("半块微章", 105, 175 + toolbarY, 0);
                        break;
                   case 13:
                        backGraphics.setColor(255, 255, 255);
                        backGraphics.drawString("完整的微章", 105, 175 + toolbarY, 0);
                        break;
                  }
              }
         }
         // The selected item is centred; neighbours sit 85 and 140 pixels either side of centre.
         // On a 240-pixel screen that puts item centres at about -20, 35, 118, 205 and 260, so the
         // outer pair is partly off screen.
         if (selectedItem != -1) {
             items[selectedItem].x = screenWidth / 2 - items[selectedItem].frames[0][2] / 2 - 2;
             items[selectedItem].draw(backGraphics);
              if (selectedItem > 0 && items[selectedItem - 1] != null) {
                  items[selectedItem - 1].x = screenWidth / 2 - 85 - items[selectedItem - 1].frames[0][2]
                             / 2;
                  items[selectedItem - 1].draw(backGraphics);
              }
              if (selectedItem > 1 && items[selectedItem - 2] != null) {
                  items[selectedItem - 2].x = screenWidth / 2 - 140 - items[selectedItem - 2].frames[0][2]
                             / 2;
                  items[selectedItem - 2].draw(backGraphics);
              }
              if (selectedItem < items.length - 1 && items[selectedItem + 1] != null) {
                  items[selectedItem + 1].x = screenWidth / 2 + 85 - items[selectedItem + 1].frames[0][2]
                             / 2;
                  items[selectedItem + 1].draw(backGraphics);
              }
              if (selectedItem < items.length - 2 && items[selectedItem + 2] != null) {
                  items[selectedItem + 2].x = screenWidth / 2 + 140 - items[selectedItem + 2].frames[0][2]
                             / 2;
                  items[selectedItem + 2].draw(backGraphics);
              }
         }
    }

    private void handleToolbarKey(int keyCode) {
         // Key 1 closes the toolbar, leaves combine mode and drops any held item.
         if (keyCode == Canvas.KEY_NUM1) {
              combineMode = false;
              combineReady = false;
              toolbarOpen = false;
              useItem = false;
              player.frame = 0;
         } else if (keyCode == Canvas.KEY_NUM4 || keyCode == keyLeft) {
              // Left stops at slot 0; right moves only onto a filled slot.
              if (selectedItem > 0) {
                  selectedItem--;
              }
         } else if (keyCode == Canvas.KEY_NUM6 || keyCode == keyRight) {
              if (items[selectedItem + 1] != null) {
                  selectedItem++;
              }
         } else if (keyCode == Canvas.KEY_NUM5 && !combineMode || keyCode == keyFire && !combineMode){
              if (selectedItem != -1) {
                  player.frame = 1;
                  useItem = true;
                  toolbarOpen = false;                    
              }
         } else if (keyCode == Canvas.KEY_NUM5 && combineMode || keyCode == keyFire && combineMode) {
              if (items[selectedItem].itemId == 4){ // 绳子
                  ropeCombined = 1; 
                  useItem = true;
              }
              if (items[selectedItem].itemId == 9){ //磁铁
                  magnetCombined = 1;
                  useItem = true;
              }	
              if (items[selectedItem].itemId == 11 && combinedItem && hasKeyItem){ // 钥匙
                   keyCombined = 1;
                  useItem = true;
              }
              if (items[selectedItem].itemId == 5 && combinedItem && hasKeyItem){ // 盒子
                   boxCombined = 1;
                  useItem = true;
              }
              if (items[selectedItem].itemId == 8 && combinedItem && halfBadgeMade && hasHalfBadge && hasKeyItem){ //半块勋章
                  halfBadgeCombined = 1;
                  useItem = true;
              }
              if (items[selectedItem].itemId == 12 && combinedItem && halfBadgeMade && hasHalfBadge && hasKeyItem){ //另半块勋章
                   fullBadgeCombined = 1;
                  useItem = true;
              }   
              // Rope and magnet combine once, into item 10.
              if (ropeCombined == 1 && magnetCombined == 1 && combinedItem == false){ // 合成物品：绳子和磁铁
                   removeInventoryItem(4, 2);
                   removeInventoryItem(9, 2);
                   addInventoryItemAt(loadImage("hecheng"), 10, 2, 0, 0, 48, 38);
                   message = "得到合成物品";
                   combineMode = false;
                  combinedItem = true;
                   combineReady = false;
                   toolbarOpen = false;
              }
              // The second key and the box combine into half badge 12, only after the
              // rope-and-magnet combination and the scene-1 key swap.
              if (keyCombined == 1 && boxCombined == 1 && halfBadgeMade == false){ // 合成物品：钥匙和盒子
                  removeInventoryItem(11, 2);
                  removeInventoryItem(5, 2);
                  addInventoryItemAt(loadImage("weizhang2"), 12, 2, 0, 0, 26, 22);
                   message = "得到半块微章";
                   hasHalfBadge = true;
                   combineReady = false;
                   combineMode = false;
                   halfBadgeMade = true;
                   toolbarOpen = false;
              }
              // The two half badges combine into full badge 13, which is used in scene 2 to start
              // the ending.
              if (halfBadgeCombined == 1 && fullBadgeCombined == 1 && fullBadgeMade == false){ // 合成物品：两块勋章
                  removeInventoryItem(8, 2);
                  removeInventoryItem(12, 2);
                  addInventoryItemAt(loadImage("wz"), 13, 2, 0, 0, 26, 36);
                  message = "得到完整微章";
                  combineMode = false;
                  combineReady = false;
                  fullBadgeMade = true;
                  toolbarOpen = false;
              }
              // After all three combinations are done, any further confirm press just leaves
              // combine mode and closes the toolbar.
              if(combinedItem == true && halfBadgeMade == true && fullBadgeMade == true){
                   combineMode = false;
                  toolbarOpen = false;
              }
              
            }
    }
   private void init() throws Exception {
          // The only step here is applying the per-device size and key settings, which throws if
          // the setting property is absent.
          applyDeviceSettings();
    }

}
