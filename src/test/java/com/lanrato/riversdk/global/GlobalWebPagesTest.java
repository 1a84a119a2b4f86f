/*
 * Checks that the SDK's web-page calls start WebViewActivity with the right URL and that a
 * ShowViewCallback hears the page show and dismiss. Account pages use the test server's URL plus
 * an ApiPaths path and carry login details as query parameters. assertAccountPage also fetches
 * that URL and checks the served title and account. show() is the shared step: it consumes the
 * next started intent, runs the activity through its lifecycle and compares the WebView's loaded
 * URL with the intent's URL extra. Plain links, the floating view and the local FAQ asset are
 * checked as given.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class GlobalWebPagesTest extends SdkTestBase {

    /**
     * Records callback events as text in order, so show() can compare the whole sequence; it is
     * cleared before each page.
     */
    private final StringBuilder heard = new StringBuilder();
    private final ShowViewCallback callback = new ShowViewCallback() {
        @Override
        public void onViewShow() {
            heard.append("show;");
        }

        @Override
        public void onViewDismiss() {
            heard.append("dismiss;");
        }
    };

    /**
     * The account pages need a login; the account and token set here are what the page URLs and
     * served pages are checked against.
     */
    @Before
    public void signIn() {
        UserInformation.getInstance().setLoginAccount("u1");
        UserInformation.getInstance().setUserToken("tok1");
    }

    @Test
    public void accountPagesOpenFromTheServerWithTheToken() throws Exception {
        api.sqSDKPresentUserCenterView(activity, callback);
        assertAccountPage(ApiPaths.WEB_USER_CENTER, "User centre", true);
        api.sqSDKPresentUserBindCenter(activity, callback);
        assertAccountPage(ApiPaths.WEB_BIND_CENTER, "Bind accounts", true);
        api.sqSDKPresentFAQView(activity, callback);
        assertAccountPage(ApiPaths.WEB_FAQ, "FAQ", true);
        // The notice page is opened with the application context, yet the test still expects its
        // intent on the activity's shadow.
        api.sqSDKPresentNoticeView(activity.getApplicationContext(), callback);
        assertAccountPage(ApiPaths.WEB_NOTICE, "Notice", true);
        // Online chat takes no callback, so show(false) expects the recorder to stay empty.
        api.sqSDKPresentOnlineChatView(activity);
        assertAccountPage(ApiPaths.WEB_ONLINE_CHAT, "Online chat", false);
    }

    @Test
    public void linksAndLocalFaqOpenAsGiven() throws Exception {
        api.sqSDKOpenLink(activity, "https://example.com/news", callback);
        assertEquals("https://example.com/news", show(true));

        // peekNextStartedActivity reads the intent without consuming it, so show(false) below can
        // still take the same intent.
        api.sqSDKOpenWebFloatView(activity, server.url() + ApiPaths.WEB_FAQ, "tok9", "Helper");
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals("Helper", intent.getStringExtra(DefaultWebContentView.TITLE));
        // The explicit token given to the call ends up as the token query parameter of the loaded
        // URL.
        assertEquals("tok9", Uri.parse(show(false)).getQueryParameter("token"));

        api.sqSDKPresentLocalFAQView(activity, callback);
        // The local FAQ loads the ApiPaths.WEB_LOCAL_FAQ value unchanged; the asset read below
        // confirms the bundled page calls SDKJSMethod.close().
        assertEquals(ApiPaths.WEB_LOCAL_FAQ, show(true));
        InputStream faq = activity.getAssets().open("sdk_faq/index.html");
        // The \A delimiter makes next() return the whole stream as one token.
        assertTrue(new Scanner(faq, "UTF-8").useDelimiter("\\A").next().contains("SDKJSMethod.close()"));
    }

    private void assertAccountPage(String path, String title, boolean withCallback) throws Exception {
        String url = show(withCallback);
        Uri uri = Uri.parse(url);
        // Only paths are compared, because the loaded URL appends query parameters to server.url()
        // plus path.
        assertEquals(Uri.parse(server.url() + path).getPath(), uri.getPath());
        // The loginAccount parameter is checked against the token set in signIn, while the served
        // page is checked for the account name u1.
        assertEquals("tok1", uri.getQueryParameter("loginAccount"));
        // Fetches the page from the test server so the check covers what is actually served for
        // this path and login.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("<h1>" + title + "</h1>") && page.contains("Account u1"));
    }

    /** Opens the started WebViewActivity, checks the callback hears show and dismiss, returns the loaded url. */
    private String show(boolean withCallback) {
        // getNextStartedActivity consumes the intent, so each call handles the page started by the
        // api call just before it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        heard.setLength(0);
        // setup() runs create, start and resume, after which the callback must have heard show
        // exactly once.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        ViewGroup root = page.get().findViewById(android.R.id.content);
        // The page view is the first child of the content frame; the WebView's shadow reports the
        // last URL it was asked to load.
        String loaded = shadowOf(((DefaultWebContentView) root.getChildAt(0)).getWebView()).getLastLoadedUrl();
        assertEquals(intent.getStringExtra(WebViewActivity.URL), loaded);
        assertEquals(withCallback ? "show;" : "", heard.toString());
        // Tearing the activity down must add exactly one dismiss after the show.
        page.pause().stop().destroy();
        assertEquals(withCallback ? "show;dismiss;" : "", heard.toString());
        return loaded;
    }
}
