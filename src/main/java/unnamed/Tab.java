package unnamed;

/**
 * Item list tab whose item list and actions depend on its mode.
 */
public final class Tab extends ItemGrid {
	public Button useButton;
	public Button actionButton;
	public Button potionButton;
	public Button sellButton;
	public Button autoPotionSetButton;
	public Button autoPotionRemoveButton;
	public Button slotAddButton;
	public Button slotRemoveButton;
	public Button describeButton;
	public Button chestPutButton;
	public Button chestTakeButton;
	public Button chatSellButton;
	/**
	 * The amount menu offers each of these amounts that does not exceed the item's count, plus the
	 * whole count. The entry at index 1 is also the threshold for showing the menu: a count of 50
	 * gives the buttons 1, 10 and 50.
	 */
	private int[] sellAmounts = new int[]{1, 10, 999};

	public Tab(String name, VectorList items, byte mode) {
		super(name, items, Player.maxHpBase);
		this.displayMode = 1;
		this.mode = mode;
		this.columnCount = 6;
		// Mode 4 shows the chest, laid out in 9 columns instead of 6.
		if (this.mode == 4) {
			this.columnCount = 9;
		}

	}

	/**
	 * When the item screen is the current screen, clears the markers of every
	 * item in the list this tab shows (clan inventory for mode 1, chest for
	 * mode 4, inventory otherwise), then runs the base handler.
	 */
	public final void onEnter() {
		int i;
		Item item;
		if (GameCanvas.currentScreen == GameCanvas.tabScreen) {
			if (this.mode == 1) {
				for(i = 0; i < Player.clanInventory.size(); ++i) {
					if ((item = (Item)Player.clanInventory.get(i)) != null) {
						item.removeMarkers();
					}
				}
			} else if (this.mode == 4) {
				for(i = 0; i < Player.chest.size(); ++i) {
					if ((item = (Item)Player.chest.get(i)) != null) {
						item.removeMarkers();
					}
				}
			} else {
				for(i = 0; i < Player.inventory.size(); ++i) {
					if ((item = (Item)Player.inventory.get(i)) != null) {
						item.removeMarkers();
					}
				}
			}
		}

		super.onEnter();
	}

	public final void update() {
		super.update();
		// This runs on every update, so the selected item never keeps its markers while shown.
		if (this.selected != null) {
			this.selected.removeMarkers();
		}

	}

	public final VectorList getInstance() {
		if (GameCanvas.currentScreen == null || !MainScreen.isStateForCurrent((byte)1)) {
			return null;
		} else {
			// Retrieve the item at the current logical index
			Item item = (Item)this.shop.get(this.slot);
			// VectorList.get returns null for a slot outside the list, which clears the selection.
			if (item != null) {
				this.selected = item;
			} else {
				this.selected = null;
			}
			VectorList slots = null;
			if (this.selected != null) {
				this.scrollToRow(this.selected.height, 2);
				slots = this.selected.getSlots(this.mode);
				this.infoItems = Item.createInfoList(this.selected);
			}

			// The slot list always starts at its first entry for a newly read item.
			this.listView.curPos = 0;
			return slots;
		}
	}

	public final void refreshView(boolean full) {
		super.refreshView(full);
		// The buttons are rebuilt on every refresh, so earlier instances are replaced.
		this.createButtons();
	}

	public final void createButtons() {
		// Each command number here must match a case in onPointerPress.
		this.useButton = new Button(Strings.useText, 2, this);
		this.potionButton = new Button(Strings.potionText, 6, this);
		this.actionButton = new Button(Strings.actionText, 3, this);
		this.sellButton = new Button(Strings.sellText, 4, this);
		this.autoPotionSetButton = new Button((new StringBuffer()).append(Strings.autoPotionText).append(":").append(Strings.addText).toString(), 7, this);
		this.autoPotionRemoveButton = new Button((new StringBuffer()).append(Strings.autoPotionText).append(":").append(Strings.removeText).toString(), 8, this);
		this.slotAddButton = new Button(Strings.slotAddText, 9, this);
		this.slotRemoveButton = new Button(Strings.slotRemoveText, 10, this);
		this.describeButton = new Button(Strings.describeText, 11, this);
		this.chestPutButton = new Button(Strings.chestPutText, 12, this);
		this.chestTakeButton = new Button(Strings.chestTakeText, 13, this);
		this.chatSellButton = new Button(Strings.shopLabel, 14, this);
	}

