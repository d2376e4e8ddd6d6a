package jp.co.zaltelio.sst;

/**
 * Hands one data buffer to the reader's listener when this runnable is run.
 */
class BytesDelivery implements Runnable {
	final Reader reader;
	final byte[] data;

	BytesDelivery(Reader reader, byte[] data) {
		this.reader = reader;
		this.data = data;
	}
	@Override
	public void run() {
		if (null != reader.listener) {
			reader.listener.onData(data);
		}
	}
}
