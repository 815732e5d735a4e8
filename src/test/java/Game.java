import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts TheMIDlet in MicroEmulator, the way a phone starts it, and drives its game screen frame
 * by frame once the game loop has been stopped. The walkthrough steps play the game as a user
 * would, with the keys alone.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY1 = Canvas.KEY_NUM1, KEY5 = Canvas.KEY_NUM5;
    static final String SHIPPED = "target/classes/META-INF/MANIFEST.MF";

    final GameScreen screen;
    final Image frame = Image.createImage(240, 320);

    private Game(GameScreen screen) {
        this.screen = screen;
    }

    /** Starts a fresh MIDlet with the given descriptor and waits until it shows its game screen. */
    static Game start(String descriptor) throws Exception {
        TheMIDlet before = TheMIDlet.midlet;
        ScreenLayer.soundOn = true;
        EffectLayer.soundOn = true;
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
                "--appclassloader", "system", "TheMIDlet", "--propertiesjad", descriptor});
        for (int i = 0; i < 200; i++) {
            if (TheMIDlet.midlet != before
                    && Display.getDisplay(TheMIDlet.midlet).getCurrent() instanceof GameScreen) {
                return new Game((GameScreen) Display.getDisplay(TheMIDlet.midlet).getCurrent());
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game screen was never shown");
    }

    /** Starts the shipped game, stops its loop and paints the splash through to the main menu. */
    static Game atMenu() throws Exception {
        return atMenu(SHIPPED);
    }

    static Game atMenu(String descriptor) throws Exception {
        Game game = start(descriptor);
        game.stopLoop();
        while (game.num("gameState") != 0) {
            game.paint();
        }
        game.paint();
        return game;
    }

    /** From the main menu: starts a new game and skips the intro, landing in the first room. */
    static Game inFirstRoom() throws Exception {
        Game game = atMenu();
        game.press(FIRE);
        game.press(FIRE);
        return game;
    }

    /** Switches the panel on and takes the key that it shows. */
    void takeFirstKey() throws Exception {
        click(116, 230);
        click(116, 230);
    }

    /** Plays the first room through the door into room 1. */
    static Game inRoomOne() throws Exception {
        Game game = inFirstRoom();
        game.openDoor();
        return game;
    }

    /** Takes the key, opens the door with it and paints the door animation through. */
    void openDoor() throws Exception {
        takeFirstKey();
        use(2, 131, 175);
        click(131, 175);
        while (is("doorOpening")) {
            paint();
        }
        paint();
    }

    void left() throws Exception {
        click(1, 10);
    }

    void right() throws Exception {
        click(206, 10);
    }

    /** Room 1 to room 2, where the third click on the gate opens it, then the silver key. */
    void takeSilverKey() throws Exception {
        left();
        click(121, 190);
        click(121, 190);
        click(121, 190);
        click(156, 125);
    }

    /** In room 3 with the silver key: the rope, the box and the coin. */
    void takeRopeBoxAndCoin() throws Exception {
        click(81, 215);
        click(81, 215);
        use(3, 81, 225);
        click(81, 225);
        click(81, 225);
        click(131, 200);
    }

    /** In room 4 with the coin: the half badge behind the painting and the magnet in the cabinet. */
    void takeHalfBadgeAndMagnet() throws Exception {
        click(56, 120);
        use(7, 56, 120);
        click(56, 120);
        click(86, 230);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM3);
        click(86, 230);
    }

    /** From the start to room 1 holding the combined rope and magnet, the box and the half badge. */
    static Game withCombinedItem() throws Exception {
        Game game = inRoomOne();
        game.takeSilverKey();
        game.left();
        game.takeRopeBoxAndCoin();
        game.left();
        game.takeHalfBadgeAndMagnet();
        game.combine(4, 9);
        game.left();
        return game;
    }

    /** Opens the toolbar unless it is open and moves its selection to the item with this id. */
    void select(int id) throws Exception {
        if (!is("toolbarOpen")) {
            press(KEY1);
        }
        press(Canvas.KEY_NUM4, 14);
        for (int i = 0; i < 14 && item(num("selectedItem")) != id; i++) {
            press(Canvas.KEY_NUM6);
        }
        if (!is("toolbarOpen") || item(num("selectedItem")) != id) {
            throw new AssertionError("item " + id + " is not in the toolbar");
        }
    }

    /** Takes the item into hand and clicks with it at (x, y). */
    void use(int id, int x, int y) throws Exception {
        select(id);
        press(KEY5);
        click(x, y);
    }

    /** Marks the two items as ingredients in the toolbar's combine selection. */
    void combine(int first, int second) throws Exception {
        select(first);
        press(SOFT_RIGHT);
        press(KEY5);
        select(second);
        press(KEY5);
    }

    /** The item id in a toolbar slot, or -1 for an empty slot. */
    int item(int slot) throws Exception {
        Sprite item = ((Sprite[]) get("items"))[slot];
        return item == null ? -1 : item.itemId;
    }

    /** The ids in the first four toolbar slots, -1 for an empty one, e.g. "5 8 10 -1". */
    String toolbar() throws Exception {
        return item(0) + " " + item(1) + " " + item(2) + " " + item(3);
    }

    void stopLoop() throws Exception {
        GameScreen.running = false;
        ((Thread) get("gameThread")).join(2000);
    }

    void paint() {
        screen.paint(frame.getGraphics());
    }

    /** One key: pressed, one frame painted, released. */
    void press(int key) {
        screen.keyPressed(key);
        paint();
        screen.keyReleased(key);
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    Sprite pointer() throws Exception {
        return (Sprite) get("player");
    }

    /** Moves the pointer with the direction keys to (x, y). */
    void moveTo(int x, int y) throws Exception {
        Sprite pointer = pointer();
        if ((x - pointer.x) % 5 != 0 || (y - pointer.y) % 5 != 0) {
            throw new AssertionError("the pointer moves in 5 px steps and cannot reach " + x + "," + y);
        }
        while (pointer.x != x || pointer.y != y) {
            int before = pointer.x + 1000 * pointer.y;
            press(pointer.x < x ? RIGHT : pointer.x > x ? LEFT : pointer.y < y ? DOWN : UP);
            if (before == pointer.x + 1000 * pointer.y) {
                throw new AssertionError("the pointer stopped at " + pointer.x + "," + pointer.y);
            }
        }
    }

    /** Moves the pointer to (x, y) and clicks there with 5. */
    void click(int x, int y) throws Exception {
        moveTo(x, y);
        press(KEY5);
    }

    /** The colour painted at (x, y) in the last frame. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The one colour of a placeholder image. */
    static int colour(String image) throws Exception {
        int[] rgb = new int[1];
        Image.createImage("/" + image + ".png").getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    Object get(String field) throws Exception {
        Field f = GameScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen);
    }

    int num(String field) throws Exception {
        return ((Number) get(field)).intValue();
    }

    boolean is(String field) throws Exception {
        return ((Boolean) get(field)).booleanValue();
    }

    String message() throws Exception {
        return (String) get("message");
    }
}
