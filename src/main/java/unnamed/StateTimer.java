/*
 * Pairs an image with a tick timestamp and a counter; the image constructor sets lastTick to 0,
 * while the default constructor leaves it at -1.
 */
package unnamed;

public final class StateTimer
{
    public GameImage sprite;
    public long lastTick;
    public int count;

    public StateTimer()
    {
        this.lastTick = -1;
        this.count = 0;
    }

    public StateTimer(final GameImage animationTimer)
    {
        this.lastTick = -1;
        this.count = 0;
        this.sprite = animationTimer;
        this.lastTick = 0;
        animationTimer.getScaledWidth();
        animationTimer.getScaledHeight();
    }
}
