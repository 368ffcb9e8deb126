/*
 * Shows three logos in turn, each centred on its own background colour. advance runs each tick on
 * screen 0: it counts up timer and moves to the next logo once the duration is exceeded. After the
 * last logo it releases the images and requests screen 1. skip pushes timer past the duration so
 * the next advance moves on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
  private Image[] logos;
  private int logoIndex = 0;
  private int[] backgroundColors;
  private boolean active;
  private int timer;
  private final int[] durations;

  public SplashScreen() {
    this.backgroundColors = new int[]{16777215, 16777215, 1056858};
    this.timer = 0;
    // Each logo lasts its duration plus 2 ticks: 30 gives 32, about 1.6 s with 50 ms frames.
    this.durations = new int[]{30, 30, 60};
    this.logos = new Image[3];
    this.logos[0] = Globals.loadImage("/fhmlogo.png");
    this.logos[1] = Globals.loadImage("/publisher.png");
    this.logos[2] = Globals.loadImage("/shlogo.png");
    this.active = true;
  }

  public final void skip() {
    if (this.logoIndex < this.logos.length) {
      // Guarded so a skip after the last logo cannot index past durations.
      this.timer = this.durations[this.logoIndex] + 1;
    }
  }

  public final void advance() {
    if (this.timer > this.durations[this.logoIndex]) {
      // After the last logo, active is cleared so paint draws nothing until the switch to screen 1
      // happens on the next tick.
      if (this.logoIndex == this.logos.length - 1) {
        for (int i = this.logos.length - 1; i >= 0; --i) {
          this.logos[i] = null;
        }

        Globals.nextScreen = 1;
        this.active = false;
      } else {
        ++this.logoIndex;
        this.timer = 0;
      }
    } else {
      ++this.timer;
    }
  }

  public final void paint(Graphics g) {
    if (this.active) {
      g.setColor(this.backgroundColors[this.logoIndex]);
      g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
      if (this.logos != null) {
        g.drawImage(
            this.logos[this.logoIndex],
            Globals.screenWidth >> 1,
            Globals.screenHeight >> 1,
            Graphics.HCENTER | Graphics.VCENTER);
      }
    }
  }
}
