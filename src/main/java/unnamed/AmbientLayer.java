/*
 * Animates and draws one full-screen ambient effect, such as falling leaves, snow, rain with
 * splashes and screen flashes, rising petals, lightning bolts, or wandering animals like bats,
 * squirrels, ghosts, birds, deer, dolphins and turtles. The kind byte chooses the effect.
 * loadSprites fills the shared sprite sheets once. The constructor sizes and seeds a list of
 * Particle objects, advance recycles, moves and re-animates them each tick, and paintWithMode
 * draws them filtered by layer. respawnSprite and initSprite are shared by the constructor and
 * advance to place a particle and reset its per-kind animation state. A second list holds
 * short-lived ground debris for leaves, snow and rain.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

/**
 * Every method branches on kind. A kind must therefore be handled in the constructor, initSprite,
 * respawnSprite, advance and paintWithMode together; without a case in advance and paintWithMode
 * its particles neither move nor draw.
 */
public final class AmbientLayer extends Projectile {

  /**
   * Effect selector tested by every switch here. A value with no matching seeding case leaves the
   * sprite list empty, because the constructor's last switch has no default.
   */
  private byte kind;
  /**
   * Live particles of the effect. Only the constructor clears or fills this list; advance never
   * removes entries and respawnSprite reuses each Particle in place.
   */
  private VectorList sprites = new VectorList();
  /**
   * Ground debris left where leaves, snow or rain land on tiles. Entries are appended on each hit
   * and dropped in two passes after their lifetime: first marked finished and hidden, then removed
   * on the next pass.
   */
  private VectorList debris = new VectorList();
  /**
   * Rain fall speed and the upper bound of a rain streak's length. It is 5, raised to 6 at density
   * 3 or more, and only initSprite's kind 3 case reads it.
   */
  private byte maxSpeed;
  /**
   * Current wind step, copied into particles when they are seeded and again whenever resetWind
   * picks a new value. Kinds whose resetWind case does not set windY keep the previous value,
   * which starts at 0.
   */
  private int windX = 0;
  private int windY;
  /**
   * Number of ticks between wind changes, chosen by resetWind in the range 50 to 150.
   * changeCounter counts the ticks since the last change.
   */
  private int changeInterval = 0;
  private int changeCounter;
  // Frame sequences for fluttering leaves, indexed by the particle's mode
  private static final byte[][] frameTable = {
    {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
    {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7}
  };
  /**
   * Sprite sheets shared by every instance. They stay null until loadSprites runs, and the
   * constructor copies them into particles.
   */
  private static TileSprite leafJungle;
  private static TileSprite butterfly0;
  private static TileSprite butterfly1;
  private static TileSprite leaf;
  private static TileSprite snow;
  private static TileSprite flower0;
  private static TileSprite flower1;
  private static TileSprite rain;
  private static TileSprite birdBig;
  private static TileSprite birdSmall;
  private static TileSprite birdSmall0;
  private static TileSprite bat0;
  private static TileSprite bat1;
  private static TileSprite squirrel;
  private static TileSprite ghost;
  private static TileSprite leafBlue;
  private static TileSprite darkLeaf;
  private static TileSprite leafViolet0;
  private static TileSprite leafViolet1;
  private static TileSprite bull;
  private static TileSprite deer;
  private static TileSprite pteranodon0;
  private static TileSprite pteranodon1;
  private static TileSprite dolphin;
  private static TileSprite turtle1;
  private static TileSprite turtle0;
  /**
   * Distance beyond the visible area where particles spawn and past which advance recycles them.
   * It is 30 by default, and kinds 12, 15, 16, 17 and 21 raise it to 100 before placing particles.
   */
  private int spawnMargin;
  /**
   * Time in GameCanvas.lastTickTime units when the next rain flash burst may start. It starts at
   * 0, so the first rain tick only schedules a burst.
   */
  private long nextEventTime;
  /**
   * Ticks elapsed in the current flash burst; the burst ends once this reaches twice eventLimit.
   */
  private short eventFrames;
  /**
   * Length of the next flash burst in pairs of ticks. -1 means not chosen yet, and it is chosen
   * while waiting for nextEventTime.
   */
  private short eventLimit = -1;

  /**
   * Must run before any AmbientLayer is constructed, because the seeding loops hand these static
   * sheets to particles and paint dereferences them. It does nothing on low devices, matching the
   * constructor's early return there.
   */
  public static void loadSprites() {
    if (GameMidlet.isLowDevice) {
      return;
    }
    AmbientLayer.turtle1 = new TileSprite(GameImage.loadImage("/animate/turtle_1.png"), 21, 10);
    AmbientLayer.turtle0 = new TileSprite(GameImage.loadImage("/animate/turtle_0.png"), 21, 10);
    AmbientLayer.dolphin = new TileSprite(GameImage.loadImage("/animate/dolphin.png"), 60, 50);
    AmbientLayer.pteranodon0 = new TileSprite(GameImage.loadImage("/animate/pteranodon_0.png"), 60, 50);
    AmbientLayer.pteranodon1 = new TileSprite(GameImage.loadImage("/animate/pteranodon_1.png"), 60, 50);
    AmbientLayer.leafBlue = new TileSprite(GameImage.loadImage("/animate/leaf_blue.png"), 4, 4);
    AmbientLayer.ghost = new TileSprite(GameImage.loadImage("/animate/ghost.png"), 27, 30);
    AmbientLayer.squirrel = new TileSprite(GameImage.loadImage("/animate/squirrel.png"), 13, 13);
    AmbientLayer.bat0 = new TileSprite(GameImage.loadImage("/animate/bat_0.png"), 12, 11);
    AmbientLayer.bat1 = new TileSprite(GameImage.loadImage("/animate/bat_1.png"), 10, 9);
    AmbientLayer.birdBig = new TileSprite(GameImage.loadImage("/animate/bird_big.png"), 14, 18);
    AmbientLayer.birdSmall = new TileSprite(GameImage.loadImage("/animate/bird_small.png"), 7, 6);
    AmbientLayer.birdSmall0 = new TileSprite(GameImage.loadImage("/animate/bird_small_0.png"), 7, 6);
    AmbientLayer.darkLeaf = new TileSprite(GameImage.loadImage("/animate/dark_leaf.png"), 11, 11);
    AmbientLayer.leafJungle = new TileSprite(GameImage.loadImage("/animate/leaf_jung.png"), 11, 11);
    AmbientLayer.butterfly0 = new TileSprite(GameImage.loadImage("/animate/butterfly_0.png"), 10, 9);
    AmbientLayer.butterfly1 = new TileSprite(GameImage.loadImage("/animate/butterfly_1.png"), 10, 9);
    AmbientLayer.leaf = new TileSprite(GameImage.loadImage("/animate/leaf.png"), 11, 11);
    AmbientLayer.snow = new TileSprite(GameImage.loadImage("/animate/tuyet.png"), 5, 5);
    AmbientLayer.flower0 = new TileSprite(GameImage.loadImage("/animate/flower_0.png"), 11, 11);
    AmbientLayer.flower1 = new TileSprite(GameImage.loadImage("/animate/flower_1.png"), 11, 11);
    AmbientLayer.rain = new TileSprite(GameImage.loadImage("/animate/rain.png"), 12, 7);
    AmbientLayer.leafViolet0 = new TileSprite(GameImage.loadImage("/animate/leaf_violet_0.png"), 11, 11);
    AmbientLayer.leafViolet1 = new TileSprite(GameImage.loadImage("/animate/leaf_violet_1.png"), 11, 11);
    AmbientLayer.bull = new TileSprite(GameImage.loadImage("/animate/bull.png"), 28, 19);
    AmbientLayer.deer = new TileSprite(GameImage.loadImage("/animate/deer.png"), 51, 42);
  }

  /**
   * Works out a particle count from the screen area, density and kind, picks the first wind, then
   * runs one seeding loop for the kind. density 0, 1, 2 and 3 or more scale the count up. A
   * circleCy above 0 replaces the default vertical spread for most animal kinds and for lightning.
   */
  public AmbientLayer(byte kind, byte density, int circleCy) {
    if (GameMidlet.isLowDevice) {
      // On low devices this leaves kind at 0 and both lists empty, so advance and paintWithMode
      // loop over nothing.
      return;
    }
    this.kind = kind;
    this.circleCy = circleCy;
    this.sprites.clear();
    // Screen pixels per particle. Snow (kind 1) and rain (kind 3) use smaller values, so they get
    // more particles.
    int avg_svalue = 8000;
    this.maxSpeed = 5;
    if (density >= 3) {
      this.maxSpeed = 6;
    }
    switch (this.kind) {
      case 1:
        avg_svalue = 3000;
        break;
      case 3:
        avg_svalue = 2000;
        break;
    }
    // Integer division of the screen area. For example, a 240 by 320 screen gives 76800 / 8000 = 9
    // leaves, 76800 / 3000 = 25 snowflakes, or 76800 / 2000 = 38 raindrops.
    int count = Config.screenWidth * Config.screenHeight / avg_svalue;
    // Density scales the base count. With the 9 leaves above, density 0 gives 2, density 1 gives
    // 4, density 2 keeps 9, and density 3 or more doubles it to 18.
    if (density == 0) {
      count /= 4;
    } else if (density == 1) {
      count /= 2;
    } else if (density == 2) {
      count = count;
    } else {
      count = count << 1;
    }
    // Animal kinds ignore the area-based count and take a small fixed count per density level.
    switch (this.kind) {
      case 7:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
        if (density == 0) {
          count = 1;
        }
        if (density == 1) {
          count = 2;
        }
        if (density == 2) {
          count = 3;
        }
        if (density >= 3) {
          count = 4;
        }
        break;
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 15:
      case 21:
        if (density == 0) {
          count = 1;
        }
        if (density == 1) {
          count = 5;
        }
        if (density == 2) {
          count = 15;
        }
        if (density >= 3) {
          count = 20;
        }
        break;
      case 19:
      case 20:
        if (density == 0) {
          count = 3;
        }
        if (density == 1) {
          count = 5;
        }
        if (density == 2) {
          count = 7;
        }
        if (density >= 3) {
          count = 10;
        }
        break;
    }
    // Guarantees at least one particle, since quarter or half of a small area count can round down
    // to 0.
    if (count <= 0) {
      count = 1;
    }
    // The wind must be chosen before seeding, because the loops below copy windX and windY into
    // each new particle.
    this.resetWind();
    // Reset to the default here. The bird cases raise it to 100 before their loop so their spawn
    // and recycle bounds match.
    this.spawnMargin = 30;
    switch (this.kind) {
      case 0:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.leaf;
          // Particles start spread over one screen, shifted right and up by the margin, so some
          // begin above the visible top and drift into view.
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          sprite.velocityX = this.windX;
          sprite.velocityY = this.windY;
          // Called after effect, position and aux are set, because initSprite reads
          // effect.frameCount and, for kinds 4 and 6, aux.
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 1:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.snow;
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          sprite.velocityX = this.windX;
          // Snow gets no velocityY here; initSprite sets its fall speed to 1 or 2.
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 2:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.flower0;
          // flower1 is used when the roll is below 2, otherwise flower0.
          int r1 = GameUtils.randomInt(4);
          if (r1 < 2) {
            sprite.effect = AmbientLayer.flower1;
          }
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          sprite.velocityX = this.windX;
          sprite.velocityY = this.windY;
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 3:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.rain;
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          sprite.velocityX = this.windX;
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 4:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          int r1 = GameUtils.randomInt(4);
          // aux 1 marks a dark leaf, which flutters through frameTable; aux 0 plays its sheet in a
          // plain cycle.
          sprite.aux = 0;
          if (r1 < 2) {
            sprite.effect = AmbientLayer.leafJungle;
          } else {
            sprite.effect = AmbientLayer.darkLeaf;
            sprite.aux = 1;
          }
          sprite.velocityX = this.windX;
          sprite.velocityY = this.windY;
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 5:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          sprite.effect = AmbientLayer.leafBlue;
          sprite.velocityX = this.windX;
          sprite.velocityY = this.windY;
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 6:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
          int r1 = GameUtils.randomInt(4);
          sprite.aux = 0;
          if (r1 < 2) {
            sprite.effect = AmbientLayer.leafViolet0;
          } else {
            sprite.effect = AmbientLayer.leafViolet1;
            sprite.aux = 1;
          }
          sprite.velocityX = this.windX;
          sprite.velocityY = this.windY;
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 7:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          // Lightning starts on the top row, or at circleCy when set. active true means the bolt
          // is not yet built. lifeTicks -1 keeps advance from aging it until the bolt exists,
          // after its createdTime 2 to 5 seconds ahead.
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset;
          if (this.circleCy > 0) {
            sprite.y = this.circleCy;
          }
          sprite.createdTime = GameCanvas.lastTickTime + (long) GameUtils.randomInRange(2000, 5000);
          sprite.active = true;
          sprite.lifeTicks = -1;
          sprite.clearPoints();
          this.sprites.add(sprite);
        }
        return;
      case 8:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          int r1 = GameUtils.randomInt(10);
          if (r1 % 2 == 0) {
            sprite.effect = AmbientLayer.bat0;
          } else {
            sprite.effect = AmbientLayer.bat1;
          }
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            // With circleCy set, bats are confined to rows 0 up to circleCy instead of the visible
            // area.
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          // Number of ticks between the random direction changes made in advance.
          sprite.mode = GameUtils.randomInRange(10, 15);

          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 9:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.squirrel;
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          sprite.mode = GameUtils.randomInRange(10, 15);
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 10:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.ghost;
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 11:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          int r1 = GameUtils.randomInt(10);
          if (r1 % 2 == 0) {
            sprite.effect = AmbientLayer.butterfly0;
          } else {
            sprite.effect = AmbientLayer.butterfly1;
          }
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          initSprite(sprite);


          this.sprites.add(sprite);
        }
        return;
      case 12:
      case 16:
      case 17:
        // Birds use a wider margin so they can be placed further off the right edge on respawn.
        this.spawnMargin = 100;
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.birdBig;
          if (kind == 17) {
            sprite.effect = AmbientLayer.pteranodon1;
          } else if (kind == 16) {
            sprite.effect = AmbientLayer.pteranodon0;
          }
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.halfHeight);
          if (this.circleCy > 0) {
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          // Birds start moving left and slightly up. resetWind later gives them the bird wind
          // values.
          sprite.velocityX = -GameUtils.randomInRange(1, 4);
          sprite.velocityY = -GameUtils.randomInRange(1, 2);
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 13:
      case 14:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.deer;
          // aux is the walk cycle length in sheet cycles: 1 for deer, 2 for bull. advance wraps
          // age at aux times frameDelay, and initSprite reads it to randomize the starting age.
          sprite.aux = 1;
          if (this.kind == 13) {
            sprite.effect = AmbientLayer.bull;
            sprite.aux = 2;
            sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
            if (this.circleCy > 0) {
              // With circleCy set, bulls roam from circleCy down to the bottom of the visible
              // area, while deer keep within 5 pixels below circleCy.
              sprite.y = GameUtils.randomInRange(this.circleCy, MainScreen.fontNormal.offset + Config.screenHeight);
            }
          } else {
            sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
            if (this.circleCy > 0) {
              sprite.y = this.circleCy + GameUtils.randomInt(5);
            }
          }
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 15:
      case 21:
        this.spawnMargin = 100;
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.birdSmall;
          if (kind == 15) {
            sprite.effect = AmbientLayer.birdSmall0;
          }
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.halfHeight);
          if (this.circleCy > 0) {
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          sprite.velocityX = -1;
          // Small birds fly level or climb by 1 per step, chosen at random.
          sprite.velocityY = GameUtils.randomInt(4) % 2 == 0 ? 0 : -1;
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 18:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.dolphin;
          sprite.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            // With circleCy set, dolphins appear between circleCy and the tile map's full pixel
            // height.
            sprite.y = GameUtils.randomInRange(this.circleCy, GameCanvas.tileMap.pixelHeight);
          }
          initSprite(sprite);
          this.sprites.add(sprite);
        }
        return;
      case 19:
      case 20:
        for (int i = 0; i < count; i++) {
          Particle sprite = new Particle();
          sprite.effect = AmbientLayer.turtle0;
          if (kind == 19) {
            sprite.effect = AmbientLayer.turtle1;
          }
          sprite.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            sprite.y = GameUtils.randomInt(this.circleCy);
          }
          // Turtles enter from a random side. Facing 0 starts past the right edge moving left, and
          // facing 2 starts before the left edge moving right. paintWithMode passes facing as the
          // draw call's fourth argument.
          if (GameUtils.randomInt(4) % 2 == 0) {
            sprite.facing = 0;
            sprite.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
            sprite.velocityX = -1;
          } else {
            sprite.facing = 2;
            sprite.x = MainScreen.fontNormal.position - GameUtils.randomInt(this.spawnMargin);
            sprite.velocityX = 1;
          }
          initSprite(sprite);
          this.sprites.add(sprite);
        }
    }
  }

  /**
   * Draws the particles whose layer equals mode; a mode of -1 draws all of them. Each kind picks
   * its frame in one of three ways: a cycling age / frameDelay mod frameCount, the stored frame,
   * or a frameTable lookup. Most animal kinds skip particles that GameScreen2.isOnScreen rejects.
   */
  public final void paintWithMode(ScaledGraphics gfx, byte mode) {
    try {
      boolean ok = false;
      if (mode == -1) {
        ok = true;
      }
      switch (this.kind) {
        case 0: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              // Leaves draw with this layer's frameIndex, which advance computes from frameTable.
              s.effect.drawFrameAt(this.frameIndex, s.x, s.y, 0, 3, gfx);
            }
          }
          break;
        }
        case 1: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              s.effect.drawFrameAt(s.frame, s.x, s.y, 0, 3, gfx);
            }
          }
          for (int i = 0; i < this.debris.size(); i++) {
            Particle s;
            if (!(s = (Particle) this.debris.get(i)).finished) {
              // Snow debris is drawn startY pixels lower. updateDebris sets startY to 1 only on
              // every fifteenth game frame, which gives resting flakes a one-pixel twitch.
              s.effect.drawFrameAt(s.frame, s.x, s.y + s.startY, 0, 3, gfx);
            }
          }
          break;
        }
        case 2: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              s.effect.drawFrameAt(s.age / s.frameDelay % s.effect.frameCount, s.x, s.y, 0, 3, gfx);
            }
          }
          break;
        }
        case 3: {
          // Rain streaks are plain lines in one fixed color, so no sheet frame is drawn for the
          // drops themselves.
          gfx.setColor(-789515);
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              // Each drop is a short line running down endX pixels and one pixel left of its head.
              gfx.drawLine(s.x, s.y, s.x - 1, s.y + s.endX);
            }
          }
          for (int i = 0; i < this.debris.size(); i++) {
            Particle s;
            if (!(s = (Particle) this.debris.get(i)).finished) {
              // Splash frames start at the debris mode offset, 0 or 2. For example, mode 2 with
              // frameDelay 3 at age 4 draws frame 2 + (1 mod frameCount).
              s.effect.drawFrameAt(s.mode + s.age / s.frameDelay % s.effect.frameCount, s.x, s.y, 0, 3, gfx);
            }
          }
          break;
        }
        case 4:
        case 6: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              if (s.aux == 1) {
                // Adding the stored frame shifts each dark leaf's phase in the table so the leaves
                // do not flutter in step.
                int frame = frameTable[s.mode][(s.age + s.frame) % s.frameCount];
                // frameTable rows reach frame 7, so a sheet with fewer frames is clamped to its
                // last frame. For example, entry 5 on a 3-frame sheet draws frame 2.
                if (frame > s.effect.frameCount - 1) {
                  frame = s.effect.frameCount - 1;
                }
                s.effect.drawFrameAt(frame, s.x, s.y, 0, 3, gfx);
              } else {
                s.effect.drawFrameAt(s.age / s.frameDelay % s.effect.frameCount, s.x, s.y, 0, 3, gfx);
              }
            }
          }
        }
        // Ends the shared leaf block for kinds 4 and 6.
        break;
        case 5: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              s.effect.drawFrameAt(s.age / s.frameDelay % s.effect.frameCount, s.x, s.y, 0, 3, gfx);
            }
          }
          break;
        }
        case 7: {
          for (int k = 0; k < this.sprites.size(); k++) {
            Particle p = (Particle) this.sprites.get(k);
            Particle p2 = p;
            int c = -1;
            int c2 = -2560;
            ScaledGraphics gcanvas = gfx;
            Particle fb = p;
            // Gives the bolt a flicker: within each group of five ticks, ages 0, 1 and 3 are
            // drawn.
            if (p.age % 5 < 2 || fb.age % 5 == 3) {
              for (int i = 1; i < fb.points.size(); i++) {
                Particle p0 = (Particle) fb.points.get(i - 1);
                Particle p3 = (Particle) fb.points.get(i);
                gcanvas.setColor(c2);
                // Bolt coordinates are stored in thousandths of a pixel, so each is divided by
                // 1000. The main path is four rows thick: the outer rows use c2 and the inner two
                // rows use c.
                gcanvas.drawLine(p0.x / 1000, p0.y / 1000 - 1, p3.x / 1000, p3.y / 1000 - 1);
                gcanvas.drawLine(p0.x / 1000, (p0.y / 1000) + 2, p3.x / 1000, (p3.y / 1000) + 2);
                gcanvas.setColor(c);
                gcanvas.drawLine(p0.x / 1000, p0.y / 1000, p3.x / 1000, p3.y / 1000);
                gcanvas.drawLine(p0.x / 1000, (p0.y / 1000) + 1, p3.x / 1000, (p3.y / 1000) + 1);
              }
              for (int i = 1; i < fb.subPoints.size(); i++) {
                Particle p0 = (Particle) fb.subPoints.get(i - 1);
                Particle p3;
                // Any pair that touches a point whose x is -1 is skipped. That marker closes a
                // branch in advance, so separate branches are never joined by a line.
                if ((p3 = (Particle) fb.subPoints.get(i)).x != -1 && p0.x != -1) {
                  gcanvas.setColor(c2);

                  gcanvas.drawLine(p0.x / 1000, p0.y / 1000, p3.x / 1000, p3.y / 1000);
                  gcanvas.drawLine(p0.x / 1000, (p0.y / 1000) + 1, p3.x / 1000, (p3.y / 1000) + 1);
                }
              }
            }
          }
          break;
        }
        case 8:
        case 9:
        case 11:
        case 12:
        case 15:
        case 16:
        case 17:
        case 21: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            // Skips sheet drawing for particles outside the visible area, as
            // GameScreen2.isOnScreen judges with the frame size.
            if (ok && GameScreen2.isOnScreen(s.x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
              s.effect.drawFrameAt(s.age / s.frameDelay % s.effect.frameCount, s.x, s.y, 0, 3, gfx);
            }
          }
          break;
        }
        case 10: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            // Ghosts blink in and out through flashOn, which advance clears on most ticks near the
            // start and end of a ghost's life.
            if (ok && s.flashOn) {
              if (GameScreen2.isOnScreen(s.x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
                s.effect.drawFrameAt(s.age / s.frameDelay % s.effect.frameCount, s.x, s.y, 0, 3, gfx);
              }
            }
          }
          break;
        }
        case 13:
        case 14: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok && GameScreen2.isOnScreen(s.x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
              s.effect.drawFrameAt(s.frame, s.x, s.y, 0, 3, gfx);
            }
          }
          break;
        }
        case 18: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            // Dolphins are hidden through flashOn once their single animation run has finished,
            // until they respawn.
            if (ok && s.flashOn) {
              if (GameScreen2.isOnScreen(s.x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
                s.effect.drawFrameAt(s.frame, s.x, s.y, 0, 3, gfx);
              }
            }
          }
          break;
        }
        case 19:
        case 20: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) this.sprites.get(i)).layer == mode) {
              ok = true;
            }
            if (ok) {
              if (GameScreen2.isOnScreen(s.x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
                s.effect.drawFrameAt(s.frame, s.x, s.y, s.facing, 3, gfx);
              }
            }
          }
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Restarts the wind timer and picks a new wind for the kinds that use it. Other kinds only get
   * the new interval.
   */
  private void resetWind() {
    this.changeCounter = 0;
    this.changeInterval = GameUtils.randomInRange(50, 150);
    switch (this.kind) {
      case 0: {
        // Leaves sink by 1 per step and blow left by 2 to 5.
        this.windY = 1;
        this.windX = -GameUtils.randomInRange(2, 5);
        return;
      }
      case 1: {
        this.windX = -GameUtils.randomInRange(1, 2);
        return;
      }
      case 2:
      case 6: {
        // Petals and violet leaves rise and drift right.
        this.windY = -GameUtils.randomInRange(1, 2);
        this.windX = GameUtils.randomInRange(1, 2);
        return;
      }
      case 3: {
        this.windX = -GameUtils.randomInRange(2, 4);
        return;
      }
      case 4:
      case 5: {
        this.windY = 1;
        this.windX = -GameUtils.randomInRange(1, 3);
        // break has the same effect as the returns in the other cases, since nothing follows the
        // switch.
        break;
      }
      case 12:
      case 15:
      case 16:
      case 17:
      case 21: {
        this.windX = -GameUtils.randomInRange(1, 2);
        // Birds get a new slope with each wind change: descending when the roll is below 4,
        // climbing when it is exactly 4, and level otherwise.
        int r = GameUtils.randomInt(10);
        if (r < 4) {
          this.windY = 1;
        } else if (r == 4) {
          this.windY = -1;
        } else {
          this.windY = 0;
        }
        return;
      }
    }
  }

  /**
   * Only particles in layer 0 can land. When the tile under one is walkable or blocked, it leaves
   * a debris copy with the current frame and the particle respawns off-screen. Layer 1 particles
   * pass over tiles.
   */
  private void scatterDebris(Particle s, int frame) {
    if (s.layer == 0) {
      if (GameCanvas.tileMap.isWalkable(s.x, s.y) || GameCanvas.tileMap.isBlocked(s.x, s.y)) {
        Particle db = new Particle();
        db.effect = s.effect;
        db.frameDelay = s.frameDelay;
        db.x = s.x;
        db.y = s.y;
        // Debris on a walkable tile rests where it landed. On a blocked tile it is marked active
        // with mode 6, so updateDebris keeps sliding it for a few more steps.
        db.active = false;
        if (GameCanvas.tileMap.isBlocked(s.x, s.y)) {
          db.x = s.x;
          db.y = s.y;
          db.mode = 6;
          db.active = true;
        }
        db.frame = frame;
        db.velocityX = s.velocityX;
        db.velocityY = s.velocityY;
        // Debris lasts 60 to 100 ticks before the two-pass removal starts.
        db.lifeTicks = GameUtils.randomInRange(60, 100);
        this.debris.add(db);
        // Respawns after the copy takes its position, so the debris stays at the impact point.
        this.respawnSprite(s);
      }
    }
  }

  /**
   * Ages every debris particle, slides the sliding ones, twitches the resting ones, and removes
   * them in two passes. It is shared by leaves and snow; rain runs its own shorter loop in
   * advance.
   */
  private void updateDebris() {
    for (int i = 0; i < this.debris.size(); i++) {
      Particle db = (Particle) this.debris.get(i);
      Particle db2 = db;
      db.age++;
      if (db2.active) {
        if (db2.mode > 0) {
          db2.move();
          // mode acts as a remaining distance that shrinks by velocityY per step. For example,
          // mode 6 with velocityY 1 slides 6 steps, and with velocityY 2 it slides 3.
          db2.mode -= db2.velocityY;
        } else {
          if (GameCanvas.frameCounter % 15 == 0) {
            db2.startY = 1;
          } else {
            db2.startY = 0;
          }
        }
      }
      // On the first tick past its lifetime a debris particle is only marked finished, which hides
      // it in paint. It is removed on the next tick.
      if (db2.age >= db2.lifeTicks) {
        if (db2.finished) {
          this.debris.remove(db2);
          // Steps the index back because removing from the list shifts the next entry down into
          // slot i.
          i--;
        } else {
          db2.finished = true;
        }
      }
    }
  }

  /**
   * Runs one tick of the effect. It first recycles particles that left the area, then applies the
   * per-kind motion and animation, picking up any new wind. Exceptions are printed and end the
   * tick early.
   */
  public final void advance() {
    try {
      this.changeCounter++;
      boolean wc = false;
      // When the timer runs out, a new wind is chosen and wc tells the motion loops below to copy
      // it into every particle this tick.
      if (this.changeCounter > this.changeInterval) {
        this.resetWind();
        wc = true;
      }
      AmbientLayer self = this;
      switch (this.kind) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 8:
        case 9:
        case 11:
        case 12:
        case 15:
        case 16:
        case 17:
        case 19:
        case 20:
        case 21: {
          for (int i = 0; i < self.sprites.size(); i++) {
            Particle s;
            // Particles past the left edge or below the bottom, each by more than spawnMargin, are
            // moved back to a spawn point. The returned particle is the same object.
            if ((s = (Particle) self.sprites.get(i)).x < MainScreen.fontNormal.position - self.spawnMargin
                    || s.y > MainScreen.fontNormal.offset + Config.screenHeight + self.spawnMargin) {
              s = self.respawnSprite(s);
            }
            // Particles drifting right beyond twice the margin wrap back by a screen width plus
            // the margin. For example, with position 0, width 240 and margin 30, an x above 300
            // loses 270.
            if (s.x > MainScreen.fontNormal.position + Config.screenWidth + (self.spawnMargin << 1)) {
              s.x -= Config.screenWidth + self.spawnMargin;
            }
          }
          break;
        }
        case 2:
        case 6: {
          for (int i = 0; i < self.sprites.size(); i++) {
            Particle s;
            // Rising kinds are recycled once past the right edge or above the top, mirroring the
            // falling kinds.
            if ((s = (Particle) self.sprites.get(i)).x > MainScreen.fontNormal.position + Config.screenWidth + self.spawnMargin
                    || s.y < MainScreen.fontNormal.offset - self.spawnMargin) {
              self.respawnSprite(s);
            }
          }
          break;
        }
        case 3: {
          for (int i = 0; i < self.sprites.size(); i++) {
            Particle s;
            // Only drops on frame 0 are bounds-checked. initSprite sets every raindrop to frame 0.
            if ((s = (Particle) self.sprites.get(i)).frame == 0) {
              if (s.x < MainScreen.fontNormal.position - self.spawnMargin
                      || s.y > MainScreen.fontNormal.offset + Config.screenHeight + self.spawnMargin) {
                s = self.respawnSprite(s);
              }
              if (s.x > MainScreen.fontNormal.position + Config.screenWidth + (self.spawnMargin << 1)) {
                s.x -= Config.screenWidth + self.spawnMargin;
              }
            }
          }
          break;
        }
        case 10: {
          for (int i = 0; i < self.sprites.size(); i++) {
            Particle s;
            if ((s = (Particle) self.sprites.get(i)).x < MainScreen.fontNormal.position - self.spawnMargin
                    || s.y > MainScreen.fontNormal.offset + Config.screenHeight + self.spawnMargin) {
              s = self.respawnSprite(s);
            }
            // A ghost is also recycled once it outlives lifeTicks plus aux, whether or not it is
            // still on screen.
            if (s.age > s.lifeTicks + s.aux) {
              s = self.respawnSprite(s);
            }
            if (s.x > MainScreen.fontNormal.position + Config.screenWidth + (self.spawnMargin << 1)) {
              s.x -= Config.screenWidth + self.spawnMargin;
            }
          }
          break;
        }
        case 13:
        case 14: {
          for (int i = 0; i < self.sprites.size(); i++) {
            Particle s;
            // The motion loop sets finished only while an animal is on screen. So an animal is
            // respawned only after it has been seen and has since left the visible area.
            if (!GameScreen2.isOnScreen((s = (Particle) self.sprites.get(i)).x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
              if (s.finished) {
                // The side it left from sets its next facing, and respawnSprite then places it on
                // the opposite side: facing 0 at the right, facing 2 at the left.
                if (s.x < MainScreen.fontNormal.position - self.spawnMargin - Config.quarterWidth) {
                  s.facing = 0;
                }
                if (s.x > MainScreen.fontNormal.position + self.spawnMargin + Config.quarterWidth) {
                  s.facing = 2;
                }
                self.respawnSprite(s);
              }
            }
          }
          break;
        }
        case 18: {
          for (int i = 0; i < self.sprites.size(); i++) {
            Particle s;
            // A dolphin is finished once its animation has played and its pause has passed. It
            // then reappears at a new random spot.
            if ((s = (Particle) self.sprites.get(i)).finished) {
              self.respawnSprite(s);
            }
          }
          break;
        }
      }
      switch (this.kind) {
        case 0: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            if (wc) {
              s.velocityX = this.windX;
              s.velocityY = this.windY;
            }
            s.advance();
            // Leaves switch to the fast flutter row with a 1-in-80 roll each tick. They return to
            // the slow row only at age 7, with a 1-in-3 roll. frameCount must follow the row
            // length, or the modulo below would index past a shorter row.
            if (s.mode == 0 && GameUtils.randomInt(80) == 0) {
              s.mode = 1;
              s.frameCount = frameTable[s.mode].length;
            } else if (s.mode == 1 && s.age == 7 && GameUtils.randomInt(3) == 0) {
              s.mode = 0;
              s.frameCount = frameTable[s.mode].length;
            }
            // The leaf frame comes from the row at (age + frame) mod row length. For example, in
            // row 0 with age 12 and frame 3, entry 15 gives frame 1.
            this.frameIndex = frameTable[s.mode][(s.age + s.frame) % s.frameCount];
            if (this.frameIndex > s.effect.frameCount - 1) {
              this.frameIndex = s.effect.frameCount - 1;
            }
            // Checked after moving, so a leaf lands on the tile it has just entered.
            this.scatterDebris(s, this.frameIndex);
          }
          this.updateDebris();
          return;
        }
        case 1: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            if (wc) {
              s.velocityX = this.windX;
              // Each wind change can also change a snowflake's fall speed: speed 1 rises to 2 on a
              // 1-in-30 roll, and any other speed resets to 1 on a 1-in-10 roll.
              if (s.velocityY == 1 && GameUtils.randomInt(30) == 0) {
                s.velocityY = 2;
              } else if (GameUtils.randomInt(10) == 0 && s.velocityY != 1) {
                s.velocityY = 1;
              }
            }
            s.advance();
            this.scatterDebris(s, s.frame);
          }
          this.updateDebris();
          return;
        }
        case 2: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            if (wc) {
              s.velocityX = this.windX;
              s.velocityY = this.windY;
            }
            s.advance();
          }
          break;
        }
        case 3: {
          final int MAX_SPARKS = 5;
          self = this;
          // Flash bursts alternate with waits. While waiting, eventLimit is chosen and clamped to
          // at least 3. Once lastTickTime passes nextEventTime, Background.toggleFlash is called
          // on every even burst tick.
          if (GameCanvas.lastTickTime - self.nextEventTime > 0) {
            self.eventFrames++;
            if (self.eventFrames % 2 == 0) {
              Background.toggleFlash();
            }
            // For example, eventLimit 4 ends the burst at tick 8, after toggles at ticks 2, 4, 6
            // and 8. The next burst is then scheduled 5 to 15 seconds later, and eventLimit
            // returns to -1.
            if (self.eventFrames >= self.eventLimit << 1) {
              self.nextEventTime = GameCanvas.lastTickTime + (long) GameUtils.randomInRange(5000, 15000);
              self.eventFrames = 0;
              self.eventLimit = -1;
            }
          } else {
            if (self.eventLimit == -1) {
              self.eventLimit = (short) GameUtils.randomInt(5);
            }
            if (self.eventLimit < 3) {
              self.eventLimit = 3;
            }
          }
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            if (wc) {
              s.velocityX = this.windX;
            }
            s.advance();
            if (s.layer == 0) {
              // Rain lands on solid or blocked tiles, unlike scatterDebris, which tests walkable
              // tiles. The splash sits 5 pixels above the hit point, or 2 below it on a blocked
              // tile.
              if (GameCanvas.tileMap.isSolid(s.x, s.y) || GameCanvas.tileMap.isBlocked(s.x, s.y)) {
                Particle db = new Particle();
                db.effect = s.effect;
                db.frameDelay = s.frameDelay;
                db.x = s.x;
                db.y = s.y - 5;
                if (GameCanvas.tileMap.isBlocked(s.x, s.y)) {
                  db.y = s.y + 2;
                }
                db.frame = 1;
                // mode is the splash's first frame: 0 on a 1-in-4 roll, otherwise 2.
                db.mode = (GameUtils.randomInt(4) == 0 ? 0 : 1) << 1;
                this.debris.add(db);
                this.respawnSprite(s);
              }
            }
          }
          for (int i = 0; i < this.debris.size(); i++) {
            Particle db = (Particle) this.debris.get(i);
            Particle db2 = db;
            db.age++;
            // Splashes last 6 ticks, then follow the same two-pass hide-and-remove as other
            // debris.
            if (db2.age >= 6) {
              if (db2.finished) {
                this.debris.remove(db2);
                i--;
              } else {
                db2.finished = true;
              }
            }
          }
          break;
        }
        case 4:
        case 6: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            if (wc) {
              s.velocityX = this.windX;
              s.velocityY = this.windY;
            }
            s.advance();
            // Only aux 1 leaves use frameTable, so only they switch flutter rows. The rest keep
            // cycling their own sheet.
            if (s.aux == 1) {
              if (s.mode == 0 && GameUtils.randomInt(80) == 0) {
                s.mode = 1;
                s.frameCount = frameTable[s.mode].length;
              } else if (s.mode == 1 && s.age == 7 && GameUtils.randomInt(3) == 0) {
                s.mode = 0;
                s.frameCount = frameTable[s.mode].length;
              }
            }
          }
          break;
        }
        case 5: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            if (wc) {
              s.velocityX = this.windX;
              s.velocityY = this.windY;
            }
            s.advance();
          }
          break;
        }
        case 7: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s = (Particle) this.sprites.get(i);
            // Builds the bolt once when its start time passes; active goes false so this block
            // never runs twice for the same bolt.
            if (GameCanvas.lastTickTime - s.createdTime > 0) {
              if (s.active) {
                s.active = false;
                s.originX = s.x;
                // The end point lies 100 to 150 pixels straight below the start. The target is
                // recomputed from that angle and distance with cos and sin, whose results are
                // divided by 1000.
                s.originY = s.y + GameUtils.randomInRange(100, 150);
                int angle = GameUtils.angleOf(s.originX - s.x, s.originY - s.y);
                int dist = GameUtils.abs(MapObject.distanceBetween(s.x, s.y, s.originX, s.originY));
                s.targetX = s.x + ((GameUtils.cos(angle) * dist) / 1000);
                s.targetY = s.y + ((GameUtils.sin(angle) * dist) / 1000);
                // The built bolt lives 10 ticks. The aging below then respawns it with a new start
                // time.
                s.lifeTicks = 10;
                // Lightning bolt: a jagged main path with short side branches, in thousandths of a pixel
                final int x0 = s.x;
                final int y0 = s.y;
                final int x1 = s.targetX;
                final int y1 = s.targetY;
                int SPAWN_FACTOR = 40;
                int VARIATION = 5;
                final int MIN_STEP = 20;
                int MIN_SPLIT = 25;
                int dx = x1;
                int dy = y1;
                int sx = x0;
                int sy = y0;
                Particle db = s;
                Particle p1;
                s.clearPoints();
                int baseAngle = 0;
                int rot = 0;
                int subRot = 0;
                // Roughly one segment per 15 pixels of bolt length, plus a small random extra.
                int segments = MapObject.distanceBetween(sx, sy, dx, dy) / 15 + GameUtils.randomInt(3);
                int subCtr = GameUtils.randomInt(2);
                int startAngle = GameUtils.angleOf(dx - sx, dy - sy);
                int offsetAngle = 0;
                // Each pass adds one main-path point. The first is the start point; later ones
                // step from the previous point, turning left or right of the start-to-end
                // direction.
                for (int xx = 0; xx < segments; xx++) {
                  Particle p = new Particle();
                  if (xx == 0) {
                    p.x = sx * 1000;
                    p.y = sy * 1000;
                  } else {
                    p1 = (Particle) db.points.get(xx - 1);
                    final int STEP = MIN_STEP + GameUtils.randomNonZero(10);
                    // Stops once the last point is within 25 pixels of the target, or on the final
                    // segment. The path then snaps exactly to the target so the bolt always
                    // reaches it.
                    if (MapObject.distanceBetween(p1.x / 1000, p1.y / 1000, dx, dy) < MIN_SPLIT || xx == segments - 1) {
                      p.x = dx * 1000;
                      p.y = dy * 1000;
                      db.points.add(p);
                      break;
                    }
                    int segmentAngle = startAngle;
                    // rot sums all turns so far. If it drifts more than 40 one way, the next turn
                    // is forced the other way so the bolt stays near the straight line; otherwise
                    // turns alternate sides by parity with subCtr.
                    if (GameUtils.abs(rot) > SPAWN_FACTOR) {
                      if (rot > 0) {
                        segmentAngle -= GameUtils.randomInRange(VARIATION, SPAWN_FACTOR);
                      } else {
                        segmentAngle += GameUtils.randomInRange(VARIATION, SPAWN_FACTOR);
                      }
                    } else {
                      if (xx % 2 == subCtr) {
                        segmentAngle -= GameUtils.randomInRange(VARIATION, SPAWN_FACTOR);
                      } else {
                        segmentAngle += GameUtils.randomInRange(VARIATION, SPAWN_FACTOR);
                      }
                    }
                    rot += segmentAngle - startAngle;
                    segmentAngle = GameUtils.normalizeAngle(segmentAngle);
                    p.x = p1.x + GameUtils.cos(segmentAngle) * STEP;
                    p.y = p1.y + GameUtils.sin(segmentAngle) * STEP;
                    // Most main points, 5 chances in 6, grow a side branch. A branch starts by
                    // adding the main point itself to subPoints.
                    if (GameUtils.randomInt(6) < 5) {
                      db.subPoints.add(p);
                      new Particle();
                      Particle p2 = null;
                      p1 = p;
                      subRot = 0;
                      // A branch takes 3 or more short steps of 5 or more units. Each step turns
                      // off the current main heading by up to 36, alternating sides.
                      int SUB_TURNS = GameUtils.randomInRange(3, 7);
                      for (int j = 0; j < SUB_TURNS; j++) {
                        final int SUB_STEP = 5 + GameUtils.randomNonZero(3);
                        int subAngle = segmentAngle;
                        if (j % 2 == subCtr) {
                          subAngle -= GameUtils.randomInRange(VARIATION, 36);
                        } else {
                          subAngle += GameUtils.randomInRange(VARIATION, 36);
                        }
                        int a2 = GameUtils.normalizeAngle(subAngle);
                        p2 = new Particle();
                        p2.x = p1.x + GameUtils.cos(a2) * SUB_STEP;
                        p2.y = p1.y + GameUtils.sin(a2) * SUB_STEP;
                        db.subPoints.add(p2);
                        p1 = p2;

                      }
                      // marks the end of a branch
                      p1.x = -1;

                      // p1 is the branch's last step, now appended a second time. Paint skips
                      // every pair touching it, so neither the final branch step nor the jump to
                      // the next branch is drawn.
                      db.subPoints.add(p1);
                    }
                  }
                  // The main point is appended after its branch is built, so the next pass finds
                  // it at points index xx - 1.
                  db.points.add(p);
                }
              }
              // Only a built bolt has a positive lifeTicks, so aging starts after the build and
              // respawn follows 10 ticks later.
              if (s.lifeTicks > 0) {
                s.age++;
                if (s.age > s.lifeTicks) {
                  respawnSprite(s);
                }
              }
            }
          }
          break;
        }
        case 8: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).advance();
            // Every mode ticks a bat takes a new random velocity and a new period. On other ticks
            // each velocity becomes 1, or -1 if it was already 1, so the bat jitters in place.
            if (s.age % s.mode == 0) {
              s.velocityX = GameUtils.randomNonZero(10);
              s.velocityY = GameUtils.randomNonZero(10);
              s.mode = GameUtils.randomInRange(10, 15);
            } else {
              s.velocityX = (s.velocityX != 1 ? 1 : -1);
              s.velocityY = (s.velocityY != 1 ? 1 : -1);
            }
          }
          break;
        }
        case 9: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).advance();
            Particle s2 = s;
            // Every mode ticks, 100 to 300 of them, the squirrel switches between running and
            // hopping. Its current spot is saved as home.
            if (s2.age % s2.mode == 0) {
              s2.active = !s2.active;
              s2.mode = GameUtils.randomInRange(100, 300);
              s2.homeX = s2.x;
              s2.homeY = s2.y;
            }
            if (s2.active) {
              if (s2.age % 4 == 0) {
                // While running it alternates frames 2 and 3 every 4 ticks and moves right by 3
                // along a flat line.
                s2.frame = s2.frame != 2 ? 2 : 3;
              }
              s2.velocityX = 3;
              if (s2.velocityY != 0) {
                s2.velocityY = 0;
              }
            } else {
              // A hop starts only from the home row, with a rightward push and an upward kick.
              // velocityY then gains 1 per tick as gravity, and the frame shows rising (0) or
              // falling (1).
              if (s2.y == s2.homeY) {
                s2.velocityX = GameUtils.randomInRange(3, 5);
                s2.velocityY = -GameUtils.randomInRange(7, 10);
              }
              s2.frame = s2.velocityY < 0 ? 0 : 1;
              // Landing on or below home with downward speed stops the hop until the next kick
              // from the home row.
              if (s2.y >= s2.homeY) {
                if (s2.velocityY > 0) {
                  s2.velocityX = 0;
                  s2.velocityY = 0;
                }
              }
              s2.velocityY++;
            }
          }
          break;
        }
        case 10: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).advance();
            // Visible by default. During the first aux ticks and after lifeTicks the ghost shows
            // only when age is a multiple of 4, so it flickers in and out.
            s.flashOn = true;
            if (s.age < s.aux) {
              if (s.age % 4 == 0) {
                s.flashOn = true;
              } else {
                s.flashOn = false;
              }
            }
            if (s.age > s.lifeTicks) {
              if (s.age % 4 == 0) {
                s.flashOn = true;
              } else {
                s.flashOn = false;
              }
            }
            if (s.age < s.aux && s.age > s.lifeTicks) {
              if (s.age % 4 == 0) {
                s.velocityX = GameUtils.randomNonZero(10);
              } else {
                s.velocityX = 0;
              }
            } else {
              // Ghosts sway by a random sideways step on every fourth tick and stand still
              // horizontally between.
              if (s.age % 4 == 0) {
                s.velocityX = GameUtils.randomNonZero(4);
              } else {
                s.velocityX = 0;
              }
            }
          }
          break;
        }
        case 11: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).advance();
            // Butterflies take a new random velocity every tick.
            s.velocityX = GameUtils.randomInRange(-2, 2);
            s.velocityY = GameUtils.randomInRange(-3, 3);
          }
          break;
        }
        case 12:
        case 15:
        case 16:
        case 17:
        case 21: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).advance();
            // Birds move first and then adopt a new wind, so the change takes effect on the next
            // tick.
            if (wc) {
              s.velocityX = this.windX;
              s.velocityY = this.windY;
            }
          }
          break;
        }
        case 13:
        case 14: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).move();
            if (s.active) {
              s.frame = s.age / s.frameDelay % s.effect.frameCount;
              s.age++;
              // The walk cycle wraps at aux times frameDelay. For example, a bull with aux 2 and
              // frameDelay 4 has ages 0 to 7.
              if (s.age > s.aux * s.frameDelay - 1) {
                s.age = 0;
              }
              // Walking lasts until createdTime. The animal then idles on its last frame for
              // expireTime, then walks again for twice a new expireTime of 1 to 3 seconds.
              if (GameCanvas.lastTickTime - s.createdTime > 0) {
                s.active = false;
                s.createdTime = GameCanvas.lastTickTime + (long) s.expireTime;
              }
            } else {
              s.frame = s.effect.frameCount - 1;
              if (GameCanvas.lastTickTime - s.createdTime > 0) {
                s.active = true;
                s.expireTime = GameUtils.randomInRange(1000, 3000);
                s.createdTime = GameCanvas.lastTickTime + 2L * s.expireTime;
              }
            }
            if (GameScreen2.isOnScreen(s.x, s.y, s.effect.frameWidth, s.effect.frameHeight)) {
              s.finished = true;
            }
          }
          break;
        }
        case 18: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).move();
            if (!s.finished) {
              // A dolphin plays its sheet once. Each frame of play pushes createdTime expireTime
              // ahead, and after the last frame it hides and becomes finished once that time
              // passes.
              s.frame = s.age / s.frameDelay % s.frameCount;
              if (s.age > s.frameCount * s.frameDelay - 1) {
                s.flashOn = false;
                if (GameCanvas.lastTickTime - s.createdTime > 0) {
                  s.finished = true;
                }
              } else {
                s.age++;
                s.createdTime = GameCanvas.lastTickTime + (long) s.expireTime;
              }
            }
          }
          break;
        }
        case 19:
        case 20: {
          for (int i = 0; i < this.sprites.size(); i++) {
            Particle s;
            (s = (Particle) this.sprites.get(i)).move();
            // A turtle waits on frame 0 until createdTime. It then shows frame 1 for 4 ticks, and
            // after that age starts counting toward a burst of swimming.
            if (GameCanvas.lastTickTime - s.createdTime > 0) {
              s.aux++;
              if (s.aux > 4) {
                s.age++;
                // At age frameDelay + 1, which is 9 with frameDelay 8, the turtle gets a speed of
                // 3 to 6 in its facing direction.
                if (s.age == s.frameDelay + 1) {
                  int dx = GameUtils.randomInRange(3, 6);
                  if (s.facing == 0) {
                    s.velocityX = -dx;
                  } else {
                    s.velocityX = dx;
                  }
                  s.active = true;
                }
                // During the rest of the sheet's length the turtle rises one pixel every other
                // tick.
                if (s.age >= s.frameDelay + 1 && s.age <= s.frameCount * s.frameDelay - 1 && s.age % 2 == 0) {
                  s.y--;
                }
                if (s.active) {
                  // The burst speed drops by 1 every 10 ticks toward a drift of 1. At drift speed
                  // the turtle rests again for 200 to 5000 time units and restarts from age 0.
                  if (GameUtils.abs(s.velocityX) > 1) {
                    if (s.age % 10 == 0) {
                      if (s.facing == 0) {
                        s.velocityX++;
                        if (s.velocityX > -1) {
                          s.velocityX = -1;
                        }
                      } else {
                        s.velocityX--;
                        if (s.velocityX < 1) {
                          s.velocityX = 1;
                        }
                      }
                    }
                  } else {
                    s.active = false;
                    s.createdTime = GameCanvas.lastTickTime;
                    s.createdTime += GameUtils.randomInRange(200, 5000);
                    s.age = 0;
                    if (s.facing == 0) {
                      s.velocityX = -1;
                    } else {
                      s.velocityX = 1;
                    }
                  }
                }
                if (s.aux > 6) {
                  s.frame = 0;
                }
              } else {
                s.frame = 1;
              }
            } else {
              s.frame = 0;
              s.aux = 0;
            }
          }
          break;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Moves a recycled particle to a fresh spawn point for its kind and resets its motion or timers,
   * returning the same object so callers can reassign it. Kinds 0 to 6 also rerun initSprite; the
   * animal kinds reset their fields here.
   */
  private Particle respawnSprite(Particle s) {
    switch (this.kind) {
      case 0: {
        final int R = GameUtils.randomInt(3);
        // Leaves come back past the right edge when the roll is nonzero, otherwise along the top
        // edge.
        if (R != 0) {
          s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
          s.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
        } else {
          s.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          s.y = MainScreen.fontNormal.offset - GameUtils.randomInt(this.spawnMargin);
        }
        this.initSprite(s);
        break;
      }
      case 1:
      case 3: {
        final int R = GameUtils.randomInt(3);
        // Snow and rain favor the top edge: the right edge is used only when the roll is 0.
        if (R == 0) {
          s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
          s.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
        } else {
          s.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          s.y = MainScreen.fontNormal.offset - GameUtils.randomInt(this.spawnMargin);
        }
        this.initSprite(s);
        break;
      }
      case 2: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        // Rising kinds reappear one margin above the bottom edge, at a random x.
        s.y = MainScreen.fontNormal.offset - this.spawnMargin + Config.screenHeight;
        s.effect = AmbientLayer.flower0;
        final int r1 = GameUtils.randomInt(4);
        if (r1 < 2) {
          s.effect = AmbientLayer.flower1;
        }
        this.initSprite(s);
        break;
      }
      case 4: {
        final int R = GameUtils.randomInt(3);
        if (R == 0) {
          s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
          s.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
        } else {
          s.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          s.y = MainScreen.fontNormal.offset - GameUtils.randomInt(this.spawnMargin);
        }
        // A recycled jungle leaf may switch between the plain and fluttering sheets, so aux is set
        // again before initSprite reads it.
        final int r2 = GameUtils.randomInt(4);
        s.aux = 0;
        if (r2 < 2) {
          s.effect = AmbientLayer.leafJungle;
        } else {
          s.effect = AmbientLayer.darkLeaf;
          s.aux = 1;
        }
        this.initSprite(s);
        break;
      }
      case 5: {
        if (GameUtils.randomInt(3) == 0) {
          s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
          s.y = MainScreen.fontNormal.offset - this.spawnMargin + GameUtils.randomInt(Config.screenHeight);
        } else {
          s.x = MainScreen.fontNormal.position + this.spawnMargin + GameUtils.randomInt(Config.screenWidth);
          s.y = MainScreen.fontNormal.offset - GameUtils.randomInt(this.spawnMargin);
        }
        this.initSprite(s);
        break;
      }
      case 6: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        s.y = MainScreen.fontNormal.offset - this.spawnMargin + Config.screenHeight;
        final int r3 = GameUtils.randomInt(4);
        s.aux = 0;
        if (r3 < 2) {
          s.effect = AmbientLayer.leafViolet0;
        } else {
          s.effect = AmbientLayer.leafViolet1;
          s.aux = 1;
        }
        this.initSprite(s);
        break;
      }
      case 10: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInt(this.circleCy);
        }
        s.velocityX = 0;
        // The vertical drift direction uses the old aux parity before aux is replaced. The drift
        // size is a random 0 or 1 step.
        s.velocityY = (s.aux % 2 == 0 ? 1 : -1) * GameUtils.randomInt(2);
        s.age = 0;
        // The new fade-in length, 5 to 10 ticks, is shorter than the 20 to 50 that initSprite
        // gives on first seeding. lifeTicks counts from the end of it.
        s.aux = GameUtils.randomInRange(5, 10);
        s.lifeTicks = s.aux + GameUtils.randomInRange(50, 200);
        break;
      }
      case 11: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        // Butterflies return from below the bottom edge, or within 0 to circleCy when it is set.
        s.y = MainScreen.fontNormal.offset + Config.screenHeight + GameUtils.randomInt(this.spawnMargin);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInt(this.circleCy);
        }
        s.age = 0;
        s.velocityY = 0;
        s.velocityX = 0;
        break;
      }
      case 8:
      case 9: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInt(this.circleCy);
        }
        s.age = 0;
        s.velocityY = 0;
        s.velocityX = 0;
        break;
      }
      case 7: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        s.y = MainScreen.fontNormal.offset;
        if (this.circleCy > 0) {
          s.y = this.circleCy;
        }
        // Same setup as the constructor. clearPoints drops the old bolt so paint draws nothing
        // until the next one is built.
        s.createdTime = GameCanvas.lastTickTime + (long) GameUtils.randomInRange(2000, 5000);
        s.active = true;
        s.lifeTicks = -1;
        s.age = 0;
        s.clearPoints();
        break;
      }
      case 12:
      case 16:
      case 17: {
        s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
        s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.halfHeight);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInt(this.circleCy);
        }
        s.age = 0;
        s.velocityX = -GameUtils.randomInRange(1, 4);
        s.velocityY = -GameUtils.randomInRange(1, 2);
        break;
      }
      case 13:
      case 14: {
        // Facing, set by advance from the exit side, decides the entry side: facing 0 enters past
        // the right edge, and any other facing enters before the left edge, each within a quarter
        // screen.
        if (s.facing == 0) {
          s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(Config.quarterWidth);
        } else {
          s.x = MainScreen.fontNormal.position - GameUtils.randomInt(Config.quarterWidth);
        }
        if (this.kind == 13) {
          s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            s.y = GameUtils.randomInRange(this.circleCy, MainScreen.fontNormal.offset + Config.screenHeight);
          }
        } else {
          s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
          if (this.circleCy > 0) {
            s.y = this.circleCy + GameUtils.randomInt(5);
          }
        }
        // Restarts the walk cycle at a random phase below aux; finished false lets the animal be
        // tracked again.
        s.age = GameUtils.randomInt(s.aux);
        s.expireTime = GameUtils.randomInRange(1000, 3000);
        s.finished = false;
        break;
      }
      case 15:
      case 21: {
        s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
        s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.halfHeight);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInt(this.circleCy);
        }
        s.age = 0;
        s.velocityY = GameUtils.randomInt(4) % 2 == 0 ? 0 : -1;
        break;
      }
      case 18: {
        s.x = MainScreen.fontNormal.position + GameUtils.randomInt(Config.screenWidth);
        s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInRange(this.circleCy, GameCanvas.tileMap.pixelHeight);
        }
        s.age = 0;
        s.expireTime = GameUtils.randomInRange(1000, 3000);
        s.finished = false;
        s.flashOn = true;
        break;
      }
      case 19:
      case 20: {
        s.y = MainScreen.fontNormal.offset + GameUtils.randomInt(Config.screenHeight);
        if (this.circleCy > 0) {
          s.y = GameUtils.randomInt(this.circleCy);
        }
        if (GameUtils.randomInt(4) % 2 == 0) {
          s.facing = 0;
          s.x = MainScreen.fontNormal.position + Config.screenWidth + GameUtils.randomInt(this.spawnMargin);
          s.velocityX = -1;
        } else {
          s.facing = 2;
          // On respawn, turtles entering from the left may start up to twice the margin out,
          // further than in the constructor.
          s.x = MainScreen.fontNormal.position - GameUtils.randomInt(this.spawnMargin << 1);
          s.velocityX = 1;
        }
        s.age = 0;
        s.active = false;
        break;
      }
    }
    return s;
  }

  /**
   * Sets the per-kind animation state: layer, frame count, starting frame or age, frame delay, and
   * timers. It reads effect and for some kinds aux, so callers set those first. Any exception is
   * swallowed and the partly initialized particle is still returned.
   */
  private Particle initSprite(Particle s) {
    try {
      switch (this.kind) {
        case 0: {
          // layer decides which paint pass draws the particle, and only layer 0 particles leave
          // debris.
          s.layer = GameUtils.randomInt(2);
          // A few leaves start in the fast flutter row, on a 1-in-15 roll.
          s.mode = GameUtils.randomInt(15) == 1 ? 1 : 0;
          s.frameCount = frameTable[s.mode].length;
          s.frame = GameUtils.randomInt(s.frameCount);
          break;
        }
        case 1: {
          s.layer = GameUtils.randomInt(2);
          s.frameCount = s.effect.frameCount;
          s.frame = GameUtils.randomInt(s.frameCount);
          // Most snowflakes fall at speed 1; the roll of 0 gives speed 2.
          if (GameUtils.randomInt(10) > 0) {
            s.velocityY = 1;
          } else {
            s.velocityY = 2;
          }
          break;
        }
        case 2: {
          s.layer = GameUtils.randomInt(2);
          s.frameCount = s.effect.frameCount;
          s.frame = GameUtils.randomInt(s.frameCount);
          s.frameDelay = 4;
          break;
        }
        case 3: {
          s.layer = GameUtils.randomInt(2);
          // endX is the streak length from 1 to maxSpeed, and velocityY is the fall speed, so
          // denser rain falls faster.
          s.endX = GameUtils.randomInRange(1, this.maxSpeed);
          s.velocityY = this.maxSpeed;
          s.frame = 0;
          s.frameDelay = 3;

          break;
        }
        case 4:
        case 6: {
          s.layer = GameUtils.randomInt(2);
          if (s.aux == 1) {
            s.mode = GameUtils.randomInt(15) == 1 ? 1 : 0;
            s.frameCount = frameTable[s.mode].length;
          } else {
            s.frameCount = s.effect.frameCount;
          }
          s.frameDelay = 4;
          break;
        }
        case 5: {
          s.layer = GameUtils.randomInt(2);
          s.frameCount = s.effect.frameCount;
          s.frame = GameUtils.randomInt(s.frameCount);
          s.frameDelay = 4;
          break;
        }
        case 8:
        case 11:
        case 12:
        case 16:
        case 17: {
          s.layer = GameUtils.randomInt(2);
          s.frameCount = s.effect.frameCount;
          s.age = GameUtils.randomInt(s.frameCount);
          s.frameDelay = 4;
          break;
        }
        case 9:
        case 15:
        case 21: {
          // These kinds always sit in layer 1, so they never depend on a layer 0 pass.
          s.layer = 1;
          s.frameCount = s.effect.frameCount;
          s.age = GameUtils.randomInt(s.frameCount);
          s.frameDelay = 4;
          break;
        }
        case 10: {
          s.layer = GameUtils.randomInt(2);
          // aux is the fade-in length, and lifeTicks adds 50 to 200 visible ticks after it. The
          // parity of aux picks whether the ghost drifts down or up.
          s.aux = GameUtils.randomInRange(20, 50);
          s.lifeTicks = s.aux + GameUtils.randomInRange(50, 200);
          s.frameCount = s.effect.frameCount;
          s.age = GameUtils.randomInt(s.frameCount);
          s.velocityY = (s.aux % 2 == 0 ? 1 : -1);
          s.frameDelay = 4;
          break;
        }
        case 13:
        case 14: {
          s.layer = GameUtils.randomInt(2);
          s.frameCount = s.effect.frameCount;
          s.age = GameUtils.randomInt(s.aux);
          s.expireTime = GameUtils.randomInRange(1000, 3000);
          // Walking lasts twice expireTime before the first idle spell.
          s.createdTime = GameCanvas.lastTickTime + 2L * s.expireTime;
          s.active = true;
          s.frameDelay = 4;
          s.finished = false;
          break;
        }
        case 18: {
          // Dolphins are drawn only in layer 1 passes, or when paint gets -1.
          s.layer = 1;
          s.frameCount = s.effect.frameCount;
          s.age = 0;
          s.expireTime = GameUtils.randomInRange(1000, 3000);
          s.createdTime = GameCanvas.lastTickTime + 2L * s.expireTime;
          s.frameDelay = 4;
          s.finished = false;
          s.flashOn = true;
          break;
        }
        case 19:
        case 20: {
          s.layer = GameUtils.randomInt(2);
          s.frameCount = s.effect.frameCount;
          s.age = 0;
          // The wait before a turtle first moves is 2 to 5 seconds; the slower delay of 8 paces
          // its swim cycle in advance.
          s.frameDelay = 8;
          s.createdTime = GameCanvas.lastTickTime + (long) GameUtils.randomInRange(2000, 5000);
          s.active = false;
          break;
        }
      }
    } catch (Exception e) {
    }
    return s;
  }
}
