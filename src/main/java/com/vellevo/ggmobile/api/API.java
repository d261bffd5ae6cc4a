/*
 * Holds the process-wide Volley RequestQueue and the string constants shared by the request code.
 * init must run with a Context before getRequestQueue is called, and it builds the queue on an
 * OkHttpStack. RequestBuilder attaches the KEY_USER_AGENT and KEY_APPKEY header names to the
 * requests it creates. isLogedIn classifies a VolleyError, and the nested Keys class only groups
 * string values under its section comments.
 */
package com.vellevo.ggmobile.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonSyntaxException;
import com.vellevo.ggmobile.utils.When;

public final class API {

    /**
     * Standard HTTP header name, which RequestBuilder pairs with the user agent from the settings.
     */
    public static final String KEY_USER_AGENT = "User-Agent";
    /**
     * Custom header name under which RequestBuilder sends the login's app key.
     */
    public static final String KEY_APPKEY = "A9_APP_KEY";

    /**
     * Use only static methods
     */
    private API() {
    }

    /**
     * Shared by every caller and null until init runs; a second init only replaces this reference
     * with a new queue.
     */
    private static RequestQueue requestQueue = null;

    /**
     * Init the API access
     */
    public static void init(Context context) {
        // Volley.newRequestQueue also starts the queue's dispatcher threads, so requests can be
        // added as soon as this returns.
        requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
    }

