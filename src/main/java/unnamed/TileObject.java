/*
 * Places a map object on a tile grid, adding tile coordinates, a grid, a type byte and draw
 * offsets. render and update do nothing; isInView2 sizes the object from a sprite and tests it
 * against the screen.
 */
package unnamed;

import com.team.supertictactoe.Config;

public class TileObject extends MapObject
{

    public TileObject()
    {
    }

    public TileObject(short x, short y, int objectX, int objectY, int tiles[][], byte objectType)
    {
        this.tileX = x;
        this.tileY = y;
        drawOffsetX = objectX;
        drawOffsetY = objectY;
        tileGrid = tiles;
        tileType = objectType;
    }

    public void render(ScaledGraphics g)
    {
    }

    public void update()
    {
    }

    public final boolean isInView2()
    {
        StateTimer timer;
        // The size is loaded only while width or height is 0, from a sprite loaded with tileY as
        // its id; if that sprite is null the size stays 0.
        if((height == 0 || width == 0) && (timer = ResourceLoader.load((byte)0, tileY, ResourceLoader.defaultSet)).sprite != null)
        {
            width = timer.sprite.getScaledWidth();
            height = timer.sprite.getScaledHeight();
        }
        // Tests overlap with a screen-sized window whose origin is fontNormal's position and
        // offset, widened by width and height on each side.
        if((posX + drawOffsetX) + width >= MainScreen.fontNormal.position && posX + drawOffsetX - width <= MainScreen.fontNormal.position + Config.screenWidth && (posY + drawOffsetY) + height >= MainScreen.fontNormal.offset && posY + drawOffsetY - height <= MainScreen.fontNormal.offset + Config.screenHeight)
            return true;
        else
            return false;
    }

    public short tileX;
    public short tileY;
    public int tileGrid[][];
    public byte tileType;
}
