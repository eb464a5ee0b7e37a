// Stands in for the Tencent IM service itself (its servers and each client's local message store): the state
// behind the com.tencent.imsdk stand-ins, all in this process. Several users may log in here in turn; the last
// to log in is the current user, and what reaches any other user waits in their inbox until their next login.
// Callbacks and listeners run on the main thread. The backend replacement reads groups and sessions from here.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Everything here lives in static memory, so users, friendships, groups, messages and drafts are
 * gone when the process ends. The service instead keeps them on its servers.
 */
public final class ImServer {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_PARAM = 6017;
    public static final int ERR_NOT_ALLOWED = 10007;
    public static final int ERR_OWNER_QUIT = 10009;
    public static final int ERR_NO_GROUP = 10010;
    public static final int ERR_ALREADY_MEMBER = 10013;
    public static final int ERR_GROUP_FULL = 10014;
    public static final int ERR_BAD_WORDING = 80001;

    private static final class User {
        TIMFriendAllowType allowType = TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY;
        final Set<String> friends = new LinkedHashSet<>();
        final Map<String, String> requests = new LinkedHashMap<>(); // waiting for this user's answer: from -> wording
        final Map<String, Conv> convs = new LinkedHashMap<>();
        final List<Consumer<TIMEventListener>> inbox = new ArrayList<>();
    }

    private static final class Conv {
        final TIMConversation conversation;
        final List<TIMMessage> messages = new ArrayList<>();
        long unread;
        TIMMessageDraft draft;
        boolean listed = true;

        Conv(TIMConversation conversation) {
            this.conversation = conversation;
        }
    }

    private static final class Group {
        final String owner;
        final String name;
        final String introduction;
        final long maxMembers;
        final List<String> members = new ArrayList<>(); // the owner first, then in joining order

        Group(String owner, String name, String introduction, long maxMembers) {
            this.owner = owner;
            this.name = name;
            this.introduction = introduction;
            this.maxMembers = maxMembers;
        }
    }

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>(); // live sessions: IM id -> userSig
    private static final Map<Long, List<TIMMessage>> copies = new HashMap<>(); // every user's copy of a message
    private static String current = "";
    private static long lastMessageId;
    private static int lastGroupId;

    private ImServer() {
    }

    // ---- what the backend replacement reads

    /** All existing groups, in creation order. */
    public static synchronized List<String> groupIds() {
        return new ArrayList<>(groups.keySet());
    }

    public static synchronized String groupName(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.name;
    }

    public static synchronized String groupIntroduction(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.introduction;
    }

    /** The owner's IM id. */
    public static synchronized String groupOwner(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.owner;
    }

    public static synchronized int groupMemberCount(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? 0 : g.members.size();
    }

    /** Whether the user has a live session: logged in here and not logged out (whoever is current now). */
    public static synchronized boolean isLoggedIn(String identifier) {
        return sessions.containsKey(identifier);
    }

    // ---- sessions

    static synchronized String loginUser() {
        return current;
    }

    static synchronized void processStarted() {
        sessions.remove(current);
        current = "";
    }

    /**
     * Another device logs in as id: the session moves there, and this client, if it is logged in as id, is logged
     * out and told (force offline).
     */
    public static synchronized void loginElsewhere(String id, String userSig) {
        sessions.put(id, userSig);
        TIMUserStatusListener status = TIMManager.getInstance().statusListener;
        if (id.equals(current)) {
            current = "";
            if (status != null) post(status::onForceOffline);
        }
    }

    /** A login of the current user's id with another userSig comes from another client: this one is told. */
    static synchronized void login(String id, String userSig, TIMCallBack cb) {
        // Any non-empty userSig is accepted here. The service checks a userSig before it lets the
        // user in.
        if (isEmpty(id) || isEmpty(userSig)) {
            err(cb, ERR_PARAM);
            return;
        }
        String held = sessions.put(id, userSig);
        TIMUserStatusListener status = TIMManager.getInstance().statusListener;
        if (id.equals(current) && held != null && !held.equals(userSig) && status != null) {
            post(status::onForceOffline);
        }
        current = id;
        ok(cb);
        User u = user(id);
        for (Consumer<TIMEventListener> event : u.inbox) {
            post(() -> dispatch(id, event));
        }
        u.inbox.clear();
    }

