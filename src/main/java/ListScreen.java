import javax.microedition.lcdui.Graphics;

/**
 * Shows the wrapped about text a page at a time.
 */
public final class ListScreen {
    private BitmapFont font;  // Font for various menu states

    private int firstRowY;                  // Y-coordinate of first option (pixels)
    private int rowHeight;                     // Vertical row spacing (pixels)
    private String[] items;                      // Lines of text
    private int itemCount;                       // Lines in list
    private int pageCount;                      // Screenfulls of list
    private int rowsPerPage;                       // Lines per screen
    private int page;                      // Screen number (zero-base)

    public ListScreen() {
        font = BitmapFont.instance;
    }

    public final void layout() {
        int spacing = font.charWidth+1;
        rowHeight = font.charHeight+Globals.lineSpacing;

        // Split up menu option text for multiple lines with indent
        items = Globals.wrapText(Globals.textAbout,Globals.screenWidth-spacing,spacing);
        itemCount = items.length;

        firstRowY = 10;
        page = 0;
        // Example: screen height 170, rowHeight 20 gives 160/20 = 8 rows, of which at most 7 are
        // filled, which keeps them clear of the soft key bar. With 25 items: 7 rows, 25/7-1 = 2, plus 1
        // for the remainder gives 3. pageCount is therefore the last zero-based page index.
        rowsPerPage = (Globals.screenHeight - firstRowY)/rowHeight;
        // A list exactly rowsPerPage long takes the else branch.
        if (itemCount < rowsPerPage)
            pageCount = 0;
        else {
            --rowsPerPage;
            pageCount = (itemCount/rowsPerPage)-1;
            if ((itemCount%rowsPerPage) > 0)
                pageCount++;
        }
    }

    public final void paint(Graphics g) {
        int y = firstRowY;
        int deltaY = rowHeight;
        int firstRow = (page*rowsPerPage);

        // Clear the screen.
        g.setColor(0xED1C24);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);

        // Display the visible menu items.
        for (int rowCount = 0; rowCount < rowsPerPage; rowCount++) {
            // Stops drawing on a short last page.
            if(firstRow < itemCount) font.drawText(g,items[firstRow++],5,y+(deltaY*rowCount),0);
        }
    }

    public final void handleKey(int key) {
        // Turn the page, or return to the previous screen.
        switch (key) {
            case 1:
            case 3:
                if (page > 0) page--;
                break;
            case 2:
            case 4:
                if (page < pageCount) page++;
                break;
            case 8:
                // Same back action as DifficultyMenu's key 8.
                Globals.nextScreen = 1;
                break;
        }
    }
}
