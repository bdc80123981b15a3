/*
 * Holds the relative endpoint paths the HTTP client library uses, as static String fields grouped
 * loosely by feature: system and host lookup, login and account binding, payments, plans, prayer,
 * questions, ideas, notes, favorites, bookmarks, study groups, notices, feedback and region data.
 * Every value begins with a slash and carries no host, so a base address must be supplied
 * elsewhere before any request is made. Four fields are final; all others are plain mutable
 * statics that any class can reassign. No method reads or combines these values here; each field
 * is an independent string, even where one path is a prefix of another.
 */
package com.calmenia.httplib.api;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but every member is
 * static and needs no instance.
 */
public class MainApi {
    /**
     * Because this field is static final and set from a literal, it is a compile-time constant
     * that the compiler copies into each class that uses it. Changing it means recompiling those
     * callers, unlike the non-final fields below.
     */
    public static final String getDiscoverSpiritualVideos = "/system/get/discover/spiritual-videos";
    public static final String getDiscoverHymns = "/system/get/discover/hymns";
    /**
     * Not final, so any code can assign a different path here at runtime, and later reads in the
     * same process see the new string instead of this literal.
     */
    public static String checkUrl = "/system/get/checkService";



    /**
     * This path is a prefix of getHostWebsite, getHostReset, getDonate, GET_CUSTOMER_SERVICE_HOST
     * and GET_SYSTEM_HOST_ZN, but each is its own literal, so editing this one leaves the others
     * unchanged.
     */
    public static String getSystemHost = "/system/get/host"; //获取Host
    public static String getVoiceCatalog = "/system/get/audios/catalog"; // 获取音频目录
    public static String getVoiceList = "/system/get/audios/items"; //获取声音列表
    public static String audioVerseItem = "/system/get/audios/verse/items"; //获取经文音频条目
    public static String getHotSearch = "/system/get/audios/search/keywords"; //获取热门搜索词汇

    /**
     * 云推荐、热点视讯
     */
    public static String getaudioCarousel = "/system/wd/audio/find/carousel";//云推荐、热点视讯相关数据
    /**
     * Shares the /system/wd prefix with getaudioCarousel above. The two differ only in the third
     * segment, home here versus audio there, for example /system/wd/home/find/carousel against
     * /system/wd/audio/find/carousel.
     */
    public static String getfindCarousel = "/system/wd/home/find/carousel";//最新相关数据

    public static String deLinks = "/app/find/delinks";//获取生活用品favorite
    /**
     * Lives under /opendata like getfindhosts and the four region paths near the end, not under
     * /system.
     */
    public static String getapplicationsshareUrl = "/opendata/applications/get/shareUrl";//扫描二维码，获取生活用品数据
    /**
     * 短信验证码登录模块
     */
    public static String getCode = "/system/get/send/phoneCode";//发送手机短信验证码
    public static String getEmailCode = "/system/get/send/emailCode";//发送邮箱验证码
    public static String loginCode = "/user/post/login/phoneCode";//手机验证码登录，注册手机账号

    public static String movieAndImage = "/system/get/movieAndImage";
    /**
     * Token checking sits under /user/check, unlike checkCode, which sits under /system/check.
     */
    public static String checktoken = "/user/check/token";
    /**
     * 访问服务列表接口
     */
    public static String getfindhosts = "/opendata/services/find/hosts";

    /**
     * 荧幕服务主机获取
     */
    public static String getShareVideoHOST = "/system/get/shareVideoUrl";

    /**
     * 投稿、个人主页
     */
    public static String getAttention = "/user/get/attention";//获取当前用户的关注/粉丝列表


    /**
     * Both dailyScriptures find paths here and dailyLarge below share /dailyScriptures/find. The
     * small and large variants differ in two segments: small/limg against large/nimg.
     */
    public static String dailyScripturesType = "/dailyScriptures/find/type";//获取接口
    public static String dailyScripturesSmall = "/dailyScriptures/find/small/limg";//获取接口

