/*
 * Shows the player's quests as a scrollable list in two sections, active quests (stateType 1 or 2)
 * followed by receivable ones (stateType 0, not in boss state), each sorted by stepMode. A single
 * slot index spans both sections: values below mainCount address mainQuests, the rest address
 * receivableQuests at slot minus mainCount. Keyboard and pointer input move slot, then getInstance
 * resolves the quest, builds its command buttons through pickQuestRewards and lays them out in
 * onDetach. rebuildList must run before selection, since it fills both lists and sets totalCount,
 * mainCount, canReceiveY and the scroll range.
 */
package unnamed;

public final class QuestScreen extends ListMenu
{
    //--- Assets ---//
    private ScrollPane viewport;
    private Quest selectedQuest;
    /**
     * Static, so every QuestScreen shares one button and each constructor call replaces it.
     */
    public static Button entryButton;

    //--- Data ---//
    private VectorList mainQuests = new VectorList("vecMain");
    /**
     * Holds only quests that have no command buttons, since pickQuestRewards adds entryButton only
     * when stateType is not 0.
     */
    private VectorList receivableQuests = new VectorList("vecCanReceive");
    private int listX, listY, headerOffset;
    /**
     * Content y of the first receivable row, which sits below every main row plus one heading of
     * font height + 2.
     */
    private int canReceiveY;
    /**
     * Boundary between the two slot ranges, copied from mainQuests.size() at rebuild time.
     */
    private int mainCount;

    //--- UI ---//
    private int detailX, detailY, rowHeight, rowWidth;
    /**
     * totalCount is the sum of both list sizes and the upper bound for slot.
     */
    private int totalCount, rowGap;
    private Font font;
    private VectorList commands = new VectorList("vecCmd");

    //--- State ---//
    private boolean dirty;

    public QuestScreen(String title)
    {
        holdState = 5;
        this.title = title;

        //init UI
        viewport = new ScrollPane();
        frame = 4;
        font = WidgetRenderer.getFont(0, 2);
        padding = 10;
        // Leaves room for two wrapped title lines plus padding, matching the two-line layout in
        // drawQuestList.
        rowHeight = padding + 2 * GameCanvas.lineHeight;
        rowWidth = contentWidth - 10;
        entryButton = new Button(Strings.questCommandLabel, 2, this);
        listX = contentX + 5;
        headerOffset = 5;
        listY = contentY + headerOffset;
        rowGap = 5;
    }

    public final void resetTimer()
    {
        super.resetTimer();
        commands.clear();
        resetState();
        // Repopulates both sections from Player.quests and sets slot back to 0.
        rebuildList();
    }

    public final void update()
    {
        super.update();
        int oldPos = this.viewport.curPos;
        this.viewport.stepPhysics();
        // While the list is dragged or still scrolling, the tooltip state is reset rather than
        // advanced.
        if(this.viewport.curPos != oldPos || this.viewport.touching)
        {
            resetState();
        } else
        {
            tickIdle();
        }
        if(selectedQuest != null)
        {
            // Content height of the tooltip is the quest's log lines plus the height of its list
            // at innerWidth, the same sum used in getInstance, pickQuestRewards and onDismiss.
            scrollTooltip(selectedQuest.lines.length * GameCanvas.lineHeight + selectedQuest.calcListHeight(innerWidth, true), innerHeight - 5);
        }
    }

