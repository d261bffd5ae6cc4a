package com.vellevo.ggmobile.guice;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.vellevo.ggmobile.VellevoConfig;

/**
 * Builds the VellevoConfig handed to @Config injection points. It uses the Application, because
 * static injection runs when the injector is created, before any Activity exists.
 */
public class VellevoConfigProvider implements Provider<VellevoConfig> {

    @Inject
    private Application application;

    @Override
    public VellevoConfig get() {
        return new VellevoConfig(application);
    }
}
