/*
 * ClanHomeScreen is the clan home tab. It draws the clan's tag, name and leader, two count lines,
 * a level label with a clipped progress bar, and a wrapped notice inside a scrollable, clipped
 * content area. Command buttons come from the static Button fields through getInstance and are
 * handed to onDetach. On pointer devices onDetach lays them out with drawAligned, and on other
 * devices it assigns them to soft-key panels. onPointerPress maps command ids 1 to 5 to popup
 * menus, donation dialogs, a server clan command and notice editing.
 */
package unnamed;

public final class ClanHomeScreen extends ListMenu {
    private ScrollPane scroller;
    private VectorList commandList = new VectorList("Tab_Clan_Home cmdList");
    private ItemGroup clanData;
    private String[] descLines;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private int headerRows;
    public static Button primaryButton = null;
    public static Button secondaryButton = null;
    public static Button donateButton = null;
    public static Button manageButton = null;

    public ClanHomeScreen(ItemGroup clanData) {
        this.holdState = 7;
        this.clanData = clanData;
        this.title = Strings.clanHomeTitle;
        this.headerRows = 5;
        this.textX = contentX + 3;
        // The notice box starts below headerRows header lines, 2 px top margin and 3 px gap.
        this.textY = ListMenu.contentY + 2 + this.headerRows * GameCanvas.lineHeight + 3;
        this.textWidth = ListMenu.contentWidth - 6;
        this.scroller = new ScrollPane(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight, 0, 0, 10, true);
        this.setDescription(clanData.label);
    }

    public final void setDescription(String text) {
        // Wraps 6 px narrower than the box because lines are drawn at textX + 3.
        this.descLines = Font.mainFont.wrap(text, this.textWidth - 6);
        this.textHeight = this.descLines.length * GameCanvas.lineHeight;
        // The box is stretched to at least the remaining viewport height so its background reaches
        // the bottom.
        if (this.textHeight < ListMenu.contentHeight - this.headerRows * GameCanvas.lineHeight - 7) {
            this.textHeight = ListMenu.contentHeight - this.headerRows * GameCanvas.lineHeight - 7;
        }

        // Maximum scroll is content height minus viewport. With headerRows 5, lineHeight 12 and
        // contentHeight 200, the minimum box of 133 gives 0; 20 lines give a box of 240 and a
        // scroll limit of 107.
        int offset = this.headerRows * GameCanvas.lineHeight + 7 + this.textHeight - ListMenu.contentHeight;
        this.scroller.setMaxPos(offset);
    }

    public final void onEnter() {
        super.onEnter();
        this.scroller.setPosition(0);
    }

    public final void resetTimer() {
        super.resetTimer();
        // Rebuilds the buttons from the current static fields after clearing the old list.
        this.commandList.clear();
        this.onDetach(getInstance());
        resetState();
    }

