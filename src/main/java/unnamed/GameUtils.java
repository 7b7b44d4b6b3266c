/*
 * Shared static helpers for the game: whole-degree trigonometry from a quarter-wave table, angle
 * and square-root maths, random numbers, packing of byte and short arrays for GameMidlet, a sort
 * of map objects by sortY, string splitting, and formatting of times and counts. The trig
 * functions share static tables. sinTable is given, and initTables derives cosTable and tanTable
 * from it, so initTables must run before cos, tan or angleOf. Angles are integer degrees. Trig
 * results are fixed-point with 1024 as one, which matches the 1024 at the end of sinTable and the
 * shift by 10 in the tangent maths.
 */
package unnamed;

import com.team.supertictactoe.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

public final class GameUtils {

    /**
     * Quarter-wave sine table for whole degrees 0 to 90 (91 entries), rising from 0 to 1024; sin,
     * cos and tan mirror it into the other quadrants.
     */
    private static short[] sinTable = new short[]{
        0,
        18,
        36,
        54,
        71,
        89,
        107,
        125,
        143,
        160,
        178,
        195,
        213,
        230,
        248,
        265,
        282,
        299,
        316,
        333,
        350,
        367,
        384,
        400,
        416,
        433,
        449,
        465,
        481,
        496,
        512,
        527,
        543,
        558,
        573,
        587,
        602,
        616,
        630,
        644,
        658,
        672,
        685,
        698,
        711,
        724,
        737,
        749,
        761,
        773,
        784,
        796,
        807,
        818,
        828,
        839,
        849,
        859,
        868,
        878,
        887,
        896,
        904,
        912,
        920,
        928,
        935,
        943,
        949,
        956,
        962,
        968,
        974,
        979,
        984,
        989,
        994,
        998,
        1002,
        1005,
        1008,
        1011,
        1014,
        1016,
        1018,
        1020,
        1022,
        1023,
        1023,
        1024,
        1024};
    /**
     * Filled by initTables with sinTable read backwards, so cosTable[i] equals sinTable[90 - i];
     * null until then.
     */
    private static short[] cosTable;
    /**
     * Tangent for 0..90 degrees in the same 1024 scale; entry 90 holds Integer.MAX_VALUE because
     * its cosine is 0.
     */
    private static int[] tanTable;
    static {
        // the instance is created and not kept
        new ValueMap();
    }
    /**
     * Single generator shared by every random helper below.
     */
    private static Random random = new Random();

