package unnamed;

public final class SlotBinding {
    private MapObject owner;
    public MapObject target;
    public VectorList slots;
    public SkillInfo handler;
    public boolean done = false;

    public SlotBinding(MapObject owner, VectorList slots, SkillInfo handler) {
        this.owner = owner;
        this.slots = slots;
        this.handler = handler;
        ListEntry entry;
        if ((entry = (ListEntry) this.slots.get(0)) != null)
            this.target = MapObject.findObject(entry.id, entry.kind);
        else {
            GameScreen2.currentMap.setLoaded(false);
            this.target = null;
        }
        if (this.owner != null && !this.owner.isInteractable()) {
            if (this.target != null && this.target.isInteractable())
                return;
            return;
        }
        this.done = true;
    }

    public final void apply() {
        this.owner.useSkill(this.handler, this.slots);
        this.done = true;
    }
}
