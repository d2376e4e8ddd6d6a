/*
 * Contract for a service-information request that is started on a Handler, cancelled and polled
 * with isRunning. It reports through UpdateListener's success or error callback.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.os.Handler;

/**
 * サービス情報を通信する
 * 
 *
 */
public interface ServiceInfoRequest {
    interface UpdateListener {
        void onUpdated(ServiceInfoRequest request);

        void onUpdateError(ServiceInfoRequest request, Throwable e);
    }

    boolean isRunning();

    void start(Handler handler);

    void setSstId(long sstId);

    void cancel();

    void setListener(UpdateListener listener);

    void setServiceList(ServiceInfoList serviceList);

    void setToken(String token);
}
