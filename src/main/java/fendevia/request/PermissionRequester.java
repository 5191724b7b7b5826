package fendevia.request;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Queue;

import fendevia.permission.PermissionItem;

/**
 * Asks the system for permissions one at a time, each with its tip shown, through a view-less
 * fragment over the activity; runs the end action when the queue is done.
 */
public class PermissionRequester {
    public static final String TAG = "lg_permission_requester";
    public static final int REQUEST_CODE = 10011;
    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, Queue<PermissionItem> queue, Runnable onDone) {
        if (activity == null || activity.isFinishing()) {
            onDone.run();
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.start(queue, onDone);
    }

    public static class RequestFragment extends Fragment {
        private Queue<PermissionItem> queue;
        private Runnable onDone;

        void start(Queue<PermissionItem> queue, Runnable onDone) {
            this.queue = queue;
            this.onDone = onDone;
            next();
        }

        private void next() {
            PermissionItem item = queue == null ? null : queue.poll();
            if (item == null) {
                Runnable done = onDone;
                onDone = null;
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
                if (done != null) {
                    done.run();
                }
                return;
            }
            if (getActivity().checkSelfPermission(item.permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                next();
                return;
            }
            if (!TextUtils.isEmpty(item.tip)) {
                Toast.makeText(getActivity(), item.tip, Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{item.permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                next();
            }
        }
    }
}
