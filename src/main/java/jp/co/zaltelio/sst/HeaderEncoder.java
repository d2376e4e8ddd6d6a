/*
 * Packs a long into 8 little-endian bytes, then a 2-byte little-endian checksum. The checksum is
 * the sum of the four 16-bit pieces, reduced mod 10000. For example, pieces 4, 3, 2 and 1 sum to
 * 10, so bytes 8 and 9 are 0x0A and 0x00.
 */
package jp.co.zaltelio.sst;

/**
 * 値とチェックサムから 10byte のヘッダを構築する
 *
 */
public class HeaderEncoder {

    public static byte[] encode(long value) {
        byte[] bytes = new byte[10];
        // 8byte
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (i * 8));
        }

        // 16bit 4つの和
        int csum = 0;
        for (int i = 0; i < 4; i++) {
            csum = (int) (csum + (0xffff & (value >> (i * 16))));
        }

        csum = csum % 10000;
        bytes[8] = (byte) (0xff & csum);
        bytes[9] = (byte) (csum >> 8);
        return bytes;
    }
}
