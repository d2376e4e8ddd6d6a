/*
 * Keeps the 256-byte RC4 permutation and two running indices, so setKey must run first. Each
 * process call then continues the keystream where the previous call stopped. Encryption and
 * decryption are the same XOR.
 */
package jp.co.zaltelio.crypto;

/**
 * RC4 を実装する。
 */
public class Rc4Cipher {
    private int index;
    private int sum;
    private byte[] state = new byte[0x100];

    private boolean keyed = false;

    public Rc4Cipher() {
    }

    public Rc4Cipher(byte[] key) {
        setKey(key);
    }

    /**
     * Resets the permutation and both indices. An empty key throws ArithmeticException from k % 0.
     */
    public void setKey(byte[] key) {
        for (int x = 0; x < 0x100; x++) {
            state[x] = (byte)x;
        }

        int j = 0;

        for (int k = 0; k < 0x100; k++) {
            j +=  (state[ k ] + key[ k % key.length ] );
            // Masking keeps j in 0..255 even though bytes are signed: j=250 plus state 10 plus key
            // 0 gives 260 & 0xFF = 4.
            j &= 0xFF;
            byte tmp = state[ k ];
            state[ k ] = state[ j ];
            state[ j ] = tmp;
        }
        index = 0;
        sum = 0;
        keyed = true;
    }

    /**
     * Each input byte is read before its output byte is written, so in and out may be the same
     * array at the same offset.
     */
    public void process(byte[] in, int inOffset, byte[] out, int outOffset, int bytes) {
        if (!keyed) {
            throw new IllegalStateException("key is not set");
        }

        int tmp = 0;
        int i = index;
        int sum = this.sum;
        int size = bytes;
        while (size-- > 0) {
            i++;
            i &= 0xFF;
            sum += state[ i ];
            sum &= 0xFF;
            tmp = state[ i ];
            state[ i ] = state[ sum ];
            state[ sum ] = (byte)tmp;
            // tmp holds the old state[i], which now sits at state[sum], so the keystream index is
            // the sum of the two swapped values.
            out[ outOffset++ ] = (byte)( in[ inOffset++] ^ state[ (state[i]+tmp) & 0xFF ] );
        }
        index = i;
        this.sum = sum;
    }
}