    public static String dailyLarge = "/dailyScriptures/find/large/nimg";//每日经文大图接口
    public static String checkGet = "/check/get";//获取转跳url
    public static String getsharepunch = "/system/get/url/share/punch";//获取打卡小程序分享连接
    /**
     * 使用学习本
     */
    public static String movePlanToHistory = "/plan/put/tozip";//一句话：参数1，学习计划id;参数2，计划广场计划id。 将一个计划移到一个历史记录里面去
    /**
     * Pairs with movePlanToHistory: that path ends in put/tozip and this one in find/zip, both
     * directly under /plan.
     */
    public static String findHistoryPlan = "/plan/find/zip";//查询历史学习计划记录
    public static String getPostChangePasswordThroughEmail = "/user/v2/post/retrieve/pwd/email";//区别于手机号码
    /**
     * The three account-destroy paths here and on the next two lines share /user/v2 and
     * /account/destroy and differ only in the middle segment: post, get or put.
     */
    public static String getPostAccountDelete = "/user/v2/post/account/destroy";//账号注销接口
    public static String getAccountDeleteInfo = "/user/v2/get/account/destroy";//注销信息配置接口
    public static String getPostAccountCancelDelete = "/user/v2/put/account/destroy";// 账号取消注销
    /**
     * This path and postDesktopLogin differ only in get versus post, both ending in /login/qr.
     */
    public static String getLoginQrCodeScanResult = "/user/v2/get/login/qr";//桌面登录二维码扫描结果
    public static String postDesktopLogin = "/user/v2/post/login/qr";//桌面扫码登录
    public static String logout = "/user/v2/post/logout"; //2.0退出登录
    /**
     * Extends the getCdnHOST path below with a trailing /dynamic. The two are separate literals.
     */
    public static String getCdnhostDynamic = "/system/get/cdnhost/dynamic";

    public static String getCdnHOST = "/system/get/cdnhost"; //获取CDN信息
    public static String addAnnoDown = "/system/post/bibleComment/count"; //增加注解下载量
    public static String openPlan = "/plan/put/opens"; //更改分享开关

    public static String discussIdea = "/discuss/post/bible"; //评论
    /**
     * All four payment paths, this one, paymentWeChat, createAliPay and createWeChat, share the
     * /app/paymet prefix. They differ in a pay or create segment followed by the provider segment.
     */
    public static String paymentAli = "/app/paymet/pay/alipay"; //支付宝支付
    public static String paymentWeChat = "/app/paymet/pay/wechat"; //微信支付
    /**
     * The four plan-favorite paths share /plan/.../favorite, with delete, post and find as the
     * middle segment. getCollectPlanId adds a trailing /ids.
     */
    public static String deletePlanCollect = "/plan/delete/favorite";//从广场删除收藏某个计划
    public static String addPlanCollect = "/plan/post/favorite";//广场收藏某个计划
    public static String getCollectPlan = "/plan/find/favorite";//查询收藏的计划
    public static String getCollectPlanId = "/plan/find/favorite/ids";//查询收藏的计划id
    public static String postVideoItemDocount = "/system/post/video/item/docount";//增加视频下载量
    public static String getRanks = "/study/groups/find/ranks";//组员积分
    /**
     * Uses the /study/groups/find prefix shared by most group queries below.
     */
    public static String getBibleStudyFindUserjoin = "/study/groups/find/userjoin";
    public static String identifyPost = "/user/certifi/post/save";// 认证信息
    /**
     * getIdentifyStatue later appends /status to this exact path.
     */
    public static String getIdentify = "/user/certifi/get";// 认证信息
    /**
     * This path and resetPlan both end in /records under /plan. They differ only in post versus
     * put.
     */
    public static String addPlanRecord = "/plan/post/records";//给收藏的plan计划的记录，添加天数记录
    public static String resetPlan = "/plan/put/records";//给挂件的plan计划的记录，添加天数记录
    public static String getVideoDetail = "/system/find/video/item";//某一首视频详情
    /**
     * The three interaction paths share /interaction and differ in the last two segments:
     * get/count, get/list and post/remove.
     */
    public static String getIdeaCount = "/interaction/get/count";
    public static String interactionList = "/interaction/get/list";
    public static String interactionRemove = "/interaction/post/remove";
    public static String postPayInfo = "/user/post/payInfo";
    /**
     * The QQ and WeChat bind and unbind paths here are /user/put forms, while getPostThirdBinding
     * and getPostThirdUnBind further down are the /user/v2/post forms.
     */
    public static String unbindQQ = "/user/put/unbindQQ";
    public static String unbindWeChat = "/user/put/unbindWeChat";
    public static String getQQ = "/user/get/qq";
    public static String getWeChat = "/user/get/wechat";
    public static String bindQQ = "/user/put/bindQQ";
    public static String bindWeChat = "/user/put/bindWeChat";
    public static String resetPhone = "/user/put/phone";
    public static String resetPass = "/user/put/pwd";
    public static String userInfo = "/user/put/userInfo";
    public static String getUserInfo = "/user/get/userInfo";
    public static String retrievePwd = "/user/post/retrievePwd";

