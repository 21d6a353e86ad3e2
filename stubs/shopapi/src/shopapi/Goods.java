/*
 * Shop API stand-in: the stores' goods (table "goods"), each {mId, storeId, name, price, imgUrl,
 * merStatus (putaway/soldout), merchandiseexamine (isexamine once approved, examine before),
 * storeLastClassifyId, inventory, score, ...; description (HTML), specs [{id, name, price, score,
 * inventory, datilsIds}] when it has specifications}; the stores' own categories (table
 * "storeClassify", {sId, storeId, parentId (0 for a first level), name}); the properties of goods
 * by second-level industry (table "properties", {id, industryClassifyId, name, types (one/down/
 * checkbox), isChoice (required), isMutiply, values [{id, name}]}) and their specifications (table
 * "specifications", {spId, industryClassifyId, spName, svl [{id, name}]}).
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Registers the merchant-side handlers for a store's goods: listing them, a store's own two-level
 * categories, the shelf status, the property and specification lookups by industry category, and
 * publishing and editing goods. Handlers read and change the JSON rows of api.table lists in
 * place, and they refuse rows of another store by comparing them with the calling merchant's
 * storeid. A published good starts as "examine"; only after approve sets "isexamine" does
 * merchant/updown let it change merStatus. For a good with specs, sumSpecs sets the good's price
 * and score from the cheapest spec (the first one on a tie) and its inventory as the sum of all
 * the specs' stock. New sId, mId and spec ids are one above the largest already stored.
 */
public class Goods {

    static void register(ShopApi api) {
        // a store's goods, newest first, paged, optionally of one in-store category
        api.on("store/getMerchandiseList/", call -> {
            api.merchant(call);
            String category = call.param("storeLastClassifyId");
            JsonArray rows = new JsonArray();
            for (JsonElement row : api.table("goods")) {
                JsonObject good = row.getAsJsonObject();
                if (good.get("storeId").getAsString().equals(call.tail)
                        && (category.isEmpty() || category.equals(good.get("storeLastClassifyId").getAsString()))) {
                    rows.add(good);
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                newestFirst.add(rows.get(i));
            }
            return api.page(newestFirst, call);
        });

        // ---- in-store categories ----

        // each first-level category with its second levels, for the list filter, paged by page and rows
        api.on("storeClassify/getStoreClassify", call -> {
            String storeId = ownStore(api, call);
            JsonArray groups = new JsonArray();
            for (JsonObject first : categories(api, storeId, 0)) {
                JsonObject group = new JsonObject();
                group.addProperty("name", first.get("name").getAsString());
                JsonArray scvo = new JsonArray();
                for (JsonObject second : categories(api, storeId, first.get("sId").getAsInt())) {
                    scvo.add(category(second));
                }
                group.add("scvo", scvo);
                groups.add(group);
            }
            return api.page(groups, call).get("data");
        });
        api.on("storeClassify/getStoreClassifyById", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject first : categories(api, ownStore(api, call), 0)) {
                list.add(category(first));
            }
            return list;
        });
        api.on("storeClassify/getLastStoreClassifyById", call -> {
            JsonObject parent = ownCategory(api, call, call.required("storeClassifyId", "请选择一级分类"));
            JsonArray list = new JsonArray();
            for (JsonObject second : categories(api, parent.get("storeId").getAsString(), parent.get("sId").getAsInt())) {
                list.add(category(second));
            }
            return list;
        });
        // a new category: second level when storeClassifyId (its first level) is given
        api.on("storeClassify/add", call -> {
            String storeId = ownStore(api, call);
            String name = call.required("name", "请输入分类名称");
            int parentId = 0;
            if (!call.param("storeClassifyId").isEmpty()) {
                parentId = ownCategory(api, call, call.param("storeClassifyId")).get("sId").getAsInt();
            }
            for (JsonObject sibling : categories(api, storeId, parentId)) {
                if (sibling.get("name").getAsString().equals(name)) {
                    throw new ApiError("分类已存在");
                }
            }
            int sId = 0;
            for (JsonElement row : api.table("storeClassify")) {
                sId = Math.max(sId, row.getAsJsonObject().get("sId").getAsInt());
            }
            JsonObject row = new JsonObject();
            row.addProperty("sId", sId + 1);
            row.addProperty("storeId", storeId);
            row.addProperty("parentId", parentId);
            row.addProperty("name", name);
            api.table("storeClassify").add(row);
            return category(row);
        });
        api.on("storeClassify/update", call -> {
            JsonObject row = ownCategory(api, call, call.required("id", "请选择分类"));
            row.addProperty("name", call.required("name", "请输入分类名称"));
            return category(row);
        });

        // ---- shelf ----

