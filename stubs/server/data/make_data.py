#!/usr/bin/env python3
"""Builds the shipped data files (src/main/assets) and the replacement server's own data
(stubs/server/data) as SQLite files. Run from the project root: python3 stubs/server/data/make_data.py
Verse text: Chinese Union Version (1919; Genesis 1 and John 1-3) and King James Version (whole, from Debian's
bible-kjv-text: apt-get install -y bible-kjv bible-kjv-text), both public domain."""
import json, os, re, sqlite3, subprocess

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))))
ASSETS = os.path.join(ROOT, "src/main/assets")
DATA = os.path.join(ROOT, "stubs/server/data")

CUV = {
    (1, 1): ["起初，神创造天地。", "地是空虚混沌，渊面黑暗；神的灵运行在水面上。", "神说：“要有光”，就有了光。",
             "神看光是好的，就把光暗分开了。", "神称光为“昼”，称暗为“夜”。有晚上，有早晨，这是头一日。",
             "神说：“诸水之间要有空气，将水分为上下。”", "神就造出空气，将空气以下的水、空气以上的水分开了。事就这样成了。",
             "神称空气为“天”。有晚上，有早晨，是第二日。", "神说：“天下的水要聚在一处，使旱地露出来。”事就这样成了。",
             "神称旱地为“地”，称水的聚处为“海”。神看着是好的。",
             "神说：“地要发生青草和结种子的菜蔬，并结果子的树木，各从其类，果子都包着核。”事就这样成了。",
             "于是地发生了青草和结种子的菜蔬，各从其类；并结果子的树木，各从其类；果子都包着核。神看着是好的。",
             "有晚上，有早晨，是第三日。", "神说：“天上要有光体，可以分昼夜，作记号，定节令、日子、年岁，",
             "并要发光在天空，普照在地上。”事就这样成了。", "于是神造了两个大光，大的管昼，小的管夜，又造众星，",
             "就把这些光摆列在天空，普照在地上，", "管理昼夜，分别明暗。神看着是好的。", "有晚上，有早晨，是第四日。",
             "神说：“水要多多滋生有生命的物；要有雀鸟飞在地面以上，天空之中。”",
             "神就造出大鱼和水中所滋生各样有生命的动物，各从其类；又造出各样飞鸟，各从其类。神看着是好的。",
             "神就赐福给这一切，说：“滋生繁多，充满海中的水；雀鸟也要多生在地上。”", "有晚上，有早晨，是第五日。",
             "神说：“地要生出活物来，各从其类；牲畜、昆虫、野兽，各从其类。”事就这样成了。",
             "于是神造出野兽，各从其类；牲畜，各从其类；地上一切昆虫，各从其类。神看着是好的。",
             "神说：“我们要照着我们的形像，按着我们的样式造人，使他们管理海里的鱼、空中的鸟、地上的牲畜，和全地，并地上所爬的一切昆虫。”",
             "神就照着自己的形像造人，乃是照着他的形像造男造女。",
             "神就赐福给他们，又对他们说：“要生养众多，遍满地面，治理这地；也要管理海里的鱼、空中的鸟，和地上各样行动的活物。”",
             "神说：“看哪，我将遍地上一切结种子的菜蔬，和一切树上所结有核的果子，全赐给你们作食物。",
             "至于地上的走兽和空中的飞鸟，并各样爬在地上有生命的物，我将青草赐给它们作食物。”事就这样成了。",
             "神看着一切所造的都甚好。有晚上，有早晨，是第六日。"],
    (43, 1): ["太初有道，道与神同在，道就是神。",
              "这道太初与神同在。",
              "万物是借着他造的；凡被造的，没有一样不是借着他造的。",
              "生命在他里头，这生命就是人的光。",
              "光照在黑暗里，黑暗却不接受光。",
              "有一个人，是从神那里差来的，名叫约翰。",
              "这人来，为要作见证，就是为光作见证，叫众人因他可以信。",
              "他不是那光，乃是要为光作见证。",
              "那光是真光，照亮一切生在世上的人。",
              "他在世界，世界也是借着他造的，世界却不认识他。",
              "他到自己的地方来，自己的人倒不接待他。",
              "凡接待他的，就是信他名的人，他就赐他们权柄，作神的儿女。",
              "这等人不是从血气生的，不是从情欲生的，也不是从人意生的，乃是从神生的。",
              "道成了肉身，住在我们中间，充充满满地有恩典有真理。我们也见过他的荣光，正是父独生子的荣光。",
              "约翰为他作见证，喊着说：“这就是我曾说‘那在我以后来的，反成了在我以前的，因他本来在我以前。’”",
              "从他丰满的恩典里，我们都领受了，而且恩上加恩。",
              "律法本是借着摩西传的；恩典和真理都是由耶稣基督来的。",
              "从来没有人看见神，只有在父怀里的独生子将他表明出来。",
              "约翰所作的见证记在下面：犹太人从耶路撒冷差祭司和利未人到约翰那里，问他说：“你是谁？”",
              "他就明说，并不隐瞒；明说：“我不是基督。”",
              "他们又问他说：“这样，你是谁呢？是以利亚吗？”他说：“我不是。”“是那先知吗？”他回答说：“不是。”",
              "于是他们说：“你到底是谁？叫我们好回复差我们来的人。你自己说，你是谁？”",
              "他说：“我就是那在旷野有人声喊着说：‘修直主的道路’，正如先知以赛亚所说的。”",
              "那些人是法利赛人差来的。",
              "他们就问他说：“你既不是基督，不是以利亚，也不是那先知，为什么施洗呢？”",
              "约翰回答说：“我是用水施洗，但有一位站在你们中间，是你们不认识的，",
              "就是那在我以后来的，我给他解鞋带也不配。”",
              "这是在约旦河外伯大尼，约翰施洗的地方作的见证。",
              "次日，约翰看见耶稣来到他那里，就说：“看哪，神的羔羊，除去世人罪孽的！",
              "这就是我曾说‘有一位在我以后来、反成了在我以前的，因他本来在我以前。’",
              "我先前不认识他，如今我来用水施洗，为要叫他显明给以色列人。”",
              "约翰又作见证说：“我曾看见圣灵，仿佛鸽子从天降下，住在他的身上。",
              "我先前不认识他，只是那差我来用水施洗的、对我说：‘你看见圣灵降下来，住在谁的身上，谁就是用圣灵施洗的。’",
              "我看见了，就证明这是神的儿子。”",
              "再次日，约翰同两个门徒站在那里。",
              "他见耶稣行走，就说：“看哪，这是神的羔羊！”",
              "两个门徒听见他的话，就跟从了耶稣。",
              "耶稣转过身来，看见他们跟着，就问他们说：“你们要什么？”他们说：“拉比，在哪里住？”（拉比翻出来就是夫子。）",
              "耶稣说：“你们来看。”他们就去看他在哪里住，这一天便与他同住；那时约有申正了。",
              "听见约翰的话跟从耶稣的那两个人，一个是西门彼得的兄弟安得烈。",
              "他先找着自己的哥哥西门，对他说：“我们遇见弥赛亚了。”（弥赛亚翻出来就是基督。）",
              "于是领他去见耶稣。耶稣看着他，说：“你是约翰的儿子西门，你要称为矶法。”（矶法翻出来就是彼得。）",
              "又次日，耶稣想要往加利利去，遇见腓力，就对他说：“来跟从我吧。”",
              "这腓力是伯赛大人，和安得烈、彼得同城。",
              "腓力找着拿但业，对他说：“摩西在律法上所写的和众先知所记的那一位，我们遇见了，就是约瑟的儿子拿撒勒人耶稣。”",
              "拿但业对他说：“拿撒勒还能出什么好的吗？”腓力说：“你来看。”",
              "耶稣看见拿但业来，就指着他说：“看哪，这是个真以色列人，他心里是没有诡诈的。”",
              "拿但业对耶稣说：“你从哪里知道我呢？”耶稣回答说：“腓力还没有招呼你，你在无花果树底下，我就看见你了。”",
              "拿但业说：“拉比，你是神的儿子，你是以色列的王！”",
              "耶稣对他说：“因为我说‘在无花果树底下看见你’，你就信吗？你将要看见比这更大的事。”",
              "又说：“我实实在在地告诉你们，你们将要看见天开了，神的使者上去下来在人子身上。”"],
    (43, 2): ["第三日，在加利利的迦拿有娶亲的筵席，耶稣的母亲在那里。",
              "耶稣和他的门徒也被请去赴席。",
              "酒用尽了，耶稣的母亲对他说：“他们没有酒了。”",
              "耶稣说：“母亲，我与你有什么相干？我的时候还没有到。”",
              "他母亲对用人说：“他告诉你们什么，你们就做什么。”",
              "照犹太人洁净的规矩，有六口石缸摆在那里，每口可以盛两三桶水。",
              "耶稣对用人说：“把缸倒满了水。”他们就倒满了，直到缸口。",
              "耶稣又说：“现在可以舀出来，送给管筵席的。”他们就送了去。",
              "管筵席的尝了那水变的酒，并不知道是哪里来的，只有舀水的用人知道。管筵席的便叫新郎来，",
              "对他说：“人都是先摆上好酒，等客喝足了，才摆上次的，你倒把好酒留到如今！”",
              "这是耶稣所行的头一件神迹，是在加利利的迦拿行的，显出他的荣耀来；他的门徒就信他了。",
              "这事以后，耶稣与他的母亲、弟兄、门徒都下迦百农去，在那里住了不多几日。",
              "犹太人的逾越节近了，耶稣就上耶路撒冷去。",
              "看见殿里有卖牛、羊、鸽子的，并有兑换银钱的人坐在那里，",
              "耶稣就拿绳子做成鞭子，把牛羊都赶出殿去，倒出兑换银钱之人的银钱，推翻他们的桌子，",
              "又对卖鸽子的说：“把这些东西拿去！不要将我父的殿当作买卖的地方。”",
              "他的门徒就想起经上记着说：“我为你的殿心里焦急，如同火烧。”",
              "因此犹太人问他说：“你既做这些事，还显什么神迹给我们看呢？”",
              "耶稣回答说：“你们拆毁这殿，我三日内要再建立起来。”",
              "犹太人便说：“这殿是四十六年才造成的，你三日内就再建立起来吗？”",
              "但耶稣这话是以他的身体为殿。",
              "所以到他从死里复活以后，门徒就想起他说过这话，便信了圣经和耶稣所说的。",
              "当耶稣在耶路撒冷过逾越节的时候，有许多人看见他所行的神迹，就信了他的名。",
              "耶稣却不将自己交托他们，因为他知道万人，",
              "也用不着谁见证人怎样，因他知道人心里所存的。"],
    (43, 3): ["有一个法利赛人，名叫尼哥底母，是犹太人的官。",
              "这人夜里来见耶稣，说：“拉比，我们知道你是由神那里来作师傅的；因为你所行的神迹，若没有神同在，无人能行。”",
              "耶稣回答说：“我实实在在地告诉你，人若不重生，就不能见神的国。”",
              "尼哥底母说：“人已经老了，如何能重生呢？岂能再进母腹生出来吗？”",
              "耶稣说：“我实实在在地告诉你，人若不是从水和圣灵生的，就不能进神的国。",
              "从肉身生的，就是肉身；从灵生的，就是灵。",
              "我说：‘你们必须重生’，你不要以为希奇。",
              "风随着意思吹，你听见风的响声，却不晓得从哪里来，往哪里去；凡从圣灵生的，也是如此。”",
              "尼哥底母问他说：“怎能有这事呢？”",
              "耶稣回答说：“你是以色列人的先生，还不明白这事吗？",
              "我实实在在地告诉你，我们所说的是我们知道的；我们所见证的是我们见过的；你们却不领受我们的见证。",
              "我对你们说地上的事，你们尚且不信，若说天上的事，如何能信呢？",
              "除了从天降下仍旧在天的人子，没有人升过天。",
              "摩西在旷野怎样举蛇，人子也必照样被举起来，",
              "叫一切信他的都得永生。",
              "神爱世人，甚至将他的独生子赐给他们，叫一切信他的，不至灭亡，反得永生。",
              "因为神差他的儿子降世，不是要定世人的罪，乃是要叫世人因他得救。",
              "信他的人，不被定罪；不信的人，罪已经定了，因为他不信神独生子的名。",
              "光来到世间，世人因自己的行为是恶的，不爱光，倒爱黑暗，定他们的罪就是在此。",
              "凡作恶的便恨光，并不来就光，恐怕他的行为受责备。",
              "但行真理的必来就光，要显明他所行的是靠神而行。”",
              "这事以后，耶稣和门徒到了犹太地，在那里居住，施洗。",
              "约翰在靠近撒冷的哀嫩也施洗，因为那里水多，众人都去受洗。",
              "那时约翰还没有下在监里。",
              "约翰的门徒和一个犹太人辩论洁净的礼，",
              "就来见约翰，说：“拉比，从前同你在约旦河外、你所见证的那位，现在施洗，众人都往他那里去了。”",
              "约翰说：“若不是从天上赐的，人就不能得什么。",
              "我曾说：‘我不是基督，是奉差遣在他前面的。’你们自己可以给我作见证。",
              "娶新妇的就是新郎；新郎的朋友站着，听见新郎的声音就甚喜乐。故此，我这喜乐满足了。",
              "他必兴旺，我必衰微。",
              "从天上来的是在万有之上；从地上来的是属乎地，他所说的也是属乎地。从天上来的是在万有之上。",
              "他将所见所闻的见证出来，只是没有人领受他的见证。",
              "那领受他见证的，就印上印，证明神是真的。",
              "神所差来的就说神的话，因为神赐圣灵给他是没有限量的。",
              "父爱子，已将万有交在他手里。",
              "信子的人有永生；不信子的人得不着永生，神的震怒常在他身上。”"],
}
# the shipped Bible's catalog names all 66 books (the punch card lays out the whole canon), each with all its chapters and
# verses as the KJV numbers them; a CUV verse whose text is not here is a row with empty text
CUV_NAMES = ("创世记 创,出埃及记 出,利未记 利,民数记 民,申命记 申,约书亚记 书,士师记 士,路得记 得,撒母耳记上 撒上,撒母耳记下 撒下,"
             "列王纪上 王上,列王纪下 王下,历代志上 代上,历代志下 代下,以斯拉记 拉,尼希米记 尼,以斯帖记 斯,约伯记 伯,诗篇 诗,箴言 箴,"
             "传道书 传,雅歌 歌,以赛亚书 赛,耶利米书 耶,耶利米哀歌 哀,以西结书 结,但以理书 但,何西阿书 何,约珥书 珥,阿摩司书 摩,"
             "俄巴底亚书 俄,约拿书 拿,弥迦书 弥,那鸿书 鸿,哈巴谷书 哈,西番雅书 番,哈该书 该,撒迦利亚书 亚,玛拉基书 玛,马太福音 太,"
             "马可福音 可,路加福音 路,约翰福音 约,使徒行传 徒,罗马书 罗,哥林多前书 林前,哥林多后书 林后,加拉太书 加,以弗所书 弗,腓立比书 腓,"
             "歌罗西书 西,帖撒罗尼迦前书 帖前,帖撒罗尼迦后书 帖后,提摩太前书 提前,提摩太后书 提后,提多书 多,腓利门书 门,希伯来书 来,雅各书 雅,"
             "彼得前书 彼前,彼得后书 彼后,约翰一书 约一,约翰二书 约二,约翰三书 约三,犹大书 犹,启示录 启").split(",")