    /**
     * Must be called before cos, tan or angleOf, which read these tables. For i = 45, cosTable[45]
     * = sinTable[45] = 737 and tanTable[45] = (737 << 10) / 737 = 1024, that is tan 45 = 1.
     */
    public static void initTables() {
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            // Only i = 90 gives a zero cosine; storing Integer.MAX_VALUE there avoids dividing by
            // zero and keeps the table rising, which angleOf's search relies on.
            if (cosTable[i] == 0)
                tanTable[i] = Integer.MAX_VALUE;
            else {
                // Shifting by 10 before dividing keeps the quotient in the 1024 scale instead of
                // truncating it to 0 or 1.
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    /**
     * Folds each quadrant onto the 0..90 table by symmetry: sin(150) reads sinTable[30], and
     * sin(200) is -sinTable[20]. Only angles 0..360 keep the index inside the table;
     * normalizeAngle brings other angles into that range.
     */
    public static final int sin(int i) {
        if ((i >= 0) && (i < 90)) {
            return sinTable[i];
        }

        if ((i >= 90) && (i < 180)) {
            return sinTable[180 - i];
        }

        if ((i >= 180) && (i < 270)) {
            return -sinTable[i - 180];
        }
        return -sinTable[360 - i];
    }

    /**
     * Same quadrant folding with cosine signs: cos(120) = -cosTable[60] and cos(300) =
     * cosTable[60]. It reads cosTable, so initTables must have run.
     */
    public static final int cos(int i) {
        if ((i >= 0) && (i < 90)) {
            return cosTable[i];
        }

        if ((i >= 90) && (i < 180)) {
            return -cosTable[180 - i];
        }

        if ((i >= 180) && (i < 270)) {
            return -cosTable[i - 180];
        }
        return cosTable[360 - i];
    }

    /**
     * Positive in the first and third quadrants and negative in the second and fourth; at 90 and
     * 270 it returns -Integer.MAX_VALUE from tanTable[90].
     */
    public static final int tan(int i) {
        if ((i >= 0) && (i < 90)) {
            return tanTable[i];
        }

        if ((i >= 90) && (i < 180)) {
            return -tanTable[180 - i];
        }

        if ((i >= 180) && (i < 270)) {
            return tanTable[i - 180];
        }
        return -tanTable[360 - i];
    }

    /**
     * Inverts tan by linear search. y0 is |y/x| in the 1024 scale, and the angle is the first
     * degree whose tanTable entry reaches it, then folded into the right quadrant by the signs of
     * x and y. For x = 10, y = 10, y0 = 1024, and tanTable[45] = 1024 is the first match, giving
     * 45; x = -10, y = 10 gives 135. The result lies in 0..360, and (0, 0) gives 270.
     */
    public static final int angleOf(int x, int y) {
        int angle;
        if (x != 0) {
            // The shift needs |y| below 2^21 to stay within int. Integer division makes a very
            // shallow slope give y0 = 0, and so an angle of 0.
            int y0 = Math.abs((y << 10) / x);
            angle = 0;
            for (int i = 0; i <= 90; i++) {
                // tanTable[90] is Integer.MAX_VALUE, so the loop always finds a match and the
                // angle is at most 90 at this point.
                if (tanTable[i] >= y0) {
                    angle = i;
                    break;
                }
            }
            // y = 0 with x < 0 also lands here and gives 180.
            if ((y >= 0) && (x < 0)) {
                angle = 180 - angle;
            }
            if ((y < 0) && (x < 0)) {
                angle += 180;
            }
            if ((y < 0) && (x >= 0)) {
                // A slope that rounds to 0 with y < 0 gives 360 rather than 0.
                angle = 360 - angle;
            }
        } else {
            angle = (y > 0) ? 90 : 270;
        }
        return angle;
    }

    /**
     * Brings any angle into 0..360 for sin, cos and tan: 725 gives 5 and -90 gives 270. A negative
     * multiple of 360 gives 360, not 0, which those functions still accept.
     */
    public static final int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle %= 360;
        }
        if (angle < 0) {
            angle = 360 + angle % 360;
        }
        return angle;
    }

    public static int abs(int a) {
        if (a < 0) {
            return -a;
        }
        return a;
    }

    /**
     * Returns 0..maxValue-1; Random.nextInt throws IllegalArgumentException when maxValue is not
     * positive.
     */
    public static int randomInt(int maxValue) {
        return random.nextInt(maxValue);
    }

    /**
     * nextInt() % maxValue keeps the sign of the raw value, so for positive maxValue the result is
     * any nonzero number from -(maxValue-1) to maxValue-1. Zero draws are retried, so maxValue of
     * 1 or -1 loops without end, and 0 throws ArithmeticException.
     */
    public static int randomNonZero(int maxValue) {
        int result = 0;
        while (result == 0) {
            result = random.nextInt() % maxValue;
        }
        return result;
    }

    /**
     * The magnitude is drawn from min..max-1 and the sign is flipped with even odds: min = 2, max
     * = 5 yields one of ±2, ±3 or ±4. max must exceed min.
     */
    public static int randomSigned(int min, int max) {
        int result = min + random.nextInt(max - min);
        if (random.nextInt(2) == 0) {
            result = -result;
        }
        return result;
    }

    /**
     * Returns min..max-1; max must exceed min, or nextInt throws.
     */
    public static int randomInRange(int min, int max) {
        int result = min + random.nextInt(max - min);
        return result;
    }

