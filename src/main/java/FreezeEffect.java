import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Waits in SPAWNING, then moves cell to cell from (startX, 0) until it comes within two cells of
 * the monkey, then sets baddiesFrozen and counts freezeTimer down in POPPING. REMOVEME has no
 * case, so update() does nothing more once it is reached.
 */
public final class FreezeEffect {
    private int rangeX;          // Max distance on x-axis before reaching the monkey
    private int rangeY;          // Max distance on y-axis before reaching the monkey
    private int x;               // X position relative to maze image
    private int y;               // Y position relative to maze image
    private int tileX;           // X position relative to grid
    private int tileY;           // Y position relative to grid
    private int direction;       // Current direction
    private int imageSize;       // Width/height of image
    private int halfSize;        // imageSize/2
    private static final int FALLING = 1;
    private static final int POPPING = 2;
    private static final int SPAWNING = 0;
    private static final int REMOVEME = 3;
    private int frame;           // Current frame in animation loop
    private int speed;           // Movement speed
    private GameScreen game;     // The game object
    private Image image;
    private byte state;
    private byte nextState;
    private int timer;
    private int startX;  // Starting x position

    /**
     * startPixelX becomes the starting x pixel position used by start().
     */
    public FreezeEffect(GameScreen game, int speed, int startPixelX, int points) {
        // Store references and info.
        this.game = game;
        this.speed = speed;
        startX = startPixelX;

        // Load the image.
        image = Globals.loadImage("/freeze.png");
    }

    public final void reset() {
        state = SPAWNING;
        nextState = state;
        // Spawn delay in update() calls. The post-decrement check in update() fires one call after
        // the timer reaches zero.
        timer = 200 + Globals.randomInt(5) * 20;
    }

    public final void start() {
        // On with the motion!
        direction = 1;

        // Synchronize pixel and tile coordinates.
        x = startX;
        y = 0;
        tileX = x/game.scaleX;
        tileY = y/game.scaleY;
        // Reach range is two cells in each direction
        rangeX = 2*game.scaleX;
        rangeY = 2*game.scaleY;
        imageSize = image.getWidth();
        halfSize = imageSize/2;
        frame = 0;
    }

    public final void update() {
        // Update state.
        if (nextState != state)
            state = nextState;

        // Remove when requested.
        if (GameScreen.monkeyHit) {
            game.baddiesFrozen = false;
            nextState = REMOVEME;
        }

        // Determine behaviour based on state.
        switch (state) {
            // *** SPAWNING ***
            case SPAWNING:
                if (timer-- == 0)
                    nextState = FALLING;
                return;

            // *** FALLING ***
            case FALLING:

                // Every cell...
                if (x%game.scaleX == 0 && y%game.scaleY == 0) {
                    // Center position in cell.
                    tileX = x/game.scaleX;
                    tileY = y/game.scaleY;

                    if (game.grid[tileY][tileX] == 2 || game.grid[tileY][tileX] == 4) {
                        // Try to take another turn.
                        pickDirection(1, 4);
                    }

                }

                // Check whether the monkey has been reached
                int pixelDiffX = x-GameScreen.monkeyX;
                int pixelDiffY = y-GameScreen.monkeyY;
                if (pixelDiffX < 0) pixelDiffX *= -1;
                if (pixelDiffY < 0) pixelDiffY *= -1;
                // Strict comparison: with scaleX 8, rangeX is 16, so a distance of 15 hits and 16
                // does not.
                if (pixelDiffX < rangeX && pixelDiffY < rangeY) {
                    // Monkey reached. Change state to POPPING
                    nextState = POPPING;
                    timer = 200;
                    game.baddiesFrozen = true;
                    game.freezeTimer = timer;
                }

                // Move farther and farther...
                x += Globals.DX[direction] * speed;
                y += Globals.DY[direction] * speed;
                return;


            // *** POPPING ***
            case POPPING:

                // On expiry timer becomes -1, so freezeTimer is set to -1 and then decremented to
                // -2.
                if (timer-- == 0) {
                    game.baddiesFrozen = false;
                    game.freezeTimer = timer;
                    nextState = REMOVEME;
                }
                game.freezeTimer--;
                return;
        }
    }

    /**
     * Directions 1/2 and 3/4 are opposite pairs, so sums of 3 or 7 are reversals. With no
     * candidate, direction is left unchanged.
     */
    private void pickDirection(int minDirection, int maxDirection) {
        // Build a list of possible directions leading onto non-empty cells, excluding reversals.
        int count = 0;
        int[] availableDirections = new int[4];
        for (int pick = minDirection; pick <= maxDirection; pick++)
            if (direction+pick != 3 && direction+pick != 7) {
                int testTileX = tileX+Globals.DX[pick];
                int testTileY = tileY+Globals.DY[pick];
                // Bounds check comes before the grid lookup, which would otherwise index outside
                // the array.
                if (testTileX >= 0 && testTileX < game.cols &&
                        testTileY >= 0 && testTileY < game.rows)
                    if (game.grid[testTileY][testTileX] != 0)
                        availableDirections[count++] = pick;
            }

        // Report if no valid directions exist.
        if (count != 0)
            direction = availableDirections[Globals.randomInt(count)];
        else {
            System.out.println("Dodgy position-----------------------------------");
            System.out.println("xPos = " + tileX + " yPos = " + tileY);
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case FALLING:
                int screenX = game.backX+x-halfSize+1, screenY = game.backY+y-halfSize;
                // The clip shows one frame of the strip. It is left set for later drawing.
                g.setClip(screenX,screenY,imageSize,imageSize);
                g.drawImage(image,screenX+(-frame*imageSize),screenY,Graphics.TOP|Graphics.LEFT);
                break;
            default:
                break;
        }
    }
}