    static synchronized void logout(TIMCallBack cb) {
        if (current.isEmpty()) {
            err(cb, ERR_NOT_LOGGED_IN);
            return;
        }
        sessions.remove(current);
        current = "";
        ok(cb);
    }

    // ---- messages (always of the current user)

    /**
     * Sends msg from the current user to a C2C peer or to the other members of a group. The sender keeps msg
     * itself; each receiver gets a copy through their listeners. Online messages are neither stored nor kept
     * for users without a live session.
     */
    public static synchronized void send(TIMConversationType type, String peer, TIMMessage msg, boolean online,
                                         TIMValueCallBack<TIMMessage> cb) {
        String me = current;
        List<String> to = new ArrayList<>();
        int code = me.isEmpty() ? ERR_NOT_LOGGED_IN : msg.getElementCount() == 0 || isEmpty(peer) ? ERR_PARAM : 0;
        if (code == 0 && type == TIMConversationType.Group) {
            Group g = groups.get(peer);
            code = g == null ? ERR_NO_GROUP : !g.members.contains(me) ? ERR_NOT_ALLOWED : 0;
            if (code == 0) to.addAll(g.members);
        } else {
            to.add(peer);
        }
        if (code != 0) {
            msg.status = TIMMessageStatus.SendFail;
            refuse(cb, code);
            return;
        }
        to.remove(me);
        msg.sender = me;
        // The send time comes from this device's clock, not from a server.
        msg.time = System.currentTimeMillis() / 1000;
        msg.status = TIMMessageStatus.SendSucc;
        if (msg.uniqueId == 0) msg.uniqueId = ++lastMessageId;
        List<TIMMessage> all = new ArrayList<>();
        if (!online) {
            store(me, type, peer, msg, false);
            all.add(msg);
        }
        for (String receiver : to) {
            if (online && !sessions.containsKey(receiver)) continue;
            String theirPeer = type == TIMConversationType.Group ? peer : me;
            TIMMessage copy = new TIMMessage(msg, conv(receiver, type, theirPeer).conversation);
            if (!online) {
                store(receiver, type, theirPeer, copy, true);
                all.add(copy);
            }
            deliver(receiver, l -> l.onNewMessages(Collections.singletonList(copy)));
        }
        if (!online) copies.put(msg.uniqueId, all);
        give(cb, msg);
    }

    /** Stores msg in the current user's conversation without sending it. */
    public static synchronized void saveLocal(TIMConversationType type, String peer, TIMMessage msg, String sender) {
        if (current.isEmpty()) return;
        msg.sender = sender == null ? "" : sender;
        msg.status = TIMMessageStatus.SendSucc;
        if (msg.uniqueId == 0) msg.uniqueId = ++lastMessageId;
        store(current, type, peer, msg, false);
    }