    /**
     * Sits beside getCommunityVersion, which also lives under /system/get but ends in
     * /community/version instead of /appVersion.
     */
    public static String getVersion = "/system/get/appVersion";

    public static String loginThird = "/user/post/thirdLogin";

    /**
     * The prayer paths from here down to findPray all start with /pray but nest differently:
     * discuss, box, reply and me appear as second segments.
     */
    public static String getPrayDiscuss = "/pray/discuss/get";
    public static String prayDiscussPraise = "/pray/discuss/post/praise";
    public static String postPrayReply = "/pray/post/reply";
    public static String prayPraise = "/pray/post/praise";

    public static String getPrayRoomData = "/pray/box/find/get";
    public static String postRecord = "/pray/box/post/record";
    public static String deletePrayReply = "/pray/reply/post/delete";
    public static String deletePrayDiscuss = "/pray/discuss/post/delete";
    public static String postRecordDel = "/pray/box/post/del";
    public static String addOrRemovePrayBox = "/pray/box/addOrRemove";
    /**
     * Holds the same string as postPrayRecords. The two are separate fields, so changing one does
     * not change the other.
     */
    public static String postRecords = "/pray/box/post/records";
    public static String findPrayReplyPage = "/pray/reply/find/page";


    /**
     * Follows the /<feature>/me/find pattern also used by findTrouble and findAnswer.
     */
    public static String findPray = "/pray/me/find/list";


    public static String getCommunityVersion = "/system/get/community/version";

    /**
     * Older /user/post form. getPostV2SignUp holds the /user/v2/post/register variant.
     */
    public static String register = "/user/post/register";
    public static String login = "/user/post/login";
    public static String tokenLogin = "/user/post/one/click/login";//一键登录
    public static String getNote = "/note/get/bible";
    public static String postPrayRecords = "/pray/box/post/records";
    public static String addNoteList = "/note/post/list/bible";


    /**
     * This bare /plan/put is the prefix of planEdit, openPlan and movePlanToHistory, which append
     * /body, /opens and /tozip.
     */
    public static String changePlan = "/plan/put";

    /**
     * Holds the same string as postTroubleReply. The two are separate fields, so updating one
     * alone leaves them out of step.
     */
    public static String saveReply = "/trouble/reply/post/save";
    public static String getHostWebsite = "/system/get/host/website";
    public static String addPlan = "/plan/post";
    public static String planUcount = "/plan/get/myplan/ucount";
    public static String dailyScriptures = "/dailyScriptures/get";
    public static String hideFonts = "/system/find/hide/fonts";

    /**
     * This path and praiseQuest both end in /post/praise. This one adds a /discuss segment after
     * /trouble.
     */
    public static String praiseQuestDiscuss = "/trouble/discuss/post/praise";

    /**
     * Grouped under /think with the idea endpoints, not under /trouble.
     */
    public static String exchangeIndex = "/think/index/get";

