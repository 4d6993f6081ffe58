package ch.obmelia.clientportal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.obmelia.clientportal.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementation of WebViewClient in WebView
 *
 */
public class ObmeliaWebViewClient extends WebViewClient {

    // simple name
    public static final String SIMPLE_NAME = WebViewClient.class.getSimpleName();
    public static final String X_SYMP_MYSYMPANY_APP_VERSION = "X-Symp-MyObmeliaAppVersion";
    public static final String X_SYMP_MYSYMPANY_APP_PLATFORM = "X-Symp-MyObmeliaAppPlatform";
    public static final String X_SYMP_MYSYMPANY_APP_MODEL_NAME = "X-Symp-MyObmeliaAppModelName";
    public static final String X_SYMP_MYSYMPANY_APP_BIOMETRIC_AUTHN = "X-Symp-MyObmeliaAppBiometricAuthn";
    public static final String X_SYMP_MYSYMPANY_APP_DEVICETOKEN = "X-Symp-MyObmeliaAppDeviceToken";

    /**
     * These call JavaScript interfaces named credentials and username, which must be registered on
     * the WebView under those names. They read the page elements with ids 'username' and
     * 'password'.
     */
    public static final String GET_CREDENTIALS_JS = "javascript:credentials.onData(document.getElementById('username').value, document.getElementById('password').value);";
    public static final String GET_USER_JS = "javascript:username.onData(document.getElementById('username').value);";

    // main activity and webview
    private MainActivity mainActivity;
    private WebView webView;

    /**
     * Counts my.policy page loads. handleUri resets it to 0 on each client portal navigation on
     * API 28+ devices with fingerprint support.
     */
    private int myPolicyVisitCounter = 0;
    // Important to set false to show that user has not logged in with fingerprint
    private boolean loggedInWithFingerprint = false;

    /**
     * WebViewClient Constructor of the WebView
     *
     * @param mainActivity Set main activity in WebView
     * @param webView      Set of webView object (here the one created for the myObmeliaApp)
     */
    public ObmeliaWebViewClient(MainActivity mainActivity, WebView webView) {
        this.mainActivity = mainActivity;
        this.webView = webView;
    }

