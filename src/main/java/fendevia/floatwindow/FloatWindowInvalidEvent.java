package fendevia.floatwindow;

/**
 * The ad strategy gives no float window (its daily count is 0 or less).
 */
public class FloatWindowInvalidEvent
{
	public final boolean invalid;

	public FloatWindowInvalidEvent(boolean invalid)
	{
		this.invalid = invalid;
	}
}
