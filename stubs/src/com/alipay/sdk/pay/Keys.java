/*
 * Stand-in for the Alipay demo's Keys constants (merchant partner id, seller account and RSA
 * private key). Placeholders only: no real key is kept here.
 */
package com.alipay.sdk.pay;

public class Keys {

    /** 合作者身份ID */
    public static final String PARTNER = "YOUR_PARTNER";

    /** 收款支付宝账号 */
    public static final String SELLER = "YOUR_SELLER";

    /** 商户私钥，pkcs8 格式 */
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE";
}
