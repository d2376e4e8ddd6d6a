/*
 * Keeps service records and the last update stamp in a SQLite file with two tables: service_info,
 * unique on the service and format pair, and last_update_time, which holds a single row with id 0.
 * parse reads one service from JSON and upserts it through saveService. getServices lists the keys
 * still due for refresh. setDate, getDate and getServerDate write and read the stamp that the
 * updater's daily check uses. getInstance creates one shared helper lazily.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.format.DateUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * サービス情報と最終更新時刻を
 * SQLiteデータベースに保存・取得する。
 */
public class ServiceInfoDatabase extends SQLiteOpenHelper implements ServiceInfoList {
	
	/**
	 * Created by the first getInstance call, with that call's Context; contexts passed on later
	 * calls are ignored.
	 */
	static ServiceInfoDatabase instance;
	
	Context context;
	
	/*
	 * スレッドセーフではない
	 * (synchronizedは行っていない)
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	
	//ユーザーエージェント文字列に付加するサフィックス
	String suffix = null;
	
	//コンストラクタ(シングルトン）
	private ServiceInfoDatabase(Context context)
	{
		// Opens ServiceInfo.db at schema version 2; a stored file with a lower version is passed
		// to onUpgrade, which alters no tables.
		super(context, "ServiceInfo.db",null,2);
		this.context = context;
	}
	
	/**
	 * Builds the agent string from OS release, device model, app label and version. For example,
	 * release 4.0.3, model X1, label "My_App", versionName "1.2_b" and suffix "abc" give "Android
	 * 4.0.3_X1_My App_1.2 b_abc". Underscores are replaced only in the label and version.
	 */
	public static String buildUserAgent(Context context,String suffix)
	{
			/*
			"Android <OSバージョン>_<モデル>_<アプリ名>_<バージョン>[_<サフィックス>]"
			の形式の文字列を生成する。
			
			バージョン = Version Name または Version Code
			取得できなかった情報は ? とする。
			 */
			
			String vstring = "?";
			String appName = "?";
			
			//サフィックス
			String suffixPart =  suffix == null ? "" :"_"+suffix ;
			
			try {
				PackageManager pm = context.getPackageManager();
				String packageName = context.getPackageName();
				PackageInfo info = pm.getPackageInfo(packageName,  PackageManager.GET_META_DATA);
				
				if (info.versionName != null)
				{
					vstring = info.versionName;
					// Swapping underscores for spaces keeps the underscore free to act as the
					// field separator.
					vstring = vstring.replaceAll("_", " ");
				}
				else
				{
					// Without a version name, the numeric version code is used instead.
					vstring = String.valueOf( info.versionCode );
				}
				
				//app の名前を取得
				appName = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA)
								.loadLabel(pm).toString();
				appName = appName.replaceAll("_", " ");
			}catch(PackageManager.NameNotFoundException e){
				// Whichever lookup fails, the app name has not been assigned yet, so both the
				// version and the app name end up as "?".
				vstring = "?";
			}
			
			
			StringBuilder buff = new StringBuilder();
			return buff.append("Android ")
			.append(Build.VERSION.RELEASE)
			.append("_")
			.append(Build.MODEL)
			.append("_")
			.append(appName)
			.append("_")
			.append(vstring)
			.append(suffixPart)
			.toString();
			
	}

	
	/*
	 * Date型をunix時刻(秒数)の文字列へ変換
	 * 
	 */
	static String toUnixSeconds(Date d)
	{
		// A null date is stored as "0", which parseUnixSeconds reads back as the epoch.
		if(d == null)
		{
			return "0";
		}
		else
		{
			// Integer division drops the milliseconds; for example, 1500 ms gives "1".
			return Long.toString(d.getTime()/1000);
		}
	}
	
	
	
	/*
	 *  FactoryMethod
	 */
	public static ServiceInfoDatabase getInstance(Context context)
	{
		if(instance == null){
			instance = new ServiceInfoDatabase(context);
		}
		
		return instance;
	}
	
	/*
	 * unix時刻(long型の秒数)をDate型へ変換
	 * 
	 */
	static Date parseUnixSeconds(String sec)
	{
		// A missing value maps to the epoch rather than to null, so the ServiceInfo date fields
		// are never null.
		if(sec==null)
		{
			//1970のリセット日の意味
			return new Date(0);
		}
		
		else
		{
			// For example, "1700" gives 1,700,000 ms; text that is not numeric throws
			// NumberFormatException.
			return new Date(1000L* Long.parseLong(sec));
		}
	}
	
	

	@Override
	public ServiceInfo find(int formatId, int serviceId) {
		// The unique pair constraint allows at most one matching row; null is returned when there
		// is none. Integer flag columns count as true only when their value is exactly 1.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from service_info where format_id = ? AND service_id = ? ",
				new String[] {Integer.toString(formatId),Integer.toString(serviceId)});
		try{
			if(cursor!=null && cursor.moveToFirst())
			{
				return new ServiceInfo(formatId,serviceId,
						cursor.getString(cursor.getColumnIndex("service_name")),
						cursor.getString(cursor.getColumnIndex("android_app_package")),
						cursor.getString(cursor.getColumnIndex("android_app_class")),
						cursor.getString(cursor.getColumnIndex("android_content_provider_uri")),
						cursor.getString(cursor.getColumnIndex("android_store_url")),
						cursor.getInt(cursor.getColumnIndex("android_service_mode")),
						cursor.getString(cursor.getColumnIndex("web_to_url")),
						cursor.getInt(cursor.getColumnIndex("web_to_query"))==1,
						parseUnixSeconds(cursor.getString(cursor.getColumnIndex("start_date"))),
						parseUnixSeconds(cursor.getString(cursor.getColumnIndex("end_date"))),
						parseUnixSeconds(cursor.getString(cursor.getColumnIndex("create_date"))),
						parseUnixSeconds(cursor.getString(cursor.getColumnIndex("modify_date"))),
						cursor.getString(cursor.getColumnIndex("service_server_url")),
						cursor.getInt(cursor.getColumnIndex("confirm_dialog"))==1,
						cursor.getInt(cursor.getColumnIndex("embedded"))==1,
						cursor.getInt(cursor.getColumnIndex("active"))==1,
						cursor.getInt(cursor.getColumnIndex("valid"))==1,
						cursor.getInt(cursor.getColumnIndex("always_get_info"))==1
						 
					);
				
			}
			else
			{
				return null;
			}
		}
		finally{
			cursor.close();
		}
		
	}
	
	@Override
	public void clear ()
	{
		// Deleting the update stamp as well makes getDate return null, so the next daily check
		// asks for a refresh.
		SQLiteDatabase db = getWritableDatabase();
		db.delete("service_info",null,null);
		db.delete("last_update_time",null,null);
	
	}
	
	
	@Override
	public void setUserAgentSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	@Override
	public void setDate(Date date,String serverDate) {
		SQLiteDatabase db = getWritableDatabase();
		// Converts to whole seconds, so 1,700,000,123 ms gives "1700000". datetime(?, 'unixepoch')
		// stores this as UTC text, and getDate converts it back. The fixed id 0 with INSERT OR
		// REPLACE keeps a single row.
		String argdate = Long.toString(date.getTime() / DateUtils.SECOND_IN_MILLIS);
		db.execSQL("INSERT OR REPLACE INTO last_update_time (id, last_update_local_time, last_update_server_time) VALUES(0, datetime(?, 'unixepoch'), ?)",
				new String[]{argdate, serverDate});
	}


	/**
	 * Booleans are stored as "1" or "0" and dates as Unix seconds. The array order must match the
	 * column list in the statement below.
	 */
	public void saveService(ServiceInfo service)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		String[] columns = new String[]{
				Integer.toString(service.formatId),
				Integer.toString(service.serviceId),
				service.serviceName,
				service.appPackage,
				service.appClass,
				service.contentProviderUri,
				service.storeUrl,
				Integer.toString(service.getServiceMode()),
				service.webToUrl,
				service.webToQuery ? "1" : "0",
				toUnixSeconds(service.startDate),
				toUnixSeconds(service.endDate),
				toUnixSeconds(service.createDate),
				toUnixSeconds(service.modifyDate),
				service.serviceServerUrl,
				service.confirmDialog ? "1" :"0",
				service.embedded ? "1" :"0",
				service.valid ? "1":"0",
				service.active ? "1":"0",
				service.alwaysGetInfo ? "1" : "0"
		};
		
		// The twenty placeholders line up one to one with the array. When the same service and
		// format pair already exists, the UNIQUE constraint makes INSERT OR REPLACE overwrite that
		// row.
		db.execSQL(
		"INSERT OR REPLACE INTO service_info (" +
		"format_id,"+
		"service_id,"+
		"service_name, "+
		"android_app_package, android_app_class, "+
		"android_content_provider_uri, android_store_url, android_service_mode, "+
		"web_to_url, web_to_query, "+
		"start_date, end_date, create_date, modify_date, " +
		"service_server_url, "+
		"confirm_dialog, embedded, valid, active, always_get_info ) "+
		"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
		columns);
		
	}


	@Override
	public void parse(JsonParser jp) throws JsonParseException, IOException {
		// A service that ServiceInfo.parse rejects with JsonParseException is skipped and nothing
		// is saved for it; an IOException still propagates.
		try
		{
			ServiceInfo service = ServiceInfo.parse(jp);
			saveService(service);
		}catch(JsonParseException ex)
		{
			//解析できないサービス情報は無視する
		}
	}

	/**
	 * 常に取得する設定ではないサービスの
	 * サービスキー一覧を返す。
	 */
	@Override
	public ArrayList getServices()
	{
		// Rows whose always_get_info is 1 are left out. An empty table gives a new empty list, and
		// the loop walks exactly getCount rows with moveToNext.
		SQLiteDatabase db =	getReadableDatabase();
		Cursor c = null;
		ArrayList map;
		
		try
		{
			c = db.rawQuery("select format_id, service_id, always_get_info from service_info",null);
			if(c != null && c.moveToFirst())
			{
				final int size = c.getCount();
				final int formatPos = c.getColumnIndex("format_id");
				final int servicePos = c.getColumnIndex("service_id");
				final int alwaysServicePos = c.getColumnIndex("always_get_info");
				map = new ArrayList(size);
				for(int x = 0; x < size;x++)
				{
					if(c.getInt(alwaysServicePos) != 1)
					{
						//更新の必要なサービスのみのサービスキーを取得
						map.add(new ServiceKey(c.getInt(formatPos), c.getInt(servicePos)));
					}
					c.moveToNext();
				}
			}
			else
			{
				return new ArrayList();
			}
		}
		finally{
			if(c!=null)
			{
				c.close();
			}
		}
		return map;
		
	}

	
	

	/*
	 *  指定のサービス情報を削除
	 */
	@Override
	public void update(int formatId, int serviceId) {
		// Deletes the stored row for the pair. Both ids are formatted into the where clause as %d
		// integers, so no bind arguments are needed.
		getWritableDatabase().delete("service_info", 
				String.format("%s = %d AND %s = %d", "format_id",formatId,"service_id",serviceId), null);
		
	}


	@Override
	public String getServerDate() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try{
			// Returns the server date text exactly as setDate stored it, or null before the first
			// successful update.
			cursor = db.rawQuery("select last_update_server_time from last_update_time where id = 0",
					null);
			if(cursor != null && cursor.moveToFirst())
			{
				return cursor.getString(0);
			}
			
			else
			{
				//更新していない可能性あり
				return null;
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}


	@Override
	public Date getDate() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try{
			//タイムスタンプをunix時刻に変換
			final String pattern = "select strftime(\"%s\",last_update_local_time) from last_update_time where id = 0";
			cursor = db.rawQuery(pattern,null);
			if(cursor != null && cursor.moveToFirst())
			{
				
				return new Date(1000*cursor.getLong(0));
			}
			
			else
			{
				//更新していない可能性あり
				return null;
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}


	@Override
	public String getUserAgent()
	{
		return buildUserAgent(context,suffix);
	}



	/*
	 * (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//DB本体の作成(テーブルの定義)
		db.execSQL("create table last_update_time ("+
			"id INTEGER PRIMARY KEY,"+
			"last_update_local_time TEXT,"+
			"last_update_server_time TEXT"+
			")");
		
		
		// The UNIQUE(service_id, format_id) clause is what lets INSERT OR REPLACE in saveService
		// update a service in place instead of adding a second row.
		db.execSQL("create table service_info ("+
			"id INTEGER PRIMARY KEY,"+
			"format_id INTEGER　KEY NOT NULL,"+
			"service_id INTEGER KEY NOT NULL,"+
			"service_name TEXT,"+
			"android_app_package TEXT,"+
			"android_app_class TEXT,"+
			"android_content_provider_uri TEXT,"+
			"android_service_mode INTEGER,"+
			"android_store_url TEXT,"+
			"web_to_url TEXT,"+
			"web_to_query INTEGER," +
			"start_date TEXT,"+ //整数で表現することも可能
			"end_date TEXT,"+
			"create_date TEXT,"+
			"modify_date TEXT,"+
			"service_server_url TEXT,"+
			"confirm_dialog INTEGER,"+
			"embedded INTEGER,"+
			"active INTEGER,"+
			"always_get_info INTEGER,"+
			"valid INTEGER,"+
			" UNIQUE(service_id, format_id)"+
		")");
	}


	/*
	 * (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//ここにアップデート処理を記述
	}



}
