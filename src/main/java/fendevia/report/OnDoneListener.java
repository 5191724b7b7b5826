package fendevia.report;

public interface OnDoneListener
{
	void onSuccess();
}
