/*
 * Screen that draws the game world, then a scrollable column of tabs (each a ListMenu) beside the
 * selected tab's own content. A state shared through MainScreen decides where input goes: in state
 * 0, keys and taps move through the tab column; in state 1, they go to the selected tab.
 * selectedIndex is the source of truth. resetTimer copies the matching tab into selectedTab and
 * scrolls the column to it, and render repeats that whenever the two differ. setTabs must run
 * before resetTimer, update or render, since it creates the scroll pane.
 */
package unnamed;

public final class TabScreen extends MainScreen {
    private ScrollPane scrollBar;
    /**
     * When true, the next update clears it, calls onRefresh on the selected tab and closes the
     * open dialog.
     */
    public static boolean needsRefresh = false;
    // the tab screen that was entered last
    public static TabScreen current;
    /**
     * Holds ListMenu objects; selectedIndex indexes into it.
     */
    public VectorList tabs = new VectorList("TabScreen vecTabs");
    public ListMenu selectedTab = null;
    public int selectedIndex = 0;
    public byte tabState = 0;

    /**
     * Scrolls so the selected row, at 15 px per row, sits mid-column: index 10 with a 100 px
     * content height gives position 150 - 50 = 100. It then takes selectedTab from tabs, so
     * callers must set selectedIndex first.
     */
    public final void resetTimer() {
        this.scrollBar.setPosition(this.selectedIndex * 15 - ListMenu.contentHeight / 2);
        this.selectedTab = (ListMenu) this.tabs.get(selectedIndex);
    }

    /**
     * Advances the world every frame, then routes the tick: in state 0 only the tab column
     * scrolls, and otherwise the selected tab updates. While an overlay, a popup menu or an
     * overlay dialog is showing, the tab's state is reset every frame.
     */
    public final void update() {
        GameCanvas.gameWorld.update();
        if (needsRefresh) {
            needsRefresh = false;
            this.selectedTab.onRefresh();
            GameCanvas.closeDialog("TabScreen update");
        }
        if (isStateForCurrent((byte) 0)) {
            this.scrollBar.updateTouch();
        } else if (this.selectedTab != null) {
            this.selectedTab.update();
        }
        if (!GameCanvas.hasPointerEvents) {
            this.midPanel = ListMenu.scrollbar;
        }
        if ((GameCanvas.overlay != null) || (GameCanvas.popupMenu.active) || (GameCanvas.overlayDialog != null)) {
            if (this.selectedTab != null) {
                this.selectedTab.resetState();
            }
        }
        RequestDialog.updateAll(GameCanvas.requestDialog.sellRequests);
    }

    /**
     * An existing selectedTab and selectedIndex are kept, and render later resyncs them to the new
     * list. The scroll extent is the total height of the rows at 15 px each, minus the visible
     * height, plus one: 10 tabs in a 100 px area give 51.
     */
    public final void setTabs(VectorList tabs) {
        this.tabs = tabs;
        if ((selectedTab == null) && (this.tabs.size() > 0)) {
            this.selectedTab = ((ListMenu) this.tabs.get(0));
            this.selectedIndex = 0;
        }
        int h = this.tabs.size() * 15 - ListMenu.contentHeight + 1;
        scrollBar = new ScrollPane(ListMenu.boxX - ListMenu.columnWidth, ListMenu.contentY, ListMenu.columnWidth, ListMenu.contentHeight, 0, 0, h, true);
    }

