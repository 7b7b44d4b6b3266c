/*
 * Adds layout fields, visibility, focus and an index to WidgetRenderer; onStep only forwards to
 * the superclass.
 */
package unnamed;

public class BaseComponent extends WidgetRenderer {

    int width, height, left, top, padding, minWidth, minHeight, gap;
    public boolean visible = true;
    public boolean focused = false;
    public int index = 0;
    String[] labels;

    public void onStep(int steps) {super.onStep(steps);}
}
