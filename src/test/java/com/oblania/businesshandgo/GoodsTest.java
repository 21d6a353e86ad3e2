/*
 * Robolectric tests that drive the goods screens: the paged list, publishing a new good, and
 * editing price, stock, specifications and description. Each test logs in, launches a screen, taps
 * views by their text, and then checks two things: the rows the lists render and the records left
 * in the api's tables. When a screen starts another for a result, forResult reads the request and
 * follow launches the started screen with it. Once that screen has finished, answer hands its
 * result back. Calls must keep that order. rows and collect turn each list row into one "|"-joined
 * string, so a row can be compared as text.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oblania.bean.CommodityBean;
import com.oblania.bean.IndustryTypeBean;
import com.oblania.bean.ProductDesListItem;
import com.oblania.bean.ProvincialCity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import shopapi.Goods;
import shopapi.ShopApi;

/** Goods: the list, publishing a good and editing one, through the goods screens. */
public class GoodsTest extends ShopTestCase {

    // ---- the list ----

    @Test
    public void listShowsTheStoresGoodsPageByPageAndRefreshes() {
        CommodityManagementActivity screen = goodsList();
        ListView list = screen.findViewById(R.id.listView);
        // only the good rows are counted; header and footer are skipped, so the first page holds
        // ten goods.
        List<String> rows = rows(list);
        assertEquals(10, rows.size());
        assertEquals("鲜榨橙汁|￥16.00|审核中", rows.get(0));
        assertEquals("柠檬红茶|￥10.00|已上架", rows.get(1));
        assertEquals("老火靓汤|￥18.00|已下架", rows.get(4));

        // a tap on the footer loads the next page under the first
        loadMore(list);
        rows = rows(list);
        // the second page adds two goods under the first ten, so twelve rows are shown and the
        // last is at index 11.
        assertEquals(12, rows.size());
        assertEquals("招牌牛肉面|￥28.00|已上架", rows.get(11));

        // pulling the list down reloads the first page from the server
        api.find("goods", "mId", "12").addProperty("name", "鲜榨西瓜汁");
        // the name changed on the server shows up at row 0 only if the pull really fetched the
        // first page again.
        pull(list);
        rows = rows(list);
        assertEquals(10, rows.size());
        assertEquals("鲜榨西瓜汁|￥16.00|审核中", rows.get(0));
    }

    @Test
    public void loadMoreThatFailedAsksForTheSamePageAgain() throws IOException {
        CommodityManagementActivity screen = goodsList();
        ListView list = screen.findViewById(R.id.listView);
        // takes the text after the last ':' of the api's url as its port, so start(port) brings
        // the api back at the same address.
        int port = Integer.parseInt(api.url().substring(api.url().lastIndexOf(':') + 1));
        api.stop();
        // with the api stopped the load-more fails, and the count below stays at the first page's
        // ten.
        loadMore(list);
        api.start(port);
        assertEquals(10, rows(list).size());
        // offline, the footer is freed again, and the same page comes once back online
        online(false);
        loadMore(list);
        online(true);
        loadMore(list);
        assertEquals(12, rows(list).size());
        // a pull while a load-more is out is not taken, so the list can still be pulled after it
        synchronized (api) {
            // getCount() - 1 is the footer's position; a tap on it asks for the next page.
            list.performItemClick(null, list.getCount() - 1, 0);
            drag(list);
        }
        settle();
        pull(list);
        // the pull after the refused one is taken, so the list is back to its first page of ten.
        assertEquals(10, rows(list).size());
    }

