/*
 * Builds Volley requests that Gson-decode their reply into a given class. Instances are set up
 * through chained setters and then turned into a GET or POST with buildGET, buildPOST or
 * buildPOSTwithKey. Each of these requires a url and adds the User-Agent header from the injected
 * settings. The static helpers create the app's fixed requests from injected config URLs and the
 * same headers. Because config and settings are static, they must be injected before any helper or
 * build method reads them.
 */
package com.vellevo.ggmobile.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.api.json.MessageResponseJson;
import com.vellevo.ggmobile.guice.Config;
import com.vellevo.ggmobile.guice.Settings;
import com.vellevo.ggmobile.module.Interest;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.ModuleCategory;
import com.vellevo.ggmobile.utils.When;

import java.util.List;

public class RequestBuilder<T> {

    @Inject
    @Config
    private static VellevoConfig config;

    @Inject
    @Settings
    private static VellevoSettings settings;

    /**
     * Target class for Gson parsing; the constructor rejects null, so every built request has one.
     */
    private final Class<? extends T> clss;
    private Response.Listener<T> responseListener;
    private Response.ErrorListener errorListener;
    private String url;
    private byte[] body;

    public RequestBuilder(Class<? extends T> clss) {
        this.clss = clss;
        if (When.isNull(this.clss)) {
            throw new NullPointerException("The clss object must not be null");
        }
    }

    public RequestBuilder<T> setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public RequestBuilder<T> setResponseListener(Response.Listener<T> responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    /**
     * One VolleyListener covers both roles and replaces any listeners set earlier; later setters
     * can still override either role.
     */
    public RequestBuilder<T> setVolleyListener(VolleyListener<T> volleyListener) {
        responseListener = volleyListener;
        errorListener = volleyListener;
        return this;
    }

    public RequestBuilder<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Shared by the public build methods; the url is checked here with When.isUsable, while null
     * listeners pass through unchanged.
     */
    private VolleyGsonRequest<T> build(int method) {
        if (!When.isUsable(url)) {
            throw new IllegalArgumentException("The url for the request must be set");
        }
        return new VolleyGsonRequest<T>(method, url, errorListener, responseListener, clss);
    }

    public VolleyGsonRequest<T> buildGET() {
        VolleyGsonRequest<T> request = build(Request.Method.GET);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        // Adds the app key header only when a login is stored, so a GET without a login goes out
        // with just the user agent.
        if (When.notNull(settings.getLogin())) {
            request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        }
        return request;
    }

    /**
     * A plain POST never carries the app key; buildPOSTwithKey builds on this method and adds the
     * key when a login exists.
     */
    public VolleyGsonRequest<T> buildPOST() {
        VolleyGsonRequest<T> request = build(Request.Method.POST);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        return request;
    }

    public VolleyGsonRequest<T> buildPOSTwithKey() {
        VolleyGsonRequest<T> request = buildPOST();
        if (When.notNull(settings.getLogin())) {
            request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        }
        return request;
    }

    public static VolleyGsonRequest<Lesson> buildHomeRequest(Response.Listener<Lesson> responseListener, Response.ErrorListener errorListener) {
        RequestBuilder<Lesson> builder = new RequestBuilder<Lesson>(Lesson.class);
        builder.setUrl(config.getHomeURL());
        builder.setResponseListener(responseListener);
        builder.setErrorListener(errorListener);
        return builder.buildGET();
    }

    /**
     * Same request as the overload above, but one VolleyListener handles both success and error.
     */
    public static VolleyGsonRequest<Lesson> buildHomeRequest(VolleyListener<Lesson> volleyListener) {
        RequestBuilder<Lesson> builder = new RequestBuilder<Lesson>(Lesson.class);
        builder.setUrl(config.getHomeURL());
        builder.setVolleyListener(volleyListener);
        return builder.buildGET();
    }

    /**
     * Reads a fresh VellevoSettings from the context instead of the injected field, so this path
     * does not touch config or settings.
     */
    public static VolleyGsonRequest<MessageResponseJson> buildLessonAnswersRequest(Context context, String postURL, byte[] body, Response.Listener<MessageResponseJson> responseListener, Response.ErrorListener errorListener) {
        // Unlike the instance builders, this request carries a body, so it uses
        // VolleyGsonRequestWithBody and posts to the caller's postURL rather than a config URL.
        VolleyGsonRequestWithBody<MessageResponseJson> request = new VolleyGsonRequestWithBody<MessageResponseJson>(Request.Method.POST, postURL,
                body, errorListener, responseListener, MessageResponseJson.class);
        VellevoSettings settings = new VellevoSettings(context);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        if (When.notNull(settings.getLogin())) {
            request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        }
        return request;
    }

    @Deprecated
    public static VolleyLessonListRequest buildPreviousLessonsRequest(Response.Listener<List<Lesson>> responseListener, Response.ErrorListener errorListener) {
        VolleyLessonListRequest request = new VolleyLessonListRequest(config.getPreviousLessonURL(), errorListener, responseListener);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        // These list builders read settings.getLogin() without a null check, unlike buildGET, so
        // they require a stored login.
        request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        return request;
    }

    public static VolleyLessonListRequest buildPreviousLessonsRequest(VolleyListener<List<Lesson>> volleyListener) {
        VolleyLessonListRequest request = new VolleyLessonListRequest(config.getPreviousLessonURL(), volleyListener, volleyListener);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        return request;
    }

    public static VolleyLessonListRequest buildPreviousLessonsInfiniteRequest(VolleyListener<List<Lesson>> volleyListener, int maxLessons) {
        // Appends the limit as a query string; for example, maxLessons 20 gives the
        // previous-lessons URL followed by "?max_lessons=20". The base URL must have no query of
        // its own, since '?' is added as is.
        String requestUrl = config.getPreviousLessonURL()+"?max_lessons="+Integer.toString(maxLessons);
        VolleyLessonListRequest request = new VolleyLessonListRequest(requestUrl, volleyListener, volleyListener);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        return request;
    }

    public static VolleyModuleListRequest buildModulesRequest(VolleyListener<List<ModuleCategory>> volleyListener, String url) {
        // The module list URL comes from the caller rather than from config; the same two headers
        // are added as for the lesson lists.
        VolleyModuleListRequest request = new VolleyModuleListRequest(url, volleyListener, volleyListener);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        return request;
    }

    public static VolleyInterestListRequest buildInterestsRequest(VolleyListener<List<Interest>> volleyListener)  {
        // The interest list URL comes from config.getPedagogicalInterests().
        VolleyInterestListRequest request = new VolleyInterestListRequest(config.getPedagogicalInterests(), volleyListener, volleyListener);
        request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
        request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
        return request;
    }
}