    public final void render(ScaledGraphics g) {
        super.render(g);
        // Clipping and translating by -curPos scrolls the content; resetGraphics must undo both
        // before the buttons are drawn in screen coordinates.
        g.setClip(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight);
        g.translate(0, -this.scroller.curPos);
        int centerX = contentX + ListMenu.contentWidth / 2;
        int topY = contentY + 2;
        if (clanData != null) {
            String header = new StringBuffer("[").append(clanData.tag).append("] ").append(clanData.name).toString();
            Font.mainFont.drawString(g, header, centerX, topY, 2);
            // The leader line shows the name of the entry that findUnused returns.
            Font.mainFont.drawString(g, new StringBuffer(String.valueOf(Strings.leaderLabel)).append(": ").append(clanData.findUnused().name).toString(), centerX, topY + 1 * GameCanvas.lineHeight, 2);
            // rowY is 3 px below topY, so the text and count on row 2 sit 3 px lower than the
            // ribbon icon.
            int rowY = topY + 3;
            String rankText = (new StringBuffer()).append(this.clanData.size).toString();
            int rankX = centerX - 3;
            Font.mainFont.drawString(g, rankText, centerX - 3, rowY + 2 * GameCanvas.lineHeight, 1);

            // Places the ribbon left of the right-aligned text with a 2 px gap.
            int barX = rankX - Font.mainFont.stringWidth(rankText) - WidgetRenderer.ribbonTiles.frameWidth - 2;
            WidgetRenderer.ribbonTiles.drawFrameAt(0, barX, topY + 2 * GameCanvas.lineHeight, 0, 0, g);
            
            String countText = (new StringBuffer()).append(this.clanData.iconId).append("/").append(clanData.stackLimit).toString();
            int iconX = centerX + 3;
            g.drawRegion(WidgetRenderer.sprites[5], 0, 16, 14, 16, 0, iconX, rowY + 2 * GameCanvas.lineHeight - 4, 20);
            Font.mainFont.drawString(g, countText, iconX + 14, rowY + 2 * GameCanvas.lineHeight, 0);
            String orderText = new StringBuffer(String.valueOf(Strings.levelPrefix)).append(".").append(clanData.rank).toString();
            // The level text, a 5 px gap and the bar are centred together as one row.
            int orderX = centerX - (Font.mainFont.stringWidth(orderText) + 5 + WidgetRenderer.endTiles.frameWidth) / 2;
            Font.mainFont.drawString(g, orderText, orderX, topY + 3 * GameCanvas.lineHeight, 0);
            int barStartX = orderX + Font.mainFont.stringWidth(orderText) + 5;
            int barY = topY + 3 * GameCanvas.lineHeight + 4;
            int fillX = barStartX;
            ScaledGraphics barG = g;
            ClanHomeScreen self = this;
            int barWidth = WidgetRenderer.endTiles.frameWidth;
            int barHeight = WidgetRenderer.endTiles.frameHeight;
            WidgetRenderer.endTiles.drawFrameAt(1, fillX, barY, 0, 0, barG);
            if (self.clanData.size > 0) {
                int fillWidth;
                // Fill width is size * barWidth / power, clamped to 5..barWidth: size 30, power
                // 120 and barWidth 80 give 20, while size 1 gives 0 and is raised to 5.
                if ((fillWidth = self.clanData.size * barWidth / self.clanData.power) <= 5) {
                    fillWidth = 5;
                } else if (fillWidth > barWidth) {
                    fillWidth = barWidth;
                }

                barG.setClip(fillX, barY, fillWidth, barHeight);
                WidgetRenderer.endTiles.drawFrameAt(0, fillX, barY, 0, 0, barG);
                // resetGraphics drops the clip and translation, so the content clip and scroll
                // offset are set again for the notice drawn next.
                GameCanvas.resetGraphics(barG);
                barG.setClip(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight);
                barG.translate(0, -this.scroller.curPos);
            }

            Font.mainFont.drawString(g, Strings.noticeTitle, centerX, topY + 4 * GameCanvas.lineHeight, 2);
            g.setColor(-12698050);
            g.fillRoundRect(this.textX, this.textY, this.textWidth, this.textHeight, 4, 4);

            for (int i = 0; i < this.descLines.length; ++i) {
                Font.mainFont.drawString(g, this.descLines[i], this.textX + 3, this.textY + i * GameCanvas.lineHeight, 0);
            }
        }

        GameCanvas.resetGraphics(g);
        // Buttons are drawn only on pointer devices and only while no dialog is open.
        if (GameCanvas.hasPointerEvents && this.commandList != null && GameCanvas.isNoDialogOpen()) {
            for (int i = 0; i < this.commandList.size(); ++i) {
                Button button = (Button) this.commandList.get(i);
                button.paint(g, button.posX, button.posY);
            }
        }

    }

    public final void processInput() {
        super.processInput();
        if (GameCanvas.isDirectionPressed(2)) {
            // Clearing the key afterwards keeps one press from repeating on later frames.
            MainScreen.setStateForCurrent((byte) 0);
            GameCanvas.clearDirectionKey(2);
        }
    }

