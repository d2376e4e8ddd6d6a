package jp.co.zaltelio.sst;

import java.util.Arrays;

/**
 * Stand-in for the sound-code analyzer of the native library libLanleBexManager, which can't be
 * had (src/main/java's SSTAudioAnalyzer, which loads it, is left out of the build). It decodes a
 * plain signal instead of the real one:
 * <ul>
 * <li>binary FSK: a symbol is 10 ms (sampleRate / 100 samples) of a 14000 Hz tone for bit 0 or a
 * 15000 Hz tone for bit 1, with no gaps;</li>
 * <li>a frame is one length byte n, then the n frame bytes; each byte is 8 symbols, high bit first;</li>
 * <li>the frame starts at the first tone after silence. It is found in steps of 1/8 symbol, and
 * each symbol is judged on its middle half by the Goertzel power of the two tones. A symbol
 * carrying neither tone (under a quarter of the window's energy) drops the frame.</li>
 * </ul>
 * addTone returns the frame bytes (type byte, 3-byte little-endian id, payload) once the last
 * symbol is in, otherwise null.
 */
public class SSTAudioAnalyzer {
    static final double TONE_0 = 14000;
    static final double TONE_1 = 15000;

    int sampleRate;
    int symbol;
    short[] pending = new short[0];
    boolean inFrame;
    int bits;
    int length;
    byte[] frame;

    public void init(int sampleRate) {
        this.sampleRate = sampleRate;
        this.symbol = sampleRate / 100;
        pending = new short[0];
        inFrame = false;
    }

    public byte[] addTone(short buf[], int length) {
        short[] all = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(buf, 0, all, pending.length, length);
        int pos = 0;
        byte[] found = null;
        while (found == null) {
            if (!inFrame) {
                if (pos + symbol / 8 > all.length) {
                    break;
                }
                if (bit(all, pos, symbol / 8) >= 0) {
                    inFrame = true;
                    bits = 0;
                    this.length = 0;
                } else {
                    pos += symbol / 8;
                }
                continue;
            }
            if (pos + symbol > all.length) {
                break;
            }
            int bit = bit(all, pos + symbol / 4, symbol / 2);
            pos += symbol;
            if (bit < 0) {
                inFrame = false;
                continue;
            }
            int index = bits / 8 - 1;
            if (index < 0) {
                this.length = (this.length << 1 | bit) & 0xff;
            } else {
                frame[index] = (byte) (frame[index] << 1 | bit);
            }
            bits++;
            if (bits == 8) {
                frame = new byte[this.length];
            }
            if (bits >= 8 && bits == 8 * (this.length + 1)) {
                found = frame;
                inFrame = false;
            }
        }
        pending = Arrays.copyOfRange(all, pos, all.length);
        return found;
    }

    public void finish() {
        pending = new short[0];
        inFrame = false;
    }

    /**
     * 1 or 0 for the stronger of the two tones over samples [from, from + n), or -1 when neither
     * holds a quarter of the energy.
     */
    int bit(short[] samples, int from, int n) {
        double energy = 0;
        for (int i = from; i < from + n; i++) {
            energy += (double) samples[i] * samples[i];
        }
        if (energy == 0) {
            return -1;
        }
        double p0 = power(samples, from, n, TONE_0);
        double p1 = power(samples, from, n, TONE_1);
        if (Math.max(p0, p1) < 0.25 * n * energy) {
            return -1;
        }
        return p1 > p0 ? 1 : 0;
    }

    double power(short[] samples, int from, int n, double frequency) {
        double coeff = 2 * Math.cos(2 * Math.PI * frequency / sampleRate);
        double s1 = 0;
        double s2 = 0;
        for (int i = from; i < from + n; i++) {
            double s = samples[i] + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }
}
