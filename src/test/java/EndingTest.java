/*
 * Plays through both levels, using finishLevel and FIRE on each end panel, then checks the state
 * 210 screen that follows. Its text offset in selectionTmp starts at 25 and moves by one font line
 * per key, DOWN lowering it and UP raising it back but not above 25. It stops once the last line
 * is on the 208-pixel screen. FIRE then leads to state 399, where UP and DOWN step the first
 * letter of nameBuffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest {
    @Test
    public void afterTheLastLevelTheEndingScrollsAndFireGoesToNameEntry() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        for (int level = 1; level <= 2; level++) {
            Phone.finishLevel();
            Phone.frames(20);
            Phone.press(Canvas.FIRE);
            Phone.until(200, 200);
        }
        assertEquals("there is no third map", 2, JollyCanvas.levelNumber);
        assertTrue(Phone.until(210, 40));
        // The ending leaves livesLeft at -1, the same value a game over leaves in LivesTest.
        assertEquals(-1, JollyCanvas.livesLeft);
        Phone.paint();

        int lineHeight = JollyCanvas.font.getHeight();
        Phone.press(Canvas.DOWN);
        Phone.paint();
        // One DOWN lowers the text by one font line: with a 15-pixel font, 25 - 15 gives 10.
        assertEquals(25 - lineHeight, JollyCanvas.selectionTmp);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertEquals(25, JollyCanvas.selectionTmp);
        for (int i = 0; i < 30; i++) {
            Phone.press(Canvas.DOWN);
            Phone.paint();
        }
        assertTrue("the text stops with its last line on the screen",
                JollyCanvas.subSelection <= 208 && JollyCanvas.subSelection + lineHeight > 208 - lineHeight);

        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(399, 40));
        Phone.press(Canvas.UP);
        assertEquals("the first UP changes the letter", ' ', JollyCanvas.nameBuffer.charAt(0));
        // DOWN steps forward through the letters, here from ' ' to 'A' to 'B', the reverse of UP.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        assertEquals('B', JollyCanvas.nameBuffer.charAt(0));
        Phone.paint();
    }
}
