/*
 * The MIDlet entry point, which restores saved progress into Globals when constructed and saves it
 * again on pause and destroy. The record store holds a marker in record 1 and a comma-separated
 * state line in record 2. The canvas is created on the first startApp that finds nothing
 * displayed, after the constructor has filled Globals.chosenLevels, which LevelSelect reads when
 * it is built.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
  private RecordStoreHelper database;
  private GameCanvas canvas;
  private Display display;

  public GameMIDlet() {
    display = Display.getDisplay(this);
    System.out.println("Reading database...");
    database = new RecordStoreHelper();
    database.open();

    String databaseMarker = database.readRecord(1);
    String gameSave = database.readRecord(2);

    if (databaseMarker.equals("DatabaseExists")) {
      String[] fields = new String[9];
      // Field order must match saveGameState: language, best score, difficulty, three unlocked
      // levels, three chosen levels. A missing or non-numeric field makes Integer.parseInt throw.
      fields = Globals.splitString(gameSave, ",", fields);

      Globals.language = Integer.parseInt(fields[0]);
      Globals.bestScore = Integer.parseInt(fields[1]);
      Globals.difficulty = Integer.parseInt(fields[2]);

      Globals.unlockedLevels = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.unlockedLevels[i] = Integer.parseInt(fields[3 + i]);
      }

      Globals.chosenLevels = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.chosenLevels[i] = Integer.parseInt(fields[6 + i]);
      }
    } else {
      // First-run defaults: the best score starts at 50, everything else at zero.
      Globals.language = 0;
      Globals.bestScore = 50;
      Globals.difficulty = 0;

      Globals.unlockedLevels = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.unlockedLevels[i] = 0;
      }

      Globals.chosenLevels = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.chosenLevels[i] = 0;
      }
    }
  }

  public final void startApp() throws MIDletStateChangeException {
    // Sets the canvas only when no displayable is current; the canvas is built once and then
    // reused.
    if (display.getCurrent() == null) {
      if (canvas == null) {
        canvas = new GameCanvas(this);
      }
      display.setCurrent(canvas);
    }
  }

  /**
   * Also reached from GameCanvas.hideNotify. It pauses play, saves, and only then tells the
   * platform it is paused.
   */
  protected final void pauseApp() {
    canvas.pauseGame();
    saveGameState();
    notifyPaused();
  }

  /**
   * destroyApp saves and closes the store before notifyDestroyed; any exception is only printed.
   */
  public final void exit() {
    try {
      destroyApp(false);
      notifyDestroyed();
    } catch (Exception e) {
      System.out.println("*** Exception exiting app ***");
    }
  }
  
  public final void destroyApp(boolean force) throws MIDletStateChangeException {
    saveGameState();
    database.close();
  }
  
  /**
   * Writes nine fields in the order the constructor parses them, so the first-run defaults produce
   * "0,50,0,0,0,0,0,0,0".
   */
  private void saveGameState() {
    String saveString =
      Globals.language + "," +
      Globals.bestScore + "," +
      Globals.difficulty + "," +
      Globals.unlockedLevels[0] + "," +
      Globals.unlockedLevels[1] + "," +
      Globals.unlockedLevels[2] + "," +
      Globals.chosenLevels[0] + "," +
      Globals.chosenLevels[1] + "," +
      Globals.chosenLevels[2];

    database.writeRecord("DatabaseExists", 1);
    database.writeRecord(saveString, 2);
  }
}