    public static RequestQueue getRequestQueue() {
        // Fails fast instead of returning null, so a call made before init surfaces here.
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized!");
        }
        return requestQueue;
    }

    /**
     * Reports false only when the error carries no network response and its cause is a
     * JsonSyntaxException thrown by Gson. Every other error counts as logged in, including a
     * timeout with no cause or any reply that has a network response. A null error throws
     * NullPointerException.
     */
    public static boolean isLogedIn(VolleyError error) {
        boolean isLogedIn = true;
        if (When.isNull(error.networkResponse)
            && (error.getCause() instanceof JsonSyntaxException)) {
            isLogedIn = false;
        }
        return isLogedIn;
    }

    /**
     * The private constructor keeps Keys a pure holder of string constants. String matching is
     * case-sensitive, so mixed-case values such as "GeneralProgression" must be kept exactly as
     * written.
     */
    public static class Keys {
        private Keys() {
        }

        // Main keys
        public static final String ERRORS = "errors";

        public static final String STATUS = "status";
        public static final String MESSAGE = "message";

        public static final String TOKEN = "token";

        public static final String EMAIL = "email";
        /**
         * Same value as TOKEN, so these two constants yield the identical string "token" and
         * cannot be told apart by value.
         */
        public static final String PUSH_GCM_ID = "token";
        public static final String PUSH_TYPE = "type";
        public static final String PUSH_ACTIVE = "active";
        public static final String GENDER = "genderstatus";
        public static final String NEW_USER = "new_a9user";

        // For callback
        public static final String DEBUG_STATE = "debug_state";
        public static final String FIRST_NAME = "firstname";
        public static final String LAST_NAME = "lastname";

        public static final String SUBMIT_FORM = "submit-from";
        public static final String HTTP_HOST = "http_host";
        public static final String APP_NAME = "app_name";
        public static final String APP_KEY = "app_key";

        // Create compte redirection
        public static final String COUNTY_CODE = "countrycode";
        public static final String USER_LANG = "userlang";
        public static final String SHOP_LINK = "shoplink";

        public static final String SOCIAL_SIGNUP = "social_signup";

        // Informations
        public static final String HEADER = "header";
        public static final String PAGES = "pages";
        public static final String HTML_HEADER = "html_header";
        public static final String HTML_CONTENT = "html_content";
        public static final String REQUIRED = "required";
        public static final String OPTIONAL = "optional";
        public static final String CORRECTION_URL = "correction_url";

        // Inputs
        public static final String INPUTS = "inputs";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String RESOURCES = "resources";
        public static final String IMAGE_SRC = "src";
        public static final String POST_URL = "post_url";

        //Informations retina format
        public static final String IMAGE_SRC_DOUBLE = "src2x";

        // Stats
        public static final String ST_GENERAL = "general";
        public static final String ST_TOTAL_TIME = "total_time";
        public static final String ST_FIRST_EMAIL = "first_email";
        public static final String ST_LAST_EMAIL = "last_email";
        public static final String ST_CURRENT_ASSID = "currentassiduity";
        public static final String ST_LESSONS_DONE = "lessons_completed";
        public static final String ST_LAST_WEEK = "last_week";
        public static final String ST_LAST_MONTH = "last_month";
        public static final String ST_GENERAL_PROGRESSION = "GeneralProgression";
        public static final String ST_GENERAL_LEVEL = "StringGeneralLevelCurrent";
        public static final String ST_CURRENT_PR_RATE = "participation_rate_current";
        public static final String ST_EMAIL_DONE = "numberemailsdone";
        public static final String ST_TRAINING = "training";
        public static final String ST_ORAL_COMP = "lastoralcomp";
        public static final String ST_LAST_WRITE_COMP = "lastwrittencomp";
        public static final String ST_LAST_GRAMMAR = "lastgrammar";
        public static final String ST_LAST_VOCAB = "lastvocab";
        public static final String ST_PROGRESSION = "progression";

        // Autorisations correction card
        public static final String IMAGE_URL = "image";
        public static final String IMAGE_THUMBNAIL_SRC = "thumbnail_src";
        public static final String IMAGE_THUMBNAIL_SRC_DOUBLE = "thumbnail_src2x";
        public static final String IMAGE_FULL_URL = "imageurl";
        public static final String SENT_DATE = "sent_date";

        //Workbook récupération
        public static final String PEDAGOGICAL_INTEREST_CATEGORIES = "categories";
        /**
         * Several constants in these groups share a value with others: WORKBOOK_MODULE_TITLE and
         * TITLE are both "title", and PEDAGOGICAL_CATEGORY_NAME and PEDAGOGICAL_INTEREST_NAME are
         * both "name". Changing one value does not change its twin.
         */
        public static final String WORKBOOK_CATEGORY = "category";
        public static final String WORKBOOK_MODULES = "modules";
        public static final String WORKBOOK_MODULE_TITLE = "title";
        public static final String WORKBOOK_MODULE_URL = "url";
        public static final String WORKBOOK_MODULE_ID = "idvocabmodule";
        public static final String WORKBOOK_MODULE_HTML = "html";

        //Lesson
        public static final String EMAIL_ADDRESS = "emailaddress";
        public static final String PURCHASE = "purchase";
        public static final String PRODUCT_FAMILY = "product_family";
        public static final String PRODUCT_ID = "product_id";

        //Workbook
        public static final String HAS_VOCABULARY = "has_vocabulary";
        public static final String VOCABULARY_URL = "vocabulary_url";
        public static final String IS_FIRST_LESSON = "is_first_lesson";
        public static final String IS_SUBSCRIPTION = "is_subscription";

        /**
         * The REC_ strings cover a reminder time with its timezone, a vacation start, end and
         * reset, a days group, and one flag name per weekday.
         */
        public static final String REC_TIME = "reminder_time";
        public static final String REC_TIME_ZONE = "reminder_timezone";

        public static final String REC_VACATION_START = "vacation_start";
        public static final String REC_VACATION_END = "vacation_end";

        public static final String REC_VACANTION_RESET = "vacation_reset";
        public static final String REC_DAYS = "days";
        public static final String REC_MONDAY = "deliveronmonday";
        public static final String REC_TUESDAY = "deliverontuesday";
        public static final String REC_WEDNESDAY = "deliveronwednesday";
        public static final String REC_THURSDAY = "deliveronthursday";
        public static final String REC_FRIDAY= "deliveronfriday";
        public static final String REC_SATURDAY = "deliveronsaturday";
        public static final String REC_SUNDAY = "deliveronsunday";



        public static final String PEDAGOGICAL_CATEGORY_ID = "id";
        public static final String PEDAGOGICAL_CATEGORY_NAME = "name";
        public static final String PEDAGOGICAL_CATEGORY_TRANSLATION = "translated_subtitle";
        public static final String PEDAGOGICAL_CATEGORY_SELECTED = "selected";
        public static final String PEDAGOGICAL_CATEGORY_DISPLAY_NAME = "display_name";
        public static final String PEDAGOGICAL_INTEREST_NAME = "name";
        public static final String PEDAGOGICAL_INTEREST_EDITABLE = "editable";
        public static final String PEDAGOGICAL_INTEREST_ISPRO = "ispro";


        /**
         * DIPLOMA_CERTIFICATE_URL and DIPLOMA_PORTFOLIO_URL are both "diploma_pdf_url". The
         * DIPLOMA_ and AC_ constants also repeat "begindate", "enddate" and "description", so one
         * string serves several groups.
         */
        public static final String DIPLOMA_CERTIFICATES = "certificates";
        public static final String DIPLOMA_CERTIFICATE_ID = "idorder";
        public static final String DIPLOMA_CERTIFICATE_BEGIN_DATE = "begindate";
        public static final String DIPLOMA_CERTIFICATE_END_DATE = "enddate";
        public static final String DIPLOMA_CERTIFICATE_DESC = "description";
        public static final String DIPLOMA_CERTIFICATE_URL = "diploma_pdf_url";
        public static final String DIPLOMA_PORTFOLIO = "portfolio";
        public static final String DIPLOMA_PORTFOLIO_URL = "diploma_pdf_url";
        public static final String AC_LAST_NAME = "last_name";
        public static final String AC_FIRST_NAME = "first_name";
        public static final String AC_END_LICENSE = "end_of_license";
        public static final String AC_ACTIVE_ORDER = "active_order";
        public static final String AC_ORDERS = "orders";
        public static final String AC_ISCURRENT = "iscurrent";
        public static final String AC_END_DATE = "enddate";
        public static final String AC_BEGIN_DATE = "begindate";
        public static final String AC_DESCRIPTION = "description";
        public static final String AC_CALCULATED_END_DATE = "calculated_enddate";
        public static final String REFERRAL_LINK = "referral_link";

        //LESSON
        public static final String LESSON_URL = "lesson_url";

        // Caching
        public static final String STATCACHE = "statcache";
        public static final String IS_STORED = "is_stored";

    }

}
