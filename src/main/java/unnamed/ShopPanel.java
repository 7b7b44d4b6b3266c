/*
 * Shows a stall's item list for the map object whose id is passed in, using that object's
 * chatSells list and chat line. When the id is the current player's own, the panel shows the
 * player's gold and offers take-back, start, stop, command and chat buttons; otherwise it offers
 * to buy the selected item. Selection moves by direction keys or taps. refreshItems keeps the
 * selected row in view and rebuilds the buttons through buildCommands and onDetach, while update
 * scrolls overlong item and chat text sideways as marquees.
 */
package unnamed;

import com.team.supertictactoe.Config;

/**
 * Panel listing the items a player offers for sale.
 */
public final class ShopPanel extends ListMenu {
	private Item selectedItem;
	private VectorList items;
	private VectorList cmdItems;
	public static Button shopButton;
	private static Button buyButton;
	private static Button sellButton;
	private static Button cmdButton;
	public static Button closeButton4;
	private static Button chatButton;
	
	private ScrollPane scroll;
	private int itemWidth;
	/**
	 * Height of one list row, set to 23 pixels.
	 */
	private int rowHeight;
	private int marginTop;
	/**
	 * Used as the height of the header strip above the list; the list, its clip and its scroll
	 * pane all start this far below contentY.
	 */
	private int marginLeft;
	/**
	 * Passed to the item's getSlots or getList to choose which commands it offers.
	 */
	private byte layoutMode;
	private MapObject owner;

	/**
	 * Marquee state for the selected row. hoverFrames counts the pause at full shift, scrollOffset
	 * is the leftward pixel shift (0 or less), and resetAt is the time before which scrolling
	 * waits.
	 */
	private int hoverFrames;
	private int scrollOffset;
	private long resetAt;

	/**
	 * The same marquee state as above, used for the owner's chat line in the header.
	 */
	private int chatScroll;
	private int chatOffset;
	private long chatResetAt;
	
	/**
	 * selection keeps ownerId and is compared with the current player's id to decide whether this
	 * is the player's own shop.
	 */
	public ShopPanel(String title, int ownerId) {
		super();
		this.items = new VectorList("vecShop");
		this.cmdItems = new VectorList("vecCmd");
		this.owner = new MapObject();
		
		this.holdState = 7;
		this.layoutMode = 3;
		this.title = title;
		this.selection = ownerId;
		
		MapObject sprite;
		// items becomes the owner's chatSells list itself, not a copy; when no owner is found, an
		// empty list is used so the size checks below always have a list.
		this.items = ((sprite = MapObject.findObject(ownerId, (byte) 0)) != null ? sprite.chatSells : null);
		if (this.items == null) {
			this.items = new VectorList();
		}

		this.owner = GameScreen2.findSpriteByIdAndType(ownerId, 0);
		// A slot of -1 means that no row is selected.
		this.slot = -1;
		
		this.rowHeight = 23;
		this.itemWidth = GameImage.getScaledWidth(WidgetRenderer.sprites[4].image);
		this.marginTop = 0;
		this.marginLeft = 20;
		this.selectedItem = (Item) this.items.get(this.slot);
		this.layoutScroll();
		this.resetTimer();
	}

	private void layoutScroll() {
		// Scrolling covers the rows that do not fit below the header. For example, 10 items * 23 -
		// 150 + 20 gives a range of 100.
		int scrollRange = this.items.size() * this.rowHeight - contentHeight + this.marginLeft;
		this.scroll = new ScrollPane(contentX, contentY + this.marginLeft, contentWidth,
				contentHeight - this.marginLeft, 0, 0, scrollRange, true);
	}

	/**
	 * Rebuilds the selection, the buttons and the scroll range, since the owner's list may have
	 * changed size.
	 */
	public final void resetTimer() {
		super.resetTimer();
		this.cmdItems.clear();
		this.resetState();
		this.refreshItems(true);
		this.onDetach(this.buildCommands());
		this.items.size();
		this.layoutScroll();
	}

	/**
	 * Restarts the selected row's marquee from no shift and keeps it still for 2000 units of
	 * lastTickTime.
	 */
	public final void onUpdate() {
		this.scrollOffset = 0;
		this.hoverFrames = 0;
		this.resetAt = GameCanvas.lastTickTime + 2000L;
	}

