/*
 * Shop API stand-in: business services (advertising, technical support), the 首逛 account number
 * and the service number.
 *
 * Table "services" holds the price list, one row a type without a merchantId {type, name, price},
 * and the merchants' applications {id, merchantId, type, content, imgs, price, dateTime,
 * technologyCheck}: "applications" under review, "agree" approved and payable, "paid", or
 * "disagree" refused (then the merchant may apply again). The operator's review is review().
 * Payments by Alipay or WeChat stay unpaid: the payment stand-ins never pay.
 * Table "souguangNumbers" (made at run time) binds a merchant to a 首逛 account, a customer, by
 * {merchantId, customerId}. Table "serviceNumbers" holds the known service numbers {id, extendNum,
 * name, merchantId}; a bound one carries its merchant's id.
 */
package shopapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Services {

    static void register(ShopApi api) {
        // the merchant's application of one type, or none (empty technologyCheck)
        api.on("technology/edit/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject application = latest(api, merchant, price(api, call.param("type")).get("type").getAsString());
            JsonObject state = new JsonObject();
            state.addProperty("id", application == null ? "" : application.get("id").getAsString());
            state.addProperty("technologyCheck", application == null ? "" : application.get("technologyCheck").getAsString());
            return state;
        });
        api.on("technology/add/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject price = price(api, call.param("type"));
            String content = call.required("content", "请填写申请说明");
            JsonObject last = latest(api, merchant, price.get("type").getAsString());
            if (last != null) {
                throw new ApiError("paid".equals(last.get("technologyCheck").getAsString()) ? "该服务已开通" : "已提交过申请,请勿重复申请");
            }
            JsonObject application = new JsonObject();
            application.addProperty("id", api.nextId("services"));
            application.addProperty("merchantId", merchant.get("id").getAsString());
            application.addProperty("type", price.get("type").getAsString());
            application.addProperty("content", content);
            application.addProperty("imgs", call.param("imgs"));
            application.addProperty("price", price.get("price").getAsString());
            application.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            application.addProperty("technologyCheck", "applications");
            api.table("services").add(application);
            return new ShopApi.Reply(null, "申请成功");
        });
        // what the payment screen shows: the fee, and the merchant's balance
        api.on("technology/toPay/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject application = payable(api, merchant, call);
            JsonObject pay = new JsonObject();
            pay.addProperty("id", application.get("id").getAsInt());
            pay.addProperty("technologyType", application.get("type").getAsString());
            pay.addProperty("price", application.get("price").getAsString());
            pay.addProperty("overallMoney", merchant.get("overallMoney").getAsString());
            return pay;
        });
        // from the balance, with the payment password
        api.on("technology/balancePay/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject application = payable(api, merchant, call);
            api.checkPayPassword(merchant, call.param("password"));
            String name = price(api, application.get("type").getAsString()).get("name").getAsString();
            api.ledger(merchant, "expense", Double.parseDouble(application.get("price").getAsString()), name + "费用");
            application.addProperty("technologyCheck", "paid");
            return new ShopApi.Reply(null, "支付成功");
        });
        // what the Alipay order string needs
        api.on("technology/ailApplyForTechnology/", call -> {
            JsonObject application = payable(api, api.merchant(call), call);
            JsonObject pay = new JsonObject();
            pay.addProperty("money", application.get("price").getAsString());
            pay.addProperty("paySerialNumber", serial(application));
            pay.addProperty("asyncUrl", "/technology/alipayNotifyForTechnology");
            return pay;
        });
        // a WeChat prepay order
        api.on("technology/wxpayUnifiedOrderForTechnology/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject application = payable(api, merchant, call);
            String serial = serial(application);
            String money = application.get("price").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("pay", false);
            info.addProperty("prepayId", "wx" + serial);
            info.addProperty("nonceStr", Integer.toHexString(serial.hashCode()));
            info.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.addProperty("sign", Integer.toHexString((serial + money).hashCode()).toUpperCase());
            info.addProperty("paySerialNumber", serial);
            info.addProperty("money", money);
            info.addProperty("buyerId", merchant.get("id").getAsInt());
            info.addProperty("buyerName", merchant.get("name").getAsString());
            return info;
        });

        // binds a 首逛 account (its phone) with a code sent to that phone
        api.on("seller/sellersouguangNumber/", call -> {
            JsonObject merchant = api.merchant(call);
            String phone = call.required("username", "请输入首逛号");
            JsonObject customer = api.find("customers", "phone", phone);
            if (customer == null) {
                throw new ApiError("首逛号不存在");
            }
            String merchantId = merchant.get("id").getAsString();
            JsonObject taken = api.find("souguangNumbers", "customerId", customer.get("id").getAsString());
            if (taken != null && !taken.get("merchantId").getAsString().equals(merchantId)) {
                throw new ApiError("该首逛号已被其他商户绑定");
            }
            api.checkSmsCode(phone, call.param("verificationCode"));
            JsonObject binding = api.find("souguangNumbers", "merchantId", merchantId);
            if (binding == null) {
                binding = new JsonObject();
                binding.addProperty("merchantId", merchantId);
                api.table("souguangNumbers").add(binding);
            }
            binding.addProperty("customerId", customer.get("id").getAsString());
            merchant.addProperty("isSouguang", true);
            return new ShopApi.Reply(null, "绑定成功");
        });
        // the bound account; the points are the merchant's own, earned in the 首逛 points system
        api.on("seller/detil/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject binding = api.find("souguangNumbers", "merchantId", merchant.get("id").getAsString());
            if (binding == null) {
                throw new ApiError("未绑定首逛号");
            }
            JsonObject customer = api.find("customers", "id", binding.get("customerId").getAsString());
            long points = Money.points(api, merchant, null);
            JsonObject account = new JsonObject();
            account.addProperty("headPortrait", customer.get("head").getAsString());
            account.addProperty("name", customer.get("name").getAsString());
            account.addProperty("currentIntegral", String.valueOf(points));
            account.addProperty("autograph", customer.get("autograph").getAsString());
            return account;
        });

        // binds one of the known service numbers: the store becomes a district store
        api.on("seller/sellerdistrictstore/", call -> {
            JsonObject merchant = api.merchant(call);
            JsonObject number = api.find("serviceNumbers", "extendNum", call.required("extendNum", "请输入业务编号"));
            if (number == null) {
                throw new ApiError("业务编号不存在");
            }
            String merchantId = merchant.get("id").getAsString();
            String owner = number.get("merchantId").getAsString();
            if (!owner.isEmpty() && !owner.equals(merchantId)) {
                throw new ApiError("该业务编号已被绑定");
            }
            number.addProperty("merchantId", merchantId);
            merchant.addProperty("isDistrictStore", true);
            return new ShopApi.Reply(null, "绑定成功");
        });
        api.on("seller/districtstoredetil/", call -> {
            JsonObject number = api.find("serviceNumbers", "merchantId", api.merchant(call).get("id").getAsString());
            if (number == null) {
                throw new ApiError("未绑定业务编号");
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("extendNum", number.get("extendNum").getAsString());
            return detail;
        });
    }

    /** the operator's review of an application under review: agreed, it becomes payable */
    public static void review(ShopApi api, int id, boolean agree) {
        JsonObject application = api.find("services", "id", String.valueOf(id));
        if (application == null || !"applications".equals(application.get("technologyCheck").getAsString())) {
            throw new IllegalStateException("no application under review: " + id);
        }
        application.addProperty("technologyCheck", agree ? "agree" : "disagree");
    }

    /** the price list's row of the type */
    private static JsonObject price(ShopApi api, String type) {
        for (JsonElement e : api.table("services")) {
            JsonObject row = e.getAsJsonObject();
            if (!row.has("merchantId") && row.get("type").getAsString().equals(type)) {
                return row;
            }
        }
        throw new ApiError("服务类型有误");
    }

    /** the merchant's last application of the type that was not refused, or null */
    private static JsonObject latest(ShopApi api, JsonObject merchant, String type) {
        JsonObject last = null;
        for (JsonElement e : api.table("services")) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("merchantId") && row.get("merchantId").getAsString().equals(merchant.get("id").getAsString())
                    && row.get("type").getAsString().equals(type)
                    && !"disagree".equals(row.get("technologyCheck").getAsString())) {
                last = row;
            }
        }
        return last;
    }

    /** the merchant's application named by id, approved and not paid yet */
    private static JsonObject payable(ShopApi api, JsonObject merchant, Call call) {
        JsonObject application = api.find("services", "id", call.param("id"));
        if (application == null || !application.has("merchantId")
                || !application.get("merchantId").getAsString().equals(merchant.get("id").getAsString())) {
            throw new ApiError("申请不存在");
        }
        String check = application.get("technologyCheck").getAsString();
        if ("paid".equals(check)) {
            throw new ApiError("该服务已支付");
        }
        if (!"agree".equals(check)) {
            throw new ApiError("申请尚未审核通过");
        }
        return application;
    }

    /** the application's payment serial number, made on first use */
    private static String serial(JsonObject application) {
        if (!application.has("paySerialNumber")) {
            application.addProperty("paySerialNumber", "FW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + application.get("id").getAsInt());
        }
        return application.get("paySerialNumber").getAsString();
    }
}
