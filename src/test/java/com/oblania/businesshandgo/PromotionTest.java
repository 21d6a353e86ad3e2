/*
 * Tests the merchant's promotion features under Robolectric against the test API server `api`:
 * payment, extension and card QR codes fetched through the app's image loader, the share sheet,
 * the list of promoted customers with its total, paging and a date-range query, and creating,
 * editing and deleting store activities with a picture upload and a goods picker. follow() checks
 * which screen a step opened and launches it; topRight() presses a TopBar's right button; loaded()
 * and served() compare the bytes the app cached with the bytes the server holds; rows() unwraps
 * list adapters. Several tests add, change or remove server records through `api` before or during
 * a flow, to set up the case they check.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.adapter.ActivityListAdapter;
import com.oblania.adapter.AlreadyPromotionListAdapter;
import com.oblania.bean.ActivityDetails;
import com.oblania.bean.CommodityBean;
import com.oblania.bean.Popularizes;
import com.oblania.view.TopBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class PromotionTest extends ShopTestCase {

    /**
     * Takes the next started intent, asserts which activity it targets and launches it, so each
     * step of a flow checks the screen it reached.
     */
    private <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    private void topRight(Activity activity, int topBar) {
        // TopBar's right button carries id 3
        assertTrue(activity.findViewById(topBar).findViewById(3).performClick());
        settle();
    }

    private String title(Activity activity, int topBar) {
        return ((TopBar) activity.findViewById(topBar)).getTitle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the bytes the app's image loader fetched for the address */
    private byte[] loaded(String url) throws IOException {
        // The image loader downloads in the background, so the test waits until the disk cache
        // holds a file for the address and then reads it.
        until(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
        try (InputStream in = new FileInputStream(ImageLoader.getInstance().getDiskCache().get(url))) {
            return in.readAllBytes();
        }
    }

    private byte[] served(String url) {
        // The server keys its files by the last path segment of the address, for example "a.png"
        // for an address ending in "/a.png".
        return api.files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** the screen's own adapter behind the list's header and footers */
    private static android.widget.Adapter rows(Activity screen, int list) {
        // Lists with header or footer views wrap their adapter; this returns the screen's own
        // adapter.
        return ((HeaderViewListAdapter) ((ListView) screen.findViewById(list)).getAdapter()).getWrappedAdapter();
    }

    // ---- codes and sharing ----

    @Test
    public void showsTheCodesFromTheStandInAndSharesThePromotionCode() throws IOException {
        // The login fills app().info from merchant 1's record, so the QR addresses held there must
        // match the server's fields.
        login("13800000001", "123456");
        JsonObject merchant = api.find("merchants", "id", "1");
        String payUrl = merchant.get("paymentQrCode").getAsString();
        String extensionUrl = merchant.get("extemsionQrCode").getAsString();
        assertEquals(payUrl, app().info.getPaymentQrCode());
        assertEquals(extensionUrl, app().info.getExtemsionQrCode());

        PayOrExtensionActivity chooser = launch(PayOrExtensionActivity.class);
        click(chooser, R.id.pay_layout);
        CaptureShareActivity pay = follow(CaptureShareActivity.class);
        assertEquals("付款码", title(pay, R.id.pay_or_extension_tbr));
        assertEquals("付款码仅供当面付款时使用", text(pay, R.id.prompt));
        assertArrayEquals(served(payUrl), loaded(payUrl));

        click(chooser, R.id.extension_layout);
        CaptureShareActivity extension = follow(CaptureShareActivity.class);
        assertEquals("推广码", title(extension, R.id.pay_or_extension_tbr));
        assertArrayEquals(served(extensionUrl), loaded(extensionUrl));
        ImageView img = extension.findViewById(R.id.img);
        // Waits until the image view no longer shows the default placeholder, meaning the
        // downloaded code has been set on it.
        until(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_img);

        // share: the stand-in SDK answers as a phone without WeChat or QQ
        String[] answers = {"WEIXIN 分享失败啦", "WEIXIN_CIRCLE 分享失败啦", "QQ 分享失败啦"};
        for (int i = 0; i < 3; i++) {
            topRight(extension, R.id.pay_or_extension_tbr);
            Dialog sheet = ShadowDialog.getLatestDialog();
            GridView items = sheet.findViewById(R.id.gridview);
            items.performItemClick(null, i, i);
            settle();
            assertFalse(sheet.isShowing());
            assertEquals(answers[i], lastToast());
        }
    }

    @Test
    public void cardCodeAndEveryCodeIsMadeOnceForItsOwnText() throws IOException {
        login("13800000001", "123456");
        String card = app().info.getMyQRCode();
        // Mark 3 opens the same screen as the personal card code, as its title shows.
        Intent intent = new Intent(app(), CaptureShareActivity.class).putExtra("mark", 3);
        CaptureShareActivity screen = launch(CaptureShareActivity.class, intent);
        assertEquals("我的二维码名片", title(screen, R.id.pay_or_extension_tbr));
        assertArrayEquals(served(card), loaded(card));

        // a PNG of its own text for each code and each merchant, kept across logins
        String pay = app().info.getPaymentQrCode();
        String extension = app().info.getExtemsionQrCode();
        // The payment code is a 150-pixel-wide image, and the three codes' files all differ, since
        // each one encodes its own text.
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(served(pay)));
        assertEquals(150, image.getWidth());
        assertFalse(Arrays.equals(served(pay), served(extension)));
        assertFalse(Arrays.equals(served(pay), served(card)));
        // Logging in again keeps the same addresses, while another merchant gets a different
        // payment code address and a different image.
        login("13800000001", "123456");
        assertEquals(pay, app().info.getPaymentQrCode());
        assertEquals(card, app().info.getMyQRCode());
        login("13800000002", "123456");
        assertNotEquals(pay, app().info.getPaymentQrCode());
        assertFalse(Arrays.equals(served(pay), served(app().info.getPaymentQrCode())));
    }

    // ---- promoted customers ----

    private List<String> names(List<Popularizes> rows) {
        List<String> names = new ArrayList<>();
        for (Popularizes row : rows) {
            names.add(row.getName());
        }
        return names;
    }

    private AlreadyPromotionListAdapter promotions(Activity screen) {
        return (AlreadyPromotionListAdapter) rows(screen, R.id.listView);
    }

    /** the points and the order number that the screen's row shows, the number only when visible */
    private String shown(Activity screen, int position) {
        // Builds a new row for the position. The points text is followed by a space and the order
        // number only while the number view is visible, so "+0积分 " means a visible but empty
        // number.
        View row = promotions(screen).getView(position, null, screen.findViewById(R.id.listView));
        TextView number = row.findViewById(R.id.order_number);
        return ((TextView) row.findViewById(R.id.score)).getText() + (number.getVisibility() == View.VISIBLE ? " " + number.getText() : "");
    }

    /** opens the date picker of a field, turns it to the date and confirms */
    private void pick(ExtendedQueryActivity query, int field, int year, int month, int day) {
        // Sets the year, month and day wheels and confirms. The assertion checks that confirm has
        // a listener, and settle() lets the screen update the field.
        click(query, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(day);
        assertTrue(picker.findViewById(R.id.btnSubmit).performClick());
        settle();
    }

    @Test
    public void promotedCustomersWithTheTotalThenADateRange() {
        login("13800000001", "123456");
        AlreadyPromotionActivity promoted = launch(AlreadyPromotionActivity.class);
        // The total shown must match the three customers merchant 1 has before any are added.
        assertEquals("3", text(promoted, R.id.totalRows));
        assertEquals(List.of("Tom", "赵丽", "王小明"), names(promotions(promoted).data));
        assertEquals("2026-12-01 18:20:00", promotions(promoted).data.get(0).getTime());
        // the points booked for the customer's first order at the store
        assertEquals("+50积分", shown(promoted, 2));
        assertEquals("+0积分", shown(promoted, 0));

        topRight(promoted, R.id.already_promotion_tbr);
        ExtendedQueryActivity query = follow(ExtendedQueryActivity.class);
        pick(query, R.id.end_date_layout, 2026, 12, 5);
        pick(query, R.id.start_date_layout, 2026, 11, 15);
        assertEquals("2026-11-15", text(query, R.id.start_date));
        assertEquals("2026-12-05", text(query, R.id.end_date));
        // an end before the start, or a start after the end, is refused and leaves the field
        pick(query, R.id.end_date_layout, 2026, 11, 14);
        assertEquals("结束时间不能小于开始时间", lastToast());
        assertEquals("2026-12-05", text(query, R.id.end_date));
        pick(query, R.id.start_date_layout, 2026, 12, 6);
        assertEquals("开始时间不能大于结束时间", lastToast());
        assertEquals("2026-11-15", text(query, R.id.start_date));

        // The query button starts the detail list for the chosen range.
        click(query, R.id.btn);
        PromotionDetailActivity detail = follow(PromotionDetailActivity.class);
        // both ends count: 赵丽 registered on the first day
        assertEquals(List.of("Tom", "赵丽"), names(promotions(detail).data));
        // Tom's first order was cancelled: his next one counts
        assertEquals("+0积分 订单号:DD202612060006", shown(detail, 0));
        assertEquals("+0积分 订单号:DD202612020002", shown(detail, 1));
    }

    /** customers 新客1 .. 新客count of merchant 1, registered on September 1st, 2nd, ... */
    private void newCustomers(int count) {
        // Ids start at 201, and customer i registers on day i of the same month, so a higher
        // number means a later registration. The rows go straight into the server's customers
        // table, before the login and the list load.
        for (int i = 1; i <= count; i++) {
            JsonObject customer = new JsonObject();
            customer.addProperty("id", 200 + i);
            customer.addProperty("name", "新客" + i);
            customer.addProperty("promoterId", "1");
            customer.addProperty("registerTime", String.format("2026-09-%02d 08:00:00", i));
            api.table("customers").add(customer);
        }
    }

    @Test
    public void onlyTheMerchantsOwnCustomersByDayWithTheTotalOverPages() {
        newCustomers(10);
        login("13800000001", "123456");
        AlreadyPromotionActivity promoted = launch(AlreadyPromotionActivity.class);
        // The three existing customers plus ten new ones make 13. The first page holds ten and one
        // load-more adds three, so 新客1, registered earliest, comes last.
        assertEquals("13", text(promoted, R.id.totalRows));
        assertEquals(10, promotions(promoted).data.size());
        promoted.onLoadMore();
        settle();
        assertEquals(13, promotions(promoted).data.size());
        assertEquals("新客1", promotions(promoted).data.get(12).getName());

        // The range is given directly through the extras the query screen would send.
        Intent range = new Intent(app(), PromotionDetailActivity.class)
                .putExtra("startTime", "2026-09-10").putExtra("endTime", "2026-10-08");
        PromotionDetailActivity detail = launch(PromotionDetailActivity.class, range);
        assertEquals(List.of("王小明", "新客10"), names(promotions(detail).data));
        assertEquals("+50积分 订单号:DD202612010001", shown(detail, 0));
        // The second customer has no order number text, yet the number view is visible, so shown()
        // leaves a trailing space.
        assertEquals("+0积分 ", shown(detail, 1));

        // Merchant 2 sees only its own single customer, none of merchant 1's.
        login("13800000002", "123456");
        promoted = launch(AlreadyPromotionActivity.class);
        assertEquals("1", text(promoted, R.id.totalRows));
        assertEquals(List.of("孙强"), names(promotions(promoted).data));
    }

    @Test
    public void aLoadMoreWhileOneIsOutSkipsNoPage() {
        // Twenty new customers plus three existing ones make 23. The first load-more asks for page
        // two while the second sends nothing, giving 20 rows; the third load-more brings page
        // three, giving 23. A request from the second call would either repeat page two or jump to
        // page three.
        newCustomers(20);
        login("13800000001", "123456");
        AlreadyPromotionActivity promoted = launch(AlreadyPromotionActivity.class);
        promoted.onLoadMore();
        // the second sends nothing while the first is out
        promoted.onLoadMore();
        settle();
        assertEquals(20, promotions(promoted).data.size());
        promoted.onLoadMore();
        settle();
        assertEquals(23, promotions(promoted).data.size());
    }

    // ---- store activities ----

    private ActivityListAdapter activities(ActivityManagementActivity screen) {
        // The activity list's own adapter, whose data gives each row's activity id.
        return (ActivityListAdapter) rows(screen, R.id.listView);
    }

    private View row(ActivityManagementActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        return activities(screen).getView(position, null, list);
    }

    private List<Integer> activityIds(ActivityManagementActivity screen) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < activities(screen).getCount(); i++) {
            ids.add(activities(screen).data.get(i).getId());
        }
        return ids;
    }

    /** picks a picture from the phone's gallery and waits for its upload */
    private void pickPicture(CreateActivity create) throws IOException {
        // Writes a 40×30 PNG into the public Pictures folder, so the gallery result can point at a
        // real file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "poster.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        int files = api.files.size();
        click(create, R.id.activity_img);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // The gallery option is found by its text among the sheet's views.
        sheet.findViewsWithText(found, "从手机相册选择", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The server's file count grows by one once the upload has arrived.
        until(() -> api.files.size() == files + 1);
        settle();
    }

    /** picks goods in CommodityActivity as CreateActivity opens it, and returns them */
    private void pickGoods(CreateActivity create, int... positions) {
        // The picker is started for a result, then launched separately. Since the two activities
        // are not linked here, its result code and intent are handed back to the create screen by
        // hand.
        click(create, R.id.commodity_activity);
        Intent pickIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(CommodityActivity.class.getName(), pickIntent.getComponent().getClassName());
        CommodityActivity goods = launch(CommodityActivity.class, pickIntent);
        ListView list = goods.findViewById(R.id.data_list);
        android.widget.Adapter adapter = rows(goods, R.id.data_list);
        // The picker's first page holds ten goods, so positions must stay below ten.
        assertEquals(10, adapter.getCount());
        for (int position : positions) {
            // Each position's tick is clicked once; a goods item already ticked would be unticked.
            adapter.getView(position, null, list).findViewById(R.id.state).performClick();
        }
        click(goods, R.id.save);
        assertTrue(goods.isFinishing());
        shadowOf(create).receiveResult(pickIntent, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
    }

    @Test
    public void createsAnActivityWithAPictureAndGoods() throws IOException {
        login("13800000001", "123456");
        // Activities come newest first, and only store 1's appear.
        ActivityManagementActivity manage = launch(ActivityManagementActivity.class);
        // newest first, only this store's
        assertEquals(List.of(2, 1), activityIds(manage));

        topRight(manage, R.id.activity_management_tbr);
        CreateActivity create = follow(CreateActivity.class);
        assertEquals("创建活动", title(create, R.id.create_activity_tbr));
        topRight(create, R.id.create_activity_tbr);
        // Saving with no goods picked is refused before anything is sent.
        assertEquals("请选择活动商品", lastToast());

        // goods list is newest first: positions 0 and 2 are goods 12 and 10
        pickGoods(create, 0, 2);
        assertEquals("已编辑", text(create, R.id.isSelect));
        topRight(create, R.id.create_activity_tbr);
        // Saving without a picture is refused, and the activities table keeps its three records.
        assertEquals("请上次活动图片", lastToast());
        assertEquals(3, api.table("activities").size());

        pickPicture(create);
        topRight(create, R.id.create_activity_tbr);
        assertEquals("添加活动成功!", lastToast());
        assertTrue(create.isFinishing());
        // The new activity gets id 4, and its goods ids are joined in pick order, 12 then 10.
        JsonObject added = api.find("activities", "id", "4");
        assertEquals("1", added.get("storeId").getAsString());
        assertEquals("12,10", added.get("ids").getAsString());
        String img = added.get("imgUrl").getAsString();
        // The image address must start with the CDN prefix. Its 24 characters are cut off to get
        // the name under which the server stored the uploaded file.
        assertTrue(img, img.startsWith("http://cdn.shop.example/") && api.files.containsKey(img.substring(24)));
        // the list screen refreshes on the broadcast
        assertEquals(List.of(4, 2, 1), activityIds(manage));
    }

    @Test
    public void editsAnActivityKeepingItsPictureAndDeletesOneAfterConfirming() {
        login("13800000001", "123456");
        ActivityManagementActivity manage = launch(ActivityManagementActivity.class);
        // The activity is given an existing image address, which editing without picking a new
        // picture must keep.
        api.find("activities", "id", "1").addProperty("imgUrl", "http://cdn.shop.example/old.jpg");

        // Row 1 is activity 1. Clicking it loads its details and then starts the edit screen with
        // them as a serializable extra.
        assertTrue(row(manage, 1).performClick());
        settle();
        Intent edit = nextStarted();
        ActivityDetails details = (ActivityDetails) edit.getSerializableExtra("activityDetails");
        assertEquals("1,2,3", details.getIds());
        CreateActivity create = launch(CreateActivity.class, edit);
        assertEquals("编辑活动", title(create, R.id.create_activity_tbr));
        assertEquals("已编辑", text(create, R.id.isSelect));
        // the picker opens with the saved goods ticked; goods 12 added
        pickGoods(create, 0);
        topRight(create, R.id.create_activity_tbr);
        assertTrue(create.isFinishing());
        JsonObject saved = api.find("activities", "id", "1");
        assertEquals("1,2,3,12", saved.get("ids").getAsString());
        assertEquals("http://cdn.shop.example/old.jpg", saved.get("imgUrl").getAsString());

        // Long-clicking row 0 (activity 2) asks for confirmation. Cancelling deletes nothing, and
        // the table keeps three records.
        assertTrue(row(manage, 0).performLongClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除当前活动?", ((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
        confirm.findViewById(R.id.cancel_button).performClick();
        settle();
        assertEquals(3, api.table("activities").size());

        assertTrue(row(manage, 0).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        settle();
        assertEquals("删除活动成功!", lastToast());
        assertNull(api.find("activities", "id", "2"));
        // After the delete, the list reloads with only activity 1.
        assertEquals(List.of(1), activityIds(manage));
    }

    @Test
    public void aFailedLoadMoreOfTheGoodsIsAskedForAgain() {
        login("13800000001", "123456");
        Intent intent = new Intent(app(), CommodityActivity.class);
        // An empty selection makes the picker open with nothing ticked.
        intent.putIntegerArrayListExtra("selectData", new ArrayList<>());
        CommodityActivity goods = launch(CommodityActivity.class, intent);
        ListView list = goods.findViewById(R.id.data_list);
        // no server answers this load-more
        System.setProperty("shop.api", "http://127.0.0.1:1");
        loadMore(list);
        System.setProperty("shop.api", api.url());
        // The failed page leaves ten rows. The retry, back on the server address, must ask for the
        // same page and reach all twelve goods.
        assertEquals(10, rows(goods, R.id.data_list).getCount());
        loadMore(list);
        assertEquals(12, rows(goods, R.id.data_list).getCount());
    }

    @Test
    public void anActivityGoneMeanwhileIsRefusedAndTheLastGoodStaysTicked() {
        login("13800000001", "123456");
        ActivityManagementActivity manage = launch(ActivityManagementActivity.class);
        // The row is built while activity 2 still exists; the record is then removed from the
        // server, so both opening it and deleting it get the not-found toast and start nothing.
        View first = row(manage, 0);
        api.table("activities").remove(api.find("activities", "id", "2"));
        assertTrue(first.performClick());
        settle();
        assertEquals("活动不存在", lastToast());
        assertNull(nextStarted());
        assertTrue(first.performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        settle();
        assertEquals("活动不存在", lastToast());

        // one good at least: unticking the only one is refused
        Intent intent = new Intent(app(), CommodityActivity.class);
        // Goods 11 arrives as the only ticked item.
        intent.putIntegerArrayListExtra("selectData", new ArrayList<>(List.of(11)));
        CommodityActivity goods = launch(CommodityActivity.class, intent);
        ListView list = goods.findViewById(R.id.data_list);
        android.widget.Adapter adapter = rows(goods, R.id.data_list);
        // pulling down loads the goods again: a good renamed meanwhile shows its new name
        api.find("goods", "mId", "12").addProperty("name", "鲜榨西瓜汁");
        pull(list);
        assertEquals("鲜榨西瓜汁", ((CommodityBean) adapter.getItem(0)).getName());
        // Position 1 is goods 11. Unticking it is refused, because at least one item must stay
        // picked, and saving returns [11] unchanged.
        View tick = adapter.getView(1, null, list).findViewById(R.id.state);
        assertTrue(tick.isSelected());
        tick.performClick();
        assertEquals("至少选择一个商品!", lastToast());
        click(goods, R.id.save);
        assertEquals(List.of(11), shadowOf(goods).getResultIntent().getSerializableExtra("selectData"));
    }
}
