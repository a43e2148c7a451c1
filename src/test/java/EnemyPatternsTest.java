import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnemyPatternsTest {
    @Test
    public void eachPatternMovesItsEnemyTheWayItIsSetInTheMap() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        Phone.finishLevel();
        Phone.frames(20);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(199, 40));

        int[] butterfly = Phone.object(202);
        int[] bee = Phone.object(205);
        int[] gulp = Phone.object(208);
        int[] fish = Phone.object(207);
        assertEquals(3, butterfly[7]);
        assertEquals(4, bee[7]);
        assertEquals(1, gulp[7]);
        assertEquals(2, fish[7]);

        int butterflyRest = butterfly[3] - butterfly[10];
        int gulpX = gulp[2];
        int fishY = fish[3];
        String beeWay = "";
        int lowest = 0;
        int fishTop = fishY;
        for (int i = 0; i < 400; i++) {
            Phone.frames(1);
            // 3 bobs up to 20 steps above its rest height and back.
            assertEquals(butterflyRest, butterfly[3] - butterfly[10]);
            lowest = Math.min(lowest, butterfly[10]);
            // 1 paces up and down between the turn markers in rows 7 and 12.
            assertEquals(gulpX, gulp[2]);
            assertTrue(gulp[3] >= 7 * 16000 && gulp[3] < 13 * 16000);
            // 2 hops from and back to the same height.
            assertTrue(fish[3] <= fishY);
            fishTop = Math.min(fishTop, fish[3]);
            // 4 follows the direction tiles round their loop.
            String way = bee[8] > 0 ? "R" : bee[8] < 0 ? "L" : bee[9] > 0 ? "D" : "U";
            if (!beeWay.endsWith(way)) {
                beeWay += way;
            }
        }
        assertEquals(-20 * 1000, lowest);
        assertTrue(beeWay, beeWay.contains("RDLURDLU"));
        assertEquals(20000, fishY - fishTop);
    }
}
