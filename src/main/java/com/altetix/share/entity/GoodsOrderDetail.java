/*
 * Holds the full record of one goods-exchange order: order ids, merchant and goods references,
 * exchange count and price, the exchange way, timing, status, and receiver and shipping details.
 * Codes come with display text beside them, exchangeWay with exchangeWayName and status with
 * statusName, so screens can show names without a lookup. All values are stored and returned as
 * given; nothing is derived or validated.
 */
package com.altetix.share.entity;

/**
 * The details of a goods-exchange order, shown by ExchangeGoodsOrderDetailActivity.
 */
public class GoodsOrderDetail {

	private int orderId;
	/**
	 * deductAmount is an int while goodsPrice is a double, so the two are kept in different number
	 * types.
	 */
	private int deductAmount;
	private String orderSN;
	private int customerId;
	private String customerName;
	private int goodsId;
	private String goodsTitle;
	/**
	 * exchangeCount is the quantity as given; no bound or link to goodsPrice is enforced here, so
	 * any total must be computed by the caller.
	 */
	private int exchangeCount;
	private double goodsPrice;
	private int exchangeWay;
	private String exchangeWayName;
	/**
	 * urlQrcode is only stored text here; nothing checks or loads it.
	 */
	private String urlQrcode;
	/**
	 * exchangeTime is kept as text, with no date parsing.
	 */
	private String exchangeTime;
	private int status;
	private String statusName;
	/**
	 * receiverAdress keeps this spelling, so any code or mapping that names the field must use it
	 * as written.
	 */
	private String receiverAdress;
	private String receiver;
	private String receiverTel;
	/**
	 * logisticsCompany and expressNo are plain strings and stay null until their setters run.
	 */
	private String logisticsCompany;
	private String expressNo;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getDeductAmount() {
		return deductAmount;
	}

	public void setDeductAmount(int deductAmount) {
		this.deductAmount = deductAmount;
	}

	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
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

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public int getExchangeCount() {
		return exchangeCount;
	}

	public void setExchangeCount(int exchangeCount) {
		this.exchangeCount = exchangeCount;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getExchangeWay() {
		return exchangeWay;
	}

	public void setExchangeWay(int exchangeWay) {
		this.exchangeWay = exchangeWay;
	}

	public String getExchangeWayName() {
		return exchangeWayName;
	}

	public void setExchangeWayName(String exchangeWayName) {
		this.exchangeWayName = exchangeWayName;
	}

	public void setUrlQrcode(String urlQrcode) {
		this.urlQrcode = urlQrcode;
	}

	public String getExchangeTime() {
		return exchangeTime;
	}

	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	public int getStatus() {
		return status;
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

	public String getReceiverAdress() {
		return receiverAdress;
	}

	public void setReceiverAdress(String receiverAdress) {
		this.receiverAdress = receiverAdress;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getLogisticsCompany() {
		return logisticsCompany;
	}

	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}
}
