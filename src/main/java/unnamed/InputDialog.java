/*
 * Builds and runs a modal text-input dialog in three layouts: one field under a wrapped message
 * (showMessage), several fields from caller-built editors (showChoices), or several fields from
 * label, length and mode arrays (showListDialog). Each show method resets the panels, computes a
 * box of at most 160 px centred on the screen, lays out the editors, and sets scrollRange plus a
 * ScrollPane when the content is taller than the box. Each frame, update drives focus keys, touch
 * scrolling and editor updates, and render draws the frame, clips and translates by the scroll
 * position, then draws the buttons. Button presses arrive in onPointerPress by action number,
 * which sends the field text to the server, validates a registration, or sends a clan or chat-sell
 * command before closing the dialog.
 */
package unnamed;

import com.team.supertictactoe.Config;

// Modal dialog with one or more text input fields
public final class InputDialog extends BaseComponent {
    /**
     * True after showChoices or showListDialog; selects inputFields over input in render, update,
     * onStep and the close path.
     */
    private boolean multiField = false;
    private String title;
    /**
     * Shared extra height added under the single input field in showMessage; set to 5 by every
     * constructor call.
     */
    private static int padding3 = 0;

    /**
     * Content height beyond the visible box; the ScrollPane is read only while this is above zero,
     * so a stale or null scrollBar is never touched at zero.
     */
    private int scrollRange;
    /**
     * Text rows wrapped from the showChoices or showListDialog message, drawn from wrappedTop
     * below the last field.
     */
    private boolean pendingClose = false;
    private boolean opened = false;
    private TextEditor input;
    private Button confirmButton;
    public static Button listSprite;

    public static Button registerButton;
    public static Button sellButton;
    public static Button autoChatButton;
    public static Button sloganButton;
    public static Button donateButton;
    private String[] wrappedLines;
    /**
     * Static buttons whose action numbers 1 to 5 match the cases of onPointerPress; they are built
     * by resetTimer, so it must run before any of them is shown.
     */
    private int wrappedTop = -1;
    private static int instanceCount = 0;

    private TextEditor[] inputFields;
    private ScrollPane scrollBar;
    private short commandId;
    private Font font;

    /**
     * Every construction replaces the shared listSprite and resets the static counters, so these
     * statics follow the most recent instance.
     */
    public InputDialog() {
        this.font = Font.DEFAULT;
        // Action -1 matches the close case in onPointerPress; the show methods later turn this
        // button into a hidden close icon.
        this.confirmButton = new Button(Strings.CONFIRM, -1);
        // Action 0 matches the submit case that sends all fields with commandId.
        InputDialog.listSprite = new Button(Strings.LIST, 0);
        InputDialog.instanceCount = 0;
        InputDialog.padding3 = 5;
    }

    /**
     * Recreates the five static action buttons; the number given to each is the onPointerPress
     * case it triggers.
     */
    public static void resetTimer() {
        InputDialog.registerButton = new Button(Strings.REGISTER, 1);
        InputDialog.sellButton = new Button(Strings.CHAT_SELL, 2);
        InputDialog.autoChatButton = new Button(Strings.CHAT_SELL, 3);
        InputDialog.sloganButton = new Button(Strings.SLOGAN, 4);
        InputDialog.donateButton = new Button(Strings.DONATE, 5);
    }

