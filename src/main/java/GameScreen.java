/*
 * Runs the playing screen of a block-claiming maze game on MIDP. It scales fixed layouts of
 * rectangular blocks to the screen and builds a grid of wall cells from the current layout. It
 * also keeps an off-screen image of the board, which drawBackground, drawCell and claimBlock paint
 * into. update advances a state machine once per frame: it moves the monkey, the baddies and the
 * freeze effect while PLAYING, and counts down timers in the other states. handleKey steers the
 * same machine through nextState, and paint draws the current state plus a pause popup. loadLevel,
 * reached from startGame, sets up the layout, grid and images that update and paint then read; the
 * best score, unlocked levels and next screen go to Globals when a game ends.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public fields and the static monkey fields are shared with the sprite classes, which receive
 * this instance in their constructors.
 */
public final class GameScreen {
    
    // the playing field: 0 is an empty cell, 1 a wall cell, 2 a corner or junction of walls
    public byte[][] grid;

    // block rectangles {x1, y1, x2, y2} in layout units, scaled to grid cells in the constructor
    public int[][] layoutOne = {
        {0, 0, 3, 5},
        {0, 5, 3, 10},
        {0, 10, 3, 15},
        {3, 0, 6, 5},
        {6, 0, 9, 5},
        {3, 5, 9, 10},
        {3, 10, 9, 15},
        {9, 0, 15, 5},
        {9, 5, 12, 10},
        {12, 5, 15, 10},
        {9, 10, 12, 15},
        {12, 10, 15, 15},
    };
    
    /**
     * Fifteen blocks. The row order is the block index used by blockDone, blockPerimeters and
     * claimBlock, and the last row is where lastOpenBlock starts.
     */
    public int[][] layoutTwo = {
        {0, 0, 3, 3},
        {0, 3, 3, 7},
        {0, 7, 3, 11},
        {0, 11, 3, 15},
        {3, 0, 6, 5},
        {3, 5, 9, 9},
        {3, 9, 9, 13},
        {3, 13, 9, 15},
        {6, 0, 9, 5},
        {9, 0, 15, 3},
        {9, 3, 12, 7},
        {9, 7, 12, 11},
        {9, 11, 12, 15},
        {12, 3, 15, 11},
        {12, 11, 15, 15},
    };
    
    /**
     * Fifteen blocks, including the wide band {3, 5, 12, 9} across the middle.
     */
    public int[][] layoutThree = {
        {0, 0, 3, 3},
        {0, 3, 3, 7},
        {0, 7, 3, 11},
        {0, 11, 3, 15},
        {3, 0, 6, 5},
        {3, 5, 12, 9},
        {3, 9, 6, 13},
        {3, 13, 12, 15},
        {6, 0, 9, 5},
        {9, 0, 12, 5},
        {6, 9, 12, 13},
        {12, 0, 15, 3},
        {12, 3, 15, 7},
        {12, 7, 15, 11},
        {12, 11, 15, 15},
    };
    
    /**
     * Eighteen blocks in five columns of three layout units each.
     */
    public int[][] layoutFour = {
        {0, 0, 3, 6},
        {0, 6, 3, 11},
        {0, 11, 3, 15},
        {3, 0, 6, 2},
        {3, 2, 6, 9},
        {3, 9, 6, 13},
        {3, 13, 6, 15},
        {6, 0, 9, 4},
        {6, 4, 9, 7},
        {6, 7, 9, 11},
        {6, 11, 9, 15},
        {9, 0, 12, 2},
        {9, 2, 12, 9},
        {9, 9, 12, 13},
        {9, 13, 12, 15},
        {12, 0, 15, 6},
        {12, 6, 15, 11},
        {12, 11, 15, 15},
    };
        
    /**
     * Twenty-two blocks, the most of any layout, so this layout sets the length of the block
     * arrays in the constructor.
     */
    public int[][] layoutFive = {
        {0, 0, 3, 3},
        {0, 3, 3, 9},
        {0, 9, 3, 12},
        {0, 12, 3, 15},
        {3, 0, 6, 2},
        {3, 2, 6, 4},
        {3, 4, 6, 7},
        {3, 7, 6, 12},
        {3, 12, 6, 15},
        {6, 0, 9, 4},
        {6, 4, 9, 7},
        {6, 7, 9, 9},
        {6, 9, 9, 15},
        {9, 0, 12, 2},
        {9, 2, 12, 4},
        {9, 4, 12, 7},
        {9, 7, 12, 12},
        {9, 12, 12, 15},
        {12, 0, 15, 3},
        {12, 3, 15, 9},
        {12, 9, 15, 12},
        {12, 12, 15, 15},
        };
    
    /**
     * Fifteen blocks; several span two columns, such as {0, 0, 6, 4} and {9, 11, 15, 15}.
     */
    public int[][] layoutSix = {
        {0, 0, 6, 4},
        {0, 4, 3, 7},
        {0, 7, 3, 12},
        {0, 12, 3, 15},
        {3, 4, 6, 10},
        {3, 10, 6, 15},
        {6, 0, 12, 2},
        {6, 2, 9, 7},
        {6, 7, 9, 13},
        {6, 13, 9, 15},
        {9, 2, 12, 11},
        {9, 11, 15, 15},
        {12, 0, 15, 6},
        {12, 6, 15, 8},
        {12, 8, 15, 11},
    };
    
    /**
     * Sixteen blocks, including the full-width band {0, 6, 15, 9}.
     */
    public int[][] layoutSeven = {
        {0, 0, 3, 3},
        {0, 3, 3, 6},
        {0, 6, 15, 9},
        {0, 9, 6, 12},
        {0, 12, 3, 15},
        {3, 0, 6, 3},
        {3, 3, 6, 6},
        {3, 12, 6, 15},
        {6, 0, 9, 3},
        {6, 3, 9, 6},
        {6, 9, 9, 15},
        {9, 0, 15, 3},
        {9, 3, 15, 6},
        {9, 9, 12, 12},
        {9, 12, 15, 15},
        {12, 9, 15, 12},
    };
    
