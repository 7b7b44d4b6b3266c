/*
 * Models the player-controlled map object. Each frame, update() runs several jobs: it applies a
 * pending SlotBinding, steps an auto-walk toward a chosen point, ticks buff cooldowns, reports
 * position changes to the server, keeps a focus target, fires automatic HP/MP potions, drains
 * timed restore entries, and repeats slot 0's skill while attack mode holds. Key input passes from
 * processInput to the four move methods and to useSkill. useSkill uses a slot item, casts through
 * castSkill, or passes the slot index to GameScreen2.player.onAction. castSkill collects ListEntry
 * targets according to the skill's shape and stores them in a SlotBinding that update applies on
 * later frames. Hotbar, shortcut, inventory and auto-potion state is static and indexed in step
 * with InGameHud arrays.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Every static field below is shared by all instances, so there is a single set of hotbar, list
 * and auto-potion state however many Player objects exist.
 */
public final class Player extends MapObject {

    /**
     * Companion Npc used in pet mode. startPet creates it the first time and reuses it afterwards,
     * and stopPet only marks it dead. update and render forward to it whenever it is non-null.
     */
    public Npc pet;
    /**
     * True between startPet and stopPet. While it is set, processInput ignores skill keys and
     * useSkill returns early. useItem acts only while it is set.
     */
    public boolean inPetMode;
    // the music switch of SettingsScreen (option 5)
    public boolean musicEnabled;
    
    /**
     * Tick time of the last sendObjMove. update compares the current tick against it with a 250 ms
     * window to decide whether a small position change counts as movement.
     */
    private long lastMoveTime;
    /**
     * Starts true, so the first eligible frame reports the position. setDirection and both jump
     * paths set it again, and update clears it when it sends, giving at most one report per frame.
     */
    private static boolean needPositionSync = true;
    /**
     * reloadSummon acts only while this is false, and sets it back to true once it finds a menu
     * entry to apply.
     */
    public static boolean summonReady = true;
    
    /**
     * Rebuilt by refreshSkillSlots from the group's threshold ids. It is separate from
     * Skill.activeSkills, which is the catalogue those ids are looked up in.
     */
    public static VectorList activeSkills = new VectorList("vecSkill_Active");
    public static VectorList passiveSkills = new VectorList("vecSkill_Passive");
    /**
     * Searched by setAutoPotion to find the inventory copy of a previously chosen auto potion so
     * its hasBonusSlot flag can be cleared.
     */
    public static VectorList inventory = new VectorList("vecInventory");
    public static VectorList chest = new VectorList("vecChest");
    public static VectorList equipment = new VectorList("vecEquip");
    public static VectorList quests = new VectorList("vecQuest");
    public static VectorList clanInventory = new VectorList("vecInvenClan");
    
    public static int maxHpBase = 100;
    public static int maxMpBase = 100;
    
    public static int pvpPoints;
    public static int premiumCurrency;
    // unspent skill points for the active (hpCount) and passive (mpCount) skill tabs (SkillListPanel)
    public static int hpCount;
    public static int mpCount;
    public static int reserved, hpShown, xpDisplay, xpShown, xpGoal2, xpTarget;
    public boolean showDebug;
    public static int killCount    = 0;
    public static int deathCount   = 0;
    public static int stepCount    = 0;
    public static int reviveCount  = 0;
    public static int castCount    = 0;
    public static int itemUseCount = 0;
    public static int questCount   = 0;
    public static int pvpWinCount  = 0;
    public static int pvpLossCount = 0;
    public static int skillUseCount = 0;
    public static int tradeCount   = 0;
    
    /**
     * Hotbar slots, indexed in step with InGameHud.slotPositions. Each slot holds a skill template
     * or an item. The array must be allocated before any method here indexes it. assignSlot keeps
     * filled slots at the front, with skill slots ahead of item slots.
     */
    public static ItemSlotManager[] hotbarSlots;
    /**
     * Pet-mode slots, indexed in step with InGameHud.slotList. startPet fills them and useItem
     * reads them.
     */
    public static ItemSlotManager[] shortcutSlots;
    
    /**
     * Cooldown entries keyed by string. update counts each one down by real elapsed time until its
     * remaining value reaches -150 or below.
     */
    public static ValueMap buffTable = new ValueMap();
    /**
     * update consumes this potion when HP drops below SettingsScreen.firstPercent of the maximum.
     * setAutoPotion sets it and onAutoPotionRemoved clears it. Its id is saved together with the
     * MP choice under PLAYER_AUTO_HPMP.
     */
    public static Item autoHpPotion;
    public static Item autoMpPotion;
    
    /**
     * Sum of the pending restore amounts from tamItems. update recomputes it every frame while
     * that list is non-empty, and caps it at the missing HP, hpMax minus hpTarget.
     */
    public static int buffHpTotal = 0;
    public static int buffMpTotal = 0;
    
    /**
     * Particle entries, each carrying a timed, decaying amount in startX. update drains them and
     * removes each one once its amount reaches zero.
     */
    private static VectorList tamItems = new VectorList("vecTamItem");
    
    public static byte facingDir2;
    
    /**
     * While true, update calls useSkill(0) on each frame that finds the GameScreen2.player object
     * within attackRange + 5 pixels horizontally. setAttackMode(true) takes attackRange from slot
     * 0's skill.
     */
    private boolean attackMode = false;
    private int idleTicks4 = 0;
    private int attackRange;
    /**
     * Auto-walk state that setMoveTarget sets and update consumes. moveToTarget enables the walk
     * and blockedAtTarget holds back repeated moveUp calls. jumpPending marks a ladder climb, and
     * retryMove with retryDeadline allows a further jump after a five-frame wait.
     */
    private int targetX;
    private int targetY;
    private boolean moveToTarget = false;
    private boolean blockedAtTarget = false;
    private boolean jumpPending = false;
    private boolean retryMove = false;
    private int retryDeadline;
    /**
     * Set when a skill is used while airborne. It stops further useSkill calls until update sees
     * the player no longer falling, which allows one skill per jump.
     */
    private boolean skillInProgress = false;
    /**
     * Set while the player has any velocity on the ground. On the first frame with zero velocity,
     * update clears it and sets the rest direction once: 3 if isJumping, otherwise 0.
     */
    private boolean wasCasting = false;
    /**
     * Offset where findTarget starts its next scan, so repeated searches rotate through the
     * candidates.
     */
    private int targetIndex = 0;
    
    /**
     * Per-mille bonus applied to HP buff values in setAutoHpBuff. It is copied from
     * bonusScaleSource only when snapBonusScale runs.
     */
    private static short bonusScale = 0;
    public static short bonusScaleSource = 0;
    private static short baseBonus = 0;
    public static short bonusOffset = 0;
    
    /**
     * Images that render draws in a row beside the pet. useItem appends one for each effect it
     * adds.
     */
    static VectorList summonedMonsters = new VectorList();
    /**
     * Tick time after which the next automatic HP potion may fire. update sets it 500 ms ahead
     * after each use.
     */
    private static long autoHpNextTime;
    private static long autoMpNextTime;
    public boolean isAutoAttacking = false;
    public short attackStat;
    public short defenseStat;
    public byte agilityStat;
    public int interactRange;
    /**
     * Position last sent with sendObjMove. update measures movement against it, so it changes only
     * when a report is actually sent.
     */
    private int lastSentX;
    private int lastSentY;
    /**
     * processInput sends sendActivateOverpower only when energy is at least energyCost.
     */
    public short energy;
    public int energyCost;
    /**
     * Display value eased toward energy by update unless skipSmoothing is set.
     */
    public short smoothX;
    public boolean skipSmoothing;
    
    /**
     * The player starts standing, with state 0, direction 0, zero velocity and HP and MP at 1000
     * of 1000, and takes moveSpeed from getCategory(). The byte setDirection call here already
     * sets needPositionSync, so the first eligible update sends a position.
     */
    public Player(int id, String name, byte kind, byte variant, int x, int y) {
        super(id, (byte)0, name, kind, variant, x, y, 5, 16);
        this.moveSpeed = this.getCategory();
        this.setDirection(0);
        this.velocityX = 0;
        this.velocityY = 0;
        this.isFalling = false;
        this.inWater = false;
        this.isJumping = false;
        this.isAttacking = false;
        this.setState(0);
        // Starts the 250 ms movement window at creation time, not at zero.
        this.lastMoveTime = GameCanvas.lastTickTime;
        this.isPlayer = true;
        this.hpMax = 1000;
        this.hpTarget = 1000;
        this.mpMax = 1000;
        this.mpTarget = 1000;
        this.attackStat = 0;
        this.interactRange = 10;
        this.drawMode = 0;
        this.pet = null;
    }
    
