/*
 * The main in-world screen: it keeps the shared sprite list, the focused target and the
 * screen-shake state. update advances sprites, the camera, teleports and tile effects each tick.
 * render draws every layer in a fixed back-to-front order. The static helpers create skill
 * effects, find sprites and items, and move focus. update must prune and sort playerList before
 * render walks it, because the render passes merge that list with layer 4 tiles by y. unloadMap
 * sets tileMap.needsReload, and update returns early while that flag is set.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

/**
 * Main gameplay screen handling map rendering, UI elements, and in-game interactions.
 */
public final class GameScreen2 extends MainScreen {

   
   /**
    * Scratch slot shared by the three render merge passes; each pass overwrites it on every step.
    */
   private static MapObject currentObject;
   /**
    * The focused target, written only through setFocus; it is null when nothing is focused, and
    * update then picks the nearest target itself.
    */
   public static MapObject player = null;
   /**
    * The camera follows this object and local input goes to it; unloadMap keeps it in playerList
    * while removing every other sprite.
    */
   public static Player currentMap;
   /**
    * When false, update places the camera at cameraX/cameraY instead of centring it on currentMap.
    */
   public static boolean followPlayer = false;
   public static boolean loaded = false;
   public static int cameraX;
   public static int cameraY;
   public static int frameCounter = 0;
   /**
    * Sprites that update ticks, prunes and sorts, and that the render passes draw in list order.
    */
   public static VectorList playerList = new VectorList("GameScr Vecplayers");

   static {
      new VectorList("GameScr vecNear");
   }

   /**
    * Jitter for the current frame, recomputed at the start of every render.
    */
   private static int shakeX = 0;
   private static int shakeY = 0;
   public static InGameHud effects = new InGameHud();
   public Button commandMain;
   public Button commandSkill;
   public Button commandItems;
   public Button commandMove;
   public Button commandAttack;
   public Button commandShop;
   public Button commandGuard;
   public Button commandSpell;
   // Back to login and log in again (connection-lost dialogs)
   private short[] pvpThresholds = new short[]{100, 1000, 30000};
   private static ValueMap sound = new ValueMap();
   /**
    * Tick time in milliseconds of the last cache reset in update.
    */
   private static long lastAutoSave = 0L;
   /**
    * Merge cursors into playerList and item layer 4, reset at the start of each render pass.
    */
   private int spriteIndex;
   private int effectIndex;
   /**
    * Placeholder with a very large y, used once one merge list runs out so the other list always
    * wins the comparison.
    */
   private MapObject sentinelSprite = new MapObject();
   private static TileObject currentEffect;
   private static TileObject sentinelEffect = new TileObject();
   /**
    * Counted down both in render and in update; when update brings it to zero, MessageDispatcher
    * is unpaused.
    */
   public static int shakeTimer;

   

   /**
    * Creates the screen lazily and stores it in GameCanvas.gameWorld, so later calls return that
    * same instance.
    */
   public static GameScreen2 resetTimer() {
      if (GameCanvas.gameWorld == null) {
         GameCanvas.gameWorld = new GameScreen2();
      }

      return GameCanvas.gameWorld;
   }

   /**
    * Clears the three panels before the base onShow runs, turns camera following on, and drops any
    * focus.
    */
   public final void onShow() {
      topPanel = null;
      midPanel = null;
      bottomPanel = null;
      super.onShow();
      SettingsScreen.loadSettings();
      this.setDefaultTarget();
      followPlayer = true;
      GameCanvas.clearAllStates();
      setFocus((MapObject)null);
      // Snaps the camera at once so that currentMap sits at the screen centre; update then only
      // eases it toward that point.
      MainScreen.fontNormal.setPositionClamped(currentMap.posX - Config.halfWidth, currentMap.posY - Config.halfHeight);
      // The hint shows only for level 5 or above with login type 0.
      if (currentMap != null && currentMap.level >= 5 && LoginMenuScreen.loginType == 0) {
         GameCanvas.speechBubble.showText(Strings.labelHint, currentMap, false);
      }

   }

