/*
 * Holds one row of a consume-order list: the id, the amount as a double, a status code and its
 * ready-made display name.
 */
package com.altetix.share.entity;

/**
 * A consume order in ConsumeListFragment.
 */
public class ConsumeOrder {

	private int orderId;
	private double orderAmount;
	/**
	 * Status arrives both as a code and as statusName text, so a list can show the name without
	 * mapping the code.
	 */
	private int status;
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

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
