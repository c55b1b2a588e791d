/*
 * Holds the full details of one consume order as plain fields set one by one. The amounts mix
 * types: orderAmount and realPayAmount are doubles, while deductAmount and gainAmount are whole
 * numbers. Status comes both as a code and as statusName text. Nothing is derived or checked here;
 * each getter returns exactly what its setter stored.
 */
package com.altetix.share.entity;

/**
 * The details of a consume order, shown by ConsumeOrderDetailActivity.
 */
public class ConsumeOrderDetail {

	private int orderId;
	private double orderAmount;
	/**
	 * deductAmount and gainAmount are ints, so they cannot hold a fractional value unless the
	 * caller rounds it before calling the setter.
	 */
	private int deductAmount;
	private int gainAmount;
	private double realPayAmount;
	private String orderSN;
	/**
	 * qrCodeUrl is only stored text; nothing here loads or checks it.
	 */
	private String qrCodeUrl;
	private int customerId;
	private String customerName;
	private int status;
	private String userMobile;
	private String orderTime;
	private String statusName;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public int getDeductAmount() {
		return deductAmount;
	}

	public void setDeductAmount(int deductAmount) {
		this.deductAmount = deductAmount;
	}

	public int getGainAmount() {
		return gainAmount;
	}

	public void setGainAmount(int gainAmount) {
		this.gainAmount = gainAmount;
	}

	public double getRealPayAmount() {
		return realPayAmount;
	}

	public void setRealPayAmount(double realPayAmount) {
		this.realPayAmount = realPayAmount;
	}

	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}

	public String getQrCodeUrl() {
		return qrCodeUrl;
	}

	public void setQrCodeUrl(String qrCodeUrl) {
		this.qrCodeUrl = qrCodeUrl;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
