/*
 * Stands in for the app backend's logic behind client.php?m=client&os=1&c=<c>&a=<a> (see AppServer):
 * users and sign-in, posts ("cards"), floors, sub-replies, attachments, favourites, notices,
 * profiles and counters, the question lists (questions.json beside this file), the chat-room list
 * and online state (read from the IM stand-in, com.tencent.imsdk.ImServer) and the update check.
 * All in memory; a user is identified by the uid the app sends, its token is not checked.
 */
package com.my.true8.server;

import com.google.gson.Gson;
import com.tencent.imsdk.ImServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class Api {

    /** An app-level error: answered as error_code / error_msg. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final int EMPTY = 1, NOT_LOGGED_IN = 2, WRONG_PASSWORD = 3, DUPLICATE = 4, NOT_FOUND = 5;
    /** Post types by index, as the community tabs name them; 0 is "latest" (all types). */
    private static final String[] TYPE_NAMES = { "最新", "真心话", "大冒险", "无节操" };
    private static final int PREVIEW_REPLIES = 3, REPLY_PAGE = 5;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());
    private static final SecureRandom RANDOM = new SecureRandom();

    static class User {
        String uid, username, password = "", uhash, usersig, openid, wxcode;
        String gender = "0", avatar = "", profile = "";
        long lastvisit;
        int praised, despised, escaped, popularity;
    }

    static class Post {
        String tid, pid, content;
        List<String> attaches;
        User author;
        long time;
        final List<Post> subs = new ArrayList<>();
    }

    static class Topic extends Post {
        int type;
        String subject;
        long lastpost;
        int replies;
        final List<Post> floors = new ArrayList<>();
    }

    static class Notice {
        String to, type, tid, rpid, threadTitle, postTitle;
        final LinkedList<User> from = new LinkedList<>();
        boolean unread;
    }

    static class Questions {
        String version, onlineVersion;
        List<Map<String, String>> questions, onlineQuestions;
    }

    private final AppServer server;
    private final Questions questions;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Topic> topics = new ArrayList<>();
    private final Map<String, Post> replies = new HashMap<>();
    private final Map<String, String> attachments = new HashMap<>();
    private final Map<String, LinkedList<Topic>> favourites = new HashMap<>();
    private final LinkedList<Notice> notices = new LinkedList<>();
    /** Kept across restarts of this in-memory backend: the IM service outlives it, and uids are never reused. */
    private static int lastUid = 10000;
    private int lastTid, lastPid, lastAid, lastAvatar;

    Api(AppServer server) {
        this.server = server;
        File file = new File(System.getProperty("basedir", System.getProperty("user.dir")),
                "stubs/server/com/my/true8/server/questions.json");
        try {
            questions = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    Questions.class);
        } catch (IOException e) {
            throw new IllegalStateException("no question lists at " + file, e);
        }
    }

    synchronized Map<String, Object> call(String c, String a, AppServer.Request r) {
        switch (c + "/" + a) {
            case "user/doreg": return doreg(r);
            case "user/dologin": return dologin(r);
            case "user/qqlogin": return thirdLogin(need(r, "openid", "openid"), true);
            case "user/wechatlogin": return thirdLogin(need(r, "code", "code"), false);
            case "user/getmsg": return getmsg(r);
            case "user/getulist": return getulist(r);
            case "user/getRecommedUser": return recommend(r);
            case "my/run": return myRun(r);
            case "my/username": return myUsername(r);
            case "my/gender": return myGender(r);
            case "my/profile": return myProfile(r);
            case "my/avatar": return myAvatar(r);
            case "my/password": return myPassword(r);
            case "u/run": return uRun(r);
            case "u/addOnenum": return addOnenum(r);
            case "list/latest": return page(topicsWhere(0, null), r);
            case "list/run": return page(topicsWhere(r.getInt("type", 0), null), r);
            case "read/run": return read(r);
            case "read/replylist": return replylist(r);
            case "post/attach": return attach(r);
            case "post/doadd": return doadd(r);
            case "post/doreply": return doreply(r);
            case "like/dolike": return dolike(r);
            case "like/run": return page(favouritesOf(me(r)), r);
            case "mypost/run": return page(topicsWhere(0, me(r)), r);
            case "upost/run": return page(topicsWhere(0, user(r.get("spaceuid"))), r);
            case "search/run": return search(r);
            case "notice/run": return noticeRun(r);
            case "notice/unreads": return unreads(r);
            case "game/version": return value("version", questions.version);
            case "game/db": return value("data", questions.questions);
            case "game/onlineVersion": return value("version", questions.onlineVersion);
            case "game/onlineDb": return value("data", questions.onlineQuestions);
            case "TIChatroom/getAll": return chatrooms();
            case "TIChatroom/isOnline": return isOnline(r);
            case "update/check": return value("data", AppServer.newestVersion());
            default: throw new Failure(NOT_FOUND, "未知接口: " + c + "/" + a);
        }
    }

    static Map<String, Object> ok() {
        return error(0, "");
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("error_msg", msg);
        return m;
    }

    private static Map<String, Object> value(String key, Object value) {
        Map<String, Object> m = ok();
        m.put(key, value);
        return m;
    }

    private static String need(AppServer.Request r, String key, String what) {
        String v = r.get(key);
        if (v.trim().isEmpty()) {
            throw new Failure(EMPTY, what + "不能为空");
        }
        return v;
    }

    private User me(AppServer.Request r) {
        User u = users.get(r.get("uid"));
        if (u == null) {
            throw new Failure(NOT_LOGGED_IN, "请先登录");
        }
        return u;
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new Failure(NOT_FOUND, "用户不存在");
        }
        return u;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users and sign-in

    private User newUser(String username) {
        User u = new User();
        u.uid = String.valueOf(++lastUid);
        u.username = username != null ? username : "用户" + u.uid;
        u.uhash = randomHex(8);
        u.usersig = "sig_" + randomHex(16);
        users.put(u.uid, u);
        return u;
    }

    /** What the app keeps as "password" for auto-login: a hash, never the plain password. */
    private static String passwordHash(User u) {
        return u.password.isEmpty() ? "" : md5(u.uid + ":" + u.password);
    }

    private Map<String, Object> signedIn(User u, boolean isNew) {
        u.lastvisit = System.currentTimeMillis();
        Map<String, Object> info = detail(u, false);
        info.put("password", passwordHash(u));
        info.put("usersig", u.usersig);
        info.put("isnew", isNew ? "1" : "0");
        Map<String, Object> m = ok();
        m.put("uhash", u.uhash);
        m.put("uinfo", info);
        return m;
    }

    private Map<String, Object> doreg(AppServer.Request r) {
        String name = need(r, "username", "用户名");
        String password = need(r, "password", "密码");
        if (byName(name) != null) {
            throw new Failure(DUPLICATE, "用户名已存在");
        }
        User u = newUser(name);
        u.password = password;
        return signedIn(u, true);
    }

    /** Accepts the plain password, and the hash handed out in uinfo.password (auto-login). */
    private Map<String, Object> dologin(AppServer.Request r) {
        String name = need(r, "user", "用户名");
        String pwd = need(r, "pwd", "密码");
        User u = byName(name);
        if (u == null || u.password.isEmpty() || !(pwd.equals(u.password) || pwd.equals(passwordHash(u)))) {
            throw new Failure(WRONG_PASSWORD, "用户名或密码错误");
        }
        return signedIn(u, false);
    }

    /** QQ (by openid) or WeChat (by code): finds the user or creates one. */
    private Map<String, Object> thirdLogin(String id, boolean qq) {
        for (User u : users.values()) {
            if (id.equals(qq ? u.openid : u.wxcode)) {
                return signedIn(u, false);
            }
        }
        User u = newUser(null);
        u.username = (qq ? "QQ用户" : "微信用户") + u.uid;
        if (qq) {
            u.openid = id;
        } else {
            u.wxcode = id;
        }
        return signedIn(u, true);
    }

    private Map<String, Object> getmsg(AppServer.Request r) {
        return value("uinfo", detail(user(r.get("uid")), false));
    }

    private Map<String, Object> getulist(AppServer.Request r) {
        List<Object> list = new ArrayList<>();
        for (String uid : r.get("uids").split(",")) {
            User u = users.get(uid.trim());
            if (u != null) {
                list.add(base(u));
            }
        }
        return value("uinfos", list);
    }

    /** Users of the asked gender (0 man, 1 woman), newest first. */
    private Map<String, Object> recommend(AppServer.Request r) {
        String gender = r.get("gender");
        List<Object> list = new ArrayList<>();
        List<User> all = new ArrayList<>(users.values());
        Collections.reverse(all);
        for (User u : all) {
            if (gender.isEmpty() || u.gender.equals(gender)) {
                list.add(detail(u, false));
            }
        }
        return value("data", list);
    }

    // ---------------------------------------------------------------- own profile

    private Map<String, Object> myRun(AppServer.Request r) {
        return value("data", detail(me(r), true));
    }

    private Map<String, Object> myUsername(AppServer.Request r) {
        User u = me(r);
        String name = need(r, "username", "昵称");
        User other = byName(name);
        if (other != null && other != u) {
            throw new Failure(DUPLICATE, "昵称已被使用");
        }
        u.username = name;
        return ok();
    }

    private Map<String, Object> myGender(AppServer.Request r) {
        User u = me(r);
        String gender = r.get("gender");
        if (!gender.equals("0") && !gender.equals("1")) {
            throw new Failure(EMPTY, "请选择性别");
        }
        u.gender = gender;
        return ok();
    }

    private Map<String, Object> myProfile(AppServer.Request r) {
        me(r).profile = r.get("profile");
        return ok();
    }

    /** Checks the old password, sets the new one; answers like dologin (uinfo.password for auto-login). */
    private Map<String, Object> myPassword(AppServer.Request r) {
        User u = me(r);
        String old = need(r, "oldpwd", "原密码");
        String pwd = need(r, "pwd", "新密码");
        if (!old.equals(u.password)) {
            throw new Failure(WRONG_PASSWORD, "原密码错误");
        }
        u.password = pwd;
        return signedIn(u, false);
    }

    private Map<String, Object> myAvatar(AppServer.Request r) {
        User u = me(r);
        if (r.uploads.isEmpty()) {
            throw new Failure(EMPTY, "头像不能为空");
        }
        u.avatar = server.store("avatar", u.uid + "_" + (++lastAvatar), r.uploads.get(0));
        return value("avatar", u.avatar);
    }

    // ---------------------------------------------------------------- public profile and counters

    private Map<String, Object> uRun(AppServer.Request r) {
        User u = user(r.get("spaceuid"));
        if (!u.uid.equals(r.get("uid"))) {
            u.popularity++;
        }
        List<Topic> own = topicsWhere(0, u);
        int posts = own.size();
        for (Post p : replies.values()) {
            posts += p.author == u ? 1 : 0;
        }
        Map<String, Object> info = detail(u, true);
        info.put("lastvisit", u.lastvisit == 0 ? "" : TIME.format(Instant.ofEpochMilli(u.lastvisit)));
        info.put("postnum", String.valueOf(own.size()));
        info.put("popularity", String.valueOf(u.popularity));
        info.put("userlv", String.valueOf(1 + posts / 10));
        info.put("praisednum", String.valueOf(u.praised));
        info.put("despisenum", String.valueOf(u.despised));
        info.put("escapenum", String.valueOf(u.escaped));
        Map<String, Object> m = page(own, r);
        m.put("threads", m.remove("data"));
        m.put("info", info);
        return m;
    }

    /** typeid 0: praised, 1: despised, 2: escaped (raised by the game room). */
    private Map<String, Object> addOnenum(AppServer.Request r) {
        me(r);
        User u = user(r.get("spaceuid"));
        switch (r.get("typeid")) {
            case "0": u.praised++; break;
            case "1": u.despised++; break;
            case "2": u.escaped++; break;
            default: throw new Failure(EMPTY, "类型不正确");
        }
        return ok();
    }

    // ---------------------------------------------------------------- posts

    /** Topics of a type (0: all) and/or an author (null: anyone), newest first. */
    private List<Topic> topicsWhere(int type, User author) {
        List<Topic> list = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            Topic t = topics.get(i);
            if ((type == 0 || t.type == type) && (author == null || t.author == author)) {
                list.add(t);
            }
        }
        return list;
    }

    private List<Topic> favouritesOf(User u) {
        return favourites.computeIfAbsent(u.uid, k -> new LinkedList<>());
    }

    private Topic topic(String tid) {
        for (Topic t : topics) {
            if (t.tid.equals(tid)) {
                return t;
            }
        }
        throw new Failure(NOT_FOUND, "帖子不存在");
    }

    private static Post floor(Topic t, String pid) {
        for (Post p : t.floors) {
            if (p.pid.equals(pid)) {
                return p;
            }
        }
        throw new Failure(NOT_FOUND, "回复不存在");
    }

    /** Start and end of a page (1-based, perpage default 10) in a list of size items. */
    private static int[] range(int size, AppServer.Request r, int defPerpage) {
        int perpage = r.getInt("perpage", defPerpage);
        perpage = perpage > 0 ? perpage : defPerpage;
        int page = Math.max(1, r.getInt("page", 1));
        int from = (int) Math.min(size, (long) (page - 1) * perpage);
        return new int[] { from, Math.min(size, from + perpage) };
    }

    /** A page of topics as CardBrief under "data", with nextpage 1 while more follow. */
    private Map<String, Object> page(List<Topic> list, AppServer.Request r) {
        int[] range = range(list.size(), r, 10);
        List<Object> data = new ArrayList<>();
        for (Topic t : list.subList(range[0], range[1])) {
            data.add(brief(t));
        }
        Map<String, Object> m = value("data", data);
        m.put("nextpage", range[1] < list.size() ? 1 : 0);
        return m;
    }

    private Map<String, Object> search(AppServer.Request r) {
        String words = need(r, "keywords", "关键字").toLowerCase();
        List<Topic> found = new ArrayList<>();
        for (Topic t : topicsWhere(0, null)) {
            if (t.subject.toLowerCase().contains(words) || t.content.toLowerCase().contains(words)) {
                found.add(t);
            }
        }
        return page(found, r);
    }

    /** Page 1 starts with the topic itself; then its floors, oldest first, each with a preview of its sub-replies. */
    private Map<String, Object> read(AppServer.Request r) {
        Topic t = topic(r.get("tid"));
        int[] range = range(t.floors.size(), r, 10);
        List<Object> reads = new ArrayList<>();
        if (r.getInt("page", 1) <= 1) {
            Map<String, Object> topic = brief(t);
            topic.put("content", t.content);
            topic.put("replylist", new ArrayList<>());
            reads.add(topic);
        }
        for (Post p : t.floors.subList(range[0], range[1])) {
            Map<String, Object> floor = base(p);
            List<Object> preview = new ArrayList<>();
            for (Post sub : p.subs.subList(0, Math.min(PREVIEW_REPLIES, p.subs.size()))) {
                preview.add(base(sub));
            }
            floor.put("replylist", preview);
            reads.add(floor);
        }
        Map<String, Object> m = value("reads", reads);
        m.put("total", String.valueOf(t.floors.size()));
        m.put("nextpage", range[1] < t.floors.size() ? 1 : 0);
        m.put("replies", t.replies);
        m.put("forum", forum(t));
        return m;
    }

    /** A floor and a page of its sub-replies, oldest first. */
    private Map<String, Object> replylist(AppServer.Request r) {
        Topic t = topic(r.get("tid"));
        Post floor = floor(t, r.get("pid"));
        int[] range = range(floor.subs.size(), r, REPLY_PAGE);
        List<Object> list = new ArrayList<>();
        for (Post sub : floor.subs.subList(range[0], range[1])) {
            list.add(base(sub));
        }
        Map<String, Object> m = value("reply", base(floor));
        m.put("replydb", list);
        m.put("nextpage", range[1] < floor.subs.size() ? 1 : 0);
        m.put("total", String.valueOf(floor.subs.size()));
        m.put("thread", forum(t));
        return m;
    }

    private Map<String, Object> attach(AppServer.Request r) {
        User u = me(r);
        if (r.uploads.isEmpty()) {
            throw new Failure(EMPTY, "图片不能为空");
        }
        List<Object> data = new ArrayList<>();
        for (AppServer.StoredFile f : r.uploads) {
            String aid = String.valueOf(++lastAid);
            attachments.put(aid, server.store("attach", aid, f));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("aid", aid);
            info.put("url", attachments.get(aid));
            data.add(info);
        }
        return value("data", data);
    }

    /** URLs of the attachments named by flashatt[<aid>] keys, in the order sent. */
    private List<String> attachesOf(AppServer.Request r) {
        List<String> urls = new ArrayList<>();
        for (String key : r.params.keySet()) {
            if (key.startsWith("flashatt[") && key.endsWith("]")) {
                String url = attachments.get(key.substring(9, key.length() - 1));
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    private Map<String, Object> doadd(AppServer.Request r) {
        User u = me(r);
        String title = need(r, "atc_title", "标题");
        String content = need(r, "atc_content", "内容");
        int type = -1;
        for (int i = 1; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(r.get("topictype")) || String.valueOf(i).equals(r.get("topictype"))) {
                type = i;
            }
        }
        if (type < 0) {
            throw new Failure(EMPTY, "请选择类型");
        }
        Topic t = new Topic();
        t.tid = String.valueOf(++lastTid);
        t.pid = String.valueOf(++lastPid);
        t.type = type;
        t.subject = title;
        t.content = content;
        t.attaches = attachesOf(r);
        t.author = u;
        t.time = t.lastpost = System.currentTimeMillis();
        topics.add(t);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tid", t.tid);
        data.put("pid", t.pid);
        return value("data", data);
    }

    /** A new floor of topic tid, or with pid a reply inside that floor; the author replied to gets a notice. */
    private Map<String, Object> doreply(AppServer.Request r) {
        User u = me(r);
        Topic t = topic(r.get("tid"));
        Post p = new Post();
        p.content = r.get("atc_content");
        p.attaches = attachesOf(r);
        if (p.content.trim().isEmpty() && p.attaches.isEmpty()) {
            throw new Failure(EMPTY, "回复内容不能为空");
        }
        Post floor = r.get("pid").isEmpty() ? null : floor(t, r.get("pid"));
        p.tid = t.tid;
        p.pid = String.valueOf(++lastPid);
        p.author = u;
        p.time = t.lastpost = System.currentTimeMillis();
        replies.put(p.pid, p);
        t.replies++;
        if (floor == null) {
            t.floors.add(p);
            notice(t.author, "threadreply", t, t.pid, t.content, u);
        } else {
            floor.subs.add(p);
            notice(floor.author, "postreply", t, floor.pid, floor.content, u);
        }
        return value("data", base(p));
    }

    private Map<String, Object> dolike(AppServer.Request r) {
        User u = me(r);
        Topic t = topic(r.get("fromid"));
        List<Topic> favs = favouritesOf(u);
        if (favs.contains(t)) {
            throw new Failure(DUPLICATE, "已经收藏过了");
        }
        favs.add(0, t);
        return ok();
    }

    // ---------------------------------------------------------------- notices

    /** One notice per replied-to post: new repliers join it (latest first) and make it unread again. */
    private void notice(User to, String type, Topic t, String rpid, String postTitle, User from) {
        if (to == from) {
            return;
        }
        Notice n = null;
        for (Notice each : notices) {
            if (each.to.equals(to.uid) && each.type.equals(type) && each.rpid.equals(rpid)) {
                n = each;
            }
        }
        if (n == null) {
            n = new Notice();
            n.to = to.uid;
            n.type = type;
            n.tid = t.tid;
            n.rpid = rpid;
        }
        notices.remove(n);
        notices.addFirst(n);
        n.threadTitle = t.subject;
        n.postTitle = postTitle;
        n.from.remove(from);
        n.from.addFirst(from);
        n.unread = true;
    }

    /** The user's notices, latest first; those sent are marked read. */
    private Map<String, Object> noticeRun(AppServer.Request r) {
        User u = me(r);
        List<Notice> mine = new ArrayList<>();
        for (Notice n : notices) {
            if (n.to.equals(u.uid)) {
                mine.add(n);
            }
        }
        int[] range = range(mine.size(), r, 10);
        List<Object> data = new ArrayList<>();
        for (Notice n : mine.subList(range[0], range[1])) {
            n.unread = false;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", n.type);
            m.put("thread_id", n.tid);
            m.put("rpid", n.rpid);
            m.put("thread_title", n.threadTitle);
            m.put("post_title", n.postTitle);
            List<Object> from = new ArrayList<>();
            for (User f : n.from) {
                from.add(base(f));
            }
            m.put("reply_user", from);
            data.add(m);
        }
        Map<String, Object> m = value("data", data);
        m.put("nextpage", range[1] < mine.size() ? 1 : 0);
        return m;
    }

    /** nums is sent on errors too: its caller reads it without checking error_code. */
    private Map<String, Object> unreads(AppServer.Request r) {
        User u = users.get(r.get("uid"));
        int count = 0;
        for (Notice n : notices) {
            count += u != null && n.unread && n.to.equals(u.uid) ? 1 : 0;
        }
        Map<String, Object> m = u == null ? error(NOT_LOGGED_IN, "请先登录") : ok();
        m.put("nums", String.valueOf(count));
        return m;
    }

    // ---------------------------------------------------------------- chat rooms (from the IM stand-in)

    private Map<String, Object> chatrooms() {
        List<Object> rooms = new ArrayList<>();
        for (String id : ImServer.groupIds()) {
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("id", id);
            room.put("owner", ImServer.groupOwner(id));
            room.put("name", ImServer.groupName(id));
            room.put("affiliations_count", ImServer.groupMemberCount(id));
            rooms.add(room);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("GroupInfo", rooms);
        return value("data", data);
    }

    /**
     * State of one IM identifier. The app reads this reply two ways (with and without "data"), so
     * the IM-style status goes both at the top and under data.
     */
    private Map<String, Object> isOnline(AppServer.Request r) {
        String id = need(r, "username", "用户名");
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("To_Account", id);
        state.put("State", ImServer.isLoggedIn(id) ? "Online" : "Offline");
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("ActionStatus", "OK");
        status.put("ErrorCode", 0);
        status.put("ErrorInfo", "");
        status.put("QueryResult", Collections.singletonList(state));
        Map<String, Object> m = ok();
        m.putAll(status);
        m.put("data", status);
        return m;
    }

    // ---------------------------------------------------------------- JSON shapes

    /** UserBaseInfo. */
    private static Map<String, Object> base(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("username", u.username);
        m.put("avatar", u.avatar);
        return m;
    }

    /** UserDetailInfo; gender as text ("男"/"女") where the app shows it, otherwise the code "0"/"1". */
    private static Map<String, Object> detail(User u, boolean genderText) {
        Map<String, Object> m = base(u);
        m.put("gender", genderText ? (u.gender.equals("1") ? "女" : "男") : u.gender);
        m.put("profile", u.profile);
        return m;
    }

    private static void author(Map<String, Object> m, Post p) {
        m.put("created_userid", p.author.uid);
        m.put("created_username", p.author.username);
        m.put("created_useravatar", p.author.avatar);
        m.put("created_usergender", p.author.gender);
        m.put("created_time", TIME.format(Instant.ofEpochMilli(p.time)));
    }

    /** CardBase: a floor or a sub-reply. */
    private static Map<String, Object> base(Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", p.tid);
        m.put("pid", p.pid);
        m.put("content", p.content);
        m.put("attaches", p.attaches);
        author(m, p);
        return m;
    }

    /** CardBrief: a topic in a list. */
    private static Map<String, Object> brief(Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", t.tid);
        m.put("pid", t.pid);
        m.put("subject", t.subject);
        m.put("abstract", t.content.length() > 100 ? t.content.substring(0, 100) + "…" : t.content);
        m.put("attaches", t.attaches);
        author(m, t);
        m.put("digest", "0");
        m.put("replies", String.valueOf(t.replies));
        m.put("lastpost_time", TIME.format(Instant.ofEpochMilli(t.lastpost)));
        m.put("topped", "0");
        return m;
    }

    private static Map<String, Object> forum(Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topic_type_name", TYPE_NAMES[t.type]);
        return m;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
