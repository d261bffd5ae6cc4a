/*
 * Loads three property sets from the app's assets and answers every configuration question from
 * them: server endpoints, shop links, keys and product settings. Most URL getters join getDomain()
 * with a fixed path from UrlPaths, so switching the domain moves all server calls at once. The
 * sets are read in the constructor in the order global, market, product. Any key that is absent,
 * or whose file failed to load, comes back as null unless a getter supplies its own default.
 */
package com.vellevo.ggmobile;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import roboguice.inject.ContextSingleton;

/**
 * RoboGuice keeps one instance per Context, so the asset files are read once for each context
 * rather than on every injection.
 */
@ContextSingleton
public class VellevoConfig {

    private final String TAG = "VellevoConfig";

    /**
     * Each set stays empty until the constructor loads it; the getters never reload.
     */
    private final Properties globalProperties = new Properties();
    private final Properties marketProperties = new Properties();
    private final Properties productProperties = new Properties();

    @Inject
    public VellevoConfig(Context context) {

        // All three loads share one try block, so an IOException on market.properties leaves
        // market and product empty while global stays loaded. The failure is only logged, so
        // construction still succeeds and later getters return null.
        try {
            InputStream global = context.getAssets().open("global.properties");
            globalProperties.load(global);
            global.close();
            InputStream market = context.getAssets().open("market.properties");
            marketProperties.load(market);
            market.close();
            InputStream product = context.getAssets().open("product.properties");
            productProperties.load(product);
            product.close();

        } catch (IOException e) {
            Log.e(TAG, "Failed to load properties", e);
        }
    }

    private static final class UrlPaths {
        public static final String LOGIN = "/m/login.json";
        public static final String ACCOUNT = "/m/2/account.json";
        public static final String STATS = "/m/2/stats.json";
        public static final String BADGES = "/m/3/badges.json";
        public static final String HOME = "/m/home.json";
        public static final String V2_HOME = "/m/2/home.json";
        public static final String PREVIOUS_LESSON = "/m/lessons.json";
        public static final String V2_PREVIOUS_LESSON = "/m/2/lessons.json";
        public static final String REGISTRATION = "/m/registration.json";
        public static final String RECEPTION = "/m/2/reception.json";
        public static final String PUSH = "/m/2/register-push.json";
        public static final String REFERRAL_URL = "/m/2/get-referral-link.json";
        public static final String POST_URL = "/cbin/posttorfmail.cgi";
        public static final String WORKBOOK_GRAMMAR = "/m/2/workbook-grammar.json";
        public static final String WORKBOOK_VOCAB = "/m/2/workbook-vocab.json";
        public static final String GET_PEDAGOGICAL_INTERESTS = "/m/2/get-pedagogical-interests.json";
        public static final String SET_PEDAGOGICAL_INTERESTS = "/m/2/set-pedagogical-interests.json";
        public static final String GET_PORTFOLIO_AND_DIPLOMAS = "/m/3/diplomas.json";

    }

    public String getStatsURL() { return getDomain() + UrlPaths.STATS; }

    public String getLoginURL() { return getDomain() + UrlPaths.LOGIN; }

    public String getAccountURL() { return getDomain() + UrlPaths.ACCOUNT; }

    public String getBadgesURL() { return getDomain() + UrlPaths.BADGES; }

    public String getHomeURL() {
        // An api_version of exactly 2 picks the versioned path, e.g. "<domain>/m/2/home.json"; any
        // other value, including the default 1, keeps "/m/home.json".
        return getDomain() + (apiVersion() == 2 ? UrlPaths.V2_HOME : UrlPaths.HOME);
    }

    public String getPreviousLessonURL() {
        return getDomain() + (apiVersion() == 2 ? UrlPaths.V2_PREVIOUS_LESSON : UrlPaths.PREVIOUS_LESSON);
    }

    public String getRegistrationURL() { return getDomain() + UrlPaths.REGISTRATION; }

