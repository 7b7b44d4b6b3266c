package unnamed;

/**
 * A clan member entry: the member's id, name, role in the clan (rank 0..3,
 * see ItemGroup.nameForType), game channel, online state and the avatar
 * drawn next to the member in the member list and in clan chat.
 */
public final class Icon {
    public int id;
    public String name;
    public byte rank;
    public int channel;
    public boolean offline;
    // the member's contribution to the clan (ItemGroup.sortByCount)
    public int count;
    public MapObject sprite;
}