    //Keyboard control
    public final void processInput()
    {
        super.processInput();
        int keyEvent = 0;
        // Keys act only while the list holds focus, state 1.
        if(MainScreen.isStateForCurrent((byte) 1))
        {
            if(GameCanvas.isDirectionPressed(1))
            {
                GameCanvas.clearDirectionKey(1);
                slot--;
                if(slot < 0)
                {
                    slot = 0;
                }
                keyEvent = 1;
            } else if(GameCanvas.isDirectionPressed(3))
            {
                GameCanvas.clearDirectionKey(3);
                slot++;
                // With an empty list totalCount - 1 is -1, so slot ends at -1 and getInstance
                // returns with nothing selected.
                if(slot > totalCount - 1)
                {
                    slot = (byte) (totalCount - 1);
                }
                keyEvent = 1;
            }

            if(GameCanvas.isDirectionPressed(2))
            {
                // Direction 2 returns focus to state 0 without changing slot.
                MainScreen.setStateForCurrent((byte) 0);
                GameCanvas.clearDirectionKey(2);
                keyEvent = 1;
            }
            if(keyEvent != 0)
            {
                // Marks this change as keyboard-driven so getInstance scrolls the viewport to keep
                // the new row visible.
                this.dirty = true;
                getInstance();
            }
        }
    }

    //Pointer control
    public final void updatePanels()
    {
        super.updatePanels();
        if(GameCanvas.isPointerIn(contentX, contentY, contentWidth, contentHeight, 0))
        {
            viewport.updateTouch();
        }
        if(commands != null)
        {
            // Buttons ignore input while any sell request is pending.
            boolean updateButtons = GameCanvas.requestDialog.sellRequests.size() <= 0;
            if(updateButtons)
            {
                for(int i = 0; i < commands.size(); i++)
                {
                    Button button;
                    button = (Button) commands.get(i);
                    button.update();
                }
            }
        }
        if(GameCanvas.isReleasedIn(listX, contentY, contentWidth, contentHeight, 0))
        {
            // The receivable section is lower on screen, so it is tested first and the return
            // stops the main-section test from taking the same release.
            if(receivableQuests.size() > 0 && GameCanvas.pointerY[0] > this.canReceiveY - viewport.curPos)
            {
                selectIndex(this.canReceiveY - viewport.curPos, mainCount);
                return;
            }
            if(mainQuests.size() > 0 && GameCanvas.pointerY[0] > listY - viewport.curPos)
            {
                selectIndex(listY - viewport.curPos, 0);
            }
        }
    }

    private void selectIndex(int baseY, int firstIndex)
    {
        // Integer division by the row pitch gives the row under the pointer. For pointerY 150,
        // baseY 60, rowHeight 40 and rowGap 5 the index is 90 / 45 = 2, plus firstIndex.
        int newIndex = (GameCanvas.pointerY[0] - baseY) / (rowHeight + rowGap) + firstIndex;
        int size = totalCount;
        if(newIndex >= 0 && newIndex < size)
        {
            if(newIndex != slot)
            {
                slot = (byte) newIndex;
            }
            if(!MainScreen.isStateForCurrent((byte) 1))
            {
                MainScreen.setStateForCurrent((byte) 1);
            }
            // A tapped row is already on screen, so auto-scrolling is switched off before
            // getInstance.
            dirty = false;
            getInstance();
        }
    }

    // Orders quests by type rank: type 1 first, then type 0, then type 2, then the rest
    private static VectorList sortQuests(VectorList list)
    {
        int num = list.size();
        int[] types = new int[3];
        types[0] = 1;
        types[2] = 2;
        // Selection sort that scans from the end toward i and moves minIndex only on a strictly
        // lower rank, so among equal ranks the element found last in the scan, the one nearest the
        // end, is kept.
        for(int i = 0; i < num - 1; i++)
        {
            int minIndex = i;
            for(int j = num - 1; j > i; j--)
            {
                Quest first = (Quest) list.get(minIndex);
                Quest second = (Quest) list.get(j);
                // A null entry is left out of the comparison and so never becomes minIndex unless
                // it already is.
                if(first != null && second != null)
                {
                    // A stepMode outside types gets rank 4, sorting after all listed ones; for
                    // example stepMode 2 ranks 2 and stepMode 5 ranks 4.
                    int rank1 = types.length + 1;
                    int rank2 = types.length + 1;
                    for(int k = 0; k < types.length; k++)
                    {
                        if(first.stepMode == types[k])
                        {
                            rank1 = k;
                        }
                        if(second.stepMode == types[k])
                        {
                            rank2 = k;
                        }
                    }
                    if(rank2 < rank1)
                    {
                        minIndex = j;
                    }
                }
            }
            if(minIndex != i)
            {
                GameUtils.swapElements(list, i, minIndex);
            }
        }
        return list;
    }

