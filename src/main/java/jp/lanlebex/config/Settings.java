package jp.lanlebex.config;

/**
 * LanleBex の設定: サービス情報サーバーの URL と、サービス情報ローダーの種類
 *
 * The "key" is the URL UserAuth logs in at ({"userId":n} back); the update and service "tokens"
 * are the URLs the daily update and the lookup post to (the loaders start their request on them).
 */
public class Settings {

    public enum ServiceInfoLoaderType {
        TYPE_DEFAULT, TYPE_NULL
    }

    /**
     * サービス情報サーバーのベース URL (設定)
     */
    public static String SERVER_URL = "https://sst.lanlebex.example";

    private static Settings instance;

    /**
     * synchronized so concurrent first calls create just one instance.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public ServiceInfoLoaderType getServiceInfoLoaderType() {
        // Always TYPE_DEFAULT; nothing here ever gives TYPE_NULL.
        return ServiceInfoLoaderType.TYPE_DEFAULT;
    }

    public String getKey() {
        return SERVER_URL + "/login";
    }

    public String getUpdateToken() {
        return SERVER_URL + "/update";
    }

    public String getServiceToken() {
        return SERVER_URL + "/lookup";
    }
}
