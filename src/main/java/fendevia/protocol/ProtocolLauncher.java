package fendevia.protocol;

import com.ss.union.game.sdk.common.dialog.BaseFragment;

import fendevia.agreement.AgreementHelper;

/**
 * Another name for AgreementHelper.
 */
public class ProtocolLauncher {
    public static void open(int type, BaseFragment from) {
        AgreementHelper.open(type, from);
    }
}