    /**
     * Unlike the other trouble discussion paths, this one has no get, post or find segment after
     * /discuss.
     */
    public static String adoptTrouble = "/trouble/discuss/adopt";
    public static String removeDiscuss = "/trouble/discuss/post/remove";
    public static String removeTroubleReply = "/trouble/reply/post/remove";
    public static String collectQuest = "/trouble/post/favor";
    public static String praiseQuest = "/trouble/post/praise";
    public static String findTrouble = "/trouble/me/find/page";
    public static String getTroubleDiscuss = "/trouble/discuss/get";
    public static String postTroubleReply = "/trouble/reply/post/save";
    public static String findTroubleReplyPage = "/trouble/reply/find/page";
    public static String planEdit = "/plan/put/body";
    public static String getPlanSquareGroup = "/plan/square/get/group";
    public static String getPlanSquare = "/plan/square/find";
    /**
     * Lives under /system/find, while getPlanSquare and findPlanGroup live under /plan/square.
     */
    public static String findScheduleSquare = "/system/find/scheduleSquare";//计划广场
    public static String findReference = "/user/follow/looking/references";
    public static String findPlanGroup = "/plan/square/find/group";

    public static String dailyScripturesSize = "/dailyScriptures/get/size";
    /**
     * The ignore trio under /think uses get here, delete in cancelIgnore and post in ignoreSb.
     */
    public static String ignorePerson = "/think/get/ignore";
    public static String cancelIgnore = "/think/delete/ignore";

    /**
     * The follow paths share /user/follow. getFocusMe switches to /user/followed, with an extra d.
     */
    public static String getAllFollowMark = "/user/follow/get/mark";
    public static String getFollowList = "/user/follow/get/list";
    public static String focusPerson = "/user/follow/post/save";//关注用户
    public static String getFocusMe = "/user/followed/get/pagination";
    public static String getMyFocus = "/user/follow/get/pagination";
    public static String findPlan = "/plan/find";
    public static String getPlanById = "/plan/getbyid";//根据id获取计划
    /**
     * The recommendAppLink paths under /favorite use action, put .../sorts, find, post, put and
     * delete. A separate system-level recommendAppLink path lives under /system/find.
     */
    public static String joinAppLink = "/favorite/action/recommendAppLink";
    public static String sortAppLink = "/favorite/put/recommendAppLink/sorts";
    public static String getMyAppLink = "/favorite/find/recommendAppLink";
    public static String addReadCount = "/user/post/readCount";
    public static String getReadCount = "/user/get/readCount";
    public static String ignoreSb = "/think/post/ignore";
    public static String addMyAppLink = "/favorite/post/recommendAppLink";
    /**
     * The punch-clock paths use post, clear, delete, get and put as the final segment under
     * /punchClock.
     */
    public static String addPunchClock = "/punchClock/post";
    public static String editAppLink = "/favorite/put/recommendAppLink";

    public static String getWonderComment = "/think/find/wonder/bible";

    public static String chapterIdeaNum = "/think/get/tag/count/bible";//获取某章节想法数量

    public static String deleteAppLink = "/favorite/delete/recommendAppLink";

    public static String clearPunchClock = "/punchClock/clear";
    public static String deletePunchClock = "/punchClock/delete";//删除打卡
    public static String getPunchClock = "/punchClock/get";
    public static String resetPunchClock = "/punchClock/put";

    /**
     * Member operations share /study/groups/put/member. For example, remove here, quit, togl,
     * todgl, name, remarks and the apply variants each add one or two final segments.
     */
    public static String postMemberRemove = "/study/groups/put/member/remove";
    public static String deleteIdea = "/think/post/delete";
    public static String postIdeasComment = "/study/groups/post/checkin/ideas/comment";
    public static String reportIdea = "/think/post/report";
    /**
     * Commentary versions use a v3 segment, while Bible versions on the next line use v2.
     * findBibleComment is this path without /version.
     */
    public static String findBibleCommentVersion = "/system/find/v3/commentaries/version";
    public static String findBibletVersion = "/system/find/v2/bible/version";

    public static String editIdea = "/think/post/update";
    public static String putDailyTopic = "/study/groups/put/daily/topic";
    public static String postBibleStudyGroupDelete = "/study/groups/delete/daily/topic";
    public static String postBibleStudyGroupCheckin = "/study/groups/find/daily/checkin";
    public static String getBibleStudyMember = "/study/groups/get/member";
    public static String postDailyTopic = "/study/groups/post/daily/topic";

    public static String getBibleStudyCalendar = "/study/groups/find/checkin/calendar";
    public static String postGroupsQuit = "/study/groups/put/member/quit";

