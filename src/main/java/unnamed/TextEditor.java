/*
 * Keeps one line of editable text with its box geometry, draws it with a blinking caret, and takes
 * keys or taps. Keys go through handleKey: backspace trims the text, the select key or a digit on
 * a keypad device opens a native TextBox through show(), and other printable keys are appended
 * once a letter key has marked the keyboard as full. A tap inside the box, found by update(),
 * focuses the field and opens the TextBox too. The static editing and active flags are shared by
 * all fields, and reset() sets them from the keyboard type.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Text field drawn on the canvas. Text is typed directly on a full keyboard; on keypad and
// touch devices the field opens a native TextBox, which hands the text back through TextBoxListener.
public final class TextEditor {

    // input modes
    public static final int INPUT_ANY = 0;
    public static final int INPUT_NUMERIC = 1;
    public static final int INPUT_PASSWORD = 2;

    // a full (qwerty) keyboard has been seen: letters are typed straight into the field
    public static boolean editing;
    // a native TextBox is on screen
    public static boolean active;

    public int x;
    public int y;
    public int width;
    public int height;
    public int caretY;
    public int inputMode;
    public String label;
    public String hint;
    public String placeholder;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean bordered = true;
    // the text has been handed to the native TextBox and not returned yet
    public boolean submitted;

    private String text = "";
    private int maxLength = 100;
    private int align = 0;
    private int yOffset;
    private boolean focused;

    public static void reset(int keyboardType) {
        // Any keyboard type other than 0 counts as a full keyboard from the start; with type 0,
        // editing waits until a letter key arrives in handleKey.
        editing = keyboardType != 0;
        active = false;
    }

    public static int getLineHeight() {
        // Six pixels more than the font, so render's centring leaves 3 pixels above and below the
        // text: (height - fontHeight) / 2 = 3.
        return Font.fontNormal.getHeight() + 6;
    }

    // the native TextBox returned text for the open chat line: send it
    public static void attach(TextEditor editor, ChatScreen chat) {
        chat.input.setText(editor.getText());
        chat.submit();
    }

    public TextEditor() {
        this.height = getLineHeight();
    }

    public TextEditor(String label, int x, int y, int width) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.caretY = y;
        this.width = width;
        this.height = getLineHeight();
    }

    public TextEditor(String label, int x, int y, int width, int maxLength) {
        this(label, x, y, width);
        this.maxLength = maxLength;
    }

    public TextEditor(String label, int inputMode) {
        this();
        this.label = label;
        this.inputMode = inputMode;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        if (value == null) {
            value = "";
        }
        // Longer text is cut to the limit, so with maxLength 5 "abcdefg" is stored as "abcde";
        // null is stored as the empty string.
        if (value.length() > this.maxLength) {
            value = value.substring(0, this.maxLength);
        }
        this.text = value;
    }

    public final void clear() {
        this.text = "";
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Re-applies the new limit to the text already held, so lowering it trims the current text
        // at once.
        setText(this.text);
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public final void setAlignment(int align) {
        this.align = align;
    }

    public final void setTitle(String title) {
        this.label = title;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setYOffset(int offset) {
        this.yOffset = offset;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        // Focusing clears the text only while it still equals the placeholder, so input typed
        // earlier is kept.
        if (focused && this.placeholder != null && this.text.equals(this.placeholder)) {
            this.text = "";
        }
    }

    // the field takes the keys: it has the focus or waits for the native TextBox
    public final boolean isActive() {
        // submitted is set by show(), so a field that has opened the native TextBox counts as
        // active even without focus.
        return this.focused || this.submitted;
    }

    public final void handleKey(int keyCode) {
        // Both 8 and -8 delete one character from the end; on empty text nothing changes.
        if (keyCode == 8 || keyCode == -8) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
            return;
        }
        if (keyCode == -5) {
            show();
            return;
        }
        // A letter key marks a full keyboard, and since editing is static it then holds for every
        // field until reset() runs.
        if (keyCode >= 'a' && keyCode <= 'z' || keyCode >= 'A' && keyCode <= 'Z') {
            editing = true;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            // Digits go straight in for numeric fields or on a full keyboard; otherwise a digit
            // opens the native TextBox instead, e.g. '2' in an INPUT_ANY field before any letter
            // key has arrived.
            if (this.inputMode == INPUT_NUMERIC || editing) {
                append((char) keyCode);
            } else {
                show();
            }
        } else if (keyCode >= 32 && keyCode < 127 && editing && this.inputMode != INPUT_NUMERIC) {
            // Other printable ASCII, codes 32 to 126, is appended only on a full keyboard and
            // never to a numeric field.
            append((char) keyCode);
        }
    }

    private void append(char c) {
        // At the limit the character is dropped without notice.
        if (this.text.length() < this.maxLength) {
            this.text = this.text + c;
        }
    }

    public final void update() {
        this.caretY = this.y;
        if (GameCanvas.hasPointerEvents && this.visible && this.enabled
                && GameCanvas.isReleasedIn(this.x, this.y - this.yOffset, this.width, this.height, 0)) {
            // Clears the released-pointer flag so the same tap is not handled again by later
            // checks.
            GameCanvas.pointerClickedState[0] = false;
            setFocused(true);
            show();
        }
    }

    // opens the native TextBox; TextBoxListener brings the text back
    public final void show() {
        int constraints = TextField.ANY;
        if (this.inputMode == INPUT_NUMERIC) {
            constraints = TextField.NUMERIC;
        } else if (this.inputMode == INPUT_PASSWORD) {
            constraints = TextField.ANY | TextField.PASSWORD;
        }
        String current = this.text;
        // A placeholder still in the field is not passed on, so the TextBox opens empty.
        if (this.placeholder != null && current.equals(this.placeholder)) {
            current = "";
        }
        TextBox box = new TextBox(this.label == null ? "" : this.label, current, this.maxLength, constraints);
        box.addCommand(new Command("OK", Command.OK, 0));
        box.addCommand(new Command("Cancel", Command.CANCEL, 0));
        box.setCommandListener(new TextBoxListener(this, box));
        // Both flags are set before the TextBox becomes current, so key handling already treats
        // the field as in use.
        active = true;
        this.submitted = true;
        Display.getDisplay(GameMidlet.midlet).setCurrent(box);
    }

    // soft-key button that opens the native TextBox
    public final Button createPanel() {
        final TextEditor editor = this;
        return new Button(Strings.editLabel, 0, new WidgetRenderer() {
            public void onPointerPress(int command, int param) {
                editor.show();
            }
        });
    }

    public final void render(ScaledGraphics g) {
        render(g, false);
    }

    public final void render(ScaledGraphics g, boolean clip) {
        if (!this.visible) {
            return;
        }
        if (this.bordered) {
            g.setColor(this.focused ? 0x303848 : 0x202020);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(this.focused ? 0xFFFFFF : 0x808080);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        }
        if (clip) {
            g.setClip(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        }
        Font font = Font.fontNormal;
        int textY = this.y + (this.height - font.getHeight()) / 2;
        // The hint shows only when the field is empty and unfocused; a focused empty field draws
        // the caret instead.
        if (this.text.length() == 0 && !this.focused) {
            if (this.hint != null) {
                Font.fontI.drawString(g, this.hint, this.x + 3, textY, 0);
            }
        } else {
            drawText(g, font, textY);
        }
        if (clip) {
            // Restores the clip to the whole screen, not to any clip the caller had set before.
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        }
    }

    private void drawText(ScaledGraphics g, Font font, int textY) {
        String shown = this.text;
        if (this.inputMode == INPUT_PASSWORD) {
            // Passwords show one star per character, so the trimming below measures the stars
            // rather than the hidden text.
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // keep the end of the text (where the caret is) inside the box
        while (shown.length() > 0 && font.stringWidth(shown) > this.width - 8) {
            shown = shown.substring(1);
        }
        // The loop above has dropped characters from the front until the text fits within the
        // width less 8 pixels, so in a 50-pixel field at most 42 pixels of text remain.
        int textWidth = font.stringWidth(shown);
        int caretX;
        if (this.align == 2) {
            // right-aligned, leaving the field's last 15 pixels to the unit its caller draws there (the "%")
            font.drawString(g, shown, this.x + this.width - 16, textY, 1);
            caretX = this.x + this.width - 16;
        } else if (this.align == 1) {
            font.drawString(g, shown, this.x + this.width - 4, textY, 1);
            caretX = this.x + this.width - 4;
        } else {
            font.drawString(g, shown, this.x + 3, textY, 0);
            caretX = this.x + 3 + textWidth;
        }
        // The caret shows on frames 0 to 4 of every 10, so it blinks at half duty.
        if (this.focused && GameCanvas.frameCounter % 10 < 5) {
            g.setColor(0xFFFFFF);
            g.drawLine(caretX + 1, textY, caretX + 1, textY + font.getHeight() - 1);
        }
    }
}
