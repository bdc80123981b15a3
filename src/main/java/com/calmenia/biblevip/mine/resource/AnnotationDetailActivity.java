/*
 * Shows the details of one Bible annotation resource and lets the user download, update, switch on
 * or off, use or delete it. onCreate binds the views, then initData reads the annotation passed
 * through dataM and the catalog, downloaded and selected lists stored in PersonPre, derives the
 * display state and compares versions. fillViews then renders the text, and updateButtons picks
 * the controls for that state. Downloads fetch a 7z archive with xUtils, extract it with
 * Z7ExtractFile and then write the changed lists back to PersonPre as JSON through gson. The
 * shared dataChanged flag decides whether the activity returns RESULT_OK when it closes.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Relies on BaseBibleActivity for dataM, gson, mContext and the tip and progress helpers used
 * throughout.
 */
public class AnnotationDetailActivity extends BaseBibleActivity {

    private TextView introduceText;
    private TextView copyrightText;
    private TextView topTitle;
    private TextView copyrightTitle;
    private TextView warnText;

    private FrameLayout downContainer;
    private ProgressBar downProgress;
    private TextView downWord;
    /**
     * Drives the screen: empty when the id is not in the catalog, "1" when it is in the catalog
     * but not downloaded, "2" when downloaded but not selected, and "3" when downloaded and
     * selected.
     */
    private String state = "";
    private LinearLayout transDoContainer;
    private TextView joinTranslate;
    private TextView translateUpdate;
    private View updateLine;
    private View bottomLine;
    private TextView deleteBible;
    private LinearLayout useItContainer;
    private TextView useIt;
    private BibleAnnotationDto annotation;
    private ImageView imgMore;
    private FrameLayout useDic;
    /**
     * Set by the download, toggle and delete actions and by saveAnnotationLocally; onBackPressed
     * and the use button turn it into RESULT_OK for the caller.
     */
    private boolean dataChanged;
    private LinearLayout dataContainer;
    private TextView dataProvider;

