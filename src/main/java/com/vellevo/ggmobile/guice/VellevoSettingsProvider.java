package com.vellevo.ggmobile.guice;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.vellevo.ggmobile.VellevoSettings;

/**
 * Builds the VellevoSettings handed to @Settings injection points. It uses the Application, because
 * static injection runs when the injector is created, before any Activity exists.
 */
public class VellevoSettingsProvider implements Provider<VellevoSettings> {

    @Inject
    private Application application;

    @Override
    public VellevoSettings get() {
        return new VellevoSettings(application);
    }
}
