package fendevia.webdiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.AbsentPluginFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPluginRoutesTest
{
	@Test
	public void bookPageLinksGoToTheBookDetailPluginOthersToTheWebPage()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertTrue(PluginRely.startActivityOrFragment(activity, "https://m.example.com/zybook/u/p/book.php?key=17B11563", null));
		shadowOf(Looper.getMainLooper()).idle();
		BaseFragment top = activity.getCoverFragmentManager().getTopFragment();
		assertTrue(top instanceof AbsentPluginFragment);
		assertEquals("plugin://pluginwebdiff_bookdetail/BookDetailFragment", top.getArguments().getString("url"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// no book id; a user space page and a group page need plugin versions that are not installed
		String[] web = {"https://m.example.com/zybook/u/p/book.php?key=17BNULL",
				"https://m.example.com/zybook/u/p/api.php?ca=User_Space.Index&un=reader1",
				"https://m.example.com/zybook/u/p/api.php?ca=Group.Show&id=42"};
		for (String url : web)
		{
			assertTrue(PluginRely.startActivityOrFragment(activity, url, null));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(ActivityWeb.class.getName(), intent.getComponent().getClassName());
			assertEquals(url, intent.getStringExtra("url"));
		}
	}
}
