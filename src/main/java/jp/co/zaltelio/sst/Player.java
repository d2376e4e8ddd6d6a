/*
 * Declares a player that is prepared with an Android Handler, given a volume level and a Listener,
 * and released. The Listener receives errors, byte data and float progress, and PlayerException is
 * an unchecked wrapper around a cause, with or without a message.
 */
package jp.co.zaltelio.sst;

import android.os.Handler;

public interface Player {
	boolean prepare(Handler handler);

	void release();

	void setVolume(int level);

	void setListener(Listener listener);

	public interface Listener {
		void onError(PlayerException exception);
        void onData(byte[] data);
        void onProgress(float progress);
	}

	static class PlayerException extends RuntimeException {
		public PlayerException(String msg, Throwable cause) {
			super(msg, cause);
		}

		public PlayerException(Throwable cause) {
			super(cause);
		}
	}
}