KJV_NAMES = ("Genesis:Gen,Exodus:Exod,Leviticus:Lev,Numbers:Num,Deuteronomy:Deut,Joshua:Josh,Judges:Judg,Ruth:Ruth,"
             "1 Samuel:1Sam,2 Samuel:2Sam,1 Kings:1Kgs,2 Kings:2Kgs,1 Chronicles:1Chr,2 Chronicles:2Chr,Ezra:Ezra,"
             "Nehemiah:Neh,Esther:Esth,Job:Job,Psalms:Ps,Proverbs:Prov,Ecclesiastes:Eccl,Song of Solomon:Song,Isaiah:Isa,"
             "Jeremiah:Jer,Lamentations:Lam,Ezekiel:Ezek,Daniel:Dan,Hosea:Hos,Joel:Joel,Amos:Amos,Obadiah:Obad,Jonah:Jonah,"
             "Micah:Mic,Nahum:Nah,Habakkuk:Hab,Zephaniah:Zeph,Haggai:Hag,Zechariah:Zech,Malachi:Mal,Matthew:Matt,Mark:Mark,"
             "Luke:Luke,John:John,Acts:Acts,Romans:Rom,1 Corinthians:1Cor,2 Corinthians:2Cor,Galatians:Gal,Ephesians:Eph,"
             "Philippians:Phil,Colossians:Col,1 Thessalonians:1Thess,2 Thessalonians:2Thess,1 Timothy:1Tim,2 Timothy:2Tim,"
             "Titus:Titus,Philemon:Phlm,Hebrews:Heb,James:Jas,1 Peter:1Pet,2 Peter:2Pet,1 John:1John,2 John:2John,"
             "3 John:3John,Jude:Jude,Revelation:Rev").split(",")
