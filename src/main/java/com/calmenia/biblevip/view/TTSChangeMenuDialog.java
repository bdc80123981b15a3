/*
 * Bottom-sheet menu for text-to-speech reading, holding a fixed two-entry voice grid, a cancel
 * button, a stop-reading control and a speed row. Each choice is reported through the
 * TTSChangeClickListener captured in the constructor. Every handler calls that listener directly,
 * so it must not be null. The caller refreshes the speed label through setSpeed.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.contrast.VoiceDialogAdapter;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class TTSChangeMenuDialog extends BottomSheetDialog {


    private StickyGridHeadersGridView voiceList;
    private VoiceDialogAdapter voiceDialogAdapter;

    public TextView voice_speed;

    public TTSChangeMenuDialog(@NonNull Activity context, final TTSChangeClickListener ttsChangeClickListener) {
        super(context, R.style.BottomSheetDialog);
        // The layout is inflated without a parent and then skinned, so the current skin colours
        // are applied to the whole inflated tree.
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_ttschange_menu, null);
        setContentView(dialog);
        SkinManager.getInstance().injectSkin(dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(String.format("%s：(提示:设置后需要重启App生效)", context.getString(R.string.tts_read)));

        voiceList = (StickyGridHeadersGridView) this.findViewById(R.id.voice_list);
        // Two entries are built, with hasSummary set to 0 and 1 and both named by the alto_play
        // string, so the grid always holds exactly two items.
        List<VerseVoiceDto> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            VerseVoiceDto dto = new VerseVoiceDto();
            dto.setHasSummary(i);
            dto.setAname(context.getString(R.string.alto_play));
            list.add(dto);
        }
        voiceDialogAdapter = new VoiceDialogAdapter(context);
        voiceList.setAdapter(voiceDialogAdapter);
        voiceDialogAdapter.setItems(list);
        // Fixed 100dp height with 10dp side margins, converted to pixels for the current screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(100));
        layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
        voiceList.setLayoutParams(layoutParams);
        // The first entry starts as the selected one.
        voiceDialogAdapter.setSelectedPosition(0);
        // A grid tap passes the tapped position (0 or 1) to the listener, then closes the sheet.
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ttsChangeClickListener.changeClick(position);
                dismiss();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Closes the sheet first and then calls outPlay; the plain cancel button above only closes
        // it.
        findViewById(R.id.cancel_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ttsChangeClickListener.outPlay();
            }
        });

        voice_speed = (TextView) this.findViewById(R.id.voice_speed);

        findViewById(R.id.speed_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ttsChangeClickListener.onClickSpeed();
            }
        });

    }

    public void setSpeed(String speed){
        voice_speed.setText(speed);
    }


    public interface TTSChangeClickListener {
        void changeClick(int position);

        void onClickSpeed();

        void outPlay();
    }
}
