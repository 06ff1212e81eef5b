/*
 * Checks LogUtil against Robolectric's ShadowLog, which records each call's level, tag, message
 * and throwable: the level methods reach Log under the given tag, byte arrays are logged as hex,
 * and the hex helpers handle lengths, offsets, null and empty input.
 */
package com.hc.caninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void eachLevelReachesLogUnderTheTag() {
        Throwable cause = new RuntimeException("cause");
        LogUtil.i("T", "i");
        LogUtil.w("T", "w");
        LogUtil.e("T", "e");
        LogUtil.v("T", "v");
        LogUtil.d("T", "d");
        LogUtil.d("T", "dt", cause);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        // The levels come in call order, and the last debug call carries its throwable through.
        int[] types = {Log.INFO, Log.WARN, Log.ERROR, Log.VERBOSE, Log.DEBUG, Log.DEBUG};
        String[] msgs = {"i", "w", "e", "v", "d", "dt"};
        assertEquals(6, logs.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertEquals(msgs[i], logs.get(i).msg);
        }
        assertSame(cause, logs.get(5).throwable);
    }

    @Test
    public void bytesAreLoggedAsHexUpToLen() {
        byte[] bytes = {0x01, 0x02, (byte) 0xAB};
        LogUtil.d("H", bytes, 2);
        // A length of 0 logs the whole array, while 2 logs the first two bytes.
        LogUtil.d("H", bytes, 0);
        // On a device a null message throws, so null or empty input logs an empty message.
        LogUtil.d("H", new byte[0], 0);
        LogUtil.d("H", null, 1);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("H");
        assertEquals("01 02 ", logs.get(0).msg);
        assertEquals("01 02 ab ", logs.get(1).msg);
        assertEquals("", logs.get(2).msg);
        assertEquals("", logs.get(3).msg);
    }

    @Test
    public void hexTextsKeepTheirEdgeCases() {
        // Each byte becomes two lowercase hex digits and a space; null and empty arrays give null,
        // not an empty string.
        assertEquals("0a ff ", LogUtil.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertNull(LogUtil.bytesToHexString((byte[]) null));
        assertNull(LogUtil.bytesToHexString(new byte[0]));

        assertEquals("0x5 ", LogUtil.bytesToHexString(5));
        // An int keeps only its low byte, unpadded: 0x1A3 gives 0xa3, and 5 gives 0x5.
        assertEquals("0xa3 ", LogUtil.bytesToHexString(0x1A3));

        byte[] bytes = {0x01, 0x02, 0x03};
        assertEquals("01 ", LogUtil.bytesToHexString(bytes, 1));
        assertEquals("01 02 03 ", LogUtil.bytesToHexString(bytes, 4));
        // A length beyond the array, or below zero, takes every byte.
        assertEquals("01 02 03 ", LogUtil.bytesToHexString(bytes, -1));
        assertNull(LogUtil.bytesToHexString(new byte[0], 1));
        assertNull(LogUtil.bytesToHexString((byte[]) null, 1));

        // Int arrays keep the low byte of each value, and a length of 0 takes them all.
        assertEquals("ff 0a ", LogUtil.bytesToHexString(new int[]{0x1FF, 0x0A}, 0));
        assertEquals("ff ", LogUtil.bytesToHexString(new int[]{0x1FF, 0x0A}, 1));
        assertNull(LogUtil.bytesToHexString(new int[0], 1));
        assertNull(LogUtil.bytesToHexString((int[]) null, 1));

        // Start is inclusive and end exclusive, so 1..3 gives bytes 1 and 2; an end past the array
        // gives " max size", and an empty range gives an empty string.
        assertEquals("02 03 ", LogUtil.bytesToHex(bytes, 1, 3));
        assertEquals(" max size", LogUtil.bytesToHex(bytes, 0, 4));
        assertEquals("", LogUtil.bytesToHex(bytes, 2, 2));
    }
}
