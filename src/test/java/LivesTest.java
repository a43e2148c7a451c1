/*
 * Drives the game-over path by setting timeLeft to 0. timeUp waits for the state 202 panel, shows
 * that keys are ignored during its first frames, and confirms it with FIRE. Each time-up with
 * lives left puts the player back at startX and startY with a full levelTime. The last time-up
 * leads to name entry when the score is above 0, or to the menu when it is 0. The second test runs
 * the game twice, each time in a separate JVM, through RecordsTest.start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LivesTest {
    static void timeUp() throws Exception {
        // With the clock at zero, the next frames raise the time-up panel without waiting out the
        // level time.
        JollyCanvas.timeLeft = 0;
        assertTrue(Phone.until(202, 25));
        Phone.hold(Phone.code(Canvas.FIRE), 3);
        assertEquals("keys wait until the panel is open", 202, JollyCanvas.state);
        // Twenty frames let the panel finish opening, so that the FIRE below is taken.
        Phone.frames(20);
        Phone.paint();
        Phone.press(Canvas.FIRE);
    }

    @Test
    public void eachTimeUpCostsALifeAndRespawnsUntilTheGameEndsInNameEntryOrTheMenu() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        Phone.walkRight(Integer.MAX_VALUE);
        assertEquals(1, JollyCanvas.flowersPicked);
        Phone.until(200, 10);
        // Three lives give three respawns, leaving livesLeft at 2, then 1, then 0.
        for (int lives = 2; lives >= 0; lives--) {
            timeUp();
            assertTrue(Phone.until(199, 40));
            assertEquals(lives, JollyCanvas.livesLeft);
            assertEquals(JollyCanvas.startX, Phone.player()[2]);
            assertEquals(JollyCanvas.levelTime, JollyCanvas.timeLeft);
            assertTrue(Phone.until(200, 100));
            assertEquals(JollyCanvas.startY, Phone.player()[3]);
            assertEquals("ingame", Phone.track());
        }

        // No life left: game over, with the flower bonus, and a score for the table.
        timeUp();
        assertEquals(-1, JollyCanvas.livesLeft);
        // The single flower picked earlier, worth 25 points, makes up the whole score.
        assertEquals(25, JollyCanvas.score);
        assertTrue(Phone.until(399, 40));

        // A game over with no score goes back to the menu.
        Phone.press(Canvas.FIRE);
        Phone.until(400, 40);
        Phone.press(Canvas.FIRE);
        Phone.until(10, 40);
        Phone.newGame();
        // With 0 lives and no flower picked, the first time-up ends the game with a score of 0.
        JollyCanvas.livesLeft = 0;
        timeUp();
        assertEquals(0, JollyCanvas.score);
        assertTrue(Phone.until(10, 40));
        assertEquals(0, JollyCanvas.menuIndex);
    }

    @Test
    public void aGameOverWithNoScoreGoesToTheMenuWhenTheTableReadBackIsEmpty() throws Exception {
        File home = Files.createTempDirectory("jolly").toFile();
        RecordsTest.start(home, "chosen");
        // The second start uses the same home directory, so it reads the records the first start
        // left.
        Map<String, String> next = RecordsTest.start(home, "noScore");
        assertEquals("record 2 as the language choice left it", "[]", next.get("scores"));
        assertEquals("10", next.get("ended"));
    }
}
