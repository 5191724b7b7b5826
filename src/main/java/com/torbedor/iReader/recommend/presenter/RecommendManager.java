package com.torbedor.iReader.recommend.presenter;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The novel-recommend tips: each type's tip is done once the user has answered it.
 */
public class RecommendManager
{
	private static final String KEY_DONE = "novel_recommend_task_done_";

	public static void completeTask(int type)
	{
		SPHelper.getInstance().setBoolean(KEY_DONE + type, true);
	}

	public static boolean isTaskCompleted(int type)
	{
		return SPHelper.getInstance().getBoolean(KEY_DONE + type, false);
	}
}
