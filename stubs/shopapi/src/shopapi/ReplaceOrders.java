/*
 * Shop API stand-in: orders placed for a customer, and the fee schedule (table "fees": how many
 * points in percent of the amount go back to the customer, and the platform's fee for it).
 *
 * Orders (table "replaceOrders"), each {id, merchantId, customerId, orderNum, price, sourceId (the
 * fee entry, 0 while none is chosen), ids (industry labels, comma-separated), payReplaceType,
 * status, startDate, paySerialNumber}. payReplaceType sellerPay: the merchant placed it and pays
 * the platform fee (price x useFee%); buyerPay: the customer paid by scanning the store's payment
 * code, the fee came out of that payment. status paying until the fee is paid, then complete.
 * Industry labels (table "industryLabels"), each {id, storeId, group, name}.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

        // the store's industry labels in groups {name, classify: [{id, name}]}, groups paged
        api.on("ordersReplace/getIndustry/", call -> {
            api.merchant(call);
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement row : api.table("industryLabels")) {
                JsonObject label = row.getAsJsonObject();
                if (label.get("storeId").getAsString().equals(call.param("id"))) {
                    groups.computeIfAbsent(label.get("group").getAsString(), g -> new JsonArray()).add(label(label));
                }
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
                JsonObject g = new JsonObject();
                g.addProperty("name", group.getKey());
                g.add("classify", group.getValue());
                rows.add(g);
            }
            return api.page(rows, call);
        });

        // the merchant places an order for a customer (by the customer's number); answers what is to pay
        api.on("ordersReplace/save/", call -> {
            JsonObject merchant = api.merchant(call);
            String number = call.required("userName", "请输入顾客账号");
            JsonObject customer = api.find("customers", "number", number);
            if (customer == null) {
                throw new ApiError("顾客账号不存在");
            }
            double price = price(call.param("price"));
            JsonObject fee = fee(api, call.param("sid"));
            String ids = labelIds(api, merchant, call.param("ids"));
            int id = api.nextId("replaceOrders");
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("merchantId", merchant.get("id").getAsString());
            order.addProperty("customerId", customer.get("id").getAsInt());
            order.addProperty("orderNum", "DK" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
            order.addProperty("price", ShopApi.money(price));
            order.addProperty("sourceId", fee.get("id").getAsInt());
            order.addProperty("ids", ids);
            order.addProperty("payReplaceType", "sellerPay");
            order.addProperty("status", "paying");
            order.addProperty("startDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            api.table("replaceOrders").add(order);
            return toPay(api, order, merchant);
        });

        // the merchant's orders, newest first, paged
        api.on("ordersReplace/list/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonArray rows = new JsonArray();
            JsonArray all = api.table("replaceOrders");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject order = all.get(i).getAsJsonObject();
                if (order.get("merchantId").getAsString().equals(merchant.get("id").getAsString())) {
                    rows.add(view(api, order));
                }
            }
            return api.page(rows, call);
        });

        api.on("ordersReplace/delect/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = order(api, merchant, call.param("id"));
            api.table("replaceOrders").remove(order);
            return new ShopApi.Reply(null, "删除成功");
        });

        // one order (its id in the path, the token in the body)
        api.on("ordersReplace/detail/", call -> {
            JsonObject merchant = api.merchant(call);
            return view(api, order(api, merchant, call.tail));
        });

        // the merchant confirms an unpaid order with a fee entry and labels: answers what is left to pay
        api.on("ordersReplace/upadte/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = unpaid(api, merchant, call.param("id"));
            JsonObject fee = fee(api, call.param("sid"));
            String ids = labelIds(api, merchant, call.param("ids"));
            order.addProperty("sourceId", fee.get("id").getAsInt());
            order.addProperty("ids", ids);
            if ("buyerPay".equals(order.get("payReplaceType").getAsString())) {
                // paid by the customer's scan: nothing left for the merchant
                order.addProperty("status", "complete");
                JsonObject none = new JsonObject();
                none.addProperty("id", 0);
                none.addProperty("platform", "0");
                none.addProperty("overallMoney", "0");
                return none;
            }
            return toPay(api, order, merchant);
        });

        // pays an order's platform fee from the balance, with the payment password
        api.on("ordersReplace/balancePay/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = unpaid(api, merchant, call.param("id"));
            api.checkPayPassword(merchant, call.param("password"));
            api.ledger(merchant, "expense", platformFee(api, order), "代客下单平台使用费 " + order.get("orderNum").getAsString());
            order.addProperty("status", "complete");
            return new ShopApi.Reply(null, "支付成功");
        });

        // Alipay: an order to pay the fee with; the order stays unpaid until Alipay says it is paid
        api.on("ordersReplace/ailApplyForBalance/", call -> {
            JsonObject order = unpaid(api, api.merchant(call), call.param("id"));
            JsonObject pay = new JsonObject();
            pay.addProperty("money", ShopApi.money(platformFee(api, order)));
            pay.addProperty("paySerialNumber", paySerialNumber(order));
            pay.addProperty("asyncUrl", "/ordersReplace/alipayNotify");
            return pay;
        });

        // WeChat: a prepaid order to pay the fee with; likewise unpaid until WeChat says it is paid
        api.on("ordersReplace/wxpayUnifiedOrderForBalance/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = unpaid(api, merchant, call.param("id"));
            String serial = paySerialNumber(order);
            JsonObject info = new JsonObject();
            info.addProperty("pay", false);
            info.addProperty("prepayId", "wx" + serial);
            info.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            info.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.addProperty("sign", md5("prepayId=" + info.get("prepayId").getAsString() + "&nonceStr="
                    + info.get("nonceStr").getAsString() + "&timeStamp=" + info.get("timeStamp").getAsString()));
            info.addProperty("paySerialNumber", serial);
            info.addProperty("money", ShopApi.money(platformFee(api, order)));
            info.addProperty("buyerId", merchant.get("id").getAsInt());
            info.addProperty("buyerName", merchant.get("name").getAsString());
            return info;
        });
    }

    /** the platform fee of an order: price x useFee% of its fee entry, in cents */
    static double platformFee(ShopApi api, JsonObject order) {
        JsonObject fee = api.find("fees", "id", order.get("sourceId").getAsString());
        if (fee == null) {
            return 0;
        }
        return Math.round(order.get("price").getAsDouble() * fee.get("useFee").getAsDouble()) / 100.0;
    }

    /** the points the customer gets: price x returnIntegral% */
    private static double totalScore(ShopApi api, JsonObject order) {
        JsonObject fee = api.find("fees", "id", order.get("sourceId").getAsString());
        if (fee == null) {
            return 0;
        }
        return Math.round(order.get("price").getAsDouble() * fee.get("returnIntegral").getAsDouble()) / 100.0;
    }

    /** what is to pay, as OrdersReplace reads it */
    private static JsonObject toPay(ShopApi api, JsonObject order, JsonObject merchant) {
        JsonObject pay = new JsonObject();
        pay.addProperty("id", order.get("id").getAsInt());
        pay.addProperty("platform", ShopApi.money(platformFee(api, order)));
        pay.addProperty("overallMoney", merchant.get("overallMoney").getAsString());
        return pay;
    }

    /** an order as OffLineOrderBean reads it */
    private static JsonObject view(ShopApi api, JsonObject order) {
        JsonObject customer = api.find("customers", "id", order.get("customerId").getAsString());
        JsonObject v = new JsonObject();
        v.addProperty("id", order.get("id").getAsInt());
        v.addProperty("sourceId", order.get("sourceId").getAsInt());
        v.addProperty("name", customer.get("name").getAsString());
        v.addProperty("headPortrait", customer.get("head").getAsString());
        v.addProperty("orderNum", order.get("orderNum").getAsString());
        v.addProperty("startDate", order.get("startDate").getAsString());
        v.addProperty("price", order.get("price").getAsString());
        v.addProperty("totalScore", ShopApi.money(totalScore(api, order)));
        // the fixed part of the fee beyond price x useFee%: none with a ratio schedule
        v.addProperty("platform", "0");
        v.addProperty("ids", order.get("ids").getAsString());
        JsonArray names = new JsonArray();
        List<String> industry = new ArrayList<>();
        for (String id : order.get("ids").getAsString().split(",")) {
            JsonObject label = id.isEmpty() ? null : api.find("industryLabels", "id", id);
            if (label != null) {
                names.add(label.get("name").getAsString());
                industry.add(label.get("name").getAsString());
            }
        }
        v.add("indString", names);
        v.addProperty("industry", String.join("|", industry));
        boolean paying = "paying".equals(order.get("status").getAsString());
        v.add("ordersReplaceStatus", keyValue(paying ? "paying" : "complete", paying ? "待付款" : "已完成"));
        boolean seller = "sellerPay".equals(order.get("payReplaceType").getAsString());
        v.add("payReplaceType", keyValue(seller ? "sellerPay" : "buyerPay", seller ? "商家付款" : "顾客扫码付款"));
        return v;
    }

    private static JsonObject keyValue(String key, String value) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", key);
        kv.addProperty("value", value);
        return kv;
    }

    private static JsonObject label(JsonObject row) {
        JsonObject label = new JsonObject();
        label.addProperty("id", row.get("id").getAsInt());
        label.addProperty("name", row.get("name").getAsString());
        return label;
    }

    /** one of the merchant's orders */
    private static JsonObject order(ShopApi api, JsonObject merchant, String id) {
        JsonObject order = api.find("replaceOrders", "id", id.trim());
        if (order == null || !order.get("merchantId").getAsString().equals(merchant.get("id").getAsString())) {
            throw new ApiError("订单不存在");
        }
        return order;
    }

    private static JsonObject unpaid(ShopApi api, JsonObject merchant, String id) {
        JsonObject order = order(api, merchant, id);
        if (!"paying".equals(order.get("status").getAsString())) {
            throw new ApiError("订单已付款");
        }
        return order;
    }

    private static double price(String text) {
        try {
            double price = Double.parseDouble(text.trim());
            if (price > 0) {
                return price;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new ApiError("请输入正确的交易金额");
    }

    private static JsonObject fee(ShopApi api, String sid) {
        JsonObject fee = api.find("fees", "id", sid.trim());
        if (fee == null) {
            throw new ApiError("请选择返回顾客积分");
        }
        return fee;
    }

    /** the label ids, each a label of the merchant's store */
    private static String labelIds(ShopApi api, JsonObject merchant, String ids) {
        List<String> checked = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject label = api.find("industryLabels", "id", id.trim());
            if (label == null || !label.get("storeId").getAsString().equals(merchant.get("storeid").getAsString())) {
                throw new ApiError("请选择行业标签");
            }
            checked.add(id.trim());
        }
        return String.join(",", checked);
    }

    /** a new serial number for a third-party payment of the order, kept on the order */
    private static String paySerialNumber(JsonObject order) {
        String serial = "ZF" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("id").getAsInt();
        order.addProperty("paySerialNumber", serial);
        return serial;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
