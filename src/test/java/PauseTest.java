/*
 * Checks pausing during play. Either soft key opens the pause menu, which is screen 8. Fire on its
 * first entry or the right soft key resumes play, and down then fire quits to the menu. Hiding the
 * app pauses the game and writes the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends MidletHarness {
    private GameScreen playing() throws Exception {
        GameScreen game = startNewGame();
        skipIntro(game);
        return game;
    }

    @Test
    public void softKeysPauseResumeAndQuitToMenu() throws Exception {
        GameScreen game = playing();
        key(LEFT_SOFT);
        waitForScreen(8);
        assertTrue((Boolean) field(game, "paused"));
        key(FIRE); // resume is the first entry
        waitForScreen(2);
        assertFalse((Boolean) field(game, "paused"));

        key(RIGHT_SOFT);
        waitForScreen(8);
        key(RIGHT_SOFT); // the right soft key resumes too
        waitForScreen(2);
        // Pausing and resuming leave the game on the first level.
        assertEquals(0, intField(game, "levelIndex"));

        key(RIGHT_SOFT);
        waitForScreen(8);
        key(DOWN);
        key(FIRE); // quit to the menu
        waitForScreen(1);
        assertFalse((Boolean) field(game, "paused"));
    }

    @Test
    public void hidingTheAppPausesTheGameAndSaves() throws Exception {
        playing();
        canvas.hideNotify();
        waitForScreen(8);
        assertEquals("DatabaseExists", record(1));
        // Record 2 holds nine comma-separated values. The other tests show that the third is the
        // difficulty, followed by the three unlocked-level slots and then the three chosen-level
        // slots, all zero here.
        assertEquals("0,50,0,0,0,0,0,0,0", record(2));
    }
}
