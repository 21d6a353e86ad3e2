/*
 * Product specifications in two levels: a list of groups (Svo), each with an id, a name and its
 * list of values (Svl), and each value an id and a name. toString recurses, so printing the top
 * object prints every group and value.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品规格
 */
public class ProductSpecificationsBean implements Serializable {

	/** 规格组 */
	private List<Svo> svo;

	/**
	 * 规格组
	 */
	public static class Svo implements Serializable {

		/**
		 * Group id; the values in svl sit under this group.
		 */
		private int spId;
		private String spName;
		/** 规格值 */
		private List<Svl> svl;

		public int getSpId() {
			return spId;
		}

		public void setSpId(int spId) {
			this.spId = spId;
		}

		public String getSpName() {
			return spName;
		}

		public void setSpName(String spName) {
			this.spName = spName;
		}

		public List<Svl> getSvl() {
			return svl;
		}

		public void setSvl(List<Svl> svl) {
			this.svl = svl;
		}

		@Override
		public String toString() {
			return "Svo [spId=" + spId + ", spName=" + spName + ", svl=" + svl + "]";
		}
	}

	/**
	 * 规格值
	 */
	public static class Svl implements Serializable {

		/**
		 * Value id, separate from the group's spId.
		 */
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "Svl [id=" + id + ", name=" + name + "]";
		}
	}

	/**
	 * Null until set, so check before iterating groups.
	 */
	public List<Svo> getSvo() {
		return svo;
	}

	public void setSvo(List<Svo> svo) {
		this.svo = svo;
	}

	@Override
	public String toString() {
		return "ProductSpecificationsBean [svo=" + svo + "]";
	}
}
