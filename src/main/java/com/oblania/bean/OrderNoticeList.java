/*
 * One page of order notifications: the total row count is inherited from pageBean and data holds
 * the entries.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单通知
 */
public class OrderNoticeList extends pageBean implements Serializable {

	private List<OrderNotice> data;

	/**
	 * Static nested, so entries exist without an enclosing list; each carries a picture, order
	 * number, status text, content and time, all as strings.
	 */
	public static class OrderNotice implements Serializable {

		private String pic;
		/** 订单号 */
		private String sn;
		/** 订单状态 */
		private String stat;
		private String content;
		/**
		 * Time is a string in whatever format it arrives.
		 */
		private String time;

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getSn() {
			return sn;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public String getStat() {
			return stat;
		}

		public void setStat(String stat) {
			this.stat = stat;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return "OrderNotice [pic=" + pic + ", sn=" + sn + ", stat=" + stat + ", content="
					+ content + ", time=" + time + "]";
		}
	}

	public List<OrderNotice> getData() {
		return data;
	}

	public void setData(List<OrderNotice> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints only the entries; totalRows is not part of this text.
		return "OrderNoticeList [data=" + data + "]";
	}
}