    /**
     * Per-frame step, and the order of its parts matters. The SlotBinding is applied before
     * movement. Auto-walk calls moveUp and moveTowardHome before super.update moves the object.
     * Direction and sync logic then read the position after the move. The method ends with the
     * attack-mode repeat, which may call useSkill(0).
     */
    public final void update() {
        // isStopped mirrors isFrozen. While it is set, the move methods shift posX or posY
        // directly by moveSpeed instead of using walk or velocities.
        if (this.isFrozen) {
            this.isStopped = true;
        } else {
            this.isStopped = false;
        }

        // A binding that reports done is dropped without a final apply. Otherwise it is applied
        // once per frame.
        if (this.slotBinding != null) {
            if (this.slotBinding.done)
                this.slotBinding = null;
            else
                this.slotBinding.apply();
        }

        // A special state cancels auto-walk before the walk block below can run.
        if (this.isInSpecialState()) {
            this.moveToTarget = false;
        }

        // probeX looks 5 pixels ahead toward the target. Three tile reads, at the feet, 5 pixels
        // up and near head height, decide whether the way is blocked. Setting homeX lets
        // moveTowardHome walk horizontally toward targetX.
        if (!this.isAttacking && this.moveToTarget) {
            int probeX = this.posX > this.targetX ? this.posX - 5 : this.posX + 5;
            this.homeX = this.targetX;
            int tileAtFeet = GameCanvas.tileMap.getTileAt(probeX, this.posY);
            int tileAbove = GameCanvas.tileMap.getTileAt(probeX, this.posY - 5);
            int tileAtHead = GameCanvas.tileMap.getTileAt(probeX, this.posY - this.height + 5);

            this.moveTowardHome();

            // Tile code 0 at the feet, 2 just above, or 1 at head height counts as blocked.
            // Without retryMove, one jump is made and blockedAtTarget stops further jumps. With
            // retryMove, the jump also sets a five-frame deadline, after which both flags clear,
            // so one more jump can follow on a later blocked frame.
            if (tileAtFeet == 0 || tileAbove == 2 || tileAtHead == 1) {
                if (this.retryMove) {
                    if (!this.blockedAtTarget) {
                        this.moveUp();
                        this.blockedAtTarget = true;
                        this.retryDeadline = GameCanvas.frameCounter + 5;
                    } else if (GameCanvas.frameCounter - this.retryDeadline > 0) {
                        this.retryMove = false;
                        this.blockedAtTarget = false;
                    }
                } else if (!this.blockedAtTarget) {
                    this.moveUp();
                    this.blockedAtTarget = true;
                }
            }

            // Arrival means being within 10 pixels horizontally while standing on a non-zero tile
            // code.
            if (GameUtils.abs(this.posX - this.targetX) < 10 && tileAtFeet != 0) {
                // A ladder tile (4) just above the feet turns the arrival into a climb.
                if (tileAbove == 4) {
                    this.jumpPending = true;
                    this.blockedAtTarget = true;
                }

                if (this.jumpPending) {
                    // The snap happens only within 5 pixels and with a ladder tile directly above.
                    // For example, with a tile size of 16, posX 37 becomes 37 / 16 * 16 + 8 = 40.
                    // Both posX and targetX move there, so later checks see an exact match.
                    if (GameUtils.abs(this.posX - this.targetX) < 5 && GameCanvas.tileMap.getTileAt(this.posX, this.posY - 5) == 4) {
                        // snap to the centre of the ladder tile
                        int ladderX = this.posX / TileMap.tileSize * TileMap.tileSize + TileMap.tileSize / 2;
                        this.targetX = ladderX;
                        this.posX = ladderX;
                        this.blockedAtTarget = false;
                    }

                    // Climbs with moveUp until within 5 pixels of targetY vertically, then ends
                    // the walk. Before the snap clears blockedAtTarget, no climbing happens.
                    if (!this.blockedAtTarget) {
                        if (GameUtils.abs(this.posY - this.targetY) > 5)
                            this.moveUp();
                        else
                            this.moveToTarget = false;
                    }
                } else if (this.retryMove) {
                    if (!this.blockedAtTarget) {
                        this.moveUp();
                        this.blockedAtTarget = true;
                        this.retryDeadline = GameCanvas.frameCounter + 5;
                    } else if (GameCanvas.frameCounter - this.retryDeadline > 0) {
                        this.retryMove = false;
                        this.moveToTarget = false;
                    }
                } else if (!this.blockedAtTarget) {
                    this.moveUp();
                    this.blockedAtTarget = true;
                } else {
                    this.moveToTarget = false;
                }
            }
        }

        // The animation is only advanced when the player is not frozen.
        super.update();
        if (!this.isFrozen) {
            this.updateAnimation();
        }

        // Each cooldown still above -150 loses the milliseconds since its expireTime stamp and is
        // then restamped. remaining therefore falls in real time. For example, 1000 stamped 300 ms
        // ago becomes 700, and counting stops once the value passes -150.
        Enumeration keys = buffTable.values.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Cooldown cooldown;
            if ((cooldown = (Cooldown)buffTable.get(key)).remaining > -150) {
                cooldown.remaining = (int)(cooldown.remaining - (GameCanvas.lastTickTime - cooldown.expireTime));
                cooldown.expireTime = GameCanvas.lastTickTime;
            }
        }

        // Direction and sync are skipped while the battle has ended, in demo mode, in a special
        // state, while the tile map awaits reload, or while dead.
        if (!BattleScene.battleEnded && !GameCanvas.isDemoMode() && !this.isInSpecialState() && !GameCanvas.tileMap.needsReload && !this.isDead) {
            int movedX = GameUtils.abs(this.lastSentX - this.posX);
            int movedY = GameUtils.abs(this.lastSentY - this.posY);
            boolean moved = false;
            // A change counts as movement when it is non-zero and either 250 ms or more have
            // passed since the last report, or either axis moved 16 pixels or more. For example, 3
            // pixels after 100 ms does not count, but 20 pixels does.
            if ((movedX > 0 || movedY > 0) && (GameCanvas.lastTickTime - this.lastMoveTime >= 250L || movedX >= 16 || movedY >= 16)) {
                moved = true;
            }

            // Airborne direction values: 1 while vertical speed is zero, 7 when velocityY is
            // negative or a move of 16 pixels or more was seen, and 2 for smaller moves while
            // falling. Each byte setDirection call also sets needPositionSync.
            if (this.isFalling) {
                if (this.velocityY == 0) {
                    this.setDirection((byte)1);
                } else if (moved) {
                    if (this.velocityY < 0) {
                        this.setDirection((byte)7);
                    } else if (movedX < 16 && movedY < 16) {
                        this.setDirection((byte)2);
                    } else {
                        this.setDirection((byte)7);
                    }
                }
            } else {
                if (this.isJumping) {
                    if (moved) {
                        this.setDirection((byte)3);
                    }
                } else if (moved) {
                    this.setDirection((byte)0);
                }

                // wasCasting lets the rest direction be set once, on the first still frame, rather
                // than every frame.
                if (this.velocityX == 0 && this.velocityY == 0) {
                    if (this.wasCasting) {
                        this.wasCasting = false;
                        int restDirection = 0;
                        if (this.isJumping) {
                            restDirection = 3;
                        }
                        this.setDirection((byte)restDirection);
                    }
                } else {
                    this.wasCasting = true;
                }
            }

            // Sends the position with the current moveMode, and records the sent position and time
            // so the movement test above measures from here.
            if (needPositionSync && !GameCanvas.tileMap.needsReload) {
                needPositionSync = false;
                ServerCommands.getInstance().sendObjMove((short)this.posX, (short)this.posY, this.moveMode);
                this.lastMoveTime = GameCanvas.lastTickTime;
                this.lastSentX = this.posX;
                this.lastSentY = this.posY;
            }
        }

        // While dead, hides each inactive, visible projectile in EntityList.playerEntities whose
        // target is GameScreen2.currentMap.
        if (this.isDead) {
            for (int i = 0; i < EntityList.playerEntities.size(); ++i) {
                Projectile projectile;
                if ((projectile = (Projectile)EntityList.playerEntities.get(i)) != null && !projectile.active && projectile.target != null && projectile.target == GameScreen2.currentMap && projectile.visible) {
                    projectile.visible = false;
                }
            }
        }

        // The target search runs every frame. It only picks a new focus when GameScreen2.player is
        // null.
        this.findTarget(false);
        if (this.pet != null) {
            this.pet.update();
        }

        // Thresholds are percentages from the settings. For example, with hpMax 1000 and
        // firstPercent 30, the potion is used once hpTarget drops below 300, and again only after
        // more than 500 ms. A potion with count 0 is skipped.
        byte hpPercent = SettingsScreen.firstPercent;
        byte mpPercent = SettingsScreen.secondPercent;
        if (autoHpPotion != null && autoHpPotion.count > 0 && GameCanvas.lastTickTime - autoHpNextTime > 0L && this.hpTarget < hpPercent * this.hpMax / 100) {
            autoHpPotion.onSelect((byte)0);
            autoHpNextTime = GameCanvas.lastTickTime + 500L;
        }

        if (autoMpPotion != null && autoMpPotion.count > 0 && GameCanvas.lastTickTime - autoMpNextTime > 0L && this.mpTarget < mpPercent * this.mpMax / 100) {
            autoMpPotion.onSelect((byte)0);
            autoMpNextTime = GameCanvas.lastTickTime + 500L;
        }

        // Halves the gap to energy each frame and snaps when it is under 2. Going from 0 toward
        // 100, the values are 50, 75, 87, 93, 96, 98, then 100.
        if (!this.skipSmoothing) {
            this.smoothX = (short)((this.energy + this.smoothX) / 2);
            if (GameUtils.abs(this.smoothX - this.energy) < 2) {
                this.smoothX = this.energy;
            }
        }

        // Landing clears the one-skill-per-jump block.
        if (!this.isFalling) {
            this.skillInProgress = false;
        }

