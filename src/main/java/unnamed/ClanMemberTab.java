/*
 * Shows a scrollable list of clan members as framed rows and keeps a set of command buttons
 * matched to the selected row. Keys in processInput or a pointer release in updatePanels change
 * the inherited slot. refreshSelection then scrolls that row into view, stores its member in
 * selected and rebuilds the buttons through getInstance and onDetach. onPointerPress maps command
 * ids to popup menus, confirmation dialogs or clan commands for selected. The static actionDelay
 * counts down in update, and while it is positive it blocks slot changes and pointer handling.
 */
package unnamed;

public final class ClanMemberTab extends ListMenu {
    /**
     * Icon entries, one per row; the constructor stores the caller's list reference here.
     */
    private VectorList members;
    /**
     * Buttons of the current selection; onDetach clears this list and may replace it with the list
     * built by getInstance.
     */
    private VectorList commandList;
    /**
     * Vertical step between rows; render draws each frame 5 units shorter to leave a gap, and
     * hit-testing and scrolling divide or multiply by this value.
     */
    private int rowHeight;
    private int topPadding;
    private int itemWidth;
    private Icon selected;
    /**
     * Frames left before input is accepted again; update decrements it once per call and
     * resetTimer zeroes it.
     */
    public static int actionDelay;
    public static Button cmdInfo;
    public static Button cmdDonateLow;
    public static Button cmdDonateHigh;
    public static Button cmdDemote;
    public static Button cmdPromote;
    public static Button cmdRemove;
    private ScrollPane scrollBox;

    public ClanMemberTab(String s, VectorList memberList) {
        members = new VectorList();
        commandList = new VectorList("Tab_CLan_Member cmdList");
        frame = 1;
        title = s;
        members = memberList;
        rowHeight = 45;
        itemWidth = 40;
        topPadding = 5;
        int i = members.size();
        // The last argument is the height of all rows minus the visible height, e.g. 10 members
        // and contentHeight 300 give 450 − 300 = 150; with few members it goes negative.
        scrollBox = new ScrollPane(contentX, contentY, contentWidth, contentHeight, 0, 0, i * rowHeight - contentHeight, true);
    }

    public final void resetTimer() {
        super.resetTimer();
        actionDelay = 0;
    }

    public final void scrollTo(int i) {
        // Offset that puts the top of row i at the bottom edge of the view, e.g. row 8 with
        // contentHeight 300 gives 360 − 300 = 60.
        int j = i * rowHeight - contentHeight;
        scrollBox.setPosition(j);
        // curPos, the offset that render and hit-testing use, is then put back to 0.
        scrollBox.curPos = 0;
    }

    public final void update() {
        super.update();
        scrollBox.stepPhysics();
        if (actionDelay > 0) {
            actionDelay--;
        }

        // Every 500th frame the selection and its buttons are rebuilt even without input.
        if (GameCanvas.frameCounter % 500 == 0) {
            refreshSelection(true);
        }
    }

    public final void render(ScaledGraphics graphics) {
        Icon clanmember;
        super.render(graphics);
        // Clip and translate make rows draw in list coordinates: a row whose list offset is 270
        // appears at contentY + 5 + 270 − curPos.
        graphics.setClip(contentX, contentY, contentWidth, contentHeight);
        graphics.translate(0, -scrollBox.curPos);
        // Frames are inset 5 units on each side, so their width is contentWidth − 10, and they
        // start topPadding below the content top.
        int i = contentX + 5;
        int j = contentY + topPadding;
        int k = contentWidth - 10;
        int l = rowHeight - 5;
        // The selected row is drawn first with the highlight flag and skipped in the loop, so no
        // plain frame is painted over it.
        if (members.size() > 0 && slot >= 0) {
            WidgetRenderer.drawPanelFrame(graphics, i, j + slot * rowHeight, k, l, itemWidth, true, 0);
        }
        for (int i1 = 0; i1 < members.size(); i1++) {
            clanmember = (Icon) members.get(i1);
            // The text column starts right of the itemWidth icon area, and the name, rank and
            // channel lines sit one lineHeight apart; row 2, for example, starts at contentY + 5 +
            // 90.
            int j1 = i + itemWidth + 5;
            int k1 = j + i1 * rowHeight;
            int l1 = k1 + GameCanvas.lineHeight;
            int i2 = l1 + GameCanvas.lineHeight;
            if (slot != i1) {
                WidgetRenderer.drawPanelFrame(graphics, i, k1, k, l, itemWidth, false, 0);
            }
            clanmember.sprite.paintFrameAt(graphics, i + 20, k1 + l - 5, 0, true);
            WidgetRenderer.getFont(0, 2).drawString(graphics, (new StringBuffer()).append(clanmember.name).toString(), j1, k1, 0, WidgetRenderer.getFont(7, 2));
            // Both the font and the text of the rank line come from clanmember.rank.
            WidgetRenderer.getFont(WidgetRenderer.mapIndex(clanmember.rank), 2).drawString(graphics, ItemGroup.nameForType(clanmember.rank), j1, l1, 0, WidgetRenderer.getFont(7, 2));
            WidgetRenderer.getFont(0, 2).drawString(graphics, (new StringBuffer("CH: ")).append(clanmember.channel).toString(), j1, i2, 0, WidgetRenderer.getFont(7, 2));
        }

        // Undoes the clip and translation so the buttons are drawn in screen coordinates.
        GameCanvas.resetGraphics(graphics);
        // Buttons are painted only on pointer devices and only while no dialog is open.
        if (GameCanvas.hasPointerEvents && commandList != null && GameCanvas.isNoDialogOpen()) {
            for (int j2 = 0; j2 < commandList.size(); j2++) {
                Button button;
                (button = (Button) commandList.get(j2)).paint(graphics, button.posX, button.posY);
            }

        }
    }

