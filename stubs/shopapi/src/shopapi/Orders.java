/*
 * Shop API stand-in: online orders (table "orders"), each {orderId, storeId, orderNum, orderStatus,
 * ...}; orderStatus is one of paying, delivery, takeDelivery, afterSale, sevaluate, completed,
 * refundSucess, cancel.
 */
package shopapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Orders {

    static void register(ShopApi api) {
        // how many of the store's orders are in each state
        api.on("orders/getOrderNum", call -> {
            api.merchant(call);
            JsonObject counts = new JsonObject();
            for (String status : new String[]{"paying", "delivery", "takeDelivery", "sevaluate", "completed", "afterSale", "cancel"}) {
                counts.addProperty(status, 0);
            }
            for (JsonElement row : api.table("orders")) {
                JsonObject order = row.getAsJsonObject();
                String status = order.get("orderStatus").getAsString();
                if (order.get("storeId").getAsString().equals(call.param("storeId")) && counts.has(status)) {
                    counts.addProperty(status, counts.get(status).getAsInt() + 1);
                }
            }
            return counts;
        });
    }
}
