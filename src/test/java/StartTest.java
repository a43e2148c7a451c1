/*
 * Starts the MIDlet without taking over its loop, so the game's own thread runs the frames. The
 * test checks that the canvas is current and 176 wide, that state is 0, and that every image is
 * loaded, then times the splash to check the frame rate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void theHostStartsTheMidletWhichShowsTheGameAndRunsItsLoopAtTwentyFramesASecond() throws Exception {
        JollyCanvas canvas = Phone.start();
        assertSame(canvas, Display.getDisplay(JollyCanvas.midlet).getCurrent());
        assertEquals(176, canvas.getWidth());
        assertEquals(0, JollyCanvas.state);
        for (int i = 0; i < JollyCanvas.images.length; i++) {
            assertNotNull("image " + i, JollyCanvas.images[i]);
        }
        assertNotNull(JollyCanvas.fontImage);
        assertNotNull(JollyCanvas.backgroundImage);

        // FIRE starts the splash, whose first two phases take 16 frames each.
        canvas.keyPressed(Phone.code(Canvas.FIRE));
        // The game thread handles the key, so the test polls until state becomes 1 rather than
        // asserting at once.
        while (JollyCanvas.state != 1) {
            Thread.sleep(2);
        }
        // Timing starts only once state 1 is seen, so loading time before the splash is not
        // counted.
        long start = System.currentTimeMillis();
        canvas.keyReleased(Phone.code(Canvas.FIRE));
        while (JollyCanvas.subSelection != 2) {
            Thread.sleep(2);
        }
        long took = System.currentTimeMillis() - start;
        // At 20 frames a second, 32 frames take 1600 ms; the 1300–3000 ms window leaves room for
        // scheduling delays.
        assertTrue("32 frames took " + took + " ms", took > 1300 && took < 3000);
    }
}
