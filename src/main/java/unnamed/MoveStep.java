package unnamed;

// One queued movement step of a map object: the destination and the move mode to use.
public final class MoveStep {
    public int x;
    public int y;
    public byte dir;
}
