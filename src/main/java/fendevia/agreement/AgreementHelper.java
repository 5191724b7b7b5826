package fendevia.agreement;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.core.base.constant.LGUris;
import com.ss.union.game.sdk.core.browser.BrowserNoJsFragment;

/**
 * Opens an agreement page over the given page: type 1 the real-name service agreement, type 2
 * the quick verification agreement.
 */
public class AgreementHelper {
    public static void open(int type, BaseFragment from) {
        String page = type == 2 ? "quick_auth_agreement" : "real_name_agreement";
        from.navigation(BrowserNoJsFragment.createForUrl(LGUris.protocolUrl(page)));
    }
}