	public final void render(ScaledGraphics g) {
		int goldWidth = 0;
		int textY = contentY + 2;
		
		// Gold is shown only in the player's own shop, aligned to the right edge; its width is
		// later taken off the chat clip so the two do not overlap.
		if (this.selection == GameScreen2.currentMap.id) {
			goldWidth = WidgetRenderer.labelTiles.frameWidth + Font.boldFont.stringWidth("" + GameScreen2.currentMap.gold);
			int goldX = contentX + contentWidth - 2 - goldWidth;
			WidgetRenderer.drawLabelWithIcon(g, "" + GameScreen2.currentMap.gold, goldX, textY, 0);
		}

		if (!this.owner.pendingChat.equals("")) {
			int labelWidth = Font.font.stringWidth(Strings.chatLabel + ": ");
			Font.font.drawString(g, Strings.chatLabel + ": ", contentX + 2, textY, 0);
			// The clip confines the chat text to the header strip after the label, so a shifted
			// marquee line stays out of the label and the gold.
			g.setClip(contentX + labelWidth, contentY, contentWidth - goldWidth - 5 - labelWidth,
					this.marginLeft);
			Font.font.drawString(g, this.owner.pendingChat, contentX + 2 + labelWidth + this.chatOffset, textY, 0);
		}

		if (this.items.size() <= 0) {
			Font.titleFont.drawString(g, Strings.emptyText, contentX + 2, textY + 15, 0);
		}

		g.setClip(contentX, contentY + this.marginLeft, contentWidth,
				contentHeight - this.marginLeft);
		// Rows are drawn in list coordinates and moved up by the scroll position, all inside the
		// clip below the header.
		g.translate(0, -this.scroll.curPos);
		if (this.slot >= 0 && this.items.size() > 0) {
			g.setColor(-12698050);
			g.fillRect(contentX + 1, contentY + this.marginLeft + this.slot
					* this.rowHeight, contentWidth, this.rowHeight);
		}

		for (int i = 0; i < this.items.size(); ++i) {
			Item item;
			if ((item = (Item) this.items.get(i)) != null) {
				int x = contentX + 2;
				int y = contentY + this.marginLeft + 2 + i * this.rowHeight + 1;
				int shift = 0;
				if (this.slot == i) {
					shift = this.scrollOffset;
				}

				// The shifted text is drawn before the icon column is filled again, so marquee
				// text that scrolls left is hidden behind the icon.
				item.drawStack(g, x + this.itemWidth + shift, y - 2, 0);
				if (this.slot == i) {
					g.setColor(-12698050);
					g.fillRect(contentX + 1, contentY + this.marginLeft + this.slot
							* this.rowHeight, this.itemWidth + 2, this.rowHeight);
				}

				item.draw(g, x, y, this.itemWidth, true, true);
				g.drawRegion(WidgetRenderer.sprites[4], 0, 0,
						GameImage.getScaledWidth(WidgetRenderer.sprites[4].image),
						GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, x,
						y, 0);
				int labelX = x + this.itemWidth;
				// The bonus label sits at the bottom of the icon cell, 3 pixels below the icon's
				// lower edge minus one bold line.
				int labelY = y + this.itemWidth - Font.boldFont.getHeight() + 3;
				WidgetRenderer.drawLabelWithIcon(g, item.bonus + "", labelX, labelY, 0);
				if (this.slot == i) {
					g.drawImage(WidgetRenderer.tabSprite, x, y, 0);
				}
			}
		}

		drawDetail(g, this.selectedItem, null, innerX, innerY);
		GameCanvas.resetGraphics(g);
		super.render(g);
		// Command buttons are painted here only on pointer devices and only while no dialog is
		// open.
		if (GameCanvas.hasPointerEvents && this.cmdItems != null
				&& GameCanvas.isNoDialogOpen()) {
			for (int i = 0; i < this.cmdItems.size(); ++i) {
				Button button;
				(button = (Button) this.cmdItems.get(i)).paint(g, button.posX, button.posY);
			}

			return;
		}

	}

	public final void onRefresh() {
		super.onRefresh();
		// Pulls the selection back when the list has shrunk: with 4 items, slot 5 becomes 3, and
		// an empty list gives -1.
		if (this.slot >= this.items.size()) {
			this.slot = this.items.size() - 1;
		}

		this.refreshItems(true);
	}