    @Test
    public void listFiltersByInStoreCategory() {
        // adds ten top-level categories of store "1", ids 101 to 110. Together with the two the
        // store already has, that gives twelve groups: ten on the first page and two more under
        // the footer.
        for (int i = 1; i <= 10; i++) {
            JsonObject more = new JsonObject();
            more.addProperty("sId", 100 + i);
            more.addProperty("storeId", "1");
            more.addProperty("parentId", 0);
            more.addProperty("name", "分类" + i);
            api.table("storeClassify").add(more);
        }
        CommodityManagementActivity screen = goodsList();
        click(screen, R.id.class_ification);
        Intent request = forResult(screen);
        ClassIficationActivity categories = follow(ClassIficationActivity.class, request);
        // ten groups a page: the footer loads the rest under them, pulling down the first page again
        ListView groups = categories.findViewById(R.id.listView);
        assertEquals(10, rows(groups).size());
        loadMore(groups);
        assertEquals(12, rows(groups).size());
        pull(groups);
        assertEquals(10, rows(groups).size());
        // the store's own categories are still there after the pull.
        assertNotNull(find(categories, "餐食"));
        tap(categories, "茶饮果汁");
        answer(screen, request, categories);
        // choosing a second-level category leaves only the two goods filed under it.
        assertEquals(List.of("鲜榨橙汁|￥16.00|审核中", "柠檬红茶|￥10.00|已上架"), rows(screen.findViewById(R.id.listView)));

        click(screen, R.id.class_ification);
        request = forResult(screen);
        categories = follow(ClassIficationActivity.class, request);
        // the "all" choice clears the filter, and the full first page of ten comes back.
        click(categories, R.id.all_layout);
        answer(screen, request, categories);
        assertEquals(10, rows(screen.findViewById(R.id.listView)).size());
    }

    @Test
    public void approvedGoodsGoOffAndOnTheShelf() {
        CommodityManagementActivity screen = goodsList();
        ListView list = screen.findViewById(R.id.listView);
        // position 2 is row index 1, because the list's header takes position 0; that row is the
        // approved, listed good.
        assertEquals("确定要下架该商品?", shelf(list, 2));
        // confirming the dialog writes the new status to the server's record of good 11.
        assertEquals("soldout", api.find("goods", "mId", "11").get("merStatus").getAsString());
        assertEquals("柠檬红茶|￥10.00|已下架", rows(list).get(1));
        assertEquals("确定要上架该商品?", shelf(list, 2));
        assertEquals("柠檬红茶|￥10.00|已上架", rows(list).get(1));

        // a good under review offers no shelf change until the operator approves it
        Dialog dialog = ShadowDialog.getLatestDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // once the good is approved on the api, the pull fetches its new status and the shelf
        // change is offered at position 1, row 0.
        Goods.approve(api, 12);
        pull(list);
        shelf(list, 1);
        assertEquals("鲜榨橙汁|￥16.00|已上架", rows(list).get(0));
    }

    // ---- publishing ----

    @Test
    public void publishedGoodIsInTheList() {
        CommodityManagementActivity screen = goodsList();
        AddCommodityActivity add = openAdd(screen);
        fillAllButPrice(add);
        type(add, R.id.et_price, "26");
        type(add, R.id.et_stock, "30");
        // the publish button is found by its label and clicked.
        tap(add, "发布");

        assertEquals("发布成功，请等待审核", lastToast());
        assertTrue(add.isFinishing());
        assertEquals("小炒黄牛肉|￥26.00|审核中", rows(screen.findViewById(R.id.listView)).get(0));
        JsonObject good = api.find("goods", "name", "小炒黄牛肉");
        assertEquals("30", good.get("inventory").getAsString());
        // the "5" typed as postage comes back from the server as "5.00".
        assertEquals("5.00", good.get("postage").getAsString());
        assertEquals("2", good.get("scoreId").getAsString());
        assertEquals("10100", good.get("areaId").getAsString());
        assertEquals(11, good.get("storeLastClassifyId").getAsInt());
        // the description "鲜嫩<微辣>" is HTML-escaped, wrapped in a span and followed by two line
        // breaks.
        assertEquals("<span>鲜嫩&lt;微辣&gt;</span></br></br>", good.get("description").getAsString());
        // the property picked at index 0 is stored with its id, name and value.
        assertTrue(good.get("properties").toString().contains("{\"id\":2,\"name\":\"菜系\",\"value\":\"川菜\"}"));
        String picture = good.get("imgUrl").getAsString();
        assertTrue(picture, picture.startsWith("http://cdn.example/"));
        // the uploaded picture's key is the part of its url after the host, and the api holds a
        // file under that key.
        assertTrue(api.files.containsKey(picture.substring("http://cdn.example/".length())));
    }