        api.on("merchant/updown", call -> {
            JsonObject good = ownGood(api, call, call.param("id"));
            String type = call.param("type");
            if (!type.equals("putaway") && !type.equals("soldout")) {
                throw new ApiError("操作类型错误");
            }
            if (!"isexamine".equals(good.get("merchandiseexamine").getAsString())) {
                throw new ApiError("商品未通过审核");
            }
            good.addProperty("merStatus", type);
            return new ShopApi.Reply(null, type.equals("putaway") ? "上架成功" : "下架成功");
        });

        // ---- publishing ----

        api.on("merchant/getPropertyes", call -> {
            api.merchant(call);
            JsonArray list = new JsonArray();
            for (JsonElement row : api.table("properties")) {
                JsonObject property = row.getAsJsonObject();
                if (property.get("industryClassifyId").getAsString().equals(call.param("industryClassifyId"))) {
                    JsonObject attribute = property.deepCopy();
                    attribute.remove("values");
                    attribute.remove("industryClassifyId");
                    list.add(attribute);
                }
            }
            return list;
        });
        api.on("merchant/getPropertyValueById", call -> {
            api.merchant(call);
            JsonObject property = api.find("properties", "id", call.param("propertyId"));
            if (property == null) {
                throw new ApiError("属性不存在");
            }
            return property.get("values");
        });
        api.on("merchant/getSpecificationByIndustryClassifyId", call -> {
            api.merchant(call);
            JsonArray svo = new JsonArray();
            for (JsonElement row : api.table("specifications")) {
                JsonObject spec = row.getAsJsonObject();
                if (spec.get("industryClassifyId").getAsString().equals(call.param("industryClassifyId"))) {
                    JsonObject group = spec.deepCopy();
                    group.remove("industryClassifyId");
                    svo.add(group);
                }
            }
            JsonObject result = new JsonObject();
            result.add("svo", svo);
            return result;
        });
        // a new good of the merchant's store; it waits for approval (approve) before it can go on
        // and off the shelf
        api.on("merchant/uploadMerchandise", call -> {
            JsonObject merchant = api.merchant(call);
            String storeId = merchant.get("storeid").getAsString();
            if (!storeId.equals(call.param("storeId"))) {
                throw new ApiError("不是您的店铺");
            }
            String imgUrls = call.required("imgUrl", "请添加图片");
            String industryClassifyId = call.required("industryClassifyId", "请选择二级行业分类");
            call.required("industryId", "请选择一级行业分类");
            JsonObject good = new JsonObject();
            good.addProperty("mId", nextGoodId(api));
            good.addProperty("storeId", storeId);
            good.addProperty("name", call.required("name", "请输入商品标题"));
            good.addProperty("imgUrl", imgUrls.split(",")[0]);
            good.addProperty("imgUrls", imgUrls);
            good.addProperty("merStatus", "putaway");
            good.addProperty("merchandiseexamine", "examine");
            good.addProperty("industryId", call.param("industryId"));
            good.addProperty("industryClassifyId", industryClassifyId);
            good.add("properties", properties(api, industryClassifyId, call.param("propertyJson")));
            JsonObject specifications = call.param("specificationsJson").isEmpty() ? null
                    : JsonParser.parseString(call.param("specificationsJson")).getAsJsonObject();
            if (specifications != null && specifications.has("specInfo") && specifications.getAsJsonArray("specInfo").size() > 0) {
                JsonArray specs = new JsonArray();
                int id = nextSpecId(api);
                for (JsonElement item : specifications.getAsJsonArray("specInfo")) {
                    JsonObject row = item.getAsJsonObject();
                    JsonObject spec = new JsonObject();
                    spec.addProperty("id", id++);
                    spec.addProperty("name", text(row, "name"));
                    spec.addProperty("datilsIds", text(row, "ids"));
                    setPrice(spec, text(row, "price"), text(row, "inventory"), text(row, "score"), true);
                    specs.add(spec);
                }
                good.add("specs", specs);
                sumSpecs(good);
            } else {
                setPrice(good, call.param("price"), call.param("inventory"), call.param("score"), false);
            }
            good.addProperty("postage", ShopApi.money(number(call.required("postage", "请填写运费"), "运费")));
            if (api.table("fees").size() > 0 && api.find("fees", "id", call.param("scoreId")) == null) {
                throw new ApiError("选择返回积分比例");
            }
            good.addProperty("scoreId", call.param("scoreId"));
            good.addProperty("description", call.required("description", "请添加宝贝描述"));
            good.addProperty("areaId", call.required("areaId", "请选择发货地"));
            JsonObject category = ownCategory(api, call, call.required("storeLastClassifyId", "请选择店铺内分类"));
            if (category.get("parentId").getAsInt() == 0) {
                throw new ApiError("请选择店铺内二级分类");
            }
            good.addProperty("storeLastClassifyId", category.get("sId").getAsInt());
            api.table("goods").add(good);
            return "发布成功，请等待审核";
        });

