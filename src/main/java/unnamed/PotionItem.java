/*
 * Potion item type: holds template fields read from the server's potion data, builds the action
 * lists that inventory, clan, chest and shop screens show for a potion, and sends the use request.
 * Templates live in effectCache, keyed by the id's decimal string. getPotion stores an unlocked
 * placeholder there and asks the server for the template; loadPotion or loadPotions later replace
 * that entry with a locked, filled one. updatePotions then copies filled templates into the
 * entries of potionList. setDetails and setStats together fill an instance, and setStats reads
 * flags, which onSelect writes.
 */
package unnamed;

import java.io.DataInputStream;

public final class PotionItem extends Item {

	/**
	 * Potions whose template may still be missing; updatePotions fills each entry and removes it
	 * once effectCache holds a locked template with the same id.
	 */
	public static VectorList potionList = new VectorList("Potion.vecPotionDonotData");  
	
	/**
	 * Sets kind to 4 whatever kind is passed; the remaining fields wait for setDetails and
	 * setStats.
	 */
	public PotionItem(byte kind, short id, short subId, boolean isPotion) {
		this.kind = 4;
		this.id = id;
		this.subId = subId;
		this.plainMode = isPotion;
	}

	public PotionItem(byte kind, short id, short subId) {
		super(kind, id, subId);
		context = null;
	}

	
	/**
	 * Copies the template fields and derives label and icon. Example: name Heal with effect 5
	 * gives the label Heal +5, while an effect of 0 or less gives just Heal. Groups 1 and 5 get
	 * icon 6, groups 2 and 6 get icon 4, and any other group keeps its current icon.
	 */
	public final void setDetails(short target, String name, short effect, String detail, String description, byte group, int turns, short rank, int extra) {
		this.target = target;
		this.name = name;
		this.effect = effect;
		this.detail = detail;
		this.description = description;
		this.group = group;
		this.turns = turns;
		this.rank = rank;
		this.extra = extra;
		this.label = new StringBuffer(String.valueOf(name)).append((this.effect > (short) 0) ? new StringBuffer(" +").append(this.effect).toString() : "").toString();
		if (PotionItem.getStatusName(this.group)) {
			this.icon = 6;
		} else if (PotionItem.isEquipType(this.group)) {
			this.icon = 4;
		}

	}

	/**
	 * Attack and defense are narrowed to short, so larger values wrap. hidden follows flags as it
	 * is when this runs: 0 gives true, and 10, which onSelect sets for a bonus slot, gives false.
	 */
	public final void setStats(short count, int attack, int defense, int bonus) {
		this.count = count;
		this.attack = (short) attack;
		this.defense = (short) defense;
		this.bonus = bonus;
		if (this.flags == 0) {
			this.hidden = true;
		} else {
			this.hidden = false;
		}
	}

	/**
	 * The effect argument is not handed on; 0 goes to setDetails, so the label is the bare name,
	 * and subId is 0.
	 */
	private static PotionItem createPotion(byte kind, short id, short target, String name, short effect, String detail, String description, byte group, int turns, short rank, int extra) {
		PotionItem potion = new PotionItem((byte) 4, id, (short) 0);
		potion.setDetails(target, name, (short) 0, detail, description, group, turns, rank, extra);
		return potion;
	}
	
	/**
	 * Placeholder holding only the id, used by getPotion until the server's template arrives.
	 */
	private PotionItem(short id) {

		this.id = id;

	}

	/**
	 * A miss caches the placeholder before sending the type 1 template request, so repeat calls
	 * before the reply return that same object and send no second request. Example: id 12 is
	 * looked up under the key "12".
	 */
	public static PotionItem getPotion(short id) {
		PotionItem potion = (PotionItem) effectCache.get(new StringBuffer().append(id).toString());
		if (potion == null) {
			potion = new PotionItem(id);
			effectCache.put(new StringBuffer().append(id).toString(), potion);
			// 1 = potions
			ServerCommands.getInstance().sendGetTemplate((byte) 1, id);
		}
		return potion;
	}

