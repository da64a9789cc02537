-- Remake src/main/assets/InitializationData from this file (run in the project folder):
-- rm -f src/main/assets/InitializationData && python3 -c "import sqlite3; c = sqlite3.connect('src/main/assets/InitializationData'); c.executescript(open('build/InitializationData.sql', encoding='utf-8').read()); c.close()"
--
-- 内置词库：ExternalDBReader 把它从 assets 复制出来，逐表读入 LitePal。
-- word.level 存目标代码，逗号分隔，查询用 level like '%代码%'；带 H 的高频代码只和它的基础代码同时出现
-- （C4H 的词一定也有 C4），所以 C4 的 LIKE 命中 C4H 正合设计。
-- type 是六个大类（前缀、后缀、词根、发音、谐音、合成），type1..type4 是词根树的下级节点，没有下级的列为 NULL；
-- 同一个节点下的行要么都有下级，要么都没有。行按树的路径排好，同一节点的词相邻。
-- rootvariant 是叶节点的词根及变体（顿号分隔），etymology 第一个“。”之前是词根含义；合成词两者都为 NULL。
-- translation 是选项和“释义”用的核心词义（多个词性换行），meaning 是完整词义（一行）。

CREATE TABLE word (
    id TEXT PRIMARY KEY,
    islearned INTEGER NOT NULL DEFAULT 0,
    issimple INTEGER NOT NULL DEFAULT 0,
    iscollect INTEGER NOT NULL DEFAULT 0,
    type TEXT,
    type1 TEXT,
    type2 TEXT,
    type3 TEXT,
    type4 TEXT,
    word TEXT,
    level TEXT,
    rootvariant TEXT,
    etymology TEXT,
    meaning TEXT,
    soundmark TEXT,
    structure TEXT,
    "explain" TEXT,
    translation TEXT
);

-- 熟词僻意：level 是书名，每个词第一行是熟意，其后是僻意
CREATE TABLE obscure (
    level TEXT,
    word TEXT,
    obscure TEXT,
    meaning TEXT,
    sentence TEXT,
    translation TEXT,
    location TEXT
);

-- 短语词组：level 是书名
CREATE TABLE phrase (
    level TEXT,
    phrase TEXT,
    meaning TEXT,
    sentence TEXT,
    translation TEXT,
    location TEXT
);

-- 以下两表应用只要求存在，内置库不带数据
CREATE TABLE error_num (
    id INTEGER,
    num INTEGER,
    time INTEGER
);

CREATE TABLE learning_data (
    id TEXT,
    word TEXT,
    list INTEGER,
    review_times INTEGER,
    simple INTEGER,
    collect INTEGER,
    learn_date TEXT,
    learn_wrong INTEGER,
    review1_date TEXT,
    review1_wrong INTEGER,
    review2_date TEXT,
    review2_wrong INTEGER,
    review3_date TEXT,
    review3_wrong INTEGER,
    review4_date TEXT,
    review4_wrong INTEGER,
    review5_date TEXT,
    review5_wrong INTEGER
);