	public final void update() {
		super.update();
		int previousOffset = this.scroll.curPos;
		this.scroll.stepPhysics();
		// While the list is moving or being touched the selection state is reset; otherwise
		// tickIdle runs for a selected item.
		if (this.scroll.curPos != previousOffset || this.scroll.touching) {
			this.resetState();
		} else if (this.selectedItem != null) {
			this.tickIdle();
		}

		if (this.selectedItem != null) {
			this.scrollTooltip(this.selectedItem.height, innerHeight - GameCanvas.lineHeight - 5);
			this.scrollTitle(this.selectedItem);
			int textWidth;
			// Scroll the selected item's text when it is wider than the row
			if ((textWidth = this.selectedItem.slotCount
					* (WidgetRenderer.topTiles.frameWidth - 1)
					+ WidgetRenderer.getFont(this.selectedItem.icon, 1).stringWidth(
							this.selectedItem.label) + 5) > contentWidth - this.itemWidth) {
				// For example, text 150 pixels wide in a 120-pixel column gives an overflow of 30.
				// The shift then drops by 1 per update until it reaches -30, but only after
				// resetAt has passed.
				int overflow = GameUtils.abs(textWidth
						- (contentWidth - this.itemWidth));
				if (GameUtils.abs(this.scrollOffset) < overflow) {
					if (this.resetAt - GameCanvas.lastTickTime < 0L) {
						--this.scrollOffset;
					}
				} else {
					++this.hoverFrames;
					// After more than 40 further updates at full shift, onUpdate sends the text
					// back to the start with a 2000 delay.
					if (this.hoverFrames > 40) {
						this.onUpdate();
					}
				}
			}
		}

		if (!this.owner.pendingChat.equals("")) {
			// Reserves room for the gold label, a fixed prefix and 7 pixels; the chat marquee then
			// follows the same 40-update pause and 2000 delay as the item text.
			int reserved = WidgetRenderer.labelTiles.frameWidth
					+ Font.boldFont.stringWidth("" + GameScreen2.currentMap.gold)
					+ Font.font.stringWidth("Rao: ") + 7;
			int chatWidth;
			// Scroll the owner's chat line when it does not fit
			if ((chatWidth = Font.font.stringWidth(this.owner.pendingChat)) > contentWidth - reserved) {
				int overflow = GameUtils.abs(chatWidth
						- (contentWidth - reserved));
				if (GameUtils.abs(this.chatOffset) < overflow) {
					if (this.chatResetAt - GameCanvas.lastTickTime < 0L) {
						--this.chatOffset;
					}
				} else {
					++this.chatScroll;
					if (this.chatScroll > 40) {
						this.chatOffset = 0;
						this.chatScroll = 0;
						this.chatResetAt = GameCanvas.lastTickTime + 2000L;
					}
				}
			}
		}

		// Scrolling to within 5 pixels of the end clears the marked flag.
		if (this.scroll.curPos > this.scroll.maxPos - 5 && this.marked) {
			this.marked = false;
		}

	}

	public final void processInput() {
		super.processInput();
		boolean changed = false;
		// Keys move the selection only while the current screen state is 1. Direction 2 sets the
		// state back to 0 instead of moving.
		if (MainScreen.isStateForCurrent((byte) 1)) {
			if (GameCanvas.isDirectionPressed(2)) {
				MainScreen.setStateForCurrent((byte) 0);
				GameCanvas.clearDirectionKey(2);
				changed = true;
			} else if (GameCanvas.isDirectionPressed(1)) {
				--this.slot;
				if (this.slot < 0) {
					this.slot = 0;
				}

				changed = true;
				GameCanvas.clearDirectionKey(1);
			} else if (GameCanvas.isDirectionPressed(3)) {
				++this.slot;
				// Clamped to the last row; with an empty list this gives -1.
				if (this.slot > this.items.size() - 1) {
					this.slot = this.items.size() - 1;
				}

				changed = true;
				GameCanvas.clearDirectionKey(3);
			}

			if (changed) {
				this.refreshItems(true);
			}
		}

	}

	private void refreshItems(boolean fromKeys) {
		this.resetState();
		this.onDetach((VectorList) null);
		// rowTop is measured from the top of the list area. For example, slot 6 gives 20 + 138 =
		// 158, which is past 150 + 0 - 23 = 127 with contentHeight 150 and no scroll, so the pane
		// jumps to 138.
		int rowTop = this.marginLeft + this.slot * this.rowHeight;
		boolean offScreen = rowTop > contentHeight + this.scroll.curPos - this.rowHeight
				|| rowTop - this.marginLeft < this.scroll.curPos;
		if (offScreen) {
			this.scroll.setPosition(this.slot * this.rowHeight);
		}

		this.selectedItem = (Item) this.items.get(this.slot);
		// Commands are rebuilt only when a row is selected; the call above has already cleared
		// them.
		if (this.slot >= 0) {
			this.onDetach(this.buildCommands());
		}

	}