	/**
	 * Screen code l picks the buttons: 0 uses the inventory tab's, 1 and 2 the clan tab's, 4 the
	 * chest's, 5 sell only; any other code gives an empty list.
	 */
	public final VectorList getSlots(byte l) {
		VectorList inv = new VectorList("potion getActionInven");
		
		if (l == 0) {
			Cooldown c = Cooldown.getCooldown(this.id);
			// The use button appears only while this potion's cooldown reports ready.
			if (c.isReady()) {
				inv.add(GameCanvas.tabInventory.potionButton);
			}
			// Groups 1, 5, 2 and 6 get slot add or remove chosen by dirty, and auto-potion set or
			// remove chosen by hasBonusSlot. Other groups get chat-sell instead, but only at map
			// level 10 or more and while hidden is true.
			if ((getStatusName(this.group)) || (isEquipType(this.group))) {
				if (!this.dirty) {
					inv.add(GameCanvas.tabInventory.slotAddButton);
				} else {
					inv.add(GameCanvas.tabInventory.slotRemoveButton);
				}
				if (!this.hasBonusSlot) {
					inv.add(GameCanvas.tabInventory.autoPotionSetButton);
				} else {
					inv.add(GameCanvas.tabInventory.autoPotionRemoveButton);
				}
			} else if ((GameScreen2.currentMap.level >= 10) && (this.hidden)) {
				inv.add(GameCanvas.tabInventory.chatSellButton);
			}
			inv.add(GameCanvas.tabInventory.sellButton);
		} else if (l == 2) {
			inv.add(GameCanvas.tabClanInventory.actionButton);
		} else if (l == 1) {
			inv.add(GameCanvas.tabClanInventory.actionButton);
			inv.add(GameCanvas.tabClanInventory.useButton);
		} else if (l == 4) {
			inv.add(GameCanvas.tabChest.chestTakeButton);
		} else if (l == 5) {
			inv.add(GameCanvas.tabInventory.sellButton);
		}

		return inv;
	}

	/**
	 * Code 3 gives the shop panel's close button, any other code the buy button; ShopTab asks with
	 * mode 2, so a shop potion shows buy.
	 */
	public final VectorList getList(byte l) {
		VectorList inv;
		(inv = new VectorList("potion getActionShop")).add(l == 3 ? ShopPanel.closeButton4 : ShopTab.buyButton);
		return inv;
	}

	/**
	 * After the base cell, a potion with a bonus slot gets a bar 2 pixels high, inset 1 pixel from
	 * the cell's top left and w - 2 wide.
	 */
	public final void draw(ScaledGraphics g, int l, int l2, int w, boolean bl, boolean bl2) {
		super.draw(g, l, l2, w, bl, bl2);
		if (this.hasBonusSlot) {
			drawSegments(l + 1, l2 + 1, w - 2, 2, 0, g);
		}
	}

	/**
	 * Any exception prints its trace and leaves the result null, so callers must accept null.
	 */
	public final StateTimer getSprite() {
		StateTimer sDrawing = null;

		try {
			if (this.context == null) {
				sDrawing = ResourceLoader.load((byte) 2, this.target, ResourceLoader.iconCache);
			} else {
				sDrawing = new StateTimer(this.context);
			}
		} catch (Exception ioex) {
			ioex.printStackTrace();
		}

		return sDrawing;
	}

	/**
	 * A null reader requests the whole potion data set (type 1) instead of parsing. Otherwise it
	 * reads a short count and that many records: id short, name, detail and description as UTF
	 * strings, target short, group byte, turns int, rank short, extra int. Each record becomes a
	 * locked template in effectCache, replacing any placeholder. An exception is dropped silently
	 * and leaves loadedFlags[1] unset; when v is true, dataVersion1 is saved under verdataPotion.
	 */
	public static void loadPotions(DataInputStream reader, boolean v) {
		if (reader == null) {
			ServerCommands.getInstance().sendGetData((byte) 1);
		} else {
			try {
				short pCount = reader.readShort();
				for (int i = 0; i < pCount; i = (short) (i + 1)) {
					short itemID = reader.readShort();
					// read pot name
					String potnName = reader.readUTF();
					// pot detail
					String potnDetail = reader.readUTF();
					// pot description
					String potnDescription = reader.readUTF();

					short target = reader.readShort();

					short eff = 0;

					// Java evaluates arguments left to right, so these four reads keep the wire
					// order of group, turns, rank and extra; moving them into locals must keep
					// that order.
					PotionItem p = createPotion((byte) 4, itemID, target, potnName, eff, potnDetail, potnDescription, reader.readByte(), reader.readInt(), reader.readShort(), reader.readInt());

					p.locked = true;
					effectCache.put(new StringBuffer().append(itemID).toString(), p);
				}
				ServerCommands.getInstance().loadedFlags[1] = true;
				if (v) {
					SettingsStore.saveShort(ServerCommands.dataVersion1, "verdataPotion");
				}
			} catch (Exception e) {
			}
		}
	}



