package fendevia.network;

/**
 * Kinds of log upload; CUSTOM_URL goes to the address the caller gives.
 */
public class UploadType
{
	public static final String CUSTOM_URL = "custom_url";
	public static final String MONITOR = "monitor";
}
