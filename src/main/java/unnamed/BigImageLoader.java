/*
 * Holds eight sheet images and a table of sub-image rectangles in static state shared by every
 * caller. loadImages fills the sheets once, loadFrameData parses the rectangle table from bytes,
 * and drawFrame looks up one record and passes its sheet and rectangle to
 * ScaledGraphics.drawRegion.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class BigImageLoader {
    private static GameImage[] bigImages;
    private static int[][] frameData;

    public static void loadImages() {
        // Loads only on the first call; later calls keep the existing sheets.
        if (bigImages == null) {
            bigImages = new GameImage[]{GameImage.loadImage("/imgbig/Big0.png"), GameImage.loadImage("/imgbig/Big1.png"), GameImage.loadImage("/imgbig/Big2.png"), GameImage.loadImage("/imgbig/Big3.png"), GameImage.loadImage("/imgbig/Big4.png"), GameImage.loadImage("/imgbig/Big5.png"), GameImage.loadImage("/imgbig/Big6.png"), GameImage.loadImage("/imgbig/Big7.png")};
        }

    }

    // Each record: image index, source x, source y, width, height
    public static void loadFrameData(byte[] bytes) {
        try {
            DataInputStream stream;
            // Big-endian layout: a signed short count, then 9 bytes per record (one unsigned byte,
            // four shorts), so a count of 2 needs 20 bytes. A negative count throws before
            // frameData is assigned, leaving the old table.
            short count = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readShort();
            frameData = new int[count][];

            for(int index = 0; index < count; ++index) {
                frameData[index] = new int[5];
                frameData[index][0] = stream.readUnsignedByte();
                frameData[index][1] = stream.readShort();
                frameData[index][2] = stream.readShort();
                frameData[index][3] = stream.readShort();
                frameData[index][4] = stream.readShort();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawFrame(ScaledGraphics graphics, int index, int x, int y, int transform, int anchor) {
        // Tests frameData but reads bigImages directly, so loadImages must run first, and index
        // must be below the record count.
        if (frameData != null && bigImages[frameData[index][0]] != null) {
            graphics.drawRegion(bigImages[frameData[index][0]], frameData[index][1], frameData[index][2], frameData[index][3], frameData[index][4], transform, x, y, anchor);
        }

    }
}
