package com.seldezo.androidstudiotemplate.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * AddParameterUtil
 * URLに対してGETのパラメータを付け足せるようにするユーティリティクラス。
 * urlWithExtraParamsメソッドの引数として、付加するGETパラメータ名と値を指定する。
 */
public class AddParameterUtil {

    /**
     * urlWithExtraParams
     * 指定されたURLにGETのパラメータを付加する。
     * @param url
     * a url
     * @param params
     * string (param name), string (param value), ...
     */
    public static String urlWithExtraParams(String url, String... params) {
        // This overload keeps any trailing slash and lets the given params replace existing
        // parameters of the same name.
        return urlWithExtraParams(url, false, true, params);
    }

    /**
     * urlWithExtraParams
     * 指定されたURLとGETのパラメータを付加する。
     * @param url
     * a url
     * @param stripTrailingSlash
     * whether we strip any trailing slash or not.
     * @param overwriteExistingParams
     * whether we overwrite any existing parameter in the url or not.
     * @param params
     * string(param name), string (param value), ...
     */
    public static String urlWithExtraParams(
            String url,
            boolean stripTrailingSlash,
            boolean overwriteExistingParams,
            String... params) {
        // Everything from the first "?" on is dropped here and rebuilt from the parsed map, so
        // existing parameters come back in their original order, followed by new ones.
        String urlWithoutQuery = url.contains("?")
                ? url.substring(0, url.indexOf("?"))
                : url;
        if (stripTrailingSlash && urlWithoutQuery.endsWith("/")) {
            urlWithoutQuery = urlWithoutQuery.substring(0, urlWithoutQuery.length() - 1);
        }
        // LinkedHashMap keeps insertion order, so existing query parameters keep their place and
        // new names are appended after them.
        Map<String, String> queryParams = new LinkedHashMap<>();
        Uri uri = Uri.parse(url);
        // Parameters with an empty name are skipped. For a repeated name, getQueryParameter
        // returns only the first value, so later duplicates are lost.
        for (String paramName : uri.getQueryParameterNames()) {
            if (!paramName.isEmpty()) {
                queryParams.put(paramName, Uri.encode(uri.getQueryParameter(paramName)));
            }
        }
        // params is read as name/value pairs. With an odd count, the last name has no value:
        // params[i+1] throws, the exception is logged, and that name is dropped.
        for (int i = 0; i < params.length; i += 2) {
            try {
                String paramName = params[i];
                String paramValue = params[i+1];
                // 上書き指定がtrueか、そのパラメータ名がない場合だけ格納する
                if (overwriteExistingParams || !queryParams.containsKey(paramName)) {
                    queryParams.put(paramName, paramValue);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        StringBuilder queryParamsStr = new StringBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            // 最初ならば?を付加、うしろだったら続きのパラメータなので&を付加しつつGETパラメータを追加
            String split = queryParamsStr.length() == 0 ? "?" : "&";
            // Names and values are written as they are, with no encoding. A value containing "&",
            // "=" or "#" changes the resulting URL. For example, ("a","1") on "x?b=2" gives
            // "x?b=2&a=1".
            queryParamsStr.append(String.format("%s%s=%s", split, param.getKey(), param.getValue()));
        }

        return String.format("%s%s", urlWithoutQuery, queryParamsStr);
    }



}
