/*
 * Wraps one small system font and a colour. Text is measured and drawn in screen units, which are
 * device pixels divided by ScaledGraphics.scale. init builds 27 instances from a 9-colour palette
 * and points the many named statics at them. Aliases share objects, so changing the colour of one
 * alias changes all the others. The outlined, shadowed and name-plus-guild helpers build on the
 * basic drawString.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Text drawing: a device font with a colour. Sizes are in screen units (device pixels / ScaledGraphics.scale).
// align: 0 left, 1 right, 2 centre; y is the top of the text.
public final class Font {
    // colours of WidgetRenderer.getFont(index, style): white, green, blue, purple, yellow, orange, red, black, grey
    private static final int[] PALETTE = {0xFFFFFF, 0x66FF33, 0x33CCFF, 0xCC66FF, 0xFFEE33, 0xFF9933, 0xFF3333, 0x000000, 0x999999};

    // WidgetRenderer.getFont(index, 0): plain
    public static Font fontA, fontB, fontC, fontD, fontE, fontF, fontG, fontH, fontI;
    // WidgetRenderer.getFont(index, 1): bold
    public static Font fontJ, fontK, fontL, fontM, fontN, fontO, fontP, fontQ, fontR;
    // WidgetRenderer.getFont(index, 2): names over characters
    public static Font fontAltA, fontAltB, fontAltC, fontAltD, fontAltE, fontAltF, fontAltG, fontAltH, fontAltI;

    // plain white text
    public static Font defaultFont, normal, mainFont, buttonFont, measurer, font, textFont, textWrapper, regular, plain,
            DEFAULT, fontNormal, menuFont, textPainter, statFont, cooldownFont, keyLabelFont, slotNumberFont, scoreFont,
            timerFont, zoneFont, small, smallFont, numberFont, a, fontShadow;
    // bold white text
    public static Font fontBold, boldFont;
    // titles
    public static Font titleFont, TITLE;
    // coloured text
    public static Font highlight, accentFont, teamFont, typeOneFont, typeTwoFont, typeThreeFont, typeFourFont, typeFiveFont;
    // black: shadows and outlines
    public static Font fontMain, shadow, outlineColor, plainStyle, textStyle, teamOutlineFont;

    /**
     * Every instance uses the same face and size; only the style (plain or bold) and the colour
     * differ.
     */
    public javax.microedition.lcdui.Font face;
    public int color;

    public Font(int color, int style) {
        this.face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style,
                javax.microedition.lcdui.Font.SIZE_SMALL);
        this.color = color;
    }

    public static void init() {
        // 27 = three groups of 9 palette colours: plain, bold, and the Alt group.
        Font[] set = new Font[27];
        for (int i = 0; i < 27; i++) {
            // i % 9 picks the colour and only 9..17 are bold. The Alt group (18..26) is plain, so
            // fontAltC (i=20) matches fontC: plain blue, but a separate object.
            set[i] = new Font(PALETTE[i % 9], i / 9 == 1 ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN);
        }
        fontA = set[0]; fontB = set[1]; fontC = set[2]; fontD = set[3]; fontE = set[4];
        fontF = set[5]; fontG = set[6]; fontH = set[7]; fontI = set[8];
        fontJ = set[9]; fontK = set[10]; fontL = set[11]; fontM = set[12]; fontN = set[13];
        fontO = set[14]; fontP = set[15]; fontQ = set[16]; fontR = set[17];
        fontAltA = set[18]; fontAltB = set[19]; fontAltC = set[20]; fontAltD = set[21]; fontAltE = set[22];
        fontAltF = set[23]; fontAltG = set[24]; fontAltH = set[25]; fontAltI = set[26];

        // The names below share this one object, so setting color on any of them recolours all of
        // them.
        Font white = fontA;
        defaultFont = normal = mainFont = buttonFont = font = textFont = textWrapper = regular = plain = white;
        DEFAULT = fontNormal = menuFont = textPainter = statFont = cooldownFont = keyLabelFont = slotNumberFont = white;
        scoreFont = timerFont = zoneFont = small = smallFont = numberFont = a = fontShadow = white;
        fontBold = boldFont = fontJ;
        titleFont = fontN;
        // set[16] is bold with PALETTE[7], black; titleFont (set[13]) is bold yellow.
        TITLE = fontQ;
        highlight = accentFont = typeFourFont = fontE;
        teamFont = fontC;
        typeOneFont = fontG;
        typeTwoFont = fontB;
        typeThreeFont = fontC;
        typeFiveFont = fontF;
        // measurer is the black plain font; it measures the same as every other plain font because
        // the faces are identical.
        fontMain = shadow = outlineColor = plainStyle = textStyle = teamOutlineFont = measurer = fontH;
    }

    // word wrap: lines no wider than maxWidth, broken at spaces (and at line breaks in the text)
    public String[] wrap(String text, int maxWidth) {
        VectorList lines = new VectorList("Font wrap");
        String[] paragraphs = splitLines(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = splitLines(paragraphs[p], " ");
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < words.length; i++) {
                // The first word of a line is always kept, even if it alone is wider than
                // maxWidth.
                if (line.length() == 0) {
                    line.append(words[i]);
                } else if (stringWidth(new StringBuffer(line.toString()).append(' ').append(words[i]).toString()) <= maxWidth) {
                    line.append(' ').append(words[i]);
                } else {
                    lines.add(line.toString());
                    line = new StringBuffer(words[i]);
                }
            }
            // Each paragraph adds at least one line, even when it has no words.
            lines.add(line.toString());
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.get(i);
        }
        return result;
    }

    public static String[] splitLines(String text, String sep) {
        return GameUtils.splitString(text, sep, 0);
    }

    public int stringWidth(String text) {
        // Integer division drops the remainder; 37 device pixels at scale 2 give 18.
        return this.face.stringWidth(text) / ScaledGraphics.scale;
    }

    public int getHeight() {
        return this.face.getHeight() / ScaledGraphics.scale;
    }

    public void drawString(ScaledGraphics g, String text, int x, int y, int align) {
        // Any align other than 1 or 2 is drawn left-aligned.
        int anchor = align == 1 ? Graphics.RIGHT | Graphics.TOP : (align == 2 ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP);
        g.graphics.setFont(this.face);
        g.setColor(this.color);
        // Coordinates are scaled up here, so the 1-unit offsets used by the outline and shadow
        // helpers become scale device pixels.
        g.graphics.drawString(text, x * ScaledGraphics.scale, y * ScaledGraphics.scale, anchor);
    }

    // the outline font's colour at the 4 neighbours, then the text
    public void drawString(ScaledGraphics g, String text, int x, int y, int align, Font outline) {
        // The four offset copies come first so the main text covers their middle.
        outline.drawString(g, text, x - 1, y, align);
        outline.drawString(g, text, x + 1, y, align);
        outline.drawString(g, text, x, y - 1, align);
        outline.drawString(g, text, x, y + 1, align);
        drawString(g, text, x, y, align);
    }

    // black at +1,+1, then the text
    public void drawShadowText(ScaledGraphics g, String text, int x, int y, int align) {
        // The shadow is always the black plain font, whatever font draws the text.
        fontH.drawString(g, text, x + 1, y + 1, align);
        drawString(g, text, x, y, align);
    }

    // "guild name": the guild tag in this font, the name in nameFont, both outlined with style, aligned as one line
    public void drawNamed(ScaledGraphics g, String guild, String name, Font nameFont, int x, int y, int align, Font style) {
        // The two widths are added so both parts align as one run; for example align 2 at x=100
        // with widths 20 and 40 gives left 70, and the name starts at 90.
        int guildWidth = stringWidth(guild);
        int width = guildWidth + nameFont.stringWidth(name);
        int left = x;
        if (align == 1) {
            left = x - width;
        } else if (align == 2) {
            left = x - width / 2;
        }
        // With an empty guild only the name is drawn, still from left + guildWidth.
        if (guild.length() > 0) {
            drawString(g, guild, left, y, 0, style);
        }
        nameFont.drawString(g, name, left + guildWidth, y, 0, style);
    }
}