    @Test
    public void publishingRefusesMissingFields() {
        login("13800000001", "123456");
        AddCommodityActivity add = launch(AddCommodityActivity.class);
        // each publish stops at the first field still missing, so the toasts below come in the
        // order the fields are checked.
        assertEquals("请添加图片", publish(add));
        picture(add, R.id.single_photo_btn);
        assertEquals(View.VISIBLE, add.findViewById(R.id.photo_layout).getVisibility());
        assertEquals("请输入商品标题", publish(add));
        type(add, R.id.product_name, "小炒黄牛肉");
        assertEquals("请选择一级行业分类", publish(add));
        // asking for specifications before a second-level industry is chosen opens nothing and
        // only shows a toast.
        click(add, R.id.specifications_layout);
        assertEquals("请选择行业二级类型", lastToast());
        industries(add);
        assertEquals("请选择菜系", publish(add));
        property(add, "菜系", 0);
        assertEquals("价格必须大于0", publish(add));
        // "." is not a number and is refused like 0.
        type(add, R.id.et_price, ".");
        assertEquals("价格必须大于0", publish(add));
        type(add, R.id.et_price, "0");
        assertEquals("价格必须大于0", publish(add));
        type(add, R.id.et_price, "26");
        assertEquals("库存必须大于0", publish(add));
        type(add, R.id.et_stock, "30");
        assertEquals("请填写运费", publish(add));
        type(add, R.id.et_postage, "0");
        assertEquals("选择返回积分比例", publish(add));
        tap(add, "10%");
        assertEquals("请添加宝贝描述", publish(add));
        // every refusal above left the goods table at its twelve goods.
        assertEquals(12, api.table("goods").size());
    }

    @Test
    public void specificationCombinationsSetThePrices() {
        login("13800000001", "123456");
        AddCommodityActivity add = launch(AddCommodityActivity.class);
        industries(add);
        click(add, R.id.specifications_layout);
        Intent request = forResult(add);
        // the second-level industry picked in industries, id 101, is handed to the specifications
        // screen.
        assertEquals(101, request.getIntExtra("secondClassifyId", 0));
        ProductSpecificationsActivity specs = follow(ProductSpecificationsActivity.class, request);
        ListView result = specs.findViewById(R.id.result_list);
        tap(specs, "小份");
        tap(specs, "大份");
        tap(specs, "微辣");
        // two sizes times one spice level give two combinations.
        assertEquals(List.of("“小份”+“微辣”", "“大份”+“微辣”"), rows(result));

        click(specs, R.id.batch_set);
        Dialog batch = ShadowDialog.getLatestDialog();
        type(batch, R.id.prices, "20");
        type(batch, R.id.stock, "5");
        batch.findViewById(R.id.confirm_button).performClick();
        // the batch dialog sets price 20 and stock 5 on every combination at once.
        settle();
        edit(result, 1, R.id.price_edit, "25");
        // a new combination comes without a price; the others keep theirs
        tap(specs, "中辣");
        assertEquals(List.of("“小份”+“微辣”|20|5", "“小份”+“中辣”", "“大份”+“微辣”|25|5", "“大份”+“中辣”"), rows(result));
        // saving is refused while any combination has no price.
        assertEquals("价格必须大于0，请修改", save(specs));
        // tapping 中辣 again removes it, which leaves the two priced combinations.
        tap(specs, "中辣");
        edit(result, 0, R.id.inventory_edit, "0");
        edit(result, 1, R.id.inventory_edit, "0");
        // stock 0 + 0 gives total stock 0, which is refused.
        assertEquals("总库存必须大于0，请修改", save(specs));
        edit(result, 1, R.id.inventory_edit, "8");
        save(specs);
        answer(add, request, specs);
        // once specifications are set, the plain price field is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.edit_price_layout).getVisibility());

        // reopened, the choice is back; at most 20 combinations
        click(add, R.id.specifications_layout);
        request = forResult(add);
        // reopening passes the saved choice back, so its rows and values return.
        assertNotNull(request.getSerializableExtra("selectBean"));
        specs = follow(ProductSpecificationsActivity.class, request);
        result = specs.findViewById(R.id.result_list);
        assertEquals(List.of("“小份”+“微辣”|20|0", "“大份”+“微辣”|25|8"), rows(result));
        // five sizes times four spice levels make twenty combinations, the upper limit.
        String[] more = {"中份", "特大份", "家庭装", "不辣", "中辣", "特辣"};
        for (String tag : more) {
            tap(specs, tag);
        }
        assertEquals(20, rows(result).size());
        // a fifth spice level would make 25 combinations, so it is refused and the count stays at
        // twenty.
        tap(specs, "变态辣");
        assertEquals("组合最大不能超过20条", lastToast());
        assertEquals(20, rows(result).size());
        // tapping the six tags again deselects them and leaves the two saved combinations.
        for (String tag : more) {
            tap(specs, tag);
        }
        save(specs);
        answer(add, request, specs);

        // published, the good costs from its cheapest combination and has their stock together
        fillAllButPrice(add);
        tap(add, "发布");
        JsonObject good = api.find("goods", "name", "小炒黄牛肉");
        // the price is the cheaper of 20 and 25, and the stock is 0 + 8.
        assertEquals("20.00", good.get("price").getAsString());
        assertEquals("8", good.get("inventory").getAsString());
        // a combination's chosen tag ids are sent joined by commas.
        assertEquals("101,202", good.getAsJsonArray("specs").get(0).getAsJsonObject().get("datilsIds").getAsString());
    }

