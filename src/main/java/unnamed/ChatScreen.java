/*
 * Runs a single chat input overlay that wraps a TextEditor. toggle opens it and shows the editor.
 * Button actions close it (action 0) or submit it (action 1). submit sends non-empty text to the
 * server and also puts it on the current map's pending speech. The constructor places the editor
 * near the bottom of the screen, and on devices without pointer events it adds OK and Cancel
 * buttons that raise those same actions.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class ChatScreen extends WidgetRenderer {

    public TextEditor input = new TextEditor();

    private static ChatScreen instance;

    public static boolean open = false;

    /**
     * Creates the shared instance lazily on the first call; every later call returns the same
     * object.
     */
    public static ChatScreen getInstance() {
        if (instance == null) {
            return instance = new ChatScreen();
        }
        return instance;
    }

    public final void toggle() {
        // The assignment flips the static flag and the test reads the new value, so the editor is
        // shown only when this call opens the screen; closing just clears the flag.
        if (open = !open) {
            input.show();
        }
    }

    /**
     * The action id comes from the buttons built in the constructor: 0 is Cancel and 1 is OK.
     */
    public final void onPointerMove(int where, int firstVisibleRow) {
        switch (where) {
            case 0:
                input.setText("");
                open = false;
                if (!GameCanvas.hasPointerEvents) {
                    input.setVisible(true);
                    return;
                }
                break;

            case 1:
                submit();
                break;
        }
    }

    protected ChatScreen() {
        this.input.hint = Strings.cancelLabel;
        this.input.enabled = false;
        this.input.setVisible(true);

        // Puts the editor 5 pixels above a default-height button strip at the bottom, half the
        // screen wide and centred; e.g. a 240 screen width with halfWidth 120 gives x = 60.
        this.input.y = Config.screenHeight - Button.defaultHeight - this.input.height - 5;
        this.input.width = Config.halfWidth;
        this.input.x = (Config.screenWidth - this.input.width) / 2;
        this.input.setMaxLength(70);
        this.input.setHint(Strings.cancelLabel);
        if (!GameCanvas.hasPointerEvents) {
            this.topPanel = new Button(Strings.okLabel, 1);
            this.bottomPanel = new Button(Strings.cancelLabel, 0);
            this.midPanel = this.input.createPanel();
        }
    }

    public final void onStep(int key) {
        this.input.handleKey(key);
    }

    public final void setMaxLength(int maxInputLength) {
        this.input.setMaxLength(maxInputLength);
    }

    public final void processInput() {
        super.processInput();
        this.input.update();
    }

    public final void render(ScaledGraphics graphicsX) {
        super.render(graphicsX);
        this.input.render(graphicsX);
    }

    public final void updatePanels() {
        this.input.update();
        super.updatePanels();
    }

    /**
     * Empty text is neither sent nor shown, but the screen closes either way.
     */
    public final void submit() {
        if (this.input.getText().length() > 0) {
            GameScreen2.currentMap.pendingSpeech = getInstance().input.getText();
            ServerCommands.getInstance().sendChat(this.input.getText());
            this.input.setText("");
        }
        open = false;
    }
}
