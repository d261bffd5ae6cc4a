/*
 * Configures dependency injection for the app. Settings and config are each bound under their own
 * annotation to a provider, and each provider's fields are injected too. Three classes get
 * static-field injection, so their static members are set once the injector is built.
 */
package com.vellevo.ggmobile.guice;

import com.google.inject.AbstractModule;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.billing.IabStarter;
import com.vellevo.ggmobile.push.GcmHandler;

/**
 * The injection module of the Vellevo mobile application using the Guice
 * library.
 * 
 */
public class VellevoGuiceModule extends AbstractModule {
  
  @Override
  protected void configure() {
    
    requestInjection(VellevoSettingsProvider.class);
    bind(VellevoSettings.class).annotatedWith(Settings.class)
                                 .toProvider(VellevoSettingsProvider.class);
    
    requestInjection(VellevoConfigProvider.class);
    bind(VellevoConfig.class).annotatedWith(Config.class)
                              .toProvider(VellevoConfigProvider.class);
    
    // Static injection runs when the injector is created, so these classes' static fields are only
    // usable after that.
    requestStaticInjection(RequestBuilder.class);
    requestStaticInjection(GcmHandler.class);
    requestStaticInjection(IabStarter.class);
  }
}