    @Test
    public void specificationsSaveNothingBeforeTheyHaveLoaded() {
        login("13800000001", "123456");
        online(false);
        ProductSpecificationsActivity specs = launch(ProductSpecificationsActivity.class,
                new Intent(app(), ProductSpecificationsActivity.class).putExtra("secondClassifyId", 101));
        // offline, the specifications never loaded, so saving stops with the no-network toast and
        // the screen stays open.
        assertEquals("无网络连接", save(specs));
        assertFalse(specs.isFinishing());
    }

    @Test
    public void inStoreCategoriesAreAddedAndRenamed() {
        login("13800000001", "123456");
        ShopTypeOneActivity one = launch(ShopTypeOneActivity.class, new Intent(app(), ShopTypeOneActivity.class).putExtra("title", "店铺一级分类"));
        ListView list = one.findViewById(R.id.listView);
        tap(one, "新增");
        name("小吃");
        // a new category goes to the end, after the two the store already has.
        assertEquals(List.of("餐食|>", "饮品|>", "小吃|>"), rows(list));
        ((View) find(one, "小吃").getParent()).performLongClick();
        name("特色小吃");
        assertEquals("特色小吃|>", rows(list).get(2));
        tap(one, "特色小吃");
        Intent intent = nextStarted();
        // the tapped category's id is passed as a string to the second-level screen.
        assertEquals("13", intent.getStringExtra("storeClassifyId"));
        ShopTypeTwoActivity two = follow(ShopTypeTwoActivity.class, intent);
        tap(two, "新增");
        name("炸串");
        assertEquals(List.of("炸串"), rows(two.findViewById(R.id.listView)));
        // the second-level category is created with the tapped first-level category as its parent.
        assertEquals(13, api.find("storeClassify", "name", "炸串").get("parentId").getAsInt());
    }

    // ---- editing ----

    @Test
    public void priceAndStockOfAGoodAreEdited() {
        CommodityManagementActivity screen = goodsList();
        // position 10 is row index 9, a good without specifications, so details offers price and
        // stock.
        CommodityDetailsActivity details = openDetails(screen, 10);
        assertEquals("酸辣土豆丝", text(details, R.id.name));
        assertEquals("商品价格、库存", text(details, R.id.pecifications_layout_text));
        click(details, R.id.pecifications_layout);
        Intent request = forResult(details);
        EditCommodityPriceActivity edit = follow(EditCommodityPriceActivity.class, request);
        // the stored price is shown as a decimal number, "12.0".
        assertEquals("12.0", text(edit, R.id.et_price));
        assertEquals("100", text(edit, R.id.et_stock));
        type(edit, R.id.et_price, "0");
        assertEquals("价格必须大于0", save(edit));
        type(edit, R.id.et_price, ".");
        assertEquals("价格必须大于0", save(edit));
        type(edit, R.id.et_price, "13.5");
        type(edit, R.id.et_stock, "0");
        // price 13.5 passes the check, and the next refusal is the stock of 0.
        assertEquals("库存必须大于0", save(edit));
        type(edit, R.id.et_stock, "80");
        type(edit, R.id.et_score, "2");
        save(edit);
        answer(details, request, edit);

        JsonObject good = api.find("goods", "mId", "3");
        // the typed 13.5 is stored with two decimals.
        assertEquals("13.50", good.get("price").getAsString());
        assertEquals("80", good.get("inventory").getAsString());
        assertEquals("2", good.get("score").getAsString());
        // after the edit the list shows the new price at the same row 9.
        assertEquals("酸辣土豆丝|￥13.50|已上架", rows(screen.findViewById(R.id.listView)).get(9));
    }

