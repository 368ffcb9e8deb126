import javax.microedition.lcdui.Graphics;

/**
 * Difficulty picker. The choice is stored in Globals.difficulty.
 */
public final class DifficultyMenu {
    private BitmapFont font;  // Font for various menu states

    private int menuX;
    private int menuY;
    private int selected;
    private final String[] levels = {"Easy","Medium","Hard"};
    private final int count = levels.length;

    public DifficultyMenu() {
        font = BitmapFont.instance;
        // Starts on the stored choice, which is written back on confirm.
        selected = Globals.difficulty;
    }

    public final void layout() {
        menuX = Globals.screenWidth/2;
        menuY = Globals.logoY;
    }

    public final void handleKey(int key) {
        // Handle keypresses.
        switch (key) {
            default:
                break;

            // Select current option and switch to the game screen.
            case 5:
            // Keys 5 and 6 confirm and set Globals.nextScreen to 9.
            case 6:
                Globals.difficulty = selected;
                Globals.nextScreen = 9;
                return;

            // Return to the previous screen.
            case 8:
                Globals.nextScreen = 1;
                return;

            // Decrement the selected option.
            case 3:
                selected--;
                break;

            // Increment the selected option.
            case 4:
                selected++;
                break;
        }
        // Constrain index, wrapping around:
        if (selected >= count) {
            selected = 0;
        }
        else if (selected < 0) {
            selected = count-1;
        }
    }

    public final void paint(Graphics g) {
        int deltaY = Globals.menuLineSpacing+font.charHeight;
        int nl = count;

        // Clear the screen.
        g.setColor(0);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        // Draw the image if it is loaded:
        if (Globals.menuLogo != null && Globals.menuLogo.getHeight() > 0) {
            g.drawImage(Globals.menuLogo,menuX,menuY,Graphics.HCENTER|Graphics.TOP);
        }
        // Display the visible menu items.
        for (int i = 0; i < nl; i++) {
            if (i != selected) font.drawTextCentered(g,levels[i],Globals.screenWidth/2,Globals.offsetY+(deltaY*i),0);
            else {
                // Twice the glyph width: "Hard" at charWidth 6 gives 48 pixels against 27 of text.
                int selLength = levels[i].length()*font.charWidth*2;
                g.setColor(0xED1C24);
                // The bar starts 2 + width/2 above the text and is one row (deltaY) tall.
                g.fillRect(Globals.screenWidth/2-(selLength/2),Globals.offsetY+(deltaY*i)-2-Globals.menuLineSpacing/2,selLength,deltaY);
                font.drawTextCentered(g,levels[i],Globals.screenWidth/2,Globals.offsetY+(deltaY*i),0);
            }
        }
    }
}