BOOKS = {"cuv": {i + 1: tuple(n.split(" ")) for i, n in enumerate(CUV_NAMES)},
         "kjv": {i + 1: tuple(n.split(":")) for i, n in enumerate(KJV_NAMES)}}
# a chapter's heading: the verse it stands above and its text
HEADS = {"cuv": {(1, 1): (1, "神的创造"), (43, 1): (1, "道成了肉身"), (43, 3): (16, "神爱世人")},
         "kjv": {(1, 1): (1, "The Creation"), (43, 1): (1, "The Word"), (43, 3): (16, "God so loved the world")}}
# cross-references (f 3 segments): under a chapter's heading, links to verses elsewhere, each "<l>text{{[{b,c,fv,tv}]}}</l>"
LINKS = {"cuv": {(1, 1): '<l>约1:1-3{{[{"b":43,"c":1,"fv":1,"tv":3}]}}</l>'}, "kjv": {}}
# dictionary words: a word of a verse's text marked "<u>word</u>"; the reader underlines it, and a tap looks it up in the dictionary
WORDS = {"cuv": {(43, 1, 1): "道"}, "kjv": {}}


def kjv():
    """The whole KJV as Debian's bible-kjv-text holds it, read by that package's reader `bible` (package bible-kjv):
    a "Book N" line starts each chapter, then "  N text" for each verse."""
    names = [n.split(":")[0] for n in KJV_NAMES]
    text = {}
    out = subprocess.run(["bible", "-l100000", "Gen1:1-Rev22:21"], capture_output=True, text=True, check=True).stdout
    for line in out.splitlines():
        head, verse = re.match(r"(\S.*) (\d+)$", line), re.match(r"  \d+ (.*)$", line)
        if head:
            chapter = text.setdefault((names.index(head.group(1)) + 1, int(head.group(2))), [])
        elif verse:
            chapter.append(verse.group(1))
    return text


