/*
 * Shop API stand-in: online orders (table "orders"), each {orderId, storeId, userId, orderNum,
 * orderStatus, num, total, postage, orderItems [CommodityBean keys], deliver, buyerphone, address,
 * message, useScore, createTime, deliveryTime, expressId, expressNum, logistics [{datetime,
 * remark}], and for a refund request: applyDate, returnMoney, returnScore, returnReason,
 * returnDetails, pictures [{imgUrl}], returnDate}; orderStatus is one of paying, delivery,
 * takeDelivery, afterSale, sevaluate, completed, refundSucess, cancel. Couriers are in table
 * "express" {id, name, code}. It also stands in for the courier's tracking service (getLogistics).
 *
 * Orders move between states here only by deliver (delivery -> takeDelivery) and confirmReturn
 * (afterSale -> refundSucess); the buyer's steps (paying, receiving, asking for a refund) happen
 * in the buyer's app, not here.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Orders {

    /** the fields of an order that the list shows (OrderBean) */
    private static final String[] LIST_FIELDS = {"orderId", "orderNum", "orderStatus", "num", "total", "postage", "orderItems"};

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

        // the store's orders, newest first, paged, of one state or (no status) all
        api.on("orders/getOrderLists", call -> {
            api.merchant(call);
            String status = call.param("status");
            JsonArray rows = new JsonArray();
            JsonArray orders = api.table("orders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (order.get("storeId").getAsString().equals(call.param("storeId"))
                        && (status.isEmpty() || status.equals(order.get("orderStatus").getAsString()))) {
                    JsonObject item = new JsonObject();
                    for (String field : LIST_FIELDS) {
                        item.add(field, order.get(field));
                    }
                    rows.add(item);
                }
            }
            return api.page(rows, call);
        });

        // one order of the merchant's store, with the buyer, the address and the latest tracking
        api.on("orders/getOrderById", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = order(api, merchant, call.param("orderId"));
            JsonObject details = order.deepCopy();
            for (String internal : new String[]{"storeId", "userId", "expressId", "expressNum", "logistics"}) {
                details.remove(internal);
            }
            details.addProperty("storeName", merchant.get("storename").getAsString());
            JsonObject vo = new JsonObject();
            JsonObject express = express(api, order);
            if (express != null) {
                vo.addProperty("com", express.get("code").getAsString());
                vo.addProperty("no", order.get("expressNum").getAsString());
            }
            vo.add("list", trace(order));
            details.add("logisticsVo", vo);
            return details;
        });

        // the courier's tracking of a shipped order: company, in transit (0) or signed (1), trace
        api.on("orders/getLogistics", call -> {
            JsonObject order = order(api, api.merchant(call), call.param("orderId"));
            JsonObject express = express(api, order);
            if (express == null) {
                throw new ApiError("该订单还未发货,暂无物流信息");
            }
            if (!express.get("code").getAsString().equals(call.param("com"))
                    || !order.get("expressNum").getAsString().equals(call.param("no"))) {
                throw new ApiError("查询不到该运单的物流信息");
            }
            String status = order.get("orderStatus").getAsString();
            JsonObject logistics = new JsonObject();
            logistics.addProperty("company", express.get("name").getAsString());
            logistics.addProperty("com", express.get("code").getAsString());
            logistics.addProperty("no", order.get("expressNum").getAsString());
            logistics.addProperty("status", status.equals("sevaluate") || status.equals("completed") ? 1 : 0);
            logistics.add("list", trace(order));
            return logistics;
        });

        // the couriers a merchant ships with
        api.on("orders/getExpress", call -> {
            api.merchant(call);
            return api.table("express");
        });

        // ships a paid order: courier and tracking number; the order goes to "to be received"
        api.on("orders/deliver", call -> {
            JsonObject order = order(api, api.merchant(call), call.param("orderId"));
            if (!order.get("orderStatus").getAsString().equals("delivery")) {
                throw new ApiError("该订单不是待发货状态");
            }
            JsonObject express = api.find("express", "id", call.param("expressId"));
            if (express == null) {
                throw new ApiError("请选择快递公司");
            }
            String expressNum = call.required("expressNum", "请输入快递单号");
            String now = now();
            order.addProperty("orderStatus", "takeDelivery");
            order.addProperty("expressId", express.get("id").getAsInt());
            order.addProperty("expressNum", expressNum);
            order.addProperty("deliveryTime", now);
            JsonObject step = new JsonObject();
            step.addProperty("datetime", now);
            step.addProperty("remark", "卖家已发货，" + express.get("name").getAsString() + "已揽件，运单号" + expressNum);
            JsonArray logistics = new JsonArray();
            logistics.add(step);
            order.add("logistics", logistics);
            return new ShopApi.Reply(null, "发货成功");
        });

        // the merchant changes one item's total and postage of an unpaid order; the order's
        // count, postage and total are worked out again from its items
        api.on("orders/modifyOrderItemInfo", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = null;
            JsonObject item = null;
            for (JsonElement row : api.table("orders")) {
                for (JsonElement i : row.getAsJsonObject().getAsJsonArray("orderItems")) {
                    if (i.getAsJsonObject().get("orderItemId").getAsString().equals(call.param("orderItemId"))) {
                        order = row.getAsJsonObject();
                        item = i.getAsJsonObject();
                    }
                }
            }
            if (order == null || !order.get("storeId").getAsString().equals(merchant.get("storeid").getAsString())) {
                throw new ApiError("订单商品不存在");
            }
            if (!order.get("orderStatus").getAsString().equals("paying")) {
                throw new ApiError("买家已付款,不能修改价格");
            }
            double total = amount(call.param("total"), "商品总价");
            double postage = amount(call.param("postage"), "商品运费");
            item.addProperty("total", ShopApi.money(total));
            item.addProperty("postage", ShopApi.money(postage));
            int num = 0;
            double goods = 0, postages = 0;
            for (JsonElement i : order.getAsJsonArray("orderItems")) {
                num += i.getAsJsonObject().get("num").getAsInt();
                goods += i.getAsJsonObject().get("total").getAsDouble();
                postages += i.getAsJsonObject().get("postage").getAsDouble();
            }
            order.addProperty("num", String.valueOf(num));
            order.addProperty("postage", ShopApi.money(postages));
            order.addProperty("total", ShopApi.money(goods + postages));
            return new ShopApi.Reply(null, "修改成功");
        });

        // the buyer's refund request on an order of the merchant's store
        api.on("orders/confirmReturnDetails", call -> {
            JsonObject order = order(api, api.merchant(call), call.param("orderId"));
            if (!order.has("applyDate")) {
                throw new ApiError("该订单没有售后申请");
            }
            JsonObject details = new JsonObject();
            details.add("status", order.get("orderStatus"));
            for (String field : new String[]{"orderNum", "applyDate", "returnMoney", "returnScore", "returnReason", "returnDetails", "returnDate", "pictures"}) {
                if (order.has(field)) {
                    details.add(field, order.get(field));
                }
            }
            return details;
        });

        // the merchant agrees to a refund (/souguangApp and /app alike): the amount is taken from
        // the merchant's balance and the order leaves after-sale
        api.on("orders/confirmReturn", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject order = order(api, merchant, call.param("orderId"));
            if (!order.get("orderStatus").getAsString().equals("afterSale")) {
                throw new ApiError("该订单没有待处理的退款申请");
            }
            api.ledger(merchant, "expense", order.get("returnMoney").getAsDouble(), "订单退款 " + order.get("orderNum").getAsString());
            order.addProperty("orderStatus", "refundSucess");
            order.addProperty("returnDate", now());
            return new ShopApi.Reply(null, "退款成功");
        });
    }

    /** the order with that id in the merchant's store */
    private static JsonObject order(ShopApi api, JsonObject merchant, String orderId) {
        JsonObject order = api.find("orders", "orderId", orderId);
        if (order == null || !order.get("storeId").getAsString().equals(merchant.get("storeid").getAsString())) {
            throw new ApiError("订单不存在");
        }
        return order;
    }

    /** the courier a shipped order went with; null before shipping */
    private static JsonObject express(ShopApi api, JsonObject order) {
        return order.has("expressId") ? api.find("express", "id", order.get("expressId").getAsString()) : null;
    }

    /** the tracking steps, newest first */
    private static JsonArray trace(JsonObject order) {
        return order.has("logistics") ? order.getAsJsonArray("logistics") : new JsonArray();
    }

    private static double amount(String text, String name) {
        try {
            double value = Double.parseDouble(text.trim());
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new ApiError(name + "格式不正确");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
