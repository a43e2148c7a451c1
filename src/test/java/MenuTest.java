/*
 * From index 0, RIGHT visits 3, 4, 5, 6 and 7, then wraps to 0, and LEFT goes the other way, so
 * indices 1 and 2 are passed over while no run is in progress. The frame counter that drives the
 * arrow animation returns to its start value after 9 frames. After a new game is paused with key
 * -7, the menu opens at index 1, and RIGHT and LEFT now include it while index 2 is still passed
 * over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    static int right() {
        Phone.press(Canvas.RIGHT);
        return JollyCanvas.menuIndex;
    }

    static int left() {
        Phone.press(Canvas.LEFT);
        return JollyCanvas.menuIndex;
    }

    @Test
    public void leftAndRightCycleTheEntriesSkippingSoundAndContinueUnlessARunIsPaused() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        assertEquals(0, JollyCanvas.menuIndex);
        int[] expected = {3, 4, 5, 6, 7, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], right());
            Phone.paint();
        }
        assertEquals(7, left());
        assertEquals(0, right());
        assertEquals(3, right());
        assertEquals(0, left());

        // The arrows bounce: frame runs 0..8 and starts again.
        int first = JollyCanvas.frame;
        Phone.frames(4);
        assertNotEquals(first, JollyCanvas.frame);
        Phone.frames(5);
        assertEquals(first, JollyCanvas.frame);

        // With a run, Continue is offered, but Sound stays skipped.
        Phone.newGame();
        // Key code -7 leaves play for the menu in state 10 with the run kept.
        Phone.hold(-7, 1);
        Phone.until(10, 100);
        assertEquals(1, JollyCanvas.menuIndex);
        assertEquals(3, right());
        assertEquals(1, left());
        assertEquals(0, left());
        assertEquals(1, right());
    }
}
