package com.torbedor.iReader.bookshelf.coldread;

import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

/**
 * State of the continue-reading card and of listening since the app started.
 */
public class ColdReadFlags
{
	/** The user closed the continue-reading card; it stays hidden until the next start. */
	public static boolean closedByUser;

	private static boolean sListenStarted;
	private static boolean sListenPaused;
	private static boolean sListenStopped;

	public static void setListenStarted(boolean started)
	{
		sListenStarted = started;
	}

	public static void setListenPaused(boolean paused)
	{
		sListenPaused = paused;
	}

	public static void setListenStopped(boolean stopped)
	{
		sListenStopped = stopped;
	}

	/**
	 * Reopens a book that was last being read aloud, at its read-aloud position. A book not on
	 * the shelf opens as such.
	 */
	public static void continueTts(ReadHistoryModel model, BookItem item, boolean continueEnabled)
	{
		BookReaderEntrance.openBookFile(APP.getCurrActivity(), model.bookPath,
				continueEnabled ? model.readposition : null, item == null);
	}
}
