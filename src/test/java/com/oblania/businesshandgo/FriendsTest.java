/*
 * Robolectric tests that drive the notice, friend and add-friend screens against the rows held in
 * api's tables. A typical test logs in, launches a screen, reads rows built by the list adapters,
 * clicks views, waits with settle or until, and then checks both the screen and the stored rows.
 * Helpers at the end build fresh row views from an adapter, read TextViews, seed or look up friend
 * and request rows, and open a friend's profile the way the friends list does. PhoneBook serves
 * contacts through a contacts provider for the tests that read the phone's address book.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblania.adapter.MessageAdapter;
import com.oblania.bean.Notice;
import com.oblania.bean.VisitingFriends;
import com.oblania.fragment.VisitingFriendsFragment;
import com.oblania.view.SideBar;
import com.oblania.view.TopBar;
import com.scan.qr.code.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.ConversationActivity;

public class FriendsTest extends ShopTestCase {

    // ---- notices ----

    @Test
    public void eachKindOfNoticeOpensItsListAndOpeningMarksItRead() {
        // The login here is merchant 1, the owner that friendRow and request look for as seller
        // "1".
        login("13800000001", "123456");
        MessageActivity message = launch(MessageActivity.class);
        ListView list = (ListView) message.findViewById(R.id.listView);
        // The notice list is cast straight to its adapter, so it carries no header or footer
        // wrapper; the other lists are read through rows().
        MessageAdapter notices = (MessageAdapter) list.getAdapter();
        // Three notice kinds in fixed positions: order notices at 0, system notices at 1 and
        // friend requests at 2.
        assertEquals(3, notices.getCount());
        View order = row(list, 0);
        assertEquals("订单通知", text(order, R.id.title));
        // is_view shows the unread count as text; row 1 has two unread.
        assertEquals("1", text(order, R.id.is_view));
        assertEquals("顾客申请退款,请及时处理", text(order, R.id.content));
        assertEquals("2", text(row(list, 1), R.id.is_view));
        assertEquals("赵丽 请求添加您为好友", text(row(list, 2), R.id.content));

        order.performClick();
        Intent open = nextStarted();
        assertEquals(OrderNoticeActivity.class.getName(), open.getComponent().getClassName());
        // The order notice's id, "1", travels as a String extra that the sublist screen loads by.
        assertEquals("1", open.getStringExtra("id"));
        // The captured intent is launched so the screen gets exactly the extras the click put in.
        OrderNoticeActivity orders = launch(OrderNoticeActivity.class, open);
        assertEquals("订单通知", ((TopBar) orders.findViewById(R.id.notification_tbr)).getTitle());
        ListView orderList = (ListView) orders.findViewById(R.id.listView);
        // rows() strips the wrapper, so the count covers order rows only and not a footer.
        assertEquals(2, rows(orderList).getCount());
        View newest = row(orderList, 0);
        assertEquals("DD2026121000002", text(newest, R.id.order_number));
        assertEquals("退款/售后", text(newest, R.id.state));
        newest.performClick();
        Intent toOrders = nextStarted();
        assertEquals(OrderActivity.class.getName(), toOrders.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is missing, so 4 proves the click set
        // it.
        assertEquals(4, toOrders.getIntExtra("mark", 0));

        row(list, 1).performClick();
        Intent system = nextStarted();
        assertEquals(SystemNotificationActivity.class.getName(), system.getComponent().getClassName());
        SystemNotificationActivity sys = launch(SystemNotificationActivity.class, system);
        ListView sysList = (ListView) sys.findViewById(R.id.listView);
        assertEquals(3, rows(sysList).getCount());
        assertEquals("维护通知", text(row(sysList, 0), R.id.title));
        assertEquals("欢迎入驻", text(row(sysList, 2), R.id.title));
        // the notice list was told to refresh: the order notices opened before are read now
        until(() -> ((Notice) notices.getItem(0)).getNum() == 0);
        // A fresh row from the adapter hides the badge once the count is 0, instead of showing
        // "0".
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.is_view).getVisibility());

        row(list, 2).performClick();
        Intent friends = nextStarted();
        assertEquals(NewHandGoFriendsActivity.class.getName(), friends.getComponent().getClassName());
        // Friend-request notices carry id "3", the id the request screen is opened with in later
        // tests.
        assertEquals("3", friends.getStringExtra("id"));
    }

    @Test
    public void agreeingToAFriendRequestMakesBothFriends() {
        login("13800000001", "123456");
        NewHandGoFriendsActivity requests = launch(NewHandGoFriendsActivity.class,
                new Intent(app(), NewHandGoFriendsActivity.class).putExtra("id", "3"));
        ListView list = (ListView) requests.findViewById(R.id.data_list);
        assertEquals("赵丽", text(row(list, 0), R.id.title));
        // Only a request not yet answered gets a click listener on its button; the second row's
        // request is already handled.
        assertTrue(row(list, 0).findViewById(R.id.btn).hasOnClickListeners());
        assertFalse(row(list, 1).findViewById(R.id.btn).hasOnClickListeners());

        row(list, 0).findViewById(R.id.btn).performClick();
        settle();
        // After agreeing, a fresh view of the same row has no listener, so the request can't be
        // accepted twice.
        assertFalse(row(list, 0).findViewById(R.id.btn).hasOnClickListeners());
        // A friendship is stored as two rows, one per owner: merchant 1 owning uid 102, and user
        // 102 owning uid 1.
        assertNotNull(friendRow("seller", "1", "102"));
        assertNotNull(friendRow("user", "102", "1"));
    }

    @Test
    public void moreRequestsLoadAfterTheFirstPage() {
        // Nine more requests from customers 201 to 209 join the two seeded ones, making 11 in all.
        for (int i = 1; i <= 9; i++) {
            JsonObject customer = new JsonObject();
            customer.addProperty("id", 200 + i);
            customer.addProperty("name", "顾客" + i);
            api.table("customers").add(customer);
            JsonObject request = new JsonObject();
            request.addProperty("fromType", "user");
            // fromId is stored as a String, the way friendRow and request compare ids.
            request.addProperty("fromId", "" + (200 + i));
            request.addProperty("toType", "seller");
            request.addProperty("toId", "1");
            request.addProperty("read", false);
            api.table("friendRequests").add(request);
        }
        login("13800000001", "123456");
        NewHandGoFriendsActivity requests = launch(NewHandGoFriendsActivity.class,
                new Intent(app(), NewHandGoFriendsActivity.class).putExtra("id", "3"));
        ListView list = (ListView) requests.findViewById(R.id.data_list);
        // With 11 requests the first page holds 10; the eleventh arrives only through load more.
        assertEquals(10, rows(list).getCount());
        // the footer's "load more"
        loadMore(list);
        assertEquals(11, rows(list).getCount());
        // Newest first: the last customer added (209) heads the list, and a seeded request ends up
        // at position 10.
        assertEquals("顾客9", text(row(list, 0), R.id.title));
        assertEquals("Tom", text(row(list, 10), R.id.title));
    }

    @Test
    public void noticeListsPageOnlyOnRequestsSentAndStopSpinningOffline() {
        // Ten items are added to each notice's list, giving 2+10 = 12 order items and 3+10 = 13
        // system items, the totals checked below.
        for (int i = 0; i < 10; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("sn", "DD" + i);
            order.addProperty("stat", "paying");
            api.find("notices", "id", "1").getAsJsonArray("list").add(order);
            JsonObject system = new JsonObject();
            system.addProperty("title", "公告" + i);
            api.find("notices", "id", "2").getAsJsonArray("list").add(system);
        }
        login("13800000001", "123456");
        noticePagesInStep(launch(OrderNoticeActivity.class, new Intent(app(), OrderNoticeActivity.class).putExtra("id", "1")), 12);
        noticePagesInStep(launch(SystemNotificationActivity.class, new Intent(app(), SystemNotificationActivity.class).putExtra("id", "2")), 13);
    }

    /** a pull and a load-more while offline, then a load-more online brings the second page */
    private void noticePagesInStep(Activity screen, int all) {
        // The first page holds 10 rows whatever the total.
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(10, rows(list).getCount());
        online(false);
        // A pull and a load-more while offline must fail without dropping rows or moving the page
        // on; if the failed load-more advanced the page, the online one would ask for page 3 and
        // the count would stay at 10.
        pull(list);
        loadMore(list);
        online(true);
        loadMore(list);
        // After the online load-more the second page brings the remaining 2 or 3 rows.
        assertEquals(all, rows(list).getCount());
    }

    @Test
    public void closedMessageScreenStopsListeningForNoticeChanges() {
        login("13800000001", "123456");
        // The controller, rather than launch, is kept so the test can drive pause, stop and
        // destroy itself.
        ActivityController<MessageActivity> message = Robolectric.buildActivity(MessageActivity.class).setup();
        settle();
        // While the screen is open exactly one receiver answers the refresh action, and none after
        // destroy.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent("REFRESH_NOTICE_LIST")).size());
        message.pause().stop().destroy();
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent("REFRESH_NOTICE_LIST")).isEmpty());
    }

    // ---- friends, sorted by pinyin initial ----

    @Test
    public void friendsTabListsFriendsByInitialAndOpensAProfile() {
        login("13800000001", "123456");
        MessageActivity message = launch(MessageActivity.class);
        ListView list = friendsList(message);
        // Merchant 1 has two friends, each shown under the initial of its shown name.
        assertEquals(2, rows(list).getCount());
        View tom = row(list, 0);
        assertEquals("Tom", text(tom, R.id.user_name));
        assertEquals("T", text(tom, R.id.catalog));
        assertEquals("王小明", text(row(list, 1), R.id.user_name));
        assertEquals("W", text(row(list, 1), R.id.catalog));
        // The more button is GONE on the friends tab.
        assertEquals(View.GONE, message.findViewById(R.id.more).getVisibility());

        tom.performClick();
        Intent profile = nextStarted();
        assertEquals(PersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
        // The whole friend object goes to the profile as a Serializable extra, with the uid and
        // type the profile needs.
        VisitingFriends friend = (VisitingFriends) profile.getSerializableExtra("visitingFriends");
        assertEquals(103, friend.getUid());
        assertEquals("user", friend.getType());
    }

    @Test
    public void sortingPutsOtherInitialsLastAndTheSideBarJumpsToALetter() {
        // Three more friendships are seeded: a merchant with no remark, user 102 with a remark
        // that starts with a digit, and user 104.
        addFriend("seller", "2", "");
        addFriend("user", "102", "8号桌");
        addFriend("user", "104", "");
        login("13800000001", "123456");
        MessageActivity message = launch(MessageActivity.class);
        ListView list = friendsList(message);
        List<String> names = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            View row = row(list, i);
            names.add(text(row, R.id.user_name));
            // The catalog letter shows only on the first row of each initial, so headers collects
            // each letter once.
            if (row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE) {
                headers.add(text(row, R.id.catalog));
            }
        }
        // 李老板 L, 孙强 S, Tom T, 王小明 W, and the remark 8号桌 under #
        assertEquals("[李老板, 孙强, Tom, 王小明, 8号桌]", names.toString());
        assertEquals("[L, S, T, W, #]", headers.toString());

        // the side bar holds the five letters: touching the fourth (W) selects 王小明's row
        SideBar bar = (SideBar) message.findViewById(R.id.sidrbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Touching at 70% of the bar height with five letters gives 0.7×5 = 3.5, so index 3, the
        // fourth letter, whose first row is list position 3.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, bar.getHeight() * 0.7f, 0));
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void theFriendsTabStopsListeningWhenItsScreenCloses() {
        login("13800000001", "123456");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        settle();
        // Opening the tab creates the friends fragment, which registers the refresh receiver.
        friendsList(screen.get());
        Intent refresh = new Intent("REFRESH_VISITING_FRIENDS_LIST");
        assertTrue(shadowOf(app()).hasReceiverForIntent(refresh));
        screen.pause().stop().destroy();
        assertFalse(shadowOf(app()).hasReceiverForIntent(refresh));
    }

    // ---- add a friend ----

    @Test
    public void searchByNumberAndAdd() {
        login("13800000001", "123456");
        AddFriendsActivity add = launch(AddFriendsActivity.class);
        // The search runs on typed text; SG10004 is user 104's number.
        type(add, R.id.search, "SG10004");
        settle();
        ListView results = (ListView) add.findViewById(R.id.search_list_prl);
        assertEquals(1, rows(results).getCount());
        View sun = row(results, 0);
        assertEquals("孙强", text(sun, R.id.title));
        // A user who isn't yet a friend gets an active add button.
        assertTrue(sun.findViewById(R.id.btn).hasOnClickListeners());
        sun.findViewById(R.id.btn).performClick();
        settle();
        assertEquals("添加好友信息发送成功!", lastToast());
        // The click stores a request from seller 1 to user 104.
        assertNotNull(request("seller", "1", "user", "104"));

        // a friend already is shown as added
        type(add, R.id.search, "13900000001");
        settle();
        // A number that belongs to a friend is shown with the add button inactive.
        assertFalse(row((ListView) add.findViewById(R.id.search_list_prl), 0).findViewById(R.id.btn).hasOnClickListeners());
    }

    @Test
    public void theLastTextTypedIsSearchedAndSoIsTheSearchButtons() {
        login("13800000001", "123456");
        AddFriendsActivity add = launch(AddFriendsActivity.class);
        // typed on while the search for "S" is still out
        type(add, R.id.search, "S");
        // Both texts are typed before settle, so the answer for "S" arrives while "SG10004" is the
        // text; only the latter's result may show.
        type(add, R.id.search, "SG10004");
        settle();
        assertEquals("孙强", text(row((ListView) add.findViewById(R.id.search_list_prl), 0), R.id.title));
        // the answer for a text changed meanwhile is not shown
        type(add, R.id.search, "13900000001");
        // The second text has one digit more and matches no one; if the earlier answer were shown
        // the adapter would be set, so a null adapter plus the not-found toast proves it was
        // dropped.
        type(add, R.id.search, "139000000012");
        settle();
        assertNull(((ListView) add.findViewById(R.id.search_list_prl)).getAdapter());
        assertEquals("未搜索到相关数据", lastToast());

        // the button when its label offers the search
        type(add, R.id.search, "SG10004");
        settle();
        // Only when the label reads the search wording does a click on it run the search on the
        // current text.
        type(add, R.id.whether_to_search_text, "搜索");
        click(add, R.id.whether_to_search_text);
        assertEquals("孙强", text(row((ListView) add.findViewById(R.id.search_list_prl), 0), R.id.title));
    }

    @Test
    public void aRecycledRowShowsItsOwnButton() {
        // The provider is registered under the contacts authority so the screens read these rows
        // as the address book.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        contact("快递小哥", "137 0000 0000");
        contact("李老板", "13800000002");
        contact("王小明", "139-0000-0001");
        login("13800000001", "123456");
        // White is the text color of an active add button, so seeing it proves the recycled view
        // was reset.
        int white = app().getColor(R.color.white);
        // the contacts: 王小明 (added) drawn in 李老板's add row, then 李老板 back in it
        ContactsActicity contacts = launch(ContactsActicity.class);
        ListView list = (ListView) contacts.findViewById(R.id.listView);
        // Position 2 is drawn into position 1's view: the already-added contact must remove the
        // add listener the earlier row set.
        View view = rows(list).getView(2, row(list, 1), list);
        assertFalse(view.findViewById(R.id.btn_add).hasOnClickListeners());
        // Drawing position 1 back into that view must restore the active button's white text.
        assertEquals(white, ((TextView) rows(list).getView(1, view, list).findViewById(R.id.btn_add)).getCurrentTextColor());
        // their search: 王小明 in 快递小哥's invite row, and back
        type(contacts, R.id.search, "小");
        list = (ListView) contacts.findViewById(R.id.search_list_prl);
        view = rows(list).getView(1, row(list, 0), list);
        assertFalse(view.findViewById(R.id.btn).hasOnClickListeners());
        assertEquals(white, ((TextView) rows(list).getView(0, view, list).findViewById(R.id.btn)).getCurrentTextColor());
        // the number search: 王小明 in 孙强's add row, and back
        AddFriendsActivity add = launch(AddFriendsActivity.class);
        type(add, R.id.search, "SG10004");
        settle();
        // The row view from the first number search is kept and reused for the friend's result and
        // then back.
        view = row((ListView) add.findViewById(R.id.search_list_prl), 0);
        type(add, R.id.search, "13900000001");
        settle();
        list = (ListView) add.findViewById(R.id.search_list_prl);
        assertFalse(rows(list).getView(0, view, list).findViewById(R.id.btn).hasOnClickListeners());
        type(add, R.id.search, "SG10004");
        settle();
        list = (ListView) add.findViewById(R.id.search_list_prl);
        assertEquals(white, ((TextView) rows(list).getView(0, view, list).findViewById(R.id.btn)).getCurrentTextColor());
    }

    @Test
    public void aScannedRequestShowsForTheOtherMerchantWhoAgrees() {
        login("13800000001", "123456");
        MessageActivity message = launch(MessageActivity.class);
        click(message, R.id.more);
        // The scan entry sits in a popup opened by the more button.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.scan_button).performClick();
        // The scanner is started for a result, carrying the hint shown while scanning.
        IntentForResult scan = shadowOf(message).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("扫描二维码,添加好友", scan.intent.getStringExtra("hint"));
        // The result is handed back by hand, with resultStr naming merchant uid 2 as the one to
        // add.
        shadowOf(message).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultStr", "shouguang|uid:2,gametype:seller,HandGo:SG20002"));
        settle();
        assertEquals("添加好友信息发送成功!", lastToast());

        // Logging in as merchant 2 switches the session, so the screens below show the request
        // from merchant 1's side.
        login("13800000002", "123456");
        MessageActivity other = launch(MessageActivity.class);
        ListView notices = (ListView) other.findViewById(R.id.listView);
        // For merchant 2 the friend-request notice is first, with one unread.
        View friend = row(notices, 0);
        assertEquals("好友申请", text(friend, R.id.title));
        assertEquals("1", text(friend, R.id.is_view));
        assertEquals("张经理 请求添加您为好友", text(friend, R.id.content));
        friend.performClick();
        NewHandGoFriendsActivity requests = launch(NewHandGoFriendsActivity.class, nextStarted());
        ListView list = (ListView) requests.findViewById(R.id.data_list);
        assertEquals("张经理", text(row(list, 0), R.id.title));
        row(list, 0).findViewById(R.id.btn).performClick();
        settle();
        // merchant 2's friends now include 张经理, and merchant 1's 李老板
        ListView friends = friendsList(other);
        assertEquals("张经理", text(row(friends, 0), R.id.user_name));
        // Agreeing also stores merchant 1's row for uid 2.
        assertNotNull(friendRow("seller", "1", "2"));
    }

    @Test
    public void phoneContactsShowWhoIsAUserAndAddOne() {
        // Four contacts, including one with merchant 1's own number and numbers with spaces and
        // dashes.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        contact("快递小哥", "137 0000 0000");
        contact("李老板", "13800000002");
        contact("王小明", "139-0000-0001");
        contact("我", "13800000001");
        login("13800000001", "123456");
        AddFriendsActivity add = launch(AddFriendsActivity.class);
        click(add, R.id.contacts_layout);
        ContactsActicity contacts = launch(ContactsActicity.class, nextStarted());
        ListView list = (ListView) contacts.findViewById(R.id.listView);
        // Three rows: the contact with the merchant's own number is left out.
        assertEquals(3, rows(list).getCount());
        assertEquals("快递小哥", text(row(list, 0), R.id.user_name));
        // A number with no account gets an invite button; a user who isn't a friend gets add; a
        // friend is shown as added, so the dashed number still matched an account.
        assertEquals("邀请", text(row(list, 0), R.id.btn_add));
        assertEquals("已添加", text(row(list, 2), R.id.btn_add));
        View li = row(list, 1);
        assertEquals("L", text(li, R.id.catalog));
        assertEquals("添加", text(li, R.id.btn_add));
        li.findViewById(R.id.btn_add).performClick();
        settle();
        assertEquals("添加好友信息发送成功!", lastToast());
        // Adding from contacts stores a seller-to-seller request to merchant 2.
        assertNotNull(request("seller", "1", "seller", "2"));

        // typing filters by name or by the start of its pinyin
        type(contacts, R.id.search, "wang");
        ListView found = (ListView) contacts.findViewById(R.id.search_list_prl);
        assertEquals(1, rows(found).getCount());
        assertEquals("王小明", text(row(found, 0), R.id.title));
    }

    @Test
    public void addingYourselfAnUnknownIdOrAFriendIsRefused() {
        login("13800000001", "123456");
        AddFriendsActivity add = launch(AddFriendsActivity.class);
        String[] codes = {"x|uid:1,gametype:seller,HandGo:SG20001", "x|uid:999,gametype:seller,HandGo:0",
                "x|uid:101,gametype:user,HandGo:SG10001"};
        String[] refusals = {"不能添加自己为好友", "用户不存在", "对方已经是您的好友"};
        for (int i = 0; i < codes.length; i++) {
            click(add, R.id.scan_layout);
            IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(AddFriendsActivity.REQUEST_SCAN_CODE, scan.requestCode);
            shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("resultStr", codes[i]));
            settle();
            assertEquals(refusals[i], lastToast());
        }
        // None of the three refusals stored a request; only the two seeded ones remain.
        assertEquals(2, api.table("friendRequests").size());
    }

    // ---- a friend's profile ----

    @Test
    public void profileShowsTheFriendChangesTheRemarkAndOpensAChat() {
        login("13800000001", "123456");
        PersonalInformationActivity profile = profile(103);
        assertEquals("Tom", text(profile, R.id.user_name));
        assertEquals("SG10003", text(profile, R.id.number));
        assertEquals("hello", text(profile, R.id.autograph));
        // The add button stays hidden for someone who is already a friend.
        assertEquals(View.GONE, profile.findViewById(R.id.add_friend).getVisibility());

        click(profile, R.id.name_layout);
        IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The name row opens the notes screen for a result under REQUEST_UPDATE.
        assertEquals(PersonalInformationActivity.REQUEST_UPDATE, edit.requestCode);
        UpdateNotesActivity notes = launch(UpdateNotesActivity.class, edit.intent);
        // The notes field starts with the name the profile shows.
        assertEquals("Tom", text(notes, R.id.update_notes));
        type(notes, R.id.update_notes, "老汤");
        ((TopBar) notes.findViewById(R.id.update_notes_tbr)).getRightBtn().performClick();
        settle();
        assertTrue(notes.isFinishing());
        // Saving writes the remark onto merchant 1's friendship row, not the friend's.
        assertEquals("老汤", friendRow("seller", "1", "103").get("remark").getAsString());
        // The notes screen's result code and intent are handed to the profile by hand, as the two
        // activities were built apart.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        assertEquals("老汤", text(profile, R.id.user_name));

        click(profile, R.id.message);
        Intent chat = nextStarted();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the friend's uid as targetId.
        assertEquals("103", chat.getStringExtra("targetId"));
        assertTrue(text(Robolectric.buildActivity(ConversationActivity.class, chat).setup().get(), R.id.rong_content).contains("Tom"));
    }

    @Test
    public void anEmptyRemarkGivesBackTheFriendsOwnName() {
        // User 102 starts with a remark, so the profile shows the remark instead of the name.
        addFriend("user", "102", "小赵");
        login("13800000001", "123456");
        PersonalInformationActivity profile = profile(102);
        assertEquals("小赵", text(profile, R.id.user_name));
        click(profile, R.id.name_layout);
        IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        UpdateNotesActivity notes = launch(UpdateNotesActivity.class, edit.intent);
        type(notes, R.id.update_notes, "");
        ((TopBar) notes.findViewById(R.id.update_notes_tbr)).getRightBtn().performClick();
        settle();
        shadowOf(profile).receiveResult(edit.intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        // A second settle lets the profile load the friend's own name again after the empty
        // remark.
        settle();
        // With the remark emptied, the customer's own name comes back.
        assertEquals("赵丽", text(profile, R.id.user_name));
    }

    @Test
    public void deletingAFriendEndsItForBothAndTheyCanBeAskedAgain() {
        login("13800000001", "123456");
        PersonalInformationActivity profile = profile(101);
        ((TopBar) profile.findViewById(R.id.personal_information_tbr)).getRightBtn().performClick();
        // Deleting goes through a confirm dialog; the right button only opens it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        settle();
        assertEquals("删除好友成功!", lastToast());
        assertTrue(profile.isFinishing());
        // Both rows of the friendship are removed, so neither side keeps the other.
        assertNull(friendRow("seller", "1", "101"));
        assertNull(friendRow("user", "101", "1"));

        PersonalInformationActivity again = profile(101);
        // Once no longer a friend, the profile shows the add button, and a new request can be
        // sent.
        assertEquals(View.VISIBLE, again.findViewById(R.id.add_friend).getVisibility());
        click(again, R.id.add_friend);
        assertEquals("添加好友信息发送成功!", lastToast());
        assertNotNull(request("seller", "1", "user", "101"));
    }

    @Test
    public void theNameRowDoesNothingWithoutTheProfile() {
        login("13800000001", "123456");
        // The api stops after login, so the profile's load fails.
        api.stop();
        PersonalInformationActivity profile = profile(103);
        // Earlier starts are cleared so nextStarted can only see a start caused by the click.
        shadowOf(app()).clearNextStartedActivities();
        click(profile, R.id.name_layout);
        assertNull(nextStarted());
    }

    // ---- scanned text ----

    @Test
    public void scannedTextIsShown() {
        ScanCodeResultActivity result = launch(ScanCodeResultActivity.class,
                new Intent(app(), ScanCodeResultActivity.class).putExtra("resultStr", "x|uid:2,gametype:seller"));
        // The scanned text is shown as it came.
        assertEquals("x|uid:2,gametype:seller", text(result, R.id.resultText));
    }

    // ---- helpers ----

    /** the friend's profile as the friends list opens it */
    private PersonalInformationActivity profile(int uid) {
        // Builds the friend the way the friends list passes it: rid equal to uid, type "user", the
        // name from the customers table and an empty head.
        VisitingFriends friend = new VisitingFriends();
        friend.setUid(uid);
        friend.setRid(uid);
        friend.setType("user");
        friend.setName(api.find("customers", "id", uid + "").get("name").getAsString());
        friend.setHead("");
        return launch(PersonalInformationActivity.class,
                new Intent(app(), PersonalInformationActivity.class).putExtra("visitingFriends", friend));
    }

    private ListView friendsList(MessageActivity message) {
        // a radio button checks itself on a click (no click listener of its own)
        message.findViewById(R.id.assigned).performClick();
        // settle lets the tab switch create the fragment before it is looked up.
        settle();
        for (Fragment f : message.getSupportFragmentManager().getFragments()) {
            if (f instanceof VisitingFriendsFragment) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        // Reached when no friends fragment was added, so a broken tab switch fails here and not
        // with a null list.
        throw new AssertionError("no friends tab");
    }

    private void addFriend(String type, String uid, String remark) {
        // Writes both sides of a friendship: merchant 1 owning the friend with the given remark,
        // and the friend owning merchant 1 with no remark.
        for (String[] side : new String[][]{{"seller", "1", type, uid, remark}, {type, uid, "seller", "1", ""}}) {
            JsonObject row = new JsonObject();
            row.addProperty("id", api.nextId("friends"));
            row.addProperty("ownerType", side[0]);
            row.addProperty("ownerId", side[1]);
            row.addProperty("type", side[2]);
            row.addProperty("uid", side[3]);
            row.addProperty("remark", side[4]);
            api.table("friends").add(row);
        }
    }

    /**
     * Returns null when no row matches, which the delete test relies on.
     */
    private JsonObject friendRow(String ownerType, String ownerId, String uid) {
        for (JsonElement e : api.table("friends")) {
            JsonObject row = e.getAsJsonObject();
            // getAsString reads number and string values alike, so ids stored either way match.
            if (row.get("ownerType").getAsString().equals(ownerType) && row.get("ownerId").getAsString().equals(ownerId)
                    && row.get("uid").getAsString().equals(uid)) {
                return row;
            }
        }
        return null;
    }

    private JsonObject request(String fromType, String fromId, String toType, String toId) {
        for (JsonElement e : api.table("friendRequests")) {
            JsonObject r = e.getAsJsonObject();
            // Both sides are joined as type+id/type+id, for example "seller1/user104", and
            // compared as one string.
            if ((fromType + fromId + "/" + toType + toId).equals(r.get("fromType").getAsString() + r.get("fromId").getAsString()
                    + "/" + r.get("toType").getAsString() + r.get("toId").getAsString())) {
                return r;
            }
        }
        return null;
    }

    private void contact(String name, String phone) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, phone);
        // Goes through the content resolver, so the insert reaches PhoneBook once it is
        // registered.
        app().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer and header rows come from the wrapper, so unwrapping keeps positions and
        // counts to the data rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each time, so clicks act on the
        // listeners getView sets for that position.
        return rows(list).getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the phone's address book: the contacts provider, holding the name and number put in */
    public static class PhoneBook extends ContentProvider {
        private final List<ContentValues> contacts = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns; a column a contact lacks reads as
            // null, and a null projection is not handled.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues contact : contacts) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = contact.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            contacts.add(values);
            // The new row's id is the list size after adding, so ids start at 1.
            return ContentUris.withAppendedId(uri, contacts.size());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
