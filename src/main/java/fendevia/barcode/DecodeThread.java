/*
 * Runs a dedicated looper thread that owns a DecodeHandler built from zxing decode hints. The
 * constructor fills those hints with the allowed barcode formats and an optional character set. If
 * no formats are given, it uses all three BarcodeFormats groups. run() prepares the looper,
 * creates the handler, releases the latch, then loops. Other threads call getHandler(), which
 * blocks until run() has created the handler, so start() must be called first or the caller waits
 * indefinitely.
 */
package fendevia.barcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 二维码解码线程
 */
public final class DecodeThread extends Thread {
    /**
     * Bitmap
     */
    public static final String BARCODE_BITMAP_KEY = "barcode_bitmap";

    /**
     * 解码器可能支持的“格式”码（二维码、条形码等）的提示。
     */
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReady;

    public DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.handlerReady = new CountDownLatch(1);

        hints = new Hashtable<>(3);

        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(BarcodeFormats.PRIMARY_FORMATS);
            decodeFormats.addAll(BarcodeFormats.SECONDARY_FORMATS);
            decodeFormats.addAll(BarcodeFormats.TERTIARY_FORMATS);
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * 这个方法在另一个线程中调度时，可靠的返回解码线程中的“Handler”。
     *
     * @return Handler
     */
    public Handler getHandler() {
        try {
            // If the wait is interrupted, the exception is swallowed and whatever handler holds at
            // that moment is returned, possibly null.
            handlerReady.await();
        } catch (Exception e) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(hints);
        // Counted down only after the handler is assigned, so a released waiter sees the new
        // handler.
        handlerReady.countDown();
        Looper.loop();
    }

}