        // Both totals are rebuilt from zero each frame, so they only reflect entries still in the
        // list.
        if (tamItems != null && tamItems.size() > 0) {
            buffHpTotal = 0;
            buffMpTotal = 0;

            for (int i = 0; i < tamItems.size(); ++i) {
                Particle particle = (Particle)tamItems.get(i);
                // When an entry's tick time passes, the next tick is scheduled age ms later and
                // the amount drops by decayTotal / (lifeTotal / age). For example, decayTotal 300,
                // lifeTotal 3000 and age 1000 give 100 per tick. lifeTotal must be at least age,
                // or the inner division is by zero.
                if (GameCanvas.lastTickTime >= particle.expireTime) {
                    particle.expireTime = GameCanvas.lastTickTime + particle.age;
                    particle.startX -= particle.decayTotal / (particle.lifeTotal / particle.age);
                }

                // Once createdTime is reached, or the amount has gone negative, the amount is
                // forced to zero.
                if (GameCanvas.lastTickTime >= particle.createdTime || particle.startX < 0) {
                    particle.startX = 0;
                }

                // Both checks receive the constant 0, so every entry in a frame is added to the
                // same total.
                if (PotionItem.getStatusName((byte)0)) {
                    buffHpTotal += particle.startX;
                    // The cap keeps the total no larger than the missing HP. For example, hpMax
                    // 1000 and hpTarget 950 cap it at 50.
                    if (buffHpTotal > this.hpMax - this.hpTarget) {
                        buffHpTotal = this.hpMax - this.hpTarget;
                    }
                } else if (PotionItem.isEquipType((byte)0)) {
                    buffMpTotal += particle.startX;
                    if (buffMpTotal > this.mpMax - this.mpTarget) {
                        buffMpTotal = this.mpMax - this.mpTarget;
                    }
                }

                // After a removal, i is decremented so the next pass re-checks the same position,
                // which keeps the following entry from being skipped.
                if (particle.startX <= 0) {
                    tamItems.removeAt(i);
                    i--;
                }
            }
        }

