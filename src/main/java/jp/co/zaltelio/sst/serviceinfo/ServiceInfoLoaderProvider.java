/*
 * Picks the loader from the configured loader type. TYPE_DEFAULT gives the HTTP loader and
 * TYPE_NULL gives the one that answers without a server.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;

import jp.lanlebex.config.Settings;

public class ServiceInfoLoaderProvider implements ServiceInfoLoaderFactory {

    @Override
    public ServiceInfoLoader createLoader(Context context) {
        switch (Settings.getInstance().getServiceInfoLoaderType()) {
        case TYPE_DEFAULT:
            return new HttpServiceInfoLoader();
        case TYPE_NULL:
            return new NullServiceInfoLoader();
        default:
            break;
        }
        // Any other configured type ends here with an unchecked exception instead of a null
        // loader.
        throw new RuntimeException("unknown type of ServiceInformationLoader");
    }

}
