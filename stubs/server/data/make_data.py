#!/usr/bin/env python3
"""Builds the shipped data files (src/main/assets) and the replacement server's own data
(stubs/server/data) as small SQLite files. Run from the project root: python3 stubs/server/data/make_data.py
Verse text: Chinese Union Version (1919) and King James Version, both public domain."""
import json, os, sqlite3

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
    (43, 1): ["太初有道，道与神同在，道就是神。", "这道太初与神同在。", "万物是借着他造的；凡被造的，没有一样不是借着他造的。",
              "生命在他里头，这生命就是人的光。", "光照在黑暗里，黑暗却不接受光。"],
    (43, 2): ["第三日，在加利利的迦拿有娶亲的筵席，耶稣的母亲在那里。", "耶稣和他的门徒也被请去赴席。"],
    (43, 3): {16: "神爱世人，甚至将他的独生子赐给他们，叫一切信他的，不至灭亡，反得永生。",
              17: "因为神差他的儿子降世，不是要定世人的罪，乃是要叫世人因他得救。"},
}
KJV = {
    (1, 1): ["In the beginning God created the heaven and the earth.",
             "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.",
             "And God said, Let there be light: and there was light.",
             "And God saw the light, that it was good: and God divided the light from the darkness.",
             "And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day."],
    (43, 1): ["In the beginning was the Word, and the Word was with God, and the Word was God.",
              "The same was in the beginning with God.",
              "All things were made by him; and without him was not any thing made that was made.",
              "In him was life; and the life was the light of men.",
              "And the light shineth in darkness; and the darkness comprehended it not."],
    (43, 2): ["And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:",
              "And both Jesus was called, and his disciples, to the marriage."],
    (43, 3): {16: "For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.",
              17: "For God sent not his Son into the world to condemn the world; but that the world through him might be saved."},
}
# the shipped Bible's catalog names all 66 books (the punch card lays out the whole canon); a book whose text is not
# here has no chapters
CUV_NAMES = ("创世记 创,出埃及记 出,利未记 利,民数记 民,申命记 申,约书亚记 书,士师记 士,路得记 得,撒母耳记上 撒上,撒母耳记下 撒下,"
             "列王纪上 王上,列王纪下 王下,历代志上 代上,历代志下 代下,以斯拉记 拉,尼希米记 尼,以斯帖记 斯,约伯记 伯,诗篇 诗,箴言 箴,"
             "传道书 传,雅歌 歌,以赛亚书 赛,耶利米书 耶,耶利米哀歌 哀,以西结书 结,但以理书 但,何西阿书 何,约珥书 珥,阿摩司书 摩,"
             "俄巴底亚书 俄,约拿书 拿,弥迦书 弥,那鸿书 鸿,哈巴谷书 哈,西番雅书 番,哈该书 该,撒迦利亚书 亚,玛拉基书 玛,马太福音 太,"
             "马可福音 可,路加福音 路,约翰福音 约,使徒行传 徒,罗马书 罗,哥林多前书 林前,哥林多后书 林后,加拉太书 加,以弗所书 弗,腓立比书 腓,"
             "歌罗西书 西,帖撒罗尼迦前书 帖前,帖撒罗尼迦后书 帖后,提摩太前书 提前,提摩太后书 提后,提多书 多,腓利门书 门,希伯来书 来,雅各书 雅,"
             "彼得前书 彼前,彼得后书 彼后,约翰一书 约一,约翰二书 约二,约翰三书 约三,犹大书 犹,启示录 启").split(",")
BOOKS = {"cuv": {i + 1: tuple(n.split(" ")) for i, n in enumerate(CUV_NAMES)}, "kjv": {1: ("Genesis", "Gen"), 43: ("John", "John")}}
HEADS = {"cuv": {(1, 1): "神的创造", (43, 1): "道成了肉身", (43, 3): "神爱世人"},
         "kjv": {(1, 1): "The Creation", (43, 1): "The Word", (43, 3): "God so loved the world"}}
# cross-references (f 3 segments): under a chapter's heading, links to verses elsewhere, each "<l>text{{[{b,c,fv,tv}]}}</l>"
LINKS = {"cuv": {(1, 1): '<l>约1:1-3{{[{"b":43,"c":1,"fv":1,"tv":3}]}}</l>'}, "kjv": {}}


def fresh(path):
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)


def bible_db(path, text, books, heads, bible_id, title, links=None):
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
            if vid == min(verses) and (bid, cid) in heads:
                seg.append({"b": 0, "d": heads[(bid, cid)], "f": 2, "t": 0})
            if vid == min(verses) and (bid, cid) in (links or {}):
                seg.append({"b": 1, "d": links[(bid, cid)], "f": 3, "t": 0})
            seg.append({"b": 0, "d": verses[vid], "f": 0, "t": 0})
            db.execute("insert into bible values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                       ("%d_%d_%d" % (bid, cid, vid), key_index, page, 0, 0 if bid < 40 else 1, bn, bnm, "",
                        verses[vid], json.dumps(seg, ensure_ascii=False), bid, cid, vid))
    for bid, (bn, bnm) in books.items():
        chapters = []
        for (b, c) in sorted(text):
            if b == bid:
                v = text[(b, c)]
                n = len(v) if isinstance(v, list) else max(v)
                ts = [{"i": min(v) if isinstance(v, dict) else 1, "t": heads[(b, c)]}] if (b, c) in heads else []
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
    bible_db(os.path.join(ASSETS, "bible_cuv_simple.db"), CUV, BOOKS["cuv"], HEADS["cuv"], "bible_cuv_simple", "和合本（简体）", LINKS["cuv"])
    appendix(os.path.join(ASSETS, "bible_cuv_simple.db"), [
        (1, "度量衡", [(1, "度量衡", "<h3>度量衡</h3><p>一肘约合四十五厘米。</p>")]),
        (2, "地图", [(1, "出埃及路线", "<h3>出埃及路线</h3><p>以色列人出埃及，经过旷野到达西奈山。</p>"),
                    (2, "保罗行程", "<h3>保罗行程</h3><p>保罗三次旅行传道，最后被押解到罗马。</p>")])])
    bible_db(os.path.join(DATA, "bible/bible_king_james_version.db"), KJV, BOOKS["kjv"], HEADS["kjv"],
             "bible_king_james_version", "King James Version")

    db = fresh(os.path.join(ASSETS, "bible_cbol_relation.db"))
    db.execute("create table relation (verse_index text, bid integer, cid integer, vid integer, summary text, content text)")
    for (b, c, v, s, t, cm) in [(1, 1, 1, "创造", "天地的起源", "神是万物的创造者。"),
                                (43, 1, 1, "道", "道与神", "约翰福音开篇与创世记1:1相呼应。"),
                                (43, 3, 16, "神的爱", "永生的应许", "神的爱临到一切信他的人。")]:
        db.execute("insert into relation values (?,?,?,?,?,?)",
                   ("verse_%d_%d_%d" % (b, c, v), b, c, v, s, json.dumps([{"t": t, "c": cm, "l": ""}], ensure_ascii=False)))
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
                                             ("3", "永生", "<p>与神同在、不朽坏的生命。</p>")]),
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
                   "chapters": 5, "ncrypted": 0, "infos": 0, "addi": 1, "shows": 0, "owning": 0, "copyright": "Public domain",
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