    public static String postGroupstogl = "/study/groups/put/member/togl";
    public static String postmembertodgl = "/study/groups/put/member/todgl";
    public static String getGroupCheckinCount = "/study/groups/find/checkin/count";
    public static String getBibleStudyGroup = "/study/groups/find/list/my";
    public static String postGroupsDelete = "/study/groups/delete";

    public static String postGroupDailyTopic = "/study/groups/get/daily/topic";
    public static String postFeedbackRead = "/feedback/read";
    public static String getFeedbackUnread = "/feedback/checkUnread";
    public static String findFeedback = "/feedback/find";
    public static String clearFeedback = "/feedback/clear";
    public static String findDailySentences = "/system/find/dailySentences";
    public static String getDentrance = "/app/get/dentrance";
    public static String noticeCommonDelete = "/notice/common/delete";

    public static String getGet = "/study/groups/get";
    public static String editImportNotice = "/notice/put/important";
    public static String getTodayTopic = "/study/groups/find/daily/today/topic";
    public static String getGroupDatacount = "/study/groups/find/datacount";
    public static String getFindDailyTopic = "/study/groups/find/daily/topic";
    public static String addStudyGroup = "/study/groups/post";//创建小组
    public static String putStudyGroup = "/study/groups/put";
    /**
     * Holds the same string as editAuthenticationNotice. Both are independent fields.
     */
    public static String noticeAuthentication = "/notice/authentication/put";

    public static String postIdea = "/think/post/bible";
    public static String getFindMembers = "/study/groups/find/members";
    public static String getBibleStudyGroupSquare = "/study/groups/find/square";
    public static String followCount = "/user/follow/count";

    public static String postFeedback = "/feedback/post";

    public static String deleteSchdule = "/plan/delete";

    public static String putFeedback = "/feedback/put";

    public static String findNotice = "/system/find/notice";
    /**
     * Same path as findNotice with a /v2 segment inserted after /system.
     */
    public static String findNoticeV2 = "/system/v2/find/notice";
    public static String findCommentNotice = "/notice/comment/find";

    /**
     * Checks the code that getCode sends. The segments differ: /system/check/phoneCode here versus
     * /system/get/send/phoneCode.
     */
    public static String checkCode = "/system/check/phoneCode";

    public static String findExchangeNotice = "/notice/like/find";
    public static String findImportNotice = "/notice/find/important";
    public static String findAuthenticationNotice = "/notice/authentication/find";
    public static String findStudyBook = "/system/find/studyBook";
    /**
     * The apply-decision paths append /pass, /nopass or /delete to postApply's
     * /study/groups/put/member/apply.
     */
    public static String postGroupMemberApplypass = "/study/groups/put/member/apply/pass";
    public static String clearIdea = "/think/post/clear";
    public static String postGroupMemberApplyNopass = "/study/groups/put/member/apply/nopass";
    public static String postMarks = "/user/follow/post/mark";
    public static String postGroupDailyNotice = "/study/groups/put/notice";
    public static String postGroupMemberApplydelete = "/study/groups/put/member/apply/delete";
    public static String postMemberName = "/study/groups/put/member/name";

    public static String deleteCommentNotice = "/notice/comment/delete";
    public static String deleteExchangeNotice = "/notice/like/delete";

    public static String postcheckinDailyTopic = "/study/groups/checkin/daily/topic";

    /**
     * Equal to getIdentify's path plus /status.
     */
    public static String getIdentifyStatue = "/user/certifi/get/status";
    public static String deleteDiscuss = "/discuss/post/delete";
    public static String clearStudyNote = "/note/clear/study";
    public static String getStudyNote = "/note/get/study";
    public static String resetStudyNote = "/note/put/study";
    public static String addStudyNote = "/note/post/study";
    public static String deleteStudyNote = "/note/delete/study";
    public static String deleteBibleNote = "/note/delete/bible";

