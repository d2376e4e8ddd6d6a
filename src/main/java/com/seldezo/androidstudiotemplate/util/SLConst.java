/*
 * Collects the string values used in analytics logging, grouped in nested static classes:
 * GoogleAnalyticsConstMessage holds event categories and actions, while UAConst holds values for
 * the fields of a log record such as kind, resource, filter and mediator. Many strings occur in
 * more than one class, for example "news.detail" in both EventCategory and MediaContext, so a
 * value alone does not tell which class it came from. Every field is public static but not final,
 * so none is a compile-time constant and none can serve as a switch case label.
 */
package com.seldezo.androidstudiotemplate.util;

/**
 * SLConst itself declares no fields or methods; all values sit in the nested classes and are read
 * through their full path, such as SLConst.UAConst.Kind.REFER.
 */
public class SLConst {

	
	/**
	 * Google Analytics ConstMessage
	 */
	public static class GoogleAnalyticsConstMessage{
		
		/**
		 * Screen Tag
		 */
		public static class ScreenTag{
			
		}

		/**
		 * イベントトラッキングタグのカテゴリ
		 */
		public static class EventCategory {
			/**
			 * アカウント
			 */
			public static String ACCOUNT = "account";
			/**
			 * 設定
			 */
			public static String SETTING = "setting";
			/**
			 * 設定-フォロー一覧
			 */
			public static String SETTING_FOLLOW_BRAND_LIST = "setting.follow.brand.list";
			/**
			 * システム
			 */
			public static String SYSTEM = "system";
			/**
			 * PUSHメッセージ
			 */
			public static String SYSTEM_PUSH = "system.push";
			/**
			 * ニュース
			 */
			public static String NEWS_DETAIL = "news.detail";
			/**
			 * ブログ
			 */
			public static String BLOG_DETAIL = "blog.detail";
			/**
			 * クーポン
			 */
			public static String COUPON_DETAIL = "coupon.detail";
			/**
			 * スナップ
			 */
			public static String SNAP_DETAIL = "snap.detail";
			/**
			 * スナップ
			 */
			public static String SNAP_DETAIL_FULL = "snap.detail.full";
			/**
			 * ショップ
			 */
			public static String SHOP_DETAIL = "shop.detail";
			/**
			 * アイテム
			 */
			public static String PRODUCTCLASS_DETAIL = "productclass.detail";
			/**
			 * メッセージ
			 */
			public static String MESSAGE_DETAIL = "message.detail";
		}
		
		/**
		 * イベントアクション
		 */
		public static class EventAction {
			/**
			 * 登録
			 */
			public static String REGISTER = "register";
			/**
			 * ログイン
			 */
			public static String LOGIN = "login";
			/**
			 * ログアウト
			 */
			public static String LOGOUT = "logout";
			/**
			 * 表示
			 */
			public static String VIEW = "view";
			/**
			 * フォーカス
			 */
			public static String FOCUS = "focus";
			/**
			 * いいね
			 */
			public static String LIKE = "like";
			/**
			 * いいね解除
			 */
			public static String UNLIKE = "unlike";
			/**
			 * フォロー
			 */
			public static String FOLLOW = "follow";
			/**
			 * フォロー解除
			 */
			public static String UNFOLLOW = "unfollow";
			/**
			 * スワイプ
			 */
			public static String SWIPE = "swipe";
			/**
			 * 経由
			 */
			public static String REFER = "refer";
			/**
			 * インストール
			 */
			public static String INSTALL = "install";
			/**
			 * 既読
			 */
			public static String CONSUME = "consume";
			/**
			 * 未読
			 */
			public static String UNSEAL = "unseal";
		}
		
		/**
		 * イベントラベル
		 */
		public static class EventLabel {
		}
		
		/**
		 * イベントバリュー
		 */
		public static class EventValue {
		}
	}
	
	/**
	 * SendLogModelBuilder.getActionLinkTapLogModel reads Kind.REFER and Resouce.URL from here when
	 * it builds a link tap record.
	 */
	public static class UAConst{
		
		/**
		 * Two indication values; getMarkActionLogModel takes an indication string as its last
		 * argument.
		 */
		public static class Indication{
			public static String IMPORTANT = "important";
			public static String READ = "read";			
		}
		
