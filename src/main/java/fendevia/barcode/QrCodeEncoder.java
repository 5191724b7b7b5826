package fendevia.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import fendevia.qrcode.BarcodeWriter;

/**
 * Encodes text into a QR bitmap, optionally with a centred logo, and saves it as a JPEG file.
 */
public class QrCodeEncoder {
    /**
     * 黑色
     */
    private static final int COLOR_BLACK = 0xFF000000;

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap overlayLogo(Bitmap bitmap, Bitmap logoBitmap) {
        // A null or zero-size code gives null, which makes the save return false. A null or empty
        // logo leaves the code unchanged.
        if (bitmap == null) return null;
        if (logoBitmap == null) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int lw = logoBitmap.getWidth();
        int lh = logoBitmap.getHeight();
        if (w == 0 || h == 0) return null;
        if (lw == 0 || lh == 0) return bitmap;

        // Example: w = 500 and lw = 200 give factor 0.5, so the logo is drawn 100 wide. The height
        // scales by the same factor.
        final float factor = 1.0f * w / 5 / lw;//logo宽度等于二维码的1/5
        Bitmap result = null;
        Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the centre, then drawing at the centred offset, keeps the scaled logo
            // centred.
            canvas.scale(factor, factor, w / 2, h / 2);
            canvas.drawBitmap(logoBitmap, (w - lw) / 2, (h - lh) / 2, null);
            // If drawing throws, result stays null.
            result = canvasBitmap;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * encode qrCode to file
     *
     * @param content         content to encode
     * @param width           qr code width
     * @param height          qr code height
     * @param backgroundColor qr code background color
     * @param foregroundColor qr code foreground color
     * @param overlayLogo     qr code overlay logo  图案
     * @param path            qr code path
     * @return result
     */
    public static boolean encodeQrToFile(String content, int width, int height, int backgroundColor,
                                         int foregroundColor, Bitmap overlayLogo,
                                         String path) {
        // Level H recovers the most damaged modules, which leaves room for a logo over the centre.
        return encodeQrToFileWithLevel(content, width, height, backgroundColor, foregroundColor,
                overlayLogo, path, ErrorCorrectionLevel.H);
    }

    /**
     * encode qrCode to file
     *
     * @param content         content to encode
     * @param width           qr code width
     * @param height          qr code height
     * @param backgroundColor qr code background color
     * @param foregroundColor qr code foreground color
     * @param overlayLogo     qr code overlay logo  图案
     * @param path            qr code path
     * @param level           qr code error correct level
     * @return result
     */
    public static boolean encodeQrToFileWithLevel(String content, int width, int height,
                                                  int backgroundColor, int foregroundColor,
                                                  Bitmap overlayLogo, String path, ErrorCorrectionLevel level) {
        // Null or empty content returns false before any file is opened.
        if (null == content || "".equals(content)) {
            return false;
        }

        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            // Zero margin, together with the crop below, makes the saved image hold only the code
            // area.
            hints.put(EncodeHintType.MARGIN, 0);//设置边距

            // generate bit matrix
            BarcodeWriter writer = new BarcodeWriter();
            BitMatrix bitMatrix = writer.encode(content,
                    BarcodeFormat.QR_CODE, width, height, hints);

            // size of the area that holds the code
            int[] rec = bitMatrix.getEnclosingRectangle();
            // The rectangle is {left, top, width, height}. {10, 10, 200, 200} gives a 200x200
            // matrix copied from (10, 10). The output bitmap uses this size, not the requested
            // width and height.
            int tempWidth = rec[2];
            int tempHeight = rec[3];

            // copy the code area into a new matrix
            BitMatrix newBM = new BitMatrix(tempWidth, tempHeight);
            newBM.clear();
            for (int i = 0; i < tempWidth; i++) {
                for (int j = 0; j < tempHeight; j++) {
                    if (bitMatrix.get(i + rec[0], j + rec[1])) {
                        newBM.set(i, j);
                    }
                }
            }

            // change the foregroundColor
            if (foregroundColor == 0) {
                foregroundColor = COLOR_BLACK;
            }
            int[] pixels = new int[tempWidth * tempHeight];
            for (int y = 0; y < tempHeight; y++) {
                for (int x = 0; x < tempWidth; x++) {
                    if (newBM.get(x, y)) {
                        pixels[y * tempWidth + x] = foregroundColor;
                    } else {
                        // background color
                        pixels[y * tempWidth + x] = backgroundColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(tempWidth, tempHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, tempWidth, 0, 0, tempWidth, tempHeight);

            // overlayLogo
            if (overlayLogo != null) {
                bitmap = overlayLogo(bitmap, overlayLogo);
            }

            // bitmap to path
            if (bitmap == null) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(path);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
