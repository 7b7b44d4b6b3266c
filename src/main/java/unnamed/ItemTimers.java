package unnamed;

// Timers of the items the player put on automatic use (the auto HP/MP potions), keyed by item id.
public final class ItemTimers {
    private static ValueMap timers = new ValueMap();

    public Item item;
    public long startTime;
    public int duration;    // ms, -1 = no limit

    private ItemTimers(Item item, long startTime, int duration) {
        this.item = item;
        this.startTime = startTime;
        this.duration = duration;
    }

    public static void track(short itemId, Item item, long startTime, int duration) {
        timers.put(String.valueOf(itemId), new ItemTimers(item, startTime, duration));
    }

    // Stops the timer of itemId; remove drops it from the table, otherwise it is only ended.
    public static void release(short itemId, boolean remove) {
        String key = String.valueOf(itemId);
        ItemTimers timer = (ItemTimers) timers.get(key);
        if (timer == null) {
            return;
        }
        if (remove) {
            timers.values.remove(key);
        } else {
            timer.duration = 0;
        }
    }

    // Keeps the running timer of itemId but attaches it to a new item instance.
    public static void replace(short itemId, Item item) {
        ItemTimers timer = (ItemTimers) timers.get(String.valueOf(itemId));
        if (timer != null) {
            timer.item = item;
        }
    }
}
