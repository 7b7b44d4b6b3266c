package unnamed;

import com.team.supertictactoe.Config;

/**
 * Main gameplay screen handling map rendering, UI elements, and in-game interactions.
 */
public final class GameScreen2 extends MainScreen {

   
   private static MapObject currentObject;
   public static MapObject player = null;
   public static Player currentMap;
   public static boolean followPlayer = false;
   public static boolean loaded = false;
   public static int cameraX;
   public static int cameraY;
   public static int frameCounter = 0;
   public static VectorList playerList = new VectorList("GameScr Vecplayers");

   static {
      new VectorList("GameScr vecNear");
   }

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
   private short[] pvpThresholds = new short[]{100, 1000, 30000};
   private static ValueMap sound = new ValueMap();
   private static long lastAutoSave = 0L;
   private int spriteIndex;
   private int effectIndex;
   private MapObject sentinelSprite = new MapObject();
   private static TileObject currentEffect;
   private static TileObject sentinelEffect = new TileObject();
   public static int shakeTimer;

   

   public static GameScreen2 resetTimer() {
      if (GameCanvas.gameWorld == null) {
         GameCanvas.gameWorld = new GameScreen2();
      }

      return GameCanvas.gameWorld;
   }

   public final void onShow() {
      overlay = null;
      popup = null;
      dialog = null;
      super.onShow();
      SettingsScreen.loadSettings();
      this.setDefaultTarget();
      followPlayer = true;
      GameCanvas.clearAllStates();
      setFocus((MapObject)null);
      MainScreen.fontNormal.setPosition(currentMap.posX - Config.halfWidth, currentMap.posY - Config.halfHeight);
      if (currentMap != null && currentMap.level >= 5 && LoginMenuScreen.loginType == 0) {
         GameCanvas.mapRenderer.showHint(Strings.labelHint, currentMap, false);
      }

   }