   public GameScreen2() {
      int[] sequence = new int[]{19, 27, 24, 27, 7, 21};
      // The second argument of each Button matches a case in onPointerPress: Main uses 1, Items 3,
      // Skill 4, Attack 6, Guard 7, Spell 8, Move 9 and Shop 10.
      this.commandMain = new Button(Strings.labelMain, 1, this);
      this.commandItems = new Button(Strings.labelItems, 3, this);
      this.commandSkill = new Button(Strings.labelSkill, 4, this);
      this.commandMove = new Button(Strings.labelMove, 9, this);
      this.commandAttack = new Button(Strings.labelAttack, 6, this);
      this.commandGuard = new Button(Strings.labelGuard, 7, this);
      this.commandSpell = new Button(Strings.labelSpell, 8, this);
      this.commandShop = new Button(Strings.labelShop, 10, this);
   }

   private void setDefaultTarget() {
      if (!GameCanvas.hasPointerEvents) {
         topPanel = InGameHud.menuButton;
      }

   }

   /**
    * Command numbers 2–8 and 10 act on the parent screen, the login menu, the connection or the
    * focused target, and skip the target cases when nothing is focused. The base handler is called
    * after the switch for every command.
    */
   public final void onPointerPress(int command, int index) {
      switch(command) {
      case 1:
         ChatScreen.getInstance().toggle();
         break;
      case 2:
         this.parent.onShow();
         break;
      // Reopens the login menu and logs in again at once if a name is still filled in.
      case 3:
         GameCanvas.mainMenu.onShow();
         if (GameCanvas.mainMenu.nameInput.getText().length() > 0) {
            GameCanvas.mainMenu.login(false, GameCanvas.mainMenu.nameInput.getText(), GameCanvas.mainMenu.passwordInput.getText());
         }
         break;
      case 4:
         if (currentMap != null) {
            currentMap.resetMotion();
         }
         Connection2.getInstance().disconnect();
         GameCanvas.mainMenu.onShow();
         break;
      // index selects the threshold, so a tier-1 button sends 1000.
      case 5:
         if (player != null) {
            ServerCommands.getInstance().sendRequestPvp(player.id, this.pvpThresholds[index]);
         }
         break;
      case 6:
         if (player != null) {
            ServerCommands.getInstance().sendClanCommand((byte)0, "", player.id, (byte)0);
         }
         break;
      case 7:
         if (player != null) {
            ServerCommands.getInstance().sendRequestInfo(player.id);
         }
         break;
      case 8:
         if (player != null) {
            ServerCommands.getInstance().sendChatSellOpenShop(player.id);
            GameCanvas.closeDialog("GameScr commandPointer 8");
            GameCanvas.showTextDialog(Strings.labelDialog, false);
         }
         break;
      case 9:
         VectorList menu = new VectorList("setMenupvp");

         for(int tier = 0; tier < this.pvpThresholds.length; ++tier) {
            // Lists only the tiers the player has reached; with 1500 pvpPoints the menu offers 100
            // and 1000, each as a command-5 button carrying its tier.
            if (Player.pvpPoints >= this.pvpThresholds[tier]) {
               Button button = new Button((new StringBuffer()).append(this.pvpThresholds[tier]).toString(), 5, tier, this);
               button.setIconButton(WidgetRenderer.labelTiles, 1, 0, 1, 0, 0, true);
               menu.add(button);
            }
         }

         if (menu.size() > 0) {
            GameCanvas.popupMenu.open(menu, 2, Strings.labelMove, true);
         } else {
            GameCanvas.speechBubble.showText(Strings.labelPrompt, currentMap, false);
         }
         break;
      case 10:
         if (player != null && player.clan != null) {
            ServerCommands.getInstance().sendClanCommand((byte)26, "", player.clan.itemId, (byte)0);
         }
      }

      super.onPointerPress(command, index);
   }

