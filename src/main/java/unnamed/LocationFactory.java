package unnamed;

// A scripted character placed on a map: the login-screen and battle-scene fighters,
// and the NPC-template characters (world-map guide, speech-bubble face).
public final class LocationFactory extends MapObject {
    // NPC templates, filled by NpcData.loadNpcData
    public static VectorList npcs = new VectorList("vecNpcTemplate");

    // (level, id, ...): the callers give each actor of a scene its own id in the 2nd place (BattleScene 2, 4, 5 beside
    // players 0, 1 and fighters 6-9; LoginMenuScreen 2, 4, 5), which attacks find them by (MapObject.findObject)
    public LocationFactory(int level, int id, byte group, byte subType, String name, byte jobType, byte pkType,
                           String pendingChat, ItemGroup clan, String menuTitle, int x, int y, boolean isPlayer) {
        super(id, (byte) 0, name, group, subType, x, y, 5, 16);
        this.moveSpeed = this.getCategory();
        this.level = level;
        this.jobType = jobType;
        this.pkType = pkType;
        this.pendingChat = pendingChat;
        this.clan = clan;
        this.menuTitle = menuTitle;
        this.isPlayer = isPlayer;
        this.skillInfo = new SkillInfo((short) 0, 0);
    }

    // Builds the character of NPC template templateId at (x, y).
    public static LocationFactory create(int id, short templateId, int x, int y, boolean isPlayer) {
        NpcData data = findNpcData(templateId);
        LocationFactory npc = new LocationFactory(data != null ? data.level : 0, id, (byte) 0, (byte) 0,
                data != null ? data.name : "", (byte) 0, (byte) -1, "", null, "", x, y, isPlayer);
        npc.type = 2;
        npc.npcId = templateId;
        if (data != null && data.description != null) {
            npc.menuTitle = data.description;
        }
        return npc;
    }

    // The scripted walks and attacks move and animate like the other map characters (GameScreen.update)
    public final void update() {
        super.update();
        this.updateSortY();
        this.updateAnimation();
    }

    // Talk: a tap on the focus / InGameHud btn 13 (onEnter) or the select key (Player.useSkill -> onAction) opens an
    // NPC's menu, as ObjQuest.onEnter/onAction pick a quest object and GameScreen.onMenuDismiss opens type 2
    public final void onEnter() {
        this.onAction(0);
        GameCanvas.pointerClickedState[0] = false;
    }

    public final void onAction(int keyCode) {
        if (this.type == 2 && this.isVisible && !this.skipsInteraction()) {
            this.openNpcMenu();
        }
    }

    public static NpcData findNpcData(int npcId) {
        for (int i = 0; i < npcs.size(); i++) {
            NpcData npc = (NpcData) npcs.get(i);
            if (npc.npcId == npcId) {
                return npc;
            }
        }
        return null;
    }
}