    @Test
    public void specificationsOfAGoodAreEdited() {
        CommodityManagementActivity screen = goodsList();
        ListView list = screen.findViewById(R.id.listView);
        // position 11 is row index 10, which is only in the list once the second page has loaded.
        loadMore(list);
        CommodityDetailsActivity details = openDetails(screen, 11);
        assertEquals("商品规格", text(details, R.id.pecifications_layout_text));
        click(details, R.id.pecifications_layout);
        Intent request = forResult(details);
        ProductSpecificationsActivity specs = follow(ProductSpecificationsActivity.class, request);
        ListView result = specs.findViewById(R.id.result_list);
        // while editing a good's existing specifications, the first tag list is hidden.
        assertEquals(View.GONE, specs.findViewById(R.id.specification_one_tagList).getVisibility());
        assertEquals(List.of("“小份”|32.00|0|60", "“大份”|38.00|0|40"), rows(result));
        edit(result, 0, R.id.price_edit, "30");
        edit(result, 1, R.id.inventory_edit, "15");
        save(specs);
        answer(details, request, specs);

        JsonObject good = api.find("goods", "mId", "2");
        assertEquals("30.00", good.getAsJsonArray("specs").get(0).getAsJsonObject().get("price").getAsString());
        // the good's price becomes its cheapest combination, min(30, 38) = 30, and its stock
        // becomes 60 + 15 = 75.
        assertEquals("30.00", good.get("price").getAsString());
        assertEquals("75", good.get("inventory").getAsString());
        // the list reloaded from its first page, so the next page shows the new price
        loadMore(list);
        assertEquals("红烧排骨饭|￥30.00|已上架", rows(list).get(10));
    }

    @Test
    public void specificationSaveTheServerRefusesIsShown() {
        CommodityManagementActivity screen = goodsList();
        loadMore(screen.findViewById(R.id.listView));
        CommodityDetailsActivity details = openDetails(screen, 11);
        click(details, R.id.pecifications_layout);
        Intent request = forResult(details);
        ProductSpecificationsActivity specs = follow(ProductSpecificationsActivity.class, request);
        edit(specs.findViewById(R.id.result_list), 0, R.id.price_edit, "30");
        save(specs);
        // removing the merchant's token after the screen saved, but before details sends, makes
        // the server refuse the write.
        api.find("merchants", "id", "1").remove("token"); // the login expires meanwhile
        answer(details, request, specs);
        assertEquals("登录已失效,请重新登录", lastToast());
        // the refused write leaves the stored price at 32.00.
        assertEquals("32.00", api.find("goods", "mId", "2").get("price").getAsString());
    }

