package fendevia.floatwindow;

/**
 * The ad strategy allows the float window (invalid is false).
 */
public class FloatWindowValidEvent
{
	public final boolean invalid;

	public FloatWindowValidEvent(boolean invalid)
	{
		this.invalid = invalid;
	}
}
