package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import android.os.Bundle;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonObject;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerTest {
    private static final String BOOK = "第一章 开始\n山上有座庙。庙里有个和尚。\n第二章 路上\n和尚下山了。天黑了。\n第三章 结局\n和尚回来了。\n";

    @After
    public void tearDown() {
        TTSInstance.release();
        com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager.getInstance().update(0, 0, 0, -1, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The float ball drops taps within half a second of the last one (wall clock). */
    private static void click(View root, int id) throws InterruptedException {
        Thread.sleep(600);
        root.findViewById(id).performClick();
    }

    /** A shelf TXT book opened in the reader, then the reader's listen button. */
    private static Activity_BookBrowser_TXT openPlayerFromReader() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "listen.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BOOK.getBytes("UTF-8"));
        }
        BookItem item = new BookItem();
        item.mFile = file.getAbsolutePath();
        item.mName = "listen";
        item.mBookID = 11002;
        if (DBAdapter.getInstance().queryBook(item.mFile) == null) {
            DBAdapter.getInstance().insertBook(item);
        }
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        BookReaderEntrance.openBookFile(shelf, item.mFile, null, false);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
        idle();
        click(reader.getWindow().getDecorView(), R.id.read_listen);
        idle();
        startSpeech();
        return reader;
    }

    /** The built-in engine gets ready: from here speech runs one main-loop task at a time. */
    private static void startSpeech() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 50 && !TTSInstance.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    @Test
    public void readingGoesOnIntoNextChaptersAndStopsAtBookEnd() throws Exception {
        openPlayerFromReader();
        idle();
        assertTrue(TTSInstance.getInstance().engine.isInStatus(TTSStatus.Stop));
        java.util.List<String> said = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertTrue(said.toString(), said.contains("和尚下山了。"));
        assertEquals("和尚回来了。", said.get(said.size() - 1));
    }

    @Test
    public void firstAndLastChapterRefuseToGoFurther() throws Exception {
        Activity_BookBrowser_TXT reader = openPlayerFromReader();
        View player = reader.getCoverFragmentManager().getTopFragment().getView();
        click(player, R.id.tts_prev);
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        assertEquals("庙里有个和尚。", spoken());

        click(player, R.id.tts_catalog);
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("和尚回来了。", spoken());
        click(player, R.id.tts_next);
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        assertEquals("和尚回来了。", spoken());

        click(player, R.id.tts_speed);
        list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(75, com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        assertTrue(TTSInstance.isPlaying());
    }

    @Test
    public void cloudPositionAfterTheLocalOneIsOfferedAndPlayed() throws Exception {
        openPlayerFromReader();
        click(TTSPlayerFragment.sPlayerFragment.getView(), R.id.tts_back);
        idle();
        TTSInstance.release();
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "listen.txt").getAbsolutePath();
        JsonObject note = new JsonObject();
        note.addProperty("unique", core.getFileMD5(path));
        note.addProperty("readpostion", String.valueOf(BOOK.indexOf("第三章")));
        TestBackend.start().collection("cloud_note_books").add(note);

        Bundle extras = new Bundle();
        extras.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        TTSInstance.openPlayer(new TTSSaveBean(11002, path, "listen", null, null, false), true, false, extras);
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ZYDialog); i++) {
            idle();
            Thread.sleep(50);
        }
        View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.Id_unlock_right_btn);
        assertEquals("确定", ((TextView) prompt).getText().toString());
        startSpeech();
        prompt.performClick();
        assertEquals("第三章 结局", TTSInstance.getInstance().engineManager.getEngineCore().getChapterNameCur());
        assertEquals("和尚回来了。", spoken());
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void readerListenButtonPlaysPausesGoesToNextChapterAndHandsPositionBack() throws Exception {
        Activity_BookBrowser_TXT reader = openPlayerFromReader();
        assertTrue(reader.getCoverFragmentManager().getTopFragment() instanceof TTSPlayerFragment);
        View player = reader.getCoverFragmentManager().getTopFragment().getView();
        assertEquals("listen", ((TextView) player.findViewById(R.id.tts_book_name)).getText().toString());
        assertTrue(TTSInstance.isPlaying());
        assertEquals("庙里有个和尚。", spoken());

        click(player, R.id.tts_play);
        assertFalse(TTSInstance.isPlaying());
        idle();
        assertEquals("庙里有个和尚。", spoken());
        assertEquals("播放", ((TextView) player.findViewById(R.id.tts_play)).getText().toString());

        click(player, R.id.tts_next);
        assertTrue(TTSInstance.isPlaying());
        assertEquals("天黑了。", spoken());
        click(player, R.id.tts_play);
        idle();
        assertEquals("第二章 路上", ((TextView) player.findViewById(R.id.tts_chapter_name)).getText().toString());

        click(player, R.id.tts_back);
        idle();
        assertFalse(reader.getCoverFragmentManager().getTopFragment() instanceof TTSPlayerFragment);
        assertEquals("第二章 路上", ((TextView) reader.findViewById(R.id.read_chapter_name)).getText().toString());
    }

    @Test
    public void floatBallShowsAfterPlayerAndTogglesOpensAndCloses() throws Exception {
        Activity_BookBrowser_TXT reader = openPlayerFromReader();
        View player = reader.getCoverFragmentManager().getTopFragment().getView();
        click(player, R.id.tts_play);
        click(player, R.id.tts_back);
        idle();

        View ball = reader.findViewById(R.id.id_player_root);
        View decor = reader.getWindow().getDecorView();
        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        click(decor, R.id.iv_player_status);
        assertTrue(TTSInstance.isPlaying());
        click(decor, R.id.iv_player_status);
        assertFalse(TTSInstance.isPlaying());
        idle();

        click(decor, R.id.iv_player_cover);
        idle();
        assertTrue(reader.getCoverFragmentManager().getTopFragment() instanceof TTSPlayerFragment);
        assertEquals(View.INVISIBLE, ((View) ball.getParent()).getVisibility());
        click(reader.getCoverFragmentManager().getTopFragment().getView(), R.id.tts_back);
        idle();

        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        View shelfBall = (View) shelf.findViewById(R.id.id_player_root).getParent();
        assertEquals(View.VISIBLE, shelfBall.getVisibility());
        click(shelf.getWindow().getDecorView(), R.id.iv_player_close);
        assertEquals(View.INVISIBLE, shelfBall.getVisibility());
        assertFalse(TTSInstance.getInstance().engine.isPlayingOrPaused());
    }
}
