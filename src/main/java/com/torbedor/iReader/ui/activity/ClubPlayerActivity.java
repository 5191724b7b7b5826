package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.RelationManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio book player (route page://main/ClubPlayerActivity; extras reqType, albumId, isPlay):
 * the album's chapters from the server, play and pause, previous and next chapter, and the
 * related e-book.
 */
public class ClubPlayerActivity extends ActivityBase implements PluginRely.OnPlayStateChangedListener
{
	private final List<ChapterBean> mChapters = new ArrayList<>();
	private int      mAlbumId;
	private int      mType;
	private int      mIndex;
	private TextView mAlbumName;
	private TextView mChapterName;
	private TextView mPlayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_player);
		mAlbumId = getIntent().getIntExtra("albumId", 0);
		mType = getIntent().getIntExtra("reqType", 26);
		mAlbumName = (TextView) findViewById(R.id.club_album_name);
		mChapterName = (TextView) findViewById(R.id.club_chapter_name);
		mPlayButton = (TextView) findViewById(R.id.club_play);
		mChapterName.setText(R.string.voice_loading);
		mPlayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				togglePlay();
			}
		});
		findViewById(R.id.club_prev).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playAt(mIndex - 1);
			}
		});
		findViewById(R.id.club_next).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playAt(mIndex + 1);
			}
		});
		findViewById(R.id.club_read).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final int chapter = mIndex;
				RelationManager.getInstance().queryRelation(mAlbumId, RelationManager.RELATION_TYPE_3, RelationManager.RELATION_TYPE_TING,
						new RelationManager.RelationListener()
						{
							@Override
							public void onRelation(Relation relation)
							{
								RelationManager.getInstance().dispatchRelation(relation, RelationManager.RELATION_TYPE_TING, chapter);
							}
						});
			}
		});
		findViewById(R.id.club_download).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PluginRely.startActivityOrFragment(ClubPlayerActivity.this, "page://main/SelectionsFragment?reqType=" + mType + "&id=" + mAlbumId, null);
			}
		});
		PluginRely.addPlayStateCallback(this);
		loadChapters(getIntent().getBooleanExtra("isPlay", false));
	}

	private void loadChapters(final boolean autoPlay)
	{
		PluginRely.getUrlString(false, URL.URL_VOICE_CHAPTERS + "albumId=" + mAlbumId, new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int event, Object data, Object... extra)
			{
				if (event != HttpEvent.EVENT_ON_RESPONSE || isFinishing())
				{
					return;
				}
				try
				{
					JSONObject body = new JSONObject((String) data).getJSONObject("body");
					mAlbumName.setText(body.optString("albumName"));
					JSONArray list = body.getJSONArray("list");
					Bundle last = PluginRely.getLastPlayTasker(mAlbumId);
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject o = list.getJSONObject(i);
						ChapterBean chapter = new ChapterBean();
						chapter.mBookId = mAlbumId;
						chapter.mType = mType;
						chapter.mBookName = body.optString("albumName");
						chapter.mChapterId = o.getInt("chapterId");
						chapter.mChapterName = o.optString("name");
						chapter.mDuration = o.optInt("duration") * 1000;
						chapter.mIsFree = o.optBoolean("free");
						if (last != null && last.getInt("mChapterId", -1) == chapter.mChapterId)
						{
							mIndex = i;
						}
						mChapters.add(chapter);
					}
					if (autoPlay)
					{
						playAt(mIndex);
					}
					else
					{
						refresh();
					}
				}
				catch (Exception e)
				{
					mChapterName.setText(R.string.tip_internet_error);
				}
			}
		}, null);
	}

	private void playAt(int index)
	{
		if (index < 0)
		{
			PluginRely.showToast(R.string.tts_already_is_first_chapter);
			return;
		}
		if (index >= mChapters.size())
		{
			PluginRely.showToast(R.string.tts_already_is_last_chapter);
			return;
		}
		mIndex = index;
		VoicePlayer.getInstance().play(mChapters.get(index));
		refresh();
	}

	private void togglePlay()
	{
		VoicePlayer player = VoicePlayer.getInstance();
		ChapterBean current = player.getCurrentChapter();
		if (current != null && current.mBookId == mAlbumId && player.getPlayState() == VoicePlayer.STATE_PLAYING)
		{
			player.pause();
		}
		else if (current != null && current.mBookId == mAlbumId && player.getPlayState() == VoicePlayer.STATE_PAUSED)
		{
			player.resume();
		}
		else
		{
			playAt(mIndex);
		}
	}

	private void refresh()
	{
		if (mIndex < mChapters.size())
		{
			mChapterName.setText(mChapters.get(mIndex).mChapterName);
		}
		ChapterBean current = VoicePlayer.getInstance().getCurrentChapter();
		boolean playing = current != null && current.mBookId == mAlbumId && VoicePlayer.getInstance().getPlayState() == VoicePlayer.STATE_PLAYING;
		mPlayButton.setText(playing ? R.string.voice_pause : R.string.voice_play);
	}

	@Override
	public void onPlayerStateChanged(Bundle bundle, int flag)
	{
		refresh();
	}

	@Override
	public void onMediaParepared(Bundle bundle, int flag)
	{
	}

	@Override
	public void cancel(int reason, int flag)
	{
	}

	@Override
	public void onMediaError(int errorNum, int errorCode, Exception e)
	{
	}

	@Override
	public void onPlayPositionChanged(Bundle bundle, int flag)
	{
	}

	@Override
	public void onBufferingProgressChanged(Bundle bundle, int flag)
	{
	}

	@Override
	public void loadPlayTasker(int chapNum, int chapIndex)
	{
	}

	@Override
	public void loadPlayTaskerFinish(Bundle bundle)
	{
	}

	@Override
	public void loadFeeTasker(Bundle bundle)
	{
	}

	@Override
	protected void onDestroy()
	{
		PluginRely.removePlayStateCallback(this);
		super.onDestroy();
	}
}
