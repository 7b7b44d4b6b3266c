/*
 * Holds an owner, a slot list and a skill handler; the target comes from the first list entry, and
 * apply starts the owner's attack and marks the binding done. If the first entry is null, the
 * current map leaves attack mode and there is no target. The binding starts done only when owner
 * is null or skips interaction.
 */
package unnamed;

public final class SlotBinding {
    public MapObject owner;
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
            GameScreen2.currentMap.setAttackMode(false);
            this.target = null;
        }
        if (this.owner != null && !this.owner.skipsInteraction()) {
            if (this.target != null && this.target.skipsInteraction())
                return;
            return;
        }
        this.done = true;
    }

    public final void apply() {
        this.owner.onAttack(this.handler, this.slots);
        this.done = true;
    }
}
