package fendevia.report;

public class ResultTask implements Runnable
{
	public final ApiUploadTask task;
	public final int code;

	public ResultTask(ApiUploadTask task, int code)
	{
		this.task = task;
		this.code = code;
	}

	public void run()
	{
		this.task.callback.onStatus(this.code);
	}
}
