/*
 * Holds the dialog views and the video extras that a reply from the ad-wall check needs in order
 * to update them. Each reply is passed, with its bundle, to an AdWallRunnable that is posted
 * through the application instance.
 */
package fendevia.submit;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallCallback implements Callback {
    final TtsTimeDialogManager outer;
    final TextView leftButton;
    final TextView rightButton;
    final TextView contentView;
    final Bundle adWallExtras;

    AdWallCallback(final TtsTimeDialogManager manager, final TextView leftButton, TextView rightButton, final TextView contentView, final Bundle adWallExtras) {
        this.outer = manager;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.contentView = contentView;
        this.adWallExtras = adWallExtras;
    }

    @Override
    public void onReply(final Bundle bundle, final Object... args) {
        // Posting moves every view change out of the reply call and into the runnable. The extra
        // reply args are not used.
        IreaderApplication.getInstance().post(new AdWallRunnable(this, bundle));
    }
}
