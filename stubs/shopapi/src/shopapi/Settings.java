/*
 * Shop API stand-in: settings: passwords, sub-accounts, feedback.
 *
 * A sub-account is a merchant row (so it logs in like any account) with isMain false and mainId
 * the id of the account that made it; it works in the same store. Feedback goes to table
 * "feedback", each {id, userId, type, content, createTime}.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Settings {

    static void register(ShopApi api) {
        // the login password, with the old one and a code sent to the account's phone
        api.on("seller/updatePassWord/", call -> {
            JsonObject m = api.merchant(call);
            if (!m.get("password").getAsString().equals(call.param("oldPassword"))) {
                throw new ApiError("原密码错误");
            }
            String password = newPassword(api, m, call);
            m.addProperty("password", password);
            return new ShopApi.Reply(null, "登录密码修改成功");
        });
        // the payment password, with a code sent to the account's phone
        api.on("seller/updatePayPassword/", call -> {
            JsonObject m = api.merchant(call);
            String password = newPassword(api, m, call);
            m.addProperty("payPassword", password);
            m.addProperty("isPayPassword", true);
            return new ShopApi.Reply(null, "支付密码修改成功");
        });

        // the account's sub-accounts, all of them
        api.on("seller/subaccountsList/", call -> {
            JsonObject m = api.merchant(call);
            JsonArray rows = new JsonArray();
            for (JsonElement row : api.table("merchants")) {
                JsonObject sub = row.getAsJsonObject();
                if (sub.has("mainId") && sub.get("mainId").getAsString().equals(m.get("id").getAsString())) {
                    rows.add(childAccount(sub));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalRows", rows.size());
            result.add("data", rows);
            return result;
        });
        // the name a new sub-account would take: the account's name, a dash and the first free number
        api.on("seller/subaccounts/", call -> {
            JsonObject m = api.merchant(call);
            JsonObject name = new JsonObject();
            name.addProperty("username", freeName(api, m));
            return name;
        });
        api.on("seller/subaccountsSave/", call -> {
            JsonObject m = api.merchant(call);
            String username = call.required("username", "子账号名为空");
            String password = call.required("password", "请输入密码");
            if (api.find("merchants", "username", username) != null) {
                throw new ApiError("账号已存在");
            }
            if (password.length() < 6) {
                throw new ApiError("密码长度不能小于6位");
            }
            JsonObject sub = m.deepCopy();
            sub.remove("token");
            sub.remove("payPassword");
            String id = String.valueOf(api.nextId("merchants"));
            sub.addProperty("id", id);
            sub.addProperty("username", username);
            sub.addProperty("password", password);
            sub.addProperty("name", username);
            sub.addProperty("overallMoney", "0.00");
            sub.addProperty("rongyunToken", "rt-" + id);
            sub.addProperty("rongyunId", id);
            sub.addProperty("isPayPassword", false);
            sub.addProperty("isMain", false);
            sub.addProperty("mainId", m.get("id").getAsString());
            api.table("merchants").add(sub);
            return new ShopApi.Reply(childAccount(sub), "添加子账号成功");
        });
        api.on("seller/delete/", call -> {
            JsonObject m = api.merchant(call);
            JsonObject sub = api.find("merchants", "id", call.param("id"));
            if (sub == null || !sub.has("mainId") || !sub.get("mainId").getAsString().equals(m.get("id").getAsString())) {
                throw new ApiError("子账号不存在");
            }
            api.table("merchants").remove(sub);
            return new ShopApi.Reply(null, "删除成功");
        });

        api.on("feedback/saveFeedBack", call -> {
            JsonObject m = api.merchant(call);
            JsonObject row = new JsonObject();
            row.addProperty("id", api.nextId("feedback"));
            row.addProperty("userId", m.get("id").getAsString());
            row.addProperty("type", call.param("type"));
            row.addProperty("content", call.required("content", "请填写意见建议"));
            row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            api.table("feedback").add(row);
            return new ShopApi.Reply(null, "提交成功");
        });
    }

    /** the new password of a reset, checked against the account's phone and the code sent to it */
    private static String newPassword(ShopApi api, JsonObject merchant, Call call) {
        String phone = call.required("phone", "请输入手机号");
        if (!phone.equals(merchant.get("phone").getAsString())) {
            throw new ApiError("手机号与账号绑定的手机号不一致");
        }
        String password = call.required("newPassword", "请输入新密码");
        if (password.length() < 6) {
            throw new ApiError("密码长度不能小于6位");
        }
        api.checkSmsCode(phone, call.param("verificationCode"));
        return password;
    }

    private static JsonObject childAccount(JsonObject sub) {
        JsonObject child = new JsonObject();
        child.addProperty("id", sub.get("id").getAsInt());
        child.addProperty("username", sub.get("username").getAsString());
        return child;
    }

    private static String freeName(ShopApi api, JsonObject main) {
        int n = 1;
        while (api.find("merchants", "username", main.get("username").getAsString() + "-" + n) != null) {
            n++;
        }
        return main.get("username").getAsString() + "-" + n;
    }
}
