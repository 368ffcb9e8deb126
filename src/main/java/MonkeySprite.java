import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player sprite. It claims grid cells as it passes and counts down block perimeters.
 */
public final class MonkeySprite {
    private int x;               // Player's x position relative to maze image
    private int y;               // Player's y position relative to maze image
    private int tileX;           // Player's x position relative to grid
    private int tileY;           // Player's y position relative to grid
    private int requestedDir;    // Current direction requested by keypresses
    private int dir;             // Current direction
    private int lastDir;         // Last valid direction
    private int frameSize;       // Width/height of player image
    private int halfFrame;       // frameSize/2
    private int frame;           // Current frame in animation loop
    private int speed;           // Movement speed
    private GameScreen game;       // The game object
    private Image image;
    private int animTimer;

    public MonkeySprite(GameScreen game, int speed) {
        // Store references and info.
        this.game = game;
        this.speed = speed;

        // Load the player image.
        image = Globals.loadImage("/monkey.png");
    }

    public final void reset() {
        // No more motion!
        dir = 0;
        requestedDir = dir;
        lastDir = dir;

        // Synchronize pixel and tile coordinates and update requested info.
        x = game.cols/2*game.scaleX;
        y = game.rows*game.scaleY-game.scaleY;
        tileX = x/game.scaleX;
        tileY = y/game.scaleY;
        // The image holds four frames side by side.
        frameSize = image.getWidth()/4;
        halfFrame = frameSize/2;
        frame = 0;
        animTimer = 2;  // Changes animation frame after 2 calls to move()
        // Publishes the position that FreezeEffect measures its reach against.
        GameScreen.monkeyX = x;
        GameScreen.monkeyY = y;
        GameScreen.monkeyHit = false;
    }

    /**
     * Reversals apply at once. Other turns wait for tryStep at the next cell.
     */
    public final void setDirection(int direction) {
        requestedDir = direction;
        // Reversing direction takes effect at once
        if (dir == 1 && requestedDir == 2)
            dir = 2;
        else if (requestedDir == 1 && dir == 2)
            dir = 1;
        else if (dir == 3 && requestedDir == 4)
            dir = 4;
        else if (requestedDir == 3 && dir == 4)
            dir = 3;
    }

    public final void move() {
        // Move according to direction and speed.
        if (!GameScreen.monkeyHit) {
            // Every cell...
            if (x%game.scaleX == 0 && y%game.scaleY == 0) {
                // Center position in cell.
                tileX = x/game.scaleX;
                tileY = y/game.scaleY;
                // Update the static monkey cordinates
                GameScreen.monkeyX = x;
                GameScreen.monkeyY = y;


                // Mark the cell as track
                if (game.grid[tileY][tileX] <= 2) {
                    game.drawCell(tileY, tileX);
                    // Claim grid cell
                    if (game.grid[tileY][tileX] == 1) game.grid[tileY][tileX] = 3;
                    else game.grid[tileY][tileX] = 4;

                    // Count down the perimeters of the blocks containing this cell
                    int count = game.currentLayout.length;
                    for (int i = count-1; i >= 0; i--) {
                        if (game.blockDone[i])
                            continue;
                        // currentLayout rows are inclusive tile bounds {x1, y1, x2, y2}. A cell
                        // inside several blocks counts for each of them.
                        if (tileX >= game.currentLayout[i][0] && tileX <= game.currentLayout[i][2] &&
                                tileY >= game.currentLayout[i][1] && tileY <= game.currentLayout[i][3]) {
                            game.blockPerimetersLeft[i]--;
                            // claimBlock runs once, when the count reaches exactly zero.
                            if (game.blockPerimetersLeft[i] == 0)  // Area has been claimed
                                game.claimBlock(i);
                        }
                    } // for block loop

                }

                // Try to take another turn.
                tryStep();

            } // if x%scaleX == 0 && y%scaleY == 0


            // Move farther and farther...
            x += Globals.DX[dir]*speed;
            y += Globals.DY[dir]*speed;

        } // if !monkeyHit

        // Cycle animation.
        // 0->1->2->3->0->1->2->3->...
        if (animTimer-- <= 0) {
            if (frame < 3)
                frame++;
            else
                frame = 0;

            animTimer = 2;
        }
    } // move

    private void tryStep() {
        // Stop if a step in the requested direction leaves the grid.
        int checkX = tileX + Globals.DX[requestedDir];
        // A request pointing off the grid stops the monkey even if its current direction could
        // continue.
        if (checkX < 0 || checkX >= game.cols) {
            dir = 0;
            return;
        }
        int checkY = tileY + Globals.DY[requestedDir];
        if (checkY < 0 || checkY >= game.rows) {
            dir = 0;
            return;
        }

        // Enable movement in the requested direction if it is legal.
        if (game.grid[checkY][checkX] == 0) {
            // Otherwise keep going in the last valid direction while possible
            if (dir == 0)
                dir = lastDir;
            if (game.grid[tileY+Globals.DY[dir]][tileX+Globals.DX[dir]] == 0)
                dir = 0;
        }
        else {
            dir = requestedDir;
            // lastDir never records 0, so after a stop the monkey resumes its last real direction.
            if (dir != 0) lastDir = dir;
        }
    } // tryStep

    public final void paint(Graphics g) {
        int screenX = game.backX+x-halfFrame+1, screenY = game.backY+y-halfFrame;
        g.setClip(screenX,screenY,frameSize,frameSize);
        g.drawImage(image,screenX+(-frame*frameSize),screenY,Graphics.TOP|Graphics.LEFT);

    }
}