   /**
    * Draws the tiles of one item layer that pass isInView2.
    */
   private static void paintEffects(ScaledGraphics graphics, int layer) {
      for(int index = 0; index < TileMap.itemLayers[layer].size(); ++index) {
         currentEffect = (TileObject)TileMap.itemLayers[layer].get(index);
         if (currentEffect.isInView2()) {
            currentEffect.render(graphics);
         }
      }

   }

   /**
    * Draws back to front, so each later call covers the earlier ones. Each merge pass has its own
    * catch, so a failure in one pass is printed and the rest of the frame still draws.
    */
   public final void render(ScaledGraphics graphics) {
      try {
         graphics.setColor(-14671840);
         graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
         ScaledGraphics shaken = graphics;
         shakeX = 0;
         shakeY = 0;
         // Above 100 the shake is vertical only, and reaching 101 ends it at once; from 1 to 100
         // both axes jitter.
         if (shakeTimer > 0) {
            if (shakeTimer > 100) {
               shakeY = GameUtils.randomNonZero(3);
               if (shakeTimer == 101) {
                  shakeTimer = 0;
               }
            } else {
               shakeY = GameUtils.randomNonZero(3);
               shakeX = GameUtils.randomSigned(0, 2);
            }

            --shakeTimer;
         }

         // shaken is the same graphics object, so the shake offset and the camera translation add
         // up; world coordinates minus the camera position become screen coordinates.
         shaken.translate(shakeX, shakeY);
         graphics.translate(-MainScreen.fontNormal.position, -MainScreen.fontNormal.offset);
         // Low-end devices skip the background.
         if (!GameMidlet.isLowDevice) {
            Background.render(graphics);
         }

         EntityList.effectEntities.paintAllWithAlpha(graphics, (byte)1);

         // Sprites and layer 4 tiles are merged by their y so that nearer objects are drawn later.
         try {
            // First pass: in-water sprites are drawn with their bubbles below the map layers,
            // while layer 4 tiles are only stepped over here so the cursors stay in step.
            this.spriteIndex = 0;
            this.effectIndex = 0;
            this.sentinelSprite.posY = 10000;
            sentinelEffect.sortY = 10000;

            while(this.spriteIndex < playerList.size() || this.effectIndex < TileMap.itemLayers[4].size()) {
               currentObject = this.sentinelSprite;
               currentEffect = sentinelEffect;
               if (this.spriteIndex < playerList.size()) {
                  currentObject = (MapObject)playerList.get(this.spriteIndex);
               }

               if (this.effectIndex < TileMap.itemLayers[4].size()) {
                  currentEffect = (TileObject)TileMap.itemLayers[4].get(this.effectIndex);
               }

               // A tile goes first when the sprite's y reaches the tile's sortY plus one tile.
               // With tileSize 24, a tile at sortY 96 comes before a sprite at y 120 but after one
               // at y 119. A null tile falls through, and both cursors then advance.
               if (currentEffect != null && currentObject.posY >= currentEffect.sortY + TileMap.tileSize) {
                  currentEffect.isInView2();
                  ++this.effectIndex;
               } else {
                  if (currentObject.inWater) {
                     currentObject.paintEffectsBack(graphics);
                     currentObject.render(graphics);
                     if (currentObject.speechBubble != null && currentObject.speechBubble.lines != null) {
                        currentObject.speechBubble.render(graphics);
                     }

                     if (currentObject.chatBubble != null && currentObject.chatBubble.lines != null) {
                        currentObject.chatBubble.render(graphics);
                     }

                     currentObject.paintEffectsFront(graphics);
                  }

                  ++this.spriteIndex;
                  if (currentEffect == null) {
                     ++this.effectIndex;
                  }
               }
            }
         } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
         }

         // Item layers 0–2 lie under the tile map, and layer 3 lies over it.
         paintEffects(graphics, 0);
         paintEffects(graphics, 1);
         paintEffects(graphics, 2);
         GameCanvas.tileMap.drawMap(graphics, false);
         paintEffects(graphics, 3);
         EntityList.playerEntities.paintAll(graphics);
         GameCanvas.tileMap.drawPointChanges(graphics);

         try {
            this.spriteIndex = 0;
            this.effectIndex = 0;
            this.sentinelSprite.posY = 10000;
            sentinelEffect.sortY = 10000;

            // Second pass: the same merge draws visible layer 4 tiles between the sprites that are
            // not in water, so nearer objects cover farther ones.
            while(this.spriteIndex < playerList.size() || this.effectIndex < TileMap.itemLayers[4].size()) {
               currentObject = this.sentinelSprite;
               currentEffect = sentinelEffect;
               if (this.spriteIndex < playerList.size()) {
                  currentObject = (MapObject)playerList.get(this.spriteIndex);
               }

               if (this.effectIndex < TileMap.itemLayers[4].size()) {
                  currentEffect = (TileObject)TileMap.itemLayers[4].get(this.effectIndex);
               }

               if (currentEffect != null && currentObject.posY >= currentEffect.sortY + TileMap.tileSize) {
                  if (currentEffect.isInView2()) {
                     currentEffect.render(graphics);
                  }

                  ++this.effectIndex;
               } else {
                  if (!currentObject.inWater) {
                     currentObject.paintEffectsBack(graphics);
                     currentObject.render(graphics);
                     currentObject.paintEffectsFront(graphics);
                  }

                  ++this.spriteIndex;
                  if (currentEffect == null) {
                     ++this.effectIndex;
                  }
               }
            }
         } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
         }

