/*
 * MIDlet entry point that keeps static handles to itself and to its one GameCanvas. The first
 * startApp reads a stored low-device flag, builds the canvas, copies Config.screenHeight and
 * starts the canvas on its own thread. Later startApp calls only show the canvas again. Small byte
 * arrays are saved in RMS as one record per store, and the store name is the key.
 */
package com.team.supertictactoe;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {

    /**
     * Set by the constructor; exit and openUrl go through it, so they work only once the MIDlet
     * has been created.
     */
    public static GameMidlet midlet;
    public static GameCanvas canvas;
    public static String version = "1.0.0";
    public static String clientInfo = "microemu";
    public static int screenHeight;
    public static boolean isLowDevice;

    public GameMidlet() {
        midlet = this;
    }

    protected void startApp() {
        // The null check keeps a resumed MIDlet from building a second canvas or starting a second
        // thread.
        if (canvas == null) {
            byte[] low = a("isLowDevice");
            // True only when the store exists and its first byte is 1; a missing store makes a
            // return null, which leaves the flag false.
            isLowDevice = low != null && low[0] == 1;
            canvas = new GameCanvas();
            screenHeight = Config.screenHeight;
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public static String substring(String s, int begin, int end) {
        return s.substring(begin, end);
    }

    // Saves one record under the key
    public static void a(String key, byte[] data) throws Exception {
        // The store is created if it is missing; RMS gives the first added record id 1, so
        // setRecord(1) later overwrites that record in place.
        RecordStore rs = RecordStore.openRecordStore(key, true);
        if (rs.getNumRecords() > 0) {
            rs.setRecord(1, data, 0, data.length);
        } else {
            rs.addRecord(data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    // Loads the record under the key, or null
    public static byte[] a(String key) {
        try {
            // Passing false makes a missing store throw, and the catch turns that, like any read
            // error, into null.
            RecordStore rs = RecordStore.openRecordStore(key, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void resetStoredData() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            // Only stores that isNotReservedKey accepts are deleted; a failed delete is ignored so
            // the loop goes on to the next store.
            if (unnamed.GameUtils.isNotReservedKey(names[i])) {
                try {
                    RecordStore.deleteRecordStore(names[i]);
                } catch (Exception e) {
                }
            }
        }
    }
}