INSERT INTO word (id, type, type1, type2, type3, type4, word, level, rootvariant, meaning, soundmark, structure, "explain", translation) VALUES
-- 前缀
('1', '前缀', '否定', 'un-', NULL, NULL, 'unhappy', 'K,B,C4', 'un-', 'adj. 不快乐的；不幸福的；不满意的', '英[ʌnˈhæpi] 美[ʌnˈhæpi]', 'un(不)+happy(快乐的)', '不快乐的 → 不高兴的，不幸福的', 'adj. 不快乐的；不幸福的'),
('2', '前缀', '否定', 'un-', NULL, NULL, 'unable', 'K,B,C4', 'un-', 'adj. 不能的；无法的；无能力的', '英[ʌnˈeɪbl] 美[ʌnˈeɪbl]', 'un(不)+able(能够的)', '不能够的 → 无法做到的', 'adj. 不能的；无法的'),
('3', '前缀', '否定', 'un-', NULL, NULL, 'unknown', 'K,B,C4', 'un-', 'adj. 未知的；不出名的 n. 未知的事物；无名之辈', '英[ˌʌnˈnəʊn] 美[ˌʌnˈnoʊn]', 'un(不)+known(已知的)', '不被知道的 → 未知的，无名的', 'adj. 未知的；不出名的' || char(10) || 'n. 未知的事物'),
('4', '前缀', '否定', 'un-', NULL, NULL, 'unusual', 'K,B,Y,C4,C4H', 'un-', 'adj. 不寻常的；罕见的；与众不同的', '英[ʌnˈjuːʒuəl] 美[ʌnˈjuːʒuəl]', 'un(不)+usual(通常的)', '不通常的 → 不寻常的，罕见的', 'adj. 不寻常的；罕见的'),
('5', '前缀', '否定', 'dis-', NULL, NULL, 'dislike', 'K,B,C4', 'dis-', 'v. 不喜欢；厌恶 n. 不喜欢；反感；讨厌的事物', '英[dɪsˈlaɪk] 美[dɪsˈlaɪk]', 'dis(不)+like(喜欢)', '不喜欢 → 厌恶，反感', 'v. 不喜欢；厌恶' || char(10) || 'n. 反感'),
('6', '前缀', '否定', 'dis-', NULL, NULL, 'disagree', 'K,B,Y,C4', 'dis-', 'v. 不同意；意见不一；不一致；（食物、气候）不适宜', '英[ˌdɪsəˈɡriː] 美[ˌdɪsəˈɡriː]', 'dis(不)+agree(同意)', '不同意 → 意见不一，不一致', 'v. 不同意；不一致'),
('7', '前缀', '否定', 'dis-', NULL, NULL, 'disappear', 'K,B,Y,C4,C4H', 'dis-', 'v. 消失；不见；灭绝', '英[ˌdɪsəˈpɪə(r)] 美[ˌdɪsəˈpɪr]', 'dis(相反)+appear(出现)', '与出现相反 → 消失，不见', 'v. 消失；不见'),
('8', '前缀', '时间', 'pre-', NULL, NULL, 'preview', 'K,C4', 'pre-', 'n. 预览；预告片；预展 v. 预习；预览；试映', '英[ˈpriːvjuː] 美[ˈpriːvjuː]', 'pre(预先)+view(看)', '预先看一看 → 预习，预览', 'n. 预览；预告片' || char(10) || 'v. 预习；预览'),
('9', '前缀', '时间', 'pre-', NULL, NULL, 'prepare', 'K,B,C4', 'pre-', 'v. 准备；预备；（为某事）做好准备；调制（饭菜）', '英[prɪˈpeə(r)] 美[prɪˈper]', 'pre(预先)+pare(安排，准备)', '预先安排好 → 准备', 'v. 准备；预备'),
('10', '前缀', '时间', 'pre-', NULL, NULL, 'prefix', 'K,C6', 'pre-', 'n. 前缀；（名字前的）称谓 v. 加在前面', '英[ˈpriːfɪks] 美[ˈpriːfɪks]', 'pre(在前)+fix(固定)', '固定在词前面的部分 → 前缀', 'n. 前缀' || char(10) || 'v. 加在前面'),
('11', '前缀', '时间', 'pre-', NULL, NULL, 'prehistoric', 'K,Y,C6,Z4,Z8,T,TH,I,IH,G', 'pre-', 'adj. 史前的；有文字记载以前的；陈旧过时的', '英[ˌpriːhɪˈstɒrɪk] 美[ˌpriːhɪˈstɔːrɪk]', 'pre(在……之前)+historic(历史的)', '在有历史记载之前的 → 史前的', 'adj. 史前的'),
('12', '前缀', '时间', 'post-', NULL, NULL, 'postwar', 'K,C6', 'post-', 'adj. 战后的 adv. 在战后', '英[ˌpəʊstˈwɔː(r)] 美[ˌpoʊstˈwɔːr]', 'post(在……之后)+war(战争)', '在战争之后的 → 战后的', 'adj. 战后的'),
('13', '前缀', '时间', 'post-', NULL, NULL, 'postpone', 'K,B,Y,C4,C6', 'post-', 'v. 推迟；延期；延缓', '英[pəˈspəʊn] 美[poʊˈspoʊn]', 'post(在……之后)+pone(放)', '放到后面去 → 推迟，延期', 'v. 推迟；延期'),
('14', '前缀', '重复', 're-', NULL, NULL, 'rewrite', 'K,C4', 're-', 'v. 重写；改写 n. 改写的文字', '英[ˌriːˈraɪt] 美[ˌriːˈraɪt]', 're(再，重新)+write(写)', '重新写 → 重写，改写', 'v. 重写；改写'),
('15', '前缀', '重复', 're-', NULL, NULL, 'rebuild', 'K,C4', 're-', 'v. 重建；重新组装；重新振作', '英[ˌriːˈbɪld] 美[ˌriːˈbɪld]', 're(再，重新)+build(建造)', '重新建造 → 重建', 'v. 重建'),
-- 后缀
('16', '后缀', '形容词后缀', '-able', NULL, NULL, 'readable', 'K,C6', '-able、-ible', 'adj. 易读的；可读的；（字迹）清楚的；读起来有趣的', '英[ˈriːdəbl] 美[ˈriːdəbl]', 'read(读)+able(可……的)', '可以读的 → 易读的，可读的', 'adj. 易读的；可读的'),
('17', '后缀', '形容词后缀', '-able', NULL, NULL, 'comfortable', 'K,B,C4', '-able、-ible', 'adj. 舒适的；自在的；宽裕的', '英[ˈkʌmftəbl] 美[ˈkʌmftəbl]', 'comfort(舒适)+able(……的)', '能带来舒适的 → 舒适的，自在的', 'adj. 舒适的；自在的'),
('18', '后缀', '形容词后缀', '-able', NULL, NULL, 'valuable', 'K,B,Y,YH,C4,C4H', '-able、-ible', 'adj. 宝贵的；贵重的；有价值的 n. 贵重物品', '英[ˈvæljuəbl] 美[ˈvæljuəbl]', 'valu(e)(价值)+able(有……的)', '有价值的 → 宝贵的，贵重的', 'adj. 宝贵的；贵重的' || char(10) || 'n. 贵重物品'),
('19', '后缀', '形容词后缀', '-able', NULL, NULL, 'acceptable', 'K,B,Y,C4,C4H', '-able、-ible', 'adj. 可接受的；合意的；尚可的', '英[əkˈseptəbl] 美[əkˈseptəbl]', 'accept(接受)+able(可……的)', '可以接受的 → 合意的，尚可的', 'adj. 可接受的；合意的'),
('20', '后缀', '形容词后缀', '-ful', NULL, NULL, 'helpful', 'K,B,C4', '-ful', 'adj. 有帮助的；有益的；乐于助人的', '英[ˈhelpfl] 美[ˈhelpfl]', 'help(帮助)+ful(充满……的)', '充满帮助的 → 有帮助的，有益的', 'adj. 有帮助的；有益的'),
('21', '后缀', '形容词后缀', '-ful', NULL, NULL, 'careful', 'K,B', '-ful', 'adj. 仔细的；小心的；谨慎的', '英[ˈkeəfl] 美[ˈkerfl]', 'care(小心，关心)+ful(充满……的)', '充满小心的 → 仔细的，谨慎的', 'adj. 仔细的；小心的'),
('22', '后缀', '形容词后缀', '-ful', NULL, NULL, 'useful', 'K,B', '-ful', 'adj. 有用的；有益的；有帮助的', '英[ˈjuːsfl] 美[ˈjuːsfl]', 'use(用处)+ful(有……的)', '有用处的 → 有用的', 'adj. 有用的；有益的'),
('23', '后缀', '名词后缀', '-ment', NULL, NULL, 'movement', 'K,B,Y,C4', '-ment', 'n. 运动；活动；移动；动作；进展', '英[ˈmuːvmənt] 美[ˈmuːvmənt]', 'move(移动)+ment(名词后缀)', '移动的行为 → 运动，动作', 'n. 运动；移动；动作'),
('24', '后缀', '名词后缀', '-ment', NULL, NULL, 'agreement', 'K,B,Y,YH,C4,C4H', '-ment', 'n. 协议；协定；同意；一致', '英[əˈɡriːmənt] 美[əˈɡriːmənt]', 'agree(同意)+ment(名词后缀)', '同意的结果 → 协议，一致', 'n. 协议；同意'),
('25', '后缀', '名词后缀', '-ment', NULL, NULL, 'payment', 'K,B,Y,C4', '-ment', 'n. 付款；支付；支付的款项；报偿', '英[ˈpeɪmənt] 美[ˈpeɪmənt]', 'pay(支付)+ment(名词后缀)', '支付的行为 → 付款，款项', 'n. 付款；支付的款项'),
('26', '后缀', '名词后缀', '-ness', NULL, NULL, 'kindness', 'K,B,C4', '-ness', 'n. 仁慈；善良；善意；友好的行为', '英[ˈkaɪndnəs] 美[ˈkaɪndnəs]', 'kind(善良的)+ness(名词后缀)', '善良的性质 → 仁慈，善意', 'n. 仁慈；善意'),
('27', '后缀', '名词后缀', '-ness', NULL, NULL, 'darkness', 'K,B,C4', '-ness', 'n. 黑暗；漆黑；（颜色）深暗；邪恶', '英[ˈdɑːknəs] 美[ˈdɑːrknəs]', 'dark(黑暗的)+ness(名词后缀)', '黑暗的状态 → 黑暗，漆黑', 'n. 黑暗；漆黑'),
-- 词根
('28', '词根', '动作', '看', 'spec', 'spect', 'inspect', 'K,B,Y,C4,C6', 'spect、spec', 'v. 检查；视察；审视', '英[ɪnˈspekt] 美[ɪnˈspekt]', 'in(向内)+spect(看)', '往里面仔细看 → 检查，视察', 'v. 检查；视察'),
('29', '词根', '动作', '看', 'spec', 'spect', 'respect', 'K,B,Y,YH,C4,C4H', 'spect、spec', 'n. 尊重；敬意；方面 v. 尊重；尊敬；遵守', '英[rɪˈspekt] 美[rɪˈspekt]', 're(一再)+spect(看)', '一再回头看 → 看重 → 尊重', 'n. 尊重；方面' || char(10) || 'v. 尊重；遵守'),
('30', '词根', '动作', '看', 'spec', 'spect', 'expect', 'K,B,Y,YH,C4,C4H', 'spect、spec', 'v. 期待；预料；要求；认为', '英[ɪkˈspekt] 美[ɪkˈspekt]', 'ex(向外)+(s)pect(看)', '向外张望 → 盼望 → 期待，预料', 'v. 期待；预料；认为'),
('31', '词根', '动作', '看', 'spec', 'spect', 'spectator', 'K,Y,C6,Z4,Z4H,Z8', 'spect、spec', 'n. 观众；旁观者', '英[spekˈteɪtə(r)] 美[ˈspekteɪtər]', 'spect(看)+ator(……的人)', '看的人 → 观众，旁观者', 'n. 观众；旁观者'),
('32', '词根', '动作', '看', 'spec', 'spect', 'prospect', 'K,Y,YH,C4,C6,C6H,Z4,Z8', 'spect、spec', 'n. 前景；可能性；展望 v. 勘探；勘察', '英[ˈprɒspekt] 美[ˈprɑːspekt]', 'pro(向前)+spect(看)', '向前看到的景象 → 前景，展望', 'n. 前景；可能性' || char(10) || 'v. 勘探'),
('33', '词根', '动作', '看', 'spec', 'spic', 'suspicious', 'K,Y,C4,C6,Z4', 'spic', 'adj. 怀疑的；可疑的；猜疑的', '英[səˈspɪʃəs] 美[səˈspɪʃəs]', 'su(s)(在下面)+spic(看)+ious(……的)', '从下面偷偷地看 → 怀疑的，可疑的', 'adj. 怀疑的；可疑的'),
('34', '词根', '动作', '看', 'spec', 'spic', 'conspicuous', 'Y,C6,Z4,Z4H,Z8,Z8H,T,TH,I,IH,G,GH', 'spic', 'adj. 显眼的；明显的；引人注目的', '英[kənˈspɪkjuəs] 美[kənˈspɪkjuəs]', 'con(全部，加强)+spic(看)+uous(……的)', '人人都看得见的 → 显眼的，明显的', 'adj. 显眼的；明显的'),
('35', '词根', '动作', '看', 'vis', NULL, 'visible', 'K,B,Y,C4', 'vis、vid', 'adj. 看得见的；明显的；显而易见的', '英[ˈvɪzəbl] 美[ˈvɪzəbl]', 'vis(看)+ible(可……的)', '可以看见的 → 看得见的，明显的', 'adj. 看得见的；明显的'),
('36', '词根', '动作', '看', 'vis', NULL, 'vision', 'K,B,Y,YH,C4,C4H', 'vis、vid', 'n. 视力；视觉；远见；想象；景象', '英[ˈvɪʒn] 美[ˈvɪʒn]', 'vis(看)+ion(名词后缀)', '看的能力 → 视力；看得远 → 远见', 'n. 视力；远见；景象'),
('37', '词根', '动作', '看', 'vis', NULL, 'video', 'K,B', 'vis、vid', 'n. 视频；录像；录像带 v. 录像', '英[ˈvɪdiəʊ] 美[ˈvɪdioʊ]', 'vid(看)+eo', '可以看的影像 → 视频，录像', 'n. 视频；录像' || char(10) || 'v. 录像'),
('38', '词根', '动作', '看', 'vis', NULL, 'evident', 'K,Y,YH,C4,C6,Z4', 'vis、vid', 'adj. 明显的；显然的；清楚的', '英[ˈevɪdənt] 美[ˈevɪdənt]', 'e(出来)+vid(看)+ent(……的)', '显露出来能被看见的 → 明显的', 'adj. 明显的；显然的'),
('39', '词根', '动作', '说', 'dict', NULL, 'dictionary', 'K,B', 'dict', 'n. 词典；字典；专业词典', '英[ˈdɪkʃənri] 美[ˈdɪkʃəneri]', 'dict(说)+ion(名词后缀)+ary(物)', '收录说法、词语的书 → 词典', 'n. 词典；字典'),
('40', '词根', '动作', '说', 'dict', NULL, 'predict', 'K,B,Y,YH,C4,C4H', 'dict', 'v. 预言；预测；预料', '英[prɪˈdɪkt] 美[prɪˈdɪkt]', 'pre(预先)+dict(说)', '预先说出来 → 预言，预测', 'v. 预言；预测'),
('41', '词根', '动作', '说', 'dict', NULL, 'dictate', 'K,Y,C6,Z4,Z4H,Z8', 'dict', 'v. 口述；命令；支配；决定 n. 命令；规定', '英[dɪkˈteɪt] 美[ˈdɪkteɪt]', 'dict(说)+ate(动词后缀)', '说出来让人照做 → 口述，命令', 'v. 口述；命令；支配' || char(10) || 'n. 命令'),
('42', '词根', '动作', '说', 'dict', NULL, 'contradict', 'Y,YH,C6,C6H,Z4,Z4H,Z8,Z8H,T,TH,I,IH,G,GH', 'dict', 'v. 反驳；否认；与……相矛盾', '英[ˌkɒntrəˈdɪkt] 美[ˌkɑːntrəˈdɪkt]', 'contra(相反)+dict(说)', '说相反的话 → 反驳，与……矛盾', 'v. 反驳；与……相矛盾'),
('43', '词根', '动作', '说', 'dict', NULL, 'verdict', 'Y,C6,Z4,Z4H,Z8,Z8H,T,TH,I,IH,G', 'dict', 'n. 裁决；判决；定论；意见', '英[ˈvɜːdɪkt] 美[ˈvɜːrdɪkt]', 'ver(真实)+dict(说)', '说出的真实结论 → 裁决，判决', 'n. 裁决；判决；定论'),
-- 发音
('44', '发音', 'sn-', NULL, NULL, NULL, 'sneeze', 'K,C6', 'sn-', 'v. 打喷嚏 n. 喷嚏', '英[sniːz] 美[sniːz]', 'sn(鼻子)+eeze', '鼻子里喷出气来 → 打喷嚏', 'v. 打喷嚏' || char(10) || 'n. 喷嚏'),
('45', '发音', 'sn-', NULL, NULL, NULL, 'sniff', 'K,C6', 'sn-', 'v. 嗅；闻；抽鼻子；嗤之以鼻 n. 嗅；吸气声', '英[snɪf] 美[snɪf]', 'sn(鼻子)+iff', '用鼻子吸气 → 嗅，闻', 'v. 嗅；抽鼻子' || char(10) || 'n. 嗅；吸气声'),
('46', '发音', 'sn-', NULL, NULL, NULL, 'snore', 'K,C6', 'sn-', 'v. 打鼾；打呼噜 n. 鼾声', '英[snɔː(r)] 美[snɔːr]', 'sn(鼻子)+ore', '睡觉时鼻子发出的声音 → 打鼾', 'v. 打鼾' || char(10) || 'n. 鼾声'),
('47', '发音', 'sn-', NULL, NULL, NULL, 'snout', 'Z8,Z8H,T,TH,I,IH,G,GH', 'sn-', 'n. （动物的）口鼻部；猪鼻；（人的）大鼻子', '英[snaʊt] 美[snaʊt]', 'sn(鼻子)+out', '动物向前突出的鼻子和嘴 → 口鼻部', 'n. （动物的）口鼻部'),
('48', '发音', 'gl-', NULL, NULL, NULL, 'glow', 'K,C4', 'gl-', 'v. 发光；发热；（脸）发红 n. 光亮；红光；（脸上的）红润', '英[ɡləʊ] 美[ɡloʊ]', 'gl(光)+ow', '持续地发出柔和的光 → 发光，发热', 'v. 发光；发热' || char(10) || 'n. 光亮；红光'),
('49', '发音', 'gl-', NULL, NULL, NULL, 'gleam', 'K,C6,Z4,Z8', 'gl-', 'v. 闪烁；隐约闪光；（眼中）流露 n. 微光；闪光', '英[ɡliːm] 美[ɡliːm]', 'gl(光)+eam', '一闪一闪的光 → 闪烁，微光', 'v. 闪烁；隐约闪光' || char(10) || 'n. 微光'),
('50', '发音', 'gl-', NULL, NULL, NULL, 'glare', 'K,Y,C6,Z4,Z8', 'gl-', 'v. 怒视；发出刺眼的光 n. 强光；眩光；怒视', '英[ɡleə(r)] 美[ɡler]', 'gl(光)+are', '刺眼的强光；目光像强光一样射向别人 → 怒视', 'v. 怒视；发出刺眼的光' || char(10) || 'n. 强光；怒视'),
-- 谐音
('51', '谐音', '谐音', NULL, NULL, NULL, 'sofa', 'K', '谐音', 'n. 沙发', '英[ˈsəʊfə] 美[ˈsoʊfə]', 'sofa ≈ 沙发', '“沙发”就是 sofa 的音译', 'n. 沙发'),
('52', '谐音', '谐音', NULL, NULL, NULL, 'coffee', 'K', '谐音', 'n. 咖啡；咖啡豆；咖啡色', '英[ˈkɒfi] 美[ˈkɔːfi]', 'coffee ≈ 咖啡', '“咖啡”就是 coffee 的音译', 'n. 咖啡'),
('53', '谐音', '谐音', NULL, NULL, NULL, 'tank', 'K,C4', '谐音', 'n. 坦克；（液体或气体的）箱，罐，槽', '英[tæŋk] 美[tæŋk]', 'tank ≈ 坦克', '“坦克”就是 tank 的音译；本义是“水箱”', 'n. 坦克；箱，罐'),
('54', '谐音', '谐音', NULL, NULL, NULL, 'humour', 'K,C4', '谐音', 'n. 幽默；幽默感；心情 v. 迁就；迎合', '英[ˈhjuːmə(r)] 美[ˈhjuːmər]', 'humour ≈ 幽默', '“幽默”就是 humour 的音译；美式拼写为 humor', 'n. 幽默；幽默感' || char(10) || 'v. 迁就'),
('55', '谐音', '谐音', NULL, NULL, NULL, 'ballet', 'K,C4', '谐音', 'n. 芭蕾舞；芭蕾舞剧；芭蕾舞团', '英[ˈbæleɪ] 美[bæˈleɪ]', 'ballet ≈ 芭蕾', '“芭蕾”就是 ballet 的音译；词尾 t 不发音', 'n. 芭蕾舞'),
-- 合成
('56', '合成', NULL, NULL, NULL, NULL, 'blackboard', 'K', NULL, 'n. 黑板', '英[ˈblækbɔːd] 美[ˈblækbɔːrd]', 'black(黑色的)+board(木板)', '黑色的板 → 黑板', 'n. 黑板'),
('57', '合成', NULL, NULL, NULL, NULL, 'classroom', 'K', NULL, 'n. 教室；课堂', '英[ˈklɑːsruːm] 美[ˈklæsruːm]', 'class(班级，课)+room(房间)', '上课的房间 → 教室', 'n. 教室'),
('58', '合成', NULL, NULL, NULL, NULL, 'sunflower', 'K', NULL, 'n. 向日葵；葵花', '英[ˈsʌnflaʊə(r)] 美[ˈsʌnflaʊər]', 'sun(太阳)+flower(花)', '朝着太阳开的花 → 向日葵', 'n. 向日葵'),
('59', '合成', NULL, NULL, NULL, NULL, 'weekend', 'K', NULL, 'n. 周末 v. 度周末', '英[ˌwiːkˈend] 美[ˈwiːkend]', 'week(星期)+end(末尾)', '一星期的末尾 → 周末', 'n. 周末'),
('60', '合成', NULL, NULL, NULL, NULL, 'homework', 'K', NULL, 'n. 家庭作业；课外作业；（会前的）准备工作', '英[ˈhəʊmwɜːk] 美[ˈhoʊmwɜːrk]', 'home(家)+work(工作)', '在家里做的功课 → 家庭作业', 'n. 家庭作业');