    public static String findAudits = "/system/find/auditWorks";//获取审核内容/
    /**
     * Same string as noticeAuthentication.
     */
    public static String editAuthenticationNotice = "/notice/authentication/put";
    public static String praiseDiscuss = "/discuss/post/praise";//点赞
    public static String praiseIdea = "/think/post/praise";//想法点赞
    public static String getReplys = "/discuss/find/get";//获取回复
    public static String postReply = "/discuss/post/reply";//回复
    public static String deleteReply = "/discuss/post/delete/reply";
    public static String addBibleDown = "/system/post/bible/count";//增加圣经的下载量,圣经排行榜
    /**
     * Despite the get prefix in its name, the path uses a post segment, under
     * /system/post/download.
     */
    public static String getBibleDown = "/system/post/download/record";//查询下载列表

    public static String findAnswer = "/trouble/me/discuss/find/page";
    public static String getHostReset = "/system/get/host/reset";
    public static String openServiceCheck = "/system/get/openService/check";
    public static String openServiceUserInfos = "/system/get/openService/userInfos";
    /**
     * The base of the apply paths above, with no trailing decision segment.
     */
    public static String postApply = "/study/groups/put/member/apply";
    public static String getFindV2Bible = "/system/find/v2/bible";
    /**
     * This is the /system/find variant. The favorite-level recommendAppLink paths sit under
     * /favorite.
     */
    public static String recommendAppLink = "/system/find/recommendAppLink";
    public static String referencesByName = "/user/follow/looking/referencesByName";

    public static String ideaHistory = "/think/find/my/history/list";
    public static String createAliPay = "/app/paymet/create/alipay";
    public static String myIdea = "/think/find/my/list";//我的想法
    public static String myIdeaList = "/think/find/my/idealist";
    /**
     * Commentary lookup with the same v3 segment as findBibleCommentVersion.
     */
    public static String findBibleComment = "/system/find/v3/commentaries";
    public static String findDictionaryV2 = "/system/find/v2/dictionary";//词典
    /**
     * findDictionaryV2 plus a trailing /7z segment.
     */
    public static String findDictionaryV27z = "/system/find/v2/dictionary/7z";//词典7z包
    public static String getFindfonts = "/system/find/fonts";//适配字体库,获取字体库下载
    public static String postfontCount = "/system/post/font/count";//适配字体下载量

    public static String createWeChat = "/app/paymet/create/wechat";
    public static String getPageAllNum = "/think/me/common/count";

    /**
     * The bookmark paths share /bookmark. addLabelList inserts /list before /post.
     */
    public static String addBookMark = "/bookmark/post";
    public static String getBookMark = "/bookmark/get";
    public static String deleteBookMark = "/bookmark/delete";
    public static String clearBookMark = "/bookmark/clear";
    public static String addLabelList = "/bookmark/list/post";
    public static String getMeAllFavors = "/think/me/allfavors";//想法列表
    public static String ideaNum = "/think/find/count/bible";//获取想法几条的接口

    public static String chapterIdea = "/think/find/list/bible";//某章节的想法列表

    public static String postMemberRemarks = "/study/groups/put/member/remarks";
    public static String ideaDetail = "/think/find/get/bible";
    public static String addNote = "/note/post/bible";
    public static String resetNote = "/note/put/bible";//修改经文笔记
    public static String clearNote = "/note/clear/bible";

    /**
     * Favorite paths pair a verb segment (post, delete, clear, get) with a target of study or
     * bible. addFavorMore inserts /list.
     */
    public static String addStudy = "/favorite/post/study";
    public static String deleteStudy = "/favorite/delete/study";
    public static String clearStudy = "/favorite/clear/study";
    public static String getStudy = "/favorite/get/study";
    public static String addFavor = "/favorite/post/bible";
    public static String addFavorMore = "/favorite/post/list/bible";
    public static String getFavor = "/favorite/get/bible";
    public static String clearBible = "/favorite/clear/bible";//清空收藏经文
    public static String deleteBible = "/favorite/delete/bible";//删除收藏经文

    public static String dailyScripturesHistory = "/dailyScriptures/find";
    /**
     * Placed under /system/dailyScriptures, unlike the other daily-scripture paths, which start at
     * /dailyScriptures.
     */
    public static String dailyScriptures7day = "/system/dailyScriptures/find/weekly/items";//近七天每日经文

    /**
     * The tag path on the next line is this path plus /tags.
     */
    public static String pictureLibrary = "/system/get/pictureLibrary";//查询图片库
    public static String pictureLibraryTag = "/system/get/pictureLibrary/tags";//查询图片库目录

