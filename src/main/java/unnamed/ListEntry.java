/*
 * Holds a list entry identified by an id and a kind byte, with a position, slot ids, items and
 * state flags. Its static helpers find an entry in a VectorList by id and kind, or turn the entry
 * at an index into a MapObject through MapObject.findObject.
 */
package unnamed;

public final class ListEntry
{

    public ListEntry(int id, byte kind)
    {
        slotIds = new int[0];
        items = new Skill2[0];
        this.id = id;
        this.kind = kind;
        activated = false;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final void onEvent(int eventType)
    {
        // Only event type 1 sets activated, and only when posX is above 0; any other event, or a
        // posX still at 0, leaves the flag as it is.
        if(eventType == 1 && posX > 0)
            activated = true;
    }

    public static ListEntry findEntry(VectorList list, int id, byte kind)
    {
        // Linear scan that returns the first entry matching both id and kind, skipping null
        // elements; returns null when nothing matches.
        for(int i = 0; i < list.size(); i++)
        {
            ListEntry entry = (ListEntry)list.get(i);
            if(entry != null && entry.id == id && entry.kind == kind)
                return entry;
        }

        return null;
    }

    public static MapObject createEntry(VectorList list, int index)
    {
        ListEntry entry = (ListEntry)list.get(index);
        MapObject object = null;
        if(entry != null)
            object = MapObject.findObject(entry.id, entry.kind);
        return object;
    }

    public int id;
    public byte kind;
    public int posX;
    public int posY;
    public int slotIds[];
    public Skill2 items[];
    public boolean activated;
    public boolean visible;
    public boolean enabled;
}