    public final void processInput() {
        super.processInput();
        // Direction 2 resets the tab screen's mode to 0, and it is handled even while actionDelay
        // blocks the rest of the input.
        if (GameCanvas.isDirectionPressed(2)) {
            MainScreen.setStateForCurrent((byte) 0);
            GameCanvas.clearDirectionKey(2);
        }
        if (actionDelay > 0) {
            return;
        }
        boolean flag = false;
        // Up and down move one row and clamp at the ends: slot 0 stays 0 on up, and with 5 members
        // slot 4 stays 4 on down.
        if (GameCanvas.isDirectionPressed(1)) {
            slot--;
            if (slot < 0) {
                slot = 0;
            }
            flag = true;
            GameCanvas.clearDirectionKey(1);
        } else if (GameCanvas.isDirectionPressed(3)) {
            slot++;
            if (slot > members.size() - 1) {
                slot = members.size() - 1;
            }
            flag = true;
            GameCanvas.clearDirectionKey(3);
        }
        if (flag) {
            refreshSelection(true);
        }
    }

    public final void updatePanels() {
        Button button;
        super.updatePanels();
        if (actionDelay > 0) {
            return;
        }
        scrollBox.stepPhysics();
        if (GameCanvas.isReleasedIn(contentX, contentY, contentWidth, contentHeight, 0)) {
            // Maps the pointer to a row in list coordinates, e.g. contentY 50, pointerY 120 and
            // curPos 90 give (120 − 55 + 90) / 45 = 3. A press inside the top padding gives a
            // small negative numerator, which Java's integer division truncates to row 0.
            int i = (GameCanvas.pointerY[0] - (contentY + topPadding) + scrollBox.curPos) / rowHeight;
            int j = members.size();
            if (i >= 0 && i < j) {
                if (i != slot) {
                    slot = i;
                }
                // A tap on the row that is already selected still rebuilds its commands.
                refreshSelection(false);
            }
        }
        if (commandList != null) {
            for (int k = 0; k < commandList.size(); k++) {
                (button = (Button) commandList.get(k)).update();
            }

        }
    }

    private void refreshSelection(boolean flag) {
        boolean flag1 = false;
        resetTimers(0);
        // Top of the row in list coordinates. With contentHeight 300 and curPos 0, slot 6 gives
        // 270, which is past 300 − 45 = 255, so the view moves to 270.
        int i = slot * rowHeight;
        // scroll only when the selected row is outside the visible area
        if (i > (contentHeight + scrollBox.curPos) - rowHeight || i < scrollBox.curPos) {
            flag1 = true;
        }
        if (flag1) {
            scrollBox.setPosition(slot * rowHeight);
        }
        // selected must be set before getInstance, which reads its offline flag and rank.
        selected = (Icon) members.get(slot);
        onDetach(getInstance());
    }

    /**
     * Installs commands as this tab's buttons. It clears the old list first, so a list adopted on
     * an earlier call is emptied here.
     */
    public final void onDetach(VectorList commands) {
        topPanel = null;
        bottomPanel = null;
        commandList.clear();
        // A null list leaves the tab with no buttons; topPanel and bottomPanel are already
        // cleared, and midPanel keeps its value.
        if (commands == null) {
            return;
        }
        // When there are more commands than scale − 1, none of them is installed: pointer devices
        // get only the overlay button laid out in the box, and key devices get it as bottomPanel.
        if (commands.size() > scale - 1) {
            if (GameCanvas.hasPointerEvents) {
                overlay = drawAligned(boxX, boxY, boxWidth, boxHeight, -12, overlay, 1, scale - 1, 1);
                commandList.add(overlay);
            } else {
                bottomPanel = overlay;
            }
        } else {
            // Adopts the given list itself; drawAligned lays out each button with 0 for the first
            // and 2 for the rest, along with the list size.
            commandList = commands;
            for (int i = 0; i < commandList.size(); i++) {
                Button button = (Button) commandList.get(i);
                int j = 0;
                if (i > 0) {
                    j = 2;
                }
                if (GameCanvas.hasPointerEvents) {
                    drawAligned(boxX, boxY, boxWidth, boxHeight, -12, button, j, scale - 1, commandList.size());
                } else {
                    // Without pointer events the first three buttons map in order to topPanel,
                    // bottomPanel and midPanel, and any further button gets no panel.
                    if (i == 0) {
                        topPanel = button;
                    }
                    if (i == 1) {
                        bottomPanel = button;
                    }
                    if (i == 2) {
                        midPanel = button;
                    }
                }
            }

        }
    }