def fresh(path):
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)


def bible_db(path, text, books, heads, bible_id, title, links=None, words=None):
    db = fresh(path)
    db.execute("create table bible (verse_key text primary key, key_index integer, page_index integer, page_lr integer,"
               " tag integer, bn text, bnm text, tab text, txt text, content text, bid integer, cid integer, vid integer)")
    db.execute("create table bible_catalog (id integer primary key, name text, name_min text, tag integer,"
               " chapter_count integer, has_summary integer, chapters text)")
    db.execute("create table copyright (id text, summary text, copyright text, website text, publish_time text)")
    key_index = 0  # the chapter's position in the reader: one per chapter; 0 is left to Genesis' introduction
    page = 0
    for (bid, cid) in sorted(text):
        verses = text[(bid, cid)]
        if isinstance(verses, list):
            verses = {i + 1: v for i, v in enumerate(verses)}
        page += 1
        key_index += 1
        bn, bnm = books[bid]
        for vid in sorted(verses):
            seg = []
            if (bid, cid) in heads and vid == heads[(bid, cid)][0]:
                seg.append({"b": 0, "d": heads[(bid, cid)][1], "f": 2, "t": 0})
            if vid == min(verses) and (bid, cid) in (links or {}):
                seg.append({"b": 1, "d": links[(bid, cid)], "f": 3, "t": 0})
            word = (words or {}).get((bid, cid, vid))
            seg.append({"b": 0, "d": verses[vid].replace(word, "<u>%s</u>" % word, 1) if word else verses[vid], "f": 0, "t": 0})
            db.execute("insert into bible values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                       ("%d_%d_%d" % (bid, cid, vid), key_index, page, 0, 0 if bid < 40 else 1, bn, bnm, "",
                        verses[vid], json.dumps(seg, ensure_ascii=False), bid, cid, vid))
    for bid, (bn, bnm) in books.items():
        chapters = []
        for (b, c) in sorted(text):
            if b == bid:
                v = text[(b, c)]
                n = len(v) if isinstance(v, list) else max(v)
                ts = [{"i": heads[(b, c)][0], "t": heads[(b, c)][1]}] if (b, c) in heads else []
                chapters.append({"id": c, "verse": n, "ts": ts, "statistics": ""})
        db.execute("insert into bible_catalog values (?,?,?,?,?,?,?)",
                   (bid, bn, bnm, 1 if bid < 40 else 2, len(chapters), 0, json.dumps(chapters, ensure_ascii=False)))
    db.execute("insert into copyright values (?,?,?,?,?)", (bible_id, title, "Public domain", "", "1919" if "cuv" in bible_id else "1769"))
    db.commit()
    db.close()


