/*
 * Runnable that passes a stored float to onProgress of the reader's listener, checked for null
 * when it runs.
 */
package jp.co.zaltelio.sst;

class FloatDelivery implements Runnable {
	final Reader reader;
	final float value;

	FloatDelivery(Reader reader, float value) {
		this.reader = reader;
		this.value = value;
	}
	@Override
	public void run() {
		if (null != reader.listener) {
			reader.listener.onProgress(value);
		}
	}
}