-- 每个叶节点一段词源说明，第一个“。”之前是含义
UPDATE word SET etymology = '不，非，相反。古英语的否定前缀，加在形容词、分词或名词前表示否定或相反，如 unhappy、unknown。' WHERE rootvariant = 'un-';
UPDATE word SET etymology = '不，相反，分开。来自拉丁语前缀 dis-，意为“分开、离开”，加在动词或名词前多表示否定或相反的动作，如 dislike、disappear。' WHERE rootvariant = 'dis-';
UPDATE word SET etymology = '在……之前，预先。来自拉丁语 prae，意为“在前面”，表示时间或位置在前，如 preview、prepare。' WHERE rootvariant = 'pre-';
UPDATE word SET etymology = '在……之后。来自拉丁语 post，意为“在后面”，多表示时间在后，如 postwar、postpone。' WHERE rootvariant = 'post-';
UPDATE word SET etymology = '再，重新；回，向后。来自拉丁语前缀 re-，加在动词前表示重复或返回，如 rewrite、rebuild。' WHERE rootvariant = 're-';
UPDATE word SET etymology = '可……的，能……的。来自拉丁语 -abilis，经法语进入英语，加在动词或名词后构成形容词，如 readable、valuable；-ible 是它的变体，如 visible。' WHERE rootvariant = '-able、-ible';
UPDATE word SET etymology = '充满……的，有……性质的。由古英语 full（满的）演变而来，加在名词后构成形容词，如 helpful、careful。' WHERE rootvariant = '-ful';
UPDATE word SET etymology = '行为，结果，状态。来自拉丁语 -mentum，经法语进入英语，加在动词后构成名词，如 movement、payment。' WHERE rootvariant = '-ment';
UPDATE word SET etymology = '性质，状态。古英语的名词后缀，加在形容词后构成抽象名词，如 kindness、darkness。' WHERE rootvariant = '-ness';
UPDATE word SET etymology = '看。来自拉丁语 specere（看）及其过去分词 spectus，如 inspect（往里看 → 检查）、respect（一再看 → 尊重）。' WHERE rootvariant = 'spect、spec';
UPDATE word SET etymology = '看。spect 的变体，同样来自拉丁语 specere（看），多出现在 -spicious、-spicuous 等词中，如 suspicious、conspicuous。' WHERE rootvariant = 'spic';
UPDATE word SET etymology = '看。来自拉丁语 videre（看）及其过去分词 visus，如 visible（可看见的）、evident（明显的）。' WHERE rootvariant = 'vis、vid';
UPDATE word SET etymology = '说，言。来自拉丁语 dicere（说）及其过去分词 dictus，如 predict（预先说 → 预言）、dictionary（词典）。' WHERE rootvariant = 'dict';
UPDATE word SET etymology = '与鼻子和嘴有关。sn- 的读音像用鼻子吸气、喷气的声音，许多以 sn- 开头的词与鼻子或嘴的动作有关，如 sneeze、sniff、snore。' WHERE rootvariant = 'sn-';
UPDATE word SET etymology = '与光亮有关。许多以 gl- 开头的日耳曼语系词汇与光亮、闪烁或注视有关，如 glow、gleam、glare。' WHERE rootvariant = 'gl-';
UPDATE word SET etymology = '读音相近。这些单词多为音译词，汉语译名按英语读音译出，借熟悉的中文译名记住单词的读音和拼写。' WHERE rootvariant = '谐音';

