import javax.microedition.lcdui.Canvas;

/**
 * One start of the game, with its records kept in files under user.home, as a phone keeps them
 * from one start to the next; RecordsTest runs it in a JVM of its own for each start. It prints
 * what the game read and kept as name=value lines, and leaves by the menu's Exit.
 */
class Restart {
    static void print(String name, Object value) {
        System.out.println(name + "=" + value);
    }

    static void printRecords() {
        print("state", new Integer(JollyCanvas.state));
        print("menuIndex", new Integer(JollyCanvas.menuIndex));
        print("level", new Integer(JollyCanvas.levelNumber));
        print("lives", new Integer(JollyCanvas.livesLeft));
        print("score", new Integer(JollyCanvas.score));
        print("names", JollyCanvas.highScoreNames);
        print("scores", JollyCanvas.highScores);
        print("text", JollyCanvas.strings == null ? null : JollyCanvas.strings[0]);
    }

    /** Chooses Exit in the menu; the frame that ends the MIDlet never returns, so it runs apart. */
    static void exit() throws Exception {
        Phone.choose(7);
        Phone.press(Canvas.FIRE);
        Thread frames = new Thread() {
            public void run() {
                Phone.frames(40);
            }
        };
        frames.setDaemon(true);
        frames.start();
        for (int i = 0; i < 200 && JollyCanvas.state != 666; i++) {
            Thread.sleep(10);
        }
        print("exited", new Boolean(JollyCanvas.state == 666));
        System.exit(0);
    }

    public static void main(String[] args) throws Exception {
        try {
            play(args);
        } catch (Throwable e) {
            // A failure ends the JVM, which the emulator's threads would keep running.
            e.printStackTrace();
            System.exit(1);
        }
    }

    static void play(String[] args) throws Exception {
        Phone.start("--rms", "file");
        Phone.takeOver();
        printRecords();
        if (args[0].equals("first")) {
            Phone.toMenu(1);
            Phone.newGame();
            Phone.finishLevel();
            Phone.frames(20);
            Phone.press(Canvas.FIRE);
            Phone.until(200, 200);
            JollyCanvas.timeLeft = 0;
            Phone.until(202, 25);
            Phone.frames(20);
            Phone.press(Canvas.FIRE);
            Phone.until(200, 200);
            Phone.hold(-7, 1);
            Phone.until(10, 40);
        } else if (args[0].equals("second")) {
            Phone.until(10, 400);
            Phone.press(Canvas.FIRE);
            boolean drop = false;
            for (int i = 0; i < 200 && JollyCanvas.state != 200; i++) {
                Phone.frames(1);
                drop |= JollyCanvas.state == 199;
            }
            print("drop", new Boolean(drop));
            print("mapWidth", new Integer(JollyCanvas.mapWidth));
            JollyCanvas.livesLeft = 0;
            LivesTest.timeUp();
            Phone.until(399, 40);
            Phone.press(Canvas.FIRE);
            Phone.until(400, 40);
            Phone.press(Canvas.FIRE);
            Phone.until(10, 40);
        } else if (args[0].equals("chosen")) {
            // Ended as the emulator's own exit ends it: the store keeps what the choice wrote.
            Phone.toMenu(0);
            System.exit(0);
        } else if (args[0].equals("noScore")) {
            Phone.until(10, 400);
            Phone.newGame();
            JollyCanvas.livesLeft = 0;
            LivesTest.timeUp();
            Phone.until(10, 40);
            print("ended", new Integer(JollyCanvas.state));
        } else {
            Phone.until(10, 400);
        }
        exit();
    }
}
