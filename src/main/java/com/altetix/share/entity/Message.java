/*
 * Holds one entry of a message list: its id, owner, type, title and read state. Only the id, title
 * and read state can be read back; the owner and type can only be set.
 */
package com.altetix.share.entity;

/**
 * A system or private message in the message lists.
 */
public class Message {

	private int id;
	private int userId;
	private int msgType;
	private String title;
	/**
	 * The read state is kept as text, not a boolean, so its values are whatever strings are stored
	 * here.
	 */
	private String readStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
}