    public final void rebuildList()
    {
        slot = 0;
        mainQuests.clear();
        receivableQuests.clear();
        for(int j = 0; j < Player.quests.size(); j++)
        {
            Quest quest;
            if((quest = (Quest) Player.quests.get(j)) != null)
            {
                if(quest.stateType == 1 || quest.stateType == 2)
                {
                    mainQuests.add(quest);
                } else if(!quest.isBossState() && quest.stateType == 0)
                {
                    receivableQuests.add(quest);
                }
            }
        }
        dirty = false;
        sortQuests(mainQuests);
        sortQuests(receivableQuests);
        totalCount = mainQuests.size() + receivableQuests.size();
        // Counts section headings for the scroll range: 1 normally, 2 when the receivable section
        // is shown.
        int i = 1;
        if(receivableQuests.size() > 0)
        {
            i = 2;
        }
        if(receivableQuests.size() > 0)
        {
            this.canReceiveY = listY + mainQuests.size() * (rowHeight + rowGap) + (font.getHeight() + 2);
        }
        int maxScroll;
        // Total content height minus the visible height. With 3 main and 2 receivable rows, pitch
        // 45, font height 12 and contentHeight 200: 5 * 45 + 2 * 14 - 205 = 48.
        maxScroll = totalCount * (rowHeight + rowGap) + i * (font.getHeight() + 2) - (contentHeight + headerOffset);
        // The viewport is replaced, so any previous scroll position is discarded.
        viewport = new ScrollPane(contentX, contentY, contentWidth, contentHeight, 0, 0, maxScroll, true);
        mainCount = mainQuests.size();
        getInstance();
    }

    //Quest list
    private void drawQuestList(ScaledGraphics g, VectorList v, int panelX, int startY, int offset)
    {
        // offset is the global slot of this list's first row, so i == slot - offset marks the
        // selected row.
        for(int i = 0; i < v.size(); i++)
        {
            int panelY = startY + i * (rowHeight + rowGap);
            Quest quest = (Quest) v.get(i);
            String[] labels = font.wrap(quest.title, rowWidth - 10);
            // The selected row skips its own frame and icon because render has already drawn a
            // highlighted frame at detailY.
            if(i != slot - offset)
            {
                WidgetRenderer.drawPanelFrame(g, panelX, panelY, rowWidth, rowHeight, 0, false, 0);
                if(quest.stepMode == 1 || quest.stepMode == 5)
                {
                    g.drawImage(WidgetRenderer.dropSprite, panelX + rowWidth - WidgetRenderer.dropSprite.getScaledWidth(), panelY + rowHeight - WidgetRenderer.dropSprite.getScaledHeight() - 1, 0);
                } else
                {
                    // Other step modes draw a frame from the strip, indexed by the value
                    // quest.resetTimer() returns.
                    WidgetRenderer.stripTiles.drawFrameSimple(quest.resetTimer(), panelX + rowWidth - WidgetRenderer.stripTiles.frameWidth, panelY + rowHeight - WidgetRenderer.stripTiles.frameHeight - 1, 0, g);
                }
            }
            if(labels.length > 1)
            {
                for(int j = 0; j < labels.length; j++)
                {
                    // Multi-line titles start one font height above the row's middle; with
                    // rowHeight 40 and font height 12, two lines land at offsets 8 and 20.
                    font.drawString(g, labels[j], panelX + 5, panelY + rowHeight / 2 + j * font.getHeight() - font.getHeight(), 0);
                }
            } else
            {
                font.drawString(g, labels[0], panelX + 5, panelY + rowHeight / 2 - font.getHeight() / 2, 0);
            }
        }
    }

