/*
 * Starts a new game and watches five enemy types of the first map. The ladybug, type 201, moves by
 * its speed in field [8] every frame and flips that speed at markers that keep it in columns 7 to
 * 11, setting its field [5] with the direction. Each of the other types ends up somewhere else.
 * The player then walks into the ladybug, which becomes type 300 and stuns the player for 60
 * frames in field [10], during which RIGHT is ignored. The ladybug is then removed, and afterwards
 * one frame of RIGHT moves the player 4000 units.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnemyTest {
    @Test
    public void enemiesMoveTurnAtMarkersAndTouchingOneBlowsItUpAndStunsThePlayer() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        int[] types = {201, 203, 204, 206, 209};
        int[][] enemies = new int[types.length][];
        int[] start = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            enemies[i] = Phone.object(types[i]);
            // Summing x and y lets one later comparison catch a move on either axis.
            start[i] = enemies[i][2] + enemies[i][3];
        }
        int[] ladybug = enemies[0];
        int speed = ladybug[8];
        int turns = 0;
        for (int i = 0; i < 120; i++) {
            int x = ladybug[2];
            Phone.frames(1);
            assertEquals(x + speed, ladybug[2]);
            if (ladybug[8] != speed) {
                turns++;
                speed = ladybug[8];
                // Field [5] is 8192 while the ladybug moves right and 0 while it moves left.
                assertEquals(speed > 0 ? 8192 : 0, ladybug[5]);
            }
            // Dividing x by 16000 gives the tile column, at 16000 units per column.
            assertTrue("between its markers in columns 7 and 11", ladybug[2] / 16000 >= 7 && ladybug[2] / 16000 <= 11);
        }
        assertTrue(turns >= 2);
        for (int i = 0; i < types.length; i++) {
            assertNotEquals("type " + types[i] + " moves", start[i], enemies[i][2] + enemies[i][3]);
        }

        // RIGHT is pressed one frame at a time until the touch turns the ladybug's type from 201
        // to 300, or until 200 frames have passed.
        for (int i = 0; i < 200 && ladybug[6] == 201; i++) {
            Phone.hold(Phone.code(Canvas.RIGHT), 1);
        }
        assertEquals(300, ladybug[6]);
        assertEquals(60, Phone.player()[10]);
        int x = Phone.player()[2];
        Phone.hold(Phone.code(Canvas.RIGHT), 30);
        assertEquals("input is dropped while stunned", x, Phone.player()[2]);
        assertEquals(-1, ladybug[0]);
        Phone.frames(30);
        assertEquals(0, Phone.player()[10]);
        Phone.hold(Phone.code(Canvas.RIGHT), 1);
        // Once the stun counter is back at 0, one walking frame moves the player 4000 units.
        assertEquals(x + 4000, Phone.player()[2]);
        Phone.paint();
    }
}