    @Override
    public final void onPointerPress(final int action, final int param) {
        // Every case except an early return in case 0 falls through to super.onPointerPress after
        // the switch.
        switch (action) {
            // Clears the overlay first, then drops focus from every editor, so no field keeps
            // taking keys once the dialog is gone.
            case -1: { // Close
                GameCanvas.overlayDialog = null;
                if (this.multiField) {
                    for (int i = 0; i < this.inputFields.length; ++i) {
                        this.inputFields[i].setFocused(false);
                    }
                } else if (this.input != null) {
                    this.input.setFocused(false);
                }
                GameCanvas.clearAllInputs();
                break;
            }
            // Collects one string per field in field order, or a single string from the lone
            // editor, and sends them with the commandId set by showListDialog.
            case 0: {
                String[] values = null;
                if (this.inputFields != null) {
                    values = new String[this.inputFields.length];
                    for (int i = 0; i < this.inputFields.length; ++i) {
                        values[i] = this.inputFields[i].getText();
                    }
                } else {
                    // With no editors at all, nothing is sent and the super call is skipped.
                    if (this.input == null) {
                        return;
                    }
                    values = new String[1];
                    values[0] = this.input.getText();
                }
                ServerCommands.getInstance().sendInputDialog(this.commandId, values);
                // The dialog closes and a done message shows without waiting for any server reply.
                GameCanvas.closeDialog("InputDialog commandTab 0");
                GameCanvas.showTextDialog(Strings.DONE, false);
                break;
            }

            // Needs at least three fields: user, password and password repeat. Each failed check
            // shows a bubble and leaves the dialog open so the user can correct it.
            case 1: { // doRegister
                String user = "";
                String password = "";
                // Without inputFields, user stays empty and the first check below stops the
                // registration.
                if (this.inputFields != null) {
                    user = this.inputFields[0].getText();
                    password = this.inputFields[1].getText();
                }
                if (user.equals("")) {
                    GameCanvas.speechBubble.showText(Strings.EMPTY_USER, null, false);
                    break;
                }
                if (password.equals("")) {
                    GameCanvas.speechBubble.showText(Strings.EMPTY_PASS, null, false);
                    break;
                }
                // compareTo is zero only for identical strings, so any difference between the two
                // password fields counts as a mismatch.
                if (password.compareTo(this.inputFields[2].getText()) != 0) {
                    GameCanvas.speechBubble.showText(Strings.PASS_MISMATCH, null, false);
                    break;
                }
                String errorMessage = null;
                try {
                    // numeric user names are checked as phone numbers, others as e-mail addresses
                    Long.parseLong(user);
                    // Operator precedence makes this length below 8, or above 12, or starting with
                    // neither prefix; e.g. "0912345678" (10 digits, starts "0") passes, while
                    // "12345" fails on length.
                    if (user.length() < 8 || user.length() > 12 || !user.startsWith("0") && !user.startsWith("84")) {
                        errorMessage = Strings.INVALID_USER;
                    }
                }
                catch (Exception ex) {
                    if (user.indexOf("@") == -1 || user.indexOf(".") == -1) {
                        errorMessage = Strings.INVALID_EMAIL;
                    }
                }
                if (errorMessage != null) {
                    GameCanvas.speechBubble.showText(errorMessage, null, false);
                    break;
                }
                ServerCommands.getInstance().sendRegister(user, password);
                GameCanvas.closeDialog("InputDialog doRegister");
                GameCanvas.showTextDialog(Strings.DONE, false);
                break;
            }
            // param becomes the request type sent with the amount; empty text does nothing, and
            // text that is not an int such as "12a" shows an error and keeps the dialog open.
            case 2: { // sendcoinchatsell
                int requestType = param;
                String txt = null;
                if ((txt = this.input.getText()) != null && !txt.equals("")) {
                    try {
                        int amount = Integer.parseInt(txt);
                        ServerCommands.getInstance().sendChatSellAdd((short) requestType, amount);
                        GameCanvas.closeDialog("InputDialog sendcoinchatsell");
                    } catch (Exception ex) {
                        GameCanvas.showSimpleDialog(Strings.INVALID_NUMBER, false);
                    }
                }
                break;
            }

            // Stores the text as pending chat on the current map instead of sending it to the
            // server here.
            case 3: { // sendAutochatsell
                String autoChatText = this.input.getText();
                GameScreen2.currentMap.setPendingChat(autoChatText);
                GameCanvas.closeDialog("InputDialog sendAutochatsell");
                break;
            }

            // Sends clan sub-command 21 with the slogan text and zero numeric arguments; empty
            // text is sent as is.
            case 4: { // sendChangeSloganCLan
                final String clanSlogan = this.input.getText();
                ServerCommands.getInstance().sendClanCommand((byte)21, clanSlogan, 0, (byte) 0);
                GameCanvas.closeDialog("InputDialog sendChangeSloganCLan");
                break;
            }
            // Same parse-and-validate flow as case 2, but the amount goes out as clan sub-command
            // 22 with an empty string.
            case 5: { // sendDonateCoinCLan
                String sloganText = null;
                if ((sloganText = this.input.getText()) != null && !sloganText.equals("")) {
                    try {
                        int donateAmount = Integer.parseInt(sloganText);
                        ServerCommands.getInstance().sendClanCommand((byte)22, "", donateAmount, (byte) 0);
                        GameCanvas.closeDialog("InputDialog sendDonateCoinCLan");
                    } catch (Exception e) {
                        GameCanvas.showSimpleDialog(Strings.INVALID_NUMBER, false);
                    }
                }
                break;
            }
        }
        super.onPointerPress(action, param);
    }

