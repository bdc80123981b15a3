/*
 * Runs a recitation drill: a plan's verses are read from the local Bible store and sent to the
 * server to be split into pieces. The user then rebuilds each verse by tapping pieces in a grid.
 * expectedWords holds each verse's full text, and segments holds that verse's pieces at the same
 * index. segmentIndex points at the current verse. remainingWords and selectedWords track what is
 * still on offer and what was picked; the grid shows each distinct remaining piece once.
 * refreshDisplay redraws every pick with a tick or a cross, blocks taps after a wrong pick until
 * undo or reset, and moves on to the next verse or shows the completion panel.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.CenterAlignImageSpan;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.AutoGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.ReciteArrayResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_recite_plan)
@SuppressLint({"NonConstantResourceId"})

public class StartRecitePlanActivity extends BaseBibleActivity {
    // Keys for the plan content JSON, the completion flag and the Bible id, shared by start and
    // initWidget.
    public static String contentExtraKey = "extraContent";
    public static String completeExtraKey = "extraComplete";
    public static String bibleIdExtraKey = "extraBibleId";

    @ViewInject(R.id.recite_bible)
    public TextView bibleNameText;
    @ViewInject(R.id.recite_select_grid)
    public AutoGridView selectGrid;
    @ViewInject(R.id.recite_text)
    public TextView reciteText;
    @ViewInject(R.id.complete_container)
    public FrameLayout completeContainer;
    public ReciteGridAdapter gridAdapter;
    // Pieces tapped for the current verse, in tap order; the last-step button pops the most recent
    // one.
    public List<String> selectedWords = new ArrayList<>();
    public Gson gson;
    public String planContentJson;

    public Drawable correctDrawable;
    public Drawable wrongDrawable;
    public BibleReadDao bibleReadDao;
    public String bibleId;
    @ViewInject(R.id.scroll_view)
    public ScrollView scrollView;
    // Set by refreshDisplay when a pick breaks the verse prefix. While it is true, grid taps are
    // refused; undo and reset clear it.
    public  boolean hasError=false;
    // Taken from the intent. It only decides whether the complete button finishes with result code
    // 2.
    public boolean isComplete=false;

    // One list of pieces per verse, parallel to expectedWords by index.
    public List<List<String>> segments = new ArrayList<>();
    // Pieces of the current verse not yet picked. Duplicates are kept, so a piece that occurs
    // twice can be picked twice.
    public List<String> remainingWords = new ArrayList<>();
    // Full text of each verse in plan order. For Chinese Bibles spaces are removed.
    public List<String> expectedWords = new ArrayList<>();
    public int segmentIndex = 0;
    // An empty content string launches nothing. Otherwise the drill starts for a result under
    // request code 1058.
    public static void start(Activity activity, String content,boolean isComplete,String bibleId) {
        if(TextUtils.isEmpty(content)){
            return;
        }
        Intent intent=new Intent(activity,StartRecitePlanActivity.class);
        intent.putExtra(contentExtraKey,content);
        intent.putExtra(completeExtraKey,isComplete);
        intent.putExtra(bibleIdExtraKey,bibleId);
        activity.startActivityForResult(intent,1058);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        planContentJson=getIntent().getStringExtra(contentExtraKey);
        isComplete=getIntent().getBooleanExtra(completeExtraKey,false);
        bibleId=getIntent().getStringExtra(bibleIdExtraKey);
        gson=new Gson();
        // Four columns in portrait, the same count onConfigurationChanged restores when leaving
        // landscape.
        selectGrid.setNumColumns(4);
        reciteText.setMovementMethod(ScrollingMovementMethod.getInstance());
        bibleReadDao = new BibleReadDao();
        bibleNameText.setText(bibleReadDao.getBibleAllName(bibleId));
        correctDrawable = ContextCompat.getDrawable(this, R.drawable.plan_recite_correct);
        wrongDrawable = ContextCompat.getDrawable(this, R.drawable.plan_recite_wrong);
        // Each shared drawable gets its intrinsic minimum size as bounds, because a drawable is
        // drawn within its bounds and these two instances back every tick and cross span.
        correctDrawable.setBounds(0, 0, correctDrawable.getMinimumWidth(), correctDrawable.getMinimumHeight());
        wrongDrawable.setBounds(0, 0, wrongDrawable.getMinimumWidth(), wrongDrawable.getMinimumHeight());
        gridAdapter = new ReciteGridAdapter();
        selectGrid.setAdapter(gridAdapter);
        // The adapter has to exist before this call, because the segmentation reply fills it. This
        // call may also close the screen.
        loadExpectedWords();
        selectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(hasError){
                    showTipsText(getString(R.string.recite_wrong_please_retry));
                    return;
                }
                // A tap records the pick and redraws, which may flag an error or advance the
                // verse. It then removes one copy of the piece from remainingWords and drops the
                // grid cell once no copy is left. Example: pieces "in","the","the" show two cells;
                // the first "the" tap keeps its cell and the second removes it.
                String word=gridAdapter.getValue(position);

                selectedWords.add(gridAdapter.getValue(position));
                int index=remainingWords.indexOf(word);
                refreshDisplay();
                if(selectedWords.isEmpty()){
                    return;
                }
                remainingWords.remove(index);
                if(!remainingWords.contains(word)){
                    gridAdapter.remove(position);
                }
                // Scrolls to the bottom after 200 ms, once the text view has taken the new line,
                // so the latest pick stays visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Eight columns in landscape, four otherwise.
        if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
            selectGrid.setNumColumns(8);
        }else {
            selectGrid.setNumColumns(4);
        }
    }

    @Event(value = {R.id.activity_back,R.id.last_step,R.id.complete_button,R.id.reset,R.id.read_page})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.reset:
                // Reset does nothing until the server's pieces have arrived.
                if(segments.isEmpty()){
                    return;
                }
                // After confirmation the drill returns to the first verse: picks, text and error
                // flag are cleared and verse 0's pieces are reloaded. The sort orders
                // remainingWords, while the grid gets a HashSet with one cell per distinct piece.
                DialogHelper.showEasyDialog(this, getString(R.string.plan_recite_reset_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedWords.clear();
                        reciteText.setText("");
                        remainingWords.clear();
                        segmentIndex=0;
                        hasError=false;
                        remainingWords.addAll(segments.get(segmentIndex));
                        Collections.sort(remainingWords);
                        Set<String> strings=new HashSet<>(remainingWords);
                        gridAdapter.setList(strings);
                    }
                });
                break;
            case R.id.last_step:
                if(selectedWords.isEmpty()){
                    return;
                }
                // Undo clears the error before redrawing, so the flag is worked out again from the
                // remaining picks. Example: picks "AB","D" were wrong; undo drops "D", "AB"
                // redraws as correct and taps are allowed again.
                hasError=false;
                String word=selectedWords.get(selectedWords.size()-1);
                selectedWords.remove(selectedWords.size()-1);
                refreshDisplay();
                remainingWords.add(word);
                // The piece returns to remainingWords, and a grid cell is re-added only if none is
                // showing it.
                if(!gridAdapter.getmDataList().contains(word)){
                    gridAdapter.add(word);
                }
                break;
            case R.id.complete_button:
                if (isComplete) {
                    // Result code 2 is set only when the intent's completion flag was true;
                    // otherwise the screen closes with the default result.
                    setResult(2);
                }
                finish();
                break;
            case R.id.read_page:
                finish();
                break;
        }
    }

    // Grid adapter over piece strings. Views are recycled through a holder, and the colours are
    // set again on every bind so recycled cells follow the current dark-mode setting.
    public class ReciteGridAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;

        public ReciteGridAdapter() {
            mContext = StartRecitePlanActivity.this;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_plan_recite, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tagText.setText(mDataList.get(i));
            viewHolder.tagText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.black_read_dark : R.color.black_read_light));
            viewHolder.tagText.setBackgroundResource(PersonPre.getDark() ? R.drawable.recite_text_select_back_dark : R.drawable.recite_text_select_back_light);
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.recite_tag)
            public TextView tagText;

            public ViewHolder(View view) {
                x.view().inject(this, view);//注入view和事件
            }
        }
    }

    // Sends the verse texts as a JSON array and turns progress display off for this request. When
    // data comes back it replaces segments and loads the pieces of the verse at segmentIndex,
    // which is 0 on the first load. A reply with null data leaves the grid empty.
    public final void requestSegmentation(List<String> verses) {
        UserHttpHelper.getInstace(this).segmentation(gson.toJson(verses), new BaseHttpCallBack<ReciteArrayResponse>(ReciteArrayResponse.class,this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object defineTag, ReciteArrayResponse reciteArrayResponse) {
                if(reciteArrayResponse.getData()!=null){

                    segments.clear();
                    segments.addAll(reciteArrayResponse.getData());
                    remainingWords.clear();
                    remainingWords.addAll(segments.get(segmentIndex));
                    Collections.sort(remainingWords);
                    Set<String> strings=new HashSet<>(remainingWords);
                    gridAdapter.setList(strings);

                }
            }
        });
    }


    // Rebuilds the whole text on every call: each finished verse on its own line with ticks, then
    // the current picks. This method only ever sets hasError and never clears it.
    public final void refreshDisplay() {
        reciteText.setText("");
        if (segmentIndex > 0) {
            // Display previous correct segments
            for (int i = 0; i < segmentIndex; i++) {
                for (String word : segments.get(i)) {
                    // The character appended after each piece only carries the icon span, which
                    // replaces it with the tick image.
                    SpannableString spannableString = new SpannableString(word + "地");
                    spannableString.setSpan(new CenterAlignImageSpan(correctDrawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reciteText.append(spannableString);
                }
                reciteText.append("\n");
            }
        }

        // Display the current attempt
        String accumulatedText = "";
        // Each pick is checked against the join of all picks so far. Once the prefix is broken,
        // every later pick also gets a cross, even one that would fit.
        for (int i = 0; i < selectedWords.size(); i++) {
            accumulatedText += selectedWords.get(i);
            SpannableString spannableString = new SpannableString(selectedWords.get(i) + "地");

            // Picks are joined and spaces are ignored on both sides. Example: for the verse "ABCDE",
            // picks "AB","C" give "ABC", a prefix, so correct; picks "AB","D" give "ABD", so wrong.
            if (expectedWords.get(segmentIndex).replace(" ", "").startsWith(accumulatedText.replace(" ", ""))) {
                spannableString.setSpan(new CenterAlignImageSpan(correctDrawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new CenterAlignImageSpan(wrongDrawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasError=true;
            }
            reciteText.append(spannableString);
        }

        // A verse is done once as many words are picked as it holds and none is wrong. Then the
        // grid empties and either the completion panel shows or the next verse loads.
        if (!hasError && selectedWords.size() == segments.get(segmentIndex).size()) {
            // Segment filled, finish or move to next segment
            selectedWords.clear();
            gridAdapter.clear();
            // On the last verse the completion panel shows and the picks and grid stay empty.
            if(segmentIndex==segments.size()-1){
                completeContainer.setVisibility(View.VISIBLE);

            }else {
                // Otherwise the next verse loads, and the verse just finished is drawn among the
                // tick lines on the next redraw.
                segmentIndex+=1;
                remainingWords.clear();
                remainingWords.addAll(segments.get(segmentIndex));
                Collections.sort(remainingWords);
                Set<String> strings=new HashSet<>(remainingWords);
                gridAdapter.setList(strings);
            }


        }
    }

    // Builds expectedWords from the local store. Each plan entry names a book, a chapter and
    // optional 1-based verse ids, and no ids means the whole chapter. For Chinese Bibles spaces
    // are stripped and "-" entries are skipped; other languages take verses as they are.
    public final void loadExpectedWords() {
        if(TextUtils.isEmpty(planContentJson)){
            finish();
            return;
        }
        PlanReadDto[] planReadDtos=gson.fromJson(planContentJson,PlanReadDto[].class);

        expectedWords=new ArrayList<>();
        boolean isChina=JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage());
        boolean allComplete=true;
        for (PlanReadDto dto:planReadDtos){
            List<String> currentCharpters=bibleReadDao.getBookChapterContents(bibleId,dto.getBookId(),dto.getChapterId());
            if(dto.getVerseIds()!=null&&!dto.getVerseIds().isEmpty()){
                // Only the last verse id is compared with the chapter length, so the ids are taken
                // as ascending. Example: ids 3 and 7 on a 5-verse chapter stop the loop and close
                // the screen.
                if(currentCharpters.size()<dto.getVerseIds().get(dto.getVerseIds().size()-1)){
                    allComplete=false;
                    break;
                }
            }
            if(isChina){
                if(dto.getVerseIds()==null||dto.getVerseIds().isEmpty()){
                    for (String verse : currentCharpters) {
                        if(!verse.equals("-")){
                            expectedWords.add(verse.replace(" ", ""));
                        }
                    }
                }else {
                    for (int i=0;i<dto.getVerseIds().size();i++){
                        if(!currentCharpters.get(dto.getVerseIds().get(i)-1).equals("-")){
                            expectedWords.add(currentCharpters.get(dto.getVerseIds().get(i)-1).replace(" ",""));
                        }
                    }

                }
            }else {
                if(dto.getVerseIds()==null||dto.getVerseIds().isEmpty()){
                    expectedWords.addAll(currentCharpters);
                }else {
                    for (int i=0;i<dto.getVerseIds().size();i++){
                        expectedWords.add(currentCharpters.get(dto.getVerseIds().get(i)-1));
                    }

                }
            }
        }
        //章节经文不足所需节数，退出
        if(!allComplete){
            finish();
            return;
        }

        // Runs only when every entry's verses exist; the collected texts go to the server to be
        // split into pieces.
        requestSegmentation(expectedWords);
    }
}
