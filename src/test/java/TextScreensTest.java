/*
 * Opens menu entry 5 (state 500) and scrolls its text, then opens entry 6 (state 800). FIRE on
 * each screen must return to the menu (state 10) within 40 frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TextScreensTest {
    /**
     * Selects the entry, confirms it with FIRE, waits up to 40 frames for the expected state, then
     * paints once.
     */
    static void open(int entry, int state) {
        Phone.choose(entry);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(state, 40));
        Phone.paint();
    }

    @Test
    public void howToPlayAndAboutShowTheirTextScrolledWithUpAndDown() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(1);
        open(5, 500);
        int lineHeight = JollyCanvas.font.getHeight();
        Phone.press(Canvas.UP);
        assertEquals("UP stops at the first line", 25, JollyCanvas.selectionTmp);
        // Thirty DOWN presses are enough to reach the bottom limit, so repeated presses must stop
        // there.
        for (int i = 0; i < 30; i++) {
            Phone.press(Canvas.DOWN);
            Phone.paint();
        }
        assertTrue(JollyCanvas.selectionTmp < 25);
        assertTrue("DOWN stops at the last line", JollyCanvas.subSelection + lineHeight <= 208);
        Phone.press(Canvas.UP);
        Phone.paint();
        // One UP after reaching the bottom moves the last line back past 208, which shows that UP
        // scrolls again.
        assertTrue(JollyCanvas.subSelection + lineHeight > 208);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(10, 40));

        open(6, 800);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(10, 40));
    }
}
