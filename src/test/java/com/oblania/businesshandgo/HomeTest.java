/*
 * Logs in as the merchant 13800000001 and checks the home screen it opens: the store name, the
 * nine tiles of the grid, and the order-count badges. The badge counts come from orders seeded
 * into the api's "orders" table before home() runs, and the test re-checks them after an
 * "UPDATE_ORDER" broadcast. It also checks that the region list is held by the app and saved to
 * preferences, where each tile and entry leads, and that the avatar screen closes on a touch.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bryant.utils.SerializeUtils;
import com.bryant.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.oblania.bean.ProvincialCity;

import org.junit.Test;

import java.util.List;

public class HomeTest extends ShopTestCase {

    /** logs in through the login screen and opens the home screen it starts */
    private MainActivity home() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_submit);
        // The intent that login started is passed to launch, so MainActivity opens with the same
        // extras the login screen put on it.
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return launch(MainActivity.class, next);
    }

    /**
     * Each call adds one order row. The status picks which badge the order counts toward, and
     * storeId decides whose order it is: the store "2" order seeded below never shows on this
     * merchant's badges.
     */
    private void order(String storeId, String status) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", api.nextId("orders"));
        order.addProperty("id", api.nextId("orders"));
        order.addProperty("storeId", storeId);
        order.addProperty("orderStatus", status);
        api.table("orders").add(order);
    }

    /**
     * A hidden badge reads as "", so an assertion of "" means no count is shown. It cannot tell a
     * hidden badge from a visible one with empty text.
     */
    private static String badge(MainActivity main, int id) {
        TextView badge = main.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void homeShowsTheStoreItsOrderCountsAndKeepsTheRegions() throws Exception {
        // Starts the orders table empty, so the badges count only the six orders seeded next.
        api.db.add("orders", new com.google.gson.JsonArray());
        // Tally for store 1: paying 2, delivery 1, afterSale 1. The completed order has no badge
        // checked, and the takeDelivery order belongs to store 2, so that badge stays hidden.
        order("1", "paying");
        order("1", "paying");
        order("1", "delivery");
        order("1", "afterSale");
        order("1", "completed");
        order("2", "takeDelivery");
        MainActivity main = home();

        assertEquals("好味小馆", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // Nine tiles, the same count as the screens walked in tilesAndEntriesOpenTheirScreens.
        assertEquals(9, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("2", badge(main, R.id.paying_num));
        assertEquals("1", badge(main, R.id.delivery_num));
        assertEquals("", badge(main, R.id.takeDelivery_num));
        assertEquals("1", badge(main, R.id.afterSale_num));
        // the region list is fetched and kept for the next start
        assertEquals(34, app().provincialCityList.size());
        // The list is read back from the preference "provincialcity" and deserialized. Index 33 is
        // the last of the 34 entries.
        List<?> stored = (List<?>) SerializeUtils.deSerialization(new SharedPreferenceUtils(app()).getString("provincialcity"));
        assertEquals("澳门特别行政区", ((ProvincialCity) stored.get(33)).getName());

        // an order changing anywhere in the app refreshes the badges
        order("1", "takeDelivery");
        api.find("orders", "orderStatus", "paying").addProperty("orderStatus", "cancel");
        app().sendBroadcast(new Intent("UPDATE_ORDER"));
        // settle() runs between the broadcast and the reads, so the views are checked after the
        // refresh.
        settle();
        assertEquals("1", badge(main, R.id.paying_num));
        assertEquals("1", badge(main, R.id.takeDelivery_num));
    }

    @Test
    public void aShortRegionListIsKeptToo() {
        // Removes entries from index 2 onward until only the first two regions remain, to show a
        // list far shorter than 34 is still kept.
        while (api.table("regions").size() > 2) {
            api.table("regions").remove(2);
        }
        home();
        assertEquals(2, app().provincialCityList.size());
    }

    private String tile(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gridView);
        // The click passes a null view, so the grid's item listener must work from the position
        // alone.
        grid.performItemClick(null, position, position);
        Intent started = nextStarted();
        // getShortClassName gives a leading "." for classes in the app package, so dropping dots
        // leaves the simple name compared against screens.
        return started.getComponent().getShortClassName().replace(".", "");
    }

    @Test
    public void tilesAndEntriesOpenTheirScreens() {
        MainActivity main = home();
        String[] screens = {"UnderOrdersActivity", "PayOrExtensionActivity", "MyBankCardActivity",
                "BusinessApplicationActivity", "BindingHandGoAccountNumberActivity", "FinancialManagementActivity",
                "CommodityManagementActivity", "AlreadyPromotionActivity", "ActivityManagementActivity"};
        // Tile i must open screens[i]. Index 4 opens the binding screen only while the account
        // flag is unset.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], tile(main, i));
        }
        // a bound 首逛号 opens the account instead of the binding
        app().info.setSouguang(true);
        // Only tile 4 is re-checked after the flag changes, the same tile that opened the binding
        // screen above.
        assertEquals("MyHandgoAccountNumberActivity", tile(main, 4));

        int[] entries = {R.id.all_order, R.id.pending_payment_layout, R.id.to_be_shipped_layout,
                R.id.receipt_of_goods_layout, R.id.refund_after_sale_layout};
        // Each order entry opens OrderActivity with "mark" equal to its index: all orders 0 up to
        // refund 4.
        for (int mark = 0; mark < entries.length; mark++) {
            click(main, entries[mark]);
            Intent order = nextStarted();
            assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(mark, order.getIntExtra("mark", -1));
        }
        click(main, R.id.set_up);
        assertEquals(SetUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.message);
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The avatar screen gets the store URL as its "headImg" extra, so the URL is set before
        // the click.
        app().info.setStoreurl(api.url() + "/logo.jpg");
        click(main, R.id.user_avatar);
        Intent avatar = nextStarted();
        assertEquals(AvatarImageActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals(api.url() + "/logo.jpg", avatar.getStringExtra("headImg"));
    }

    @Test
    public void avatarShowsFullScreenAndClosesOnTouch() {
        AvatarImageActivity avatar = launch(AvatarImageActivity.class,
                new Intent(app(), AvatarImageActivity.class).putExtra("headImg", ""));
        assertTrue(((android.widget.ImageView) avatar.findViewById(R.id.avater_img)).getDrawable() != null);
        assertFalse(avatar.isFinishing());
        // A single ACTION_DOWN is enough to finish the screen. No other screen is started.
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(avatar.isFinishing());
        assertNull(nextStarted());
    }
}
