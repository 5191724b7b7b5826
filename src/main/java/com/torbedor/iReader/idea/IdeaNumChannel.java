/*
 * Parses the JSON body of an idea-count response into an IdeaNumBean. parseBody first creates a
 * fresh bean in mIdeaBean, because both helper parsers write chapter ids into it as they go.
 * parseChapterNum turns the "chapter_counts" object into a chapter-to-group-to-count map.
 * parserChapterIdeas turns the optional "data" object into a flat list of IdeaItem entries, each
 * stamped with the book, chapter, group and mode given to the constructor. Keys that do not parse
 * as numbers are skipped rather than failing the whole body.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaNumBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaNumChannel extends HttpJsonChannel<IdeaNumBean>
{
    private IdeaNumBean mIdeaBean;

    private BookItem mBookItem;
    /**
     * Copied onto each parsed IdeaItem as isPercent.
     */
    private boolean mIsPercent;

    public IdeaNumChannel(BookItem item, boolean isPercent)
    {
        mBookItem = item;
        mIsPercent = isPercent;
    }

    /**
     * Builds chapterId -> (groupId -> count). getJSONObject throws JSONException when
     * "chapter_counts" is missing, which fails the whole parse. Example:
     * {"chapter_counts":{"12":{"3":5},"14":0}} yields {12:{3.0:5}, 14:{}}.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> parseChapterNum(JSONObject object)
            throws JSONException
    {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> map = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
        JSONObject numObject = object.getJSONObject("chapter_counts");
        Iterator<String> it = numObject.keys();
        while (it.hasNext())
        {
            String chapterIdStr = it.next();
            String groupStr = numObject.optString(chapterIdStr);
            int chapterId = 0;
            try
            {
                chapterId = Integer.parseInt(chapterIdStr);
                mIdeaBean.addChapterId(chapterId);
            } catch (Exception err)
            {
                // A key that is not an integer is dropped and is not recorded in the bean.
                continue;
            }
            // The group object is parsed again from its string form. A chapter whose value is not
            // an object still gets an empty map, so the chapter is known but has no counts.
            if (groupStr.startsWith("{") && groupStr.endsWith("}"))
            {
                ConcurrentHashMap<Double, Integer> groupMap = new ConcurrentHashMap<Double, Integer>();
                JSONObject groupObject = new JSONObject(groupStr);
                Iterator<String> groupIt = groupObject.keys();
                while (groupIt.hasNext())
                {
                    String groupIdStr = groupIt.next();
                    try
                    {
                        // Group keys are doubles. A key or count that fails to parse is silently
                        // left out of the chapter's map.
                        groupMap.put(Double.parseDouble(groupIdStr),
                                groupObject.getInt(groupIdStr));
                    } catch (Exception e)
                    {

                    }
                }
                map.put(chapterId, groupMap);
            } else
            {
                ConcurrentHashMap<Double, Integer> groupMap = new ConcurrentHashMap<Double, Integer>(
                        1);
                map.put(chapterId, groupMap);
            }
        }
        return map;
    }

    /**
     * Returns an empty list when "data" is absent. Each integer chapter key is recorded with
     * addIdeaChapterId, even if its value holds no groups.
     */
    private ArrayList<IdeaItem> parserChapterIdeas(JSONObject object)
            throws JSONException
    {
        ArrayList<IdeaItem> list = new ArrayList<IdeaItem>();
        JSONObject chapterObject = object.optJSONObject("data");
        if (chapterObject == null)
        {
            return list;
        }

        Iterator<String> it = chapterObject.keys();
        while (it.hasNext())
        {
            String chapterIdStr = it.next();
            String chapterStr = chapterObject.optString(chapterIdStr);
            int chapterId = 0;
            try
            {
                chapterId = Integer.parseInt(chapterIdStr);
            } catch (Exception err)
            {
                continue;
            }
            mIdeaBean.addIdeaChapterId(chapterId);
            if (chapterStr.startsWith("{") && chapterStr.endsWith("}"))
            {
                JSONObject groupObject = new JSONObject(chapterStr);
                Iterator<String> groupIt = groupObject.keys();
                while (groupIt.hasNext())
                {
                    String groupIdStr = groupIt.next();
                    double groupId = 0;
                    try
                    {
                        groupId = Double.parseDouble(groupIdStr);
                    } catch (Exception e)
                    {
                        continue;
                    }
                    JSONArray ideaArray = groupObject
                            .optJSONArray(groupIdStr);
                    // Each element is parsed by IdeaItem.parse. Its book, chapter, group and mode
                    // are then set from the surrounding keys and the constructor arguments.
                    for (int i = 0; i < ideaArray.length(); i++)
                    {
                        IdeaItem item = IdeaItem.parse(ideaArray.optString(i));
                        item.bookId = mBookItem.mBookID;
                        item.chapterId = chapterId;
                        item.groupId = groupId;
                        item.isPercent = mIsPercent;
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected IdeaNumBean parseBody(String s) throws JSONException
    {
        JSONObject object = new JSONObject(s);
        // The bean must exist before the helpers run, since both write chapter ids into it. A new
        // bean for each body keeps ids from a previous response out.
        mIdeaBean = new IdeaNumBean();
        mIdeaBean.setChapterNums(parseChapterNum(object));
        mIdeaBean.setIdeaList(parserChapterIdeas(object));
        return mIdeaBean;
    }
}
