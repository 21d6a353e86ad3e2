/*
 * Shop API stand-in: the stores' goods (table "goods"), each {mId, storeId, name, price, imgUrl,
 * merStatus (putaway/soldout), merchandiseexamine (isexamine once approved), storeLastClassifyId,
 * ...}.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Goods {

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
    }
}
