/*
 * Sends screen and action events to Google Analytics and stores a user-action record for each
 * event in a local SQLite table, to be uploaded later in batches. Each public send method fires
 * one or two GA hits and then calls sendUserAction. sendUserAction stores the model's non-empty
 * fields as one tab-separated key:value line, tagged with a ua_seqno. sendLogQueueIfNeeded later
 * deletes week-old rows and posts every row flagged as waiting in one newline-joined payload; when
 * no row is waiting, it schedules a later check instead. clearWaitingLogs removes the flagged
 * rows. In debug mode each action is also posted to a fixed debug host.
 */
package com.seldezo.androidstudiotemplate.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.AppConfigAuto;
import com.seldezo.androidstudiotemplate.TopActivity;
import com.seldezo.androidstudiotemplate.model.SendLogModel;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class EverforthSendLog {
	/**
	 * Process-wide singleton; mContext holds the context given to the first getInstance call, and
	 * every GA hit uses it.
	 */
	private static EverforthSendLog instance;
	private Context mContext;
	private ArrayList<SendLogModel> logQue = new ArrayList<SendLogModel>();
    /**
     * These three are reassigned from the calling activity on every sendUserAction call.
     */
    private JsonCacheManager mClient;
    private RequestPoolManager mRPM;
    private EverforthOAuth20StatusManager mOAuth;
	
	public static String GA_EV_CATEGORY = "ga_category";
	public static String GA_EV_ACTION = "ga_action";
	public static String GA_EV_LABEL = "ga_label";
	public static String GA_EV_VALUE = "ga_value";
	public static String GA_SC_TAG = "ga_tag";
    public static String UA_RESOURCE = "resource";
    public static String UA_RESOURCE_FILTER = "resource_filter";
    public static String UA_RESOURCE_ID = "resourceid";
    public static String UA_RESOURCE_NAME = "resourcename";
    public static String UA_MEDIATOR_ID = "mediatorid";
    public static String UA_MEDIATOR_NAME = "mediatorname";
    public static String UA_TIMESTAMP = "timestamp";
    public static String UA_KIND = "kind";
    public static String UA_MEDIA_CONTEXT = "media_context";
    public static String UA_MEDIA_CONTEXT_QUALIFIR = "media_context_qualifier";
    public static String UA_TRIGGER_OPERATION = "trigger_operation";
    public static String UA_MEDIATOR = "mediator";
    public static String UA_INDICATION = "indication";
	
	private static final String TAG = "EverforthSendLog";

    private EverforthSendLog(Context pContext){
    	mContext = pContext;
    }
    
    /**
     * Creates the singleton lazily under a class lock; the context passed on any later call is
     * ignored.
     */
    public static EverforthSendLog getInstance(Context pContext){
    	synchronized (EverforthSendLog.class) {
    		if(instance==null) {
    			instance = new EverforthSendLog(pContext);
    		}
		}
    	return instance;
    }

    /**
     * 画面クラスにてGoogleAnalyticsのViewイベント送信とユーザーアクションのログ送信を行う。
     * 画面クラスではこのメソッドを呼び出すだけで良い。
     *
     * @param activity  Activity
     * @param pModel  SendLogModel 
     */
    public void sendView(Activity activity, SendLogModel pModel){
    	// GoogleAnalytics送信
    	sendGoogleAnalyticsView(pModel);
    	// ユーザーアクションログ
    	sendUserAction(activity, pModel);
    	
    }
    
    /**
     * 画面クラスにてGoogleAnalyticsのEventイベント送信とユーザーアクションログの送信を行う。
     *
     * @param activity  Activity
     * @param pModel  SendLogModel 
     */
    public void sendAction(Activity activity, SendLogModel pModel){
    	// GoogleAnalytics送信
    	sendGoogleAnalyticsEvent(pModel);
    	// ユーザーアクションログ
    	sendUserAction(activity, pModel);
    }

    
    /**
     * 画面クラスにてGoogleAnalyticsのLinkイベント送信とユーザーアクションログの送信を行う。
     *
     * @param activity  Activity
     * @param pModel  SendLogModel 
     */
    public void sendLinkAction(Activity activity, SendLogModel pModel){
    	// GoogleAnalytics送信
    	sendGoogleAnalyticsLinkEvent(pModel);
    	// ユーザーアクションログ
    	sendUserAction(activity, pModel);
    }

    
    /**
     * Works like sendAction, but the GA event label is the given URL instead of the model's label.
     */
    public void sendUrlAction(Activity activity, SendLogModel pModel, String pUrl){
    	// GoogleAnalytics送信
    	sendGoogleAnalyticsUrlEvent(pModel, pUrl);
    	// ユーザーアクションログ
    	sendUserAction(activity, pModel);
    }

    
    /**
     * Sends two GA hits, a screen view and then an event labelled pLabel, before storing the
     * user-action record.
     */
    public void sendViewWithAction(Activity activity, SendLogModel pModel, String pLabel){
    	// GoogleAnalytics送信
    	sendGoogleAnalyticsView(pModel);
    	sendGoogleAnalyticsViewWithActionEvent(pModel, pLabel);
    	// ユーザーアクションログ
    	sendUserAction(activity, pModel);

    }
    
    /**
     * GoogleAnalyticsにViewイベントを送信する
     * @param pModel  送信情報を格納したVOを渡す
     */
    private void sendGoogleAnalyticsView(SendLogModel pModel){
    	
    	// Any exception from the tracker is caught here, so callers still go on to store the
    	// user-action record.
    	try {
            // EasyTracker.set stores the screen name on the tracker, so it also applies to later
            // hits until it is set again; it must come before send for this view hit to carry it.
            EasyTracker.getInstance(mContext).set("&cd", pModel.getScreenValueTag());
    		EasyTracker.getInstance(mContext).send(MapBuilder.createAppView().build());
    	} catch (Exception e) {
    		e.getStackTrace();
		}
    }
    
    /**
     * GoogleAnalitycsのEventイベントを送信する
     * ラベルにはモデルのイベントラベル値を渡す
     * @param pModel 送信情報を格納したVOを渡す
     */
    public void sendGoogleAnalyticsEvent(SendLogModel pModel){
        // The label comes from the model's event label; category and action always come from the
        // model, in sendGoogleAnalayticsEventWithLabel.
        sendGoogleAnalayticsEventWithLabel(pModel, pModel.getEventValueLabel());
    }
    
    /**
     * GoogleAnalitycsのEventイベントを指定したラベルで送信する
     * @param pModel 送信情報を格納したVOを渡す
     */
    public void sendGoogleAnalyticsViewWithActionEvent(SendLogModel pModel, String pLabel){
    	sendGoogleAnalayticsEventWithLabel(pModel, pLabel);
    	
    }

    
    public void sendGoogleAnalyticsLinkEvent(SendLogModel pModel){
    	sendGoogleAnalayticsEventWithLabel(pModel, pModel.getEventLinkLabel());
    }
    
    public void sendGoogleAnalyticsUrlEvent(SendLogModel pModel, String pUrl){
    	sendGoogleAnalayticsEventWithLabel(pModel, pUrl);
    }
    
    /**
     * Builds a GA event from the model's category and action, the given label and a fixed value of
     * 0.
     */
    private void sendGoogleAnalayticsEventWithLabel(SendLogModel pModel, String pLabel){
    	try {
    		// 指定したラベルでイベントを送信
    		EasyTracker.getInstance(mContext).send(
                    MapBuilder.createEvent(pModel.getEventCategory(),
                                           pModel.getEventAction(),
                                           pLabel,
                                           (long) 0).build()
            );

    	} catch (Exception e) {
    		e.getStackTrace();
    	}    	
    }
    
    private void sendUserAction(Activity activity, SendLogModel pModel){
    	// In debug mode the record is also posted from a background task; the database write below
    	// happens either way.
    	if (Log.isDebugMode) {
    		sendUserActionForDebug(activity, pModel);
    	}
    	
        mClient = JsonCacheManagerBuilder.build(activity);
        mRPM = RequestPoolManager.getInstance(activity.getApplicationContext(), mClient);
        mOAuth = EverforthOAuth20StatusManager.getInstance(activity);
    	
    	AppConfig.getURLUserActionBaseForPOST(); 
         
        // getAllMap gives every field, and removeNullParams drops empty strings as well as nulls,
        // so only filled fields are logged and printed.
        HashMap<String, String> mapTemp = pModel.getAllMap();         
        // nullのキーを削除
        mapTemp = removeNullParams(mapTemp);
         
        Log.d("UserAction", "=====================");
         
        Set<String> keys = mapTemp.keySet();
        for(String key : keys){
        	Log.d("UserAction", key + " = " + mapTemp.get(key));
        }
        
        // ログはDBに貯めるだけにする

        String actionNo = mOAuth.get().uuid;

        // Add log to SQLite DB
        LogDB logdb = new LogDB(activity);
        // The OAuth status uuid becomes the prefix of the record's ua_seqno. Each LogDB call opens
        // and closes its own connection; close here releases the helper.
        logdb.addLog(pModel, actionNo);
        logdb.close();
    }

    public void saveUserActionsToExternalLog(Activity activity, String params) {
    	// TODO : 外部ログを使う場合は、ここに保存処理を実装してください
    }
    
    /**
     * Returns a new map with only the entries whose value is non-null and non-empty; the input map
     * is left as it is. Example: {kind=view, resource=null, indication=""} gives {kind=view}.
     */
    public HashMap<String, String> removeNullParams(HashMap<String, String> pMap) {
        HashMap<String, String> newParamterMap = new HashMap<String, String>();
        Set<String> keys = pMap.keySet();
        for(String key : keys){
        	String value = pMap.get(key);
        	Log.d(TAG, "key : " + key + "  value : " + value);
        	if(value != null && value.length() > 0){
        		newParamterMap.put(key, value);
        	}
        }
        return newParamterMap;
    }
    
    /**
     * Joins entries as key:value, separated by tabs, with no trailing tab and in the map's
     * iteration order, so field order can differ between records; paramsToTSV reads them back by
     * key. An empty map gives an empty string.
     */
    public String flattenParams(HashMap<String,String> params) {
    	StringBuffer paramsBuf = new StringBuffer();
    	Iterator<Map.Entry<String,String>> iter = params.entrySet().iterator();
    	while( iter.hasNext() ){
    		Map.Entry<String,String> item = iter.next();
	    			if( paramsBuf.length() != 0 ){
	    				paramsBuf.append("\t");
	    			}
	    			paramsBuf.append( item.getKey() + ":" + item.getValue() );
    	}
    	return paramsBuf.toString();
    }

    /**
     * Runs one upload cycle. Expired rows are deleted first so they are never sent. With forceSend
     * every remaining row is flagged; otherwise only rows flagged by addLog go out. When nothing
     * is waiting, the activity schedules the next check after AppConfigAuto.SENDLOG_SEND_TIMING.
     */
    public void sendLogQueueIfNeeded(TopActivity activity, boolean forceSend, JsonCacheManager pCm, FailOverOnLoadListener<BaseCacheModel> connectionListener) {
	        LogDB logdb = new LogDB(activity);
	        logdb.clearExpiredLogs();
	        if (forceSend) {
	        	Log.d("SendLog", "すべてのログを送信待ちにする");
	        	logdb.setAllLogsToWaiting();
	        }
	        Log.d("SendLog", "SendLog保持件数：" + logdb.getWaitingLogCount());
	        if (logdb.getWaitingLogCount() > 0) {
	        	Log.d(TAG, "送信開始：Logs found waiting to be sent! Sending...");
	        	// sendLogQueue reads the first row without checking, so it is only called after
	        	// the count check above. The rows stay in the table after the request;
	        	// clearWaitingLogs deletes them.
	        	String params = logdb.sendLogQueue(pCm, connectionListener);

	        	// 送信した内容を外部ログに保存する
	        	saveUserActionsToExternalLog(activity, params);
	        } else {
	        	activity.scheduleSendLogEvent(AppConfigAuto.SENDLOG_SEND_TIMING);
	        }
    }
    
    /**
     * 送信待ちのログをキューから削除する
     * @param activity
     */
    public void clearWaitingLogs(Activity activity) {
        // Deletes only rows with waiting = 1, so rows added while a batch was in flight and not
        // yet flagged are kept.
        LogDB logdb = new LogDB(activity);
    	logdb.clearWaitingLogs();
    }

    /**
     * Fixed column order of the TSV line. A field missing from the record becomes an empty cell,
     * and keys not listed here, such as ua_seqno, are dropped.
     */
    private static final String[] TSV_FIELDS = {"os", "timestamp", "kind", "media_context", "media_context_qualifier", "trigger_operation", "resource", "resourceid", "resourcename", "resource_filter", "mediator", "mediatorid", "mediatorname", "indication"};
	/**
	 * Parses one flattenParams line back into a map and writes it out as a TSV line. Each piece is
	 * split on every colon, and the parts after the first are joined again with colons, so
	 * timestamp:12:30:05 gives key timestamp and value 12:30:05. A piece such as kind or kind: is
	 * skipped. os defaults to android, and the line ends with a newline.
	 */
	public static String paramsToTSV(String params) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		String[] paramArray = params.split("\t");
		for (int i=0; i<paramArray.length; i++) {
			String[] paramPair = paramArray[i].split(":");
			if (paramPair.length > 1) {
				String value = "";
				for (int v=1; v < paramPair.length; v++) {
					// 値に含まれていたコロンを戻す
					if (v > 1) {
						value += ":";
					}
					value += paramPair[v];
				}
				map.put(paramPair[0], value);
			}
		}
		String tsv = "";
		for( int i=0; i<TSV_FIELDS.length; i++){
			if( i > 0 ){
				tsv += "\t";
			}
			tsv += map.containsKey(TSV_FIELDS[i]) ? map.get(TSV_FIELDS[i]) : "";
		}
		tsv += "\n";
		
		return tsv;
	}


    private static final String USER_ACTION_DEBUG_SELF_IP = "192.168.100.67";
    /**
     * Builds the debug URL and posts the model from an AsyncTask, so the network call runs off the
     * UI thread.
     */
    private void sendUserActionForDebug(Activity activity, SendLogModel log) {
    	String urlBase = "http://" + USER_ACTION_DEBUG_SELF_IP + ":4567" + "/action?";
    	UserActionDebugTask task = new UserActionDebugTask();
    	task.log = log;
    	task.execute(new String[]{urlBase});
    }
    
    /**
     * Appends each model field as a query parameter, with null becoming an empty value, then sends
     * a POST with no body; the response is ignored and I/O errors are only printed.
     */
    private class UserActionDebugTask extends AsyncTask<String, Void, String> {

    	public SendLogModel log;
    	
		@Override
		protected String doInBackground(String... params) {

			String url = params[0] ;
			url += "os=" + "android";
			url += "&kind=" + (log.getKind()==null ? "" : log.getKind());
			url += "&media_context=" + (log.getMediaContext()==null ? "" : log.getMediaContext());
			url += "&media_context_qualifier="+ (log.getMediaContextQualifier()==null ? "" : log.getMediaContextQualifier());
			url += "&trigger_operation=" + (log.getTriggerOperation()==null ? "" : log.getTriggerOperation());
			url += "&resource=" + (log.getResource()==null ? "" : log.getResource());
			url += "&resourceid=" + (log.getResourceId()==null ? "" : log.getResourceId());
			url += "&resourcename=" + (log.getResourceName()==null ? "" : log.getResourceName());
			url += "&resource_filter=" + (log.getResourceFilter()==null ? "" : log.getResourceFilter());
			url += "&mediator=" + (log.getMediator()==null ? "" : log.getMediator());
			url += "&mediatorid=" + (log.getMediatorId()==null ? "" : log.getMediatorId());
			url += "&mediatorname=" + (log.getMediatorName()==null ? "" : log.getMediatorName());
			url += "&indication=" + (log.getIndication()==null ? "" : log.getIndication());
			
			 // アクセスする
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(url);
	        try {
	        	httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        
			return null;
		}
    	
    }
    
    /**
     * SQLite queue of flattened user-action records. waiting is 0 for a stored row and 1 for a row
     * picked for the next upload, and SQLite fills in timestamp on insert.
     */
    private class LogDB extends SQLiteOpenHelper {
    	
	    private static final String DATABASE_NAME = "DIANAApp.db";
	    private static final int DATABASE_VERSION = 1;
	      
	    public static final String TABLE_ACTION_LOGS = "action_logs";
	    public static final String COLUMN_ID = "_id";
	    public static final String COLUMN_PARAMS = "params";
	    public static final String COLUMN_WAITING = "waiting";
	    public static final String COLUMN_TIMESTAMP = "timestamp";
	      
	    private static final String DATABASE_CREATE =
	    	"CREATE TABLE " + TABLE_ACTION_LOGS + "(" 
	    		+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
	    		+ COLUMN_PARAMS + " TEXT, " 
	    		+ COLUMN_WAITING + " INTEGER DEFAULT 0, " 
	    		+ COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";
	      
	    public LogDB(Context context) {
	    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
	  
        @Override
	    public void onCreate(SQLiteDatabase database) {
       		database.execSQL(DATABASE_CREATE);
	    }
	  
        @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       		// A version change drops the table, which discards any records not yet uploaded.
       		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTION_LOGS);
       		onCreate(db);
	    }
        
        public int addLog(SendLogModel model, String pActionNo){
        	int intTotalCount = 0;
            // The waiting count is read before the insert because it decides below whether to flag
            // all rows. It is read before db is opened here because that helper closes the
            // connection it gets.
            int intWaitingCount = getWaitingLogCount();
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                // Insert log
                ContentValues values = new ContentValues();

                HashMap<String, String> mapTemp = model.getAllMap();
                mapTemp = removeNullParams(mapTemp);
                String params = flattenParams(mapTemp);
                values.put(COLUMN_PARAMS, params);

                // The row is inserted first to get its autoincrement id, then rewritten with
                // ua_seqno set to uuid-id. For uuid abc and id 42 that gives abc-42.
                long row1_id = db.insert(TABLE_ACTION_LOGS, null, values);
                // 行のIDを付けて再度更新（ユーザーアクションログ用）
                mapTemp.put("ua_seqno", pActionNo + "-" + row1_id);
                 String newParams = flattenParams(mapTemp);

                ContentValues recordValues = new ContentValues();
                recordValues.put(COLUMN_PARAMS, newParams);
                String where = COLUMN_ID + " = ?";
                String[] whereArgs = {String.valueOf(row1_id)};
                db.update(TABLE_ACTION_LOGS, recordValues, where, whereArgs);

                // Count logs left in table
                Cursor logCursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_ACTION_LOGS, null);
                logCursor.moveToFirst();
                intTotalCount = logCursor.getInt(0);
                Log.d(TAG, "SendLog added to database. Entry count is now: " + intTotalCount);
                logCursor.close();

                // If not currently waiting for log send interval
                if (intWaitingCount == 0) {
                    // Entry limit reached
                    if (intTotalCount >= 0) {
                        // A row count is never negative, so whenever no row was waiting before
                        // this insert, every row, the new one included, is flagged for the next
                        // upload. While a batch is pending, new rows stay at 0.
                        Log.d(TAG, "Limit reached. Setting all logs to 'waiting' to be sent in next batch.");
                        ContentValues updateWaitingValues = new ContentValues();
                        updateWaitingValues.put(COLUMN_WAITING, 1);
                        db.update(TABLE_ACTION_LOGS, updateWaitingValues, null, null);
                    }
                } else {
                    Log.d(TAG, "Logs already waiting to be sent.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(db != null){
                    db.close();
                }
            }
            // Returns the row count after the insert, or 0 if any step threw.
            return intTotalCount;
        }
        
        public boolean needsToSendQueue(){
        	int intWaitingCount = getWaitingLogCount();
        	if (intWaitingCount > 0) {
        		return true;
        	}
        	int intTotalCount = getTotalLogCount();
            return intTotalCount >= 0;
        }
        
        /**
         * Flags every row for upload, including rows added after the last batch; forced sends use
         * it.
         */
        public void setAllLogsToWaiting(){
        	SQLiteDatabase db = this.getWritableDatabase();
            ContentValues updateWaitingValues = new ContentValues();
            updateWaitingValues.put(COLUMN_WAITING, 1);
            db.update(TABLE_ACTION_LOGS, updateWaitingValues, null, null);
            db.close();
        }
        
        /**
         * Opens and closes its own connection on each call.
         */
        public int getWaitingLogCount(){
    	    SQLiteDatabase db = this.getWritableDatabase();
    	    Cursor logCursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_ACTION_LOGS + " WHERE " + COLUMN_WAITING + " = 1", null);
    	    logCursor.moveToFirst();
    	    int intWaitingCount = logCursor.getInt(0);
    	    logCursor.close();
    	    db.close();
    	    return intWaitingCount;
        }
        
        public int getTotalLogCount(){
    	    SQLiteDatabase db = this.getWritableDatabase();
    	 // Count logs left in table
            Cursor logCursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_ACTION_LOGS, null);
            logCursor.moveToFirst();
            int intTotalCount = logCursor.getInt(0);
            Log.d(TAG, "SendLog added to database. Entry count is now: " + intTotalCount);
            logCursor.close();
            db.close();
            return intTotalCount;
        }
        
        /**
         * Joins the params of every waiting row, one per line, posts them as the logPayload value
         * to the user-action URL through pCm, and returns the same text. The do-while reads the
         * first row unchecked, so at least one waiting row must exist; no rows are removed here.
         */
        public String sendLogQueue(JsonCacheManager pCm, FailOverOnLoadListener<BaseCacheModel> connectionListener){ 
            StringBuilder params = new StringBuilder();
            SQLiteDatabase db = this.getWritableDatabase();
            // Get logs set to 'waiting'
            Cursor logCursor = db.rawQuery("SELECT * FROM " + TABLE_ACTION_LOGS + " WHERE " + COLUMN_WAITING + " = ?", new String[] {String.valueOf(1)});
            logCursor.moveToFirst();
            do {
            	String log = logCursor.getString(logCursor.getColumnIndex(COLUMN_PARAMS));
            	if (params.length() > 0) {
            		params.append("\n");
            	}
            	params.append(log);
            } while (logCursor.moveToNext());
            db.close();   
              
            Log.d(TAG, "Payload character count: " + params.length());
            String url = AppConfig.getURLUserActionBaseForPOST();
            HashMap<String, String> p = new HashMap<String, String>();
            String org = params.toString();
            
        	p.put("logPayload", org);
        	pCm.requestPostLog(url, BaseCacheModel.class, p, connectionListener);
       	
            return params.toString();
        }
        
        public void clearExpiredLogs(){
        	// The cutoff is now minus seven days, written as 14 digits. strftime writes the stored
        	// timestamp the same way, so the string comparison orders by time.
        	SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        	Calendar calendar = Calendar.getInstance();
        	calendar.add(Calendar.DAY_OF_MONTH, -7); 
        	String expired_timestamp = simpleDataFormat.format(calendar.getTime());
        	Log.d(TAG, "Going to expire any logs before " + expired_timestamp);
        	int intExpiredLogsCount = this.getWritableDatabase().delete(TABLE_ACTION_LOGS, "strftime('%Y%m%d%H%M%S', " + COLUMN_TIMESTAMP + ") <= ?", new String[] {expired_timestamp});
        	Log.d(TAG, "Deleted " + intExpiredLogsCount + " expired logs from queue");
        }
        
        public void clearWaitingLogs() {
        	// Deletes every flagged row, which covers the last batch and any rows flagged since.
        	int deleteCount = this.getWritableDatabase().delete(TABLE_ACTION_LOGS, COLUMN_WAITING + " = ?", new String[]{ String.valueOf(1) });
        	Log.d(TAG, "Deleted " + deleteCount + " sent logs from queue");
        }
    }
}
