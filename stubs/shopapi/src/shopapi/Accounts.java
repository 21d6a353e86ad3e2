/*
 * Shop API stand-in: merchant accounts (log in).
 */
package shopapi;

import com.google.gson.JsonObject;

import java.util.UUID;

class Accounts {

    static void register(ShopApi api) {
        ShopApi.Endpoint login = call -> {
            JsonObject m = api.find("merchants", "username", call.required("username", "请输入账号"));
            if (m == null) {
                throw new ApiError("账号不存在");
            }
            if (!m.get("password").getAsString().equals(call.param("password"))) {
                throw new ApiError("密码错误");
            }
            m.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            Promotion.codes(api, m);
            return user(m);
        };
        api.on("main/sellerAppUserLogin", login);
        // a code to a phone, for a merchant who is logged in (binding, password changes)
        api.on("seller/sendBindPhoneCode/", call -> {
            api.merchant(call);
            api.sendSmsCode(call.required("phone", "请输入手机号"));
            return new ShopApi.Reply(null, "验证码已发送");
        });
    }

    /** the account as the app's UserBean reads it: everything but the secrets */
    static JsonObject user(JsonObject merchant) {
        JsonObject user = merchant.deepCopy();
        user.remove("password");
        user.remove("payPassword");
        return user;
    }
}