    /**
     * Seventeen blocks, including the full-height column {6, 0, 9, 15}.
     */
    public int[][] layoutEight = {
        {0, 0, 3, 3},
        {0, 3, 3, 6},
        {0, 6, 6, 9},
        {0, 9, 3, 12},
        {0, 12, 3, 15},
        {3, 0, 6, 3},
        {3, 3, 6, 6},
        {3, 9, 6, 12},
        {3, 12, 6, 15},
        {6, 0, 9, 15},
        {9, 0, 15, 3},
        {9, 3, 12, 6},
        {9, 6, 15, 9},
        {9, 9, 12, 12},
        {9, 12, 15, 15},
        {12, 3, 15, 6},
        {12, 9, 15, 12},
    };
    
    // one layout per level
    public int[][][] layouts = {
    
        layoutOne,
        layoutTwo,
        layoutThree,
        layoutFour,
        layoutFive,
        layoutSix,
        layoutSeven,
        layoutEight,
    };
    
    // the layout of the current level
    public int[][] currentLayout;
    
    // perimeter length of each block of the current layout and how much of it is left,
    // indexed in the same order as the blocks in the layout array
    public int[] blockPerimetersLeft;
    /**
     * Full perimeter in grid cells, set in loadLevel, for example (21 - 0) * 2 + (30 - 0) * 2 =
     * 102 for a block scaled to {0, 0, 21, 30}.
     */
    public int[] blockPerimeters;
    /**
     * Set to true by claimBlock; the search for the next lastOpenBlock skips entries that are
     * true.
     */
    public boolean[] blockDone;
    // the current number of unclaimed blocks in the level
    public int blocksLeft;
    
    /**
     * loadLevel sets it to the last block index, and claimBlock only ever lowers it.
     */
    private int lastOpenBlock; // highest index of a block not yet claimed
    // size in pixels of one grid cell
    public int scaleX = 2;
    public int scaleY = 2;
    
    /**
     * Grid size in cells: one more than the largest scaled layout coordinate, because wall cells
     * sit on both x1 and x2.
     */
    public int rows, cols;
    
    private int topOffset = 0;
    
    /**
     * Used for the HUD, and its height places the blinking message on the picture screens.
     */
    private Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Holds the board between frames: background, walls, highlighted cells and claimed blocks. It
     * is drawn at backX, backY while PLAYING and LEVEL_COMPLETE.
     */
    private Image backBuffer;
    /**
     * Every drawing into backBuffer goes through this context. Methods that narrow its clip set it
     * back to the whole buffer before returning.
     */
    private Graphics backGraphics;

    // the top left corner of the grid in pixels
    public int backX, backY;
    
    // position of the lives left area
    private int hudY;
    /**
     * Ends as the life icon height; paint draws the icons only when hudY + hudGap fits on the
     * screen.
     */
    private int hudGap;
    
    // picture of the current level, revealed in the claimed blocks
    private Image levelImage;
    
    // background image of the level, only held while the background is drawn
    private Image levelIntroImage;
    
    // Other images:
    private Image lifeImage; // icon drawn for each spare life

    // game states:
    private static final int PLAYING = 0;
    /**
     * Non-zero states are left through stateTimer, tick, or a key press in handleKey.
     */
    private static final int LEVEL_INTRO = 1;
    private static final int LEVEL_COMPLETE = 2;
    private static final int LEVEL_PICTURE = 3;
    private static final int GAME_OVER = 4;
    private static final int FINAL_PICTURE = 5;
    private static final int DEATH = 6;
    private static final int LEVEL_UNLOCKED = 7;
    private static final int NEXT_LEVEL = 8;
    private static final int GAME_WON = 9;
    /**
     * A short pause between steps of the LEVEL_UNLOCKED count-up, returning to LEVEL_UNLOCKED
     * after its timer.
     */
    private static final int UNLOCK_DELAY = 12;
    
    // colors used:
    private int wallColor = 0x222222;
    /**
     * drawCell paints wall cells in this color.
     */
    private int highlightColor = 0xFF9900;

    /**
     * Nine entries, one more than the eight layouts, so the levelIndex + 1 read in paint's default
     * case stays in range on the last level.
     */
    private int[] levelColors = {0x006699, 0x006699, 0x006699, 0x006699, 0x006699, 0x006699, 0x006699, 0x006699, 0x006699};
    
    private BitmapFont textRenderer = BitmapFont.instance;


    /**
     * handleKey and update write nextState. update copies it into state at the start of its next
     * call, and paint draws nothing while the two differ.
     */
    private int nextState;
    private int state;
    
    /**
     * Zero-based index into layouts, baddyTypes, levelColors and Globals.digitLabels; it is -1
     * only between startGame and loadLevel in a normal game.
     */
    private int levelIndex;
    /**
     * LEVEL_COMPLETE shows LEVEL_PICTURE while levelIndex < lastLevel, and FINAL_PICTURE
     * otherwise.
     */
    private int lastLevel;
    /**
     * Tested as stateTimer-- == 0, so a value of n lets the state run n + 1 updates before it
     * changes.
     */
    private int stateTimer;
    /**
     * Cycles through 0..20, one step per update, a period of 21. The picture screens show their
     * message while it is below 10.
     */
    private int tick;
    /**
     * Counts tick wraps in LEVEL_COMPLETE; loadLevel sets 1, so the full picture appears on the
     * second wrap.
     */
    private int flashCount;
    /**
     * Pause menu selection: 0 resumes, 1 exits.
     */
    private int pauseChoice;
    private boolean paused;
    private boolean practiceMode;
    /**
     * Zero-based level shown on the LEVEL_UNLOCKED screen, stepped up one at a time until it
     * reaches levelIndex.
     */
    private int shownLevel;
    
