/*
 * Shows the reading history kept in PersonPre as JSON. The JSON maps a time key to a list of ids
 * of the form bibleId#book#chapter or bibleId#book#chapter#verse. loadRecords parses it, sorts
 * time keys newest first and flattens it into records, one RecordShowDto per id. doSelect filters
 * records into the adapter for the five range tabs. A tap returns the record's location to the
 * host activity, but only for bibles listed in extraIds. A long press deletes one record after
 * confirmation, and clearRecords empties everything.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.RecordShowDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_read_record)
public class ReadRecordFragment extends BaseFragment {

    /**
     * Each tab returns early when it is already the active range, so repeated taps do not rebuild
     * the list. Otherwise it stores the range code (0 to 4) that doSelect reads.
     */
    @Event(value = {R.id.all_select,R.id.today_select,R.id.yesterday_select,R.id.near_seven_select,R.id.seven_ago_select})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.all_select:
                if(selectedRange == 0) return;
                selectedRange = 0;
                doSelect();
                break;
            case R.id.today_select:
                if(selectedRange == 1) return;
                selectedRange = 1;
                doSelect();
                break;
            case R.id.yesterday_select:
                if(selectedRange == 2) return;
                selectedRange = 2;
                doSelect();
                break;
            case R.id.near_seven_select:
                if(selectedRange == 3) return;
                selectedRange = 3;
                doSelect();
                break;
            case R.id.seven_ago_select:
                if(selectedRange == 4) return;
                selectedRange = 4;
                doSelect();
                break;
        }
    }

    @ViewInject(R.id.all_select)
    public FrameLayout all_select;

    @ViewInject(R.id.today_select)
    public FrameLayout today_select;

    @ViewInject(R.id.yesterday_select)
    public FrameLayout yesterday_select;

    @ViewInject(R.id.near_seven_select)
    public FrameLayout near_seven_select;

    @ViewInject(R.id.seven_ago_select)
    public FrameLayout seven_ago_select;
    @ViewInject(R.id.record_list)
    public ListView record_list;

    @ViewInject(R.id.no_record)
    public LinearLayout no_record;

    /**
     * Time key to record ids. Its ordering comes from the descending comparator built in
     * loadRecords.
     */
    public TreeMap<Long,List<String>> map;

    public Gson gson;

    /**
     * Carries the generic Map<Long, List<String>> type to Gson, which the plain Map class would
     * lose to erasure.
     */
    public Type type = new TypeToken<Map<Long,List<String>>>(){}.getType();

    /**
     * Ids of downloaded bibles. getView uses them to decide whether names can be looked up through
     * bibleReadDao.
     */
    public List<String> ids;

    /**
     * Ids from getTranslationBibles. A tapped record opens only when its bible id is in this list.
     */
    public List<String> extraIds = new ArrayList<>();

    public BibleReadDao bibleReadDao;

    public RecordAdapter adapter;

    /**
     * Starts at 0, which matches all_select being marked selected at the end of initWidget.
     */
    public int selectedRange;

    /**
     * Empties the adapter, the in-memory records and the stored JSON, then posts record_clear for
     * other listeners.
     */
    public void clearRecords(){
        adapter.clear();
        no_record.setVisibility(View.VISIBLE);
        records.clear();
        PersonPre.saveReadRecordList("");
        EventBus.getDefault().post(new MessageEvent("record_clear"));
    }


    public class RecordAdapter extends BaseListAdapter<RecordShowDto> {

        public class ViewHolder{
            @ViewInject(R.id.date_text)
            public TextView date_text;

            @ViewInject(R.id.record_container)
            public FrameLayout record_container;

            @ViewInject(R.id.bible_name)
            public TextView bible_name;

            @ViewInject(R.id.record_line)
            public View record_line;

            @ViewInject(R.id.record_title_chapter)
            public TextView record_title_chapter;

            public ViewHolder(View v){
                x.view().inject(this,v);
            }
        }

        /**
         * Maps the chapter part of an id to display text. "0" gives the introduction label, and
         * "3" gives chapter_name formatted with 3. A non-numeric value makes parseInt throw.
         */
        public final String getChapterText(String a){
            if(a.equals("0")) return getString(R.string.introduce);
            return getString(R.string.chapter_name, Integer.parseInt(a));
        }

        public LayoutInflater inflater =  LayoutInflater.from(getContext());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            RecordAdapter.ViewHolder viewHolder = null;
            // Standard convertView reuse: a new row is inflated and tagged with its holder, and a
            // recycled row returns the stored holder.
            if(convertView == null){
                v = inflater.inflate(R.layout.item_read_record,parent,false);
                viewHolder = new RecordAdapter.ViewHolder(v);
                v.setTag(viewHolder);
            }else{
                viewHolder = (RecordAdapter.ViewHolder) convertView.getTag();
                v = convertView;
            }

            // Rows are sorted newest first, so a date header appears on the first row and wherever
            // the time differs from the row above. Rows under the same date show the divider line
            // instead.
            if(position == 0){
                viewHolder.date_text.setVisibility(View.VISIBLE);
                viewHolder.record_line.setVisibility(View.GONE);
            }else if(position>0&&mDataList.get(position).getTime()!=mDataList.get(position-1).getTime()){
                viewHolder.date_text.setVisibility(View.VISIBLE);
                viewHolder.record_line.setVisibility(View.GONE);
            }else {
                viewHolder.date_text.setVisibility(View.GONE);
                viewHolder.record_line.setVisibility(View.VISIBLE);
            }

            // Colours and backgrounds are reapplied on every bind so recycled rows follow the
            // current dark-mode setting.
            viewHolder.record_line.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
            viewHolder.date_text.setText(DateStampUtils.formatToDay(getContext(),mDataList.get(position).getTime()));
            viewHolder.bible_name.setTextColor(PersonPre.getDark()? getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_gray_light));
            viewHolder.record_title_chapter.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));
            viewHolder.record_container.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);


            // Part 0 of the id is the bible id, part 1 the book and part 2 the chapter. A known
            // bible shows its name plus book and chapter.
            if(ids.contains(mDataList.get(position).getId().split("#")[0])){
                viewHolder.bible_name.setText(String.format("《%s》",bibleReadDao.getBibleName(mDataList.get(position).getId().split("#")[0])));
                viewHolder.record_title_chapter.setText(String.format("%s %s",bibleReadDao.getBookName(mDataList.get(position).getId().split("#")[0],mDataList.get(position).getId().split("#")[1]),getChapterText(mDataList.get(position).getId().split("#")[2])));
                // A fourth part is present only for verse-level records, and adds the verse label.
                if(mDataList.get(position).getId().split("#").length==4){
                    viewHolder.record_title_chapter.append(" "+getString(R.string.verse_text,mDataList.get(position).getId().split("#")[3]));
                }
            }else {
                // For bibles not in ids, there is no name lookup: an unknown-translation label and
                // the chapter text only.
                viewHolder.bible_name.setText(getString(R.string.unknow_translate));
                viewHolder.record_title_chapter.setText(getChapterText(mDataList.get(position).getId().split("#")[2]));
                if(mDataList.get(position).getId().split("#").length==4){
                    viewHolder.record_title_chapter.append(" "+getString(R.string.verse_text,mDataList.get(position).getId().split("#")[3]));
                }
            }
            return v;
        }
    }

    /**
     * Appends the id of each downloaded bible to ids. Any exception is printed, which leaves ids
     * partly or fully empty.
     */
    public final void loadIds(){
        try {

            List<BibleV2ItemDto> dtos = new BibleTranslateDataTools().getDownloadedBibles();
            for(BibleV2ItemDto dto:dtos){
                ids.add(dto.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every parsed record, unfiltered. doSelect always filters from this list, so deletions must
     * also be applied here.
     */
    public List<RecordShowDto> records;

    public final void loadRecords(){
        // Comparing rhs - lhs orders larger keys first. For keys 20 and 19, compare(20, 19) is -1,
        // so 20 comes before 19.
        map = new TreeMap<>(new Comparator<Long>(){
            @Override
            public int compare(Long lhs,Long rhs){
                long t = rhs-lhs;
                return (int) t; //按照时间进行倒序排序
            }
        });

        try{
            // A parse error, or a null result that makes putAll throw, is caught here and leaves
            // the map empty, so the empty view is shown.
            Map<Long,List<String>> m = gson.fromJson(PersonPre.getReadRecordList(),type);
            map.putAll(m);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Flattening in map order keeps records newest first, and list order within each time key.
        // getView's header logic relies on this order.
        records = new ArrayList<>();
        for(Long a:map.keySet()){
            for(String v:map.get(a)){
                records.add(new RecordShowDto(v,a));
            }
        }
        adapter.setList(records);

        if(adapter.isEmpty()){
            no_record.setVisibility(View.VISIBLE);
        }else {
            no_record.setVisibility(View.GONE);
        }

    }

    /**
     * Collects the ids of translation bibles, which are the only ones a tap can navigate to.
     */
    public final void loadExtraIds(){
        try {

            List<BibleV2ItemDto> dtos = new BibleTranslateDataTools().getTranslationBibles();
            for(BibleV2ItemDto dto:dtos){
                extraIds.add(dto.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects the currently filtered adapter content, not all of records.
     */
    public boolean isRecordListEmpty(){
        return adapter.isEmpty();
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // Gson, the dao, the adapter and ids must exist before loadIds and loadRecords run,
        // because both write into them.
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        adapter = new RecordAdapter();
        ids = new ArrayList<>();
        loadIds();
        loadExtraIds();

        record_list.setAdapter(adapter);
        record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(toString(), "onItemClick: "+position );
                // Only bibles in extraIds are opened. For any other bible a tip is shown and the
                // activity stays open.
                if(extraIds.contains(adapter.getValue(position).getId().split("#")[0])) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", adapter.getValue(position).getId().split("#")[0]);/*目标圣经Id*/
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", Integer.parseInt(adapter.getValue(position).getId().split("#")[1]));
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", Integer.parseInt(adapter.getValue(position).getId().split("#")[2]));

                    // Records without a verse part send the string "-1" as the verse extra. The
                    // book and chapter extras are sent as parsed ints.
                    if(adapter.getValue(position).getId().split("#").length<4)
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID","-1");
                    else
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", adapter.getValue(position).getId().split("#")[3]);

                // Result code 2012 with the location extras is handed back to the host activity,
                // which then closes.
                getHostActivity().setResult(2012, intent);
                getHostActivity().finish();
                }else {
                    showTips(R.string.no_read_tanslation);
                }
            }
        });
        record_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_delete_this_history), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion is announced as time%id so the stored record can be matched
                        // by both values.
                        EventBus.getDefault().post(new MessageEvent("record_delete",adapter.getValue(position).getTime()+"%"+adapter.getValue(position).getId()));
                        RecordShowDto showDto = adapter.getValue(position);
                        adapter.remove(position);
                        // Removing from the adapter does not update records, so the same time and
                        // id pair is searched for there. If it occurs more than once, the last
                        // match is removed.
                        int mark = -1;
                        for(int i = 0;i<records.size();i++){
                            if(showDto.getId().equals(records.get(i).getId())&&showDto.getTime()==records.get(i).getTime()){
                                mark = i;
                            }
                        }
                        if(mark != -1){
                            records.remove(mark);
                        }
                    }
                });
                return true;
            }
        });

        // Records are loaded after the adapter is attached, so setList inside loadRecords fills
        // the visible list directly.
        loadRecords();
        all_select.setSelected(true);
    }
    /**
     * Marks only the active tab as selected, then rebuilds the adapter list from records for that
     * range.
     */
    public final void doSelect(){
        all_select.setSelected(selectedRange==0);
        today_select.setSelected(selectedRange==1);
        yesterday_select.setSelected(selectedRange==2);
        near_seven_select.setSelected(selectedRange==3);
        seven_ago_select.setSelected(selectedRange==4);
        List<RecordShowDto> recordShowDtos = new ArrayList<>();
        switch (selectedRange){
            case 0:
                // Range 0 passes records itself to the adapter rather than a filtered copy.
                adapter.setList(records);
                break;
            case 1:
                for(RecordShowDto recordShowDto:records){
                    // Range 1 keeps entries whose time equals absDayTime(); range 2 keeps those
                    // equal to absDayTime() - 1.
                    if(recordShowDto.getTime()  == DateStampUtils.absDayTime()){
                        recordShowDtos.add(recordShowDto);
                    }
                }
                adapter.setList(recordShowDtos);
                break;
            case 2:
                for(RecordShowDto recordShowDto:records){
                    if(recordShowDto.getTime() == DateStampUtils.absDayTime()-1){
                        recordShowDtos.add(recordShowDto);
                    }
                }
                adapter.setList(recordShowDtos);
                break;
            case 3:
                for(RecordShowDto recordShowDto:records){
                    // With absDayTime() at 100, range 3 keeps times of 93 and above, and range 4
                    // keeps 92 and below, so the two ranges never overlap.
                    if(recordShowDto.getTime() >= DateStampUtils.absDayTime()-7){
                        recordShowDtos.add(recordShowDto);
                    }
                }
                adapter.setList(recordShowDtos);
                break;
            case 4:
                for(RecordShowDto recordShowDto:records){
                    if(recordShowDto.getTime() <  DateStampUtils.absDayTime()-7){
                        recordShowDtos.add(recordShowDto);
                    }
                }
                adapter.setList(recordShowDtos);
                break;
        }


        // The empty view is updated after filtering, so a range with no entries shows it even when
        // other ranges have records.
        if(adapter.isEmpty()){
            no_record.setVisibility(View.VISIBLE);
        }else {
            no_record.setVisibility(View.GONE);
        }

    }
}
