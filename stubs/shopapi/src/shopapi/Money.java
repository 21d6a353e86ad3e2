/*
 * Shop API stand-in: balance, ledger, withdrawals, bank cards, recharge, the payment password.
 *
 * The ledger (table "ledger", shared: every payment books into it through ShopApi.ledger) holds
 * each merchant's balance records, {id, merchantId, balanceType (income/expense/withdraw), name,
 * money, dateTime}; a withdrawal also carries {bankCardId, orderNumber, status, endDate}. Points
 * are ledger rows of balanceType "score" (money = the points), added here only, never through
 * ShopApi.ledger, so they leave the balance alone; a merchant's points are their sum. Points for a
 * promoted customer's order carry its orderNum.
 * Bank cards (table "bankCards") are {id, merchantId, bankId, name, cardNumber, branch}, the banks
 * (table "banks") {id, bankName, bankUrl}. Recharge orders (table "recharges", made at run time)
 * stay unpaid: the payment stand-ins never pay.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class Money {

    static final String SCORE = "score";

    static void register(ShopApi api) {
        // the merchant's balance, or points (type "socre")
        api.on("seller/getMyBalenceInfo", call -> {
            JsonObject merchant = api.merchant(call);
            if ("socre".equals(call.param("type"))) {
                return String.valueOf(points(api, merchant, null));
            }
            return merchant.get("overallMoney").getAsString();
        });
        // balance records of one balanceType (all of them without one), or points records, newest first
        api.on("seller/getMyBalence", call -> {
            JsonObject merchant = api.merchant(call);
            String kind = "socre".equals(call.param("type")) ? SCORE : call.param("balanceType");
            JsonArray rows = new JsonArray();
            for (JsonObject row : records(api, merchant, kind)) {
                rows.add(row);
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                newestFirst.add(rows.get(i));
            }
            return api.page(newestFirst, call);
        });
        // one withdrawal of the merchant's
        api.on("seller/balanceDetail/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject row = api.find("ledger", "id", call.param("orderid"));
            if (row == null || !isOf(row, merchant, "withdraw")) {
                throw new ApiError("提现记录不存在");
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("balance", row.get("money").getAsString());
            detail.addProperty("type", row.get("status").getAsString());
            detail.addProperty("date", row.get("dateTime").getAsString());
            detail.addProperty("orderNumber", row.get("orderNumber").getAsString());
            detail.addProperty("endDate", row.get("endDate").getAsString());
            return detail;
        });
        // a withdrawal to one of the merchant's cards: the payment password, then the balance
        api.on("withdraw/add", call -> {
            JsonObject merchant = api.merchant(call);
            double amount = amount(call.required("money", "请输入提现金额"), "提现金额有误");
            JsonObject card = card(api, merchant, call.param("bankCard.id"));
            if (card == null) {
                throw new ApiError("请选择银行卡");
            }
            api.checkPayPassword(merchant, call.param("password"));
            String number = card.get("cardNumber").getAsString();
            JsonObject row = api.ledger(merchant, "withdraw", amount,
                    "提现到" + bank(api, card).get("bankName").getAsString() + "(尾号" + number.substring(number.length() - 4) + ")");
            Date now = new Date();
            Calendar arrival = Calendar.getInstance();
            arrival.setTime(now);
            arrival.add(Calendar.DAY_OF_MONTH, 3);
            row.addProperty("bankCardId", card.get("id").getAsInt());
            row.addProperty("orderNumber", "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + row.get("id").getAsInt());
            row.addProperty("status", "处理中");
            row.addProperty("endDate", new SimpleDateFormat("yyyy-MM-dd").format(arrival.getTime()));
            return new ShopApi.Reply(null, "提现申请已提交");
        });

        // a recharge order; paying it is up to Alipay or WeChat
        api.on("user/rechargeBalance", call -> {
            JsonObject merchant = api.merchant(call);
            double amount = amount(call.required("balance", "请输入充值金额"), "充值金额有误");
            JsonObject order = new JsonObject();
            int id = api.nextId("recharges");
            order.addProperty("id", id);
            order.addProperty("merchantId", merchant.get("id").getAsString());
            order.addProperty("balance", ShopApi.money(amount));
            order.addProperty("paySerialNumber", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            order.addProperty("status", "unpaid");
            api.table("recharges").add(order);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            return reply;
        });
        // what the Alipay order string needs
        api.on("pay/ailApplyForBalance", call -> {
            JsonObject order = recharge(api, call);
            JsonObject pay = new JsonObject();
            pay.addProperty("money", order.get("balance").getAsString());
            pay.addProperty("paySerialNumber", order.get("paySerialNumber").getAsString());
            pay.addProperty("asyncUrl", "/pay/alipayNotifyForBalance");
            return pay;
        });
        // a WeChat prepay order
        api.on("pay/wxpayUnifiedOrderForBalance", call -> {
            JsonObject order = recharge(api, call);
            JsonObject merchant = api.find("merchants", "id", order.get("merchantId").getAsString());
            String serial = order.get("paySerialNumber").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("pay", false);
            info.addProperty("prepayId", "wx" + serial);
            info.addProperty("nonceStr", Integer.toHexString(serial.hashCode()));
            info.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.addProperty("sign", Integer.toHexString((serial + order.get("balance").getAsString()).hashCode()).toUpperCase());
            info.addProperty("paySerialNumber", serial);
            info.addProperty("money", order.get("balance").getAsString());
            info.addProperty("buyerId", merchant.get("id").getAsInt());
            info.addProperty("buyerName", merchant.get("name").getAsString());
            return info;
        });

        // the merchant's cards, with their bank's name and logo
        api.on("bankCard/list", call -> {
            JsonObject merchant = api.merchant(call);
            JsonArray cards = new JsonArray();
            for (JsonElement e : api.table("bankCards")) {
                JsonObject card = e.getAsJsonObject();
                if (card.get("merchantId").getAsString().equals(merchant.get("id").getAsString())) {
                    JsonObject shown = card.deepCopy();
                    JsonObject bank = bank(api, card);
                    shown.addProperty("bankName", bank.get("bankName").getAsString());
                    shown.addProperty("bankUrl", bank.get("bankUrl").getAsString());
                    cards.add(shown);
                }
            }
            return cards;
        });
        api.on("bankCard/delect", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject card = card(api, merchant, call.param("id"));
            if (card == null) {
                throw new ApiError("银行卡不存在");
            }
            api.table("bankCards").remove(card);
            return new ShopApi.Reply(null, "删除成功");
        });
        api.on("bankCard/banklist", call -> api.table("banks"));
        api.on("bankCard/add", call -> {
            JsonObject merchant = api.merchant(call);
            String name = call.required("name", "请输入持卡人");
            String number = call.required("cardNumber", "请输入卡号");
            if (!number.matches("\\d{16,19}")) {
                throw new ApiError("卡号格式不正确");
            }
            if (api.find("banks", "id", call.param("bankName.id")) == null) {
                throw new ApiError("请选择银行");
            }
            JsonObject card = new JsonObject();
            card.addProperty("id", api.nextId("bankCards"));
            card.addProperty("merchantId", merchant.get("id").getAsString());
            card.addProperty("bankId", Integer.parseInt(call.param("bankName.id")));
            card.addProperty("name", name);
            card.addProperty("cardNumber", number);
            card.addProperty("branch", call.required("bankNamez", "请输入开户行"));
            api.table("bankCards").add(card);
            return new ShopApi.Reply(null, "添加成功");
        });

        // sets the payment password, with a code sent to the account's phone
        api.on("seller/addPayPassword/", call -> {
            JsonObject merchant = api.merchant(call);
            String phone = call.required("phone", "请输入手机号");
            if (!phone.equals(merchant.get("phone").getAsString())) {
                throw new ApiError("请输入账号绑定的手机号");
            }
            String password = call.param("password");
            if (password.length() < 6) {
                throw new ApiError("支付密码不能少于6位");
            }
            api.checkSmsCode(phone, call.param("verificationCode"));
            merchant.addProperty("payPassword", password);
            merchant.addProperty("isPayPassword", true);
            return new ShopApi.Reply(null, "支付密码设置成功");
        });
    }

    /** the sum of the merchant's points, or of those booked for one order (orderNum) when given */
    static long points(ShopApi api, JsonObject merchant, String orderNum) {
        long points = 0;
        for (JsonObject row : records(api, merchant, SCORE)) {
            JsonElement order = row.get("orderNum");
            if (orderNum == null || order != null && orderNum.equals(order.getAsString())) {
                points += Math.round(Double.parseDouble(row.get("money").getAsString()));
            }
        }
        return points;
    }

    /** the merchant's ledger rows of one balanceType, oldest first; "" for every balance record */
    static Iterable<JsonObject> records(ShopApi api, JsonObject merchant, String kind) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : api.table("ledger")) {
            JsonObject row = e.getAsJsonObject();
            boolean score = SCORE.equals(row.get("balanceType").getAsString());
            if (kind.isEmpty() ? !score && isOf(row, merchant, null) : isOf(row, merchant, kind)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean isOf(JsonObject row, JsonObject merchant, String kind) {
        return row.get("merchantId").getAsString().equals(merchant.get("id").getAsString())
                && (kind == null || kind.equals(row.get("balanceType").getAsString()));
    }

    /** a positive amount of money, else refused with the message */
    private static double amount(String text, String message) {
        try {
            double amount = Double.parseDouble(text);
            if (amount > 0 && !Double.isInfinite(amount)) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new ApiError(message);
    }

    /** the merchant's card with that id, or null */
    private static JsonObject card(ShopApi api, JsonObject merchant, String id) {
        JsonObject card = api.find("bankCards", "id", id);
        return card != null && card.get("merchantId").getAsString().equals(merchant.get("id").getAsString()) ? card : null;
    }

    private static JsonObject bank(ShopApi api, JsonObject card) {
        return api.find("banks", "id", card.get("bankId").getAsString());
    }

    /** the recharge order named by rbId */
    private static JsonObject recharge(ShopApi api, Call call) {
        JsonObject order = api.find("recharges", "id", call.param("rbId"));
        if (order == null) {
            throw new ApiError("充值订单不存在");
        }
        return order;
    }
}
