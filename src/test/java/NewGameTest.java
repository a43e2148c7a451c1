/*
 * Sets a stale score of 500, then presses FIRE on the first menu entry, which starts a wipe toward
 * state 199 with a positive transitionSpeed. Once the wipe rests, the run has score 0, 3 lives and
 * level 0. In state 199 the player falls 3000 units a frame, until play begins at startY with 120
 * seconds on the clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameWipesToTheLevelTitleAndDropsThePlayerIntoPlayWithThreeLives() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        JollyCanvas.score = 500;
        Phone.press(Canvas.FIRE);
        assertEquals(199, JollyCanvas.nextState);
        assertTrue(JollyCanvas.transitionSpeed > 0);
        assertTrue(Phone.until(199, 40));
        assertEquals(0, JollyCanvas.score);
        assertEquals(3, JollyCanvas.livesLeft);
        assertEquals(0, JollyCanvas.levelNumber);
        Phone.paint();

        int y = Phone.player()[3];
        Phone.frames(1);
        assertEquals(y + 3000, Phone.player()[3]);
        assertTrue(Phone.until(200, 100));
        assertEquals(JollyCanvas.startY, Phone.player()[3]);
        assertEquals(120, JollyCanvas.timeLeft);
        Phone.paint();
    }
}