	/**
	 * Runs the command of a pressed button on the selected item, then the
	 * base handler. Commands that find no usable item return without the base
	 * handler.
	 * <ul>
	 * <li>2: use the item, or open the use menu for a hidden item whose level matches the map.</li>
	 * <li>3: send the remove request for a hidden item, otherwise open the action menu.</li>
	 * <li>4: sell; items of kind 4 with a count above 10 open an amount menu.</li>
	 * <li>5: sell the chosen amount.</li>
	 * <li>6 to 10: actions for items of kind 4.</li>
	 * <li>11: show the description.</li>
	 * <li>12/13: put into or take out of the chest.</li>
	 * </ul>
	 *
	 * @param command the button's command
	 * @param value the value the button carries
	 */
	public final void onPointerPress(int command, int value) {
		switch (command) {
			case 2: {
				if (this.selected == null) {
					return;
				}

				// Only a hidden item whose level is 1 to 4 and equals the current map's zone gets
				// the use menu. Any other item sends the use request directly.
				if (this.selected.hidden && this.selected.level > 0 && this.selected.level < 5 && this.selected.level == GameScreen2.currentMap.zone) {
					VectorList options = new VectorList();
					options.add(GameCanvas.requestDialog.ninthButton);
					GameCanvas.showOptionPanelWithMenu(Strings.useMenuTitle, this.selected, this.mode, options);
					break;
				}

				ServerCommands.getInstance().sendUseItem(this.mode, this.selected.kind, this.selected.subId);
				break;
			}
			case 3: {
				if (this.selected == null) {
					return;
				}

				if (this.selected.hidden) {
					ServerCommands.getInstance().sendInventoryRemove(this.mode, this.selected.kind, this.selected.subId);
					break;
				}

				VectorList options = new VectorList();
				options.add(GameCanvas.requestDialog.eighthButton);
				GameCanvas.showOptionPanelWithMenu(Strings.actionMenuTitle, this.selected, this.mode, options);
				break;
			}
			case 4: {
				GameCanvas.showTextDialog(Strings.waitText, false);
				if (this.selected != null) {
					if (this.selected.kind == 4) {
						// Only counts above 10 open the amount menu. Ten or fewer sell a single
						// unit straight away.
						if (this.selected.count > this.sellAmounts[1]) {
							short count = this.selected.count;
							VectorList amounts = new VectorList("setCMD_SellItem");

							for(int i = 0; i < this.sellAmounts.length; ++i) {
								if (count >= this.sellAmounts[i]) {
									amounts.add(new Button((new StringBuffer()).append(this.sellAmounts[i]).toString(), 5, this.sellAmounts[i], this));
								}
							}

							// The whole-count button is always added, so a count of exactly 999
							// shows two buttons that both carry 999.
							amounts.add(new Button(Strings.allText, 5, count, this));
							GameCanvas.showPanelDialog((new StringBuffer()).append(Strings.sellTitle).append(" ").append(Strings.quantityText).toString(), amounts);
						} else {
							ServerCommands.getInstance().sendSellPotion(this.mode, this.selected.subId, 1);
							GameCanvas.closeDialog("Tab_Inventory doSellItem 1");
							GameCanvas.showTextDialog(Strings.waitText, false);
						}
					} else {
						ServerCommands.getInstance().sendSellItemRequest(this.mode, this.selected.subId);
						GameCanvas.closeDialog("Tab_Inventory doSellItem 2");
						GameCanvas.showTextDialog(Strings.waitText, false);
					}
				}
				break;
			}
			case 5:
				GameCanvas.showTextDialog(Strings.waitText, false);
				if (this.selected == null) {
					return;
				}

				// value is the amount carried by the button chosen in the amount menu that command
				// 4 builds.
				ServerCommands.getInstance().sendSellPotion(this.mode, this.selected.subId, value);
				GameCanvas.closeDialog("Tab_Inventory commandPointer 5");
				GameCanvas.showTextDialog(Strings.waitText, false);
				break;
			case 6:
				if (this.selected != null && this.selected.kind == 4) {
					this.selected.onSelect(this.mode);
					break;
				}
				return;
			case 7:
				// Commands 7 to 10 do nothing while no map is loaded, and they apply only to items
				// of kind 4.
				if (GameScreen2.currentMap == null) {
					return;
				}

				if (this.selected != null && this.selected.kind == 4) {
					Player.setAutoPotion(this.selected);
					break;
				}
				return;
			case 8:
				if (GameScreen2.currentMap == null) {
					return;
				}

				if (this.selected != null && this.selected.kind == 4) {
					Player.onAutoPotionRemoved(this.selected);
					break;
				}
				return;
			case 9:
				if (GameScreen2.currentMap == null) {
					return;
				}

				if (this.selected != null && this.selected.kind == 4) {
					ItemSlotManager.addItem(this.selected);
					break;
				}
				return;
			case 10:
				if (GameScreen2.currentMap == null) {
					return;
				}

				if (this.selected != null && this.selected.kind == 4) {
					ItemSlotManager.removeItem(this.selected);
					break;
				}
				return;
			case 11:
				if (this.selected == null) {
					return;
				}

				this.selected.showDescription(this.selected.subId);
				break;
			case 12:
				if (this.selected == null) {
					return;
				}

				// The first argument picks the direction: 0 puts the item into the chest and 1
				// takes it out.
				ServerCommands.getInstance().sendPlayerChest((byte)0, this.selected.kind, this.selected.subId);
				break;
			case 13:
				if (this.selected == null) {
					return;
				}

				ServerCommands.getInstance().sendPlayerChest((byte)1, this.selected.kind, this.selected.subId);
				break;
			case 14: // put into the own shop: the price dialog (InputDialog case 2 carries the item id)
				if (this.selected == null) {
					return;
				}

				GameCanvas.overlayDialog = GameCanvas.createDialog(Strings.shopTitle, new Button(InputDialog.sellButton.text, InputDialog.sellButton.commandId, this.selected.subId), true, Strings.sellLabel, 9);
				break;
			default:
				break;
		}

		// Only a break reaches this line. Every return above skips the base handler.
		super.onPointerPress(command, value);
	}
}
