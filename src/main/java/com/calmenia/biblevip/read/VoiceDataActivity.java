package com.calmenia.biblevip.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.VoiceCopyrightDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_info)
public class VoiceDataActivity extends BaseBibleActivity {
    public static String EXTRA_READ_TYPE= "ExtraReadType";
    @ViewInject(R.id.voice_intro)
    public TextView voiceIntroView;
    @ViewInject(R.id.copyright_info)
    public TextView copyrightView;
    public BibleReadDao bibleReadDao;
    public String readType;

    public static void start(Context context,String readType) {
        Intent intent = new Intent(context, VoiceDataActivity.class);
        intent.putExtra(EXTRA_READ_TYPE,readType);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        readType = getIntent().getStringExtra(EXTRA_READ_TYPE);
        bibleReadDao = new BibleReadDao();
        VoiceCopyrightDto voiceCopyrightDto =  bibleReadDao.getCopyrightData(PersonPre.getReadingBibleId(),readType);
        // With no stored record, both text views keep whatever the layout gives them.
        if(voiceCopyrightDto != null) {
            voiceIntroView.setText(voiceCopyrightDto.getSummary());
            // Each non-empty part ends with a blank line except the website, so the joined text
            // never ends in stray line breaks.
            String copyright = TextUtils.isEmpty(voiceCopyrightDto.getCopyright()) ? ""  : voiceCopyrightDto.getCopyright()+"\n\n";
            String publish_time = TextUtils.isEmpty(voiceCopyrightDto.getPublish_time()) ? "" : getString(R.string.pub_time_v)+voiceCopyrightDto.getPublish_time()+"\n\n";
            String website = TextUtils.isEmpty(voiceCopyrightDto.getWebsite()) ? "" : getString(R.string.homepage_v)+voiceCopyrightDto.getWebsite();
            String content = copyright + publish_time + website;
            if(TextUtils.isEmpty(content)){
                copyrightView.setText(getString(R.string.now_have_no));
            }else {
                copyrightView.setText(String.format("%s%s%s", copyright, publish_time, website));
            }
        }
    }

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }
}
