/*
 * Floating text, optionally with a sprite icon, that rises from a point and then sets active. Each
 * bubble starts at that point shifted by the next entry of a shared offset table, so bubbles
 * spawned together spread out. advance lifts the bubble quickly for a few ticks while homing is
 * set. After that it drifts up one pixel per tick until tick reaches lifeFrames. paint draws the
 * icon to the left of the text.
 */
package unnamed;

public final class ChatBubble extends Projectile
{

    private String text;
    private int iconType;
    private int blinkTimer;
    private Font mainFont;
    private Font altFont;
    private boolean wrapped = false;
    /**
     * Shared by all bubbles, and setup advances it before use, so the first bubble takes
     * offsets[1] and the cycle runs 1, 2, 3, 4, 0.
     */
    private static int nextOffsetIndex = 0;
    private static int[][] offsets = { new int[]
            {
                -5,
                -10
            }, new int[]
            {
                -10,
                -5
            }, new int[]
            {
                -7,
                -5
            }, new int[]
            {
                7,
                0
            }, new int[]
            {
                0,
                -7
            }
        };

    /**
     * A bubble whose 20x20 area above (x, y) is off screen sets active at once; the origin (0, 0)
     * skips that test.
     */
    public ChatBubble(String text, int x, int y, int iconType)
    {
        active = false;
        setup(text, x, y, iconType);
        boolean onScreen = true;
        if((x != 0 || y != 0) && !GameScreen2.isOnScreen(x - 10, y - 20, 20, 20))
        {
            onScreen = false;
        }
        if(!onScreen)
        {
            active = true;
        }
    }

    /**
     * Like the other constructor, but keeps sprite and frame for the icon when sprite is non-null.
     */
    public ChatBubble(String text, int x, int y, int iconType, TileSprite sprite, int frame)
    {
        active = false;
        if(sprite != null)
        {
            this.sprite = sprite;
            this.frameIndex = frame;
        }
        setup(text, x, y, iconType);
        boolean onScreen = true;
        if((x != 0 || y != 0) && !GameScreen2.isOnScreen(x - 10, y - 20, 20, 20))
        {
            onScreen = false;
        }
        if(!onScreen)
        {
            active = true;
        }
    }

    public final void onHit()
    {
        active = true;
    }

    private void setup(String text, int x, int y, int iconType)
    {
        wrapped = false;
        homing = true;
        blinkTimer = 0;
        this.text = text;
        nextOffsetIndex++;
        if(nextOffsetIndex > offsets.length - 1)
        {
            nextOffsetIndex = 0;
        }
        posX = x + offsets[nextOffsetIndex][0];
        posY = y + offsets[nextOffsetIndex][1];
        this.iconType = iconType;
        mainFont = Font.defaultFont;
        altFont = null;
        // Negative types use WidgetRenderer's font, types 1 to 5 pick a dedicated font, and any
        // other value keeps the default.
        if(this.iconType < 0)
        {
            mainFont = WidgetRenderer.getFont(0, 0);
        } else
        {
            switch(iconType)
            {
                case 1:
                    mainFont = Font.typeOneFont;
                    break;
                case 2:
                    mainFont = Font.typeTwoFont;
                    break;
                case 3:
                    mainFont = Font.typeThreeFont;
                    break;
                case 4:
                    mainFont = Font.typeFourFont;
                    break;
                case 5:
                    mainFont = Font.typeFiveFont;
                    break;
            }
        }
        velY = -2;
        // Life of 15 to 20 ticks, which advance compares against tick.
        lifeFrames = GameUtils.randomInRange(15, 20);
    }

    public final void paint(ScaledGraphics graphics)
    {
        int imgOffX = 0;
        if(sprite != null)
        {
            imgOffX = sprite.frameWidth / 2;
            // offY is half the text width; the icon is placed that far plus 3 pixels left of posX.
            int offY = Font.defaultFont.stringWidth(text) / 2;
            sprite.drawFrameAt(frameIndex, posX - offY - 3, posY + 5, 0, 3, graphics);
        }
        switch(iconType)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                mainFont.drawString(graphics, text, posX + imgOffX, posY, 2);
                break;
            default:
                mainFont.drawString(graphics, text, posX + imgOffX, posY, 2);
                break;
        }
    }

    public final void advance()
    {
        tick++;
        if(homing)
        {
            // While homing, each tick lifts the bubble by |velY| + 3, which is 5 for the velY of
            // -2 set in setup; homing stops once tick passes 3.
            posY -= GameUtils.abs(velY) + 3;
            if(tick > 3)
            {
                homing = false;
            }
        } else
        {
            posY--;
            if(tick >= lifeFrames)
            {
                active = true;
            }
            if(blinkTimer > 0)
            {
                blinkTimer--;
            }
            // When velY is 0, the blink timer reloads to 5 each time it runs out.
            if(velY == 0 && blinkTimer == 0)
            {
                blinkTimer = 5;
            }
        }
    }
}