    /** Up to count messages older than last (all when last is null), newest first. */
    public static synchronized List<TIMMessage> history(TIMConversationType type, String peer, TIMMessage last, int count) {
        List<TIMMessage> page = new ArrayList<>();
        Conv c = existing(type, peer);
        if (c == null) return page;
        int end = last == null ? c.messages.size() : c.messages.indexOf(last);
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            page.add(c.messages.get(i));
        }
        return page;
    }

    /** Deletes the message from its holder's store. */
    public static synchronized boolean remove(TIMMessage msg) {
        TIMConversation c = msg.conversation;
        User u = c == null ? null : users.get(c.owner);
        Conv conv = u == null ? null : u.convs.get(key(c.type, c.peer));
        if (conv == null || !conv.messages.remove(msg)) return false;
        msg.status = TIMMessageStatus.HasDeleted;
        return true;
    }

    /** The current user revokes a message they sent; every copy is marked and its holder told. */
    public static synchronized void revoke(TIMMessage msg, TIMCallBack cb) {
        // No time limit applies here, so a message can be revoked however old it is. The service
        // allows revocation only for a limited time after sending.
        List<TIMMessage> all = copies.get(msg.uniqueId);
        if (current.isEmpty() || all == null || !current.equals(msg.sender) || !all.contains(msg)) {
            err(cb, ERR_NOT_ALLOWED);
            return;
        }
        TIMMessageLocator locator = new TIMMessageLocator(msg.uniqueId);
        for (TIMMessage m : all) {
            m.status = TIMMessageStatus.HasRevoked;
            if (!m.conversation.owner.equals(current)) deliver(m.conversation.owner, l -> l.onMessageRevoked(locator));
        }
        ok(cb);
    }

    public static synchronized TIMMessageDraft draft(TIMConversationType type, String peer) {
        Conv c = existing(type, peer);
        return c == null ? null : c.draft;
    }

    /** Keeps msg's elements as the conversation's draft; null clears it. */
    public static synchronized void setDraft(TIMConversationType type, String peer, TIMMessage msg) {
        Conv c = msg == null || current.isEmpty() ? existing(type, peer) : conv(current, type, peer);
        if (c != null) c.draft = msg == null ? null : new TIMMessageDraft(new ArrayList<>(msg.elems));
    }

    public static synchronized void read(TIMConversationType type, String peer) {
        Conv c = existing(type, peer);
        if (c != null) c.unread = 0;
    }

    public static synchronized long unread(TIMConversation conversation) {
        User u = users.get(conversation.owner);
        Conv c = u == null ? null : u.convs.get(key(conversation.type, conversation.peer));
        return c == null ? 0 : c.unread;
    }

    /** The current user's conversations. */
    public static synchronized List<TIMConversation> conversations() {
        List<TIMConversation> list = new ArrayList<>();
        if (!current.isEmpty()) {
            for (Conv c : user(current).convs.values()) {
                if (c.listed) list.add(c.conversation);
            }
        }
        return list;
    }

    /** Takes the conversation off the current user's list; withMessages also deletes its messages. */
    public static synchronized boolean deleteConversation(TIMConversationType type, String peer, boolean withMessages) {
        Conv c = existing(type, peer);
        if (c == null) return false;
        if (withMessages) {
            user(current).convs.remove(key(type, peer));
        } else {
            c.listed = false;
            c.unread = 0;
            c.draft = null;
        }
        return true;
    }

    // ---- groups

    public static synchronized void createGroup(String name, String introduction, List<TIMGroupMemberInfo> members, long maxMembers,
                                                TIMValueCallBack<String> cb) {
        if (current.isEmpty() || name == null || name.trim().isEmpty()) {
            refuse(cb, current.isEmpty() ? ERR_NOT_LOGGED_IN : ERR_BAD_WORDING);
            return;
        }
        // Ids are "room" plus a counter kept in this process: the first group made is room1, and
        // the count starts again after the process ends.
        String id = "room" + (++lastGroupId);
        Group g = new Group(current, name, introduction, maxMembers);
        g.members.add(current);
        if (members != null) {
            for (TIMGroupMemberInfo m : members) {
                if (!g.members.contains(m.getUser())) g.members.add(m.getUser());
            }
        }
        groups.put(id, g);
        give(cb, id);
    }

    public static synchronized void joinGroup(String groupId, TIMCallBack cb) {
        Group g = groups.get(groupId);
        int code = current.isEmpty() ? ERR_NOT_LOGGED_IN : g == null ? ERR_NO_GROUP
                : g.members.contains(current) ? ERR_ALREADY_MEMBER
                : g.maxMembers > 0 && g.members.size() >= g.maxMembers ? ERR_GROUP_FULL : 0;
        if (code != 0) {
            err(cb, code);
            return;
        }
        String me = current;
        List<TIMGroupMemberInfo> joined = infos(Collections.singletonList(me));
        for (String m : g.members) {
            deliver(m, l -> l.onMemberJoin(groupId, joined));
        }
        g.members.add(me);
        ok(cb);
    }

    /** A member leaves; the owner cannot (they delete the group). */
    public static synchronized void quitGroup(String groupId, TIMCallBack cb) {
        Group g = groups.get(groupId);
        int code = current.isEmpty() ? ERR_NOT_LOGGED_IN : g == null ? ERR_NO_GROUP
                : !g.members.contains(current) ? ERR_NOT_ALLOWED : current.equals(g.owner) ? ERR_OWNER_QUIT : 0;
        if (code != 0) {
            err(cb, code);
            return;
        }
        g.members.remove(current);
        List<TIMGroupMemberInfo> left = infos(Collections.singletonList(current));
        for (String m : g.members) {
            deliver(m, l -> l.onMemberQuit(groupId, left));
        }
        ok(cb);
    }

    public static synchronized void deleteGroup(String groupId, TIMCallBack cb) {
        Group g = groups.get(groupId);
        int code = current.isEmpty() ? ERR_NOT_LOGGED_IN : g == null ? ERR_NO_GROUP
                : !current.equals(g.owner) ? ERR_NOT_ALLOWED : 0;
        if (code != 0) {
            err(cb, code);
            return;
        }
        groups.remove(groupId);
        for (String m : g.members) {
            if (!m.equals(current)) deliver(m, l -> l.onGroupDeleted(groupId));
        }
        ok(cb);
    }

    /** The members, owner first; only members may ask. */
    public static synchronized void members(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        Group g = groups.get(groupId);
        int code = current.isEmpty() ? ERR_NOT_LOGGED_IN : g == null ? ERR_NO_GROUP
                : !g.members.contains(current) ? ERR_NOT_ALLOWED : 0;
        if (code != 0) {
            refuse(cb, code);
            return;
        }
        give(cb, infos(g.members));
    }

    /** The owner removes members; the remaining ones (but the owner) are told. */
    public static synchronized void kick(String groupId, List<String> ids, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        Group g = groups.get(groupId);
        int code = current.isEmpty() ? ERR_NOT_LOGGED_IN : g == null ? ERR_NO_GROUP
                : !current.equals(g.owner) ? ERR_NOT_ALLOWED : 0;
        if (code != 0) {
            refuse(cb, code);
            return;
        }
        List<String> gone = new ArrayList<>();
        List<TIMGroupMemberResult> results = new ArrayList<>();
        for (String id : ids) {
            if (!id.equals(g.owner) && g.members.remove(id)) {
                gone.add(id);
                results.add(new TIMGroupMemberResult());
            }
        }
        List<TIMGroupMemberInfo> left = infos(gone);
        for (String m : g.members) {
            if (!gone.isEmpty() && !m.equals(current)) deliver(m, l -> l.onMemberQuit(groupId, left));
        }
        give(cb, results);
    }

    // ---- friends

    public static synchronized void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        if (current.isEmpty()) {
            err(cb, ERR_NOT_LOGGED_IN);
            return;
        }
        user(current).allowType = type;
        ok(cb);
    }

    /**
     * The current user asks id to be friends. If id needs to confirm, the request waits and id is told; id
     * confirms by adding the current user back. Otherwise (or on such an answer) both become friends.
     */
    public static synchronized void addFriend(String id, String wording) {
        String me = current;
        if (me.isEmpty() || isEmpty(id) || id.equals(me) || user(me).friends.contains(id)) return;
        User mine = user(me), theirs = user(id);
        if (mine.requests.remove(id) != null || theirs.allowType != TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM) {
            theirs.requests.remove(me);
            mine.friends.add(id);
            theirs.friends.add(me);
            deliver(me, l -> l.onFriendAdded(id));
            deliver(id, l -> l.onFriendAdded(me));
        } else {
            String words = wording == null ? "" : wording;
            theirs.requests.put(me, words);
            deliver(id, l -> l.onFriendRequest(me, words));
        }
    }

    /** The requests waiting for the current user's answer: requester -> wording, oldest first. */
    public static synchronized Map<String, String> friendRequests() {
        return current.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(user(current).requests);
    }

    /** The current user's friends. */
    public static synchronized List<TIMUserProfile> friends() {
        List<TIMUserProfile> list = new ArrayList<>();
        if (!current.isEmpty()) {
            for (String id : user(current).friends) list.add(new TIMUserProfile(id));
        }
        return list;
    }

    /** Ends the friendship (and any waiting request) on both sides. */
    public static synchronized void deleteFriend(String id) {
        String me = current;
        if (me.isEmpty() || isEmpty(id)) return;
        User mine = user(me), theirs = user(id);
        mine.requests.remove(id);
        theirs.requests.remove(me);
        if (mine.friends.remove(id) | theirs.friends.remove(me)) {
            deliver(me, l -> l.onFriendDeleted(id));
            deliver(id, l -> l.onFriendDeleted(me));
        }
    }

    // ---- delivery and callbacks (on the main thread)

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(TIMCallBack cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static void err(TIMCallBack cb, int code) {
        if (cb != null) post(() -> cb.onError(code, why(code)));
    }

    public static <T> void give(TIMValueCallBack<T> cb, T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    public static void refuse(TIMValueCallBack<?> cb, int code) {
        if (cb != null) post(() -> cb.onError(code, why(code)));
    }

    private static String why(int code) {
        switch (code) {
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_PARAM: return "invalid parameters";
            case ERR_NOT_ALLOWED: return "not allowed (not a member, or not the owner)";
            case ERR_OWNER_QUIT: return "the owner cannot quit the group";
            case ERR_NO_GROUP: return "no such group";
            case ERR_ALREADY_MEMBER: return "already a member";
            case ERR_GROUP_FULL: return "the group is full";
            default: return "bad wording";
        }
    }

    /** To the current user at once (on the main thread); anyone else gets it at their next login. */
    private static void deliver(String to, Consumer<TIMEventListener> event) {
        if (to.equals(current)) {
            post(() -> dispatch(to, event));
        } else {
            // Events for anyone else wait in memory until that user next logs in on this device.
            // The service instead pushes them to that user's own devices as they happen.
            user(to).inbox.add(event);
        }
    }

    private static void dispatch(String to, Consumer<TIMEventListener> event) {
        List<TIMEventListener> listeners;
        synchronized (ImServer.class) {
            if (!to.equals(current)) {
                user(to).inbox.add(event);
                return;
            }
            listeners = new ArrayList<>(TIMManager.getInstance().listeners);
        }
        for (TIMEventListener l : listeners) {
            event.accept(l);
        }
    }

    private static User user(String id) {
        return users.computeIfAbsent(id, k -> new User());
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    private static Conv conv(String owner, TIMConversationType type, String peer) {
        return user(owner).convs.computeIfAbsent(key(type, peer), k -> new Conv(new TIMConversation(owner, type, peer)));
    }

    private static Conv existing(TIMConversationType type, String peer) {
        return current.isEmpty() ? null : user(current).convs.get(key(type, peer));
    }

    private static void store(String owner, TIMConversationType type, String peer, TIMMessage msg, boolean unread) {
        Conv c = conv(owner, type, peer);
        c.messages.remove(msg);
        c.messages.add(msg);
        c.listed = true;
        if (unread) c.unread++;
        msg.conversation = c.conversation;
    }

    private static List<TIMGroupMemberInfo> infos(List<String> ids) {
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new TIMGroupMemberInfo(id));
        }
        return list;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
