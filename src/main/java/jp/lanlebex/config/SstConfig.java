package jp.lanlebex.config;

/**
 * SST の設定: サービス情報の更新方法と保存先
 */
public class SstConfig {

    public enum UpdaterType {
        TYPE_DEFAULT, TYPE_NULL
    }

    public enum StorageType {
        TYPE_DEFAULT, TYPE_STATIC
    }

    private static SstConfig instance;

    /**
     * synchronized so concurrent first calls create just one instance.
     */
    public static synchronized SstConfig getInstance() {
        if (instance == null) {
            instance = new SstConfig();
        }
        return instance;
    }

    /**
     * TYPE_DEFAULT: the daily update from the server.
     */
    public UpdaterType getUpdaterType() {
        // Always TYPE_DEFAULT; TYPE_NULL is never returned here.
        return UpdaterType.TYPE_DEFAULT;
    }

    /**
     * TYPE_DEFAULT: the SQLite cache (ServiceInfoDatabase); TYPE_STATIC reads an asset.
     */
    public StorageType getStorageType() {
        return StorageType.TYPE_DEFAULT;
    }
}
