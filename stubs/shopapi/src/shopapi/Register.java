/*
 * Shop API stand-in: registration of a new merchant and password recovery, both with an SMS code.
 */
package shopapi;

import com.google.gson.JsonObject;

class Register {

    static void register(ShopApi api) {
        // a code for a phone that is not registered yet
        api.on("main/sendRegisterCode/", call -> {
            if (api.find("merchants", "username", call.tail) != null) {
                throw new ApiError("该手机号已注册");
            }
            api.sendSmsCode(call.tail);
            return new ShopApi.Reply(null, "验证码已发送");
        });
        api.on("seller/sellerAppUserRegister", call -> {
            String phone = call.required("username", "请输入手机号");
            if (api.find("merchants", "username", phone) != null) {
                throw new ApiError("该手机号已注册");
            }
            api.checkSmsCode(phone, call.param("verificationCode"));
            int id = api.nextId("merchants");
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(id));
            m.addProperty("username", phone);
            m.addProperty("password", call.required("password", "请输入密码"));
            m.addProperty("phone", phone);
            m.addProperty("name", phone);
            m.addProperty("storeid", String.valueOf(id));
            for (String key : new String[]{"storename", "storeurl", "headPortrait", "realName", "identificationCards",
                    "extemsionQrCode", "paymentQrCode", "myQRCode", "rongyunToken"}) {
                m.addProperty(key, "");
            }
            m.addProperty("extemsionCode", String.format("TG%04d", id));
            m.addProperty("paymentCode", String.format("FK%04d", id));
            m.addProperty("rongyunId", String.valueOf(id));
            m.addProperty("overallMoney", "0.00");
            m.addProperty("sellerLevelType", "ordinary");
            m.addProperty("isMain", true);
            m.addProperty("isPush", true);
            m.addProperty("isVoice", true);
            for (String key : new String[]{"isStoreOver", "isJump", "isPayPassword", "isSouguang", "isDistrictStore"}) {
                m.addProperty(key, false);
            }
            api.table("merchants").add(m);
            return new ShopApi.Reply(null, "注册成功");
        });
        // a code for a registered phone
        api.on("main/findPassword/", call -> {
            if (api.find("merchants", "username", call.tail) == null) {
                throw new ApiError("该手机号未注册");
            }
            api.sendSmsCode(call.tail);
            return new ShopApi.Reply(null, "验证码已发送");
        });
        api.on("main/confirmResetPassword", call -> {
            String phone = call.required("phone", "请输入手机号");
            JsonObject m = api.find("merchants", "username", phone);
            if (m == null) {
                throw new ApiError("该手机号未注册");
            }
            api.checkSmsCode(phone, call.param("verificationCode"));
            m.addProperty("password", call.required("password", "请输入密码"));
            return new ShopApi.Reply(null, "密码已重置,请用新密码登录");
        });
    }
}
