/*
 * Shop tab over an item grid: it owns the four shared shop buttons, returns the selected item's
 * shop actions and turns their presses into server requests. Buying a potion (kind 4) through
 * command 3 first shows an amount menu of 1, 10 and 50, whose buttons come back as command 4 with
 * the amount as parameter. Sell and sell-all open option panels holding RequestDialog's buttons,
 * so RequestDialog handles those presses.
 */
package unnamed;

public final class ShopTab extends ItemGrid {
	private int[] amounts;
	// buttons
	public static Button useButton;
	public static Button buyButton;
	public static Button equipButton;
	public static Button dropButton;

	/**
	 * timer keeps the scroll argument and is the first value of every shop request. Mode 4 offsets
	 * the grid by 40 and restores state slot 5 to the player's shoesId. Each construction replaces
	 * the static buttons, so they belong to the newest tab.
	 */
	public ShopTab(String title, VectorList inv, byte column, byte mode, short scroll) {
		super(title, inv, inv.size());
		this.amounts = new int[]{1, 10, 50};
		this.displayMode = 4;
		this.holdState = 7;
		this.mode = 2;
		this.effectState = mode;
		this.timer = scroll;	
		if (mode == 4) {
			this.scrollOffset = 40;
			ItemGrid.restoreState(5, GameScreen2.currentMap.shoesId);
		}
		this.init();
	}

	// the shop's action buttons: 2 buy equipment, 3 buy potions (amount menu), 5 sell, 6 sell all
	private void init() {
		useButton = new Button(Strings.buyLabel, 2, this);
		buyButton = new Button(Strings.buyLabel, 3, this);
		equipButton = new Button(Strings.buyLabel, 5, this);
		dropButton = new Button(Strings.sellAllTitle, 6, this);
	}

	/**
	 * The base handler runs first. Example: buying a potion gives command 3 and the amount menu;
	 * picking 10 comes back as command 4 with amount 10 and sends sendOpenShopInt(timer, id, 10).
	 */
	public final void onPointerPress(int commandId, int amount) {
		super.onPointerPress(commandId, amount);
		switch (commandId) {
			case 2 :
				GameCanvas.showTextDialog(Strings.emptyShopText, false);
				ServerCommands.getInstance().sendOpenShop(timer, this.selected.id);
				GameCanvas.closeDialog("Tab_Shop commandPointer 2");
				GameCanvas.showTextDialog(Strings.emptyShopText, false);
				break;
			case 4 :
				GameCanvas.showTextDialog(Strings.emptyShopText, false);
				ServerCommands.getInstance().sendOpenShopInt(timer, this.selected.id, amount);
				GameCanvas.closeDialog("Tab_Shop commandPointer 4");
				GameCanvas.showTextDialog(Strings.emptyShopText, false);
				break;
			case 3 :
				this.setCMD_BuyItem();
				break;
			case 6 :
				this.setCMD_SellAll();
				break;
			case 5 :
				this.setCMD_Sell();
				break;
		}
	}

	private void setCMD_BuyItem() {
		if ((this.selected != null) && (this.selected.kind == 4)) {
			VectorList pan = new VectorList("setCMD_BuyItem");
			for (int i1 = 0; i1 < this.amounts.length; i1++) {
				pan.add(new Button(new StringBuffer().append(this.amounts[i1]).toString(), 4, this.amounts[i1], this));
			}
			GameCanvas.showPanelDialog(new StringBuffer(String.valueOf(Strings.buyPrompt)).append(" ").append(Strings.currencyName).toString(), pan);
		}
	}

	private void setCMD_SellAll() {
		VectorList pan;
		(pan = new VectorList()).add(GameCanvas.requestDialog.sixthButton);
		GameCanvas.showOptionPanelWithMenu(Strings.sellAllTitle, this.selected, this.timer, pan);
	}

	private void setCMD_Sell() {
		VectorList pan;
		(pan = new VectorList()).add(GameCanvas.requestDialog.fifthButton);
		GameCanvas.showOptionPanelWithMenu(Strings.buyLabel, this.selected, this.timer, pan);
	}

	/**
	 * Acts only while MainScreen reports state 1, otherwise returns null. With an item in the slot
	 * it selects it, scrolls to its row and returns getList(2), which for a potion is the buy
	 * button. Mode 4 restores slot 5 to the item's duration, or to shoesId when the slot is empty,
	 * and the scroll bar always resets to the top.
	 */
	public final VectorList getInstance() {
		VectorList inv = null;

		if (MainScreen.isStateForCurrent((byte) (1))) {
			Item i;
			if ((i = (Item) this.shop.get(this.slot)) != null) {
				this.selected = i;
				this.scrollToRow(this.selected.slotCount, 2);
				inv = this.selected.getList(this.mode);
				if (this.effectState == 4) {
					ItemGrid.restoreState(5, this.selected.duration);
				}
			} else if (this.effectState == 4) {
				ItemGrid.restoreState(5, GameScreen2.currentMap.shoesId);
			}
			this.scrollBar.curPos = 0;
		}

		return inv;
	}
}
