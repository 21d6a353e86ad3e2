/*
 * Holds one account's data as plain fields: a token, the store id, name and url, profile details,
 * extension and payment codes with their QR values, a rongyun token and id, a balance kept as a
 * String, identity details and eight boolean flags. Each field starts as null or false and changes
 * only through its setter. No method reads one field to compute another. toString gives a one-line
 * summary for logging.
 */
package com.oblania.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	/**
	 * Pinned to 1, so Java serialization treats stored instances as compatible across field
	 * changes instead of deriving a UID from the class shape; raise it to make old streams fail.
	 */
	private static final long serialVersionUID = 1L;
	private String token;
	/**
	 * The store id is a String here, while IntegralBean keeps storeId as an int, so moving a value
	 * between them needs parsing.
	 */
	private String storeid;
	private String storename;
	private String storeurl;
	/**
	 * id and phone are Strings as well, so leading zeros and non-digit characters are kept exactly
	 * as given.
	 */
	private String id;
	private String name;// 客户经理账号
	private String headPortrait;
	private String phone;

	private String username;// 买家
	private String password;// 买家

	/**
	 * extemsionCode and paymentCode each sit beside a QR field, and setting one never updates its
	 * partner, so callers set both together.
	 */
	private String extemsionCode;
	private String extemsionQrCode;
	private String paymentCode;
	private String paymentQrCode;
	private String rongyunToken;
	private String rongyunId;
	/**
	 * Kept as a String, so arithmetic needs parsing first, for example new
	 * BigDecimal(getOverallMoney()), which throws on null.
	 */
	private String overallMoney;// 余额
	/**
	 * The boolean fields named isX follow the JavaBeans boolean rule, with accessors isX() and
	 * setX(), so the bean properties are storeOver, payPassword, push and so on while the fields
	 * keep the is prefix; a mapper that reads fields and one that reads accessors see different
	 * names.
	 */
	private boolean isStoreOver;
	private boolean isPayPassword;// 判断是否设置密码
	private boolean isPush;// 推送信息
	private boolean isVoice;// 声音提醒
	private boolean isMain;// 是否是主账号
	private boolean isSouguang;

	private String realName;
	private String identificationCards;// 身份证号码
	private String sellerLevelType;// 商家身份类别:动力商家、区域合伙人

	/**
	 * myQRCode is separate from extemsionQrCode and paymentQrCode, and no setter copies one into
	 * another.
	 */
	private String myQRCode;
	private boolean isJump;// 是否跳到首页
	private boolean isDistrictStore;// 店铺是否为区域店铺

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isStoreOver() {
		return isStoreOver;
	}

	public void setStoreOver(boolean isStoreOver) {
		this.isStoreOver = isStoreOver;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdentificationCards() {
		return identificationCards;
	}

	public void setIdentificationCards(String identificationCards) {
		this.identificationCards = identificationCards;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getStoreid() {
		return storeid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getStoreurl() {
		return storeurl;
	}

	public void setStoreurl(String storeurl) {
		this.storeurl = storeurl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExtemsionCode() {
		return extemsionCode;
	}

	public void setExtemsionCode(String extemsionCode) {
		this.extemsionCode = extemsionCode;
	}

	public String getExtemsionQrCode() {
		return extemsionQrCode;
	}

	public void setExtemsionQrCode(String extemsionQrCode) {
		this.extemsionQrCode = extemsionQrCode;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public String getPaymentQrCode() {
		return paymentQrCode;
	}

	public void setPaymentQrCode(String paymentQrCode) {
		this.paymentQrCode = paymentQrCode;
	}

	public String getRongyunToken() {
		return rongyunToken;
	}

	public void setRongyunToken(String rongyunToken) {
		this.rongyunToken = rongyunToken;
	}

	public String getRongyunId() {
		return rongyunId;
	}

	public void setRongyunId(String rongyunId) {
		this.rongyunId = rongyunId;
	}

	public String getOverallMoney() {
		return overallMoney;
	}

	public void setOverallMoney(String overallMoney) {
		this.overallMoney = overallMoney;
	}

	public boolean isPayPassword() {
		return isPayPassword;
	}

	public void setPayPassword(boolean isPayPassword) {
		this.isPayPassword = isPayPassword;
	}

	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public boolean isVoice() {
		return isVoice;
	}

	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	public boolean isMain() {
		return isMain;
	}

	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}

	public boolean isSouguang() {
		return isSouguang;
	}

	public void setSouguang(boolean isSouguang) {
		this.isSouguang = isSouguang;
	}

	public String getSellerLevelType() {
		return sellerLevelType;
	}

	public void setSellerLevelType(String sellerLevelType) {
		this.sellerLevelType = sellerLevelType;
	}

	

	public String getMyQRCode() {
		return myQRCode;
	}

	public void setMyQRCode(String myQRCode) {
		this.myQRCode = myQRCode;
	}

	public boolean isJump() {
		return isJump;
	}

	public void setJump(boolean isJump) {
		this.isJump = isJump;
	}

	public boolean isDistrictStore() {
		return isDistrictStore;
	}

	public void setDistrictStore(boolean isDistrictStore) {
		this.isDistrictStore = isDistrictStore;
	}

	/**
	 * Reads each field directly, so a newly added field appears in this summary only after it is
	 * added here by hand.
	 */
	@Override
	public String toString() {
		// Logged as is, so the password, the tokens and the ID card number are left out.
		return "UserBean [storeid=" + storeid + ", storename=" + storename + ", storeurl="
				+ storeurl + ", id=" + id + ", name=" + name + ", headPortrait=" + headPortrait + ", phone=" + phone
				+ ", username=" + username + ", extemsionCode=" + extemsionCode
				+ ", extemsionQrCode=" + extemsionQrCode + ", paymentCode=" + paymentCode + ", paymentQrCode="
				+ paymentQrCode + ", rongyunId=" + rongyunId + ", overallMoney="
				+ overallMoney + ", isPayPassword=" + isPayPassword + ", isPush=" + isPush + ", isVoice=" + isVoice
				+ ", isMain=" + isMain + ", isSouguang=" + isSouguang + ", realName=" + realName
				+ ", isStoreOver=" + isStoreOver + ", sellerLevelType="
				+ sellerLevelType + ", myQRCode=" + myQRCode + ", isJump=" + isJump + ", isDistrictStore="
				+ isDistrictStore + "]";
	}

}
