/*
 * Moves one enemy through the maze grid held by GameScreen and draws it from a five-frame
 * horizontal image strip. reset must run after setImageIndex, because it measures the frame width
 * from Globals.images[imageIndex]. On each game tick, update changes direction only when the pixel
 * position sits exactly on a cell boundary over a grid value of 2 or 4, using one of three
 * steering rules chosen by imageIndex. It then sets GameScreen.monkeyHit on overlap and moves
 * speed pixels. paint clips to one frame and shows either the walking frame or, while
 * baddiesFrozen, frame 4.
 */
import javax.microedition.lcdui.Graphics;

public final class Baddy {
  private int startX;
  private GameScreen maze;
  private int imageIndex;
  private int x;
  private int y;
  private int column;
  private int rowIndex;
  /**
   * Row step used by turnIfBlocked; it starts at 4 and flips between 4 and 3 when the grid edge is
   * reached.
   */
  private int turnDirection;
  private int direction;
  private int width;
  private int halfWidth;
  private int deathFrame;
  private int animFrame;
  private int frameDelay;
  private int speed;
  private int collisionWidth;
  private int collisionHeight;

  public Baddy(GameScreen maze, int speed, int startX)  {
    this.maze = maze;
    this.speed = speed;
    this.startX = startX;
  }

  public final void setImageIndex(int imgIndex) {
    this.imageIndex = imgIndex;
  }

  public final void reset() {
    this.direction = 1;
    this.turnDirection = 4;
    this.x = this.startX;
    this.y = 0;
    // Cell coordinates come from pixel coordinates, so startX 48 with scaleX 8 gives column 6.
    this.column = this.x / this.maze.scaleX;
    this.rowIndex = this.y / this.maze.scaleY;
    // The overlap box is two cells wide and two cells tall, tested against absolute distances in
    // update.
    this.collisionWidth = this.maze.scaleX * 2;
    this.collisionHeight = this.maze.scaleY * 2;
    // The strip holds five frames side by side: animFrame uses 0 to 3 and deathFrame uses 4. A
    // 100-pixel strip gives width 20 and halfWidth 10.
    this.width = Globals.images[this.imageIndex].getWidth() / 5;
    this.halfWidth = this.width / 2;
    this.animFrame = 0;
    this.frameDelay = 2;
    this.deathFrame = 4;
  }

  public final void update() {
    if (!this.maze.baddiesFrozen) {
      // Steering only happens when both coordinates are whole multiples of the cell size. With
      // speed 2 and a scale of 8, that is every fourth tick along a straight run.
      if (this.x % this.maze.scaleX == 0 && this.y % this.maze.scaleY == 0) {
        this.column = this.x / this.maze.scaleX;
        this.rowIndex = this.y / this.maze.scaleY;
        // Only cells whose grid value is 2 or 4 trigger a steering rule; on other aligned cells
        // the baddy keeps its direction.
        if (this.maze.grid[this.rowIndex][this.column] == 2
            || this.maze.grid[this.rowIndex][this.column] == 4) {
          if (this.imageIndex == 0) {
            this.turnIfBlocked();
          } else if (this.imageIndex == 1) {
            this.bounceOffEdges();
          } else {
            this.chooseOpenDirection(1, 4);
          }
        }
      }

      // Distance from GameScreen.monkeyX, GameScreen.monkeyY.
      int dx = this.x - GameScreen.monkeyX;
      int dy = this.y - GameScreen.monkeyY;
      if (dx < 0) {
        dx *= -1;
      }
      if (dy < 0) {
        dy *= -1;
      }

      // Both tests are strict, so with a scale of 8 a distance of 15 pixels counts as a hit and 16
      // does not.
      if (dx < this.collisionWidth && dy < this.collisionHeight) {
        GameScreen.monkeyHit = true;
      }

      // Moves speed pixels per tick, using the Globals.DX and Globals.DY entries at index
      // direction.
      this.x += Globals.DX[this.direction] * this.speed;
      this.y += Globals.DY[this.direction] * this.speed;
    }

    // Post-decrement tests 2, 1, 0, so the frame advances every third update, even after
    // baddiesFrozen.
    if (this.frameDelay-- <= 0) {
      // animFrame cycles from 0 to 3; frame 4 is left for deathFrame.
      if (this.animFrame < 3) {
        this.animFrame++;
      } else {
        this.animFrame = 0;
      }
      this.frameDelay = 2;
    }
  }

