/*
 * Shop API stand-in: shop setup (stores, industries).
 *
 * A store (table "stores", one row per merchant, keyed by the merchant's storeid) goes through five
 * steps: one 基本信息, two 行业, three 地址, four 店铺照片, five 认证资料. storeStep.key is the step
 * to fill next; a step sent through store/addStore moves it on by one, up to five. When the five
 * steps are all in, the store goes to audit ("audit": "audit") and the merchant's isStoreOver is
 * set. The operator then approves (step "over", the merchant's isJump set) or rejects (the store
 * starts again at step one, "audit": "notadopt" until the merchant sends step one again): see
 * approve and reject, which a test calls. seller/isJump tells the app the audit's state.
 *
 * Industries (table "industries"): {id, name, parentId}; parentId 0 for the top level.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class Store {

    static final List<String> STEPS = Arrays.asList("one", "two", "three", "four", "five", "over");
    private static final List<String> STEP_NAMES = Arrays.asList("基本信息", "选择行业", "店铺地址",
            "店铺照片", "认证资料", "审核通过");
    /** what a step fills in; a reset clears them */
    private static final List<String> FIELDS = Arrays.asList("name", "imgUrl", "realName",
            "identificationCards", "extendNum", "ids", "province", "city", "district", "address", "lng",
            "lat", "imgs", "imgsz");

    static void register(ShopApi api) {
        api.on("store/getStore/", call -> bean(store(api, api.merchant(call))));
        api.on("store/addStore/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject store = store(api, merchant);
            if (!call.param("id").isEmpty() && !call.param("id").equals(store.get("id").getAsString())) {
                throw new ApiError("店铺不存在");
            }
            if ("over".equals(step(store))) {
                throw new ApiError("店铺已审核通过，资料不能修改");
            }
            // step one is sent without storeStep
            String step = call.param("storeStep").isEmpty() ? "one" : call.param("storeStep");
            int index = STEPS.indexOf(step);
            if (index < 0 || index > 4) {
                throw new ApiError("开店步骤错误");
            }
            if (index > STEPS.indexOf(step(store))) {
                throw new ApiError("请先完善上一步资料填写!");
            }
            fill(api, store, step, call);
            if (index == 0 && "one".equals(step(store))) {
                // a rejected store starts again
                store.addProperty("audit", "");
            }
            if (index == STEPS.indexOf(step(store)) && index < 4) {
                setStep(store, STEPS.get(index + 1));
            }
            if (index == 4) {
                // all five steps are in: to the audit
                store.addProperty("audit", "audit");
                merchant.addProperty("isStoreOver", true);
            }
            return new ShopApi.Reply(null, "提交成功");
        });
        api.on("seller/isJump/", call -> {
            JsonObject store = store(api, api.merchant(call));
            String audit = store.has("audit") ? store.get("audit").getAsString() : "";
            if (audit.isEmpty()) {
                throw new ApiError("请先完善开店资料");
            }
            JsonObject type = new JsonObject();
            type.addProperty("type", audit);
            return type;
        });
        // top-level industries; with storeId, only that store's
        api.on("store/getStoreIndustry", call -> {
            api.merchant(call);
            List<String> ids = null;
            if (!call.param("storeId").isEmpty()) {
                JsonObject store = api.find("stores", "id", call.param("storeId"));
                if (store == null) {
                    throw new ApiError("店铺不存在");
                }
                ids = Arrays.asList(text(store, "ids").split(","));
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : api.table("industries")) {
                JsonObject industry = e.getAsJsonObject();
                if (industry.get("parentId").getAsInt() == 0
                        && (ids == null || ids.contains(industry.get("id").getAsString()))) {
                    list.add(industry);
                }
            }
            return list;
        });
        // the classifications under one industry
        api.on("store/getStoreLastIndustry", call -> {
            api.merchant(call);
            JsonObject parent = api.find("industries", "id", call.param("industyId"));
            if (parent == null || parent.get("parentId").getAsInt() != 0) {
                throw new ApiError("请先选择行业");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : api.table("industries")) {
                if (e.getAsJsonObject().get("parentId").getAsString().equals(parent.get("id").getAsString())) {
                    list.add(e);
                }
            }
            return list;
        });
    }

    /** operator: approves a store in audit; its merchant may then enter the shop */
    public static void approve(ShopApi api, String storeId) {
        JsonObject store = inAudit(api, storeId);
        setStep(store, "over");
        store.addProperty("audit", "adopt");
        JsonObject merchant = api.find("merchants", "storeid", storeId);
        merchant.addProperty("isStoreOver", true);
        merchant.addProperty("isJump", true);
        merchant.addProperty("storename", text(store, "name"));
        merchant.addProperty("storeurl", text(store, "imgUrl"));
    }

    /** operator: rejects a store in audit; it starts again at step one */
    public static void reject(ShopApi api, String storeId) {
        JsonObject store = inAudit(api, storeId);
        for (String field : FIELDS) {
            store.remove(field);
        }
        setStep(store, "one");
        store.addProperty("audit", "notadopt");
        JsonObject merchant = api.find("merchants", "storeid", storeId);
        merchant.addProperty("isStoreOver", false);
        merchant.addProperty("isJump", false);
    }

    private static JsonObject inAudit(ShopApi api, String storeId) {
        JsonObject store = api.find("stores", "id", storeId);
        if (store == null || !store.has("audit") || !"audit".equals(store.get("audit").getAsString())) {
            throw new IllegalStateException("store " + storeId + " is not in audit");
        }
        return store;
    }

    /** the merchant's store; a merchant without one gets a new one at step one */
    private static JsonObject store(ShopApi api, JsonObject merchant) {
        String storeId = text(merchant, "storeid");
        JsonObject store = storeId.isEmpty() ? null : api.find("stores", "id", storeId);
        if (store == null) {
            store = new JsonObject();
            store.addProperty("id", storeId.matches("[1-9][0-9]*") ? Integer.parseInt(storeId) : api.nextId("stores"));
            store.addProperty("merchantId", merchant.get("id").getAsString());
            setStep(store, "one");
            store.addProperty("audit", "");
            api.table("stores").add(store);
            merchant.addProperty("storeid", store.get("id").getAsString());
        }
        return store;
    }

    /** the step's fields from the request, checked as the screens check them */
    private static void fill(ShopApi api, JsonObject store, String step, Call call) {
        switch (step) {
            case "one":
                store.addProperty("name", call.required("name", "请完善店铺名称"));
                store.addProperty("imgUrl", call.required("imgUrl", "请完善店铺图片"));
                store.addProperty("realName", call.required("realName", "请输入真实姓名!"));
                String card = call.required("identificationCards", "请输入正确的身份证号!");
                if (!card.matches("[0-9]{17}[0-9xX]")) {
                    throw new ApiError("请输入正确的身份证号!");
                }
                store.addProperty("identificationCards", card);
                store.addProperty("extendNum", call.param("extendNum").trim());
                break;
            case "two":
                String ids = call.required("inids", "请选择开店行业");
                for (String id : ids.split(",")) {
                    JsonObject industry = api.find("industries", "id", id.trim());
                    if (industry == null || industry.get("parentId").getAsInt() != 0) {
                        throw new ApiError("行业不存在: " + id);
                    }
                }
                store.addProperty("ids", ids);
                break;
            case "three":
                store.addProperty("province", call.required("province", "请选择省市县"));
                store.addProperty("city", call.required("city", "请选择省市县"));
                store.addProperty("district", call.required("district", "请选择省市县"));
                store.addProperty("address", call.required("address", "请输入详情地址"));
                try {
                    store.addProperty("lng", Double.parseDouble(call.param("lng")));
                    store.addProperty("lat", Double.parseDouble(call.param("lat")));
                } catch (NumberFormatException e) {
                    throw new ApiError("获取经纬度失败");
                }
                break;
            case "four":
                store.add("imgs", list(call.required("imgs", "请添加店铺照片")));
                break;
            default:
                store.add("imgsz", list(call.required("imgsz", "请添加认证资料")));
                break;
        }
    }

    /** the store as the app's SetUpShopBean reads it */
    private static JsonObject bean(JsonObject store) {
        JsonObject bean = store.deepCopy();
        bean.remove("merchantId");
        bean.remove("audit");
        return bean;
    }

    private static String step(JsonObject store) {
        return store.getAsJsonObject("storeStep").get("key").getAsString();
    }

    private static void setStep(JsonObject store, String key) {
        JsonObject step = new JsonObject();
        step.addProperty("key", key);
        step.addProperty("value", STEP_NAMES.get(STEPS.indexOf(key)));
        store.add("storeStep", step);
    }

    private static JsonArray list(String commaJoined) {
        JsonArray list = new JsonArray();
        for (String s : commaJoined.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static String text(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
