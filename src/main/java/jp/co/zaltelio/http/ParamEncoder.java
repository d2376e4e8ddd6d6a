package jp.co.zaltelio.http;

/**
 * Writes bytes as a query parameter value: two lowercase hex digits per byte.
 */
public class ParamEncoder {
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // & 0xff reads the byte as unsigned, so byte -1 becomes 255 and is written "ff". An
            // empty array gives "".
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
