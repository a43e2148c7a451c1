/*
 * On the first start, state 0 lists two languages. UP moves selectionTmp from 0 to 1 and DOWN
 * moves it back. FIRE on index 1 loads 30 German strings, moves to state 1 and creates the record
 * store with three records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theFirstStartListsTheLanguagesAndFireLoadsTheChosenOneAndCreatesTheRecords() throws Exception {
        Phone.startAndTakeOver();
        assertEquals(0, JollyCanvas.state);
        assertArrayEquals(new String[] {"English", "Deutsch"}, JollyCanvas.languageNames);
        Phone.paint();

        Phone.press(Canvas.UP);
        assertEquals(1, JollyCanvas.selectionTmp);
        Phone.press(Canvas.DOWN);
        assertEquals(0, JollyCanvas.selectionTmp);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);

        assertEquals(1, JollyCanvas.state);
        assertEquals("Neues Spiel", JollyCanvas.strings[0]);
        assertEquals(30, JollyCanvas.strings.length);
        RecordStore records = RecordStore.openRecordStore("Jolly", false);
        assertEquals(3, records.getNumRecords());
        // Record 1 holds the chosen language index as a single byte, here 1.
        assertArrayEquals(new byte[] {1}, records.getRecord(1));
    }
}