    public String getReceptionURL() { return getDomain() + UrlPaths.RECEPTION; }

    public String getRegisterPushURL() { return getDomain() + UrlPaths.PUSH; }

    public String getFeedbackEmail() { return globalProperties.getProperty("feedbackEmails"); }

    // Returns the test domain when the "test" property is true, otherwise the normal one.
    public String getDomain() {
        // The flag check ignores case, so "TRUE" also selects domain_test; a missing flag counts
        // as "false".
        return  "true".equalsIgnoreCase(globalProperties.getProperty("test", "false")) ? globalProperties.getProperty("domain_test") : globalProperties.getProperty("domain");
    }

    public String getGoogleLicenseKey() {
        return productProperties.getProperty("license_key");
    }

    public String getShopUrl() {
        // The market set is chosen by the build's version name, e.g. "7.1.7-gg360cn" has no
        // "SNAPSHOT" and so gets shop_url.
        return (BuildConfig.VERSION_NAME.contains("SNAPSHOT") ? marketProperties.getProperty("shop_url_test") : marketProperties.getProperty("shop_url"));
    }

    public String getTempShopUrl() {
        return productProperties.getProperty("shop_url_tmp");
    }

    public String getStoriesURL() {
        return productProperties.getProperty("stories_url");
    }

    public int apiVersion() {
        // A missing key gives 1; a value that is not an integer makes parseInt throw
        // NumberFormatException on every call that needs the API version.
        return Integer.parseInt(globalProperties.getProperty("api_version", "1"));
    }
    
    public String productFamily() {
    	return productProperties.getProperty("product_family");
    }

    public String getA9LogoFont() {
        return productProperties.getProperty("a9_logo_font_name");
    }

    public String getJsDomain() {
        return productProperties.getProperty("js_domain");
    }

    public String getAmazonSku(String level) {
        // The level must match "basic" or "premium" exactly, case included; any other level gets
        // an empty string rather than null, and a null level throws NullPointerException.
        if (level.equals("basic")) {
            return productProperties.getProperty("SKU_AMAZON_BASIC");
        } else if (level.equals("premium"))
            return productProperties.getProperty("SKU_AMAZON_PREMIUM");
        else return "";
    }

    public String getReferralUrl() {
        return getDomain() + UrlPaths.REFERRAL_URL;
    }

    /**
     * Unlike the other URL getters, this returns only a path with no domain, so the caller must
     * supply the host.
     */
    public String getPostUrl() {return UrlPaths.POST_URL; }

    public String getWorkbookGrammar() {return getDomain() + UrlPaths.WORKBOOK_GRAMMAR; }

    public String getWorkbookVocab() {return getDomain() + UrlPaths.WORKBOOK_VOCAB; }

    public String getApsalarApiKey() {
        // The "dev" flag in the global set decides where the key is read from; getApsalarApiSecret
        // applies the same rule, so key and secret always come from the same set.
        return ("true".equalsIgnoreCase(globalProperties.getProperty("dev", "false")) ? globalProperties.getProperty("APSALAR_API_KEY") : productProperties.getProperty("APSALAR_API_KEY"));
    }

    public String getApsalarApiSecret() {
        return ("true".equalsIgnoreCase(globalProperties.getProperty("dev", "false")) ? globalProperties.getProperty("APSALAR_API_SECRET") : productProperties.getProperty("APSALAR_API_SECRET"));
    }

    public String getPedagogicalInterests() {
        return getDomain() + UrlPaths.GET_PEDAGOGICAL_INTERESTS;
    }

    /**
     * Despite the name, this only builds and returns the endpoint URL; it stores nothing.
     */
    public String setPedagogicalInterests() {
        return getDomain() + UrlPaths.SET_PEDAGOGICAL_INTERESTS;
    }

    public String getPortfolioAndDiploma() {
        return getDomain() + UrlPaths.GET_PORTFOLIO_AND_DIPLOMAS;
    }

}
