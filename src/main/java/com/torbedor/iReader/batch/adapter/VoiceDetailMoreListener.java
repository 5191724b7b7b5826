/*
 * Opens a small popup with a delete entry next to a chapter row's more icon. Each click inflates
 * the menu layout and styles the delete text for night or day mode and for its three color states.
 * It then shows a focusable popup that closes on an outside touch. The delete click goes to a
 * VoiceDetailDeleteListener, which reads the chapter and the holder back from this object's
 * fields.
 */
package com.torbedor.iReader.batch.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

class VoiceDetailMoreListener implements View.OnClickListener {

  ChapterBean chapter;

  DownloadedHolder itemHolder;

  /**
   * Supplies the context for inflation and the listener field that the delete handler calls.
   */
  VoiceDetailHolder holder;

  VoiceDetailMoreListener(
      VoiceDetailHolder voiceDetailHolder, DownloadedHolder downloadedHolder, ChapterBean chapterBean) {
    this.holder = voiceDetailHolder;
    this.itemHolder = downloadedHolder;
    this.chapter = chapterBean;
  }

  @Override // android.view.View.OnClickListener
  @SensorsDataInstrumented
  public void onClick(View view) {
    View inflate =
        ((LayoutInflater) this.holder.mContext.getSystemService("layout_inflater"))
            .inflate(R.layout.download_op_menu, (ViewGroup) null);
    TextView textView = (TextView) inflate.findViewById(R.id.menu_delete);
    if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
      textView.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
    } else {
      textView.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
    }
    // The base color is the content color passed through adjustAlpha with 0.65. The other two
    // states apply 0.5 and 0.3 to that result.
    int colorId = ColorUtil.adjustAlpha(
        this.holder.mContext.getResources().getColor(R.color.colorContent), 0.65f);
    textView.setTextColor(
        Util.createColorStateList(
            colorId,
            ColorUtil.adjustAlpha(colorId, 0.5f),
            ColorUtil.adjustAlpha(colorId, 0.3f)));
    // -2 is WRAP_CONTENT for width and height, and true makes the popup focusable so it takes
    // touches first.
    PopupWindow popupWindow = new PopupWindow(inflate, -2, -2, true);
    popupWindow.setOutsideTouchable(true);
    // A non-null background is what lets setOutsideTouchable dismiss the popup on older platform
    // versions.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // Shifted left and up by dp_60 from the icon's bottom-left corner.
    popupWindow.showAsDropDown(this.itemHolder.mIvMore, -DownloadedHolder.dp_60, -DownloadedHolder.dp_60);
    // 删除本地章节
    textView.setOnClickListener(
        new VoiceDetailDeleteListener(this, popupWindow));
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
