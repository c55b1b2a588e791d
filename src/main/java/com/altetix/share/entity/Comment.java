/*
 * Holds one merchant comment as plain fields; the ints default to 0 and the strings to null until
 * their setters run.
 */
package com.altetix.share.entity;

/**
 * A comment on a merchant.
 */
public class Comment {

	private int id;
	/**
	 * anonymous is an int flag rather than a boolean, so callers compare the code that
	 * getAnonymous returns.
	 */
	private int anonymous;
	private String comment;
	private String commentDate;
	/**
	 * commentStar is a whole-number rating kept as given; no range is enforced here.
	 */
	private int commentStar;
	private int customerId;
	private int userId;
	private String userName;

	public void setId(int id) {
		this.id = id;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public int getCommentStar() {
		return commentStar;
	}

	public void setCommentStar(int commentStar) {
		this.commentStar = commentStar;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
