/*
 * Turns detected service codes from audio input into service URLs and names, reported through a
 * listener. start() logs in or reuses a stored login, checks the service-info list for updates and
 * then records until the recorder delivers a frame. The frame's format code and service id go to
 * the listener for acceptance. They are then resolved against the cached service list, or fetched,
 * and the URL and name are reported. A single InternalState field tracks every step and is changed
 * through setInternalState, which maps it to the coarser public state and notifies only on change.
 * onResult and onFrame compare that state first, so results arriving after stop() are dropped.
 */
package jp.lanlebex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import jp.co.zaltelio.sst.Processor;
import jp.co.zaltelio.sst.DefaultSstSessionFactory;
import jp.co.zaltelio.sst.SessionProvider;
import jp.co.zaltelio.sst.data.MatchingData;
import jp.co.zaltelio.sst.serviceinfo.ConfigurableServiceInfoUpdaterFactory;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfo;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfoList;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfoLoader;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfoLoaderFactory;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfoLoaderProvider;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfoRequest;
import jp.co.zaltelio.sst.serviceinfo.ServiceInfoRequestFactory;
import jp.co.zaltelio.sst.serviceinfo.StorageProvider;
import jp.co.zaltelio.sst.session.AuthCallback;
import jp.co.zaltelio.sst.session.Session;
import jp.co.zaltelio.sst.session.UserAuth;
import jp.lanlebex.config.Settings;
import jp.lanlebex.config.SettingsProvider;

/**
 * Listens to four collaborators at once. onUpdated and onUpdateError serve both the start-up
 * update (initializer) and the manual update (manualUpdateTask), and the argument's identity tells
 * them apart.
 */
