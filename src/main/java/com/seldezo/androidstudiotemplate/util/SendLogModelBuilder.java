package com.seldezo.androidstudiotemplate.util;

import com.seldezo.androidstudiotemplate.model.SendLogModel;

public class SendLogModelBuilder {

	/**
	 * Eventログを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param label ラベル 主体／スナップＩＤ、URL等　
	 * @param value 付加／対象の管理ＩＤ、
	 * @return SendLogModel
	 */
	public static SendLogModel getActionLogModel(String category, String action, String label, String value) {
		// SendLogModel takes 13 positional strings after the timestamp. Unused positions are
		// filled with "", never null.
		return new SendLogModel(getTimestamp(), category, action, "", "", label, value, "","", "", "", "" ,"");
	}
	
	/**
	 * 他のユーザーの情報にアクセスする際のイベントログを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param interhify なし/ありのログ用
	 * @param userId User id
	 * @return SendLogModel
	 */
	public static SendLogModel getSearchActionLogModel(String category, String action, String interhify, String userId) {
		// interhify and userId go in the 8th and 9th positions.
		return new SendLogModel(getTimestamp(), category, action, "", "", "", "", interhify, userId, "", "", "", "");
	}
	
	/**
	 * コンテキストユニークＩＤの作成
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param label ラベル 主体／スナップＩＤ、URL等　
	 * @param value 付加／対象の管理ＩＤ、
	 * @param mediatorName ディレクトリ名 /
	 * @param messageId メッセージID
	 * @param userId User id のＩＤ
	 * @return SendLogModel
	 */
	public static SendLogModel getActionLogWithMediatorModel(String category, String action, String label, String value, String mediatorName, String messageId, String userId) {
		// mediatorName, messageId and userId go in the 8th, 10th and 11th positions.
		return new SendLogModel(getTimestamp(), category, action, "", "", label, value, mediatorName, "", messageId, userId, "", "");
	}
	
	/**
	 * マークオールアクションを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作
	 * @param resouce リソース
	 * @param resource_id リソースＩＤ
	 * @param indication 効果対象
	 * @return SendLogModel
	 */
	public static SendLogModel getMarkActionLogModel(String category, String action, String resouce, String resource_id, String indication) {
		// indication goes in the last position. resouce and resource_id go in the 5th and 6th.
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resource_id, "", "", "", "", "", "" ,indication);
	}
	
	/**
	 * リンクタップログを作成する
	 * @param category カテゴリ MediatorContext
	 * @param resouce カテゴリ リソース：URL、電話
	 * @param resource_id カテゴリ 対象ID
	 * @param mediatorId カテゴリ メディエータＩＤ：管理ＩＤ
	 * @return SendLogModel
	 */
	public static SendLogModel getActionLinkTapLogModel(String category, String resouce, String resource_id, String mediatorId) {
		// The kind is fixed to refer and the resource to url. The category argument goes in the
		// action position, and resouce goes in the mediator-name position.
		return new SendLogModel(getTimestamp(), SLConst.UAConst.Kind.REFER, category, "", "", SLConst.UAConst.Resouce.URL, "", resouce, "", resource_id, mediatorId , "", "");
	}
	
	/**
	 * Pageview・ログを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param resouce リソース 主体／スナップＩＤ、URL等　
	 * @param resouce_id リソースＩＤ 対象ＩＤ
	 * @param mediatorId ディレクトリ名 未設定
	 * @return SendLogModel
	 */
	public static SendLogModel getPageViewLogModel(String category, String action, String resouce, String resouce_id, String mediatorId) {
		// mediatorId goes in the 7th position, the one that other builders use for value.
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resouce_id, mediatorId, "", "", "", "", "","");		
	}
	
	/**
	 * Pageview・ログを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param resouce リソース 主体／スナップＩＤ、URL等
	 * @param resouce_id リソースＩＤ 対象ＩＤ
	 * @param mediatorId ディレクトリ名 未設定
	 * @param mediatorName ディレクトリＩＤ 未設定
	 * @return SendLogModel
	 */
	public static SendLogModel getPageViewLogModelWithResourceName(String category, String action, String resouce, String resouce_id, String mediatorId, String mediatorName) {
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resouce_id, mediatorId, mediatorName, "", "", "", "","");
	}

	/**
	 * Pageview・ログを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param resouce リソース 主体／スナップＩＤ、URL等　
	 * @param resouce_id リソースＩＤ 対象ＩＤ
	 * @param value 付加／対象の管理ＩＤ
	 * @param mediaotr メディエータ
	 * @param mediatorId メディエータＩＤ
	 * @return SendLogModel
	 */
	public static SendLogModel getPageViewLogModelWithMediator(String category, String action, String resouce, String resouce_id, String value, String mediaotr, String mediatorId) {
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resouce_id, value, "", "", mediaotr, mediatorId,"","");
	}
	
	/**
	 * Pageview・ログを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param resouce リソース 主体／スナップＩＤ、URL等　
	 * @param resouce_id リソースＩＤ 対象ＩＤ
	 * @param value 付加／対象の管理ＩＤ
	 * @param mediaotr メディエータ
	 * @param mediatorName メディエータ名
	 * @return SendLogModel
	 */
	public static SendLogModel getPageViewLogModelWithMediatorName(String category, String action, String resouce, String resouce_id, String value, String mediaotr, String mediatorName) {
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resouce_id, value, "", "", mediaotr, "",mediatorName,"");
	}
	
	/**
	 * ListViewsを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param resouce リソース 主体／スナップＩＤ、URL等　リソース名（利用者：user、スナップ：snap、店舗：shop、ブランド：brand、日記：blog、クーポン：coupon、メッセージ：message、なりわい：productclass）
	 * @param resouce_id リソースＩＤ 対象ＩＤ
	 * @param mediatorId ディレクトリ名 リソースID
	 * @return SendLogModel
	 */
	public static SendLogModel getListViewPrductLogModel(String category, String action, String resouce, String resouce_id, String mediatorId, String mediatorName, String filter) {
		// mediatorId, mediatorName and filter go in the 9th to 11th positions.
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resouce_id, "", "", mediatorId, mediatorName, filter, "","");
	}
	
	/**
	 * ListViewsを作成する
	 * @param category カテゴリ タグのカテゴリを指定 
	 * @param action 操作 参考／分類のヒントになるもの、例えば操作
	 * @param resouce リソース 主体／スナップＩＤ、URL等　リソース名（利用者：user、スナップ：snap、店舗：shop、ブランド：brand、日記：blog、クーポン：coupon、メッセージ：message、なりわい：productclass）
	 * @param resouce_id リソースＩＤ 対象ＩＤ
	 * @param ResouceFilter リソースフィルター
	 * @return SendLogModel
	 */
	public static SendLogModel getListViewLogModel(String category, String action, String resouce, String resouce_id, String ResouceFilter) {
		// ResouceFilter goes in the 9th position.
		return new SendLogModel(getTimestamp(), category, action, "", resouce, resouce_id, "", "", ResouceFilter, "", "", "" ,"");		
	}	
	
	/**
	 * タイムスタンプ生成
	 * @return 現在時刻のミリ秒
	 */
	private static String getTimestamp() {
		// Epoch milliseconds as a decimal string, e.g. "1700000000000".
		return String.valueOf(System.currentTimeMillis());
	}
	
	public void Sample() {
	}
}