        // ---- editing (the /mallApp/ calls of the goods detail screen) ----

        // the description's HTML with type=detail, else price, stock and score
        api.on("merchant/getMerchandiseDetail", call -> {
            JsonObject good = ownGood(api, call, call.param("mId"));
            if ("detail".equals(call.param("type"))) {
                return good.has("description") ? good.get("description").getAsString() : "";
            }
            JsonObject price = new JsonObject();
            price.addProperty("price", Double.parseDouble(good.get("price").getAsString()));
            price.addProperty("inventory", Integer.parseInt(good.get("inventory").getAsString()));
            price.addProperty("score", Integer.parseInt(good.get("score").getAsString()));
            return price;
        });
        api.on("merchant/getMerchandiseSpeInfo", call -> {
            JsonObject good = ownGood(api, call, call.param("mId"));
            return good.has("specs") ? good.get("specs") : new JsonArray();
        });
        // new price, stock and score of each specification (by msId)
        api.on("merchant/modifyMerchandise", call -> {
            JsonObject good = ownGood(api, call, call.param("mId"));
            JsonArray edits = JsonParser.parseString(call.required("specificationsJson", "请填写规格")).getAsJsonArray();
            JsonArray specs = good.has("specs") ? good.getAsJsonArray("specs").deepCopy() : new JsonArray();
            for (JsonElement item : edits) {
                JsonObject edit = item.getAsJsonObject();
                JsonObject spec = null;
                for (JsonElement s : specs) {
                    if (s.getAsJsonObject().get("id").getAsString().equals(text(edit, "msId"))) {
                        spec = s.getAsJsonObject();
                    }
                }
                if (spec == null) {
                    throw new ApiError("规格不存在");
                }
                setPrice(spec, text(edit, "price"), text(edit, "inventory"), text(edit, "score"), true);
            }
            good.add("specs", specs);
            sumSpecs(good);
            return new ShopApi.Reply(null, "保存成功");
        });
        // the description (type=detail) or price, stock and score of a good without specifications
        api.on("merchant/saveMerchandise", call -> {
            JsonObject good = ownGood(api, call, call.param("mId"));
            if ("detail".equals(call.param("type"))) {
                good.addProperty("description", call.param("description"));
            } else {
                if (good.has("specs") && good.getAsJsonArray("specs").size() > 0) {
                    throw new ApiError("该商品有规格，请修改规格价格");
                }
                setPrice(good, call.param("price"), call.param("inventory"), call.param("score"), false);
            }
            return new ShopApi.Reply(null, "保存成功");
        });
    }

    // ---- operator ----

    /** the operator approves a good: it can then be put on and off the shelf */
    public static void approve(ShopApi api, int mId) {
        JsonObject good = api.find("goods", "mId", mId + "");
        if (good == null) {
            throw new ApiError("商品不存在");
        }
        good.addProperty("merchandiseexamine", "isexamine");
    }

    // ---- helpers ----

    /** the store of the call's merchant; a storeId sent must be it */
    private static String ownStore(ShopApi api, Call call) {
        String storeId = api.merchant(call).get("storeid").getAsString();
        if (!call.param("storeId").isEmpty() && !call.param("storeId").equals(storeId)) {
            throw new ApiError("不是您的店铺");
        }
        return storeId;
    }

    private static JsonObject ownCategory(ShopApi api, Call call, String sId) {
        JsonObject row = api.find("storeClassify", "sId", sId);
        if (row == null || !row.get("storeId").getAsString().equals(ownStore(api, call))) {
            throw new ApiError("分类不存在");
        }
        return row;
    }

    private static JsonObject ownGood(ShopApi api, Call call, String mId) {
        String storeId = api.merchant(call).get("storeid").getAsString();
        JsonObject good = api.find("goods", "mId", mId);
        if (good == null || !good.get("storeId").getAsString().equals(storeId)) {
            throw new ApiError("商品不存在");
        }
        return good;
    }

    private static java.util.List<JsonObject> categories(ShopApi api, String storeId, int parentId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement row : api.table("storeClassify")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("storeId").getAsString().equals(storeId) && c.get("parentId").getAsInt() == parentId) {
                list.add(c);
            }
        }
        return list;
    }

    /** a category as StoreClassification reads it */
    private static JsonObject category(JsonObject row) {
        JsonObject c = new JsonObject();
        c.addProperty("sId", row.get("sId").getAsInt());
        c.addProperty("name", row.get("name").getAsString());
        return c;
    }

    /**
     * The properties sent ([{id, isMutiply, types, propertyValue}]) as stored with the good
     * ([{id, name, value}], value the text or the chosen values' names); a required one must have
     * a value, a chosen value must be one of the property's.
     */
    private static JsonArray properties(ShopApi api, String industryClassifyId, String propertyJson) {
        JsonArray sent = propertyJson.isEmpty() ? new JsonArray() : JsonParser.parseString(propertyJson).getAsJsonArray();
        JsonArray stored = new JsonArray();
        for (JsonElement row : api.table("properties")) {
            JsonObject property = row.getAsJsonObject();
            if (!property.get("industryClassifyId").getAsString().equals(industryClassifyId)) {
                continue;
            }
            String value = "";
            for (JsonElement s : sent) {
                if (s.getAsJsonObject().get("id").getAsString().equals(property.get("id").getAsString())) {
                    value = text(s.getAsJsonObject(), "propertyValue");
                }
            }
            if (!value.isEmpty() && !"one".equals(property.get("types").getAsString())) {
                StringBuilder names = new StringBuilder();
                for (String id : value.split(",")) {
                    String name = null;
                    for (JsonElement v : property.getAsJsonArray("values")) {
                        if (v.getAsJsonObject().get("id").getAsString().equals(id)) {
                            name = v.getAsJsonObject().get("name").getAsString();
                        }
                    }
                    if (name == null) {
                        throw new ApiError(property.get("name").getAsString() + "的值不存在");
                    }
                    names.append(names.length() > 0 ? "," : "").append(name);
                }
                value = names.toString();
            }
            if (value.isEmpty() && property.get("isChoice").getAsBoolean()) {
                throw new ApiError(("one".equals(property.get("types").getAsString()) ? "请输入" : "请选择")
                        + property.get("name").getAsString());
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", property.get("id").getAsInt());
            p.addProperty("name", property.get("name").getAsString());
            p.addProperty("value", value);
            stored.add(p);
        }
        return stored;
    }

    /**
     * Price (above 0), stock and score (whole, not below 0) into the row. A specification may have
     * no stock of its own; a good without specifications must have some.
     */
    private static void setPrice(JsonObject row, String price, String inventory, String score, boolean spec) {
        double p = price.isEmpty() ? 0 : number(price, "价格");
        if (p <= 0) {
            throw new ApiError("价格必须大于0");
        }
        int stock = whole(inventory.isEmpty() ? "0" : inventory, "库存");
        if (stock < 0 || (stock == 0 && !spec)) {
            throw new ApiError("库存必须大于0");
        }
        int points = whole(score.isEmpty() ? "0" : score, "积分");
        if (points < 0) {
            throw new ApiError("积分不能小于0");
        }
        row.addProperty("price", ShopApi.money(p));
        row.addProperty("inventory", stock + "");
        row.addProperty("score", points + "");
    }

    /** a good with specifications costs from its cheapest one and has their stock together */
    private static void sumSpecs(JsonObject good) {
        double lowest = Double.MAX_VALUE;
        int stock = 0;
        int score = 0;
        for (JsonElement s : good.getAsJsonArray("specs")) {
            JsonObject spec = s.getAsJsonObject();
            double price = Double.parseDouble(spec.get("price").getAsString());
            if (price < lowest) {
                lowest = price;
                score = Integer.parseInt(spec.get("score").getAsString());
            }
            stock += Integer.parseInt(spec.get("inventory").getAsString());
        }
        if (stock <= 0) {
            throw new ApiError("总库存必须大于0");
        }
        good.addProperty("price", ShopApi.money(lowest));
        good.addProperty("inventory", stock + "");
        good.addProperty("score", score + "");
    }

    private static int nextGoodId(ShopApi api) {
        int max = 0;
        for (JsonElement row : api.table("goods")) {
            max = Math.max(max, row.getAsJsonObject().get("mId").getAsInt());
        }
        return max + 1;
    }

    private static int nextSpecId(ShopApi api) {
        int max = 0;
        for (JsonElement row : api.table("goods")) {
            if (row.getAsJsonObject().has("specs")) {
                for (JsonElement s : row.getAsJsonObject().getAsJsonArray("specs")) {
                    max = Math.max(max, s.getAsJsonObject().get("id").getAsInt());
                }
            }
        }
        return max + 1;
    }

    private static String text(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
    }

    private static double number(String text, String what) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(what + "格式错误");
        }
    }

    private static int whole(String text, String what) {
        double n = number(text, what);
        if (n != Math.floor(n)) {
            throw new ApiError(what + "必须是整数");
        }
        return (int) n;
    }
}
