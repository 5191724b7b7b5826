/*
 * Shows a picture in editor text as a closeable span, either a local file to be uploaded or a
 * remote image fetched by URL, with a progress, failure or path-error overlay. The constructors
 * call init, which copies a temporary local file, builds paints and texts, sizes the content in
 * computeSize, measures the overlay rows, then calls retry or startDownload. The state field
 * selects what drawContent paints; markDone, markDownloadFailed and markUploadFailed set it and
 * tell the listener to redraw. drawContent records the retry row's rect, which onCloseClick and
 * hitsClose then test, so a tap there calls retry or startDownload by state.
 */
package fendevia.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DownloadRequest;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

/**
 * 图片span类
 */
public class EditorImageSpan extends CloseableSpan {
    private static final int TEXT_SPACING = Util.dipToPixel2(8);
    private static final int ICON_SIZE = Util.dipToPixel2(16);
    private static final int HIT_PADDING = Util.dipToPixel2(5);
    /**
     * Codes for state; the field starts at 0, which matches none of them, so drawContent paints
     * nothing until a code is set.
     */
    private static final int STATE_UPLOADING = 1;
    private static final int STATE_UPLOAD_FAILED = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWNLOAD_FAILED = 5;
    private static final int STATE_PATH_ERROR = 6;

    private ImgInsertInfo info;

    private String uploadingText;
    private String uploadFailText;
    private String downloadingText;
    private String downloadFailText;
    private String loadFailText;
    private String pathErrorText;
    /**
     * The failure text actually drawn: the long failure message, or loadFailText when the long one
     * does not fit the content width.
     */
    private String currentText;
    private Bitmap image;
    private Paint textPaint;

    /**
     * The rect for action on the retry icon.
     */
    private Rect hitRect;
    /**
     * Used as the destination rect: the whole bitmap is scaled into it, and its size is the
     * display size computed in computeSize.
     */
    private Rect srcRect;
    private DownloadRequest downloadTask;
    private int state;

    /**
     * Each width is an icon plus TEXT_SPACING plus measured text, used to center that row in the
     * content.
     */
    private int downloadingWidth;
    private int downloadFailWidth;
    private int uploadingWidth;
    private int failWidth;

    /**
     * Content size starts at 100dp square and grows to the display image size.
     */
    private int contentHeight;
    private int contentWidth;
    /**
     * Display size of the image after scaling in computeSize, not necessarily the file's pixel
     * size.
     */
    private int imgHeight;
    private int imgWidth;

    /**
     * Path of the copied local image; set to an empty string when a copy fails.
     */
    private String cachePath;
    private int textHeight;
    private Paint bgPaint;
    private Paint imagePaint;
    private int pathErrorWidth;
    private MaterialProgressDrawable progressDrawable;
    private Drawable.Callback callback;
    private Drawable reloadIcon;

    /**
     * Info already marked uploaded is shown by downloading its URL; otherwise it is handled as a
     * local upload.
     */
    public EditorImageSpan(ImgInsertInfo info) {
        this.info = info;
        init(!info.isUploaded());
    }

    public EditorImageSpan(String path, String repId) {
        info = new ImgInsertInfo();
        info.mLocalPath = path;
        info.mCircleId = repId;
        init(true);
    }

