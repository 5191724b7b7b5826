package fendevia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import fendevia.iciba.IcibaConstants;

@RunWith(RobolectricTestRunner.class)
public class DictUpdateTaskTest
{
	@Test
	public void aNewerDictionaryIsAnnouncedAndTheCheckTimeKept() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File root = Files.createTempDirectory("iciba").toFile();
		File xml = new File(root, "dict_file/android/sdk/xml/" + IcibaConstants.dataFileName);
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), "<data><version>5</version></data>".getBytes("UTF-8"));
		System.setProperty("iciba.server", root.toURI().toString().replaceAll("/$", ""));
		try
		{
			DictUpdater same = new DictUpdater(app, 5);
			new DictUpdateTask(same).run();
			assertTrue(same.getLong("check_time", 0) > 0);
			assertEquals(0, shadowOf(app).getBroadcastIntents().size());

			same.saveLong("check_time", 0);
			new DictUpdateTask(new DictUpdater(app, 4)).run();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(IcibaConstants.updateAction, sent.get(0).getAction());
			assertTrue(same.getLong("check_time", 0) > 0);

			// checked recently: no download, no broadcast
			new DictUpdateTask(new DictUpdater(app, 1)).run();
			assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		}
		finally
		{
			System.clearProperty("iciba.server");
		}
	}
}
