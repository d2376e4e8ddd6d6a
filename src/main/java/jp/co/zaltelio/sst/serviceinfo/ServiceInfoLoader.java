package jp.co.zaltelio.sst.serviceinfo;

import android.os.Handler;

/**
 *
 * コンテンツマッチングのためのサービス情報を取得する
 * サービス情報サーバとの通信を担う
 *
 */
public interface ServiceInfoLoader {

	/**
	 * サービス情報結果リスナー
	 * 
	 *
	 */
	public interface ServiceInfoListener {

		/**
		 * サービス情報取得成功時
		 * @param loader
		 * @param cacheResult
		 */
		void onResult(ServiceInfoLoader loader, String cacheResult);

		/**
		 * サービス情報取得失敗時
		 * @param loader
		 * @param error
		 */
		void onError(ServiceInfoLoader loader, ServiceInfoException error);
	}

	/**
	 * サービス情報の取得で発生した例外の基底クラス
	 * 
	 *
	 */
	public static class ServiceInfoException extends Exception {

		/**
		 * コンストラクタ
		 * 
		 * @param string
		 */
		public ServiceInfoException(String string) {
			// Base type, so callers can catch every loader failure in one place.
			super(string);
		}

		/**
		 * コンストラクタ
		 * 
		 * @param string
		 * @param cause
		 */
		public ServiceInfoException(String string, Throwable cause) {
			super(string, cause);
		}
	}

	/**
	 * 
	 * サービス情報エンコード時に発生した例外
	 * 
	 *
	 */
	public static class ServiceInfoEncodeException extends ServiceInfoException {

		/**
		 * コンストラクタ
		 * 
		 * @param string
		 * @param cause
		 */
		public ServiceInfoEncodeException(String string, Throwable cause) {
			super(string, cause);
		}
	}

	/**
	 * サービス情報通信時に発生した例外
	 * 
	 *
	 */
	public static class ServiceInfoRequestException extends ServiceInfoException {

		/**
		 * コンストラクタ
		 * 
		 * @param string
		 */
		public ServiceInfoRequestException(String string) {
			super(string);
		}

		/**
		 * コンストラクタ
		 * 
		 * @param string
		 * @param cause
		 */
		public ServiceInfoRequestException(String string, Throwable cause) {
			super(string, cause);
		}
	}

	/**
	 * サービス情報サーバーへの接続に失敗した例外
	 *
	 */
	public static class ServiceInfoConnectException extends ServiceInfoException {

		/**
		 * コンストラクタ
		 *
		 * @param string
		 * @param cause
		 */
		public ServiceInfoConnectException(String string, Throwable cause) {
			super(string, cause);
		}
	}

	/**
	 * サービス情報パース時に発生した例外
	 * 
	 *
	 */
	public static class ServiceInfoParseException extends ServiceInfoException {

		/**
		 * コンストラクタ
		 * 
		 * @param string
		 */
		public ServiceInfoParseException(String string) {
			super(string);
		}
	}

	/**
	 * SSTのサービス情報検索を行う
	 * 
	 * @param handler
	 * @param formatId サービスフォーマットID
	 * @param serviceId　サービスID
	 * @param sstQuery
	 * @param embedded
	 * @param date
	 */
	void load(Handler handler, int formatId, int serviceId, String sstQuery, boolean embedded, String date);

	/**
	 * トークンを登録する
	 * 
	 * @param token
	 */
	void setToken(String token);

	/**
	 * 内部のリクエストを終了する
	 */
	void cancel();

	/**
	 * リスナーを登録する
	 * @param listener
	 */
	void setListener(ServiceInfoListener listener);

	/**
	 * 
	 * SSTIDを登録する
	 * 
	 * @param sstId
	 */
	void setSstId(long sstId);

	/**
	 * サービス情報リストを登録する
	 * @param serviceList
	 */
	void setServiceList(ServiceInfoList serviceList);
}