    private void init(boolean isUpload) {
        // Runs first so computeSize and later checks read the copied path rather than the
        // temporary one.
        prepareLocalCopy(isUpload);

        bgPaint = new Paint();
        bgPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        imagePaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(Util.dipToPixel2(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.color_A6222222));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full text line height from top to bottom, used to center text vertically against icons.
        textHeight = (int) (fm.bottom - fm.top);

        if (isUpload) {
            uploadingText = APP.getString(R.string.editor_zyimgspan_uploading);
            uploadFailText = APP.getString(R.string.editor_zyimgspan_uploadfail);
            pathErrorText = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            downloadingText = APP.getString(R.string.editor_zyimgspan_downloading);
            downloadFailText = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }

        // Loaded in both modes as the short fallback failure text.
        loadFailText = APP.getString(R.string.editor_zyimgspan_loadfailsimple);

        initProgress();
        reloadIcon = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        int iconWidth = Util.dipToPixel2(20);
        reloadIcon.setBounds(0, 0, iconWidth, iconWidth);

        // Size must be known before the failure rows are measured, since the choice of text
        // compares against getContentWidth.
        computeSize(isUpload);

        if (isUpload) {
            uploadingWidth = ICON_SIZE + TEXT_SPACING + (int) textPaint.measureText(uploadingText);
            currentText = uploadFailText;
            // For example, with content 300px wide, a 20px icon, 8px spacing and a 290px message,
            // the row is 318px, too wide, so the short text is used.
            failWidth = reloadIcon.getIntrinsicWidth() + TEXT_SPACING + (int) textPaint.measureText(currentText);
            if (failWidth > getContentWidth()) {
                currentText = loadFailText;
                failWidth = reloadIcon.getIntrinsicWidth() + TEXT_SPACING + (int) textPaint.measureText(currentText);
            }
            pathErrorWidth = (int) textPaint.measureText(pathErrorText);
        } else {
            downloadingWidth = ICON_SIZE + TEXT_SPACING + (int) textPaint.measureText(downloadingText);
            currentText = downloadFailText;
            downloadFailWidth = reloadIcon.getIntrinsicWidth() + TEXT_SPACING + (int) textPaint.measureText(currentText);
            if (downloadFailWidth > getContentWidth()) {
                currentText = loadFailText;
                downloadFailWidth = reloadIcon.getIntrinsicWidth() + TEXT_SPACING + (int) textPaint.measureText(currentText);
            }
        }

        // Called again here because the content width was still 0 when the superclass constructor
        // called it.
        updateOffset();

        hitRect = new Rect();

        if (isUpload) {
            retry();
        } else {
            startDownload();
        }
    }