   public GameScreen2() {
      int[] sequence = new int[]{19, 27, 24, 27, 7, 21};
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
         overlay = InGameHud.menuButton;
      }

   }

   public final void onPointerPress(int command, int index) {
      switch(command) {
      case 1:
         ChatScreen.getInstance().onShow();
         break;
      case 2:
         ((MainScreen)null).parentScreen.onShow();
         break;
      case 3:
         GameCanvas.mainMenu.onShow();
         if (GameCanvas.mainMenu.userField.getText().length() > 0) {
            GameCanvas.mainMenu.login(false, GameCanvas.mainMenu.userField.getText(), GameCanvas.mainMenu.passField.getText());
         }
         break;
      case 4:
         currentMap.reset();
         Connection2.getInstance().disconnect();
         GameCanvas.mainMenu.onShow();
         break;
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
         ServerCommands.getInstance().sendChatSellOpenShop(player.id);
         GameCanvas.closeDialogs("GameScr commandPointer 8");
         GameCanvas.showTextDialog(Strings.labelDialog, false);
         break;
      case 9:
         VectorList menu = new VectorList("setMenupvp");

         for(int tier = 0; tier < this.pvpThresholds.length; ++tier) {
            if (Player.pvpPoints >= this.pvpThresholds[tier]) {
               Button button = new Button((new StringBuffer()).append(this.pvpThresholds[tier]).toString(), 5, tier, this);
               button.setLabelStyle(WidgetRenderer.labelTiles, 1, 0, 1, 0, 0, true);
               menu.add(button);
            }
         }

         if (menu.size() > 0) {
            GameCanvas.combat.openMenu(menu, 2, Strings.labelMove, true);
         } else {
            GameCanvas.mapRenderer.showHint(Strings.labelPrompt, currentMap, false);
         }
         break;
      case 10:
         if (player != null && player.npcInfo != null) {
            ServerCommands.getInstance().sendClanCommand((byte)26, "", player.npcInfo.npcId, (byte)0);
         }
      }

      super.onPointerPress(command, index);
   }

   private static void paintEffects(ScaledGraphics graphics, int layer) {
      for(int index = 0; index < TileMap.itemLayers[layer].size(); ++index) {
         currentEffect = (TileObject)TileMap.itemLayers[layer].get(index);
         if (currentEffect.isInView2()) {
            currentEffect.render(graphics);
         }
      }

   }

   public final void render(ScaledGraphics graphics) {
      try {
         graphics.setColor(-14671840);
         graphics.fillRect(0, 0, Config.scaledWidth, Config.scaledHeight);
         ScaledGraphics shaken = graphics;
         shakeX = 0;
         shakeY = 0;
         if (GameCanvas.worldView.shakeTicks > 0) {
            if (GameCanvas.worldView.shakeTicks > 100) {
               shakeY = GameUtils.randomNonZero(3);
               if (GameCanvas.worldView.shakeTicks == 101) {
                  GameCanvas.worldView.shakeTicks = 0;
               }
            } else {
               shakeY = GameUtils.randomNonZero(3);
               shakeX = GameUtils.randomSigned(0, 2);
            }

            --GameCanvas.worldView.shakeTicks;
         }

         shaken.translate(shakeX, shakeY);
         graphics.translate(-MainScreen.fontNormal.cameraX, -MainScreen.fontNormal.cameraY);
         if (!GameCanvas.worldView.hasBackground()) {
            Background.render(graphics);
         }

         EntityList.effectEntities.paintAllWithAlpha(graphics, (byte)1);

         // Sprites and layer 4 tiles are merged by their y so that nearer objects are drawn later.
         try {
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

               if (currentEffect != null && currentObject.posY >= currentEffect.sortY + TileMap.tileSize) {
                  currentEffect.isInView2();
                  ++this.effectIndex;
               } else {
                  if (currentObject.frontLayer) {
                     currentObject.drawBody(graphics);
                     currentObject.drawSprite(graphics);
                     if (currentObject.speechBubble != null && currentObject.speechBubble.content != null) {
                        currentObject.speechBubble.paint(graphics);
                     }

                     if (currentObject.chatBubble != null && currentObject.chatBubble.content != null) {
                        currentObject.chatBubble.paint(graphics);
                     }

                     currentObject.drawLabel(graphics);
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

         paintEffects(graphics, 0);
         paintEffects(graphics, 1);
         paintEffects(graphics, 2);
         GameCanvas.worldView.paintLayer(graphics, false);
         paintEffects(graphics, 3);
         EntityList.playerEntities.paintAll(graphics);
         GameCanvas.worldView.paintOverlay(graphics);

         try {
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

               if (currentEffect != null && currentObject.posY >= currentEffect.sortY + TileMap.tileSize) {
                  if (currentEffect.isInView2()) {
                     currentEffect.render(graphics);
                  }

                  ++this.effectIndex;
               } else {
                  if (!currentObject.frontLayer) {
                     currentObject.drawBody(graphics);
                     currentObject.drawSprite(graphics);
                     currentObject.drawLabel(graphics);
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
                  if (!currentObject.frontLayer) {
                     if (currentObject.speechBubble != null && currentObject.speechBubble.content != null) {
                        currentObject.speechBubble.paint(graphics);
                     }

                     if (currentObject.chatBubble != null && currentObject.chatBubble.content != null) {
                        currentObject.chatBubble.paint(graphics);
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
         if (shakeTimer > 0) {
            --shakeTimer;
            if (shakeTimer == 0) {
               MessageDispatcher.paused = false;
            }
         }

         if (GameCanvas.worldView.paused) {
            return;
         }

         int index;
         MapObject sprite;
         for(index = 0; index < playerList.size(); ++index) {
            if (!(sprite = (MapObject)playerList.get(index)).dying || sprite.removable) {
               if (sprite == null || sprite.removable) {
                  playerList.remove(sprite);
                  --index;
                  continue;
               }

               sprite.update();
               sprite.computeDrawY();
               continue;
            }

            ++sprite.deathTimer;
            if (sprite.deathTimer >= 5) {
               sprite.removable = true;
            }
         }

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
                        int labelWidth = WidgetRenderer.getFont(0, 2).stringWidth(sprite.name) + (sprite.npcInfo != null ? WidgetRenderer.getFont(0, 2).stringWidth(sprite.npcInfo.npcName) : 0);
                        int otherLabelWidth = WidgetRenderer.getFont(0, 2).stringWidth(otherSprite.name) + (otherSprite.npcInfo != null ? WidgetRenderer.getFont(0, 2).stringWidth(otherSprite.npcInfo.npcName) : 0);
                        int maxWidth = labelWidth;
                        if (otherLabelWidth > labelWidth) {
                           maxWidth = otherLabelWidth;
                        }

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

         if (followPlayer) {
            MainScreen.fontNormal.follow(currentMap.posX - Config.halfWidth, currentMap.posY - Config.halfHeight);
         } else {
            MainScreen.fontNormal.setPosition(cameraX, cameraY);
         }

         MainScreen.fontNormal.apply();
         GameCanvas.worldView.advanceState();
         GameCanvas.mapRenderer.advance();
         EntityList.updateGroups();
         if (player != null) {
            if (player.type == 1) {
               player.markIdleTime();
            }

            if (player.isInteractable()) {
               setFocus((MapObject)null);
            }
         } else {
            setFocus(currentMap.findTargetAt(2, (byte)-1));
         }

         if (!GameCanvas.hasPointerEvents && (GameCanvas.lastTickTime - lastAutoSave) / 1000L > 300L) {
            lastAutoSave = GameCanvas.lastTickTime;
            ResourceLoader.load(Monster.sharedState, 0);
            ResourceLoader.load(sound, 0);
         }

         effects.update();

         for(index = 0; index < Teleport.teleports.size(); ++index) {
            Teleport teleport;
            (teleport = (Teleport)Teleport.teleports.get(index)).update();
            if (teleport.finished) {
               Teleport.teleports.remove(teleport);
               --index;
            }
         }

         Player.reloadSummon();
         if (InGameHud.canShowHud()) {
            this.setDefaultTarget();
         } else {
            overlay = null;
            popup = null;
            dialog = null;
         }

         Effect.resetTimer();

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

   public final void processInput() {
      super.processInput();
      if (currentMap != null && !ChatScreen.open && effects.slider != null && !effects.slider.isActive()) {
         currentMap.processInput();
         InGameHud.handleHotkeys();
      }

      effects.processInput();
   }

   public final void updatePanels() {
      super.updatePanels();
      effects.refreshLayout();
   }

   public final void onKeyPressed(int keyCode) {
      if (effects.slider != null && effects.slider.isActive()) {
         effects.slider.onKeyDown(keyCode);
      }

      super.onKeyPressed(keyCode);
   }

   public static void addSprite(MapObject sprite) {
      if (sprite != null) {
         playerList.add(sprite);
      }

      sprite.onAdded();
   }

   public static void removeSprite(MapObject sprite) {
      playerList.remove(sprite);
   }

   public static void unloadMap() {
      GameCanvas.closeDialogs("GameScr removeLoadMap");
      GameCanvas.worldView.paused = true;
      Effect.clearAll();
      GameCanvas.mapRenderer.reset();
      EntityList.clearGroups();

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

         currentMap.statusEffects.clear();
      }

      setFocus((MapObject)null);
      ScreenEntry.screenStack.clear();
   }

   public static void resetGame() {
      effects.clearMessages();
      GameCanvas.transitions.active = true;
      GameCanvas.overlayCustom = null;
      GameCanvas.customDialog = null;
      GameCanvas.combat.mode = false;
      unloadMap();
      playerList.clear();
      InGameHud.setHudEnabled(true);
      currentMap = null;
      setFocus((MapObject)null);
   }

   public static void spawnSprites(Skill2 skill) {
      if (Skill2.isSpecial(skill.skillType)) {
         ListEntry entry;
         MapObject target = MapObject.findObject((entry = (ListEntry)skill.targets.get(0)).id, entry.kind);
         target.applySkill(skill, entry.posX, entry.posY);
      } else {
         for(int index = 0; index < skill.targets.size(); ++index) {
            ListEntry entry;
            MapObject target;
            if ((target = MapObject.findObject((entry = (ListEntry)skill.targets.get(index)).id, entry.kind)) != null) {
               target.applySkill(skill, entry.posX, entry.posY);
            }
         }
      }

   }

   public static void spawnAttack(SkillInfo info, MapObject caster, VectorList targets) {
      int point;
      if ((point = info.pointY) <= 0) {
         point = info.pointX;
      }

      SkillEffect effect;
      if (SkillEffect.hitsAllTargets(info.level)) {
         effect = new SkillEffect(-1, info.level, point, caster, (MapObject)null, targets, info.extraA, info.extraB, -1);
         addObject(effect);
      } else if (targets.size() > 0) {
         for(int index = 0; index < targets.size(); ++index) {
            ListEntry entry;
            MapObject target = MapObject.findObject((entry = (ListEntry)targets.get(index)).id, entry.kind);
            effect = new SkillEffect(-1, info.level, point, caster, target, targets, info.extraA, info.extraB, -1);
            addObject(effect);
         }
      } else {
         effect = new SkillEffect(-1, info.level, point, caster, (MapObject)null, targets, info.extraA, info.extraB, -1);
         addObject(effect);
      }

      if (caster == currentMap) {
         MapObject.notifySkillUsed(info, targets);
      }

   }

   public static void spawnAttackAt(int effectId, SkillInfo info, MapObject caster, VectorList targets, int extraA, int extraB, int extraC) {
      int point;
      if ((point = info.pointY) <= 0) {
         point = info.pointX;
      }

      if (SkillEffect.isPersistentType(info.level)) {
         SkillEffect persistent = new SkillEffect(effectId, info.level, point, caster, (MapObject)null, (VectorList)null, extraA, extraB, extraC);
         EntityList.addSkillEntity(persistent);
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

   public static void showMessage(String text, int x, int y, byte style) {
      ChatBubble bubble = new ChatBubble(text, x, y, style);
      EntityList.addChatBubble(bubble);
   }

   public static void showMessageWith(String text, int x, int y, byte style, TileSprite icon, int count) {
      ChatBubble bubble = new ChatBubble(text, x, y, 4, icon, 1);
      EntityList.addChatBubble(bubble);
   }

   private static void addObject(Projectile projectile) {
      if (projectile.hitCount == 0) {
         EntityList.addPlayerEntity(projectile);
      } else {
         EntityList.removeEnemyEntity(projectile);
      }

   }

   public static MapObject findSprite(int id) {
      for(int index = 0; index < playerList.size(); ++index) {
         MapObject sprite;
         if ((sprite = (MapObject)playerList.get(index)).type == 1 && sprite.id == id) {
            return sprite;
         }
      }

      return null;
   }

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

   public static Item findItem(byte kind, short id) {
      for(int index = 0; index < Player.inventory.size(); ++index) {
         Item item;
         if ((item = (Item)Player.inventory.get(index)) != null && item.kind == kind && item.id == id) {
            return item;
         }
      }

      return null;
   }

   public static boolean isOnScreen(int x, int y, int marginX, int marginY) {
      if (MainScreen.fontNormal == null || x >= MainScreen.fontNormal.cameraX - marginX && x <= MainScreen.fontNormal.cameraX + Config.scaledWidth + marginX && y >= MainScreen.fontNormal.cameraY - marginY && y <= MainScreen.fontNormal.cameraY + Config.scaledHeight + marginY * 3 / 2) {
         return true;
      } else {
         return false;
      }
   }

   public static void setFocus(MapObject target) {
      if (currentMap != null) {
         currentMap.setAttackMode(false);
      }

      player = target;
      if (target != null) {
         if (target.type == 1) {
            player.markIdleTime();
         } else {
            GameCanvas.pushScreen(player);
         }
      } else {
         ScreenEntry.clearCurrent();
      }

   }
}
