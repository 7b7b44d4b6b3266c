/*
 * Plain record with public fields in two groups: an entry of id, name, description, category,
 * quality and price filled by the constructor and stamped with its creation tick, and the battle
 * score fields, which the constructor leaves at their defaults.
 */
package unnamed;

public final class TimedRecord {
    public int id;
    public String name;
    public String description;
    public short category;
    public short quality;
    public short flags;
    public short slot;
    public short price;
    public byte rarity;
    public long createdAt;
    // Battle score bar (InGameHud.activeBattle)
    public int mapId;
    public byte state;
    public String leftName;
    public String rightName;
    public int leftScore;
    public int rightScore;
    public int maxScore;
    public int minutes;
    public int seconds;

    /**
     * flags, slot and rarity start at 0, and createdAt takes GameCanvas.lastTickTime.
     */
    public TimedRecord(int id, short category, String name, String description, short quality, short price) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.description = description;
        this.price = price;
        this.createdAt = GameCanvas.lastTickTime;
        this.quality = quality;
        this.flags = 0;
        this.slot = 0;
        this.rarity = 0;
    }
}
