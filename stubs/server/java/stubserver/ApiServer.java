/*
 * Stand-in for the app's backend API server, which cannot be had. It listens on 127.0.0.1 at the
 * port of base_url in settings.properties, speaks the app's request protocol (encrypted params
 * in, encrypted {"code","message","data"} out), keeps its state in memory while it runs (seeded
 * from seed.json on the class path, else stubs/server/seed.json under the working directory)
 * and serves uploaded and seeded files under /files/<name>. No user is ever paid unless a test
 * calls setPaid.
 */
package stubserver;

import com.garrotec.duoshua.utils.AppSettings;
import com.garrotec.duoshua.utils.RSAUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    // ---- seed / state types (field names as in seed.json) ----

    static class Address {
        String real_name, phone, province, city, district, detail;
        int is_default;
    }

    static class User {
        int uid, sex, is_auth, points;
        String phone, pwd, account, nickname, avatar, phrase, full_name, id_card;
        Set<Integer> follows, liked, collected;
        List<Integer> history, sign_days_ago;
        List<Address> addresses;
        transient boolean paid;
        transient boolean newfishClaimed;
    }

    static class Video {
        int id, uid, city_type, video_type, share;
        String title, video_route, cover_img, add_time;
    }

    static class Comment {
        int id, vid, uid, pid;
        String content, add_time;
        Set<Integer> likes;
    }

    static class Notice {
        int id, sort;
        String title, intr, image, add_time, content;
    }

    static class Task {
        int ad, ab_type, integral;
        String name;
    }

    static class Version {
        int versionCode, type;
        String versionName, versionInfo, updateType, file, createdTime, updatedTime;
    }

    static class Seed {
        double fee;
        int newfish_points;
        String wechat_appid, wechat_partnerid, alipay_appid;
        List<User> users;
        List<Video> videos;
        List<Comment> comments;
        List<Notice> notices;
        List<Task> tasks;
        Version app_version;
        Map<String, String> files;
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String SHARED_KEY = "stubserver.ApiServer.running";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static ApiServer instance;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    // Set when this instance is a handle on a server started from another class loader
    // (Robolectric sandboxes load their own copy of this class).
    private Object[] remote;

    private String baseUrl, aesKey, aesIv, publicKey, privateKey;
    private Seed seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> uploadSigns = new HashMap<>();
    private final Map<String, Integer> certifyIds = new HashMap<>();
    private final Map<Integer, Set<String>> finishedTasks = new HashMap<>();
    private final Map<Integer, Set<LocalDate>> signDays = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int uploadCount;

    // ---- API for the launcher and the tests ----

    /** Starts the server once per JVM and returns the running instance. */
    public static synchronized ApiServer start() {
        Object[] running = (Object[]) System.getProperties().get(SHARED_KEY);
        if (instance != null && (instance.remote == null || instance.remote == running)) {
            return instance;
        }
        ApiServer s = new ApiServer();
        if (running != null) {
            s.remote = running;
        } else {
            try {
                s.load();
                s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(s.baseUrl).getPort()), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in API server cannot start", e);
            }
            s.server.createContext("/", s::handle);
            s.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }));
            s.server.start();
            Function<String, String> code = s::lastCode;
            BiConsumer<String, Boolean> paid = s::setPaid;
            Runnable stop = s::stop;
            System.getProperties().put(SHARED_KEY, new Object[]{code, paid, stop});
            System.out.println("[server] stand-in API server on " + s.baseUrl);
        }
        instance = s;
        return s;
    }

    @SuppressWarnings("unchecked")
    public void stop() {
        if (remote != null) {
            ((Runnable) remote[2]).run();
        } else if (server != null) {
            server.stop(0);
            server = null;
            System.getProperties().remove(SHARED_KEY);
        }
        synchronized (ApiServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The last SMS code sent to the phone, or null. */
    @SuppressWarnings("unchecked")
    public String lastCode(String phone) {
        if (remote != null) {
            return ((Function<String, String>) remote[0]).apply(phone);
        }
        synchronized (this) {
            return codes.get(phone);
        }
    }

    /** Marks the user (uid or phone) paid or unpaid; the only way a user becomes paid. */
    @SuppressWarnings("unchecked")
    public void setPaid(String uidOrPhone, boolean paid) {
        if (remote != null) {
            ((BiConsumer<String, Boolean>) remote[1]).accept(uidOrPhone, paid);
            return;
        }
        synchronized (this) {
            User u = findByPhone(uidOrPhone);
            if (u == null && uidOrPhone.matches("\\d+")) {
                u = users.get(Integer.parseInt(uidOrPhone));
            }
            if (u == null) {
                throw new IllegalArgumentException("no user " + uidOrPhone);
            }
            u.paid = paid;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---- setup ----

    private void load() throws IOException {
        baseUrl = AppSettings.get("base_url");
        aesKey = AppSettings.get("aes_key");
        aesIv = AppSettings.get("aes_iv");
        publicKey = AppSettings.get("rsa_public_key");
        privateKey = AppSettings.get("rsa_private_key");
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        byte[] raw = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
        String text = new String(raw, StandardCharsets.UTF_8);
        seed = gson.fromJson(text.replace("{base_url}", baseUrl), Seed.class);
        for (User u : seed.users) {
            if (u.follows == null) u.follows = new LinkedHashSet<>();
            if (u.liked == null) u.liked = new LinkedHashSet<>();
            if (u.collected == null) u.collected = new LinkedHashSet<>();
            if (u.history == null) u.history = new ArrayList<>();
            if (u.addresses == null) u.addresses = new ArrayList<>();
            Set<LocalDate> days = new LinkedHashSet<>();
            if (u.sign_days_ago != null) {
                for (int d : u.sign_days_ago) days.add(LocalDate.now().minusDays(d));
            }
            signDays.put(u.uid, days);
            users.put(u.uid, u);
        }
        for (Video v : seed.videos) videos.put(v.id, v);
        for (Comment c : seed.comments) {
            if (c.likes == null) c.likes = new LinkedHashSet<>();
            comments.put(c.id, c);
        }
        for (Map.Entry<String, String> f : seed.files.entrySet()) {
            files.put(f.getKey(), f.getValue().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("/files/".length()));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, data);
                }
            } else if (path.equals("/upload")) {
                String answer;
                synchronized (this) {
                    answer = gson.toJson(upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
                }
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> answer;
                try {
                    JsonObject outer = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject params = JsonParser.parseString(decryptRequest(outer.get("encrypt").getAsString())).getAsJsonObject();
                    Object data;
                    synchronized (this) {
                        data = dispatch(path, params);
                    }
                    answer = result(0, "success", data);
                } catch (ApiError e) {
                    answer = result(e.code, e.getMessage(), null);
                } catch (RuntimeException e) {
                    answer = result(1, "请求参数错误", null);
                }
                String json = gson.toJson(answer);
                JsonObject wrapped = new JsonObject();
                wrapped.addProperty("encrypt", encryptAnswer(json));
                send(ex, 200, "application/json; charset=utf-8", wrapped.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private String decryptRequest(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            String rsa = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
            return RSAUtils.decryptByPrivateKey(rsa, privateKey);
        } catch (Exception e) {
            throw new ApiError(1, "请求解密失败");
        }
    }

    private String encryptAnswer(String json) throws Exception {
        String rsa = RSAUtils.encryptByPublicKey(json, publicKey).replace("\n", "");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(rsa.getBytes(StandardCharsets.UTF_8)));
    }

    /** Multipart upload from the TXUGCPublish stand-in: form field "sign" plus one file part. */
    private Map<String, Object> upload(String contentType, byte[] body) {
        Map<String, Object> m = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            m.put("code", 1);
            return m;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sign = null, fileName = null;
        byte[] fileData = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fileName = file.group(1);
                fileData = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find() && name.group(1).equals("sign")) {
                sign = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
            }
        }
        if (sign == null || !uploadSigns.containsKey(sign) || fileData == null) {
            m.put("code", 1);
        } else {
            String stored = "up" + (++uploadCount) + "_" + fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(stored, fileData);
            m.put("code", 0);
            m.put("url", baseUrl + "/files/" + stored);
        }
        return m;
    }

    // ---- params ----

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject p, String key, int def) {
        String s = str(p, key);
        if (s == null) return def;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String required(JsonObject p, String key, String message) {
        String s = str(p, key);
        if (s == null || s.trim().isEmpty()) throw fail(message);
        return s.trim();
    }

    private static ApiError fail(String message) {
        return new ApiError(1, message);
    }

    /** The user of the token; an unknown or missing token answers -10009. */
    private User me(JsonObject p) {
        User u = optMe(p);
        if (u == null) throw new ApiError(-10009, "登录已失效，请重新登录");
        return u;
    }

    /** The user of the token, or null without a token; an unknown token answers -10009. */
    private User optMe(JsonObject p) {
        String token = str(p, "token");
        if (token == null || token.isEmpty()) return null;
        Integer uid = tokens.get(token);
        if (uid == null) throw new ApiError(-10009, "登录已失效，请重新登录");
        return users.get(uid);
    }

    /** The user named by "mobile" (the task paths send it instead of relying on the token). */
    private User byMobile(JsonObject p) {
        optMe(p);
        String mobile = str(p, "mobile");
        User u = mobile == null ? me(p) : findByPhone(mobile);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private User findByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    private User target(JsonObject p, User viewer) {
        int uid = num(p, "uid", 0);
        User u = uid > 0 ? users.get(uid) : viewer;
        if (u == null) throw uid > 0 ? fail("用户不存在") : new ApiError(-10009, "登录已失效，请重新登录");
        return u;
    }

    private static <T> List<T> page(List<T> all, JsonObject p) {
        int page = Math.max(1, num(p, "page", 1));
        int size = num(p, "page_size", 10);
        if (size <= 0) size = 10;
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- answers ----

    private Object dispatch(String path, JsonObject p) {
        switch (path) {
            case "/api/login/sendCode": return sendCode(p);
            case "/api/Login/code_login": return codeLogin(p);
            case "/api/Login/pwd_login": return pwdLogin(p);
            case "/api/Login/regist": return register(p);
            case "/api/User/forget_pwd": return forgetPwd(p);
            case "/api/User/rest_pwd": return resetPwd(p);
            case "/api/user/getUserInfo": return getUserInfo(p);
            case "/api/user/editUserInfo": return editUserInfo(p);
            case "/api/user/getUserAddress": return getUserAddress(p);
            case "/api/user/editUserAddress": return editUserAddress(p);
            case "/api/video/getVideoList": return getVideoList(p);
            case "/api/video/getVideoDiscoveryList": return getVideoDiscoveryList(p);
            case "/api/follow/followVideoLists": return followVideoLists(p);
            case "/api/video/getVideoCityList": return getVideoCityList(p);
            case "/api/user/getUserWorks": return getUserWorks(p);
            case "/api/user/getUserRelation": return getUserRelation(p);
            case "/api/user/getUserHistory": return getUserHistory(p);
            case "/api/video/releaseVideo": return releaseVideo(p);
            case "/api/video/getVideoLike": return videoLike(p);
            case "/api/video/createvideofollow": return follow(p);
            case "/api/follow/MayLikePeople": return mayLikePeople(p);
            case "/api/user/getUserFollow": return getUserFollow(p);
            case "/api/video/getVideoComment": return getVideoComment(p);
            case "/api/video/createVideoComment": return createVideoComment(p);
            case "/api/video/delvideocomment": return deleteComment(p);
            case "/api/video/setInccommentlike": return commentLike(p);
            case "/api/Article/getVideoNoticeList": return noticeList(p);
            case "/api/Article/getVideoNoticeInfo": return noticeInfo(p);
            case "/api/sign/UserIsAuth": return userIsAuth(p);
            case "/api/Authentication/InitFaceVerify": return initFaceVerify(p);
            case "/api/sign/idCardAuthNew": return idCardAuth(p);
            case "/zodiac/api/member/modifyrealnames": return modifyRealNames(p);
            case "/api/Wechatpay/wechatPay": return wechatPay(p);
            case "/api/Alipay/alipay": return alipay(p);
            case "/zodiac/api/task/tasklist": return taskList(p);
            case "/api/guanggao/getGuanggaoList": return taskSummary(p);
            case "/zodiac/api/task/newfishlist": return newFish(p);
            case "/zodiac/api/task/clickfinsh": return claimNewFish(p);
            case "/api/Tonews/isTask": return isTask(p);
            case "/zodiac/api/task/taskreceive": return taskReceive(p);
            case "/api/procedure/getUploadSign": return uploadSign(p);
            case "/api/toApp/appversion": return appVersion(p);
            default: throw fail("接口不存在: " + path);
        }
    }

    // -- sign-in --

    private Object sendCode(JsonObject p) {
        String phone = required(p, "phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
        System.out.flush();
        return "验证码已发送";
    }

    private void checkCode(String phone, JsonObject p) {
        String code = required(p, "code", "请输入验证码");
        if (!code.equals(codes.get(phone))) throw fail("验证码错误");
        codes.remove(phone);
    }

    private Object login(User u) {
        String token = randomHex(16);
        tokens.put(token, u.uid);
        return map("token", token);
    }

    private Object codeLogin(JsonObject p) {
        String phone = required(p, "phone", "请输入手机号");
        User u = findByPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        checkCode(phone, p);
        return login(u);
    }

    private Object pwdLogin(JsonObject p) {
        String phone = required(p, "phone", "请输入手机号");
        String pwd = required(p, "pwd", "请输入密码");
        User u = findByPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        if (!u.pwd.equals(pwd)) throw fail("密码错误");
        return login(u);
    }

    private Object register(JsonObject p) {
        String phone = required(p, "phone", "请输入手机号");
        String pwd = required(p, "pwd", "请输入登录密码");
        if (findByPhone(phone) != null) throw fail("该手机号已注册");
        checkCode(phone, p);
        User u = new User();
        u.uid = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
        u.phone = phone;
        u.pwd = pwd;
        u.account = String.valueOf(100000 + u.uid);
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.avatar = "";
        u.phrase = "";
        u.follows = new LinkedHashSet<>();
        u.liked = new LinkedHashSet<>();
        u.collected = new LinkedHashSet<>();
        u.history = new ArrayList<>();
        u.addresses = new ArrayList<>();
        users.put(u.uid, u);
        signDays.put(u.uid, new LinkedHashSet<>());
        return login(u);
    }

    private Object forgetPwd(JsonObject p) {
        String phone = required(p, "phone", "请输入手机号");
        User u = findByPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        String pwd = required(p, "pwd_o", "请输入密码");
        if (!pwd.equals(str(p, "pwd_t"))) throw fail("俩次输入密码不一致");
        checkCode(phone, p);
        u.pwd = pwd;
        return "密码已重置";
    }

    private Object resetPwd(JsonObject p) {
        User u = me(p);
        if (!u.pwd.equals(str(p, "old_pwd"))) throw fail("原密码错误");
        String pwd = required(p, "pwd_o", "请输入新密码");
        if (!pwd.equals(str(p, "pwd_t"))) throw fail("俩次输入密码不一致");
        u.pwd = pwd;
        return "修改成功";
    }

    // -- users --

    private int praiseOf(User u) {
        int n = 0;
        for (User other : users.values()) {
            for (int vid : other.liked) {
                Video v = videos.get(vid);
                if (v != null && v.uid == u.uid) n++;
            }
        }
        return n;
    }

    private int fansOf(User u) {
        return (int) users.values().stream().filter(o -> o.follows.contains(u.uid)).count();
    }

    private Object getUserInfo(JsonObject p) {
        User viewer = optMe(p);
        User u = target(p, viewer);
        Map<String, Object> m = map("uid", u.uid, "account", u.account, "nickname", u.nickname,
                "avatar", u.avatar, "phrase", u.phrase, "sex", u.sex,
                "praise_num", praiseOf(u), "follow_num", u.follows.size(), "fans_num", fansOf(u));
        int isFollow = 0;
        if (viewer != null && viewer != u) {
            boolean mine = viewer.follows.contains(u.uid), theirs = u.follows.contains(viewer.uid);
            // 0 none, 1 mutual, 2 following, 3 followed by them
            isFollow = mine && theirs ? 1 : mine ? 2 : theirs ? 3 : 0;
        }
        m.put("is_follow", isFollow);
        if (viewer == u) {
            m.put("phone", u.phone);
            m.put("full_name", u.full_name);
            m.put("id_card", u.id_card);
        }
        return m;
    }

    private Object editUserInfo(JsonObject p) {
        User u = me(p);
        u.nickname = required(p, "nickname", "用户昵称不能为空");
        if (str(p, "avatar") != null) u.avatar = str(p, "avatar");
        if (str(p, "phrase") != null) u.phrase = str(p, "phrase");
        u.sex = num(p, "sex", u.sex);
        return "修改成功";
    }

    private Object getUserAddress(JsonObject p) {
        return me(p).addresses;
    }

    private Object editUserAddress(JsonObject p) {
        User u = me(p);
        Address a = new Address();
        a.real_name = required(p, "real_name", "请填写收货人姓名");
        a.phone = required(p, "phone", "请填写收货人手机号");
        a.province = required(p, "province", "请选择省市区县");
        a.city = required(p, "city", "请选择省市区县");
        a.district = str(p, "district") == null ? "" : str(p, "district");
        a.detail = required(p, "detail", "请输入详细地址");
        a.is_default = num(p, "is_default", 0);
        if (a.is_default == 1) {
            for (Address old : u.addresses) old.is_default = 0;
        }
        // An address with the same receiver name and phone is the one being edited.
        u.addresses.removeIf(old -> old.real_name.equals(a.real_name) && old.phone.equals(a.phone));
        u.addresses.add(a);
        return "保存成功";
    }

    // -- videos --

    private Map<String, Object> videoJson(Video v, User viewer) {
        User author = users.get(v.uid);
        int likes = (int) users.values().stream().filter(o -> o.liked.contains(v.id)).count();
        return map("id", v.id, "uid", v.uid, "title", v.title, "video_route", v.video_route,
                "cover_img", v.cover_img, "video_like", likes, "comment", topComments(v.id).size(),
                "share", v.share, "add_time", v.add_time,
                "nickname", author == null ? "" : author.nickname, "avatar", author == null ? "" : author.avatar,
                "is_follow", viewer != null && viewer.follows.contains(v.uid) ? 1 : 0,
                "is_click", viewer != null && viewer.liked.contains(v.id) ? 1 : 0,
                "review_status", 1);
    }

    private List<Video> publicVideos() {
        List<Video> list = videos.values().stream().filter(v -> v.video_type != 1).collect(Collectors.toList());
        list.sort(Comparator.comparingInt((Video v) -> v.id).reversed());
        return list;
    }

    private List<Object> videoPage(List<Video> all, JsonObject p, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Video v : page(all, p)) out.add(videoJson(v, viewer));
        return out;
    }

    private Object getVideoList(JsonObject p) {
        User viewer = optMe(p);
        List<Video> shown = page(publicVideos(), p);
        List<Object> out = new ArrayList<>();
        for (Video v : shown) {
            out.add(videoJson(v, viewer));
            // The recommend feed plays what it is given: it goes into the watch history.
            if (viewer != null) {
                viewer.history.remove((Integer) v.id);
                viewer.history.add(v.id);
            }
        }
        return out;
    }

    private Object getVideoDiscoveryList(JsonObject p) {
        User viewer = optMe(p);
        List<Video> list = publicVideos();
        Map<Integer, Long> likes = new HashMap<>();
        for (Video v : list) likes.put(v.id, users.values().stream().filter(o -> o.liked.contains(v.id)).count());
        list.sort(Comparator.comparingLong((Video v) -> likes.get(v.id)).reversed().thenComparing(v -> -v.id));
        return videoPage(list, p, viewer);
    }

    private Object followVideoLists(JsonObject p) {
        User u = me(p);
        return videoPage(publicVideos().stream().filter(v -> u.follows.contains(v.uid)).collect(Collectors.toList()), p, u);
    }

    private Object getVideoCityList(JsonObject p) {
        User viewer = optMe(p);
        int type = num(p, "type", 0);
        return videoPage(publicVideos().stream().filter(v -> v.city_type == type).collect(Collectors.toList()), p, viewer);
    }

    private Object getUserWorks(JsonObject p) {
        User viewer = optMe(p);
        User u = target(p, viewer);
        int type = num(p, "video_type", 2);
        // Private works (video_type 1) are shown to their owner only.
        if (type == 1 && viewer != u) return new ArrayList<>();
        List<Video> list = videos.values().stream().filter(v -> v.uid == u.uid && (type == 1 ? v.video_type == 1 : v.video_type != 1))
                .sorted(Comparator.comparingInt((Video v) -> v.id).reversed()).collect(Collectors.toList());
        return videoPage(list, p, viewer);
    }

    private List<Video> videosOf(List<Integer> ids, User viewer) {
        List<Video> list = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Video v = videos.get(ids.get(i));
            if (v != null && (v.video_type != 1 || (viewer != null && v.uid == viewer.uid))) list.add(v);
        }
        return list;
    }

    private Object getUserRelation(JsonObject p) {
        User viewer = optMe(p);
        User u = target(p, viewer);
        // type 1: collected, type 2: liked
        Set<Integer> ids = num(p, "type", 2) == 1 ? u.collected : u.liked;
        return videoPage(videosOf(new ArrayList<>(ids), viewer), p, viewer);
    }

    private Object getUserHistory(JsonObject p) {
        User u = me(p);
        return videoPage(videosOf(u.history, u), p, u);
    }

    private Object releaseVideo(JsonObject p) {
        User u = me(p);
        Video v = new Video();
        v.video_route = required(p, "video_route", "视频地址不能为空");
        v.title = required(p, "title", "标题不能为空");
        v.cover_img = str(p, "cover_img");
        v.id = videos.keySet().stream().max(Integer::compare).orElse(0) + 1;
        v.uid = u.uid;
        v.video_type = 2;
        v.add_time = now();
        videos.put(v.id, v);
        return "发布成功";
    }

    private Video video(JsonObject p) {
        Video v = videos.get(num(p, "vid", 0));
        if (v == null) throw fail("视频不存在");
        return v;
    }

    private Object videoLike(JsonObject p) {
        User u = me(p);
        Video v = video(p);
        if (u.liked.remove(v.id)) return "已取消点赞";
        u.liked.add(v.id);
        return "点赞成功";
    }

    private Object follow(JsonObject p) {
        User u = me(p);
        User to = users.get(num(p, "toid", 0));
        if (to == null) throw fail("用户不存在");
        if (to == u) throw fail("不能关注自己");
        if (u.follows.remove(to.uid)) return "已取消关注";
        u.follows.add(to.uid);
        return "关注成功";
    }

    private Object mayLikePeople(JsonObject p) {
        User me = optMe(p);
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (me != null && (u == me || me.follows.contains(u.uid))) continue;
            out.add(map("nickname", u.nickname, "uid", u.uid, "avatar", u.avatar, "is_follow", 0));
            if (out.size() == 10) break;
        }
        return out;
    }

    private Object getUserFollow(JsonObject p) {
        User me = me(p);
        boolean fans = num(p, "type", 1) == 2;
        List<User> list = new ArrayList<>();
        if (fans) {
            for (User u : users.values()) if (u.follows.contains(me.uid)) list.add(u);
        } else {
            for (int uid : me.follows) if (users.containsKey(uid)) list.add(users.get(uid));
        }
        List<Object> out = new ArrayList<>();
        for (User u : page(list, p)) {
            boolean mutual = fans ? me.follows.contains(u.uid) : u.follows.contains(me.uid);
            out.add(map("avatar", u.avatar, "name", u.nickname, "nickname", u.nickname, "uid", u.uid, "status", mutual ? 1 : 2));
        }
        return out;
    }

    // -- comments --

    private List<Comment> topComments(int vid) {
        List<Comment> list = comments.values().stream().filter(c -> c.vid == vid && c.pid == 0).collect(Collectors.toList());
        list.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
        return list;
    }

    private Map<String, Object> commentJson(Comment c, User viewer) {
        User author = users.get(c.uid);
        return map("add_time", c.add_time, "content", c.content, "id", c.id,
                "is_author", viewer != null && viewer.uid == c.uid ? 1 : 0, "like_number", c.likes.size(),
                "pid", c.pid, "uid", c.uid, "vid", c.vid,
                "nickname", author == null ? "" : author.nickname, "avatar", author == null ? "" : author.avatar,
                "is_like", viewer != null && c.likes.contains(viewer.uid) ? 1 : 0);
    }

    private Object getVideoComment(JsonObject p) {
        User viewer = optMe(p);
        Video v = video(p);
        List<Comment> top = topComments(v.id);
        List<Object> out = new ArrayList<>();
        for (Comment c : page(top, p)) {
            Map<String, Object> m = commentJson(c, viewer);
            List<Object> replies = new ArrayList<>();
            comments.values().stream().filter(r -> r.pid == c.id).sorted(Comparator.comparingInt((Comment r) -> r.id).reversed())
                    .forEach(r -> replies.add(commentJson(r, viewer)));
            m.put("reply", replies);
            m.put("comment_sum", top.size());
            out.add(m);
        }
        return out;
    }

    private Object createVideoComment(JsonObject p) {
        User u = me(p);
        Video v = video(p);
        String content = required(p, "content", "评论内容不能为空");
        int pid = num(p, "pid", 0);
        if (pid != 0) {
            Comment parent = comments.get(pid);
            if (parent == null || parent.vid != v.id) throw fail("评论不存在");
            // Replies hang under the top-level comment.
            pid = parent.pid != 0 ? parent.pid : parent.id;
        }
        Comment c = new Comment();
        c.id = comments.keySet().stream().max(Integer::compare).orElse(0) + 1;
        c.vid = v.id;
        c.uid = u.uid;
        c.pid = pid;
        c.content = content;
        c.add_time = now();
        c.likes = new LinkedHashSet<>();
        comments.put(c.id, c);
        Map<String, Object> m = commentJson(c, u);
        m.put("reply", new ArrayList<>());
        m.put("comment_sum", topComments(v.id).size());
        List<Object> out = new ArrayList<>();
        out.add(m);
        return out;
    }

    private Comment comment(JsonObject p) {
        Comment c = comments.get(num(p, "cid", 0));
        if (c == null) throw fail("评论不存在");
        return c;
    }

    private Object deleteComment(JsonObject p) {
        User u = me(p);
        Comment c = comment(p);
        if (c.uid != u.uid) throw fail("只能删除自己的评论");
        comments.values().removeIf(r -> r.id == c.id || r.pid == c.id);
        return "删除成功";
    }

    private Object commentLike(JsonObject p) {
        User u = me(p);
        Comment c = comment(p);
        if (c.likes.remove(u.uid)) return "已取消点赞";
        c.likes.add(u.uid);
        return "点赞成功";
    }

    // -- notices --

    private Object noticeList(JsonObject p) {
        optMe(p);
        List<Notice> list = new ArrayList<>(seed.notices);
        list.sort(Comparator.comparingInt((Notice n) -> n.sort).thenComparingInt(n -> n.id));
        List<Object> out = new ArrayList<>();
        for (Notice n : page(list, p)) {
            out.add(map("add_time", n.add_time, "id", n.id, "image", n.image, "intr", n.intr, "sort", n.sort, "title", n.title));
        }
        return out;
    }

    private Object noticeInfo(JsonObject p) {
        optMe(p);
        int id = num(p, "id", 0);
        for (Notice n : seed.notices) {
            if (n.id == id) return map("content", n.content);
        }
        throw fail("数据错误");
    }

    // -- real name and pay --

    private boolean cardUsed(String card, User except) {
        for (User u : users.values()) {
            if (u != except && u.is_auth == 1 && card.equalsIgnoreCase(u.id_card)) return true;
        }
        return false;
    }

    private Object userIsAuth(JsonObject p) {
        User u = me(p);
        String card = str(p, "id_card");
        return map("is_auth", u.is_auth, "money", seed.fee, "is_pay", u.paid ? 1 : 0,
                "id_card_had_auth", card != null && !card.isEmpty() && cardUsed(card, null) ? 1 : 0);
    }

    private Object initFaceVerify(JsonObject p) {
        User u = me(p);
        if (!u.paid) throw fail("请先支付认证费用");
        required(p, "CertName", "名字不能为空");
        String card = required(p, "CertNo", "身份证号码不能为空");
        if (cardUsed(card, u)) throw fail("该身份证已认证");
        String certifyId = randomHex(16);
        certifyIds.values().removeIf(uid -> uid == u.uid);
        certifyIds.put(certifyId, u.uid);
        return map("CertifyId", certifyId);
    }

    private Object idCardAuth(JsonObject p) {
        User u = me(p);
        if (!u.paid) throw fail("请先支付认证费用");
        if (!certifyIds.containsValue(u.uid)) throw fail("请先完成人脸认证");
        String name = required(p, "realname", "名字不能为空");
        String card = required(p, "auth_card_no", "身份证号码不能为空");
        if (cardUsed(card, u)) throw fail("该身份证已认证");
        certifyIds.values().removeIf(uid -> uid == u.uid);
        u.is_auth = 1;
        u.full_name = name;
        u.id_card = card;
        return "认证成功";
    }

    private Object modifyRealNames(JsonObject p) {
        User u = byMobile(p);
        if (u.is_auth != 1 || u.id_card == null || u.id_card.length() < 10) throw fail("用户未实名认证");
        // The member's zodiac sign follows from the birth year in the ID card.
        int year = Integer.parseInt(u.id_card.length() == 18 ? u.id_card.substring(6, 10) : "19" + u.id_card.substring(6, 8));
        return "鼠牛虎兔龙蛇马羊猴鸡狗猪".substring(Math.floorMod(year - 4, 12), Math.floorMod(year - 4, 12) + 1);
    }

    private Object wechatPay(JsonObject p) {
        User u = me(p);
        if (u.paid) throw fail("已支付，无需重复支付");
        Map<String, String> req = new TreeMap<>();
        req.put("appid", seed.wechat_appid);
        req.put("partnerid", seed.wechat_partnerid);
        req.put("prepayid", "wx" + randomHex(12));
        req.put("noncestr", randomHex(8));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        String toSign = req.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        req.put("sign", md5(toSign + "&key=" + privateKey.hashCode()));
        return req;
    }

    private Object alipay(JsonObject p) {
        User u = me(p);
        if (u.paid) throw fail("已支付，无需重复支付");
        String tradeNo = "ali" + randomHex(10);
        String order = "app_id=" + seed.alipay_appid + "&out_trade_no=" + tradeNo
                + "&total_amount=" + String.format("%.2f", seed.fee) + "&subject=实名认证&timestamp=" + now();
        return order + "&sign=" + md5(order + privateKey.hashCode());
    }

    // -- tasks --

    private Set<String> finishedToday(User u) {
        String today = LocalDate.now().toString();
        Set<String> set = finishedTasks.computeIfAbsent(u.uid, k -> new LinkedHashSet<>());
        set.removeIf(k -> !k.startsWith(today + "#"));
        return set;
    }

    private List<Object> taskRows(User u) {
        Set<String> done = finishedToday(u);
        List<Object> rows = new ArrayList<>();
        for (Task t : seed.tasks) {
            rows.add(map("ab_type", t.ab_type, "ad", t.ad, "integral", String.valueOf(t.integral), "name", t.name,
                    "finsh", done.contains(LocalDate.now() + "#" + t.ad) ? 1 : 0));
        }
        return rows;
    }

    private Object taskList(JsonObject p) {
        return taskRows(byMobile(p));
    }

    private Object taskSummary(JsonObject p) {
        User u = me(p);
        Set<LocalDate> days = signDays.computeIfAbsent(u.uid, k -> new LinkedHashSet<>());
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        List<Object> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) week.add(map("type", days.contains(monday.plusDays(i)) ? 1 : 0));
        long month = days.stream().filter(d -> d.getYear() == today.getYear() && d.getMonth() == today.getMonth()).count();
        return map("week_list", week, "ad_list", taskRows(u), "integral", u.points, "total", (int) month);
    }

    private Object newFish(JsonObject p) {
        User u = byMobile(p);
        // "-2" not yet claimable (real name first), "-1" claimable, "1" claimed
        return map("status", u.newfishClaimed ? "1" : u.is_auth == 1 ? "-1" : "-2");
    }

    private Object claimNewFish(JsonObject p) {
        User u = byMobile(p);
        if (u.newfishClaimed) throw fail("任务已领取过");
        if (u.is_auth != 1) throw fail("请先完成实名认证");
        u.newfishClaimed = true;
        u.points += seed.newfish_points;
        return "任务已领取";
    }

    private Object isTask(JsonObject p) {
        User u = me(p);
        if (u.is_auth != 1) throw fail("请先完成实名认证");
        if (finishedToday(u).size() >= seed.tasks.size()) throw fail("今日任务已全部完成");
        return "可以做任务";
    }

    private Object taskReceive(JsonObject p) {
        User u = byMobile(p);
        int ad = num(p, "id", 0);
        Task task = null;
        for (Task t : seed.tasks) if (t.ad == ad) task = t;
        if (task == null) throw fail("任务不存在");
        Set<String> done = finishedToday(u);
        if (!done.add(LocalDate.now() + "#" + ad)) throw fail("请稍后点击");
        u.points += task.integral;
        signDays.computeIfAbsent(u.uid, k -> new LinkedHashSet<>()).add(LocalDate.now());
        return "获得" + task.integral + "积分";
    }

    // -- upload and version --

    private Object uploadSign(JsonObject p) {
        User u = me(p);
        String sign = randomHex(20);
        uploadSigns.put(sign, u.uid);
        return sign;
    }

    private Object appVersion(JsonObject p) {
        Version v = seed.app_version;
        return map("createdTime", v.createdTime, "downloadUrl", baseUrl + "/files/" + v.file,
                "timestamp", (int) (System.currentTimeMillis() / 1000), "type", v.type, "updateType", v.updateType,
                "updatedTime", v.updatedTime, "versionCode", v.versionCode, "versionInfo", v.versionInfo,
                "versionName", v.versionName);
    }
}
