/*
 * Holds a shipment's tracking data: courier name in two fields, waybill number, an int status and
 * a list of tracking steps. Each step is a LogisticsInfo with a remark and a time string. Nothing
 * here sorts the steps or links status to the list; the values are kept exactly as given.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 物流信息（订单详情的 logisticsVo 也是它）
 */
public class LogisticsBean implements Serializable {

	/** 快递公司 */
	private String company;
	/** 快递公司（订单详情里的物流） */
	private String com;
	/** 运单号 */
	private String no;
	/** 0 运输中, 1 已签收 */
	private int status;
	/** 物流跟踪 */
	private List<LogisticsInfo> list;

	/**
	 * Static and Serializable so steps can be serialized inside the outer list without an outer
	 * instance.
	 */
	public static class LogisticsInfo implements Serializable {

		private String remark;
		/**
		 * Kept as the given string, with no parsing.
		 */
		private String datetime;

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getDatetime() {
			return datetime;
		}

		public void setDatetime(String datetime) {
			this.datetime = datetime;
		}

		@Override
		public String toString() {
			// The outer toString prints each step through this.
			return "LogisticsInfo [remark=" + remark + ", datetime=" + datetime + "]";
		}
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Both company and com exist and are set separately, so a reader must pick the one the source
	 * actually filled.
	 */
	public String getCom() {
		return com;
	}

	public void setCom(String com) {
		this.com = com;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * An unset status reads as 0, the same as the in-transit value in the field comment, so a
	 * missing status cannot be told apart from in transit.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Null until setList is called.
	 */
	public List<LogisticsInfo> getList() {
		return list;
	}

	public void setList(List<LogisticsInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		// Lists every field, expanding the tracking steps.
		return "LogisticsBean [company=" + company + ", com=" + com + ", no=" + no + ", status="
				+ status + ", list=" + list + "]";
	}
}
