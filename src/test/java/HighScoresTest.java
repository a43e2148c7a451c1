/*
 * From menu entry 4, FIRE opens state 400, which holds six table names. There scrollX grows by
 * 2000 each frame, for example by 20000 over 10 frames. FIRE returns to the menu in state 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HighScoresTest {
    @Test
    public void theTableShowsOverDriftingCloudsAndFireGoesBackToTheMenu() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.choose(4);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(400, 40));
        assertEquals(6, JollyCanvas.highScoreNames.size());
        Phone.paint();
        int clouds = JollyCanvas.scrollX;
        Phone.frames(10);
        assertEquals(clouds + 10 * 2000, JollyCanvas.scrollX);
        Phone.paint();
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(10, 40));
    }
}
