/*
 * Wraps the Android TextToSpeech engine as a process-wide singleton that reads lists of
 * SpeechSynthesizeBag items, single items or plain text. init must run before any other call,
 * since every method uses the static engine it builds. The current list is kept in cacheBags so
 * that pause records an utterance id and resume restarts from that item. lastReadText lets
 * resumeText replay plain text that pauseText interrupted.
 */
package com.calmenia.biblevip.utils;

import android.app.Application;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.httplib.dto.SpeechSynthesizeBag;

import java.util.ArrayList;
import java.util.List;

public class AiSpeakUtil {
    private static AiSpeakUtil INSTANCE;
    private static int statue = TextToSpeech.ERROR;  //初始化结果，TextToSpeech.SUCCESS 表示可用
    private static TextToSpeech mTextToSpeech;
    private static Application mContext;
    private List<SpeechSynthesizeBag> cacheBags = new ArrayList<>();
    private String pausePoint; //暂停断点ID
    /**
     * Raw text of the last speakSingleOnlyText call, or empty once another call has cleared it.
     */
    private String lastReadText;

    private AiSpeakUtil() {
    }

    /**
     * Until onInit runs, statue holds TextToSpeech.ERROR, so this returns false before
     * initialisation finishes.
     */
    public static boolean aiCanUse() {
        return statue == TextToSpeech.SUCCESS;
    }

    public static AiSpeakUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (AiSpeakUtil.class) {
                INSTANCE = new AiSpeakUtil();
            }
        }
        return INSTANCE;
    }

    public static void init(Application context) {
        mContext = context;
        // Resets the status so aiCanUse reports false while a re-created engine is still
        // initialising.
        statue = TextToSpeech.ERROR;
        // Construction returns at once; onInit later stores the status the engine reports.
        mTextToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                Log.e(toString(), "onInit:" + i);
                statue = i;
            }
        });
        getInstance();
    }

    //批量播放，替换当前播放队列
    public void batchSpeak(List<SpeechSynthesizeBag> synthesizeBags) {
        lastReadText = "";
        pausePoint = "";//重置断点都为初始化状态，无任何暂停
        cacheBags.clear();//全部需要的数据重新赋值
        cacheBags.addAll(synthesizeBags);
        // Below API 21 the speak overload takes no utterance id.
        if (Build.VERSION.SDK_INT >= 21) {
            for (int i = 0; i < synthesizeBags.size(); i++) {
                SpeechSynthesizeBag synthesizeBag = synthesizeBags.get(i);
                String text = synthesizeBag.getText();
                text = TextChangeUtils.changeGodText(text);
                // The first item flushes anything already playing and the rest queue behind it, so
                // the new list fully replaces the old one.
                if (i == 0) {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, synthesizeBag.getUtteranceId());
                } else {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, synthesizeBag.getUtteranceId());
                }
            }
        } else {
            for (int i = 0; i < synthesizeBags.size(); i++) {
                SpeechSynthesizeBag synthesizeBag = synthesizeBags.get(i);
                String text = synthesizeBag.getText();
                text = TextChangeUtils.changeGodText(text);
                mTextToSpeech.speak(text, i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    //单个追加
    public void speakAdd(SpeechSynthesizeBag bag) {
        // Only the engine queue grows; cacheBags is untouched, so resume skips an appended item.
        String text = bag.getText();
        text = TextChangeUtils.changeGodText(text);
        if (Build.VERSION.SDK_INT >= 21) {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, bag.getUtteranceId());
        } else {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    //单个播放
    public void speakSingle(SpeechSynthesizeBag bag) {
        pausePoint = "";
        lastReadText = "";
        cacheBags.clear();
        // cacheBags now holds just this bag, so resume can only replay it.
        cacheBags.add(bag);
        String text = bag.getText();
        text = TextChangeUtils.changeGodText(text);
        if (Build.VERSION.SDK_INT >= 21) {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, bag.getUtteranceId());
        } else {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    //单个纯文播放
    public void speakSingleOnlyText(String text) {
        pausePoint = "";//重置断点都为初始化状态，无任何暂停
        // Keeps the raw text, before changeGodText, so resumeText converts it again on replay.
        lastReadText = text;
        text = TextChangeUtils.changeGodText(text);
        if (Build.VERSION.SDK_INT >= 21) {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
        } else {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void changeAiSpeed(float speed) {
        Log.e("com.biblevip.tag", "speed==" + speed);
        mTextToSpeech.setSpeechRate(speed);
    }

    public void changeAiVoice() {
        ToastUtil.showMessage(mContext, "请在文字转语音的界面自行下载您需要聆听的腔调并使用");
    }

    public void setSpeakListener(UtteranceProgressListener listener) {
        mTextToSpeech.setOnUtteranceProgressListener(listener);
    }

    public void pause(String reID) {
        // resume searches cacheBags for this id to choose where to restart.
        pausePoint = reID; //暂停断点ID
        lastReadText = "";
        mTextToSpeech.stop();
    }

    public void pauseText() {
        // Unlike pause and stop, this leaves lastReadText set, so resumeText can replay the text.
        mTextToSpeech.stop();
    }

    public void stop() {
        mTextToSpeech.stop();
        cacheBags.clear();
        pausePoint = "";//重置断点都为初始化状态，无任何暂停
        lastReadText = "";
    }

    public void resume() {
        lastReadText = "";
        // Index of the last cached bag whose id equals pausePoint. It stays 0 when nothing
        // matches, for example when pausePoint is empty after speakSingleOnlyText, so playback
        // restarts from the first item.
        int seReid = 0;
        for (int i = 0; i < cacheBags.size(); i++) {
            if (cacheBags.get(i).getUtteranceId().equals(pausePoint)) {
                seReid = i;
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            for (int i = seReid; i < cacheBags.size(); i++) {
                String text = cacheBags.get(i).getText();
                text = TextChangeUtils.changeGodText(text);
                // Restarting flushes the queue so the resumed item plays at once, with later items
                // queued after it.
                if (i == seReid) {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, cacheBags.get(i).getUtteranceId());
                } else {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, cacheBags.get(i).getUtteranceId());
                }
            }
        } else {
            for (int i = seReid; i < cacheBags.size(); i++) {
                String text = cacheBags.get(i).getText();
                text = TextChangeUtils.changeGodText(text);
                if (i == seReid) {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
    }

    public void resumeText() {
        Log.e(toString(), "resumeText: " + lastReadText);
        // pause, stop, releaseSpeech and every list playback clear lastReadText, so only text from
        // speakSingleOnlyText that has not been cleared since is replayed, starting from its
        // beginning.
        if (TextUtils.isEmpty(lastReadText)) {
            return;
        }
        speakSingleOnlyText(lastReadText);
    }

    public void releaseSpeech() {
        mTextToSpeech.stop();
        // The engine is unusable after shutdown until init creates a new one.
        mTextToSpeech.shutdown();
        cacheBags.clear();
        pausePoint = "";
        lastReadText = "";
    }

    public boolean isSpeaking() {
        return mTextToSpeech.isSpeaking();
    }
}
