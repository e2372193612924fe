/*
 * Sets up app-wide services when the process starts: Fabric crash reporting with Crashlytics, a
 * call to ImagePicker's clearTempDir, and Calligraphy's default Hebrew font. It then stores the
 * instance in a static field for global access.
 */
package com.ixleto.activity;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.ixleto.R;
import com.ixleto.utils.ImagePicker;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BitulPolisaApplication extends Application {
    private static BitulPolisaApplication _instance = null;

    public BitulPolisaApplication() {
    }

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        ImagePicker.getInstance().clearTempDir(this);
        CalligraphyConfig.initDefault((new CalligraphyConfig.Builder()).setDefaultFontPath("Fonts/Hebrew/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build());
        // Assigned last, so get_instance returns null until onCreate has run.
        _instance = this;
    }

    public static BitulPolisaApplication get_instance() {
        return _instance;
    }

    /**
     * Wraps the base context so Calligraphy can apply the configured font to inflated views.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
}
