package fendevia.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoldTaskApiTest
{
	private static void await(List<?> results) throws Exception
	{
		for (int i = 0; i < 500 && results.isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, results.size());
	}

	@Test
	public void finishedTaskIsPushedAndItsDrawTimeReadBack() throws Exception
	{
		TestBackend.start();
		GoldTaskApi api = new GoldTaskApi();
		GoldTasknd task = new GoldTasknd();
		task.setType(1);
		task.setGroupId(7);
		final List<String> pushed = new ArrayList<>();
		api.uploadTask(task, 5, 2, new GoldTaskApi.ResultCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				pushed.add(result);
			}

			@Override
			public void onFail(int error, String msg)
			{
				pushed.add("fail " + error);
			}
		});
		await(pushed);
		assertTrue(pushed.get(0), pushed.get(0).contains("\"coin\":5"));

		final List<Long> drawn = new ArrayList<>();
		api.fetchDrawTime(task, new GoldTaskApi.DrawTimeCallback()
		{
			@Override
			public void onDrawTime(long drawTime)
			{
				drawn.add(drawTime);
			}

			@Override
			public void onFail(int error, String msg)
			{
				drawn.add((long) error);
			}
		});
		await(drawn);
		assertTrue(drawn.get(0) > 0);
	}
}
