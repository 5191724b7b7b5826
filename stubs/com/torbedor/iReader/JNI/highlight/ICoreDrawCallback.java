/*
 * Stand-in for the native layout engine: the drawing hooks the engine calls around a page.
 */
package com.torbedor.iReader.JNI.highlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.ui.JNIAdItem;

public interface ICoreDrawCallback
{
	void correctMarkParargaphAttrBeforeDrawPage(int currentIndex, long parargaphId, int markStart, int markEnd,
			int needClearAndUnderline);

	RectF drawActionTrigger(Canvas canvas, MarkRenderDrawParam paramLeft);

	void drawActiveImageEffect(Canvas canvas, RectF rectUnderline);

	void drawAfterRend(Canvas canvas, MarkRenderDrawParam paramLeft);

	void drawBeforeRend(Canvas canvas, MarkRenderDrawParam paramLeft);

	void drawDecorationAfterDrawPage(Canvas canvas, String extId, String info);

	void drawGalleryImageEffect(Canvas canvas, RectF rectUnderline, int startRenderPosition, int endRenderPosition);

	void drawHand(Canvas canvas);

	void drawMagnifier(Bitmap bm, Canvas cm, int m, int height, float m3);

	void drawMagnifierView(View view, Canvas canvas, int m, int height, float m3);

	void drawPageBegin();

	void drawPageEnd();

	RectF drawParagraphTrigger(Canvas canvas, MarkRenderDrawParam paramLeft);

	RectF[] drawParagraphTriggerNew(Canvas canvas, MarkRenderDrawParam paramLeft, int startRect, int rectEnd);

	void drawPicture(Canvas canvas);

	void drawSelectRend(Canvas canvas, RectF rectLeft, RectF rectRight, int isVertical);

	void drawTurnPageArea(Canvas canvas);

	boolean isSupportDict();

	void notifyJavaHighlighter(int charIndex);

	void onDrawPageAdItem(PageView pageView, JNIAdItem adItem);

	void requestRefreshView();

	Picture getPicture();

	void setDrawVisibility(boolean noDrawPage);

	void setHighlightTurnPagePoints(float espaceX, float espaceY, float rectWidth, float rectHeight);

	void setPageClipRect(RectF pageClipRect);

	void setPoints(PointF paramPointF, MarkLineInfo markInfo, int ALineID);

	void setSelectModeByIndex(int isVertical);
}
