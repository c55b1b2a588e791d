/*
 * Holds one encash order as plain fields and is Serializable, so the whole object can travel as an
 * intent extra. Money and time values are kept as the strings received, so no parsing or
 * formatting happens here.
 */
package com.altetix.share.entity;

import java.io.Serializable;

/**
 * An encash order, handed to EncashOrderDetailActivity as the extra "order".
 */
public class BankOrder implements Serializable {

	/**
	 * Fixed at 1, so a serialized order still reads back after fields change, as long as the
	 * changes stay compatible under Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String orderId;
	private int userId;
	private int bankId;
	private int userType;
	private String userName;
	private String accountNo;
	private String phone;
	private String bankName;
	private String accountName;
	private String phoneCarrier;
	/**
	 * amount and costAmount are strings, so any arithmetic on them needs parsing by the caller; an
	 * unset value is null.
	 */
	private String amount;
	private String costAmount;
	/**
	 * confirmTime and successTime are stored exactly as given, with no date parsing.
	 */
	private String confirmTime;
	private String successTime;
	private String confirmUserName;
	private String remark;
	/**
	 * status is a bare int code with no constants here; it reads 0 when never set.
	 */
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setPhoneCarrier(String phoneCarrier) {
		this.phoneCarrier = phoneCarrier;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(String costAmount) {
		this.costAmount = costAmount;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public void setSuccessTime(String successTime) {
		this.successTime = successTime;
	}

	public void setConfirmUserName(String confirmUserName) {
		this.confirmUserName = confirmUserName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