    //Rendering
    public final void render(ScaledGraphics z)
    {
        super.render(z);
        z.setClip(contentX, contentY + 2, contentWidth, contentHeight - 2);
        // Shifts the list by the scroll position; the clip keeps rows inside the content area.
        z.translate(0, -viewport.curPos);
        if(selectedQuest != null)
        {
            WidgetRenderer.drawPanelFrame(z, listX, detailY, rowWidth, rowHeight, 0, true, 0);
        }
        drawQuestList(z, mainQuests, listX, listY, 0);
        if(receivableQuests.size() > 0)
        {
            // The heading sits one font height + 2 above canReceiveY, filling the gap rebuildList
            // reserved for it.
            font.drawString(z, Strings.receivableTitleStart + " " + Strings.receivableTitleEnd + ":", contentX + contentWidth / 2, this.canReceiveY - font.getHeight() - 2, 2, WidgetRenderer.getFont(7, 2));
            drawQuestList(z, receivableQuests, listX, this.canReceiveY, mainCount);
        }
        // Clears the clip and translation so the tooltip is drawn in unscrolled coordinates.
        GameCanvas.resetGraphics(z);

        drawTooltip(z, selectedQuest, innerX, innerY);
        GameCanvas.resetGraphics(z);

        if(GameCanvas.hasPointerEvents && commands != null && GameCanvas.isNoDialogOpen() && GameCanvas.requestDialog.sellRequests.size() <= 0)
        {
            for(int i = 0; i < commands.size(); i++)
            {
                Button button;
                button = (Button) commands.get(i);
                button.paint(z, button.posX, button.posY);
            }
        }
    }

    public final void onRefresh()
    {
        super.onRefresh();
        // Pulls slot back onto the last row when the list has shrunk since it was set.
        if(this.slot >= totalCount)
        {
            this.slot = totalCount - 1;
        }
        getInstance();
    }

    private void getInstance()
    {
        resetState();
        commands.clear();
        Quest newTarget = null;
        this.selectedQuest = null;
        // selectedQuest and commands are already cleared here, so an out-of-range slot leaves
        // nothing selected and no buttons.
        if(slot < 0 || slot >= totalCount)
        {
            return;
        }
        resetTimers(0);
        if(slot >= mainCount)
        {
            newTarget = (Quest) this.receivableQuests.get(slot - mainCount);
        } else
        {
            newTarget = (Quest) this.mainQuests.get(slot);
        }
        if(this.selectedQuest == null || selectedQuest != newTarget)
        {
            this.selectedQuest = newTarget;
            if(this.selectedQuest != null)
            {
                // Builds the command list for the new quest and hands it to onDetach for layout.
                onDetach(pickQuestRewards());
            }
        }
        int offsetY = 0;
        if(slot >= mainCount)
        {
            offsetY = 1;
        }
        if(this.dirty)
        {
            // Places the selected row at the bottom of the visible area. For slot 6, pitch 45,
            // offsetY 1, font height 12, contentHeight 200, headerOffset 5: 270 + 14 + 5 - 150 =
            // 139.
            this.viewport.setPosition(slot * (this.rowHeight + this.rowGap) + offsetY * (font.getHeight() + 2) + this.rowGap - (this.contentHeight - this.headerOffset - (this.rowHeight + this.rowGap)));
            this.dirty = false;
        }
        this.detailX = listX + contentWidth;
        // Same y as drawQuestList gives the row: for receivable slots canReceiveY + (slot -
        // mainCount) * pitch reduces to this sum.
        this.detailY = listY + slot * (rowHeight + rowGap) + offsetY * (font.getHeight() + 2);
        if(selectedQuest != null)
        {
            scrollToRow(selectedQuest.lines.length * GameCanvas.lineHeight + selectedQuest.calcListHeight(innerWidth, true), 0);
        }
    }

