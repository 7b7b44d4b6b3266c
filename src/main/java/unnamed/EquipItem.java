/*
 * Manages kind-3 item templates stored in Item.typeCache under their id as a string, and builds
 * the action button lists that inventory, clan, shop and chest screens show for an item. getItem
 * returns a cached template, or caches an empty placeholder and requests the template from the
 * server. loadItems and loadItem read template records from a stream, mark them locked, and cache
 * them. updateHeight then copies locked templates into items waiting in itemList.
 */
package unnamed;

import java.io.DataInputStream;

public final class EquipItem extends Item {
   public static VectorList itemList = new VectorList("Item.vecItemDonotData");

   public EquipItem(byte kind, short id, short target) {
      super(kind, id, target);
   }

   private EquipItem(short id) {
      this.id = id;
   }

   public static EquipItem getItem(short id) {
      EquipItem item;
      // A placeholder is cached before the request, so repeated calls for the same id send one
      // template request.
      if ((item = (EquipItem)Item.typeCache.get("" + id)) == null) {
         item = new EquipItem(id);
         Item.typeCache.put("" + id, item);
         ServerCommands.getInstance().sendGetTemplate((byte)0, id);
      }

      return item;
   }

   public final void setBaseInfo(short target, String name, String description, short cost, short effect, byte level, byte icon, short range, byte variant) {
      this.target = target;
      this.name = name;
      this.description = description;
      this.rank = cost;
      this.effect = effect;
      this.level = level;
      this.icon = icon;
      this.duration = range;
      this.variant = variant;
      // Label appends the effect when positive, e.g. name "Sword" with effect 3 becomes "Sword
      // +3".
      this.label = name + (this.effect > 0 ? " +" + this.effect : "");
   }

   public final void setStats(int attack, int defense, int bonus, byte slotCount, short progress, short maxProgress, byte flags) {
      this.attack = (short) attack;
      this.defense = (short) defense;
      this.bonus = bonus;
      this.slotCount = slotCount;
      this.progress = progress;
      this.maxProgress = maxProgress;
      this.flags = flags;
      // flags 0 marks the item hidden, which is what unlocks the chat-sell button in getSlots at
      // level 10 or higher.
      if (flags == 0) {
         this.hidden = true;
      } else {
         this.hidden = false;
      }

   }

   /**
    * The template is always built as kind 3 with effect 0, so its label is the bare name.
    */
   private static EquipItem create(byte kind, short id, String name, short target, String description, short cost, short effect, byte level, byte icon, short range, byte variant) {
      EquipItem item;
      (item = new EquipItem((byte)3, id, (short)0)).setBaseInfo(target, name, description, cost, (short)0, level, icon, range, variant);
      return item;
   }

