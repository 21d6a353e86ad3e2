/*
 * Drives merchant 2 through the shop-setup screens under Robolectric, against an in-memory API
 * whose JSON tables the tests both edit to set up state and read to check what was sent. Each test
 * logs in, moves store 2 to a step with at() or inAudit(), launches the screens, and asserts on
 * toasts, background drawables, started intents and the stored record. Screen-to-screen replies
 * are delivered by hand with receiveResult, so the started-for-result intent must be taken before
 * its reply is fed back. settle() runs after clicks that send requests or uploads, so the asserted
 * data has arrived.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.map.LocationActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblania.bean.IndustryTypeBean;
import com.oblania.bean.SelectItem;
import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.view.TopBar;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import shopapi.Store;

/**
 * Helpers such as login, launch, click, type, settle, nextStarted, lastToast, photo, online and
 * the api tables are not declared here and come from ShopTestCase.
 */
public class ShopSetupTest extends ShopTestCase {

    /**
     * An 18-character ID number the screens accept; the rejection test uses it with the last
     * character changed, one character dropped, and a letter put in.
     */
    private static final String ID_CARD = "440305199001010018";

    /** logs merchant 2 in through the login screen; the screen it starts */
    /** the files uploaded so far (the stand-in also keeps the merchants' code images) */
    private java.util.List<String> uploads() {
        // Starts from the name of every file the API holds; the order follows the key set, so
        // get(0) below is only meaningful when exactly one upload exists.
        java.util.List<String> names = new java.util.ArrayList<>(api.files.keySet());
        // Each merchant row must carry all three code URL fields, or getAsString on the missing
        // one fails.
        for (com.google.gson.JsonElement m : api.table("merchants")) {
            for (String code : new String[]{"paymentQrCode", "extemsionQrCode", "myQRCode"}) {
                String url = m.getAsJsonObject().get(code).getAsString();
                // Keeps the text after the last slash, so a URL ending in "/q.png" removes the
                // entry "q.png"; remove(Object) drops one match only, so a name held twice keeps a
                // copy.
                names.remove(url.substring(url.lastIndexOf('/') + 1));
            }
        }
        // What is left is the pictures the screens uploaded, which is what the tests count.
        return names;
    }

    /**
     * Store 2 belongs to merchant 2, the account every test logs in as; the id is matched as the
     * string "2".
     */
    private JsonObject store() {
        return api.find("stores", "id", "2");
    }

    /**
     * Step keys are the words "one" to "five"; the key names the step to be filled next.
     */
    private String step() {
        return store().getAsJsonObject("storeStep").get("key").getAsString();
    }

    /** puts store 2 at a step, as if the steps before it had been sent */
    private void at(String key) {
        // The step-one to step-three fields are written whatever the key is, so screens that show
        // saved data find a name, industry ids and an address; photos are not set here.
        JsonObject store = store();
        store.getAsJsonObject("storeStep").addProperty("key", key);
        store.addProperty("name", "李记面馆");
        // Industry ids 1 and 3 are what picking list positions 0 and 2 produces in
        // chosenIndustriesAreSaved.
        store.addProperty("ids", "1,3");
        store.addProperty("province", "广东省");
        store.addProperty("city", "深圳市");
        store.addProperty("district", "南山区");
        store.addProperty("address", "科技园路2号");
    }

