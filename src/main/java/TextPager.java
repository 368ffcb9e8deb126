/*
 * Pages the help text, Globals.textYes, on screen 4. layoutPages runs on each switch into screen
 * 4: it wraps the text to the screen width, works out lines per page and the last page index, and
 * resets to page 0. handleKey turns pages with clamping or returns to the menu, and paint draws
 * the current page plus a page indicator when there is more than one page.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPager {
  private BitmapFont font;
  private String[] lines;
  private int pageIndex;
  private int lastPage;
  private int lineCount;
  private int linesPerPage;
  private int topMargin;
  private int lineHeight;
  private int footerOffset;

  public TextPager() {
    font = BitmapFont.instance;
  }

  public final void layoutPages() {
    int padding = font.charWidth + 1;
    // Globals.lineSpacing is the extra spacing between lines.
    lineHeight = font.charHeight + Globals.lineSpacing;

    // Globals.screenWidth is the canvas width and Globals.screenHeight its height, both set in
    // loadConfig. Text wraps one character cell short of the width.
    lines = Globals.wrapText(Globals.textYes, Globals.screenWidth - padding, padding);
    lineCount = lines.length;

    topMargin = 10;
    pageIndex = 0;
    // Height 128 with lineHeight 10 gives (128 - 10 - 10) / 10 = 10 lines.
    linesPerPage = (Globals.screenHeight - topMargin - lineHeight) / lineHeight;

    if (lineCount < linesPerPage) {
      lastPage = 0;
    } else {
      // When the text does not fit on one page, one row is given up for the indicator. With 25
      // lines and 9 per page: 25/9 - 1 = 1, and remainder 7 raises it to 2, so there are three
      // pages.
      linesPerPage--;
      lastPage = lineCount / linesPerPage - 1;
      if (lineCount % linesPerPage > 0) {
        lastPage++;
      }
    }

    if (Globals.softKeysShown) {
      // Lifts the indicator above the soft-key bar when the bar is shown.
      footerOffset = lineHeight;
    } else {
      footerOffset = 0;
    }

    // Clamps pageIndex, which was just set to 0.
    scrollBy(0);

    System.out.println("lineTotal = " + lineCount);
    System.out.println("maxLinesPerPage = " + linesPerPage);
  }

  private void scrollBy(int delta) {
    pageIndex += delta;

    if (pageIndex < 0) {
      pageIndex = 0;
      return;
    }
    if (pageIndex > lastPage) {
      pageIndex = lastPage;
    }
  }

  public final void paint(Graphics g) {
    int curY = topMargin;
    int lineStep = lineHeight;
    // The page starts at pageIndex times linesPerPage; rows past lineCount on the last page stay
    // blank.
    int lineIndex = pageIndex * linesPerPage;

    g.setColor(15539236);
    g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);

    for (int row = 0; row < linesPerPage; row++) {
      if (lineIndex < lineCount) {
        font.drawText(g, lines[lineIndex++], 5, curY + lineStep * row, 0);
      }
    }

    if (lastPage > 0) {
      String navText = "< " + (pageIndex + 1) + "/" + (lastPage + 1) + " >";
      font.drawTextCentered(
          g,
          navText,
          Globals.screenWidth / 2,
          Globals.screenHeight - lineHeight - footerOffset,
          0);
    }
  }

  public final void handleKey(int action) {
    switch (action) {
      // Left and up (1 and 3) go to the previous page, right and down (2 and 4) to the next, and
      // the right soft key (8) returns to the menu.
      case 1:
      case 3:
        scrollBy(-1);
        break;
      case 2:
      case 4:
        scrollBy(1);
        break;
      case 8:
        Globals.nextScreen = 1;
        break;
    }
  }
}
