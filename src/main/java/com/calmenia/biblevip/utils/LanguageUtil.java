/*
 * Converts between numeric language ids, LanguageType values, short upper-case group keys such as
 * "CN" or "HEGR", and display titles. getType(Integer) and getType(String) turn an id or a title
 * into a LanguageType, falling back to CHINESE, and most other methods build on that type's
 * language code or title. ISO_TRANSLATE_MAPS holds, for each group key, the group's own "title"
 * plus its name in the interface languages CN, TW, EN, MM and TH; getLanguageGroupEntity and
 * getLanguageGroupTitle read it and fall back to OTHER_ENTITY for unknown keys.
 * getLanguageGroupIso picks an ordered list of group keys for an interface language, and
 * sortLanguageGroup puts a caller's keys first and then appends the rest of that list.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Build;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.language.LanguageMyUtil;
import com.calmenia.biblevip.language.LanguageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LanguageUtil {
    private final static String TAG = "LanguageUtil";

    /**
     * Key of the catch-all group; the same literal "other" is used in ISO_TRANSLATE_MAPS and at
     * the end of every ordered group list.
     */
    public final static String OTHER_ISO = "other";
    /**
     * Names for the catch-all group, and also the fallback map whenever a key is missing from
     * ISO_TRANSLATE_MAPS; it has no "EN" entry, so an entity or title built from it gets null for
     * English.
     */
    public final static Map<String, String> OTHER_ENTITY = new HashMap<String, String>(){{
        put("title","Other");
        put("CN","其他语言");
        put("TW","其他語言");
        put("MM","\u1021\u1001\u103c\u102c\u1038");
        put("TH","ภาษาอื่น");
    }};
    /**
     * Outer key is the group key. Inner "title" is the name written in that language itself, and
     * the other inner keys are interface language codes giving the translated name. Each of the
     * CN, EN, TW, MM and TH maps lacks an entry for its own code (the "CN" map has no "CN"), so
     * asking a group for its name in its own language returns null.
     */
    public static final Map<String, Map<String, String>> ISO_TRANSLATE_MAPS = new HashMap<String, Map<String, String>>(){{
        put("CN",new HashMap<String,String>(){{
            put("title","简体中文");
            put("TW","簡體中文");
            put("EN","Simplified Chinese");
            put("MM","\u101b\u102d\u102f\u1038\u101b\u103e\u1004\u103a\u1038\u101e\u1031\u102c \u1010\u101b\u102f\u1010\u103a");
            put("TH","ภาษาจีนตัวย่อ");
        }});
        put("EN",new HashMap<String,String>(){{
            put("title","English");
            put("CN","英语");
            put("TW","英語");
            put("MM","English");
            put("TH","ภาษาอังกฤษ");
        }});
        put("HEGR",new HashMap<String,String>(){{
            put("title","\u200e\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea & \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae");
            put("CN","希伯来语与希腊语");
            put("TW","希伯來語與希臘語");
            put("EN","Hebrew & Greek");
            put("MM","\u101f\u1031\u1017\u103c\u1032\u1014\u103e\u1004\u1037\u103a\u1002\u101b\u102d");
            put("TH","ภาษาฮิบรูและกรีก");
        }});
        put("TW",new HashMap<String,String>(){{
            put("title","繁體中文");
            put("CN","繁体中文");
            put("EN","Traditional Chinese");
            put("MM","တရုတ်ရိုးရာ");
            put("TH","ภาษาจีนตัวเต็ม");
        }});
        put("MM",new HashMap<String,String>(){{
            put("title","မြန်မာဘာသာ");
            put("CN","缅甸语");
            put("TW","緬甸語");
            put("EN","Myanmar");
            put("TH","ภาษาพม่า");
        }});
        put("LA",new HashMap<String,String>(){{
            put("title","ພາສາລາວ");
            put("CN","老挝语");
            put("TW","老撾/寮國語");
            put("EN","Lao");
            put("MM","လာအိုချမ်းဘာသာစကား");
            put("TH","ภาษาลาว");
        }});
        put("TH",new HashMap<String,String>(){{
            put("title","ภาษาไทย");
            put("CN","泰语");
            put("TW","泰語");
            put("EN","Thai");
            put("MM","Thai");
        }});
        put("VI",new HashMap<String,String>(){{
            put("title","Tiếng Việt");
            put("CN","越南语");
            put("TW","越南語");
            put("EN","Vietnamese");
            put("MM","ဗီယက်နမ်လူမျိုး");
            put("TH","ภาษาเวียดนาม");
        }});
        put("KM",new HashMap<String,String>(){{
            put("title","\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a");
            put("CN","柬埔寨高棉语");
            put("TW","柬埔寨高棉語");
            put("EN","Cambodian");
            put("MM","ကမ္ဘောဒီးယား");
            put("TH","ภาษาเขมร");
        }});
        put("ID",new HashMap<String,String>(){{
            put("title","Bahasa Indonesia");
            put("CN","印尼语");
            put("TW","印尼語");
            put("EN","Indonesian");
            put("MM","အင်ဒိုနီးရှား");
            put("TH","ภาษาอินโดนีเซีย");
        }});
        put("JP",new HashMap<String,String>(){{
            put("title","日本語");
            put("CN","日语");
            put("TW","日語");
            put("EN","Japanese");
            put("MM","ဂျပန်");
            put("TH","ภาษาญี่ปุ่น");
        }});
        put("KR",new HashMap<String,String>(){{
            put("title","한국어");
            put("CN","韩语");
            put("TW","韓語");
            put("EN","Korean");
            put("MM","ကိုးရီးယား");
            put("TH","ภาษาเกาหลี");
        }});
        put("NO",new HashMap<String,String>(){{
            put("title","Norsk");
            put("CN","挪威语");
            put("TW","挪威語");
            put("EN","Norwegian");
            put("MM","နော်ဝေးဘာသာစကား");
            put("TH","ภาษานอร์เวย์");
        }});
        put("ES",new HashMap<String,String>(){{
            put("title","Español");
            put("CN","西班牙语");
            put("TW","西班牙語");
            put("EN","Spanish");
            put("MM","\u1005\u1000\u1039\u1000\u101e\u102d\u102f\u1038\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038");
            put("TH","ภาษาสเปน");
        }});
        put("FR",new HashMap<String,String>(){{
            put("title","français");
            put("CN","法语");
            put("TW","法語");
            put("EN","French");
            put("MM","ပြန်မြန်း");
            put("TH","ภาษาฝรั่งเศส");
        }});

        put("FAXRJ",new HashMap<String,String>(){{
            put("title","\u062b\u0650\u06cc\u064e\u0648\u0652\u0639\u064e\u0631\u0763\u200c\u064d\u0652");
            put("CN","小儿锦");
            put("TW","\u5c0f\u5152\u9326");
            put("EN","Xiaoerjin");
            put("MM","စိုးအိုတ်");
            put("TH","ภาษามัธยม");
        }});
        put("BOT",new HashMap<String,String>(){{
            put("title","\u0f63\u0fb7\u0f0b\u0f66\u0f60\u0f72\u0f0b\u0f66\u0f90\u0f51-Tibetan");
            put("CN","藏语");
            put("TW","藏語");
            put("EN","Tibetan");
            put("MM","ဇန်းအိုး");
            put("TH","ภาษาซานส์");
        }});
        // The "other" entry is the same map instance as OTHER_ENTITY, so a change through either
        // reference is seen by both.
        put("other",OTHER_ENTITY);
    }};
    /**
     * Order used for Simplified Chinese, and the fallback for null or unrecognised codes in
     * getLanguageGroupIso, which returns this shared list itself, so anything a caller adds to
     * that result changes it for every later call.
     */
    public static final List<String> LANGUAGE_GROUP_DEFAULT = new ArrayList<String>(){{
        add("CN");
        add("EN");
        add("TW");
        add("HEGR");
        add("KR");
        add("TH");
        add("MM");
        add("NO");
        add("ES");
        add("FR");
        add("JP");
        add("other");
    }};

    /**
     * Resolves the id to a LanguageType and applies its language code through LanguageMyUtil with
     * MyApp's context, only below API 24; on 24 and later nothing happens, and the context
     * argument is not read.
     */
    public static void changeAppLanguage(Context context, int languageId) {
        LanguageType type = getType(languageId);
        if (Build.VERSION.SDK_INT < 24) {
            LanguageMyUtil.applyLocale(MyApp.getContext(), type.getLanguageCode());
        }
    }
    /**
     * Reads the stored language id from PersonPre and uses 0 if that throws, then maps the id
     * through getNowIso, so a failed read gives the code of the type with code 0, or CHINESE's
     * code if no type has code 0.
     */
    public static String getIsoBySystemLanguage(){
        int id=0;
        try {
            id=PersonPre.getSystemLanguage();
        }catch (Exception e){}
        return getNowIso(id);
    }
    /**
     * Fixed native name per short code. Matching is case-sensitive, "HE", "GR", "GE" and "HEGR"
     * share one name, and any unlisted code returns an empty string; a null iso throws
     * NullPointerException in the switch.
     */
    public static String getIsoName(String iso) {
        String name = "";
        switch (iso){
            case "CN":
                name = "简体中文";
                break;
            case "HE":
            case "GR":
            case "GE":
            case "HEGR":
                name = "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea & \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae";
                break;
            case "TW":
                name = "繁體中文";
                break;
            case "MM":
                name = "မြန်မာယူနီကုတ်";
                break;
            case "LA":
                name = "\u0ec0\u0ea1\u0eb7\u0ead\u0e87\u0ea5\u0eb2\u0ea7";
                break;
            case "JP":
                name = "日本語";
                break;
            case "KR":
                name = "한국어";
                break;
            case "PH":
                name = "Tagalog";
                break;
            case "DE":
                name = "Deutsch";
                break;
            case "FR":
                name = "Français";
                break;
            case "VN":
                name = "Tiếng Việt";
                break;
            case "TH":
                name = "ภาษาไทย";
                break;
            case "EN":
                name = "English";
                break;
        }
        return name;
    }
    /**
     * "HE" or "GR" in any case become "HEGR"; every other key is looked up case-sensitively, so
     * "cn" finds no map and falls back to OTHER_ENTITY while the entity still gets "cn" as its
     * key. Missing translations stay null, e.g. "CN" yields a null CN field.
     */
    public static LanguageEntity getLanguageGroupEntity(String iso) {
        if ("HE".equalsIgnoreCase(iso) || "GR".equalsIgnoreCase(iso)) {
            iso = "HEGR";
        }
        Map<String, String> map = ISO_TRANSLATE_MAPS.get(iso);
        if (map == null) {
            map = OTHER_ENTITY;
        }
        LanguageEntity entity = new LanguageEntity();
        entity.setKey(iso);
        entity.setTitle(map.get("title"));
        entity.setCN(map.get("CN"));
        entity.setEN(map.get("EN"));
        entity.setTW(map.get("TW"));
        entity.setMM(map.get("MM"));
        entity.setTH(map.get("TH"));
        return entity;
    }

    /**
     * A null type is treated as CHINESE, then its language code is passed to the String overload.
     */
    public static List<String> getLanguageGroupIso(LanguageType languageType) {
        if (languageType == null) {
            languageType = LanguageType.CHINESE;
        }
        return getLanguageGroupIso(languageType.getLanguageCode());
    }

    /**
     * Returns the group's own title, and when isAddCurr is true and a translation for the
     * interface language exists, appends it in parentheses. Example: iso "EN" with a type whose
     * code is "TH" gives "English(ภาษาอังกฤษ)", while a type coded "EN" gives just "English"
     * because the EN map lacks "EN". languageType is only dereferenced when isAddCurr is true.
     */
    public static String getLanguageGroupTitle(String iso, LanguageType languageType, boolean isAddCurr) {

        Map<String, String> map = ISO_TRANSLATE_MAPS.get(iso);
        if (map == null) {
            map = OTHER_ENTITY;
        }
        String title = map.get("title");
        if (isAddCurr && map.get(languageType.getLanguageCode()) != null) {
            title += "(" + map.get(languageType.getLanguageCode()) + ")";
        }
        return title;
    }

    /**
     * Title of the type with this id, or CHINESE's title when no type matches; the context is not
     * read.
     */
    public static String getLanguageName(Context context, int languageId) {
        LanguageType type = getType(languageId);
        return type.getTitle();
    }
    /**
     * Language code of the type for this id, with the same CHINESE fallback as getType(Integer).
     */
    public static String getNowIso(int language) {
        return getType(language).getLanguageCode();
    }

    public static String getNowLanguageName(int language) {
        return getType(language).getTitle();
    }

    /**
     * Matching is case-sensitive, and "TW" maps to "tr". Any other value is resolved from the
     * device default locale. The method returns null if that matches nothing
     * too. A null language throws NullPointerException.
     */
    public static String getNowMip(String language) {
        String newl = null;
        switch (language) {
            case "MM":
                newl = "my";
                break;
            case "CN":
                newl = "cn";
                break;
            case "TW":
                newl = "tr";
                break;
            case "EN":
            case "en":
                newl = "en";
                break;
            case "TH":
            case "THAI":
                newl = "th";
                break;
            // The locale checks run in this order, so a device locale of en_CN returns "cn" before
            // the English check is reached, while English in another country returns "en".
            default:
                Locale locale = Locale.getDefault();
                if(locale.getCountry().equals("CN")){
                    newl = "cn";
                    break;
                }else if(locale.getCountry().equals("TW")){
                    newl = "tr";
                    break;
                }else if(locale.getLanguage().equals("en")){
                    newl = "en";
                    break;
                }else if(locale.getCountry().equals("MM")){
                    newl = "my";
                    break;
                }else if(locale.getCountry().equals("TH")){
                    newl = "th";
                    break;
                }
        }
        return newl;
    }

    /**
     * Titles of exactly four fixed types in this order, regardless of the context passed in.
     */
    public static List<String> getTitles(Context context) {
        List<String> list = new ArrayList<>();
        list.add( LanguageType.CHINESE.getTitle());
        list.add(LanguageType.CHINESE_TRADITIONAL.getTitle());
        list.add(LanguageType.ENGLISH.getTitle());
        list.add(LanguageType.THAI.getTitle());
        return list;
    }

    /**
     * Linear scan over all LanguageType values comparing getCode() with the id; null is treated as
     * 0, the first match wins and no match leaves CHINESE.
     */
    public static LanguageType getType(Integer id) {
        LanguageType type = LanguageType.CHINESE;
        if (id == null) id = 0;
        LanguageType[] list = LanguageType.values();
        for (LanguageType t : list) {
            if (Objects.equals(t.getCode(), id)) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * Exact, case-sensitive title match over all values; a null or unknown name returns CHINESE.
     */
    public static LanguageType getType(String name) {
        LanguageType type = LanguageType.CHINESE;
        LanguageType[] list = LanguageType.values();
        for (LanguageType t : list) {
            if (Objects.equals(name, t.getTitle())) {
                type = t;
                break;
            }
        }
        return type;
    }




    /**
     * 语言组排序
     */
    public static List<String> sortLanguageGroup(List<String> data, LanguageType languageType) {

        if (languageType == null) {
            languageType = LanguageType.CHINESE;
        }

        // LinkedHashSet keeps the caller's order and drops repeats, and default keys are appended
        // only when absent. Example: data ["JP","EN"] with the CN order gives JP, EN, CN, TW,
        // HEGR, KR, TH, MM, NO, ES, FR, other. Keys the caller gives that are not in the default
        // list are kept.
        Set<String> dataSet = new LinkedHashSet<>();
        if(data != null) {
            dataSet.addAll(data);
        }

        List<String> defaultData = LanguageUtil.getLanguageGroupIso(languageType.getLanguageCode());
        for (String iso : defaultData) {
            if(dataSet.contains(iso)) {
                continue;
            }
            dataSet.add(iso);
        }
        return new ArrayList<>(dataSet);
    }



    /**
     * Case-insensitive choice of order: each list starts with that interface language's own key
     * and ends with "other". Null, "CN" or any unlisted code returns the shared
     * LANGUAGE_GROUP_DEFAULT, while TW, EN, MM and TH get a new list on each call.
     */
    public static List<String> getLanguageGroupIso(String value) {
        if (value == null || "CN".equalsIgnoreCase(value)) {
            return LANGUAGE_GROUP_DEFAULT;
        }

        List<String> languageGroup =  new ArrayList<>();
        if("TW".equalsIgnoreCase(value)){
            languageGroup.add("TW");
            languageGroup.add("EN");
            languageGroup.add("CN");
            languageGroup.add("HEGR");
            languageGroup.add("KR");
            languageGroup.add("TH");
            languageGroup.add("MM");
            languageGroup.add("NO");
            languageGroup.add("ES");
            languageGroup.add("FR");
            languageGroup.add("JP");
            languageGroup.add("other");
        } else if ("EN".equalsIgnoreCase(value)) {
            languageGroup.add("EN");
            languageGroup.add("CN");
            languageGroup.add("HEGR");
            languageGroup.add("TW");
            languageGroup.add("KR");
            languageGroup.add("TH");
            languageGroup.add("MM");
            languageGroup.add("NO");
            languageGroup.add("ES");
            languageGroup.add("FR");
            languageGroup.add("JP");
            languageGroup.add("other");
        }else if ("MM".equalsIgnoreCase(value)) {
            languageGroup.add("MM");
            languageGroup.add("EN");
            languageGroup.add("CN");
            languageGroup.add("HEGR");
            languageGroup.add("TW");
            languageGroup.add("KR");
            languageGroup.add("TH");
            languageGroup.add("NO");
            languageGroup.add("ES");
            languageGroup.add("FR");
            languageGroup.add("JP");
            languageGroup.add("other");
        }else if ("TH".equalsIgnoreCase(value)) {
            languageGroup.add("TH");
            languageGroup.add("EN");
            languageGroup.add("CN");
            languageGroup.add("TW");
            languageGroup.add("KR");
            languageGroup.add("HEGR");
            languageGroup.add("MM");
            languageGroup.add("NO");
            languageGroup.add("ES");
            languageGroup.add("FR");
            languageGroup.add("JP");
            languageGroup.add("other");
        }
        // Any code not matched above leaves the list empty and falls back to the default order.
        return languageGroup.isEmpty() ? LANGUAGE_GROUP_DEFAULT : languageGroup;
    }
}
