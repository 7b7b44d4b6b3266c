package unnamed;

// Focus history: GameCanvas.pushScreen records each focused object; the last entry is the current focus.
public final class ScreenEntry {

    public static VectorList screenStack = new VectorList("ScreenEntry screenStack");

    public MapObject screen;

    public final void setScreen(MapObject screen) {
        this.screen = screen;
    }

    // the focus was dropped: forget its entry
    public static void clearCurrent() {
        if (screenStack.size() > 0) {
            screenStack.removeAt(screenStack.size() - 1);
        }
    }
}
