/*
 * Drives fingerprint enrolment, fingerprint login and the settings switch through MainActivity,
 * its WebView client and the Robolectric biometric and fingerprint shadows. Each test starts the
 * activity on a device reported to have a sensor with enrolled fingerprints. It then plays the
 * login page's JavaScript callbacks through the MainActivityTest helpers, settles the current
 * biometric prompt and idles the main looper before checking SharedPreferences and the activity's
 * biometric status. The RecordingWebView shadow keeps every evaluated script so a test can check
 * the order of the most recent ones. The keystore provider added before each test is removed
 * afterwards by its registered name.
 */
package ch.obmelia.clientportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import keystore.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * Fingerprint enrolment, fingerprint login and the settings switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FingerprintTest.RecordingWebView.class)
public class FingerprintTest {

    /** Keeps every script the app runs in the page, not only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Scripts are kept in evaluation order, so the last two entries are the two most recent
         * scripts the app ran.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recording happens before delegating, so the base shadow still tracks the last
            // evaluated script as usual.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private MainActivity activity;
    private WebView webView;
    private ObmeliaWebViewClient client;

    @Before
    public void startAppOnAPhoneWithFingerprint() {
        // The provider is added before the activity is built, so any key work during setup or the
        // tests finds it; removeKeystore takes it out again by the name "AndroidKeyStore".
        Security.addProvider(new AndroidKeyStoreStandIn());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hardware present and fingerprints enrolled make each test run as on a phone that can
        // offer fingerprint login.
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        webView = activity.findViewById(R.id.webView);
        // This is the client the activity installed, so calling its callbacks directly runs the
        // app's own page handling.
        client = (ObmeliaWebViewClient) shadowOf(webView).getWebViewClient();
    }

    @After
    public void removeKeystore() {
        Security.removeProvider("AndroidKeyStore");
    }

    /**
     * Plays one password login: the page loads, the username is reported, and navigation to the
     * portal must ask the page for credentials; once the credentials are reported, a biometric
     * prompt must be open for enrolment.
     */
    private void userLogsInWith(String username, String password) throws Exception {
        MainActivityTest.loginPageLoaded(webView, client);
        MainActivityTest.callPage(webView, "username", username);
        client.shouldOverrideUrlLoading(webView, MainActivityTest.PORTAL);
        assertTrue(((RecordingWebView) Shadow.extract(webView)).scripts.contains(ObmeliaWebViewClient.GET_CREDENTIALS_JS));
        MainActivityTest.callPage(webView, "credentials", username, password);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void enrolmentThenFingerprintLoginThenFailedLogin() throws Exception {
        userLogsInWith("anna", "s3cret");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Work queued on the main looper after the prompt succeeds only runs once the looper is
        // idled, so this comes before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = activity.getPreferences();
        assertNotNull(prefs.getString("iv", null));
        // The default is the plain password, so a missing key also fails; a stored value must not
        // contain the password in plain text.
        assertFalse(prefs.getString("encPassword", "s3cret").contains("s3cret"));
        assertTrue(activity.isFingerprintActivated());

        List<String> scripts = ((RecordingWebView) Shadow.extract(webView)).scripts;
        // A further login page load starts a fingerprint prompt; succeeding it must fill in the
        // stored password and then submit the form, as the last two scripts in that order.
        MainActivityTest.loginPageLoaded(webView, client);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:document.getElementById('password').value = \"s3cret\";", scripts.get(scripts.size() - 2));
        assertEquals("javascript:document.forms[0].submit()", scripts.get(scripts.size() - 1));
        client.shouldOverrideUrlLoading(webView, MainActivityTest.PORTAL);
        // Portal navigation after a fingerprint login sends the biometric header as "true", where
        // a password login sends "false".
        assertEquals("true", shadowOf(webView).getLastAdditionalHttpHeaders().get(ObmeliaWebViewClient.X_SYMP_MYSYMPANY_APP_BIOMETRIC_AUTHN));

        // the login page again: the fingerprint login did not get through
        MainActivityTest.loginPageLoaded(webView, client);
        // Two login page loads in a row after the fingerprint login clear the remembered username
        // and switch fingerprint login off.
        MainActivityTest.loginPageLoaded(webView, client);
        assertNull(prefs.getString("username", null));
        assertEquals(MainActivity.BiometricStatus.DEACTIVATED, activity.getBiometricStatus());
    }

    @Test
    public void cancelledEnrolmentStoresNoSecret() throws Exception {
        userLogsInWith("anna", "s3cret");
        // A user cancel at the enrolment prompt must leave no encrypted password and fingerprint
        // login off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getPreferences().getString("encPassword", null));
        assertEquals(MainActivity.BiometricStatus.DEACTIVATED, activity.getBiometricStatus());
    }

    @Test
    public void settingsSwitchRequestsAndDeactivatesFingerprint() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the settings screen finish building its preference rows before row 0 is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = activity.getPreferences();
        // These seeded values let the second click show that switching off clears them; apply()
        // updates the in-memory preferences at once.
        prefs.edit().putString("iv", "aXY=").putString("encPassword", "ZW5j").apply();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView rows = fragment.getListView();

        // Row 0 is the fingerprint switch; turning it on stores true and only sets the status to
        // REQUESTED.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("fingerprint_enabled", false));
        assertEquals(MainActivity.BiometricStatus.REQUESTED, activity.getBiometricStatus());

        // A second click turns it off: the status becomes DEACTIVATED and both iv and encPassword
        // are removed.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(MainActivity.BiometricStatus.DEACTIVATED, activity.getBiometricStatus());
        assertNull(prefs.getString("iv", null));
        assertNull(prefs.getString("encPassword", null));
    }
}
