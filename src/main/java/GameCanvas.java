/*
 * A full-screen canvas that owns every screen object and drives them all from one thread. The
 * constructor reads data.txt settings and the language strings, builds the soft-key bar and the
 * screens, then starts run. Each frame, run calls updateState, repaints and sleeps out the rest of
 * frameTime. updateState applies a pending Globals.nextScreen switch, re-initialising the target
 * screen, before ticking the current one, and paint and key handling dispatch on the same
 * Globals.screen id. Keys become action codes for handleAction, which SoftKeyBar also calls;
 * action 9 requests screen 5, which ends the loop and exits the MIDlet.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Screen ids live in Globals.screen: 0 splash, 1 menu, 2 and 8 game, 4 text pages, 5 quit, 9 level
 * select, 10 DifficultyMenu, 11 ListScreen. Setting Globals.nextScreen requests a switch, done at
 * the start of the next tick.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
  private final GameMIDlet midlet;
  private boolean running;
  private Thread thread;
  private SplashScreen splash;
  private MainMenu menu;
  private TextPager textPage;
  private ListScreen about;
  private LevelSelect levelSelect;
  private DifficultyMenu difficultyMenu;
  private GameScreen game;
  private SoftKeyBar hud;

  public GameCanvas(GameMIDlet midlet) {
    this.midlet = midlet;
    this.loadConfig();
    // loadConfig must run first, because MainMenu's label array reads the Globals text strings as
    // soon as it is constructed.
    this.hud = new SoftKeyBar(this);
    this.hud.updateLabels();
    this.splash = new SplashScreen();
    this.menu = new MainMenu();
    // LevelSelect reads Globals.chosenLevels[Globals.difficulty], so GameMIDlet's constructor
    // must have filled it.
    this.levelSelect = new LevelSelect();
    this.difficultyMenu = new DifficultyMenu();
    this.textPage = new TextPager();
    this.about = new ListScreen();
    this.game = new GameScreen();
    System.out.println("GameWorld initialised");
    this.startThread();
  }

  private void loadConfig() {
    // data.txt is split on CRLF into 11 lines, each holding one integer in a fixed order; a
    // missing or non-numeric line makes Integer.parseInt throw.
    String line = Globals.loadFileAsString("data.txt", this);
    String[] params = new String[11];
    params = Globals.splitString(line, "\r\n", params);
    Globals.framesPerSecond = Integer.parseInt(params[0]);
    Globals.offsetX = Integer.parseInt(params[1]);
    Globals.offsetY = Integer.parseInt(params[2]);
    Integer.parseInt(params[3]);
    Globals.logoY = Integer.parseInt(params[4]);
    Globals.menuLineSpacing = Integer.parseInt(params[5]);
    Globals.lineSpacing = Integer.parseInt(params[6]);
    Globals.tileSize = Integer.parseInt(params[7]);
    Globals.mapWidth = Integer.parseInt(params[8]);
    Globals.mapHeight = Integer.parseInt(params[9]);
    Globals.selected = Integer.parseInt(params[10]);
    // Frame time in ms: 20 frames per second give 50 ms, and 0 throws ArithmeticException.
    Globals.frameTime = 1000 / Globals.framesPerSecond;
    Globals.screenWidth = this.getWidth();
    Globals.screenHeight = this.getHeight();
    Globals.menuLogo = Globals.loadImage("/splash.png");
    Globals.repaintY = 0;
    Globals.practiceLevel = -1;
    Globals.languageChanged = false;
    new BitmapFont(5);
    this.loadStrings();
    // screen and nextScreen start equal, so the first tick makes no switch and just advances the
    // splash.
    Globals.screen = 0;
    Globals.nextScreen = 0;
  }

  private void loadStrings() {
    // Globals.language selects the language file.
    String languageCode = Globals.languageCodes[Globals.language];
    String fileContent = Globals.loadFileAsString(languageCode + ".txt", this);
    // The language file is split into 29 CRLF lines, and fixed indices pick the strings. In the
    // two multi-line texts, '|' becomes a newline.
    String[] languageData = new String[29];
    languageData = Globals.splitString(fileContent, "\r\n", languageData);
    Globals.textNew = languageData[2];
    Globals.textContinue = languageData[3];
    Globals.textOptions = languageData[4];
    Globals.textHelp = languageData[5];
    Globals.textExit = languageData[7];
    Globals.textBack = languageData[10];
    Globals.textYes = languageData[11].replace('|', '\n');
    Globals.textNo = languageData[12];
    Globals.textLanguage = languageData[13];
    Globals.textScore = languageData[14];
    Globals.textLevel = languageData[15];
    Globals.textLives = languageData[16];
    Globals.textPause = languageData[17];
    Globals.textRestart = languageData[18];
    Globals.textGameOver = languageData[19];
    Globals.textWin = languageData[20];
    Globals.textLoading = languageData[22];
    Globals.textSound = languageData[27];
    Globals.textAbout = languageData[28].replace('|', '\n');
  }

  private void startThread() {
    this.running = true;
    this.thread = new Thread(this);
    this.thread.start();
  }

  private void stopThread() {
    // Only clears the flag; run finishes its current frame, leaves the loop and calls midlet.exit.
    this.running = false;
  }

  /**
   * Called from GameMIDlet.pauseApp; only screen 2 has anything to pause.
   */
  public final void pauseGame() {
    if (Globals.screen == 2) {
      this.game.pause();
    }
  }

  public final void hideNotify() {
    // The MIDlet is paused on hide only while the soft keys are shown.
    if (Globals.softKeysShown) {
      this.midlet.pauseApp();
    }
  }
  
  public final void showNotify() {
  }

  /**
   * Fixed-rate loop: it sleeps frameTime minus the work time, so a frame that takes longer than
   * frameTime runs straight into the next one. serviceRepaints blocks until paint has run, so
   * updates and painting never overlap.
   */
  public final void run() {
    while (this.running) {
      long startTime = System.currentTimeMillis();
      this.updateState();
      this.repaint(0, Globals.repaintY, Globals.screenWidth, Globals.screenHeight);
      this.serviceRepaints();
      long elapsed;
      if ((elapsed = System.currentTimeMillis() - startTime) < Globals.frameTime) {
        try {
          Thread.sleep(Globals.frameTime - elapsed);
        } catch (Exception ignored) {
        }
      }
    }
    this.midlet.exit();
  }

  private void updateState() {
    if (Globals.screen != Globals.nextScreen) {
      // Strings are reloaded only on a screen change after languageChanged is set, so the new
      // screen gets fresh texts.
      if (Globals.languageChanged) {
        Globals.languageChanged = false;
        this.loadStrings();
      }

      Globals.screen = Globals.nextScreen;
      // Relabels the soft keys after the new id is stored, so the labels match the screen being
      // entered.
      this.hud.updateLabels();
      // Screens 0, 5 and 8 have no entry step; screen 8 runs game.update without a fresh
      // startGame.
      switch (Globals.screen) {
        case 1:
          this.menu.init();
          break;
        case 2:
          this.game.startGame();
          break;
        case 3:
        default:
          break;
        case 4:
          this.textPage.layoutPages();
          break;
        case 9:
          this.levelSelect.loadPreview();
          break;
        case 10:
          this.difficultyMenu.layout();
          break;
        case 11:
          this.about.layout();
      }
    }

    switch (Globals.screen) {
      case 0:
        this.splash.advance();
        break;
      case 1:
        this.menu.animate();
        break;
      case 3:
      default:
        break;
      case 2:
        this.game.update();
        break;
      case 4:
      case 6:
      case 7:
      case 10:
      case 11:
      case 12:
        break;
      case 5:
        this.stopThread();
        break;
      case 8:
        this.game.update();
        break;
      case 9:
        this.levelSelect.tick();
    }
  }

  public final void paint(Graphics g) {
    switch (Globals.screen) {
      case 0:
        this.splash.paint(g);
        break;
      case 1:
        this.menu.paint(g);
        break;
      case 2:
        this.game.paint(g);
        break;
      case 3:
      default:
        break;
      case 4:
        this.textPage.paint(g);
        break;
      case 5:
      case 6:
      case 7:
      case 12:
        break;
      case 8:
        this.game.paint(g);
        break;
      case 9:
        this.levelSelect.paint(g);
        break;
      case 10:
        this.difficultyMenu.paint(g);
        break;
      case 11:
        this.about.paint(g);
    }

    // The bar is painted last so it sits over the screen; SoftKeyBar.paint skips the screens that
    // have no bar.
    this.hud.paint(g);
  }

  public final void keyPressed(int keyCode) {
    // getGameAction gives the MIDP game action for the key: UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE
    // 8.
    int action = this.getGameAction(keyCode);

    if (Globals.softKeysShown) {
      // -6 and -7 are the left and right soft keys; they are handled only while they are shown.
      if (keyCode == -6) {
        this.hud.handleKey(-1);
        return;
      }

      if (keyCode == -7) {
        this.hud.handleKey(-2);
        return;
      }
    }

    // Converts to the internal codes: UP becomes 3, DOWN 4, LEFT 1, RIGHT 2 and FIRE 5. Other keys
    // are dropped.
    if (action == 1) {
      this.handleAction(3);
    } else if (action == 6) {
      this.handleAction(4);
    } else if (action == 2) {
      this.handleAction(1);
    } else if (action == 5) {
      this.handleAction(2);
    } else if (action == 8) {
      this.handleAction(5);
    }
  }

  /**
   * Codes 1 to 5 come from keyPressed and 6 to 9 from SoftKeyBar. Code 9 requests screen 5
   * whatever screen is showing.
   */
  public final void handleAction(int action) {
    if (action == 9) {
      Globals.nextScreen = 5;
    } else {
      switch (Globals.screen) {
        case 0:
          this.splash.skip();
          break;
        case 1:
          this.menu.handleKey(action);
          break;
        case 2:
        case 8:
          // Falls through to the shared break below, so nothing more runs for game screens.
          this.game.handleKey(action);
        case 3:
        case 5:
        default:
          break;
        case 4:
          this.textPage.handleKey(action);
          break;
        case 6:
        case 7:
        case 12:
          break;
        case 9:
          this.levelSelect.handleKey(action);
          break;
        case 10:
          this.difficultyMenu.handleKey(action);
          break;
        case 11:
          this.about.handleKey(action);
      }
    }
  }
}
