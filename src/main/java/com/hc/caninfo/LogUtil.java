/*
 * Wraps android.util.Log behind one LOG switch and adds helpers that format bytes or ints as
 * two-digit lowercase hex, each value followed by a space. The byte-array d overload logs through
 * bytesToHexString(byte[], int) whatever LOG holds. The bytesToHexString array overloads return
 * null when there is nothing to format, while bytesToHex returns an empty string for an empty
 * range.
 */
package com.hc.caninfo;

import android.util.Log;

import java.util.Objects;

public class LogUtil {
    /**
     * A compile-time switch read by the string-message wrappers.
     */
    private static final boolean LOG = true;

    public static void i(String tag,String msg){
        if(LOG) Log.i(tag,msg);
    }

    public static void w(String tag,String msg){
        if(LOG) Log.w(tag,msg);
    }

    public static void e(String tag,String msg){
        if(LOG) Log.e(tag,msg);
    }

    public static void v(String tag,String msg){
        if(LOG) Log.v(tag,msg);
    }

    public static void d(String tag,String msg){
        if(LOG) Log.d(tag,msg);
    }

    public static void d(String tag,String msg,Throwable r){
        if(LOG) Log.d(tag,msg,r);
    }

    /**
     * Logs bytesToHexString(value, len), so a len of 0 logs the whole array. This overload logs
     * even when LOG is false. Null or empty input logs an empty message.
     */
    public static void d(String tag, byte[] value, int len) {
        Log.d(tag, Objects.toString(bytesToHexString(value, len), ""));
    }

    /**
     * Each byte is masked with 0xFF so negative bytes print as two digits: -1 becomes "ff " and 10
     * becomes "0a ". A null or empty array gives null.
     */
    public static String bytesToHexString(byte[] bArray) {
        final StringBuilder sb = new StringBuilder("");
        String sTemp;
        if (bArray == null || bArray.length <= 0)
            return null;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp).append(" ");
        }
        return sb.toString();
    }

    /**
     * Only the low 8 bits are shown, with no zero padding: 300 gives "0x2c " and 5 gives "0x5 ".
     */
    public static String bytesToHexString(int value) {
        return "0x" + Integer.toHexString(0xFF & value) + " ";
    }

    public static String bytesToHexString(byte[] bArray,
                                          int len) {
        final StringBuilder sb = new StringBuilder("");
        String sTemp;
        if (bArray == null)
            return null;
        // A len outside 1..length means the whole array; the next check then returns null for an
        // empty array.
        if (len < 1 || len > bArray.length) {
            len = bArray.length;
        }
        if (len < 1) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp).append(" ");
        }
        return sb.toString();
    }

    public static String bytesToHexString(int[] bArray,
                                          int len) {
        final StringBuilder sb = new StringBuilder("");
        String sTemp;
        if (bArray == null)
            return null;
        if (len < 1 || len > bArray.length) {
            len = bArray.length;

        }
        if (len < 1) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            // Each int is cut to its low byte, so 256 prints as "00 " and -1 as "ff ".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp).append(" ");
        }
        return sb.toString();
    }

    public static String bytesToHex(byte bytes[],int start,int end) {
        // Only the end bound is checked; when end is past the array, the literal " max size" is
        // returned instead of hex.
        if(end>bytes.length){
            return " max size";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < end; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex+" ");
        }
        return sb.toString();
    }

}
