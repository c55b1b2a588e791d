/*
 * Carries one top-up order between screens. It is Serializable so the whole object can travel as
 * an Intent extra and be rebuilt on the receiving side.
 */
package com.altetix.share.entity;

import java.io.Serializable;

/**
 * A top-up order, handed to ExchangeOrderDetailActivity as the extra "order".
 */
public class Order implements Serializable {

	/**
	 * A fixed id keeps a serialized order readable after the class is recompiled, as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String accountNo;
	/**
	 * The amount and cost amount are strings, so no arithmetic or rounding is applied to them
	 * here.
	 */
	private String amount;
	private String costAmount;
	private String remark;
	/**
	 * Status is a plain int, and this class attaches no meaning to its values.
	 */
	private int status;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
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