    /**
     * Sets up the single-field layout. okButton must not be null when the device has pointer
     * events, since its position and text are read there. maxLength 0 means a limit of 100
     * characters.
     */
    public final void showMessage(final String message, final Button okButton, final boolean inputOnly, final String title, final int maxLength) {
        this.opened = true;
        this.multiField = false;
        this.pendingClose = false;
        this.bottomPanel = null;
        this.midPanel = null;
        super.topPanel = null;
        if (okButton == null) {
            GameCanvas.overlay = null;
        }
        this.title = title;
        // Screen width minus 30, capped at 160; e.g. a 176-px screen gives 146 and a 240-px screen
        // gives 160.
        this.width = Config.screenWidth - 30;
        if (this.width > 160) {
            this.width = 160;
        }
        // Wraps the message 10 px narrower than the box; each row takes one font height above the
        // editor.
        this.labels = this.font.wrap(message, this.width - 10);
        // Box content height is message rows plus one editor line plus padding3; e.g. 2 rows at
        // font height 12 and line height 20 give 24 + 20 + 5 = 49.
        this.minWidth = this.font.getHeight() * this.labels.length + TextEditor.getLineHeight() + InputDialog.padding3;
        // Inner left x that centres the box horizontally; left and padding widen it by the frame
        // sprite's scaled width on each side.
        this.minHeight = Config.halfWidth - this.width / 2 + 2;
        this.gap = Config.halfHeight + ListMenu.headerHeight / 2;
        this.left = this.minHeight - GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.top = this.gap - GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.padding = this.width + 2 * GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.height = this.minWidth + 2 * GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        // The editor sits 10 px inside the box and directly under the wrapped message rows, 20 px
        // narrower than the box.
        this.input = new TextEditor(this.title, this.minHeight + 10, this.gap + this.font.getHeight() * this.labels.length + 2, this.width - 20);
        if (maxLength == 0) {
            this.input.setMaxLength(100);
        } else {
            this.input.setMaxLength(maxLength);
        }
        if (inputOnly) {
            this.input.setInputMode(1);
        }
        this.input.setText("");
        if (GameCanvas.hasPointerEvents) {
            // The action button is centred horizontally just below the frame.
            okButton.setTextButton(this.left + this.padding / 2 - Button.defaultWidth / 2, this.top + this.height, Button.defaultWidth, Button.defaultHeight, okButton.text);
            this.confirmButton.setTextButton(this.left + this.padding - Button.defaultWidth, this.top + this.height, Button.defaultWidth, Button.defaultHeight, okButton.text);
            // Moves the confirm button to a cursor-sprite icon just above the frame's top-right
            // corner, hidden and in mode 1, so it serves as the close control.
            final int closeX = this.left + this.padding - ListMenu.cursor.frameWidth;
            final int closeY = this.top - ListMenu.cursor.frameHeight - 1;
            this.confirmButton.setIconLabel(closeX, closeY, "", ListMenu.cursor, 2, 0);
            this.confirmButton.setBlinking(false);
            this.confirmButton.setVisible(false);
            this.confirmButton.mode = 1;
            this.topPanel = okButton;
            this.midPanel = this.confirmButton;
            this.input.label = message;
            if (GameCanvas.isKeyboardMode()) {
                this.closeButton = this.midPanel;
            }
        } else {
            this.topPanel = okButton;
            this.midPanel = this.confirmButton;
            this.bottomPanel = this.input.createPanel();
            this.input.setFocused(true);
        }
    }

