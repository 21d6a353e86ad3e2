/*
 * Shop API stand-in: orders placed for a customer, and the fee schedule (table "fees": how many
 * points in percent of the amount go back to the customer, and the platform's fee for it).
 */
package shopapi;

import com.google.gson.JsonObject;

class ReplaceOrders {

    static void register(ShopApi api) {
        // the fee schedule a store chooses from
        api.on("ordersReplace/replace/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject schedule = new JsonObject();
            schedule.addProperty("sellerId", merchant.get("id").getAsInt());
            schedule.addProperty("storeId", Integer.parseInt(call.tail));
            schedule.add("fee", api.table("fees"));
            return schedule;
        });
    }
}
