/*
 * A four-item main menu whose labels are copied in upper case from the language strings once, when
 * the object is built. init places the logo, handleKey either moves the selection with wrap-around
 * or requests the chosen screen, and paint draws the logo and the list with a highlight bar behind
 * the selected item.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu {
  private int centerX;
  private int startY;
  private int selected;
  private int blinkTimer;
  /**
   * Field initialisers run during construction, so the Globals text strings must already be
   * loaded.
   */
  private final String[] labels = {
      Globals.textExit.toUpperCase(),
      Globals.textNo.toUpperCase(),
      Globals.textHelp.toUpperCase(),
      Globals.textSound.toUpperCase()
  };
  private final int count = labels.length;
  private BitmapFont font = BitmapFont.instance;

  public MainMenu() {
    this.selected = 0;
    this.blinkTimer = 0;
  }

  public final void init() {
    this.centerX = Globals.screenWidth / 2;
    this.startY = Globals.logoY;
  }

  public final void handleKey(int keyCode) {
    // 5 is fire and 6 the left soft key. Items lead to screens 2, 10, 4 and 11 in order.
    if (keyCode == 5 || keyCode == 6) {
      switch (this.selected) {
        case 0:
          Globals.nextScreen = 2;
          break;
        case 1:
          Globals.nextScreen = 10;
          break;
        case 2:
          Globals.nextScreen = 4;
          break;
        case 3:
          Globals.nextScreen = 11;
          break;
      }
    } else {
      // 3 is up and 4 is down; moving up from item 0 wraps to item 3.
      if (keyCode == 3) {
        --this.selected;
      } else if (keyCode == 4) {
        ++this.selected;
      }

      if (this.selected >= this.count) {
        this.selected = 0;
      } else if (this.selected < 0) {
        this.selected = this.count - 1;
      }
    }
  }

  /**
   * Counts from 0 to 19 and wraps.
   */
  public final void animate() {
    this.blinkTimer++;
    if (this.blinkTimer >= 20) {
      this.blinkTimer = 0;
    }
  }

  public final void paint(Graphics g) {
    // Item i is drawn at offsetY plus lineHeight times i.
    int lineHeight = Globals.menuLineSpacing + this.font.charHeight;
    g.setColor(0);
    g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);

    if (Globals.menuLogo != null && Globals.menuLogo.getHeight() > 0) {
      g.drawImage(
          Globals.menuLogo, this.centerX, this.startY, Graphics.HCENTER | Graphics.TOP);
    }

    for (int index = 0; index < this.count; ++index) {
      if (index != this.selected) {
        // Normal item
        this.font.drawText(
            g,
            this.labels[index],
            Globals.offsetX,
            Globals.offsetY + lineHeight * index,
            1);
      } else {
        // Selected item
        g.setColor(15539236);
        // The bar spans the label plus three character cells and starts one cell left of the text;
        // a 4-letter label with charWidth 5 gives 35. On screens 96 wide or narrower, it is
        // shifted right 4 pixels and made one cell narrower.
        int highlightWidth = (this.labels[index].length() + 3) * this.font.charWidth;
        byte highlightShift = 0;
        if (Globals.screenWidth <= 96) {
          highlightShift = 4;
          highlightWidth -= this.font.charWidth;
        }

        // Vertically, the bar starts 2 pixels plus half the line spacing above the text row.
        g.fillRect(
            Globals.offsetX - this.font.charWidth + highlightShift,
            Globals.offsetY + lineHeight * index - 2 - Globals.menuLineSpacing / 2,
            highlightWidth,
            lineHeight);

        this.font.drawText(
            g,
            this.labels[index],
            Globals.offsetX,
            Globals.offsetY + lineHeight * index,
            0);
      }
    }
  }
}
