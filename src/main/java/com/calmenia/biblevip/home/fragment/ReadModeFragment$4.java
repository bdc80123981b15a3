/*
 * A clickable span tied to one verse. A tap right after a page change toggles that verse in the
 * fragment's selection; any other tap only records it as the clicked verse. The span draws without
 * an underline, in the reading text color.
 */
package com.calmenia.biblevip.home.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bible.VersesDto;

class ReadModeFragment$4 extends ClickableSpan {
        public VersesDto verse;
public ReadModeFragment fragment;
@Override
public void onClick(@NonNull View view) {
        // Otherwise the id is only stored in clickedVerse, and the text view's long-click listener
        // toggles it later.
        if (ReadModeFragment.getHostActivity(fragment).isPageJustChanged()) {
        ReadModeFragment.toggleVerseFrom(fragment, verse.getId());
        } else {
        ReadModeFragment.setClickedVerse(fragment, verse.getId());
        }
        }

@Override
public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false); // 设置下划线
        ds.setColor(PersonPre.getDark() ? fragment.getResources().getColor(R.color.main_text_dark) : PersonPre.getBibleTextColor()); // 设置文字颜色
        }


    }
