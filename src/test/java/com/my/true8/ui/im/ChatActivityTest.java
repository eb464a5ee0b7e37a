package com.my.true8.ui.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.im.TextMessage;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.ui.ChatInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void textGoesBothWaysAndShowsInTheList() {
        String me = ConstantValue.PREFIX + "901";
        String friend = ConstantValue.PREFIX + "902";
        LoginBusiness.loginIm(me, "sig", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", friend).putExtra("type", TIMConversationType.C2C)
                .putExtra("nick", "Bob").putExtra("avatar", "");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((ChatInput) chat.findViewById(R.id.input_panel)).setText("hello");
        chat.sendText();
        idle();
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello", shown(list, 0, R.id.tv_right_msg));

        // the friend reads it and answers from their own conversation, then this user logs back in
        LoginBusiness.loginIm(friend, "sig", null);
        final List<TIMMessage> page = new ArrayList<>();
        ChatPresenter theirs = new ChatPresenter((ChatView) Proxy.newProxyInstance(ChatView.class.getClassLoader(),
                new Class<?>[]{ChatView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showMessage") && args[0] instanceof List) page.addAll((List<TIMMessage>) args[0]);
                    return null;
                }), me, TIMConversationType.C2C);
        theirs.start();
        idle();
        assertEquals("hello", new TextMessage(page.get(0)).getSummary());
        theirs.sendMessage(new TextMessage("hi").getMessage());
        idle();
        LoginBusiness.loginIm(me, "sig", null);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hi", shown(list, 1, R.id.tv_left_msg));
        assertEquals("Bob", shown(list, 1, R.id.tv_left_name));
    }
}