    /**
     * Draws nothing unless a main screen is active, and stops after the world when an overlay
     * exists but is hidden. Exceptions are printed instead of propagating to the caller.
     */
    public final void render(ScaledGraphics g) {
        try {
            if (!GameCanvas.isInMainScreens()) {
                return;
            }

            // render world
            GameCanvas.gameWorld.render(g);
            // Resyncs when the list or index changed without a resetTimer call, for example after
            // setTabs swaps the list.
            if (this.selectedTab != this.tabs.get(this.selectedIndex)) {
                resetTimer();
            }


            /**
             * HUD
             */
            GameCanvas.resetGraphics(g);


            if ((GameCanvas.overlay != null) && (!GameCanvas.overlay.visible)) {
                return;
            }
            ListMenu.drawList(g, this.tabs, this.selectedIndex, this.scrollBar.curPos);
            super.render(g);
            if (this.selectedTab != null) {
                this.selectedTab.render(g);
                RequestDialog.drawAll(g, GameCanvas.requestDialog.sellRequests);
            }
            super.render(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys go to the base screen first, then to the selected tab's onStep.
     */
    public final void onKeyPressed(int p1) {
        super.onKeyPressed(p1);
        if (this.selectedTab != null) {
            this.selectedTab.onStep(p1);
        }
    }

    /**
     * In state 0, directions 1 and 3 step the selection within the list bounds, and direction 0
     * moves focus into the tab at slot 0; each key is cleared, so one press acts once. In other
     * states the selected tab handles input. The base class processes input last.
     */
    public final void processInput() {
        int oldTab = this.selectedIndex;
        if (isStateForCurrent((byte) 0)) {
            if (GameCanvas.isDirectionPressed(1)) {
                if (selectedIndex > 0) {
                    this.selectedIndex -= 1;
                }
                GameCanvas.clearDirectionKey(1);
            } else if (GameCanvas.isDirectionPressed(3)) {
                if (this.selectedIndex < this.tabs.size() - 1) {
                    this.selectedIndex += 1;
                }
                GameCanvas.clearDirectionKey(3);
            }

            if (GameCanvas.isDirectionPressed(0)) {
                setStateForCurrent((byte) 1);
                this.selectedTab.slot = 0;
                this.selectedTab.resetTimer();
                GameCanvas.clearDirectionKey(0);
            }

            // resetTimer must run first so that selectedTab is already the new tab when its own
            // timer is reset.
            if (oldTab != selectedIndex) {
                resetTimer();
                this.selectedTab.resetTimer();
            }
        } else if (this.selectedTab != null) {
            this.selectedTab.processInput();
        }


        super.processInput();
    }

    /**
     * A tap on the tab column returns focus to it, detaching the tab when it had focus, and
     * selects the row under the pointer. A tap or drag in the content area moves focus into the
     * tab.
     */
    public final void updatePanels() {
        if (GameCanvas.isReleasedIn(ListMenu.boxX - ListMenu.columnWidth, ListMenu.boxY + 5, ListMenu.columnWidth, (GameImage.getScaledHeight(WidgetRenderer.sprites[0].image) / 2) * this.tabs.size(), 0) && GameCanvas.pointerClickedState[0]) {
            if (!isStateForCurrent((byte) 0)) {
                setStateForCurrent((byte) 0);
                this.selectedTab.onDetach((VectorList) null);
            }
            // The row pitch is half the tab sprite's height less one. With a 32 px sprite the
            // pitch is 15, so a tap 40 px below the list top, with the column scrolled by 5, gives
            // row 45 / 15 = 3.
            int d = (GameCanvas.pointerY[0] - (ListMenu.boxY + 5) + this.scrollBar.curPos) / (GameImage.getScaledHeight(WidgetRenderer.sprites[0].image) / 2 - 1);
            if ((d >= 0) && (d < this.tabs.size()) && (d != this.selectedIndex)) {
                // The byte cast assumes fewer than 128 tabs.
                this.selectedIndex = (byte) d;
                resetTimer();
                this.selectedTab.resetTimer();
            }
        }
        if (GameCanvas.isTapped(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight, 0) && (GameCanvas.pointerClickedState[0]
                || GameCanvas.pointerDraggingState[0])) {
            if (!MainScreen.isStateForCurrent((byte) 1)) {
                MainScreen.setStateForCurrent((byte) 1);
            }
        }
        if (this.selectedTab != null) {
            this.selectedTab.updatePanels();
        }

        if (GameCanvas.smallScreen && isStateForCurrent((byte) 0)) {
            this.scrollBar.updateTouch();
        }

        super.updatePanels();

    }


    /**
     * Does nothing; taps are handled in updatePanels.
     */
    public final void onPointerPress(int x, int y) {
    }

    // gives the selected tab its command buttons back (after a message dialog took the soft keys)
    public final void restoreCommands() {
        if (this.selectedTab != null) {
            this.selectedTab.onRefresh();   // keeps the selected item (resetTimer dropped it before the tab's command used it)
        }
    }

    /**
     * Records this screen as current, calls resetMotion on the world's map, puts focus in the tab
     * content and syncs the selection before the base enter and the tab's onEnter. It then sends
     * sendQuest((byte) 6, ...) once for each non-null quest whose stateType is 1 or 2, and finally
     * sendChatSellGetMoney.
     */
    public final void enter(MainScreen mainScreen) {
        current = this;
        GameScreen2 world = GameCanvas.gameWorld;
        world.currentMap.resetMotion();
        setStateForCurrent((byte) 1);
        resetTimer();
        this.selectedTab.resetTimer();
        super.enter(world);
        this.selectedTab.onEnter();
        Quest st;
        for (int i = 0; i < Player.quests.size(); i++) {
            if ((st = ((Quest) Player.quests.get(i))) != null && (st.stateType == 1 || st.stateType == 2)) {
                ServerCommands.getInstance().sendQuest((byte) 6, st.questId);
            }
        }
        ServerCommands.getInstance().sendChatSellGetMoney();
    }

}
