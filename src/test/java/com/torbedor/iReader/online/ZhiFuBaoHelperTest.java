package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;

import com.alipay.android.app.AlixPayStandIn;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ZhiFuBaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZhiFuBaoHelperTest
{
	/** A screen that keeps the messages sent to it. */
	public static class PayScreen extends ActivityBase
	{
		final List<Object[]> messages = new ArrayList<>();

		@Override
		protected void handleMessage(Message msg)
		{
			messages.add(new Object[] {msg.what, msg.obj});
		}
	}

	private static void waitFor(PayScreen screen) throws InterruptedException
	{
		for (int i = 0; i < 200 && screen.messages.isEmpty(); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void alipayAnswersCancelledAndNoServiceFailsAtOnce() throws Exception
	{
		PayScreen screen = Robolectric.buildActivity(PayScreen.class).setup().get();

		// no Alipay app here: the payment fails with "" and the next one may start
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.alipay.android.app.IAlixPay");
		assertFalse(ZhiFuBaoHelper.getInstance().payWithAlixPay("order=1"));
		waitFor(screen);
		assertEquals(613, screen.messages.get(0)[0]);
		assertEquals("", screen.messages.get(0)[1]);
		screen.messages.clear();

		// the Alipay stand-in bound: the order is answered cancelled
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.eg.android.AlipayGphone.IAlixPay").setPackage("com.eg.android.AlipayGphone"), new ComponentName("com.eg.android.AlipayGphone", "AlixPayService"), new AlixPayStandIn());
		assertTrue(ZhiFuBaoHelper.getInstance().payWithAlipayGphone("order=2"));
		waitFor(screen);
		assertEquals(613, screen.messages.get(0)[0]);
		assertEquals(AlixPayStandIn.RESULT_CANCELLED, screen.messages.get(0)[1]);
	}
}
