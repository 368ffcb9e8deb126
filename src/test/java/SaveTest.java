/*
 * Checks saving to MicroEmulator's file record store, kept under a home folder of its own. A test
 * quits from the menu, the save records are checked, and in one test a second boot reads the saved
 * difficulty back. The store folder is cleared before each test, so every test starts with no
 * save.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Uses MicroEmulator's file record store, as the window does, under a home folder of its own. */
public class SaveTest extends MidletHarness {
    private static final File HOME = new File("target/test-home").getAbsoluteFile();

    static {
        // The static block sets user.home when the class loads, so before any boot, and the file
        // store is then created under target/test-home.
        System.setProperty("user.home", HOME.getPath());
    }

    @Before
    public void clearStore() {
        deleteAll(new File(HOME, ".microemulator"));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain or missing file, so the recursion stops there.
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    @Test
    public void quitFromTheMenuEndsTheAppAndSaves() throws Exception {
        bootToMenu("--rms", "file");
        quitFromMenu();
        assertEquals("DatabaseExists", record(1));
        assertEquals("0,50,0,0,0,0,0,0,0", record(2));
    }

    @Test
    public void theNextStartReadsTheSaveBack() throws Exception {
        bootToMenu("--rms", "file");
        // choose the hard difficulty, then go back to the menu and quit
        key(DOWN);
        key(FIRE);
        waitForScreen(10);
        // Two presses of down from easy reach hard, which is difficulty 2.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForScreen(9);
        key(RIGHT_SOFT);
        waitForScreen(1);
        quitFromMenu();
        // The third value is the chosen difficulty.
        assertEquals("0,50,2,0,0,0,0,0,0", record(2));

        // The in-memory value is reset, so the check after the second boot proves it was read from
        // the store.
        Globals.difficulty = 0;
        bootToMenu("--rms", "file");
        assertEquals(2, Globals.difficulty);
        key(DOWN);
        key(FIRE);
        waitForScreen(10);
        assertEquals("the difficulty menu starts on the saved choice", 2, intField(field(canvas, "difficultyMenu"), "selected"));
    }
}
