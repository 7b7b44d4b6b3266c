/*
 * Draws one on-screen action button in one of three modes: a plain sprite icon when no target is
 * bound, an item, or a skill. setTarget binds a skill or item from an ItemSlotManager and
 * clearTarget drops both, which returns paint to the sprite mode. The three shared static images
 * supply the background for each state: normal, hover while pressed, and pressedImage for locked,
 * cooling or unusable states. In skill mode paint looks up the skill's Cooldown, and drawCooldown
 * overlays a sweep frame and the remaining-time text.
 */
package unnamed;

public final class ActionButton
{

    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Frame index of sprite that is drawn in the untargeted mode.
     */
    private byte frame;
    public static GameImage normalImage;
    public static GameImage hoverImage;
    public static GameImage pressedImage;
    private TileSprite sprite;
    private TileSprite altSprite;
    public boolean pressed;
    /**
     * Recomputed from the cooldown's isReady result on every skill-mode paint.
     */
    private boolean cooling;
    /**
     * When set, the button also takes pressedImage while the current map reports movement locked.
     */
    private boolean selectedStyle;
    private SkillInfo skill;
    private Item item;

    /**
     * Width and height come from the sprite's frame size and stay 0 when sprite is null; the item
     * and skill modes overwrite them with the background image size on each paint.
     */
    public ActionButton(int x, int y, byte frame, TileSprite sprite, TileSprite altSprite, boolean selectedStyle)
    {
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.sprite = sprite;
        this.altSprite = altSprite;
        if(sprite != null)
        {
            width = sprite.frameWidth;
            height = sprite.frameHeight;
        }
        pressed = false;
        cooling = false;
        this.selectedStyle = selectedStyle;
        skill = null;
        item = null;
    }

    public final void clearTarget()
    {
        item = null;
        skill = null;
    }

    /**
     * The item wins when the manager holds both, because it is checked second and clears skill;
     * with neither, the previous target is kept.
     */
    public final void setTarget(ItemSlotManager slotManager)
    {
        if(slotManager.template != null)
        {
            skill = slotManager.template;
            item = null;
        }
        if(slotManager.item != null)
        {
            item = slotManager.item;
            skill = null;
        }
    }

    public final void paint(ScaledGraphics graphics)
    {
        try
        {
            if(skill == null && item == null)
            {
                GameImage img = normalImage;
                TileSprite s;
                if((s = sprite) == null)
                {
                    return;
                }
                // When pressed, the hover background is paired with altSprite instead of the
                // normal sprite.
                if(pressed)
                {
                    img = hoverImage;
                    if(s != null)
                    {
                        s = altSprite;
                    }
                }
                if(selectedStyle && GameScreen2.currentMap.isMovementLocked())
                {
                    img = pressedImage;
                }
                graphics.drawImage(img, x, y, 0);
                s.drawFrameSimple(frame, x, y, 0, graphics);
            } else
            if(item != null)
            {
                GameImage img = normalImage;
                if(selectedStyle && GameScreen2.currentMap.isMovementLocked())
                {
                    img = pressedImage;
                }
                int px = x;
                int py = y;
                // Size is read from the normal or locked image, before the hover swap below.
                width = GameImage.getScaledWidth(img.image);
                height = GameImage.getScaledHeight(img.image);
                if(pressed)
                {
                    img = hoverImage;
                    // A pressed icon is drawn one pixel right and down while the background stays
                    // at x, y.
                    px = x + 1;
                    py = y + 1;
                }
                graphics.drawImage(img, x, y, 0);
                item.draw(graphics, px, py, width, false, true);
            } else
            if(skill == null)
            {
                return;
            } else
            {
                // Icon mode 4 is the normal look; 5 is used when pressed or cooling.
                int iconMode = 4;
                GameImage img = normalImage;
                int px = x;
                int py = y;
                width = GameImage.getScaledWidth(img.image);
                height = GameImage.getScaledHeight(img.image);
                if(pressed)
                {
                    iconMode = 5;
                    img = hoverImage;
                    px = x + 1;
                    py = y + 1;
                }
                Cooldown cooldown = Cooldown.getCooldown(skill.skillId);
                if(cooldown.isReady())
                {
                    cooling = false;
                } else
                {
                    cooling = true;
                }
                if(cooling)
                {
                    iconMode = 5;
                    img = pressedImage;
                }
                // By operator precedence this reads (selectedStyle && mpTarget < slot) ||
                // movementLocked, so a locked map dims every skill button whatever selectedStyle
                // is.
                if(selectedStyle && GameScreen2.currentMap.mpTarget < skill.slot || GameScreen2.currentMap.isMovementLocked())
                {
                    img = pressedImage;
                }
                if(GameScreen2.currentMap.isInvalidTarget(skill))
                {
                    img = pressedImage;
                }
                graphics.drawImage(img, x, y, 0);
                Skill.drawIconById(graphics, (byte) iconMode, px, py, width, skill.level);
                // The overlay uses the unshifted position, so it does not move with the pressed
                // icon.
                drawCooldown(graphics, cooldown, x, y, width);
            }
        } catch(Exception exception)
        {
            // Exceptions are caught here and not rethrown, so a failure ends only this button's
            // paint call.
            new StringBuffer("err paintbutton: ").append(exception.toString()).toString();
        }
    }

    /**
     * Nothing is drawn unless the cooldown has a positive index; size is capped at 32, and a size
     * of 24 or less picks rightTiles.
     */
    private static void drawCooldown(ScaledGraphics graphics, Cooldown cooldown, int posX, int posY, int size)
    {
        TileSprite tiles = WidgetRenderer.leftTiles;
        if(size > 32)
        {
            size = 32;
        }
        if(size <= 24)
        {
            tiles = WidgetRenderer.rightTiles;
        }
        if(cooldown.index > 0)
        {
            if(cooldown.remaining > 0)
            {
                // val picks the sweep frame from how many fifths of index remain: with index 1000
                // and remaining 600, 600 / 200 = 3 gives frame 1, while remaining 1000 or more
                // gives a negative val and no frame.
                int val = 4 - cooldown.remaining / (cooldown.index / 5);
                if(val >= 0 && val <= 5)
                {
                    // Copies a size-by-size square, centred on the frame width, from row val of
                    // the strip.
                    graphics.drawRegion(tiles.image, tiles.frameWidth / 2 - size / 2, tiles.frameWidth / 2 - size / 2 + val * tiles.frameHeight, size, size, 0, posX, posY, 0);
                }
                int cdMax = cooldown.remaining / 1000;
                String text;
                // Below 1000 the text shows tenths, so remaining 450 gives "0.4"; otherwise it
                // shows whole thousands, so 2300 gives "2".
                if(cdMax == 0)
                {
                    text = (new StringBuffer()).append("0.").append(cooldown.remaining % 1000 / 100).toString();
                } else
                {
                    text = (new StringBuffer()).append(cdMax).toString();
                }
                // Keyboard mode puts the text above the button; otherwise it runs along the bottom
                // edge.
                int textOffsetY = GameCanvas.isKeyboardMode() ? -8 : size - 1;
                Font.cooldownFont.drawString(graphics, text, posX + size / 2, posY + textOffsetY, 2);
            } else
            if(cooldown.remaining > -150)
            {
                // While remaining is between -149 and 0, a light rounded rectangle is filled over
                // the icon.
                graphics.setColor(0xffeeeecc);
                graphics.fillRoundRect(posX + 1, posY + 1, size - 2, size - 2, 4, 4);
            }
        }
    }
}
