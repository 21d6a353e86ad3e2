/*
 * Callback contract for order rows, covering row clicks by order id, button clicks with the order,
 * a contact action and price revision for a commodity.
 */
package com.dalravel.interfaces;

import com.oblania.bean.CommodityBean;
import com.oblania.bean.OrderBean;

public interface OrderItemActionListener {
    public void onItemClick(int orderId);

    public void onBtnClick(OrderBean bean);

    public void onBtnContact();

    public void onRevisedPrice(CommodityBean bean);
}
