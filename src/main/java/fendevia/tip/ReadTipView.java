/*
 * Inflates a rating tip layout and wires its close, remark and rating controls to listeners the
 * caller supplies. A tap on the root or on the close view goes to the dismiss listener, while
 * touches on the content panel are consumed so they never reach the root's click. switchMode shows
 * the remark view for mode 1 and the rating bar for any other mode.
 */
package fendevia.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.view.RatingBar2;

public class ReadTipView {
    //root view, clicking it dismisses the tip
    private View rootView;
    private TextView labelView;
    private View contentLayout, remarkView, closeView;
    private RatingBar2 ratingBar;
    private Context context;
    //just block touch event
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private int ratingLevel;

    public ReadTipView(Context context) {
        this.context = context;
        initView();
    }

    private Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    public void initView() {
        // A second call reuses the inflated root but finds the children again and resets the
        // rating to 0. Because the root is inflated without a parent, the caller has to add
        // getRootView() to a container.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.read_page_tip, null);
        }
        rootView.setVisibility(View.VISIBLE);
        contentLayout = rootView.findViewById(com.tapsdk.tapad.R.id.content_layout);
        closeView = rootView.findViewById(R.id.close);
        labelView = (TextView) rootView.findViewById(R.id.label);
        remarkView = rootView.findViewById(R.id.remark_view);
        ratingBar = (RatingBar2) rootView.findViewById(R.id.start_view);
        ratingBar.setIndicator(false);
        ratingBar.setRating(0);

        contentLayout.setOnTouchListener(touchBlocker);
    }

    public void setDismissListener(View.OnClickListener listener) {
        // The backdrop and the close view dismiss through the same listener; the child views must
        // already be bound, which the constructor does through initView.
        rootView.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setRatingLevel(int value) {
        ratingBar.setRating(value);
    }

    public void setOnRatingChangeListener(RatingBar2.OnRatingChangeListener listener) {
        ratingBar.setOnRatingChangeListener(listener);
    }

    public void setRemarkListener(View.OnClickListener listener) {
        remarkView.setOnClickListener(listener);
    }

    public void switchMode(int mode) {
        ratingLevel = mode;
        if (mode == 1) {
            remarkView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }
}