		/**
		 * MediatorName, MediatorID and ResouceID declare no members.
		 */
		public static class MediatorName{
			
		}
		
		public static class MediatorID{
			
		}
		
		public static class ResouceID{
			
		}
				
		/**
		 * メディアのコンテキスト
		 */
		public static class MediaContext{
			/**
			 * Values are dot-separated paths in which longer ones extend shorter ones, e.g.
			 * news.list, news.list.follow, news.list.followshop; String equality compares whole
			 * values, so news.list does not equal news.list.follow.
			 */
			public static String ACCOUNT = "account";
			public static String ACCOUNT_TOP = "account.top";
			public static String ACCOUNT_LOGIN = "account.login";
			public static String ACCOUNT_REGISTRATION = "account.registration";
			public static String SETTING = "setting";
			public static String NEWS_LIST = "news.list";
			public static String NEWS_LIST_FEATURE = "news.list.feature";
			public static String NEWS_LIST_NEWS = "news.list.news";
			public static String NEWS_LIST_RANKING = "news.list.ranking";
			public static String NEWS_LIST_FOLLOW = "news.list.follow";
			/**
			 * followshop and followbrand are one word with no dot, unlike the follow step above
			 * them.
			 */
			public static String NEWS_LIST_FOLLOW_SHOP = "news.list.followshop";
			public static String NEWS_LIST_FOLLOW_BRAND = "news.list.followbrand";
			public static String NEWS_LIST_LIKE = "news.list.like";
			/**
			 * Same text as EventCategory.NEWS_DETAIL; BLOG_DETAIL, COUPON_DETAIL, SNAP_DETAIL,
			 * SHOP_DETAIL, MESSAGE_DETAIL, SYSTEM and SYSTEM_PUSH also equal their EventCategory
			 * namesakes.
			 */
			public static String NEWS_DETAIL = "news.detail";
			
			/**
			 * Blog contexts reuse the list, follow, followshop, followbrand and like steps seen
			 * under news.
			 */
			public static String BLOG_LIST = "blog.list";
			public static String BLOG_LIST_ALL = "blog.list.all";
			public static String BLOG_LIST_FOLLOW = "blog.list.follow";			
			public static String BLOG_LIST_FOLLOW_SHOP = "blog.list.followshop";
			public static String BLOG_LIST_FOLLOW_BRAND = "blog.list.followbrand";
			public static String BLOG_LIST_LIKE = "blog.list.like";
			public static String BLOG_DETAIL = "blog.detail";
			
			/**
			 * Coupon has no plain follow or like entry, only the shop and brand follow lists.
			 */
			public static String COUPON_LIST = "coupon.list";			
			public static String COUPON_LIST_FOLLOW_SHOP = "coupon.list.followshop";
			public static String COUPON_LIST_FOLLOW_BRAND = "coupon.list.followbrand";			
			public static String COUPON_DETAIL = "coupon.detail";
			
			/**
			 * SHOP_TOP ends in .top, the same last step as ACCOUNT_TOP and SEARCH_TOP.
			 */
			public static String SHOP_TOP = "shop.top";	
			public static String SHOP_LIST = "shop.list";			
			public static String SHOP_LIST_BYLOCATION = "shop.list.bylocation";
			public static String SHOP_LIST_BYAREA = "shop.list.byarea";
			public static String SHOP_LIST_BYCATEGORY = "shop.list.bycategory";
			public static String SHOP_LIST_BYFLOOR = "shop.list.byfloor";
			public static String SHOP_LIST_BYKANA = "shop.list.bykana";
			public static String SHOP_LIST_BYBRAND = "shop.list.bybrand";
			public static String SHOP_LIST_BYTYPE = "shop.list.bytype";
			public static String SHOP_DETAIL = "shop.detail";					
			
			/**
			 * Snap contexts add men, women, weather and other list variants beside the follow and
			 * like ones.
			 */
			public static String SNAP_LIST = "snap.list";
			public static String SNAP_LIST_FOLLOW = "snap.list.follow";
			public static String SNAP_LIST_FOLLOW_SHOP = "snap.list.followshop";
			public static String SNAP_LIST_FOLLOW_BRAND = "snap.list.followbrand";
			public static String SNAP_LIST_LIKE = "snap.list.like";
			public static String SNAP_LIST_OTHER = "snap.list.other";
			public static String SNAP_LIST_MEN = "snap.list.men";
			public static String SNAP_LIST_WOMEN = "snap.list.women";
			public static String SNAP_LIST_WEATHER = "snap.list.weather";
			public static String SNAP_DETAIL = "snap.detail";
			/**
			 * Shares its text with EventCategory.SNAP_DETAIL_FULL.
			 */
			public static String SNAP_DETAIL_FULL = "snap.detail.full";
			
