/*
 * Rides the moving platforms of both levels. platform finds an object by its image field [1], and
 * walkTo walks right, through any stuns and panels, until it reaches a given x. ride waits until
 * the platform heads left close ahead, steps onto it, and checks for 40 frames that the player
 * keeps its x offset and a y equal to the platform's y plus 2000. The first level has two such
 * pits. In the second level the image-47 platform moves vertically between rows 5 and 12 and
 * carries the player upward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlatformTest {
    static int[] platform(int image) {
        for (int i = 0; i < JollyCanvas.objectCount; i++) {
            // Platforms are matched by image rather than behaviour type, and only the first match
            // is returned.
            if (JollyCanvas.objects[i][1] == image) {
                return JollyCanvas.objects[i];
            }
        }
        return null;
    }

    static void walkTo(int x) {
        for (int i = 0; i < 40 && Phone.player()[2] < x; i++) {
            // Waiting for state 200 first lets walking resume after a flower pick or a panel has
            // stopped it.
            Phone.until(200, 10);
            Phone.walkRight(x);
        }
    }

    /** Waits at the pit's edge for the platform, steps onto it and checks that it carries the player. */
    static void ride(int[] platform) {
        // Waits until the platform is less than 30000 units to the right of the player and its x
        // speed in field [8] is negative.
        for (int i = 0; i < 400 && !(platform[2] < Phone.player()[2] + 30000 && platform[8] < 0); i++) {
            Phone.frames(1);
        }
        // Six frames of RIGHT step off the edge, and six more let the player settle onto the
        // platform.
        Phone.hold(Phone.code(Canvas.RIGHT), 6);
        Phone.frames(6);
        assertEquals("on the platform", platform[3] + 2000, Phone.player()[3]);
        for (int i = 0; i < 40; i++) {
            int offset = Phone.player()[2] - platform[2];
            Phone.frames(1);
            assertEquals(offset, Phone.player()[2] - platform[2]);
            assertEquals(platform[3] + 2000, Phone.player()[3]);
        }
    }

    @Test
    public void theFlowerPlatformAndTheMovingPlatformCarryThePlayerAcrossTheirPits() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        Phone.newGame();
        int[] flowerPlatform = platform(47);
        int[] movingPlatform = platform(10);

        walkTo(332000);
        ride(flowerPlatform);
        // The loop continues while the platform heads right short of 440000 or heads left at or
        // beyond it. So it stops once the platform is past 440000 going right, or back below it
        // going left.
        for (int i = 0; i < 200 && flowerPlatform[8] > 0 == flowerPlatform[2] < 440000; i++) {
            Phone.frames(1);
        }
        // Key code 51 is the character '3'; holding it for 12 frames jumps right, off the
        // platform.
        Phone.hold(51, 12);
        for (int i = 0; i < 100 && Phone.player()[3] != 207000; i++) {
            Phone.frames(1);
        }
        assertTrue("out of the pit", Phone.player()[2] > 464000);

        walkTo(524000);
        Phone.paint();
        ride(movingPlatform);
        Phone.paint();

        // The flower platform of the second level goes up and down, and carries the player up.
        Phone.hold(-7, 1);
        Phone.until(10, 40);
        Phone.newGame();
        Phone.finishLevel();
        Phone.frames(20);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.until(200, 200));
        int[] lift = platform(47);
        walkTo(lift[2]);
        int top = lift[3];
        int bottom = lift[3];
        // Runs until the lift is back at 192000 and moving up, with field [9] negative, recording
        // its highest and lowest y on the way.
        for (int i = 0; i < 300 && !(lift[3] == 192000 && lift[9] < 0); i++) {
            Phone.frames(1);
            top = Math.min(top, lift[3]);
            bottom = Math.max(bottom, lift[3]);
        }
        assertEquals("turns at the marker in row 5", 95000, top);
        assertEquals("turns at the marker in row 12", 192000, bottom);
        // Three frames of UP jump onto the lift, and the loop then waits until platformContact
        // reports 1.
        Phone.hold(Phone.code(Canvas.UP), 3);
        for (int i = 0; i < 20 && JollyCanvas.platformContact != 1; i++) {
            Phone.frames(1);
        }
        for (int i = 0; i < 40; i++) {
            Phone.frames(1);
            assertEquals(lift[3], Phone.player()[3]);
        }
        // A y below 150000 shows the lift has raised the player from its 192000 bottom.
        assertTrue(Phone.player()[3] < 150000);
    }
}
