package fendevia.menu;

import android.app.Activity;
import android.app.AlertDialog;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.privilege.PrivilegeControl;

/**
 * Tells the user of today's gifted listening time.
 */
public class PrivilegeDialog {
    public void show(Activity activity) {
        long minutes = PrivilegeControl.getInstance().getUnlockRemainingTime() / 60000L;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privilege_gift_title)
                .setMessage(activity.getString(R.string.privilege_gift_content, minutes))
                .setPositiveButton(R.string.privilege_gift_ok, null)
                .show();
    }
}