def appendix(path, rows):
    """The appendix (fulu) tables: catalog row 0 carries the shared style and script; each later row is one appendix,
    its chapters (if any) a JSON list of {id, t}; bible_appendix holds each page's HTML under "<appendix>_<chapter>"."""
    db = sqlite3.connect(path)
    db.execute("create table bible_appendix_catalog (id integer primary key, title text, style text, script text, cs integer, chapters text)")
    db.execute("create table bible_appendix (id text primary key, body text)")
    db.execute("insert into bible_appendix_catalog values (0, '', 'body{font-size:16px}', '', 0, '')")
    for (aid, title, chapters) in rows:
        db.execute("insert into bible_appendix_catalog values (?,?,?,?,?,?)",
                   (aid, title, "", "", len(chapters), json.dumps([{"id": c, "t": t} for (c, t, _) in chapters], ensure_ascii=False) if len(chapters) > 1 else ""))
        for (c, _, body) in chapters:
            db.execute("insert into bible_appendix values (?,?)", ("%d_%d" % (aid, c), body))
    db.commit()
    db.close()


def main():
    os.makedirs(ASSETS, exist_ok=True)
    for d in ("bible", "commentary", "dictionary", "original"):
        os.makedirs(os.path.join(DATA, d), exist_ok=True)
    kjv_text = kjv()
    cuv = {k: CUV.get(k, [""] * len(v)) for k, v in kjv_text.items()}
    bible_db(os.path.join(ASSETS, "bible_cuv_simple.db"), cuv, BOOKS["cuv"], HEADS["cuv"], "bible_cuv_simple", "和合本（简体）", LINKS["cuv"], WORDS["cuv"])
    appendix(os.path.join(ASSETS, "bible_cuv_simple.db"), [
        (1, "度量衡", [(1, "度量衡", "<h3>度量衡</h3><p>一肘约合四十五厘米。</p>")]),
        (2, "地图", [(1, "出埃及路线", "<h3>出埃及路线</h3><p>以色列人出埃及，经过旷野到达西奈山。</p>"),
                    (2, "保罗行程", "<h3>保罗行程</h3><p>保罗三次旅行传道，最后被押解到罗马。</p>")])])
    bible_db(os.path.join(DATA, "bible/bible_king_james_version.db"), kjv_text, BOOKS["kjv"], HEADS["kjv"],
             "bible_king_james_version", "King James Version")

    db = fresh(os.path.join(ASSETS, "bible_cbol_relation.db"))
    db.execute("create table relation (verse_index text, bid integer, cid integer, vid integer, summary text, content text)")
    # each beat's "l" is a JSON list (as a string) of the verses it is about: book, chapter, verses ("1", "16,36", "1-3")
    for (b, c, v, s, t, cm, l) in [(1, 1, 1, "创造", "天地的起源", "神是万物的创造者。", [(1, 1, "1"), (43, 1, "3")]),
                                   (43, 1, 1, "道", "道与神", "约翰福音开篇与创世记1:1相呼应。", [(43, 1, "1-3"), (1, 1, "1")]),
                                   (43, 3, 16, "神的爱", "永生的应许", "神的爱临到一切信他的人。", [(43, 3, "16,36")])]:
        links = json.dumps([{"b": lb, "c": lc, "vs": vs} for (lb, lc, vs) in l])
        db.execute("insert into relation values (?,?,?,?,?,?)",
                   ("verse_%d_%d_%d" % (b, c, v), b, c, v, s, json.dumps([{"t": t, "c": cm, "l": links}], ensure_ascii=False)))
    db.commit(); db.close()

    db = fresh(os.path.join(DATA, "commentary/comment_cmcsjzhjd_simple.db"))
    db.execute("create table commentaries (bid integer, cid integer, vid integer, vids text, key_index text, content text)")
    db.execute("create table copyright (id text, summary text, style text, script text, copyright text, website text,"
               " compiler text, version integer, last_time text)")
    for (b, c, v, vids, txt) in [(1, 1, 1, "#1;", "<p>“起初”指时间的开端；天地万物都出于神的创造。</p>"),
                                 (1, 1, 3, "#3;#4;#5;", "<p>神藉着话语创造，光是第一日所造的。</p>"),
                                 (43, 1, 1, "#1;#2;", "<p>“道”指基督，他从太初就与神同在。</p>"),
                                 (43, 3, 16, "#16;#17;", "<p>本节概括了福音的核心：神的爱与永生的应许。</p>")]:
        db.execute("insert into commentaries values (?,?,?,?,?,?)", (b, c, v, vids, "chapter_%d_%d" % (b, c), txt))
    db.execute("insert into copyright values (?,?,?,?,?,?,?,?,?)",
               ("comment_cmcsjzhjd_simple", "圣经综合解读（示例注释）", "", "", "示例数据", "", "编者", 1, "2024-01-01"))
    db.commit(); db.close()

    for (did, rows) in [("CDROM_zh_simple", [("1", "创造", "<p>神从无有中造出万物。</p>"), ("2", "道", "<p>约翰福音中对基督的称呼。</p>"),
                                             ("3", "永生", "<p>与神同在、不朽坏的生命。</p>"), ("4", "道成肉身", "<p>神的儿子成为人，住在人中间。</p>")]),
                        ("free_bible_dictionarys", [("1", "Creation", "<p>God's making of all things.</p>"),
                                                    ("2", "Word", "<p>A title of Christ in John's Gospel.</p>")])]:
        db = fresh(os.path.join(DATA, "dictionary/%s.db" % did))
        db.execute("create table bible_dictionary (id text, title text, body text)")
        db.execute("create table copyright (style text, script text)")
        db.executemany("insert into bible_dictionary values (?,?,?)", rows)
        db.execute("insert into copyright values (?,?)", ("", ""))
        db.commit(); db.close()

    orig = [(1, 1, 1, "创", "בְּרֵאשִׁית בָּרָא אֱלֹהִים אֵת הַשָּׁמַיִם וְאֵת הָאָרֶץ", "起初，神创造天地。"),
            (43, 1, 1, "约", "Ἐν ἀρχῇ ἦν ὁ λόγος, καὶ ὁ λόγος ἦν πρὸς τὸν θεόν, καὶ θεὸς ἦν ὁ λόγος.", "太初有道，道与神同在，道就是神。")]
    for oid, name_min in (("CBOL_Simplified", None), ("CBOL_Traditional", {"创": "創", "约": "約"})):
        db = fresh(os.path.join(DATA, "original/%s.db" % oid))
        db.execute("create table cbol_bible (book_id integer, chapter_id integer, verse_id integer, verse text, min_name text)")
        db.execute("create table cbol_bible_sn (book_id integer, chapter_id integer, verse_id integer, verse text)")
        for t in ("cbol_oldt_parsing", "cbol_newt_parsing"):
            db.execute("create table %s (key text, book_id integer, chapter_id integer, verse_id integer, original text,"
                       " translation text, words text)" % t)
        for t in ("cbol_dict_greek", "cbol_dict_hebrew"):
            db.execute("create table %s (id integer, title text, sid text, content text, unicode_original text, fhl_original text)" % t)
        for (b, c, v, mn, text, tr) in orig:
            db.execute("insert into cbol_bible values (?,?,?,?,?)", (b, c, v, text, name_min[mn] if name_min else mn))
            db.execute("insert into cbol_bible_sn values (?,?,?,?)", (b, c, v, text))
            db.execute("insert into %s values (?,?,?,?,?,?,?)" % ("cbol_oldt_parsing" if b < 40 else "cbol_newt_parsing"),
                       ("verse_%d_%d_%d" % (b, c, v), b, c, v, text, tr, ""))
        db.execute("insert into cbol_dict_hebrew values (?,?,?,?,?,?)", (1, "רֵאשִׁית", "07225", "起初，开端", "רֵאשִׁית", ""))
        db.execute("insert into cbol_dict_greek values (?,?,?,?,?,?)", (1, "λόγος", "03056", "道，话语", "λόγος", ""))
        db.commit(); db.close()

    # the follow text (subtitle) of the voices the server publishes (aids a1..a6): each chapter's verses with their start
    # and end in the chapter audio (ms), stored as the app reads them: AES-128/CBC/PKCS5 over Base64, keyed by the
    # MD5 of the MD5 of the aid (first 16 characters the IV, the rest the key)
    from cryptography.hazmat.primitives import padding
    from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
    import base64, hashlib
    os.makedirs(os.path.join(DATA, "voice"), exist_ok=True)
    for n in range(1, 7):
        aid = "a%d" % n
        key = hashlib.md5(hashlib.md5(aid.encode()).hexdigest().encode()).hexdigest()
        def enc(text):
            p = padding.PKCS7(128).padder()
            raw = p.update(text.encode()) + p.finalize()
            e = Cipher(algorithms.AES(key[16:].encode()), modes.CBC(key[:16].encode())).encryptor()
            return base64.b64encode(e.update(raw) + e.finalize()).decode()
        db = fresh(os.path.join(DATA, "voice/%s.db" % aid))
        db.execute("create table bible_subtitle (key_index text, bid integer, cid integer, verses text, track_length integer)")
        for (bid, cid) in sorted(CUV):
            verses = CUV[(bid, cid)]
            ids = sorted(verses) if isinstance(verses, dict) else list(range(1, len(verses) + 1))
            times = [{"id": v, "s": i * 2000, "e": (i + 1) * 2000} for i, v in enumerate(ids)]
            db.execute("insert into bible_subtitle values (?,?,?,?,?)", ("%d_%d" % (bid, cid), bid, cid, enc(json.dumps(times)), len(ids) * 2000))
        db.commit(); db.close()

    with open(os.path.join(ASSETS, "biblejson.txt"), "w", encoding="utf-8") as f:
        json.dump({"id": "bible_cuv_simple", "title": "和合本（简体）", "abbr": "和合本", "lang": "简体中文", "iso": "CN",
                   "chapters": len(cuv) + 1, "ncrypted": 0, "infos": 0, "addi": 1, "shows": 0, "owning": 0, "copyright": "Public domain",
                   "summary": "中文和合本（1919），简体字版", "size": "1KB", "ttf": "", "downUrl": "", "vers": 1}, f, ensure_ascii=False)

    area = {"staple": [{"forName": "China", "zhName": "中国大陆", "code": "0086", "key": "Z", "iso": "CN"},
                       {"forName": "Taiwan", "zhName": "中国台湾", "code": "00886", "key": "Z", "iso": "TW"},
                       {"forName": "Hong Kong", "zhName": "中国香港", "code": "00852", "key": "Z", "iso": "HK"},
                       {"forName": "United States", "zhName": "美国", "code": "001", "key": "M", "iso": "US"}],
            "international": [{"forName": "Australia", "zhName": "澳大利亚", "code": "0061", "key": "A", "iso": "AU"},
                              {"forName": "Canada", "zhName": "加拿大", "code": "001", "key": "J", "iso": "CA"},
                              {"forName": "Malaysia", "zhName": "马来西亚", "code": "0060", "key": "M", "iso": "MY"},
                              {"forName": "Myanmar", "zhName": "缅甸", "code": "0095", "key": "M", "iso": "MM"},
                              {"forName": "Singapore", "zhName": "新加坡", "code": "0065", "key": "X", "iso": "SG"},
                              {"forName": "Thailand", "zhName": "泰国", "code": "0066", "key": "T", "iso": "TH"},
                              {"forName": "United Kingdom", "zhName": "英国", "code": "0044", "key": "Y", "iso": "GB"}]}
    with open(os.path.join(ASSETS, "area_code_android.json"), "w", encoding="utf-8") as f:
        json.dump(area, f, ensure_ascii=False, indent=1)


if __name__ == "__main__":
    main()
