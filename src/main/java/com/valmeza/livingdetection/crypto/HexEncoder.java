/*
 * Renders bytes as hex text.
 */
package com.valmeza.livingdetection.crypto;

public class HexEncoder {

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The mask turns a negative byte into 0 to 255, so -1 becomes ff; an empty array gives
            // an empty string.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
