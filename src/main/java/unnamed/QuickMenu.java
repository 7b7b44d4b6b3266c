/*
 * Implements a side popup of quick-action buttons that slides in from the left edge, scrolls
 * vertically and runs the action tied to each button's command id. loadIcons must run before
 * showMenu, because showMenu builds the visible row list from the slot buttons that loadIcons
 * creates. updateAnimation moves the slide and, while the menu is open, handles pointer input
 * through updatePanels; updateInput handles keys, and paint draws the rows shifted by the scroll
 * position. Each button is built with this menu as its listener and with its command id, which
 * onPointerPress switches on, and the static badgeFlags array decides which rows show an animated
 * badge.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class QuickMenu extends PopupMenu
{

    /**
     * Quick bar menu
     */
    public QuickMenu()
    {
        this.closing = false;
        this.slideSpeed = 10;
        new VectorList("mValueCmd");
    }

    public final void loadIcons()
    {
        GameImage.loadImage("/interface/i_nenmenu.png");
        triangleIcon = new TileSprite(GameImage.loadImage("/interface/quickmenu/quick_tamgiac.png"), 13, 20);
        // One sprite per command id from 0 to 8, loaded from files numbered by index, so a
        // quickIcons index is the same as the matching button's command id.
        quickIcons = new TileSprite[badgeCount];
        for (int i = 0; i < quickIcons.length; i++)
            quickIcons[i] = new TileSprite(GameImage.loadImage("/interface/quickmenu/quick_" + i + ".png"), 20, 20);

        // Each slot button takes its label from turnPage and its command id from the same index;
        // onPointerPress and badgeFlags both key on that id.
        slotButton0 = new Button(turnPage(0), 0, this);
        slotButton0.setIconButton(quickIcons[0], 2, 0, 2, 0, 0, true);
        slotButton1 = new Button(turnPage(1), 1, this);
        slotButton1.setIconButton(quickIcons[1], 2, 0, 2, 0, 0, true);
        slotButton2 = new Button(turnPage(2), 2, this);
        slotButton2.setIconButton(quickIcons[2], 2, 0, 2, 0, 0, true);
        slotButton3 = new Button(turnPage(3), 3, this);
        slotButton3.setIconButton(quickIcons[3], 2, 0, 2, 0, 0, true);
        slotButton4 = new Button(turnPage(4), 4, this);
        slotButton4.setIconButton(quickIcons[4], 2, 0, 2, 0, 0, true);
        slotButton5 = new Button(turnPage(5), 5, this);
        slotButton5.setIconButton(quickIcons[5], 2, 0, 2, 0, 0, true);
        slotButton6 = new Button(turnPage(6), 6, this);
        slotButton6.setIconButton(quickIcons[6], 2, 0, 2, 0, 0, true);
        slotButton7 = new Button(turnPage(7), 7, this);
        slotButton7.setIconButton(quickIcons[7], 2, 0, 2, 0, 0, true);
        slotButton8 = new Button(turnPage(8), 8, this);
        slotButton8.setIconButton(quickIcons[8], 2, 0, 2, 0, 0, true);
    }

    public final void showMenu()
    {
        resetTimer();
        closing = false;
        backItem = new Button(Strings.backLabel, -1, this);
        // Keyboard mode starts with the first row highlighted; pointer mode starts with none,
        // because -1 matches no row in paint.
        if(GameCanvas.isKeyboardMode())
            selectedIndex = 0;
        else
            selectedIndex = -1;
        // Rows are added in display order, not command order: 1 to 5, then 8 only when the current
        // map has a clan, 0 only for login type 0, then 7 and 6.
        menuItems = new VectorList("fraQuickMenu");
        menuItems.add(slotButton1);
        menuItems.add(slotButton2);
        menuItems.add(slotButton3);
        menuItems.add(slotButton4);
        menuItems.add(slotButton5);
        if(GameScreen2.currentMap != null && GameScreen2.currentMap.clan != null)
            menuItems.add(slotButton8);
        if(LoginMenuScreen.loginType == 0)
            menuItems.add(slotButton0);
        menuItems.add(slotButton7);
        menuItems.add(slotButton6);
        width = 70;
        // The menu starts 40 pixels off screen; updateAnimation slides it to 0 at slideSpeed 10,
        // which takes four updates.
        menuOffset = -40;
        rowHeight = 40;
        x = 0;
        y = 0;
        // The scroll range is the total row pitch minus the screen height, e.g. nine rows at 42
        // pixels give 378 minus the screen height; the pane is rowHeight plus 30 wide.
        scroller = new ScrollPane(x, y + 4, rowHeight + 30, Config.screenHeight - 8, 0, 0, menuItems.size() * (rowHeight + 2) - Config.screenHeight, true);
        clearInput();
        active = true;
        GameCanvas.setPopupPanel(this);
        // The back button also serves as the close control, and on devices without pointer events
        // as the middle soft key.
        closeButton = backItem;
        if(!GameCanvas.hasPointerEvents)
            midPanel = backItem;
    }

    private static String turnPage(int index)
    {
        // An index outside the label table falls back to the empty label instead of throwing.
        if(index >= 0 && index < Strings.quickLabels.length)
            return Strings.quickLabels[index];
        else
            return Strings.emptyLabel;
    }

    public final void onPointerPress(int actionId, int argument)
    {
        switch(actionId)
        {
        case -1:
            // Back only sets closing, so updateAnimation slides the menu out rather than removing
            // it at once.
            closing = true;
            break;

        case 0:
            TextEditor fields[] = new TextEditor[3];
            fields[0] = new TextEditor(Strings.optionA, 0);
            fields[1] = new TextEditor(Strings.optionB, 2);
            fields[2] = new TextEditor(Strings.optionC, 2);
            GameCanvas.overlayDialog = GameCanvas.createDialogWithItems(fields, Strings.dialogTitle, InputDialog.registerButton, Strings.dialogText);
            break;

        case 1:
            GameCanvas.tabInventory.mode = 0;
            GameCanvas.tabScreen.selectedIndex = 0;
            GameCanvas.tabScreen.enter(GameCanvas.gameWorld);
            break;

        case 2:
            GameCanvas.tabInventory.mode = 0;
            // On small screens the tab index moves up by one, e.g. command 2 selects tab 3 instead
            // of 2.
            GameCanvas.tabScreen.selectedIndex = 2 + (GameCanvas.smallScreen ? 1 : 0);
            GameCanvas.tabScreen.enter(GameCanvas.gameWorld);
            break;

        case 3:
            GameCanvas.tabInventory.mode = 0;
            GameCanvas.tabScreen.selectedIndex = 3 + (GameCanvas.smallScreen ? 1 : 0);
            GameCanvas.tabScreen.enter(GameCanvas.gameWorld);
            break;

        case 4:
            GameCanvas.tabInventory.mode = 0;
            GameCanvas.tabScreen.selectedIndex = 4 + (GameCanvas.smallScreen ? 1 : 0);
            GameCanvas.tabScreen.enter(GameCanvas.gameWorld);
            break;

        case 5:
            GameScreen2.resetTimer().commandMain.activate();
            break;

        case 6:
            VectorList logoutArgs = new VectorList("quick_logout");
            logoutArgs.add(GameCanvas.gameWorld.commandSkill);
            GameCanvas.showDialog(Strings.logoutText, logoutArgs, true, false);
            break;

        case 7:
            SettingsScreen settingsScreen = new SettingsScreen();
            settingsScreen.resetTimer();
            GameCanvas.setOverlay(settingsScreen);
            break;

        case 8:
            GameCanvas.tabScreenC.selectedIndex = 0;
            GameCanvas.tabScreenC.enter(GameCanvas.gameWorld);
            break;
        }
    }

    public final void paint(ScaledGraphics g)
    {
        GameCanvas.resetGraphics(g);
        int left = x + menuOffset;
        int arrowFrame = 1;
        // Arrow frame 0 is shown once the menu is fully in at offset 0; frame 1 is shown while it
        // is still sliding.
        if(menuOffset == 0)
            arrowFrame = 0;
        WidgetRenderer.drawFrame(g, left, 0, width, Config.screenHeight, false);
        if(GameCanvas.hasPointerEvents)
            triangleIcon.drawFrameSimple(arrowFrame, left + width + 2, Config.halfHeight - triangleIcon.frameHeight / 2, 2, g);
        // Clips to the scroll area and shifts by the scroll position, so row i, centred at
        // rowHeight/2 + i*rowHeight, moves with the pane.
        g.setClip(x, y + 5, rowHeight + 30, Config.screenHeight - 10);
        g.translate(0, -scroller.curPos);
        for(int i = 0; i < menuItems.size(); i++)
        {
            Button button = (Button) menuItems.get(i);
            if(selectedIndex == i)
                WidgetRenderer.drawCorners(g, (left + width / 2) - 13, (y + rowHeight / 2 + i * rowHeight) - 13, 26, 26);
            button.drawIconFrame(g, left + width / 2, y + rowHeight / 2 + i * rowHeight, 3, (byte)0);
            Font.defaultFont.drawString(g, button.text, left + width / 2, y + rowHeight / 2 + 12 + i * rowHeight, 2);
            // The badge is looked up by the button's command id, not by its row, because the two
            // orders differ; the badge frame advances every six frames and wraps at frameCount.
            if(badgeFlags[button.commandId] != 0)
                WidgetRenderer.rowTiles.drawFrameAt(GameCanvas.frameCounter / 6 % WidgetRenderer.rowTiles.frameCount, left + width / 2 + button.iconWidth / 2 + 1, y + rowHeight / 2 + i * rowHeight, 0, 17, g);
        }

        super.render(g);
    }

    public final void updateAnimation()
    {
        if(!closing)
        {
            // Slides in until menuOffset reaches 0; starting at -40 with step 10, it lands exactly
            // on 0.
            if(menuOffset < 0)
                menuOffset += slideSpeed;
            scroller.stepPhysics();
            updatePanels();
            // Badge 8 shows when either clan panel is marked and is cleared when either panel is
            // missing; badge 1 follows the inventory tab's marked flag. Badges are refreshed only
            // while the menu is not closing.
            if(GameCanvas.clanChatDialog != null && GameCanvas.clanMemberTab != null)
            {
                if(GameCanvas.clanChatDialog.marked || GameCanvas.clanMemberTab.marked)
                    badgeFlags[8] = 1;
                else
                    badgeFlags[8] = 0;
            } else
            {
                badgeFlags[8] = 0;
            }
            if(GameCanvas.tabInventory != null)
                if(GameCanvas.tabInventory.marked)
                    badgeFlags[1] = 1;
                else
                    badgeFlags[1] = 0;
        } else
        {
            // Slides out and deactivates once the offset passes -width, e.g. from 0 at step 10 it
            // stops after eight updates at -80.
            menuOffset -= slideSpeed;
            if(menuOffset < -width)
                active = false;
        }
    }

    public final void updatePanels()
    {
        // A click outside the strip starts the slide-out; a click inside activates the row under
        // the pointer and deactivates the menu at once, with no slide. Row = (scroll position +
        // pointer y) / rowHeight, e.g. scroll 0 and y 95 with rowHeight 40 gives row 2.
        if(GameCanvas.pointerClickedState[0])
            if(!GameCanvas.isPointerIn(x, y, width, Config.screenHeight, 0))
            {
                closing = true;
            } else
            {
                int index;
                if((index = (scroller.curPos + GameCanvas.pointerY[0]) / rowHeight) >= 0 && index < menuItems.size())
                {
                    Button button;
                    (button = (Button)menuItems.get(index)).activate();
                    active = false;
                }
            }

        int hoverIndex;
        // While the pointer is pressed inside the strip and not dragging, the row under it is
        // highlighted, found with the same row formula.
        if(GameCanvas.pointerPressedState[0] && !GameCanvas.pointerDraggingState[0] && GameCanvas.isPointerIn(x, y, width, Config.screenHeight, 0) && (hoverIndex = (scroller.curPos + GameCanvas.pointerY[0]) / rowHeight) >= 0 && hoverIndex < menuItems.size())
            selectedIndex = hoverIndex;
        scroller.updateTouch();
        super.updatePanels();
    }

    public final void updateInput()
    {
        super.processInput();
        int previousIndex = selectedIndex;
        // Each direction key is cleared after use, so one press moves the selection one row.
        if(GameCanvas.isDirectionPressed(2) || GameCanvas.isDirectionPressed(1))
        {
            selectedIndex--;
            GameCanvas.clearDirectionKey(2);
            GameCanvas.clearDirectionKey(1);
        } else
        if(GameCanvas.isDirectionPressed(0) || GameCanvas.isDirectionPressed(3))
        {
            selectedIndex++;
            GameCanvas.clearDirectionKey(0);
            GameCanvas.clearDirectionKey(3);
        }
        // selectedIndex goes through WidgetRenderer.clamp with the last row index as the bound
        // before it is used to pick a row.
        selectedIndex = WidgetRenderer.clamp(selectedIndex, menuItems.size() - 1, false);
        if(GameCanvas.keyDownState[5])
        {
            GameCanvas.clearKeyDown(5);
            // This range check guards activation on its own, apart from the clamp above.
            if(selectedIndex < menuItems.size() && selectedIndex >= 0)
            {
                ((Button)menuItems.get(selectedIndex)).activate();
                active = false;
            }
        }
        if(previousIndex != selectedIndex && GameCanvas.isKeyboardMode())
            scroller.setPosition((selectedIndex + 1) * rowHeight - Config.screenHeight / 2);
        handleCloseKey();
    }

    private static TileSprite quickIcons[];
    public static TileSprite triangleIcon;
    private ScrollPane scroller;
    public boolean closing;
    private int slideSpeed;
    public int menuOffset;
    /**
     * Badge on/off flags indexed by command id 0 to 8, shared by all instances.
     */
    private static int badgeFlags[] = new int[9];
    private static int badgeCount = 9;
    private Button slotButton0;
    private Button slotButton1;
    private Button slotButton2;
    private Button slotButton3;
    private Button slotButton4;
    private Button slotButton5;
    private Button slotButton6;
    private Button slotButton7;
    private Button slotButton8;

}
