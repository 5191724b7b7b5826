/*
 * Saves a pending share-book task as a JSON string in SPHelperTemp and later replays it.
 * dispatchSavedTask reads the saved string and parses it. When DATE.isSameDate accepts its
 * taskValidEndTime, it reports actId, taskId and taskType through ShareTaskReporter; otherwise it
 * clears the saved entry. shareBookTask must store a task first, or dispatch does nothing.
 */
package com.torbedor.iReader.task

import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

class ShareBookTask {
    companion object {
        // Stores the pending share-book task info; an empty string clears it.
        @JvmStatic
        fun shareBookTask(info: String){
            SPHelperTemp.getInstance().setString("key_summer_task_share_book", info)
        }

        @JvmStatic
        fun dispatchSavedTask(){
            val taskInfo = SPHelperTemp.getInstance().getString("key_summer_task_share_book", "")
            // A missing or empty value means no task is pending, so nothing is parsed or reported.
            if(taskInfo.isNullOrEmpty()) return
            if(PluginRely.isDebuggable()){
                LOG.D("SummerTask_share", "触发了分享书,具体任务信息：$taskInfo")
            }
            // Malformed JSON throws here and ends the dispatch, with nothing reported or cleared.
            try{
                val jb = JSONObject(taskInfo)
                // If the field is absent, the literal text "null" is what gets passed to
                // isSameDate.
                val validDate = jb.optString("taskValidEndTime", "null")
                if(PluginRely.isDebuggable()){
                    LOG.D("SummerTask_share", "任务中的有效日期是:$validDate")
                }
                if(DATE.isSameDate(validDate)){
                    val actId = jb.optString("actId")
                    val taskId = jb.optString("taskId")
                    val taskType = jb.optString("taskType")
                    ShareTaskReporter().report(actId, taskId, taskType)
                } else {
                    // After this, later dispatches return at the empty check until a new task is
                    // saved.
                    shareBookTask("")
                }
            } catch (e: Exception){

            }
        }
    }
}