    /**
     * Newton iteration for the integer square root, starting from (n+1)/2 and stopping once two
     * successive estimates differ by at most 1. For n = 100 the estimates run 50, 26, 14, 10, 10,
     * and 10 is returned. Zero and negative input give 0.
     */
    public static int isqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int k = (n + 1) / 2;
        int k0;
        do {
            k0 = k;
            k = k / 2 + n / (k * 2);
        } while (Math.abs(k0 - k) > 1);
        return k;
    }

    /**
     * Any exception from GameMidlet.a is swallowed, so a failed write gives the caller no signal.
     */
    public static void saveBytes(String key, byte[] dat) {
        try {
            GameMidlet.a(key, dat);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the result of GameMidlet.a(key) as is; unlike saveBytes, it catches no exceptions.
     */
    public static byte[] loadBytes(String key) {
        return GameMidlet.a(key);
    }

    /**
     * Writes each short as two big-endian bytes, so n shorts become 2n bytes: {1, 258} becomes 00
     * 01 01 02. A null array or any write error is swallowed, and then nothing is passed to
     * saveBytes.
     */
    public static void saveShorts(String key, short[] dat) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            for (int i = 0; i < dat.length; i++) {
                dos.writeShort(dat[i]);
            }
            saveBytes(key, bos.toByteArray());
            dos.close();
        } catch (Exception e) {
        }
    }

    /**
     * True unless the key equals one of five fixed names, since compareTo returns 0 only on an
     * exact match. A null key throws NullPointerException.
     */
    public static boolean isNotReservedKey(String key) {
        if ((key.compareTo("isLowDevice") != 0) && (key.compareTo("isQty") != 0) && (key.compareTo("MAIN_user_pass") != 0) && (key.compareTo("isIndexPart") != 0) && (key.compareTo("MAIN_IndexServer") != 0)) {
            return true;
        }
        return false;
    }

    /**
     * Sorts the list in place by ascending MapObject.sortY. An empty or one-element list returns
     * at once because high - low is not positive.
     */
    public static void sortList(VectorList alist) {
        quickSort(alist, 0, alist.size() - 1);
    }

    /**
     * Uses the last element of the range as the pivot. Every element must be a MapObject; a
     * ClassCastException is printed and leaves the range partly sorted.
     */
    private static void quickSort(VectorList alist, int low, int high) {
        if (high - low <= 0) {
            return;
        }
        try {
            MapObject pivot = (MapObject) alist.get(high);
            int i = partition(alist, low, high, pivot.sortY);
            quickSort(alist, low, i - 1);
            quickSort(alist, i + 1, high);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hoare-style partition around the sortY of index high. i moves right to the first sortY >=
     * pivot, and it stops at high at the latest because that element equals the pivot. j moves
     * left to the next sortY <= pivot, and out-of-order pairs are swapped until the two indexes
     * cross. The pivot then moves to i, which is returned as its final index. For sortY 3, 1, 2
     * the pass swaps to 1, 3, 2, stops at i = 1, and the final swap gives 1, 2, 3.
     */
    private static int partition(VectorList alist, int low, int high, int pivot) {
        int j = high;
        int i = low - 1;
        try {
            while (true) {
                while (((MapObject) alist.get(++i)).sortY < pivot);
                // The scan is bounded by index 0; once j reaches i or below, the i >= j test ends
                // the loop.
                while (j > 0) {
                    j--;
                    if (((MapObject) alist.get(j)).sortY <= pivot) {
                        break;
                    }
                }

                if (i >= j) {
                    break;
                }
                swapIfOutOfOrder(alist, i, j);
            }
            swapIfOutOfOrder(alist, i, high);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Swaps only when the two sortY values differ, so equal keys are never moved. VectorList.set
     * takes the element first and the index second.
     */
    private static void swapIfOutOfOrder(VectorList alist, int right, int left) {
        Object temp = alist.get(left);
        if (((MapObject) alist.get(left)).sortY != ((MapObject) alist.get(right)).sortY) {
            alist.set(alist.get(right), left);
            alist.set(temp, right);
        }
    }

    /**
     * Unconditional swap of two positions, using the same set(element, index) order.
     */
    public static void swapElements(VectorList alist, int index1, int index2) {
        Object temp = alist.get(index2);
        alist.set(alist.get(index1), index2);
        alist.set(temp, index1);
    }

    /**
     * Recursive split. count is the number of pieces already cut, and callers start it at 0. Each
     * level cuts at the first delimiter and recurses on the rest. The deepest level allocates an
     * array with count+1 slots, and on the way back each level stores its piece at index count.
     * "a,b,c" with "," gives {"a","b","c"} and "a," gives {"a",""}. An empty delimiter recurses
     * without end.
     */
    public static String[] splitString(String ifld, String parse, int count) {
        int cut = ifld.indexOf(parse);
        String[] dest;
        if (cut >= 0) {
            dest = splitString(ifld.substring(cut + parse.length()), parse, count + 1);
        } else {
            dest = new String[count + 1];
            cut = ifld.length();
        }
        dest[count] = ifld.substring(0, cut);
        return dest;
    }

    // timeDelay is not used; the threshold is a fixed 1500 ms
    public static boolean isExpired(long createdAt, int timeDelay) {
        int tick = 0;
        // Age is measured against GameCanvas.lastTickTime, not System.currentTimeMillis.
        long timeLeft = GameCanvas.lastTickTime - createdAt;
        return timeLeft > 1500;
    }

    /**
     * Counts down to n + tickSpeed seconds, with n in milliseconds, and formats the whole seconds
     * left; it returns "" once that is zero or less. With isOnlyShowSencond set it returns just
     * the total seconds. Otherwise it shows the two largest units, with the second padded to two
     * digits: 90000 s gives "1d01h", 3900 s gives "1h05m", 125 s gives "2m05s" and 7 s gives
     * "07s". A zero hour under days or a zero minute under hours is dropped, as in "2h".
     */
    public static String formatRemaining(long n, int tickSpeed, boolean isOnlyShowSencond) {

        String txt = "";
        // Dividing by 1000 truncates, so 1999 ms left counts as 1 s, and 999 ms counts as 0, which
        // returns "".
        long time = ((n + tickSpeed * 1000) - System.currentTimeMillis()) / 1000;

        if (time <= 0) {
            return "";
        }
        long sec = time;
        long min = time / 60;
        long hou = 0;
        long day = 0;
        if (isOnlyShowSencond) {
            return new StringBuffer().append(sec).toString();
        }
        //hien thi theo ngay,gio
        if (time >= 3600 * 24) {
            day = time / (3600 * 24);
            hou = (time % (3600 * 24)) / 3600;
        } else if (time >= 3600) {
            hou = time / 3600;
            min = (time % 3600) / 60;
        } else if (time >= 60) {
            min = time / 60;
            sec = time % 60;
        } else {
            sec = time;
        }

        if (day > 0) {
            if (day >= 10) {
                if (hou < 1) {
                    txt = new StringBuffer().append(day).append("d").toString();
                } else {
                    if (hou < 10) {
                        txt = new StringBuffer().append(day).append("d").append("0").append(hou).append("h").toString();
                    } else {
                        txt = new StringBuffer().append(day).append("d").append(hou).append("h").toString();
                    }
                }
            } else {
                if (day < 10) {

                    if (hou < 1) {
                        txt = new StringBuffer().append(day).append("d").toString();
                    } else {
                        if (hou < 10) {
                            txt = new StringBuffer().append(day).append("d").append("0").append(hou).append("h").toString();
                        } else {
                            txt = new StringBuffer().append(day).append("d").append(hou).append("h").toString();
                        }
                    }
                } else {
                    return txt;
                }
            }
        } else if (hou > 0) {
            if (hou >= 10) {
                if (min < 1) {
                    txt = new StringBuffer().append(hou).append("h").toString();
                } else {
                    if (min < 10) {
                        txt = new StringBuffer().append(hou).append("h").append("0").append(min).append("m").toString();
                    } else {
                        txt = new StringBuffer().append(hou).append("h").append(min).append("m").toString();
                    }
                }
            } else {
                if (hou < 10) {
                    if (min < 1) {
                        txt = new StringBuffer().append(hou).append("h").toString();
                    } else {
                        if (min < 10) {
                            txt = new StringBuffer().append(hou).append("h").append("0").append(min).append("m").toString();
                        } else {
                            txt = new StringBuffer().append(hou).append("h").append(min).append("m").toString();
                        }
                    }
                } else {
                    return txt;
                }
            }
        } else if (min > 0) {
            if (min >= 10) {
                if (sec >= 10) {
                    txt = new StringBuffer().append(min).append("m").append(sec).append("s").toString();
                } else {
                    if (sec < 10) {
                        txt = new StringBuffer().append(min).append("m").append("0").append(sec).append("s").toString();
                    } else {
                        return txt;
                    }
                }
            } else {
                if (min < 10) {
                    if (sec >= 10) {
                        txt = new StringBuffer().append(min).append("m").append(sec).append("s").toString();
                    } else {
                        if (sec < 10) {
                            txt = new StringBuffer().append(min).append("m").append("0").append(sec).append("s").toString();
                        } else {
                            return txt;
                        }
                    }
                } else {
                    return txt;
                }

            }
        } else {
            if (sec < 10) {
                txt = new StringBuffer().append("0").append(sec).append("s").toString();
            } else {
                txt = new StringBuffer().append(sec).append("s").toString();
            }
        }
        return txt;
    }

    /**
     * Formats how long ago compareTime was, in whole seconds measured from
     * GameCanvas.lastTickTime. Under a minute, and for future times, it gives 1 followed by
     * Strings.bU. Under an hour it gives the minutes with Strings.bU; under a day, the hours,
     * Strings.bV and the leftover minutes; under a week, the days and Strings.bS; beyond that,
     * Strings.bT alone. For 5400 s the text is 1, Strings.bV, a space, 30 and Strings.bU.
     */
    public static String formatTimeAgo(long compareTime) {
        String str = null;
        long delta = (GameCanvas.lastTickTime - compareTime) / 1000;
        if (delta < 60) {
            str = new StringBuffer().append(1).append(Strings.bU).toString();
        } else if (delta < 60 * 60) {
            str = new StringBuffer().append(delta / 60).append(Strings.bU).toString();
        } else if (delta < (60 * 60 * 24)) {
            str = new StringBuffer().append(delta / (60 * 60)).append(Strings.bV).append(" ").append((delta % (60 * 60)) / 60).append(Strings.bU).toString();
        } else if (delta < (60 * 60 * 24 * 7)) {
            str = new StringBuffer().append(delta / (60 * 60 * 24)).append(" ").append(Strings.bS).toString();

        } else {
            str = Strings.bT;
        }
        return str;
    }

    /**
     * Horizontally each box is centred on its x. Vertically it spans y - h to y, so the y argument
     * is its larger-y edge, not its centre. Touching edges count as overlap: boxes (0, 0, 10, 10)
     * and (10, 5, 10, 10) meet at x = 5 and return true.
     */
    public static boolean rectsOverlap(int centerX1, int centerY1, int w1, int h1, int centerX2, int centerY2, int w2, int h2) {
        int left1 = centerX1 - w1 / 2;
        int right1 = left1 + w1;
        int left2 = centerX2 - w2 / 2;
        int right2 = left2 + w2;
        if (left1 <= right2 && right1 >= left2) {
            if (centerY1 - h1 <= centerY2 && centerY1 >= centerY2 - h2) {
                return true;
            }
        }
        return false;
    }

    // "mm:ss"; minutes get a leading zero when padMinutes is set
    public static String formatTime(int minutes, int seconds, boolean padMinutes) {
        // Seconds always get two digits and minutes are not limited: (5, 7, true) gives "05:07",
        // (5, 7, false) gives "5:07" and (75, 0, true) gives "75:00".
        StringBuffer sb = new StringBuffer();
        if (padMinutes && minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes).append(':');
        if (seconds < 10) {
            sb.append('0');
        }
        return sb.append(seconds).toString();
    }

    /**
     * Abbreviates counts above 1000 with a k suffix. From 1001 to 10000 a nonzero hundreds digit
     * becomes one decimal: 1500 gives "1.5k", 2050 gives "2k" and 10000 gives "10k". Above 10000
     * only whole thousands show, so 12345 gives "12k". 1000 and below, negatives included, stay
     * plain digits.
     */
    public static String formatCount(int s) {
        String str = new StringBuffer().append(s).toString();
        String dot = "";
        if (s > 10000) {
            if (s % 1000 / 1000 > 0) {
                dot = new StringBuffer().append(".").append(s % 10000 / 1000).toString();
            }
            str = new StringBuffer().append(s / 1000).append(dot).append("k").toString();
        } else if (s > 1000) {
            if (s % 1000 / 100 > 0) {
                dot = new StringBuffer().append(".").append(s % 1000 / 100).toString();
            }
            str = new StringBuffer().append(s / 1000).append(dot).append("k").toString();
        }
        return str;
    }
}
