package com.torbedor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program: the backend stand-in on the port of the ireader.server setting (a free
 * loopback port the build reserves), over a copy of stubs/backend-data, then the launcher under
 * Robolectric. -Dpage=page://main/&lt;Name&gt; opens a screen over it. Prints the texts on screen and writes target/screen.png. Run it with
 * `mvn test -Dtest=Start`; it asserts nothing and is left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		BackendServer server = TestBackend.start();
		System.out.println("backend stand-in on " + System.getProperty("ireader.server"));
		try
		{
			Robolectric.setupContentProvider(com.ss.union.game.sdk.core.base.init.provider.LGSDKInitContentProvider.class, "com.chaozh.iReaderFree.lgsdkinit");
			ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
			android.app.Activity shown = activity;
			String url = System.getProperty("page");
			if (url != null)
			{
				com.torbedor.iReader.plugin.dync.DynamicPluginLauncher.startActivityOrFragment(activity, url, null);
				// A route to an activity starts it by Intent: show that activity.
				android.content.Intent started = shadowOf(activity).getNextStartedActivity();
				if (started != null && started.getComponent() != null)
				{
					shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup().get();
				}
			}
			// A second of the app's time, with real time for answers from the stand-in.
			for (int i = 0; i < 20; i++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
			}
			View root = shown.getWindow().getDecorView();
			System.out.println("screen of " + shown.getClass().getSimpleName() + ":");
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		}
		finally
		{
			server.stop();
		}
	}

	private static void printTexts(View view)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		else if (view instanceof MainTabItemView)
		{
			MainTabItemView tab = (MainTabItemView) view;
			System.out.println("  [tab] " + tab.getBottomText() + (tab.isSelected() ? " (selected)" : ""));
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				printTexts(group.getChildAt(i));
			}
		}
	}
}
