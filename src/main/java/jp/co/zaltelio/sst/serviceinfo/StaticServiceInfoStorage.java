/*
 * Serves a fixed service list read once from the ServiceInfo.json asset when the singleton is
 * built. Entries are held in memory under a packed long key. The file's "date" value supplies both
 * getServerDate and getDate. Every method that would change data does nothing, and getServices
 * returns an empty list. Construction throws if the asset cannot be read or its date does not
 * parse.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class StaticServiceInfoStorage implements ServiceInfoList {

	Context context;
		
	/**
	 * Replaced by the JSON date text; construction only succeeds when that text parses, so callers
	 * always see the file's own value.
	 */
	String dateText = "1970-01-01 09:00:00";
	//最終更新日
	Date serverDate = new Date(0);
	HashMap services = new HashMap();
	
	//ユーザーエージェント文字列に付加するサフィックス
	String suffix = null;
	
	static StaticServiceInfoStorage instance;
	
	//コンストラクタ(シングルトン）
	private StaticServiceInfoStorage(Context context)
	{
		this.context = context;
		loadJson();
	}
	
	
	private long packKey(long formatId,long serviceId)
	{
		// Puts formatId in the upper 32 bits and serviceId in the lower bits; for example, format
		// 2 and service 5 give 8589934597. find and loadJson both box the result as Long, so their
		// HashMap keys match.
		return (formatId << 32)  | (serviceId & ~0L);
	}
	
	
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
				vstring = vstring.replaceAll("_", " ");
			}
			else
			{
				vstring = String.valueOf( info.versionCode );
			}
			
			//app の名前を取得
			appName = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA)
							.loadLabel(pm).toString();
			appName = appName.replaceAll("_", " ");
		}catch(PackageManager.NameNotFoundException e){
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
	 *  FactoryMethod
	 */
	public static synchronized StaticServiceInfoStorage getInstance(Context context)
	{
		if(instance == null){
			instance = new StaticServiceInfoStorage(context);
		}
		
		return instance;
	}

	
	private void loadJson()
	{
		InputStream is =null;
		try {
			is = context.getAssets().open("ServiceInfo.json");
			final JsonFactory factory = new JsonFactory();
			final JsonParser jp = factory.createJsonParser(is);
			
			
			// Expects a top-level object whose "items" key holds an array of service objects and
			// whose "date" key holds the server date text.
			if(jp.nextToken() == JsonToken.START_OBJECT){
				while(jp.nextToken() != JsonToken.END_OBJECT)
				{
					String key = jp.getCurrentName();
					// Moves from the field name to its value token before the key is examined.
					jp.nextToken();
					if("items".equals(key))
					{
						if(jp.getCurrentToken() == JsonToken.START_ARRAY)
						{
							while(jp.nextToken() != JsonToken.END_ARRAY)
							{
								if(jp.getCurrentToken()==JsonToken.START_OBJECT)
								{
									// ServiceInfo.parse consumes the whole object. A null result
									// is skipped, and a later entry with the same pair replaces an
									// earlier one.
									ServiceInfo sv = ServiceInfo.parse(jp);
									if(sv!=null)
									{
										services.put(packKey(sv.getFormatId(),sv.getServiceId()), sv);
									}
								}
							}
						}
					}
					else if("date".equals(key))
					{
						//Dateの処理
						dateText = jp.getText();
						// Parses the text as GMT+9 wall time with a 24-hour clock; if it fails to
						// parse, serverDate stays at the epoch and the check below rejects it.
						SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9:00"));
						try {
							serverDate = dateFormat.parse(dateText);
						} catch (ParseException e) {
							//Can't parse Date
						}
					}
				}
			}
		} catch (IOException e) {
			// Wrapping the I/O failure makes getInstance throw instead of returning an empty
			// store.
			throw new RuntimeException("Cannot load ServiceInfo ",e);
		}
		finally{
			if(is!=null)
			{
				try{
					is.close();
				}catch(Exception ex){
					//なにもすることなし
				}
			}
		}
		// An epoch or null date means no usable date was read, so the store refuses to exist.
		if(serverDate == null || serverDate.getTime()==0){
			throw new RuntimeException("Cannot load serverDate from ServiceInfo");
		}
	}

	@Override
	public ServiceInfo find(int formatId, int serviceId) {
		
		long key  = packKey(formatId,serviceId);
		return (ServiceInfo) services.get(key);
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void setUserAgentSuffix(String suffix) {
		this.suffix = suffix;
		
	}

	@Override
	public void setDate(Date date, String serverDate) {
		
	}

	@Override
	public void parse(JsonParser p) throws JsonParseException, IOException {
		
	}

	@Override
	public ArrayList getServices() {
		
		// A new empty list is returned on each call, so the updater never sends any service keys
		// from this store.
		return new ArrayList();
		
	}

	@Override
	public void update(int formatId, int serviceId) {
		
	}

	@Override
	public String getServerDate() {
		return dateText;
	}

	@Override
	public Date getDate() {
		return serverDate;
	}

	@Override
	public String getUserAgent() {
		return buildUserAgent(context,suffix);
	}
	
}
