/*
 * Quest items: an Item type built from server data. It has no slot or shop actions, shows its
 * count on its icon, and loads its sprite by target id. loadQuestItems reads a count and then that
 * many records, caches each new item in Item.lineCache under its id as text, and marks data kind 6
 * loaded. With no stream it requests that data from the server instead.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestItem extends Item {
    public QuestItem(byte kind, short id, short level) {
        super(kind, id, level);
    }

    public final void initialize(short targetId, String label, short effectValue, String detailText,
            String descText, byte groupId, short countValue, int attackValue, int defenseValue) {
        this.target = targetId;
        this.name = label;
        this.effect = effectValue;
        this.detail = detailText;
        this.description = descText;
        this.group = groupId;
        this.count = countValue;
        this.attack = (short) attackValue;
        this.defense = (short) defenseValue;
        // Label is the name, plus " +N" only when effect is positive: effect 3 gives "Name +3".
        this.label = new StringBuffer(String.valueOf(label))
                .append(this.effect > 0 ? new StringBuffer(" +").append(this.effect).toString() : "")
                .toString();
        this.hidden = false;
    }

    /**
     * getSlots and getList each return a new empty list.
     */
    public final VectorList getSlots(byte kind) {
        VectorList list;
        return list = new VectorList("questitem getActionInven");
    }

    public final VectorList getList(byte kind) {
        VectorList list;
        return list = new VectorList("questitem getActionShop");
    }

    public final void draw(ScaledGraphics g, int x, int y, int size, boolean selected, boolean showCount) {
        super.draw(g, x, y, size, selected, showCount);
        // Count appears only above 1, near the slot's bottom right corner.
        if (showCount && this.count > 1) {
            Font.smallFont.drawString(g,
                    new StringBuffer().append(GameUtils.formatCount(this.count)).toString(), x + size - 2,
                    y + size - GameCanvas.lineHeight + 4, 1);
        }
    }

    /**
     * Loads resource kind 9 by target unless a context is set. Any exception is printed and null
     * is returned.
     */
    public final StateTimer getSprite() {
        StateTimer sprite = null;
        try {
            if (this.context == null)
                sprite = ResourceLoader.load((byte) 9, this.target, ResourceLoader.loadMode);
            else
                sprite = new StateTimer(this.context);
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }
        return sprite;
    }

    public static void loadQuestItems(DataInputStream stream, boolean reload) {
        if (stream == null) {
            ServerCommands.getInstance().sendGetData((byte) 6);
            return;
        }
        try {
            short count = stream.readShort();
            QuestItem item;
            for (int i = 0; i < count; i++) {
                short id = stream.readShort();
                String name = stream.readUTF();
                String detail = stream.readUTF();
                String desc = stream.readUTF();
                short countValue = stream.readShort();
                byte groupValue = stream.readByte();
                String descCopy = desc;
                String detailCopy = detail;
                String nameCopy = name;
                short countCopy = countValue;
                short idCopy = id;
                int kindCode = 6;
                // The short read after the three strings becomes target, the sprite id; effect,
                // level, count, attack and defense are all 0, so the label is just the name.
                item = new QuestItem((byte) 6, idCopy, (short) 0);
                item.initialize(countCopy, nameCopy, (short) 0, detailCopy, descCopy, groupValue, (short) 0,
                        0, 0);
                Item.lineCache.put(new StringBuffer().append(id).toString(), item);
            }
            ServerCommands.getInstance().loadedFlags[6] = true;
            // The version is saved only when reloading.
            if (reload)
                SettingsStore.saveShort(ServerCommands.dataVersion6, "verdataQuestItem");
        } catch (Exception e) {
        }
    }
}
