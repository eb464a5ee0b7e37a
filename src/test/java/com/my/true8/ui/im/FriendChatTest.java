/*
 * Robolectric tests of friend requests, one-to-one chat, forced offline and message notifications.
 * RoomTest.as switches the signed-in user and returns their uid, so a single test plays both sides
 * in turn against screens that stay open. Each test clears RoomTest.users first so that names from
 * earlier tests cannot collide. find, edit, say and friendsTab drive the chat input panel and the
 * 好友 tab, and RoomChatTest reuses them. Results arrive asynchronously, so checks wait with
 * Ui.waitUntil instead of asserting straight away.
 */
package com.my.true8.ui.im;

import static com.my.true8.ui.im.RoomTest.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.ui.MainTabbarActivity;
import com.my.true8.ui.SplashHxAdActivity;
import com.my.true8.ui.TaMainPageActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.my.true8.model.ConstantValue;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends (request, accept, delete), one-to-one chat with the 消息 tab and the unread dot, forced offline, push. */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {

    /** The first shown view under root whose text is text. */
    static View find(View root, String text) {
        // Searches depth first and checks visibility on each view alone, so a visible child under
        // a hidden parent can still match. Returns null when nothing matches.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static int friends(Activity main) {
        // Counts the adapter's rows, not the rows drawn on screen.
        return ((ListView) main.findViewById(R.id.lv_friends)).getAdapter().getCount();
    }

    static EditText edit(Activity chat) {
        // The input is the second child of the panel's first child, so any reordering of that
        // layout breaks every caller.
        return (EditText) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.input_panel)).getChildAt(0)).getChildAt(1);
    }

    /** Types into a chat screen's input and taps 发送. */
    static void say(Activity chat, String text) {
        edit(chat).setText(text);
        find(chat.findViewById(R.id.input_panel), "发送").performClick();
        // Lets the send finish before the caller reads the list.
        Ui.idle();
    }

    /** The main tabs on the 好友 tab's given page (0 消息, 1 好友). */
    static Activity friendsTab(int page) {
        Application app = RuntimeEnvironment.getApplication();
        // Opens a new main screen on each call, so the caller sees freshly loaded lists rather
        // than an older screen.
        Activity main = Ui.open(new Intent(app, MainTabbarActivity.class));
        main.findViewById(R.id.rb_friend).performClick();
        Ui.idle();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(page);
        Ui.idle();
        return main;
    }

    @Test
    public void befriendThenChat() {
        RoomTest.users.clear();
        as("房主甲");
        Activity room = RoomTest.createRoom("交友房间");
        String bUid = as("玩家乙");
        RoomTest.joinRoom(room);
        as("房主甲");
        // The second member's icon only exists once both members are listed.
        Ui.waitUntil(() -> RoomTest.members(room) == 2);
        ((GridView) room.findViewById(R.id.gv_member_icon)).performItemClick(null, 1, 1);
        Activity page = Ui.next(room);
        assertEquals(TaMainPageActivity.class, page.getClass());
        Ui.waitUntil(() -> Ui.text(page).contains("玩家乙"));
        page.findViewById(R.id.btn_change_friend_state).performClick();
        // Sending the request turns the button's text to 等待对方通过.
        Ui.waitUntil(() -> Ui.text(page).contains("等待对方通过"));

        as("玩家乙");
        Activity main = friendsTab(1);
        // The request's message "我是房主甲" shows on 玩家乙's 好友 page until it is accepted.
        Ui.waitUntil(() -> Ui.text(main).contains("我是房主甲"));
        main.findViewById(R.id.btn_accept).performClick();
        Ui.waitUntil(() -> !Ui.text(main).contains("我是房主甲") && friends(main) == 1 && Ui.text(main).contains("房主甲"));

        as("房主甲");
        Activity mainA = friendsTab(1);
        Ui.waitUntil(() -> friends(mainA) == 1 && Ui.text(mainA).contains("玩家乙"));
        // Reopening the page from the same intent makes it load the new friend state, which now
        // offers 删除好友 and the send button.
        Activity page2 = Ui.open(new Intent(page.getIntent()));
        Ui.waitUntil(() -> Ui.text(page2).contains("删除好友"));
        assertEquals(View.VISIBLE, page2.findViewById(R.id.btn_send_msg).getVisibility());
        page2.findViewById(R.id.btn_send_msg).performClick();
        Activity chatA = Ui.next(page2);
        assertEquals(ChatActivity.class, chatA.getClass());
        say(chatA, "在吗");
        Ui.waitUntil(() -> Ui.text(chatA).contains("在吗"));

        as("玩家乙");
        Activity mainB = friendsTab(0);
        Ui.waitUntil(() -> Ui.text(mainB).contains("在吗"));
        assertEquals(View.VISIBLE, mainB.findViewById(R.id.tv_unread_flag).getVisibility());
        assertEquals(mainB.findViewById(R.id.rb_friend).getRight(), mainB.findViewById(R.id.tv_unread_flag).getRight()); // over 好友
        ListView conversations = mainB.findViewById(R.id.lv_conversation);
        // One unread message gives the conversation row a count of "1".
        assertEquals("1", ((TextView) conversations.getAdapter().getView(0, null, conversations).findViewById(R.id.tv_unread)).getText());
        conversations.performItemClick(null, 0, 0);
        Activity chatB = Ui.next(mainB);
        Ui.waitUntil(() -> Ui.text(chatB).contains("在吗"));
        say(chatB, "在");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chatB); // B leaves the chat
        // After 玩家乙 has read and answered, a new main screen shows no unread flag.
        assertTrue(friendsTab(0).findViewById(R.id.tv_unread_flag).getVisibility() != View.VISIBLE);

        as("房主甲");
        // 房主甲's chat shows both the reply and the typing notice.
        Ui.waitUntil(() -> Ui.text(chatA).contains("在") && Ui.text(chatA).contains(chatA.getString(R.string.chat_typing)));
        // Between friends the same button deletes the friend, which hides the send button and
        // empties 玩家乙's list.
        page2.findViewById(R.id.btn_change_friend_state).performClick();
        Ui.waitUntil(() -> Ui.text(page2).contains("加好友") && page2.findViewById(R.id.btn_send_msg).getVisibility() == View.GONE);
        as("玩家乙");
        Activity mainB2 = friendsTab(1);
        Ui.waitUntil(() -> friends(mainB2) == 0);
    }

    @Test
    public void forcedOfflineLogsInAgainOrLeaves() {
        RoomTest.users.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The IM identity is ConstantValue.PREFIX followed by the uid.
        String id = ConstantValue.PREFIX + as("甲");
        Activity main = Ui.open(new Intent(app, MainTabbarActivity.class));
        // Each pass kicks the session from elsewhere. Pass 0 takes the positive button and pass 1
        // the negative one, so the second kick also shows that the first answer signed the user in
        // again.
        for (int i = 0; i < 2; i++) {
            ImServer.loginElsewhere(id, "sig-of-another-phone");
            Ui.idle();
            Activity dialog = Ui.next(main);
            assertEquals(DialogActivity.class, dialog.getClass());
            // The session is already gone while the dialog is still waiting for an answer.
            assertEquals("", TIMManager.getInstance().getLoginUser());
            ShadowAlertDialog.getLatestAlertDialog().getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
            Ui.idle();
            // The dialog closes whichever button is chosen.
            assertTrue(dialog.isFinishing());
        }
        assertTrue(main.isFinishing());
        assertEquals("", TIMManager.getInstance().getLoginUser()); // left without logging in again
    }

    @Test
    public void messageInBackgroundNotifies() throws Exception {
        RoomTest.users.clear();
        Application app = RuntimeEnvironment.getApplication();
        String b = as("乙");
        // 甲 is signed in last, so the screens below open as 甲.
        String a = as("甲");
        Activity main = Ui.open(new Intent(app, MainTabbarActivity.class));
        // Opens 甲's chat with 乙, then stops it together with the main screen so the app counts as
        // in the background.
        Activity mine = Ui.open(new Intent(app, ChatActivity.class).putExtra("identify", ConstantValue.PREFIX + b)
                .putExtra("type", TIMConversationType.C2C).putExtra("nick", "乙"));
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(mine); // the app goes to the background
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        as("乙");
        // As 乙, sends 甲 one message and stops that screen too.
        Activity chat = Ui.open(new Intent(app, ChatActivity.class).putExtra("identify", ConstantValue.PREFIX + a)
                .putExtra("type", TIMConversationType.C2C).putExtra("nick", "甲"));
        say(chat, "晚上好");
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(chat);
        as("甲");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Back as 甲, exactly one notification must appear, titled with the sender's nick and
        // holding the text.
        Ui.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("晚上好", shadowOf(shown).getContentText());
        assertEquals("乙", shadowOf(shown).getContentTitle());
        // Tapping the notification starts SplashHxAdActivity rather than the chat.
        shown.contentIntent.send();
        assertEquals(SplashHxAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
