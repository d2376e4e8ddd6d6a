/*
 * Runnable that passes a stored PlayerException to onError of the reader's listener, read when it
 * runs, and does nothing if that listener is null.
 */
package jp.co.zaltelio.sst;

class ErrorDelivery implements Runnable {
	final Reader reader;
	final Player.PlayerException error;

	ErrorDelivery(Reader reader, Player.PlayerException error) {
		this.reader = reader;
		this.error = error;
	}
	@Override
	public void run() {
		if (null != reader.listener) {
			reader.listener.onError(error);
		}
	}
}
