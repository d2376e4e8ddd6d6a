/*
 * Declares a processor that is started with an Android Handler, a frequency and a channel value,
 * and can be cancelled. It reports errors, MatchingData frames and float progress to a
 * ResultListener, and its ProcessException is checked and wraps a cause.
 */
package jp.co.zaltelio.sst;

import android.os.Handler;
import jp.co.zaltelio.sst.data.MatchingData;

public interface Processor {
	boolean start(Handler handler, int freq, int channel);

	void cancel();

	void setListener(ResultListener listener);

	interface ResultListener {
		void onError(ProcessException exception);
		void onFrame(MatchingData data);
		void onProgress(float progress);
	}

	static class ProcessException extends Exception {
		public ProcessException(Throwable cause) {
			super(cause);
		}
	}
}
