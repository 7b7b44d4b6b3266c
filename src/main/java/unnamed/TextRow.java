/*
 * Draws one line of text at a given position. It can draw a plain label, a label with an icon
 * before it, or, with align 3, a label with a right-aligned value and an icon left of that value.
 * The constructors decide which fields are set. Each constructor that sets sprite also sets
 * frameCount to 1, so the icon frame is always iconOffset.
 */
package unnamed;

// Text row widget: a label with an optional value and an optional
// animated icon.
public final class TextRow {
    public int itemIndex;
    private String text;
    private String prefix;
    private int number;
    public byte mode;
    private byte fontId;
    public int align;
    private int frameCount;
    private int iconOffset;
    public TileSprite sprite;

    // Value row: number followed by a text, with an optional animated icon.
    public TextRow(int index, int value, String label, String valueText, byte font, int alignment, TileSprite tilesprite, int frames, int offset) {
        mode = 0;
        prefix = valueText;
        // itemIndex is -1 here whatever index is passed, so drawRow formats number plainly.
        itemIndex = -1;
        text = label;
        number = value;
        fontId = font;
        align = alignment;
        sprite = tilesprite;
        frameCount = 1;
        iconOffset = offset;
    }

    public TextRow(int index, String label, byte font, int alignment, TileSprite tilesprite, int frames, int offset) {
        mode = 1;
        itemIndex = index;
        text = label;
        fontId = font;
        align = alignment;
        sprite = tilesprite;
        frameCount = 1;
        iconOffset = offset;
    }

    // Row with a label and a number.
    public TextRow(int index, int value, String label, byte font, int alignment) {
        // Leaves sprite null and frameCount 0; both icon paths need a sprite, so they never reach
        // the modulo.
        mode = 0;
        itemIndex = index;
        number = value;
        text = label;
        fontId = font;
        align = alignment;
    }

    public final void drawWithIcon(ScaledGraphics drawworld, int l, int i1) {
        if (sprite == null) {
            return;
        }
        // Align 1 shifts left by the text width plus the icon width, so the pair ends at l; align
        // 2 shifts by half of each, e.g. text 30 and icon 10 wide move l by 15 + 5 = 20.
        if (align == 1) {
            l -= WidgetRenderer.getFont(fontId, 0).stringWidth(text) + sprite.frameWidth;
        } else if (align == 2) {
            l -= WidgetRenderer.getFont(fontId, 0).stringWidth(text) / 2 + sprite.frameWidth / 2;
        }
        int frame = iconOffset + GameCanvas.frameCounter / 3 % frameCount;
        // The icon is drawn at the vertical middle of the line, and the text follows right after
        // it.
        sprite.drawFrameAt(frame, l, i1 + GameCanvas.lineHeight / 2, 0, 6, drawworld);
        WidgetRenderer.getFont(fontId, 0).drawString(drawworld, text, l + sprite.frameWidth, i1, 0);
    }

    public final void drawRow(ScaledGraphics drawworld, int l, int i1, int j1) {
        // With align 3 the value is number followed by prefix, e.g. 250 and "x" give "250x". A
        // number of -1 shows prefix alone, and a set itemIndex uses Item.formatValue with that
        // item type's rank instead.
        if (align == 3) {
            String s = (new StringBuffer(String.valueOf(number))).append(prefix).toString();
            if (number == -1) {
                s = prefix;
            }
            if (itemIndex > -1) {
                s = Item.formatValue(number, Item.typeTable[itemIndex].rank);
            }
            WidgetRenderer.getFont(fontId, 0).drawString(drawworld, text, l, i1, 0);
            // The value is drawn 3 units in from the right edge at l + j1.
            WidgetRenderer.getFont(fontId, 0).drawString(drawworld, s, (l + j1) - 3, i1, 1);
            if (sprite != null) {
                // The icon sits just left of the value: the right edge minus 3, minus the value
                // width, minus the icon width.
                int i = ((l + j1) - 3 - WidgetRenderer.getFont(fontId, 0).stringWidth(s)) - sprite.frameWidth;
                int k = iconOffset + GameCanvas.frameCounter / 3 % frameCount;
                sprite.drawFrameAt(k, i, i1 + GameCanvas.lineHeight / 2, 0, 6, drawworld);
            }
        } else {
            // Other aligns draw only the label, passing align on to drawString.
            WidgetRenderer.getFont(fontId, 0).drawString(drawworld, text, l, i1, align);
        }
    }
}
