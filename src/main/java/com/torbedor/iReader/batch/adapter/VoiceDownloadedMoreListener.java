/*
 * Shows a delete popup beside an album row's more icon. It builds and styles the menu the same way
 * as the chapter version, but places the popup higher for type 26 albums. The popup is focusable
 * and closes on an outside touch. The delete click goes to a VoiceDownloadedDeleteListener, which
 * reads the album and the holder back from this object.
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
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;

class VoiceDownloadedMoreListener implements View.OnClickListener {

  VoiceAlbumInfo info;

  /**
   * The row holder whose more icon anchors the popup; bind passes the same holder it is filling.
   */
  DownloadedHolder itemHolder;

  /**
   * Supplies the context for inflation and the listener used by the delete handler.
   */
  VoiceDownloadedHolder holder;

  VoiceDownloadedMoreListener(
      VoiceDownloadedHolder voiceDownloadedHolder,
      VoiceAlbumInfo voiceAlbumInfo,
      DownloadedHolder downloadedHolder) {
    this.holder = voiceDownloadedHolder;
    this.info = voiceAlbumInfo;
    this.itemHolder = downloadedHolder;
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
    int colorId = ColorUtil.adjustAlpha(
        this.holder.mContext.getResources().getColor(R.color.colorContent), 0.65f);
    textView.setTextColor(
        Util.createColorStateList(
            colorId,
            ColorUtil.adjustAlpha(colorId, 0.5f),
            ColorUtil.adjustAlpha(colorId, 0.3f)));
    // -2 is WRAP_CONTENT for both sizes, and true makes the popup focusable.
    PopupWindow popupWindow = new PopupWindow(inflate, -2, -2, true);
    popupWindow.setOutsideTouchable(true);
    // A non-null background is needed for outside touches to dismiss the popup on older platform
    // versions.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // Only type 26 changes the offset: it lifts the popup by dp_80 instead of dp_60. Type 27 and
    // all other types keep dp_60.
    int y = -DownloadedHolder.dp_60;
    if (26 == info.getType()) {
      y = -DownloadedHolder.dp_80;
    } else if (27 == info.getType()) {
      y = -DownloadedHolder.dp_60;
    }
    // The horizontal offset is always -dp_60, whatever the album type.
    popupWindow.showAsDropDown(this.itemHolder.mIvMore, -DownloadedHolder.dp_60, y);
    // 删除专辑
    textView.setOnClickListener(
        new VoiceDownloadedDeleteListener(this, popupWindow));
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
