/*
 * Loads images from resource paths prefixed with "/x" and the current ScaledGraphics.scale, and
 * reports their sizes divided by that scale. loadImage can rewrite the extension and then loads
 * the image through Image.createImage. loadEncryptedImage reads the raw bytes and transforms them
 * before decoding. On the failures they catch, both return null instead of a GameImage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Image loader: resources are read from the folder of the current scale; ".img" files are XOR-obfuscated images.
public final class GameImage {
    public Image image;

    private static GameImage loadEncryptedImage(String path) {
        GameImage gameimage = new GameImage();
        // The path is "/x", then the scale number, then path; for example, scale 2 and "/a.png"
        // give "/x2/a.png".
        String s = (new StringBuffer("/x")).append(ScaledGraphics.scale).append(path).toString();
        try {
            DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream(s));
            // The buffer is sized from available() and read in one call.
            byte data[] = new byte[datainputstream.available()];
            datainputstream.read(data, 0, data.length);
            // every byte of the file is XOR-ed with 3
            int i;
            for (i = 0; i < data.length; i++) {
                data[i] ^= 3;
            }

            gameimage.image = Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            (new StringBuffer(String.valueOf(s))).append(": mImage IOException :").append(e.getMessage()).toString();
        } catch (IllegalArgumentException e) {
            (new StringBuffer(String.valueOf(s))).append(": mImage  IllegalArgumentException :").append(e.getMessage()).toString();
        } catch (NullPointerException e) {
            (new StringBuffer(String.valueOf(s))).append(": mImage  NullPointerException :").append(e.getMessage()).toString();
        }
        // Any caught failure leaves image null, so the caller gets null instead of an exception.
        if (gameimage.image == null) {
            return null;
        } else {
            return gameimage;
        }
    }

    public static GameImage loadImage(String s) {
        String s2 = "png";
        String s5 = "img";
        String s1 = "";
        String s4 = "";
        // Because the check is i > 0, a name whose only dot is its first character counts as
        // having no extension.
        int i = s.lastIndexOf('.');
        if (i > 0) {
            s1 = s.substring(i + 1, s.length());
            s4 = s.substring(0, i + 1);
        }
        // A name ending in ".img" is rewritten to ".png", e.g. "/a.img" becomes "/a.png".
        if (s1.compareTo(s5) == 0) {
            StringBuffer stringbuffer = new StringBuffer(s4);
            stringbuffer.append(s2);
            s = stringbuffer.toString();
        }
        String s3 = s;
        s1 = "";
        i = s3.lastIndexOf('.');
        if (i > 0) {
            s1 = s3.substring(i + 1, s3.length());
        }
        if (s1.compareTo("img") == 0) {
            return loadEncryptedImage(s3);
        }
        GameImage gameimage = new GameImage();
        try {
            // Any Exception from createImage is swallowed, and the null check below turns it into
            // a null result.
            gameimage.image = Image.createImage((new StringBuffer("/x")).append(ScaledGraphics.scale).append(s3).toString());
        } catch (Exception e) {
        }
        if (gameimage.image == null) {
            return null;
        } else {
            return gameimage;
        }
    }

    /**
     * Wraps the resource stream without checking it; nothing is read here.
     */
    public static DataInputStream openResource(String s) {
        Class class1 = "".getClass();
        DataInputStream datainputstream = new DataInputStream(class1.getResourceAsStream(s));
        return datainputstream;
    }

    public static GameImage createFromBytes(byte data[]) {
        GameImage gameimage = new GameImage();
        // Nothing is caught here, so undecodable data fails inside Image.createImage.
        gameimage.image = Image.createImage(data, 0, data.length);
        return gameimage;
    }

    /**
     * Integer division truncates, e.g. a width of 97 at scale 2 gives 48.
     */
    public static int getScaledWidth(Image image) {
        return image.getWidth() / ScaledGraphics.scale;
    }

    public static int getScaledHeight(Image image) {
        return image.getHeight() / ScaledGraphics.scale;
    }

    public final int getScaledWidth() {
        return image.getWidth() / ScaledGraphics.scale;
    }

    public final int getScaledHeight() {
        return image.getHeight() / ScaledGraphics.scale;
    }
}
