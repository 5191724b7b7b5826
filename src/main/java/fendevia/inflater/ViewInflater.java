package fendevia.inflater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.union.game.sdk.common.util.ContextHolder;

/**
 * Inflates a layout; without an inflater, one of the SDK's context is used.
 */
public class ViewInflater {
    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot) {
        if (inflater == null) {
            inflater = LayoutInflater.from(root != null ? root.getContext() : ContextHolder.getContext());
        }
        return inflater.inflate(layoutId, root, attachToRoot);
    }
}
