/*
 * Base screen that records a parent, clears that parent's panels and registers itself as
 * GameCanvas.currentScreen. enter calls onShow, which subclasses may override, and then resets the
 * panel cooldowns again. The static helpers read or write mode only on the three tab screens.
 */
package unnamed;

// Base class for full screens: remembers the parent screen and makes
// itself the current screen of the canvas.
public class MainScreen extends WidgetRenderer {

    public MainScreen parent;

    public void onKeyPressed(int i) {
    }

    /**
     * The order matters: the parent's panels are cleared before the switch, and the cooldown reset
     * runs after onShow, so panels set there start at 0. A null parentScreen keeps the previous
     * parent.
     */
    public void enter(MainScreen parentScreen) {
        if (parentScreen != null) {
            parent = parentScreen;
            parent.midPanel = null;
            parent.bottomPanel = null;
            parent.topPanel = null;
        }
        GameCanvas.clearAllInputs();
        GameCanvas.currentScreen = this;
        onShow();
        GameCanvas.closeDialog("MainScreen Show 1");
        resetPanelTicks();
    }

    public void onShow() {
        GameCanvas.clearAllStates();
        GameCanvas.currentScreen = this;
        GameCanvas.closeDialog("MainScreen Show 0");
        resetPanelTicks();
    }

    /**
     * Does nothing unless the current screen is one of the three tab screens.
     */
    public static void setStateForCurrent(byte state) {
        if (GameCanvas.currentScreen == GameCanvas.tabScreenC) {
            GameCanvas.tabScreenC.mode = state;
        }
        if (GameCanvas.currentScreen == GameCanvas.tabScreenB) {
            GameCanvas.tabScreenB.mode = state;
        }
        if (GameCanvas.currentScreen == GameCanvas.tabScreen) {
            GameCanvas.tabScreen.mode = state;
        }
    }

    /**
     * Returns false for any other current screen, whatever its mode.
     */
    public static boolean isStateForCurrent(byte state) {
        return GameCanvas.currentScreen == GameCanvas.tabScreenC && GameCanvas.tabScreenC.mode == state || GameCanvas.currentScreen == GameCanvas.tabScreenB && GameCanvas.tabScreenB.mode == state || GameCanvas.currentScreen == GameCanvas.tabScreen && GameCanvas.tabScreen.mode == state;
    }

    /**
     * Zeroes the cooldown only on panels that exist.
     */
    private void resetPanelTicks() {
        if (topPanel != null) {
            topPanel.cooldown = 0;
        }
        if (midPanel != null) {
            midPanel.cooldown = 0;
        }
        if (bottomPanel != null) {
            bottomPanel.cooldown = 0;
        }
    }

    public void update() {
    }

    public void render(ScaledGraphics drawworld) {
        super.render(drawworld);
    }

    public static Scroller fontNormal;
    public static Scroller fontBold;
    public byte mode;

    public MainScreen() {
        mode = 0;
    }
}
