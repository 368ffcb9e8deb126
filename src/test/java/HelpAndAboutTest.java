import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAndAboutTest extends MidletHarness {
    @Test
    public void helpShowsItsTextInPagesThatKeysTurn() throws Exception {
        bootToMenu();
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForScreen(4);
        Object pager = field(canvas, "textPage");
        assertEquals("two pages", 1, intField(pager, "lastPage"));
        key(RIGHT);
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
        key(UP);
        key(FIRE);
        waitForScreen(11);
        String[] lines = (String[]) field(field(canvas, "options"), "items");
        assertTrue(lines.length >= 3);
        key(RIGHT_SOFT);
        waitForScreen(1);
    }
}
