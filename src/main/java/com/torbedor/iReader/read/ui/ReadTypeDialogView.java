/*
 * Offers two reading modes, speech synthesis and reading by a person, and reports the chosen one
 * to a ReadTypeListener after a short animation. A click on either option row marks that option's
 * image and text as selected. It also shows that option's background image, hides the other one,
 * and plays a scale pulse on the shown background. Until the pulse ends, the animating flag turns
 * further clicks into analytics tracking only. When the pulse ends, the listener receives the type
 * code 200 ms later through the app handler.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class ReadTypeDialogView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives one of the two constants below, TYPE_TTS (1) or TYPE_PERSON (2), once a choice has
     * finished animating.
     */
    interface ReadTypeListener {

        int TYPE_TTS = 1;
        int TYPE_PERSON = 2;

        void onTypeSelected(int which);

    }

    private View ttsLayout;
    private View personLayout;
    private ImageView ttsImage;
    private ImageView personImage;
    private TextView ttsText;
    private TextView personText;
    private ImageView ttsBg;
    private ImageView personBg;

    /**
     * True from the start of a selection animation until its end callback runs; while it is set,
     * onClick ignores choices.
     */
    private boolean animating = false;
    private ReadTypeListener listener;

    /**
     * The listener may be null, in which case a choice still animates but nobody is told.
     */
    public ReadTypeDialogView(Context context, ReadTypeListener o) {
        super(context);
        initView(context);
        listener = o;
    }

    private void initView(Context context) {
        inflate(context, R.layout.dialog_read_tts_select, this);
        ttsLayout = findViewById(R.id.read_by_tts_layout);
        personLayout = findViewById(R.id.read_by_person_layout);
        ttsImage = (ImageView) findViewById(R.id.read_by_tts_image);
        ttsText = (TextView) findViewById(R.id.read_by_tts_text);
        personImage = (ImageView) findViewById(R.id.read_by_person_image);
        personText = (TextView) findViewById(R.id.read_by_person_text);
        ttsBg = (ImageView) findViewById(R.id.read_by_tts_bg);
        personBg = (ImageView) findViewById(R.id.read_by_person_bg);
        // Both highlight backgrounds start hidden; onClick reveals only the chosen one.
        ttsBg.setVisibility(INVISIBLE);
        personBg.setVisibility(INVISIBLE);
        ttsLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
    }

    private void selectPerson() {
        ttsImage.setSelected(false);
        ttsText.setSelected(false);

        personImage.setSelected(true);
        personText.setSelected(true);
    }

    private void selectTts() {
        ttsImage.setSelected(true);
        ttsText.setSelected(true);

        personImage.setSelected(false);
        personText.setSelected(false);
    }

    private void startSelectAnimation(final int type) {
        AnimationSet set = new AnimationSet(true);
        // Keeps the transformation the set ends on instead of snapping back to the starting 70%
        // scale.
        set.setFillAfter(true);
        set.setDuration(150);

        // Grows from 70% to 110% around the view's center, since both pivots are 0.5 of the view's
        // own size.
        ScaleAnimation scaleUp = new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleUp.setDuration(100);
        scaleUp.setInterpolator(new OvershootInterpolator());
        set.addAnimation(scaleUp);

        ScaleAnimation scaleDown = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleDown.setDuration(50);
        // Offset by 100 ms, the length given to the grow phase, then eases from 110% back to 100%.
        scaleDown.setStartOffset(100);
        scaleDown.setInterpolator(new AccelerateInterpolator());
        scaleDown.setFillAfter(true);
        set.addAnimation(scaleDown);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before posting, so a new click is already accepted during the 200 ms
                // wait before the listener hears of this one.
                animating = false;
                if (listener != null) {
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTypeSelected(type);
                        }
                    }, 200);
                }
            }
        });
        // Any type other than TYPE_TTS animates the person background.
        ImageView imageView = type == ReadTypeListener.TYPE_TTS ? ttsBg : personBg;
        imageView.startAnimation(set);
        animating = true;
    }

    /**
     * Drops the selected state of both options' image and text; the highlight backgrounds keep
     * their current visibility.
     */
    public void clearSelection() {
        ttsImage.setSelected(false);
        ttsText.setSelected(false);
        personImage.setSelected(false);
        personText.setSelected(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click during the animation is tracked but changes nothing, so a second choice cannot
        // start a competing pulse.
        if (animating) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == ttsLayout) {
            startSelectAnimation(ReadTypeListener.TYPE_TTS);
            selectTts();
            personBg.setVisibility(INVISIBLE);
            ttsBg.setVisibility(VISIBLE);
        } else if (v == personLayout) {
            startSelectAnimation(ReadTypeListener.TYPE_PERSON);
            selectPerson();
            personBg.setVisibility(VISIBLE);
            ttsBg.setVisibility(INVISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