    private List<BibleAnnotationDto> annotationList; //原始列表
    private List<BibleAnnotationDto> downloadedAnnotations; //已下载到本地内容
    private long latestVersion; //最新版本号
    private List<String> downloadedIds = new ArrayList<>(); //下载内容
    /**
     * Ids of downloaded annotations that are switched on; every change made here is written
     * straight back to PersonPre's selection list.
     */
    private List<String> selectedIds;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_detail);
        // Views must be bound before initData, because initData may already reveal the update
        // button and open the update dialog.
        bindViews();
        // The font settings row of the shared layout is not used here, and the provider row stays
        // hidden until fillViews finds provider text.
        findViewById(R.id.layout_font).setVisibility(View.GONE);
        dataContainer.setVisibility(View.GONE);
        // fillViews needs the annotation and state that initData sets, and it ends by calling
        // updateButtons.
        initData();
        fillViews();
    }
    private void bindViews(){
        introduceText = findViewById(R.id.introduce_text);
        copyrightText = findViewById(R.id.bible_copyright);
        topTitle = findViewById(R.id.top_title);
        copyrightTitle = findViewById(R.id.copyright_title);
        warnText = findViewById(R.id.bible_warn_text);

        downContainer = findViewById(R.id.down_container);
        downProgress = findViewById(R.id.down_progress);
        downWord = findViewById(R.id.down_word);
        transDoContainer = findViewById(R.id.trans_do_container);
        joinTranslate = findViewById(R.id.join_translate);
        translateUpdate = findViewById(R.id.translate_update);
        updateLine = findViewById(R.id.update_line);
        bottomLine = findViewById(R.id.bottom_line);
        deleteBible = findViewById(R.id.delete_bible);
        useItContainer = findViewById(R.id.use_it_container);
        useIt = findViewById(R.id.use_it);
        imgMore = findViewById(R.id.img_more);
        useDic = findViewById(R.id.use_dic);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Starting a download counts as a data change even if it later fails, so backing out still
        // returns RESULT_OK.
        downWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dataChanged = true;
                downloadAnnotation();
            }
        });
        joinTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataChanged = true;
                // Toggles between state 2 (off) and state 3 (on), saving the selection list on
                // each tap so the stored list matches the button.
                if(state.equals("2")){
                    state = "3";
                    selectedIds.add(annotation.getId());
                    PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
                }else{
                    state = "2";
                    // Turning this annotation off removes only its own id, so the selection of
                    // other downloaded annotations is kept as it was.
                    selectedIds.removeAll(Collections.singletonList(annotation.getId()));
                    PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
                }
                updateButtons();
            }
        });
        useItContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In state 2 this button reads delete (see updateButtons), so it asks for
                // deletion; in state 3 it reads use and opens the annotation.
                if(state.equals("2")){
                    dataChanged =true;
                    showDeleteDialog();
                }else {
                    BibleReadDao readDao = new BibleReadDao();
                    // The annotation to read is saved before leaving, whichever branch follows.
                    PersonPre.saveAnntaationReadId(annotation.getId());
                    // If an AnnotationActivity is already open, returning RESULT_OK and closing is
                    // enough; otherwise one is started at the book and chapter of the saved
                    // reading position, with -1 as the last argument.
                    if(null !=  AppManager.getAppManager().getGoalActivity(AnnotationActivity.class)){
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(),PersonPre.getReadRecord());
                        AnnotationActivity.startAnnotation(mContext,versesDto.getBid(),versesDto.getCid(),-1);
                    }
                    // A data change is also reported when AnnotationActivity had to be started
                    // fresh.
                    if(dataChanged){
                        setResult(RESULT_OK);
                    }
                    finish();
                }

            }
        });
        dataContainer= findViewById(R.id.data_container);
        dataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a provider with a link opens PublicWebActivity; tapping a row without a
                // link does nothing.
                if(!TextUtils.isEmpty(annotation.getProviderLink())){
                    PublicWebActivity.startWithHasDown(mContext,annotation.getProviderLink(),false);

                }
            }
        });
        dataProvider = findViewById(R.id.data_provider);




    }
    private void initData(){
        // The annotation arrives through dataM under the key BibleAnnotationDto, not through the
        // intent extras.
        annotation = (BibleAnnotationDto) dataM.getData("BibleAnnotationDto");
        if(annotation == null){
            finish();
        }
        String annotationList2 = PersonPre.getllBibleAnnotationList();
        // annotationList is the full catalog from stored JSON; it serves both the state check and
        // the latest version of each id.
        annotationList = Tools.getJson2ArrayList(annotationList2,new TypeToken<List<BibleAnnotationDto>>(){}.getType());
        String downJson = PersonPre.getAnnotationDownList2();
        // Missing stored lists become empty lists, so the loops below and the later add and remove
        // calls have a list to work on.
        if(!TextUtils.isEmpty(downJson)){
            downloadedAnnotations = Tools.getJson2ArrayList(downJson,new TypeToken<List<BibleAnnotationDto>>(){}.getType());
        }else{
            downloadedAnnotations = new ArrayList<>();
        }
        String selectJson = PersonPre.getAnnotationSelectList();
        if(!TextUtils.isEmpty(selectJson)){
            selectedIds = Tools.getJson2ArrayList(selectJson,new TypeToken<List<String>>(){}.getType());
        }else{
            selectedIds = new ArrayList<>();
        }
        //state
        String id = "";
        try {
            id = annotation.getId();
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        // This compares the parsed catalog ids. The three checks run in order and each can
        // overwrite the last, so the strongest matching state wins.
        for(BibleAnnotationDto item : annotationList){
            if(id.equals(item.getId())){
                state = "1";
            }
        }
        for(BibleAnnotationDto item : downloadedAnnotations){
            if(item.getId().equals(id)){
                state = "2";
            }
        }
        // Selection only counts for downloaded annotations, so an id that is selected but not
        // downloaded stays in state 1.
        if("2".equals(state)){
            for(String item : selectedIds){
                if(item.equals(id)){
                    state = "3";
                }
            }
        }

        try {
            // A second stored list that holds only ids; showDeleteDialog filters it. If parsing
            // throws, the empty list it started with is kept.
            downloadedIds = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(),new TypeToken<List<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        //update logic
        Map<String,Long> versionMap = new HashMap<>();

        // Maps each catalog id to its published version; entries with an empty id are skipped.
        for(BibleAnnotationDto bibleAnnotation : annotationList){
            String biId = bibleAnnotation.getId();
            if(!TextUtils.isEmpty(biId)){
                versionMap.put(biId,bibleAnnotation.getVersion());
            }
        }
        latestVersion = -1L;
        try {
            // If id is not in the map, get returns null and unboxing it into the long throws, so
            // the catch leaves latestVersion at -1.
            latestVersion = versionMap.get(id);
        }catch (Exception e){
            e.printStackTrace();
            latestVersion = -1;
        }

        // An update is offered only when the catalog knows this id and holds a newer version: a
        // stored version of 3 against a catalog version of 5 gives true, while a missing id (-1)
        // or equal versions give false.
        boolean needUpdate = latestVersion > 0 && annotation.getVersion() < latestVersion;
        if(needUpdate){
            // The update button and the dialog both lead to downloadUpdate.
            translateUpdate.setVisibility(View.VISIBLE);
            translateUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadUpdate();
                }
            });
            showUpdateDialog();
        }

    }
    private void fillViews(){

        // Guard for a missing annotation: an error tip is shown while the activity closes.
        if(annotation == null){
            finish();
            showTipsId(R.string.data_error);
            return;
        }
        try {
            // The provider row appears only when there is provider text, and the more arrow
            // appears only when there is also a link to open.
            if(!TextUtils.isEmpty(annotation.getProviders())){
                dataContainer.setVisibility(View.VISIBLE);
                dataProvider.setText(annotation.getProviders());
                if(!TextUtils.isEmpty(annotation.getProviderLink())){
                    imgMore.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
            showTipsId(R.string.data_error);
            return;
        }


        // An empty summary shows the no string instead of a blank field.
        introduceText.setText(TextUtils.isEmpty(annotation.getSummary()) ? getString(R.string.no) : annotation.getSummary());
        if(TextUtils.isEmpty(annotation.getCopyright())){
            copyrightTitle.setVisibility(View.GONE);
            copyrightText.setVisibility(View.GONE);
        }else{
            copyrightText.setText(annotation.getCopyright());
        }
        topTitle.setText(annotation.getName());
        // The warning is built in one TextView: plain text, then two clickable spans joined by the
        // or string.
        warnText.setText(getString(R.string.translate_notice_start)+"\n");
        SpannableString sb1 = new SpannableString(getString(R.string.bible_use_permission));
        // Each span keeps the link colour without an underline and opens FeedbackActivity with its
        // own choice code, 8 for the first link and 9 for the second.
        ClickableSpan click1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }

            @Override
            public void onClick(View view) {
                // Returns early when Tools.isButtonDubleClick500 reports true, so such taps open
                // nothing.
                if(Tools.isButtonDubleClick500()){
                    return;
                }
                FeedbackActivity.startWithChoose(mContext,8);
            }
        };
        sb1.setSpan(click1,0,sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(sb1);
        warnText.append(" "+ getString(R.string.or) +" ");
        SpannableString sb2 = new SpannableString(getString(R.string.translate_notice_end));
        ClickableSpan click2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }

            @Override
            public void onClick(View view) {
                if(Tools.isButtonDubleClick500()){
                    return;
                }
                FeedbackActivity.startWithChoose(mContext,9);
            }

        };
        sb2.setSpan(click2,0,sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnText.append(sb2);
        // LinkMovementMethod delivers taps to the ClickableSpans; without it the links would be
        // drawn but would not respond.
        warnText.setMovementMethod(LinkMovementMethod.getInstance());


        updateButtons();
    }
    private void updateButtons(){
        // Both rows are hidden first so that only the row for the current state shows; an empty
        // state leaves both hidden.
        transDoContainer.setVisibility(View.GONE);
        downContainer.setVisibility(View.GONE);
        switch (state){
            case "1":
                downContainer.setVisibility(View.VISIBLE);
                downProgress.setMax(100);
                // The progress drawable and the button background follow the theme: a dark
                // resource in dark mode, otherwise one looked up by name from the style colour.
                Drawable drawable = ContextCompat.getDrawable(this,PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this,"shape_progress_"+PersonPre.getStyleColor()));
                // The old bounds are copied onto the new drawable so it is drawn at the bar's size
                // straight away rather than with empty bounds.
                Rect bounds = downProgress.getProgressDrawable().getBounds();
                downProgress.setProgressDrawable(drawable);
                downProgress.getProgressDrawable().setBounds(bounds);
                downWord.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark() ? R.drawable.original_word_back_r20_dark : UIUtils.getResId(mContext,"original_word_back_r20_"+PersonPre.getStyleColor())));
                break;
            case "2":
                transDoContainer.setVisibility(View.VISIBLE);
                // State 2 leaves the toggle unselected and offering to join, with delete on the
                // second button; state 3 selects the toggle, offers to hide, and puts use on the
                // second button.
                joinTranslate.setSelected(false);
                joinTranslate.setText(getString(R.string.join_translate));
                useIt.setText(R.string.delete);
                break;
            case "3":
                transDoContainer.setVisibility(View.VISIBLE);
                joinTranslate.setSelected(true);
                joinTranslate.setText(getString(R.string.translate_invisible));
                useIt.setText(R.string.use);
                break;
        }
    }

    private void downloadAnnotation(){
        // Any tips text for this resource is shown as a dialog while the download runs.
        if(!TextUtils.isEmpty(annotation.getTips())){
            DialogHelper.showConfirmDialog(this,annotation.getTips(),getString(R.string.i_know_that));
        }
        downWord.setText(String.format("%s%s%%", getString(R.string.download), "0"));
        RequestParams params = new RequestParams(annotation.getDownUrl());
        params.setHeader("Referer","http://app-provider.example");
        // The archive is saved as the id plus .7z in the annotation folder and later extracted
        // into that same folder.
        params.setSaveFilePath(DownloadUtils.downAnnotation+"/"+annotation.getId()+".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent is current*100/total in long before the cast: 500,000 of 2,000,000 bytes
                // gives 25. A total of zero or less shows 0 instead of dividing by it.
                int progress = total > 0 ? (int) (current*100/total) : 0;
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(progress)));
                downWord.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                downProgress.setProgress(progress);
            }

            @Override
            public void onSuccess(final File result) {
                // The download is recorded only once the archive is extracted; a failed
                // extraction puts the download button back.
                Z7ExtractFile.extractFile(mContext,result.getPath(),DownloadUtils.downAnnotation,new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The archive is removed once extracted; only the extracted contents stay.
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("dataid",annotation.getId());
                            firebaseUtils.getBundle().putString("title",annotation.getName());
                            firebaseUtils.doLogEvent("event_source_comm_down");
                            // A fresh download is switched on at once, and the id is added only if
                            // it is not already selected.
                            if(!selectedIds.contains(annotation.getId())){
                                selectedIds.add(annotation.getId());
                            }
                            PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
                            // The caller receives 2003, and EventBus subscribers get the
                            // annotation as JSON with code 1, before the record is stored and the
                            // state moves to 3.
                            setResult(2003);
                            joinTranslate.setSelected(true);joinTranslate.setText(getString(R.string.translate_invisible));
                            useIt.setText(R.string.use);
                            EventBus.getDefault().post(new MessageEvent("down_annotation_do",gson.toJson(annotation),1));
                            saveAnnotationLocally(annotation);
                            state = "3";
                            updateButtons();
                        } catch (Exception e) {
                            // Any failure while recording resets the bar to the download label and
                            // shows a data error tip.
                            e.printStackTrace();
                            downProgress.setProgress(0);
                            downWord.setText(getString(R.string.download));
                            showTipsId(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError() {
                        downProgress.setProgress(0);
                        downWord.setText(getString(R.string.download));
                        showTipsId(R.string.data_error);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure resets the bar in the same way.
                downProgress.setProgress(0);
                downWord.setText(getString(R.string.download));
                showTipsId(R.string.data_error);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void downloadUpdate(){
        // Swaps in the catalog entry for this id so the download URL and fields come from the
        // newest listing; if no entry matches, the passed annotation is kept.
        for(BibleAnnotationDto item : annotationList){
            if(item.getId().equals(annotation.getId())){
                annotation = item;
            }
        }
        // Update progress is shown only as text on the update button and moves no progress bar.
        translateUpdate.setText(String.format("%s%s%%", getString(R.string.download), "0"));
        RequestParams params = new RequestParams(annotation.getDownUrl());
        params.setHeader("Referer","http://app-provider.example");
        params.setSaveFilePath(DownloadUtils.downAnnotation+"/"+annotation.getId()+".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                long progress = total > 0 ? (current*100/total) : 0;
                translateUpdate.setText(String.format("%s%s%%", getString(R.string.download),String.valueOf(progress)));
            }

            @Override
            public void onSuccess(final File result) {
                dismissProgress();
                Z7ExtractFile.extractFile(mContext,result.getPath(),DownloadUtils.downAnnotation,new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            // After extraction the update button and its divider are hidden, 2003
                            // and an event with code 4 and an empty payload are sent, and the
                            // stored record takes the catalog version.
                            setResult(2003);
                            showTipsText(getString(R.string.annotation_update_success));
                            translateUpdate.setVisibility(View.GONE);
                            updateLine.setVisibility(View.GONE);
                            EventBus.getDefault().post(new MessageEvent("down_annotation_do", "", 4));
                            annotation.setVersion(latestVersion);
                            saveAnnotationLocally(annotation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // Extraction and network errors both put the update label back so the user
                        // can try again.
                        translateUpdate.setText(getString(R.string.update));
                        showTipsId(R.string.data_error);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                translateUpdate.setText(getString(R.string.update));
                showTipsId(R.string.data_error);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Writes the downloaded list back with this annotation in it: an entry with the same id is
     * replaced in place, otherwise the annotation is appended. With stored [A, B], saving a newer
     * B gives [A, B'] and saving C gives [A, B, C].
     */
    private void saveAnnotationLocally(BibleAnnotationDto annotationDownload){
        // Storing counts as a data change, so closing returns RESULT_OK.
        dataChanged = true;
        List<BibleAnnotationDto> newDownList = new ArrayList<>();
        boolean bla = false;
        if(downloadedAnnotations != null && !downloadedAnnotations.isEmpty()){
            for(BibleAnnotationDto item : downloadedAnnotations){
                if(item.getId().equals(annotationDownload.getId())){
                    newDownList.add(annotationDownload);
                    bla =true;
                }else{
                    newDownList.add(item);
                }
            }
        }else{
            newDownList.add(annotationDownload);
        }

        if(!bla){
            newDownList.add(annotationDownload);
        }
        PersonPre.saveAnnotationDownList2(gson.toJson(newDownList));
    }
    private void deleteDatabaseFiles(String fileId){
        // Removes the extracted database file and its journal file when present; the success tip
        // is shown either way.
        File file = new File(DownloadUtils.downAnnotation+"/"+fileId+".db");
        File journal = new File(DownloadUtils.downAnnotation + "/"+fileId+".db-journal");
        if(file.exists()){
            file.delete();
        }
        if(journal.exists()){
            journal.delete();
        }
        showTipsId(R.string.delete_success);
    }
    private void showDeleteDialog(){
        // Nothing is changed until the user confirms.
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // On confirm, this id is dropped from the stored annotation list and its database
                // files are deleted; onBackPressed then closes with RESULT_OK, since the delete
                // tap set dataChanged.
                List<BibleAnnotationDto> jnewDownList = new ArrayList<>();
                for(BibleAnnotationDto item1 : downloadedAnnotations){
                    if(!item1.getId().equals(annotation.getId())){
                        jnewDownList.add(item1);
                    }
                }
                deleteDatabaseFiles(annotation.getId());
                PersonPre.saveAnnotationDownList2(gson.toJson(jnewDownList));
                // The stored id list is filtered the same way so that both lists stop naming this
                // annotation.
                List<String> newDown = new ArrayList<>();
                for(String item : downloadedIds){
                    if(!item.equals(annotation.getId())){
                        newDown.add(item);
                    }
                }
                PersonPre.saveAnnotationDownList(gson.toJson(newDown));
                dialog.dismiss();
                onBackPressed();
            }
        });
    }
    private void showUpdateDialog(){
        // Update starts downloadUpdate; cancel only closes the dialog and leaves the update button
        // visible.
        DialogHelper.showTitleDialog(this, getString(R.string.resource_update), getString(R.string.update_resource_in_notice), getString(R.string.update), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                downloadUpdate();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Without a change, whatever result was set earlier stands; with one, RESULT_OK replaces
        // it, including a 2003 set after a download.
        if(dataChanged){
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

}
