/*
 * Shows the user's reading check-in cards from the server, lets them filter the cards by date,
 * copy a card's summary, share a card link, and delete chosen chapters or whole cards. initData
 * fetches the cards once and cleans them with filterCards. The sorted result feeds both the
 * adapter and allCards, which stays the master list for date filtering and for the chapter set
 * saved to preferences. Edit state lives in editingCardIds and selectList and is shared by three
 * nested adapters: cards, then books per card, then chapter grids per book. Server-confirmed edits
 * update allCards, the adapter and preferences, post a "card_change" event and set hasChanged, so
 * leaving returns result code 2013.
 */
package com.calmenia.biblevip.mine;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.BottomCommonPopupWindows;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.CardDoDataDto;
import com.calmenia.httplib.dto.CardSelectDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is injected by xUtils from the ContentView annotation, and fields marked ViewInject
 * are bound before initWidget runs.
 */
@ContentView(R.layout.activity_my_card)
@SuppressLint("NonConstantResourceId")
public class MyCardActivity extends BaseBibleActivity {
    @ViewInject(R.id.card_list)
    public RecyclerView cardList;
    public CardAdapter cardAdapter;
    public String tag = MyCardActivity.class.getSimpleName();
    public AlertDialog timeChooseDialog;
    /**
     * Set only after a server-confirmed delete or edit; the back button and onBackPressed read it
     * to decide whether to set result code 2013.
     */
    public boolean hasChanged = false;
    public BottomCommonPopupWindows moreMenuWindow;
    public PopupWindows sharePopupWindow;
    /**
     * Default base for share links; loadSharePath replaces it with the server's value and makes
     * sure it ends with a slash, so the base, sharePath and the card id can be joined directly.
     */
    public String shareBaseUrl = "http://share.example/";
    public String sharePath = "sharehtml/share/punch/";
    @ViewInject(R.id.no_message)
    public LinearLayout noMessageLayout;
    /**
     * The start and end labels live inside the date dialog; the confirm button only filters when
     * both have text.
     */
    public TextView startTimeText;
    public TextView endTimeText;
    /**
     * Both times are epoch milliseconds and stay -1 until a preset or a date picker sets them;
     * confirm turns them into day numbers.
     */
    public long startTime = -1;
    public long endTime = -1;
    public ImageView lastWeekButton;
    public ImageView lastMonthButton;
    public BibleReadDao bibleReadDao;
    /**
     * Set by the share_card click just before the popup opens, then read by each share option to
     * build the link.
     */
    public String shareCardId;
    /**
     * Ids of cards in edit mode; fillData shows the edit controls for these rows and makes their
     * chapter grids selectable.
     */
    public List<String> editingCardIds;
    /**
     * At most one entry per card is looked up by id: sId is the card id and bList holds the (book,
     * chapter) pairs chosen for deletion. write_card adds an entry without a bList, and
     * toggleSelect fills the list in.
     */
    public List<CardSelectDto> selectList;
    /**
     * Full list of cleaned cards; the date filter may show only a subset in the adapter, but this
     * list keeps everything for later filters and for the saved chapter set.
     */
    public ArrayList<CardDataDto> allCards;
    public Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Setup order matters: the adapter is created and attached before the child click listener
        // is set, and the dialogs and popups that the listeners open are built before the user can
        // tap anything.
        super.initWidget(savedInstanceState);
        new FirebaseUtils(mContext).doLogEvent("page_me_punch_record");
        gson = new Gson();
        setSwipeBackEnable(false);
        bibleReadDao = new BibleReadDao();
        editingCardIds = new ArrayList<>();
        selectList = new ArrayList<>();
        allCards = new ArrayList<>();
        cardAdapter = new CardAdapter(cardList);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        cardList.setAdapter(cardAdapter);
        cardAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override

