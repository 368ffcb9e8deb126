/*
 * Drives the running game through the harness to check three paths: walking the monkey and losing
 * every life, claiming every block through all eight levels to the win, and walking round one
 * block while the baddies are frozen. Each test boots afresh through startNewGame. Hits are forced
 * by raising the static monkeyHit flag, and private fields such as state, lives and levelIndex are
 * read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest extends MidletHarness {
    @Test
    public void monkeyWalksClaimingCellsAndTheGameEndsWhenLivesRunOut() throws Exception {
        GameScreen game = startNewGame();
        skipIntro(game);
        // The monkey starts on the bottom row at the middle column, and the test counts a grid
        // value of 3 or more as claimed. A claimed cell three columns to the left therefore shows
        // that the walk happened.
        int row = game.rows - 1, col = game.cols / 2;
        key(LEFT);
        waitFor("the monkey to walk left", () -> game.grid[row][col - 3] >= 3);
        assertTrue("start cell claimed", game.grid[row][col] >= 3);

        // Raising the flag makes the game register a hit. Lives start at 3, as the perimeter test
        // below asserts, so the first hit leaves 2.
        GameScreen.monkeyHit = true;
        waitFor("the death notice", () -> intField(game, "state") == DEATH);
        assertEquals(2, intField(game, "lives"));
        while (intField(game, "lives") > 0) {
            int before = intField(game, "lives");
            // The wait ends on either condition, whichever comes first, so the loop moves on even
            // when the life has already dropped before play resumes.
            waitFor("play", () -> intField(game, "state") == PLAYING || intField(game, "lives") < before);
            GameScreen.monkeyHit = true;
            waitFor("a life lost", () -> intField(game, "lives") < before);
        }
        waitFor("game over", () -> intField(game, "state") == GAME_OVER);
        waitForScreen(1);
        // The index into unlockedLevels is the difficulty slot, which is 0 for a new game on the
        // default difficulty.
        assertEquals("a first-level game unlocks nothing", 0, Globals.unlockedLevels[0]);
    }

    @Test
    public void claimingEveryBlockLeadsThroughAllLevelsToTheWinAndUnlocksThem() throws Exception {
        GameScreen game = startNewGame();
        for (int level = 0; level < 8; level++) {
            int current = level;
            waitFor("level " + level, () -> intField(game, "state") == LEVEL_INTRO && intField(game, "levelIndex") == current);
            claimAllBlocks(game);
            assertEquals(0, game.blocksLeft);
            key(FIRE);
            // Levels 0 to 6 end on the level picture and only the eighth, index 7, ends on the
            // final picture.
            int picture = level < 7 ? LEVEL_PICTURE : FINAL_PICTURE;
            waitFor("the level picture", () -> intField(game, "state") == picture);
            key(FIRE);
        }
        waitFor("the win text", () -> intField(game, "state") == GAME_OVER);
        assertTrue(intField(game, "lives") > 0);
        key(FIRE);
        waitFor("the unlock notice", () -> intField(game, "state") == LEVEL_UNLOCKED);
        // Fire is pressed until the game screen, number 2, is left, because the notices after the
        // win may take more than one press.
        while (Globals.screen == 2) {
            key(FIRE);
        }
        waitForScreen(1);
        // A value of 7 is the index of the last level, so all eight levels are unlocked on slot 0.
        assertEquals(7, Globals.unlockedLevels[0]);
        assertTrue("best score kept", Globals.bestScore > 50);
    }

    @Test
    public void walkingABlocksWholePerimeterClaimsItWhileFrozenBaddiesStandStill() throws Exception {
        GameScreen game = startNewGame();
        game.baddiesFrozen = true; // what the freeze effect sets when it reaches the monkey
        skipIntro(game);
        // The first baddy's position is kept so the test can prove it never moved.
        Object baddy = ((Object[]) field(game, "baddies"))[0];
        int baddyX = intField(baddy, "x"), baddyY = intField(baddy, "y");
        // block 2 of level 1 is the bottom left one: columns 0..21, rows 60..90
        int[] block = game.currentLayout[2];
        // Layout values times scaleX give pixels. As the waits below use it, index 1 is the
        // block's top edge, 2 its right edge and 3 its bottom edge.
        int scale = game.scaleX;
        key(LEFT);
        waitFor("the bottom left corner", () -> GameScreen.monkeyX == 0);
        key(UP);
        // Climbing from the bottom left corner, the monkey passes above the block's bottom edge.
        waitFor("the climb", () -> GameScreen.monkeyY < block[3] * scale);
        key(RIGHT); // taken at the block's top left corner
        waitFor("the block's top edge", () -> GameScreen.monkeyY == block[1] * scale && GameScreen.monkeyX > 0);
        key(DOWN); // taken at the block's top right corner
        waitFor("the block claimed", () -> game.blockDone[2]);
        // Claiming the block takes exactly one block off the count.
        assertEquals(game.currentLayout.length - 1, game.blocksLeft);
        // The monkey stops on the block's right edge, at 21 times scale.
        assertEquals(block[2] * scale, GameScreen.monkeyX);
        assertEquals(baddyX, intField(baddy, "x"));
        assertEquals(baddyY, intField(baddy, "y"));
        // No life was lost during the walk.
        assertEquals(3, intField(game, "lives"));
    }
}
