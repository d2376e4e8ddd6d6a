/*
 * Holds a request URL as a base (protocol, host, port, path) plus query parameters, with keys
 * recording first-insertion order and params holding the values. setUrl and setGetUrl parse
 * strings into these parts; getGetUrl joins them back as base?k=v&k=v, and getClearUrl does the
 * same but drops the keys listed in ignoreParams. The keys list and params map must stay in step,
 * since output walks keys and reads values from params.
 */
package com.seldezo.androidstudiotemplate.util;

import com.quanovo.libv2.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Requestのための情報を保持する
 */
public class RequestUrlUtil {

    private static String TAG = "RequestUrlUtil";

    /**
     * getClearUrl skips these keys by exact, case-sensitive match.
     */
    private static String[] ignoreParams = {
            "start",
            "limit",
            "latitude",
            "longitude",
            "radious"
    };
    /**
     * Query 全体
     * 順番をキーとして保持する
     * 既に指定されていたキーの場合は上書き
     */
    private ArrayList<String> keys;
    /**
     * Query 全体
     */
    private HashMap<String, Object> params;
    /**
     * URL本体
     */
    private String url;

    public RequestUrlUtil() {
        this.keys = new ArrayList<String>();
        this.params = new HashMap<String, Object>();
    }

    public RequestUrlUtil(String url) {
        this();
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        try{
            URL url2 = new URL(url);
            setParams(url2.getQuery());
            // getPort returns -1 when the URL names no port, so no colon is added.
            this.url = url2.getProtocol() + "://" + url2.getHost()
                    + (url2.getPort() != -1 ? ":" + url2.getPort() : "") + url2.getPath();
        }catch(MalformedURLException mp){
            // On a malformed string the parameters are left as they were and the string is stored
            // unchanged.
            this.url = url;
        }
    }

    /**
     * 指定したキーの値を設定する
     * 既に指定されていたキーの場合は上書き
     *
     * @param key key
     * @param value value
     */
    public void putParam(String key, Object value){
        // Null keys or values are ignored; a repeated key keeps its first position and only its
        // value changes.
        if(key != null && value != null) {
            // 順序記憶
            if (!keys.contains(key)) {
                keys.add(key);
            }
            this.params.put(key, value);
        }
    }


    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        // Only the map is swapped; keys is untouched, so output still follows the old key list and
        // reads values from the new map.
        this.params = params;
    }

    public void setParams(String query) {
        // Clears first, so parsing replaces rather than merges; a null query leaves both empty.
        this.keys.clear();
        this.params.clear();
        putParam(query);
    }

    /**
     * GET 送信するURLの文字列をGETする(limitやstartRecord含む)
     *
     * @return URL文字列
     */
    public String getGetUrl() {
        return getGetUrl(false);
    }

    /**
     * Limitやstart_recordなど変数を含まないURLの文字列を取得する
     *
     * @return URL文字列
     */
    public String getClearUrl(){
        return getGetUrl(true);
    }

    private String getGetUrl(boolean discardVals) {
        StringBuffer result = new StringBuffer();
        result.append(url);
        String key = null;
        boolean first = true;
        String buffer;
        Iterator iterator = keys.iterator();
        // The first emitted key gets '?', later ones '&', and skipped keys never take the '?'.
        // Example: keys [start, q] with discardVals true gives url?q=v.
        while (iterator.hasNext()) {
            key = (String)iterator.next();
            if(discardVals) {
                if(Arrays.asList(ignoreParams).contains(key)){
                    continue;
                }
            }
            try{
                if (first) {
                    first = false;
                    result.append("?");
                } else { result.append("&"); }
                // Keys and values are joined as text with no URL encoding; a key with no entry in
                // params prints as key=null.
                buffer = key + "=" + params.get(key);
                result.append(buffer);
            }catch(Exception e){}
        }
        Log.d(TAG, result.toString());
        return result.toString();
    }

    /**
     * 指定された文字列のパラメーター情報を
     * HashMapに格納する
     * 既に指定されていたキーの場合は上書き
     * (例：hoge=hoge2&hoge3=hoge4 と書式指定
     * @param querys Query文字列(?以降)
     */
    public void putParam(String querys) {
        if(querys != null) {
            String[] datas = querys.split("&");
            String[] data;
            if (datas != null && datas.length > 0) {
                for (String str : datas) {
                    // Only pairs with exactly one '=' are kept: split drops trailing empty
                    // strings, so a= gives one piece and is skipped, as are a and a=b=c.
                    data = str.split("=");
                    if (data != null && data.length == 2) {
                        // 順序記憶
                        if (!keys.contains(data[0])) {
                            keys.add(data[0]);
                        }
                        this.params.put(data[0], data[1]);
                    }
                }
            }
        }
    }

    /**
     * 指定した文字列をそのまま設定する
     *
     * @param getUrl URLの文字列(接頭辞 & Query文字列)
     */
    public void setGetUrl(String getUrl) {
        // Clears url and parameters first, so nothing from an earlier URL survives.
        this.url = null;
        clreaAllParams();
        if(getUrl != null){
            int index = getUrl.indexOf("?");
            if (index < 0) {
                setUrl(getUrl);
            } else if (index < getUrl.length()) {
                setUrl(getUrl.substring(0, index));
                // For "?a=1" index is 0: setUrl("") stores an empty url and the query is not
                // parsed.
                if (index > 0) {
                    putParam(getUrl.substring(index + 1));
                }
            }
        }
    }

    public void clreaAllParams(){
        keys.clear();
        params.clear();
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * Removing from both lists keeps the key out of the built URL.
     */
    public void removeParam(String key) {
        keys.remove(key);
        params.remove(key);
    }
}
