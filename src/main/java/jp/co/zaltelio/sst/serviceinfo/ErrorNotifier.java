/*
 * When run, passes its stored ServiceInfoException to the loader's listener, so postError reports
 * an encode failure on a later Handler turn.
 */
package jp.co.zaltelio.sst.serviceinfo;

class ErrorNotifier
implements Runnable
{
	final ServiceInfoLoader.ServiceInfoException error;
	final HttpServiceInfoLoader loader;

	ErrorNotifier(HttpServiceInfoLoader loader, ServiceInfoLoader.ServiceInfoException error)
	{
		this.loader = loader;
		this.error = error;
	}

	@Override
	public void run()
	{
		this.loader.listener.onError(this.loader, this.error);
	}
}
