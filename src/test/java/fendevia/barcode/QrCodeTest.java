package fendevia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest
{
	private static Message decode(DecodeThread thread, Bitmap bitmap) throws InterruptedException
	{
		final ArrayBlockingQueue<Message> answers = new ArrayBlockingQueue<>(1);
		HandlerThread replies = new HandlerThread("replies");
		replies.start();
		Handler reply = new Handler(replies.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				answers.add(Message.obtain(msg));
			}
		};
		Message ask = Message.obtain(thread.getHandler(), DecodeHandler.MSG_DECODE, reply);
		Bundle data = new Bundle();
		data.putParcelable(DecodeThread.BARCODE_BITMAP_KEY, bitmap);
		ask.setData(data);
		ask.sendToTarget();
		Message answer = answers.poll(10, TimeUnit.SECONDS);
		replies.quit();
		return answer;
	}

	@Test
	public void encodedQrFileDecodesBackToItsText() throws Exception
	{
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.jpg").getPath();
		String text = "https://m.example.com/zybook/u/p/book.php?key=17B11563";
		assertTrue(QrCodeEncoder.encodeQrToFile(text, 300, 300, Color.WHITE, 0, null, path));
		assertFalse(QrCodeEncoder.encodeQrToFile("", 300, 300, Color.WHITE, 0, null, path + "2"));

		DecodeThread thread = new DecodeThread(null, "UTF-8");
		thread.start();
		byte[] jpeg = java.nio.file.Files.readAllBytes(new File(path).toPath());
		Message answer = decode(thread, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		assertEquals(DecodeHandler.MSG_DECODE_SUCCEEDED, answer.what);
		assertEquals(text, answer.obj);

		Message blank = decode(thread, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		assertEquals(DecodeHandler.MSG_DECODE_FAILED, blank.what);
		thread.getHandler().sendEmptyMessage(DecodeHandler.MSG_QUIT);
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