    private VectorList pickQuestRewards()
    {
        VectorList commandList = null;
        Quest target;
        if(slot >= mainCount)
        {
            target = (Quest) receivableQuests.get(slot - mainCount);
        } else
        {
            target = (Quest) mainQuests.get(slot);
        }
        if(target != null)
        {
            selectedQuest = target;
            // Refreshes the quest's log text before its tooltip height is computed.
            target.lines = target.logLines();
            scrollToRow(selectedQuest.lines.length * GameCanvas.lineHeight + selectedQuest.calcListHeight(innerWidth, true), 0);
        } else
        {
            selectedQuest = null;
        }
        if(selectedQuest != null)
        {
            Quest quest = selectedQuest;
            VectorList v2 = new VectorList("mainquest 3");
            if(quest.stateType != 0)
            {
                v2.add(entryButton);
            }
            commandList = v2;
            // Each new selection shows its command list from the top.
            listView.curPos = 0;
        }
        return commandList;
    }

    public final void onDismiss()
    {
        super.onDismiss();
        if(this.selectedQuest != null)
        {
            scrollToRow(selectedQuest.lines.length * GameCanvas.lineHeight + selectedQuest.calcListHeight(innerWidth, true), 0);
        }
        // Offsets by one and a half row heights from the selected row's detail point, and
        // vertically also by the tab sprite's scaled height.
        setPosition(detailX + rowHeight + rowHeight / 2, detailY + GameImage.getScaledHeight(WidgetRenderer.tabSprite.image) + rowHeight + rowHeight / 2);
    }

    public final void onPointerPress(int x, int y)
    {
        super.onPointerPress(x, y);
        switch(x)
        {
            // Command 1 opens the popup menu with the current quest's buttons, when a quest
            // resolves.
            case 1:
                VectorList navCommands;
                if((navCommands = pickQuestRewards()) != null)
                {
                    GameCanvas.popupMenu.open(navCommands, 2, Strings.questMenuTitle, true);
                }
                break;
            // Command 2 is the id given to entryButton; it reads selectedQuest.questId, so a quest
            // must be selected.
            case 2:
                GameCanvas.showTextDialog(Strings.questDialogText, false);
                QuestScreen screen = this;
                VectorList v = new VectorList();
                v.add(GameCanvas.requestDialog.tenthButton);
                GameCanvas.showOptionPanelWithMenu(Strings.questOptionTitle, null, screen.selectedQuest.questId, v);
                GameCanvas.closeDialog("Tab_Quest commandPointer 2");
                break;
        }
    }

    public final void onDetach(VectorList itemsList)
    {
        topPanel = null;
        bottomPanel = null;
        this.commands.clear();
        if(itemsList == null)
        {
            return;
        }
        // More items than scale collapse into the single overlay control instead of individual
        // buttons.
        if(itemsList.size() > scale)
        {
            if(GameCanvas.hasPointerEvents)
            {
                overlay = drawAligned(boxX, boxY, boxWidth, boxHeight, innerWidth, overlay, 1, scale, 1);
                this.commands.add(overlay);
                return;
            }
            bottomPanel = overlay;
            return;
        }
        // Assignment shares the caller's list, so a later commands.clear() also empties it.
        this.commands = itemsList;
        for(int i = 0; i < this.commands.size(); i++)
        {
            Button button = (Button) this.commands.get(i);
            if(GameCanvas.hasPointerEvents)
            {
                // Pointer layouts position each button by its index and the total count.
                drawAligned(boxX, boxY, boxWidth, boxHeight, innerWidth, button, i, scale, this.commands.size());
            } else
            {
                // Without pointer events, the first three buttons map to topPanel, bottomPanel and
                // midPanel, in that index order; any further ones get no panel.
                if(i == 0)
                {
                    topPanel = button;
                }
                if(i == 1)
                {
                    bottomPanel = button;
                }
                if(i == 2)
                {
                    midPanel = button;
                }
            }
        }
    }
}
