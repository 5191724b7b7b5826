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

import com.chaozh.iReaderFree.R;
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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerTest {
    private static final String BOOK = "第一章 开始\n山上有座庙。庙里有个和尚。\n第二章 路上\n和尚下山了。天黑了。\n第三章 结局\n和尚回来了。\n";

    @After
    public void tearDown() {
        TTSInstance.release();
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
        // The built-in engine is ready: from here speech runs one main-loop task at a time.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 50 && !TTSInstance.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return reader;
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
        click(decor, R.id.iv_player_close);
        assertEquals(View.INVISIBLE, ((View) ball.getParent()).getVisibility());
        assertFalse(TTSInstance.getInstance().engine.isPlayingOrPaused());
    }
}
