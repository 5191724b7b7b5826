package com.ss.union.game.sdk.core.base.init.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.util.SpHelper;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fendevia.request.PermissionRequester;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final LGRequestPermissionCallback callback = new LGRequestPermissionCallback() {
        @Override
        public void onRequestPermissionResult(List<String> granted, List<String> denied) {
            results.add(granted + " " + denied);
        }
    };

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The system's answer to the request the page made. */
    private void answer(boolean grant) {
        idle();
        Fragment requester = activity.getFragmentManager().findFragmentByTag(PermissionRequester.TAG);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(PHONE);
        }
        requester.onRequestPermissionsResult(PermissionRequester.REQUEST_CODE, new String[]{PHONE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void deniedPermissionShowsTipAndIsAskedAgainOnlyAfterTwoDays() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        LGSDKCore.requestPermission(false, new String[]{PHONE}, callback);
        answer(false);
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        View root = page.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_request_permission_content).getVisibility());
        assertEquals(activity.getString(R.string.lg_request_permission_waring1),
                ((TextView) root.findViewById(R.id.lg_request_permission_waring)).getText().toString());
        root.findViewById(R.id.lg_request_permission_deny).performClick();
        assertEquals("[] [" + PHONE + "]", results.get(0));
        assertNull(GameSdkTestSupport.topPage(activity));

        // Asked just now: no page, the answer comes at once.
        LGSDKCore.requestPermission(false, new String[]{PHONE}, callback);
        assertEquals("[] [" + PHONE + "]", results.get(1));
        assertNull(GameSdkTestSupport.topPage(activity));

        // Three days later it is asked again.
        SpHelper.getPrefs("lg_init_config").putLong(PHONE + "_time", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
        LGSDKCore.requestPermission(false, new String[]{PHONE}, callback);
        answer(true);
        assertEquals("[" + PHONE + "] []", results.get(2));
        assertNull(GameSdkTestSupport.topPage(activity));
    }

    @Test
    public void foreverDeniedPermissionLeadsToTheSettings() {
        LGSDKCore.requestPermission(true, new String[]{PHONE}, callback);
        answer(false);
        View root = GameSdkTestSupport.topPage(activity).getView();
        TextView allow = root.findViewById(R.id.lg_request_permission_allow);
        assertEquals(activity.getString(R.string.lg_request_permission_go_setting), allow.getText().toString());
        allow.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(results.isEmpty());
    }
}
