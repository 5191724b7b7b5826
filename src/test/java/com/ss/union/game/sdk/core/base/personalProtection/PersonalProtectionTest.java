package com.ss.union.game.sdk.core.base.personalProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.base.constant.LGUris;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalProtectionTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    }

    @Test
    public void privacyPageLoadsAnswersThePageAndCloses() throws Exception {
        final List<String> events = new ArrayList<>();
        LGSDKCore.getPersonalProtectionService().openPersonalPrivacySettingWindow(new LGPersonalWindowCallback() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        assertTrue(page instanceof PersonalProtectionFragment);
        View root = page.getView();
        WebView web = root.findViewById(R.id.lg_personal_protection_web_view);
        assertEquals(LGUris.h5("identify.html"), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_personal_protection_loading_layout).getVisibility());

        GameSdkTestSupport.postFromPage(web, "{\"type\":\"GET_PERSONALIZED_STATUS\",\"data\":{}}");
        String reply = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(reply, reply.contains("\"type\":\"__REPLY__GET_PERSONALIZED_STATUS\""));
        assertTrue(reply, reply.contains("\"open\":true"));
        assertTrue(reply, reply.contains("\"user_type\":\"DEVICE\""));

        // The page turns personalised ads off through the ad service; the switch then reads off.
        GameSdkTestSupport.postFromPage(web, "{\"type\":\"SET_PERSONALIZED_STATUS\",\"data\":{\"open\":false}}");
        GameSdkTestSupport.postFromPage(web, "{\"type\":\"GET_PERSONALIZED_STATUS\",\"data\":{}}");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"open\":false"));

        GameSdkTestSupport.postFromPage(web, "{\"type\":\"CLOSE_WEBVIEW\"}");
        assertEquals("[show, close]", events.toString());
        assertNull(GameSdkTestSupport.topPage(activity));
    }

    @Test
    public void protocolWindowOpensThePageOfItsTypeAndShowsLoadErrors() {
        LGSDKCore.getPersonalProtectionService().openProtocolWindow("privacy");
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        assertTrue(page instanceof ProtocolFragment);
        View root = page.getView();
        WebView web = root.findViewById(R.id.lg_protocol_web_view);
        assertEquals(LGUris.h5("protocol.html?type=privacy"), shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(), null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_protocol_load_error).getVisibility());
        root.findViewById(R.id.lg_protocol_reload).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_protocol_loading_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lg_protocol_load_error).getVisibility());
    }
}
