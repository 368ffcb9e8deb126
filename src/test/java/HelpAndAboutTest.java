/*
 * Checks the help and about screens. Each is opened from the menu, its pages are turned with
 * direction keys, and the right soft key returns to the menu, which is screen 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAndAboutTest extends MidletHarness {
    @Test
    public void helpShowsItsTextInPagesThatKeysTurn() throws Exception {
        bootToMenu();
        // Two presses of down from new game reach help, which is screen 4.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForScreen(4);
        Object pager = field(canvas, "textPage");
        assertEquals("two pages", 1, intField(pager, "lastPage"));
        key(RIGHT);
        // Right moves forward one page.
        assertEquals(1, intField(pager, "pageIndex"));
        key(DOWN); // past the last page it stays there
        assertEquals(1, intField(pager, "pageIndex"));
        key(UP);
        assertEquals(0, intField(pager, "pageIndex"));
        key(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception {
        bootToMenu();
        // Up from the first menu item wraps to about, which is screen 11.
        key(UP);
        key(FIRE);
        waitForScreen(11);
        String[] lines = (String[]) field(field(canvas, "about"), "items");
        assertTrue(lines.length >= 3);
        key(RIGHT_SOFT);
        waitForScreen(1);

        // A text longer than a screen: all its rows clear of the soft key bar, and keys turn pages.
        Globals.textAbout = "line";
        for (int i = 2; i <= 40; i++) Globals.textAbout += "\nline " + i;
        key(FIRE);
        waitForScreen(11);
        Object about = field(canvas, "about");
        int rowHeight = intField(about, "rowHeight");
        // The last row of a page must end above the soft key bar. The allowance is one row height,
        // less one line spacing.
        assertTrue(intField(about, "firstRowY") + intField(about, "rowsPerPage") * rowHeight
                <= Globals.screenHeight - rowHeight + Globals.lineSpacing);
        // The test treats pageCount as the index of the last page, since page reaches that value.
        int lastPage = intField(about, "pageCount");
        assertTrue(lastPage > 0);
        // One press more than needed shows that down stops on the last page.
        for (int i = 0; i <= lastPage; i++) key(DOWN);
        assertEquals(lastPage, intField(about, "page"));
        // Left turns back one page.
        key(LEFT);
        assertEquals(lastPage - 1, intField(about, "page"));
        key(RIGHT_SOFT);
        waitForScreen(1);
    }
}
