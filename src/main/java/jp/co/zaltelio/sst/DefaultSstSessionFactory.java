/*
 * Hands out a fresh SstSession on every getSession call, so no two callers share session state.
 */
package jp.co.zaltelio.sst;

/**
 * SessionProviderのデフォルト実装
 * 
 *
 */
public class DefaultSstSessionFactory implements SessionProvider {

	/**
	 * デフォルトコンストラクタ
	 */
	public DefaultSstSessionFactory() {
	}

	@Override
	public Processor getSession() {
		return new SstSession();
	}

}
