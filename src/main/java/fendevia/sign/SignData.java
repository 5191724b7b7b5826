package fendevia.sign;

import org.json.JSONObject;

/**
 * The user's sign-in state from the server: signed today, days signed, and the welfare tip.
 */
public class SignData
{
	public boolean signed;
	public int     days;
	public String  tip;

	/** Parses the body of a sign answer; null when there is none. */
	public static SignData parse(JSONObject body)
	{
		if (body == null)
		{
			return null;
		}
		SignData data = new SignData();
		data.signed = body.optBoolean("signed");
		data.days = body.optInt("days");
		data.tip = body.optString("tip");
		return data;
	}
}
