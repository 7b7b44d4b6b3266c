/*
 * Fills the player's hotbar slots, each holding either an item or a skill template. addItem looks
 * for a slot whose item shares a potion group with the new one (both status-named, or both equip
 * type) and swaps the new item in, moving the dirty flag to it. When no slot matches,
 * Player.assignSlot places the item at itemCount. removeItem clears the first slot holding that id
 * and lowers itemCount. Both save the hotbar potions through SettingsStore.
 */
package unnamed;

public final class ItemSlotManager {
    public Item item;
    public SkillInfo template;
    public static int itemCount;
    
    private static boolean unassigned;

    /**
     * A slot holds an item or a template, never both, so setting an item drops the template.
     */
    public final void setItem(Item item) {
        this.item = item;
        this.template = null;
    }

    public final void clear() {
        this.item = null;
        this.template = null;
    }

    // Replaces a hotbar potion of the same group; otherwise the item gets a new slot.
    public static void addItem(Item newItem) {
        unassigned = true;

        for(int slot = 0; slot < Player.hotbarSlots.length; ++slot) {
            if (Player.hotbarSlots[slot].item != null) {
                boolean sameGroup = false;
                if (PotionItem.getStatusName(Player.hotbarSlots[slot].item.group) && PotionItem.getStatusName(newItem.group)) {
                    sameGroup = true;
                }

                if (PotionItem.isEquipType(Player.hotbarSlots[slot].item.group) && PotionItem.isEquipType(newItem.group)) {
                    sameGroup = true;
                }

                if (sameGroup) {
                    Player.hotbarSlots[slot].item.dirty = false;
                    Player.hotbarSlots[slot].setItem(newItem);
                    InGameHud.slotPositions[slot].setTarget(Player.hotbarSlots[slot]);
                    unassigned = false;
                    newItem.dirty = true;
                    break;
                }
            }
        }

        if (unassigned) {
            Player.assignSlot(itemCount, (SkillInfo)null, newItem);
        }

        SettingsStore.saveHotkeyPotions();
    }

    /**
     * After the slot is cleared, the state is saved, skill slots are cleared and lowering
     * itemCount comes before the hotbar potions are loaded back.
     */
    public static void removeItem(Item oldItem) {
        unassigned = true;

        for(int slot = 0; slot < Player.hotbarSlots.length; ++slot) {
            if (Player.hotbarSlots[slot].item != null && Player.hotbarSlots[slot].item.id == oldItem.id) {
                Player.hotbarSlots[slot].item.dirty = false;
                Player.hotbarSlots[slot].clear();
                InGameHud.slotPositions[slot].clearTarget();
                SettingsStore.saveHotkeyPotions();
                Player.clearSkillSlots();
                --itemCount;
                SettingsStore.loadHotkeyPotions();
                break;
            }
        }

    }
}