class DefaultLanleBexManager extends LanleBexManager implements ServiceInfoLoader.ServiceInfoListener,
        ServiceInfoRequest.UpdateListener, AuthCallback, Processor.ResultListener {
    /**
     * Passed to the session, the storage and every factory-created recorder, loader and update
     * request.
     */
    private Context context;
    /**
     * Handed to the recorder, the loader and the manual update request when they are started.
     */
    private Handler handler;
    /**
     * The frame accepted last in onFrame. buildServiceUrl reads it, so a URL can only be built
     * after a frame has arrived.
     */
    private MatchingData serviceData;

    private LanleBexManagerListener listener; // リスナ保持、null時はnoopを入れる
    LanleBexState publicState; // 通知を受けるステータス, setInternalState時にセット
    InternalState internalState; // 実際のステータス, 直接変更ではなくsetInternalState呼び出し
    /**
     * True only while onChangeState runs; start() and stop() return at once while it is set.
     */
    private boolean dispatchingState;

    /**
     * Written by onProgress and returned by getAudioInputLevel. It starts at 0 and is not reset
     * when recording stops.
     */
    float audioInputLevel;

    private Settings settings;
    private ServiceInfoList serviceInfoCache;
    /**
     * Holds the login state that isConfigured reports. Its user id is attached to every update
     * request, fetch and query string.
     */
    private Session settingsStore;
    /**
     * Null until startAudioCapture creates it. onFrame and stop() drop it, so each recording run
     * gets a new recorder.
     */
    private Processor audioRecorder;
    /**
     * Set when onFrame begins a fetch; cleared by onResult or by stop().
     */
    ServiceInfoLoader serviceFetcher;
    private ServiceInfoRequest initializer;// 初期化/設定チェック中のみnotNull

    private ServiceInfoRequest manualUpdateTask; // 手動更新用
    private SessionProvider audioRecorderFactory;
    private ServiceInfoRequestFactory taskFactory;
    ServiceInfoLoaderFactory serviceFetcherFactory;

    /**
     * These three are filled from each frame in onFrame and reused by onResult and onError(loader)
     * to label their callbacks.
     */
    private int formatCode; // フォーマットタイプ(コールバック引数用の型変換前)
    private LanleBexFormatType formatType; // フォーマットタイプ
    private int serviceId; // サービスID

    public static String encodeUrl(String url) {
        return Uri.encode(url, ":/?#[]@!$&\'()*+,;=-._~%");
    }

    public static String appendQuery(String url, String query) {
        // A null or empty URL yields only a relative query, such as "?y=2".
        if (url == null || url.equals("")) {
            return "?" + query;
        }

        Uri u = Uri.parse(url);
        Uri.Builder builder = u.buildUpon();
        String current = u.getEncodedQuery();
        if (current != null) {
            if (current.length() == 0 || current.endsWith("&")) {
                query = current + query;
            } else {
                query = current + "&" + query;
            }
        }
        builder.encodedQuery(query);
        return builder.build().toString();
    }

    /**
     * DefaultLanleBexManagerを構築します.
     * 
     * @param context
     *            コンテキスト
     */
    public DefaultLanleBexManager(Context context) {
        // Handler() binds to the calling thread's Looper, so the manager must be constructed on a
        // thread that has one.
        handler = new Handler();
        dispatchingState = false;
        publicState = LanleBexState.STATE_STOPPED;
        internalState = InternalState.INTERNAL_STATE_STOPPED;
        listener = new NoOpListener();
        audioInputLevel = 0;

        this.context = context;
        // The key is set before load() so that the stored login is read with it. isConfigured then
        // reflects a previous login before the first prepare() or start().
        settings = SettingsProvider.getSettings();
        settingsStore = UserAuth.getInstance(this.context);
        settingsStore.setKey(settings.getKey());
        settingsStore.load();

        serviceInfoCache = StorageProvider.getStorage(this.context);
        // The SDK version ends the user agent the cache sends with its service-info requests.
        serviceInfoCache.setUserAgentSuffix(this.getVersion());

        // Only factories are kept here, so each recorder, loader and update request is created
        // fresh when it is needed.
        serviceFetcherFactory = new ServiceInfoLoaderProvider();
        taskFactory = new ConfigurableServiceInfoUpdaterFactory();
        audioRecorderFactory = new DefaultSstSessionFactory();
    }

    /**
     * Returns true when a login was started; its outcome then arrives in onLoginSuccess or
     * onLoginError. Returns false when already logged in, and nothing is started.
     */
    private boolean beginInitialize() {
        if (!isConfigured()) {
            settingsStore.login(this);
            return true;
        }
        return false;
    }

    /**
     * Reuses an existing recorder or creates one and registers this manager for frames, progress
     * and errors. Callers use the boolean from start(handler, -1, -1) to choose between RECORDING
     * and a CannotOpenAudio error.
     */
    private boolean startAudioCapture() {
        if (audioRecorder == null) {
            audioRecorder = audioRecorderFactory.getSession();
            audioRecorder.setListener(this);
        }
        return audioRecorder.start(handler, -1, -1);
    }

    public String buildServiceUrl(ServiceInfo info) {
        String data = serviceData.toQueryString(settingsStore.getUserId());
        if (info.getServiceMode() != 1) {
            return null;
        }
        String url = info.getWebToUrl();
        if (url == null) {
            if (info.isWebToQuery()) {
                return "?" + data;
            } else {
                return null;
            }
        } else {
            url = encodeUrl(info.getWebToUrl());
        }

        if (info.isWebToQuery()) {
            url = appendQuery(url, data);
        }
        return url;
    }

    /**
     * Several internal steps share one public state, so listeners see a single RECORDING span
     * across the acceptance callbacks. INITIALIZING (prepare without start) falls through to
     * STOPPED, so prepare() alone never fires onChangeState.
     */
    LanleBexState toPublicState(InternalState state) {
        switch (state) {
        case INTERNAL_STATE_RECORDING:
        case INTERNAL_STATE_CALLBACING_CAN_ACCEPT:
        case INTERNAL_STATE_CALLBACING_ON_ACCEPT:
            return LanleBexState.STATE_RECORDING;
        case INTERNAL_STATE_STARTED_INITIALIZING:
            return LanleBexState.STATE_INITIALIZING;
        case INTERNAL_STATE_FETCHING:
            return LanleBexState.STATE_FETCHING;
        }

        return LanleBexState.STATE_STOPPED;
    }

    /* Processor.ResultListener */

    @Override
    public void onProgress(float level) {
        // Only keeps the latest level for polling; no listener is told.
        if (audioInputLevel != level) {
            audioInputLevel = level;
        }
    }

    /* ServiceInfoLoader.ServiceInfoListener */

    @Override
    public void onResult(ServiceInfoLoader loader, String json) {
        // The fetcher reference is cleared first so that a later stop() does not cancel a finished
        // loader. The state becomes STOPPED before any listener call, so the listener sees STOPPED
        // when it learns the outcome.
        serviceFetcher = null;

        if (internalState != InternalState.INTERNAL_STATE_FETCHING) {
            return;
        }

        ServiceInfo info = serviceInfoCache.find(formatCode, serviceId);

        setInternalState(InternalState.INTERNAL_STATE_STOPPED);

        // The checks run in order: missing entry, inactive service, mode other than 1. Only an
        // entry that passes all three reaches onEndFetching.
        if (info == null) {
            listener.onErrorFetching(formatType, serviceId, new LanleBexErrorNoService("No service:"
                    + serviceId));
            return;
        }

        if (!info.isActive()) {
            listener.onErrorFetching(formatType, serviceId, new LanleBexErrorServiceNotAvailable(
                    "Service is not available:" + serviceId));
            return;
        }
        if (info.getServiceMode() != 1) {
            listener.onErrorFetching(formatType, serviceId,
                    new LanleBexErrorInvalidServiceInfoParameter("Service Info is invalid:"
                            + serviceId));
            return;
        }

        // The URL may still be null when the entry has no web URL and no query flag.
        listener.onEndFetching(formatType, serviceId, buildServiceUrl(info), info.getServiceName());
    }

    /**
     * Connect failures map to CannotConnectToServer, parse failures to InvalidData and anything
     * else to InternalError. The state becomes STOPPED, whatever it was, before the error is
     * reported.
     */
    @Override
    public void onError(ServiceInfoLoader loader, ServiceInfoLoader.ServiceInfoException e) {
        LanleBexError error;
        if (e instanceof ServiceInfoLoader.ServiceInfoConnectException) {
            error = new LanleBexErrorCannotConnectToServer(e.getMessage(), e);
        } else if (e instanceof ServiceInfoLoader.ServiceInfoParseException) {
            error = new LanleBexErrorInvalidData(e.getMessage(), e);
        } else {
            error = new LanleBexErrorInternalError(e.getMessage(), e);
        }

        setInternalState(InternalState.INTERNAL_STATE_STOPPED);
        listener.onErrorFetching(formatType, serviceId, error);
    }

    /* ServiceInfoRequest.UpdateListener */
    @Override
    public void onUpdated(ServiceInfoRequest initializer) {
        // The manual request only notifies the listener and leaves the state alone. For the
        // start-up update, INITIALIZING from prepare() returns to STOPPED, while a pending start
        // begins recording. In any other state, such as after stop(), nothing changes.
        if (initializer == manualUpdateTask) {
            manualUpdateTask = null;
            listener.onEndUpdateServiceInfoManually();
            return;
        }

        this.initializer = null;
        switch (internalState) {
        case INTERNAL_STATE_INITIALIZING:
            setInternalState(InternalState.INTERNAL_STATE_STOPPED);
            return;

        case INTERNAL_STATE_STARTED_INITIALIZING:
            if (!startAudioCapture()) {
                setInternalState(InternalState.INTERNAL_STATE_STOPPED);
                listener.onErrorAudio(new LanleBexErrorCannotOpenAudio("Can't open Audio"));
                return;
            }
            setInternalState(InternalState.INTERNAL_STATE_RECORDING);
            break;

        default:
            break;
        }
    }

    /**
     * Errors map as in onError(loader), and manual failures go to
     * onErrorUpdateServiceInfoManually. For the start-up update, only a pending start acts on the
     * failure, using whatever list is already cached.
     */
    @Override
    public void onUpdateError(ServiceInfoRequest initializer, Throwable t) {
        LanleBexError error;
        if (t instanceof ServiceInfoLoader.ServiceInfoConnectException) {
            error = new LanleBexErrorCannotConnectToServer(t.getMessage(), t);
        } else if (t instanceof ServiceInfoLoader.ServiceInfoParseException) {
            error = new LanleBexErrorInvalidData(t.getMessage(), t);
        } else {
            error = new LanleBexErrorInternalError(t.getMessage(), t);
        }

        if (initializer == manualUpdateTask) {
            manualUpdateTask = null;
            listener.onErrorUpdateServiceInfoManually(error);
            return;
        }

        this.initializer = null;

        switch (internalState) {
        case INTERNAL_STATE_STARTED_INITIALIZING:
            // 更新に失敗しても録音を開始する
            if (startAudioCapture()) {
                setInternalState(InternalState.INTERNAL_STATE_RECORDING);
            } else {
                setInternalState(InternalState.INTERNAL_STATE_STOPPED);
                listener.onErrorAudio(new LanleBexErrorCannotOpenAudio("Can't open Audio"));
            }
            break;

        default:
            break;
        }
    }

    /**
     * After login, startLookup checks for a running service-info update. If one is running,
     * onUpdated or onUpdateError continues from here. Otherwise a pending start begins recording,
     * and any other state, including INITIALIZING from prepare(), ends in STOPPED.
     */
    @Override
    public void onLoginSuccess(Session userAuth) {
        /* AuthCallback */

        if (startLookup()) {
            return;
        }

        InternalState newState = InternalState.INTERNAL_STATE_STOPPED;
        switch (internalState) {
        default:
            break;

        case INTERNAL_STATE_STARTED_INITIALIZING:
            if (startAudioCapture()) {
                newState = InternalState.INTERNAL_STATE_RECORDING;
            } else {
                // The state is set before the error so the listener already sees STOPPED when it
                // is told.
                setInternalState(newState);
                listener.onErrorAudio(new LanleBexErrorCannotOpenAudio("Can't open Audio"));
                return;
            }
            break;
        }

        setInternalState(newState);
    }

    /**
     * The state is read before it is reset because only a login begun by start() reports
     * onFailToInitialize; a failed prepare() returns silently to STOPPED. ParseException2 maps to
     * InvalidData, and any other session error maps to CannotConnectToServer.
     */
    @Override
    public void onLoginError(Session userAuth, Session.SessionException exception) {
        InternalState state = internalState;
        setInternalState(InternalState.INTERNAL_STATE_STOPPED);

        if (state == InternalState.INTERNAL_STATE_STARTED_INITIALIZING) {
            LanleBexError error;
            if (exception instanceof Session.ParseException2) {
                error = new LanleBexErrorInvalidData(exception.getMessage(),
                        exception);
            } else {
                error = new LanleBexErrorCannotConnectToServer(
                        exception.getMessage(), exception);
            }

            listener.onFailToInitialize(error);
        }
    }

    /* Processor.ResultListener */

    @Override
    public void onError(Processor.ProcessException exception) {
        // Recorder errors count only while RECORDING; during the acceptance callbacks and the
        // fetch the recorder has already been dropped.
        if (internalState == InternalState.INTERNAL_STATE_RECORDING) {
            setInternalState(InternalState.INTERNAL_STATE_STOPPED);
            listener.onErrorAudio(new LanleBexErrorUnknown(exception.getMessage(), exception));
        }
    }

    /**
     * The frame is stored first because buildServiceUrl and the fetch query read serviceData. The
     * recorder is cancelled and dropped, so detection stops after one code and the next start()
     * creates a new recorder.
     */
    @Override
    public void onFrame(MatchingData data) {
        if (internalState != InternalState.INTERNAL_STATE_RECORDING) {
            return;
        }

        serviceData = data;
        formatCode = serviceData.getType();
        formatType = toFormatType(formatCode);
        serviceId = serviceData.getId();
        audioRecorder.cancel();

        audioRecorder = null;

        // CALLBACING_CAN_ACCEPT still maps to public RECORDING, so no onChangeState fires here.
        // The value marks that a callback is under way, so a stop() made inside it can be detected
        // below.
        setInternalState(InternalState.INTERNAL_STATE_CALLBACING_CAN_ACCEPT);

        boolean canAccept = listener.canAcceptService(formatType, serviceId);
        // コールバック中に状態が変わった場合(stop呼び出しなど)は中断する
        if (internalState != InternalState.INTERNAL_STATE_CALLBACING_CAN_ACCEPT) {
            return;
        }

        // With NoOpListener this branch is always taken, since its canAcceptService returns false.
        if (!canAccept) {
            setInternalState(InternalState.INTERNAL_STATE_STOPPED);
            listener.onNotAcceptService(formatType, serviceId);
            return;
        }

        // Acceptance is asked before the format check, so the listener may accept
        // LANLEBEX_FORMAT_TYPE_UNKNOWN and then receive UnsupportedFormat. For example, code 1
        // maps to UNKNOWN and is not among 0, 3, 4 and 5.
        if (!isSupportedFormat(formatCode)) {
            setInternalState(InternalState.INTERNAL_STATE_STOPPED);
            listener.onErrorFetching(formatType, serviceId, new LanleBexErrorUnsupportedFormat(
                    "Unsupported format " + formatCode));
            return;
        }

        this.setInternalState(InternalState.INTERNAL_STATE_CALLBACING_ON_ACCEPT);
        listener.onAcceptService(formatType, serviceId);
        // As after canAcceptService, a stop() inside onAcceptService changes the state and ends
        // the work here.
        if (internalState != InternalState.INTERNAL_STATE_CALLBACING_ON_ACCEPT) {
            return;
        }
        
        // A cached entry without the always-get flag is answered at once, with no network call. A
        // missing entry, or one that must always be refreshed, falls through to the loader.
        ServiceInfo info = serviceInfoCache.find(formatCode, serviceId);
        if (info != null) {
            if (!info.isAlwaysGetInfo()) {
                setInternalState(InternalState.INTERNAL_STATE_STOPPED);
                listener.onEndFetching(formatType, serviceId, buildServiceUrl(info),
                        info.getServiceName());
                return;
            }

            serviceInfoCache.update(formatCode, serviceId);
        }

        // FETCHING is set before the loader starts, so onResult, which ignores results in any
        // other state, accepts its answer.
        setInternalState(InternalState.INTERNAL_STATE_FETCHING);
        serviceFetcher = serviceFetcherFactory.createLoader(context);
        serviceFetcher.setToken(settings.getServiceToken());
        serviceFetcher.setServiceList(serviceInfoCache);
        serviceFetcher.setListener(this);
        serviceFetcher.setSstId(settingsStore.getUserId());
        // The same query string that buildServiceUrl appends is sent with the request.
        serviceFetcher.load(handler, formatCode, serviceId,
                serviceData.toQueryString(settingsStore.getUserId()), false, null);
    }

    /**
     * 設定済みかどうかをチェックします.<br/>
     * 
     * @return 設定済みの場合はtrueを返却
     */
    boolean isConfigured() {
        return settingsStore.isLoggedIn();
    }

    /**
     * Must agree with toFormatType: the supported codes are exactly those with a named format
     * type.
     */
    protected boolean isSupportedFormat(int formatCode) {
        switch (formatCode) {
        case 0:
        case 3:
        case 4:
        case 5:
            return true;

        default:
            return false;
        }
    }

    /**
     * Unlisted codes, such as 1 or 2, become UNKNOWN.
     */
    protected LanleBexFormatType toFormatType(int formatCode) {
        switch (formatCode) {
        case 0:
            return LanleBexFormatType.LANLEBEX_FORMAT_TYPE_MINIS;

        case 3:
            return LanleBexFormatType.LANLEBEX_FORMAT_TYPE_PRO;

        case 4:
            return LanleBexFormatType.LANLEBEX_FORMAT_TYPE_MINIS_POINT;
        case 5:
            return LanleBexFormatType.LANLEBEX_FORMAT_TYPE_NANO;
        }

        return LanleBexFormatType.LANLEBEX_FORMAT_TYPE_UNKNOWN;
    }

    /**
     * 状態を変更します.<br/>
     * publicStateが実際に変更された場合のみリスナを呼びます。<br/>
     * internalStateへの直接のセットはこのメソッドを通じて行ってください。<br/>
     * 
     * @param state
     *            新しい状態
     */
    void setInternalState(InternalState state) {
        LanleBexState newPublicState;
        LanleBexState oldState = publicState;

        // internalState changes even when the public state does not. For example, RECORDING to
        // CALLBACING_CAN_ACCEPT keeps public RECORDING and fires nothing.
        internalState = state;
        newPublicState = toPublicState(state);
        publicState = newPublicState;
        if (newPublicState != oldState) {
            // The finally clears the flag even if the listener throws, so start() and stop() are
            // not left ignored.
            try {
                dispatchingState = true;
                listener.onChangeState(newPublicState);
            } finally {
                dispatchingState = false;
            }
        }
    }

    /**
     * サービス情報の更新処理を開始します.<br/>
     * 
     * このメソッドはsetInternalStateは行いません。 小まめに呼び出し状態もセットしてください。
     * 
     * @return 更新を開始できた場合はtrue
     */
    boolean startLookup() {
        // Returns true while an update is running; in that case onUpdated or onUpdateError
        // sends the state on. Returns false and clears the reference when the update is not
        // running.
        if (initializer == null) {
            // An existing request is reused, and its token, list, user id and listener are set
            // again on each call.
            initializer = taskFactory.create(context);
        }

        initializer.setToken(settings.getUpdateToken());
        initializer.setServiceList(serviceInfoCache);
        initializer.setSstId(settingsStore.getUserId());
        initializer.setListener(this);
        // This method never starts the request itself; whether it is running depends on the object
        // the factory returned.
        if (!initializer.isRunning()) {
            initializer = null;
            return false;
        }
        return true;
    }

    /*
     * API
     */

    @Override
    public boolean canDeleteAllSettings() {
        // Deletion is allowed only in the states with no recording, fetch or pending start.
        return (internalState == InternalState.INTERNAL_STATE_STOPPED || internalState == InternalState.INTERNAL_STATE_INITIALIZING);
    }

    @Override
    public boolean canDeleteServiceInfoCaches() {
        return (internalState == InternalState.INTERNAL_STATE_STOPPED || internalState == InternalState.INTERNAL_STATE_INITIALIZING);
    }

    @Override
    public boolean canUpdateServiceInfoManually() {
        // Requires a login, a fully stopped manager (INITIALIZING is refused here) and no manual
        // update already running.
        if (!isConfigured()) {
            return false;
        }
        if (internalState != InternalState.INTERNAL_STATE_STOPPED) {
            return false;
        }
        if (manualUpdateTask != null) {
            return false;
        }

        return true;
    }

    @Override
    public void cancelUpdateServiceInfoManually() {
        // Does nothing when no manual update is running.
        ServiceInfoRequest task = manualUpdateTask;
        if (task != null) {
            task.cancel();
            manualUpdateTask = null;
        }
    }

    @Override
    public boolean deleteAllSettings() {
        if (internalState != InternalState.INTERNAL_STATE_STOPPED
                && internalState != InternalState.INTERNAL_STATE_INITIALIZING) {
            return false;
        }
        
        // The logout comes first, then the cache is cleared and any login in progress is
        // cancelled. Both update requests are then cancelled and detached, so their callbacks no
        // longer reach this manager. The state itself is left unchanged.
        settingsStore.logout();
        serviceInfoCache.clear();
        settingsStore.cancel();

        ServiceInfoRequest task = initializer;

        if (task != null) {
            task.cancel();
            task.setListener((ServiceInfoRequest.UpdateListener) null);
            initializer = null;
        }

        task = manualUpdateTask;
        if (task != null) {
            task.cancel();
            task.setListener((ServiceInfoRequest.UpdateListener) null);
            manualUpdateTask = null;
        }

        return true;
    }

    @Override
    public boolean deleteServiceInfoCaches() {
        if (internalState != InternalState.INTERNAL_STATE_STOPPED
                && internalState != InternalState.INTERNAL_STATE_INITIALIZING) {
            return false;
        }
        serviceInfoCache.clear();
        return true;
    }

    @Override
    public float getAudioInputLevel() {
        // Returns the last level stored by onProgress.
        return audioInputLevel;
    }

    @Override
    public LanleBexManagerListener getListener() {
        return listener;
    }

    @Override
    public LanleBexState getState() {
        return publicState;
    }

    @Override
    public String getVersion() {
        return "1.3.2";
    }

    /**
     * Acts only from STOPPED. Without a login, a login starts and the state becomes INITIALIZING,
     * which still reads as STOPPED publicly. With a login, only an update check runs, and the
     * state does not change.
     */
    @Override
    public void prepare() {
        if (internalState != InternalState.INTERNAL_STATE_STOPPED) {
            return;
        }

        if (beginInitialize()) {
            setInternalState(InternalState.INTERNAL_STATE_INITIALIZING);
        } else {
            startLookup();
        }
    }

    /**
     * Keeps the listener non-null, so every call site invokes it directly.
     */
    @Override
    public void setListener(LanleBexManagerListener newListener) {
        if (newListener != null) {
            listener = newListener;
        } else {
            listener = new NoOpListener();
        }
    }

    /**
     * From STOPPED without a login, recording waits for the login and update callbacks. With a
     * login, the update check and recording start together, and recording does not wait for the
     * update's outcome. From INITIALIZING, the running prepare() is taken over so that its
     * completion begins recording. Any other state returns false.
     */
    @Override
    public boolean start() {
        // onChangeState通知中の呼び出しは無視する
        if (dispatchingState) {
            return false;
        }

        InternalState nextState;
        switch (internalState) {
        default:
            return false;

        case INTERNAL_STATE_STOPPED:
            if (beginInitialize()) {
                nextState = InternalState.INTERNAL_STATE_STARTED_INITIALIZING;
            } else {
                startLookup();
                if (!startAudioCapture()) {
                    // Coming from STOPPED, this fires no onChangeState because the public state
                    // stays STOPPED.
                    setInternalState(InternalState.INTERNAL_STATE_STOPPED);
                    return false;
                }

                nextState = InternalState.INTERNAL_STATE_RECORDING;
            }
            break;

        case INTERNAL_STATE_INITIALIZING:
            nextState = InternalState.INTERNAL_STATE_STARTED_INITIALIZING;
            break;
        }
        setInternalState(nextState);
        return true;
    }

    /**
     * INITIALIZING is left alone so that prepare() can finish. Recording states cancel and detach
     * the recorder, and FETCHING cancels and detaches the loader. STARTED_INITIALIZING simply
     * becomes STOPPED, so the login or update still running later sees STOPPED and does not begin
     * recording.
     */
    @Override
    public void stop() {
        // onChangeState通知中の呼び出しは無視する
        if (dispatchingState) {
            return;
        }

        InternalState nextState;
        switch (internalState) {
        default:
        case INTERNAL_STATE_INITIALIZING:
            return;

        case INTERNAL_STATE_RECORDING:
        case INTERNAL_STATE_CALLBACING_CAN_ACCEPT:
        case INTERNAL_STATE_CALLBACING_ON_ACCEPT:
            if (audioRecorder != null) {
                audioRecorder.cancel();
                audioRecorder.setListener(null);
                audioRecorder = null;
            }
            break;

        case INTERNAL_STATE_FETCHING:
            if (serviceFetcher != null) {
                serviceFetcher.cancel();
                serviceFetcher.setListener(null);
                serviceFetcher = null;
            }
            break;

        case INTERNAL_STATE_STOPPED:
        case INTERNAL_STATE_STARTED_INITIALIZING:
            break;
        }

        nextState = InternalState.INTERNAL_STATE_STOPPED;
        setInternalState(nextState);
    }

    /**
     * Unlike startLookup, this starts its request on the handler. Completion arrives in onUpdated
     * or onUpdateError, which recognise it by identity with manualUpdateTask.
     */
    @Override
    public boolean updateServiceInfoManually() {
        if (!canUpdateServiceInfoManually()) {
            return false;
        }

        manualUpdateTask = taskFactory.create(context);
        manualUpdateTask.setToken(settings.getUpdateToken());
        manualUpdateTask.setSstId(settingsStore.getUserId());
        manualUpdateTask.setServiceList(serviceInfoCache);
        manualUpdateTask.setListener(this);
        manualUpdateTask.start(handler);
        return true;
    }

    /** Noop(何もしない)リスナーです。 */
    private static class NoOpListener implements LanleBexManagerListener {

        /**
         * Because canAcceptService returns false, any detected code ends in onNotAcceptService
         * when no listener is set. All other calls are ignored.
         */
        @Override
        public boolean canAcceptService(LanleBexFormatType formatType, int serviceId) {
            return false;
        }

        @Override
        public void onAcceptService(LanleBexFormatType type, int serviceId) {
        }

        @Override
        public void onNotAcceptService(LanleBexFormatType type, int serviceCode) {
        }

        @Override
        public void onEndFetching(LanleBexFormatType type, int serviceId, String url, String name) {
            return ;
        }

        @Override
        public void onErrorAudio(LanleBexError error) {
            return ;
        }

        @Override
        public void onErrorFetching(LanleBexFormatType formatType, int serviceId, LanleBexError error) {
            return ;
        }

        @Override
        public void onFailToInitialize(LanleBexError error) {
            return ;
        }

        @Override
        public void onErrorUpdateServiceInfoManually(LanleBexError error) {
            return ;
        }

        @Override
        public void onEndUpdateServiceInfoManually() {
            return ;
        }

        @Override
        public void onChangeState(LanleBexState state) {
            return ;
        }
    }

    /**
     * Seven steps that toPublicState folds into four public states. In this class it is assigned
     * only in the constructor and in setInternalState.
     */
    enum InternalState {
        INTERNAL_STATE_STOPPED, // 停止中
        INTERNAL_STATE_INITIALIZING, // 初期化のみ中
        INTERNAL_STATE_STARTED_INITIALIZING, // 開始を指示されてから, 初期化完了待ち
        INTERNAL_STATE_RECORDING, // 録音中
        INTERNAL_STATE_CALLBACING_CAN_ACCEPT, // canAcceptService中
        INTERNAL_STATE_CALLBACING_ON_ACCEPT, // onAcceptService中
        INTERNAL_STATE_FETCHING, // サービス情報取得中
    }
}
