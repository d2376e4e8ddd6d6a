/*
 * Creates a ServiceInfoRequest for a given Android Context.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;

/**
 * 
 * サービス情報リクエストクラスのファクトリー
 * 
 *
 */
public interface ServiceInfoRequestFactory {
	public ServiceInfoRequest create(Context context);

}
