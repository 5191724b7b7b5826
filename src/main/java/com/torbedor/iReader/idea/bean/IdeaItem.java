package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reader idea (a comment on a paragraph or a percent position) from the server.
 */
public class IdeaItem
{
	public int     bookId;
	public int     chapterId;
	/** Paragraph id, or percent position for percent ideas. */
	public double  groupId;
	public boolean isParagraph;
	public boolean isPercent;
	public boolean fromServer;

	public String  topic_id;
	public String  circle_id;
	public String  content;
	public String  nickName;
	public String  userId;
	public String  userName;
	public String  avatar;
	/** Id of the highlight the idea was written on. */
	public String  unique;
	public String  uniqueCheck;
	public int     ext1;

	public boolean liked;
	public int     likeNum;
	public boolean isAuthor;
	public boolean is_vip;
	public int     level;

	/** The values stored as JSON in the ext2 column. */
	public Ext     ext = new Ext();

	public IdeaItem()
	{
	}

	/**
	 * An idea from its server JSON; text that does not parse gives an empty idea.
	 */
	public static IdeaItem parse(String json)
	{
		IdeaItem item = new IdeaItem();
		if (TextUtils.isEmpty(json))
		{
			return item;
		}
		try
		{
			JSONObject object = new JSONObject(json);
			item.topic_id = object.optString("topic_id");
			item.circle_id = object.optString("circle_id");
			item.content = object.optString("content");
			item.nickName = object.optString("nick_name");
			item.userId = object.optString("user_id");
			item.userName = object.optString("user_name");
			item.avatar = object.optString("avatar");
			item.unique = object.optString("unique");
			item.uniqueCheck = object.optString("unique_check", item.unique);
			item.liked = object.optBoolean("liked");
			item.likeNum = object.optInt("like_num");
			item.isAuthor = object.optBoolean("is_author");
			item.is_vip = object.optBoolean("is_vip");
			item.level = object.optInt("level");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		item.ext.liked = item.liked;
		item.ext.likeNum = item.likeNum;
		item.ext.isAuthor = item.isAuthor;
		item.ext.isVip = item.is_vip;
		item.ext.level = item.level;
		return item;
	}

	public static class Ext
	{
		public boolean liked;
		public int     likeNum;
		public boolean isAuthor;
		public boolean isVip;
		public int     level;

		/** Reads the values from JSON; null or bad text leaves them unchanged. */
		public void parse(String json)
		{
			if (TextUtils.isEmpty(json))
			{
				return;
			}
			try
			{
				JSONObject object = new JSONObject(json);
				liked = object.optBoolean("liked", liked);
				likeNum = object.optInt("likeNum", likeNum);
				isAuthor = object.optBoolean("isAuthor", isAuthor);
				isVip = object.optBoolean("isVip", isVip);
				level = object.optInt("level", level);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		public String toJson()
		{
			JSONObject object = new JSONObject();
			try
			{
				object.put("liked", liked);
				object.put("likeNum", likeNum);
				object.put("isAuthor", isAuthor);
				object.put("isVip", isVip);
				object.put("level", level);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return object.toString();
		}
	}
}