    public final void update() {
        super.update();
        // Scroll physics advance on each update, and the buttons then poll for hover and release.
        this.scroller.stepPhysics();
        if (this.commandList != null) {
            for (int i = 0; i < this.commandList.size(); ++i) {
                Button button = (Button) this.commandList.get(i);
                button.update();
            }
        }

    }

    /**
     * Always clears the panels and the current list. Then, if the list holds more than scale - 1
     * buttons, the single overlay button goes to the pointer layout or to bottomPanel. Otherwise
     * the list's buttons are laid out or assigned to panels. A null list leaves everything
     * cleared.
     */
    public final void onDetach(VectorList list) {
        topPanel = null;
        bottomPanel = null;
        this.commandList.clear();

        if (list == null) {

        } else if (list.size() > scale - 1) {
            if (GameCanvas.hasPointerEvents) {
                overlay = drawAligned(boxX, boxY, boxWidth, boxHeight, -12, overlay, 1, scale - 1, 1);
                this.commandList.add(overlay);
            } else {
                bottomPanel = overlay;
            }
        } else {
            // The passed list itself becomes commandList, so later clear calls empty that same
            // object.
            this.commandList = list;

            for (int i = 0; i < this.commandList.size(); ++i) {
                Button button = (Button) this.commandList.get(i);
                int offset = 0;
                if (i > 0) {
                    // Every button after the first gets offset 2 in the aligned layout.
                    offset = 2;
                }

                if (GameCanvas.hasPointerEvents) {
                    drawAligned(boxX, boxY, boxWidth, boxHeight, -12, button, offset, scale - 1, this.commandList.size());
                } else {
                    // Without pointer input, only the first three buttons are used, as top, bottom
                    // and middle panels.
                    if (i == 0) {
                        topPanel = button;
                    }

                    if (i == 1) {
                        bottomPanel = button;
                    }

                    if (i == 2) {
                        this.midPanel = button;
                    }
                }
            }

        }
    }

    private static VectorList getInstance() {
        VectorList list = new VectorList();
        // manageButton comes first and only when Player.facingDir2 is 0 or 1; primaryButton is
        // always added.
        if (Player.facingDir2 == 0 || Player.facingDir2 == 1) {
            list.add(manageButton);
        }

        list.add(primaryButton);
        return list;
    }

    public final void onPointerPress(int x, int y) {
        Object object = null;
        // x carries the Button commandId. Every case falls through to super.onPointerPress
        // afterwards.
        switch (x) {
            case 1:
                object = getInstance();
                GameCanvas.popupMenu.open((VectorList) object, 2, Strings.clanMenuTitle, true);
                break;
            case 2:
                object = new VectorList("setMenuDonate");
                ((VectorList) object).add(secondaryButton);
                ((VectorList) object).add(donateButton);
                GameCanvas.popupMenu.open((VectorList) object, 2, Strings.donateTitle, true);
                break;
            case 3:
                GameCanvas.sound.playClick();
                if (GameScreen2.currentMap.gold > 0) {
                    // A new Button copies only the text and commandId of InputDialog.donateButton.
                    Button button = new Button(InputDialog.donateButton.text, InputDialog.donateButton.commandId);
                    GameCanvas.overlayDialog = GameCanvas.createDialog(Strings.donatePrompt, button, true, Strings.donateTitle, 4);
                } else {
                    GameCanvas.speechBubble.showText(Strings.cannotDonateMessage, null, false);
                }
                break;
            case 4:
                GameCanvas.sound.playClick();
                // The server command is sent only when premiumCurrency is positive; otherwise a
                // message is shown instead.
                if (Player.premiumCurrency > 0) {
                    ServerCommands.getInstance().sendClanCommand((byte)22, "", 0, (byte)2);
                } else {
                    GameCanvas.speechBubble.showText(Strings.cannotDonateOtherMessage, null, false);
                }
                break;
            case 5:
                Button button = new Button(InputDialog.sloganButton.text, InputDialog.sloganButton.commandId);
                GameCanvas.overlayDialog = GameCanvas.createDialog(Strings.noticePrompt, button, false, Strings.noticeTitle, 200);
                break;
        }

        super.onPointerPress(x, y);
    }
}