			/**
			 * Search contexts all share the search. prefix with one further step.
			 */
			public static String SEARCH_TOP = "search.top";
			public static String SEARCH_SCENE = "search.scene";
			public static String SEARCH_ITEM = "search.item";
			public static String SEARCH_STYLE = "search.style";
			public static String SEARCH_KEYWORDS = "search.keywords";
			public static String SEARCH_COORDINATE = "search.coordinate";
			public static String SEARCH_TREND = "search.trend";			
			
			public static String PRODUCT_CATEGORY = "product.category";
			public static String PRODUCT_LIST = "product.list";
			public static String PRODUCT_LIST_FOLLOW_BRAND = "product.list.followbrand";
			public static String PRODUCT_LIST_LIKE = "product.list.like";
			public static String PRODUCT_DETAIL = "product.detail";
			public static String PRODUCT_DETAIL_FULL = "product.detail.full";
			/**
			 * The longest values here reach five dot steps, such as
			 * product.detail.stock.list.bylocation.
			 */
			public static String PRODUCT_DETAIL_STOCK_LIST_BYLOCATION = "product.detail.stock.list.bylocation";
			public static String PRODUCT_DETAIL_STOCK_LIST_FOLLOWSHOP = "product.detail.stock.list.followshop";
			
			/**
			 * These three are single words with no dot.
			 */
			public static String APPBROWSER = "appbrowser";
			/**
			 * ONLINESHOP and ONLINESTORE are different strings and do not compare equal.
			 */
			public static String ONLINESHOP = "onlineshop";
			public static String ONLINESTORE = "onlinestore";			
			
			public static String MESSAGE_LIST = "message.list";
			public static String MESSAGE_DETAIL = "message.detail";
			
			public static String MEMBER = "member";
			
			/**
			 * PRODUCT_SEARCH_LIST starts with product, not search, so it does not share the
			 * search. prefix.
			 */
			public static String PRODUCT_SEARCH_LIST = "product.search.list";
			/**
			 * Equals EventCategory.SETTING_FOLLOW_BRAND_LIST.
			 */
			public static String SETTING_FOLLOW_BRAND_LIST = "setting.follow.brand.list";
			public static String SETTING_FOLLOW_SHOP_LIST = "setting.follow.shop.list";
			
			public static String SYSTEM = "system";
			public static String SYSTEM_PUSH = "system.push";
		}
				
		/**
		 * メディアのコンテキストの修飾子
		 */
		public static class MediaContextQualifier{
			
		}
		
		/**
		 *  効果の種類
		 */
		public static class Kind{
			/**
			 * Kind reuses the EventAction strings follow, unfollow, focus, like, unlike, register,
			 * swipe, install, login, logout, refer, consume and unseal, and adds markall, search,
			 * pageview, listview, browserview, browse and navigate; EventAction's view has no
			 * counterpart here.
			 */
			public static String UNFOLLOW = "unfollow";
			public static String FOLLOW = "follow";
			public static String FOCUS = "focus";
			public static String LIKE = "like";
			public static String UNLIKE = "unlike";
			public static String MARKALL = "markall";
			public static String SEARCH = "search";
			public static String PAGEVIEW = "pageview";
			public static String REGISTER = "register";
			public static String LISTVIEW = "listview";
			public static String BROWSERVIEW = "browserview";
			public static String SWIPE = "swipe";
			public static String INSTALL = "install";
			public static String LOGIN = "login";
			public static String LOGOUT = "logout";
			/**
			 * REFER is the kind that SendLogModelBuilder.getActionLinkTapLogModel puts in every
			 * link tap record.
			 */
			public static String REFER = "refer";
			public static String BROWSE = "browse";
			public static String CONSUME = "consume";
			public static String UNSEAL = "unseal";
			public static String NAVIGATE = "navigate";
			
		}
		
