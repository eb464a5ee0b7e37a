/*
 * Robolectric tests of the community tab. They set up users, cards, replies and pictures by
 * calling the backend directly through HttpWrapper, then check what the app's lists, card page and
 * floor page show and do. The HASHES map pairs each uid registered here with its uhash. This lets
 * login and use switch the app between users by writing ConstantValue and SPUtils, the same state
 * the app keeps after a login. The list helpers reach through each ListView's
 * HeaderViewListAdapter to the wrapped adapter, and the touch helpers drive lists with synthetic
 * MotionEvents. Backend calls are made blocking by polling until a callback stores the answer.
 * stepUntil runs main-thread tasks one by one, so a test can act right after a toast and before
 * the next queued task.
 */
package com.my.true8.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.adapter.CardAdapter;
import com.my.true8.model.AttachPostRetData;
import com.my.true8.model.CardBase;
import com.my.true8.model.CardBrief;
import com.my.true8.model.CardDetail;
import com.my.true8.model.CardDetailRetData;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.ui.CardsBriefFragment;
import com.my.true8.ui.CommunityActivity;
import com.my.true8.ui.CommunityFragment;
import com.my.true8.ui.LoginActivity;
import com.my.true8.ui.MainTabbarActivity;
import com.my.true8.ui.WCPlayActivity;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.KeyValue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Browsing, posting, reading and replying to cards, from the community tab. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Test
    public void browseTabsPageRefreshHeaderAndAds() {
        // login returns the new uid, which is later compared with each card's author.
        String author = login("browse_b");
        for (int i = 0; i < 15; i++) {
            // Fifteen cards are posted, 卡片0 to 卡片11 as 真心话 and 卡片12 to 卡片14 as 大冒险. This gives the
            // 最新 tab 15 cards and the 真心话 tab 12.
            post("卡片" + i, i < 12 ? "真心话" : "大冒险");
        }
        // Logging out makes the tabs load as a visitor would see them.
        logout();
        Activity main = mainTabs();
        ListView latest = tab(main, 0), truth = tab(main, 1);
        // Both lists show a first page of 10, even though 15 and 12 cards exist.
        Ui.waitUntil(() -> cards(latest).getCount() == 10 && cards(truth).getCount() == 10);
        // Child 0 of the list is the pull header, which has zero height until the list is pulled.
        assertEquals(0, latest.getChildAt(0).getHeight()); // the pull header, hidden until pulled
        // Newest first: 卡片14, posted last, heads the 最新 tab.
        assertEquals("卡片14", card(latest, 0).getSubject());
        assertEquals(author, card(latest, 0).getCreated_userid());

        more(latest);
        // The second page adds the remaining 5, giving 10 + 5 = 15.
        Ui.waitUntil(() -> cards(latest).getCount() == 15);
        more(latest);
        // A third request finds nothing left and says so with a toast.
        Ui.waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        more(truth);
        Ui.waitUntil(() -> cards(truth).getCount() == 12);
        // The 真心话 tab ends at 12 with 卡片0, its oldest card, last.
        assertEquals("卡片0", card(truth, 11).getSubject());

        pull(latest);
        // The tap lands while the refresh is still running; the list must survive it and then
        // settle on a fresh first page of 10.
        tap(latest, latest.getChildAt(2).findViewById(R.id.tv_subject)); // a card shown until the answer comes
        Ui.waitUntil(() -> cards(latest).getCount() == 10);

        // The v_hearder view of the first row opens WCPlayActivity.
        row(latest, 0).findViewById(R.id.v_hearder).performClick();
        assertEquals(WCPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(card(latest, 4).isAd());
        // Position 4 holds an ad, whose row shows the banner container.
        assertEquals(View.VISIBLE, row(latest, 4).findViewById(R.id.fl_bannerContainer).getVisibility());
        // The wait ends when the AD_DEMO log tag records a message beginning with BannerNoAD.
        Ui.waitUntil(() -> ShadowLog.getLogsForTag("AD_DEMO").stream().anyMatch(l -> l.msg.startsWith("BannerNoAD")));

        ActivityController<CommunityActivity> community = Robolectric.buildActivity(CommunityActivity.class).setup();
        community.recreate(); // turning the device
        // After the recreate, the activity holds a single fragment, not a second copy added on top
        // of the restored one.
        assertEquals(1, community.get().getSupportFragmentManager().getFragments().size());
    }


    @Test
    public void postCardWithFacesAndFivePictures() throws Exception {
        logout();
        Activity main = mainTabs();
        main.findViewById(R.id.iv_write).performClick();
        // A visitor tapping the write button is sent to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String me = login("post_a");
        ((RadioGroup) main.findViewById(R.id.rg_nav)).getChildAt(2).performClick();
        main.findViewById(R.id.iv_write).performClick();
        Activity add = Ui.next(main);
        assertEquals("大冒险", add.findViewById(((RadioGroup) add.findViewById(R.id.rg_type)).getCheckedRadioButtonId()).getTag());
        ((EditText) add.findViewById(R.id.et_title)).setText("新卡片");
        EditText content = (EditText) add.findViewById(R.id.et_content);
        content.setText("看我");
        // The content box gets focus, since it is the box the face chosen below is expected to
        // land in.
        content.requestFocus();
        add.findViewById(R.id.btn_emotion).performClick();
        Ui.idle();
        GridView faces = (GridView) ((ViewPager) add.findViewById(R.id.vp_faces)).getChildAt(0);
        // Position 4 of the first face page adds the text i_f05. Position 0 gives i_f01 in the
        // card page test, so the code is the position plus one, written with two digits.
        faces.performItemClick(null, 4, 4);
        assertEquals("看我i_f05", content.getText().toString());

        add.findViewById(R.id.btn_pic).performClick();
        // The two failed picks come first, so the five good picks below start from an unchanged
        // strip.
        pickMissingAndUnsaved(add);
        pickPictures(add, 5);
        // After five picks, the picture strip holds five children.
        assertEquals(5, ((LinearLayout) add.findViewById(R.id.ll_pics)).getChildCount());
        add.findViewById(R.id.tv_button1).performClick();
        Ui.waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The new card must head both the 最新 tab (0) and the 大冒险 tab (2) after a pull, with its
        // author, face code and five attachments.
        for (int t : new int[] { 0, 2 }) {
            ListView list = tab(main, t);
            pull(list);
            Ui.waitUntil(() -> cards(list).getCount() > 0 && "新卡片".equals(card(list, 0).getSubject()));
            assertEquals(me, card(list, 0).getCreated_userid());
            assertEquals("看我i_f05", card(list, 0).getContent());
            assertEquals(5, card(list, 0).getAttaches().size());
        }
    }


    @Test
    public void openCardPageFloorsReplyAndFavourite() throws Exception {
        login("open_b");
        // The earlier card exists only so it can be liked below; the card with a picture is posted
        // last, so it is the first card opened.
        String early = post("早先的卡片", "大冒险");
        String tid = post("有图的卡片", "真心话", picture());
        login("open_c");
        for (int i = 1; i <= 11; i++) {
            // Eleven floors are added by a second user, one more than a page holds.
            reply(tid, null, "楼" + i);
        }
        login("open_a");
        List<KeyValue> like = uidOnly();
        like.add(new KeyValue("fromid", early));
        // The like goes straight to the backend as user open_a, the user who then browses.
        call("&c=like&a=dolike", like);
        Activity main = mainTabs();
        Activity detail = openFirstCard(main);
        ListView floors = (ListView) detail.findViewById(R.id.xl_cardsdetail);
        // 11 rows means the topic plus a first page of 10 floors.
        Ui.waitUntil(() -> rows(floors).getCount() == 11);
        assertEquals("真心话", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        View topic = rows(floors).getView(0, null, floors);
        assertEquals("有图的卡片", ((TextView) topic.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals(1, ((ListView) topic.findViewById(R.id.lv_pics)).getAdapter().getCount());
        more(floors);
        // The next page adds the eleventh floor: 1 + 11 = 12 rows.
        Ui.waitUntil(() -> rows(floors).getCount() == 12);

        ((EditText) detail.findViewById(R.id.et_reply)).setText("我也说");
        detail.findViewById(R.id.iv_emoji).performClick();
        Ui.idle();
        ((GridView) ((ViewPager) detail.findViewById(R.id.vp_faces)).getChildAt(0)).performItemClick(null, 0, 0);
        detail.findViewById(R.id.iv_add).performClick();
        pickMissingAndUnsaved(detail);
        pickPictures(detail, 1);
        // Scrolling moves the list so that row 2 or a later one is the first visible, meaning the
        // topic and the first floor are scrolled out of view before the reply is posted.
        while (floors.getFirstVisiblePosition() < 2) {
            floors.scrollListBy(10); // reading on to the first floor
        }
        detail.findViewById(R.id.btn_post).performClick();
        // stepUntil stops right after the success toast, so the reload it triggers has not yet
        // answered when the list is tapped.
        stepUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(floors, floors.getChildAt(0).findViewById(R.id.tv_content)); // a floor shown until the reload comes
        // The reload shows the first page again: the topic plus 10 floors.
        Ui.waitUntil(() -> rows(floors).getCount() == 11);
        more(floors);
        // The next page now holds two floors, the eleventh and the new reply, giving 13 rows, with
        // the reply last at index 12.
        Ui.waitUntil(() -> rows(floors).getCount() == 13);
        CardDetail mine = (CardDetail) rows(floors).getItem(12);
        assertEquals("我也说i_f01", mine.getContent());
        assertEquals(1, mine.getAttaches().size());

        // tv_favor on the topic row favours the card being read.
        rows(floors).getView(0, null, floors).findViewById(R.id.tv_favor).performClick();
        Ui.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView favours = myList(main, R.id.ll_favor);
        // The favourites list shows two cards: this one first, and the one liked through the
        // backend.
        Ui.waitUntil(() -> cards(favours).getCount() == 2);
        assertEquals(tid, card(favours, 0).getTid());
        pull(favours);
        tap(favours, favours.getChildAt(2).findViewById(R.id.tv_subject));
        // As on the tabs, a tap during the refresh must leave the list settled, still with two
        // cards.
        Ui.waitUntil(() -> cards(favours).getCount() == 2);
    }

    @Test
    public void openFloorPageRepliesAndAnswerWithAt() throws Exception {
        String floorAuthor = login("floor_b");
        String tid = post("楼中楼", "无节操");
        reply(tid, null, "一楼");
        // floorPid is read as the first floor's author, so it is the first floor's pid.
        String pid = floorPid(tid);
        login("floor_c");
        for (int i = 1; i <= 7; i++) {
            // Seven replies go inside that floor, more than the floor page's first batch of 5.
            reply(tid, pid, "回" + i);
        }
        login("floor_a");
        Activity main = mainTabs();
        Activity detail = openFirstCard(main);
        ListView floors = (ListView) detail.findViewById(R.id.xl_cardsdetail);
        // Two rows: the topic and its single floor.
        Ui.waitUntil(() -> rows(floors).getCount() == 2);
        rows(floors).getView(1, null, floors).findViewById(R.id.tv_more).performClick();
        Parcel parcel = Parcel.obtain(); // the floor goes to its page as the system passes it
        // Writing the intent to a parcel and reading it back puts the CardDetail extra through its
        // Parcelable code, as a real start across processes would.
        shadowOf(detail).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity floor = Ui.open(Intent.CREATOR.createFromParcel(parcel));
        assertEquals("一楼", ((CardDetail) floor.getIntent().getParcelableExtra("detail")).getContent());
        ListView replies = (ListView) floor.findViewById(R.id.clv_reply);
        Ui.waitUntil(() -> replies.getAdapter().getCount() == 5);
        assertEquals("一楼", ((TextView) floor.findViewById(R.id.tv_content)).getText().toString());
        floor.findViewById(R.id.tv_more).performClick();
        // tv_more loads the other two replies, giving 5 + 2 = 7.
        Ui.waitUntil(() -> replies.getAdapter().getCount() == 7);

        replies.getAdapter().getView(6, null, replies).findViewById(R.id.tv_reply).performClick();
        EditText box = (EditText) floor.findViewById(R.id.et_reply);
        String at = "@" + ((CardBase) replies.getAdapter().getItem(6)).getCreated_username() + " ";
        // Tapping reply on the last reply fills the box with @, the reply author's name, and a
        // space.
        assertEquals(at, box.getText().toString());
        box.append("你好");
        floor.findViewById(R.id.btn_post).performClick();
        // The wait stops right after the toast, so the tap below lands before the reload answers.
        stepUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(replies, replies.getChildAt(6).findViewById(R.id.tv_reply_content));
        Ui.waitUntil(() -> replies.getAdapter().getCount() == 5);
        floor.findViewById(R.id.tv_more).performClick();
        Ui.waitUntil(() -> replies.getAdapter().getCount() == 8);
        // The new reply is the eighth, kept with the @ prefix in its content.
        assertEquals(at + "你好", ((CardBase) replies.getAdapter().getItem(7)).getContent());

        use(floorAuthor);
        // Back as the floor author, the notice count the backend reports must be one unread.
        assertTrue(call("&c=notice&a=unreads", uidOnly()).contains("\"nums\":\"1\""));
    }

    /** Picks an album item that is gone, then a picture while no MyPic folder can be made: neither joins the strip. */
    static void pickMissingAndUnsaved(Activity screen) throws Exception {
        // The strip's child count before the picks is the baseline both failures are checked
        // against.
        LinearLayout strip = (LinearLayout) screen.findViewById(R.id.ll_pics);
        int tiles = strip.getChildCount();
        // The file URI names a file in the cache directory that is never written, so opening it
        // fails.
        pick(screen, Uri.fromFile(new File(screen.getCacheDir(), "gone.png")));
        assertEquals(tiles, strip.getChildCount());
        File folder = new File(Environment.getExternalStorageDirectory(), "MyPic");
        // A plain file is created where the MyPic folder would go, so the folder cannot be made.
        // The assertion also requires that nothing is there beforehand.
        assertTrue(!folder.exists() && folder.createNewFile());
        pickPictures(screen, 1);
        assertEquals(tiles, strip.getChildCount());
        // Removing the file lets later picks save their pictures again.
        assertTrue(folder.delete());
    }

    /** Taps the add tile of the picture strip and picks a picture in the album, count times. */
    static void pickPictures(Activity screen, int count) throws Exception {
        Uri picture = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Every read of the content URI gets a new stream over the same 40 by 30 PNG, so each of
        // the count picks can read it from the start.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));
        for (int i = 0; i < count; i++) {
            pick(screen, picture);
        }
    }

    /** Taps the add tile of the picture strip and picks the item in the album. */
    private static void pick(Activity screen, Uri item) {
        LinearLayout strip = (LinearLayout) screen.findViewById(R.id.ll_pics);
        // The last child of the strip is the add tile.
        strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.iv_pic).performClick();
        // The first item of the picker dialog must be the album, since the next start is checked
        // to be GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The album's answer carries the item as the intent's data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(item));
    }

    // ---------------------------------------------------------------- shared steps

    private static final Map<String, String> HASHES = new HashMap<>();

    /** Registers a user at the backend and keeps the login as the app does (ConstantValue and SPUtils). */
    static String login(String name) {
        // The map's size is appended to the name, so names registered one after another stay
        // distinct even when the same base name is passed.
        List<KeyValue> params = new ArrayList<>(Arrays.asList(new KeyValue("username", name + HASHES.size()),
                new KeyValue("password", "pw")));
        LoginData data = GsonUtil.parseJsonString(call("&c=user&a=doreg", params), LoginData.class);
        // The uhash is kept by uid, so use can switch back to this user later without logging in
        // again.
        HASHES.put(data.getUinfo().getUid(), data.getUhash());
        return use(data.getUinfo().getUid());
    }

    /** Logs in again as a user registered before. */
    static String use(String uid) {
        ConstantValue.uid = uid;
        ConstantValue.uhash = HASHES.get(uid);
        // Both the fields and the preferences are written, since the app may read either.
        SPUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        SPUtils.put(RuntimeEnvironment.getApplication(), "uhash", ConstantValue.uhash);
        return uid;
    }

    static void logout() {
        // Only the uid is cleared; the uhash stays in ConstantValue, in preferences and in HASHES.
        ConstantValue.uid = "";
        SPUtils.remove(RuntimeEnvironment.getApplication(), "uid");
    }

    /** A card posted by the logged-in user straight to the backend, with the uploaded pictures; its tid. */
    static String post(String title, String type, String... aids) {
        List<KeyValue> params = uidOnly();
        // Cards go to fid "2", and the content is the title followed by "的内容".
        params.addAll(Arrays.asList(new KeyValue("fid", "2"), new KeyValue("topictype", type),
                new KeyValue("atc_title", title), new KeyValue("atc_content", title + "的内容")));
        for (String aid : aids) {
            // Each uploaded aid is attached as a flashatt[aid] key with an empty value.
            params.add(new KeyValue("flashatt[" + aid + "]", ""));
        }
        // The new card's tid is read from the answer's data object.
        return JsonParser.parseString(call("&c=post&a=doadd", params)).getAsJsonObject().getAsJsonObject("data").get("tid").getAsString();
    }


    /** The main tabs, with the permissions the start asks for granted, as a user does there. */
    static Activity mainTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // Only storage and camera are granted here, fewer than LoginTest.meTab grants.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        return Ui.open(new Intent(app, MainTabbarActivity.class));
    }

    /** Opens the first card of the 最新 tab on the main tabs. */
    static Activity openFirstCard(Activity main) {
        ListView latest = tab(main, 0);
        pull(latest);
        Ui.waitUntil(() -> cards(latest).getCount() > 0);
        // Position 1, because position 0 of the list is the pull header.
        latest.performItemClick(null, 1, 1);
        return Ui.next(main);
    }

    /** Opens a list of the me tab (my cards, my favourites) and returns it. */
    static ListView myList(Activity main, int entry) {
        main.findViewById(R.id.rb_aboutme).performClick();
        Ui.idle();
        main.findViewById(entry).performClick();
        // The list opened for the entry lives on the next screen started from the main tabs.
        return (ListView) Ui.next(main).findViewById(R.id.xl_content);
    }

    static android.widget.ListAdapter rows(ListView list) {
        // The wrapped adapter holds the rows without the header and footer that the ListView adds
        // around them.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String floorPid(String tid) {
        List<KeyValue> params = uidOnly();
        params.add(new KeyValue("tid", tid));
        // Read 0 is the card's topic, so read 1 is its first floor.
        return GsonUtil.parseJsonString(get("&c=read&a=run", params), CardDetailRetData.class).getReads().get(1).getPid();
    }

    /** A reply by the logged-in user: a new floor of the card, or with pid a reply inside that floor. */
    static void reply(String tid, String pid, String content) {
        List<KeyValue> params = uidOnly();
        params.add(new KeyValue("tid", tid));
        // An empty pid makes the reply a new floor; a pid puts it inside that floor.
        params.add(new KeyValue("pid", pid == null ? "" : pid));
        params.add(new KeyValue("atc_content", content));
        call("&c=post&a=doreply", params);
    }

    static List<KeyValue> uidOnly() {
        // The list is a new ArrayList because the fixed-size one from Arrays.asList cannot take
        // the parameters callers add; the token is a constant "t".
        return new ArrayList<>(Arrays.asList(new KeyValue("uid", ConstantValue.uid), new KeyValue("token", "t")));
    }

    /** A picture uploaded by the logged-in user; its aid. */
    static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        String[] answer = new String[1];
        // The callback's answer is the upload result, from which the first attachment's aid is
        // returned.
        HttpWrapper.postFiles("&c=post&a=attach", uidOnly(), Arrays.asList(file.getPath()), result -> answer[0] = result);
        Ui.waitUntil(() -> answer[0] != null);
        return GsonUtil.parseJsonString(answer[0], AttachPostRetData.class).getData().get(0).getAid();
    }

    static String get(String route, List<KeyValue> params) {
        // A one-element array lets the callback lambda store the answer, since a lambda cannot
        // assign a local variable.
        String[] answer = new String[1];
        HttpWrapper.getData(route, params, result -> answer[0] = result);
        Ui.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    static String call(String route, List<KeyValue> params) {
        String[] answer = new String[1];
        HttpWrapper.postData(route, params, result -> answer[0] = result);
        // Polling until the answer is set turns the asynchronous post into a blocking call.
        Ui.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** The list of a community tab (0 最新, 1 真心话, 2 大冒险, 3 无节操) on the main tabs. */
    static ListView tab(Activity main, int index) {
        // The first fragment of the main tabs must be the community fragment.
        Fragment community = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        assertTrue(community instanceof CommunityFragment);
        ViewPager pager = (ViewPager) community.getView().findViewById(R.id.vp_content);
        // The page for the index is taken from the pager's adapter and must be a
        // CardsBriefFragment with its view already made.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        assertTrue(page instanceof CardsBriefFragment);
        return (ListView) page.getView().findViewById(R.id.xl_content);
    }

    static CardAdapter cards(ListView list) {
        return (CardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static CardBrief card(ListView list, int i) {
        return (CardBrief) cards(list).getItem(i);
    }

    static View row(ListView list, int i) {
        return cards(list).getView(i, null, list);
    }

    /** Taps the list's "查看更多" footer. */
    static void more(ListView list) {
        // The last position of the header-wrapped adapter is the footer.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Taps the list where the given view of one of its rows shows now, with nothing run in between. */
    static void tap(ListView list, View view) {
        Rect area = new Rect(0, 0, view.getWidth(), view.getHeight());
        // The row view's bounds are mapped into the list's coordinates, so the tap hits wherever
        // that row is drawn right now.
        list.offsetDescendantRectToMyCoords(view, area);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        // Down and up are dispatched back to back with the same time, so no queued main-thread
        // task runs between them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
    }

    /** Runs the main thread's tasks one at a time until the condition holds, and none after it. */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 10 second limit is checked only while the looper is idle, so a busy queue keeps
        // stepping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Exactly one task runs before the condition is checked again, so nothing queued after
            // the condition becomes true is run.
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            } else {
                // While idle, the thread sleeps briefly so background work, such as a network
                // answer, can post its task.
                Thread.sleep(20);
            }
        }
    }

    /** Drags the list down from its top and lets go. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The events go to onTouchEvent directly, dragging from y 10 to y 900 on the same x before
        // release.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
    }
}
