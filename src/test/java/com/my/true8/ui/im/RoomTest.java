/*
 * Drives the chat room screens end to end under Robolectric, with several registered users sharing
 * one process. as() switches the logged-in user, and a screen opened under one user is checked
 * later only after switching back to that user, because TIMManager holds a single login user at a
 * time. roomList, createRoom and joinRoom walk the same taps a user makes. row and members read
 * the room list and the member grid so that waits can poll them. Waits go through Ui.waitUntil, or
 * through waitFor when delayed main-thread work such as the game's countdown must also run.
 */
package com.my.true8.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.coom.BaseApplication;
import com.my.true8.dao.TruthDao;
import com.my.true8.model.ChatRoomDetailInfo;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.model.im.FriendshipInfo;
import com.my.true8.model.im.UserInfo;
import com.my.true8.ui.LoginActivity;
import com.my.true8.ui.MainPageActivity;
import com.my.true8.ui.TaMainPageActivity;
import com.my.true8.ui.MainTabbarActivity;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.my.true8.view.XListView;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMManager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.true8.view.LuckyPlateOnLine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.KeyValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The chat rooms: list, create, join, the online game, the room's chat, kick and leave. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * LoginData per user name, so each name registers only once; every test clears it first, so
     * each test starts with fresh registrations.
     */
    static final Map<String, LoginData> users = new HashMap<>();

    /** Registers the user on first use, then logs them in as the app does after a login; returns the uid. */
    static String as(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // One-element array so the registration callback lambda can store its result.
        LoginData[] got = { users.get(name) };
        if (got[0] == null) {
            HttpWrapper.postData("&c=user&a=doreg", Arrays.asList(new KeyValue("username", name),
                    new KeyValue("password", "pw")), result -> got[0] = GsonUtil.parseJsonString(result, LoginData.class));
            // Blocks until the registration callback has parsed a LoginData; a callback that never
            // sets it ends in the wait's own failure.
            Ui.waitUntil(() -> got[0] != null);
            users.put(name, got[0]);
        }
        LoginData d = got[0];
        // Clearing the previous user's friend groups makes the wait below depend on the new user's
        // groups, not on stale ones that are already non-empty.
        if (!TIMManager.getInstance().getLoginUser().isEmpty()) FriendshipInfo.getInstance().clear(); // as a logout does
        // Fills the same globals and preferences a real login stores, so screens opened afterwards
        // see this user.
        ConstantValue.uid = d.getUinfo().getUid();
        ConstantValue.uhash = d.getUhash();
        SPUtils.put(app, "uid", ConstantValue.uid);
        SPUtils.put(app, "uhash", d.getUhash());
        SPUtils.put(app, "username", name);
        // The IM identity is ConstantValue.PREFIX followed by the uid, and the wait below compares
        // against that same form.
        UserInfo.getInstance().setId(ConstantValue.PREFIX + ConstantValue.uid);
        UserInfo.getInstance().setUserSig(d.getUinfo().getUsersig());
        ((BaseApplication) app).loginIm();
        // Login counts as done only when the IM user is the new identity and its friend groups
        // have loaded.
        Ui.waitUntil(() -> TIMManager.getInstance().getLoginUser().equals(ConstantValue.PREFIX + d.getUinfo().getUid())
                && !FriendshipInfo.getInstance().getGroups().isEmpty());
        return ConstantValue.uid;
    }

    /** Main tabs → game → online: the room list. */
    static Activity roomList() {
        Application app = RuntimeEnvironment.getApplication();
        // When nobody is logged in, the screen this path ends on is LoginActivity, which
        // listCreateAndJoinRooms asserts first.
        Activity main = Ui.open(new Intent(app, MainTabbarActivity.class));
        main.findViewById(R.id.rb_game).performClick();
        Activity selector = Ui.next(main);
        selector.findViewById(R.id.iv_online).performClick();
        return Ui.next(selector);
    }

    /**
     * Linear scan of the adapter for the room id; rows that are not ChatRoomDetailInfo are
     * skipped, and -1 means not listed yet, which the callers' waits poll on.
     */
    static int row(Activity list, String roomId) {
        ListView lv = list.findViewById(R.id.lv_chatroom);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof ChatRoomDetailInfo && ((ChatRoomDetailInfo) item).getId().equals(roomId)) return i;
        }
        return -1;
    }

    /**
     * Number of avatars in the room's member grid, used as the member count the waits compare
     * against.
     */
    static int members(Activity room) {
        return ((GridView) room.findViewById(R.id.gv_member_icon)).getAdapter().getCount();
    }

    /** The current user creates a room from the room list; its screen, once the owner is in the grid. */
    static Activity createRoom(String name) {
        Activity list = roomList();
        list.findViewById(R.id.tv_button4).performClick();
        Activity create = Ui.next(list);
        // Confirming with an empty name must be refused with the room-name toast before any room
        // is made.
        create.findViewById(R.id.btn_confirm).performClick();
        assertEquals("房间名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edit_chat_room_name)).setText(name);
        ((EditText) create.findViewById(R.id.edit_chat_room_introduction)).setText(name + "的简介");
        create.findViewById(R.id.btn_confirm).performClick();
        // Runs the posted work of the confirm so that the room screen has been started before
        // Ui.next looks for it.
        Ui.idle();
        Activity room = Ui.next(create);
        // The room counts as ready only once its grid shows the owner as its one member.
        Ui.waitUntil(() -> members(room) == 1);
        return room;
    }

    /** The current user taps the room's row in the room list; the room's screen. */
    static Activity joinRoom(Activity ownerRoom) {
        // The room id travels as the "id" extra of the room screen's intent.
        String roomId = ownerRoom.getIntent().getStringExtra("id");
        Activity list = roomList();
        // The list loads asynchronously, so the tap waits until the room's row exists; the same
        // index is passed as both position and id.
        Ui.waitUntil(() -> row(list, roomId) >= 0);
        ListView lv = list.findViewById(R.id.lv_chatroom);
        int pos = row(list, roomId);
        lv.performItemClick(lv, pos, pos);
        return Ui.next(list);
    }

    @Test
    public void listCreateAndJoinRooms() throws Exception {
        users.clear();
        Activity list = roomList();
        // Without a logged-in user, the game tab route ends on the login screen.
        assertEquals(LoginActivity.class, Ui.next(list).getClass());

        as("房主甲");
        File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A three-byte avatar upload gives the owner an avatar, which the recycled-row check at
        // the end compares against a user without one.
        Files.write(face.toPath(), new byte[] { 1, 2, 3 });
        String[] uploaded = { null };
        HttpWrapper.postFile("&c=my&a=avatar", Arrays.asList(new KeyValue("uid", ConstantValue.uid)), face.getPath(),
                result -> uploaded[0] = result);
        Ui.waitUntil(() -> uploaded[0] != null);
        Activity ownerRoom = createRoom("甲的房间");
        assertTrue(Ui.text(ownerRoom).contains("房主甲"));
        String roomId = ownerRoom.getIntent().getStringExtra("id");
        // The introduction typed on the create screen, name + "的简介", must be stored as the IM
        // group's introduction.
        assertEquals("甲的房间的简介", ImServer.groupIntroduction(roomId));

        as("玩家乙");
        Activity list2 = roomList();
        ListView lv = list2.findViewById(R.id.lv_chatroom);
        Ui.waitUntil(() -> row(list2, roomId) >= 0
                && "房主甲".equals(((ChatRoomDetailInfo) lv.getAdapter().getItem(row(list2, roomId))).getOwnerName()));
        // String.valueOf lets the count compare equal to "1" whatever type the getter returns.
        assertEquals("1", String.valueOf(((ChatRoomDetailInfo) lv.getAdapter().getItem(row(list2, roomId))).getAffiliations_count()));
        Activity room = joinRoom(ownerRoom);
        Ui.waitUntil(() -> members(room) == 2);
        // The owner is listed before the joining player in the room's text.
        assertTrue(Ui.text(room).indexOf("房主甲") < Ui.text(room).indexOf("玩家乙"));
        boolean[] toldBeforeOwners = { false };
        // Registered after the list has filled, so it only sees the notifications of the refresh
        // below; it records whether a row for the room was shown while its owner name was still
        // null.
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int r = row(list2, roomId);
                toldBeforeOwners[0] |= r >= 0 && ((ChatRoomDetailInfo) lv.getAdapter().getItem(r)).getOwnerName() == null;
            }
        });
        ((XListView.IXListViewListener) list2).onRefresh();
        Ui.waitUntil(() -> row(list2, roomId) >= 0
                && "2".equals(String.valueOf(((ChatRoomDetailInfo) lv.getAdapter().getItem(row(list2, roomId))).getAffiliations_count())));
        assertTrue(toldBeforeOwners[0]); // the list view shows the rooms without waiting for their owners' names

        as("房主甲");
        // The owner's screen picks up the second member only after switching back to the owner.
        Ui.waitUntil(() -> members(ownerRoom) == 2);
        // Owner, 玩家乙 and 玩家3 to 玩家6 make six members, so 玩家7 below is the seventh.
        for (int i = 3; i <= 6; i++) {
            as("玩家" + i);
            joinRoom(ownerRoom);
        }
        as("玩家7");
        Activity refused = joinRoom(ownerRoom);
        Ui.idle();
        // The refused joiner gets a toast starting with "加入房间失败", and its room screen finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加入房间失败"));
        assertTrue(refused.isFinishing());

        String otherId = createRoom("柒的房间").getIntent().getStringExtra("id");
        Activity list3 = roomList();
        ListView lv3 = list3.findViewById(R.id.lv_chatroom);
        Ui.waitUntil(() -> row(list3, otherId) >= 0 && row(list3, roomId) >= 0
                && "房主甲".equals(((ChatRoomDetailInfo) lv3.getAdapter().getItem(row(list3, roomId))).getOwnerName()));
        // Builds the owner's row (with the uploaded avatar) and then passes that view as the
        // convertView for 玩家7's row, so a stale avatar would still be there if the adapter did not
        // reset it.
        View recycled = lv3.getAdapter().getView(row(list3, roomId), null, lv3);
        recycled = lv3.getAdapter().getView(row(list3, otherId), recycled, lv3);
        assertNull(((ImageView) recycled.findViewById(R.id.iv_avatar)).getDrawable()); // 玩家7 has no avatar
    }

    /** Lets the main thread (its clock too) and the other threads run until the condition holds. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each pass advances the main looper clock by 50 ms and sleeps 50 ms of real time, so
        // delayed main-thread work and background threads both progress; seconds * 1000L is
        // computed in long.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(50)) {
            // Fails with "timed out" once the real-time deadline passes with the condition still
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Robolectric gives a SurfaceView no canvas: the plate draws its frames on a bitmap instead. */
    static SurfaceHolder surface(Activity room) throws Exception {
        LuckyPlateOnLine plate = room.findViewById(R.id.lp_luckypan);
        // The plate draws into a 300 by 300 bitmap canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> m.getName().equals("lockCanvas") ? canvas : null);
        Field field = LuckyPlateOnLine.class.getDeclaredField("mHolder");
        field.setAccessible(true);
        // The plate's private mHolder is replaced by reflection so its drawing goes to the proxy;
        // surfaceCreated is then called by hand because no real surface will call it.
        field.set(plate, holder);
        plate.surfaceCreated(holder);
        return holder;
    }

    static String get(String url) {
        // The body is read whole as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException is rethrown unchecked so get can be used inside a BooleanSupplier
            // passed to waitFor.
            throw new AssertionError(e);
        }
    }

    /**
     * The left button's text is the game state each assertion reads: 准备, 取消准备, 开始游戏, 完成惩罚, 等待对方评价,
     * 点赞.
     */
    static String left(Activity room) {
        return ((TextView) room.findViewById(R.id.tv_left)).getText().toString();
    }

    @Test
    public void onlineGameRound() throws Exception {
        users.clear();
        String ownerUid = as("房主甲");
        Activity owner = createRoom("游戏房间");
        // The plates are given their bitmap holders before the game starts, so the spin can draw.
        SurfaceHolder ownerPlate = surface(owner);
        String playerUid = as("玩家乙");
        Activity player = joinRoom(owner);
        SurfaceHolder playerPlate = surface(player);
        Ui.waitUntil(() -> members(player) == 2);
        as("房主甲");
        Ui.waitUntil(() -> members(owner) == 2);
        as("玩家乙");
        player.findViewById(R.id.tv_left).performClick();
        // One tap marks the player ready, and the label turns into the cancel action; the next two
        // taps cancel and then get ready again, so the player ends up ready.
        assertEquals("取消准备", left(player));
        player.findViewById(R.id.tv_left).performClick();
        player.findViewById(R.id.tv_left).performClick();

        as("房主甲");
        Ui.waitUntil(() -> Ui.text(owner).contains("已准备"));
        // With the owner's IM session gone, the start fails with a toast starting with "开始游戏失败";
        // the owner then logs in again and the second start must still work.
        TIMManager.getInstance().logout(null); // the session is lost: the start fails, and the owner may start again
        owner.findViewById(R.id.tv_left).performClick();
        // Tapping start opens a popup of game types, and btn_jiecao picks one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_jiecao).performClick();
        Ui.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("开始游戏失败"));
        as("房主甲");
        owner.findViewById(R.id.tv_left).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(types.isShowing());
        types.getContentView().findViewById(R.id.btn_jiecao).performClick();
        // waitFor rather than Ui.waitUntil, because the countdown needs the main looper clock to
        // advance.
        waitFor(() -> owner.findViewById(R.id.iv_count_down).getVisibility() == View.VISIBLE, 5);
        Thread.sleep(3000);
        // the player's plate starts 3 s after the owner's, so the owner's result reaches it while it spins
        as("玩家乙");
        waitFor(() -> player.findViewById(R.id.iv_count_down).getVisibility() == View.VISIBLE, 5);
        as("房主甲");
        // Each side gets up to 40 s for its round to reach the punishment stage.
        waitFor(() -> left(owner).contains("完成惩罚"), 40);
        as("玩家乙");
        waitFor(() -> left(player).contains("完成惩罚"), 40);
        // "题目是：" is four characters, so +4 skips it, and the question runs to the next ']'; for
        // "[题目是：abc]" the question is "abc".
        String shown = Ui.text(player), question = shown.substring(shown.indexOf("题目是：") + 4, shown.indexOf(']', shown.indexOf("题目是：")));
        assertTrue(Ui.text(owner).contains("题目是：" + question));
        // The question shown must be one of TruthDao's online questions selected with "1".
        assertTrue(TruthDao.getInstance(owner).selectOnlineDb("1").stream().anyMatch(q -> q.getContent().equals(question)));

        as("玩家丙");
        Activity late = joinRoom(owner);
        Ui.waitUntil(() -> members(late) == 3);
        // A player who joins mid-round and taps ready is told "本局游戏已经开始".
        late.findViewById(R.id.tv_left).performClick();
        as("房主甲");
        Ui.waitUntil(() -> members(owner) == 3);
        as("玩家丙");
        Ui.waitUntil(() -> Ui.text(late).contains("本局游戏已经开始"));

        // The test takes an exact "完成惩罚" label as the mark of the player chosen for the
        // punishment; the other side's label only contained it.
        boolean ownerChosen = left(owner).equals("完成惩罚");
        Activity chosen = ownerChosen ? owner : player, other = ownerChosen ? player : owner;
        as(ownerChosen ? "房主甲" : "玩家乙");
        chosen.findViewById(R.id.tv_left).performClick();
        // After finishing the punishment, the chosen player waits for the other's appraisal.
        assertEquals("等待对方评价", left(chosen));
        as(ownerChosen ? "玩家乙" : "房主甲");
        Ui.waitUntil(() -> left(other).equals("点赞"));
        other.findViewById(R.id.tv_left).performClick();
        // The profile page is requested as the current, appraising user, with spaceuid set to the
        // chosen user's uid.
        String page = "http://www.app.example/client.php?m=client&os=1&c=u&a=run&uid=" + ConstantValue.uid
                + "&spaceuid=" + (ownerChosen ? ownerUid : playerUid);
        // The like is counted on the server when the chosen user's praisednum reaches "1"; the
        // page is polled for up to 10 s.
        waitFor(() -> get(page).contains("\"praisednum\":\"1\""), 10);
        as(ownerChosen ? "房主甲" : "玩家乙");
        Ui.waitUntil(() -> Ui.text(chosen).contains("点赞了你"));
        // Once the appraisal is done, the round resets: the owner can start again, the player can
        // get ready again, and the plate has stopped.
        assertEquals(Arrays.asList("开始游戏", "准备"), Arrays.asList(left(owner), left(player)));
        assertFalse(((LuckyPlateOnLine) owner.findViewById(R.id.lp_luckypan)).isStart());
        ((LuckyPlateOnLine) owner.findViewById(R.id.lp_luckypan)).surfaceDestroyed(ownerPlate);
        ((LuckyPlateOnLine) player.findViewById(R.id.lp_luckypan)).surfaceDestroyed(playerPlate);
    }

    @Test
    public void membersPagesKickLeaveAndDissolve() throws Exception {
        users.clear();
        as("房主甲");
        Activity owner = createRoom("踢人房间");
        // Indexed by player number 1 to 3; slot 0 stays unused.
        Activity[] rooms = new Activity[4];
        for (int i = 1; i <= 3; i++) {
            as("玩家" + i);
            rooms[i] = joinRoom(owner);
            as("房主甲");
            // n is copied into an effectively final local for the lambda, and is the owner plus i
            // players.
            int n = i + 1;
            Ui.waitUntil(() -> members(owner) == n);
        }
        GridView grid = owner.findViewById(R.id.gv_member_icon);
        // Tapping the owner's own avatar at position 0 opens MainPageActivity, while another
        // member opens TaMainPageActivity with that member's uid as spaceuid.
        grid.performItemClick(null, 0, 0);
        assertEquals(MainPageActivity.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        Intent page = shadowOf(owner).getNextStartedActivity();
        assertEquals(TaMainPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(users.get("玩家1").getUinfo().getUid(), page.getStringExtra("spaceuid"));

        // Position 3 is 玩家3, the last to join; the long press opens the popup with the kick
        // action.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_kick_member).performClick();
        Ui.waitUntil(() -> members(owner) == 3 && !Ui.text(owner).contains("玩家3"));
        as("玩家1");
        // The kick reaches the other members' screens too, and 玩家1 sees three members without 玩家3.
        Ui.waitUntil(() -> members(rooms[1]) == 3 && !Ui.text(rooms[1]).contains("玩家3"));

        as("玩家2");
        // The right button makes a member leave, and the leaver's own screen finishes.
        rooms[2].findViewById(R.id.tv_right).performClick();
        waitFor(rooms[2]::isFinishing, 10);
        as("房主甲");
        // The owner sees two members and the "玩家2离开了游戏" notice.
        Ui.waitUntil(() -> members(owner) == 2 && Ui.text(owner).contains("玩家2离开了游戏"));

        // When the owner taps the right button, the owner's screen and the remaining member's
        // screen both finish.
        owner.findViewById(R.id.tv_right).performClick();
        Ui.waitUntil(owner::isFinishing);
        as("玩家1");
        Ui.waitUntil(rooms[1]::isFinishing);
    }
}
