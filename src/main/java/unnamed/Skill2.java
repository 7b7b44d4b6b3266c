/*
 * Runs one skill effect on a map object, with the skill id (kept in frameCount) choosing the
 * behaviour in three parallel switches: the constructor places the effect at the target, the owner
 * or a given start point and sets sprites, timers and status flags; advance() runs the per-tick
 * logic; paint() draws the matching frames. Any id can end by reaching its lifetime, and most ids
 * also call onHit themselves when their own animation or particles finish. onHit works in two
 * steps when exiting is set: the first call only restarts tick and ends the hold phase, and a
 * later call finishes the effect. The finishing call applies fire-list damage if setDelay gave a
 * positive delay, clears the flags the constructor set on the target, and leaves tick at -1. Calls
 * go constructor, then the optional setters, then repeated advance and paint.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class Skill2 extends Projectile {
   /**
    * Lifetime in units of lastTickTime/100; for example, 30 ends the effect once lastTickTime has
    * moved 3000 past spawnTime, and -1 turns the check off.
    */
   public short lifetime;
   /**
    * Set only for ids 28–31: effectId is emitted as a trail each tick, and altEffectId is handed
    * to moveTowards.
    */
   private short effectId;
   private short altEffectId;
   /**
    * Stamped only when both target and fire list are present, because the constructor returns
    * before this point otherwise.
    */
   private long spawnTime;
   /**
    * Stays -1 unless setDelay is called; onHit applies damage only when this is above zero.
    */
   private int hitDelay = -1;
   /**
    * Ticks per animation frame, and the divisor in most paint frame indexes; the constructor sets
    * 4 (2 for ids 22 and 303), but it stays 0 when the constructor returns early.
    */
   private int frameTicks;
   /**
    * Countdown for an inactive effect: advance decrements it while active2 is false and calls
    * onHit at zero or below.
    */
   private int idleTimer;
   /**
    * Marks a hold phase: while it is set, onHit only restarts tick and clears it, so the effect
    * needs a second onHit to finish.
    */
   private boolean exiting;
   /**
    * Enables the lifetime check in advance; the first onHit from the hold phase clears it, so the
    * second phase is not cut short by lifetime.
    */
   private boolean timed;
   /**
    * False means nothing is drawn and advance only counts idleTimer down; it stays false if the
    * constructor returns early, and id 404 clears it when a matching effect already exists.
    */
   boolean active2;
   /**
    * True when a positive start coordinate was given; per-id setups then keep that position
    * instead of snapping to the owner or the target.
    */
   private boolean customPos = false;
   /**
    * Set once a falling target under id 4 has been snapped onto a walkable tile, which stops
    * further falling.
    */
   private boolean hasLanded = false;
   private int wobbleStep = 0;
   /**
    * Horizontal draw offset handed to drawFrameOffset for id 4; it becomes 10 once the target is
    * on walkable ground.
    */
   private int wobbleAmp = 0;
   /**
    * Spawn offset from the owner for ids 13, 14, 15, 201 and 202, chosen from the owner's facing
    * in the constructor or set by setOffset.
    */
   private int offsetX4;
   private int offsetY4;

   // skills whose damage goes to every entry of the fire list
   public static boolean isSpecial(int skillId) {
      // onHit uses this both to damage every fire-list entry and to put each entry's object into
      // state 3, instead of handling only the target's entry.
      return skillId == 304 ||
            skillId == 404 ||
            skillId == 20 ||
            skillId == 21 ||
            skillId == 105 ||
            skillId == 106;
   }

   /**
    * skillId selects the behaviour in the constructor, advance and paint; a startX or startY above
    * zero overrides the default position.
    */
   public Skill2(int skillId, MapObject owner, MapObject target, short lifetime, VectorList fireList, int startX, int startY) {
      super();
      this.frameCount = skillId;
      this.owner = owner;

      this.lifetime = lifetime;
      this.fireList = fireList;
      this.target = target;
      // These two assignments happen before the null checks, so they hold even when the
      // constructor returns early.
      if (startX > 0) {
         this.pivotY = startX;
      }
      if (startY > 0) {
         this.offsetX = startY;
      }
      // With no target or fire list, no sprite, timer or position is set, and active2 stays false;
      // the first advance then drops idleTimer from 0 to -1 and calls onHit.
      if (this.target == null) {
         return;
      }
      if (this.fireList == null) {
         return;
      }
      // Spawn time for the lifetime check, and zero hits so far.
      spawnTime = GameCanvas.lastTickTime;
      hitCount = 0;
      // Default anchor is 5 pixels below the top of the target, computed from its feet position
      // minus its height.
      this.posX = this.target.posX;
      this.posY = this.target.posY - this.target.height + 5;
      // A custom startX faces the effect toward the target: a start at x 100 with the target at
      // 150 gives facingA 2. Otherwise the facing follows the owner's direction.
      if (startX > 0) {
         customPos = true;
         posX = startX;
         if (target != null) {
            facingA = posX <= target.posX ? 2 : 0;
         } else {
            if (owner != null) {
               facingA = owner.facingDir == 0 ? 2 : 0;
            }
         }
      } else {
         facingA = owner.facingDir == 0 ? 2 : 0;
      }
      if (startY > 0) {
         customPos = true;
         this.posY = startY;
      }
      // facingB is always the mirror of facingA; ids 17, 101 and 401 read it when positioned from
      // a custom start.
      facingB = facingA == 0 ? 2 : 0;
      // Divisor for shown damage in applyDamage and argument to entry.onEvent; id 401 raises it to
      // 5.
      pivotX = 1;
      exiting = false;
      // The lifetime check runs from the first tick.
      timed = true;
      frameTicks = 4;

      // Muzzle offset from the owner: facingDir 0 gives (7, -7), any other gives (-8, -7).
      if (owner != null) {
         byte ownerDir = (byte) owner.facingDir;
         switch (frameCount) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 201:
            case 202:
               if (ownerDir == 0) {
                  offsetX4 = 7;
                  offsetY4 = -7;
               } else {
                  offsetX4 = -8;
                  offsetY4 = -7;
               }
         }
      }

      // Per-id setup; ids with no case here get only the defaults above.
      switch (frameCount) {
         case 1:
            this.sprite = new TileSprite(164);
            break;
         case 2:
            this.sprite = new TileSprite(165);
            break;
         case 3:
            this.sprite = new TileSprite(166);
            break;
         // Pins the target: effect 50 is added unless the target is a flying type, and exiting
         // starts a hold phase that advance uses to drop a flying target to the ground; velY 5 is
         // the starting fall speed.
         case 4:
            if (!customPos) {
               this.posX = this.target.posX;
               this.posY = this.target.posY;
            }
            if (!Checks.isFlyingType(target.subType)) {
               target.addHitEffect(50, owner, (short) -1, 0, 0,
                     fireList, -1, -1);
            }
            hitCount = 1;
            this.sprite = new TileSprite(44);
            exiting = true;
            target.isRooted = true;
            this.delayFrames = 10;
            this.velY = 5;
            break;
         case 5:
            this.sprite = new TileSprite(162);
            target.hasPendingReset = true;
            break;
         case 6:
            sprite = new TileSprite(194);
            break;
         case 7:
            sprite = new TileSprite(37);
            break;
         // Delayed effect: lifeFrames is a randomInRange(15, 20) value plus the 1-tick delay,
         // after which advance finishes it.
         case 8:
            this.sprite = new TileSprite(191);
            delayFrames = 1;
            lifeFrames = GameUtils.randomInRange(15, 20) + delayFrames;
            break;
         // Freeze effect shown for 2000, and onHit later replaces it with a 1000 one while
         // clearing isFrozen.
         case 9:
            GameScreen2.addEffectOn(34, 0, target.posX,
                  target.posY - 5, target, 0, 0,
                  2000);
            target.isFrozen = true;
            break;
         case 10:
            this.sprite = new TileSprite(162);
            exploded = false;
            // Hop offset starts half the target's height above the feet; a 40-high target starts
            // at -20.
            hopIndex = -target.height / 2;
            break;
         case 11:
            this.sprite = new TileSprite(168);
            target.isStunned = true;
            break;
         case 12:
            if (!customPos) {
               this.posX = this.owner.posX;
               this.posY = this.owner.posY;
            }
            // spanX holds the owner's back image used in paint, where -1 skips drawing; phaseA
            // starts at 2 in the hop-frame tables.
            spanX = this.owner.getBackIcon(2, 3);
            trailAnim = new TileSprite(2);
            speedScale = 10;
            aimAt(speedScale, target);
            phaseA = 2;
            phaseB = 0;
            break;
         case 13:
         case 201:
            if (!customPos) {
               this.posX = this.owner.posX + offsetX4;
               this.posY = this.owner.posY + offsetY4;
            }
            this.sprite = new TileSprite(7);
            aimAt(15, target);
            delayFrames = 4;
            break;
         case 14:
            if (!customPos) {
               this.posX = this.owner.posX + offsetX4;
               this.posY = this.owner.posY + offsetY4;
            }
            this.sprite = new TileSprite(117);
            aimAt(14, target);
            delayFrames = 4;
            break;
         // Homing missile: it homes on the target for 60 ticks and takes its frame from the aim
         // angle.
         case 15:
            if (!customPos) {
               this.posX = this.owner.posX + offsetX4;
               this.posY = this.owner.posY + offsetY4;
            }
            lifeFrames = 60;
            this.sprite = new TileSprite(19);
            trailAnim = new TileSprite(20);
            speedScale = 30;
            initAim(true, this.owner);
            frameIndex = angleToFrame(aimAngle);
            break;
         // Rain of 3–5 particles starting near the fontNormal.offset height above the target and
         // spread up to 20 pixels sideways and 13 vertically.
         case 16:
            sprite = new TileSprite(77);
            int count = GameUtils.randomInRange(3, 5);
            posX = target.posX;
            posY = MainScreen.fontNormal.offset;
            for (int i = 0; i < count; i++) {
               Particle particle;
               (particle = new Particle()).x = posX
                     + GameUtils.randomNonZero(20);
               particle.y = posY
                     + GameUtils.randomNonZero(13);
               particle.targetY = target.posY;
               particle.frame = GameUtils.randomInRange(0, sprite.frameCount);
               particle.jitter = GameUtils.randomInt(2);
               // duration is the particle's wait before it starts falling; it stays undrawn until
               // then.
               particle.duration = GameUtils.randomInt(15);
               particle.velocityY = (-GameUtils
                     .randomInRange(6, 9));
               // The starting fall speed depends on the frame: frame 0 gets 9–12, frames 1 and 2
               // get 6–8, and others get 3–5.
               if (particle.frame == 0) {
                  particle.velocityY = (GameUtils
                        .randomInRange(9, 12));
               } else {
                  if (particle.frame != 1 && particle.frame != 2) {
                     particle.velocityY = (GameUtils
                           .randomInRange(3, 5));
                  } else {
                     particle.velocityY = (GameUtils
                           .randomInRange(6, 8));
                  }
               }
               pathPoints.add(particle);
            }
            break;
         case 17:
            spawnProjectiles();
            break;
         // Strike from 50 pixels above the head, marked by effect 40; it starts drawing after 7
         // ticks and ends after 10.
         case 18:
            this.lifeFrames = 10;
            this.delayFrames = 7;
            posX = target.posX;
            posY = MainScreen.fontNormal.offset + 20;
            posY = target.posY
                  - target.height - 50;
            GameScreen2.addEffect(40,
                  posX,
                  posY, 0, facingA);
            break;
         case 21:
            lifeFrames = 10;
            delayFrames = 7;
            posX = target.posX;
            posY = target.posY - target.height / 2;

            GameScreen2.addEffect(137,
                  posX,
                  posY, 0, facingA);
            break;
         case 22:
            this.sprite = new TileSprite(206);
            frameTicks = 2;
            break;
         case 23:
            this.sprite = new TileSprite(205);
            break;
         // Each of ids 28–31 pairs a sprite with a trail effect and an arrival effect; all fly at
         // speed 6 after a 2-tick delay.
         case 28:
         case 29:
         case 30:
         case 31:
            if (frameCount == 28) {
               this.sprite = new TileSprite(184);
               effectId = 22;
               altEffectId = 145;
            } else if (frameCount == 29) {
               this.sprite = new TileSprite(185);
               effectId = 142;
               altEffectId = 119;
            } else if (frameCount == 30) {
               this.sprite = new TileSprite(187);
               effectId = 143;
               altEffectId = 30;
            } else if (frameCount == 31) {
               this.sprite = new TileSprite(189);
               effectId = 144;
               altEffectId = 118;
            }

            if (!customPos) {
               this.posX = this.owner.posX;
               this.posY = this.owner.posY - this.owner.height / 2;
               if (this.owner.posX > target.posX) {
                  facingA = 2;
               } else {
                  facingA = 0;
               }
            }
            speedScale = 6;
            aimAt(speedScale, target);
            delayFrames = 2;
            break;
         case 32:
            sprite = new TileSprite(168);
            target.follow(this.owner);
            break;
         case 33:
            target.moveTo(posX, posY);
            break;
         case 34:
            target.hasFlagA = true;
            target.updateStatusIcons();
            break;
         case 35:
            target.hasFlagB = true;
            target.updateStatusIcons();
            break;
         case 36:
            target.hasFlagC = true;
            target.updateStatusIcons();
            break;
         case 37:
            target.hasFlagD = true;
            target.updateStatusIcons();
            break;
         case 50:
            sprite = new TileSprite(167);
            exiting = true;
            break;
         // Falling object: it starts at the fontNormal.offset height above the target and falls to
         // the first walkable tile below the target's feet, with lifeFrames 30 used by paint.
         case 100:
            lifeFrames = 30;
            spriteIndex = lifeFrames;
            this.sprite = new TileSprite(160);
            exploded = false;
            posX = target.posX;
            posY = MainScreen.fontNormal.offset;
            targetX = target.posX;
            // find the first walkable tile below the target
            for (int depth = 0; depth < Config.screenHeight; depth += TileMap.tileSize) {
               if (GameCanvas.tileMap.isWalkable(target.posX, target.posY + depth)) {
                  // Rounds down to a tile boundary: with tileSize 24, a hit at y 130 gives targetY
                  // 120. If no tile is found within screenHeight, targetY keeps its earlier value.
                  targetY = (target.posY + depth) / TileMap.tileSize * TileMap.tileSize;
                  break;

               }
            }
            // The fall speed is random per cast, from randomInRange(7, 13).
            int speed = GameUtils.randomInRange(7, 13);
            this.setVelocity(speed, this.targetX, this.targetY);
            break;
         case 101:
            spawnProjectiles();
            break;
         case 102:
            if (!customPos) {
               this.posX = this.owner.posX;
               this.posY = this.owner.posY - 10;
               if (this.owner.posX > target.posX) {
                  facingA = 2;
               } else {
                  facingA = 0;
               }
            }
            spriteIndex = 0;
            speedScale = 10;
            sprite = new TileSprite(140);
            aimAt(speedScale, target);
            break;
         case 103:
            if (!customPos) {
               this.posX = this.owner.posX;
               this.posY = this.owner.posY - 10;
               if (this.owner.posX > target.posX) {
                  facingA = 2;
               } else {
                  facingA = 0;
               }
            }
            spriteIndex = 0;
            speedScale = 6;
            sprite = new TileSprite(140);
            aimAt(speedScale, target);
            break;
         // Ground burst snapped to the first walkable tile under the target, using the same tile
         // rounding as id 100.
         case 104:
            posX = target.posX;
            for (int depth = 0; depth < Config.screenHeight; depth += TileMap.tileSize) {
               if (GameCanvas.tileMap.isWalkable(target.posX, target.posY + depth)) {
                  posY = (target.posY + depth) / TileMap.tileSize * TileMap.tileSize;
                  break;
               }
            }
            sprite = new TileSprite(149);
            // Three ticks per frame plus 20 ticks of hold: a 6-frame sprite gives 38.
            lifeFrames = this.sprite.frameCount * 3 + 20;
            GameScreen2.addEffect(136, posX,
                  posY, 0, 0);
            break;
         case 202:
            if (!customPos) {
               this.posX = this.owner.posX + offsetX4;
               this.posY = this.owner.posY + offsetY4;
            }
            this.sprite = new TileSprite(10);
            aimAt(15, target);
            delayFrames = 4;
            break;
         case 301:
            sprite = new TileSprite(156);
            break;
         case 302:
            GameScreen2.addEffect(39,
                  target.posX + (target.facingDir == 0 ? 15 : -15),
                  target.posY, 0, 0);
            target.isMuted = true;
            break;
         case 303:
            sprite = new TileSprite(130);
            frameTicks = 2;
            break;
         // Horizontal beam reaching 10 tiles from its start, away from the owner toward the target
         // side, at constant height.
         case 304:
            this.shootY = 10 * TileMap.tileSize;
            sprite = new TileSprite(132);
            if (!customPos) {
               posY = this.owner.posY - 10;
               targetY = posY;
               if (this.owner.posX > target.posX) {
                  posX = this.owner.posX;
                  // targetX is the beam's end point; advance finishes the effect when posX reaches
                  // it.
                  targetX = posX - shootY;
                  facingA = 2;
               } else {
                  posX = this.owner.posX;
                  targetX = posX + shootY;
                  facingA = 0;
               }

            } else {
               posY -= 10;
               targetY = posY;
               if (posX > target.posX) {
                  targetX = posX - shootY;
                  facingA = 2;
               } else {
                  targetX = posX + shootY;
                  facingA = 0;
               }

            }
            spriteIndex = 0;
            speedScale = 7;
            aimAt(speedScale, null);
            break;
         // Five particles in a column spaced 8 pixels apart, 30 pixels ahead of the owner or the
         // start, homing on the target; pivotX 5 makes applyDamage show each hit's number divided
         // by 5.
         case 401:
            pivotX = 5;
            for (int i = 0; i < 5; i++) {
               Particle particle = new Particle();

               // The column bows toward the caster: with offset 30, inc is -2, so the top and
               // bottom particles sit 6 pixels closer and the middle one at the offset.
               int offset = facingB == 0 ? 30 : -30;
               int xp = posX + offset;
               int yp = posY;
               if (!customPos) {
                  offset = this.owner.facingDir == 0 ? 30 : -30;
                  xp = this.owner.posX + offset;
                  yp = this.owner.posY - this.owner.height / 2;
               }

               int inc = offset < 0 ? 2 : -2;
               if (i == 0) {
                  particle.effect = new TileSprite(134);
                  particle.x = xp + inc * 3;
                  particle.y = yp - 16;
               }
               if (i == 1) {
                  particle.effect = new TileSprite(135);
                  particle.x = xp + inc * 1;
                  particle.y = yp - 8;
               }
               if (i == 2) {
                  particle.effect = new TileSprite(20);
                  particle.x = xp;
                  particle.y = yp;
               }
               if (i == 3) {
                  particle.effect = new TileSprite(136);
                  particle.x = xp + inc * 1;
                  particle.y = yp + 8;
               }
               if (i == 4) {
                  particle.effect = new TileSprite(137);
                  particle.x = xp + inc * 3;
                  particle.y = yp + 16;
               }

               // Each particle homes for 60 ticks; advance hits the target when age passes this.
               particle.maxAge = 60;
               particle.startY = 30;
               particle.mode = 15;
               initParticle(true, 0, particle);
               particle.frame = 0;
               pathPoints.add(particle);
            }
            break;
         // Delayed burst: exiting holds it until the first onHit, then the next advance adds
         // effect 40 and finishes.
         case 402:
            sprite = new TileSprite(152);
            exiting = true;
            delayFrames = 10;
            GameScreen2.addEffect(40, target.posX,
                  target.posY - target.height / 2, 0, 0);
            break;
         // Marker above the head: idleTimer 110 is the wait if the effect starts inactive, and
         // trailAnim and hitAnim are the two flashing sprites of the first 20 ticks.
         case 404:
            this.idleTimer = 110;
            this.sprite = new TileSprite(56);
            this.trailAnim = new TileSprite(45);
            this.hitAnim = new TileSprite(147);
            // For example, a 4-frame sprite gives 28 ticks.
            lifeFrames = 20 + 2 * this.sprite.frameCount;
            posX = target.posX;
            // Sits one sprite height above the top of the target.
            posY = target.posY - target.height - this.sprite.frameHeight;
            break;
         case 407:
            this.sprite = new TileSprite(53);
            delayFrames = 10;
            lifeFrames = GameUtils.randomInRange(15, 20) + delayFrames;
            break;
         default:
            break;
      }
      this.active2 = true;
      // An id 404 effect is deactivated if the same owner already has a frameCount 78 projectile
      // in enemyEntities; it takes that projectile's position and finishes after idleTimer runs
      // out. Every list element is cast to Projectile.
      if (this.frameCount == 404) {
         for (int i = 0; i < EntityList.enemyEntities.size(); i++) {
            Projectile other;
            if ((other = (Projectile) EntityList.enemyEntities.get(i)) == null) {
               continue;
            }
            if (other.owner == null) {
               continue;
            }
            if (other.owner == this.owner && other.frameCount == 78) {
               active2 = false;
               posX = other.posX;
               posY = other.posY;
            }
         }
      }
      // Visibility holds when the owner's sprite is not found, when it is the current map, when it
      // is on screen, or when it is hidden.
      boolean visible = true;
      MapObject ownerSprite;
      if (owner != null &&
            (ownerSprite = GameScreen2.findSpriteByIdAndType(owner.id, owner.type)) != null && GameScreen2.currentMap != null) {
         visible = ownerSprite == GameScreen2.currentMap ||
               GameScreen2.isOnScreen(ownerSprite.posX - ownerSprite.width / 2, ownerSprite.posY - ownerSprite.height, ownerSprite.width, ownerSprite.height) ||
               ownerSprite.isHidden;
      }
      // Any non-zero start pair, negatives included, whose 20×20 box around the effect is off
      // screen also counts as not visible.
      if (startX != 0 && startY != 0 && !GameScreen2.isOnScreen(this.posX - 10, this.posY - 10, 20, 20)) {
         visible = false;
      }
      // An unseen effect is finished at once; hitDelay is still -1 here, so this onHit deals no
      // damage, and for hold-phase ids it only ends the hold.
      if (!visible) {
         onHit();
      }
   }

   /**
    * Only the sign matters: a positive delay turns on damage in the final onHit. The second
    * argument is ignored.
    */
   public final void setDelay(int delay, int ignored) {
      this.hitDelay = delay;
   }

   /**
    * These offsets are read only in the constructor.
    */
   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX4 = offsetX;
      this.offsetY4 = offsetY;
   }

   /**
    * Starts a hold phase, so the next onHit restarts tick instead of finishing.
    */
   public final void stop() {
      this.exiting = true;
   }

   /**
    * A per-contact hit used by ids 304 and 401: it applies the entry's damage, then passes pivotX
    * to the entry's onEvent.
    */
   private void hitTarget(ListEntry entry) {
      this.applyDamage(entry);
      entry.onEvent(pivotX);
   }

   /**
    * In the hold phase this only resets tick and turns off the lifetime check; otherwise it clears
    * particles, deals damage when hitDelay is positive, undoes the target flags, sets active, and
    * leaves tick at -1.
    */
   @Override
   public final void onHit() {
      // Hold-phase exit: id 4 also sets the target's skipMoveCount to 50 here.
      if (exiting) {
         tick = 0;
         exiting = false;
         timed = false;
         switch (frameCount) {
            case 4:
               target.skipMoveCount = 50;
               break;
            default:
               break;
         }
         return;
      }
      // Particles are dropped first, so per-particle loops see an empty list afterward.
      if (pathPoints.size() > 0) {
         pathPoints.clear();
      }
      if (trailPoints.size() > 0) {
         trailPoints.clear();
      }
      // Damage is applied only when setDelay gave a positive delay; with an empty or null fire
      // list, the objects still get state 3.
      if (this.hitDelay > 0) {
         if (this.fireList != null && this.fireList.size() != 0) {
            // Non-special ids damage only the entry that matches the target's id and type;
            // findEntry may return null, which applyDamage ignores.
            if (Skill2.isSpecial(this.frameCount)) {
               for (int i = 0; i < this.fireList.size(); ++i) {
                  this.applyDamage((ListEntry) this.fireList.get(i));
               }
            } else {
               this.applyDamage(ListEntry.findEntry(this.fireList,
                     this.target.id, this.target.type));
            }
         }

         // For special ids, only entries not yet activated whose object still exists get state 3
         // and an onEvent call.
         if (Skill2.isSpecial(this.frameCount)) {
            for (int i = 0; i < this.fireList.size(); i++) {
               ListEntry entry;
               MapObject obj;
               if (!(entry = (ListEntry) this.fireList.get(i)).activated
                     && (obj = MapObject.findObject(entry.id, entry.kind)) != null) {
                  obj.setState(3);
                  entry.onEvent(this.pivotX);
               }
            }
         } else {
            this.target.setState(3);
         }
      }
      // Undoes the target flag or status effect that the constructor set for the same id.
      switch (this.frameCount) {
         case 4:
            this.target.isRooted = false;
            break;
         case 5:
            this.target.hasPendingReset = false;
            break;
         case 9:
            target.isFrozen = false;
            GameScreen2.addEffectOn(34,
                  0, target.posX,
                  target.posY - 5, target,
                  0, 0,
                  1000);
            break;
         case 11:
            target.isStunned = false;
            break;
         case 32:
            target.stopFollow();
            break;
         case 34:
            target.hasFlagA = false;
            target.updateStatusIcons();
            break;
         case 35:
            target.hasFlagB = false;
            target.updateStatusIcons();
            break;
         case 36:
            target.hasFlagC = false;
            target.updateStatusIcons();
            break;
         case 37:
            target.hasFlagD = false;
            target.updateStatusIcons();
            break;
         case 302:
            target.isMuted = false;
            GameScreen2.addEffect(39,
                  target.posX + (target.facingDir == 0 ? 15 : -15),
                  target.posY, 0, 0);
            break;
         default:
            break;
      }
      // tick -1 makes the next advance start from tick 0.
      this.active = true;
      this.tick = -1;
   }

   /**
    * Shows and applies one entry's damage: null, activated, missing, shielded or removed targets
    * are skipped.
    */
   private void applyDamage(ListEntry entry) {
      if (entry == null) {
         return;
      }
      if (entry.activated) {
         return;
      }
      MapObject obj;
      // entry.posX is the amount shown, and a positive amount also makes the object chase the
      // owner.
      if ((obj = MapObject.findObject(entry.id,
            entry.kind)) != null && !obj.hasShield &&
            !obj.removed) {
         if (entry.posX > 0) {
            obj.setChaseMode((byte) 1, owner);
         }
         SkillEffect.applyEffectList(entry, obj, owner);
         // Players get text color 5 and other objects color 1.
         int color = 1;
         if (obj.isPlayer) {
            color = 5;
         }
         // With pivotX above 1, the shown number is divided: 50 with pivotX 5 shows "10". A zero
         // amount shows no text.
         String text = Integer.toString(entry.posX);
         if (pivotX > 1) {
            text = Integer.toString(entry.posX / pivotX);
         }
         if (entry.posX != 0) {
            GameScreen2.showMessage(text, obj.posX, obj.posY - obj.height, (byte) color);
         }

         // A positive amount resets the HP timer only when entry.posY is below hpTarget. With
         // pivotX above 1, the value becomes hpTarget minus the divided amount, for example
         // hpTarget - 10; otherwise it is entry.posY.
         if (entry.posX > 0) {
            if (entry.posY < obj.hpTarget) {
               if (pivotX > 1) {
                  obj.setStatTimer((byte) 0, obj.hpTarget - entry.posX / pivotX);
               } else {
                  obj.setStatTimer((byte) 0, entry.posY);
               }
            }
            obj.flashHpBar();
         }
         // finishTarget runs for every found object, even when the amount is zero or negative.
         SkillEffect.finishTarget(entry);
      }
   }

   /**
    * Runs once per game tick: it advances tick, checks lifetime, then runs the id's behaviour,
    * which may call onHit.
    */
   @Override
   public final void advance() {
      // An inactive effect does nothing but count idleTimer down to its onHit.
      if (!this.active2) {
         this.idleTimer--;
         if (this.idleTimer <= 0) {
            this.onHit();
         }
         return;
      } else {
         // tick wraps to 0 after 300, so thresholds above 300 are never reached.
         ++this.tick;
         if (this.tick > 300) {
            this.tick = 0;
         }

         // The lifetime check ends the effect before any per-id logic runs that tick.
         if (this.lifetime > -1 && this.timed) {
            if ((GameCanvas.lastTickTime - this.spawnTime) / 100L >= this.lifetime) {
               this.onHit();
               return;
            }
         }

         switch (this.frameCount) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 11:
            case 22:
            case 23:
            case 32:
               return;
            // Id 4 has two phases. While exiting, the target is held, and a flying target falls.
            // After onHit ends the hold, the target shakes until delayFrames passes, then it
            // finishes.
            case 4:
               if (this.target != null && this.target.isRooted) {
                  posX = target.posX;
               }
               // After the hold, tick restarts at 0, so the final onHit and effect 30 come once
               // tick reaches delayFrames 10.
               if (!exiting) {
                  if (this.tick >= this.delayFrames) {
                     this.onHit();
                     GameScreen2.addEffect(30, posX,
                           posY, 0, facingA);
                     break;
                  }
                  // Alternating +2 and -2 shakes the target in place without a net drift.
                  this.target.posX += this.tick % 2 == 0 ? 2 : -2;
                  break;
               }

               // Gravity adds 1 to velY each tick, capped at 10; starting from 5, the fall reaches
               // the cap after 5 ticks.
               if (this.tick > this.delayFrames && Checks.isFlyingType(this.target.subType) && !hasLanded) {
                  this.velY++;
                  if (velY > 10) {
                     velY = 10;
                  }
                  // When the next step lands on walkable ground, the target is snapped to the tile
                  // boundary and stops.
                  if (GameCanvas.tileMap.isWalkable(posX,
                        this.posY + this.velY)) {
                     this.target.posY = (this.target.posY + this.velY)
                           / TileMap.tileSize * TileMap.tileSize;
                     this.velY = 0;
                     posY = this.target.posY;
                     hasLanded = true;
                     GameScreen2.addEffect(30, posX,
                           posY, 0, facingA);
                  } else {
                     this.target.posY += this.velY;
                     posY = this.target.posY;
                  }
               }
               // A grounded target, or a flying one now over walkable ground, turns on the
               // 10-pixel wobble offset for drawing.
               if (!Checks.isFlyingType(target.subType) || (Checks.isFlyingType(target.subType) && GameCanvas.tileMap.isWalkable(posX, posY))) {
                  wobbleAmp = 10;
                  wobbleStep = 0;
               }
               return;
            // Stays attached to the target; it ends only by lifetime or an outside onHit.
            case 7:
               this.posX = this.target.posX;
               this.posY = this.target.posY;
               return;

            // Effect 149 fires once at the delay tick; the effect finishes after lifeFrames.
            case 8:
               if (tick > lifeFrames) {
                  this.onHit();
               }
               if (this.tick == this.delayFrames) {
                  GameScreen2.addEffect(149,
                        this.target.posX, this.target.posY, 0,
                        this.facingA);
               }
               return;
            // Bobs from half the target's height above the feet down to 20 pixels below, then
            // jumps back; for a 40-high target that is a 41-tick cycle.
            case 10:
               int baseY = this.target.posY;
               this.hopIndex++;
               if (this.hopIndex > 20) {
                  this.hopIndex = -target.height / 2;
               }
               this.posX = target.posX;
               this.posY = baseY + this.hopIndex;
               return;
            // First the effect travels to its aim point; on arrival it adds effect 0, marks itself
            // exploded and clears particles, which lets the end check below finish it in the same
            // tick.
            case 12:
               int savedSpan = spanX;
               if (this.phaseB == 0) {
                  this.stepTo(this.targetX, this.targetY);
                  if (this.posX == this.targetX && this.posY == this.targetY) {
                     GameScreen2.addEffect(0, this.posX, this.posY, 0,
                           this.facingA);
                     this.exploded = true;
                     this.pathPoints.clear();
                     this.phaseB = 1;
                  }
               }

               // phaseA cycles through the hop tables; the owner's facing chooses the table, and
               // the chosen value indexes jitterOffsets for the draw offsets.
               if (this.phaseA > this.hopHeights.length - 1) {
                  this.phaseA = 0;
               }
               if (this.owner.facingDir == 0) {
                  this.facingA = this.hopHeights[this.phaseA];
               } else {
                  this.facingA = this.hopFrames[this.phaseA];
               }
               this.stepC = this.jitterOffsets[this.facingA][0];
               this.cycleA = this.jitterOffsets[this.facingA][1];
               this.cycleD = this.owner.facingDir;
               spanX = savedSpan;
               this.frameIndex = this.phaseA / 2;
               this.cycleB = -14;
               this.cycleC = -7;
               ++this.phaseA;
               // Finishes only after the arrival, once no particles remain.
               if (exploded && pathPoints.size() == 0) {
                  onHit();
               }
               return;
            // Straight flight to the aim point after delayFrames, with effect 21 as the
            // moveTowards argument (2 for id 14).
            case 13:
            case 201:
               moveTowards(targetX, targetY, delayFrames, 21);
               return;
            case 14:
               moveTowards(targetX, targetY, delayFrames, 2);
               return;
            // Homes for lifeFrames ticks. After that, with no particles left, it adds effect 3 at
            // the target's x and finishes; trail effect 16 is emitted every tick.
            case 15:
               if (this.tick < this.lifeFrames) {
                  this.homeToTarget(this.delayFrames);
                  this.frameIndex = this
                        .angleToFrame(this.aimAngle);
               }
               if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                  GameScreen2.addEffect(3, target.posX,
                        posY, 0,
                        this.facingA);
                  onHit();
               }
               this.emitEffect(16,
                     this.posX, posY, 4, 1, facingA);
               return;

            // Each particle waits out its duration, then moves with gravity until it hits a
            // blocked tile or lands on walkable ground while falling below targetY - 20. Either
            // way it is removed with a splash.
            case 16:
               for (int i = 0; i < this.pathPoints.size(); ++i) {
                  Particle particle = (Particle) pathPoints
                        .get(i);
                  particle.age++;
                  if (particle.age >= particle.duration) {
                     particle.move();
                     particle.velocityY++;
                     // The splash sprite comes from SkillEffect2.pickSpriteId.
                     if (GameCanvas.tileMap.isBlocked(particle.x,
                           particle.y)) {
                        short splashEffect = SkillEffect2.pickSpriteId();
                        GameScreen2.addEffect(splashEffect, particle.x,
                              particle.y, 0, facingA);
                        pathPoints.removeAt(i);
                        --i;
                     }
                     // The landing test also requires velocityY above 0, so a particle still
                     // rising is not removed here.
                     if (particle.y > particle.targetY - 20) {
                        if (GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                           if (particle.velocityY > 0) {
                              GameScreen2.addEffect(30, particle.x,
                                    particle.y, 0, facingA);
                              pathPoints.removeAt(i);
                              --i;
                           }
                        }
                     }
                  }
                  // The empty check sits inside the loop, so it fires as soon as the last particle
                  // is removed.
                  if (this.pathPoints.size() == 0) {
                     onHit();
                  }
               }
               return;
            // Falling projectiles; see updateProjectiles.
            case 17:
               this.updateProjectiles();
               break;
            // After the delay, the path is rebuilt each tick from the strike point toward the
            // target, so it follows a moving target until lifeFrames passes.
            case 18:
               if (this.tick > this.delayFrames) {
                  int startX = this.posX;
                  int startY = this.posY;
                  int angle = GameUtils.angleOf(this.target.posX - startX,
                        this.target.posY - startY);
                  int dist = GameUtils.abs(MapObject.distanceBetween(startX, startY,
                        this.target.posX, this.target.posY));
                  // GameUtils cos and sin results are divided by 1000, so they act as values
                  // scaled by 1000; the end point is stored in offsetY and zOrder.
                  this.offsetY = startX
                        + GameUtils.cos(angle) * dist / 1000;
                  this.zOrder = startY
                        + GameUtils.sin(angle) * dist / 1000;
                  this.generatePath(startX, startY, this.offsetY,
                        this.zOrder, true, 30);
               }
               if (this.tick > this.lifeFrames) {
                  GameScreen2.addEffect(126, target.posX,
                        target.posY - 5, 0, 0);
                  this.onHit();
               }
               return;
            // One-shot: adds effect 23 at the target's middle and finishes on the first tick.
            case 19:
               GameScreen2.addEffect(23,
                     this.target.posX,
                     this.target.posY - this.target.height / 2, 0,
                     0);
               this.onHit();
               return;
            // One-shot over the fire list: effect 34 on the target, then effect 23 on each object
            // that createEntry returns.
            case 20:
               GameScreen2.addEffectOn(34,
                     0, target.posX,
                     target.posY - 5, this.target,
                     0, 0,
                     1000);
               for (int i = 0; i < this.fireList.size(); i++) {
                  MapObject obj = ListEntry.createEntry(this.fireList,
                        i);
                  if (obj == null) {
                     continue;
                  }
                  GameScreen2.addEffect(23,
                        obj.posX,
                        obj.posY - obj.height / 2, 0,
                        0);
               }
               this.onHit();
               return;
            // Lasts until tick passes lifeFrames 10.
            case 21:
               if (this.tick > this.lifeFrames) {
                  this.onHit();
               }
               return;
            // Flies to the aim point with its own arrival effect and leaves its own trail effect
            // each tick.
            case 28:
            case 29:
            case 30:
            case 31:
               moveTowards(targetX, targetY, delayFrames, altEffectId);
               this.emitEffect(effectId,
                     this.posX, posY, 4, 1, facingA);
               return;
            // While held, the loop stays in the early frames: tick goes back one when the frame
            // index passes 2, and during the first 15 of every 30 frames tick is pinned at
            // frameTicks. Once the hold ends, one full pass plays before finishing.
            case 50:
               if (this.exiting) {
                  if ((this.tick / this.frameTicks) % this.sprite.frameCount > 2) {
                     this.tick--;
                  }
                  if (GameCanvas.frameCounter % 30 < 15) {
                     this.tick = this.frameTicks;
                  }
               } else if (this.tick >= this.sprite.frameCount * this.frameTicks) {
                  this.onHit();
               }
               break;
            // Falls until it reaches its aim point, dragging a flying target down with it; on
            // arrival it adds effect 52 and restarts tick, and 3 ticks later it adds effect 132
            // and finishes.
            case 100:
               if (!this.exploded) {
                  moveTowards(targetX, targetY, delayFrames, -1);
                  if (Checks.isFlyingType(target.subType) && posY > target.posY) {
                     target.posY = posY;
                  }
                  if (this.posX == this.targetX && this.posY == this.targetY) {
                     GameScreen2.addEffect(52, posX, posY, 0,
                           0);
                     this.exploded = true;
                     this.tick = 0;
                  }
               } else {
                  if (tick > 2) {
                     GameScreen2.addEffect(132, this.posX,
                           posY, 0, 0);
                     this.onHit();
                  }
               }
               break;
            case 101:
               this.updateProjectiles();
               break;
            // Ids 102 and 103 fly with no delay; only 102 passes effect 118 to moveTowards.
            case 102:
               moveTowards(this.targetX, this.targetY, 0, 118);
               break;
            case 103:
               moveTowards(this.targetX, this.targetY, 0, -1);
               break;
            // Ends once tick passes lifeFrames, adding effect 136 after onHit.
            case 104:
               if (tick > lifeFrames) {
                  this.onHit();
                  GameScreen2.addEffect(136, posX,
                        posY, 0, 0);
               }
               break;
            // One-shot burst on the owner and on every fire-list object that still exists; id 106
            // uses effects 148 and 118 instead of 129 and 119.
            case 105:
               GameScreen2.addEffect(129, this.owner.posX,
                     this.owner.posY - this.owner.height / 2, 0,
                     0);
               for (int i = 0; i < this.fireList.size(); i++) {
                  ListEntry entry;
                  MapObject obj;
                  if ((obj = MapObject.findObject((entry = (ListEntry) this.fireList
                        .get(i)).id,
                        entry.kind)) != null) {
                     GameScreen2.addEffect(119,
                           obj.posX,
                           obj.posY - obj.height / 2, 0,
                           0);
                  }
               }
               this.onHit();
               break;
            case 106:
               GameScreen2.addEffect(148,
                     this.owner.posX,
                     this.owner.posY - this.owner.height / 2, 0,
                     0);

               for (int i = 0; i < this.fireList.size(); i++) {
                  ListEntry entry;
                  MapObject obj;
                  if ((obj = MapObject.findObject((entry = (ListEntry) this.fireList
                        .get(i)).id,
                        entry.kind)) != null) {
                     GameScreen2.addEffect(118,
                           obj.posX,
                           obj.posY - obj.height / 2, 0,
                           0);
                  }
               }
               this.onHit();
               break;
            // Same flight as id 13; paint draws three copies.
            case 202:
               moveTowards(targetX, targetY, delayFrames, 21);
               return;
            // One-shot effect at the target's middle: effect 118, or 123 for id 204.
            case 203:
            case 204:
               this.posX = target.posX;
               this.posY = target.posY - target.height / 2;
               int hitEffect = 118;
               if (frameCount == 204) {
                  hitEffect = 123;
               }
               GameScreen2.addEffect(hitEffect, posX, posY, 0,
                     0);
               onHit();
               break;
            // Adds effect 141 above the owner every 20 frames and never finishes itself; only
            // lifetime or an outside onHit ends it.
            case 205:
               if (GameCanvas.frameCounter % 20 == 0) {
                  GameScreen2.addEffect(141,
                        owner.posX, owner.posY - 10, 0, 0);
               }
               break;
            // The beam moves toward targetX, and each unactivated entry whose object overlaps its
            // 20×20 box is hit once through hitTarget; the first contact switches the drawn frame
            // to 1.
            case 304:
               moveTowards(targetX, targetY, -1, -1);
               for (int i = 0; i < this.fireList.size(); i++) {
                  ListEntry entry;
                  if (!(entry = (ListEntry) this.fireList.get(i)).activated) {
                     MapObject obj;
                     if ((obj = MapObject.findObject(
                           entry.id, entry.kind)) == null) {
                        continue;
                     }
                     if (GameUtils.rectsOverlap(this.posX, posY, 20, 20, obj.posX,
                           obj.posY, obj.width, obj.height)) {
                        GameScreen2.addEffect(0,
                              obj.posX,
                              this.posY, 0, 0);
                        obj.setState(3);
                        this.hitTarget(entry);
                        this.spriteIndex = 1;
                     }
                  }
                  // The end check is inside the entry loop, so it runs once per entry.
                  if (posX == targetX) {
                     GameScreen2.addEffect(0, posX,
                           posY, 0, 0);
                     onHit();
                  }
               }
               break;

            // Particles home on the target until they reach maxAge; once age passes it, each is
            // removed and triggers effect 16, state 3 and a hit on the target's entry.
            case 401:
               for (int i = 0; i < this.pathPoints.size(); ++i) {
                  Particle particle = (Particle) this.pathPoints
                        .get(i);

                  particle.age++;

                  if (particle.age < particle.maxAge) {
                     Projectile.homeParticle(particle.mode, this.target, particle);
                     particle.frame = 0;
                  }

                  // age must exceed maxAge, so the hit lands on the 61st tick of a 60-tick
                  // particle.
                  if (particle.age > particle.maxAge) {
                     this.pathPoints.remove(particle);
                     --i;
                     GameScreen2.addEffect(16,
                           this.target.posX,
                           particle.y,
                           0, this.facingA);
                     this.target.setState(3);
                     this.hitTarget(ListEntry
                           .findEntry(this.fireList,
                                 this.target.id,
                                 this.target.type));
                  }
                  if (this.pathPoints.size() == 0) {
                     this.onHit();
                  }
               }
               break;
            // Fires on the first tick after the hold phase ends.
            case 402:
               if (!exiting) {
                  GameScreen2.addEffect(40,
                        this.target.posX,
                        this.target.posY - this.target.height / 2,
                        0, 0);
                  onHit();
               }
               break;
            // One-shot effect at the target's middle: effect 118, or 126 for id 406.
            case 403:
            case 405:
            case 406:
               this.posX = target.posX;
               posY = target.posY - target.height / 2;
               int burstEffect = 118;
               if (this.frameCount == 406) {
                  burstEffect = 126;
               }
               GameScreen2.addEffect(burstEffect, posX, posY, 0,
                     0);
               this.onHit();
               break;
            // Adds sparkles every third frame during the first 10 ticks and a burst at tick 24,
            // then finishes after lifeFrames.
            case 404:
               if (tick < 10) {
                  if (GameCanvas.frameCounter % 3 == 0) {
                     GameScreen2.addEffect(122, posX,
                           posY, 0, 0);
                  }
               }
               if (this.tick == 24) {
                  GameScreen2.addEffect(129, posX,
                        posY, 0, 0);
               }
               if (this.tick > this.lifeFrames) {
                  this.onHit();
               }
               break;
            // Same as id 8, but with a 10-tick delay.
            case 407:
               if (this.tick > this.lifeFrames) {
                  this.onHit();
               }

               if (this.tick == this.delayFrames) {
                  GameScreen2.addEffect(149,
                        target.posX, target.posY, 0, facingA);
               }
               return;
            default:
               break;
         }
      }
   }

   /**
    * Draws the current frame for the id; nothing is drawn while active2 is false.
    */
   @Override
   public final void paint(ScaledGraphics gfx) {
      if (!this.active2) {
         return;
      }

      switch (this.frameCount) {
         // Loops the sprite 5 pixels above the target's head, at frameTicks ticks per frame.
         case 1:
         case 2:
         case 3:
         case 5:
         case 11:
         case 32:
            sprite.drawFrame((tick / frameTicks) % sprite.frameCount, target.posX,
                  target.posY - target.height - 5, 0, 33, gfx);
            break;
         // In the hold phase, frame 0 blinks on even ticks, then frames 1 and 2 alternate from
         // tick delayFrames - 3 (7). After the hold, the order is reversed: frames alternate until
         // tick 5, then frame 0 blinks.
         case 4:
            if (this.exiting) {
               if (this.tick >= this.delayFrames - 3) {
                  sprite.drawFrameOffset(this.tick / this.frameTicks % 2 == 0 ? 1 : 2, posX, posY, 0, wobbleAmp,
                        0, 33, gfx);
               } else {
                  if (this.tick % 2 == 0) {
                     sprite.drawFrameOffset(0, posX, posY, 0, wobbleAmp,
                           0, 33, gfx);
                  }
               }
            } else {
               if (this.tick < this.delayFrames - 5) {
                  sprite.drawFrameOffset(this.tick / this.frameTicks % 2 == 0 ? 1 : 2, posX, posY, 0, wobbleAmp,
                        0, 33, gfx);
               } else {
                  if (this.tick % 2 == 0) {
                     sprite.drawFrameOffset(0, posX, posY, 0, wobbleAmp,
                           0, 33, gfx);
                  }
               }
            }
            break;
         // Type 1 targets get the icon 5 pixels above the head; all others get it 25 pixels above.
         case 6:
            int yOffset = 5;
            if (target.type != 1) {
               yOffset = 25;
            }
            sprite.drawFrame((tick / frameTicks) % sprite.frameCount, target.posX,
                  target.posY - target.height - yOffset, 0, 33,
                  gfx);
            break;
         // Drawn just below the target's feet; effect 31 repeats every 20 frames, with hitCount
         // passed along.
         case 7:
            sprite.drawFrame(tick / frameTicks % sprite.frameCount, target.posX, target.posY + 5, 0,
                  33, gfx);
            if (GameCanvas.frameCounter % 20 == 0) {
               GameScreen2.addEffect(31,
                     target.posX,
                     target.posY + 5, hitCount,
                     0);
            }
            break;
         // The trail appears only once the delay has passed.
         case 8:
            if (tick >= delayFrames) {
               paintTrail(gfx, sprite, target.posX, target.posY);
            }
            break;
         // Visible only while hopIndex is below 5, so the effect disappears near the bottom of
         // each bob.
         case 10:
            if (this.hopIndex < 5) {
               sprite.drawFrame(tick / frameTicks % sprite.frameCount, posX, posY,
                     0, 33, gfx);
            }
            break;
         case 12:
            // Nothing is drawn before the delay or when the owner has no back image.
            if (this.tick < this.delayFrames || this.spanX == -1) {
               break;
            }
            BigImageLoader.drawFrame(gfx, this.spanX,
                  this.posX + this.stepC, this.posY + this.cycleA, this.facingA, 0);
            this.trailAnim.drawFrameSimple(this.frameIndex,
                  this.posX + this.cycleB, this.posY + this.cycleC, this.cycleD, gfx);
            break;
         case 13:
         case 201:
            paintAnimation(gfx, sprite, this.frameIndex, posX, posY);
            break;
         case 14:
            paintAnimation(gfx, this.sprite, this.frameIndex, this.posX, this.posY);
            break;
         case 15:
            paintAnimation(gfx, this.sprite, this.frameIndex, this.posX, this.posY);
            break;
         // Particles still waiting out their duration are not drawn.
         case 16:
            for (int i = 0; i < this.pathPoints.size(); i++) {
               Particle particle = (Particle) this.pathPoints
                     .get(i);
               if (particle.age < particle.duration) {
                  continue;
               }

               if (sprite == null) {
                  continue;
               }
               sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 33, gfx);
            }
            break;
         case 17:
            this.drawProjectiles(gfx);
            break;
         // Sprite frames advance every 2 ticks, and the generated path is drawn along with them.
         case 18:
            if (tick >= delayFrames) {
               if (sprite != null) {
                  sprite.drawFrame((tick / 2) % sprite.frameCount, posX, posY, 5,
                        3,
                        gfx);

               }
               paintPath(gfx, -2560, -1);
            }
            break;
         case 22:
            drawPair(gfx);
            break;
         case 23:
            drawEffect(gfx, false);
            break;
         case 28:
         case 29:
         case 30:
         case 31:
            this.paintAnimation(gfx, sprite, this.frameIndex, posX, posY);
            break;
         // Loops at the target's feet.
         case 50:
            this.sprite.drawFrame((this.tick / this.frameTicks) % this.sprite.frameCount, this.target.posX,
                  this.target.posY, 0, 33, gfx);
            break;
         // Only frame 0 is drawn, and only until lifeFrames.
         case 100:
            if (this.tick < this.lifeFrames) {
               this.sprite.drawFrameAt(0, this.posX, this.posY, 0, 33, gfx);
            }
            break;
         case 101:
            this.drawProjectiles(gfx);
            return;
         case 102:
            if (this.tick >= this.delayFrames) {
               this.sprite.drawFrame((this.tick / 2) % this.sprite.frameCount, this.posX, this.posY,
                     this.facingA, 3, gfx);
            }
            break;
         case 103:
            if (this.tick >= this.delayFrames) {
               this.sprite.drawFrame((this.tick / 2) % this.sprite.frameCount, this.posX, this.posY,
                     this.facingA, 3, gfx);
            }
            break;
         // Plays at 3 ticks per frame, then holds the last frame: with 6 frames, ticks 0–17
         // animate, and frame 5 is held until lifeFrames 38.
         case 104:
            int frame = (tick / 3) % sprite.frameCount;
            if (this.tick >= this.sprite.frameCount * 3) {
               frame = this.sprite.frameCount - 1;
            }
            if (this.tick <= this.lifeFrames) {
               this.sprite.drawFrame(frame, this.posX, this.posY, this.facingA, 33, gfx);
            }
            break;
         // Three copies: one 5 pixels forward along the facing, and two 5 pixels above and below.
         case 202:
            paintAnimation(gfx, this.sprite, this.frameIndex, posX + (facingA == 0 ? 5 : -5), posY);
            paintAnimation(gfx, this.sprite, this.frameIndex, this.posX,
                  posY - 5);
            paintAnimation(gfx, this.sprite, this.frameIndex, this.posX,
                  posY + 5);
            break;
         case 301:
            drawEffect(gfx, true);
            break;
         case 303:
            drawPair(gfx);
            break;
         // spriteIndex changes from 0 to 1 after the beam's first contact.
         case 304:
            sprite.drawFrame(spriteIndex, posX, posY, facingA,
                  3,
                  gfx);
            break;
         // Each particle draws its own sprite, chosen when the column was built.
         case 401:
            for (int i = 0; i < this.pathPoints.size(); i++) {
               Particle particle = (Particle) this.pathPoints
                     .get(i);
               particle.effect.drawFrame(particle.frame, particle.x, particle.y,
                     0, 3, gfx);
            }
            break;
         // After the delay, frames 0 and 1 alternate at the target's feet.
         case 402:
            if (this.tick > this.delayFrames) {
               this.sprite.drawFrameAt((this.tick / this.frameTicks) % 2, this.target.posX, this.target.posY + 5, 0,
                     33, gfx);
            }
            break;
         // The first 20 ticks flash between trailAnim and hitAnim on alternate game frames,
         // holding frame 0 after tick 10; from tick 20 to lifeFrames, the main sprite loops.
         case 404:
            if (this.tick < this.lifeFrames) {
               if (this.tick >= 20) {
                  if (sprite != null) {
                     sprite.drawFrame((tick / 2) % sprite.frameCount, posX, posY, 5,
                           3,
                           gfx);
                  }
               } else {
                  int flashFrame = (this.tick / 2) % this.sprite.frameCount;
                  if (this.tick > 10) {
                     flashFrame = 0;
                  }
                  if (GameCanvas.frameCounter % 2 == 0) {
                     if (this.trailAnim != null) {
                        this.trailAnim.drawFrame(flashFrame, this.posX, this.posY,
                              5, 3, gfx);
                     }
                  } else {
                     if (this.hitAnim != null) {
                        this.hitAnim.drawFrame(flashFrame, this.posX, this.posY, 5,
                              3, gfx);
                     }
                  }
               }
            }
            break;
         // Same trail as id 8, shown after a 10-tick delay.
         case 407:
            if (this.tick >= this.delayFrames) {
               this.paintTrail(gfx, this.sprite, this.target.posX,
                     this.target.posY);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Loops the sprite at the target's feet; with delayed true, it also adds effect 205 every 20
    * frames, passing hitCount.
    */
   private void drawEffect(ScaledGraphics gfx, boolean delayed) {
      sprite.drawFrameAt((tick / frameTicks) % sprite.frameCount, this.target.posX, target.posY, 0,
            33, gfx);
      if (!delayed) {
         return;
      }
      if (GameCanvas.frameCounter % 20 == 0) {
         GameScreen2.addEffect(205,
               target.posX,
               target.posY,
               hitCount, 0);
      }
   }

   /**
    * Two copies 10 pixels beyond each side of the target; the left one is drawn with facing 2.
    */
   private void drawPair(ScaledGraphics gfx) {
      sprite.drawFrameAt((tick / frameTicks) % sprite.frameCount, this.target.posX - this.target.width / 2 - 10,
            this.target.posY,
            2, 33, gfx);
      sprite.drawFrameAt((tick / frameTicks) % sprite.frameCount, this.target.posX + this.target.width / 2 + 10,
            this.target.posY, 0,
            33, gfx);
   }

   /**
    * Builds 3–5 falling particles that start above the target and land spread around it; ids 17
    * and 101 use this, and updateProjectiles drives them.
    */
   private void spawnProjectiles() {
      this.lifeFrames = 60;
      this.sprite = new TileSprite(196);
      // The drop point is 10–20 pixels behind the owner, or behind the custom start using facingB.
      if (!this.customPos) {
         this.posX = this.owner.posX + (this.owner.facingDir == 0 ? -GameUtils.randomInRange(10, 20)
               : GameUtils.randomInRange(10, 20));
      } else {
         this.posX += this.facingB == 0 ? -GameUtils.randomInRange(10, 20)
               : GameUtils.randomInRange(10, 20);
      }

      this.posY = MainScreen.fontNormal.offset;
      int count = GameUtils.randomInRange(3, 5);
      // Half the total spread: 4 particles at 25 give 50, so landing points run from about
      // target.posX - 50 in steps of 20 or 21.
      int spread = count * GameUtils.randomInRange(20, 30) / 2;
      for (int i = 0; i < count; i++) {
         Particle particle;
         (particle = new Particle()).facing = this.posX > this.target.posX ? 2 : 0;
         particle.x = this.posX
               + GameUtils.randomInRange(20, 30) * (particle.facing
                     == 0 ? 1
                     : -1);
         particle.y = this.posY
               - GameUtils.randomInRange(20, 30);
         particle.frame = GameUtils.randomInRange(0, 3);
         // startY serves as the particle's speed for aimParticle and as its hit radius in
         // updateProjectiles; frame 0 particles are faster, at 10–13.
         particle.startY = GameUtils.randomInRange(7, 10);
         if (particle.frame == 0) {
            particle.startY = GameUtils.randomInRange(10, 13);
         }
         // spread the landing points around the target
         particle.targetX = this.target.posX + (particle.facing == 0 ? (i * GameUtils.randomInRange(20, 21)) - spread
               : (i * -GameUtils.randomInRange(20, 21)) + spread);
         // Every particle aims at the target's feet height.
         particle.targetY = this.target.posY;
         this.aimParticle(particle.startY, null, false, particle);
         particle.maxAge = this.lifeFrames;
         this.pathPoints.add(particle);
      }
   }

   /**
    * Particles are drawn only until lifeFrames.
    */
   private void drawProjectiles(ScaledGraphics gfx) {
      if (this.tick < this.lifeFrames) {
         for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle = (Particle) this.pathPoints
                  .get(i);
            // Switches between frame and frame + 4 every 2 ages: frame 1 shows as 1 at ages 0–1
            // and as 5 at ages 2–3.
            sprite.drawFrameAt(particle.frame +
                  ((particle.age / 2) % 2) * 4,
                  particle.x,
                  particle.y,
                  particle.facing, 3, gfx);
         }
      }
   }

   /**
    * Moves each particle. It lands when it is within 20 pixels of its aim and the next step is
    * walkable, and it bursts when it reaches its aim radius or outlives maxAge while the target is
    * alive. The effect finishes when no particles remain or lifeFrames passes.
    */
   private void updateProjectiles() {
      for (int i = 0; i < this.pathPoints.size(); i++) {
         Particle particle;
         if ((particle = (Particle) this.pathPoints
               .get(i)) == null) {
            continue;
         }
         boolean airborne = true;
         if (GameUtils.abs(particle.x - particle.targetX) < 20 && GameUtils.abs(particle.y - particle.targetY) < 20 &&
               GameCanvas.tileMap.isWalkable(particle.x + particle.velocityX, particle.y + particle.velocityY)) {
            // On landing, y is rounded down to a tile boundary, the particle is aged out, and
            // effect 133 (134 for frame 0) marks the spot.
            particle.y = (particle.y + particle.velocityY)
                  / TileMap.tileSize * TileMap.tileSize;
            particle.velocityY = 0;
            particle.age = particle.maxAge;
            airborne = false;
            int landEffect = 133;
            if (particle.frame == 0) {
               landEffect = 134;
            }
            int landY = particle.y;
            GameScreen2.addEffect(landEffect, particle.x, landY, 0,
                  0);
            this.pathPoints.remove(particle);
            --i;
         }

         // step() still runs for a particle that landed in this pass.
         particle.step();

         // The hit radius is the particle's own speed, so a particle moving at 10 bursts within 10
         // pixels of its aim on both axes.
         if (!this.target.isDead
               && (GameUtils.abs(particle.x - particle.targetX) < GameUtils.abs(particle.startY)
                     && GameUtils.abs(particle.y - particle.targetY) < GameUtils.abs(particle.startY)
                     || particle.age > particle.maxAge)) {
            int hitEffect = 133;
            if (particle.frame == 0) {
               hitEffect = 134;
            }
            // Airborne particles burst at the aim height and are removed; landed ones use their
            // snapped y.
            int hitY = airborne ? particle.targetY : particle.y;
            GameScreen2.addEffect(
                  hitEffect,
                  particle.x,
                  hitY, 0,
                  0);
            if (airborne) {
               this.pathPoints.remove(particle);
               --i;
            }
         }
      }
      // This end check runs once per call, after every particle has moved.
      if (this.pathPoints.size() == 0
            || this.tick > this.lifeFrames) {
         this.onHit();
      }
   }
}
