/*
 * Finds img tags in an HTML string, turns each src value into an absolute URL against a base URL,
 * and can rewrite the HTML so each relative src is replaced by its absolute form. The constructor
 * runs replaceDestURL at once, so afterContent and images are ready when it returns. src values
 * and their resolved URLs are kept in two parallel lists, which feed both the regex replacement
 * and the list of .jpg images.
 */
package com.seldezo.androidstudiotemplate.util;

import com.seldezo.androidstudiotemplate.model.ImageData;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 相対パスで記述されているHTMLのタグを絶対パスからフルURLに置換する
 */
public class ReplaceDestURLUtil {

    private String baseURL;                 // URL接頭辞
    private String beforeContent;           // 置換前のコンテンツ
    private String afterContent;            // 置換後のコンテンツ
    private ArrayList<ImageData> images;    // 置換したイメージURLのリスト
    private boolean replace;                // URLをHtmlソース内で置換する場合(true: 置換)

    /**
     * 相対パスを絶対パスに置換して戻す
     *
     * @param content Htmlのソース
     * @param pathname URL接頭辞
     */
    public ReplaceDestURLUtil(String content, String pathname){
        this(content, pathname, true);
    }

    /**
     * 相対パスを絶対パスに置換して戻す
     * @param content Htmlのソース
     * @param pathname URL接頭辞
     * @param replace URLをHtmlソース内で置換する場合(true: 置換)
     */
    public ReplaceDestURLUtil(String content, String pathname, boolean replace){
        this.baseURL = pathname;
        this.beforeContent = content;
        this.afterContent = content;
        this.replace = replace;
        // If baseURL is malformed, the catch leaves afterContent equal to content and images null.
        replaceDestURL();
    }

    /**
     * 相対パスを絶対パスに置換する
     */
    public void replaceDestURL(){

        try {
            URL base = new URL(baseURL);
            // The greedy .* has no DOTALL flag, so it runs to the last '>' on the same line and
            // several img tags on one line form one match; a tag with other spacing, or with
            // another attribute before src, is not found.
            Pattern p = Pattern.compile("<img src=.*>");
            Matcher m = p.matcher(beforeContent);
            ArrayList<String> srcList = new ArrayList<String>();
            ArrayList<String> altList = new ArrayList<String>();

            while(m.find()){
                String[] seps = m.group(0).split(" ");
                // A match with no space splits into one piece and is skipped.
                if(seps != null && seps.length > 1){
                    for (String get_src : seps) {
                        if(get_src == null){ break; }
                        if(get_src.startsWith("src=")){
                            // Drops the 5 characters "src=" plus the opening quote, and everything
                            // from the closing quote (or the last character if there is none).
                            // Example: src="img/a.jpg"> gives img/a.jpg.
                            int end = get_src.indexOf('"', 5);
                            String srcStr = get_src.substring(5, end > 4 ? end : get_src.length() - 1);

                            String dest = srcStr;
                            // Values starting with "http" are kept as they are, so dest equals
                            // srcStr and the replacement step later leaves them out.
                            if(!srcStr.startsWith("http")){
                                dest = new URL(base, srcStr).toString();
                            }
                            // srcList[i] and altList[i] form one pair; skipping repeats keeps that
                            // pairing one-to-one, so indexOf on srcList finds the right dest.
                            if(!srcList.contains(srcStr)) {
                                srcList.add(srcStr);
                                altList.add(dest);
                            }
                        }
                    }
                }
            }
            if(replace) {
                // Longest keys go first because regex alternation takes the first branch that
                // fits: with keys img/a and img/a.jpg, putting img/a.jpg first stops the shorter
                // key from matching inside it and leaving .jpg behind.
                ArrayList<String> keys = new ArrayList<String>(srcList);
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return b.length() - a.length();
                    }
                });
                StringBuilder alt = new StringBuilder();
                for (String key : keys) {
                    // A key whose dest equals itself would change nothing, so it is left out of
                    // the pattern.
                    if (!key.equals(altList.get(srcList.indexOf(key)))) {
                        if (alt.length() > 0) { alt.append("|"); }
                        // Quoting makes dots, question marks and other regex characters in paths
                        // match literally.
                        alt.append(Pattern.quote(key));
                    }
                }
                if (alt.length() > 0) {
                    // Every occurrence of the src text is swapped in a single pass, including
                    // matches outside img tags.
                    Matcher r = Pattern.compile(alt.toString()).matcher(afterContent);
                    StringBuffer sb = new StringBuffer();
                    while (r.find()) {
                        // r.group() is one of the keys, so indexOf finds its pair;
                        // quoteReplacement stops '$' or '\' in a URL from being read as a group
                        // reference.
                        r.appendReplacement(sb, Matcher.quoteReplacement(altList.get(srcList.indexOf(r.group()))));
                    }
                    r.appendTail(sb);
                    afterContent = sb.toString();
                }
            }
            // Runs whether or not replace is set; only resolved URLs ending in .jpg, in any letter
            // case, become ImageData, so .jpeg or .png are skipped.
            for(String get_href : altList){
                if(get_href != null && get_href.toLowerCase().endsWith(".jpg")) {
                    // images stays null when no .jpg URL is found, and calling replaceDestURL
                    // again appends to the existing list.
                    if(images == null){
                        images = new ArrayList<ImageData>();
                    }
                    ImageData data = new ImageData();
                    data.setUrl(get_href);
                    images.add(data);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 置換用のプレフィックスUrlを取得する
     * @return 置換用のプレフィックスUrl
     */
    public String getBaseURL() {
        return baseURL;
    }

    /**
     * 置換用のプレフィックスUrlを設定する
     * @param baseURL 置換用のプレフィックスUrl
     */
    public void setBaseURL(String baseURL) {
        // Setters do not rerun the conversion; replaceDestURL reads src values from beforeContent
        // but rewrites afterContent, so both content fields and baseURL need setting before
        // calling it again.
        this.baseURL = baseURL;
    }

    /**
     * 置換前のHtmlソースを取得する
     * @return 置換前のHtmlソース
     */
    public String getBeforeContent() {
        return beforeContent;
    }

    /**
     * 置換前のHtmlソースを設定する
     * @param beforeContent 置換前のHtmlソース
     */
    public void setBeforeContent(String beforeContent) {
        this.beforeContent = beforeContent;
    }

    /**
     * 置換後のHtmlソースを取得する
     * @return 置換後のHtmlソース
     */
    public String getAfterContent() {
        return afterContent;
    }

    /**
     * 置換後のHtmlソースを設定する
     * @param afterContent 置換後のHtmlソース
     */
    public void setAfterContent(String afterContent) {
        this.afterContent = afterContent;
    }

    /**
     * @return the images
     */
    public ArrayList<ImageData> getImages() {
        return images;
    }

    /**
     * @param images the images to set
     */
    public void setImages(ArrayList<ImageData> images) {
        this.images = images;
    }

    /**
     * HTMLのタグを削除した文字列を取得する
     * @return HTMLのタグを削除した文字列
     */
    public String getAfterContentHTMLTagRemover(){
        // Removes each <...> span non-greedily from beforeContent, not afterContent; a tag split
        // across lines stays because . does not match newlines.
        return beforeContent.replaceAll("<.+?>", "");
    }
}
