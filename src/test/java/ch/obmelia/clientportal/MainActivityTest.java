/*
 * Starts MainActivity under Robolectric and checks the start screen, the WebView client's
 * navigation choices, the headers and device token sent with portal loads, and the remembered
 * username. Each test takes the WebViewClient the activity installed and calls its callbacks
 * directly, because the shadow WebView records loads and scripts rather than rendering pages. The
 * static helpers loginPageLoaded and callPage, and the PORTAL and LOGIN URLs, are shared with
 * FingerprintTest to replay a page load and the page's JavaScript interface calls. The device
 * token store is static, so each test clears it afterwards.
 */
package ch.obmelia.clientportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Start, portal navigation, device token and remembered username. Running only
 * startShowsThePortal is the README's way to start the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A finished load of LOGIN is the event the client reacts to with username fill-in; PORTAL is
     * the navigation it answers with app headers.
     */
    static final String PORTAL = "https://my.insurer.example/web/clientportal";
    static final String LOGIN = "https://my.insurer.example/my.policy";

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private ObmeliaWebViewClient client;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
        client = (ObmeliaWebViewClient) shadowWebView.getWebViewClient();
    }

    @After
    public void forgetToken() {
        // If the token stayed set, it would be appended to portal loads in later tests, as
        // portalLoadsWithAppHeadersAndTokenOnlyWhenKnown shows.
        FirebaseTokenStore.setToken(null);
    }

    /**
     * loadUrl makes LOGIN the WebView's current URL, and onPageFinished is then fired by hand
     * because the shadow does not run page callbacks itself.
     */
    static void loginPageLoaded(WebView webView, ObmeliaWebViewClient client) {
        webView.loadUrl(LOGIN);
        client.onPageFinished(webView, LOGIN);
    }

    /**
     * Looks up the object registered under name and calls each public onData overload whose
     * parameter count matches args. If none matches, nothing is called and nothing fails.
     * setAccessible lets the reflective call proceed whatever the declaring class's access.
     */
    static void callPage(WebView webView, String name, Object... args) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface(name);
        for (java.lang.reflect.Method method : page.getClass().getMethods()) {
            if (method.getName().equals("onData") && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(page, args);
            }
        }
    }

    @Test
    public void startShowsThePortal() {
        View loadingCircle = activity.findViewById(R.id.progressBar);
        // The start state is printed so that running this test alone shows what the app opened.
        System.out.println("MainActivity shows " + shadowWebView.getLastLoadedUrl()
                + " (JavaScript " + webView.getSettings().getJavaScriptEnabled() + ", loading circle "
                + (loadingCircle.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", action bar: "
                + activity.getSupportActionBar().getTitle() + " | " + activity.getString(R.string.settings) + ")");
        assertEquals(activity.getString(R.string.portal_url), shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The loading circle stays visible until the first page finishes.
        assertEquals(View.VISIBLE, loadingCircle.getVisibility());
        assertTrue(shadowWebView.getJavascriptInterface("credentials") != null && shadowWebView.getJavascriptInterface("username") != null);

        loginPageLoaded(webView, client);
        assertEquals(View.INVISIBLE, loadingCircle.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings menu item starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navigationReloadsOpensExternallyOrLeavesToTheWebView() {
        // Navigating to the URL already shown returns true and reloads the page, counted once,
        // instead of loading it again.
        assertTrue(client.shouldOverrideUrlLoading(webView, shadowWebView.getLastLoadedUrl()));
        assertEquals(1, shadowWebView.getReloadInvocations());

        // This outside page is consumed and handed to an ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.insurer.example/insurance"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://www.insurer.example/insurance"), external.getData());

        // These three, including another portal path and a mailto link, return false, so the
        // WebView handles them itself and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.insurer.example/logout"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://my.insurer.example/web/documents"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "mailto:service@insurer.example"));
        // before the first page has committed, the WebView has no URL yet
        assertFalse(new ObmeliaWebViewClient(activity, new WebView(activity)).shouldOverrideUrlLoading(webView, "https://my.insurer.example/web/documents"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The last script evaluated in the page is the one asking it for the user.
        assertEquals(ObmeliaWebViewClient.GET_USER_JS, shadowWebView.getLastEvaluatedJavascript());
    }

    @Test
    public void portalLoadsWithAppHeadersAndTokenOnlyWhenKnown() {
        loginPageLoaded(webView, client);
        assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL));
        assertEquals(PORTAL, shadowWebView.getLastLoadedUrl());
        Map<String, String> headers = shadowWebView.getLastAdditionalHttpHeaders();
        // Without a token, the portal load carries four headers, with biometric "false" after a
        // password login.
        assertEquals(4, headers.size());
        assertEquals("false", headers.get(ObmeliaWebViewClient.X_SYMP_MYSYMPANY_APP_BIOMETRIC_AUTHN));
        assertEquals("Android", headers.get(ObmeliaWebViewClient.X_SYMP_MYSYMPANY_APP_PLATFORM));
        assertEquals("1.0.0", headers.get(ObmeliaWebViewClient.X_SYMP_MYSYMPANY_APP_VERSION));

        // the push library hands its token to the app's messaging service
        Robolectric.buildService(ObmeliaMessagingService.class).create().get().onNewToken("tok123");
        loginPageLoaded(webView, client);
        assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL));
        // With a token, it is added both as the androidDeviceToken query parameter and as a fifth
        // header.
        assertEquals(PORTAL + "?androidDeviceToken=tok123", shadowWebView.getLastLoadedUrl());
        assertEquals("tok123", shadowWebView.getLastAdditionalHttpHeaders().get(ObmeliaWebViewClient.X_SYMP_MYSYMPANY_APP_DEVICETOKEN));
        assertEquals(5, shadowWebView.getLastAdditionalHttpHeaders().size());
    }

    @Test
    public void typedUsernameIsFilledInOnEveryLoginPageLoad() throws Exception {
        // The page reports a typed username containing a double quote; it is stored in the
        // preferences unchanged.
        callPage(webView, "username", "O\"Brien");
        assertEquals("O\"Brien", activity.getPreferences().getString("username", null));
        webView.loadUrl("https://other.example/my.policy");
        client.onPageFinished(webView, "https://other.example/my.policy");
        // A page with the login path on another host gets no script.
        assertNull(shadowWebView.getLastEvaluatedJavascript());
        loginPageLoaded(webView, client);
        // Each LOGIN load fills in the stored name, with its quote escaped by a backslash inside
        // the JavaScript string.
        assertEquals("javascript:document.getElementById('username').value = \"O\\\"Brien\";", shadowWebView.getLastEvaluatedJavascript());
        webView.loadUrl(PORTAL);
        loginPageLoaded(webView, client);
        // The fill-in repeats after leaving for the portal and coming back.
        assertEquals("javascript:document.getElementById('username').value = \"O\\\"Brien\";", shadowWebView.getLastEvaluatedJavascript());
    }
}
