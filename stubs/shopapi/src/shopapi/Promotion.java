/*
 * Shop API stand-in: payment and promotion codes, promoted customers, store activities.
 *
 * Code images: for each merchant's paymentCode, extemsionCode and its card (myQRCode) the stand-in
 * draws a small PNG from the code text (a grid of squares made from the text's bytes), keeps it in
 * api.files and puts its address in the merchant's paymentQrCode / extemsionQrCode / myQRCode,
 * the first time the login needs them.
 * Promoted customers: the customers whose promoterId is the merchant's id, each with his first
 * order at the merchant's store that was not cancelled (orderNumber) and the points the ledger
 * booked the merchant for that order (score: his points rows with that orderNum).
 * Activities (table "activities"): {id, storeId, imgUrl, ids}, ids the store's goods (mId) in the
 * activity, comma-separated.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Promotion {

    /** where the app's image loader asks for the stand-in's files (any host goes to the stand-in) */
    static final String FILE_ROOT = "http://files.example/";

    static void register(ShopApi api) {
        // 已推广 (/app/...) and 推广明细 (/souguangApp/..., with startTime/endTime yyyy-MM-dd)
        api.on("seller/getMyPopularizes", call -> {
            JsonObject m = api.merchant(call);
            String start = call.param("startTime").trim();
            String end = call.param("endTime").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : api.table("customers")) {
                JsonObject customer = row.getAsJsonObject();
                if (!m.get("id").getAsString().equals(text(customer, "promoterId"))) {
                    continue;
                }
                String time = text(customer, "registerTime");
                String day = time.length() > 10 ? time.substring(0, 10) : time;
                if ((!start.isEmpty() && day.compareTo(start) < 0) || (!end.isEmpty() && day.compareTo(end) > 0)) {
                    continue;
                }
                JsonObject popularize = new JsonObject();
                popularize.addProperty("name", text(customer, "name"));
                popularize.addProperty("time", time);
                String order = "";
                for (JsonElement placed : api.table("orders")) {
                    JsonObject o = placed.getAsJsonObject();
                    if (order.isEmpty() && text(o, "storeId").equals(text(m, "storeid"))
                            && text(o, "userId").equals(text(customer, "id")) && !"cancel".equals(text(o, "orderStatus"))) {
                        order = text(o, "orderNum");
                    }
                }
                popularize.addProperty("score", String.valueOf(order.isEmpty() ? 0 : Money.points(api, m, order)));
                popularize.addProperty("orderNumber", order);
                found.add(popularize);
            }
            found.sort(Comparator.comparing((JsonObject p) -> p.get("time").getAsString()).reversed());
            JsonArray rows = new JsonArray();
            found.forEach(rows::add);
            return api.page(rows, call);
        });

        // a store's activities, newest first, paged
        api.on("store/getActivity/", call -> {
            api.merchant(call);
            JsonArray rows = new JsonArray();
            JsonArray all = api.table("activities");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (text(all.get(i).getAsJsonObject(), "storeId").equals(call.tail)) {
                    rows.add(all.get(i));
                }
            }
            return api.page(rows, call);
        });
        api.on("activity/edit/", call -> activity(api, api.merchant(call), call.tail));
        api.on("activity/delect/", call -> {
            JsonObject activity = activity(api, api.merchant(call), call.tail);
            api.table("activities").remove(activity);
            return new ShopApi.Reply(null, "活动已删除");
        });
        // add: id is the store's id; the token is the path's last segment
        api.on("activity/add/", call -> {
            JsonObject m = api.merchant(call);
            if (!call.param("id").equals(text(m, "storeid"))) {
                throw new ApiError("店铺不存在");
            }
            JsonObject activity = new JsonObject();
            activity.addProperty("id", api.nextId("activities"));
            activity.addProperty("storeId", text(m, "storeid"));
            fill(api, activity, call);
            api.table("activities").add(activity);
            return new ShopApi.Reply(activity, "活动已添加");
        });
        // update: id is the activity's id
        api.on("activity/update/", call -> {
            JsonObject activity = activity(api, api.merchant(call), call.param("id"));
            fill(api, activity, call);
            return new ShopApi.Reply(activity, "活动已修改");
        });
    }

    /** the merchant's activity with that id; refused when it is not his store's */
    private static JsonObject activity(ShopApi api, JsonObject merchant, String id) {
        JsonObject activity = api.find("activities", "id", id.trim());
        if (activity == null || !text(activity, "storeId").equals(text(merchant, "storeid"))) {
            throw new ApiError("活动不存在");
        }
        return activity;
    }

    /** the picture and the goods of an activity from the call; the goods must be the store's */
    private static void fill(ShopApi api, JsonObject activity, Call call) {
        String img = call.required("img", "请上传活动图片");
        String ids = call.required("ids", "请选择活动商品");
        for (String id : ids.split(",")) {
            JsonObject good = api.find("goods", "mId", id.trim());
            if (good == null || !text(good, "storeId").equals(text(activity, "storeId"))) {
                throw new ApiError("商品不存在");
            }
        }
        activity.addProperty("imgUrl", img);
        activity.addProperty("ids", ids);
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---- code images ----

    /**
     * Makes the merchant's code images if he has none yet: paymentQrCode from paymentCode,
     * extemsionQrCode from extemsionCode, myQRCode from his card (the text a scanner reads as
     * "...|uid:<id>,gametype:seller,HandGo:<no>"). Called by the login.
     */
    public static void codes(ShopApi api, JsonObject merchant) {
        String id = text(merchant, "id");
        code(api, merchant, "paymentQrCode", text(merchant, "paymentCode"));
        code(api, merchant, "extemsionQrCode", text(merchant, "extemsionCode"));
        code(api, merchant, "myQRCode", "handgo|uid:" + id + ",gametype:seller,HandGo:" + id);
    }

    private static void code(ShopApi api, JsonObject merchant, String field, String content) {
        if (!text(merchant, field).isEmpty() || content.isEmpty()) {
            return;
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".png";
        api.files.put(name, codeImage(content));
        merchant.addProperty(field, FILE_ROOT + name);
        ShopApi.log("code image " + name + " for " + field + " " + content);
    }

    /** a 21x21 grid of squares (6 px each, 2 squares of margin) drawn from the text's bytes */
    static byte[] codeImage(String content) {
        int n = 21, scale = 6, margin = 2, size = (n + 2 * margin) * scale;
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        boolean[][] dark = new boolean[n][n];
        int bit = 0;
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                int finder = finder(r, c, n);
                if (finder >= 0) {
                    dark[r][c] = finder == 1;
                } else {
                    int b = bytes[(bit / 8) % bytes.length] >> (7 - bit % 8) & 1;
                    dark[r][c] = (b ^ ((r + c) % 2 == 0 ? 1 : 0)) == 1;
                    bit++;
                }
            }
        }
        // grey-scale rows, each led by filter byte 0
        byte[] raw = new byte[size * (size + 1)];
        for (int y = 0; y < size; y++) {
            raw[y * (size + 1)] = 0;
            for (int x = 0; x < size; x++) {
                int r = y / scale - margin, c = x / scale - margin;
                boolean black = r >= 0 && c >= 0 && r < n && c < n && dark[r][c];
                raw[y * (size + 1) + 1 + x] = (byte) (black ? 0 : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, size);
        putInt(header, 4, size);
        header[8] = 8; // 8 bits a pixel
        header[9] = 0; // grey
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** 1 dark or 0 light inside a corner square (7x7 ring with a 3x3 centre, 1 light edge), else -1 */
    private static int finder(int r, int c, int n) {
        int[][] corners = {{0, 0}, {0, n - 7}, {n - 7, 0}};
        for (int[] corner : corners) {
            int dr = r - corner[0], dc = c - corner[1];
            if (dr >= -1 && dr <= 7 && dc >= -1 && dc <= 7) {
                if (dr < 0 || dc < 0 || dr > 6 || dc > 6) {
                    return 0;
                }
                int ring = Math.min(Math.min(dr, dc), Math.min(6 - dr, 6 - dc));
                return ring == 1 ? 0 : 1;
            }
        }
        return -1;
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        png.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        png.write(sum, 0, 4);
    }

    private static void putInt(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }
}
