/*
 * Checks practice mode. The player picks a difficulty, then a level among the unlocked ones, plays
 * it won and then lost, and comes back to level select, screen 9, each time. Practice must leave
 * the unlocked levels as they were, and the choices must reach the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest extends MidletHarness {
    @Test
    public void practiceChoosesDifficultyThenAnUnlockedLevelAndReturnsToLevelSelect() throws Exception {
        bootToMenu();
        Globals.unlockedLevels[2] = 2; // levels 1 to 3 reached on the hard slot
        // Down then fire on the menu opens the difficulty menu, which is screen 10.
        key(DOWN);
        key(FIRE);
        waitForScreen(10);
        key(UP); // wraps from easy to hard
        key(FIRE);
        waitForScreen(9);
        assertEquals(2, Globals.difficulty);

        key(RIGHT);
        // Two presses of right move the hard slot's chosen level from index 0 to 2.
        key(RIGHT);
        waitFor("level 3", () -> Globals.chosenLevels[2] == 2);
        key(RIGHT); // level 4 is locked: wraps to level 1
        waitFor("level 1", () -> Globals.chosenLevels[2] == 0);
        key(LEFT); // and back round to the last unlocked one
        waitFor("level 3", () -> Globals.chosenLevels[2] == 2);
        // The choice is stored per difficulty, so the easy slot is untouched.
        assertEquals(0, Globals.chosenLevels[0]);

        key(FIRE);
        waitForScreen(2);
        GameScreen game = game();
        waitFor("the level intro", () -> intField(game, "state") == LEVEL_INTRO);
        assertEquals(2, intField(game, "levelIndex"));
        claimAllBlocks(game);
        key(FIRE);
        // A practice level ends on the final picture rather than the level picture.
        waitFor("the picture", () -> intField(game, "state") == FINAL_PICTURE);
        key(FIRE);
        waitFor("the practice done text", () -> intField(game, "state") == GAME_OVER);
        waitForScreen(9);
        assertEquals("practice unlocks nothing", 2, Globals.unlockedLevels[2]);

        key(FIRE); // the same level again, lost this time
        waitForScreen(2);
        waitFor("the level intro", () -> intField(game, "state") == LEVEL_INTRO);
        assertEquals(2, intField(game, "levelIndex"));
        // Hits are forced until the game screen is left. Fire is pressed whenever a life restarts
        // at the level intro, since play only resumes after it.
        while (Globals.screen == 2) {
            GameScreen.monkeyHit = true;
            Thread.sleep(50);
            if (intField(game, "state") == LEVEL_INTRO) {
                key(FIRE);
            }
        }
        waitForScreen(9);
        key(RIGHT_SOFT);
        waitForScreen(1);
        quitFromMenu();
        // The last seven values are the difficulty 2, the unlocked levels 0,0,2 and the chosen
        // levels 0,0,2.
        assertTrue("difficulty, unlocked and chosen levels saved", record(2).endsWith(",2,0,0,2,0,0,2"));
    }
}
