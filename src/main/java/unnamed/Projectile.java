/*
 * Holds the state of one moving skill effect, together with the steering, timing and drawing
 * helpers that carry it from a caster toward one or more targets. A per-frame caller advances tick
 * and calls one of the movement methods. Before that, setup methods such as aimAt, setVelocity,
 * initAim, buildCircle or buildRing fill velX/velY, dirX/dirY or the point arrays that the movers
 * then read. Most timing compares tick with delayFrames or lifeFrames, and homing ends a flight by
 * setting tick to lifeFrames. The static and particle variants apply the same rules to a Particle
 * instead of these fields, and drawing picks one of 24 angle sectors or renders the jagged path
 * kept in pathPoints and trailPoints.
 */
package unnamed;

public class Projectile {
   public int lastFrame = -1;
   public int frameCount = 0;
   /**
    * Flight length in ticks for homing: steering stops once tick reaches it, and speed starts
    * rising after two thirds of it.
    */
   public int lifeFrames;
   /**
    * Ticks to wait before emitEffect and stepTo act; paintAnimation also subtracts it when
    * choosing a frame offset.
    */
   public int delayFrames;
   public int posX;
   public int posY;
   public int zOrder;
   public int targetX;
   public int targetY;
   public int facingA;
   public int facingB;
   public int pathStep;
   /**
    * Frame counter of this effect; homeToTarget jumps it straight to lifeFrames to end the flight.
    */
   public int tick;
   public int frameIndex;
   public int baseFrame;
   public int spriteIndex;
   /**
    * Per-call pixel step set by aimAt or setVelocity; moveTowards and stepTo zero an axis once it
    * snaps onto its target.
    */
   public int velX;
   public int velY;
   /**
    * Pixels per step in aimAt, where it divides the distance and so must be nonzero; also the
    * arrival tolerance in moveTowards, the multiplier of baseSpeed in initAim and the point count
    * in buildCircle.
    */
   public int speedScale;
   public int angleDeg;
   public int pivotX;
   public int pivotY;
   public int offsetX;
   public int offsetY;
   public int shootY;
   public int spanX;
   /**
    * Homing heading vector: baseSpeed times the cosine or sine of aimAngle, shifted right by 10
    * bits.
    */
   public int dirX;
   public int dirY;
   /**
    * Current heading in degrees; homing turns it by at most 15 degrees per tick.
    */
   public int aimAngle;
   private int arcRadius;
   public int arcStep;
   public int hitCount = 0;
   public MapObject owner;
   private MapObject prevOwner;
   public MapObject target;
   public MapObject lastTarget;
   // done: EntityList.updateAll and MapObject.update drop it (SkillEffect and Player once set it as "finished")
   public boolean active;
   public boolean homing = false;
   public boolean finished;
   public boolean exploded;
   public boolean visible;
   public boolean paused = false;
   public TileSprite sprite;
   public TileSprite trailAnim;
   public TileSprite hitAnim;
   /**
    * Main bolt vertices from generatePath, in coordinates multiplied by 1000; consecutive points
    * are joined by paintPath.
    */
   public VectorList pathPoints = new VectorList("EffectSkill VecEff");
   /**
    * Side-branch vertices from generatePath; several branches share this list, separated by marker
    * points.
    */
   public VectorList trailPoints = new VectorList("EffectSkill VecSubEff");
   /**
    * ListEntry records of the objects a chained shot visits, read in order by retargetNext through
    * hopIndex and refreshed by syncPathFrom.
    */
   public VectorList fireList = new VectorList("vec_ObjBeFire");
   // sprite frame for each 15-degree sector of the flight angle
   private byte[] frameByAngle = new byte[]{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};
   /**
    * Sprite column, 0 to 2, for each of the 24 sectors returned by angleToFrame; paintAnimation
    * multiplies it by the column width.
    */
   public byte[] frameColumns = new byte[]{0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
   /**
    * Draw transform for each of the 24 sectors, passed to drawFrame so that three drawn columns
    * can cover every direction.
    */
   public byte[] frameTransforms = new byte[]{2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
   public short moveSpeed;
   /**
    * Counts homing ticks; once it passes lifeFrames the flight ends even if the target was never
    * reached.
    */
   private int holdTicks = 0;
   /**
    * Homing speed: 256 times speedScale at start, raised by 3096 per tick late in the flight while
    * still below 8192.
    */
   private int baseSpeed;
   public int fuseTimer;
   int stepA;
   int stepB;
   int phaseA = 0;
   int phaseB = 0;
   int stepC;
   int cycleA;
   int cycleB;
   int cycleC;
   int cycleD;
   byte[] hopHeights = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
   byte[] hopFrames = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
   byte[][] jitterOffsets = new byte[][]{{0, 0}, {0, 7}, {-12, 0}, {-12, 7}, {-7, 7}, {0, 7}, {-7, -5}, {0, -5}};
   /**
    * Fixed origin for paintTrail, latched on the first call where either coordinate is zero.
    */
   private int anchorX;
   private int anchorY;
   int shakeX;
   int shakeY;
   int hopA;
   int hopIndex;
   private int circleCx;
   public int circleCy;
   private int circleAngle;
   private int circleStep;
   private int circleCount;
   private int circleDir;
   /**
    * Arc points filled by buildCircle, speedScale of them.
    */
   public int[] circleXs;
   public int[] circleYs;
   private int ringSize;
   private int ringCx;
   private int ringCy;
   private int ringAngle;
   private int ringStep;
   private int ringCount;
   /**
    * Points filled by buildRing, evenly spaced around its centre.
    */
   public int[] ringXs;
   public int[] ringYs;
   public boolean started;

   /**
    * Returns null for a negative id; otherwise tries the packaged image "/eff/e_<sid>.png" (sid 7
    * gives "/eff/e_7.png") and, if that load returns null, falls back to the resource pack entry
    * of type 12 under the same name.
    */
   public static GameImage loadEffect(int sid) {
      if (sid < 0) {
         return null;
      } else {
         GameImage img;
         String fullNum = "e_" + sid;
         String path = "/eff/" + fullNum + ".png";
         if ((img = GameImage.loadImage(path)) == null) {
            img = ResourceLoader.load((byte)12, fullNum, ResourceLoader.defaultPack).sprite;
         }

         return img;
      }
   }

   public void paint(ScaledGraphics g) {
   }

   public void paintWithMode(ScaledGraphics g, byte mode) {
   }

   /**
    * Spawns a one-off effect only after the start delay and only on global frames divisible by
    * tickOffset, so tickOffset 3 emits on every third frame; a zero tickOffset throws
    * ArithmeticException.
    */
   public final void emitEffect(int sid, int x, int y, int tickOffset, int delay, int loops) {
      if (this.tick >= this.delayFrames && GameCanvas.frameCounter % tickOffset == 0) {
         GameScreen2.addEffect(sid, x, y, 1, loops);
      }

   }

   /**
    * Plain straight-line step: one tick, one velocity add on each axis.
    */
   public void advance() {
      ++this.tick;
      this.posX += this.velX;
      this.posY += this.velY;
   }

   /**
    * For each entry in results, finds the fireList entry whose object has the same id and copies
    * over its position and its slot and item arrays. The arrays are reallocated at the result's
    * length before the element-wise copy, so the lengths always match, and the inner search stops
    * at the first match.
    */
   public final void syncPathFrom(VectorList results) {
      for(int i = 0; i < results.size(); ++i) {
         ListEntry result = (ListEntry)results.get(i);
         MapObject resultObject = ListEntry.createEntry(results, i);
         if (resultObject != null && result != null) {
            for(int s = 0; s < this.fireList.size(); ++s) {
               ListEntry entry = (ListEntry)this.fireList.get(s);
               MapObject entryObject = ListEntry.createEntry(this.fireList, s);
               if (entryObject != null && entry != null && resultObject.id == entryObject.id) {
                  entry.posX = result.posX;
                  entry.posY = result.posY;
                  entry.slotIds = new int[result.slotIds.length];
                  entry.items = new Skill2[result.items.length];

                  for(int j = 0; j < entry.slotIds.length; ++j) {
                     entry.slotIds[j] = result.slotIds[j];
                     entry.items[j] = result.items[j];
                  }
                  break;
               }
            }
         }
      }
   }

   public void onHit() {
   }

   /**
    * Maps a flight angle in degrees to a sector index through frameByAngle. Angles 0 to 15 and
    * above 345 give 12. Angle 90 gives (75/15)+1 = 6, whose entry is 6, and angle 180 gives 12,
    * whose entry is 0.
    */
   public final int angleToFrame(int angle) {
      byte facing;
      if (angle > 15 && angle <= 345) {
         int index;
         if ((index = (angle - 15) / 15 + 1) > 24) {
            index = 24;
         }

         facing = this.frameByAngle[index];
      } else {
         facing = 12;
      }

      return facing;
   }

   /**
    * Draws one animation frame for sector i: the column comes from frameColumns[i] times the
    * column width, plus a time-based offset whose rule depends on how many frames the sprite has.
    * The transform comes from frameTransforms[i].
    */
   public final void paintAnimation(ScaledGraphics g, TileSprite sprite, int i, int x, int y) {
      if (sprite == null) {
         return;
      }

      int colWidth;
      // Sprites are laid out in three columns; a sprite with fewer than three frames still gets a
      // width of 1.
      if ((colWidth = sprite.frameCount / 3) < 1) {
         colWidth = 1;
      }

      int xofs = 0;
      // Long sprites play through once: offset 0, then 3 once tick/3 - delayFrames exceeds 4, then
      // 6 once it exceeds 8. Sprites of four to six frames flip between offsets 0 and 3 every
      // three ticks.
      if (sprite.frameCount > 6) {
         colWidth = 1;
         if (this.tick / 3 - this.delayFrames > 8) {
            xofs = 6;
         } else if (this.tick / 3 - this.delayFrames > 4) {
            xofs = 3;
         }
      } else if (sprite.frameCount > 3) {
         if (this.tick / 3 % 2 == 0) {
            xofs = 0;
         } else {
            xofs = 3;
         }
      } else {
         xofs = this.tick % colWidth;
      }

      int visibleFrame = colWidth * this.frameColumns[i] + xofs;
      // With one or two frames the column layout is ignored and the sprite simply cycles every
      // three ticks.
      if (sprite.frameCount < 3) {
         visibleFrame = this.tick / 3 % sprite.frameCount;
      }

      sprite.drawFrame(visibleFrame, x, y, this.frameTransforms[i], 3, g);
   }

   // builds a zigzag lightning path; point coordinates are stored multiplied by 1000
   public final void generatePath(int fx, int fy, int tx, int ty, boolean isLightning, int unstoppable) {
      // The deviation bound is at least 10 degrees; the branch spread below subtracts 4 from it.
      if (unstoppable < 10) {
         unstoppable = 10;
      }

      int totalDeviation = 0;
      // About one vertex per 15 pixels of distance, plus a small random extra; with a count of
      // zero no points are added.
      int count = MapObject.distanceBetween(fx, fy, tx, ty) / 15 + GameUtils.randomInt(3);
      int startRand = GameUtils.randomInt(2);
      int baseAngle = GameUtils.angleOf(tx - fx, ty - fy);

      for(int i = 0; i < count; ++i) {
         Particle p1 = new Particle();
         if (i == 0) {
            p1.x = fx * 1000;
            p1.y = fy * 1000;
         } else {
            Particle p0 = (Particle)this.pathPoints.get(i - 1);
            int delta = 20 + GameUtils.randomNonZero(10);
            int distance;
            // Stops early within 25 pixels of the target, or on the last iteration, so the final
            // vertex always lands exactly on the target.
            if ((distance = MapObject.distanceBetween(p0.x / 1000, p0.y / 1000, tx, ty)) < 25 || i == count - 1) {
               p1.x = tx * 1000;
               p1.y = ty * 1000;
               this.pathPoints.add(p1);
               return;
            }

            int angle;
            // Once the summed swing exceeds the bound, the next segment is forced back toward the
            // straight line. Otherwise segments alternate sides, and startRand picks which side
            // goes first.
            if (GameUtils.abs(totalDeviation) > unstoppable) {
               if (totalDeviation > 0) {
                  angle = baseAngle - GameUtils.randomInRange(5, unstoppable);
               } else {
                  angle = baseAngle + GameUtils.randomInRange(5, unstoppable);
               }
            } else if (i % 2 == startRand) {
               angle = baseAngle - GameUtils.randomInRange(5, unstoppable);
            } else {
               angle = baseAngle + GameUtils.randomInRange(5, unstoppable);
            }

            totalDeviation += angle - baseAngle;
            int nextAngle = GameUtils.normalizeAngle(angle);
            p1.x = p0.x + GameUtils.cos(nextAngle) * delta;
            p1.y = p0.y + GameUtils.sin(nextAngle) * delta;
            // When randomInt(6) returns below 5, a branch grows from this vertex: it is stored
            // first, then a chain of short random segments fanning around the segment angle.
            if (GameUtils.randomInt(6) < 5) {
               this.trailPoints.add(p1);
               new Particle();
               Particle branch = p1;
               int branchCount = GameUtils.randomInRange(3, 7);

               for(int j = 0; j < branchCount; ++j) {
                  int sh = 5 + GameUtils.randomNonZero(3);
                  int nx;
                  if (j % 2 == startRand) {
                     nx = nextAngle - GameUtils.randomInRange(5, unstoppable - 4);
                  } else {
                     nx = nextAngle + GameUtils.randomInRange(5, unstoppable - 4);
                  }

                  nx = GameUtils.normalizeAngle(nx);
                  Particle p2 = new Particle();
                  p2.x = branch.x + GameUtils.cos(nx) * sh;
                  p2.y = branch.y + GameUtils.sin(nx) * sh;
                  this.trailPoints.add(p2);
                  branch = p2;
               }

               // x of -1 marks the end of a branch
               branch.x = -1;
               this.trailPoints.add(branch);
            }
         }

         this.pathPoints.add(p1);
      }

   }

   /**
    * Draws only on ticks where tick%5 is 0, 1 or 3, which makes the bolt flicker. Each main
    * segment has a white core two pixels thick (colour -1) between two lines in argb, one pixel
    * above and two below.
    */
   public final void paintPath(ScaledGraphics graphics2D, int argb, int delay) {
      if (this.tick % 5 < 2 || this.tick % 5 == 3) {
         Particle p0;
         for(int i = 1; i < this.pathPoints.size(); ++i) {
            p0 = (Particle)this.pathPoints.get(i - 1);
            Particle p1 = (Particle)this.pathPoints.get(i);
            graphics2D.setColor(argb);
            graphics2D.drawLine(p0.x / 1000, p0.y / 1000 - 1, p1.x / 1000, p1.y / 1000 - 1);
            graphics2D.drawLine(p0.x / 1000, p0.y / 1000 + 2, p1.x / 1000, p1.y / 1000 + 2);
            graphics2D.setColor(-1);
            graphics2D.drawLine(p0.x / 1000, p0.y / 1000, p1.x / 1000, p1.y / 1000);
            graphics2D.drawLine(p0.x / 1000, p0.y / 1000 + 1, p1.x / 1000, p1.y / 1000 + 1);
         }

         for(int i = 1; i < this.trailPoints.size(); ++i) {
            p0 = (Particle)this.trailPoints.get(i - 1);
            Particle p1;
            // Any pair that touches a marker point is skipped, so the end of one branch never
            // connects to the start of the next.
            if ((p1 = (Particle)this.trailPoints.get(i)).x != -1 && p0.x != -1) {
               graphics2D.setColor(argb);
               graphics2D.drawLine(p0.x / 1000, p0.y / 1000, p1.x / 1000, p1.y / 1000);
               graphics2D.drawLine(p0.x / 1000, p0.y / 1000 + 1, p1.x / 1000, p1.y / 1000 + 1);
            }
         }

      }
   }

   /**
    * Chooses the starting heading, either a random cardinal angle or along the source's facing (0
    * when facingDir is 0, otherwise 180). It then resets velocity and the hold counter and derives
    * dirX/dirY from baseSpeed for homeToTarget.
    */
   public final void initAim(boolean free, MapObject source) {
      if (free) {
         switch(GameUtils.randomInt(4)) {
         case 0:
            this.aimAngle = 90;
            break;
         case 1:
            this.aimAngle = 270;
            break;
         case 2:
            this.aimAngle = 180;
            break;
         case 3:
            this.aimAngle = 0;
         }
      } else if (source.facingDir == 0) {
         this.aimAngle = 0;
      } else {
         this.aimAngle = 180;
      }

      // The short cast limits the starting speed to 16 bits; with speedScale 4 it is 1024.
      this.baseSpeed = (short)(256 * this.speedScale);
      this.velX = 0;
      this.velY = 0;
      this.holdTicks = 0;
      this.dirX = this.baseSpeed * GameUtils.cos(this.aimAngle) >> 10;
      this.dirY = this.baseSpeed * GameUtils.sin(this.aimAngle) >> 10;
   }

   /**
    * Particle counterpart of initAim: the angle is random when free, otherwise chosen from side (0
    * to 90, 1 to 270, 2 to 180, 3 to 0). Speed, velocities and elapsed are reset before deltaX is
    * derived.
    */
   public static void initParticle(boolean free, int side, Particle p) {
      if (p != null) {
         if (free) {
            switch(GameUtils.randomInt(4)) {
            case 0:
               p.angle = 90;
               break;
            case 1:
               p.angle = 270;
               break;
            case 2:
               p.angle = 180;
               break;
            case 3:
               p.angle = 0;
            }
         } else {
            switch(side) {
            case 0:
               p.angle = 90;
               break;
            case 1:
               p.angle = 270;
               break;
            case 2:
               p.angle = 180;
               break;
            case 3:
               p.angle = 0;
            }
         }

         p.speed = (short)(256 * p.startY);
         p.velocityX = 0;
         p.velocityY = 0;
         p.elapsed = 0;
         p.deltaX = p.speed * GameUtils.cos(p.angle) >> 10;
      }

   }

   /**
    * Steers toward the target's mid-height each tick once delay has passed. The flight ends by
    * setting tick to lifeFrames when the target is gone, dead or removed, when it is within 10
    * pixels on both axes, or when holdTicks passes lifeFrames.
    */
   public final void homeToTarget(int delay) {
      if (this.tick >= delay) {
         if (this.target != null && !this.target.isDead && this.tick < this.lifeFrames && !this.target.removed) {
            int dlt = this.target.posX - this.posX;
            int tar = this.target.posY - this.target.height / 2 - this.posY;
            ++this.holdTicks;
            if (GameUtils.abs(dlt) < 10 && GameUtils.abs(tar) < 10 || this.holdTicks > this.lifeFrames) {
               this.tick = this.lifeFrames;
               return;
            }

            int a;
            // Turns only when the target is less than 90 degrees off the heading, or more than 64
            // pixels away (4096 squared). This keeps a close target that is behind from making the
            // shot spin in place.
            if (Math.abs((a = GameUtils.angleOf(dlt, tar)) - this.aimAngle) < 90 || dlt * dlt + tar * tar > 4096) {
               if (Math.abs(a - this.aimAngle) < 15) {
                  this.aimAngle = a;
               } else if (a - this.aimAngle >= 0 && a - this.aimAngle < 180 || a - this.aimAngle < -180) {
                  this.aimAngle = GameUtils.normalizeAngle(this.aimAngle + 15);
               } else {
                  this.aimAngle = GameUtils.normalizeAngle(this.aimAngle - 15);
               }
            }

            // After two thirds of the lifetime the speed rises by 3096 per tick until it reaches
            // 8192. With lifeFrames 30 that starts at tick 21.
            if (this.tick > (this.lifeFrames << 1) / 3 && this.baseSpeed < 8192) {
               this.baseSpeed += 3096;
            }

            this.dirX = this.baseSpeed * GameUtils.cos(this.aimAngle) >> 10;
            this.dirY = this.baseSpeed * GameUtils.sin(this.aimAngle) >> 10;
            dlt += this.dirX;
            dlt >>= 10;
            this.posX += dlt;
            tar += this.dirY;
            tar >>= 10;
            this.posY += tar;
         } else {
            this.tick = this.lifeFrames;
         }
      }

   }

   /**
    * Same steering as homeToTarget, applied to a particle: age plays the role of tick, steps that
    * of lifeFrames, elapsed that of holdTicks, and setting age to steps ends it.
    */
   public static void homeParticle(int delay, MapObject target, Particle p) {
      if (p != null) {
         if (p.age >= delay) {
            if (target != null && !target.isDead && p.age < p.steps && !target.removed) {
               int dlt = target.posX - p.x;
               int tar = target.posY - target.height / 2 - p.y;
               ++p.elapsed;
               if (GameUtils.abs(dlt) < 10 && GameUtils.abs(tar) < 10 || p.elapsed > p.steps) {
                  p.age = p.steps;
                  return;
               }

               int a;
               if (Math.abs((a = GameUtils.angleOf(dlt, tar)) - p.angle) < 90 || dlt * dlt + tar * tar > 4096) {
                  if (Math.abs(a - p.angle) < 15) {
                     p.angle = a;
                  } else if (a - p.angle >= 0 && a - p.angle < 180 || a - p.angle < -180) {
                     p.angle = GameUtils.normalizeAngle(p.angle + 15);
                  } else {
                     p.angle = GameUtils.normalizeAngle(p.angle - 15);
                  }
               }

               if (p.age > (p.steps << 1) / 3 && p.speed < 8192) {
                  p.speed += 3096;
               }

               p.deltaX = p.speed * GameUtils.cos(p.angle) >> 10;
               p.deltaY = p.speed * GameUtils.sin(p.angle) >> 10;
               dlt += p.deltaX;
               dlt >>= 10;
               p.x += dlt;
               tar += p.deltaY;
               tar >>= 10;
               p.y += tar;
            } else {
               p.age = p.steps;
            }

         }
      }
   }

   /**
    * Before throwDelay the shot only shows the resting frame for the owner's facing. After it,
    * each axis moves by its velocity and snaps onto the destination once less than one step
    * remains.
    */
   public final void moveTowards(int x, int y, int throwDelay, int sid) {
      if (this.tick < throwDelay) {
         if (this.owner.facingDir == 0) {
            this.frameIndex = this.angleToFrame(0);
         } else {
            this.frameIndex = this.angleToFrame(180);
         }

      } else {
         this.frameIndex = this.baseFrame;
         // Snapping avoids overshoot: 7 pixels away with velX 10 moves straight to x and zeroes
         // velX.
         if (GameUtils.abs(this.posX - x) < GameUtils.abs(this.velX)) {
            this.posX = x;
            this.velX = 0;
         } else {
            this.posX += this.velX;
         }

         if (GameUtils.abs(this.posY - y) < GameUtils.abs(this.velY)) {
            this.posY = y;
            this.velY = 0;
         } else {
            this.posY += this.velY;
         }

         // The hit effect is placed at the target's mid-height and onHit runs whenever both axes
         // are within speedScale of the destination, the effect id is valid and a target exists.
         if (GameUtils.abs(this.posX - x) < GameUtils.abs(this.speedScale) && GameUtils.abs(this.posY - y) < GameUtils.abs(this.speedScale) && sid >= 0 && this.target != null) {
            GameScreen2.addEffect(sid, this.target.posX, this.target.posY - this.target.height / 2, 0, 0);
            this.onHit();
         }

      }
   }

   /**
    * Particle version of the snap-on-arrival step: while p.age is below -1 it only sets the
    * resting frame from the owner's facing. Otherwise each axis moves by its velocity, the x axis
    * snapping to the given x and the y axis to p.targetY once less than one step remains.
    */
   public final void clampParticle(int x, int z, int delay, Particle p) {
      if (p != null) {
         if (p.age < -1) {
            if (this.owner.facingDir == 0) {
               p.spriteFrame = this.angleToFrame(0);
            } else {
               p.spriteFrame = this.angleToFrame(180);
            }

         } else {
            p.spriteFrame = 0;
            if (GameUtils.abs(p.x - p.targetX) < GameUtils.abs(p.velocityX)) {
               p.x = x;
               p.velocityX = 0;
            } else {
               p.x += p.velocityX;
            }

            if (GameUtils.abs(p.y - p.targetY) < GameUtils.abs(p.velocityY)) {
               p.y = p.targetY;
               p.velocityY = 0;
            } else {
               p.y += p.velocityY;
            }

         }
      }
   }

   /**
    * Waits for delayFrames, then steps each axis toward the point. An axis with zero velocity, or
    * less than one step away, jumps straight to the point and stops.
    */
   public final void stepTo(int x, int y) {
      if (this.tick >= this.delayFrames) {
         if (GameUtils.abs(this.velX) > 0 && GameUtils.abs(this.posX - x) >= GameUtils.abs(this.velX)) {
            this.posX += this.velX;
         } else {
            this.posX = x;
            this.velX = 0;
         }

         if (GameUtils.abs(this.velY) > 0 && GameUtils.abs(this.posY - y) >= GameUtils.abs(this.velY)) {
            this.posY += this.velY;
         } else {
            this.posY = y;
            this.velY = 0;
         }

      }
   }

   /**
    * Sets a constant velocity that reaches the target in distance/vel calls. With a target, its
    * mid-height point is also stored as targetX/targetY; without one, the stored point is used.
    * facingA and facingB swap according to which side the target is on.
    */
   public final void aimAt(int vel, MapObject target) {
      this.speedScale = vel;
      int lenX = 0;
      int lenY = 0;
      if (target != null) {
         lenX = target.posX - this.posX;
         lenY = target.posY - target.height / 2 - this.posY;
         this.targetX = target.posX;
         this.targetY = target.posY - target.height / 2;
      } else {
         lenX = this.targetX - this.posX;
         lenY = this.targetY - this.posY;
      }

      if (this.posX > this.targetX) {
         this.facingA = 2;
         this.facingB = 0;
      } else {
         this.facingA = 0;
         this.facingB = 2;
      }

      this.frameIndex = this.angleToFrame(GameUtils.angleOf(lenX, lenY));
      this.baseFrame = this.frameIndex;
      int steps;
      // vel must be nonzero; a distance shorter than one step still gives one step. Example: 100
      // pixels right at vel 10 gives 10 steps and velX 10.
      if ((steps = MapObject.distanceOf(lenX, lenY) / this.speedScale) == 0) {
         steps = 1;
      }

      int spdX = lenX / steps;
      int spdY = lenY / steps;
      // A remaining component that integer division rounded to zero becomes one pixel in its sign,
      // so slow axes still move.
      if (spdX == 0 && lenX < steps) {
         spdX = lenX < 0 ? -1 : 1;
      }

      if (spdY == 0 && lenY < steps) {
         spdY = lenY < 0 ? -1 : 1;
      }

      // The clamp then undoes that push when the length itself is zero: lenY 0 becomes spdY 1
      // above and is brought back to 0 here.
      if (GameUtils.abs(spdX) > GameUtils.abs(lenX)) {
         spdX = lenX;
      }

      if (GameUtils.abs(spdY) > GameUtils.abs(lenY)) {
         spdY = lenY;
      }

      this.velX = spdX;
      this.velY = spdY;
   }

   /**
    * Works like aimAt but writes into the particle: per-step velocities, the step count as
    * p.steps, and the divisor used. The sprite frame is set only when useAngle is true.
    */
   public final Particle aimParticle(int divisor, MapObject target, boolean useAngle, Particle p) {
      int lenX = 0;
      int lenY = 0;
      if (target != null) {
         lenX = target.posX - p.x;
         lenY = target.posY - target.height / 2 - p.y;
         p.targetX = target.posX;
         p.targetY = target.posY - target.height / 2;
      } else {
         lenX = p.targetX - p.x;
         lenY = p.targetY - p.y;
      }

      if (p.x > p.targetX) {
         p.facing = 2;
      } else {
         p.facing = 0;
      }

      if (useAngle) {
         p.spriteFrame = this.angleToFrame(GameUtils.angleOf(lenX, lenY));
      }

      // Zero lengths are replaced by 1, so both velocities come out nonzero or are clamped to one
      // pixel.
      if (lenY == 0) {
         lenY = 1;
      }

      if (lenX == 0) {
         lenX = 1;
      }

      int rte;
      if ((rte = MapObject.distanceOf(lenX, lenY) / divisor) == 0) {
         rte = 1;
      }

      int spd = lenX / rte;
      int spdY = lenY / rte;
      if (GameUtils.abs(spd) > GameUtils.abs(lenX)) {
         spd = lenX;
      }

      if (GameUtils.abs(spdY) > GameUtils.abs(lenY)) {
         spdY = lenY;
      }

      if (p != null) {
         p.velocityX = spd;
         p.velocityY = spdY;
         p.steps = rte;
         p.divisor = divisor;
      } else {
         this.lifeFrames = rte;
         this.velX = spd;
         this.velY = spdY;
      }

      return p;
   }

   /**
    * Splits the distance to the point into divisor equal steps, so divisor must be nonzero.
    */
   public final void setVelocity(int divisor, int targetX, int targetY) {
      int dx = targetX - this.posX;
      int dy = targetY - this.posY;
      if (this.posX > targetX) {
         this.facingA = 2;
         this.facingB = 0;
      } else {
         this.facingA = 0;
         this.facingB = 2;
      }

      if (dy == 0) {
         dy = 1;
      }

      if (dx == 0) {
         dx = 1;
      }

      int spdX = dx / divisor;
      int spdY = dy / divisor;
      if (GameUtils.abs(spdX) > GameUtils.abs(dx)) {
         spdX = dx;
      }

      if (GameUtils.abs(spdY) > GameUtils.abs(dy)) {
         spdY = dy;
      }

      // The vertical step is never below 10, so the effect always falls at least 10 pixels per
      // call, even toward a point above it. Example: dy -50 with divisor 5 gives -10, which
      // becomes 10.
      if (spdY < 10) {
         spdY = 10;
      }

      this.velX = spdX;
      this.velY = spdY;
   }

   /**
    * Every third tick draws frame 0 as a vertical column rising from the anchor, with
    * y/frameHeight + 1 tiles. It plays a click every seventh tick and, at tick 10, adds effect 29
    * at the anchor if the tile map contains that point.
    */
   public final void paintTrail(ScaledGraphics g, TileSprite sprite, int x, int y) {
      if (this.anchorX == 0 || this.anchorY == 0) {
         this.anchorX = x;
         this.anchorY = y;
      }

      if (this.tick % 3 == 0) {
         for(int i = 0; i < y / sprite.frameHeight + 1; ++i) {
            sprite.drawFrame(0, this.anchorX, this.anchorY - sprite.frameHeight / 2 - sprite.frameHeight * i, 0, 3, g);
         }
      }

      if (this.tick % 7 == 0) {
         GameCanvas.sound.playClick();
      }

      if (this.tick == 10 && GameCanvas.tileMap.contains(this.anchorX, this.anchorY)) {
         GameScreen2.addEffect(29, this.anchorX, this.anchorY, 0, this.facingA);
      }

   }

   /**
    * Moves a chained shot to its next fireList entry: it aims at that object, or at the stored
    * point if the lookup returns null, and sets the resting sprite from the facing of the previous
    * holder. It then advances hopIndex, so hopIndex must be below fireList.size() on each call.
    */
   public final void retargetNext(int vel) {
      ListEntry em = (ListEntry)this.fireList.get(this.hopIndex);
      MapObject target = MapObject.findObject(em.id, em.kind);
      this.aimAt(vel, target);
      if (this.hopIndex == 0) {
         if (this.owner.facingDir == 0) {
            this.spriteIndex = this.angleToFrame(0);
         } else {
            this.spriteIndex = this.angleToFrame(180);
         }

         this.prevOwner = this.owner;
      } else {
         if (this.prevOwner.facingDir == 0) {
            this.spriteIndex = this.angleToFrame(0);
         } else {
            this.spriteIndex = this.angleToFrame(180);
         }

         ListEntry emp = (ListEntry)this.fireList.get(this.hopIndex - 1);
         this.prevOwner = MapObject.findObject(emp.id, emp.kind);
      }

      this.target = target;
      ++this.hopIndex;
   }

   /**
    * Builds a half-circle path whose diameter is the line from start to end. The number of points
    * depends on the radius: 15 above 90, 5 below 40, otherwise 10. Example: a 200-pixel span gives
    * radius 100, 15 points and a 12-degree step.
    */
   public final void buildCircle(int startX, int startY, int endX, int endY) {
      int lenX = 0;
      int lenY = 0;
      lenX = endX - startX;
      lenY = endY - startY;
      this.arcRadius = MapObject.distanceOf(lenX, lenY) / 2;
      this.speedScale = 10;
      if (GameUtils.abs(this.arcRadius) > 90) {
         this.speedScale = 15;
      } else if (GameUtils.abs(this.arcRadius) < 40) {
         this.speedScale = 5;
      }

      if (startX > endX) {
         this.facingA = 2;
         this.facingB = 0;
         // circleDir makes the arc turn the other way when the path runs leftward; buildRing
         // reuses it.
         this.circleDir = -1;
      } else {
         this.facingA = 0;
         this.facingB = 2;
         this.circleDir = 1;
      }

      int startAngle = GameUtils.angleOf(lenX, lenY);
      this.frameIndex = this.angleToFrame(startAngle);
      this.circleCx = startX + lenX / 2;
      this.circleCy = startY + lenY / 2;
      this.circleCount = this.speedScale;
      this.circleAngle = 360 - startAngle;
      this.circleStep = 180 / this.circleCount;
      this.circleXs = new int[this.circleCount];
      this.circleYs = new int[this.circleCount];

      for(int i = 0; i < this.circleXs.length; ++i) {
         int tmpX = 0;
         tmpX = GameUtils.abs(this.arcRadius * GameUtils.cos(this.circleAngle) / 1024);
         int tmpY = 0;
         tmpY = GameUtils.abs(this.arcRadius * GameUtils.sin(this.circleAngle) / 1024);
         // Offsets are taken as absolute values and given signs by quadrant. y is subtracted in
         // the upper two quadrants because screen y grows downward; an angle of 360 falls to the
         // last branch.
         if (this.circleAngle < 90) {
            this.circleXs[i] = this.circleCx + tmpX;
            this.circleYs[i] = this.circleCy - tmpY;
         } else if (this.circleAngle >= 90 && this.circleAngle < 180) {
            this.circleXs[i] = this.circleCx - tmpX;
            this.circleYs[i] = this.circleCy - tmpY;
         } else if (this.circleAngle >= 180 && this.circleAngle < 270) {
            this.circleXs[i] = this.circleCx - tmpX;
            this.circleYs[i] = this.circleCy + tmpY;
         } else {
            this.circleXs[i] = this.circleCx + tmpX;
            this.circleYs[i] = this.circleCy + tmpY;
         }

         this.circleAngle = GameUtils.normalizeAngle(this.circleAngle + this.circleStep * this.circleDir);
      }

   }

   /**
    * Places count points evenly around a circle of the given radius, 360/count degrees apart
    * starting from angle 360, so count must be positive.
    */
   public final void buildRing(int count, int startX, int startY, int radius, int delay) {
      this.ringCx = startX;
      this.ringCy = startY;
      this.ringCount = count;
      this.ringSize = radius;
      this.ringAngle = 360;
      this.ringStep = 360 / this.ringCount;
      this.ringXs = new int[this.ringCount];
      this.ringYs = new int[this.ringCount];

      for(int i = 0; i < this.ringXs.length; ++i) {
         int tmpX = 0;
         tmpX = GameUtils.abs(this.ringSize * GameUtils.cos(this.ringAngle) / 1024);
         int tmpY = 0;
         tmpY = GameUtils.abs(this.ringSize * GameUtils.sin(this.ringAngle) / 1024);
         if (this.ringAngle < 90) {
            this.ringXs[i] = this.ringCx + tmpX;
            this.ringYs[i] = this.ringCy - tmpY;
         } else if (this.ringAngle >= 90 && this.ringAngle < 180) {
            this.ringXs[i] = this.ringCx - tmpX;
            this.ringYs[i] = this.ringCy - tmpY;
         } else if (this.ringAngle >= 180 && this.ringAngle < 270) {
            this.ringXs[i] = this.ringCx - tmpX;
            this.ringYs[i] = this.ringCy + tmpY;
         } else {
            this.ringXs[i] = this.ringCx + tmpX;
            this.ringYs[i] = this.ringCy + tmpY;
         }

         // The turn direction comes from circleDir, which buildCircle sets to 1 or -1 and which
         // defaults to 0.
         this.ringAngle = GameUtils.normalizeAngle(this.ringAngle + this.ringStep * this.circleDir);
      }

   }
}
