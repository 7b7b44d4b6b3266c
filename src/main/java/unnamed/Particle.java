package unnamed;

/**
 * Plain data holder for one moving point of an effect (ambient leaves/snow/birds, spell shards,
 * homing projectiles, status/buff icons, map-exit markers, potion-over-time records, clouds).
 * Each subsystem uses its own subset of the fields.
 */
public class Particle {
    // position (pixels, or 1/1000 pixel for some effects) and per-tick velocity
    public int x;
    public int y;
    public int velocityX;
    public int velocityY;
    public int m_nVelocX;

    // tick counter and lifetimes
    public int age;
    public int maxAge;
    public int lifeTicks;
    public int lifeLength;
    public int steps;
    public int elapsed;
    public int divisor;
    public int duration;
    public int jitter;

    // animation
    public int frame;
    public int frameCount;
    public int frameDelay;
    public int startFrame;
    public int frameIndex;
    public int spriteFrame;
    public int stepIndex;
    public int angleIndex;
    public int ringIndex;
    public int step;

    // direction / speed
    public int angle;
    public int angleDeg;
    public int heading;
    public int speed;
    public int homingSpeed;
    public int deltaX;
    public int deltaY;

    // reference points
    public int targetX;
    public int targetY;
    public int endX;
    public int endY;
    public int originX;
    public int originY;
    public int homeX;
    public int homeY;
    public int startX;
    public int startY;
    public int anchorX;
    public int offsetX;
    public int offsetY;

    // misc state
    public int mode;
    public int aux;
    public int layer;
    public int state;
    public int phase;
    public int direction;
    public int facing;
    public int kind;
    public int type;
    public int tag;
    public int layerIndex;
    public int wrapDistance;
    public int image;
    public int decayTotal;
    public int lifeTotal;

    public long createdTime;
    public long expireTime;

    public boolean active;
    public boolean finished;
    public boolean flashOn;
    public boolean homing;
    public boolean moving;
    public boolean visible;
    public boolean launched;

    public TileSprite effect;
    public String label;
    public VectorList points;
    public VectorList subPoints;
    public MapObject owner;

    public Particle() {
    }

    public Particle(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Particle(int x, int y, int angleDeg) {
        this.x = x;
        this.y = y;
        this.angleDeg = angleDeg;
    }

    /** One tick: age and move by the velocity. */
    public void advance() {
        this.age++;
        this.x += this.velocityX;
        this.y += this.velocityY;
    }

    /** Move by the velocity without aging. */
    public void move() {
        this.x += this.velocityX;
        this.y += this.velocityY;
    }

    /** One tick of an aimed drop: age and move by the velocity, stopping on the target. */
    public void step() {
        this.age++;
        if (GameUtils.abs(this.targetX - this.x) < GameUtils.abs(this.velocityX)) {
            this.x = this.targetX;
        } else {
            this.x += this.velocityX;
        }
        if (GameUtils.abs(this.targetY - this.y) < GameUtils.abs(this.velocityY)) {
            this.y = this.targetY;
        } else {
            this.y += this.velocityY;
        }
    }

    /** Wisp motion: sway sideways at random and rise. */
    public void drift() {
        this.x += GameUtils.randomInt(3) - 1;
        this.y--;
    }

    /**
     * Step towards (tx, ty) by the larger velocity component (or speed when still),
     * snapping onto the target once within one step.
     */
    public void moveToward(int tx, int ty) {
        int s = GameUtils.abs(this.velocityX);
        if (GameUtils.abs(this.velocityY) > s) {
            s = GameUtils.abs(this.velocityY);
        }
        if (s == 0) {
            s = this.speed;
        }
        int dx = tx - this.x;
        if (GameUtils.abs(dx) <= s) {
            this.x = tx;
        } else {
            this.x += dx > 0 ? s : -s;
        }
        int dy = ty - this.y;
        if (GameUtils.abs(dy) <= s) {
            this.y = ty;
        } else {
            this.y += dy > 0 ? s : -s;
        }
    }

    /** Start a new, empty polyline (lightning bolt points and branch points). */
    public void clearPoints() {
        this.points = new VectorList("points");
        this.subPoints = new VectorList("subPoints");
    }
}
