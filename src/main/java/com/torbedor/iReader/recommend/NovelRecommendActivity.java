package com.torbedor.iReader.recommend;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended novels, asked of the server for the tip it was opened from (extra
 * "from_source": 1 hot novels, else what others read).
 */
public class NovelRecommendActivity extends ActivityBase
{
	public static final String URL_RECOMMEND_NOVELS = URL.URL_BASE_PHP + "/api/recommend/novels";

	private final List<String> mBooks = new ArrayList<>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novel_recommend_activity);
		int source = getIntent().getIntExtra("from_source", 0);
		((TextView) findViewById(R.id.novel_recommend_page_title)).setText(source == 1 ? "热门小说推荐" : "大家都在看这些书");
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mBooks);
		((ListView) findViewById(R.id.novel_recommend_list)).setAdapter(mAdapter);
		new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object param)
			{
				if (eventType != HttpEvent.EVENT_ON_RESPONSE || isFinishing()) return;
				try
				{
					JSONArray list = new JSONObject(String.valueOf(param)).getJSONObject("body").getJSONArray("list");
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject book = list.getJSONObject(i);
						mBooks.add(book.optString("name") + " · " + book.optString("author"));
					}
					mAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Log.e("NovelRecommendActivity", "Failed to parse recommended novels response", e);
				}
			}
		}).getUrlString(URL.appendURLParam(URL_RECOMMEND_NOVELS + "?source=" + source));
	}
}
