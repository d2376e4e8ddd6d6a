/*
 * Picks the ServiceInfoRequest implementation from the updater type in SstConfig; the Context
 * argument is not read.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;

import jp.lanlebex.config.SstConfig;

public class ConfigurableServiceInfoUpdaterFactory implements
		ServiceInfoRequestFactory {

	@Override
	public ServiceInfoRequest create(Context context)	{
		switch( SstConfig.getInstance().getUpdaterType() ){
		case TYPE_DEFAULT:
			return new DefaultServiceInfoUpdater();
		case TYPE_NULL:
			return new NullServiceInfoUpdater();
		default:
			// Any other configured type fails when the request is created.
			throw new RuntimeException("unknown type of ServiceInformationUpdater");
		}
	}


}