    private void initProgress() {
        progressDrawable = new MaterialProgressDrawable(APP.getAppContext());
        progressDrawable.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        progressDrawable.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        // The stroke width of the progress circle.
        int strokeWidthDip = Util.dipToPixel2(2);
        // The circle radius leaves room for the stroke: a 48px icon with a 6px stroke gives radius
        // (48 - 12) / 2 = 18.
        progressDrawable.setSizeParameters(ICON_SIZE, ICON_SIZE, (ICON_SIZE - strokeWidthDip * 2) / 2, strokeWidthDip,
                0.0f, 0.0f);
        progressDrawable.setAlpha(255);
        progressDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        // The progress animation invalidates itself; each invalidation becomes onChanged so the
        // host redraws the span.
        callback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                if (listener != null) {
                    listener.onChanged(EditorImageSpan.this);
                }
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            }
        };
        progressDrawable.setCallback(callback);
    }

    private void computeSize(boolean isUpload) {
        int imageWidth = Util.dipToPixel2(134);
        contentHeight = contentWidth = Util.dipToPixel2(100);

        // With no usable span width the 100dp box is kept and image sizing is skipped.
        if (spanWidth <= 0) {
            return;
        }

        if (isUpload && !StringUtil.isEmpty(info.mLocalPath) && FILE.isExist(info.mLocalPath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes only the dimensions, without pixels, and stores them back into info for
            // later use.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.mLocalPath, opts);
            imgWidth = opts.outWidth;
            imgHeight = opts.outHeight;

            info.width = imgWidth;
            info.height = imgHeight;
        } else if (!isUpload && info != null) {
            imgWidth = info.width;
            imgHeight = info.height;
        }

        int conWidth = spanWidth - edgeInset * 2;
        float scale;
        // Images are capped at a 9:16 width-to-height ratio of the usable width.
        int maxHeight = conWidth * 16 / 9;
        // Images wider than 134dp but narrower than the usable width are stretched to full width;
        // with conWidth 600, a 400x300 image gets scale 0.667 and becomes 600x450.
        if (imgWidth > imageWidth && imgWidth < conWidth) {
            scale = (imgWidth + 0.0f) / conWidth;
            imgWidth = conWidth;
            imgHeight /= scale;
        }
        // With conWidth 600 the height cap is 1066; a 600x1600 image gets scale 1.5 and becomes
        // 400x1066.
        if (imgHeight > maxHeight) {
            scale = (imgHeight + 0.0f) / maxHeight;
            imgHeight = maxHeight;
            imgWidth /= scale;
        }

        // Final cap so no image is wider than the usable width.
        if (imgWidth > conWidth) {
            scale = (imgWidth + 0.0f) / conWidth;
            imgWidth = conWidth;
            imgHeight /= scale;
        }
        // Content is never smaller than 100dp per side; a smaller image is centered on the
        // background in drawImage.
        if (contentWidth < imgWidth) {
            contentWidth = imgWidth;
        }
        if (contentHeight < imgHeight) {
            contentHeight = imgHeight;
        }

        srcRect = new Rect(0, 0, imgWidth, imgHeight);
    }

    private void prepareLocalCopy(boolean isUpload) {
        // Acts only when the local path is the shared temporary upload path and that file exists.
        if (isUpload &&
                !StringUtil.isEmpty(info.mLocalPath) && UploadIconUtil.TEMP_PATH.equals(info.mLocalPath) &&
                FILE.isExist(info.mLocalPath)) {
            // Copy the image to a unique path and drop the original
            String suffix = info.mLocalPath + System.currentTimeMillis();
            // The copy's name is the hash of path plus current time, so repeated inserts from the
            // same temporary path get distinct files.
            cachePath = UploadIconUtil.copyImage(info.mLocalPath, String.valueOf(suffix.hashCode()));
            if (FILE.isExist(cachePath)) {
                FILE.deleteFileSafe(info.mLocalPath);
                info.mLocalPath = cachePath;
            } else {
                // On a failed copy the temporary file is kept and info still points to it.
                cachePath = "";
            }
        }
    }

    private void startDownload() {
        if (info != null && !StringUtil.isEmpty(info.showImgurl)) {
            // The progress drawable starts before the request so it spins while waiting.
            progressDrawable.start();
            state = STATE_DOWNLOADING;

            // Kept to check the response, so a bitmap returned for another key counts as a
            // failure.
            final String cacheKey = PluginRely.getDownloadFullIconPathHashCode(info.showImgurl);
            VolleyLoader.getInstance().get(info.showImgurl, cacheKey, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                    markDownloadFailed();
                }

                @Override
                public void onResponse(ImageContainer container, boolean isImmediate) {
                    if (container.mBitmap != null && !container.mBitmap.isRecycled()
                            && container.mCacheKey.equalsIgnoreCase(cacheKey)) {
                        image = container.mBitmap;
                        markDone();
                    } else {
                        markDownloadFailed();
                    }
                }
            });
        } else {
            // With no URL to fetch, the span goes straight to the download-failed state.
            markDownloadFailed();
        }
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top,
            int baseline, int bottom, @NonNull Paint paint) {
        int textOffset;

        // Each branch first paints the image or background, then its overlay on top.
        if (STATE_DONE == state) {
            drawImage(canvas);
        } else if (STATE_UPLOADING == state || STATE_DOWNLOADING == state) {
            drawImage(canvas);
            int iconTextWidth = STATE_UPLOADING == state ? uploadingWidth : downloadingWidth;
            if (getContentWidth() > iconTextWidth) {
                // For example, content 300px wide and a 120px row give an offset of 90.
                textOffset = (getContentWidth() - iconTextWidth) / 2;
            } else {
                textOffset = 0;
            }
            int verticalOffset = (getContentHeight() - ICON_SIZE) / 2;
            canvas.save();

            canvas.translate(textOffset, verticalOffset);
            progressDrawable.draw(canvas);
            // Moves past the icon and spacing, then down to a baseline that centers the text on
            // the icon; ascent is negative, so subtracting it moves down.
            canvas.translate(ICON_SIZE + TEXT_SPACING, (ICON_SIZE - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(STATE_UPLOADING == state ? uploadingText : downloadingText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) {
            drawImage(canvas);
            int currentWidth = STATE_UPLOAD_FAILED == state ? failWidth : downloadFailWidth;
            if (getContentWidth() > currentWidth) {
                textOffset = (getContentWidth() - currentWidth) / 2;
            } else {
                textOffset = 0;
            }
            // Center vertically
            int topOffset = (getContentHeight() - reloadIcon.getIntrinsicHeight()) / 2;

            canvas.save();
            canvas.translate(textOffset, topOffset);
            // hitRect uses the same screen coordinates as bounds, covers the icon and text row,
            // and extends HIT_PADDING above and below.
            hitRect.left = bounds.left + textOffset;
            hitRect.top = bounds.top + topOffset - HIT_PADDING;
            hitRect.right = hitRect.left + currentWidth;
            hitRect.bottom = hitRect.top + reloadIcon.getIntrinsicHeight() + HIT_PADDING * 2;

            reloadIcon.draw(canvas);
            canvas.translate(reloadIcon.getIntrinsicWidth() + TEXT_SPACING,
                    (reloadIcon.getIntrinsicHeight() - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(currentText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_PATH_ERROR == state) {
            drawImage(canvas);
            if (getContentWidth() > pathErrorWidth) {
                textOffset = (getContentWidth() - pathErrorWidth) / 2;
            } else {
                textOffset = 0;
            }

            // Baseline for centering the text vertically in the content box.
            float verticalOffset = (getContentHeight() - textHeight) / 2 - textPaint.ascent();
            canvas.save();
            canvas.translate(textOffset, verticalOffset);
            canvas.drawText(pathErrorText, 0, 0, textPaint);
            canvas.restore();
        }
    }

    private void drawImage(Canvas canvas) {
        // Only upload states and the done state show the bitmap; download states show just the
        // background.
        if (STATE_UPLOADING == state || STATE_UPLOAD_FAILED == state || STATE_DONE == state) {
            if (image != null && !image.isRecycled()) {
                // The image is dimmed to alpha 38 under the upload overlays and fully opaque when
                // done.
                imagePaint.setAlpha(STATE_DONE == state ? 255 : 38);
                // If image size is not the same as span size
                int left = contentWidth - imgWidth;
                int top = contentHeight - imgHeight;
                if (left != 0 || top != 0) {
                    // Draw the background first.
                    canvas.drawRect(0, 0, getContentWidth(), getContentHeight(), bgPaint);

                    // Then draw the image in the middle
                    canvas.save();
                    canvas.translate(left / 2, top / 2);
                    // The whole bitmap is scaled into the computed display rect.
                    canvas.drawBitmap(image, null, srcRect, imagePaint);
                    canvas.restore();
                } else {
                    canvas.drawBitmap(image, null, srcRect, imagePaint);
                }
                return;
            }
        }

        // Draw the background only
        canvas.drawRect(0, 0, getContentWidth(), getContentHeight(), bgPaint);
    }

    @Override
    public int getLeftInset() {
        return smallSpacing;
    }

    @Override
    public int getRightInset() {
        return smallSpacing;
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public boolean onCloseClick(int x, int y) {
        // The close button takes priority; only a miss on it is tested against the retry row.
        boolean ret = super.onCloseClick(x, y);
        if (!ret && isInsideRetry(x, y)) {
            ret = true;
            if (STATE_UPLOAD_FAILED == state) {
                retry();
            } else if (STATE_DOWNLOAD_FAILED == state) {
                startDownload();
            }
        }
        return ret;
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public boolean hitsClose(int x, int y) {
        // Claims a touch on either the close button or the retry row.
        boolean ret = super.hitsClose(x, y);
        if (!ret) {
            ret = isInsideRetry(x, y);
        }
        return ret;
    }

    private boolean checkLocalFile() {
        // A missing or empty path sets the path-error state and returns false without telling the
        // listener.
        if (!StringUtil.isEmpty(info.mLocalPath) && FILE.isExist(info.mLocalPath)) {
            // Copy the local file unless the copy already is the local file.
            if (StringUtil.isEmpty(cachePath) || !cachePath.equals(info.mLocalPath)) {
                // The copy's name is the hash of the path alone, so the same path always maps to
                // the same name.
                cachePath = UploadIconUtil.copyImage(info.mLocalPath, String.valueOf(info.mLocalPath.hashCode()));
            }
        } else {
            state = STATE_PATH_ERROR;
            return false;
        }
        return true;
    }

    private boolean isInsideRetry(int x, int y) {
        // Only the failure states have a drawn retry row, so other states never match even if
        // hitRect still holds an old rect.
        return (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) && x > hitRect.left && x < hitRect.right && y > hitRect.top && y < hitRect.bottom;
    }

    private void retry() {
        if (!checkLocalFile()) {
            return;
        }
    }

    private void markUploadFailed() {
        progressDrawable.stop();
        state = STATE_UPLOAD_FAILED;
        // The copy at cachePath is deleted unless it is the same file info now points to.
        if (StringUtil.isEmpty(cachePath) || !cachePath.equals(info.mLocalPath)) {
            FILE.delete(cachePath);
        }
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    private void markDownloadFailed() {
        progressDrawable.stop();
        state = STATE_DOWNLOAD_FAILED;
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    private void markDone() {
        progressDrawable.stop();
        state = STATE_DONE;
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    public ImgInsertInfo getInfo() {
        return info;
    }

    /**
     * While uploading, cancels the pending task and stops the progress.
     */
    public void delete() {
        // Has an effect only while uploading; other states are left as they are.
        if (STATE_UPLOADING == state) {
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            if (progressDrawable != null) {
                progressDrawable.stop();
            }
        }
    }
}
