package com.seldezo.androidstudiotemplate;

/**
 * ビルドごとに変わる設定
 */
public class AppConfigAuto {

    /**
     * 溜まったログを送る間隔 (TopActivity.scheduleSendLogEvent)
     */
    public static final TopActivity.SendLogDelayType SENDLOG_SEND_TIMING = TopActivity.SendLogDelayType.NORMAL;
}
