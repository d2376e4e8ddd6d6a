package jp.co.zaltelio.sst.serviceinfo;

/**
 * When run, reports an empty result string to the loader's listener, or does nothing if no
 * listener is set.
 */
class NullCallbackNotifier implements Runnable {
	final NullServiceInfoLoader loader;

	NullCallbackNotifier(NullServiceInfoLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		if (this.loader.listener != null)
		{
			this.loader.listener.onResult(this.loader, "");
		}
	}
}
