/*
 * Walks for five frames, then pauses with key -7 into the menu at Continue, index 1, and runs 50
 * frames there. FIRE then resumes play with the player's x, timeLeft and the ladybug's x all
 * unchanged, so menu frames leave the level as it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
    @Test
    public void theRightSoftKeyPausesToTheMenuWhoseContinueResumesTheLevelAsItWas() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        Phone.hold(Phone.code(Canvas.RIGHT), 5);
        int x = Phone.player()[2];
        int time = JollyCanvas.timeLeft;
        int ladybug = Phone.object(201)[2];

        Phone.hold(-7, 1);
        assertTrue(Phone.until(10, 40));
        assertEquals(1, JollyCanvas.menuIndex);
        assertTrue(JollyCanvas.livesLeft >= 0);
        Phone.paint();
        Phone.frames(50);

        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(200, 40));
        assertEquals(x, Phone.player()[2]);
        assertEquals(time, JollyCanvas.timeLeft);
        assertEquals(ladybug, Phone.object(201)[2]);
    }
}
