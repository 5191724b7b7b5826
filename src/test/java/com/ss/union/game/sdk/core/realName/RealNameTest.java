package com.ss.union.game.sdk.core.realName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.browser.JSInterface;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.fragment.RealNameFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameLinkFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameRetentionFragment;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final LGRealNameCallback callback = new LGRealNameCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFail(int code, String message) {
            results.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    }

    private View submit(View root) throws Exception {
        final int before = results.size();
        root.findViewById(R.id.lg_submit_fl).performClick();
        GameSdkTestSupport.await(() -> results.size() > before);
        return root;
    }

    @Test
    public void entryChecksTheCardSubmitsAndReportsTheServicesAnswer() throws Exception {
        LGSDKCore.startRealName(callback);
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        assertTrue(page instanceof RealNameFragment);
        View root = page.getView();
        EditText name = root.findViewById(R.id.lg_rl_name_et);
        EditText card = root.findViewById(R.id.lg_rl_card_et);
        View submit = root.findViewById(R.id.lg_submit_fl);

        name.setText("张三");
        card.setText("110101900307123");
        assertTrue(submit.isEnabled());
        card.setText("1101011990030712");
        assertFalse(submit.isEnabled());
        card.setText("11010119900307123Y");
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_card_error_tv).getVisibility());

        // A well-formed number with a wrong check digit: the service refuses, the page stays.
        card.setText("110101199003071234");
        assertTrue(submit.isEnabled());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        root.findViewById(R.id.lg_privacy_layout).performClick();
        submit(root);
        assertEquals("[fail 40002]", results.toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lg_rl_next).getVisibility());
        assertEquals("身份证号码不正确", ((TextView) root.findViewById(R.id.lg_card_error_tv)).getText().toString());

        card.setText("110101199003071233");
        submit(root);
        assertEquals("[fail 40002, ok]", results.toString());
        assertTrue(RealNameManager.getInstance().isVerified());
        assertTrue(RealNameManager.getInstance().isAdult());
        assertNull(GameSdkTestSupport.topPage(activity));

        // The device is verified now: the service says so once, and the page closes.
        results.clear();
        LGSDKCore.startRealName(callback);
        root = GameSdkTestSupport.topPage(activity).getView();
        ((EditText) root.findViewById(R.id.lg_rl_name_et)).setText("李四");
        ((EditText) root.findViewById(R.id.lg_rl_card_et)).setText("11010120150307123X");
        root.findViewById(R.id.lg_privacy_layout).performClick();
        submit(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 40001]", results.toString());
        assertNull(GameSdkTestSupport.topPage(activity));
    }

    @Test
    public void closingAsksToStayAndLeavingFailsTheCheck() throws Exception {
        PackageInfo platform = new PackageInfo();
        platform.packageName = JSInterface.JsConstants.GAME_UNION_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(platform);
        LGSDKCore.startRealName(callback);
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        assertTrue(page instanceof RealNameLinkFragment);

        // Quick verification needs the agreement; the platform's sign-in is not here and cancels.
        page.getView().findViewById(R.id.lg_real_name_link).performClick();
        assertTrue(results.isEmpty());
        ((android.widget.CheckBox) page.getView().findViewById(R.id.lg_privacy_checkbox)).setChecked(true);
        page.getView().findViewById(R.id.lg_real_name_link).performClick();
        assertEquals("[fail -1005]", results.toString());

        page.getView().findViewById(R.id.lg_rl_close).performClick();
        BaseFragment retention = GameSdkTestSupport.topPage(activity);
        assertTrue(retention instanceof RealNameRetentionFragment);
        retention.getView().findViewById(R.id.lg_real_name_not_exit).performClick();
        page = GameSdkTestSupport.topPage(activity);
        assertTrue(page instanceof RealNameLinkFragment);

        page.getView().findViewById(R.id.lg_real_name_write).performClick();
        page = GameSdkTestSupport.topPage(activity);
        assertTrue(page instanceof RealNameFragment);
        page.getView().findViewById(R.id.lg_rl_close).performClick();
        retention = GameSdkTestSupport.topPage(activity);
        assertTrue(retention instanceof RealNameRetentionFragment);
        results.clear();
        retention.getView().findViewById(R.id.lg_real_name_exit).performClick();
        assertEquals("[fail -7]", results.toString());
    }
}