        // onAttack sets animState 2, so no repeat is issued while that state holds.
        if (this.animState != 2 && this.attackMode && GameScreen2.player != null) {
            if (!this.isDead && !this.isMovementLocked() && !this.isHidden && GameUtils.abs(this.posX - GameScreen2.player.posX) < this.attackRange + 5) {
                this.useSkill(0);
                return;
            }
            // A dead player, a movement lock, hiding, or the target leaving range ends attack
            // mode.
            this.setAttackMode(false);
        }
    }
    
    /**
     * Enabling needs a skill template in hotbar slot 0 that isInvalidTarget accepts. Otherwise the
     * call returns and attack mode keeps its old value. attackRange comes from that skill's
     * getBonusC(). Disabling always takes effect.
     */
    public final void setAttackMode(boolean enabled) {
        if (enabled) {
            ItemSlotManager slot;
            if ((slot = hotbarSlots[0]).template == null) {
                return;
            }

            if (GameScreen2.currentMap.isInvalidTarget(slot.template)) {
                return;
            }

            this.attackRange = Skill.findById(slot.template.skillId, Skill.activeSkills).getBonusC();
        }

        this.attackMode = enabled;
    }
    
    /**
     * Starts auto-walk with blockedAtTarget true, so flat targets allow no jump. For a target more
     * than 16 pixels higher the flag is cleared, so the first blocked frame jumps. For one more
     * than 35 pixels higher in the game world, retryMove is also set. For example, with posY 200,
     * targetY 150 gives 50 and enables the retry, while targetY 180 gives 20 and allows one jump.
     */
    public final void setMoveTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        this.moveToTarget = true;
        this.blockedAtTarget = true;
        this.jumpPending = false;
        this.retryMove = false;
        this.retryDeadline = GameCanvas.frameCounter + 10;
        if (this.posY - this.targetY > 35) {
            this.blockedAtTarget = false;
            if (GameCanvas.currentScreen == GameCanvas.gameWorld) {
                this.retryMove = true;
                return;
            }
        } else if (this.posY - this.targetY > 16) {
            this.blockedAtTarget = false;
        }

    }
    
    /**
     * InGameHud.skillEnabled reflects a ladder tile just below the feet, and fireEnabled one just
     * above. Both are off while falling.
     */
    public final void updateLadderFlags() {
        if (!this.isFalling) {
            if (GameCanvas.tileMap.getTileAt(this.posX, this.posY + 1) == 4) {
                InGameHud.skillEnabled = true;
            } else {
                InGameHud.skillEnabled = false;
            }

            if (GameCanvas.tileMap.getTileAt(this.posX, this.posY - 1) == 4) {
                InGameHud.fireEnabled = true;
            } else {
                InGameHud.fireEnabled = false;
            }
        } else {
            InGameHud.fireEnabled = false;
            InGameHud.skillEnabled = false;
        }
    }
    
    /**
     * Summoned images are drawn only when a pet exists. The images are centred 20 pixels apart
     * around posX. For example, three images give offsets of -30, -10 and +10. super.render is
     * called last.
     */
    public final void render(ScaledGraphics g) {
        this.paintMain(g, this.drawMode);
        if (this.pet != null) {
            this.pet.render(g);

            for (int i = 0; i < summonedMonsters.size(); ++i) {
                g.drawImage((GameImage)summonedMonsters.get(i), this.posX - summonedMonsters.size() * 20 / 2 + i * 20 + this.drawOffsetX, this.posY + this.drawOffsetY, 0);
            }
        }

        super.render(g);
    }
    
    /**
     * Any manual move turns attack mode off first and cancels auto-walk, even when a later check
     * refuses the move. No walk happens during an attack. State 1 is set only on the ground, so a
     * jump keeps its state.
     */
    public final void moveLeft() {
        this.setAttackMode(false);
        if (this.isLocked) {
            return;
        }

        if (this.isRespawning) {
            return;
        }

        if (this.moveToTarget) {
            this.moveToTarget = false;
        }

        if (this.isMovementLocked()) {
            return;
        }

        if (!this.isStopped) {
            if (this.isAttacking) {
                return;
            }

            if (!this.isFalling && !this.isJumping) {
                this.setState(1);
            }

            // Direction 2 is the left walk; moveRight passes 0.
            this.walk(this.posX, this.posY, this.width, this.height, 2);
        } else {
            this.posX -= this.moveSpeed;
        }
    }
    
    /**
     * Mirrors moveLeft with direction 0 and a positive shift when stopped.
     */
    public final void moveRight() {
        this.setAttackMode(false);
        if (this.isLocked) {
            return;
        }

        if (this.isRespawning) {
            return;
        }

        if (this.moveToTarget) {
            this.moveToTarget = false;
        }

        if (this.isMovementLocked()) {
            return;
        }

        if (!this.isStopped) {
            if (this.isAttacking) {
                return;
            }

            if (!this.isFalling && !this.isJumping) {
                this.setState(1);
            }

            this.walk(this.posX, this.posY, this.width, this.height, 0);
        } else {
            this.posX += this.moveSpeed;
        }
    }

    /**
     * Used both by the up key and by auto-walk. Unlike the other moves it does not cancel
     * moveToTarget, which is why update can call it during a walk. On the ground it jumps unless a
     * ladder tile (4) is at head height. In the air, with jumpReady false, it gives one extra
     * jump.
     */
    public final void moveUp() {
        if (this.map == null) {
            return;
        }

        this.setAttackMode(false);
        if (this.isLocked) {
            return;
        }

        if (this.isRespawning) {
            return;
        }

        if (this.isMovementLocked()) {
            return;
        }

        if (!this.isStopped) {
            if (this.nextPathTime != -1L) {
                this.nextPathTime = -1L;
            }
            if (!this.isFalling) {
                // Starts a jump: state 5 with getJumpSpeed() as vertical speed, jumpReady false so
                // one air jump remains, and needPositionSync so the jump is reported.
                if (this.map.getTileAt(this.posX, this.posY - this.height) != 4) {
                    this.setState(5);
                    this.velocityY = getJumpSpeed();
                    this.jumpReady = false;
                    GameCanvas.clearDirectionKey(1);
                    GameCanvas.closeDialog(GameScreen2.effects.noticeText);
                    needPositionSync = true;
                    this.isFalling = true;
                    this.isJumping = false;
                    this.setDirection((byte)1);
                    return;
                }

                // Lines up with the ladder centre before climbing. For example, with tile size 16
                // and moveSpeed 4, posX 37 gives ladderX 40. The offset of 3 is within one step,
                // so the player snaps to 40 now and climbs on the next call.
                this.isJumping = true;
                // centre of the ladder tile
                int ladderX = this.posX / TileMap.tileSize * TileMap.tileSize + TileMap.tileSize / 2;
                int offset = GameUtils.abs(this.posX - ladderX);
                ++this.animFrame;
                // At the centre the player enters state 7 and climbs at half moveSpeed, with no
                // horizontal drift.
                if (this.posX == ladderX) {
                    if (this.animState != 7) {
                        this.setState(7);
                        this.isJumping = true;
                    }

                    this.velocityX = 0;
                    this.velocityY = -this.moveSpeed / 2;
                    return;
                }

                // Snapping when within one step keeps the player from overshooting the centre. The
                // int-argument setDirection calls resolve to an overload other than the byte one
                // here, so only setDirection((byte)3) changes moveMode and sets needPositionSync.
                if (offset <= this.moveSpeed) {
                    this.velocityX = 0;
                    if (this.posX > ladderX) {
                        this.setDirection(2);
                    } else if (this.posX < ladderX) {
                        this.setDirection(0);
                    }

                    this.posX = ladderX;
                    this.setDirection((byte)3);
                    return;
                }

                // Still farther than one step: walks toward the centre at full moveSpeed, and
                // climbing starts on a later call.
                this.setState(1);
                if (this.posX > ladderX) {
                    this.setDirection(2);
                    this.velocityX = -this.moveSpeed;
                    return;
                }

                if (this.posX < ladderX) {
                    this.setDirection(0);
                    this.velocityX = this.moveSpeed;
                    return;
                }
            } else if (this.isFalling && !this.jumpReady) {
                this.velocityY = getJumpSpeed();
                this.jumpReady = true;
                needPositionSync = true;
                this.setDirection((byte)1);
                // Only the second value, 5, stays in moveMode. Both calls set needPositionSync.
                this.setDirection((byte)5);
                return;
            }
        } else {
            // Frozen: moves straight up by moveSpeed without jump or ladder logic.
            this.posY -= this.moveSpeed;
        }
    }

    /**
     * Climbs down when a ladder tile (4) is at the feet, using the same centring as moveUp.
     * Otherwise it stops vertical and horizontal motion. On devices without pointer events, the
     * down key then also moves the hotbar selection.
     */
    public final void moveDown() {
        if (this.map == null) {
            return;
        }

        this.setAttackMode(false);
        if (this.isLocked) {
            return;
        }

        if (this.isRespawning) {
            return;
        }

        if (this.moveToTarget) {
            this.moveToTarget = false;
        }

        if (this.isMovementLocked()) {
            return;
        }

        if (!this.isStopped) {
            if (this.nextPathTime != -1L) {
                this.nextPathTime = -1L;
            }
            if (!this.isFalling) {
                if (this.map.getTileAt(this.posX, this.posY) == 4) {
                    // centre of the ladder tile
                    int ladderX = this.posX / TileMap.tileSize * TileMap.tileSize + TileMap.tileSize / 2;
                    int offset = GameUtils.abs(this.posX - ladderX);
                    ++this.animFrame;
                    if (this.posX == ladderX) {
                        if (this.animState != 7) {
                            this.setState(7);
                            this.isJumping = true;
                        }

                        this.velocityX = 0;
                        // Positive half speed moves down the ladder, mirroring moveUp's negative
                        // value.
                        this.velocityY = this.moveSpeed / 2;
                        return;
                    }

                    if (offset <= this.moveSpeed) {
                        this.velocityX = 0;
                        if (this.posX > ladderX) {
                            this.setDirection(2);
                        } else if (this.posX < ladderX) {
                            this.setDirection(0);
                        }

                        this.posX = ladderX;
                        this.setDirection((byte)3);
                        return;
                    }

                    this.setState(1);
                    if (this.posX > ladderX) {
                        this.setDirection(2);
                        this.velocityX = -this.moveSpeed;
                        return;
                    }

                    if (this.posX < ladderX) {
                        this.setDirection(0);
                        this.velocityX = this.moveSpeed;
                        return;
                    }
                } else {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.isJumping = false;
                    if (this.animState != 0) {
                        this.setState(0);
                    }

                    // The selection wraps at ItemSlotManager.itemCount, or at InGameHud.panelCount
                    // in pet mode. For example, with 4 slots, selection 3 becomes 4 and wraps to
                    // 0.
                    if (!GameCanvas.hasPointerEvents && GameCanvas.isDirectionPressed(3)) {
                        InGameHud.selectedSlot++;
                        int slotCount = ItemSlotManager.itemCount;
                        if (GameScreen2.currentMap.inPetMode) {
                            slotCount = InGameHud.panelCount;
                        }

                        if (InGameHud.selectedSlot >= slotCount) {
                            InGameHud.selectedSlot = 0;
                        }

                        // Clearing the key makes one press advance one slot instead of one slot
                        // per frame.
                        GameCanvas.clearDirectionKey(3);
                        return;
                    }
                }
            }
        } else {
            this.posY += this.moveSpeed;
        }

    }

    /**
     * Velocity is reset every frame, so motion lasts only while a key is held. Vertical speed is
     * kept in states 5 and 6, so a jump's arc continues.
     */
    public final void processInput() {
        this.velocityX = 0;
        if (this.animState != 5 && this.animState != 6) {
            this.velocityY = 0;
        }

        if (!this.inPetMode) {
            // These keys form an else-if chain, so only the first pressed key acts in a frame.
            // Without pointer events, select uses the highlighted hotbar slot; with them, it uses
            // slot 0.
            if (GameCanvas.keyDownState[21]) {
                this.useSkill(1);
            } else if (GameCanvas.keyDownState[23]) {
                this.useSkill(2);
            } else if (GameCanvas.isSelectPressed()) {
                if (!GameCanvas.hasPointerEvents) {
                    this.useSkill(InGameHud.selectedSlot);
                } else {
                    this.useSkill(0);
                }
            } else if (GameCanvas.keyDownState[29]) {
                this.useSkill(3);
            } else if (GameCanvas.keyDownState[27]) {
                this.useSkill(4);
            } else if (GameCanvas.keyDownState[10]) {
                this.useSkill(5);
            } else if (GameCanvas.keyDownState[11]) {
                this.useSkill(6);
            }

            // Key 20 uses slot 10 when skillMode is non-zero, and otherwise asks the server for
            // overpower if there is enough energy. All key-down states are then cleared, so
            // holding the key does not repeat it.
            if (GameCanvas.keyDownState[20]) {
                if (InGameHud.skillMode != 0) {
                    this.useSkill(10);
                } else if (this.energy >= this.energyCost) {
                    ServerCommands.getInstance().sendActivateOverpower();
                }

                GameCanvas.clearKeyDownStates();
            }
        }

        // Left wins over right. Up returns early, so up and down never both act in one frame.
        if (!this.isDead) {
            if (GameCanvas.isDirectionPressed(2)) {
                this.moveLeft();
            } else if (GameCanvas.isDirectionPressed(0)) {
                this.moveRight();
            }

            if (GameCanvas.isDirectionPressed(1)) {
                this.moveUp();
                return;
            }

            if (GameCanvas.isDirectionPressed(3)) {
                this.moveDown();
            }

        }
    }
    
    /**
     * Input states are cleared before any check, so a rejected action still consumes the press.
     * Exceptions, such as a slot index outside hotbarSlots, are caught and printed.
     */
    public final void useSkill(int index) {
        try {
            GameCanvas.clearAllStates();
            if (this.isLocked) {
                return;
            }

            if (this.isRespawning) {
                return;
            }

            if (this.inPetMode) {
                return;
            }

            if (this.isDead || this.animState == 2 || this.animState == 4) {
                new StringBuffer("return 2: action:").append(this.animState).append(":  hp=").append(this.hpTarget).toString();
                return;
            }

            // For slots other than 0, a focus of type 7 is replaced by the result of
            // findNearestTarget before acting.
            if (index != 0 && GameScreen2.player != null && GameScreen2.player.type == 7) {
                GameScreen2.player = GameScreen2.currentMap.findNearestTarget(3, (byte) 7);
            }

            if (this.isMovementLocked()) {
                new StringBuffer("return stun:").append(this.isStunned).append(": dongbang:").append(this.isFrozen).toString();
                return;
            }

            // Allows one skill per jump: after a skill in the air, further uses wait for landing.
            if (this.isFalling && this.skillInProgress) {
                return;
            }

            // A slot holding an item uses the item and stops. A skill slot needs
            // GameScreen2.currentMap.mpTarget to be at least template.slot, or nothing happens.
            if (index < hotbarSlots.length) {
                ItemSlotManager slot;
                if ((slot = hotbarSlots[index]).item != null) {
                    slot.item.onSelect((byte)0);
                    return;
                }

                if (slot.template != null && GameScreen2.currentMap.mpTarget < slot.template.slot) {
                    new StringBuffer("return mp").append(GameScreen2.currentMap.mpTarget).append("<").append(slot.template.slot).toString();
                    return;
                }

                // Ready skills of type 2 or linked skills are cast here directly for tiers 0 to 2,
                // and for tier 3 only when canAttack accepts the focus. Every other case falls
                // through to the focus.
                if (slot.template != null && slot.template.readyResult) {
                    Skill skill = Skill.findById(hotbarSlots[index].template.skillId, Skill.activeSkills);
                    boolean castDirectly;
                    if (skill.type == 2 || skill.isLinked()) {
                        if (skill.tier == 0 || skill.tier == 1 || skill.tier == 2) {
                            castDirectly = true;
                        } else if (skill.tier == 3) {
                            castDirectly = this.canAttack(GameScreen2.player);
                        } else {
                            castDirectly = false;
                        }
                    } else {
                        castDirectly = false;
                    }

                    if (castDirectly) {
                        this.castSkill(index);
                        return;
                    }
                }
            }

            // Before handing on the action, auto-walk stops and a ladder climb turns into a fall.
            if (this.moveToTarget) {
                this.moveToTarget = false;
            }

            if (this.isJumping) {
                this.isJumping = false;
                this.isFalling = true;
            }

            // With a focus, the slot index goes to its onAction. Without one, castSkill runs here.
            if (GameScreen2.player != null) {
                GameScreen2.player.onAction(index);
            } else {
                this.castSkill(index);
            }

            // skillInProgress is set only when the action started in the air.
            if (!this.isFalling) {
                return;
            }

            this.skillInProgress = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts only in pet mode. A negative index is clamped to 0, and an index past shortcutSlots
     * throws and is caught. An item in the slot spawns a FloatingItem (kind 4) at the player.
     * State 11 is set even when the slot is empty.
     */
    public final void useItem(int index) {
        try {
            if (index < 0) {
                index = 0;
            }

            GameCanvas.clearAllStates();
            if (!this.inPetMode) {
                return;
            }

            ItemSlotManager slot;
            if ((slot = shortcutSlots[index]).item != null) {
                FloatingItem effect = new FloatingItem((byte)4, (short)index, "", this.posX, this.posY,
                        slot.item.target, slot.item.icon, slot.item.level, (byte)0, (byte)this.facingDir);
                effect.customSprite = slot.item.context;
                // With more than 10 effects, nothing is added and the oldest one is flagged homing
                // instead, so at most 11 are held.
                if (this.pet.effects2.size() > 10) {
                    ((FloatingItem)this.pet.effects2.get(0)).homing = true;
                } else {
                    this.pet.effects2.add(effect);
                    summonedMonsters.add(slot.item.context);
                }
            }

            this.setState(11);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Every call, even with an unchanged direction, schedules a position report on the next
     * eligible frame.
     */
    public final void setDirection(byte direction) {
        needPositionSync = true;
        this.moveMode = direction;
    }
    
    /**
     * Job id 0 matches any group; other ids must equal GameScreen2.currentMap.group.
     */
    public static boolean isJobMatch(byte jobId) {
        return GameScreen2.currentMap.group == jobId || jobId == 0;
    }
    
    /**
     * First, each empty slot is swapped with the next filled one after it. For example, [empty,
     * itemA, skillB] becomes [itemA, skillB, empty]. While itemCount is below the slot count, the
     * template or item then goes into the given index, not the first free one. itemCount rises
     * even when both arguments are null. Skill slots are then moved ahead of item slots, giving
     * [skillB, itemA, empty], and the overpower slot is rebuilt.
     */
    public static void assignSlot(int index, SkillInfo template, Item item) {
        int i, j;
        ItemSlotManager tmp;
        // move filled slots to the front
        for (i = 0; i < hotbarSlots.length; i++) {
            for (j = i + 1; j < hotbarSlots.length; j++) {
                if (hotbarSlots[i].item == null && hotbarSlots[i].template == null 
                    && (hotbarSlots[j].item != null || hotbarSlots[j].template != null)) {
                    tmp = hotbarSlots[i];
                    hotbarSlots[i] = hotbarSlots[j];
                    hotbarSlots[j] = tmp;
                    
                    if (hotbarSlots[i].item != null) {
                        InGameHud.slotPositions[i].setTarget(hotbarSlots[i]);
                    } else if (hotbarSlots[i].template != null) {
                        InGameHud.slotPositions[i].setTarget(hotbarSlots[i]);
                    }
                    
                    // The slot swapped out is now empty, so its HUD position loses its target.
                    InGameHud.slotPositions[j].clearTarget();
                }
            }
        }
        
        if (ItemSlotManager.itemCount < hotbarSlots.length) {
            if (template != null) {
                ItemSlotManager slot = hotbarSlots[index];
                short rank = template.level;
                slot.template = template;
                slot.template.level = rank;
                slot.item = null;
                InGameHud.slotPositions[index].setTarget(hotbarSlots[index]);
            } else if (item != null) {
                hotbarSlots[index].setItem(item);
                InGameHud.slotPositions[index].setTarget(hotbarSlots[index]);
                // The item is marked dirty after being placed in the hotbar.
                item.dirty = true;
            }
            
            ItemSlotManager.itemCount++;
            
            // move skill slots to the front
            for (i = 0; i < hotbarSlots.length; i++) {
                for (j = i + 1; j < hotbarSlots.length; j++) {
                    if (hotbarSlots[i].template == null && hotbarSlots[j].template != null) {
                        tmp = hotbarSlots[i];
                        hotbarSlots[i] = hotbarSlots[j];
                        hotbarSlots[j] = tmp;
                        InGameHud.slotPositions[i].setTarget(hotbarSlots[i]);
                        InGameHud.slotPositions[j].setTarget(hotbarSlots[j]);
                    }
                }
            }
            
            GameScreen2.effects.createOverpowerSlot();
        }
    }
    
    /**
     * Clears the slots that hold a skill template and lowers itemCount once for each.
     */
    public static void clearEquipped() {
        for (int i = 0; i < hotbarSlots.length; i++) {
            if (hotbarSlots[i].template != null) {
                hotbarSlots[i].clear();
                InGameHud.slotPositions[i].clearTarget();
                ItemSlotManager.itemCount--;
            }
        }
    }
    
    /**
     * Clears the slots that hold an item and lowers itemCount once for each.
     */
    public static void clearSkillSlots() {
        for (int i = 0; i < hotbarSlots.length; i++) {
            if (hotbarSlots[i].item != null) {
                hotbarSlots[i].clear();
                InGameHud.slotPositions[i].clearTarget();
                ItemSlotManager.itemCount--;
            }
        }
    }
    
    /**
     * Priority used by findTarget, where a higher value wins. Type 0 gives 3 with a guild icon
     * (guildIconType above -1) and 2 without. Type 1 gives 1, type 2 gives 4, types 3 to 6 give 0,
     * and type 7 gives 5. Any other type gives -1.
     */
    public static int getAttackType(MapObject obj) {
        int type = -1;
        switch (obj.type) {
            case 0:
                if (obj.guildIconType > -1) {
                    type = 3;
                } else {
                    type = 2;
                }
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 4;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                type = 0;
                break;
            case 7:
                type = 5;
        }
        
        return type;
    }
    
    /**
     * First drops the focus if it is a type-1 object in state 4 or dead, or is farther than
     * pickRange + 20. Then, only when no focus exists and the player is not in state 2 or 4, it
     * scans GameScreen2.playerList for a new focus.
     */
    public final void findTarget(boolean forceSearch) {
        if (GameScreen2.player != null
                && (GameScreen2.player.type == 1 && (GameScreen2.player.animState == 4 || GameScreen2.player.isDead)
                    || distanceBetween(GameScreen2.player.posX, GameScreen2.player.posY, this.posX, this.posY) > this.pickRange + 20)) {
            GameScreen2.setFocus(null);
        }

        if (this.animState != 2 && this.animState != 4) {
            int count = GameScreen2.playerList.size();
            // Clamps the start offset after the list has shrunk.
            if (this.targetIndex > count - 1) {
                this.targetIndex = count - 1;
            }

            int bestType = -1;
            if (GameScreen2.player == null) {
                int bestDistance = 1000;
                MapObject best = null;

                // start from the last chosen index so repeated searches rotate through candidates
                for (int i = 0; i < count; ++i) {
                    // Starts at targetIndex and wraps around. For example, with count 5 and
                    // targetIndex 3, the scan visits 3, 4, 0, 1, 2. targetIndex then stores the
                    // loop count i of the best candidate.
                    MapObject candidate = (MapObject)GameScreen2.playerList.get((i + this.targetIndex) % count);
                    int distance;
                    int attackType;
                    // A candidate must be within pickRange, not ignored, not a neutral pair, and
                    // rank at least the best so far. It then wins if it is closer or ranks higher.
                    // For example, a rank-4 candidate at 80 pixels beats a rank-2 one at 30
                    // pixels, and a later rank-2 candidate at 10 pixels is then rejected.
                    if ((distance = distanceBetween(candidate.posX, candidate.posY, this.posX, this.posY)) <= this.pickRange
                            && (attackType = getAttackType(candidate)) >= bestType
                            && !isIgnored(candidate)
                            && !this.isNeutralPair(candidate)
                            && (distance < bestDistance || attackType > bestType)) {
                        best = candidate;
                        bestDistance = distance;
                        this.targetIndex = i;
                        bestType = attackType;
                    }
                }

                if (best != null) {
                    GameScreen2.setFocus(best);
                }
            }
        }
    }

    /**
     * Reuses an idle projectile before spawning a new one. It searches player entities, then enemy
     * entities, then this object's effects. It takes the first non-null, inactive, non-homing
     * projectile owned by GameScreen2.currentMap whose frameCount equals info.level. found stays
     * true until a match takes the path and is flagged homing; only then is spawnAttack skipped.
     */
    public final void applyItem(SkillInfo info, VectorList path) {
        int index = 0;
        boolean found = true;
        while (index < EntityList.playerEntities.size()) {
            Projectile projectile = (Projectile)EntityList.playerEntities.get(index);
            if (projectile == null || projectile.frameCount != info.level || projectile.homing || projectile.active || projectile.owner == null || projectile.owner != GameScreen2.currentMap) {
                index++;
                continue;
            }
            projectile.syncPathFrom(path);
            projectile.active = false;
            projectile.homing = true;
            found = false;
            break;
        }
        if (found) {
            for (index = 0; index < EntityList.enemyEntities.size(); index++) {
                Projectile projectile;
                if ((projectile = (Projectile)EntityList.enemyEntities.get(index)) != null && !projectile.homing && !projectile.active && projectile.frameCount == info.level && projectile.owner != null && projectile.owner == GameScreen2.currentMap) {
                    projectile.syncPathFrom(path);
                    projectile.active = false;
                    projectile.homing = true;
                    found = false;
                    break;
                }
            }
        }
        if (found) {
            for (index = 0; index < this.effects.size(); index++) {
                Projectile projectile;
                if ((projectile = (Projectile)this.effects.get(index)) != null && !projectile.homing && !projectile.active && projectile.frameCount == info.level && projectile.owner != null && projectile.owner == GameScreen2.currentMap) {
                    projectile.syncPathFrom(path);
                    projectile.active = false;
                    projectile.homing = true;
                    found = false;
                    break;
                }
            }
        }
        if (found) {
            GameScreen2.spawnAttack(info, this, path);
        }
    }
    
    /**
     * Casts the first hotbar skill whose cooldown is ready and whose rank does not exceed
     * mpTarget. A template that isInvalidTarget rejects ends the whole scan, not just that slot.
     */
    public final void checkAutoSkill() {
        if (inPetMode) {
            return;
        }
        
        if (isMovementLocked()) {
            return;
        }
        
        if (isDead || animState == 2 || animState == 4) {
            return;
        }
        
        ItemSlotManager slot;
        Skill skill;
        Cooldown cooldown;
        for (int i = 0; i < hotbarSlots.length; i++) {
            if ((slot = hotbarSlots[i]).template != null) {
                if (GameScreen2.currentMap.isInvalidTarget(slot.template)) {
                    return;
                }
                
                skill = Skill.findById(slot.template.skillId, Skill.activeSkills);
                cooldown = Cooldown.getCooldown(skill.id);
                if (cooldown.isReady() && mpTarget >= skill.rank) {
                    castSkill(i);
                    return;
                }
            }
        }
    }
    
    /**
     * Turns on attack mode and, if the cooldown is ready, builds a list of ListEntry targets
     * according to the skill's shape. It stores that list in a SlotBinding, which update applies
     * on later frames. If the cooldown is not ready, only attack mode is enabled.
     */
    public final void castSkill(int index) {
        if (isMovementLocked()) {
            return;
        }
        
        ItemSlotManager slot;
        if ((slot = hotbarSlots[index]).template == null) {
            return;
        }
        
        if (GameScreen2.currentMap.isInvalidTarget(slot.template)) {
            return;
        }
        
        Skill skill = Skill.findById(slot.template.skillId, Skill.activeSkills);
        if (skill != null) {
            setAttackMode(true);
            if (Cooldown.getCooldown(skill.id).isReady()) {
                new VectorList("player beginPlayerFire");
                VectorList targets = new VectorList("setSkillLan");
                // For type-2 or linked skills, tiers 0 to 2 list the caster first, and also the
                // focus when getBonusA() exceeds 1 and the focus is within getBonusC(). Other
                // tiers start with the focus if it is in range, and search around the focus
                // instead of the caster.
                if (skill.type == 2 || skill.isLinked()) {
                    new VectorList("objnear");
                    VectorList nearby = this.findNearby(skill.getBonusC());
                    if (skill.tier != 0 && skill.tier != 1 && skill.tier != 2) {
                        if (GameScreen2.player != null) {
                            if (distanceBetween(this.posX, this.posY, GameScreen2.player.posX, GameScreen2.player.posY) <= skill.getBonusC()) {
                                targets.add(new ListEntry(GameScreen2.player.id, GameScreen2.player.type));
                            }

                            // The search centre moves to the focus even when the focus itself was
                            // out of range.
                            nearby = GameScreen2.player.findNearby(skill.getBonusC());
                        }
                    } else {
                        targets.add(new ListEntry(this.id, this.type));
                        if (skill.getBonusA() > 1 && GameScreen2.player != null && distanceBetween(this.posX, this.posY, GameScreen2.player.posX, GameScreen2.player.posY) <= skill.getBonusC()) {
                            targets.add(new ListEntry(GameScreen2.player.id, GameScreen2.player.type));
                        }
                    }

                    // Fills up to getBonusA() entries with non-players other than the focus, each
                    // within getBonusC() of the caster. For example, with getBonusA() 3 and the
                    // caster and focus already listed, one more is added. Tier 3 also needs
                    // canAttack.
                    for (int i = 0; i < nearby.size() && targets.size() < skill.getBonusA(); ++i) {
                        MapObject candidate;
                        if (!(candidate = (MapObject)nearby.get(i)).isPlayer && (GameScreen2.player == null || candidate != GameScreen2.player) 
                                && distanceBetween(this.posX, this.posY, candidate.posX, candidate.posY) <= skill.getBonusC()) {
                            if (skill.tier == 3) {
                                if (this.canAttack(candidate)) {
                                    targets.add(new ListEntry(candidate.id, candidate.type));
                                }
                            } else {
                                targets.add(new ListEntry(candidate.id, candidate.type));
                            }
                        }
                    }
                }

                // Other skills use one of three shapes: a horizontal line for group D, an aimed
                // shot for groups B or C, and otherwise a square range.
                if (skill.type != 2 && !skill.isLinked()) {
                    if (Skill.isSpecialGroupD(skill.groupId)) {
                        // straight horizontal line in front of the player
                        short length = skill.getBonusD();
                        int hitSize = skill.getBonusD() / TileMap.tileSize;
                        VectorList lineTargets = new VectorList("setLan_Skill_bayngang");
                        new VectorList("objnear");
                        VectorList inRange = this.findNearby(length);
                        // The focus is listed when it is within getBonusC() horizontally, whatever
                        // the line length, and the caster turns toward it.
                        if (GameScreen2.player != null && GameUtils.abs(this.posX - GameScreen2.player.posX) <= skill.getBonusC()) {
                            lineTargets.add(new ListEntry(GameScreen2.player.id, GameScreen2.player.type));
                            faceTarget(GameScreen2.player, this);
                        }

                        int lineX = this.posX + (this.facingDir == 2 ? -9 : 9);
                        int lineY = this.posY - 10;
                        int aimX = this.posX - lineX;
                        if (GameScreen2.player != null) {
                            aimX = GameScreen2.player.posX - lineX;
                        }

                        GameUtils.angleOf(aimX, 0);
                        int endY = lineY;
                        int endX = lineX + (this.facingDir == 2 ? -length : (int) length);
                        int deltaX = endX - lineX;
                        int deltaY = endY - lineY;
                        int steps;
                        // Steps are about 2 pixels long, with at least one. For example, if
                        // distanceOf gives 60, there are 30 steps of 2 pixels.
                        if ((steps = distanceOf(deltaX, deltaY) / 2) == 0) {
                            steps = 1;
                        }

                        int stepX = deltaX / steps;
                        int stepY = deltaY / steps;
                        if (GameUtils.abs(stepX) > GameUtils.abs(deltaX)) {
                            stepX = deltaX;
                        }

                        if (GameUtils.abs(stepY) > GameUtils.abs(deltaY)) {
                            stepY = deltaY;
                        }

                        // At each step, attackable non-players whose box overlaps the hit square
                        // are added, until getBonusA() entries exist.
                        for (int step = 0; step < steps; ++step) {
                            lineX += stepX;
                            lineY += stepY;
                            for (int i = 0; i < inRange.size() && lineTargets.size() < skill.getBonusA(); ++i) {
                                MapObject candidate;
                                if (!(candidate = (MapObject)inRange.get(i)).isPlayer) {
                                    boolean isNew = true;
                                    // The id check keeps the focus, or a candidate already hit,
                                    // from being counted twice.
                                    for (int j = 0; j < lineTargets.size(); ++j) {
                                        ListEntry entry = (ListEntry)lineTargets.get(j);
                                        if (candidate.id == entry.id) {
                                            isNew = false;
                                        }
                                    }

                                    if (isNew && this.canAttack(candidate) && GameUtils.rectsOverlap(lineX, lineY, hitSize, hitSize, candidate.posX, candidate.posY, candidate.width, candidate.height)) {
                                        lineTargets.add(new ListEntry(candidate.id, candidate.type));
                                    }
                                }
                            }

                            if (lineTargets.size() >= skill.getBonusA()) {
                                break;
                            }
                        }

                        targets = lineTargets;
                    } else if (!Skill.isSpecialGroupB(skill.groupId) && !Skill.isSpecialGroupC(skill.groupId)) {
                        // The square range is measured from posX and from posY + drawOffsetY, with
                        // the same limit on each axis, so corners reach farther than the side
                        // distance. Group A also needs the candidate's top (posY + drawOffsetY -
                        // height) to be at least 5 pixels above the caster's drawn base.
                        short range = skill.getBonusC();
                        VectorList rangeTargets = new VectorList("setLan_RangeSkill");
                        new VectorList("objnear");
                        VectorList inRange = this.findNearby(range);
                        boolean reachable = true;
                        // A reachable focus in range is listed first, the caster faces it, and the
                        // search moves around it.
                        if (GameScreen2.player != null && this.isInRange(GameScreen2.player, range)) {
                            if (Skill.isSpecialGroupA(skill.groupId)) {
                                reachable = GameScreen2.player.posY + GameScreen2.player.drawOffsetY - GameScreen2.player.height <= this.posY + this.drawOffsetY - 5;
                            }

                            if (reachable) {
                                rangeTargets.add(new ListEntry(GameScreen2.player.id, GameScreen2.player.type));
                                faceTarget(GameScreen2.player, this);
                                inRange = GameScreen2.player.findNearby(skill.getBonusC());
                            }
                        }

                        for (int i = 0; i < inRange.size() && rangeTargets.size() < skill.getBonusA(); ++i) {
                            MapObject candidate;
                            if (!(candidate = (MapObject)inRange.get(i)).isPlayer && (GameScreen2.player == null || candidate != GameScreen2.player)
                                    && (!Skill.isSpecialGroupA(skill.groupId) || candidate.posY + candidate.drawOffsetY - candidate.height <= this.posY + this.drawOffsetY - 5)) {
                                int originX = this.posX;
                                int originY = this.posY + this.drawOffsetY;
                                if (this.canAttack(candidate) && GameUtils.abs(originX - candidate.posX) <= range && GameUtils.abs(originY - (candidate.posY + candidate.drawOffsetY)) <= range) {
                                    ListEntry entry = new ListEntry(candidate.id, candidate.type);
                                    // The first extra target sets the facing when no focus was
                                    // listed.
                                    if (rangeTargets.size() == 0) {
                                        if (candidate.posX < this.posX) {
                                            this.setDirection(2);
                                        } else if (candidate.posX > this.posX) {
                                            this.setDirection(0);
                                        }
                                    }

                                    rangeTargets.add(entry);
                                }
                            }
                        }

                        targets = rangeTargets;
                    } else {
                        // shot along a line aimed at the current target
                        int hitSize = skill.getBonusD() / TileMap.tileSize;
                        int offsetY = 8;
                        if (Skill.isSpecialGroupB(skill.groupId)) {
                            offsetY = -8;
                        }

                        if (Skill.isSpecialGroupC(skill.groupId)) {
                            offsetY = -6;
                        }

                        VectorList shotTargets = new VectorList("setLan_ShotSkill");
                        new VectorList("objnear");
                        VectorList inRange = this.findNearby(skill.getBonusC());
                        if (GameScreen2.player != null && distanceBetween(this.posX, this.posY, GameScreen2.player.posX, GameScreen2.player.posY) <= skill.getBonusC()) {
                            shotTargets.add(new ListEntry(GameScreen2.player.id, GameScreen2.player.type));
                            faceTarget(GameScreen2.player, this);
                            inRange = GameScreen2.player.findNearby(skill.getBonusC());
                        }

                        int shotX = this.posX;
                        int shotY = this.posY + offsetY;
                        // Without a focus, the aim points straight up by half the height. With a
                        // focus, it points from the shot origin to the focus's middle.
                        int aimX = this.posX - shotX;
                        int aimY = shotY - this.height / 2 - shotY;
                        int aimTargetY = 0;
                        if (GameScreen2.player != null) {
                            aimTargetY = GameScreen2.player.posY + offsetY;
                            aimX = GameScreen2.player.posX - shotX;
                            aimY = aimTargetY - GameScreen2.player.height / 2 - shotY;
                        }

                        // The result of tan is divided by 1000, so the vertical rise is in pixels.
                        // For example, getBonusC() 100 and a tan result of 500 give a rise of 50.
                        // The rise goes up or down depending on whether the focus is above or
                        // below, and is flat without a focus.
                        int angle = GameUtils.normalizeAngle(GameUtils.angleOf(aimX, aimY) % 360);
                        int rise = skill.getBonusC() * GameUtils.tan(angle);
                        int riseAbs = GameUtils.abs(rise / 1000);
                        int endY;
                        if (GameScreen2.player != null) {
                            if (this.posY > aimTargetY) {
                                endY = shotY - riseAbs;
                            } else if (this.posY < aimTargetY) {
                                endY = shotY + riseAbs;
                            } else {
                                endY = shotY;
                            }
                        } else {
                            endY = shotY;
                        }

                        // The shot always extends getBonusC() pixels in the facing direction,
                        // whatever the aim.
                        int endX = shotX + (this.facingDir == 2 ? -skill.getBonusC() : (int) skill.getBonusC());
                        int deltaX = endX - shotX;
                        int deltaY = endY - shotY;
                        int steps;
                        // Steps are about 10 pixels long. For example, if distanceOf gives 111 for
                        // deltaX 100 and deltaY 50, there are 11 steps of 9 and 4 pixels.
                        if ((steps = distanceOf(deltaX, deltaY) / 10) == 0) {
                            steps = 1;
                        }

                        int stepX = deltaX / steps;
                        int stepY = deltaY / steps;
                        if (GameUtils.abs(stepX) > GameUtils.abs(deltaX)) {
                            stepX = deltaX;
                        }

                        if (GameUtils.abs(stepY) > GameUtils.abs(deltaY)) {
                            stepY = deltaY;
                        }

                        for (int step = 0; step < steps; ++step) {
                            shotX += stepX;
                            shotY += stepY;
                            for (int i = 0; i < inRange.size() && shotTargets.size() < skill.getBonusA(); ++i) {
                                MapObject candidate;
                                if (!(candidate = (MapObject)inRange.get(i)).isPlayer) {
                                    boolean isNew = true;
                                    for (int j = 0; j < shotTargets.size(); ++j) {
                                        ListEntry entry = (ListEntry)shotTargets.get(j);
                                        if (candidate.id == entry.id) {
                                            isNew = false;
                                        }
                                    }

                                    if (isNew && this.canAttack(candidate) && GameUtils.rectsOverlap(shotX, shotY, hitSize, hitSize, candidate.posX, candidate.posY, candidate.width, candidate.height)) {
                                        shotTargets.add(new ListEntry(candidate.id, candidate.type));
                                    }
                                }
                            }

                            if (shotTargets.size() >= skill.getBonusA()) {
                                break;
                            }
                        }

                        targets = shotTargets;
                    }
                }

                SkillInfo info;
                if ((info = SkillInfo.fromSkill(skill)) != null) {
                    // Replaces any binding still pending. When fromSkill returns null, nothing is
                    // stored and the cast does nothing.
                    slotBinding = new SlotBinding(this, targets, info);
                }
            }
        }
    }
    
    /**
     * Starts an attack. resetMotion here also cancels auto-walk, and state 2 blocks useSkill,
     * target searching and the attack-mode repeat until the state changes.
     */
    public final void onAttack(SkillInfo info, VectorList targets) {
        moveFrames = new MoveFrames(info, this, targets);
        resetMotion();
        setState(2);
        isAttacking = true;
    }
    
    public final void setCombatStats(short attackStat, short defenseStat, byte agilityStat) {
        this.attackStat = attackStat;
        this.defenseStat = defenseStat;
        this.agilityStat = agilityStat;
    }
    
    /**
     * Builds a decimal suffix: 5 gives ".05", 42 gives ".42", and any negative value gives an
     * empty string. Values from 100 to 127 keep three digits, as in ".120".
     */
    public static String formatTwoDigits(byte value) {
        String text = new StringBuffer(".").append(value).toString();
        if (value < 10) {
            text = new StringBuffer(".0").append(value).toString();
        }
        if (value < 0) {
            text = "";
        }
        return text;
    }
    
    /**
     * A positive hpTarget revives the player. Zero or less leaves isDead as it was.
     */
    public final void setHpMpValues(int hpTarget, int hpMax, int mpTarget, int mpMax) {
        this.hpTarget = hpTarget;
        this.hpMax = hpMax;
        this.mpTarget = mpTarget;
        this.mpMax = mpMax;
        if (hpTarget > 0) {
            this.isDead = false;
        }
    }
    
    /**
     * Until this runs, changes to bonusScaleSource do not affect setAutoHpBuff.
     */
    public static void snapBonusScale() {
        bonusScale = (short)bonusScaleSource;
    }
    
    /**
     * The slot value is used as a Cooldown id. The value gets bonusOffset, then the bonusScale
     * per-mille, and is multiplied by 100 with a floor of 500. For example, 20 with offset 5 and
     * scale 200 gives 25 + 5 = 30, then 3000. The stamp is set to now, so countdown starts from
     * this call.
     */
    public static void setAutoHpBuff(int slot, int potionValue) {
        Cooldown cooldown = Cooldown.getCooldown(slot);
        potionValue += bonusOffset;
        potionValue += potionValue * bonusScale / 1000;
        potionValue *= 100;
        if (potionValue < 500) {
            potionValue = 500;
        }
        cooldown.expireTime = GameCanvas.lastTickTime;
        cooldown.remaining = potionValue;
        cooldown.index = potionValue;
    }
    
    /**
     * No bonuses apply here. The value is multiplied by 100 with a floor of 100: 3 gives 300, and
     * 0 gives 100.
     */
    public static void setAutoMpBuff(int slot, int mpValue) {
        Cooldown cooldown = Cooldown.getCooldown(slot);
        mpValue *= 100;
        if (mpValue < 100) {
            mpValue = 100;
        }
        cooldown.expireTime = GameCanvas.lastTickTime;
        cooldown.remaining = mpValue;
        cooldown.index = mpValue;
    }
    
    /**
     * Rebuilds activeSkills from the first five threshold ids of this group that
     * Skill.activeSkills contains. It then empties every hotbar slot, resets itemCount, and
     * assigns the skills back in list order. A missing id shifts the later skills down one slot.
     */
    public final void refreshSkillSlots() {
        Skill skill;
        if (activeSkills.size() > 0) {
            activeSkills.clear();
        }
        
        for (int i = 0; i < 5; i++) {
            short id = Skill.thresholds[this.group][i];
            if ((skill = Skill.findById(id, Skill.activeSkills)) != null) {
                activeSkills.add(skill);
            }
        }
        
        ItemSlotManager.itemCount = 0;
        
        for (int i = 0; i < hotbarSlots.length; i++) {
            hotbarSlots[i].clear();
            InGameHud.slotPositions[i].clearTarget();
        }
        
        InGameHud.activeSlots = InGameHud.slotPositions.length;
        
        SkillInfo info;
        for (int i = 0; i < activeSkills.size(); i++) {
            // Skills without a SkillInfo, or beyond the hotbar length, are skipped. Each assigned
            // skill has its ready state refreshed first.
            if ((info = SkillInfo.fromSkill(skill = (Skill)activeSkills.get(i))) != null && i < hotbarSlots.length) {
                info.refreshReadyState(skill);
                assignSlot(i, info, null);
            }
        }
    }
    
    /**
     * Uses menu entry 10, or 21 for groups 3 and 4, and applies it with its own value. If the
     * entry is null, summonReady stays false, so a later call tries again.
     */
    public static void reloadSummon() {
        if (!summonReady) {
            ListMenuEntry button = ListMenuEntry.get(10);
            if (GameScreen2.currentMap.group == 3 || GameScreen2.currentMap.group == 4) {
                button = ListMenuEntry.get(21);
            }
            
            if (button != null) {
                button.apply(button.value);
                summonReady = true;
            }
        }
    }
    
    /**
     * Only applies while muted. Then only the group's first default skill id passes, compared with
     * label when level is -1 and with level otherwise. When not muted the result is false.
     */
    public final boolean isInvalidTarget(SkillInfo slot) {
        boolean invalid = false;
        if (this.isMuted) {
            if (slot.level == -1) {
                if (slot.label != Skill.defaultIds[this.group][0]) {
                    invalid = true;
                }
            } else if (slot.level != Skill.defaultIds[this.group][0]) {
                invalid = true;
            }
        }
        
        return invalid;
    }
    
    /**
     * Restores the HUD toggles and marks the pet dead but keeps it, so startPet can reuse it.
     */
    public final void stopPet() {
        this.inPetMode = false;
        InGameHud.autoAttackEnabled = true;
        InGameHud.buttonsEnabled = true;
        if (this.pet != null) {
            this.pet.isDead = true;
        }
    }
    
    /**
     * Creates the pet at the player's position, or revives and retargets the existing one. Then it
     * replaces every shortcut slot. Each pet image becomes a PotionItem numbered from 1 with count
     * -1. petItems must be non-null. Images beyond shortcutSlots.length still count in panelCount
     * but get no slot.
     */
    public final void startPet(GameImage image, VectorList petItems) {
        this.inPetMode = true;
        InGameHud.autoAttackEnabled = false;
        InGameHud.buttonsEnabled = false;
        InGameHud.panelCount = petItems.size();
        if (this.pet == null) {
            this.pet = new Npc(this.id, this.posX, this.posY, image);
        } else {
            this.pet.isDead = false;
            Npc current = this.pet;
            // Saves the current frame so the animation continues from it after reset() rather than
            // restarting.
            if (current.target != null) {
                current.savedFrame = current.animFrame;
            }

            if (image != null) {
                current.reset();
                current.target = image;
                current.showBubble(Strings.npcTalkText, current.target, 3);
                if (current.target != null) {
                    current.animFrame = current.savedFrame;
                }
            }
        }

        for (int i = 0; i < shortcutSlots.length; ++i) {
            shortcutSlots[i].clear();
            InGameHud.slotList[i].setTarget(shortcutSlots[i]);
        }

        for (int i = 0; i < InGameHud.panelCount; ++i) {
            Item petItem = new PotionItem((byte)4, (short)0, (short)0);
            petItem.target = (short)(i + 1);
            petItem.count = -1;
            petItem.setContext((GameImage) petItems.get(i));
            if (i < shortcutSlots.length) {
                shortcutSlots[i].setItem((PotionItem)petItem);
                InGameHud.slotList[i].setTarget(shortcutSlots[i]);
            }
        }
    }
    
    /**
     * Only kind-4 items that match the current HP or MP auto potion by id are affected: their
     * timer is released and the choice is cleared.
     */
    public static void onAutoPotionRemoved(Item item) {
        if (item == null) {
            return;
        }
        
        if (item.kind != 4) {
            return;
        }
        
        if (PotionItem.getStatusName(item.group)) {
            if (autoHpPotion != null && autoHpPotion.id == item.id) {
                ItemTimers.release(autoHpPotion.id, true);
                autoHpPotion = null;
                item.hasBonusSlot = false;
            }
        } else if (PotionItem.isEquipType(item.group)) {
            if (autoMpPotion != null && autoMpPotion.id == item.id) {
                ItemTimers.release(autoMpPotion.id, true);
                autoMpPotion = null;
                item.hasBonusSlot = false;
            }
        }
    }
    
    /**
     * Setting count to 0 on the matched auto potion stops update from using it, while it stays
     * selected.
     */
    public static void resetAutoPotionTimer(Item item) {
        if (item == null) {
            return;
        }
        
        if (item.kind != 4) {
            return;
        }
        
        if (PotionItem.getStatusName(item.group)) {
            if (autoHpPotion != null && autoHpPotion.id == item.id) {
                autoHpPotion.count = 0;
            }
        } else if (PotionItem.isEquipType(item.group)) {
            if (autoMpPotion != null && autoMpPotion.id == item.id) {
                autoMpPotion.count = 0;
            }
        }
    }
    
    /**
     * Replaces the current choice of the same kind. The previous potion's inventory copy loses
     * hasBonusSlot and its timer is released. The new potion is tracked from now with -1 and gets
     * hasBonusSlot. Both ids are saved even when the argument is not kind 4.
     */
    public static void setAutoPotion(Item potion) {
        if (potion == null) {
            return;
        }
        
        Item previous;
        if (potion.kind == 4) {
            if (PotionItem.getStatusName(potion.group)) {
                if (autoHpPotion != null) {
                    if ((previous = Item.findItem((byte)4, autoHpPotion.id, inventory)) != null) {
                        previous.hasBonusSlot = false;
                    }
                    
                    ItemTimers.release(autoHpPotion.id, true);
                }
                
                autoHpPotion = potion;
                ItemTimers.track(potion.id, autoHpPotion, GameCanvas.lastTickTime, -1);
                potion.hasBonusSlot = true;
            } else if (PotionItem.isEquipType(potion.group)) {
                if (autoMpPotion != null) {
                    if ((previous = Item.findItem((byte)4, autoMpPotion.id, inventory)) != null) {
                        previous.hasBonusSlot = false;
                    }
                    
                    ItemTimers.release(autoMpPotion.id, true);
                }
                
                autoMpPotion = potion;
                ItemTimers.track(potion.id, autoMpPotion, GameCanvas.lastTickTime, -1);
                potion.hasBonusSlot = true;
            }
        }
        
        // Stored as two shorts with -1 for none. For example, HP potion 12 and no MP potion save
        // {12, -1}.
        short[] autoPotions = new short[2];
        autoPotions[0] = autoHpPotion == null ? (short)-1 : autoHpPotion.id;
        autoPotions[1] = autoMpPotion == null ? (short)-1 : autoMpPotion.id;
        GameUtils.saveShorts("PLAYER_AUTO_HPMP", autoPotions);
    }
    
    /**
     * Swaps in a new Item instance with the same id and moves its timer over, so the countdown
     * continues on the new object.
     */
    public static void replaceAutoPotion(Item item) {
        if (item == null) {
            return;
        }
        
        if (item.kind != 4) {
            return;
        }
        
        if (PotionItem.getStatusName(item.group)) {
            if (autoHpPotion != null && autoHpPotion.id == item.id) {
                ItemTimers.replace(autoHpPotion.id, item);
                autoHpPotion = item;
                item.hasBonusSlot = true;
            }
        } else if (PotionItem.isEquipType(item.group)) {
            if (autoMpPotion != null && autoMpPotion.id == item.id) {
                ItemTimers.replace(autoMpPotion.id, item);
                autoMpPotion = item;
                item.hasBonusSlot = true;
            }
        }
    }
    
    /**
     * Runs onDestroy before clearing the first pointer-click flag.
     */
    public final void resetKeyState() {
        this.onDestroy();
        GameCanvas.pointerClickedState[0] = false;
    }
    
    /**
     * Only when hidden and the tile map does not report a bridge tile: sets inventory tab mode 0
     * and loading screen mode 5, then enters the game world through the loading screen.
     */
    public final void onDestroy() {
        if (this.isHidden && !GameCanvas.tileMap.isBridgeTile()) {
            GameCanvas.tabInventory.mode = (byte)0;
            GameCanvas.loadingScreen.mode = 5;
            GameCanvas.loadingScreen.enter(GameCanvas.gameWorld);
        }
    }
    
    /**
     * Also cancels auto-walk, which onAttack relies on so an attack stops any walk.
     */
    public final void resetMotion() {
        super.resetMotion();
        this.moveToTarget = false;
    }
}