    /**
     * Only label and inputMode are taken from each choice; fresh editors are built for input, so
     * the caller's editors are not shown or changed. The layout uses the fixed
     * ListMenu.contentHeight as the box height and scrolls when content exceeds it.
     */
    public final void showChoices(final TextEditor[] choices, final String title, final Button actionButton, final String message) {
        this.opened = true;
        this.multiField = true;
        this.pendingClose = false;
        this.bottomPanel = null;
        this.midPanel = null;
        super.topPanel = null;
        this.inputFields = new TextEditor[choices.length];
        this.labels = new String[choices.length];
        for (int i = 0; i < choices.length; ++i) {
            this.labels[i] = choices[i].label;
        }
        this.title = title;
        this.width = Config.screenWidth - 30;
        if (this.width > 160) {
            this.width = 160;
        }
        this.minWidth = ListMenu.contentHeight;
        this.minHeight = Config.halfWidth - this.width / 2 + 2;
        this.gap = Config.halfHeight - this.minWidth / 2 + ListMenu.headerHeight / 2;
        this.left = this.minHeight - GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.top = this.gap - GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.padding = this.width + 2 * GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.height = this.minWidth + 2 * GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        for (int i = 0; i < this.inputFields.length; ++i) {
            // Rows are spaced line height + 5 apart starting 3 px below the box top; e.g. with
            // line height 20, the third field's top is gap + 53.
            this.inputFields[i] = new TextEditor(this.labels[i], this.minHeight + 10, this.gap + (TextEditor.getLineHeight() + 5) * i + 3, this.width - 20);
            this.inputFields[i].setTitle(this.labels[i]);
            this.inputFields[i].setText("");
            this.inputFields[i].inputMode = choices[i].inputMode;
        }
        this.wrappedLines = this.font.wrap(message, this.width - 10);
        this.wrappedTop = this.gap + (TextEditor.getLineHeight() + 5) * this.labels.length + 3;
        // Content height covers all field rows plus the wrapped message; e.g. 3 fields at line
        // height 20 plus 2 rows at font 12 give 78 + 24 + 3 = 105, and a box of 80 then sets
        // scrollRange to 25.
        final int contentSize = (TextEditor.getLineHeight() + 5) * this.labels.length + 3 + this.font.getHeight() * this.wrappedLines.length + 3;
        if (contentSize > this.minWidth) {
            this.scrollRange = contentSize - this.minWidth;
            this.scrollBar = new ScrollPane(this.minHeight, this.gap, this.width, this.minWidth, 0, 0, this.scrollRange, true);
        } else {
            this.scrollRange = 0;
        }
        if (GameCanvas.hasPointerEvents) {
            actionButton.setTextButton(this.left + this.padding / 2 - Button.defaultWidth / 2, this.top + this.height, Button.defaultWidth, Button.defaultHeight, actionButton.text);
            this.confirmButton.setTextButton(this.left + this.padding - Button.defaultWidth, this.top + this.height, Button.defaultWidth, Button.defaultHeight, actionButton.text);
            final int closeX = this.left + this.padding - ListMenu.cursor.frameWidth;
            final int closeY = this.top - ListMenu.cursor.frameHeight - 1;
            this.confirmButton.setIconLabel(closeX, closeY, "", ListMenu.cursor, 2, 0);
            this.confirmButton.setBlinking(false);
            this.confirmButton.setVisible(false);
            this.confirmButton.mode = 1;
            this.topPanel = actionButton;
            this.midPanel = this.confirmButton;
            if (GameCanvas.isKeyboardMode()) {
                this.closeButton = this.bottomPanel;
            }
        } else {
            this.topPanel = actionButton;
            this.midPanel = this.confirmButton;
        }
        // Without touch, the first field takes focus and provides the bottom panel; processInput
        // moves focus from there.
        if (!GameCanvas.hasPointerEvents) {
            this.inputFields[0].setFocused(true);
            this.bottomPanel = this.inputFields[0].createPanel();
        }
    }

