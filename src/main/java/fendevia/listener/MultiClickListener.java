package fendevia.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Fires onMultiClick when the view is clicked the given number of times within the given time.
 */
public abstract class MultiClickListener implements View.OnClickListener {
    private final long[] hits;
    private final long duration;

    public MultiClickListener(int clicks, long durationMillis) {
        hits = new long[clicks];
        duration = durationMillis;
    }

    @Override
    public void onClick(View v) {
        System.arraycopy(hits, 1, hits, 0, hits.length - 1);
        hits[hits.length - 1] = SystemClock.uptimeMillis();
        if (hits[0] != 0 && hits[hits.length - 1] - hits[0] <= duration) {
            for (int i = 0; i < hits.length; i++) {
                hits[i] = 0;
            }
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View view);
}
