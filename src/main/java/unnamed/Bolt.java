package unnamed;

/**
 * One spark segment of a SkillEffect2 burst: a line from (x1,y1) to (x2,y2)
 * in 1/1000 pixel that moves by (dx,dy) every tick.
 */
public final class Bolt {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int dx;
    public int dy;
    public int tick;
    public int life;
    public int colorIndex;
    public boolean doubleLine;
    public TileSprite sprite;
    public int[] frames;

    public final void setup(int x1, int y1, int x2, int y2, int dx, int dy, boolean thick) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.dx = dx;
        this.dy = dy;
        this.doubleLine = thick;
    }

    public final void advance() {
        this.tick++;
        this.x1 += this.dx;
        this.x2 += this.dx;
        this.y1 += this.dy;
        this.y2 += this.dy;
    }
}
