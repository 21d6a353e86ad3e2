package com.oblania.bean;

import java.io.Serializable;

/**
 * 微信支付下单时的参数类
 */
public class WXOrderInfo implements Serializable {

	//是否支付成功
	public boolean	pay;
	//微信下单时返回来的预支付ID
	public String prepayId;
	//微信下单时返回来的随机数
	public String nonceStr;
	//微信下单时返回来的时间戳
	public String timeStamp;
	//微信下单时返回来的签名
	public String sign;
	//订单支付流水号
	public String paySerialNumber;
	//支付的总额（商家订单+其它信息费用）
	public String money;
	//支付者ID
	public int buyerId;
	//支付者昵称
	public String buyerName;
}