         // Effect entities with alpha flag 0, enemies, items, effects, teleports and bullets all
         // draw over the sprites.
         EntityList.effectEntities.paintAllWithAlpha(graphics, (byte)0);
         EntityList.enemyEntities.paintAll(graphics);
         EntityList.itemEntities.paintAll(graphics);
         Effect.renderAll(graphics);

         for(int index = 0; index < Teleport.teleports.size(); ++index) {
            Teleport teleport;
            (teleport = (Teleport)Teleport.teleports.get(index)).render(graphics);
         }

         EntityList.bulletEntities.paintAll(graphics);

         try {
            this.spriteIndex = 0;
            this.effectIndex = 0;
            this.sentinelSprite.posY = 10000;
            sentinelEffect.sortY = 10000;

            // Third pass: the bubbles of dry sprites draw last of all the sprites, so no other
            // sprite covers them; tiles are only skipped here.
            while(this.spriteIndex < playerList.size() || this.effectIndex < TileMap.itemLayers[4].size()) {
               currentObject = this.sentinelSprite;
               currentEffect = sentinelEffect;
               if (this.spriteIndex < playerList.size()) {
                  currentObject = (MapObject)playerList.get(this.spriteIndex);
               }

               if (this.effectIndex < TileMap.itemLayers[4].size()) {
                  currentEffect = (TileObject)TileMap.itemLayers[4].get(this.effectIndex);
               }

               if (currentEffect != null && currentObject.posY >= currentEffect.sortY + TileMap.tileSize) {
                  ++this.effectIndex;
               } else {
                  if (!currentObject.inWater) {
                     if (currentObject.speechBubble != null && currentObject.speechBubble.lines != null) {
                        currentObject.speechBubble.render(graphics);
                     }

                     if (currentObject.chatBubble != null && currentObject.chatBubble.lines != null) {
                        currentObject.chatBubble.render(graphics);
                     }
                  }

                  ++this.spriteIndex;
                  if (currentEffect == null) {
                     ++this.effectIndex;
                  }
               }
            }
         } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
         }

         // The HUD and the base screen draw after the world, on top.
         Background.paintBackBack(graphics);
         effects.render(graphics);
         super.render(graphics);
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }
   }

   public final void update() {
      try {
         // Ending the shake here also lets MessageDispatcher run again.
         if (shakeTimer > 0) {
            --shakeTimer;
            if (shakeTimer == 0) {
               MessageDispatcher.paused = false;
            }
         }

         if (GameCanvas.tileMap.needsReload) {
            return;
         }

         int index;
         MapObject sprite;
         // Sprites that are not fading are updated, and removed ones are dropped with the index
         // stepped back. A fading sprite counts fadeTicks up to 5 and is then marked removed, so
         // the following update drops it.
         for(index = 0; index < playerList.size(); ++index) {
            if (!(sprite = (MapObject)playerList.get(index)).isFading || sprite.removed) {
               if (sprite == null || sprite.removed) {
                  playerList.remove(sprite);
                  --index;
                  continue;
               }

               sprite.update();
               sprite.updateSortY();
               continue;
            }

            ++sprite.fadeTicks;
            if (sprite.fadeTicks >= 5) {
               sprite.removed = true;
            }
         }

         // Sorting comes after updateSortY has refreshed every sprite, keeping the order the
         // render merge walks.
         GameUtils.sortList(playerList);
         int other;
         MapObject otherSprite;
         // Every 20 frames, mark sprites whose name labels would overlap.
         if (GameCanvas.frameCounter % 20 == 0) {
            for(index = 0; index < playerList.size(); ++index) {
               (sprite = (MapObject)playerList.get(index)).collided = false;
            }

            for(index = 0; index < playerList.size(); ++index) {
               if ((sprite = (MapObject)playerList.get(index)) != null && !sprite.removed && (sprite.type == 0 || sprite.type == 2)) {
                  for(other = index + 1; other < playerList.size(); ++other) {
                     if ((otherSprite = (MapObject)playerList.get(other)) != null && !otherSprite.removed && (otherSprite.type == 0 || otherSprite.type == 2)) {
                        // Label width is the name plus the clan tag in font (0, 2). The larger of
                        // the two labels sets the horizontal limit.
                        int labelWidth = WidgetRenderer.getFont(0, 2).stringWidth(sprite.name) + (sprite.clan != null ? WidgetRenderer.getFont(0, 2).stringWidth(sprite.clan.tag) : 0);
                        int otherLabelWidth = WidgetRenderer.getFont(0, 2).stringWidth(otherSprite.name) + (otherSprite.clan != null ? WidgetRenderer.getFont(0, 2).stringWidth(otherSprite.clan.tag) : 0);
                        int maxWidth = labelWidth;
                        if (otherLabelWidth > labelWidth) {
                           maxWidth = otherLabelWidth;
                        }

                        // With widths 40 and 55, dx 50, dy 8 and lineHeight 12, the check holds
                        // (50 < 55 and 8 <= 17). The sprite flagged isPlayer is never marked.
                        if (GameUtils.abs(sprite.posX - otherSprite.posX) < maxWidth && GameUtils.abs(sprite.posY - otherSprite.posY) <= GameCanvas.lineHeight + 5) {
                           if (!sprite.isPlayer) {
                              sprite.collided = true;
                           }

                           if (!otherSprite.isPlayer) {
                              otherSprite.collided = true;
                           }
                        }
                     }
                  }
               }
            }
         }

         // Following sets an eased target centred on currentMap; otherwise the camera is set
         // directly, clamped, to cameraX/cameraY.
         if (followPlayer) {
            MainScreen.fontNormal.setTarget(currentMap.posX - Config.halfWidth, currentMap.posY - Config.halfHeight);
         } else {
            MainScreen.fontNormal.setPositionClamped(cameraX, cameraY);
         }

         MainScreen.fontNormal.step();
         GameCanvas.tileMap.updateTiming();
         GameCanvas.speechBubble.update();
         EntityList.updateGroups();
         // A focused target that skipsInteraction loses focus. With no focus, the nearest target
         // from currentMap is chosen every tick.
         if (player != null) {
            if (player.type == 1) {
               player.flashHpBar();
            }

            if (player.skipsInteraction()) {
               setFocus((MapObject)null);
            }
         } else {
            setFocus(currentMap.findNearestTarget(2, (byte)-1));
         }

         // Only without pointer events; more than 300 seconds must pass, so lastTickTime 301000
         // after a reset at 0 gives 301 and the caches reset.
         if (!GameCanvas.hasPointerEvents && (GameCanvas.lastTickTime - lastAutoSave) / 1000L > 300L) {
            lastAutoSave = GameCanvas.lastTickTime;
            ResourceLoader.resetCache(Monster.sharedState, 0);
            ResourceLoader.resetCache(sound, 0);
         }

         effects.update();

         // Finished teleports are removed, and the index steps back so the next entry is not
         // skipped.
         for(index = 0; index < Teleport.teleports.size(); ++index) {
            Teleport teleport;
            (teleport = (Teleport)Teleport.teleports.get(index)).update();
            if (teleport.finished) {
               Teleport.teleports.remove(teleport);
               --index;
            }
         }

         Player.reloadSummon();
         // Hidden controls clear all three panels; otherwise the top panel gets the menu button
         // again on devices without pointer events.
         if (InGameHud.isControlsVisible()) {
            this.setDefaultTarget();
         } else {
            topPanel = null;
            midPanel = null;
            bottomPanel = null;
         }

         Effect.resetTimer();

         // Only tiles that pass isInView2 are updated, on every item layer.
         for(index = 0; index < TileMap.itemLayers.length; ++index) {
            for(other = 0; other < TileMap.itemLayers[index].size(); ++other) {
               currentEffect = (TileObject)TileMap.itemLayers[index].get(other);
               if (currentEffect.isInView2()) {
                  currentEffect.update();
               }
            }
         }

         AnimatedItem.updateBlink();
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }
   }

   /**
    * Movement input goes to currentMap only while chat is closed and the HUD slider exists and is
    * inactive; the HUD always gets input.
    */
   public final void processInput() {
      super.processInput();
      if (currentMap != null && !ChatScreen.open && effects.slider != null && !effects.slider.isActive()) {
         currentMap.processInput();
         InGameHud.handlePetKeys();
      }

      effects.processInput();
   }

   public final void updatePanels() {
      super.updatePanels();
      effects.handlePointer();
   }

   /**
    * An active slider sees the key first; the base handler still gets it.
    */
   public final void onKeyPressed(int keyCode) {
      if (effects.slider != null && effects.slider.isActive()) {
         effects.slider.handleKey(keyCode);
      }

      super.onKeyPressed(keyCode);
   }

   /**
    * New sprites are appended, and the next update sorts them into place.
    */
   public static void addSprite(MapObject sprite) {
      if (sprite != null) {
         playerList.add(sprite);
      }

      sprite.updateQuestMark();
   }

   public static void removeSprite(MapObject sprite) {
      playerList.remove(sprite);
   }

   /**
    * Keeps only currentMap in playerList, resets its pet and clears its effects, then drops focus
    * and the screen stack.
    */
   public static void unloadMap() {
      GameCanvas.closeDialog("GameScr removeLoadMap");
      GameCanvas.tileMap.needsReload = true;
      Effect.clearAll();
      GameCanvas.speechBubble.reset();
      EntityList.clearGroups();

      // The index steps back after each removal so the entry that shifts down is still checked.
      for(int index = 0; index < playerList.size(); ++index) {
         MapObject sprite;
         if ((sprite = (MapObject)playerList.get(index)) != currentMap) {
            playerList.remove(sprite);
            --index;
         }
      }

      if (currentMap != null) {
         if (currentMap.pet != null) {
            currentMap.pet.reset();
         }

         currentMap.effects.clear();
      }

      setFocus((MapObject)null);
      ScreenEntry.screenStack.clear();
   }

   /**
    * unloadMap keeps currentMap in the list, so the list is cleared afterwards as well. currentMap
    * is nulled before setFocus, so no attack-mode reset happens here.
    */
   public static void resetGame() {
      effects.clearMessages();
      GameCanvas.quickMenu.closing = true;
      GameCanvas.overlay = null;
      GameCanvas.overlayDialog = null;
      GameCanvas.popupMenu.active = false;
      unloadMap();
      playerList.clear();
      InGameHud.showControls(true);
      currentMap = null;
      setFocus((MapObject)null);
   }

   /**
    * For special frame counts, only the first fireList entry gets the effect; otherwise every
    * entry whose object is found gets its own copy at that entry's position.
    */
   public static void spawnSprites(Skill2 skill) {
      if (Skill2.isSpecial(skill.frameCount)) {
         ListEntry entry;
         MapObject target = MapObject.findObject((entry = (ListEntry)skill.fireList.get(0)).id, entry.kind);
         target.addEffectCopy(skill, entry.posX, entry.posY);
      } else {
         for(int index = 0; index < skill.fireList.size(); ++index) {
            ListEntry entry;
            MapObject target;
            if ((target = MapObject.findObject((entry = (ListEntry)skill.fireList.get(index)).id, entry.kind)) != null) {
               target.addEffectCopy(skill, entry.posX, entry.posY);
            }
         }
      }

   }

   public static void spawnAttack(SkillInfo info, MapObject caster, VectorList targets) {
      int point;
      // The effect point is info.y when positive, otherwise info.x; with y 0 and x 12 it is 12.
      if ((point = info.y) <= 0) {
         point = info.x;
      }

      SkillEffect effect;
      // An all-targets skill, like an empty target list, makes one untargeted effect; otherwise
      // each target gets its own effect.
      if (SkillEffect.hitsAllTargets(info.level)) {
         effect = new SkillEffect(-1, info.level, point, caster, (MapObject)null, targets, info.posX, info.posY, -1);
         addObject(effect);
      } else if (targets.size() > 0) {
         for(int index = 0; index < targets.size(); ++index) {
            ListEntry entry;
            MapObject target = MapObject.findObject((entry = (ListEntry)targets.get(index)).id, entry.kind);
            effect = new SkillEffect(-1, info.level, point, caster, target, targets, info.posX, info.posY, -1);
            addObject(effect);
         }
      } else {
         effect = new SkillEffect(-1, info.level, point, caster, (MapObject)null, targets, info.posX, info.posY, -1);
         addObject(effect);
      }

      // Only casts by currentMap are passed to MapObject.sendAttack.
      if (caster == currentMap) {
         MapObject.sendAttack(info, targets);
      }

   }

   /**
    * Like spawnAttack, but extraA, extraB and extraC replace info.posX/posY. Persistent types go
    * to the item entity group with the given effectId and no targets.
    */
   public static void spawnAttackAt(int effectId, SkillInfo info, MapObject caster, VectorList targets, int extraA, int extraB, int extraC) {
      int point;
      if ((point = info.y) <= 0) {
         point = info.x;
      }

      if (SkillEffect.isPersistentType(info.level)) {
         SkillEffect persistent = new SkillEffect(effectId, info.level, point, caster, (MapObject)null, (VectorList)null, extraA, extraB, extraC);
         EntityList.addItemEntity(persistent);
      } else {
         SkillEffect effect;
         if (targets.size() <= 0) {
            effect = new SkillEffect(-1, info.level, point, caster, (MapObject)null, targets, extraA, extraB, extraC);
            addObject(effect);
         } else if (SkillEffect.hitsAllTargets(info.level)) {
            effect = new SkillEffect(-1, info.level, point, caster, (MapObject)null, targets, extraA, extraB, extraC);
            addObject(effect);
         } else {
            for(int index = 0; index < targets.size(); ++index) {
               ListEntry entry;
               MapObject target = MapObject.findObject((entry = (ListEntry)targets.get(index)).id, entry.kind);
               effect = new SkillEffect(-1, info.level, point, caster, target, targets, extraA, extraB, extraC);
               addObject(effect);
            }

         }
      }
   }

   /**
    * The addEffect helpers build a SkillEffect2 and pass it through addObject.
    */
   public static void addEffect(int effectId, int fromX, int fromY, int toX, int toY) {
      SkillEffect2 effect = new SkillEffect2(effectId, fromX, fromY, toX, toY);
      addObject(effect);
   }

   public static void addEffectDefault(int effectId, int fromX, int fromY, int toX, int toY, int layer) {
      SkillEffect2 effect = new SkillEffect2(effectId, fromX, fromY, toX, toY, 0);
      addObject(effect);
   }

   public static void addEffectOn(int effectId, int fromX, int fromY, int toX, MapObject target, int layer, int offsetX, int offsetY) {
      SkillEffect2 effect = new SkillEffect2(effectId, 0, fromY, toX, target, 0, offsetX, offsetY);
      addObject(effect);
   }

   public static void addEffectFor(int effectId, MapObject target, int offsetX, int offsetY) {
      SkillEffect2 effect = new SkillEffect2(effectId, target, offsetX, offsetY);
      addObject(effect);
   }

   /**
    * Message bubbles go to the bullet group, which render draws after teleports.
    */
   public static void showMessage(String text, int x, int y, byte style) {
      ChatBubble bubble = new ChatBubble(text, x, y, style);
      EntityList.addBulletEntity(bubble);
   }

   public static void showMessageWith(String text, int x, int y, byte style, TileSprite icon, int count) {
      ChatBubble bubble = new ChatBubble(text, x, y, 4, icon, 1);
      EntityList.addBulletEntity(bubble);
   }

   /**
    * hitCount picks the group: zero calls addPlayerEntity, and any other value calls
    * removeEnemyEntity with the projectile.
    */
   private static void addObject(Projectile projectile) {
      if (projectile.hitCount == 0) {
         EntityList.addPlayerEntity(projectile);
      } else {
         EntityList.removeEnemyEntity(projectile);
      }

   }

   /**
    * Matches type 1 only and returns the first hit, or null.
    */
   public static MapObject findSprite(int id) {
      for(int index = 0; index < playerList.size(); ++index) {
         MapObject sprite;
         if ((sprite = (MapObject)playerList.get(index)).type == 1 && sprite.id == id) {
            return sprite;
         }
      }

      return null;
   }

   /**
    * currentMap is checked before the list; otherwise it returns the first sprite with the same id
    * and type, or null.
    */
   public static MapObject findSpriteByIdAndType(int id, int type) {
      if (currentMap != null && id == currentMap.id && type == currentMap.type) {
         return currentMap;
      } else {
         for(int index = 0; index < playerList.size(); ++index) {
            MapObject sprite;
            if ((sprite = (MapObject)playerList.get(index)).type == type && sprite.id == id) {
               return sprite;
            }
         }

         return null;
      }
   }

   /**
    * Skips null inventory entries and returns the first item matching both kind and id.
    */
   public static Item findItem(byte kind, short id) {
      for(int index = 0; index < Player.inventory.size(); ++index) {
         Item item;
         if ((item = (Item)Player.inventory.get(index)) != null && item.kind == kind && item.id == id) {
            return item;
         }
      }

      return null;
   }

   /**
    * True with no camera. Otherwise the margins widen the view, and the bottom margin is 1.5 times
    * marginY: with offset 200, height 320 and marginY 20, y from 180 to 550 passes.
    */
   public static boolean isOnScreen(int x, int y, int marginX, int marginY) {
      if (MainScreen.fontNormal == null || x >= MainScreen.fontNormal.position - marginX && x <= MainScreen.fontNormal.position + Config.screenWidth + marginX && y >= MainScreen.fontNormal.offset - marginY && y <= MainScreen.fontNormal.offset + Config.screenHeight + marginY * 3 / 2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Attack mode on currentMap is switched off on every focus change. A type 1 target flashes its
    * HP bar, any other type is pushed as a screen, and null clears the current screen entry.
    */
   public static void setFocus(MapObject target) {
      if (currentMap != null) {
         currentMap.setAttackMode(false);
      }

      player = target;
      if (target != null) {
         if (target.type == 1) {
            player.flashHpBar();
         } else {
            GameCanvas.pushScreen(player);
         }
      } else {
         ScreenEntry.clearCurrent();
      }

   }
}
