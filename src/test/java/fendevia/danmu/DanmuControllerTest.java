package fendevia.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.cartoon.danmu.model.DanmuItem;
import com.torbedor.iReader.cartoon.view.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comic page's scrolling comments; the comic viewer that drives them is not in the program (README). */
@RunWith(RobolectricTestRunner.class)
public class DanmuControllerTest
{
	@Test
	public void commentsEnterOneAfterAnotherAndLeaveAtTheLeftEdge()
	{
		DanmuController controller = new DanmuController(new ZoomImageView(RuntimeEnvironment.getApplication()), 3600, 0);
		controller.setBounds(0, 0, 1080, 100);
		controller.appendDanmu(new Danmu("1", "first"));
		controller.appendDanmu(new Danmu("1", "first"));
		controller.appendDanmu(new Danmu("2", "second"));
		assertEquals(2, controller.getItems().size());
		DanmuItem first = controller.getItems().get(0);
		DanmuItem second = controller.getItems().get(1);

		// 360dp in 3600 ms at density 1: 0.1 px a ms, so the first crosses 1080 px in 10800 ms
		controller.onTick(5400);
		assertEquals(540, first.getRight() - first.getWidth());
		assertEquals(10800, first.getEndTime());
		assertEquals(1080, second.getRight() - second.getWidth());
		controller.onTick(10800 + 1000);
		assertEquals(980, second.getRight() - second.getWidth());
		controller.onTick(10800 + 1000 + first.getWidth() * 10);
		assertTrue(first.getRight() <= 0);
	}
}