    @Test
    public void descriptionThatCouldNotBeFetchedOpensNoEditor() {
        CommodityManagementActivity screen = goodsList();
        CommodityDetailsActivity details = openDetails(screen, 1);
        api.find("merchants", "id", "1").remove("token"); // the login expires meanwhile
        click(details, R.id.graphic_details_layout);
        assertEquals("登录已失效,请重新登录", lastToast());
        // no editor screen is started after the failed fetch.
        assertNull(nextStarted());
        // an answer that is not the API's, such as a gateway's error page
        api.on("merchant/getMerchandiseDetail", call -> new ShopApi.Raw("text/html", "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8)));
        click(details, R.id.graphic_details_layout);
        assertEquals("数据解析失败", lastToast());
        assertNull(nextStarted());
    }

    @Test
    public void descriptionOfAGoodIsEditedWithTextAndPictures() {
        CommodityManagementActivity screen = goodsList();
        ListView list = screen.findViewById(R.id.listView);
        // position 12 is row index 11, on the second page.
        loadMore(list);
        CommodityDetailsActivity details = openDetails(screen, 12);
        click(details, R.id.graphic_details_layout);
        Intent request = forResult(details);
        CommodityDescriptionActivity des = follow(CommodityDescriptionActivity.class, request);
        ListView content = des.findViewById(R.id.content_list);
        assertEquals(List.of("手工拉面，牛骨熬汤"), rows(content));
        // the newline typed here comes back in the HTML as </br> inside the span.
        edit(content, 0, R.id.des_edit, "手工拉面\n牛骨熬汤");
        picture(des, R.id.add_image_bt);
        // the added picture brings its own row and a new empty text row after it, so there are
        // three rows.
        assertEquals(3, content.getAdapter().getCount());
        edit(content, 2, R.id.des_edit, "可加蛋");
        click(des, R.id.submit_bt);
        answer(details, request, des);

        String html = api.find("goods", "mId", "1").get("description").getAsString();
        // each item ends with two line breaks, and the picture becomes an img tag whose src is the
        // uploaded file's url.
        assertTrue(html, html.matches("<span>手工拉面</br>牛骨熬汤</span></br></br><img src='http://image-bucket.example/\\w+\\.png'/></br></br>"
                + "<span>可加蛋</span></br></br>"));
        // opened again, the description comes back as it was written, line break and all
        loadMore(list);
        details = openDetails(screen, 12);
        click(details, R.id.graphic_details_layout);
        // the request to the description editor already carries the items parsed back from the
        // stored HTML.
        List<ProductDesListItem> items = (List<ProductDesListItem>) forResult(details).getSerializableExtra("bean");
        assertEquals("手工拉面\n牛骨熬汤", items.get(0).value);
        // the middle item is the picture, and its type is asserted to be 2.
        assertEquals(2, items.get(1).type);
        assertEquals("可加蛋", items.get(2).value);
    }

    // ---- helpers ----

    /** the goods list as the home screen's tile opens it */
    private CommodityManagementActivity goodsList() {
        // each goods test starts from the same merchant login.
        login("13800000001", "123456");
        return launch(CommodityManagementActivity.class);
    }

    private AddCommodityActivity openAdd(CommodityManagementActivity screen) {
        click(screen, R.id.add);
        // the add button starts the add screen directly, not for a result.
        return follow(AddCommodityActivity.class, nextStarted());
    }

    /** taps a row of the goods list (position counts the list's header) */
    private CommodityDetailsActivity openDetails(CommodityManagementActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        list.performItemClick(null, position, 0);
        Intent intent = nextStarted();
        // the details screen must receive the same good as the tapped row, compared by mId.
        assertEquals(((CommodityBean) list.getItemAtPosition(position)).getmId(),
                ((CommodityBean) intent.getSerializableExtra("data")).getmId());
        return follow(CommodityDetailsActivity.class, intent);
    }

    /** everything a good needs but its price and stock, each through its screen */
    private void fillAllButPrice(AddCommodityActivity add) {
        picture(add, R.id.single_photo_btn);
        type(add, R.id.product_name, "小炒黄牛肉");
        // a test that chose the industries earlier for specifications does not choose them again.
        if (text(add, R.id.industry_level_two_classification_text).isEmpty()) {
            industries(add);
        }
        // picks the first value, index 0, of the one required property.
        property(add, "菜系", 0);
        type(add, R.id.et_postage, "5");
        tap(add, "10%");

        click(add, R.id.commodity_description_layout);
        Intent request = forResult(add);
        CommodityDescriptionActivity des = follow(CommodityDescriptionActivity.class, request);
        edit(des.findViewById(R.id.content_list), 0, R.id.des_edit, "鲜嫩<微辣>");
        click(des, R.id.submit_bt);
        // the description is written in its own screen and handed back, after which the add screen
        // marks it as filled.
        answer(add, request, des);
        assertEquals(View.VISIBLE, add.findViewById(R.id.des_edit_state).getVisibility());

        // the area list, as the home screen has loaded it from the server
        app().saveProvincialCity(new Gson().fromJson(api.table("regions"), new TypeToken<ArrayList<ProvincialCity>>() {}.getType()));
        click(add, R.id.address_layout);
        // confirms the picker's first choice without scrolling.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("北京市北京市东城区", text(add, R.id.address));

        click(add, R.id.shop_type_layout);
        Intent intent = nextStarted();
        assertEquals("店铺一级分类", intent.getStringExtra("title"));
        ShopTypeOneActivity one = follow(ShopTypeOneActivity.class, intent);
        tap(one, "餐食");
        ShopTypeTwoActivity two = follow(ShopTypeTwoActivity.class, nextStarted());
        tap(two, "热菜主食");
        // picking a second-level category closes both category screens.
        assertTrue(one.isFinishing() && two.isFinishing());
        assertEquals("热菜主食", text(add, R.id.storeClassificationName));
    }

    /** first and second level industry, returned as the industry picker (SelectItemsActivity) returns them */
    private void industries(AddCommodityActivity add) {
        // the industry picker itself is never launched; its result is fed straight back with
        // receiveResult.
        click(add, R.id.industry_level_classification_text);
        Intent request = forResult(add);
        assertEquals(2, request.getIntExtra("editType", 0));
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("bean", industry(1, "餐饮美食")));
        click(add, R.id.industry_level_two_classification_text);
        request = forResult(add);
        // the second level's request carries the first level's id, 1, which was just returned.
        assertEquals(3, request.getIntExtra("editType", 0));
        assertEquals(1, request.getIntExtra("oneClassifyId", 0));
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("bean", industry(101, "中餐")));
        settle();
        // after the second level, its properties, such as 适用人群, are shown.
        assertNotNull(find(add, "适用人群"));
    }

