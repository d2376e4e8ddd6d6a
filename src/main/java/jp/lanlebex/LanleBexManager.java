/*
 * Declares the manager's public API. It defines the four public states, the detected format types
 * and the listener interface through which all results and errors arrive. It also declares the
 * operations for preparing, starting, stopping and maintaining settings and cached service info,
 * and a family of error classes. Implementations take calls from the app and report asynchronously
 * through the listener. Every reported error derives from LanleBexError, so a listener can tell
 * failures apart by subclass.
 */
package jp.lanlebex;

/**
 * Callers obtain the shared instance through LanleBexManagerFactory, which creates a
 * DefaultLanleBexManager on first use. Listeners see only LanleBexState; the implementation tracks
 * finer steps internally and notifies only when the public state changes.
 */
public abstract class LanleBexManager {
    /** 状態を表します. */
    public enum LanleBexState {
        /** 停止中です. */
        STATE_STOPPED,
        /** 初期化中です. */
        STATE_INITIALIZING,
        /** 録音中です. */
        STATE_RECORDING,
        /** 情報取得中です. */
        STATE_FETCHING
    }

    /** フォーマット種別を表します. */
    public enum LanleBexFormatType {
        /** 不明です. */
        LANLEBEX_FORMAT_TYPE_UNKNOWN,
        /** Minisです. */
        LANLEBEX_FORMAT_TYPE_MINIS,
        /** Proです. */
        LANLEBEX_FORMAT_TYPE_PRO,
        /** Minis Pointです. */
        LANLEBEX_FORMAT_TYPE_MINIS_POINT,
        /** ナノです.*/
        LANLEBEX_FORMAT_TYPE_NANO
    }

    /** LanleBexManagerからのイベント、情報を受け取るリスナです. */
    public static interface LanleBexManagerListener {
        /**
         * SSTを受信した際に呼ばれます.<br/>
         * ここで、取得対象とする場合はtrueを返します。falseを返した場合は取得対象とせず、処理を終了します。
         *
         * @param formatType フォーマット種別
         * @param serviceId サービスID
         * @return trueの場合は取得対象にします
         */
        boolean canAcceptService(LanleBexFormatType formatType, int serviceId);

        /**
         * サービスコードを受け入れた際、サービス情報の取得前に呼ばれます.<br/>
         * キャッシュ済みのサービス情報があった場合も呼び出されます。<br/>
         *
         * @param type フォーマット種別
         * @param serviceId サービスID
         */
        void onAcceptService(LanleBexFormatType type, int serviceId);

        /**
         * canAcceptServiceがfalseを返した際に呼ばれます.<br/>
         *
         * @param type フォーマット種別
         * @param serviceCode サービスコード
         */
        void onNotAcceptService(LanleBexFormatType type, int serviceCode);

        /**
         * サービス情報の取得が完了した際に呼ばれます.<br/>
         *
         * @param type フォーマット種別
         * @param serviceId サービスID
         * @param url URL(ない場合はnull)
         * @param name サービス名
         */
        void onEndFetching(LanleBexFormatType type, int serviceId, String url, String name);

        /**
         * 音声処理のエラーの際に呼ばれます.<br/>
         * start時の初期化に失敗した場合は、onErrorAudioではなく、onFailToInitializeが呼ばれます。
         *
         * @param error エラー情報
         */
        void onErrorAudio(LanleBexError error);

        /**
         * サービス情報の取得に失敗した際に呼ばれます.<br/>
         * @param formatType フォーマット種別
         * @param serviceId サービスID
         * @param error エラー情報
         */
        void onErrorFetching(LanleBexFormatType formatType, int serviceId, LanleBexError error);

        /**
         * 初期化エラーの際に呼ばれます.<br/>
         *
         * @param error エラー情報
         */
        void onFailToInitialize(LanleBexError error);

        /**
         * サービス情報を手動更新した際にエラーが返された際に呼ばれます.<br/>
         * @param error エラー情報
         */
        void onErrorUpdateServiceInfoManually(LanleBexError error);

        /**
         * サービス情報を手動更新した際に完了時に呼ばれます.<br/>
         */
        void onEndUpdateServiceInfoManually();

        /**
         * マネージャの状態が変化した際に呼ばれます.<br/>
         * このメソッド内でのstart, stopメソッドの呼び出しは無視されます。<br/>
         * @param state 新しい状態
         */
        void onChangeState(LanleBexState state);
    }

    /**
     * 全ての設定の削除が可能かを返します.<br/>
     * このAPIは削除の可能性を返すにとどまり、実際の削除は行いません。<br/>
     * @return 削除可能な場合はtrue
     */
    public abstract boolean canDeleteAllSettings();

    /**
     * サービス情報キャッシュの削除が可能かを返します.<br/>
     * このAPIは削除の可能性を返すにとどまり、実際の削除は行いません。<br/>
     * @return 削除可能な場合はtrue
     */
    public abstract boolean canDeleteServiceInfoCaches();

    /**
     * サービス情報の手動更新が可能かを返します.<br/>
     * @return 更新可能な場合はtrue
     */
    public abstract boolean canUpdateServiceInfoManually();

    /**
     * updateServiceInfoManuallyの処理をキャンセルします.<br/>
     */
    public abstract void cancelUpdateServiceInfoManually();

    /**
     * アカウント情報を含む全ての設定を削除します.<br/>
     * 停止中の場合のみ削除でき、これ以外の場合はfalseを返して削除を行いません。
     * @return 削除した場合はtrueが返却されます
     */
    public abstract boolean deleteAllSettings();

