package fendevia.sign;

public interface SignCallback
{
	/** The sign data, or null when the server could not be reached. */
	void onResult(SignData signData);
}
