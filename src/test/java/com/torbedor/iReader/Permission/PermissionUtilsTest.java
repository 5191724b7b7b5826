package com.torbedor.iReader.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest
{
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Answers the system's permission request that PermissionActivity makes. */
	private void answer(ActivityController<ActivityBookShelf> shelf, int result)
	{
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PermissionActivity> perm = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
		ShadowActivity.PermissionsRequest request = shadowOf(perm.get()).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		if (result == PackageManager.PERMISSION_GRANTED)
		{
			shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
		}
		perm.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
		assertTrue(perm.get().isFinishing());
		perm.pause();
		shelf.resume();
		perm.stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void cameraRequestGrantedRunsTheAction()
	{
		ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
		AtomicInteger runs = new AtomicInteger();
		assertFalse(PermissionUtils.checkCameraPermissionIfNotRequest(runs::incrementAndGet));
		answer(shelf, PackageManager.PERMISSION_GRANTED);
		assertEquals(1, runs.get());
		// granted now: runs at once, nothing asked
		assertTrue(PermissionUtils.checkCameraPermissionIfNotRequest(runs::incrementAndGet));
		assertEquals(2, runs.get());
	}

	@Test
	public void cameraRequestDeniedOffersTheAppSettings()
	{
		ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
		AtomicInteger runs = new AtomicInteger();
		BEvent.clearRecords();
		PermissionUtils.checkCameraPermissionIfNotRequest(runs::incrementAndGet);
		answer(shelf, PackageManager.PERMISSION_DENIED);
		assertEquals(0, runs.get());
		assertEquals("usPe_popup", BEvent.getRecords().get(0)[1]);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(PermissionUtils.isDialogShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(mApp).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
	}

	@Test
	public void denialIsRememberedFor48Hours()
	{
		String key = PermissionUtils.DISAGREE_PERMISSION_TIME;
		assertTrue(PermissionUtils.isOut48HourDisagreePermission(key));
		PermissionUtils.recordDisagreePermission(key);
		assertFalse(PermissionUtils.isOut48HourDisagreePermission(key));
		com.torbedor.iReader.DB.SPHelper.getInstance().setLong(key, System.currentTimeMillis() - 49L * 3600 * 1000);
		assertTrue(PermissionUtils.isOut48HourDisagreePermission(key));
	}
}
