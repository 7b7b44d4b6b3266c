package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** A fresh guest creates a character in the creation scene (BattleScene) and enters the world's first map */
public class CharacterTest {

    @BeforeClass
    public static void createACharacterAndEnterTheWorld() throws Exception {
        start();
        enterWorld("kira");
    }

    @Test
    public void theCreatedCharacterIsTheLocalPlayerWithTheNameAndFighterPicked() throws Exception {
        Object me = get("GameScreen2", "currentMap");
        assertEquals("kira", get(me, "name"));
        // the server made the class of the fighter picked in the scene (sent with -126/0)
        Object[] fighters = (Object[]) get("BattleScene", "menuItems");
        byte picked = (Byte) get(get("GameCanvas", "battleScreen"), "selectedIndex");
        assertEquals(get(fighters[picked], "group"), get(me, "group"));
        assertEquals(200, get(me, "hpMax"));
        assertTrue((Integer) call(get("GameScreen2", "playerList"), "indexOf", me) >= 0);
    }

    @Test
    public void theMapShowsTheServersMonstersAndOtherPlayersWhoComeAndGo() throws Exception {
        Object map = get("GameCanvas", "tileMap");
        assertEquals((short) 0, ((Number) get(map, "mapId")).shortValue());
        assertEquals("Green Village", get(map, "label"));
        assertEquals(4, monsters());

        try (Socket other = new Socket("127.0.0.1", PORT)) {
            send(other, -27);
            send(other, -122, "", "");
            send(other, -126, (byte) 0, "zed", (byte) 1);
            send(other, -126, (byte) 1);
            waitFor("the other player on the map (M(1))", () -> player("zed") != null, 15);
        }
        waitFor("the other player leaving (M(4))", () -> player("zed") == null, 15);
    }

    static int monsters() throws Exception {
        Object list = get("GameScreen2", "playerList");
        int n = 0;
        for (int i = 0; i < (Integer) call(list, "size"); i++) {
            Object o = call(list, "get", i);
            if (o != null && (Byte) get(o, "type") == 1 && (Integer) get(o, "id") > 5000) {
                n++;
            }
        }
        return n;
    }

    static Object player(String name) throws Exception {
        Object list = get("GameScreen2", "playerList");
        for (int i = 0; i < (Integer) call(list, "size"); i++) {
            Object o = call(list, "get", i);
            if (o != null && name.equals(get(o, "name"))) {
                return o;
            }
        }
        return null;
    }

    /** One frame to the stand-in server as the game's Connection2 writes it: type, int length, body */
    static void send(Socket s, int type, Object... body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object o : body) {
            if (o instanceof String) {
                d.writeUTF((String) o);
            } else {
                d.writeByte((Byte) o);
            }
        }
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.writeByte(type);
        out.writeInt(b.size());
        out.write(b.toByteArray());
        out.flush();
        InputStream in = s.getInputStream();
        Thread.sleep(300);
        in.skip(in.available());
    }
}