   public final StateTimer getSprite() {
      StateTimer sprite = null;

      try {
         if (this.context == null) {
            // With no context the sprite is loaded as resource kind 3 by target; if anything
            // throws, the trace is printed and null is returned.
            sprite = ResourceLoader.load((byte)3, this.target, ResourceLoader.defaultSource);
         } else {
            sprite = new StateTimer(this.context);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return sprite;
   }

   public final VectorList getSlots(byte mode) {
      VectorList actions = new VectorList("item getActionInven");
      // Mode selects the screen: 0 player inventory, 1 clan inventory, 2 the inventory action tab,
      // 3 shop, 4 chest, 5 selling; any other mode yields an empty list.
      if (mode == 0) {
         actions.add(GameCanvas.tabInventory.useButton);
         if (GameScreen2.currentMap.level >= 10 && this.hidden) {
            actions.add(GameCanvas.tabInventory.chatSellButton);
         }
         actions.add(GameCanvas.tabInventory.describeButton);
      } else if (mode == 2) {
         actions.add(GameCanvas.tabInventory.actionButton);
      } else if (mode == 1) {
         actions.add(GameCanvas.tabClanInventory.actionButton);
         actions.add(GameCanvas.tabClanInventory.useButton);
      } else if (mode == 3) {
         actions.add(ShopPanel.shopButton);
      } else if (mode == 4) {
         actions.add(GameCanvas.tabChest.chestTakeButton);
      } else if (mode == 5) {
         actions.add(GameCanvas.tabInventory.sellButton);
      }

      return actions;
   }

   public final VectorList getChildren(int slot) {
      VectorList actions = new VectorList("item getActionEquip");
      // Slots 2 and 3 get no equip action.
      if (slot != 3 && slot != 2) {
         actions.add(GameCanvas.inventoryScreen.hud);
      }

      return actions;
   }

   public final VectorList getList(byte mode) {
      VectorList actions = new VectorList("item getActionShop");
      // Level 5 or higher wins over the mode and variant checks.
      if (this.level >= 5) {
         actions.add(ShopTab.equipButton);
      } else if (mode == 3) {
         actions.add(ShopPanel.closeButton4);
      } else if (this.variant == 2) {
         actions.add(ShopTab.dropButton);
      } else {
         actions.add(ShopTab.useButton);
      }

      return actions;
   }

   public final void draw(ScaledGraphics g, int x, int y, int size, boolean selected, boolean showCount) {
      super.draw(g, x, y, size, selected, showCount);
   }

   public static void loadItems(DataInputStream stream, boolean save) {
      // A null stream means no local data, so the full item set is requested from the server
      // instead.
      if (stream == null) {
         ServerCommands.getInstance().sendGetData((byte)0);
      } else {
         try {
            short count = stream.readShort();

            // Each record is id, name, target, level, icon, range, variant, then description and
            // cost; Java evaluates the create arguments left to right, so the description is read
            // before the cost.
            for(int index = 0; index < count; ++index) {
               short id = stream.readShort();
               String name = stream.readUTF();
               short target = stream.readShort();
               byte level = stream.readByte();
               byte icon = stream.readByte();
               short range = stream.readShort();
               byte variant = stream.readByte();
               EquipItem item;
               (item = create((byte)3, id, name, target, stream.readUTF(), stream.readShort(), (short)0, level, icon, range, variant)).locked = true;
               Item.typeCache.put("" + id, item);
            }

            // Marks item data as loaded only after every record was read; an exception partway
            // skips this flag and the version save.
            ServerCommands.getInstance().loadedFlags[0] = true;
            if (save) {
               SettingsStore.saveShort(ServerCommands.dataVersion0, "verdataItem");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Only locked entries, those read from a stream, are applied; placeholders from getItem keep
    * their item waiting in itemList.
    */
   public static void updateHeight() {
      for(int index = 0; index < itemList.size(); ++index) {
         EquipItem item = (EquipItem)itemList.get(index);
         Item cached;
         if ((cached = (EquipItem)Item.typeCache.get("" + item.id)).locked) {
            item.setBaseInfo(cached.target, cached.name, cached.description, cached.rank, cached.effect, cached.level, cached.icon, cached.duration, cached.variant);
            item.setBaseInfo(cached.target, cached.name, cached.description, cached.rank, cached.effect, cached.level, cached.icon, cached.duration, cached.variant);
            item.addPlainDetails(item.iTypes, item.iEffects, item.extraTypes);
            // Stepping back keeps the next pending item from being skipped after removal.
            itemList.removeAt(index--);
         }
      }

   }

   public static void loadItem(DataInputStream stream) {
      try {
         short id = stream.readShort();
         String name = stream.readUTF();
         short target = stream.readShort();
         byte level = stream.readByte();
         byte icon = stream.readByte();
         short range = stream.readShort();
         byte variant = stream.readByte();
         EquipItem item;
         (item = create((byte)3, id, name, target, stream.readUTF(), stream.readShort(), (short)0, level, icon, range, variant)).locked = true;
         Item.typeCache.put("" + id, item);
         // Closes the stream after one record, so the caller cannot read further from it.
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
