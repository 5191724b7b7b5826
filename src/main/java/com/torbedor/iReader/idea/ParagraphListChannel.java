/*
 * Parses one page of a paragraph idea list into an IdeaListBean. The total comes from "pageInfo"
 * and the items from "data", each stamped with the book, chapter and paragraph the request was
 * made for.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphListChannel extends HttpJsonChannel<IdeaListBean>
{
    private int mBookId;
    private int mChapterId;
    private Double mGroupId;

    public ParagraphListChannel(int bookId, int chapterId, Double groupId)
    {
        mBookId = bookId;
        mChapterId = chapterId;
        mGroupId = groupId;
    }

    @Override
    protected IdeaListBean parseBody(String s) throws JSONException
    {
        JSONObject object = new JSONObject(s);
        IdeaListBean listBean = new IdeaListBean();
        // pageInfo is optional, and a missing totalRecord reads as 0. data is required:
        // getJSONArray throws JSONException without it.
        JSONObject pageObject = object.optJSONObject("pageInfo");
        if (pageObject != null)
        {
            listBean.setTotalRecord(pageObject.optInt("totalRecord"));
        }
        JSONArray ideaArray = object.getJSONArray("data");
        ArrayList<IdeaItem> list = new ArrayList<IdeaItem>();
        for (int i = 0; i < ideaArray.length(); i++)
        {
            // The ids come from the constructor, not from the item JSON, and isPercent is set to
            // false for every item.
            IdeaItem item = IdeaItem.parse(ideaArray.getString(i));
            item.bookId = mBookId;
            item.chapterId = mChapterId;
            item.groupId = mGroupId;
            item.isPercent = false;
            list.add(item);
        }
        listBean.setIdeas(list);
        return listBean;
    }
}
