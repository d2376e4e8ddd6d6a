/*
 * Abstract base activity that builds a set of shared services in onCreate and hands them out
 * through getters, so that attached fragments use the same instances. It records whether it sits
 * between onResume and onPause, and forwards both transitions to the request pool. Subclasses
 * supply tab menu visibility, display sizes, the side menu and fragment display.
 */
package com.quanovo.libv2.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;

public abstract class EFBaseActivity extends FragmentActivity {
    private boolean active;
    protected JsonCacheManager mClient;
    protected AppSettingManager mSetting;
    protected HttpImageCacheManager mHICM;
    protected RequestPoolManager mRPM;
    protected UserLoginManager mULM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each service is built from the application context, and the getters return null until
        // this has run.
        mClient = JsonCacheManagerBuilder.build(getApplicationContext());
        mSetting = new AppSettingManager(getApplicationContext());
        mHICM = new HttpImageCacheManager(getApplicationContext(), 3);
        // mClient must be assigned first because it is passed to the request pool here.
        mRPM = RequestPoolManager.getInstance(getApplicationContext(), mClient);
        mULM = UserLoginManager.getInstance(getApplicationContext());
    }

    public void onBack() {}

    /**
     * Returning false means no options menu is shown unless a subclass overrides this.
     */
    public boolean onCreateOptionsMenu(Menu menu) { return false; }

    public abstract void setVisibleTabMenu(boolean s);

    public abstract void setVisibleTabMenuWithAnim(boolean s);

    public abstract int getDisplayWidth();
    public abstract int getDisplayHeight();
    public abstract int getmWidth();
    public abstract int getmHeight();

    public abstract int getFooterHeight();
    public abstract void checkNewStatus();

    public abstract void setTabMenuNew(final String tab, final boolean b);

    public abstract void sideMenuOpen(final View view);

    public abstract void showFragment(final int id);
    public abstract void showFragment(Fragment f);

    @Override
    public void onPause() {
        super.onPause();
        // isActive reports false from here until the next onResume.
        active = false;
        // mRPM was set in onCreate, which always runs before onPause, so the pool is told to pause
        // with each pause of the activity.
        mRPM.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        mRPM.onResume();
    }

    public boolean isActive() { return active; }

    public JsonCacheManager getClient() { return mClient; }
    public AppSettingManager getSetting() { return mSetting; }
    public HttpImageCacheManager getHICM() { return mHICM; }
    public RequestPoolManager getRPM() { return mRPM; }
    public UserLoginManager getULM() { return mULM; }
}
