package com.vellevo.ggmobile;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellevo.ggmobile.api.API;

import roboguice.RoboGuice;

/**
 * Process-wide set-up. It runs before any activity, service or receiver, so the shared request
 * queue, the image loader and the icon font are ready even when the process starts for a broadcast.
 */
public class VellevoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection reads annotations at run time; no annotation database is generated at build time.
        RoboGuice.setUseAnnotationDatabases(false);

        API.init(this);

        // The default configuration has both the memory and the disk cache the display options ask for.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Icon drawables of the side menu look their glyphs up in this module.
        Iconify.with(new FontAwesomeModule());
    }
}
