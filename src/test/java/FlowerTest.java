/*
 * Picks flowers in the first level by walking right. A pick enters state 203 for a few frames,
 * removes the flower object and then returns to play in state 200. With flowersPicked forced to
 * one short of flowerTotal, the next pick opens state 201, which ignores FIRE until 20 frames have
 * passed. FIRE then adds 25 per flower and 10 per second left, and loads level 1 with its
 * 56-column map and 7 flowers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FlowerTest {
    @Test
    public void flowersArePickedAndTheLastEndsTheLevelWhoseBonusAKeyAddsBeforeTheNextLevel() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        assertEquals(6, JollyCanvas.flowerTotal);

        Phone.walkRight(Integer.MAX_VALUE);
        assertEquals(203, JollyCanvas.state);
        assertEquals(1, JollyCanvas.flowersPicked);
        assertEquals("the flower is gone", -1, JollyCanvas.objects[0][0]);
        Phone.frames(1);
        assertEquals(48, Phone.player()[1]);
        Phone.frames(2);
        assertEquals(200, JollyCanvas.state);

        // The last flower: the next one, past the ladybug, is counted as the last.
        JollyCanvas.flowersPicked = JollyCanvas.flowerTotal - 1;
        Phone.walkRight(Integer.MAX_VALUE);
        assertEquals(201, JollyCanvas.state);
        // Three frames of FIRE straight after the last pick change neither the state nor the
        // score.
        Phone.hold(Phone.code(Canvas.FIRE), 3);
        assertEquals("keys wait until the panel is open", 201, JollyCanvas.state);
        assertEquals(0, JollyCanvas.score);
        Phone.frames(20);
        Phone.paint();

        int time = JollyCanvas.timeLeft;
        Phone.press(Canvas.FIRE);
        // Example: 6 flowers with 100 seconds left give 6 * 25 + 100 * 10 = 1150.
        assertEquals(6 * 25 + time * 10, JollyCanvas.score);
        assertEquals(1, JollyCanvas.levelNumber);
        assertTrue(Phone.until(199, 40));
        assertEquals(56, JollyCanvas.mapWidth);
        assertEquals(7, JollyCanvas.flowerTotal);
        assertEquals(0, JollyCanvas.flowersPicked);
        // By the time level 1's title rests, scoreText has caught up with the added bonus.
        assertEquals("" + JollyCanvas.score, JollyCanvas.scoreText);
        assertTrue(Phone.until(200, 100));
    }
}