	/**
	 * Groups 1 and 5: onSelect refuses them at full HP.
	 */
	public static boolean getStatusName(byte g) {
		return (g == 1) || (g == 5);
	}

	/**
	 * Groups 2 and 6: onSelect refuses them at full MP.
	 */
	public static boolean isEquipType(byte g) {
		return (g == 2) || (g == 6);
	}

	/**
	 * Groups 11 to 14 make onSelect ask for a target item instead of using the potion at once.
	 */
	public static boolean isSpecialType(byte g) {
		return (g == 14) || (g == 11) || (g == 12) || (g == 13);
	}

	/**
	 * Special groups open a list of matching items, or show a no-target message when none match.
	 * Other groups go on only if animState is not 4, or the group is neither an HP nor an MP kind.
	 * Then the cooldown must be ready, the matching bar must not be full and count must be
	 * positive. flags becomes 10 with a bonus slot and 0 otherwise; it goes to setAutoHpBuff
	 * before the use request carries li and subId.
	 */
	public final void onSelect(byte li) {
		if (isSpecialType(this.group)) {

			VectorList InventoryItems = new VectorList();
			InventoryItems = getMatchingItems();

			if (InventoryItems.size() > 0) {
				GameCanvas.itemListPanel.init(GameCanvas.currentScreen, (byte) 0, this, Strings.selectTitle, InventoryItems);
			} else {
				GameCanvas.speechBubble.showText(Strings.noTargetMessage, GameCanvas.currentScreen == GameCanvas.gameWorld && GameScreen2.currentMap != null ? GameScreen2.currentMap : null, false);
			}
		} else {

			// Messages are given the current map's player only while the game world is the current
			// screen, otherwise null.
			Player p = GameCanvas.currentScreen == GameCanvas.gameWorld && GameScreen2.currentMap != null ? GameScreen2.currentMap : null;
			if ((GameScreen2.currentMap.animState != 4) || ((!PotionItem.getStatusName(this.group)) && (!PotionItem.isEquipType(this.group)))) {
				Cooldown c = Cooldown.getCooldown(this.id);
				if (c.isReady()) { if ((getStatusName(this.group)) && (GameScreen2.currentMap.hpTarget == GameScreen2.currentMap.hpMax)) {
						GameCanvas.speechBubble.showText(Strings.fullHpMessage, p, false);
						return;
					}
					if ((isEquipType(this.group)) && (GameScreen2.currentMap.mpTarget == GameScreen2.currentMap.mpMax)) {
						GameCanvas.speechBubble.showText(Strings.fullMpMessage, p, false);
						return;
					}
					if (this.count <= 0) {
						return;
					}
					this.flags = 0;
					if (this.hasBonusSlot) {
						this.flags = 10;
					}
					Player.setAutoHpBuff(this.id, this.flags);
					ServerCommands.getInstance().sendUsePotion(li, this.subId);
				}
			}
		}
	}

	/**
	 * Resolved entries get the template copied and their own stats reapplied, so label, icon and
	 * hidden are recomputed. Each is then removed and i stepped back, so the entry shifted into
	 * slot i is not skipped. Entries whose template is still unlocked stay for a later call; every
	 * listed id needs an effectCache entry.
	 */
	public static void updatePotions() {
		for (int i = 0; i < (potionList.size()); i++) {
			PotionItem p = (PotionItem) (potionList.get(i));
			Item ne = (PotionItem) effectCache.get(new StringBuffer().append(p.id).toString());

			if (ne.locked) {
				p.setDetails(ne.target, ne.name, ne.effect, ne.detail, ne.description, ne.group, ne.turns, ne.rank, ne.extra);
				p.setStats(p.count, p.attack, p.defense, p.bonus);
				potionList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Reads one record in the layout loadPotions uses, without the leading count, and closes the
	 * reader. A read error prints the trace and stores nothing.
	 */
	public static void loadPotion(DataInputStream reader) {
		try {
			short itemID = reader.readShort();
			// read pot name
			String potnName = reader.readUTF();
			// pot detail
			String potnDetail = reader.readUTF();
			// pot description
			String potnDescription = reader.readUTF();

			short target = reader.readShort();

			short eff = 0;
			byte group = reader.readByte();

			PotionItem p = createPotion((byte) 4, itemID, target, potnName, eff, potnDetail, potnDescription, group, reader.readInt(), reader.readShort(), reader.readInt());

			p.locked = true;
			effectCache.put(new StringBuffer().append(itemID).toString(), p);

			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