    private MonkeySprite hero;
    public static int monkeyX;
    public static int monkeyY;
    public static boolean monkeyHit; // set elsewhere; costs a life on the next update
    /**
     * Starts at 3. The HUD shows lives - 1 icons, one per spare life.
     */
    private int lives;
    
    /**
     * Singular form when lives is 1 or less; set in loadLevel and when a life is lost.
     */
    private String lifeWord;
    private int score;
    /**
     * Number of claims that took the current lastOpenBlock, worth 50 points each at the end of the
     * level.
     */
    private int filledBonus;

    /**
     * Five are created in the constructor, and only the first baddyCount are updated, reset and
     * painted.
     */
    private Baddy[] baddies;
    private int baddyCount;
    
    // contains the number of baddies to spawn at which level:    
    private int[][] baddyTypes = {
        {0, 0, 1},
        {0, 0, 1},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {0, 0, 0, 1, 2},
        {0, 0, 0, 1, 2},
        {0, 0, 1, 2, 2},
    };
    
    /**
     * Cleared by loadLevel; it is public, so other classes can set it.
     */
    public boolean baddiesFrozen;
    public int freezeTimer;
    /**
     * Reset and started by every loadLevel, updated while PLAYING, and painted under the baddies.
     */
    private FreezeEffect freezeEffect;


    public GameScreen() {
        
        // With this layout math, the screen size alone decides cell size, grid size, sprite speed
        // and board position.
        System.out.println("Canvas size = " + Globals.screenWidth + "x" + Globals.screenHeight);
        
        // offset of the board from the top of the screen
        if (Globals.screenHeight - 17 <= 113) {
            topOffset = 0;
        } else {
            topOffset = 17;
        }
        topOffset = 0;
        
        if (Globals.screenWidth >= 240 && Globals.screenWidth < Globals.screenHeight) {
            // large portrait screens get bigger cells
            scaleX = 4;
            scaleY = 4;
        }
        
        // Passed to the monkey, every baddy and the freeze effect.
        int speed;
        // speed is passed to every sprite; screens 96 pixels wide or less get speed 1.
        if (Globals.screenWidth <= 96) {
            speed = 1;
        } else {
            speed = 2;
        }
        
        // find out which item limits us more - X-axis or Y-axis
        int cellsPerUnit;

        // cellsPerUnit is the smaller of the horizontal and vertical factors. It is only printed;
        // the scaling below uses cx and cy separately.
        if (Globals.screenWidth / 16 / scaleX < (Globals.screenHeight - topOffset) / 16 / scaleY) {
            cellsPerUnit = Globals.screenWidth / 16 / scaleX;
        } else {
            cellsPerUnit = (Globals.screenHeight - topOffset) / 16 / scaleY;
        }
        
        System.out.println("cellsPerUnit = " + cellsPerUnit);
           
        // Cells per layout unit on each axis. On a 176x208 screen with scale 2: cx = 176 / 16 / 2
        // = 5 and cy = 208 / 16 / 2 = 6, so the 15-unit square becomes 75 by 90 cells.
        int cx = Globals.screenWidth / 16 / scaleX;
        int cy = (Globals.screenHeight - topOffset) / 16 / scaleY;

        // change layouts according to the screen size
        for (int i = 0; i < layouts.length; i++) {
            // layouts holds the same arrays as layoutOne to layoutEight, so those fields are
            // scaled in place too. x values are multiplied by cx and y values by cy.
            for (int j = 0; j < layouts[i].length; j++) {
                // upscale all values
                layouts[i][j][0] *= cx;
                layouts[i][j][2] *= cx;
                layouts[i][j][1] *= cy;
                layouts[i][j][3] *= cy;
            }
        }

        
        // spread the leftover screen width over the inner walls
        int toFill = Globals.screenWidth - cx * 16 * scaleX;
        
        if (toFill > 0) {
            // Converts the spare pixels to cells, less scaleX. With 176 - 5 * 16 * 2 = 16 spare
            // pixels, ext = 16 / 2 - 2 = 6 cells.
            int ext = (toFill / scaleX) - scaleX;

            for (int i = 0; i < layouts.length; i++) {
                for (int j = 0; j < layouts[i].length; j++) {
                    // Zero x values are skipped so the left edge stays at column 0. Every other x
                    // moves right by ext, so the leftmost blocks widen by ext and the rest shift,
                    // for example 75 becomes 81.
                    if (layouts[i][j][0] > 0) {
                        layouts[i][j][0] += ext;
                    }
                    if (layouts[i][j][2] > 0) {
                        layouts[i][j][2] += ext;
                    }
                }
            }
        }

        rows = 0;
        cols = 0;

        // Each layout has a block ending at (15, 15), so the first layout gives the same extent as
        // any other.
        for (int i = 0; i < layouts[0].length; i++) {
            if (layouts[0][i][2] > cols) {
                cols = layouts[0][i][2];
            }
            if (layouts[0][i][3] > rows) {
                rows = layouts[0][i][3];
            }
        }

        // The largest coordinate is itself a wall cell, so the size is one more. With the numbers
        // above, cols = 81 + 1 = 82 and rows = 90 + 1 = 91.
        rows += 1; // we are zero indexed here
        cols += 1;
        
        System.out.println("totalCols = " + cols + " " + "totalRows = " + rows);
        
        grid = new byte[rows][cols]; // indexed [row][col]

        // size the block arrays for the layout with the most blocks
        int maxPerims = 0;

        // Gives 22, from layoutFive. loadLevel uses only the first currentLayout.length entries.
        for (int i = 0; i < this.layouts.length; i++) {
            if (layouts[i].length > maxPerims) {
                maxPerims = layouts[i].length;
            }
        }

        blockPerimetersLeft = new int[maxPerims];
        blockPerimeters = new int[maxPerims];
        blockDone = new boolean[maxPerims];

        // initialise each map's sprites:
        hero = new MonkeySprite(this, speed);

        // Five evenly spaced pixel x positions across the board. With cols = 82, 82 / 6 = 13 gives
        // 26, 52, 78, 104 and 130 at scale 2.
        int[] spawnPositions = new int[]{cols / 6 * this.scaleX, (cols / 6) * 2 * scaleX, (cols / 6) * 3 * scaleX,
            (cols / 6) * 4 * scaleX, (cols / 6) * 5 * scaleX};
            
        baddyCount = spawnPositions.length;
        baddies = new Baddy[baddyCount];

        for (int i = 0; i < baddyCount; i++) {
            baddies[i] = new Baddy(this, speed, spawnPositions[i]);
        }
        
        // (cols - 1) * scaleX is the pixel x of the last grid column.
        freezeEffect = new FreezeEffect(this, speed, (cols - 1) *  this.scaleX, 3);
        
        // One scaleX by scaleY block of pixels per grid cell: 164x182 in the example above.
        backBuffer = Image.createImage(cols * scaleX, rows * scaleY);
        backGraphics = backBuffer.getGraphics();
        System.out.println("Back Buffer size = " + backBuffer.getWidth() + "x" + backBuffer.getHeight());

        // centre the grid on the screen
        backX = (Globals.screenWidth - backBuffer.getWidth()) / 2;
        backY = (Globals.screenHeight - backBuffer.getHeight()) / 2;

        System.out.println("backX = " + backX + " " + "backY = " + backY);

        // keep the grid below the top offset
        if (backY < topOffset) {
            backY = topOffset;
        }

        // The example gives backX = (176 - 164) / 2 = 6 and backY = (208 - 182) / 2 = 13, so
        // hudSpaceRemaining = 8 and hudGap = 5, which is replaced below.
        int hudSpaceRemaining = backY - 3 - 2;

        if (hudSpaceRemaining > 5) {
            hudGap = 5;
        } else {
            hudGap = hudSpaceRemaining;
        }
        
        // The life icons go 3 pixels below the board: 13 + 182 + 3 = 198 in the example.
        hudY = backY + backBuffer.getHeight() + 3;
        
        // The indexes 0..2 match the values in baddyTypes that loadLevel passes to setImageIndex.
        Globals.images = new Image[3];
        Globals.images[0] = Globals.loadImage("/baddy1.png");
        Globals.images[1] = Globals.loadImage("/baddy2.png");
        Globals.images[2] = Globals.loadImage("/baddy3.png");

        lifeImage = Globals.loadImage("/life.png");
        
        // paint can then check that a whole icon fits between hudY and the bottom of the screen.
        hudGap = lifeImage.getHeight();
        
        // nextState equals state here, so paint can draw before the first update.
        state = LEVEL_INTRO;
        nextState = state;
        paused = false;

    }

