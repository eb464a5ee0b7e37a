/*
 * Robolectric tests that drive the community and me tabs through helpers shared from CardsTest:
 * login signs a user in, post creates a card and returns its tid, and Ui.next picks up the
 * activity that the last click started. Each test seeds its cards and replies first and only then
 * opens screens. Lists load asynchronously, so every read of an adapter comes after Ui.waitUntil
 * on its count. Refreshing a list means pull followed by tap on the row at child index 2, after
 * which the count is waited on again. assertPages holds that refresh and load-more sequence for
 * any list of 11 cards.
 */
package com.my.true8.ui.community;

import static com.my.true8.ui.community.CardsTest.card;
import static com.my.true8.ui.community.CardsTest.cards;
import static com.my.true8.ui.community.CardsTest.floorPid;
import static com.my.true8.ui.community.CardsTest.login;
import static com.my.true8.ui.community.CardsTest.mainTabs;
import static com.my.true8.ui.community.CardsTest.more;
import static com.my.true8.ui.community.CardsTest.myList;
import static com.my.true8.ui.community.CardsTest.post;
import static com.my.true8.ui.community.CardsTest.pull;
import static com.my.true8.ui.community.CardsTest.reply;
import static com.my.true8.ui.community.CardsTest.rows;
import static com.my.true8.ui.community.CardsTest.tap;
import static com.my.true8.ui.community.CardsTest.tab;
import static com.my.true8.ui.community.CardsTest.use;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.model.CardDetail;
import com.my.true8.model.NotifyData;
import com.my.true8.ui.CardsDetailNewActivity;
import com.my.true8.ui.CardsReplyActivity;
import com.my.true8.ui.MainPageActivity;
import com.my.true8.ui.TaCardsActivity;
import com.my.true8.ui.TaMainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search, notifications, my lists and the users' pages, reached from the community and me tabs. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Test
    public void searchListsMatchesAndOpensTheCard() {
        login("search_b");
        post("会飞的猫", "真心话");
        // Only this card's tid is kept. It is the later of the two subjects containing 猫 and is
        // the one opened from the results.
        String tid = post("猫咪日记", "大冒险");
        post("狗狗", "无节操");
        Activity main = mainTabs();
        main.findViewById(R.id.iv_search).performClick();
        Activity search = Ui.next(main);
        ((EditText) search.findViewById(R.id.et_search)).setText("猫");
        search.findViewById(R.id.tv_search).performClick();
        ListView found = (ListView) search.findViewById(R.id.xl_content);
        // The search for "猫" matches two of the three posted subjects, so the third card must not
        // appear.
        Ui.waitUntil(() -> cards(found).getCount() == 2);
        // The later-posted match is at index 0.
        assertEquals("猫咪日记", card(found, 0).getSubject());
        pull(found);
        // A refresh must leave the same two matches, not an empty or doubled list.
        tap(found, found.getChildAt(2).findViewById(R.id.tv_subject));
        Ui.waitUntil(() -> cards(found).getCount() == 2);
        // List positions run one ahead of adapter indices, so position 1 is card 0, "猫咪日记", whose
        // tid the detail screen must carry.
        found.performItemClick(null, 1, 1);
        Activity detail = Ui.next(search);
        assertEquals(tid, detail.getIntent().getStringExtra("tid"));
        Ui.waitUntil(() -> Ui.text(detail).contains("[猫咪日记]"));

        ((EditText) search.findViewById(R.id.et_search)).setText("");
        search.findViewById(R.id.tv_search).performClick(); // refused: the earlier matches go all the same
        // The empty keyword is refused with this toast rather than a search being run.
        Ui.waitUntil(() -> "关键字不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Ui.text(search).contains("猫"));
    }

    @Test
    public void notificationsOpenCardAndFloorAndClearTheFlag() {
        String me = login("notify_a");
        String tid = post("我的卡片", "真心话");
        reply(tid, null, "我的楼");
        // pid names the floor just made, so that notify_b's second reply lands under notify_a's
        // floor rather than on the card.
        String pid = floorPid(tid);
        Activity main = mainTabs();
        main.findViewById(R.id.rb_aboutme).performClick(); // the me tab is made before the notices come
        Ui.idle();
        // notify_b leaves one reply on the card and one on notify_a's floor, which gives notify_a
        // exactly two notices.
        login("notify_b");
        reply(tid, null, "B的楼");
        reply(tid, pid, "B回复我的楼");
        // use switches back to notify_a without posting anything.
        use(me);
        main.findViewById(R.id.rb_community).performClick();
        // Resuming the main screen makes it check for notices, which raises the flag on the
        // community tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        View flag = main.findViewById(R.id.tv_new_msg_flag);
        Ui.waitUntil(() -> flag.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.rb_aboutme).performClick();
        Ui.idle();
        View dot = main.findViewById(R.id.v_dot);
        // The me tab shows its own dot for the same unread notices.
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.rl_notify).performClick();
        Activity notify = Ui.next(main);
        ListView list = (ListView) notify.findViewById(R.id.xl_content);
        Ui.waitUntil(() -> rows(list).getCount() == 2);
        pull(list);
        tap(list, list.getChildAt(2).findViewById(R.id.tv_notify));
        Ui.waitUntil(() -> rows(list).getCount() == 2);
        assertTrue(Ui.text(notify).contains("等1人回复了您"));
        // The order of the two notices is not fixed, so each row is checked by its type instead of
        // its position, again one list position ahead of its adapter index.
        for (int i = 0; i < 2; i++) {
            NotifyData n = (NotifyData) rows(list).getItem(i);
            list.performItemClick(null, i + 1, i + 1);
            Activity opened = Ui.next(notify);
            if (n.getType().equals("threadreply")) {
                assertEquals(CardsDetailNewActivity.class, opened.getClass());
                ListView floors = (ListView) opened.findViewById(R.id.xl_cardsdetail);
                // The card's detail lists three rows, with notify_b's floor last at index 2.
                Ui.waitUntil(() -> rows(floors).getCount() == 3);
                assertEquals("B的楼", ((CardDetail) rows(floors).getItem(2)).getContent());
            } else {
                assertEquals(CardsReplyActivity.class, opened.getClass());
                // The other notice opens the reply screen, which shows both the floor and the
                // reply to it.
                Ui.waitUntil(() -> Ui.text(opened).contains("[我的楼]") && Ui.text(opened).contains("[B回复我的楼]"));
            }
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Once both notices are opened, the next resume hides both the flag and the dot.
        Ui.waitUntil(() -> flag.getVisibility() == View.GONE && dot.getVisibility() == View.GONE);
    }

    @Test
    public void myCardsMyPageAndAnotherUsersPage() {
        login("page_b");
        // Eleven cards per user is one more than the first page of 10, so load-more has exactly
        // one card to add.
        for (int i = 0; i < 11; i++) {
            post("B的卡片" + i, "真心话");
        }
        login("page_a");
        for (int i = 0; i < 11; i++) {
            post("A的卡片" + i, "大冒险");
        }
        Activity main = mainTabs();
        ListView other = tab(main, 1);
        // The first card on tab 1 belongs to page_b, as the B的卡片 prefix checked in assertPages
        // shows.
        Ui.waitUntil(() -> cards(other).getCount() == 10);
        String name = card(other, 0).getCreated_username();
        // A fresh row view is built from the adapter and its name is tapped, which opens that
        // user's page.
        cards(other).getView(0, null, other).findViewById(R.id.tv_name).performClick();
        Activity ta = Ui.next(main);
        assertEquals(TaMainPageActivity.class, ta.getClass());
        Ui.waitUntil(() -> name.equals(text(ta, R.id.tv_username)));
        assertEquals("11条", text(ta, R.id.tv_post_num));
        assertEquals("1", text(ta, R.id.tv_popularity));
        ta.findViewById(R.id.tv_post_num).performClick();
        // Tapping the post count opens page_b's card list, which must page like any other.
        assertPages(Ui.next(ta), TaCardsActivity.class, "B的卡片");

        main.findViewById(R.id.rb_aboutme).performClick();
        // The me tab fills in the username asynchronously, so it is waited on before being
        // compared.
        Ui.waitUntil(() -> !text(main, R.id.tv_username).isEmpty());
        main.findViewById(R.id.ll_mainpage).performClick();
        Activity mine = Ui.next(main);
        assertEquals(MainPageActivity.class, mine.getClass());
        // The own page opened from the me tab must show the same username and page_a's 11 cards.
        Ui.waitUntil(() -> text(main, R.id.tv_username).equals(text(mine, R.id.tv_username)));
        assertEquals("11条", text(mine, R.id.tv_post_num));

        ListView myCards = myList(main, R.id.ll_subject);
        // The screen is taken from the list's context, so no class is asserted for it.
        Activity screen = assertPages((Activity) myCards.getContext(), null, "A的卡片");
        cards(myCards).getView(0, null, myCards).findViewById(R.id.iv_avatar).performClick();
        // An avatar on one's own card opens MainPageActivity, not TaMainPageActivity.
        assertEquals(MainPageActivity.class, Ui.next(screen).getClass());
    }

    /** A list of 11 cards: 10 shown, refreshed, then the 11th after load-more. */
    private static Activity assertPages(Activity screen, Class<?> type, String prefix) {
        // type null skips the class check.
        if (type != null) {
            assertEquals(type, screen.getClass());
        }
        ListView list = (ListView) screen.findViewById(R.id.xl_content);
        Ui.waitUntil(() -> cards(list).getCount() == 10);
        pull(list);
        tap(list, list.getChildAt(2).findViewById(R.id.tv_subject));
        Ui.waitUntil(() -> cards(list).getCount() == 10);
        more(list);
        // The wait accepts 11 or more, then idle lets any late load finish, so the exact 11 below
        // also catches a page that was appended twice.
        Ui.waitUntil(() -> cards(list).getCount() >= 11);
        Ui.idle();
        assertEquals(11, cards(list).getCount());
        // Cards are listed newest first: with cards 0 to 10 posted in that order, the first page
        // holds 10 down to 1 and load-more adds card 0 at index 10.
        assertEquals(prefix + "0", card(list, 10).getSubject());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
