/*
 * Holds the program's shared state in static fields (screen size and navigation, layout metrics,
 * scores, level choices, direction tables and the current UI strings) and provides static helpers
 * for loading images and text resources, splitting and wrapping strings, and drawing random
 * integers. Every member is static, so all callers share the same values. The random generator is
 * created on first use by randomInt, so no setup call is needed.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Globals {
    private static Random random;

    public static int screenWidth;
    public static int screenHeight;
    public static int language;
    public static boolean languageChanged;
    public static int screen;
    public static int nextScreen;
    public static boolean softKeysShown;

    public static int framesPerSecond;
    public static int frameTime;
    public static int offsetX;
    public static int offsetY;
    public static int logoY;

    public static int menuLineSpacing;
    public static int lineSpacing;
    public static int tileSize;
    public static int mapWidth;
    public static int mapHeight;
    public static int selected;

    public static int bestScore;
    public static int repaintY;
    public static int practiceLevel;
    public static int difficulty;

    public static int[] unlockedLevels;
    public static int[] chosenLevels;
    public static Image menuLogo;

    public static final String[] digitLabels = { "1", "2", "3", "4", "5", "6", "7", "8" };
    public static Image[] images;

    /**
     * Paired with DY by index: entry 1 steps x by -1, 2 steps x by +1, 3 steps y by -1 and 4 steps
     * y by +1, while 0 and 5 leave the position unchanged.
     */
    public static final int[] DX = { 0, -1, 1, 0, 0, 0 };
    public static final int[] DY = { 0, 0, 0, -1, 1, 0 };

    public static final String[] languageCodes = { "en", "fr", "de", "es", "it" };

    public static String textNew;
    public static String textContinue;
    public static String textOptions;
    public static String textHelp;
    public static String textExit;
    public static String textBack;
    public static String textYes;
    public static String textNo;
    public static String textLanguage;
    public static String textScore;
    public static String textLevel;
    public static String textLives;
    public static String textPause;
    public static String textRestart;
    public static String textGameOver;
    public static String textWin;
    public static String textLoading;
    public static String textSound;
    public static String textAbout;
    public static String textMenu;

    private Globals() {
        System.out.println("Global contructor called");
    }

    public static Image loadImage(String path) {
        Image result;
        try {
            result = Image.createImage(path);
        } catch (Exception e) {
            result = Image.createImage(20, 1);
            System.out.println("Problem loading " + path + " image.");
        }
        return (result);
    }

    public static String loadFileAsString(String resource, Object owner) {
        try {

            // getResourceAsStream gives null for a missing resource; the read below then throws,
            // and the method prints a message and returns null.
            InputStream inputStream = owner.getClass().getResourceAsStream(resource);
            byte[] data = new byte[1];
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while (inputStream.read(data) != -1) {
                output.write(data[0]);
            }

            inputStream.close();
            // The bytes are decoded with the platform's default character encoding.
            return (output.toString());
        } catch (Exception exception) {
            System.out.println("loadFileAsString - problem loading: " + resource);
        }

        return (null);
    }

    /**
     * Fills every slot of the caller's array and returns that array; pieces beyond its length are
     * dropped. The input needs at least one delimiter, and at least output.length - 1 of them, for
     * the substring bounds to stay in range. Example: "a,b,c" split on "," into three slots gives
     * "a", "b" and "c".
     */
    public static String[] splitString(String input, String delimiter, String[] output) {
        int delimiterLength = delimiter.length();
        int currentPosition = input.indexOf(delimiter);

        output[0] = input.substring(0, currentPosition);

        // Each pass starts just after the previous delimiter and ends at the next one, or at the
        // end of the input when none is left.
        for (int i = 1; i < output.length; i++) {
            int nextPosition;
            int start = currentPosition + delimiterLength;

            if ((nextPosition = input.indexOf(delimiter, start)) == -1) {
                nextPosition = input.length();
            }

            output[i] = input.substring(start, nextPosition);
            currentPosition = nextPosition;
        }

        return (output);
    }

    // Breaks the text into lines at spaces or newlines once the accumulated width exceeds groupWidth
    public static String[] wrapText(String input, int groupWidth, int letterWidth) {
        Vector output = new Vector();
        int length = input.length();
        int start = 0;
        int width = 0;
        int lastBreak = -1;
        int currentPosition = 0;

        while (true) {
            // Example: "ab cd" with groupWidth 2 and letterWidth 1 counts a, b and the space up to
            // width 3. It emits "ab", restarts after the space, and ends with "cd" when the input
            // runs out.
            if (width > groupWidth || currentPosition >= length) {
                // No space or newline since start: the word is cut where the line is full.
                if (lastBreak < start || currentPosition >= length) {
                    lastBreak = currentPosition;
                }

                output.addElement(input.substring(start, lastBreak));

                if (currentPosition >= length) {
                    break;
                }

                // The space or newline at the break point is left out of both lines; a cut word
                // goes on at the cut, with no break in the new line yet.
                if (input.charAt(lastBreak) == ' ' || input.charAt(lastBreak) == '\n') {
                    start = lastBreak + 1;
                } else {
                    start = lastBreak;
                    lastBreak = start - 1;
                }
                currentPosition = start;
                width = 0;
            } else {
                int w;
                char data;

                if ((data = input.charAt(currentPosition)) == '\n') {
                    // A newline counts as a whole line's width, so a following check finds width
                    // past groupWidth and breaks at the newline.
                    w = groupWidth;
                } else {
                    w = letterWidth;
                }

                if (data == ' ' || data == '\n') {
                    lastBreak = currentPosition;
                }

                width += w;
                currentPosition++;
            }
        }

        String[] result = new String[output.size()];

        for (int i = 0; i < output.size(); i++) {
            result[i] = (String) output.elementAt(i);
        }

        return (result);
    }

    private static void initRandom() {
        Date date = new Date();
        random = new Random(date.getTime());
    }

    public static int randomInt(int max) {
        // A zero bound returns 0 without touching the generator, which also avoids a remainder by
        // zero below.
        if (max == 0) {
            return (max);
        }

        // Seeded from the current time in milliseconds, so sequences differ between runs.
        if (random == null) {
            initRandom();
        }

        int result;
        // The remainder takes the sign of nextInt's result, so negatives are flipped and the
        // result lies from 0 to |max| - 1. Example: nextInt -7 with max 5 gives -2, returned as 2.
        if ((result = random.nextInt() % max) < 0) {
            return (-result);
        }

        return (result);
    }
}
