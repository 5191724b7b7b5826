package com.torbedor.iReader.read.TtsNew;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Pair;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.listener.PositionListener;
import com.torbedor.iReader.read.TtsNew.listener.TtsListener;
import com.torbedor.iReader.read.TtsNew.listener.TtsNotInstallListener;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.voice.AudioPlayEntryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The read-aloud engine of a listening session, over Android's TextToSpeech (the built-in
 * engine; the speech plug-in is not part of this program). It takes the book's text from the
 * EngineManager a batch of sentences at a time, speaks them in order, moves on to the next
 * chapter at a chapter's end and stops at the book's end. Speech callbacks are handled on the
 * main thread.
 */
public class TTSEngine {
    private static final int BATCH = 20;

    public int curVoiceIndex = -1;
    public String curVoiceLName;
    public String curVoiceOName;

    private final TTSInstance instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean voicePrepared;
    private boolean pendingStart;
    private boolean started;
    private TTSStatus status = TTSStatus.Uninit;
    private TtsListener ttsListener;
    private PositionListener positionListener;
    private IReadTaskProgressManager readTaskProgressManager;
    private JNIPositionContent[] segments;
    private int generation;
    private String[] voiceIds = new String[0];
    private String[] voiceNames = new String[0];
    private List<Voice> voices = new ArrayList<>();
    BID.TTSStopBy stopBy;

    TTSEngine(TTSInstance instance) {
        this.instance = instance;
        tts = new TextToSpeech(APP.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int result) {
                handler.post(() -> onTtsInit(result == TextToSpeech.SUCCESS));
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                handler.post(() -> onSegmentStart(utteranceId));
            }

            @Override
            public void onDone(String utteranceId) {
                handler.post(() -> onSegmentDone(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                handler.post(() -> {
                    if (isCurrent(utteranceId)) {
                        APP.showToast(R.string.str_tts_play_failed);
                        stop();
                    }
                });
            }
        });
    }

