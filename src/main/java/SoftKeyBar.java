/*
 * Draws the two soft-key labels along the bottom and turns soft-key presses into action codes for
 * GameCanvas.handleAction. GameCanvas calls updateLabels on each screen switch. handleKey maps -1
 * and -2 according to the current screen and sends 0 where no mapping exists. Building the bar
 * sets Globals.softKeysShown, which other screens read to leave room for it.
 */
import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar {
  private GameCanvas canvas;
  private BitmapFont font;
  private String leftLabel;
  private String rightLabel;

    public SoftKeyBar(GameCanvas canvas) {
      this.canvas = canvas;
      this.font = BitmapFont.instance;
      Globals.softKeysShown = true;
      this.leftLabel = "";
      this.rightLabel = "";
    }

    /**
     * Globals.screen holds the current screen id. Screens not listed keep their previous labels.
     */
    public final void updateLabels() {
      switch (Globals.screen) {
        case 4:
        case 11:
          this.leftLabel = "";
          this.rightLabel = Globals.textOptions;
          break;
        case 1:
          this.leftLabel = Globals.textContinue;
          this.rightLabel = Globals.textNew;
          break;
        case 2:
          this.leftLabel = "";
          this.rightLabel = "";
          break;
        case 6:
        case 9:
        case 10:
          this.leftLabel = Globals.textContinue;
          this.rightLabel = Globals.textOptions;
          break;
        case 7:
          this.leftLabel = Globals.textContinue;
          this.rightLabel = "";
          break;
        case 0:
          this.leftLabel = "";
          this.rightLabel = "";
      }
    }

    // keyCode -1 is the left soft key, -2 the right one
    public final void handleKey(int keyCode) {
      // Keys or screens without a mapping pass 0, which the current screen still receives as an
      // action.
      int action = 0;
      switch (Globals.screen) {
        case 4:
        case 11:
          if (keyCode == -2) {
            action = 8;
          }
          break;
        case 1:
          if (keyCode == -1) {
            action = 6;
          } else {
            // On the menu, any key other than the left one sends 9, which GameCanvas turns into a
            // request for screen 5.
            action = 9;
          }
          break;
        case 2:
          if (keyCode == -1) {
            action = 7;
          } else {
            action = 8;
          }
          break;
        case 6:
          if (keyCode == -1) {
            action = 6;
          } else {
            action = 8;
          }
          break;
        case 7:
          if (keyCode == -1) {
            action = 6;
          }
          break;
        case 9:
          if (keyCode == -1) {
            action = 6;
          } else {
            action = 8;
          }
          break;
        case 8:
        case 10:
          if (keyCode == -1) {
            action = 6;
          } else {
            action = 8;
          }
          break;
        case 12:
          // On screen 12, either soft key sends 9.
          action = 9;
          break;
      }
      canvas.handleAction(action);
    }

  public final void paint(Graphics g) {
    if (Globals.screen != 0 &&
        Globals.screen != 2 &&
        Globals.screen != 5 &&
        Globals.screen != 8 &&
        Globals.screen != 12) {
      // Globals.tileSize is used here as the vertical offset for the labels.
      int padding = Globals.tileSize;
      int barHeight = font.charHeight + Globals.lineSpacing;
      g.setColor(15539236);
      g.fillRect(0, Globals.screenHeight - barHeight, Globals.screenWidth, Globals.screenHeight);
      g.setColor(0);

      g.drawLine(0, Globals.screenHeight - barHeight, Globals.screenWidth, Globals.screenHeight - barHeight);

      // The left label starts at x = 1, and the right label is right-aligned to the screen width
      // minus 1.
      font.drawText(g, leftLabel, 1, Globals.screenHeight - font.charHeight + padding, 0);
      font.drawTextRight(g, rightLabel, Globals.screenWidth - 1, Globals.screenHeight - font.charHeight + padding, 0);
    }
  }
}
