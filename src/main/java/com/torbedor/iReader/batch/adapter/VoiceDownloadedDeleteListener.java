/*
 * Handles a click on the delete entry of an album row's popup. It dismisses the popup, then passes
 * the album info held by the presenting VoiceDownloadedMoreListener to the holder listener's
 * onBookDeleted when a listener is set. Last, it reports the click to analytics.
 */
package com.torbedor.iReader.batch.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

class VoiceDownloadedDeleteListener implements View.OnClickListener {

  PopupWindow window;

  VoiceDownloadedMoreListener moreListener;

  VoiceDownloadedDeleteListener(VoiceDownloadedMoreListener presentingObject, PopupWindow popupWindow) {
    this.moreListener = presentingObject;
    this.window = popupWindow;
  }

  @Override // android.view.View.OnClickListener
  @SensorsDataInstrumented
  public void onClick(View view) {
    this.window.dismiss();
    if (this.moreListener.holder.mListener != null) {
      this.moreListener.holder.mListener.onBookDeleted(this.moreListener.info);
    }
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
