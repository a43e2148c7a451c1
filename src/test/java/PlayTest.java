import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    static int x() {
        return Phone.player()[2];
    }

    static int y() {
        return Phone.player()[3];
    }

    /** Holds UP for the frames, then waits until the player stands again; returns the peak. */
    static int jump(int held) {
        int ground = y();
        int peak = ground;
        Phone.canvas.keyPressed(Phone.code(Canvas.UP));
        for (int i = 0; i < 60; i++) {
            if (i == held) {
                Phone.canvas.keyReleased(Phone.code(Canvas.UP));
            }
            Phone.frames(1);
            peak = Math.min(peak, y());
            if (i > held && JollyCanvas.jumping == 0 && JollyCanvas.falling == 0) {
                break;
            }
        }
        return ground - peak;
    }

    static void land() {
        for (int i = 0; i < 200 && (JollyCanvas.jumping != 0 || JollyCanvas.falling != 0); i++) {
            Phone.frames(1);
        }
    }

    /**
     * Jumps with UP held and, on the way up with the feet in row 10, meets the step there with the
     * key; lands and returns the view's y just after the step.
     */
    static int cameraAfterStep(int key) {
        Phone.canvas.keyPressed(Phone.code(Canvas.UP));
        Phone.frames(6);
        Phone.hold(Phone.code(key), 1);
        int camera = JollyCanvas.cameraY;
        land();
        return camera;
    }

    @Test
    public void thePlayerWalksJumpsHigherTheLongerUpIsHeldLandsOnStepsAndIsStoppedBySolidTiles() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        int ground = y();

        Phone.hold(Phone.code(Canvas.RIGHT), 2);
        assertEquals(40000, x());
        Phone.hold(Phone.code(Canvas.LEFT), 1);
        assertEquals(36000, x());
        Phone.hold(Phone.code(Canvas.LEFT), 10);
        assertEquals("the wall in column 0 stops the walk", 20000, x());
        Phone.paint();

        // The feet drop from 8 to 15 px into the step's row, and the view, left at 38000 by the
        // level's start, follows them down.
        Phone.hold(Phone.code(Canvas.RIGHT), 1);
        assertEquals(38000, JollyCanvas.cameraY);
        assertEquals(45000, cameraAfterStep(Canvas.RIGHT));
        Phone.hold(Phone.code(Canvas.LEFT), 10);

        Phone.hold(Phone.code(Canvas.RIGHT), 3);
        assertEquals(10000, jump(1));
        assertEquals(ground, y());
        assertTrue(jump(6) > 40000);
        assertEquals("a held jump lands on the step in row 10", 159000, y());
        Phone.frames(3);
        assertEquals(159000, y());

        // Key 3 jumps to the right, off the step and down to the ground.
        Phone.hold(51, 14);
        assertTrue(x() > 80000);
        land();
        assertEquals(ground, y());

        // The time counts down once every 21 frames.
        int time = JollyCanvas.timeLeft;
        Phone.frames(21);
        assertEquals(time - 1, JollyCanvas.timeLeft);
        assertEquals("" + (time - 1), JollyCanvas.timeText);
        Phone.paint();

        // The same from the step's right side, once a respawn has put the view back.
        LivesTest.timeUp();
        assertTrue(Phone.until(200, 140));
        Phone.hold(Phone.code(Canvas.RIGHT), 11);
        assertEquals(38000, JollyCanvas.cameraY);
        assertEquals(45000, cameraAfterStep(Canvas.LEFT));
    }
}
