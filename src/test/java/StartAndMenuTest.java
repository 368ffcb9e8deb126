import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartAndMenuTest extends MidletHarness {
    @Test
    public void splashLeadsToMenuWhoseSelectionWraps() throws Exception {
        bootToMenu();
        // up from the first item wraps to the last one, about
        key(UP);
        key(FIRE);
        waitForScreen(11);
        key(RIGHT_SOFT);
        waitForScreen(1);
        // down from about wraps to the first item, new game
        key(DOWN);
        key(FIRE);
        waitForScreen(2);
        assertEquals(2, Globals.screen);
    }
}
