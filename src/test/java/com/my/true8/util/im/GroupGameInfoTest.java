/*
 * Shows that a game-info message sent to an IM group reaches a member who was not logged in when
 * it was sent, as soon as that member logs in. The owner and the player take turns as the single
 * logged-in IM user. Each opens a ChatPresenter on the group with a proxy screen that records the
 * messages shown. The message received is then decoded with MessageFactory and GameInfoParser back
 * to the appraisal action that was sent.
 */
package com.my.true8.util.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.my.true8.model.ConstantValue;
import com.my.true8.model.im.CustomMessage;
import com.my.true8.model.im.GameActionParamAppraisal;
import com.my.true8.model.im.GameActionParamBase;
import com.my.true8.model.im.GameInfo;
import com.my.true8.model.im.Message;
import com.my.true8.model.im.MessageFactory;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupGameInfoTest {

    /** A chat screen that keeps the single messages shown to it. */
    private static ChatView screen(List<TIMMessage> shown) {
        // Only showMessage calls whose argument is a single TIMMessage are kept; every other call
        // returns null, so only methods returning void or an object can be called on this screen.
        return (ChatView) Proxy.newProxyInstance(ChatView.class.getClassLoader(), new Class<?>[]{ChatView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showMessage") && args[0] instanceof TIMMessage) {
                        shown.add((TIMMessage) args[0]);
                    }
                    return null;
                });
    }

    private static void idle() {
        // IM callbacks and presenter work run on the main looper, so each step runs it before the
        // results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameInfoSentToRoomReachesOtherMemberAtLogin() {
        String owner = ConstantValue.PREFIX + "801";
        String player = ConstantValue.PREFIX + "802";
        final String[] room = new String[1];
        LoginBusiness.loginIm(owner, "sig", null);
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("ChatRoom", "room");
        param.setMaxMemberNum(6);
        // The room id is set only in onSuccess, and onError is left empty, so a failed creation
        // leaves room[0] null for the steps below.
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String id) {
                room[0] = id;
            }
        });
        idle();

        LoginBusiness.loginIm(player, "sig", null);
        // The player joins and starts a presenter on the room before logging out by the owner's
        // login below.
        TIMGroupManager.getInstance().applyJoinGroup(room[0], "", null);
        List<TIMMessage> playerSaw = new ArrayList<>();
        new ChatPresenter(screen(playerSaw), room[0], TIMConversationType.Group).start();
        idle();

        LoginBusiness.loginIm(owner, "sig", null);
        List<TIMMessage> ownerSaw = new ArrayList<>();
        ChatPresenter ownerRoom = new ChatPresenter(screen(ownerSaw), room[0], TIMConversationType.Group);
        ownerRoom.start();
        GameActionParamBase me = new GameActionParamBase();
        me.setSenderId(owner);
        me.setReceiverId(room[0]);
        ownerRoom.sendGameInfoMessage(GameInfoGenerator.generateAppraisalInfo(me, 1).getMessage());
        idle();
        // The sender's own screen is not shown the game info, and the player sees nothing while
        // logged out.
        assertTrue(ownerSaw.isEmpty());
        assertTrue(playerSaw.isEmpty());

        LoginBusiness.loginIm(player, "sig", null);
        idle();
        // Logging the player back in delivers exactly one message, sent by the owner.
        assertEquals(1, playerSaw.size());
        assertEquals(owner, playerSaw.get(0).getSender());
        Message received = MessageFactory.getMessage(playerSaw.get(0));
        assertEquals(CustomMessage.Type.GAMEINFO, ((CustomMessage) received).getType());
        GameInfo info = GameInfoParser.parseGameInfo(received.getSummary());
        assertNotNull(info);
        // The action type string is kept exactly as the parser returns it, and the appraisal keeps
        // the sender id and type 1 given to generateAppraisalInfo.
        assertEquals("my_game_appraisa", info.getGameActionType());
        assertEquals(owner, ((GameActionParamAppraisal) info.getActionParam()).getSenderId());
        assertEquals(1, ((GameActionParamAppraisal) info.getActionParam()).getType());
    }
}
