package unnamed;

import java.util.Enumeration;

// Image cache: entries (StateTimer: the image in "sprite", the last use in "lastTick") keyed by type and id.
// The image is read from the resources of its type; it stays null when the resource is absent.
// Callers name the caches by their use; names of the same kind of image share one map (keys carry the type).
public final class ResourceLoader {
    // type 0: objects placed on the map
    public static ValueMap tileCache = new ValueMap();
    public static ValueMap defaultSet = tileCache;
    public static ValueMap entryTable = tileCache;
    // type 1: monsters, type 11: boss parts
    public static ValueMap monsterCache = new ValueMap();
    public static ValueMap store = monsterCache;
    public static ValueMap bossPartCache = monsterCache;
    // types 2, 3, 9: items (potions, equipment, quest items)
    public static ValueMap itemCache = new ValueMap();
    public static ValueMap activeSet = itemCache;
    public static ValueMap iconCache = itemCache;
    public static ValueMap potionSheet = itemCache;
    public static ValueMap defaultSource = itemCache;
    public static ValueMap keySheet = itemCache;
    public static ValueMap loadMode = itemCache;
    public static ValueMap scrollSheet = itemCache;
    // types 4, 5, 6: skill icons, type 10: quest icons
    public static ValueMap spriteCache = new ValueMap();
    public static ValueMap typeFourIcons = spriteCache;
    public static ValueMap typeFiveIcons = spriteCache;
    public static ValueMap typeSixIcons = spriteCache;
    public static ValueMap defaultSprite = spriteCache;
    // type 7: npcs
    public static ValueMap npcCache = new ValueMap();
    public static ValueMap cache = npcCache;
    // type 12: effects
    public static ValueMap effectCache = new ValueMap();
    public static ValueMap defaultPack = effectCache;
    public static ValueMap shopCache = new ValueMap();
    public static ValueMap soundCache = new ValueMap();
    public static ValueMap musicCache = new ValueMap();
    public static ValueMap fontCache = new ValueMap();
    public static ValueMap mapCache = new ValueMap();

    public static StateTimer load(byte type, int id, ValueMap cache) {
        return load(type, String.valueOf(id), cache);
    }

    public static StateTimer load(byte type, String key, ValueMap cache) {
        String entryKey = new StringBuffer().append(type).append('_').append(key).toString();
        StateTimer entry = (StateTimer) cache.get(entryKey);
        if (entry == null) {
            entry = new StateTimer();
            String path = imagePath(type, key);
            if (path != null) {
                entry.sprite = GameImage.loadImage(path);
            }
            cache.put(entryKey, entry);
        }
        entry.lastTick = GameCanvas.lastTickTime;
        return entry;
    }

    // drops the entries not used for longer than maxIdle ms; all of them when maxIdle is 0
    public static void resetCache(ValueMap cache, int maxIdle) {
        if (maxIdle == 0) {
            cache.values.clear();
            return;
        }
        VectorList idle = new VectorList("ResourceLoader idle");
        Enumeration keys = cache.values.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            StateTimer entry = (StateTimer) cache.values.get(key);
            if (GameCanvas.lastTickTime - entry.lastTick > maxIdle) {
                idle.add(key);
            }
        }
        for (int i = 0; i < idle.size(); i++) {
            cache.values.remove(idle.get(i));
        }
    }

    private static String imagePath(byte type, String key) {
        StringBuffer path = new StringBuffer();
        switch (type) {
        case 0:
            path.append("/item_map/item_");
            break;
        case 1:
            path.append("/mon/mon_");
            break;
        case 2:
            path.append("/item/potion_");
            break;
        case 3:
            path.append("/item/item_");
            break;
        case 4:
        case 5:
        case 6:
            path.append("/skill/skill_").append(type).append('_');
            break;
        case 7:
            path.append("/npc/npc_");
            break;
        case 9:
            path.append("/item/quest_");
            break;
        case 10:
            path.append("/quest/quest_");
            break;
        case 11:
            // key is "<boss id>_<part>"
            path.append("/mon/boss/").append(key.substring(0, key.indexOf('_'))).append('/');
            break;
        case 12:
            // key is "e_<effect id>"
            path.append("/eff/");
            break;
        default:
            return null;
        }
        return path.append(key).append(".png").toString();
    }
}
