package com.my.true8.ui.im;

import static com.my.true8.ui.im.FriendChatTest.edit;
import static com.my.true8.ui.im.FriendChatTest.find;
import static com.my.true8.ui.im.FriendChatTest.say;
import static com.my.true8.ui.im.RoomTest.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.model.im.Message;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.event.GroupEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The room's group chat: text with faces, picture, voice note, file, the message menu, history and draft. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {

    static List<String> shown(Activity room) {
        ListView list = room.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Message m = (Message) list.getAdapter().getItem(i);
            out.add(m.getClass().getSimpleName() + ":" + m.getSummary());
        }
        return out;
    }

    /** The notice a message's row shows in place of its bubbles. */
    static String notice(Activity room, int position) {
        // Builds a fresh row view, so the notice reflects the message's current state.
        ListView list = room.findViewById(R.id.list);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_notice)).getText().toString();
    }

    static int indexOf(Activity room, String item) {
        return shown(room).indexOf(item);
    }

    /** The titles the message's context menu offers, then the one with the given id chosen. */
    static List<String> menu(Activity room, int position, int choose) {
        ListView list = room.findViewById(R.id.list);
        // The menu info carries no view, only the position and id, and the same object is handed
        // back when the item is chosen.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        List<String> titles = new ArrayList<>();
        room.onCreateContextMenu((ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] { ContextMenu.class }, (p, m, a) -> {
                    // Only the four-argument add, whose last argument is the title, is recorded.
                    // Every other call on the menu returns null.
                    if (m.getName().equals("add") && a.length == 4) titles.add(a[3].toString());
                    return null;
                }), list, info);
        room.onContextItemSelected((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
                new Class<?>[] { MenuItem.class }, (p, m, a) -> m.getName().equals("getItemId") ? choose
                        : m.getName().equals("getMenuInfo") ? info : null));
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list view was told of the change
        Ui.idle();
        return titles;
    }

    /** Gives the screen's pending "pick" request (picture or file) the file as its answer. */
    static void pick(Activity room, String action, File file) {
        // Opens the "+" panel, then the picker action inside it.
        find(room.findViewById(R.id.input_panel), "+").performClick();
        find(room.findViewById(R.id.input_panel), action).performClick();
        // Answers the activity that was just started for a result with RESULT_OK and the file's
        // Uri.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.fromFile(file)));
        Ui.idle();
    }

    @Test
    public void groupChatInTheRoom() throws Exception {
        RoomTest.users.clear();
        as("房主甲");
        Activity owner = RoomTest.createRoom("聊天房间");
        as("玩家乙");
        Activity room = RoomTest.joinRoom(owner);
        Ui.waitUntil(() -> RoomTest.members(room) == 2);
        View input = room.findViewById(R.id.input_panel);

        find(input, "表情").performClick();
        // Tapping the face puts "[色]" into the input, so the sent text becomes "你好[色]".
        find(input, "[色]").performClick();
        say(room, "你好" + edit(room).getText());
        File dir = room.getCacheDir();
        File picture = new File(dir, "p.png");
        Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        pick(room, "图片", picture);
        Activity preview = Ui.next(room);
        assertEquals(ImagePreviewActivity.class, preview.getClass());
        preview.findViewById(R.id.btn_send).performClick();
        // The preview's result is handed back to the room by hand after its 发送 is tapped.
        shadowOf(room).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        find(input, "语音").performClick();
        View talk = find(input, "按住 说话");
        // Holds 按住 说话 for just over a second of real time, then releases it to send the voice
        // note.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Ui.idle();
        File doc = new File(dir, "规则.txt");
        Files.write(doc.toPath(), "规则".getBytes());
        pick(room, "文件", doc);

        as("房主甲");
        // The owner's list must match the member's list, item for item.
        Ui.waitUntil(() -> shown(owner).equals(shown(room)));
        assertEquals("TextMessage:你好[色] ImageMessage:[图片] VoiceMessage:[语音] FileMessage:[文件]", String.join(" ", shown(owner)));

        as("玩家乙");
        // Item id 4 on message 0 recalls it, and its row then shows a notice in place of the
        // bubbles.
        assertTrue(menu(room, 0, 4).contains(room.getString(R.string.chat_pullback)));
        assertEquals("你撤回了一条消息", notice(room, 0));
        // Item id 3 on the file, message 3, saves it into the public Downloads folder under its
        // own name.
        assertTrue(menu(room, 3, 3).contains(room.getString(R.string.chat_save)));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "规则.txt").isFile());
        // Item id 1 on the picture, message 1, removes it, leaving three messages.
        menu(room, 1, 1);
        assertEquals(3, shown(room).size());
        TIMManager.getInstance().logout(null); // the session is lost: the next message fails
        say(room, "重发我");
        int failed = indexOf(room, "TextMessage:重发我");
        // Signing in again lets the failed message be resent with item id 2.
        as("玩家乙");
        assertTrue(menu(room, failed, 2).contains(room.getString(R.string.chat_resend)));
        // Once resent it sits at index 3, after the three remaining messages.
        Ui.waitUntil(() -> indexOf(room, "TextMessage:重发我") == 3);
        // Twenty more messages push 消息1 out of what the room loads on rejoining.
        for (int i = 1; i <= 20; i++) {
            say(room, "消息" + i);
        }
        edit(room).setText("草稿");
        room.findViewById(R.id.tv_right).performClick();
        // Waits for the room screen to finish, with a limit of 10.
        RoomTest.waitFor(room::isFinishing, 10);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        int observers = GroupEvent.getInstance().countObservers();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(room);
        // Pausing and then destroying the screen must remove exactly one group-event observer.
        assertEquals(observers - 1, GroupEvent.getInstance().countObservers()); // the left room hears no group events

        as("房主甲");
        Ui.waitUntil(() -> indexOf(owner, "TextMessage:消息20") > 0);
        // The owner sees the member's recall as 对方撤回了一条消息.
        assertEquals("对方撤回了一条消息", notice(owner, 0));
        as("玩家乙");
        Activity again = RoomTest.joinRoom(owner);
        Ui.waitUntil(() -> indexOf(again, "TextMessage:消息20") >= 0);
        // Rejoining restores the draft that was left in the input.
        assertEquals("草稿", edit(again).getText().toString());
        assertFalse(shown(again).contains("TextMessage:消息1"));
        ListView list = again.findViewById(R.id.list);
        // The list keeps its scroll listener in a private AbsListView field, so reflection reads
        // it to fake a scroll.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        // A scroll with the first visible row at 0, then going idle, asks for older messages,
        // which must bring back 消息1.
        scroll.onScroll(list, 0, 5, list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Ui.waitUntil(() -> shown(again).contains("TextMessage:消息1"));
    }
}
