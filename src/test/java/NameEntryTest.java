/*
 * Ends a game with 25 points to reach name entry in state 399, spells a name with the arrows, and
 * checks where FIRE places it in a six-row table set up by hand. DOWN steps the current letter
 * forward and UP steps it back. RIGHT and LEFT move the cursor, and LEFT from the first position
 * wraps to the last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NameEntryTest {
    @Test
    public void theNameIsSpelledWithTheArrowsAndFirePutsItIntoTheTableOfSixHighestFirst() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        Phone.walkRight(Integer.MAX_VALUE);
        Phone.until(200, 10);
        JollyCanvas.livesLeft = 0;
        LivesTest.timeUp();
        assertTrue(Phone.until(399, 40));
        assertEquals(25, JollyCanvas.score);
        Phone.paint();

        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.UP);
        // Trace from AAAAAAAA: DOWN makes letter 0 a B; RIGHT and two DOWN make letter 1 a C; LEFT
        // and DOWN make letter 0 a C; LEFT wraps to letter 7; and UP turns its A into a space.
        assertEquals("CCAAAAA ", JollyCanvas.nameBuffer.toString());
        Phone.paint();

        // Six entries, two of them as high as this score: the new one goes after them and the
        // lowest drops out.
        String[] names = {"A", "B", "C", "D", "E", "F"};
        int[] scores = {100, 50, 25, 25, 10, 0};
        JollyCanvas.highScoreNames.removeAllElements();
        JollyCanvas.highScores.removeAllElements();
        for (int i = 0; i < 6; i++) {
            JollyCanvas.highScoreNames.addElement(names[i]);
            JollyCanvas.highScores.addElement(new Integer(scores[i]));
        }
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(400, 40));
        Vector expectedNames = new Vector();
        Vector expectedScores = new Vector();
        String[] newNames = {"A", "B", "C", "D", "CCAAAAA ", "E"};
        int[] newScores = {100, 50, 25, 25, 25, 10};
        for (int i = 0; i < 6; i++) {
            expectedNames.addElement(newNames[i]);
            expectedScores.addElement(new Integer(newScores[i]));
        }
        assertEquals(expectedNames, JollyCanvas.highScoreNames);
        assertEquals(expectedScores, JollyCanvas.highScores);
        // Confirming the name also sets score back to 0.
        assertEquals(0, JollyCanvas.score);
        Phone.paint();
    }
}
