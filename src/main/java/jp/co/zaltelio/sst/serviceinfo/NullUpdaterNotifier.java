/*
 * Runnable posted by NullServiceInfoUpdater.start that reports success to its owner's listener, if
 * one is set.
 */
package jp.co.zaltelio.sst.serviceinfo;

class NullUpdaterNotifier implements Runnable
{
	final NullServiceInfoUpdater owner; 
	NullUpdaterNotifier(NullServiceInfoUpdater owner)
	{
		this.owner = owner;
		
	}
	@Override
	public void run() {
		if(owner.listener != null){
			owner.listener.onUpdated(owner);
		}
	}
}
