package fendevia.barcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * The decode thread's handler. MSG_DECODE decodes the bitmap in the message's data (under
 * DecodeThread.BARCODE_BITMAP_KEY) and answers the handler given as the message's obj with
 * MSG_DECODE_SUCCEEDED (obj: the text) or MSG_DECODE_FAILED; MSG_QUIT ends the thread.
 */
final class DecodeHandler extends Handler
{
    static final int MSG_DECODE = 1;
    static final int MSG_DECODE_SUCCEEDED = 2;
    static final int MSG_DECODE_FAILED = 3;
    static final int MSG_QUIT = 4;

    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Hashtable<DecodeHintType, Object> hints)
    {
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == MSG_QUIT)
        {
            Looper.myLooper().quit();
            return;
        }
        if (msg.what != MSG_DECODE)
        {
            return;
        }
        Handler reply = msg.obj instanceof Handler ? (Handler) msg.obj : null;
        Bitmap bitmap = msg.getData().getParcelable(DecodeThread.BARCODE_BITMAP_KEY);
        String text = bitmap == null ? null : decode(bitmap);
        if (reply != null)
        {
            Message.obtain(reply, text != null ? MSG_DECODE_SUCCEEDED : MSG_DECODE_FAILED, text).sendToTarget();
        }
    }

    private String decode(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try
        {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return result.getText();
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            reader.reset();
        }
    }
}
