package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;

/**
 * 
 * サービス情報を取得するクラスを生成するファクトリ
 * 
 *
 */
public interface ServiceInfoLoaderFactory {

	/**
	 * サービス情報取得インターフェースを生成する
	 * @param context
	 * @return
	 */
	public ServiceInfoLoader createLoader(Context context);
}