    /**
     * labelsArray is kept by reference as labels, and maxLengths and inputModes are read at the
     * same indexes, so both must be at least as long as labelsArray. commandId is stored here for
     * the submit case in onPointerPress.
     */
    public final void showListDialog(final String[] labelsArray, final short[] maxLengths, final byte[] inputModes, final String title,
            final short commandId, final String wrapText) {
        this.opened = true;
        this.commandId = commandId;
        this.multiField = true;
        this.pendingClose = false;
        this.bottomPanel = null;
        this.midPanel = null;
        super.topPanel = null;
        this.inputFields = new TextEditor[labelsArray.length];
        this.labels = labelsArray;
        this.title = title;
        this.width = Config.screenWidth - 30;
        if (this.width > 160) {
            this.width = 160;
        }
        // Box height fits the fields plus 10 px, capped at ListMenu.contentHeight; e.g. 2 fields
        // at line height 20 give 60.
        this.minWidth = this.inputFields.length * (TextEditor.getLineHeight() + 5) + 10;
        if (this.minWidth > ListMenu.contentHeight) {
            this.minWidth = ListMenu.contentHeight;
        }
        this.minHeight = Config.halfWidth - this.width / 2 + 2;
        this.gap = Config.halfHeight - this.minWidth / 2 + ListMenu.headerHeight / 2;
        this.left = this.minHeight - GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.top = this.gap - GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.padding = this.width + 2 * GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        this.height = this.minWidth + 2 * GameImage.getScaledWidth(WidgetRenderer.sprites[2].image);
        for (int i = 0; i < this.inputFields.length; ++i) {
            this.inputFields[i] = new TextEditor(this.labels[i], this.minHeight + 10, this.gap + (TextEditor.getLineHeight() + 5) * i + 3, this.width - 20);
            this.inputFields[i].setTitle(this.labels[i]);
            this.inputFields[i].setText("");
            this.inputFields[i].setMaxLength(maxLengths[i]);
            this.inputFields[i].setInputMode(inputModes[i]);
        }
        this.wrappedLines = this.font.wrap(wrapText, this.width - 10);
        this.wrappedTop = this.gap + (TextEditor.getLineHeight() + 5) * this.labels.length + 3;
        final int contentSize = (TextEditor.getLineHeight() + 5) * this.labels.length + 3 + this.font.getHeight() * this.wrappedLines.length + 3;
        if (contentSize > this.minWidth) {
            this.scrollRange = contentSize - this.minWidth;
            this.scrollBar = new ScrollPane(this.minHeight, this.gap, this.width, this.minWidth, 0, 0, this.scrollRange, true);
        } else {
            this.scrollRange = 0;
        }
        if (GameCanvas.hasPointerEvents) {
            // Only listSprite gets a text-button position; the confirm button becomes the hidden
            // corner icon as in the other layouts.
            InputDialog.listSprite.setTextButton(this.left + this.padding / 2 - Button.defaultWidth / 2, this.top + this.height, Button.defaultWidth, Button.defaultHeight, InputDialog.listSprite.text);
            final int closeX = this.left + this.padding - ListMenu.cursor.frameWidth;
            final int closeY = this.top - ListMenu.cursor.frameHeight - 1;
            this.confirmButton.setIconLabel(closeX, closeY, "", ListMenu.cursor, 2, 0);
            this.confirmButton.setBlinking(false);
            this.confirmButton.setVisible(false);
            this.confirmButton.mode = 1;
            this.topPanel = InputDialog.listSprite;
            this.midPanel = this.confirmButton;
            if (GameCanvas.isKeyboardMode()) {
                this.closeButton = this.bottomPanel;
            }
        } else {
            this.topPanel = InputDialog.listSprite;
            this.midPanel = this.confirmButton;
        }
        if (!GameCanvas.hasPointerEvents) {
            this.inputFields[0].setFocused(true);
            this.bottomPanel = this.inputFields[0].createPanel();
        }
    }

