package android.support.v7.widget;

/**
 * Lives in the support package to reach RecyclerView's package-private prefetch worker.
 */
public class IreaderGapWorker
{
	/**
	 * Takes the RecyclerView off its GapWorker, so no prefetch runs for it while it is detached.
	 */
	public static void removeRecyclerView(RecyclerView recyclerView)
	{
		if (recyclerView.mGapWorker != null)
		{
			recyclerView.mGapWorker.remove(recyclerView);
			recyclerView.mGapWorker = null;
		}
	}
}