	/**
	 * Clears the soft-key panels and buttons, and a null menu leaves none. When the menu holds
	 * more commands than scale, pointer devices show only the single overlay button and key
	 * devices put it on the bottom panel.
	 */
	public final void onDetach(VectorList menu) {
		this.topPanel = null;
		this.bottomPanel = null;
		this.cmdItems.clear();
		if (menu == null) {
			return;
		} else {
			if (menu.size() > scale) {
				if (GameCanvas.hasPointerEvents) {
					this.overlay = drawAligned(boxX, boxY, boxWidth, boxHeight, innerWidth,
							this.overlay, 1, scale, 1);
					this.cmdItems.add(this.overlay);
				} else {
					this.bottomPanel = this.overlay;
				}
			} else {
				// cmdItems now refers to the given list itself, so the clear() at the start of the
				// next call empties that list too.
				this.cmdItems = menu;

				for (int i = 0; i < this.cmdItems.size(); ++i) {
					Button button;
					if ((button = (Button) menu.get(i)) != null) {
						if (GameCanvas.hasPointerEvents) {
							drawAligned(boxX, boxY, boxWidth, boxHeight, innerWidth, button, i,
									scale, this.cmdItems.size());
						} else {
							// Without a pointer, the first three commands go to the top, bottom
							// and middle soft-key panels, and later ones get no panel.
							if (i == 0) {
								this.topPanel = button;
							}

							if (i == 1) {
								this.bottomPanel = button;
							}

							if (i == 2) {
								this.midPanel = button;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Builds the commands for the current slot and also refreshes selectedItem from it. While the
	 * player's autoSpeech flag is set, the only command is sellButton.
	 */
	private VectorList buildCommands() {
		VectorList commands = new VectorList();
		if (GameCanvas.currentScreen != null) {
			if (GameScreen2.currentMap != null) {
				if (GameScreen2.currentMap.autoSpeech) {
					commands.add(sellButton);
				} else {
					Item item;
					if ((item = (Item) this.items.get(this.slot)) != null) {
						this.selectedItem = item;
					} else {
						this.selectedItem = null;
					}

					// In the player's own shop, buyButton is offered only when items exist, and
					// cmdButton only when gold is positive.
					if (this.selection == GameScreen2.currentMap.id) {
						if (this.items.size() > 0) {
							commands.add(buyButton);
						}

						if (this.selectedItem != null) {
							this.scrollToRow(this.selectedItem.height, 2);
							commands.addAll(this.selectedItem.getSlots(this.layoutMode));
						}

						if (GameScreen2.currentMap.gold > 0) {
							commands.add(cmdButton);
						}

						commands.add(chatButton);
					} else if (this.selectedItem != null) {
						this.scrollToRow(this.selectedItem.height, 2);
						commands = this.selectedItem.getList(this.layoutMode);
					}
				}
			}

			// The list view is reset to the top whenever a screen is present.
			this.listView.curPos = 0;
		}

		return commands;
	}

	public final void updatePanels() {
		if (GameCanvas.isPointerIn(contentX, 0, contentWidth, Config.screenHeight, 0)) {
			this.scroll.updateTouch();
		}

		if (GameCanvas.isReleasedIn(contentX, contentY + this.marginLeft, contentWidth,
				contentHeight, 0)) {
			// Maps the release point to a row. For example, a pointer at contentY + 70 with no
			// scroll gives (70 - 20) / 23 = 2.
			int row = (GameCanvas.pointerY[0] - contentY - this.marginLeft + this.scroll.curPos)
					/ this.rowHeight;
			int count = this.items.size();
			if (row >= 0 && row < count) {
				if (row != this.slot) {
					this.slot = row;
				}

				// Tapping a row also moves the screen state to 1, so the direction keys then act
				// on this list.
				if (!MainScreen.isStateForCurrent((byte) 1)) {
					MainScreen.setStateForCurrent((byte) 1);
				}

				this.refreshItems(false);
			}
		}

		if (this.cmdItems != null) {
			for (int i = 0; i < this.cmdItems.size(); ++i) {
				Button button;
				if ((button = (Button) this.cmdItems.get(i)) != null) {
					button.update();
				}
			}
		}

		super.updatePanels();
	}

	public final void onDismiss() {
		super.onDismiss();
		if (this.selectedItem != null) {
			this.scrollToRow(this.selectedItem.height, 2);
		}

		// The anchor column is offset by the icon width plus one and a half iconWidth. The row
		// step here is itemWidth + padding rather than rowHeight, with the tab sprite's height and
		// the icon size added below it.
		int x = contentX + padding + this.itemWidth;
		int y = contentY + padding + this.slot * (this.itemWidth + padding);
		this.setPosition(x + iconWidth + iconWidth / 2, y + GameImage
				.getScaledHeight(WidgetRenderer.tabSprite.image) - 5
				+ GameImage.getScaledWidth(WidgetRenderer.sprites[4].image) + this.itemWidth / 2);
	}

	/**
	 * The ids given here are the cases handled in onPointerPress. Another player's shop gets only
	 * closeButton4, with id 6.
	 */
	public final void initButtons() {
        if (GameScreen2.currentMap != null) {
            if (this.selection != GameScreen2.currentMap.id) {
                closeButton4 = new Button(Strings.buyLabel, 6, this);
                return;
            }
            shopButton = new Button(Strings.takeBackLabel, 2, this);
            buyButton = new Button(Strings.startSellLabel, 3, this);
            sellButton = new Button(Strings.stopSellLabel, 4, this);
            cmdButton = new Button(Strings.cmdLabel, 5, this);
            chatButton = new Button(Strings.chatLabel, 7, this);
        }
    }
	
	public final void onPointerPress(int id, int item) {
        switch (id) {
            case 1: //Main menu option
                VectorList cmds;
                // The same command list as the buttons opens in the popup menu.
                if ((cmds = buildCommands()) != null) {
                    GameCanvas.popupMenu.open(cmds, 2, Strings.menuTitle, true);
                }
                break;
            case 2: //remove selected item from sale
                if (selectedItem == null) {
                    return;
                }
                ServerCommands.getInstance().sendChatSellRemove(selectedItem.kind, selectedItem.subId);
                break;
            case 3: { //start selling
                // Returns only when there are no items and autoSpeech is set; with no items and
                // autoSpeech clear, the no-target message is shown instead.
                if (items.size() <= 0 && GameScreen2.currentMap.autoSpeech) {
                    return;
                }
                Player target = null;
                if (GameCanvas.currentScreen == GameCanvas.gameWorld && GameScreen2.currentMap != null) {
                    target = GameScreen2.currentMap;
                }
                boolean shouldOpenInput;
                if (items.size() > 0) {
                    VectorList nearby = GameScreen2.currentMap.findNearby(50);
                    shouldOpenInput = true;
                    for (int i = 0; i < nearby.size(); i++) {
                        MapObject obj;
                        if ((obj = (MapObject) nearby.get(i)) != null) {
                            // When any object within 50 has a guild icon or its own autoSpeech
                            // set, that object says a random message and no start request is sent.
                            if (obj.guildIconType != -1
                                    || obj.autoSpeech) {
                                scrollbar.update();
                                obj.pendingSpeech = Strings.randomMessages[GameUtils
                                        .randomInt(Strings.randomMessages.length)];
                                shouldOpenInput = false;
                                break;
                            }
                        }
                    }
                } else {
                    GameCanvas.speechBubble.showText(Strings.noTargetMessage, target, false);
                    shouldOpenInput = false;
                }

                if (shouldOpenInput) {
                    // The request carries the current player's pending chat text.
                    ServerCommands.getInstance().sendChatSellStart(GameScreen2.currentMap.pendingChat);
                }
                break;
            }
            case 4: //Overpower
                if (GameScreen2.currentMap.autoSpeech) {
                    ServerCommands.getInstance().sendChatSellEnd();
                }
                break;
            case 5: //stop selling
                // Returns without sending when the player's gold is zero or less.
                if (GameScreen2.currentMap.gold <= 0) {
                    return;
                }
                ServerCommands.getInstance().sendChatSellEnd();
                break;
            case 6: //Buy
                if (selectedItem == null) {
                    return;
                }
                ServerCommands.getInstance().sendChatSellBuy(selection, selectedItem.kind, selectedItem.subId);
                break;
            case 7: { //chat
                // Opens an input dialog titled with the chat label, using a new button that copies
                // the auto-chat button's text and command id.
                Button button = new Button(InputDialog.autoChatButton.text, InputDialog.autoChatButton.commandId);
                GameCanvas.overlayDialog = GameCanvas.createDialog(Strings.advertText, button, false, Strings.chatLabel, 50);
                break;
            }
            default:
                break;
        }

        // Reached only when the case above did not return early.
        super.onPointerPress(id, item);
    }
}