    /**
     * Field and text drawing is clipped to the inner box and shifted up by the scroll position;
     * graphics are reset before drawPanels so the buttons are drawn without that clip or shift.
     */
    public final void render(final ScaledGraphics graphics) {
        GameCanvas.resetGraphics(graphics);
        if (this.opened) {
            WidgetRenderer.drawScrollFrame(graphics, this.minHeight, this.gap, this.width, this.minWidth, (byte) 0, this.width / (ListMenu.iconWidth + ListMenu.padding), ListMenu.iconWidth + ListMenu.padding, true);
            WidgetRenderer.drawTitledBar(graphics, this.left, this.top, this.padding, this.title, 0);
            graphics.setClip(this.minHeight, this.gap, this.width, this.minWidth);
            // Editors are told whether the view is shifted, so they can lay themselves out for the
            // translated coordinates.
            boolean unscrolled = true;
            if (this.scrollRange > 0) {
                unscrolled = false;
                graphics.translate(0, -this.scrollBar.curPos);
            }
            // Local gap shadows the field: the field value plus 2, used as the top of the message
            // rows.
            int gap = this.gap + 2;
            if (this.multiField) {
                for (int i = 0; i < this.inputFields.length; ++i) {
                    this.inputFields[i].render(graphics, unscrolled);
                }
            } else {
                for (int j = 0; j < this.labels.length; ++j) {
                    // Anchor 2 with x at half the screen width centres each row, matching the
                    // horizontally centred box.
                    this.font.drawString(graphics, this.labels[j], Config.screenWidth / 2, gap + j * this.font.getHeight(), 2);
                }
                this.input.render(graphics);
            }
            if (this.wrappedLines != null) {
                for (int k = 0; k < this.wrappedLines.length; ++k) {
                    this.font.drawString(graphics, this.wrappedLines[k], Config.screenWidth / 2, this.wrappedTop + k * this.font.getHeight(), 2);
                }
            }
            GameCanvas.resetGraphics(graphics);
        } else {
            // Layout used while opened is false: a window frame with a rounded title strip, and
            // content starting below the status bar height.
            WidgetRenderer.drawWindowFrame(graphics, this.left, this.top, this.padding, this.height, true);
            graphics.setClip(this.left, this.top, this.padding, this.height);
            graphics.setColor(-805042);
            graphics.fillRoundRect(this.left + 15, this.top + 5, this.padding - 25, 16, 4, 4);
            Font.TITLE.drawString(graphics, this.title, this.left + this.padding / 2, this.top + 5 + 3, 2);
            int textTop = this.top + 2 + GameCanvas.statusBarHeight;
            boolean unscrolled = true;
            if (this.scrollRange > 0) {
                unscrolled = false;
                // The clip excludes the status bar height at both the top and the bottom before
                // the content is shifted.
                graphics.setClip(this.left, textTop - 5, this.padding, this.height - 0 - GameCanvas.statusBarHeight - GameCanvas.statusBarHeight - 5);
                graphics.translate(0, -this.scrollBar.curPos);
            }
            if (this.multiField) {
                for (int l = 0; l < this.inputFields.length; ++l) {
                    // Rows here are spaced line height + 18 apart, with a centred label drawn
                    // above each editor.
                    this.font.drawString(graphics, this.labels[l], Config.screenWidth / 2, textTop + l * (TextEditor.getLineHeight() + 18), 2);
                    this.inputFields[l].render(graphics, unscrolled);
                }
            } else {
                for (int i = 0; i < this.labels.length; ++i) {
                    this.font.drawString(graphics, this.labels[i], Config.screenWidth / 2, textTop + i * this.font.getHeight(), 2);
                }
                this.input.render(graphics);
            }
            if (this.wrappedLines != null) {
                for (int i = 0; i < this.wrappedLines.length; ++i) {
                    this.font.drawString(graphics, this.wrappedLines[i], Config.screenWidth / 2, this.wrappedTop + i * this.font.getHeight(), 2);
                }
            }
            GameCanvas.resetGraphics(graphics);
        }
        super.drawPanels(graphics);
    }

    /**
     * Passes a key only to the first focused field; in multi-field mode with nothing focused, the
     * key is dropped.
     */
    public final void onStep(final int keyCode) {
        if (this.multiField) {
            for (int i = 0; i < this.inputFields.length; ++i) {
                if (this.inputFields[i].isFocused()) {
                    this.inputFields[i].handleKey(keyCode);
                    break;
                }
            }
        } else {
            this.input.handleKey(keyCode);
        }
    }