    public final void startGame() {

        // A call while paused only clears the flag, keeping the level, score, lives and board.
        if (paused) {
            paused = false;
        } else {

            if (Globals.practiceLevel != -1) { // practice mode
                practiceMode = true;
            } else {
                practiceMode = false;
            }
            
            if (practiceMode) {
                // For example, practiceLevel 3 gives levelIndex 2 and lastLevel 2. loadLevel then
                // raises levelIndex to 3, so levelIndex is above lastLevel and LEVEL_COMPLETE
                // always goes to FINAL_PICTURE.
                levelIndex = Globals.practiceLevel - 1;
                lastLevel = levelIndex;
                System.out.println("Practise mode");
            } else { // normal game mode -> load level one, the rest will progress
                levelIndex = -1;
                lastLevel = layouts.length - 1;
                System.out.println("Normal mode");
            }

            // A new game resets lives and score; the level, grid and sprites are rebuilt by
            // loadLevel.
            lives = 3;
            pauseChoice = 0;
            score = 0;
            shownLevel = 0;
            loadLevel();
        }

    }

    private void loadLevel() {

        // show the level intro first
        nextState = LEVEL_INTRO;
        // 60 gives 61 updates of intro, unless a key sets stateTimer to 0 first.
        flashCount = 1;
        stateTimer = 60;
        tick = 0;
        filledBonus = 0;
        baddiesFrozen = false;
        
        if (lives > 1) {
            lifeWord = "lives";
        } else {
            lifeWord = "life";
        }
        
        // levelIndex is advanced before use, so callers set it to one below the level to load. -1
        // starts a normal game at the first layout, and practice mode ends up on
        // layouts[Globals.practiceLevel].
        levelIndex++;
        // blocksLeft counts down in claimBlock, and reaching 0 ends the level in update.
        currentLayout = null;
        currentLayout = layouts[levelIndex];
        blocksLeft = currentLayout.length;
        lastOpenBlock = blocksLeft - 1;

        // initialize the perimeters block:
        for (int i = 0; i < blocksLeft; i++) {

            // The walls run from x1 to x2 and y1 to y2, so the perimeter uses the coordinate
            // differences. For example, {0, 0, 21, 30} gives 21 * 2 + 30 * 2 = 102.
            blockPerimeters[i] = (currentLayout[i][2] - currentLayout[i][0]) * 2 + (currentLayout[i][3] - currentLayout[i][1]) * 2;
            blockPerimetersLeft[i] = blockPerimeters[i];

            blockDone[i] = false;
        }

        // clear the playing field:
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // The whole grid is cleared because blocks of the previous layout may have put
                // walls where this layout has none.
                grid[i][j] = 0;

            }
        }

        // Each block marks cells x1..x2-1 on rows y1 and y2, and y1..y2-1 on columns x1 and x2.
        // Shared edges are marked twice, which is harmless. The outer bottom-right corner cell is
        // never reached, so it is set explicitly below.
        for (int i = 0; i < blocksLeft; i++) {

            int x1 = currentLayout[i][0];
            int y1 = currentLayout[i][1];
            int x2 = currentLayout[i][2];
            int y2 = currentLayout[i][3];

            for (int j = x1; j < x2; j++) { // horizontal edges
                grid[y1][j] = 1;
                grid[y2][j] = 1;
            }

            for (int j = y1; j < y2; j++) { // vertical edges
                grid[j][x1] = 1;
                grid[j][x2] = 1;
            }

        }

        // top left:
        grid[0][0] = 2;
        // top right:
        grid[0][cols - 1] = 2;
        // bot left:
        grid[rows - 1][0] = 2;
        // bot right:
        grid[(rows - 1)][cols - 1] = 2;

        // mark every cell with more than two wall neighbours as a junction
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Cells inside a straight wall have two non-empty neighbours, and T and cross
                // meetings have three or four. An outer corner has only two, which is why the four
                // corners are set to 2 beforehand. Any non-zero cell counts, and the grid is
                // updated in place.
                int wallNeighbours = 0;
                // count the wall neighbours of this cell
                int k = i - 1;

                if (k >= 0) {
                    if (grid[k][j] != 0) {
                        wallNeighbours++;
                    }
                }
                
                k = j + 1;

                if (k < cols) {
                    if (grid[i][k] != 0) {
                        wallNeighbours++;
                    }
                }
                
                k = i + 1;

                if (k < rows) {
                    if (grid[k][j] != 0) {
                        wallNeighbours++;
                    }
                }
                
                k = j - 1;

                if (k >= 0) {
                    if (grid[i][k] != 0) {
                        wallNeighbours++;
                    }
                }

                if (wallNeighbours > 2) {
                    grid[i][j] = 2;
                }
            }
        }

        // re-position the sprites:
        hero.reset();
        // One baddy is active per entry in the level's baddyTypes row. No row has more than the
        // five baddies made in the constructor.
        baddyCount = this.baddyTypes[levelIndex].length;

        // Only the first baddyCount baddies are set up; the rest keep their old state and are
        // skipped by update and paint.
        for (int i = 0; i < baddyCount; i++) {
            baddies[i].setImageIndex(this.baddyTypes[levelIndex][i]);
            baddies[i].reset();
        }
        
        // The freeze effect restarts on every level, but not after a death.
        freezeEffect.reset();
        freezeEffect.start();
        
        levelImage = null;
        drawBackground();

        // drawBackground never sets levelImage, so this load runs on every call. The name comes
        // from Globals.digitLabels at levelIndex.
        if (levelImage == null) {
            levelImage = Globals.loadImage("/" + Globals.digitLabels[levelIndex] + ".png");
        }
        
    }

    /**
     * Rebuilds the whole back buffer for a new level: the level color, the background image
     * centered on the board, then a wallColor square for every non-zero grid cell. It must run
     * after the grid is filled.
     */
    private void drawBackground() {
        backGraphics.setColor(levelColors[levelIndex]);
        backGraphics.fillRect(0, 0, cols * scaleX, rows * scaleY);
        // The name is the one-based level number plus "b", for example "/1b.png" for levelIndex 0.
        // The image is dropped again once drawn.
        levelIntroImage = Globals.loadImage("/" + (levelIndex + 1) + "b.png");
        backGraphics.drawImage(levelIntroImage, backBuffer.getWidth() / 2, backBuffer.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        levelIntroImage = null;
        
        for (int y = 0; y < rows; y++) { 
            for (int x = 0; x < cols; x++) {
                // every grid cell covers scaleX x scaleY pixels
                if (grid[y][x] != 0) {
                    int cx = x * scaleX;
                    int cy = y * scaleY;
                    // The clip limits each fill to one cell; both wall (1) and junction (2) cells
                    // pass the check below.
                    backGraphics.setClip(cx, cy, scaleX, scaleY);

                    if (grid[y][x] > 0) {
                        // wall cell:
                        backGraphics.setColor(wallColor);
                        backGraphics.fillRect(cx, cy, scaleX, scaleY);
                    }
                    
                }
            }

        }
        
        // Restored so later drawing into the back buffer is not limited to the last cell.
        backGraphics.setClip(0, 0, cols * scaleX, rows * scaleY);
    }

    /**
     * Repaints one grid cell of the back buffer in highlightColor, only if the cell is a wall or a
     * junction; empty cells are left as they are. The change stays on the board until
     * drawBackground runs again.
     */
    public final void drawCell(int row, int col) {
        int cellX = col * scaleX;
        int cellY = row * scaleY;

        if (grid[row][col] > 0) {
            // wall cell:
            backGraphics.setColor(highlightColor);
            backGraphics.fillRect(cellX, cellY, scaleX, scaleY);
        }
    }

    // "claim" a block for the monkey. The input is the layout cell index of the block
    public final void claimBlock(int index) {

        // fill the inside of the block, leaving its walls
        int x = currentLayout[index][0] * scaleX + scaleX;
        int y = currentLayout[index][1] * scaleY + scaleY;
        // The rectangle starts one cell inside x1 and y1 and stops at the start of the x2 and y2
        // wall cells, so the walls stay visible. For {0, 0, 21, 30} at scale 2: x = 2, y = 2, w =
        // 40, h = 58, filling pixels 2..41, and the wall at column 21 starts at pixel 42.
        int w = (currentLayout[index][2] - currentLayout[index][0]) * scaleX - scaleX;
        int h = (currentLayout[index][3] - currentLayout[index][1]) * scaleY - scaleY;
        backGraphics.setClip(x, y, w, h);

        // With one-pixel cells the block is filled with the color 255, with no picture.
        if (scaleX == 1) {
            backGraphics.setColor(255);
            backGraphics.fillRect(x, y, w, h);
        } else {
            // The picture is anchored at the buffer's horizontal center and at -backY, which
            // matches where paint draws it on the screen in LEVEL_PICTURE. Each claimed block
            // therefore shows its own part of the full picture, cut to the clip set above.
            backGraphics.setColor(16777215); //0xffffff
            backGraphics.fillRect(x, y, w, h);
            // reveal the level picture inside the block:
            backGraphics.drawImage(levelImage, backBuffer.getWidth() / 2, -backY, Graphics.HCENTER | Graphics.TOP);
        }

        // There is no check for a block already claimed; each call lowers blocksLeft and adds 20
        // points.
        blockDone[index] = true;
        blocksLeft--;
        score += 20;

        // claimed the highest open block: count it for the bonus and find the next open one
        if (index == lastOpenBlock) {
            filledBonus++; // added to the score when the level ends
            
            // Searches downward for the next unclaimed block. For example, with 12 blocks and
            // block 10 already claimed, claiming 11 adds one bonus and moves lastOpenBlock to 9.
            // If every lower block is claimed, lastOpenBlock stays put.
            for (int i = lastOpenBlock - 1; i >= 0; i--) {
                if (!blockDone[i]) {
                    lastOpenBlock = i;
                    break;
                }
            }
        }

        // Restores the full-buffer clip narrowed above.
        backGraphics.setClip(0, 0, cols * scaleX, rows * scaleY);
    }
    
    /**
     * Opens the pause menu on its first entry, also from the PLAYING keys 7 and 8. While paused,
     * update only cycles tick.
     */
    public final void pause() {
        pauseChoice = 0;
        paused = true;
        Globals.nextScreen = 8;
    }

    /**
     * Only sets the next screen; paused is cleared when startGame runs again.
     */
    private static void resumeGame() {
        Globals.nextScreen = 2;
    }

    /**
     * Ends the game: it saves the best score and level progress to Globals and picks the next
     * screen (9 after a practice game that was not paused, 1 otherwise).
     */
    private void exitGame() {
        levelImage = null;
        // Resetting practiceLevel makes the next startGame a normal game.
        Globals.practiceLevel = -1;

        // The score kept here already includes any end-of-level bonuses added in update.
        if (score > Globals.bestScore) {
            Globals.bestScore = score;
        }

        // Records the highest level index reached for slot Globals.difficulty. Practice runs and
        // the first level never change it.
        if (!practiceMode && levelIndex > 0) { // not in first level

            // Keeps the highest value, so playing a lower level never lowers the saved progress.
            if (levelIndex > Globals.unlockedLevels[Globals.difficulty]) {
                Globals.unlockedLevels[Globals.difficulty] = levelIndex;
            }
        }

        if (paused) {
            Globals.nextScreen = 1;
        } else if (practiceMode) {
            Globals.nextScreen = 9;
        } else {
            Globals.nextScreen = 1;
        }

        paused = false;
        System.out.println("Unload game called");
    }

    public final void handleKey(int key) {

        if (paused) {
            // pause menu: 3 and 4 move the selection, 5 and 6 choose
            if (key == 3) {
                pauseChoice--;

                if (pauseChoice < 0) {
                    pauseChoice = 1;
                }
            } else if (key == 4) {
                pauseChoice++;

                if (pauseChoice > 1) {
                    pauseChoice = 0;
                }
            } else if (key == 5 || key == 6) {

                // Keys 5 and 6 run the selected entry, and key 8 resumes directly.
                if (pauseChoice == 0) {
                    resumeGame();
                } else {
                    exitGame();
                }

            } else if (key == 8) {
                resumeGame();
            }

        } else if (key == 8) {
            pause();
        } else if (key == 7) {
            pause();
        } else {
            // Keys 7 and 8 are handled above, so the state keys here never pause.
            switch (state) {
                case PLAYING:

                    // Keys up to 5 go to the monkey, so the same codes steer it in play and choose
                    // entries in the pause menu.
                    if (key <= 5) {
                        hero.setDirection(key);
                    }
                    break;
                // Setting 0 makes the next update's stateTimer-- == 0 test pass, so the intro ends
                // on that update.
                case LEVEL_INTRO:
                    // skip the intro
                    stateTimer = 0;
                    break;
                case LEVEL_COMPLETE:
                    break;
                case LEVEL_PICTURE:
                    // Timer 1 lets the state run two updates before NEXT_LEVEL loads the next
                    // level. Practice mode goes to GAME_OVER instead, which exits.
                    if (practiceMode) {
                        stateTimer = 60;
                        nextState = GAME_OVER;
                    } else {
                        stateTimer = 1;
                        nextState = NEXT_LEVEL;
                    }
                    break;
                // These states all end on the next update when a key is pressed.
                case GAME_OVER:
                case LEVEL_UNLOCKED:
                case NEXT_LEVEL:
                case GAME_WON:
                    stateTimer = 0;
                    break;
                case FINAL_PICTURE:
                    // Outside practice, a key leads through GAME_WON, which adds the final bonus
                    // before GAME_OVER.
                    if (practiceMode) {
                        stateTimer = 60;
                        nextState = GAME_OVER;
                    } else {
                        stateTimer = 1;
                        nextState = GAME_WON;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Called once per frame. The nextState copy at the top means a change requested by handleKey
     * or an earlier update takes effect here, and the new state's case runs in the same call.
     */
    public final void update() {

        if (paused) {

            // Keeps the blink cycle running while everything else is frozen.
            if (tick++ >= 20) {
                tick = 0;
            }

            return;
        }

        if (nextState != state) {
            state = nextState;
        }

        switch (state) {

            case PLAYING:
                
                // A hit skips moving the sprites for this update. Losing the last life goes to
                // GAME_OVER, and any other loss goes to DEATH; both last 41 updates.
                if (monkeyHit) {
                    monkeyHit = false;
                    lives--;
                    if (lives == 0) {
                        stateTimer = 40;
                        nextState = GAME_OVER;
                    } else {
                        nextState = DEATH;
                        stateTimer = 40;

                        if (lives > 1) {
                            lifeWord = "lives";
                        } else {
                            lifeWord = "life";
                        }
                    }
                    
                } else {
                    // The monkey moves before the baddies, so each baddy's update sees the
                    // monkey's new position.
                    hero.move();
                    
                    for (int i = 0; i < baddyCount; i++) {
                        baddies[i].update();
                    }
                    
                    freezeEffect.update();
                }
                
                // Tested after the hit check, so on an update where the last block is claimed this
                // request replaces GAME_OVER or DEATH.
                if (blocksLeft == 0) {
                    nextState = LEVEL_COMPLETE;
                }
                
                // The tick carried over here is where LEVEL_COMPLETE starts counting.
                if (tick++ >= 20) {
                    tick = 0;
                }

                break;

            case LEVEL_INTRO:
                // Ends the intro once the timer set in loadLevel, or reset by a key, runs out.
                if (stateTimer-- == 0) {
                    nextState = PLAYING;
                }
                break;
                
            case LEVEL_COMPLETE:

                if (tick++ >= 20) {
                    // Each tick wrap lowers flashCount by one; with flashCount 1, the picture
                    // appears on the second wrap.
                    tick = 0;

                    // when the count runs out, show the whole level picture on the board
                    if (flashCount-- == 0) {
                        // Overwrites the whole back buffer with the full level picture, so the
                        // claimed blocks no longer show alone.
                        backGraphics.setColor(0xffffff);
                        backGraphics.fillRect(0, 0, cols * scaleX, rows * scaleY);
                        backGraphics.drawImage(levelImage, -backX, -backY, Graphics.TOP | Graphics.LEFT);
                        // In practice mode levelIndex is above lastLevel, so this is always
                        // FINAL_PICTURE.
                        if (levelIndex < lastLevel) {
                            nextState = LEVEL_PICTURE;
                        } else {
                            nextState = FINAL_PICTURE;
                        }
                        
                    }
                }

                break;

            // These states wait for a key in handleKey and only drive the blinking text here.
            case LEVEL_PICTURE:
            case FINAL_PICTURE:
                if (tick++ >= 20) {
                    tick = 0;
                }
                break;
        
            case GAME_OVER:

                // The unlock check reads the saved progress before exitGame raises it. Level 0 and
                // practice games never show LEVEL_UNLOCKED.
                if (stateTimer-- == 0) {
                    if (practiceMode) {
                        exitGame();
                    } else if (levelIndex > Globals.unlockedLevels[Globals.difficulty] && levelIndex > 0) {
                        // a new level has been reached
                        nextState = LEVEL_UNLOCKED;
                        stateTimer = 60;
                        // Starts the count-up at the first level not yet saved. For example, with
                        // progress 2 and levelIndex 5, shownLevel becomes 3.
                        shownLevel = Globals.unlockedLevels[Globals.difficulty] + 1;
                    } else {
                        exitGame();
                    }
                }
                break;
                
            case DEATH:
                // After the death screen, the monkey and the active baddies return to their start
                // positions. Claimed blocks, the freeze effect and the board stay as they are.
                if (stateTimer-- == 0) {
                    nextState = PLAYING;
                    hero.reset();
                    
                    for (int i = 0; i < baddyCount; i++) {
                        baddies[i].reset();
                    }
                    
                }
                break;
            
            case LEVEL_UNLOCKED:
                if (stateTimer-- == 0) {
                    // Continuing the example, shownLevel goes 3, 4, 5 with a 7-update UNLOCK_DELAY
                    // between screens. It exits once shownLevel reaches levelIndex.
                    if (shownLevel < levelIndex) {
                        shownLevel++;
                        nextState = UNLOCK_DELAY;
                        stateTimer = 6;
                    } else {
                        exitGame();
                    }
                }
                break;
            
            case NEXT_LEVEL:
                if (stateTimer-- == 0) {
                    // The bonus is 50 per filledBonus claim plus 50 per life left, for example 3
                    // claims and 2 lives give 250. loadLevel then moves levelIndex on by one.
                    score += (filledBonus * 50) + (lives * 50);
                    loadLevel();
                }
                
                break;
            
            case GAME_WON:

                // The same bonus as between levels. GAME_OVER then shows textWin, because lives is
                // above 0 and practice mode is off.
                if (stateTimer-- == 0) {
                    score += (filledBonus * 50) + (lives * 50);
                    stateTimer = 40;
                    nextState = GAME_OVER;
                }

                break;
    
            case UNLOCK_DELAY:
            
                // 7 updates pass before returning to LEVEL_UNLOCKED with a 41-update timer.
                if (stateTimer-- == 0) {
                    nextState = LEVEL_UNLOCKED;
                    stateTimer = 40;
                }
                
                break;

            default:
                break;
        }
        
    }

    // don't paint unless the next state matches the current state
    public final void paint(Graphics g) {

        // Skips frames between a state change request and the update that applies it, so a
        // half-switched state is never drawn.
        if (nextState != state) {
            return;
        }
        
        g.setColor(levelColors[levelIndex]);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setFont(hudFont);
        
        switch (state) {

            case PLAYING:
                
                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                
                // Icons are 14 pixels apart from the board's left edge; lives 3 draws two.
                if (hudY + hudGap < Globals.screenHeight) {
                    for (int i = 0; i < lives - 1; i++) {
                        g.drawImage(lifeImage, backX + 14 * i, hudY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                g.drawImage(backBuffer, backX, backY, Graphics.TOP | Graphics.LEFT);

                // Drawn in this order so the baddies cover the freeze effect and the monkey is on
                // top of everything.
                freezeEffect.paint(g);

                for (int i = 0; i < baddyCount; i++) {
                    baddies[i].paint(g);
                }
                
                hero.paint(g);
                break;

            case LEVEL_INTRO: {
                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                g.setColor(16777215);
                g.setFont(hudFont);
                // Globals.textPause followed by the one-based level number.
                textRenderer.drawTextCentered(g, Globals.textPause + " " + (levelIndex + 1), Globals.screenWidth / 2, Globals.screenHeight / 3, 0);
                break;
            }

            case LEVEL_COMPLETE:
                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                
                if (hudY + hudGap < Globals.screenHeight) {
                    for (int i = 0; i < lives - 1; i++) {
                        g.drawImage(lifeImage, backX + 14 * i, hudY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The white fill shows through anywhere the back buffer image does not cover.
                g.setColor(16777215);
                g.fillRect(backX, backY, backBuffer.getWidth(), backBuffer.getHeight());
                g.drawImage(backBuffer, backX, backY, Graphics.TOP | Graphics.LEFT);

                break;

            case LEVEL_PICTURE:
            case FINAL_PICTURE:

                g.setColor(16777215);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                // The picture's center lines up with the board's center, matching the anchor
                // claimBlock uses for the revealed parts.
                g.drawImage(levelImage, backX + backBuffer.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);

                // blinking text with a one pixel shadow
                if (tick < 10) {
                    // The message sits two font heights above the bottom of the screen and shows
                    // on ticks 0..9 of each 21-tick cycle.
                    int msgY = Globals.screenHeight - ((hudFont.getHeight() * 2));

                    // Drawn twice: style 1 at the point, then style 0 one pixel up and left on top
                    // of it.
                    textRenderer.drawTextCentered(g, Globals.textLanguage, Globals.screenWidth / 2, msgY, 1);    
                    textRenderer.drawTextCentered(g, Globals.textLanguage, (Globals.screenWidth / 2) - 1, msgY - 1, 0);

                }

                break;

            case GAME_OVER:

                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                g.setColor(16777215);
                g.setFont(hudFont);
            // The order of tests matters: a game ended by losing every life shows textBack even in
            // practice mode.
            if (lives <= 0) {
                // out of lives
                textRenderer.drawTextCentered(g, Globals.textBack, Globals.screenWidth / 2, Globals.screenHeight / 3, 0);

            } else if (practiceMode) {
                // completed the practice level
                textRenderer.drawTextCentered(g, Globals.textGameOver, Globals.screenWidth / 2, Globals.screenHeight / 3, 0);

            } else {
                // completed the game in normal mode
                textRenderer.drawTextCentered(g, Globals.textWin, Globals.screenWidth / 2, Globals.screenHeight / 3, 0);
            }
            break;

            case DEATH:
                // lifeWord was chosen when the life was lost, so the text reads for example "1
                // life left".
                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                g.setColor(16777215);
                g.setFont(hudFont);
                // select the correct form of the word life here:
                textRenderer.drawTextCentered(g, lives + " " + lifeWord + " left", Globals.screenWidth / 2, Globals.screenHeight / 3, 0);
                break;

            case LEVEL_UNLOCKED: {
                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                g.setColor(16777215);
                g.setFont(hudFont);
                // The unlocked level line sits 10 pixels below the top third, and the second line
                // one text line plus Globals.lineSpacing below it.
                int yPos = Globals.screenHeight / 3;
                int lineSpacing = textRenderer.charHeight + Globals.lineSpacing;
                yPos += 10;
            textRenderer.drawTextCentered(g, Globals.textPause + " " + (shownLevel + 1) + " " + Globals.textRestart, Globals.screenWidth / 2, yPos, 0);
            textRenderer.drawTextCentered(g, Globals.textLoading, Globals.screenWidth / 2, yPos + lineSpacing, 0);
            break;
            }

            case UNLOCK_DELAY:

                g.setColor(levelColors[levelIndex]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                break;

            default:
                
                // Reached by no state named here; levelColors has a spare last entry, so this
                // index stays in range.
                g.setColor(levelColors[levelIndex + 1]);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                break;

        }

        // Resets the clip so the popup is not cut by any clip left by the drawing above.
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        
        //pause popup should always be drawn here
        if (paused) {
            
            // The box is two thirds of the screen wide and six lines tall, centered on both axes.
            int lineHeight = textRenderer.charHeight + Globals.menuLineSpacing;
            int boxWidth = (Globals.screenWidth / 3) * 2;
            int boxHeight = lineHeight * 6;
            
            int x = (Globals.screenWidth - boxWidth) / 2;
            int y = (Globals.screenHeight - boxHeight) / 2; 
            
            // cy is the box's top edge; the title is drawn one line below it and the two entries
            // from three lines below it.
            int cx = (Globals.screenWidth / 2);
            int cy = (Globals.screenHeight - boxHeight) / 2;
            g.setColor(0xFFFFFF);
            
            // drawRect covers one pixel more than its width and height, so the outline frames the
            // white fill.
            g.fillRect(x, y, boxWidth, boxHeight);
            g.setColor(0x000000);
            g.drawRect(x, y, boxWidth, boxHeight);

            // highlight color of the selected entry
            g.setColor(0xED1C24);
            
            y = cy + lineHeight;
            textRenderer.drawTextCentered(g, Globals.textScore, cx, y, 1);
            
            y += (lineHeight * 2);
            
            // Entry 0 leads to resumeGame and entry 1 to exitGame, matching handleKey. The bar
            // is filled first so the selected text is drawn over it.
            if (pauseChoice == 0) {
                // The highlight bar spans the box inside the outline, from 2 pixels above the text
                // line; the selected entry uses style 0 and the other uses style 1.
                g.fillRect(x + 1, y - 2, boxWidth - 1, textRenderer.charHeight);
                textRenderer.drawTextCentered(g, Globals.textLevel, cx, y, 0);
                y += lineHeight;
                textRenderer.drawTextCentered(g, Globals.textLives, cx, y, 1);
            } else {
                textRenderer.drawTextCentered(g, Globals.textLevel, cx, y, 1);
                y += lineHeight;
                g.fillRect(x + 1, y - 2, boxWidth - 1, textRenderer.charHeight);
                textRenderer.drawTextCentered(g, Globals.textLives, cx, y, 0);
            }
                
        }
        
    }
    
}
