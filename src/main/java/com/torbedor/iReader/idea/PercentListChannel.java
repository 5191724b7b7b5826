/*
 * Parses the server's percent-idea list response into an IdeaListResult, holding a total summed
 * over the values of the "total" object and a map from each numeric key in "data" to the ideas
 * listed under it. Each parsed idea is tagged with the book and chapter this channel was built
 * for.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PercentListChannel extends HttpJsonChannel<IdeaListResult> {

    private int mBookId;
    private int mChapterId;

    public PercentListChannel(int bookId, int chapterId) {
        super();
        mBookId = bookId;
        mChapterId = chapterId;
    }

    @Override
    protected IdeaListResult parseBody(String result) throws JSONException {
        IdeaListResult mFetchResult = new IdeaListResult();
        JSONObject response = new JSONObject(result);
        int total = 0;
        Iterator<String> iterator;
        JSONObject totalJson = response.optJSONObject("total");
        // Every value in "total" is added up, e.g. {"a":3,"b":4} gives 7; values optInt can't read
        // count as 0.
        iterator = totalJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            total += totalJson.optInt(key);
        }
        mFetchResult.setTotal(total);

        HashMap<Double, ArrayList<IdeaItem>> mMap = new HashMap<Double, ArrayList<IdeaItem>>();
        JSONObject data = response.optJSONObject("data");
        iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray groupDataArray = data.optJSONArray(key);
            Double groupKey;
            // Entries that are not arrays and keys that don't parse as numbers are skipped and
            // never appear in the map.
            if (groupDataArray == null) {
                continue;
            }
            try {
                groupKey = Double.parseDouble(key);
            } catch (Exception e) {
                continue;
            }
            ArrayList<IdeaItem> singleGroup = new ArrayList<IdeaItem>();
            // A key with an empty array still gets an empty list in the map.
            mMap.put(groupKey, singleGroup);
            for (int j = 0; j < groupDataArray.length(); j++) {
                String ideaItemStr = groupDataArray.getString(j);
                // Each item is parsed from its string form, then stamped with this channel's book
                // and chapter, its key as groupId, and the server and percent flags.
                IdeaItem ideaItem = IdeaItem.parse(ideaItemStr);
                ideaItem.bookId = mBookId;
                ideaItem.chapterId = mChapterId;
                ideaItem.groupId = groupKey;
                ideaItem.fromServer = true;
                ideaItem.isPercent = true;
                singleGroup.add(ideaItem);
            }
        }
        mFetchResult.setIdeaMap(mMap);
        return mFetchResult;
    }
}
