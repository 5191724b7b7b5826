package com.ss.union.game.sdk.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String URL = "https://game.example/news";
    private Activity activity;
    private BaseFragment page;
    private View root;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        BrowserNoJsFragment.open(URL);
        page = GameSdkTestSupport.topPage(activity);
        root = page.getView();
        web = root.findViewById(R.id.lg_browser_web_view);
    }

    @Test
    public void browserLoadsShowsProgressFailureReloadAndGoesBack() {
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_browser_title_container).getVisibility());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) root.findViewById(R.id.lg_browser_progress_bar)).getProgress());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Game news");
        assertEquals("Game news", ((android.widget.TextView) root.findViewById(R.id.lg_browser_title)).getText().toString());

        WebResourceRequest mainFrame = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "no network"; }
        });
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_browser_loading_fail_container).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        root.findViewById(R.id.lg_browser_loading_fail_reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, web.getVisibility());

        shadowOf(web).setCanGoBack(true);
        root.findViewById(R.id.lg_browser_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertSame(page, GameSdkTestSupport.topPage(activity));
        shadowOf(web).setCanGoBack(false);
        root.findViewById(R.id.lg_browser_back).performClick();
        assertNull(GameSdkTestSupport.topPage(activity));
    }

    @Test
    public void pageScriptGetsAppInfoChecksAppsAndOpensOnlyGameDeepLinks() throws Exception {
        JSInterface js = (JSInterface) shadowOf(web).getJavascriptInterface("LGJSInterface");
        JSONObject info = new JSONObject(js.getAppInfo());
        assertEquals("Android", info.getString("os"));
        assertEquals(1042, info.getInt("sdk_version"));
        assertTrue(js.isAppInstalled(activity.getPackageName()));
        assertFalse(js.isAppInstalled("com.example.absent"));

        js.startDeeplink("https://example.com/x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        js.startDeeplink("vgame://open?id=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("vgame://open?id=1", intent.getDataString());

        js.closePage();
        assertNull(GameSdkTestSupport.topPage(activity));
    }
}
