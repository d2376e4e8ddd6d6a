/*
 * Declares three native methods; the static block loads their shared library when the class is
 * initialized.
 */
package jp.co.zaltelio.sst;

public class SSTAudioAnalyzer {
    static {
        System.loadLibrary("LanleBexManager");
    }

    public native void init(int sampleRate);
    public native byte[] addTone(short buf[], int length);
    public native void finish();
}
