package unnamed;

import com.team.sttt.Config;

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
        if((height == 0 || width == 0) && (timer = ResourceLoader.loadStateTimer((byte)0, tileY, ResourceLoader.defaultSet)).sprite != null)
        {
            width = timer.sprite.getScaledWidth();
            height = timer.sprite.getScaledHeight();
        }
        if((posX + drawOffsetX) + width >= MainScreen.fontNormal.viewX && posX + drawOffsetX - width <= MainScreen.fontNormal.viewX + Config.SCREEN_WIDTH && (posY + drawOffsetY) + height >= MainScreen.fontNormal.viewY && posY + drawOffsetY - height <= MainScreen.fontNormal.viewY + Config.SCREEN_HEIGHT)
            return true;
        else
            return false;
    }

    public short tileX;
    public short tileY;
    public int tileGrid[][];
    public byte tileType;
}
