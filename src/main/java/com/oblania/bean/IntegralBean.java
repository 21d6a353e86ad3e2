/*
 * Groups a seller id, a store id and a list of fee rows, each row an Integral with an id, a fee
 * type string and two float amounts.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class IntegralBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sellerId;

	private int storeId;

	private List<Integral> fee;

	/**
	 * Integral is an inner class rather than a static one, so each instance keeps a reference to
	 * an IntegralBean; it is built as bean.new Integral(), and Java serialization of it also
	 * writes that outer bean.
	 */
	public class Integral implements Serializable {

		private int id;

		private String platformFeeType;

		/**
		 * This field and useFee are floats, so they carry about seven significant digits; 0.1f,
		 * for example, is stored as 0.100000001490116.
		 */
		private float returnIntegral;

		private float useFee;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPlatformFeeType() {
			return platformFeeType;
		}

		public void setPlatformFeeType(String platformFeeType) {
			this.platformFeeType = platformFeeType;
		}

		public float getReturnIntegral() {
			return returnIntegral;
		}

		public void setReturnIntegral(float returnIntegral) {
			this.returnIntegral = returnIntegral;
		}

		public float getUseFee() {
			return useFee;
		}

		public void setUseFee(float useFee) {
			this.useFee = useFee;
		}

		@Override
		public String toString() {
			return "Integral [id=" + id + ", platformFeeType=" + platformFeeType
					+ ", returnIntegral=" + returnIntegral + ", useFee="
					+ useFee + "]";
		}
		
		
		
		
	}

	
	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public List<Integral> getFee() {
		return fee;
	}

	public void setFee(List<Integral> fee) {
		this.fee = fee;
	}

	@Override
	public String toString() {
		return "IntegralBean [sellerId=" + sellerId + ", storeId=" + storeId
				+ ", fee=" + fee + "]";
	}
	
	

	

}
