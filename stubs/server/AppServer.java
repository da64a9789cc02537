// Stand-in for the app's own backend: the server behind HttpConstant.MY_HOST, NODE_JS_SERVICE and
// VOICE_URL. Their paths don't overlap, so one server on one port answers all of them. Data lives in
// memory; uploaded backups are kept as files under a data dir. No SMS gateway and no payment provider
// can be had here: SMS codes are printed to System.out instead of being sent, and pay orders are only
// created, never paid (no HTTP call makes a user paid).
//
// Run from the project root:   java stubs/server/AppServer.java [port] [dataDir]
// From a test:                 AppServer s = AppServer.start(0); s.port(); ... s.stop();
// Static files (pages, images, the voice/ folder, sentences.tsv) are read from stubs/server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AppServer {

    private static final long SMS_VALID_MS = 5 * 60 * 1000;
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_MCH_ID = "YOUR_WECHAT_MCH_ID";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path home = Paths.get("stubs", "server");
    private final Path backupDir;
    private final SecureRandom random = new SecureRandom();

    // 用户，按手机号
    private final Map<String, User> users = new HashMap<>();
    // 未用的验证码，键为 用途:手机号
    private final Map<String, Sms> smsCodes = new HashMap<>();
    // 每个手机号最后发出的验证码（只给测试读）
    private final Map<String, String> lastSms = new HashMap<>();
    // 每个用户的备份记录，按时间先后
    private final Map<String, List<Backup>> backups = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Sentence> sentences = new ArrayList<>();
    // 例句的级别，按文件中首次出现的顺序
    private final List<String> levels = new ArrayList<>();
    private final List<Map<String, Object>> plans = new ArrayList<>();
    private int nextUserId = 10001;

    // 提供的最新版本，默认与应用当前版本相同
    private int versionCode = 2023061515;
    private String versionName = "2.2.2";
    private String versionContent = "修复已知问题";
    // 测试用：服务停摆
    private volatile boolean down;

    // 广告开关
    private final boolean adBanner = true;
    private final boolean adSplash = true;
    private final int adType = 0;
    private final boolean adAutoDownload = false;

    // 支付渠道的签名密钥，每次启动新生成（RSA 密钥到第一笔支付宝订单时才生成）
    private KeyPair alipayKey;
    private final String wxKey;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dataDir = args.length > 1 ? Paths.get(args[1]) : null;
        AppServer server = start(port, dataDir);
        System.out.println("AppServer: http://127.0.0.1:" + server.port() + "  backups in " + server.backupDir);
    }

    public static AppServer start(int port) throws IOException {
        return start(port, null);
    }

    /**
     * port 0 takes a free port; dataDir null uses a new temp dir.
     */
    public static AppServer start(int port, Path dataDir) throws IOException {
        if (dataDir == null) {
            dataDir = Files.createTempDirectory("appserver");
        }
        return new AppServer(port, dataDir);
    }

    private AppServer(int port, Path dataDir) throws IOException {
        backupDir = dataDir.resolve("backups");
        Files.createDirectories(backupDir);
        loadSentences();
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("title", "永久会员");
        plan.put("money", "30.00");
        plan.put("desc", "去除广告，解锁会员专享词库");
        plans.add(plan);
        wxKey = randomHex(16);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------- test-only ----------------

    /** Sets a user's paid flag (isPay 1/0). Only a test may do this; no HTTP call can. */
    public synchronized void setPaid(String phone, boolean paid) {
        User user = users.get(phone);
        if (user == null) {
            throw new IllegalArgumentException("no user " + phone);
        }
        user.isPay = paid ? 1 : 0;
    }

    /** The last SMS code sent to a phone (any purpose), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The version that GET /update offers. */
    public synchronized void setVersion(int versionCode, String versionName, String content) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionContent = content;
    }

    /** While down, every request answers 503 (a server that fails). */
    public void setDown(boolean down) {
        this.down = down;
    }

    // ---------------- routing ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain; charset=utf-8", "503 down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            String reply;
            synchronized (this) {
                reply = route(ex, path);
            }
            if (reply != null) {
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/voice/")) {
                sendFile(ex, home.resolve("voice"), path.substring("/voice/".length()));
            } else if (path.startsWith("/backup/")) {
                sendFile(ex, backupDir, path.substring("/backup/".length()));
            } else {
                sendFile(ex, home.resolve("static"), path.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** JSON reply for an API path, or null when the path is a file. */
    private String route(HttpExchange ex, String path) throws Exception {
        if (path.equals("/app/backup/upload")) {
            return backupUpload(ex);
        }
        Map<String, String> p = params(ex);
        switch (path) {
            case "/update": return update(ex);
            case "/ad": return ad();
            case "/banner": return link(base(ex) + "/img/banner.png", base(ex) + "/protocol/readme.html");
            case "/splash": return link(base(ex) + "/img/splash.png", base(ex) + "/api_imgs/pdf/pdf.jpeg");
            case "/haibao": return json(map("url", base(ex) + "/img/haibao.png"));
            case "/app/sentences/search": return sentencesSearch(p);
            case "/app/sentences/count": return sentencesCount(p);
            case "/app/login/sendSms": return sendSms(p);
            case "/app/sms/delAccountSms": return delAccountSms(p);
            case "/vercode": return vercode(p);
            case "/changePass": return changePass(p);
            case "/app/user/register": return register(p);
            case "/app/login/login": return login(p);
            case "/app/user/selectAppUserById": return userInfo(p);
            case "/app/user/delAccount": return delAccount(p);
            case "/pay/conf": return payConf(ex, p);
            case "/apay/alipay/pay": return alipay(ex, p);
            case "/pay/infopay": return wxpay(ex, p);
            case "/app/backup/add": return backupAdd(p);
            case "/app/backup/get": return backupGet(p);
            default: return null;
        }
    }

    // ---------------- start-up / home ----------------

    private String update(HttpExchange ex) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versionCode", versionCode);
        m.put("versionName", versionName);
        m.put("content", versionContent);
        m.put("downloadUrl", base(ex) + "/download/app.apk");
        return json(m);
    }

    private String ad() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("banner", adBanner);
        data.put("splash", adSplash);
        data.put("adType", adType);
        data.put("autoDownload", adAutoDownload);
        return envelope(200, "ok", data);
    }

    private String link(String img, String url) {
        return json(map("img", img, "url", url));
    }

    // ---------------- sentences ----------------

    private void loadSentences() throws IOException {
        Path file = home.resolve("sentences.tsv");
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Sentence s = new Sentence();
            s.word = f[0];
            s.level = f[1];
            s.location = f[2];
            s.sentence = f[3];
            s.translation = f[4];
            sentences.add(s);
            if (!levels.contains(s.level)) levels.add(s.level);
        }
    }

    private static boolean allLevels(String type) {
        return type == null || type.isEmpty() || type.equalsIgnoreCase("all") || type.equals("全部");
    }

    // key=单词, type=级别（all/全部 为全部级别）, page 从 1 开始, pageSize
    private String sentencesSearch(Map<String, String> p) {
        String key = p.get("key");
        if (key == null || key.isEmpty()) return envelope(400, "缺少参数 key", null);
        String type = p.get("type");
        int page = intParam(p.get("page"), 1);
        int pageSize = intParam(p.get("pageSize"), 10);
        List<Object> list = new ArrayList<>();
        int index = 0;
        int from = (Math.max(page, 1) - 1) * pageSize;
        for (Sentence s : sentences) {
            if (!s.word.equalsIgnoreCase(key) || !(allLevels(type) || s.level.equals(type))) continue;
            if (index >= from && index < from + pageSize) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("location", s.location);
                item.put("sentence", s.sentence);
                item.put("translation", s.translation);
                item.put("level", s.level);
                list.add(item);
            }
            index++;
        }
        return envelope(200, "ok", list);
    }

    // 先是“全部”，再是每个级别（没有例句的级别数量为 0）
    private String sentencesCount(Map<String, String> p) {
        String key = p.get("key");
        if (key == null || key.isEmpty()) return envelope(400, "缺少参数 key", null);
        Map<String, Integer> counts = new LinkedHashMap<>();
        int total = 0;
        for (String level : levels) counts.put(level, 0);
        for (Sentence s : sentences) {
            if (s.word.equalsIgnoreCase(key)) {
                counts.put(s.level, counts.get(s.level) + 1);
                total++;
            }
        }
        List<Object> list = new ArrayList<>();
        list.add(map("level", "全部", "count", total));
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            list.add(map("level", e.getKey(), "count", e.getValue()));
        }
        return envelope(200, "ok", list);
    }

    // ---------------- account ----------------

    private void sendCode(String purpose, String phone) {
        Sms sms = new Sms();
        sms.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.expires = System.currentTimeMillis() + SMS_VALID_MS;
        smsCodes.put(purpose + ":" + phone, sms);
        lastSms.put(phone, sms.code);
        // 没有短信网关：验证码只打印出来
        System.out.println("[sms] " + phone + " " + purpose + " code " + sms.code);
    }

    // 正确的验证码用一次就失效
    private boolean checkCode(String purpose, String phone, String code) {
        Sms sms = smsCodes.get(purpose + ":" + phone);
        if (sms == null || code == null || !sms.code.equals(code) || sms.expires < System.currentTimeMillis()) {
            return false;
        }
        smsCodes.remove(purpose + ":" + phone);
        return true;
    }

    private String sendSms(Map<String, String> p) {
        String phone = p.get("loginName");
        if (phone == null || phone.isEmpty()) return envelope(400, "请输入手机号", null);
        if (users.containsKey(phone)) return envelope(400, "该手机号已注册，请直接登录", null);
        sendCode("register", phone);
        return envelope(200, "验证码已发送", null);
    }

    private String delAccountSms(Map<String, String> p) {
        String phone = p.get("loginName");
        if (phone == null || !users.containsKey(phone)) return envelope(400, "该手机号未注册", null);
        sendCode("delAccount", phone);
        return envelope(200, "验证码已发送", null);
    }

    private String vercode(Map<String, String> p) {
        if (!"send".equals(p.get("action"))) return envelope(400, "不支持的操作", null);
        String phone = p.get("phone");
        if (phone == null || !users.containsKey(phone)) return envelope(400, "该手机号未注册", null);
        sendCode("changePass", phone);
        return envelope(200, "验证码已发送", null);
    }

    private String changePass(Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        String pass = p.get("pass");
        User user = phone == null ? null : users.get(phone);
        if (user == null) return envelope(400, "该手机号未注册", null);
        if (pass == null || pass.isEmpty()) return envelope(400, "请输入新密码", null);
        if (!checkCode("changePass", phone, p.get("code"))) return envelope(400, "验证码错误或已过期", null);
        user.salt = randomHex(16);
        user.hash = hash(pass, user.salt);
        return envelope(200, "密码修改成功", null);
    }

    private String register(Map<String, String> p) throws Exception {
        String phone = p.get("userphone");
        String password = p.get("password");
        if (phone == null || phone.isEmpty()) return envelope(400, "请输入手机号", null);
        if (password == null || password.isEmpty()) return envelope(400, "请输入密码", null);
        if (users.containsKey(phone)) return envelope(400, "该手机号已注册，请直接登录", null);
        if (!checkCode("register", phone, p.get("smsCode"))) return envelope(400, "验证码错误或已过期", null);
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.phone = phone;
        user.salt = randomHex(16);
        user.hash = hash(password, user.salt);
        users.put(phone, user);
        return envelope(200, "注册成功", null);
    }

    private String login(Map<String, String> p) throws Exception {
        String phone = p.get("userphone");
        String password = p.get("password");
        User user = phone == null ? null : users.get(phone);
        if (user == null || password == null || !user.hash.equals(hash(password, user.salt))) {
            return envelope(400, "手机号或密码错误", null);
        }
        // 每次登录发新 token，旧的随之失效
        user.token = randomHex(16);
        return envelope(200, "登录成功", userJson(user));
    }

    private String userInfo(Map<String, String> p) {
        User user = userById(p.get("userid"));
        String token = p.get("token");
        if (user == null || user.token == null || !user.token.equals(token)) {
            return envelope(501, "登录已失效，请重新登录", null);
        }
        return envelope(200, "ok", map("appUser", userJson(user)));
    }

    private String delAccount(Map<String, String> p) throws IOException {
        String phone = p.get("phone");
        User user = phone == null ? null : users.get(phone);
        if (user == null) return envelope(400, "该手机号未注册", null);
        if (!checkCode("delAccount", phone, p.get("smsCode"))) return envelope(400, "验证码错误或已过期", null);
        users.remove(phone);
        backups.remove(user.id);
        deleteTree(backupDir.resolve(user.id));
        return envelope(200, "注销成功", null);
    }

    // 登录时的 data 与用户信息里的 appUser 同一形状（UserBean.AppUserBean）
    private static Map<String, Object> userJson(User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", user.id);
        m.put("userPhone", user.phone);
        m.put("isPay", user.isPay);
        m.put("token", user.token);
        return m;
    }

    private User userById(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) return user;
        }
        return null;
    }

    private User userByToken(HttpExchange ex, Map<String, String> p) {
        String token = ex.getRequestHeaders().getFirst("authorization");
        if (token == null || token.isEmpty()) token = p.get("userid");
        if (token == null || token.isEmpty()) return null;
        for (User user : users.values()) {
            if (token.equals(user.token)) return user;
        }
        return null;
    }

    // ---------------- pay: orders only, never paid ----------------

    private String payConf(HttpExchange ex, Map<String, String> p) {
        if (userByToken(ex, p) == null) return envelope(501, "登录已失效，请重新登录", null);
        return envelope(200, "ok", plans);
    }

    private Order newOrder(User user, String money, String channel) {
        for (Map<String, Object> plan : plans) {
            if (plan.get("money").equals(money)) {
                Order order = new Order();
                order.id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + randomHex(4);
                order.userId = user.id;
                order.money = money;
                order.title = (String) plan.get("title");
                order.channel = channel;
                orders.add(order);
                System.out.println("[pay] order " + order.id + " " + channel + " user " + user.id + " " + money + " (not paid)");
                return order;
            }
        }
        return null;
    }

    // data 是给支付宝 SDK 的订单串
    private String alipay(HttpExchange ex, Map<String, String> p) throws Exception {
        User user = userByToken(ex, p);
        if (user == null) return envelope(501, "登录已失效，请重新登录", null);
        Order order = newOrder(user, p.get("money"), "alipay");
        if (order == null) return envelope(400, "无效的金额", null);
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("biz_content", json(map("out_trade_no", order.id, "total_amount", order.money,
                "subject", order.title, "product_code", "QUICK_MSECURITY_PAY")));
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
                encoded.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair();
        }
        // The order string is signed with a key pair made in this process; Alipay only accepts an
        // order signed with the merchant private key whose public key is registered with it, so
        // the string has the right form but the SDK cannot complete a payment with it.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(alipayKey.getPrivate());
        signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signature.sign());
        encoded.append("&sign=").append(URLEncoder.encode(sign, StandardCharsets.UTF_8));
        return envelope(200, "ok", encoded.toString());
    }

    // data 是给微信 SDK 的 PayReq 字段
    private String wxpay(HttpExchange ex, Map<String, String> p) throws Exception {
        User user = userByToken(ex, p);
        if (user == null) return envelope(501, "登录已失效，请重新登录", null);
        Order order = newOrder(user, p.get("money"), "wechat");
        if (order == null) return envelope(400, "无效的金额", null);
        Map<String, String> req = new TreeMap<>();
        req.put("appid", WX_APP_ID);
        req.put("partnerid", WX_MCH_ID);
        // The prepay id is built from the local order id; a WeChat app payment needs a prepay id
        // issued by WeChat's unified order call, so the SDK cannot complete a payment with this
        // one.
        req.put("prepayid", "wx" + order.id);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", randomHex(16));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) {
            content.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        content.append("key=").append(wxKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>(req);
        data.put("sign", String.format("%032x", new BigInteger(1, md5)).toUpperCase(Locale.ROOT));
        return envelope(200, "ok", data);
    }

    // ---------------- backup ----------------

    // POST /app/backup/upload?uid=<用户id>，请求体就是文件内容；data 是文件的下载地址
    private String backupUpload(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        User user = userById(p.get("uid"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (user == null) return envelope(400, "用户不存在", null);
        Path dir = backupDir.resolve(user.id);
        Files.createDirectories(dir);
        String name = randomHex(16) + ".db";
        Files.write(dir.resolve(name), body);
        return envelope(200, "上传成功", base(ex) + "/backup/" + user.id + "/" + name);
    }

    private String backupAdd(Map<String, String> p) {
        User user = userById(p.get("uid"));
        if (user == null) return envelope(400, "用户不存在", null);
        String path = p.get("path");
        if (path == null || path.isEmpty()) return envelope(400, "缺少备份地址", null);
        Backup backup = new Backup();
        backup.path = path;
        backup.fileMd5 = p.get("file_md5");
        backup.dbVersion = intParam(p.get("db_version"), 0);
        backup.source = intParam(p.get("source"), 0);
        backup.updateTime = System.currentTimeMillis();
        backups.computeIfAbsent(user.id, k -> new ArrayList<>()).add(backup);
        // data 会被 Gson 当作字符串解析，所以是不带空格和标点的短句
        return envelope(200, "备份成功", "备份成功");
    }

    private String backupGet(Map<String, String> p) {
        User user = userById(p.get("uid"));
        if (user == null) return envelope(400, "用户不存在", null);
        List<Backup> list = backups.get(user.id);
        if (list == null || list.isEmpty()) return envelope(201, "暂无备份", "暂无云端备份");
        Backup last = list.get(list.size() - 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("path", last.path);
        data.put("fileMd5", last.fileMd5);
        data.put("dbVersion", last.dbVersion);
        data.put("source", last.source);
        data.put("updateTime", last.updateTime);
        return envelope(200, "ok", data);
    }

    // ---------------- http helpers ----------------

    // 查询串加上表单请求体
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // 回给客户端的地址以请求的 Host 为准
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendFile(HttpExchange ex, Path root, String relative) throws IOException {
        Path file = root.resolve(URLDecoder.decode(relative, StandardCharsets.UTF_8)).normalize();
        if (relative.isEmpty() || !file.startsWith(root.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "404 not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpeg") || n.endsWith(".jpg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // 密码只存加盐的 PBKDF2 摘要
    private static String hash(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return Base64.getEncoder().encodeToString(key);
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            Iterator<Path> it = walk.sorted(Comparator.reverseOrder()).iterator();
            while (it.hasNext()) Files.delete(it.next());
        }
    }

    // ---------------- JSON (writer only) ----------------

    private static String envelope(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("data", data);
        return json(m);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            sb.append('"');
            String s = (String) value;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            throw new IllegalArgumentException("no JSON for " + value.getClass());
        }
    }

    // ---------------- records ----------------

    private static class User {
        String id;
        String phone;
        String salt;
        String hash;
        String token;
        int isPay;
    }

    private static class Sms {
        String code;
        long expires;
    }

    private static class Backup {
        String path;
        String fileMd5;
        int dbVersion;
        int source;
        long updateTime;
    }

    private static class Order {
        String id;
        String userId;
        String money;
        String title;
        String channel;
    }

    private static class Sentence {
        String word;
        String level;
        String location;
        String sentence;
        String translation;
    }
}
