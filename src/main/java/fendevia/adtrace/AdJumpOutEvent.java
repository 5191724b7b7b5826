package fendevia.adtrace;

import com.torbedor.iReader.adThird.AdStatsTracker;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * An event of an ad that took the user out of the app: its category, action, label and an
 * optional content, reported to the ad statistics.
 */
public class AdJumpOutEvent
{
	private final String mCategory;
	private final String mAction;
	private final String mLabel;
	private final String mContent;

	public AdJumpOutEvent(String category, String action, String label)
	{
		this(category, action, label, null);
	}

	public AdJumpOutEvent(String category, String action, String label, String content)
	{
		mCategory = category;
		mAction = action;
		mLabel = label;
		mContent = content;
	}

	/** realTime: send at once rather than with the next batch (the tracker sends each at once). */
	public void report(boolean realTime)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("action", mAction);
			json.put("label", mLabel);
			if (mContent != null)
			{
				json.put("content", mContent);
			}
			AdStatsTracker.trackEvent(mCategory, json);
		}
		catch (Exception e)
		{
			LOG.e(e);
		}
	}
}
