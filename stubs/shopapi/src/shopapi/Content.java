/*
 * Shop API stand-in: texts and reference data from the data file (agreements, the region list).
 */
package shopapi;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class Content {

    static void register(ShopApi api) {
        // the page's HTML as it is, by type
        api.on("main/editAgreement", call -> {
            JsonObject agreement = api.find("agreements", "type", call.param("type"));
            if (agreement == null) {
                throw new ApiError(404, "没有这种说明: " + call.param("type"));
            }
            return new ShopApi.Raw("text/html; charset=UTF-8",
                    agreement.get("html").getAsString().getBytes(StandardCharsets.UTF_8));
        });
        // provinces, each with its cities, each with its districts
        api.on("user/loadArea", call -> api.table("regions"));
    }
}
