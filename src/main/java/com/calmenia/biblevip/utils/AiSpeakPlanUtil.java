/*
 * Drives the Android TextToSpeech engine as a process-wide singleton that reads lists of
 * SpeechSynthesizeBag items, single items and plain text. init must run first: it builds the
 * engine whose onInit result later gates aiCanUse, and every other method uses that static engine
 * directly. Queued bags are cached in cacheBags so pause and resume can restart from a given
 * utterance id, while lastReadText lets resumeText replay plain text. A static start point,
 * seReid, lets batchSpeak and resume begin at a book_chapter position instead of the first item.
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

public class AiSpeakPlanUtil {
    private static AiSpeakPlanUtil INSTANCE;
    private static int statue;  //初始化结果，TextToSpeech.SUCCESS 表示可用
    private static TextToSpeech mTextToSpeech;
    private static Application mContext;
    private List<SpeechSynthesizeBag> cacheBags = new ArrayList<>();
    private String pausePoint; //暂停断点ID
    private String lastReadText;
    public static String seReid; //起始播放点ID

    private AiSpeakPlanUtil() {
    }

    public static boolean aiCanUse() {
        return statue == TextToSpeech.SUCCESS;
    }

    public static AiSpeakPlanUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (AiSpeakUtil.class) {
                INSTANCE = new AiSpeakPlanUtil();
            }
        }
        // Every getInstance call clears the start point, so setStartID must be called after
        // obtaining the instance and before batchSpeak or resume for it to take effect.
        seReid = "";
        return INSTANCE;
    }

    public static void init(Application context) {
        mContext = context;
        // The engine initialises asynchronously; statue only holds the engine's result once onInit
        // runs.
        mTextToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                Log.e(toString(), "onInit:" + i);
                statue = i;
            }
        });
        getInstance();
    }

    //从起始播放点开始批量播放
    public void batchSpeak(List<SpeechSynthesizeBag> synthesizeBags) {
        lastReadText = "";
        pausePoint = "";//重置断点都为初始化状态，无任何暂停
        cacheBags.clear();//全部需要的数据重新赋值
        cacheBags.addAll(synthesizeBags);
        // Index of the last cached bag whose book_chapter equals seReid; it stays 0, the first
        // item, when seReid is empty or nothing matches.
        int seRIDInt = 0;
        if (!TextUtils.isEmpty(seReid)) {
            for (int i = 0; i < cacheBags.size(); i++) {
                SpeechSynthesizeBag bag = cacheBags.get(i);
                String utteranceId = bag.getUtteranceId();
                // Example: utterance id 01_003_7 gives 1_3, so leading zeros do not matter; every
                // id must have at least two numeric underscore-separated parts or parseInt throws.
                String bookChapter = Integer.parseInt(utteranceId.split("_")[0]) + "_" + Integer.parseInt(utteranceId.split("_")[1]);
                if (bookChapter.equals(seReid)) {
                    seRIDInt = i;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            for (int i = seRIDInt; i < synthesizeBags.size(); i++) {
                SpeechSynthesizeBag synthesizeBag = synthesizeBags.get(i);
                String text = synthesizeBag.getText();
                text = TextChangeUtils.changeGodText(text);
                if (i == seRIDInt) {
                    // The first utterance flushes whatever the engine was playing, and later ones
                    // queue behind it.
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, synthesizeBag.getUtteranceId());
                } else {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, synthesizeBag.getUtteranceId());
                }
            }
        } else {
            // Below API 21 every item uses QUEUE_ADD and no utterance id, so anything already
            // queued plays before this batch.
            for (int i = seRIDInt; i < synthesizeBags.size(); i++) {
                SpeechSynthesizeBag synthesizeBag = synthesizeBags.get(i);
                String text = synthesizeBag.getText();
                text = TextChangeUtils.changeGodText(text);
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    //单个追加
    public void speakAdd(SpeechSynthesizeBag bag) {
        // Appends to the engine queue only; cacheBags is not updated, so resume never replays this
        // item.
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
        // Stores the text before changeGodText so resumeText passes it through the conversion
        // again on replay.
        lastReadText = text;
        text = TextChangeUtils.changeGodText(text);
        if (Build.VERSION.SDK_INT >= 21) {
            // A progress listener receives an empty utterance id for this speech.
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
        // resume later starts from the cached bag with this id, unless a start point is set.
        pausePoint = reID; //暂停断点ID
        lastReadText = "";
        mTextToSpeech.stop();
    }

    public void pauseText() {
        // Stops without clearing lastReadText, so resumeText restarts the whole text from its
        // beginning.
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
        int seRIDInt = 0;
        // A non-empty start point takes precedence over the pause point; with no match in either
        // search, playback restarts from the first cached bag.
        if (!TextUtils.isEmpty(seReid)) {
            for (int i = 0; i < cacheBags.size(); i++) {
                SpeechSynthesizeBag bag = cacheBags.get(i);
                String utteranceId = bag.getUtteranceId();
                String bookChapter = Integer.parseInt(utteranceId.split("_")[0]) + "_" + Integer.parseInt(utteranceId.split("_")[1]);
                if (bookChapter.equals(seReid)) {
                    seRIDInt = i;
                }
            }
        } else {
            for (int i = 0; i < cacheBags.size(); i++) {
                if (cacheBags.get(i).getUtteranceId().equals(pausePoint)) {
                    seRIDInt = i;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            for (int i = seRIDInt; i < cacheBags.size(); i++) {
                String text = cacheBags.get(i).getText();
                text = TextChangeUtils.changeGodText(text);
                if (i == seRIDInt) {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, cacheBags.get(i).getUtteranceId());
                } else {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, cacheBags.get(i).getUtteranceId());
                }
            }
        } else {
            for (int i = seRIDInt; i < cacheBags.size(); i++) {
                String text = cacheBags.get(i).getText();
                text = TextChangeUtils.changeGodText(text);
                if (i == seRIDInt) {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
    }

    public void resumeText() {
        Log.e(toString(), "resumeText: "+lastReadText );
        // Nothing is replayed after pause, stop, releaseSpeech or any list playback, since each of
        // them clears lastReadText.
        if (TextUtils.isEmpty(lastReadText)) {
            return;
        }
        speakSingleOnlyText(lastReadText);
    }

    public void releaseSpeech() {
        mTextToSpeech.stop();
        // After shutdown the engine cannot speak again until init builds a new one.
        mTextToSpeech.shutdown();
        cacheBags.clear();
        pausePoint = "";
        lastReadText = "";
    }

    public void setStartID(String seRID) {
        seReid = seRID;
    }

    public boolean isSpeaking() {
        return mTextToSpeech.isSpeaking();
    }
}
