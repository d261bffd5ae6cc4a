/*
 * Keeps the app's per-user state on the device. The login and push registration ID go into an
 * encrypted SecurePreferences store, and the rate-us counter, billing lock, saved offline lesson
 * and flush flag go into plain SharedPreferences. Both stores are named after the Java package.
 * Shop link, referral link and user agent live only in instance fields. The offer flags and the
 * full-lesson flag are static, so every instance sees the same value and all are lost when the
 * process ends. Each write goes through commit(), which saves synchronously before returning.
 */
package com.vellevo.ggmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.lesson.LessonSaveHelper;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.service.ServiceLock;
import com.vellevo.ggmobile.utils.SecurePreferences;
import com.vellevo.ggmobile.utils.When;

import org.apache.commons.lang.NullArgumentException;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class VellevoSettings {

    private static final String FLUSH_KEY = "FLUSH_FLAG";
    private final SharedPreferences sharedPreferences;
    private final SecurePreferences securePreferences;
    private String userAgent;
    private final Context context;
    private String shopLink;
    private String referralLink;
    /**
     * Static, so a value set through one context's instance is seen through every other instance.
     */
    private static boolean mUserHasAnActiveOffer;
    /**
     * Number of isShowRateUsDialog calls that must pass before the dialog is first offered.
     */
    private static final int RATE_US_SHOW_DIALOG_COUNT = 9;

    /**
     * Keys take the Java package as prefix, e.g. KEY_LOGIN is "com.vellevo.ggmobile.user.Login".
     * Moving this class to another package changes every key, and earlier saved values are no
     * longer found.
     */
    private static final String PREFERENCE_TARGET = getPackageName()
            + ".preference-app";
    private static final String PREFERENCE_SECURE = getPackageName()
            + ".preference-additional";

    private static final String KEY_LOGIN = getPackageName() + ".user.Login";

    private static final String KEY_RATE_THIS_APP_COUNTER = getPackageName() + ".reate.COUNTER";
    private static final String KEY_RATE_DONT_SHOW = getPackageName() + ".reate.DONT_SHOW";

    private static final String KEY_IAB_SERVICE_LOCK = getPackageName() + ".service.SERVICE_LOCK";
    private static final String KEY_GCM_REGISTRATION_ID = getPackageName() + ".gcm.REG_ID";
    private static final String KEY_GCM_APP_VERSION = getPackageName() + ".gcm.APP_VERSION";
    private static final String KEY_OFFLINE_MODE = getPackageName() + ".offline.mode.FLAG";

    private static final String KEY_LESSON = getPackageName() + ".offline.LESSON";
    private static final String KEY_LESSON_TYPE_INDEX = getPackageName() + ".offline.LESSON_TYPE_INDEX";
    private static final String KEY_LESSON_ANSWERS_JSON = getPackageName() + ".offline.LESSON_ANSWERS_JSON";
    private static final String KEY_LESSON_ANSWERS_POST_URL = getPackageName() + ".offline.LESSON_ANSWERS_POST_URL";

    private static boolean mUserSawOfferPopUp = false;

    private static boolean fullLessonResponse = false;

    @Inject
    public VellevoSettings(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PREFERENCE_TARGET, Context.MODE_PRIVATE);
        // Both stores are opened here, so each instance reads and writes the same two files under
        // the names PREFERENCE_TARGET and PREFERENCE_SECURE.
        this.securePreferences = new SecurePreferences(context, PREFERENCE_SECURE, "android_id" + PackageInvisible.SALT, true);
    }

    /**
     * A null login is rejected with an exception rather than stored; otherwise the object is saved
     * as JSON, replacing any earlier login.
     */
    public synchronized void setLogin(Login login) {
        if (When.isNull(login)) {
            throw new NullArgumentException("The Login object must not be null");
        }
        securePreferences.put(KEY_LOGIN, GSONUtils.toJson(login));
    }

    /**
     * Returns null when no login has been saved. Synchronized with setLogin, so a read never runs
     * while a save through this instance is in progress.
     */
    public synchronized Login getLogin() {
        String login = securePreferences.getString(KEY_LOGIN);
        return (When.notNull(login) ? GSONUtils.fromJson(login,
                Login.class) : null);
    }

    /**
     * Besides the login, this deletes the cached lesson files and the saved home and previous
     * lesson progress, so the next account does not start from this user's lessons.
     */
    public void clearLogin() {
        if (securePreferences.containsKey(KEY_LOGIN)) {
            securePreferences.removeValue(KEY_LOGIN);
        }

        // Clear all lessons cache
        LessonSaveHelper.clearLessonsDirectory(getContext());

        // Clear all progress saved
        LessonSaver.clearHomeLesson(getContext());
        LessonSaver.clearPreviousLesson(getContext());
    }

    public String getUserAgent() {
        if (When.isNull(userAgent)) {
            // Built once and cached. Every ")" in the system agent gets app name, version and
            // package, e.g. "(Linux; Android 9)" becomes "(Linux; Android 9; <app> 7.1.7-gg360cn;
            // com.vellevo.ggmobile)".
            userAgent = System.getProperty("http.agent");
            try {
                PackageInfo pInfo = getContext().getPackageManager()
                        .getPackageInfo(getContext().getPackageName(), 0);

                String appName = getContext().getString(R.string.app_name);
                // The cedilla letter is swapped for a plain "c", which keeps the app name plain
                // ASCII inside the header.
                appName = appName.replace("\u00e7", "c");

                userAgent = userAgent.replace(")", "; "
                        + appName + " "
                        + pInfo.versionName + "; "
                        + getContext().getPackageName() + ")");
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return userAgent;
    }

    /**
     * The counter rises on every call while the dialog is allowed, and the check uses the value
     * from before the increment. From 0 on a fresh install, calls one to nine see 0 to 8 and
     * return false, and the tenth sees 9 and returns true. Every later call also returns true
     * until dontShowRateUsDialog or showRateUsDialogNextTime is called.
     */
    public boolean isShowRateUsDialog() {
        boolean showDialog = isCanShowRateUsDialog();
        if (showDialog) {
            Integer rateUsCounter = sharedPreferences.getInt(KEY_RATE_THIS_APP_COUNTER, 0);
            if (rateUsCounter >= RATE_US_SHOW_DIALOG_COUNT) {
                showDialog = true;
            } else {
                showDialog = false;
            }
            rateUsCounter++;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(KEY_RATE_THIS_APP_COUNTER, rateUsCounter);
            editor.commit();
        }
        return showDialog;
    }

    private boolean isCanShowRateUsDialog() {
        // Defaults to true, so the dialog stays allowed until the user opts out.
        return sharedPreferences.getBoolean(KEY_RATE_DONT_SHOW, true);
    }

    public void dontShowRateUsDialog() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_RATE_DONT_SHOW, false);
        editor.commit();
    }

    public void showRateUsDialogNextTime() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Resetting to 0 means another nine calls must pass before the dialog is offered again.
        editor.putInt(KEY_RATE_THIS_APP_COUNTER, 0);
        editor.commit();
    }

    public void setIabLock(ServiceLock lock) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_IAB_SERVICE_LOCK, lock.name());
        editor.commit();
    }

    public ServiceLock getIabLock() {
        // Defaults to NONE when nothing is stored. A stored name that no longer matches a
        // ServiceLock constant makes valueOf throw IllegalArgumentException.
        String lock = sharedPreferences.getString(KEY_IAB_SERVICE_LOCK, ServiceLock.NONE.name());
        return ServiceLock.valueOf(lock);
    }

    /**
     * The answers JSON, post URL, lesson JSON and type index make up the saved offline lesson.
     * Their getters return an empty string, or -1 for the index, when nothing has been saved.
     */
    public synchronized void setLessonAnswersJson(String lessonAnswersJson) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LESSON_ANSWERS_JSON, lessonAnswersJson);
        editor.commit();
    }

    public synchronized String getLessonAnswersJson() {
        return sharedPreferences.getString(KEY_LESSON_ANSWERS_JSON, "");
    }

    public synchronized void setLessonAnswersPostUrl(String postUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LESSON_ANSWERS_POST_URL, postUrl);
        editor.commit();
    }

    public synchronized String getLessonAnswersPostUrl() {
        return sharedPreferences.getString(KEY_LESSON_ANSWERS_POST_URL, "");
    }

    public synchronized void setLesson(String lessonJson) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LESSON, lessonJson);
        editor.commit();
    }

    public synchronized String getLessonJson() {
        return sharedPreferences.getString(KEY_LESSON, "");
    }

    public synchronized void setLessonTypeIndex(int pLessonTypeValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The index is stored as a string, and getLessonTypeIndex parses it back.
        editor.putString(KEY_LESSON_TYPE_INDEX, String.valueOf(pLessonTypeValue));
        editor.commit();
    }

    public synchronized int getLessonTypeIndex() {
        return Integer.parseInt(sharedPreferences.getString(KEY_LESSON_TYPE_INDEX, "-1"));
    }

    public void setGcmRegistrationId(String regId) {
        // The app's version code at save time is stored with the ID, so getGcmRegistrationId can
        // tell whether the ID came from an earlier build.
        securePreferences.put(KEY_GCM_REGISTRATION_ID, regId);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_GCM_APP_VERSION, getVersionCode());
        editor.commit();
    }

    public void clearGcmRegistrationId() {
        if (securePreferences.containsKey(KEY_GCM_REGISTRATION_ID)) {
            securePreferences.removeValue(KEY_GCM_REGISTRATION_ID);
        }
        if (sharedPreferences.contains(KEY_GCM_APP_VERSION)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(KEY_GCM_APP_VERSION);
            editor.commit();
        }
    }

    /**
     * Returns null when no ID is stored or when the stored version differs from the running one.
     * For example, an ID saved under version 72 reads as null under 73, so the caller must
     * register again. A missing version defaults to Integer.MIN_VALUE, which differs from the
     * installed build's version code, so it counts as a mismatch.
     */
    public String getGcmRegistrationId() {
        String result = securePreferences.getString(KEY_GCM_REGISTRATION_ID);
        if (When.isNull(result)) {
            result = null;
        } else {
            int registeredVersion = sharedPreferences.getInt(KEY_GCM_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getVersionCode();
            if (registeredVersion != currentVersion) {
                result = null;
            }
        }
        return result;
    }

    public boolean isOfflineMode() {
        return BuildConfig.DEBUG ? false : false;
    }

    public void toggleOfflineMode(boolean pIsOfflineMode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_OFFLINE_MODE, pIsOfflineMode);
        editor.commit();
        Crashlytics.setBool("offline mode", isOfflineMode());
    }

    private int getVersionCode() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // The app looks up its own package, so this lookup is expected to succeed. If it
            // fails, the RuntimeException reaches callers such as setGcmRegistrationId.
            throw new RuntimeException("Could not get package name: " + ex);
        }
    }

    private static final class PackageInvisible {
        private static final String SALT = "YOUR_SALT_HERE";
    }

    public Context getContext() {
        return context;
    }

    public static String getPackageName() {
        // Gives "com.vellevo.ggmobile" for this class, the prefix of every store name and key.
        return VellevoSettings.class.getPackage().getName();
    }

    /**
     * Kept only in memory on this instance, so the link is gone after the context's instance is
     * discarded.
     */
    public void setReferralLink(String referralLink) {
        this.referralLink = referralLink;

    }

    public void setShopLink(String shopLink) {
        this.shopLink = shopLink;
    }

    public String getReferralLink() {
        return this.referralLink;
    }

    public String getShopLink() {
        return this.shopLink;
    }

    public boolean getUserHasAnActiveOffer() {
        return mUserHasAnActiveOffer;
    }

    public void setUserHasAnActiveOffer(boolean pUserHasAnActiveOffer) {
        VellevoSettings.mUserHasAnActiveOffer = pUserHasAnActiveOffer;
    }


    public void setUserSawOfferPopUp(boolean pUserSawOfferPopUp) {
        mUserSawOfferPopUp = pUserSawOfferPopUp;
    }

    public boolean getUserSawOfferPopUp() {
        return mUserSawOfferPopUp;
    }


    public boolean getFullLessonResponse() {
        return fullLessonResponse;
    }

    public void setFullLessonResponse(boolean fullLessonResponse) {
        VellevoSettings.fullLessonResponse = fullLessonResponse;
    }

    public boolean getFlushData() {
        // Persisted flag, false until setFlushData stores true.
        return sharedPreferences.getBoolean(FLUSH_KEY, false);
    }

    public void setFlushData(boolean pFlushData) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLUSH_KEY, pFlushData);
        editor.commit();
    }
}
