/*
 * Checks Globals.wrapText, which breaks text into lines of at most a given pixel width. It is
 * given the text, the width and, as the first test uses it, a width per character. Words must keep
 * their order, line breaks must start new lines, overlong words must be cut and empty lines must
 * be kept.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WrapTextTest {
    @Test
    public void keepsEveryWordInOrderWithinTheWidth() {
        String text = "one two three four five six seven\neight\nnine ten eleven twelve thirteen\nfourteen";
        // At 6 per character, a width of 60 allows 10 characters, so the first text line wraps to
        // "one two", "three four", "five six" and "seven". The break then puts "eight" at index 4.
        String[] lines = Globals.wrapText(text, 60, 6);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue("line within the width: " + lines[i], lines[i].length() * 6 <= 60);
            assertTrue("no break kept: " + lines[i], lines[i].indexOf('\n') < 0 && !lines[i].startsWith(" "));
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        // Joining the lines with single spaces must give back the text with its breaks as spaces,
        // which proves no word was lost, split or reordered.
        assertEquals(text.replace('\n', ' '), joined.toString());
        assertEquals("eight", lines[4]);
    }

    @Test
    public void cutsAWordLongerThanALineAndKeepsAnEmptyLine() {
        // A word too long for any line is cut into pieces on lines of their own.
        assertArrayEquals(new String[] {"ab", "cdef", "ghij", "k"}, Globals.wrapText("ab cdefghijk", 20, 6));
        // Two breaks in a row produce an empty line rather than being merged.
        assertArrayEquals(new String[] {"ab", "", "cd"}, Globals.wrapText("ab\n\ncd", 20, 6));
    }
}