		/**
		 *  メインリソースの種類
		 */
		public static class Resouce{
			/**
			 * URL is the resource value getActionLinkTapLogModel passes in every link tap record.
			 */
			public static String USER = "user";
			public static String SNAP = "snap";
 			public static String SHOP = "shop";
 			public static String BRAND = "brand";
 			public static String PRODUCTCLASS = "productclass";
 			/**
 			 * The only dotted value in Resouce, one step below productclass.
 			 */
 			public static String PRODUCTCLASS_CATEGORY = "productclass.category";
			public static String NEWS = "news";
			public static String BLOG = "blog";
			public static String COUPON = "coupon";
			public static String MESSAGE = "message";
			public static String PUSH = "push";
			public static String URL = "url";
			public static String POWERTYPES = "powertypes";
			public static String MAP = "map";
			public static String PHONENUMBER = "phonenumber";
			
			
		}
		
		/**
		 *  相互効果の種類
		 *
		 *  動機や目的ではなく、行われた操作の種類。
		 */
		public static class TriggerOperation{

			/**
			 * タップすることにより、セレクトすること
			 */
			public static String SELECTION = "selection";
			/**
			 *  ボタンや操作部分を押さずに、アイテム自体を押して直接ナビゲーションすること
			 */
			public static String DIRECT = "direct";
			public static String REFRESH = "refresh";
			/**
			 * スクロールすること
			 */
			public static String SCROLL = "scroll";
			/**
			 * スライドすること
			 */
			public static String SLIDE = "slide";
			/**
			 * タッチしてセレクト状態だけにするのではなく、 そのアイテムに関する操作をタッチすること
			 */
			public static String TAP = "tap";			
		}

		/**
		 * メインリソースの絞込条件
		 */
		public static class ResouceFilter{
			/**
			 * LIKE and FOLLOW have the same text as Kind.LIKE and Kind.FOLLOW.
			 */
			public static String LIKE = "like";
			public static String FOLLOW = "follow";
			public static String MEN = "men";
			public static String WOMEN = "women";
			public static String ALL = "all";
			public static String LOCATION = "location";
			public static String STYLE = "style";
			public static String SCENE = "scene";
			public static String TYPE = "type";
			
			public static String CATEGORIZED = "categorized";			
			public static String AREA = "area";
			/**
			 * These six keep the upper-case LUCUA and LUCUA1100 suffixes inside the string; String
			 * equality is case-sensitive, so a lower-case form would not match.
			 */
			public static String KANA_LUCUA = "kana.LUCUA";
			public static String KANA_LUCUA1100 = "kana.LUCUA1100";			
			public static String CATEGORY_LUCUA = "category.LUCUA";
			public static String CATEGORY_LUCUA1100 = "category.LUCUA1100";
			public static String FLOOR_LUCUA = "floor.LUCUA";
			public static String FLOOR_LUCUA1100 = "floor.LUCUA1100";
			
			/**
			 * followbrand and followshop match the last step of the MediaContext follow lists.
			 */
			public static String FOLLOW_BRAND = "followbrand";
			public static String FOLLOW_SHOP = "followshop";
			public static String BRAND = "brand";
			public static String TRENDWORD = "trendword";
			/**
			 * Each of these is one string that contains commas, not a list of separate values.
			 */
			public static String ITEM_COLOR_BRANDS = "item,color,brands";
			public static String ITEM_COLOR = "item,color";
		}
		
		/**
		 * リソースの名前 (なりわい)
		 */		
		public static class ResouceName{
			
		}		
		
		/**
		 * Mediator
		 */
		public static class Mediator{
			/**
			 * Every value here except PATHNAME also appears in Resouce or MediaContext; pathname
			 * occurs in no other class of SLConst.
			 */
			public static String ACCOUNT = "account";
			public static String PUSH = "push";
			public static String URL = "url";
			public static String PRODUCTCLASS = "productclass";
			public static String MESSAGE = "message";
			public static String SNAP = "snap";
			public static String BLOG = "blog";
			public static String NEWS = "news";
			public static String SHOP = "shop";
			public static String COUPON = "coupon";
			public static String MEMBER = "member";
			public static String SETTING = "setting";
			public static String PATHNAME = "pathname";
		}
	}
}
