/*
 * A level picker for the current difficulty. handleKey only moves pendingLevel within the unlocked
 * range, or requests screen 2 with Globals.practiceLevel set, or screen 1. tick then copies a
 * changed pendingLevel into levelIndex and Globals.chosenLevels and reloads the preview, whose
 * file name comes from Globals.digitLabels. paint draws the preview, a caption and one box per
 * level. loadPreview runs on each switch into screen 9.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelect {
  private int levelIndex;
  private int pendingLevel;
  private int blinkTimer;
  /**
   * Also the number of boxes drawn and the divisor for the box width.
   */
  private final int levelCount = Globals.digitLabels.length;
  private Image preview;
  private BitmapFont font = BitmapFont.instance;

  public LevelSelect() {
    this.levelIndex = Globals.chosenLevels[Globals.difficulty];
    this.pendingLevel = Globals.chosenLevels[Globals.difficulty];
    this.blinkTimer = 0;
  }

  public final void loadPreview() {
    // Resyncs pendingLevel with the saved choice but leaves levelIndex unchanged. If they differ,
    // for example after a difficulty change, the next tick loads the right preview.
    this.pendingLevel = Globals.chosenLevels[Globals.difficulty];
    if (this.preview != null) {
      this.preview = null;
    }

    this.preview =
        Globals.loadImage("/" + Globals.digitLabels[this.levelIndex] + "b.png");
  }

  public final void handleKey(int keyCode) {
    // Fire (5) and the left soft key (6) start the game, and the right soft key (8) returns to the
    // menu; the preview is dropped on leaving.
    if (keyCode == 5 || keyCode == 6) {
      Globals.nextScreen = 2;
      // The chosen level is passed to the game through Globals.practiceLevel.
      Globals.practiceLevel = this.levelIndex;
      this.preview = null;
      return;
    } else if (keyCode == 8) {
      Globals.nextScreen = 1;
      this.preview = null;
      return;
    } else if (keyCode == 1 || keyCode == 3) {
      // Left and up (1 and 3) step back; right and down (2 and 4) step forward.
      --this.pendingLevel;
    } else if (keyCode == 2 || keyCode == 4) {
      ++this.pendingLevel;
    }

    // Only levels 0..unlockedLevels[difficulty] are open, and the choice wraps. A value of 2
    // allows 0, 1 and 2.
    if (this.pendingLevel >= Globals.unlockedLevels[Globals.difficulty] + 1) {
      // With unlockedLevels at 2, stepping up from 2 gives 3, which wraps to 0, and stepping down
      // from 0 wraps to 2.
      this.pendingLevel = 0;
    } else if (this.pendingLevel < 0) {
      this.pendingLevel = Globals.unlockedLevels[Globals.difficulty];
    }
  }

  public final void tick() {
    if (this.levelIndex != this.pendingLevel) {
      this.levelIndex = this.pendingLevel;
      // Written to chosenLevels so the choice is saved with the game state.
      Globals.chosenLevels[Globals.difficulty] = this.pendingLevel;
      this.preview = null;
      this.preview =
          Globals.loadImage("/" + Globals.digitLabels[this.levelIndex] + "b.png");
    }

    // Counts from 0 to 19 and wraps.
    this.blinkTimer++;
    if (this.blinkTimer >= 20) {
      this.blinkTimer = 0;
    }
  }

  public final void paint(Graphics g) {
    if (this.preview != null) {
      g.setColor(26265);
      g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
      g.drawImage(
          this.preview, Globals.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

      int textOffset = Globals.mapWidth;
      int gap = Globals.mapHeight;
      int margin = Globals.selected;
      // At a width of 128 with 3 levels and a gap of 2, boxWidth is 128/3 - 2 - 1 = 39 and
      // boxHeight is 19. The height is raised to charHeight + 3 when it is below charHeight + 1.
      int boxWidth = Globals.screenWidth / this.levelCount - gap - 1;
      int boxHeight = boxWidth / 2;
      if (boxHeight < this.font.charHeight + 1) {
        boxHeight = this.font.charHeight + 3;
      }

      int centerY = Globals.screenHeight / 2;
      // Lifts the row by the soft-key bar height so it is not covered.
      if (Globals.softKeysShown) {
        centerY -= this.font.charHeight + Globals.lineSpacing;
      }

      int boxX;
      // Screens 96 pixels wide or narrower start at x = 1. Otherwise the row is centred: (128 -
      // 39*3 - 2*2) / 2 = 3.
      if (Globals.screenWidth <= 96) {
        boxX = 1;
      } else {
        boxX = (Globals.screenWidth - boxWidth * this.levelCount - gap * (this.levelCount - 1)) / 2;
      }

      int boxY = centerY + margin;
      // A caption of two language strings plus the 1-based level number, drawn under the boxes.
      String title =
          Globals.textNo
              + " "
              + Globals.textPause
              + " "
              + (this.levelIndex + 1);
      this.font.drawText(g, title, boxX, boxY + boxHeight + margin, 0);

      for (int level = 0; level < this.levelCount; ++level) {
        // Levels above unlockedLevels[difficulty] get an outline only, with no number.
        if (level < Globals.unlockedLevels[Globals.difficulty] + 1) {
          // The selected level also gets an outline.
          if (level == this.levelIndex) {
            g.setColor(15539236);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            g.setColor(16777215);
            g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
            this.font.drawTextCentered(g, "" + (level + 1), boxX + boxWidth / 2, boxY + textOffset, 0);
          } else {
            g.setColor(15539236);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            this.font.drawTextCentered(g, "" + (level + 1), boxX + boxWidth / 2, boxY + textOffset, 0);
          }
        } else {
          // Locked level: outline only
          g.setColor(15539236);
          g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        }

        g.setColor(16777215);
        // The next box starts one width plus one gap further right.
        boxX += boxWidth + gap;
      }
    }
  }
}
