/*
 * Follows the track reported by Phone.track through the game. The intro plays in the menu, and
 * menu entry 3 toggles musicEnabled, so that nothing plays even in a new game. Turning music back
 * on restarts the intro. Play has the ingame track, both the level end and the time-up panel play
 * levelend, and confirming the last time-up switches to gameover.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MusicTest {
    @Test
    public void eachMomentPlaysItsTrackAndTheMenuTurnsTheMusicOffAndOn() throws Exception {
        Phone.startAndTakeOver();
        Phone.toMenu(0);
        assertEquals("intro", Phone.track());

        Phone.choose(3);
        Phone.press(Canvas.FIRE);
        assertFalse(JollyCanvas.musicEnabled);
        assertNull(Phone.track());
        Phone.paint();
        Phone.newGame();
        assertNull(Phone.track());

        Phone.hold(-7, 1);
        Phone.until(10, 40);
        Phone.choose(3);
        Phone.press(Canvas.FIRE);
        assertTrue(JollyCanvas.musicEnabled);
        assertEquals("intro", Phone.track());
        Phone.choose(1);
        Phone.press(Canvas.FIRE);
        Phone.until(200, 40);
        assertEquals("ingame", Phone.track());

        Phone.finishLevel();
        assertEquals("levelend", Phone.track());
        Phone.frames(20);
        Phone.press(Canvas.FIRE);
        Phone.until(200, 200);
        assertEquals("ingame", Phone.track());

        // With no lives and no time left, the next time-up is the last one and ends the game.
        JollyCanvas.livesLeft = 0;
        JollyCanvas.timeLeft = 0;
        Phone.until(202, 25);
        assertEquals("levelend", Phone.track());
        Phone.frames(20);
        Phone.press(Canvas.FIRE);
        assertEquals("gameover", Phone.track());
    }
}