    private void onTtsInit(boolean success) {
        if (tts == null) {
            return;
        }
        voicePrepared = success;
        if (!success) {
            APP.showToast(R.string.str_tts_play_failed);
            return;
        }
        loadVoices();
        applySpeed(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        onInitFinish();
        if (ttsListener != null) {
            ttsListener.onVoiceStatus(1);
        }
        if (pendingStart) {
            pendingStart = false;
            playFromPosition(instance.playState.getPosition());
        }
    }

    private void loadVoices() {
        Set<Voice> set = null;
        try {
            set = tts.getVoices();
        } catch (Exception e) {
            set = null;
        }
        voices = set == null ? new ArrayList<Voice>() : new ArrayList<>(set);
        if (voices.isEmpty()) {
            voiceIds = new String[]{"default"};
            voiceNames = new String[]{"系统语音"};
        } else {
            voiceIds = new String[voices.size()];
            voiceNames = new String[voices.size()];
            for (int i = 0; i < voices.size(); i++) {
                voiceIds[i] = voices.get(i).getName();
                voiceNames[i] = voices.get(i).getLocale().getDisplayName() + " " + (i + 1);
            }
        }
        String saved = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        curVoiceIndex = 0;
        curVoiceLName = voiceIds[0];
        curVoiceOName = "";
        for (int i = 0; i < voiceIds.length; i++) {
            if (voiceIds[i].equals(saved)) {
                curVoiceLName = voiceIds[i];
                if (i < voices.size()) {
                    tts.setVoice(voices.get(i));
                }
            }
        }
        if (ttsListener != null) {
            ttsListener.onVoiceListLoaded(voiceNames, voiceIds);
        }
    }

    /** Chooses a voice of the built-in engine by its id; playing goes on with it. */
    public void setVoice(String voiceId) {
        for (Voice voice : voices) {
            if (voice.getName().equals(voiceId)) {
                tts.setVoice(voice);
            }
        }
        curVoiceLName = voiceId;
        ConfigMgr.getInstance().getReadConfig().mTTSVoiceL = voiceId;
        if (ttsListener != null) {
            ttsListener.onVoiceNameChanged();
        }
        if (isPlaying()) {
            playFromPosition(instance.playState.getPosition());
        }
    }

    public void onInitFinish() {
        if (status == TTSStatus.Uninit) {
            setStatus(TTSStatus.Inited);
        }
    }

    public boolean isInStatus(TTSStatus s) {
        return status == s;
    }

    /** The built-in engine is always there. */
    public boolean isReady() {
        return tts != null;
    }

    public boolean isVoicePrepared() {
        return voicePrepared;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return status == TTSStatus.Play;
    }

    public boolean isPlayingOrPaused() {
        return status == TTSStatus.Play || status == TTSStatus.Pause;
    }

    /** Starts reading at the session's position; false (and the listener told) without an engine. */
    public boolean tryStart(TtsNotInstallListener listener) {
        if (tts == null) {
            if (listener != null) {
                listener.onNotInstalled();
            }
            return false;
        }
        started = true;
        playFromPosition(instance.playState.getPosition());
        return true;
    }

    public boolean start(Runnable onStart) {
        boolean ok = tryStart(null);
        if (ok && onStart != null) {
            onStart.run();
        }
        return ok;
    }

    public void play(Runnable onPlay) {
        if (!isPlaying()) {
            playFromPosition(instance.playState.getPosition());
        }
        if (onPlay != null) {
            onPlay.run();
        }
    }

    public void resume() {
        if (!isPlaying()) {
            playFromPosition(instance.playState.getPosition());
        }
    }

    public void pause() {
        if (status != TTSStatus.Play) {
            return;
        }
        generation++;
        pendingStart = false;
        if (tts != null) {
            tts.stop();
        }
        setStatus(TTSStatus.Pause);
    }

    public void stop() {
        generation++;
        pendingStart = false;
        if (tts != null) {
            tts.stop();
        }
        if (status != TTSStatus.Uninit) {
            setStatus(TTSStatus.Stop);
        }
    }

    /** Stops and notes why (a stop that is not recorded keeps the last reason). */
    public void stop(BID.TTSStopBy by, boolean notify, int type) {
        if (by != BID.TTSStopBy.notRecord) {
            stopBy = by;
        }
        stop();
    }

    public void release() {
        stop();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ttsListener = null;
        positionListener = null;
    }

    /** Speed 0..100 as the reader keeps it; 50 is normal speed. */
    public void setSpeed(int speed) {
        applySpeed(speed);
        if (isPlaying()) {
            playFromPosition(instance.playState.getPosition());
        }
    }

    private void applySpeed(int speed) {
        if (tts != null) {
            tts.setSpeechRate(Math.max(0.25f, speed / 50f));
        }
    }

    public void setTtsListener(TtsListener listener) {
        ttsListener = listener;
    }

    public void setPositionListener(Object owner, PositionListener listener) {
        positionListener = listener;
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager manager) {
        readTaskProgressManager = manager;
    }

    public String[] getVoiceNamesL() {
        return voiceNames;
    }

    public String[] getVoiceIdsL() {
        return voiceIds;
    }

    /** Online voices come with the speech plug-in, which this program does not have. */
    public String[] getVoiceNamesO() {
        return new String[0];
    }

    public String[] getVoiceIdsO() {
        return new String[0];
    }

    /** Reads from a position of the book on, the next batch of sentences. */
    public void playFromPosition(String position) {
        if (position == null || instance.engineManager == null) {
            return;
        }
        generation++;
        if (tts != null) {
            tts.stop();
        }
        started = true;
        if (!voicePrepared) {
            instance.playState.setPosition(position);
            pendingStart = true;
            return;
        }
        moveTo(position);
        setStatus(TTSStatus.Play);
        speakFrom(position, null);
    }

    /** Sentences from position on; skipAfter, when given, drops those not after it. */
    private void speakFrom(final String position, final String skipAfter) {
        final int gen = generation;
        EngineManager manager = instance.engineManager;
        JNIPositionContent[] contents = manager.getTtsContent(position, LoadDirction.next_here, BATCH, new ContentCallback() {
            @Override
            public void onContent(JNIPositionContent[] contents) {
                if (gen == generation) {
                    speak(filter(contents, skipAfter));
                }
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (gen != generation) {
                    return;
                }
                if (msg != null && msg.length() > 0) {
                    APP.showToast(msg);
                }
                stop();
            }

            @Override
            public void onChapterDownloaded(int bookId, int chapter) {
                if (gen == generation) {
                    speakFrom(position, skipAfter);
                }
            }
        });
        if (contents != null) {
            speak(filter(contents, skipAfter));
        }
    }

    private static JNIPositionContent[] filter(JNIPositionContent[] contents, String skipAfter) {
        if (skipAfter == null || contents == null) {
            return contents;
        }
        List<JNIPositionContent> list = new ArrayList<>();
        for (JNIPositionContent c : contents) {
            if (core.comparePosition(c.posStart, skipAfter) > 0) {
                list.add(c);
            }
        }
        return list.toArray(new JNIPositionContent[0]);
    }

    private void speak(JNIPositionContent[] contents) {
        if (contents == null || contents.length == 0) {
            nextChapter();
            return;
        }
        segments = contents;
        int gen = generation;
        for (int i = 0; i < contents.length && gen == generation; i++) {
            tts.speak(contents[i].content, TextToSpeech.QUEUE_ADD, null, gen + ":" + i);
        }
    }

    /** At a chapter's end reading goes on with the next chapter; after the last one it stops. */
    private void nextChapter() {
        EngineManager manager = instance.engineManager;
        int next = manager.getCurrentCatalogIndex() + 1;
        EngineBaseCore core = manager.getEngineCore();
        if (next >= core.getCatalogCount()) {
            stop();
            return;
        }
        String position = manager.getPositionByCatalog(next);
        if (position == null) {
            manager.requestDownloadChapter(next);
            stop();
            return;
        }
        moveTo(position);
        speakFrom(position, null);
    }

    private boolean isCurrent(String utteranceId) {
        return utteranceId != null && utteranceId.startsWith(generation + ":");
    }

    private int indexOf(String utteranceId) {
        return Integer.parseInt(utteranceId.substring(utteranceId.indexOf(':') + 1));
    }

    private void onSegmentStart(String utteranceId) {
        if (!isCurrent(utteranceId) || segments == null) {
            return;
        }
        JNIPositionContent content = segments[indexOf(utteranceId)];
        moveTo(content.posStart);
        updateProgress(instance.playState, content);
    }

    /** The position read now; a new chapter is told to the listeners. */
    private void moveTo(String position) {
        TTSPlayState state = instance.playState;
        EngineBaseCore core = instance.engineManager.getEngineCore();
        state.setPosition(position);
        if (!core.openPosition(position)) {
            return;
        }
        int chapter = core.getCatalogIndexCur();
        boolean chapterChanged = chapter != state.getChapterIndex();
        state.setChapterIndex(chapter);
        if (chapterChanged) {
            state.saveBean.setCurChapterName(core.getChapterNameCur());
            if (positionListener != null) {
                positionListener.onChapterChanged(chapter);
            }
            notifyFloat();
        }
    }

    private void updateProgress(TTSPlayState state, JNIPositionContent content) {
        if (positionListener == null) {
            return;
        }
        Pair<JNIPositionContent, Integer> at = state.playInfo == null ? null : state.playInfo.positions.get(content.posStart.hashCode());
        if (at == null && positionListener instanceof TTSPlayerPresenter.PlayPositionListener) {
            ((TTSPlayerPresenter.PlayPositionListener) positionListener).loadWindow(instance.engineManager.getEngineCore(), state, content.posStart);
            if (ttsListener != null) {
                ttsListener.onBindPosition();
            }
            at = state.playInfo == null ? null : state.playInfo.positions.get(content.posStart.hashCode());
        }
        if (at == null) {
            return;
        }
        state.playInfo.charIndex = at.second;
        state.playInfo.playedDuration = ThreadUtil.charToMs(at.second);
        float percent = state.playInfo.totalDuration == 0 ? 0 : state.playInfo.playedDuration / (float) state.playInfo.totalDuration;
        positionListener.onProgress(percent, state.playInfo.playedDuration, state.playInfo.totalDuration, false);
    }

    private void onSegmentDone(String utteranceId) {
        if (!isCurrent(utteranceId) || segments == null || indexOf(utteranceId) != segments.length - 1) {
            return;
        }
        JNIPositionContent last = segments[segments.length - 1];
        speakFrom(last.posStart, last.posStart);
    }

    private void setStatus(TTSStatus s) {
        status = s;
        if (instance.playState != null && instance.playState.statusListener != null) {
            instance.playState.statusListener.onStatus(s);
        }
        if (ttsListener != null) {
            ttsListener.onStatusChanged(s);
        }
        notifyFloat();
    }

    private void notifyFloat() {
        if (instance.playState == null || TTSInstance.getInstance() != instance) {
            return;
        }
        AudioPlayEntryUtils.onTtsStatusChanged(status, instance.playState.saveBean.getBookID(),
                instance.playState.saveBean.getCurChapterName(), instance.playState.bookContext.getBookItem().mType);
    }
}
