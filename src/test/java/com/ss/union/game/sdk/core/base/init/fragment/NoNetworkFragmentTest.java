package com.ss.union.game.sdk.core.base.init.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.core.base.init.device.DeviceIdHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkFragmentTest {
    @Test
    public void retryLeavesOnlyWhenAllowedAndSixTapsCopyTheDeviceId() throws Exception {
        GameSdkTestSupport.startSdk();
        Activity activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        final boolean[] online = {false};
        NoNetworkFragment.show(new NoNetworkFragment.BackInterceptor() {
            @Override
            public boolean canGoBack() {
                return online[0];
            }
        });
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        View root = page.getView();

        View alert = root.findViewById(R.id.lg_no_network_alert);
        for (int i = 0; i < 5; i++) {
            alert.performClick();
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        alert.performClick();
        assertEquals(DeviceIdHelper.getDeviceId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        root.findViewById(R.id.retry_btn).performClick();
        assertSame(page, GameSdkTestSupport.topPage(activity));
        online[0] = true;
        root.findViewById(R.id.retry_btn).performClick();
        assertNull(GameSdkTestSupport.topPage(activity));
        assertTrue(DeviceIdHelper.getDeviceId().length() > 0);
    }
}
