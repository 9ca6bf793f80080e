/*
 * Collects the user's own sex and age, the wanted partner sex, age range and languages, keeps them
 * in shared preferences and in the AppHolder settings object, and opens the chat screen once a
 * server configuration has been fetched. On creation it restores the saved choices, opens the
 * terms screen if the terms are not yet accepted, and asks for ad consent. On submit it checks
 * sign-in and ages, builds a time-based encrypted token, and runs fetchConfig on a worker thread.
 * fetchConfig and parseConfig fill fetchStatus, serverHost, serverPort, minVersion and
 * workingMessage, and messageHandler reads those fields on the main thread to pick an error dialog
 * or startTalk. startTalk may show a loaded interstitial first and launches the chat screen only
 * after the ad closes or fails.
 */
package kenneth.rtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import consent.ConsentError;
import model.TalkSettings;
import preferences.PrefsProvider;
import app.ranking.AppRankingTask;
import app.update.AppUpdateHelper;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Talk extends AppCompatActivity {
    private final boolean initialized = false;
    /**
     * Loaded in onResume when the ad location setting contains "i1", and set back to null once
     * shown or failed, so the next resume loads a fresh one.
     */
    private InterstitialAd adInterstitial;
    private GoogleSignInClient signInClient;
    private SignInButton signInButton;
    private AdRequest adRequest;
    private ProgressDialog loadingDialog;
    private ConsentManager consentManager;
    SharedPreferences prefs;
    private String language;
    /**
     * serverHost and serverPort are cleared before each fetch and filled only by parseConfig, so
     * either one still empty after a fetch makes the handler show the try-later message.
     */
    private String serverHost = "";
    private String serverPort = "";
    /**
     * Text of the "working" tag, shown instead of starting the chat when fetchStatus is 3.
     */
    private String workingMessage = "";
    /**
     * Rebuilt on every submit and sent as the "s" request parameter; it is empty when encryption
     * failed.
     */
    private String authToken = "";
    private String email;
    private String deviceId;
    /**
     * Makes onResume start the update helper at most once per activity instance, and only after a
     * resume on which the update mode was "I" or "F".
     */
    private boolean resumedOnce = false;
    /**
     * 0 means the fetch went through, 1 means no network, 2 means the request or response failed,
     * 3 means the server sent a working message; the handler tests 1 first, then 2, then 3.
     */
    private int fetchStatus = 0;
    /**
     * Lowest version code the server accepts, read from the "last" tag; a larger value than the
     * installed version code blocks the chat.
     */
    private int minVersion = 0;

    /**
     * Held in a field because the interstitial callbacks launch it later, after startTalk has
     * returned.
     */
    private Intent talkIntent;
    private TalkSettings settings;
    /**
     * Set to the time of the last HTTP 200 answer, and set back to null when the chat screen
     * returns the SVR_RQST flag.
     */
    GregorianCalendar lastFetchTime = null;

    /**
     * Receives the Google Sign-In result and hands the account task to handleSignInResult.
     */
    ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    handleSignInResult(task);
                }
            }
    );

    /**
     * On failure it logs the status code and passes null, which leaves the stored email and the
     * visible sign-in button as they were.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            onSignedIn(account);
        } catch (ApiException e) {
            Log.e("Talk", "signInResult:failed code=" + e.getStatusCode());
            onSignedIn(null);
        }
    }

    // Shows the outcome of fetchConfig once the background fetch is done
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If onStop has already dismissed and cleared the dialog, the message is dropped and
            // neither a dialog nor the chat appears. For example, with fetchStatus 0, host and
            // port set and minVersion 120 against version code 118, the update message is shown.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                try {
                    if (fetchStatus == 1) {
                        showNoInternet();
                    } else if (serverHost.equals("") || serverPort.equals("") || fetchStatus == 2) {
                        showTryLater();
                    } else if (fetchStatus == 3) {
                        showServerMessage();
                    } else if (minVersion > settings.versionCode) {
                        showUpdateRequired();
                    } else
                        startTalk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            return true;
        }

    });

    /**
     * A result other than OK closes this screen. OK clears the stored position and loads the
     * identifiers.
     */
    ActivityResultLauncher<Intent> termsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() != Activity.RESULT_OK) {
                        finish();
                    } else {
                        resetSettings();
                    }
                }
            }
    );

    /**
     * The chat screen can ask for a new server fetch by returning SVR_RQST true, which clears
     * lastFetchTime.
     */
    ActivityResultLauncher<Intent> chatLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK
                            && result.getData() != null && result.getData().getExtras() != null
                            && result.getData().getExtras().getBoolean("SVR_RQST")) {
                        lastFetchTime = null;
                    }
                }
            }
    );

    /**
     * Request code 0 gets the same handling as chatLauncher and code 1 the same as termsLauncher.
     * Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() != null && data.getExtras().getBoolean("SVR_RQST")) {
                    lastFetchTime = null;
                }
            }
        } else if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            } else
                resetSettings();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The settings object comes from the AppHolder singleton, and the preferences are read and
        // written through PrefsProvider.
        settings = AppHolder.getInstance().getSettings();
        prefs = PrefsProvider.getPreferences(this);

        // Asks for an ID token and the e-mail address; the e-mail is what onSignedIn stores and
        // what onSubmit requires.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, gso);

        // Must be found before resetSettings runs below, because loadIdentifiers changes this
        // button's visibility.
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn();
            }
        });

        // Keeps the first two characters of the locale string, so "en_US" gives "en";
        // showLocaleDialog uses it to hide the device's own language.
        language = getResources().getConfiguration().locale.toString().substring(0, 2);

        // Until the terms are accepted, identifiers are loaded only after the terms screen returns
        // OK.
        if (!prefs.getBoolean("TERMS", false)) {
            Intent intent = new Intent(this, ViewTerms.class);
            termsLauncher.launch(intent);
        } else
            resetSettings();

        // Defaults when nothing is stored: sex "M", age "31", partner sex "A", partner ages 14 to
        // 99, and no partner languages.
        settings.sex = prefs.getString("SEX", "M");
        settings.age = prefs.getString("AGE", "31");
        settings.partnerSex = prefs.getString("PSEX", "A");
        settings.partnerAgeMin = prefs.getString("PAGEMIN", "14");
        settings.partnerAgeMax = prefs.getString("PAGEMAX", "99");
        settings.partnerLocales = prefs.getString("PLOCALE", "");

        RadioButton btnManSex = findViewById(R.id.radio_man);
        RadioButton btnWomanSex = findViewById(R.id.radio_woman);
        RadioButton btnManPartner = findViewById(R.id.radio_partner_man);
        RadioButton btnWomanPartner = findViewById(R.id.radio_partner_woman);
        RadioButton btnAnyPartner = findViewById(R.id.radio_partner_any);
        final EditText edtAge = findViewById(R.id.my_age);
        final EditText edtPartnerAgeMin = findViewById(R.id.age_min);
        final EditText edtPartnerAgeMax = findViewById(R.id.age_max);
        ImageView btnLocale = findViewById(R.id.ID_LOCALE);
        ImageView btnHelp = findViewById(R.id.ID_HELP);

        edtAge.setText(settings.age);
        edtPartnerAgeMin.setText(settings.partnerAgeMin);
        edtPartnerAgeMax.setText(settings.partnerAgeMax);

        // Any stored sex other than "M" checks the woman button.
        if (settings.sex.equals("M"))
            btnManSex.setChecked(true);
        else
            btnWomanSex.setChecked(true);

        // A partner sex other than "M" or "F" checks the "any" button.
        if (settings.partnerSex.equals("M"))
            btnManPartner.setChecked(true);
        else if (settings.partnerSex.equals("F"))
            btnWomanPartner.setChecked(true);
        else
            btnAnyPartner.setChecked(true);

        // The three focus handlers only force numeric input, whether focus is gained or lost.
        edtAge.setOnFocusChangeListener((v, hasFocus) -> onAgeFocusChanged(edtAge, v, hasFocus));
        edtPartnerAgeMin.setOnFocusChangeListener((v, hasFocus) -> onAgeMinFocusChanged(edtPartnerAgeMin, v, hasFocus));
        edtPartnerAgeMax.setOnFocusChangeListener((v, hasFocus) -> onAgeMaxFocusChanged(edtPartnerAgeMax, v, hasFocus));

        btnManSex.setOnClickListener(v -> onSexMaleClicked(v));
        btnWomanSex.setOnClickListener(v -> onSexFemaleClicked(v));
        btnManPartner.setOnClickListener(v -> onPartnerSexMaleClicked(v));
        btnAnyPartner.setOnClickListener(v -> onPartnerSexAnyClicked(v));
        btnWomanPartner.setOnClickListener(v -> onPartnerSexFemaleClicked(v));
        btnLocale.setOnClickListener(v -> onLocaleClicked(v));
        btnHelp.setOnClickListener(v -> onHelpClicked(v));

        Button submitButton = findViewById(R.id.Button01);

        consentManager = ConsentManager.getInstance(getApplicationContext());
        // onConsentStatus runs once the consent request ends, with a null error on success.
        consentManager.requestConsent(this, error -> onConsentStatus(error));

        adRequest = new AdRequest.Builder().build();

        submitButton.setOnClickListener(v -> onSubmit(edtAge, edtPartnerAgeMin, edtPartnerAgeMax, v));

        // Notification permission is a runtime permission from API 33 on, so it is requested only
        // there, with request code 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")) {
                requestPermission("android.permission.POST_NOTIFICATIONS", 4);
            }
        }

        // Written only while the stored value is still 0, so the version code recorded by the
        // first write stays.
        if (prefs.getInt("CONF_NEW", 0) == 0)
            prefs.edit().putInt("CONF_NEW", settings.versionCode).apply();
    }

    /**
     * Clears the stored position and then reloads the device ID and e-mail.
     */
    void resetSettings() {
        settings.positionX = 0.0;
        settings.positionY = 0.0;
        settings.positionLabel = "";
        loadIdentifiers();

    }

    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Request codes 1 and 2 treat an empty or refused result as a refusal and close the screen
     * through a dialog that cannot be cancelled. Code 3 requires every result to be granted,
     * and an empty array counts as all granted. Code 4, the notification request, is not handled.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                localBuilder.setTitle(getResources().getString(R.string.str_permission_refused)).setCancelable(false).setMessage(getResources().getString(R.string.str_both_permissions)).setPositiveButton(android.R.string.ok, (dialog, which) -> onPermissionRefusedFinish(dialog, which));
                localBuilder.create().show();
            } else {
                onPermissionsGranted();
            }
        } else if (requestCode == 2) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                localBuilder.setTitle(getResources().getString(R.string.str_permission_refused)).setCancelable(false).setMessage(getResources().getString(R.string.str_both_permissions)).setPositiveButton(android.R.string.ok, (dialog, which) -> onPermissionRefusedExit(dialog, which));
                localBuilder.create().show();
            } else {
                loadIdentifiers();
            }
        } else if (requestCode == 3) {
            int i = 0;
            while (i < grantResults.length) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ++i;
                    continue;
                }
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                localBuilder.setTitle(getResources().getString(R.string.str_permission_refused)).setCancelable(false).setMessage(getResources().getString(R.string.str_both_permissions)).setPositiveButton(android.R.string.ok, (dialog, which) -> onPermissionRefusedDismiss(dialog, which));
                localBuilder.create().show();
                break;
            }
            if (i >= grantResults.length) {
                onPermissionsGranted();
                loadIdentifiers();
            }
        }
    }

    void onPermissionsGranted() {

    }

    /**
     * Reads the device ID and e-mail from preferences, replaces a missing device ID with the
     * Android ID and stores it, and shows the sign-in button only while no e-mail is stored.
     */
    void loadIdentifiers() {
        deviceId = prefs.getString("DUID", "");
        email = prefs.getString("EMAIL", "");

        // A stored value that looks like an e-mail address is replaced by the Android ID
        if (deviceId.equals("") || deviceId.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            prefs.edit().putString("DUID", deviceId).apply();
        }

        if (email == null || email.equals("")) signInButton.setVisibility(View.VISIBLE);
        else
            signInButton.setVisibility(View.GONE);

        Log.e("UUID", deviceId);
    }

    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        signInLauncher.launch(signInIntent);
    }

    /**
     * A null account changes nothing. Otherwise the e-mail is kept in memory and in preferences,
     * and the button is hidden.
     */
    private void onSignedIn(GoogleSignInAccount account) {
        if (account != null) {
            email = account.getEmail();
            signInButton.setVisibility(View.GONE);
            prefs.edit().putString("EMAIL", email).apply();
        }
    }


    /**
     * Reopens the privacy options; when they close, the screen finishes if any consent is still
     * missing.
     */
    private void onRetryGdpr(AlertDialog parentDialog, DialogInterface dialogInterface, int which) {
        parentDialog.dismiss();
        consentManager.showPrivacyOptions(this, error -> finishIfNoConsent(error));
    }

    private void onExitGdpr(AlertDialog parentDialog, DialogInterface dialogInterface, int which) {
        parentDialog.dismiss();
        finish();
    }

    /**
     * The error is ignored; only whether all consents are now present decides whether the screen
     * closes.
     */
    private void finishIfNoConsent(ConsentError error) {
        if (!consentManager.hasAllConsents(this)) finish();
    }


    private static void onAgeFocusChanged(EditText editText, View view, boolean hasFocus) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private static void onAgeMinFocusChanged(EditText editText, View view, boolean hasFocus) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private static void onAgeMaxFocusChanged(EditText editText, View view, boolean hasFocus) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * A consent error is only logged, and the flow goes on. The options menu is rebuilt when a
     * privacy options entry is needed. The blocking dialog appears only when GDPR applies and not
     * all consents are given.
     */
    private void onConsentStatus(ConsentError error) {
        if (error != null)
            Log.e("ERROR",
                    String.format("%s: %s", error.getCode(), error.getMessage()));

        consentManager.onConsentGathered();

        if (consentManager.isPrivacyOptionsRequired()) invalidateOptionsMenu();

        boolean isGDPR = consentManager.isGdpr(this);
        boolean hasAllConsents = consentManager.hasAllConsents(this);
        Log.e("", "isGDPR: " + isGDPR);

        if (isGDPR && !hasAllConsents) {
            showConsentDialog();
        }
    }

    /**
     * Sign-in comes first, then the length of the language list, then the ages.
     */
    private void onSubmit(EditText edtAge, EditText edtPartnerAgeMin, EditText edtPartnerAgeMax, View v) {
        if (email == null || email.equals("")) {
            showMessage(getResources().getString(R.string.msg_login));
            return;
        }
        // This limits the stored string to 15 characters, while applyLocaleSelection limits the
        // number of chosen languages.
        if (settings.partnerLocales != null && settings.partnerLocales.length() > 15) {
            showTooManyLanguages();
            return;
        }
        // The typed values go into settings before they are checked, so rejected values stay in
        // settings but are never saved to preferences.
        settings.age = edtAge.getText().toString();
        settings.partnerAgeMin = edtPartnerAgeMin.getText().toString();
        settings.partnerAgeMax = edtPartnerAgeMax.getText().toString();

        // The empty checks come first, so parseInt never sees "". Ages must be 14–99, the partner
        // range must lie within 14–99, and the minimum must not exceed the maximum. For example
        // 20–30 passes, while 30–20 and 10–30 fail, and so does an age that is no int.
        try {
            if (!settings.age.equals("") && !settings.partnerAgeMin.equals("") && !settings.partnerAgeMax.equals("")
                    && Integer.parseInt(settings.age) >= 14 && Integer.parseInt(settings.age) <= 99
                    && Integer.parseInt(settings.partnerAgeMin) >= 14 && Integer.parseInt(settings.partnerAgeMax) <= 99
                    && Integer.parseInt(settings.partnerAgeMin) <= Integer.parseInt(settings.partnerAgeMax)) {
                // Only values that passed the checks are saved, and the fetch starts only after
                // that.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AGE", edtAge.getText().toString());
                editor.putString("PAGEMIN", edtPartnerAgeMin.getText().toString());
                editor.putString("PAGEMAX", edtPartnerAgeMax.getText().toString());
                editor.apply();
                showLoadingAndFetch();

            } else
                showInvalidAge();
        } catch (NumberFormatException e) {
            showInvalidAge();
        }
    }

    /**
     * Each sex button writes settings and preferences at once, without waiting for submit.
     */
    private void onSexMaleClicked(View v) {
        settings.sex = "M";
        prefs.edit().putString("SEX", settings.sex).apply();
    }

    private void onSexFemaleClicked(View v) {
        settings.sex = "F";
        prefs.edit().putString("SEX", settings.sex).apply();
    }

    private void onPartnerSexMaleClicked(View v) {
        settings.partnerSex = "M";
        prefs.edit().putString("PSEX", settings.partnerSex).apply();
    }

    private void onPartnerSexAnyClicked(View v) {
        settings.partnerSex = "A";
        prefs.edit().putString("PSEX", settings.partnerSex).apply();
    }

    private void onPartnerSexFemaleClicked(View v) {
        settings.partnerSex = "F";
        prefs.edit().putString("PSEX", settings.partnerSex).apply();
    }

    private void onLocaleClicked(View v) {
        showLocaleDialog();
    }

    private void onHelpClicked(View v) {
        Intent intent = new Intent(this, ViewHelp.class);
        // The help screen receives the version code currently held in settings.
        intent.putExtra("VERSION", settings.versionCode);
        startActivity(intent);
    }

    private void onPermissionRefusedDismiss(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
    }

    private void onPermissionRefusedFinish(DialogInterface dialogInterface, int which) {
        finish();
    }

    private void onPermissionRefusedExit(DialogInterface dialogInterface, int which) {
        finish();
    }

    /**
     * Clearing the dialog here makes messageHandler drop a fetch result that arrives after the
     * screen has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void onResume() {
        super.onResume();
        // An interstitial is loaded only when none is held and the server's ad location contains
        // "i1".
        if (adInterstitial == null && settings.adLocation.contains("i1")) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            adInterstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            adInterstitial = null;
                        }
                    });
        }
        if (!resumedOnce && settings.updateMode.equals("I")) {
            new AppUpdateHelper().startUpdate(this, 1);
        } else if (!resumedOnce && settings.updateMode.equals("F")) {
            new AppUpdateHelper().startUpdate(this, 2);
        } else {
            // Returning here does not set resumedOnce, so a later resume checks the update mode
            // again, for example after a fetch has changed it.
            return;
        }
        resumedOnce = true;
    }

    private static void onLocaleConfirmClicked(DialogInterface dialog, int which) { }

    private static void onLocaleCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Keeps bcheck in step with the ticked items, so applyLocaleSelection reads the current
     * choice.
     */
    private static void onLocaleChecked(boolean[] checked, DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    /**
     * Joins the values of the checked items with commas in list order when at most five are
     * checked. For example, items 0 and 2 with values x and z give "x,z", and none checked saves
     * an empty string. With six or more, the too-many message is shown and the dialog stays open.
     */
    private void applyLocaleSelection(ArrayList<String> arrayValue, boolean[] bcheck, AlertDialog parentDialog, View v) {
        int selectedCount = 0;
        for (int i = 0; i < arrayValue.size(); i++) {
            if (bcheck[i]) selectedCount++;
        }
        if (selectedCount <= 5) {
            settings.partnerLocales = "";
            for (int i = 0; i < arrayValue.size(); i++) {
                if (bcheck[i]) {
                    if (settings.partnerLocales.length() > 0) settings.partnerLocales += (",");
                    settings.partnerLocales += (arrayValue.get(i));
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PLOCALE", settings.partnerLocales);
            editor.apply();
            // Dismissed by hand because this listener replaces the dialog's own one, which would
            // otherwise close it.
            parentDialog.dismiss();
        } else {
            showTooManyLanguages();
        }
    }

    private static void onNoticeDismiss(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Shows a multi-choice list of partner languages without the device's own one. arrayList,
     * arrayValue and bcheck share indices, but those indices differ from the resource arrays'
     * indices once an entry is skipped.
     */
    private void showLocaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getResources().getString(R.string.str_select_locale));

        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList<String> arrayValue = new ArrayList<String>();
        String[] strlocale = getResources().getStringArray(R.array.select_locale);
        String[] strlocaleval = getResources().getStringArray(R.array.locale_val);

        // The device's own language is not offered
        for (int i = 0; i < strlocaleval.length; i++) {
            if (!language.equals(strlocaleval[i])) {
                arrayList.add(strlocale[i]);
                arrayValue.add(strlocaleval[i]);
            }
        }
        final boolean[] bcheck = new boolean[arrayList.size()];

        for (int i = 0; i < arrayList.size(); i++) {
            // An item starts checked when its value occurs anywhere in the stored comma-separated
            // string.
            bcheck[i] = settings.partnerLocales.contains(arrayValue.get(i));
        }

        builder.setMultiChoiceItems(arrayList.toArray(new CharSequence[0]), bcheck,
                (dialog, which, isChecked) -> onLocaleChecked(bcheck, dialog, which, isChecked));

        // The positive button is declared here so that getButton can return it after show.
        builder.setPositiveButton(getResources().getString(R.string.str_confirm), (dialog, which) -> onLocaleConfirmClicked(dialog, which));

        builder.setNegativeButton(getResources().getString(R.string.str_cancel), (dialog, which) -> onLocaleCancelClicked(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
        // Replaced after show() so the dialog stays open when too many languages are chosen
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(v -> applyLocaleSelection(arrayValue, bcheck, dialog, v));
    }

    /**
     * Runs on the worker thread; the message is sent after fetchConfig returns by any path,
     * including its early returns, so the handler always gets it.
     */
    private void fetchAndNotify() {
        fetchConfig();
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * The dialog cannot be cancelled, so the user must either retry the privacy options or leave
     * the screen.
     */
    public void showConsentDialog() {

        View v = View.inflate(getApplicationContext(), R.layout.consent, null);
        final AlertDialog parentDialog = new AlertDialog.Builder(this).setView(v).create();

        TextView consentText = v.findViewById(R.id.ID_TEXT);
        consentText.setText(R.string.msg_nogdpr);

        parentDialog.setTitle(R.string.str_notice);
        parentDialog.setCancelable(false);
        parentDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_retry_gdpr), (dialog, which) -> onRetryGdpr(parentDialog, dialog, which));
        parentDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.str_exit), (dialog, which) -> onExitGdpr(parentDialog, dialog, which));

        parentDialog.show();
    }

    // Encrypts the current Japan time, to the minute, into a hex request token
    public String buildEncryptedToken() {
        Calendar minCal = new GregorianCalendar(TimeZone.getTimeZone("Japan"));
        // The month from Calendar starts at 0, so 1 is added. Each field is zero-padded, so hour 9
        // and minute 5 give "0905", and the text after the prefix is always 12 digits.
        String plain = "udhv" + String.format(Locale.US, "%04d", minCal.get(Calendar.YEAR))
                + String.format(Locale.US, "%02d", minCal.get(Calendar.MONTH) + 1)
                + String.format(Locale.US, "%02d", minCal.get(Calendar.DAY_OF_MONTH))
                + String.format(Locale.US, "%02d", minCal.get(Calendar.HOUR_OF_DAY))
                + String.format(Locale.US, "%02d", minCal.get(Calendar.MINUTE));
        AppRankingTask rankingTask = new AppRankingTask();
        // Key and IV come from the AppRankingTask instance after initCipher; if encryption fails,
        // an empty token is returned.
        rankingTask.initCipher();
        byte[] encBytes;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rankingTask.key, rankingTask.iv);
            encBytes = cipher.doFinal(plain.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return AppRankingTask.bytesToHex(encBytes);
    }

    /**
     * Runs the network call on its own thread, because network access is not allowed on the main
     * thread.
     */
    public void pingInterstitialAsync() {
        new Thread(() -> pingInterstitial()).start();
    }

    /**
     * Reports a shown interstitial with the device ID, reads the reply to its end and discards it.
     * Each timeout is 5 seconds, and errors are only printed.
     */
    private void pingInterstitial() {
        try {
            URL url = new URL("https://api.chatserver.example/chat_interstitial.php?app=NOW&id=" + deviceId);
            try {
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream is = connection.getInputStream();
                while (is.read() != -1) {
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread. The installed version code is read first, so both the "v"
     * parameter and the handler's minVersion check use it.
     */
    public void fetchConfig() {

        InputStream inputStream = null;
        StringBuffer paramStr = new StringBuffer();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            settings.versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        paramStr.append("me");
        paramStr.append("=");
        paramStr.append(deviceId);
        paramStr.append("&");

        paramStr.append("email");
        paramStr.append("=");
        // Only the e-mail goes through Uri.encode; the other values are appended as they are, and
        // the body ends with a trailing "&".
        paramStr.append(Uri.encode(email));
        paramStr.append("&");

        paramStr.append("v");
        paramStr.append("=");
        paramStr.append(settings.versionCode);
        paramStr.append("&");

        paramStr.append("lc");
        paramStr.append("=");
        paramStr.append(getResources().getConfiguration().locale.toString());
        paramStr.append("&");

        paramStr.append("plocale");
        paramStr.append("=");
        paramStr.append(prefs.getString("PLOCALE", ""));
        paramStr.append("&");

        paramStr.append("s");
        paramStr.append("=");
        paramStr.append(authToken);
        paramStr.append("&");

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // Reset for every fetch, so an earlier failure does not carry over.
            fetchStatus = 0;
            if (isNetworkAvailable()) {

                URL url;
                boolean redirect;
                int redirectCount = 0;
                url = new URL("https://api.chatserver.example/rchat_ad.php");

                // Redirects are followed by hand, at most five times
                do {

                    try {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        urlConnection.setDefaultUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(15000);
                        // With automatic redirects off, a 301 or 302 sends the same body again to
                        // the Location address. For example, two 302 answers and then a 200 parse
                        // the third reply. Five redirects in a row end the loop with no stream,
                        // which gives status 2, as does any other response code.
                        urlConnection.setInstanceFollowRedirects(false);
                        // The form body is written in EUC-KR, while the reply below is parsed as
                        // UTF-8.
                        PrintWriter writer = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "EUC-KR"));
                        writer.write(paramStr.toString());
                        writer.flush();
                        redirect = false;

                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            inputStream = urlConnection.getInputStream();
                            lastFetchTime = new GregorianCalendar(TimeZone.getTimeZone("Japan"));

                        } else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                            redirect = true;
                            // The new URL is opened as HttpsURLConnection, so a Location that is
                            // not HTTPS throws on the cast, and the catch below sets status 2.
                            url = new URL(urlConnection.getHeaderField("Location"));
                            redirectCount++;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Returning here skips parsing, but fetchAndNotify still sends the
                        // message.
                        fetchStatus = 2;
                        return;
                    }
                } while (redirect && redirectCount < 5);

                if (inputStream != null) {
                    xpp.setInput(inputStream, "utf-8");
                    parseConfig(xpp);

                } else
                    fetchStatus = 2;

            } else
                fetchStatus = 1;

        } catch (Exception e) {
            e.printStackTrace();
            fetchStatus = 2;
        }
    }

    public void showNoInternet() {
        showMessage(getResources().getString(R.string.str_check_internet));
    }

    /**
     * True only when an active network exists and reports itself connected. A missing service or
     * any exception gives false.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            try {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.isConnected());
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void showInvalidAge() {
        Toast.makeText(this, getResources().getString(R.string.str_invalid_age), Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the fetched host and port into settings for the chat screen. With an interstitial
     * loaded and "i1" in the ad location, the chat is launched from the ad's dismissed or failed
     * callback; otherwise it is launched at once.
     */
    void startTalk() {

        talkIntent = new Intent(this, TalkActivity.class);

        settings.serverHost = serverHost;
        settings.serverPort = Integer.parseInt(serverPort);

        if (settings.adLocation.contains("i1") && adInterstitial != null) {
            adInterstitial.show(this);
            adInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {

                    Log.d("Talk", "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("Talk", "Ad dismissed fullscreen content.");
                    adInterstitial = null;
                    chatLauncher.launch(talkIntent);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("Talk", "Ad failed to show fullscreen content.");
                    adInterstitial = null;
                    chatLauncher.launch(talkIntent);
                }

                @Override
                public void onAdImpression() {
                    Log.d("Talk", "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("Talk", "Ad showed fullscreen content.");
                    // Each shown interstitial is reported to the server on a background thread.
                    pingInterstitialAsync();
                }
            });

        } else
            chatLauncher.launch(talkIntent);

    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.msg_notice))
                .setMessage(message)
                .setNeutralButton(getResources().getString(R.string.str_confirm), (dialogInterface, which) -> onNoticeDismiss(dialogInterface, which))
                .show();
    }


    /**
     * Walks every parser event to the end of the document and reads the text of the known tags;
     * other tags are skipped. For example, "<last>120</last>" sets minVersion to 120, and "rating"
     * is true only for the exact text "Y". An exception stops parsing, keeps the values read so
     * far and only prints the error.
     */
    void parseConfig(XmlPullParser xpp) {

        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (xpp.getName()) {
                        case "last":
                            minVersion = Integer.parseInt(xpp.nextText());
                            break;

                        case "adloc":
                            settings.adLocation = xpp.nextText();
                            break;
                        case "delayad":
                            settings.delayAd = Integer.parseInt(xpp.nextText());
                            break;
                        case "waitad":
                            settings.waitAd = Integer.parseInt(xpp.nextText());
                            break;

                        case "update":
                            settings.updateMode = xpp.nextText();
                            break;
                        case "server":
                            serverHost = xpp.nextText();
                            break;
                        case "rating":
                            settings.ratingEnabled = xpp.nextText().equals("Y");
                            break;
                        case "port":
                            serverPort = xpp.nextText();
                            break;
                        case "working":
                            workingMessage = xpp.nextText();
                            // A "working" tag overrides success, so the handler shows its text
                            // instead of starting the chat.
                            fetchStatus = 3;
                            break;
                        case "ad2":
                            settings.ad2 = xpp.nextText();
                    }
                }
                eventType = xpp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTryLater() {
        showMessage(getResources().getString(R.string.str_try_later));
    }

    public void showTooManyLanguages() {
        showMessage(getResources().getString(R.string.str_too_many_languages));
    }

    public void showUpdateRequired() {
        showMessage(getResources().getString(R.string.str_update));
    }

    public void showServerMessage() {
        showMessage(workingMessage);
    }

    /**
     * A showing dialog means a fetch is still running, so a second submit is ignored. Host and
     * port are cleared so values left from an earlier fetch cannot pass the handler's checks. The
     * token is built here, on the main thread, before the worker starts.
     */
    void showLoadingAndFetch() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        serverPort = "";
        serverHost = "";
        authToken = buildEncryptedToken();
        loadingDialog = ProgressDialog.show(this, "", "Loading", true);
        new Thread(() -> fetchAndNotify()).start();
    }
}