    /**
     * Builds the commands for selected; a missing or offline member gives an empty list. For
     * example, Player.facingDir2 1 and rank 2 give cmdRemove and cmdDemote, because the donate
     * menu is empty and the rank is not 3.
     */
    private VectorList getInstance() {
        VectorList commands = new VectorList();
        if (selected == null || selected.offline) {
            return commands;
        }
        // cmdRemove is always first, so it lands in topPanel or in the first aligned position.
        commands.add(cmdRemove);
        VectorList menu = buildDonateMenu();
        // cmdInfo appears only when at least one donate button applies.
        if (menu.size() > 0) {
            commands.add(cmdInfo);
        }
        if (Player.facingDir2 < selected.rank && selected.rank < 3) {
            commands.add(cmdDemote);
        }
        if (Player.facingDir2 < 3 && selected.rank == 3) {
            commands.add(cmdPromote);
        }
        return commands;
    }

    /**
     * Reads selected.rank, so selected must be non-null. cmdDonateLow needs facingDir2 0 and a
     * rank above 1, and cmdDonateHigh needs facingDir2 below 2 and a rank above 2, so facingDir2 0
     * with rank 3 adds both.
     */
    private VectorList buildDonateMenu() {
        VectorList menu = new VectorList("setMenuDonate");
        if (Player.facingDir2 < selected.rank) {
            if (Player.facingDir2 == 0 && selected.rank > 1) {
                menu.add(cmdDonateLow);
            }
            if (Player.facingDir2 < 2 && selected.rank > 2) {
                menu.add(cmdDonateHigh);
            }
        }
        return menu;
    }

    /**
     * Dispatches on command id i. The value j is used only by case 9, and super.onPointerPress
     * runs after the switch in every case.
     */
    public final void onPointerPress(int i, int j) {
        switch (i) {
            case 2:
                if (selected == null) {
                    break;
                }
                // The OK button is created with command 9 and the member id, which matches case 9.
                Button button = new Button(Strings.buttonOk, 9, selected.id, this);
                VectorList buttons;
                (buttons = new VectorList()).add(button);
                GameCanvas.showDialog(Strings.dialogTitleSend, buttons, true, false);
                break;

            case 1:
                VectorList playerMenu = getInstance();
                GameCanvas.popupMenu.open(playerMenu, 2, Strings.menuTitleCommands, true);
                break;

            case 3:
                // Needs selected to be set, because buildDonateMenu reads its rank.
                VectorList menu = buildDonateMenu();
                GameCanvas.popupMenu.open(menu, 2, Strings.menuTitleDonate, true);
                break;

            case 4:
                if (selected == null) {
                    break;
                }
                // Cases 4 to 6 send clan command 14 for the selected member with the sub-values 1,
                // 2 and 3.
                ServerCommands.getInstance().sendClanCommand((byte) 14, "", selected.id, (byte) 1);
                break;

            case 5:
                if (selected == null) {
                    break;
                }
                ServerCommands.getInstance().sendClanCommand((byte) 14, "", selected.id, (byte) 2);
                break;

            case 6:
                if (selected == null) {
                    break;
                }
                ServerCommands.getInstance().sendClanCommand((byte) 14, "", selected.id, (byte) 3);
                break;

            case 7:
                if (selected == null) {
                    break;
                }
                // Kick confirmation: the OK button carries command 8, which is handled below.
                Button button1 = new Button(Strings.buttonOk, 8, selected.id, this);
                VectorList confirmButtons;
                (confirmButtons = new VectorList()).add(button1);
                GameCanvas.showDialog((new StringBuffer(String.valueOf(Strings.confirmKickPrompt))).append(" ").append(selected.name).append(" ?").toString(), confirmButtons, true, false);
                break;

            case 8:
                // Sends sub-value -1 for selected and closes the dialog; selected must still be
                // set when OK is pressed.
                ServerCommands.getInstance().sendClanCommand((byte) 14, "", selected.id, (byte) -1);
                GameCanvas.closeDialog("Tab_Clan_Member commandPointer 8");
                break;

            case 9:
                // Uses j, the id the OK button was created with, rather than selected.
                ServerCommands.getInstance().sendClanCommand((byte) 14, "", j, (byte) 0);
                GameCanvas.closeDialog("Tab_Clan_Member commandPointer 9");
                break;

            case 10:
                if (selected == null) {
                    break;
                }
                ServerCommands.getInstance().sendRequestInfo(selected.id);
                break;
        }
        super.onPointerPress(i, j);
    }

}
