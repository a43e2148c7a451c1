/*
 * Runs the game in a child JVM whose user.home points at a temporary directory shared by the
 * starts of one test. It collects the key=value lines that the Restart class prints for a given
 * mode. The three starts build on each other. The first stops in the language list, state 0. The
 * second finds the German strings and a saved run to continue. The third finds that run ended and
 * its 1350 points in the table.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RecordsTest {
    /** Starts the game in a JVM of its own, as the phone starts it anew, and reads what it printed. */
    static Map<String, String> start(File home, String mode) throws Exception {
        // Under Maven Surefire the test class path is in surefire.test.class.path; otherwise the
        // JVM's own java.class.path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Error output is merged into the same stream, so a single reader drains both and the
        // child cannot block on a full error pipe.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", classPath, "Restart", mode)
                .redirectErrorStream(true).start();
        Map<String, String> printed = new HashMap<String, String>();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            int equals = line.indexOf('=');
            // Lines that start with a space, or have no key before the '=', are ignored, and a
            // repeated key keeps its last value.
            if (equals > 0 && !line.startsWith(" ")) {
                printed.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
        // The child must exit with 0, and every mode except chosen must also print exited=true.
        assertEquals(0, process.waitFor());
        assertEquals(mode.equals("chosen") ? null : "true", printed.get("exited"));
        return printed;
    }

    @Test
    public void exitSavesTheTableAndTheRunWhichTheNextStartReadsBackAndOffersAsContinue() throws Exception {
        File home = Files.createTempDirectory("jolly").toFile();
        Map<String, String> first = start(home, "first");
        assertEquals("0", first.get("state"));

        Map<String, String> second = start(home, "second");
        assertEquals("the language choice is skipped", "1", second.get("state"));
        assertEquals("Neues Spiel", second.get("text"));
        assertEquals("continue is preselected", "1", second.get("menuIndex"));
        assertEquals("1", second.get("level"));
        assertEquals("2", second.get("lives"));
        assertEquals("1350", second.get("score"));
        // The score table starts with six entries of 0.
        assertEquals("[0, 0, 0, 0, 0, 0]", second.get("scores"));
        assertEquals("the saved level is loaded", "true", second.get("drop"));
        assertEquals("56", second.get("mapWidth"));

        // The run ended in the table, so the start after has none to continue.
        Map<String, String> third = start(home, "third");
        assertEquals("1", third.get("state"));
        assertEquals("0", third.get("menuIndex"));
        assertEquals("[1350, 0, 0, 0, 0, 0]", third.get("scores"));
        // substring(1, 9) drops the printed list's leading bracket and keeps the first name, which
        // is eight characters long.
        assertEquals("AAAAAAAA", third.get("names").substring(1, 9));
    }
}
