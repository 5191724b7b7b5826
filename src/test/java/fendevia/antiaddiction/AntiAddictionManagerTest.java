package fendevia.antiaddiction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionManagerTest {

    @Test
    public void realNameOfAMinorReachesTheGamesAntiAddictionCallback() throws Exception {
        GameSdkTestSupport.startSdk();
        Activity activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        final List<String> results = new ArrayList<>();
        AntiAddictionManager.getInstance().setCallback(isAdult -> results.add("adult " + isAdult));
        LGSDKCore.startRealName(new LGRealNameCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail(int code, String message) {
                results.add("fail " + code);
            }
        });
        View root = GameSdkTestSupport.topPage(activity).getView();
        ((EditText) root.findViewById(R.id.lg_rl_name_et)).setText("李四");
        ((EditText) root.findViewById(R.id.lg_rl_card_et)).setText("11010120150307123X");
        root.findViewById(R.id.lg_privacy_layout).performClick();
        root.findViewById(R.id.lg_submit_fl).performClick();
        GameSdkTestSupport.await(() -> results.size() == 2);
        assertEquals("[ok, adult false]", results.toString());

        // After a reset the game is told nothing more.
        AntiAddictionManager.getInstance().reset();
        results.clear();
        RealNameManager.getInstance().notifySuccess(true, false);
        assertEquals("[]", results.toString());
    }
}
