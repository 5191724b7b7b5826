package com.elravo.adn.huichuan.view.ui.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.data.HcDownloadInfo;
import com.elravo.api.IActivityBridge;

/**
 * Draws the download confirmation in its activity: the app's name and size, Download and Cancel.
 * The listener hears the answer once; closing without one, or the dismiss time running out,
 * counts as Cancel.
 */
public class DownloadDialogBridge implements IActivityBridge {
    private static final SparseArray<DownloadDialogContract.Listener> listeners = new SparseArray<>();

    private Activity activity;
    private DownloadDialogContract.Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            answer(false);
        }
    };

    public static synchronized void registerListener(int key, DownloadDialogContract.Listener listener) {
        listeners.put(key, listener);
    }

    private static synchronized DownloadDialogContract.Listener takeListener(int key) {
        DownloadDialogContract.Listener listener = listeners.get(key);
        listeners.remove(key);
        return listener;
    }

    @Override
    public void attachActivity(Activity activity, Resources resources) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        listener = takeListener(activity.getIntent().getIntExtra("listener_flag", 0));
        DownloadDialogContract.DownloadInfoExtra extra =
                (DownloadDialogContract.DownloadInfoExtra) activity.getIntent().getSerializableExtra("dl_info");
        HcDownloadInfo info = extra == null ? null : extra.info;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setText(info == null ? "下载该应用？"
                : "下载" + info.appName + "？（" + (info.sizeBytes / (1024 * 1024)) + " MB）");
        layout.addView(title);
        layout.addView(button("下载", true));
        layout.addView(button("取消", false));
        activity.setContentView(layout);

        long dismissTime = activity.getIntent().getLongExtra("dismiss_time", 0);
        if (dismissTime > 0) {
            handler.postDelayed(dismiss, dismissTime);
        }
    }

    private Button button(String text, final boolean confirm) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(confirm);
            }
        });
        return button;
    }

    private void answer(boolean confirm) {
        if (listener != null) {
            DownloadDialogContract.Listener l = listener;
            listener = null;
            if (confirm) {
                l.onConfirm();
            } else {
                l.onCancel();
            }
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(dismiss);
    }

    @Override
    public void finish() {
        handler.removeCallbacks(dismiss);
        if (listener != null) {
            DownloadDialogContract.Listener l = listener;
            listener = null;
            l.onCancel();
        }
    }
}
