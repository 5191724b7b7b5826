package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.APP;

/**
 * A see-through activity that asks the system for permissions and hands the answer to
 * PermissionUtils.onRequestPermissionsResult under the request's id. With a rationale text id, the
 * text is shown first when the system says the user should see why.
 */
public class PermissionActivity extends Activity
{
	private static final String KEY_REQUEST_ID = "request_id";
	private static final String KEY_RATIONALE_ID = "rationale_id";
	private static final String KEY_PERMISSIONS = "permissions";

	private int mRequestId;
	private boolean mAnswered;
	private int[] mGrantResults;

	public static void run(int requestId, int showRationaleId, String[] permissions)
	{
		Intent intent = new Intent(APP.getAppContext(), PermissionActivity.class);
		intent.putExtra(KEY_REQUEST_ID, requestId);
		intent.putExtra(KEY_RATIONALE_ID, showRationaleId);
		intent.putExtra(KEY_PERMISSIONS, permissions);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		APP.getAppContext().startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRequestId = getIntent().getIntExtra(KEY_REQUEST_ID, -1);
		final String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
		int rationaleId = getIntent().getIntExtra(KEY_RATIONALE_ID, 0);
		if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			answer(new int[0]);
			return;
		}
		if (rationaleId != 0 && PermissionUtils.shouldShowRequestPermissionRationale(this, permissions))
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.zz_dialog_permission_title)
					.setMessage(rationaleId)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_forward_start, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							requestPermissions(permissions, mRequestId);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							answer(null);
						}
					})
					.show();
			return;
		}
		requestPermissions(permissions, mRequestId);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An interrupted request delivers an empty array: it counts as refused.
		answer(grantResults.length == 0 ? null : grantResults);
	}

	private void answer(int[] grantResults)
	{
		if (mAnswered) return;
		mAnswered = true;
		mGrantResults = grantResults;
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * The answer is handed on once this activity is gone, so that the dialogs it may bring show
	 * on the screen that asked. Closed without an answer, the request counts as refused.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PermissionUtils.onRequestPermissionsResult(mRequestId, mAnswered ? mGrantResults : null);
	}
}