    /** picks a property's value in the picker the app opens for it */
    private void property(AddCommodityActivity add, String name, int value) {
        tap(add, name);
        Intent request = forResult(add);
        // a property's picker is asked for with editType 4.
        assertEquals(4, request.getIntExtra("editType", 0));
        SelectItemsActivity picker = follow(SelectItemsActivity.class, request);
        ((ListView) picker.findViewById(R.id.listView)).performItemClick(null, value, 0);
        answer(add, request, picker);
    }

    private static IndustryTypeBean industry(int id, String name) {
        IndustryTypeBean bean = new IndustryTypeBean();
        bean.setId(id);
        bean.setName(name);
        return bean;
    }

    /** a photo from the phone's gallery, through the screen's picture button */
    private void picture(Activity screen, int button) {
        File photo;
        try {
            // photo's checked exceptions are rethrown unchecked, so callers need no throws clause.
            photo = photo("dish.png");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        click(screen, button);
        // picks the gallery option in the dialog the picture button opens.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
        Intent request = forResult(screen);
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // the file count before the pick lets until wait for the upload that the pick sets off.
        int stored = api.files.size();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        until(() -> api.files.size() > stored);
        settle();
    }

    /**
     * sets the text directly, with no key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** types a category's name into the dialog and confirms */
    private void name(String name) {
        // the name goes into the newest dialog, the one the last tap or long press opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.content, name);
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
    }

    private String publish(AddCommodityActivity add) {
        tap(add, "发布");
        // returns the last toast, so a check holds only when this publish showed one.
        return lastToast();
    }

    private String save(Activity screen) {
        tap(screen, "保存");
        return lastToast();
    }

    private <T extends Activity> T follow(Class<T> screen, Intent intent) {
        // checks that the intent names the expected screen before launching it with that intent
        // and its extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    private Intent forResult(Activity screen) {
        // takes the next request started for a result; Robolectric returns null when there is
        // none.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** hands the result the started screen set back to the screen that started it */
    private void answer(Activity screen, Intent request, Activity started) {
        // the started screen must have called finish, after which its result code and intent are
        // handed back.
        assertTrue(started.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        settle();
    }

    /** long-presses a row and confirms the shelf change; returns the question asked */
    private String shelf(ListView list, int position) {
        // calls the long-press listener directly with no row view; finished_select confirms the
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.finished_select).performClick();
        settle();
        // the question is read from the dialog after it was confirmed.
        return text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message);
    }

    private void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** clicks the shown view with this text, or the row holding it */
    private void tap(View root, String text) {
        // searches the whole window, dialogs aside, for a visible text view with exactly this
        // text.
        View view = find(root, text);
        assertNotNull("not shown: " + text, view);
        // climbs to the nearest clickable parent, such as a list row or button layout around a
        // label.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // the view must be a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** types into a field of a list's row, scrolled into view first (a loaded picture may push it off) */
    private void edit(ListView list, int row, int id, String text) {
        // scrolls the row into view first; with row 2 and the first visible position 1, the child
        // to type into is getChildAt(1).
        list.setSelection(row);
        settle();
        ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).setText(text);
    }

    private static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // hidden subtrees, whether INVISIBLE or GONE, are skipped entirely.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // the first match in depth-first child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** each row of a list as it shows: the texts of its views with ids, joined by "|" */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // the adapter's positions include the header, so counting starts after the header and
        // stops before the footer.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            StringBuilder texts = new StringBuilder();
            // a fresh row view is built each time, with no recycled view, so nothing on screen is
            // disturbed.
            collect(list.getAdapter().getView(i, null, list), texts);
            // drops the leading '|'; "|鲜榨橙汁|￥16.00|审核中" becomes "鲜榨橙汁|￥16.00|审核中".
            rows.add(texts.length() == 0 ? "" : texts.substring(1));
        }
        return rows;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // only text views with an id and some text count, so static labels and empty fields leave
        // no gaps.
        if (view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).getText().length() > 0) {
            texts.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
