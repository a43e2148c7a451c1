import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.Sequence;

/**
 * Starts the MIDlet main in MicroEmulator with no window, as the host does, and plays it: the
 * test takes over the game loop and runs its frames one by one, pressing keys in between.
 */
class Phone {
    static JollyCanvas canvas;

    static JollyCanvas start(String... options) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "main";
        org.microemu.app.Headless.main(args);
        for (int i = 0; i < 100 && (JollyCanvas.gameThread == null || canvas == null); i++) {
            Thread.sleep(50);
            canvas = (JollyCanvas) Display.getDisplay(JollyCanvas.midlet).getCurrent();
        }
        return canvas;
    }

    /** Ends the game loop, so that the test runs the frames. */
    static void takeOver() throws InterruptedException {
        Thread loop = JollyCanvas.gameThread;
        JollyCanvas.gameThread = null;
        loop.join();
    }

    static JollyCanvas startAndTakeOver() throws Exception {
        start();
        takeOver();
        return canvas;
    }

    static int code(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.updateGame();
        }
    }

    /** Holds the key down for the given number of frames, then lets it go. */
    static void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
    }

    static void press(int gameAction) {
        hold(code(gameAction), 1);
    }

    /** Runs frames until the game rests in the state, at most max of them; false if it never does. */
    static boolean until(int state, int max) {
        for (int i = 0; i < max && !(JollyCanvas.state == state && JollyCanvas.transitionSpeed == 0); i++) {
            canvas.updateGame();
        }
        return JollyCanvas.state == state && JollyCanvas.transitionSpeed == 0;
    }

    /** Paints the screen into an image of its own, so that a failing paint throws here. */
    static Image paint() {
        Image screen = Image.createImage(176, 208);
        canvas.paint(screen.getGraphics());
        return screen;
    }

    /** From the first start: chooses the language and waits through the splash for the menu. */
    static void toMenu(int language) {
        for (int i = 0; i < language; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        until(10, 400);
    }

    /** Moves the menu's selection to the entry with RIGHT. */
    static void choose(int entry) {
        for (int i = 0; i < 8 && JollyCanvas.menuIndex != entry; i++) {
            press(Canvas.RIGHT);
        }
    }

    /** From the menu's first entry: starts a new game and waits until it is in play. */
    static void newGame() {
        choose(0);
        press(Canvas.FIRE);
        until(200, 400);
    }

    static int[] player() {
        return JollyCanvas.objects[JollyCanvas.playerIndex];
    }

    /** The first object of the behaviour type that loadLevel gave it. */
    static int[] object(int type) {
        for (int i = 0; i < JollyCanvas.objectCount; i++) {
            if (JollyCanvas.objects[i][0] == 1 && JollyCanvas.objects[i][6] == type) {
                return JollyCanvas.objects[i];
            }
        }
        return null;
    }

    /** Walks right, pressing again after each stun, until the player is at x or play stops. */
    static void walkRight(int x) {
        for (int i = 0; i < 3000 && player()[2] < x && JollyCanvas.state == 200; i++) {
            if (JollyCanvas.gameAction == 0 && player()[10] <= 0) {
                canvas.keyPressed(code(Canvas.RIGHT));
            }
            canvas.updateGame();
        }
        canvas.keyReleased(code(Canvas.RIGHT));
    }

    /** Ends the level in play through its first flower, counting the others as picked. */
    static void finishLevel() {
        JollyCanvas.flowersPicked = JollyCanvas.flowerTotal - 1;
        walkRight(Integer.MAX_VALUE);
        until(201, 100);
    }

    /** The track the music player plays, by its length in ticks; null when none plays. */
    static String track() throws Exception {
        Player player = canvas.musicPlayer;
        if (player == null || player.getState() != Player.STARTED) {
            return null;
        }
        Field field = player.getClass().getDeclaredField("sequence");
        field.setAccessible(true);
        long ticks = ((Sequence) field.get(player)).getTickLength();
        return ticks == 1920 ? "intro" : ticks == 3840 ? "ingame" : ticks == 1440 ? "levelend"
                : ticks == 2400 ? "gameover" : "" + ticks;
    }
}