INSERT INTO obscure (level, word, obscure, meaning, sentence, translation, location) VALUES
('四级熟词僻意', 'buy', '熟', 'v. 买，购买', 'She bought a new coat for the winter.', '她为过冬买了一件新外套。', '自编例句'),
('四级熟词僻意', 'buy', '僻', 'v. 相信，接受（某种说法）', 'He said he was ill, but nobody bought it.', '他说自己病了，但没有人相信。', '自编例句'),
('四级熟词僻意', 'exercise', '熟', 'n. 锻炼；练习', 'Regular exercise keeps your heart healthy.', '经常锻炼能使心脏保持健康。', '自编例句'),
('四级熟词僻意', 'exercise', '僻', 'v. 行使（权利）；运用（能力）', 'Every citizen has the right to exercise their vote.', '每个公民都有权行使自己的投票权。', '自编例句'),
('四级熟词僻意', 'exercise', '僻', 'n. （有特定目的的）活动，行动', 'The whole exercise was a waste of money.', '这次行动完全是在浪费钱。', '自编例句'),
('四级熟词僻意', 'fall', '熟', 'v. 落下；跌倒', 'Leaves fall from the trees in autumn.', '秋天树叶从树上落下。', '自编例句'),
('四级熟词僻意', 'fall', '僻', 'n. （美）秋天', 'They got married in the fall of 2010.', '他们在 2010 年秋天结婚。', '自编例句'),
('四级熟词僻意', 'fall', '僻', 'n. 瀑布（常用复数）', 'We visited Niagara Falls last summer.', '去年夏天我们游览了尼亚加拉瀑布。', '自编例句'),
('六级熟词僻意', 'key', '熟', 'n. 钥匙', 'I can''t find my car keys.', '我找不到车钥匙了。', '自编例句'),
('六级熟词僻意', 'key', '僻', 'n. （音乐的）调', 'The song is written in the key of C.', '这首歌是 C 调的。', '自编例句'),
('六级熟词僻意', 'key', '僻', 'v. 键入，输入（与 in 连用）', 'Key in your password and press Enter.', '输入密码，然后按回车键。', '自编例句'),
('六级熟词僻意', 'pool', '熟', 'n. 水池；游泳池', 'The hotel has an outdoor pool.', '这家酒店有一个室外游泳池。', '自编例句'),
('六级熟词僻意', 'pool', '僻', 'v. 集中（资金、资源等）；共享', 'The three families pooled their money to buy a boat.', '这三家人凑钱买了一条船。', '自编例句'),
('六级熟词僻意', 'pool', '僻', 'n. （可共用的）人员或资源储备', 'There is a large pool of skilled workers in the city.', '这座城市有大量熟练工人可用。', '自编例句'),
('六级熟词僻意', 'pool', '僻', 'n. 台球（美式）', 'They played pool after dinner.', '他们晚饭后打了台球。', '自编例句'),
('六级熟词僻意', 'sphere', '熟', 'n. 球体；球形', 'The earth is not a perfect sphere.', '地球不是一个标准的球体。', '自编例句'),
('六级熟词僻意', 'sphere', '僻', 'n. 领域；范围', 'She is well known in the political sphere.', '她在政界很有名。', '自编例句'),
('考研熟词僻意', 'down', '熟', 'adv. 向下', 'He sat down on the bench.', '他在长凳上坐了下来。', '自编例句'),
('考研熟词僻意', 'down', '僻', 'adj. 情绪低落的，沮丧的', 'She has been feeling a bit down since she lost her job.', '丢了工作以后，她一直有些情绪低落。', '自编例句'),
('考研熟词僻意', 'down', '僻', 'n. 绒毛；羽绒', 'The jacket is filled with goose down.', '这件夹克里填充的是鹅绒。', '自编例句'),
('考研熟词僻意', 'end', '熟', 'n. 结尾；末端', 'We will meet at the end of the month.', '我们月底见面。', '自编例句'),
('考研熟词僻意', 'end', '僻', 'n. 目的，目标', 'For him, the job was only a means to an end.', '对他来说，这份工作只是达到目的的手段。', '自编例句'),
('考研熟词僻意', 'time', '熟', 'n. 时间', 'We don''t have much time left.', '我们剩下的时间不多了。', '自编例句'),
('考研熟词僻意', 'time', '僻', 'v. 为……选择时机；安排……的时间', 'The announcement was carefully timed.', '这次公告的发布时机是精心选择的。', '自编例句'),
('考研熟词僻意', 'time', '僻', 'v. 为……计时', 'She timed the runners with a stopwatch.', '她用秒表给赛跑的人计时。', '自编例句');