    /**
     * Order matters: focus keys and touch scrolling run first, then physics moves
     * scrollBar.curPos, and the editors get that same offset for the frame.
     */
    @Override
    public final void update() {
        this.processInput();
        this.updatePanels();
        if (this.scrollRange > 0) {
            this.scrollBar.stepPhysics();
        }
        if (this.multiField) {
            for (int i = 0; i < this.inputFields.length; ++i) {
                this.inputFields[i].update();
                if (this.scrollRange > 0) {
                    // Gives each field the offset render translates by, so its position follows
                    // the scrolled drawing.
                    this.inputFields[i].setYOffset(this.scrollBar.curPos);
                }
            }
        } else if (this.input != null) {
            this.input.update();
            // Refreshes the bottom soft-key panel whenever the editor's panel is a different
            // object from the one held.
            if (!GameCanvas.hasPointerEvents && this.bottomPanel != this.input.createPanel()) {
                this.bottomPanel = this.input.createPanel();
            }
        }
        super.update();
    }

    /**
     * Key index 8 moves focus to the next field, wrapping from the last to the first; key index 2
     * moves it back, wrapping from the first to the last. Each key state is cleared after
     * handling, so a held key moves focus once.
     */
    public final void processInput() {
        if (this.multiField) {
            if (GameCanvas.keyDownState[8]) {
                for (int i = 0; i < this.inputFields.length; ++i) {
                    if (this.inputFields[i].isFocused()) {
                        this.inputFields[i].setFocused(false);
                        if (i < this.inputFields.length - 1) {
                            this.inputFields[i + 1].setFocused(true);
                            if (!GameCanvas.hasPointerEvents) {
                                this.bottomPanel = this.inputFields[i + 1].createPanel();
                            }
                            break;
                        }
                        // Reached only when the last field had focus.
                        this.inputFields[0].setFocused(true);
                        if (!GameCanvas.hasPointerEvents) {
                            this.bottomPanel = this.inputFields[0].createPanel();
                        }
                        break;
                    }
                }
                // Cleared even when no field was focused; in that case focus stays unchanged.
                GameCanvas.clearKeyDown(8);
            } else if (GameCanvas.keyDownState[2]) {
                for (int j = 0; j < this.inputFields.length; ++j) {
                    if (this.inputFields[j].isFocused()) {
                        this.inputFields[j].setFocused(false);
                        if (j > 0) {
                            this.inputFields[j - 1].setFocused(true);
                            // Unlike the forward branch, this replaces bottomPanel whether or not
                            // the device has pointer events.
                            this.bottomPanel = this.inputFields[j - 1].createPanel();
                            break;
                        }
                        // wrap around to the last field
                        this.inputFields[this.inputFields.length - 1].setFocused(true);
                        this.bottomPanel = this.inputFields[this.inputFields.length - 1].createPanel();
                        break;
                    }
                }
                GameCanvas.clearKeyDown(2);
            }
        }
        super.processInput();
    }

    /**
     * Touch scrolling runs first; multi-field editors get touch updates only while the pointer is
     * inside the visible content area.
     */
    public final void updatePanels() {
        if (this.scrollRange > 0) {
            this.scrollBar.updateTouch();
        }
        if (this.multiField) {
            if (this.opened) {
                if (GameCanvas.isPointerIn(this.minHeight, this.gap, this.width, this.minWidth, 0)) {
                    for (int i = 0; i < this.inputFields.length; ++i) {
                        this.inputFields[i].update();
                    }
                }
            } else if (GameCanvas.isPointerIn(this.left, this.top + GameCanvas.statusBarHeight - 5, this.padding, this.height - 0 - GameCanvas.statusBarHeight - GameCanvas.statusBarHeight - 5, 0)) {
                for (int j = 0; j < this.inputFields.length; ++j) {
                    this.inputFields[j].update();
                }
            }
        } else if (this.input != null) {
            this.input.update();
        }
        super.updatePanels();
    }
}
