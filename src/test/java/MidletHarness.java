/*
 * Base class for the tests. It boots GameMIDlet in MicroEmulator's headless host, keeps the MIDlet
 * and its canvas, and then drives the game by calling keyPressed directly and polling conditions
 * until they hold. Private game state is read by reflection. After each test the app is ended, so
 * the next boot starts from a fresh MIDlet.
 */
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots GameMIDlet in MicroEmulator's headless host and presses keys on its canvas. */
public abstract class MidletHarness {
    /**
     * These key codes are passed straight to the canvas's keyPressed.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** GameScreen's states. */
    static final int PLAYING = 0, LEVEL_INTRO = 1, LEVEL_PICTURE = 3, GAME_OVER = 4, FINAL_PICTURE = 5,
            DEATH = 6, LEVEL_UNLOCKED = 7;

    protected GameMIDlet midlet;
    protected GameCanvas canvas;

    protected void boot(String... extraArgs) throws Exception {
        // Extra options go first, then the class loader option, and the MIDlet class name comes
        // last.
        String[] args = new String[extraArgs.length + 3];
        System.arraycopy(extraArgs, 0, args, 0, extraArgs.length);
        // With the system class loader, the game's classes are the ones on the test classpath, so
        // tests can read and set statics such as Globals and GameScreen.monkeyHit.
        args[extraArgs.length] = "--appclassloader";
        args[extraArgs.length + 1] = "system";
        args[extraArgs.length + 2] = "GameMIDlet";
        Headless.main(args);
        // The boot is only complete once the current MIDlet is a GameMIDlet and its display shows
        // a GameCanvas.
        waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Boots and presses fire through the splash logos until the main menu shows. */
    protected void bootToMenu(String... extraArgs) throws Exception {
        boot(extraArgs);
        for (int i = 0; i < 3; i++) {
            int logo = i;
            // The wait also ends if the menu already shows, so a logo that moves on by itself does
            // not stall the loop.
            waitFor("splash logo " + logo, () -> logoIndex() == logo || Globals.screen == 1);
            key(FIRE);
        }
        waitForScreen(1);
    }

    private int logoIndex() throws Exception {
        return (Integer) field(field(canvas, "splash"), "logoIndex");
    }

    @After
    public void quitApp() throws Exception {
        // The app is only quit if this test's MIDlet is still the current one, for example when a
        // test has not already quit from the menu.
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            canvas.handleAction(9);
            waitForExit();
        }
    }

    protected void waitForExit() throws Exception {
        waitFor("the MIDlet to exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    protected void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        // Sleeping three frame times lets the game loop act on the key before the next step.
        Thread.sleep(3 * Globals.frameTime);
    }

    protected void waitForScreen(int screen) throws Exception {
        // Both fields must match, so the wait ends only after any screen change has finished.
        waitFor("screen " + screen, () -> Globals.screen == screen && Globals.nextScreen == screen);
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each wait gives up after 20 seconds, checking the condition every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    protected void quitFromMenu() throws Exception {
        key(RIGHT_SOFT);
        waitForExit();
    }

    /** Reads a record of the game's store. */
    static String record(int id) throws Exception {
        // The store is opened without being created, so reading before any save fails. Record ids
        // start at 1.
        RecordStore store = RecordStore.openRecordStore("test_db", false);
        try {
            return new String(store.getRecord(id));
        } finally {
            store.closeRecordStore();
        }
    }

    protected GameScreen game() throws Exception {
        return (GameScreen) field(canvas, "game");
    }

    /** Chooses new game on the menu and waits for the first level's intro. */
    protected GameScreen startNewGame() throws Exception {
        bootToMenu();
        key(FIRE);
        waitForScreen(2);
        GameScreen game = game();
        waitFor("the level intro", () -> intField(game, "state") == LEVEL_INTRO);
        return game;
    }

    protected void skipIntro(GameScreen game) throws Exception {
        key(FIRE);
        waitFor("play", () -> intField(game, "state") == PLAYING);
    }

    /** Claims every block of the level through the game's own claimBlock, as the monkey does. */
    protected static void claimAllBlocks(GameScreen game) {
        for (int i = 0; i < game.currentLayout.length; i++) {
            game.claimBlock(i);
        }
    }

    protected static int intField(Object owner, String name) throws Exception {
        // The value is unboxed as an Integer, so a field of another type throws
        // ClassCastException.
        return (Integer) field(owner, name);
    }

    /** Reads a private field of the running game. */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on the owner's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
