/*
 * Holds one referred-merchant row with an id, company name, amount, mobile and day, each returned
 * exactly as set. amount and day are strings, so they are shown as received and not parsed.
 */
package com.altetix.share.entity;

/**
 * A merchant referred by the user, as listed by MyClientActivity.
 */
public class CustomerClient {

	private int id;
	private String companyName;
	private String amount;
	private String mobile;
	private String day;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