    /**
     * サービス情報のキャッシュを削除します.<br/>
     * 停止中の場合のみ削除でき、これ以外の場合はfalseを返して削除を行いません。
     * @return 削除できた場合はtrueが返却されます
     */
    public abstract boolean deleteServiceInfoCaches();

    /**
     * 録音中のインプットレベルを返します.
     * @return インプットレベル
     */
    public abstract float getAudioInputLevel();

    /**
     * マネージャに設定したリスナを返します.<br/>
     * setListener未呼び出しの場合、またはnullが渡された場合は何もしないリスナが返されます.
     * @return 現在のリスナ。
     */
    public abstract LanleBexManagerListener getListener();

    /**
     * LanleBexManagerの状態を返します.<br/>
     * @return 現在の状態
     */
    public abstract LanleBexState getState();

    /**
     * LanleBexSDKのバージョンを返します.<br/>
     * @return バージョン
     */
    public abstract String getVersion();

    /**
     * 停止中の場合、LanleBexManagerの初期化を開始します.<br/>
     */
    public abstract void prepare();

    /**
     * LanleBexManagerのリスナを設定します.<br/>
     * @param listener 設定するリスナ(nullで何もしないリスナが設定されます)
     */
    public abstract void setListener(LanleBexManagerListener listener);

    /**
     * SSTouchを開始します.<br/>
     * 初期化が済んでいない場合は、初期化の完了後に録音を開始します。<br/>
     * @return 開始できた場合にtrue
     */
    public abstract boolean start();

    /**
     * 録音、通信などの処理を終了します.
     * prepareによる初期化中は何もしません。
     */
    public abstract void stop();

    /**
     * サービス情報を手動で更新します.<br/>
     * @return 更新を開始した場合はtrue
     */
    public abstract boolean updateServiceInfoManually();

    /** SSTouchのエラーの基底クラス. */
    public static class LanleBexError extends Exception {
        /**
         * Both constructors pass through to Exception, so the message and any cause are available
         * through getMessage and getCause. The subclasses below add nothing but their type, which
         * tells a listener what went wrong.
         */
        public LanleBexError(String message) {
            super(message);
        }
        public LanleBexError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** サービスが有効でない場合 */
    public static class LanleBexErrorServiceNotAvailable extends LanleBexError {
        /**
         * The default manager raises it after a fetch when the entry is marked inactive, with
         * "Service is not available:" followed by the id.
         */
        public LanleBexErrorServiceNotAvailable(String message) {
            super(message);
        }
        public LanleBexErrorServiceNotAvailable(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** サービス情報が存在しない場合 */
    public static class LanleBexErrorNoService extends LanleBexError {
        /**
         * Raised when the list still has no entry for the code after a fetch. For service id 42
         * the message reads "No service:42".
         */
        public LanleBexErrorNoService(String message) {
            super(message);
        }
        public LanleBexErrorNoService(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** その他の内部エラー */
    public static class LanleBexErrorInternalError extends LanleBexError {
        /**
         * Used when a loader or update exception is neither a connect failure nor a parse failure.
         */
        public LanleBexErrorInternalError(String message) {
            super(message);
        }
        public LanleBexErrorInternalError(String message, Throwable cause) {
            super(message, cause);
        }
    }
    
    /** サービス情報が不正な場合 */
    public static class LanleBexErrorInvalidServiceInfoParameter extends LanleBexError {
        /**
         * Raised when a fetched entry's service mode is not 1, the same case in which
         * buildServiceUrl returns null.
         */
        public LanleBexErrorInvalidServiceInfoParameter(String message) {
            super(message);
        }
        public LanleBexErrorInvalidServiceInfoParameter(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** 不正なデータを受け取った */
    public static class LanleBexErrorInvalidData extends LanleBexError {
        /**
         * Mapped from loader and update parse failures, and from the session's ParseException2
         * during a login started by start().
         */
        public LanleBexErrorInvalidData(String message) {
            super(message);
        }
        public LanleBexErrorInvalidData(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** サーバーに接続失敗 */
    public static class LanleBexErrorCannotConnectToServer extends LanleBexError {
        /**
         * Mapped from loader and update connect failures. During a login started by start(), every
         * session exception other than ParseException2 also maps here and is reported through
         * onFailToInitialize.
         */
        public LanleBexErrorCannotConnectToServer(String message) {
            super(message);
        }
        public LanleBexErrorCannotConnectToServer(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Audioを開けない場合 */
    public static class LanleBexErrorCannotOpenAudio extends LanleBexError {
        /**
         * Reported through onErrorAudio when the recorder's start returns false, whether start()
         * began recording directly or after initialization.
         */
        public LanleBexErrorCannotOpenAudio(String message) {
            super(message);
        }
        public LanleBexErrorCannotOpenAudio(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** いずれのエラーにも該当しない場合 */
    public static class LanleBexErrorUnknown extends LanleBexError {
        /**
         * Wraps a recorder ProcessException that arrives while recording, and is reported through
         * onErrorAudio.
         */
        public LanleBexErrorUnknown(String message) {
            super(message);
        }
        public LanleBexErrorUnknown(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** サポートされないフォーマットで読み取った場合に引きおこされます. */
    public static class LanleBexErrorUnsupportedFormat extends LanleBexError {
        /**
         * Raised when an accepted frame's format code is not 0, 3, 4 or 5; it is reported through
         * onErrorFetching.
         */
        public LanleBexErrorUnsupportedFormat(String message) {
            super(message);
        }
        public LanleBexErrorUnsupportedFormat(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
