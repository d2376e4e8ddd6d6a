package jp.lanlebex;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.lanlebex.LanleBexManager.LanleBexError;
import jp.lanlebex.LanleBexManager.LanleBexFormatType;
import jp.lanlebex.LanleBexManager.LanleBexState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.StandInServer;

/**
 * The sound-code library at work (README): starts the stand-in servers, takes the shared
 * LanleBexManager, plays a signal carrying a service code into the microphone (ShadowAudioRecord;
 * the analyzer stand-in's plain signal), starts the manager and runs the main looper until it
 * calls back. It prints the callbacks: for a code the service-info server knows, the URL and name
 * it holds; then, for one it doesn't know, the library's error callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundCodeExample {

    @Test
    public void run() throws Exception {
        // The server is stopped in finally, even when hearing fails.
        StandInServer server = StandInServer.start();
        try {
            LanleBexManager manager = LanleBexManagerFactory.getSharedManager(RuntimeEnvironment.getApplication());
            // 1201 is a code the service-info server knows; 4321 is one it does not.
            for (int serviceId : new int[]{1201, 4321}) {
                System.out.println("== service code " + serviceId);
                for (String line : hear(manager, serviceId)) {
                    System.out.println("   " + line);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Plays a format-0 code for this service id to the microphone, starts the manager and runs the
     * main looper until the manager ends (a fetch, an error, or not accepted; 20 s at most).
     * Returns the callbacks, in order; the last is the end.
     */
    static List<String> hear(LanleBexManager manager, int serviceId) throws Exception {
        // Format byte 0, then the service id little-endian in three bytes (1201 gives 0xB1, 0x04,
        // 0x00), then nine payload bytes; ids above 2^24 lose their high bits.
        byte[] frame = {0, (byte) serviceId, (byte) (serviceId >> 8), (byte) (serviceId >> 16), 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // Set before start, so the record the manager opens reads this signal.
        ShadowAudioRecord.setSourceProvider(new Microphone(frame));
        Listener listener = new Listener();
        manager.setListener(listener);
        manager.start();
        // A wall-clock cap of 20 s; on timeout the list is returned without an ending callback.
        long end = System.currentTimeMillis() + 20000;
        while (!listener.ended && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when it is idled; the sleep lets the
            // recording thread advance in real time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return listener.said;
    }

    /**
     * The microphone: 100 ms of silence, the frame, then silence, at the record's sample rate and
     * at the pace of a real one. The frame goes as the analyzer stand-in reads it: a length byte,
     * then the bytes, high bit first, each bit 10 ms of 14000 Hz (0) or 15000 Hz (1).
     */
    static class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider, ShadowAudioRecord.AudioRecordSource {
        final byte[] frame;
        short[] signal;
        int rate;
        int position;

        Microphone(byte[] frame) {
            this.frame = frame;
        }

        @Override
        public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
            // The signal is built once, on the first record, at its sample rate; later records
            // reuse it and its position.
            if (signal == null) {
                rate = record.getSampleRate();
                // One bit is 10 ms of samples: 441 at 44100 Hz.
                int symbol = rate / 100;
                // 100 ms of leading silence plus the length byte and the frame: at 44100 Hz with
                // 13 bytes, 4410 + 112 * 441 = 53802 samples.
                signal = new short[rate / 10 + 8 * (frame.length + 1) * symbol];
                // Phase carries across bits, so the tone changes frequency without a jump.
                double phase = 0;
                for (int bit = 0; bit < 8 * (frame.length + 1); bit++) {
                    // The first eight bits carry the frame length (13), then the frame's bytes.
                    int b = bit < 8 ? frame.length : frame[bit / 8 - 1];
                    double step = 2 * Math.PI * ((b >> (7 - bit % 8) & 1) == 1 ? 15000 : 14000) / rate;
                    for (int i = 0; i < symbol; i++, phase += step) {
                        signal[rate / 10 + bit * symbol + i] = (short) (8000 * Math.sin(phase));
                    }
                }
            }
            return this;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, position++) {
                // Past the end of the signal, reads give silence for as long as the manager
                // records.
                audioData[offsetInShorts + i] = position < signal.length ? signal[position] : 0;
            }
            try {
                // Sleeps for as long as the samples last, so 4410 samples at 44100 Hz take 100 ms.
                // The record must come through get first, or rate is 0.
                Thread.sleep(1000L * sizeInShorts / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return sizeInShorts;
        }
    }

    /** Takes every code, and notes each callback. */
    static class Listener implements LanleBexManager.LanleBexManagerListener {
        final List<String> said = new ArrayList<>();
        boolean ended;

        void say(String line, boolean end) {
            said.add(line);
            // Once a callback has ended the hearing, it stays ended.
            ended |= end;
        }

        static String error(LanleBexError error) {
            // Class name and message, as SoundCodePathTest expects them.
            return error.getClass().getSimpleName() + ": " + error.getMessage();
        }

        @Override
        public boolean canAcceptService(LanleBexFormatType formatType, int serviceId) {
            say("canAcceptService " + formatType + " " + serviceId, false);
            // Every code is accepted, so each one goes on to be fetched.
            return true;
        }

        @Override
        public void onAcceptService(LanleBexFormatType type, int serviceId) {
            say("onAcceptService " + type + " " + serviceId, false);
        }

        @Override
        public void onNotAcceptService(LanleBexFormatType type, int serviceCode) {
            say("onNotAcceptService " + type + " " + serviceCode, true);
        }

        @Override
        public void onEndFetching(LanleBexFormatType type, int serviceId, String url, String name) {
            say("onEndFetching " + type + " " + serviceId + " url=" + url + " name=" + name, true);
        }

        @Override
        public void onErrorAudio(LanleBexError error) {
            say("onErrorAudio " + error(error), true);
        }

        @Override
        public void onErrorFetching(LanleBexFormatType formatType, int serviceId, LanleBexError error) {
            say("onErrorFetching " + formatType + " " + serviceId + " " + error(error), true);
        }

        @Override
        public void onFailToInitialize(LanleBexError error) {
            say("onFailToInitialize " + error(error), true);
        }

        @Override
        public void onErrorUpdateServiceInfoManually(LanleBexError error) {
            say("onErrorUpdateServiceInfoManually " + error(error), true);
        }

        @Override
        public void onEndUpdateServiceInfoManually() {
            say("onEndUpdateServiceInfoManually", true);
        }

        @Override
        public void onChangeState(LanleBexState state) {
            say("onChangeState " + state, false);
        }
    }
}