    /**
     * Enables the client to handle link events within the web view (routing)
     *
     * @param view WebView object in which the overriding will be executed (here the one created for the myObmeliaApp).
     * @param url  Url you want to override.
     * @return true when overriding is done.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUri(Uri.parse(url));
    }

    /**
     * Same like {@link #shouldOverrideUrlLoading(WebView, String)}, but with the difference here that the webResourceRequest is used instead of the URL.
     *
     * @param view               WebView object in which the overriding will be executed (here the one created for the myObmeliaApp).
     * @param webResourceRequest request whose URL is handled
     * @return true when overriding is done
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        return handleUri(webResourceRequest.getUrl());
    }

    /**
     * Overridden WebViewClient standard method, after loading of a web page is finished.
     *
     * @param view WebView object in which the page has loaded (here the one created for the myObmeliaApp).
     * @param url  URL of the page to which the linking took place.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only the login page on the portal's own host runs the login flow.
        if (view.getUrl() != null && view.getUrl().contains("my.policy")
                && Uri.parse(mainActivity.getString(R.string.portal_url)).getHost().equals(Uri.parse(view.getUrl()).getHost())) {
            myPolicyVisitCounter++;

            // if webpage has loaded, remove the loading circle
            mainActivity.invisible();
            // important set it to false, otherwise last user stays logged in with fingerprint
            loggedInWithFingerprint = false;
            // The username is refilled on every my.policy load because the page's input starts
            // empty after each load.
            setUsername();

            if (Build.VERSION.SDK_INT >= 28 && mainActivity.isFingerprintActivated() && BiometricSupport.hasFingerprintsEnrolled(mainActivity.getApplicationContext())) {
                // A second or later load of my.policy since the last client portal navigation
                // means the automatic biometric submit did not log in, so it is treated as a
                // failure.
                if (myPolicyVisitCounter > 1) {
                    // clear username entry and set status deactivated
                    mainActivity.handleFailedFingerprintLogin();
                } else {
                    // go to fingerprint activity
                    mainActivity.authenticateUser();
                }
            }
        }
    }

    /**
     * Sets the used username in the username-input field of the webpage.
     * Note: Can only be set if the page is already loaded
     */
    public void setUsername() {
        final SharedPreferences prefs = mainActivity.getPreferences();
        // get username in preference store
        String username = prefs.getString("username", "");

        // if not empty, set the username in the input field of the webpage
        if (username != null && !username.isEmpty()) {
            // evaluateJavascript exists from KitKat (API 19); older versions run the same script
            // through a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // JSONObject.quote turns the value into a JavaScript string literal, e.g. O"Brien
                // becomes "O\"Brien", so quotes cannot end the assignment early.
                webView.evaluateJavascript("javascript:document.getElementById('username').value = " + JSONObject.quote(username) + ";", null);
            } else {
                webView.loadUrl("javascript:document.getElementById('username').value = " + JSONObject.quote(username) + ";");
            }
        }
    }

    /**
     * Sets the used password in the password-input field of the webpage.
     *
     * @param password the unencrypted password
     */
    public void setPassword(String password) {
        // A null or empty password leaves the field unchanged.
        if (password != null && !password.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:document.getElementById('password').value = " + JSONObject.quote(password) + ";", null);
            } else {
                webView.loadUrl("javascript:document.getElementById('password').value = " + JSONObject.quote(password) + ";");
            }
        }
    }

    /**
     * submit the login-form after the decrypted password has been filled in.
     */
    public void submitAfterBiometricAuthentication() {
        // The flag goes into the BIOMETRIC_AUTHN header of the next client portal load and is
        // reset when my.policy finishes loading again.
        loggedInWithFingerprint = true;
        // trigger submit after password is entered correctly via biometrics
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:document.forms[0].submit()", null);
        }
    }

    /**
     * Main algorithm to open the links in the webview.
     * Pages of the public website will be opened with a browser.
     * The client portal is loaded with the app headers and the device token.
     *
     * @param uri current uri
     * @return true if the uri has been handled here, false to let the webview load it
     */
    private boolean handleUri(Uri uri) {
        //ignore link if link should be reloaded
        if (uri.toString().equals(webView.getUrl())) {
            // A link to the current URL reloads the page and is not handled further.
            webView.reload();
            return true;
        }

        String token = FirebaseTokenStore.getToken();

        // on the client portal, read the entered credentials while the biometric login is not decided yet
        if (Build.VERSION.SDK_INT >= 28 && uri.getPath() != null && uri.getPath().contains("clientportal") && mainActivity.isFingerprintSupported()) {
            // Resetting here makes the next my.policy load count as the first attempt.
            myPolicyVisitCounter = 0;
            if (mainActivity.getBiometricStatus() == MainActivity.BiometricStatus.UNKNOWN || mainActivity.getBiometricStatus() == MainActivity.BiometricStatus.REQUESTED) {
                // Credentials are read only while the biometric decision is still UNKNOWN or
                // REQUESTED.
                webView.evaluateJavascript(GET_CREDENTIALS_JS, null);
            }
        }

        // open pages of the public website in an external app
        if ("www.insurer.example".equals(uri.getHost()) && !uri.getPath().contains("logout") && !uri.getPath().contains("timeout") && !uri.getPath().contains("wartung")) {
            // Pages of the public site open in an external app. Logout, timeout and "wartung"
            // paths stay in the WebView so those pages still show inside the app.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
            return true;
        }

        // The entered username is read on every navigation that stays in the app.
        getUsername();

        // load the client portal with the app headers
        if ("/web/clientportal".equals(uri.getPath())) {

            Map<String, String> headers = createHeaders(token);

            // append the token unless it is missing or already given
            if (token == null || token.isEmpty() || uri.getQueryParameter("androidDeviceToken") != null) {
                webView.loadUrl(uri.toString(), headers);
            } else {
                Logger.get().info(SIMPLE_NAME, "send token");
                // For example, with token abc the URL /web/clientportal becomes
                // /web/clientportal?androidDeviceToken=abc, and /web/clientportal?a=1 becomes
                // /web/clientportal?a=1&androidDeviceToken=abc.
                String uriStringWithToken = uri.toString() + (uri.getQuery() == null ? "?" : "&") + "androidDeviceToken=" + token;
                webView.loadUrl(uriStringWithToken, headers);
            }

            // Returns true because the page was loaded here with headers; letting the WebView load
            // it would drop them.
            return true;
        }

        // Any other URL is loaded by the WebView itself, without the app headers.
        return false;
    }

    /**
     * get the entered username into the preference store if stored them
     */
    private void getUsername() {
        // get username-inputs to be accepted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(GET_USER_JS, null);
        } else {
            webView.loadUrl(GET_USER_JS);
        }
    }

    /**
     * Helper method to create all the headers of the request.
     *
     * @param token current saved token in the firebase tokenstore
     * @return Map of the headerset for sending everything along in one request to webview
     */
    private Map<String, String> createHeaders(String token) {

        Map<String, String> headers = new HashMap<>();

        // Set token which send off along with the request if not empty
        if (token != null && !token.isEmpty()) {
            // The token header is left out when the token is null or empty.
            headers.put(X_SYMP_MYSYMPANY_APP_DEVICETOKEN, token);
        }

        // send boolean if the user has logged in with fingerprint
        headers.put(X_SYMP_MYSYMPANY_APP_BIOMETRIC_AUTHN, loggedInWithFingerprint ? "true" : "false");

        // send of the model name
        headers.put(X_SYMP_MYSYMPANY_APP_MODEL_NAME, getModelName());

        // send version of the APP
        headers.put(X_SYMP_MYSYMPANY_APP_VERSION, mainActivity.getVersion());
        // send Platform of the used device
        headers.put(X_SYMP_MYSYMPANY_APP_PLATFORM, "Android");

        return headers;
    }

    /**
     * Helper method to get a name on behalf of a manufacturer and the model of the used smartphone.
     *
     * @return String with the ideal example "Samsung Galaxy S20" or "HUAWEI P20lite"
     */
    private String getModelName() {
        // return model name of the used smartphone
        String manufacturer = Build.MANUFACTURER;
        String smartPhoneModel = Build.MODEL;
        // The check is case-insensitive to avoid repeating the maker. Manufacturer "Xiaomi" with
        // model "Xiaomi Mi 9" gives "Xiaomi Mi 9"; "Google" with "Pixel 5" gives "Google Pixel 5".
        if (smartPhoneModel.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return smartPhoneModel;
        } else {
            return manufacturer + " " + smartPhoneModel;
        }
    }
}
