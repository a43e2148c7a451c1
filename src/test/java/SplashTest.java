/*
 * Checks the splash-to-menu sequence: FIRE moves state to 1, images[0] is 120 wide for the first
 * 32 frames and 100 wide after them, and within 40 more frames the menu (state 10) shows a
 * 160-wide image with the "intro" track playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest {
    @Test
    public void theSplashShowsBothLogosThenTheMenuWithItsLogoAndTheIntroMusic() throws Exception {
        Phone.startAndTakeOver();
        Phone.press(javax.microedition.lcdui.Canvas.FIRE);
        assertEquals(1, JollyCanvas.state);
        assertEquals(120, JollyCanvas.images[0].getWidth());
        Phone.frames(32);
        Phone.paint();
        Phone.frames(32);
        assertEquals(100, JollyCanvas.images[0].getWidth());
        Phone.paint();
        // until reports whether state 10 was reached within 40 frames, so the assertion fails if
        // the splash stalls.
        assertTrue(Phone.until(10, 40));
        assertEquals(160, JollyCanvas.images[0].getWidth());
        assertEquals("intro", Phone.track());
        Phone.paint();
    }
}