    /**
     * The check-in idea paths share /study/groups and checkin/ideas, with delete, likes, find and
     * post placed differently, and /comment appended for comment operations.
     */
    public static String postdeleteComment = "/study/groups/delete/checkin/ideas/comment";
    public static String getLikesCheckinIdeas = "/study/groups/likes/checkin/ideas";
    public static String postdeleteIdeas = "/study/groups/delete/checkin/ideas";

    public static String getCheckinIdeas = "/study/groups/find/checkin/ideas";
    public static String postApplyIdeas = "/study/groups/post/checkin/ideas";
    public static String getComment = "/study/groups/find/checkin/ideas/comment";
    public static String getDonate = "/system/get/host/donate";

    /**
     * The three speech-video paths share /system/video/study/find and end in orators, items or
     * tops.
     */
    public static String getSpeakers = "/system/video/study/find/orators";//经文演讲视频-演讲者列表
    public static String getVideoSeries = "/system/video/study/find/items";//经文演讲视频-视频系列
    public static String getVideoTops = "/system/video/study/find/tops";//经文演讲视频-推荐视频

    public static String getCarouselItems ="/think/discover/find/carousel/items";
    public static String shareUrl ="/system/get/shareUrl";
    public static String shareImgUrl = "/system/get/imageqr";//分享二维码图片

    // 地区数据
    public static String getCountry = "/opendata/region/find/country";
    /**
     * The region paths share /opendata/region/find and differ only in the last segment: country,
     * province, city, district.
     */
    public static String getProvince = "/opendata/region/find/province";
    public static String getCity = "/opendata/region/find/city";
    public static String getDistrict = "/opendata/region/find/district";

    public static String collectIdea = "/think/post/favor";//收藏想法
    public static String segmentation = "/system/post/segmentation";//分词接口
    /**
     * The v2 account paths from here on share /user/v2. post paths bind, unbind, register or log
     * in, and get paths read user infos or account.
     */
    public static String getPostThirdBinding = "/user/v2/post/bind/third";//三方绑定信息
    public static String getPostThirdUnBind = "/user/v2/post/unbind/third"; //三方解绑信息
    public static String getPostV2BindAccount = "/user/v2/post/bind/account";//绑定账号
    public static String getCheck = "/study/groups/find/check";//业务检查
    public static String getPostV2BindEmail = "/user/v2/post/bind/email";//绑定邮箱
    public static String getPostV2BindPhone = "/user/v2/post/bind/phone";//绑定手机
    public static String getPostV2SignUp = "/user/v2/post/register";//注册
    public static String getPostV2UnbindAccount = "/user/v2/post/unbind/account";//解绑账号
    public static String getPostV2UnbindEmail = "/user/v2/post/unbind/email";//解绑邮箱
    public static String getPostV2EmailLogin = "/user/v2/post/register/email";//邮箱注册
    public static String getPostV2UnbindPhone = "/user/v2/post/unbind/phone";//解绑手机
    public static String getPostV2PhoneLogin = "/user/v2/post/register/phone";//手机注册
    public static String getPostV2Login = "/user/v2/post/login";//自动登录
    public static String getPostV2ThirdLogin = "/user/v2/post/login/third";//第三方登录
    public static String getV2Info = "/user/v2/get/user/infos";//用户信息
    public static String getV2AccountInfo = "/user/v2/get/user/account";//账号信息
    /**
     * getAliYunV2 differs only by a /v2 segment after /system.
     */
    public static String getAliYun = "/system/get/aliyunOss";
    public static String getAliYunV2 = "/system/v2/get/aliyunOss";//文件上传接口阿里云

    /**
     * Final like the two discover paths at the top, so the compiler copies it into each using
     * class.
     */
    public static final String GET_SERVER_TIME = "/system/get/serverTime";//服务器时间同步
    public static final String GET_CUSTOMER_SERVICE_HOST = "/system/get/host/customer/service";//获取客服硅基域名
    /**
     * Unlike the two constants just above, this one is not final and can be reassigned at runtime.
     */
    public static String GET_SYSTEM_HOST_ZN = "/system/get/host/zn";//获取中文版域名

}
