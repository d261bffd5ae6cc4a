/*
 * Collects a first name, last name and email for a new account, either typed into the form or
 * taken from a Google or Facebook sign-in, and keeps them in fields before starting registration
 * through the inherited auth process. Typed input must pass the checks in tryToRegister first. The
 * Google and Facebook routes skip those checks, sign the user out of the provider, and call
 * startRegistration directly. attachParams builds the request parameters from those fields and
 * from the social_signup marker rather than from the views. A language spinner is added only when
 * the device language is not a supported one, and its choice, or else the detected language,
 * becomes userlang.
 */
package com.vellevo.ggmobile.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.apsalar.sdk.Apsalar;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.fragment.SelectedLessonFragment;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_sign_up)
public class SignUpActivity extends AuthActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Request code for the Google sign-in screen; onActivityResult only reads a Google result when
     * this code comes back.
     */
    private static final int SIGN_IN_CODE = 9001;
    /**
     * Upper bound in characters for typed names: 250 passes, while 251 shows the too-long error
     * for that field.
     */
    private static final int MAX_NAMES_LENGTH = 250;
    /**
     * Sent as the social_signup parameter: 0 for the typed form, 1 for Google, 2 for Facebook.
     */
    private static final int USER_SOCIALSIGNUP_NONE = 0;
    private static final int USER_SOCIALSIGNUP_GOOGLE = 1;
    private static final int USER_SOCIALSIGNUP_FACEBOOK = 2;

    @InjectView(R.id.sign_up_first_name)
    private EditText firstNameView;
    @InjectView(R.id.sign_up_last_name)
    private EditText lastNameView;
    @InjectView(R.id.sign_up_email)
    private EditText emailView;
    @InjectView(R.id.sign_up_policy)
    private TextView policyView;
    @InjectView(R.id.sign_in_label)
    private TextView mSignInLabel;

    /**
     * These are the values actually submitted, filled either from the edit texts after validation
     * or from the social account.
     */
    private String firstName;
    private String lastName;
    private String eMail;
    @InjectView(R.id.sign_up_google_btn)
    private Button googleButton;
    @InjectView(R.id.sign_up_google_symbol)
    private TextView googleSymbol;
    @InjectView(R.id.sign_up_fb_btn)
    private LoginButton fbButton;
    @InjectView(R.id.sign_up_fb_symbol)
    private TextView fbSymbol;

    /**
     * Facebook lifecycle helper; each lifecycle callback below forwards to it, and activity
     * results pass through it so the login button can finish its session.
     */
    private UiLifecycleHelper uiHelper;


    @InjectView(R.id.sign_up_lang_info)
    private TextView mLangInfoView;
    /**
     * Created only when the language spinner is inserted; it stays null otherwise, and getLangCode
     * then falls back to mDeviceLanguage.
     */
    private Spinner mLangsSpinner;
    /**
     * Default code, replaced by langSpinnerchecker with the first supported language that matches
     * the device.
     */
    private String mDeviceLanguage = "en";


    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to the Google or Facebook value right before those routes start registration.
     */
    private int social_signup = USER_SOCIALSIGNUP_NONE;
    /**
     * Set by a tap on the Facebook button and cleared once used, so that only a user-info fetch
     * following a tap starts registration.
     */
    private boolean fbButtonClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Make the lesson screen show the tutorial popup
        SelectedLessonFragment.putNeedToShowTutorial(this, true);
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        // The "email" field read below depends on the email permission being granted.
        String[] permissions = {"public_profile", "email", "user_birthday"};
        fbButton.setReadPermissions(Arrays.asList(permissions));
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbButtonClick = true;
            }
        });
        fbButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                Log.d(getClass().getSimpleName(), "user ");
                if (user != null && fbButtonClick) {
                    JSONObject userJson = user.getInnerJSONObject();
                    try {
                        // getString throws JSONException when a key is absent; the catch then
                        // skips the rest of the block, so registration does not start.
                        firstName = userJson.getString("first_name");
                        lastName = userJson.getString("last_name");
                        eMail = userJson.getString("email");
                        social_signup = USER_SOCIALSIGNUP_FACEBOOK;
                        fbButtonClick = false;

                        // The Facebook session is closed asynchronously while registration starts
                        // with the copied values.
                        fbLogout();
                        startRegistration();
                    } catch (JSONException e) {
                    }
                }

            }
        });

        //Google init

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this , this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chooser's result comes back to onActivityResult under SIGN_IN_CODE.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, SIGN_IN_CODE);
            }

        });

        // One icon font supplies the glyphs for both provider symbol views.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        googleSymbol.setTypeface(font);
        googleSymbol.setIncludeFontPadding(true);
        fbSymbol.setTypeface(font);
        fbSymbol.setIncludeFontPadding(true);


        mCallingChild = this;

        if (When.notNull(policyView)) {
            policyView.setOnClickListener(this);
        }

        setUpSpinners();
        setUpEditViews();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(getClass().getSimpleName(), "onConnectionFailed:" + connectionResult);
    }

    /**
     * Empty callback used only to reopen a Facebook session after a dialog error.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };

    // Closes the Facebook session and clears its token
    private void fbLogout() {
        // Opens or reuses the active session with login UI allowed; once it is open, fetches the
        // user and only then closes the session and clears its token.
        Session.openActiveSession(this,true,new Session.StatusCallback() {

            @Override
            public void call(final Session session, SessionState state,
                             Exception exception) {

                if(session.isOpened()){

                    Request.executeMeRequestAsync(session,
                            new Request.GraphUserCallback() {

                                @Override
                                public void onCompleted(GraphUser user,
                                                        Response response) {

                                    // With no user returned, the session is left open.
                                    if (user != null) {
                                        try{
                                            session.close();
                                            session.closeAndClearTokenInformation();

                                        }catch(Exception e){
                                            Log.e(getClass().getSimpleName(),"getUserIdMethod--->"+e.toString());
                                        }
                                    }

                                }
                            });

                }

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // An incoming intent whose data string contains the checked text shows the policy dialog
        // rather than changing the form.
        if (When.notNull(intent)) {
            String data = intent.getDataString();
            if (When.notNull(data) && data.contains("vellevo")) {
                DialogUtils.showPolicyDialog(this);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Clicking the sign_up button will attempt to sign the user up and log him in
            case R.id.sign_up_btn:
                tryToRegister();
                break;
            case R.id.sign_in_label:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            // Clicking the privacy policy will open the Privacy Policy Activity and save actual fields in intent for browsing back
            case R.id.sign_up_policy:
                // The current form values travel to the policy screen so that they can come back
                // in its result and be restored in onActivityResult.
                Intent privacyPolicyIntent = new Intent(this, PrivacyPolicyActivity.class);
                privacyPolicyIntent.putExtra("firstName", firstNameView.getText().toString());
                privacyPolicyIntent.putExtra("lastName", lastNameView.getText().toString());
                privacyPolicyIntent.putExtra("email", emailView.getText().toString());
                startActivityForResult(privacyPolicyIntent, 0);
                break;
            default:
                break;
        }

    }

    // Google and Facebook method call
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Privacy Policy Result getter
        if (resultCode == RESULT_OK) {
            // This runs for any request code that returns RESULT_OK; only extras named like the
            // form fields are copied, so other results leave the views untouched.
            Bundle savedDatas = data.getExtras();
            if (When.notNull(savedDatas)) {
                if (data.hasExtra("firstName")) {
                    firstNameView.setText(savedDatas.getString("firstName"));
                }
                if (data.hasExtra("lastName")) {
                    lastNameView.setText(savedDatas.getString("lastName"));
                }
                if (data.hasExtra("email")) {
                    emailView.setText(savedDatas.getString("email"));
                }
            }
        }
        //Facebook result getter
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

                if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {

                    Log.d(getClass().getSimpleName(), "onError");

                } else {
                    // When no open session exists after a dialog error, a new one is opened with
                    // the empty callback.
                    Session.openActiveSession(SignUpActivity.this, true, callback);
                }

            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.d(getClass().getSimpleName(), "onComplete");
            }
        });


        //Google result getter
        if (requestCode == SIGN_IN_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                String fullName = account.getDisplayName();
                if (fullName != null) {
                    // Splits at the first space: "Ana Maria Lopez" gives first "Ana" and last
                    // "Maria Lopez". A name with no space, or one whose first character is a space
                    // (index 0), is used whole for both names.
                    int sIndex = fullName.indexOf(" ");
                    if (sIndex > 0 && sIndex < fullName.length()) {
                        firstName = fullName.substring(0, sIndex);
                        lastName = fullName.substring(sIndex + 1);
                    } else {
                        firstName = fullName;
                        lastName = fullName;
                    }
                }
                // The email is read from the account whether or not a display name was present.
                eMail = account.getEmail();
                social_signup = USER_SOCIALSIGNUP_GOOGLE;
                // Signs out of Google right away, so only the copied name and email remain for the
                // request.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                startRegistration();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void startNextActivity() {

        // The analytics event is sent only for co-branded builds.
        if (MainActivity.appIsCoBranded()) {
            Apsalar.event("user_registered");
        }

        // Run BuildingLessonActivity to do all the stuff
        startActivity(new Intent(this, BuildingLessonActivity.class));
        // Finishing removes the sign-up form from the back stack once registration succeeds.
        finish();
    }

    /**
     * An address that is already registered leads to the verification screen, and this activity is
     * not finished.
     */
    @Override
    protected void userAlreadyExists() {
        //Run Verify Activity
        startActivity(new Intent(this, VerifyActivity.class));
    }

    @Override
    protected VolleyGsonRequest<Login> attachParams(VolleyGsonRequest<Login> request) {

        request.addParam("firstname", firstName);
        request.addParam("lastname", lastName);
        request.addParam("emailaddress", eMail);
        // The country comes from the configuration locale, for example "US", and is an empty
        // string when the locale has no country.
        request.addParam("countrycode", getResources().getConfiguration().locale.getCountry());
        request.addParam("userlang", getLangCode());
        request.addParam("social_signup", String.valueOf(social_signup));

        // The parent adds its own parameters after these.
        return super.attachParams(request);
    }

    @Override
    protected String getEmail() {

        return eMail;
    }

    private void setUpEditViews() {

        // Makes the links inside the policy text respond to taps.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());

        mSignInLabel.setOnClickListener(this);
        findViewById(R.id.sign_up_btn)
                .setOnClickListener(this);
    }

    private void setUpSpinners() {
        setupLanguageSpinner();
    }

    private void setupLanguageSpinner() {

        // The spinner is inserted into the same parent that holds the language info view.
        ViewGroup targetedSubLayout = (ViewGroup) mLangInfoView.getParent();

        if (langSpinnerchecker()) {
            FrameLayout langSpinnerLayout = (FrameLayout) View.inflate(this, R.layout.lang_spinner, null);
            if (!isTablet()) {
                // Insert position is child index 3 on phones and 4 on tablets, so it depends on
                // each layout's child order.
                targetedSubLayout.addView(langSpinnerLayout, 3);
            } else {
                targetedSubLayout.addView(langSpinnerLayout, 4);
            }
            // The spinner is the first child of the inflated frame.
            mLangsSpinner = (Spinner) langSpinnerLayout.getChildAt(0);

            ArrayAdapter<String> langsAdapter = new ArrayAdapter<>(this,
                    R.layout.vellevo_spinner_dropdown_item,
                    Arrays.asList(getResources().getStringArray(R.array.user_langs)));
            langsAdapter.setDropDownViewResource(R.layout.vellevo_spinner_dropdown_item);
            mLangsSpinner.setAdapter(langsAdapter);
            mLangsSpinner.setSelection(0);
        } else {
            // When the device language is supported, the info view is removed and no spinner
            // exists.
            targetedSubLayout.removeView(mLangInfoView);
        }
    }


    private void tryToRegister() {

        // Checks run in order and only the first failing field shows an error.
        if (When.isEmpty(firstNameView.getText().toString())) {
            showEditError(firstNameView, R.string.sign_up_blank_error);
        } else if (firstNameView.getText().toString().length() > MAX_NAMES_LENGTH) {
            showEditError(firstNameView, R.string.first_name_too_long_error);
        } else if (When.isEmpty(lastNameView.getText().toString())) {
            showEditError(lastNameView, R.string.sign_up_blank_error);
        } else if (lastNameView.getText().toString().length() > MAX_NAMES_LENGTH) {
            showEditError(lastNameView, R.string.last_name_too_long_error);
        } else if (When.isEmpty(emailView.getText().toString())) {
            showEditError(emailView, R.string.sign_up_blank_error);
        } else if (!When.isEmail(emailView.getText().toString())) {
            showEditError(emailView, R.string.please_enter_a_valid_email_address);
        } else {

            // Fields are copied only after every check has passed.
            firstName = firstNameView.getText().toString();
            lastName = lastNameView.getText().toString();
            eMail = emailView.getText().toString();

            startRegistration();
        }

    }

    private void startRegistration() {

        // Builds a POST to the registration URL with the inherited listener; its parameters come
        // from attachParams.
        RequestBuilder<Login> builder = new RequestBuilder<Login>(Login.class);
        builder.setUrl(config.getRegistrationURL());
        builder.setVolleyListener(authListener);
        startAuthProcess(builder.buildPOST());
    }

    private String getLangCode() {

        // Positions in user_langs and user_langs_code must line up, so spinner position 2 sends
        // the code at index 2.
        String[] langCodes = getResources().getStringArray(R.array.user_langs_code);

        return (When.notNull(mLangsSpinner) ? langCodes[mLangsSpinner.getSelectedItemPosition()] : mDeviceLanguage);
    }

    private boolean langSpinnerchecker() {

        String deviceLanguage = Locale.getDefault().getLanguage();
        for (String lang : getResources().getStringArray(R.array.supported_langs)) {
            // Substring match on the lowercased device language; the first supported entry
            // contained in it wins, is stored, and hides the spinner.
            if (deviceLanguage.toLowerCase().contains(lang)) {
                mDeviceLanguage = lang;
                return false;
            }
        }
        // No match: the spinner is shown and mDeviceLanguage keeps "en".
        return true;

    }
}