            public void onItemChildClick(ViewGroup _adapter_view, View _view, int position) {
                // The view ids handled here are the ones registered in
                // CardAdapter.setItemChildListener; other ids fall through with no action.
                switch (_view.getId()) {
                    case R.id.write_card:
                        // Starts edit mode for the card by adding a selection entry that has no
                        // chapters yet, then redraws that row in its edit layout.
                        CardSelectDto cardSelectDto = new CardSelectDto();
                        cardSelectDto.setsId(cardAdapter.getItem(position).getId());
                        selectList.add(cardSelectDto);
                        cardAdapter.addEditingCard(cardSelectDto.getsId(), position);
                        break;
                    case R.id.cancel_edit:
                        CardSelectDto removeCard = null;
                        // When several entries share the id, the last one found is removed.
                        for (CardSelectDto selectedCard : selectList) {
                            if (selectedCard.getsId().equals(cardAdapter.getItem(position).getId())) {
                                removeCard = selectedCard;
                            }
                        }
                        if (removeCard != null) {
                            selectList.remove(removeCard);
                            cardAdapter.removeEditingCard(removeCard.getsId(), position);
                        }
                        break;
                    // Builds text of the form date, label, newline, then each book name with its
                    // formatted chapters and a suffix, separated by "、". For a body of (1,3),
                    // (1,1), (2,5), the books are [1, 2]; book 1 gets chapters [1, 3] and book 2
                    // gets [5].
                    case R.id.copy_card:
                        // punch dates are counted in days since the epoch
                        String result = DateStampUtils.formatUnixTime2(cardAdapter.getItem(position).getPunchDate() * 86400000L - TimeZone.getDefault().getRawOffset());
                        result += " " + getString(R.string.read_and_card) + "\n";
                        // Distinct book ids are kept in first-seen order and then sorted
                        // ascending, so the copied text lists books in id order.
                        List<Integer> books = new ArrayList<>();
                        for (int i = 0; i < cardAdapter.getItem(position).getBody().size(); i++) {
                            if (!books.contains(cardAdapter.getItem(position).getBody().get(i).getBid())) {
                                books.add(cardAdapter.getItem(position).getBody().get(i).getBid());
                            }
                        }
                        Collections.sort(books);
                        List<CardDoDataDto> doData = new ArrayList<>();
                        for (int i = 0; i < books.size(); i++) {
                            CardDoDataDto cardDoDataDto = new CardDoDataDto();
                            cardDoDataDto.setbId(books.get(i));
                            // Book names come from the local database for the Bible version the
                            // user is reading.
                            cardDoDataDto.setbName(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(books.get(i))));
                            List<Integer> chapters = new ArrayList<>();
                            // The body is scanned again for each book to collect its chapters;
                            // duplicate chapters are kept here.
                            for (int j = 0; j < cardAdapter.getItem(position).getBody().size(); j++) {
                                if (cardAdapter.getItem(position).getBody().get(j).getBid() == books.get(i)) {
                                    chapters.add(cardAdapter.getItem(position).getBody().get(j).getCid());
                                }
                            }
                            Collections.sort(chapters);
                            cardDoDataDto.setcIds(chapters);
                            doData.add(cardDoDataDto);
                        }
                        for (int i = 0; i < doData.size(); i++) {
                            // resetVerse turns the sorted chapter list into the chapter text, and
                            // the chapter suffix string is added after it.
                            result += (doData.get(i).getbName() + TextChangeUtils.resetVerse(doData.get(i).getcIds()) + getString(R.string.chapter_chapter));
                            if (i < doData.size() - 1) {
                                result += "、";
                            }
                        }
                        // The clip has no label; it replaces whatever the clipboard held before.
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText(null, result);
                        cm.setPrimaryClip(mClipData);
                        showTipsId(R.string.copy_success);
                        break;
                    case R.id.share_card:
                        // Only the id is stored here; the link is built when a share option is
                        // tapped, using the share base that loadSharePath may have replaced by
                        // then.
                        shareCardId = cardAdapter.getItem(position).getId();
                        sharePopupWindow.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.delete_card:
                        // Delete is allowed only when this card's selection entry has at least one
                        // chosen chapter; otherwise the user gets a tip and nothing is sent.
                        boolean hasChecked = false;
                        for (CardSelectDto selectedCard : selectList) {
                            if (selectedCard.getsId().equals(cardAdapter.getItem(position).getId())) {
                                if (selectedCard.getbList() != null && !selectedCard.getbList().isEmpty()) {
                                    hasChecked = true;
                                }
                            }
                        }
                        if (!hasChecked) {
                            showTipsText(getString(R.string.please_delete_card_you_want));
                            return;
                        }
                        DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.confrim_delete_these_card), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Works on a copy of the body, then removes each selected (book,
                                // chapter) pair from it; setBody changes the shown card object
                                // before the server has answered.
                                CardDataDto cardData = cardAdapter.getData().get(position);
                                List<CardBodyDto> result = new ArrayList<>(cardData.getBody());
                                for (CardSelectDto cardSel : selectList) {
                                    if (cardSel.getsId().equals(cardAdapter.getItem(position).getId())) {
                                        if (cardSel.getbList() != null && !cardSel.getbList().isEmpty()) {
                                            for (CardBodyDto seBody : cardSel.getbList()) {
                                                // If the same pair appears more than once, only its
                                                // last occurrence is removed for each selected pair.
                                                int findIndex = -1;
                                                for (int j = 0; j < result.size(); j++) {
                                                    if (result.get(j).getCid() == seBody.getCid() && result.get(j).getBid() == seBody.getBid()) {
                                                        findIndex = j;
                                                    }
                                                }
                                                if (findIndex != -1) {
                                                    result.remove(findIndex);
                                                }
                                            }
                                        } else {
                                            // An entry with no chapters ends the handler here
                                            // without contacting the server.
                                            return;
                                        }
                                    }
                                }
                                cardData.setBody(result);
                                // When every chapter was removed, the whole card is deleted;
                                // otherwise the remaining chapters are uploaded. Both calls are
                                // asynchronous and update the list only when they succeed.
                                if (result.isEmpty()) {
                                    deleteCardOnServer(position);
                                } else {
                                    editCardOnServer(cardData, position);
                                }
                                // This check runs right away, before either server reply changes
                                // the list, so it reflects the list as it was.
                                if (cardAdapter.getData().isEmpty()) {
                                    noMessageLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noMessageLayout.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                            }
                        });
                        break;
                    case R.id.clear_card:
                        // Clearing a day deletes the whole card after one confirmation, whatever
                        // chapters are selected.
                        DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.confirm_clear_card_day), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCardOnServer(position);
                                dialog.dismiss();
                            }
                        });
                        break;
                }
            }
        });
        initData();
        initTimeDialog();
        initMoreMenu();
        initShareWindow();
        loadSharePath();
    }

    /**
     * xUtils binds these view ids to this private method by the Event annotation.
     */
    @Event(value = {R.id.activity_back, R.id.choose_date, R.id.more_function})
    private void onClick(final View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (hasChanged) {
                    // Same result code as onBackPressed, so the caller sees changes no matter how
                    // the screen is left.
                    setResult(2013);
                }
                finish();
                break;
            case R.id.choose_date:
                timeChooseDialog.show();
                break;
            case R.id.more_function:
                moreMenuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Builds new card objects with only the id, date, likes and body. Body entries with chapter 0
     * are dropped, and cards left empty are omitted. For example, body [(1,0), (1,2)] becomes
     * [(1,2)], and a card with only (3,0) disappears. The input list is not changed.
     */
    public final List<CardDataDto> filterCards(List<CardDataDto> data) {
        List<CardDataDto> result = new ArrayList<>();
        for (CardDataDto card : data) {
            CardDataDto cardDataDto = new CardDataDto();
            cardDataDto.setPunchDate(card.getPunchDate());
            cardDataDto.setId(card.getId());
            cardDataDto.setLikes(card.getLikes());
            List<CardBodyDto> bodies = new ArrayList<>();
            for (CardBodyDto body : card.getBody()) {
                if (body.getCid() != 0) {
                    bodies.add(new CardBodyDto(body.getBid(), body.getCid()));
                }
            }
            cardDataDto.setBody(bodies);
            if (!bodies.isEmpty()) {
                result.add(cardDataDto);
            }
        }
        return result;
    }

    public final void initData() {
        // Requests all punch records for the stored user and token, passing -1 for the three
        // numeric arguments.
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(), -1, -1, -1, new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class, this) {
            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error or a failed result the empty-state layout is shown; the
                // adapter keeps whatever it had.
                super.onError(throwable, b);
                noMessageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResultFail(Object code, CardDataResponse object) {
                super.onResultFail(code, object);
                noMessageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResultSuccess(Object code, CardDataResponse object) {
                // A null data list leaves the screen unchanged.
                if (object.getData() != null) {
                    ArrayList<CardDataDto> cardDataDtoList = new ArrayList<>(filterCards(object.getData()));
                    // Sorting uses CardDataDto's own natural ordering.
                    Collections.sort(cardDataDtoList);
                    cardAdapter.setData(cardDataDtoList);
                    // addAll appends, so allCards matches the adapter only because initData runs
                    // once from initWidget.
                    allCards.addAll(cardDataDtoList);
                    // The saved chapter set is built from the raw response, including chapter-0
                    // entries that filterCards removed from the list.
                    saveCardsToPrefsList(object.getData());
                    if (cardAdapter.getData().isEmpty()) {
                        noMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMessageLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Deletes every card on the server; on success it clears the adapter, the master list and the
     * saved chapter set, then marks the screen changed and notifies other screens through
     * EventBus.
     */
    public final void deleteAllCards() {
        UserHttpHelper.getInstace(this).deleteDateAllCard(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object code, CommonResponse object) {
                cardAdapter.clear();
                allCards.clear();
                PersonalPre.saveBibleCardList(new HashSet<String>());
                hasChanged = true;
                EventBus.getDefault().post(new MessageEvent("card_change"));
                noMessageLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void deleteCardOnServer(final int position) {
        // The card id is read at the given position when the request is sent, and the same
        // position is used again in the success callback.
        UserHttpHelper.getInstace(this).deleteDateCard(PersonPre.getUserID(), PersonPre.getUserToken(), cardAdapter.getItem(position).getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object code, CommonResponse object) {
                // A data value of 1 is treated as success; any other value leaves the local list
                // untouched.
                if (object.getData() == 1) {
                    removeCard(position);
                    EventBus.getDefault().post(new MessageEvent("card_change"));
                }
            }
        });
    }

    /**
     * Removes the card at a position from every local structure: the master list (by equals), the
     * selection entry, edit mode and the adapter. It then rewrites preferences and updates the
     * empty-state view.
     */
    public final void removeCard(int position) {
        allCards.remove(cardAdapter.getItem(position));
        CardSelectDto removeCard = null;
        for (CardSelectDto cardSelectDto : selectList) {
            if (cardSelectDto.getsId().equals(cardAdapter.getItem(position).getId())) {
                removeCard = cardSelectDto;
            }
        }
        if (removeCard != null) {
            selectList.remove(removeCard);
        }
        cardAdapter.removeEditingCard(removeCard.getsId(), position);
        cardAdapter.removeItem(position);
        // Stored chapters are rebuilt from the full list of remaining cards.
        saveCardsToPrefsList(allCards);
        hasChanged = true;
        if (cardAdapter.getData().isEmpty()) {
            noMessageLayout.setVisibility(View.VISIBLE);
        } else {
            noMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each body entry is stored as "bid%cid%punchDate", for example book 1, chapter 3 on day 19000
     * gives "1%3%19000". The set drops duplicates, and the whole stored set is replaced by this
     * one.
     */
    public final void saveCardsToPrefsList(List<CardDataDto> object) {
        Set<String> chapterList = new HashSet<>();
        for (CardDataDto cardData : object) {
            for (CardBodyDto cardBody : cardData.getBody()) {
                chapterList.add(cardBody.getBid() + "%" + cardBody.getCid() + "%" + cardData.getPunchDate());
            }
        }
        PersonalPre.saveBibleCardList(chapterList);
    }

    public final void editCardOnServer(final CardDataDto cardData, final int position) {
        // The remaining chapters are sent as a JSON array produced by Gson from the body list.
        UserHttpHelper.getInstace(this).editCard(PersonPre.getUserID(), PersonPre.getUserToken(), cardData.getId(), gson.toJson(cardData.getBody()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object code, CommonResponse object) {
                if (object.getData() == 1) {
                    // The old object is removed and the edited one is added, then the list is
                    // sorted again, so allCards stays in natural order even if the edit changes
                    // the order.
                    allCards.remove(cardAdapter.getItem(position));
                    allCards.add(cardData);
                    Collections.sort(allCards);
                    // Only the adapter row at the captured position is replaced; the shown list is
                    // not sorted again.
                    cardAdapter.setItem(position, cardData);
                    saveCardsToPrefsList(allCards);
                    EventBus.getDefault().post(new MessageEvent("card_change"));
                    hasChanged = true;
                    if (cardAdapter.getData().isEmpty()) {
                        noMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMessageLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public final void loadSharePath() {
        UserHttpHelper.getInstace(this).getSharePunch(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns the progress flag off before the base onStarted runs for this background
                // request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object code, CommonStringResponse object) {
                // A trailing slash is added when it is missing: "abc" becomes "abc/", while "abc/"
                // is kept as it is.
                String path = object.getData();
                if (!path.endsWith("/")) {
                    shareBaseUrl = path + "/";
                } else {
                    shareBaseUrl = path;
                }
            }
        });
    }

    /**
     * Builds the date filter dialog once: preset buttons for the last week or month, pickers for
     * custom start and end dates, and a confirm button that filters allCards into the adapter. The
     * dialog is only shown from the choose_date click.
     */
    public final void initTimeDialog() {
        timeChooseDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_card_time_choose, null);
        SkinManager.getInstance().injectSkin(itemView);
        TextView startTimeView = itemView.findViewById(R.id.start_time);
        TextView endTimeView = itemView.findViewById(R.id.end_time);
        TextView lastTime = itemView.findViewById(R.id.last_time);
        lastWeekButton = itemView.findViewById(R.id.last_week_button);
        lastMonthButton = itemView.findViewById(R.id.last_month_button);
        Drawable defaultDrawable;
        // The tick icon comes from a fixed dark drawable, or in light mode from a drawable chosen
        // by name from the current style color.
        if (PersonPre.getDark()) {
            defaultDrawable = ContextCompat.getDrawable(MyCardActivity.this, R.drawable.home_card_draw_tick_dark);
        } else {
            defaultDrawable = ContextCompat.getDrawable(MyCardActivity.this, UIUtils.getResId(MyCardActivity.this, "home_card_draw_tick_" + PersonPre.getStyleColor()));
        }
        // Bounds put the icon's bottom at 15dp and its top at 14dp minus the icon's minimum
        // height. For example, at density 3 a 42px-high icon gets top 0 and bottom 45. The same
        // drawable object is used on all three labels.
        defaultDrawable.setBounds(0, DensityUtil.dip2px(14) - defaultDrawable.getMinimumHeight(), defaultDrawable.getMinimumWidth(), DensityUtil.dip2px(15));
        startTimeView.setCompoundDrawables(defaultDrawable, null, null, null);
        endTimeView.setCompoundDrawables(defaultDrawable, null, null, null);
        lastTime.setCompoundDrawables(defaultDrawable, null, null, null);
        startTimeText = itemView.findViewById(R.id.start_time_text);
        endTimeText = itemView.findViewById(R.id.end_time_text);
        itemView.findViewById(R.id.last_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTime = System.currentTimeMillis();
                // 7*24*3600*1000 is 604,800,000, which fits in an int.
                startTime = endTime - 7 * 24 * 3600 * 1000;
                lastWeekButton.setSelected(true);
                lastMonthButton.setSelected(false);
                endTimeText.setText(DateStampUtils.formatUnixTime2(endTime));
                startTimeText.setText(DateStampUtils.formatUnixTime2(startTime));
            }
        });
        itemView.findViewById(R.id.last_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTime = System.currentTimeMillis();
                // 30 days is 2,592,000,000 ms, more than the int maximum of 2,147,483,647, so the
                // 30L keeps this product in long arithmetic.
                startTime = endTime - 30L * 24 * 3600 * 1000;
                lastMonthButton.setSelected(true);
                lastWeekButton.setSelected(false);
                endTimeText.setText(DateStampUtils.formatUnixTime2(endTime));
                startTimeText.setText(DateStampUtils.formatUnixTime2(startTime));
            }
        });
        itemView.findViewById(R.id.choose_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyCardActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override

                    public void onDateSet(final DatePicker dp, int y, int m, int d) {
                        // Calendar.getInstance starts at the current moment, and set(y, m, d)
                        // changes only the date, so the chosen start keeps the current time of
                        // day. The month from DatePicker is zero-based, as Calendar expects.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(y, m, d);
                        startTime = calendar.getTimeInMillis();
                        startTimeText.setText(DateStampUtils.formatUnixTime2(startTime));
                        lastMonthButton.setSelected(false);
                        lastWeekButton.setSelected(false);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        itemView.findViewById(R.id.choose_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyCardActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override

                    public void onDateSet(final DatePicker dp, int y, int m, int d) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(y, m, d);
                        // An end before the start is rejected with a tip. While startTime is still
                        // -1, any date passes this check.
                        if (calendar.getTimeInMillis() < startTime) {
                            showTipsText(getString(R.string.end_time_less_than_start));
                            return;
                        }
                        endTime = calendar.getTimeInMillis();
                        endTimeText.setText(DateStampUtils.formatUnixTime2(endTime));
                        lastMonthButton.setSelected(false);
                        lastWeekButton.setSelected(false);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        itemView.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeChooseDialog.dismiss();
            }
        });
        itemView.findViewById(R.id.confirm_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until both dates have been filled by a preset or a picker.
                if (TextUtils.isEmpty(startTimeText.getText()) || TextUtils.isEmpty(endTimeText.getText())) {
                    return;
                }
                List<CardDataDto> selectCard = new ArrayList<>();
                for (CardDataDto cardDataDto : allCards) {
                    // Dividing by 86,400,000 turns milliseconds into a UTC day number, for example
                    // 1,700,000,000,000 becomes day 19675. Both ends are inclusive, and unlike the
                    // displayed dates no zone offset is applied here.
                    if (cardDataDto.getPunchDate() >= startTime / (24 * 3600 * 1000) && cardDataDto.getPunchDate() <= endTime / (24 * 3600 * 1000)) {
                        selectCard.add(cardDataDto);
                    }
                }
                // The adapter shows only the matching cards, while allCards stays complete, so a
                // wider range later can show cards again.
                cardAdapter.setData(selectCard);
                if (cardAdapter.getData().isEmpty()) {
                    noMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    noMessageLayout.setVisibility(View.GONE);
                }
                timeChooseDialog.dismiss();
            }
        });
        timeChooseDialog.setView(itemView);
    }

    /**
     * The popup menu has one item; index 0 asks for two confirmations in a row before
     * deleteAllCards is called.
     */
    public final void initMoreMenu() {
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.clear_all));
        moreMenuWindow = new BottomCommonPopupWindows(this, menus);
        moreMenuWindow.setItemClickListener(new BottomCommonPopupWindows.BottomItemClickListener() {
            @Override
            public void itemClick(int postion) {
                if (postion == 0) {
                    DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.confirm_clear_all_card), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAllCards();
                                }
                            });
                        }
                    });
                }
                // The menu closes after any item tap, whether or not the user goes on to confirm.
                moreMenuWindow.dismiss();
            }
        });
    }

    /**
     * Builds the share popup once: theme colors, WeChat and QQ options shown only when those apps
     * are found, and a click handler per option. Each handler shares the link made from the share
     * base, sharePath and shareCardId, then closes the popup.
     */
    public final void initShareWindow() {
        sharePopupWindow = new PopupWindows(this);
        View itemView = sharePopupWindow.initPopupWindow(R.layout.pop_share);
        LinearLayout colorView = itemView.findViewById(R.id.layout_main);
        colorView.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        TextView weChatShare = itemView.findViewById(R.id.share_we_chat);
        TextView wcFriendShare = itemView.findViewById(R.id.share_we_chat_firend);
        TextView qqShare = itemView.findViewById(R.id.share_qq);
        TextView title = itemView.findViewById(R.id.tv_title);
        TextView cancelShare = itemView.findViewById(R.id.cancel_share);
        View bottomLine = itemView.findViewById(R.id.line_bottom);
        Tools.initLineColo2(mContext, bottomLine);
        Tools.initTitleColor(mContext, title);
        Tools.initTitleColor(mContext, weChatShare);
        Tools.initTitleColor(mContext, wcFriendShare);
        Tools.initTitleColor(mContext, qqShare);
        Tools.initTitleColor(mContext, cancelShare);
        // Visibility is decided once when the popup is built; the click handlers check again
        // because the app could be removed in the meantime.
        boolean hasWeChat = JudgeUtils.isWeixinAvilible(this);
        if (hasWeChat) {
            weChatShare.setVisibility(View.VISIBLE);
            wcFriendShare.setVisibility(View.VISIBLE);
        } else {
            weChatShare.setVisibility(View.GONE);
            wcFriendShare.setVisibility(View.GONE);
        }
        // The QQ check reports through a listener, so the QQ option's visibility is set whenever
        // that result arrives.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    qqShare.setVisibility(View.VISIBLE);
                } else {
                    qqShare.setVisibility(View.GONE);
                }
            }
        });
        weChatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(MyCardActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    // WeChat chat share is sent as a webpage with a title, text, the logo bitmap
                    // and the card link.
                    Platform qq = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("打卡分享");
                    sp.setText("我在【示例应用】已坚持读经打卡,快进来为我加油吧！");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo);
                    sp.setImageData(icon);
                    sp.setUrl(shareBaseUrl + sharePath + shareCardId);
                    qq.share(sp);
                    sharePopupWindow.dismiss();
                }
            }
        });
        wcFriendShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(MyCardActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    // The Moments share puts the message in the title and sets no separate text.
                    Platform qq = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("我在【示例应用】已坚持读经打卡,快进来为我加油吧！");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo);
                    sp.setImageData(icon);
                    sp.setUrl(shareBaseUrl + sharePath + shareCardId);
                    qq.share(sp);
                    sharePopupWindow.dismiss();
                }
            }
        });
        qqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ availability is checked again when tapped; the link goes in titleUrl and no
                // image is attached.
                JudgeUtils.isQQClientAvailable(MyCardActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            Platform qq = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setTitle("打卡分享");
                            sp.setText("我在【示例应用】已坚持读经打卡,快进来为我加油吧！");
                            sp.setTitleUrl(shareBaseUrl + sharePath + shareCardId);
                            qq.share(sp);
                            sharePopupWindow.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });
            }
        });
        cancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });
    }

    /**
     * Adds or removes one (book, chapter) pair in a card's selection entry. The entry is taken out
     * of selectList and put back at the end; when no entry exists, one is created holding just
     * this pair. For example, toggling (1,2) on an entry holding [(1,2)] removes it, and toggling
     * it again adds it back.
     */
    public final void toggleSelect(int position, String sId, int bid, int cid) {
        CardSelectDto saveData = null;
        for (CardSelectDto cardSelectDto : selectList) {
            if (cardSelectDto.getsId().equals(sId)) {
                saveData = cardSelectDto;
            }
        }
        if (saveData != null) {
            selectList.remove(saveData);
            List<CardBodyDto> bidList = saveData.getbList();
            if (bidList == null) {
                bidList = new ArrayList<>();
            }
            CardBodyDto removeBid = null;
            for (CardBodyDto cardBodyDto : bidList) {
                if (cardBodyDto.getBid() == bid && cardBodyDto.getCid() == cid) {
                    removeBid = cardBodyDto;
                }
            }
            if (removeBid != null) {
                bidList.remove(removeBid);
            } else {
                bidList.add(new CardBodyDto(bid, cid));
            }
            // setbList is skipped when the list ends up empty, so an entry that had a null list
            // still has none after this call.
            if (!bidList.isEmpty()) {
                saveData.setbList(bidList);
            }
        } else {
            List<CardBodyDto> bidList = new ArrayList<>();
            bidList.add(new CardBodyDto(bid, cid));
            saveData = new CardSelectDto();
            saveData.setsId(sId);
            saveData.setbList(bidList);
        }
        selectList.add(saveData);
        Log.e(tag, "addDataSelect: " + position);
        // Redraws the whole card row so the delete button color and the chapter highlights follow
        // the new selection.
        cardAdapter.notifyItemChanged(position);
    }

    /**
     * Shows one row per card, switching between the normal and edit layouts based on
     * editingCardIds. Each row builds a book list with its own nested adapter.
     */
    public class CardAdapter extends BGARecyclerViewAdapter<CardDataDto> {

        public CardAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_my_card);
        }

        /**
         * Duplicate ids are ignored, so the row is only redrawn when edit mode actually starts.
         */
        public final void addEditingCard(String cardId, int position) {
            if (editingCardIds.contains(cardId)) {
                return;
            }
            editingCardIds.add(cardId);
            notifyItemChanged(position);
        }

        public final void removeEditingCard(String cardId, int position) {
            if (!editingCardIds.contains(cardId)) {
                return;
            }
            editingCardIds.remove(cardId);
            notifyItemChanged(position);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper viewHolderHelper, int viewType) {
            viewHolderHelper.setItemChildClickListener(R.id.clear_card);
            viewHolderHelper.setItemChildClickListener(R.id.delete_card);
            viewHolderHelper.setItemChildClickListener(R.id.cancel_edit);
            viewHolderHelper.setItemChildClickListener(R.id.write_card);
            viewHolderHelper.setItemChildClickListener(R.id.share_card);
            viewHolderHelper.setItemChildClickListener(R.id.copy_card);
        }

        @Override
        public void fillData(BGAViewHolderHelper viewHolderHelper, final int position, CardDataDto model) {
            TextView cardTime = viewHolderHelper.getTextView(R.id.card_time);
            TextView effortNum = viewHolderHelper.getTextView(R.id.effort_num);
            LinearLayout edit = (LinearLayout) viewHolderHelper.getView(R.id.edit_container);
            LinearLayout normal = (LinearLayout) viewHolderHelper.getView(R.id.normal_container);
            ListView data = (ListView) viewHolderHelper.getView(R.id.card_data_list);
            cardTime.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            cardTime.setText(DateStampUtils.formatUnixTime2(model.getPunchDate() * 86400000L - TimeZone.getDefault().getRawOffset()));
            effortNum.setTextColor(UIUtils.getStyleColor(MyCardActivity.this));
            viewHolderHelper.getTextView(R.id.clear_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolderHelper.getTextView(R.id.cancel_edit).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolderHelper.getTextView(R.id.write_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolderHelper.getTextView(R.id.share_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolderHelper.getTextView(R.id.copy_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolderHelper.getView(R.id.center_line).setBackgroundColor(PersonPre.getDark() ? 0xffa4a4a4 : 0xffdddddd);
            viewHolderHelper.getView(R.id.mid_line).setBackgroundColor(PersonPre.getDark() ? 0xffa4a4a4 : 0xffdddddd);
            // The delete label gets the active color only when this card's selection entry holds
            // at least one chapter.
            boolean canDelete = false;
            if (!selectList.isEmpty()) {
                for (CardSelectDto cardSelectDto : selectList) {
                    if (cardSelectDto.getsId().equals(model.getId())) {
                        if (!cardSelectDto.getbList().isEmpty()) {
                            canDelete = true;
                        }
                    }
                }
            }
            if (canDelete) {
                viewHolderHelper.getTextView(R.id.delete_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            } else {
                viewHolderHelper.getTextView(R.id.delete_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            }
            if (model.getLikes() > 0) {
                // The likes line is filled only for a positive count and cleared otherwise,
                // because row views are reused.
                effortNum.setText(getString(R.string.likes_receive, model.getLikes()));
            } else {
                effortNum.setText("");
            }
            List<Integer> books = new ArrayList<>();
            for (CardBodyDto item : model.getBody()) {
                if (!books.contains(item.getBid())) {
                    books.add(item.getBid());
                }
            }
            List<CardDoDataDto> doData = new ArrayList<>();
            for (Integer bid : books) {
                // Books with an id of 0 or below are left out of the display, while the copy
                // action keeps them.
                if (bid > 0) {
                    CardDoDataDto cardDoDataDto = new CardDoDataDto();
                    cardDoDataDto.setbId(bid);
                    cardDoDataDto.setbName(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid)));
                    for (CardBodyDto cardBodyDto : model.getBody()) {
                        if (cardBodyDto.getBid() == bid) {
                            // Chapters are added in body order and are not sorted here, unlike the
                            // copy action.
                            cardDoDataDto.addCId(cardBodyDto.getCid());
                        }
                    }
                    doData.add(cardDoDataDto);
                }
            }
            // A new nested adapter is made on every bind, carrying the card id and row position
            // that toggleSelect needs.
            final CardDataAdapter cardDataAdapter = new CardDataAdapter(model.getId(), position);
            data.setAdapter(cardDataAdapter);
            cardDataAdapter.setList(doData);
            if (editingCardIds.contains(getItem(position).getId())) {
                edit.setVisibility(View.VISIBLE);
                normal.setVisibility(View.GONE);
                cardDataAdapter.setEditable(true);
            } else {
                edit.setVisibility(View.GONE);
                normal.setVisibility(View.VISIBLE);
                cardDataAdapter.setEditable(false);
            }
        }

    }

    /**
     * Shows one row per book inside a card, each with a grid of its chapters. It passes
     * editability and the card's id and position down to the chapter grids.
     */
    public class CardDataAdapter extends BaseListAdapter<CardDoDataDto> {
        public boolean editable = false;

        /**
         * The outer card row position, passed to toggleSelect so that row is redrawn after a
         * chapter tap.
         */
        public int cardPosition = 0;
        public LayoutInflater inflater;
        public String cardId;

        public CardDataAdapter(String id, int cardPosition) {
            this.cardPosition = cardPosition;
            mContext = MyCardActivity.this;
            inflater = LayoutInflater.from(MyCardActivity.this);
            this.cardId = id;
        }

        /**
         * Changing editability redraws every book row, which rebuilds their chapter adapters with
         * the new selectable state.
         */
        public void setEditable(boolean editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View convertView, final ViewGroup viewGroup) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card_data, viewGroup, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.bookName.setText(mDataList.get(i).getbName());
            vh.bookName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            final CardChapterAdapter adapter = new CardChapterAdapter(mDataList.get(i).getbId(), cardId);
            if (JudgeUtils.isPad(MyCardActivity.this)) {
                // Tablets get 12 chapter columns and phones 7.
                vh.chapterGrid.setNumColumns(12);
            } else {
                vh.chapterGrid.setNumColumns(7);
            }
            vh.chapterGrid.setAdapter(adapter);
            vh.cardBack.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            vh.midLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            adapter.setList(mDataList.get(i).getcIds());
            // When the card is not being edited, grid cells cannot show a selection and the grid's
            // local selected list is emptied.
            if (editable) {
                adapter.setSelectable(true);
            } else {
                adapter.setSelectable(false);
                adapter.clearSelected();
            }
            vh.chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> gridView, View view, int cId, long l) {
                    if (!editable) {
                        return;
                    }
                    toggleSelect(cardPosition, cardId, mDataList.get(i).getbId(), mDataList.get(i).getcIds().get(cId));
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            /**
             * Fields are bound by xUtils in the constructor, so they are set before getView uses
             * them.
             */
            @ViewInject(R.id.card_book)
            public TextView bookName;
            @ViewInject(R.id.card_chapter)
            public GridView chapterGrid;
            @ViewInject(R.id.card_back)
            public CardView cardBack;
            @ViewInject(R.id.mid_line)
            public View midLine;

            public ViewHolder(View v) {
                x.view().inject(this, v);
            }
        }
    }

    /**
     * Shows one cell per chapter number for a single book of a single card. A cell is drawn as
     * selected when selectList holds that card, book and chapter.
     */
    public class CardChapterAdapter extends BaseListAdapter<Integer> {
        public int bookId;
        public List<Integer> selectedChapters = new ArrayList<>();
        public String cardId;
        public boolean selectable = false;
        public LayoutInflater inflater;

        public CardChapterAdapter(int bookId, String cardId) {
            mContext = MyCardActivity.this;
            inflater = LayoutInflater.from(MyCardActivity.this);
            this.bookId = bookId;
            this.cardId = cardId;
        }

        public void clearSelected() {
            selectedChapters.clear();
            notifyDataSetChanged();
        }

        /**
         * Chapter 0 shows the introduction string, chapters 1 to 9 get a leading zero ("5" becomes
         * "05"), and 10 and above are shown as they are.
         */
        public final String formatChapter(int chapter) {
            if (chapter < 10) {
                if (chapter == 0) {
                    return getString(R.string.introduce);
                }
                return "0" + String.valueOf(chapter);
            }
            return String.valueOf(chapter);
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card_chapter, viewGroup, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The text color list and background are looked up by name from the current style
            // color, or fixed dark resources in dark mode. The selected state set below switches
            // between their states.
            vh.chapterName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.type_text_dark : UIUtils.getColorId(mContext, "type_text_" + PersonPre.getStyleColor())));
            vh.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.card_chapter_dark : UIUtils.getResId(MyCardActivity.this, "card_chapter_" + PersonPre.getStyleColor()));
            vh.chapterName.setText(formatChapter(mDataList.get(i)));
            if (!selectable) {
                vh.chapterName.setSelected(false);
            } else {
                // Every entry and every chosen pair is scanned; a match needs this card's id, this
                // book id and this cell's chapter number.
                boolean selected = false;
                for (int j = 0; j < selectList.size(); j++) {
                    for (int k = 0; k < selectList.get(j).getbList().size(); k++) {
                        if (selectList.get(j).getsId().equals(cardId) && selectList.get(j).getbList().get(k).getBid() == bookId && selectList.get(j).getbList().get(k).getCid() == mDataList.get(i)) {
                            selected = true;
                        }
                    }
                }
                vh.chapterName.setSelected(selected);
            }
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.card_chapter_name)
            public TextView chapterName;

            public ViewHolder(View v) {
                x.view().inject(this, v);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the same result code as the back button when something changed, before the activity
        // finishes.
        if (hasChanged) {
            setResult(2013);
        }
        super.onBackPressed();
    }
}
