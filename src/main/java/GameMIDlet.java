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

    // Record 1 holds only a marker and record 2 the save; the save is parsed only when the marker
    // equals "DatabaseExists" exactly.
    String authFlag = database.readRecord(1);
    String gameSave = database.readRecord(2);

    if (authFlag.equals("DatabaseExists")) {
      String[] fields = new String[9];
      // Field order must match saveGameState: score, count, index, three tiles, three cells. A
      // missing or non-numeric field makes Integer.parseInt throw.
      fields = Globals.splitString(gameSave, ",", fields);

      Globals.score = Integer.parseInt(fields[0]);
      Globals.count = Integer.parseInt(fields[1]);
      Globals.index = Integer.parseInt(fields[2]);

      Globals.tiles = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.tiles[i] = Integer.parseInt(fields[3 + i]);
      }

      Globals.cells = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.cells[i] = Integer.parseInt(fields[6 + i]);
      }
    } else {
      // First-run defaults: count starts at 50, everything else at zero.
      Globals.score = 0;
      Globals.count = 50;
      Globals.index = 0;

      Globals.tiles = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.tiles[i] = 0;
      }

      Globals.cells = new int[3];
      for (int i = 0; i < 3; i++) {
        Globals.cells[i] = 0;
      }
    }
  }

  public final void startApp() throws MIDletStateChangeException {
    if (display.getCurrent() == null) {
      if (canvas == null) {
        canvas = new GameCanvas(this);
      }
      display.setCurrent(canvas);
    }
  }

  protected final void pauseApp() {
    canvas.tickGame();
    saveGameState();
    notifyPaused();
  }

  public final void exit() {
    try {
      destroyApp(false);
      notifyDestroyed();
    } catch (Exception e) {
      System.out.println("*** Exception exiting app ***");
    }
  }
  
  public final void destroyApp(boolean force) throws MIDletStateChangeException {
    // Saved before close because writeRecord needs the store open.
    saveGameState();
    database.close();
  }
  
  private void saveGameState() {
    String saveString =
      Globals.score + "," +
      Globals.count + "," +
      Globals.index + "," +
      Globals.tiles[0] + "," +
      Globals.tiles[1] + "," +
      Globals.tiles[2] + "," +
      Globals.cells[0] + "," +
      Globals.cells[1] + "," +
      Globals.cells[2];

    // The marker goes to record 1 so the constructor accepts record 2 on the next launch.
    database.writeRecord("DatabaseExists", 1);
    database.writeRecord(saveString, 2);
  }
}