    /** taps an item of the action sheet on screen */
    private void sheet(String item) {
        // Takes the most recently shown dialog, so the sheet must be the last dialog opened; its
        // items are TextViews inside the lLayout_content container.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            // Matches on the visible label, which is why callers pass the sheet's own text.
            if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
                v.performClick();
                // Lets the work the item starts, such as a gallery intent or an upload, finish
                // before the caller asserts.
                settle();
                return;
            }
        }
        // An absent label fails the test here instead of silently tapping nothing.
        throw new AssertionError("no sheet item " + item);
    }

    private int drawn(Activity a, int id) {
        // Returns the resource id the background drawable was inflated from; the progress icons
        // ending in 2 mark a sent step and those ending in 1 one not yet sent.
        return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    private ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> screen) {
        // Takes the next intent started for a result; call it only after the screen has started
        // one, or started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void progressShowsDoneStepsAndOpensEachStep() {
        // login returns the intent of the screen shown after login; it is reused so
        // SetUpShopActivity gets the same extras.
        Intent setup = login("13800000002", "123456");
        at("three");
        SetUpShopActivity shop = launch(SetUpShopActivity.class, setup);
        // At step "three", steps one and two show as sent and step three as still open.
        assertEquals(R.drawable.img_one2, drawn(shop, R.id.img_one));
        assertEquals(R.drawable.img_two2, drawn(shop, R.id.img_two));
        assertEquals(R.drawable.img_three1, drawn(shop, R.id.img_three));

        // a done step opens with the stored data, the current one without, a later one not at all
        click(shop, R.id.essential_information_layout);
        Intent info = nextStarted();
        assertEquals(PerfectInformationActivity.class.getName(), info.getComponent().getClassName());
        // The intent from a sent step carries the saved data, so the name is filled in, locked,
        // and the submit button hidden.
        PerfectInformationActivity view = launch(PerfectInformationActivity.class, info);
        assertEquals("李记面馆", ((TextView) view.findViewById(R.id.et_user_name)).getText().toString());
        assertFalse(view.findViewById(R.id.et_user_name).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.btn_submit).getVisibility());
        click(shop, R.id.address_layout);
        Intent address = nextStarted();
        assertEquals(OptionAddressActivity.class.getName(), address.getComponent().getClassName());
        // The open step starts without the setUpShopBean extra, so its screen opens empty for
        // input.
        assertFalse(address.hasExtra("setUpShopBean"));
        click(shop, R.id.store_photos_layout);
        assertEquals("请先完善上一步资料填写!", lastToast());
        // A step after the open one is refused with a toast and starts nothing.
        assertNull(nextStarted());

        // a step sent elsewhere reloads the progress
        store().getAsJsonObject("storeStep").addProperty("key", "four");
        shop.sendBroadcast(new Intent(SetUpShopActivity.ACTION_REFRESH));
        settle();
        assertEquals(R.drawable.img_three2, drawn(shop, R.id.img_three));
        assertEquals(R.drawable.img_four1, drawn(shop, R.id.img_four));

        ((ViewGroup) shop.findViewById(R.id.topBar)).getChildAt(0).performClick();
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("13800000002", back.getStringExtra("phone"));
    }

    @Test
    public void basicInformationWithAStoreImageIsSaved() throws Exception {
        login("13800000002", "123456");
        // photo() puts a picture file in place for the gallery reply below.
        File picture = photo("shop.png");
        PerfectInformationActivity info = launch(PerfectInformationActivity.class);
        click(info, R.id.edit_civ_head);
        sheet("从手机相册选择");
        // The sheet's gallery item starts an ACTION_PICK for a result; its reply carries the file
        // URI.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture is uploaded at once, before submit, which is why one upload already
        // exists.
        settle();
        assertEquals(1, uploads().size());

        type(info, R.id.et_user_name, "李记面馆");
        type(info, R.id.et_name, "李四");
        type(info, R.id.et_identity, ID_CARD);
        click(info, R.id.btn_submit);
        assertEquals("填写基础信息提交到后台成功!", lastToast());
        assertTrue(info.isFinishing());
        assertEquals("two", step());
        assertEquals("李记面馆", store().get("name").getAsString());
        assertEquals(ID_CARD, store().get("identificationCards").getAsString());
        // Exactly one upload exists, so get(0) is the store picture.
        String name = uploads().get(0);
        // The stored image URL is the uploaded file's name appended to the image host prefix.
        assertEquals("http://img.example/" + name, store().get("imgUrl").getAsString());
    }

    @Test
    public void basicInformationIsCheckedBeforeSending() throws Exception {
        login("13800000002", "123456");
        PerfectInformationActivity info = launch(PerfectInformationActivity.class);
        click(info, R.id.btn_submit);
        assertEquals("请完善店铺名称", lastToast());
        type(info, R.id.et_user_name, "李记面馆");
        click(info, R.id.btn_submit);
        assertEquals("请完善店铺图片", lastToast());

        File picture = photo("shop.png");
        click(info, R.id.edit_civ_head);
        sheet("从手机相册选择");
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        click(info, R.id.btn_submit);
        assertEquals("请输入真实姓名!", lastToast());
        type(info, R.id.et_name, "李四");
        // wrong check digit, wrong length, a letter inside
        for (String card : new String[] {"440305199001010019", "44030519900101001", "4403051990010100a8"}) {
            type(info, R.id.et_identity, card);
            click(info, R.id.btn_submit);
            assertEquals("请输入正确的身份证号!", lastToast());
        }
        // No check passed, so nothing was sent and the step stays "one".
        assertEquals("one", step());
        assertFalse(info.isFinishing());
    }

    @Test
    public void aPictureWithoutExtensionAndAnIdEndingInCapitalXAreTaken() throws Exception {
        login("13800000002", "123456");
        // A picture with no file extension is still uploaded, under a name ending in ".jpg".
        File picture = photo("shop");
        PerfectInformationActivity info = launch(PerfectInformationActivity.class);
        click(info, R.id.edit_civ_head);
        sheet("从手机相册选择");
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        assertTrue(uploads().get(0).endsWith(".jpg"));
        type(info, R.id.et_user_name, "李记面馆");
        type(info, R.id.et_name, "李四");
        // An ID number ending in a capital X is accepted and stored exactly as typed.
        type(info, R.id.et_identity, "44030519900101019X");
        click(info, R.id.btn_submit);
        assertEquals("two", step());
        assertEquals("44030519900101019X", store().get("identificationCards").getAsString());
    }

    @Test
    public void stepsOpenNothingWhileTheProgressIsNotLoaded() {
        Intent setup = login("13800000002", "123456");
        // With the network off the progress request fails, so the screen has no step data to
        // decide from.
        online(false);
        SetUpShopActivity shop = launch(SetUpShopActivity.class, setup);
        assertEquals("无网络连接", lastToast());
        click(shop, R.id.essential_information_layout);
        click(shop, R.id.certification_information_layout);
        // Neither a first step nor a later one opens anything until progress has loaded.
        assertNull(nextStarted());
    }

    /** store 2 with the five steps in, waiting for the operator */
    private void inAudit() {
        at("five");
        store().add("imgs", JsonParser.parseString("[\"http://files.example/a.jpg\"]"));
        store().add("imgsz", JsonParser.parseString("[\"http://files.example/b.jpg\"]"));
        store().addProperty("audit", "audit");
        // Setting isStoreOver on the merchant row marks setup as sent, alongside the audit state
        // on the store.
        api.find("merchants", "id", "2").addProperty("isStoreOver", true);
    }

    /**
     * Taps the top bar's right button, which reads "进店" once the store is in audit, and settles
     * for the request it makes.
     */
    private void enter(SetUpShopActivity shop) {
        ((TopBar) shop.findViewById(R.id.topBar)).getRightBtn().performClick();
        settle();
    }

    @Test
    public void enteringTheShopWaitsForTheApproval() {
        Intent setup = login("13800000002", "123456");
        at("five");
        SetUpShopActivity shop = launch(SetUpShopActivity.class, setup);
        // step five not sent yet: nothing to audit
        assertEquals(R.drawable.img_four2, drawn(shop, R.id.img_four));
        assertEquals(R.drawable.img_five1, drawn(shop, R.id.img_five));
        enter(shop);
        assertEquals("请先完善开店资料", lastToast());

        // inAudit changes only API data; the broadcast makes the screen fetch progress again and
        // show the audit state.
        inAudit();
        shop.sendBroadcast(new Intent(SetUpShopActivity.ACTION_REFRESH));
        settle();
        assertEquals(R.drawable.img_five2, drawn(shop, R.id.img_five));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.state).getVisibility());
        assertEquals("进店", ((TopBar) shop.findViewById(R.id.topBar)).getRightBtn().getText().toString());
        enter(shop);
        // While in audit, entering shows a toast, keeps the screen open and starts nothing.
        assertEquals("正在审核中", lastToast());
        assertFalse(shop.isFinishing());
        assertNull(nextStarted());

        // Store.approve changes the audit state in the API; the next tap re-reads it and enters
        // the shop.
        Store.approve(api, "2");
        enter(shop);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shop.isFinishing());
        // from now on the login goes straight to the shop
        assertEquals(MainActivity.class.getName(), login("13800000002", "123456").getComponent().getClassName());
        assertEquals("李记面馆", app().info.getStorename());
    }

    @Test
    public void aRejectedStoreStartsAgainFromStepOne() {
        Intent setup = login("13800000002", "123456");
        inAudit();
        SetUpShopActivity shop = launch(SetUpShopActivity.class, setup);
        // The rejection is made after the screen loaded, so it is the tap on the enter button that
        // finds it.
        Store.reject(api, "2");
        enter(shop);
        // The expected toast text ends with a space, and the assertion matches it exactly.
        assertEquals("审核不通过 ", lastToast());
        // Rejection resets progress to step one: step one and step five show as open and the audit
        // state is hidden.
        assertEquals(R.drawable.img_one1, drawn(shop, R.id.img_one));
        assertEquals(R.drawable.img_five1, drawn(shop, R.id.img_five));
        assertEquals(View.GONE, shop.findViewById(R.id.state).getVisibility());
        assertEquals("one", step());
        // The certification photos are removed and isStoreOver is cleared, so setup must be gone
        // through again.
        assertFalse(store().has("imgsz"));
        assertFalse(api.find("merchants", "id", "2").get("isStoreOver").getAsBoolean());
        click(shop, R.id.choice_of_industry_layout);
        assertEquals("请先完善上一步资料填写!", lastToast());
        // With setup reset, login leads back to the setup screen instead of the shop.
        assertEquals(SetUpShopActivity.class.getName(), login("13800000002", "123456").getComponent().getClassName());
    }

    private void tap(AdapterView<?> list, int... positions) {
        for (int p : positions) {
            // Passes a null view and id 0, so the list's click handler must work from the position
            // alone.
            list.performItemClick(null, p, 0);
        }
        // One settle after all taps, so the positions are clicked back to back.
        settle();
    }

    @Test
    public void chosenIndustriesAreSaved() {
        login("13800000002", "123456");
        at("two");
        ChoiceOfIndustryActivity choice = launch(ChoiceOfIndustryActivity.class);
        // Submitting with no industry chosen is refused before any request.
        click(choice, R.id.btn_submit);
        assertEquals("请选择开店行业", lastToast());
        click(choice, R.id.choice_of_industry_layout);
        ShadowActivity.IntentForResult pick = startedForResult(choice, SelectItemsActivity.class);
        SelectItemsActivity select = launch(SelectItemsActivity.class, pick.intent);
        ListView list = select.findViewById(R.id.listView);
        // The picker lists seven industries, the first being the one at position 0.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("餐饮美食", ((SelectItem) list.getAdapter().getItem(0)).getName());
        // Positions 0 and 2 come back as industry ids 1 and 3, stored below as "1,3".
        tap(list, 0, 2);
        ((TopBar) select.findViewById(R.id.company_size_tbr)).getRightBtn().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(choice).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        GridTagView tags = choice.findViewById(R.id.tagview);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(2, tags.getAdapter().getCount());
        // The chosen industries are shown as tags in the order they were picked, so tag 1 is the
        // one from position 2.
        assertEquals("休闲饮品", ((TagBean) tags.getAdapter().getItem(1)).getTitle());

        click(choice, R.id.btn_submit);
        assertEquals("填写选择行业提交到后台成功!", lastToast());
        assertTrue(choice.isFinishing());
        assertEquals("1,3", store().get("ids").getAsString());
        assertEquals("three", step());
    }

    @Test
    public void industryPickerLimitsKeepsChoicesAndShowsSavedOnes() {
        login("13800000002", "123456");
        at("three");
        // the picker reopened with two chosen: they are ticked, and no more than six in all
        Intent again = new Intent(app(), SelectItemsActivity.class).putExtra("editType", 1)
                .putExtra("multiSelect", true).putExtra("selectMaxValue", 6)
                .putExtra("industrySelectIds", new ArrayList<>(Arrays.asList("1", "3")));
        SelectItemsActivity select = launch(SelectItemsActivity.class, again);
        ListView list = select.findViewById(R.id.listView);
        // Id 1 is at position 0 and ticked; position 1 is not among the chosen ids.
        assertTrue(((SelectItem) list.getAdapter().getItem(0)).isSelected());
        assertFalse(((SelectItem) list.getAdapter().getItem(1)).isSelected());
        // Two are already chosen and taps 1, 3, 4 and 5 bring that to six, so the tap on 6 would
        // be the seventh and is refused with a toast.
        tap(list, 1, 3, 4, 5, 6);
        assertEquals("最多选择6个", lastToast());
        assertTrue(((SelectItem) list.getAdapter().getItem(5)).isSelected());
        assertFalse(((SelectItem) list.getAdapter().getItem(6)).isSelected());

        // the saved step shows the store's industries only, with nothing to change
        SetUpShopActivity shop = launch(SetUpShopActivity.class, new Intent(app(), SetUpShopActivity.class).putExtra("mark", 2));
        click(shop, R.id.choice_of_industry_layout);
        ChoiceOfIndustryActivity view = launch(ChoiceOfIndustryActivity.class, nextStarted());
        GridTagView tags = view.findViewById(R.id.tagview);
        // Ids "1,3" give two tags, and the submit button and picker row are hidden so nothing can
        // change.
        assertEquals(2, tags.getAdapter().getCount());
        assertEquals("餐饮美食", ((TagBean) tags.getAdapter().getItem(0)).getTitle());
        assertEquals(View.GONE, view.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.choice_of_industry_layout).getVisibility());
    }

    @Test
    public void goodsClassifyModesListTheStoresIndustriesAndTheirClasses() {
        login("13800000002", "123456");
        at("three");
        // editType 2 lists only the store's industries, ids 1 and 3, and ticks the one whose id
        // equals selectId 3, at position 1.
        Intent first = new Intent(app(), SelectItemsActivity.class).putExtra("editType", 2).putExtra("selectId", 3);
        SelectItemsActivity select = launch(SelectItemsActivity.class, first);
        ListView list = select.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((SelectItem) list.getAdapter().getItem(1)).isSelected());
        tap(list, 0);
        // A single-choice tap returns the picked industry as the "bean" extra at once, without a
        // confirm button.
        IndustryTypeBean chosen = (IndustryTypeBean) shadowOf(select).getResultIntent().getSerializableExtra("bean");
        assertEquals(1, chosen.getId());

        // editType 3 lists the classes under the industry given by oneClassifyId.
        Intent second = new Intent(app(), SelectItemsActivity.class).putExtra("editType", 3).putExtra("oneClassifyId", 1);
        list = launch(SelectItemsActivity.class, second).findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("快餐小吃", ((SelectItem) list.getAdapter().getItem(1)).getName());
        // An id that is not one of the store's industries gives a toast asking for an industry
        // first.
        launch(SelectItemsActivity.class, second.putExtra("oneClassifyId", 101));
        assertEquals("请先选择行业", lastToast());
    }

    @Test
    public void addressFromTheLocationPickerIsSaved() {
        login("13800000002", "123456");
        at("three");
        OptionAddressActivity address = launch(OptionAddressActivity.class);
        click(address, R.id.btn_submit);
        // Submitting before a region is chosen is refused.
        assertEquals("请选择省市县", lastToast());
        click(address, R.id.map);
        ShadowActivity.IntentForResult map = startedForResult(address, LocationActivity.class);
        LocationActivity location = launch(LocationActivity.class, map.intent);
        type(location, R.id.options1, "广东省");
        type(location, R.id.options2, "深圳市");
        type(location, R.id.options3, "南山区");
        type(location, R.id.et_detailed_address, "科技园路2号");
        // The vertical field holds the latitude and horizontal the longitude; the longitude is
        // what is stored as lng below.
        type(location, R.id.vertical, "22.54");
        type(location, R.id.horizontal, "113.95");
        click(location, R.id.btn_submit);
        shadowOf(address).receiveResult(map.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        // The three region parts are joined without separators, and the picker's street address
        // fills the detail field.
        assertEquals("广东省深圳市南山区", ((TextView) address.findViewById(R.id.et_region)).getText().toString());
        assertEquals("科技园路2号", ((TextView) address.findViewById(R.id.et_detailed_address)).getText().toString());
        // Clearing the detail field makes submit refuse with its own toast, so the region alone is
        // not enough.
        type(address, R.id.et_detailed_address, "");
        click(address, R.id.btn_submit);
        assertEquals("请输入详情地址", lastToast());
        type(address, R.id.et_detailed_address, "科技园路2号101室");

        click(address, R.id.btn_submit);
        assertEquals("填写输入地址提交到后台成功!", lastToast());
        assertEquals("four", step());
        assertEquals("南山区", store().get("district").getAsString());
        assertEquals("科技园路2号101室", store().get("address").getAsString());
        // The longitude is compared as a double within 1e-9, since it is stored as a number.
        assertEquals(113.95, store().get("lng").getAsDouble(), 1e-9);
    }

    @Test
    public void storePhotosThenCertificationWithTheAgreementGoToAudit() throws Exception {
        Intent setup = login("13800000002", "123456");
        at("four");
        // Two gallery pictures are put in place before the screen opens, so the gallery shows
        // both.
        photo("front.png");
        photo("inside.png");
        SetUpShopActivity shop = launch(SetUpShopActivity.class, setup);
        click(shop, R.id.store_photos_layout);
        Intent storePhotos = nextStarted();
        // The store-photos step is started with mark 2.
        assertEquals(2, storePhotos.getIntExtra("mark", 0));
        // Built through a controller so it can be destroyed after its submit, before the
        // certification screen is opened.
        ActivityController<UploadPhotosActivity> first = Robolectric.buildActivity(UploadPhotosActivity.class, storePhotos).setup();
        UploadPhotosActivity photos = first.get();
        // The store-photos screen hides the agreement row; the certification screen below shows
        // it.
        assertEquals(View.GONE, photos.findViewById(R.id.rule_layout).getVisibility());
        GridView grid = photos.findViewById(R.id.gridview);
        // Position 0 of an empty grid is the add slot, which opens the action sheet.
        tap(grid, 0);
        sheet("从手机相册选择");
        SelectPicActivity gallery = launch(SelectPicActivity.class, nextStarted());
        tap((GridView) gallery.findViewById(R.id.gridview), 0, 1);
        click(gallery, R.id.bt);
        // Two picked pictures plus the add slot give three grid items, and each picture is
        // uploaded as it is added.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(2, uploads().size());
        click(photos, R.id.btn_submit);
        assertTrue(photos.isFinishing());
        first.destroy();
        // Submitting sends both photo URLs and moves the step to "five".
        assertEquals(2, store().getAsJsonArray("imgs").size());
        assertEquals("five", step());

        // certification, from the camera, with the merchant agreement
        click(shop, R.id.certification_information_layout);
        photos = launch(UploadPhotosActivity.class, nextStarted());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.rule_layout).getVisibility());
        tap((GridView) photos.findViewById(R.id.gridview), 0);
        sheet("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file to write through EXTRA_OUTPUT; image() writes a picture
        // there before the reply.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(shot.getPath()));
        // The reply carries no data, since the picture is read from the output file.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, uploads().size());
        click(photos, R.id.btn_submit);
        // Certification cannot be sent until the merchant agreement is accepted.
        assertEquals("请确认是否同意商家协议！", lastToast());
        click(photos, R.id.agreement);
        ShadowActivity.IntentForResult agree = startedForResult(photos, BusinessAgreementActivity.class);
        BusinessAgreementActivity agreement = launch(BusinessAgreementActivity.class, agree.intent);
        WebView page = agreement.findViewById(R.id.webView);
        // The agreement page is loaded as HTML through loadDataWithBaseURL, so its text can be
        // checked in the loaded data.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("商户入驻协议"));
        click(agreement, R.id.btn_submit);
        // The agreement's own result code and intent are fed back, so acceptance comes from its
        // submit and not from this test.
        shadowOf(photos).receiveResult(agree.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        assertEquals(R.drawable.reg_ischeck, drawn(photos, R.id.img));

        // Sending certification sets the audit state and isStoreOver, and the setup screen shows
        // step five as sent with no broadcast from the test.
        click(photos, R.id.btn_submit);
        assertTrue(photos.isFinishing());
        assertEquals(1, store().getAsJsonArray("imgsz").size());
        assertEquals("audit", store().get("audit").getAsString());
        assertTrue(api.find("merchants", "id", "2").get("isStoreOver").getAsBoolean());
        assertEquals(R.drawable.img_five2, drawn(shop, R.id.img_five));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.state).getVisibility());
    }

    @Test
    public void aPictureThatCannotBeReadIsSkippedAndTheBatchGoesOn() throws Exception {
        login("13800000002", "123456");
        // The gallery holds three pictures, one of which cannot be read.
        galleryWithAnUnreadablePicture();
        ActivityController<UploadPhotosActivity> screen = Robolectric.buildActivity(UploadPhotosActivity.class,
                new Intent(app(), UploadPhotosActivity.class).putExtra("mark", 2)).setup();
        tap((GridView) screen.get().findViewById(R.id.gridview), 0);
        sheet("从手机相册选择");
        SelectPicActivity gallery = launch(SelectPicActivity.class, nextStarted());
        tap((GridView) gallery.findViewById(R.id.gridview), 0, 1, 2);
        click(gallery, R.id.bt);
        // The unreadable picture gives a toast and is skipped, while the other two are still
        // uploaded.
        assertEquals("图片压缩失败", lastToast());
        assertEquals(2, uploads().size());
        // The progress dialog is closed even though one picture failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // once closed, the screen no longer listens for picked pictures
        screen.destroy();
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("update_image_adapter")));
    }

    @Test
    public void photosCanBeRemovedAndSavedOnesAreOnlyShown() throws Exception {
        login("13800000002", "123456");
        at("five");
        // Two store photos are already saved, so the store-photos step has data to show.
        store().add("imgs", JsonParser.parseString("[\"http://files.example/a.jpg\", \"http://files.example/b.jpg\"]"));
        photo("licence.png");
        SetUpShopActivity shop = launch(SetUpShopActivity.class, new Intent(app(), SetUpShopActivity.class).putExtra("mark", 2));
        // the saved store photos: shown only, no more to add
        click(shop, R.id.store_photos_layout);
        ActivityController<UploadPhotosActivity> saved = Robolectric.buildActivity(UploadPhotosActivity.class, nextStarted()).setup();
        settle();
        // The saved step hides submit, and grid position 2, after the two saved photos, shows no
        // add image.
        assertEquals(View.GONE, saved.get().findViewById(R.id.btn_submit).getVisibility());
        GridView grid = saved.get().findViewById(R.id.gridview);
        assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_grida_image).getVisibility());
        saved.destroy();

        // the certification after it may take nine pictures; one taken off in the viewer is gone
        click(shop, R.id.certification_information_layout);
        UploadPhotosActivity photos = launch(UploadPhotosActivity.class, nextStarted());
        grid = photos.findViewById(R.id.gridview);
        tap(grid, 0);
        sheet("从手机相册选择");
        // After the sheet's gallery item, the selection limit for certification is nine pictures.
        assertEquals(9, Bimp.canSelectCount);
        SelectPicActivity gallery = launch(SelectPicActivity.class, nextStarted());
        tap((GridView) gallery.findViewById(R.id.gridview), 0);
        click(gallery, R.id.bt);
        assertEquals(1, uploads().size());
        tap(grid, 0);
        // Tapping a picture in the grid opens it in the viewer instead of the sheet.
        PhotoActivity viewer = launch(PhotoActivity.class, nextStarted());
        click(viewer, R.id.photo_bt_del);
        assertTrue(viewer.isFinishing());
        // Deleting in the viewer removes the picture from the grid, leaving only the add slot.
        assertEquals(1, grid.getAdapter().getCount());
        click(photos, R.id.btn_submit);
        // With no picture left, submit is refused and no certification photos are stored.
        assertEquals("请添加服务图片", lastToast());
        assertFalse(store().has("imgsz"));
    }
}
