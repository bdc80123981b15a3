/*
 * Shows one dictionary entry's title and body, read from the DictionarySearchDto that the caller
 * puts in the intent under extraItemKey. The activity closes straight away when no entry was
 * passed, and its back button also closes it.
 */
package com.calmenia.biblevip.function;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.httplib.dto.DictionarySearchDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_dictionary_detail)
public class BibleDictionaryDetailActivity extends BaseBibleActivity {
    @ViewInject(R.id.introduce_title)
    public TextView introduceTitle;
    @ViewInject(R.id.introduce_text)
    public TextView introduceText;

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }


    /**
     * Callers must put a Serializable DictionarySearchDto under this key, because initWidget reads
     * it with getSerializableExtra.
     */
    public static String extraItemKey = "extraItem";
    public DictionarySearchDto dictionary;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        Gson g = new Gson();
        dictionary = (DictionarySearchDto) getIntent().getSerializableExtra(extraItemKey);
        // Returning right after finish keeps the text views from being filled from a null entry.
        if (dictionary == null) {
            finish();
            return;
        }
        introduceTitle.setText(dictionary.getTitle());
        introduceText.setText(dictionary.getBody());
    }

}
