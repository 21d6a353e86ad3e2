/*
 * One page of system messages: totalRows comes from pageBean and data holds the messages.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 系统通知
 */
public class SystemMessageList extends pageBean implements Serializable {

	private List<SystemMessage> data;

	/**
	 * Static nested entry with id, title, content and time; the time is a string in the form
	 * received.
	 */
	public static class SystemMessage implements Serializable {

		/**
		 * Numeric message id, 0 until set.
		 */
		private int id;
		private String title;
		private String content;
		private String time;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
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
			return "SystemMessage [id=" + id + ", title=" + title + ", content=" + content + ", time="
					+ time + "]";
		}
	}

	/**
	 * Null until set, so check before iterating.
	 */
	public List<SystemMessage> getData() {
		return data;
	}

	public void setData(List<SystemMessage> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Only the messages are printed; the inherited total is not.
		return "SystemMessageList [data=" + data + "]";
	}
}