  private void turnIfBlocked() {
    // Outside directions 1 and 2, picks an open direction from 1 and 2. Otherwise it looks at the
    // row DY[turnDirection] away. If that cell is 0 the baddy keeps going; if not, it switches to
    // turnDirection. If that row is off the grid, turnDirection flips between 4 and 3 and is taken
    // at once.
    if (this.direction != 1 && this.direction != 2) {
      this.chooseOpenDirection(1, 2);
    } else {
      int nextRowIndex;
      if ((nextRowIndex = this.rowIndex + Globals.DY[this.turnDirection]) >= 0
          && nextRowIndex < this.maze.rows) {
        if (this.maze.grid[nextRowIndex][this.column] == 0) {
          return;
        }
        this.direction = this.turnDirection;
      } else {
        if (this.turnDirection == 4) {
          this.turnDirection = 3;
        } else {
          this.turnDirection = 4;
        }
        this.direction = this.turnDirection;
      }
    }
  }

  /**
   * Ignores grid contents and changes direction only when the next cell in the current direction
   * would fall outside the grid; the first failing test wins.
   */
  private void bounceOffEdges() {
    int nextCol = this.column + Globals.DX[this.direction];
    int nextRow = this.rowIndex + Globals.DY[this.direction];
    if (nextCol < 0) {
      this.direction = 4;
    } else if (nextCol >= this.maze.cols) {
      this.direction = 3;
    } else if (nextRow < 0) {
      this.direction = 1;
    } else if (nextRow >= this.maze.rows) {
      this.direction = 2;
    }
  }

  /**
   * Collects each direction from startDir to endDir whose neighbouring cell is inside the grid and
   * nonzero, skipping the current direction's pair partner (sums of 3 and 7 pair 1 with 2 and 3
   * with 4). It then picks one at random. With no candidates, direction stays unchanged and the
   * cell is printed.
   */
  private void chooseOpenDirection(int startDir, int endDir) {
    int openCount = 0;
    int[] openDirs = new int[4];

    for (int dir = startDir; dir <= endDir; dir++) {
      if (this.direction + dir != 3 && this.direction + dir != 7) {
        int newX = this.column + Globals.DX[dir];
        int newY = this.rowIndex + Globals.DY[dir];
        if (newX >= 0
            && newX < this.maze.cols
            && newY >= 0
            && newY < this.maze.rows
            && this.maze.grid[newY][newX] != 0) {
          openDirs[openCount] = dir;
          openCount++;
        }
      }
    }

    if (openCount != 0) {
      this.direction = openDirs[Globals.randomInt(openCount)];
    } else {
      System.out.println("Dodgy position-----------------------------------");
      System.out.println("xPos = " + this.column + " yPos = " + this.rowIndex);
    }
  }

  public final void paint(Graphics g) {
    // Centres the frame on x and y, with halfWidth used for both axes. backX and backY move maze
    // coordinates into screen coordinates.
    int screenX = this.maze.backX + this.x - this.halfWidth + 1;
    int screenY = this.maze.backY + this.y - this.halfWidth;

    // The clip exposes one frame. The whole strip is drawn shifted left by frame times width, so
    // frame 2 at width 20 is drawn from screenX - 40.
    g.setClip(screenX, screenY, this.width, this.width);

    if (!this.maze.baddiesFrozen) {
      g.drawImage(
          Globals.images[this.imageIndex],
          screenX - this.animFrame * this.width,
          screenY,
          Graphics.LEFT | Graphics.TOP);
    } else if (this.maze.freezeTimer < 20) {
      if (this.maze.freezeTimer % 5 == 0) {
        g.drawImage(
            Globals.images[this.imageIndex],
            screenX - this.deathFrame * this.width,
            screenY,
            Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawImage(
            Globals.images[this.imageIndex],
            screenX - this.animFrame * this.width,
            screenY,
            Graphics.LEFT | Graphics.TOP);
      }
    } else {
      g.drawImage(
          Globals.images[this.imageIndex],
          screenX - this.deathFrame * this.width,
          screenY,
          Graphics.LEFT | Graphics.TOP);
    }
  }
}
