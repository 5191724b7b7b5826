/*
 * Alarm listener that, on each tick, posts to a thread pool a book-update check with
 * setIncludeTingBooks(false) applied first, keeping the work off the alarm thread.
 */
package fendevia.alarm;

import com.torbedor.iReader.read.chap.BookUpdateCornerManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;

/**
 * 书籍更新提醒的定时回调
 */
public class BookUpdateCallback implements AlarmLooper.OnAlarmLoopListener
{
    @Override
    public void onAlarm()
    {
        ThreadPoolHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                BookUpdateCornerManager.getInstance().setIncludeTingBooks(false);
                BookUpdateCornerManager.getInstance().checkUpdates();
            }
        });
    }


}
