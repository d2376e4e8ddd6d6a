package jp.lanlebex;

import android.content.Context;

/**
 * 共有の{@link LanleBexManager}を提供するファクトリークラス.
 */
public abstract class LanleBexManagerFactory {
    /**
     * Lazily created singleton. The null check and assignment are not synchronized, so calls are
     * expected on a single thread.
     */
    static LanleBexManager sharedManager;

    /**
     * 共有の{@link LanleBexManager} を返します.
     * 初回の呼び出し時に生成します。
     *
     * @param context アプリケーションコンテキスト
     * @return {@link LanleBexManager} を返します
     */
    public static LanleBexManager getSharedManager(Context context) {
        // Only the first call's context is used; later calls return the same instance whatever
        // context they pass.
        if (sharedManager == null) {
            sharedManager = new DefaultLanleBexManager(context);
        }
        return sharedManager;
    }
}