INSERT INTO phrase (level, phrase, meaning, sentence, translation, location) VALUES
('考研精选介词短语（一）', 'chalk up to', '把……归因于', 'She chalked her failure up to bad luck.', '她把失败归因于运气不好。', '自编例句'),
('考研精选介词短语（一）', 'beef up', '加强，充实', 'The company plans to beef up its security.', '公司计划加强安保。', '自编例句'),
('考研精选介词短语（一）', 'boil down to', '归结为，本质上是', 'The problem boils down to a lack of money.', '这个问题归根结底是缺钱。', '自编例句'),
('考研精选介词短语（一）', 'stem from', '源于，由……引起', 'Many of her problems stem from her childhood.', '她的许多问题源于童年经历。', '自编例句'),
('六级精选介词短语（一）', 'tap into', '利用，开发（资源等）', 'The new plan taps into local talent.', '新计划利用了本地的人才。', '自编例句'),
('六级精选介词短语（一）', 'dumb down', '（为便于理解而）降低难度，过度简化', 'Some TV shows dumb down the news.', '一些电视节目把新闻过度简化了。', '自编例句'),
('六级精选介词短语（一）', 'cut back on', '削减，减少', 'We need to cut back on spending.', '我们需要削减开支。', '自编例句'),
('六级精选介词短语（一）', 'phase out', '逐步淘汰，逐步停止', 'The old model will be phased out next year.', '旧型号将在明年逐步淘汰。', '自编例句'),
('考研常见词组及固定搭配（一）', 'think-tank', '智库，智囊团', 'The report was published by a think-tank in Washington.', '这份报告由华盛顿的一家智库发布。', '自编例句'),
('考研常见词组及固定搭配（一）', 'hit home', '（话语等）击中要害，被真正领会', 'Her words really hit home.', '她的话真正说到了点子上。', '自编例句'),
('考研常见词组及固定搭配（一）', 'rule of thumb', '经验法则，粗略的估算方法', 'As a rule of thumb, save a tenth of your income.', '按照经验，应把收入的十分之一存起来。', '自编例句');
