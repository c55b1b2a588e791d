/*
 * Holds one exchangeable goods item as plain fields. It links to its merchant through customerId
 * and customerName, and it carries the price as text, the position and distance as doubles, and
 * the stock and per-user limits as ints. Nothing here enforces the limits or computes the
 * distance; each value is kept exactly as set.
 */
package com.altetix.share.entity;

/**
 * A goods item that can be exchanged, as listed by CityMediaFragment and CustomerDetailActivity.
 */
public class GoodsInfo {

	private int id;
	private String goodsTitle;
	private int customerId;
	private String customerName;
	/**
	 * goodsPrice is a string, so it keeps whatever formatting it arrived with.
	 */
	private String goodsPrice;
	private String goodsMainImage;
	/**
	 * exchangeWay is a bare int code; this class defines no constants for it.
	 */
	private int exchangeWay;
	private int goodsIndustry;
	private double latitude;
	private double longitude;
	private double distance;
	/**
	 * goodsRemainCount, userDayMaxCount and userMaxCount are ints that default to 0, so an unset
	 * value reads as 0 and cannot be told apart from a real 0.
	 */
	private int goodsRemainCount;
	private int userDayMaxCount;
	private int userMaxCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsMainImage() {
		return goodsMainImage;
	}

	public void setGoodsMainImage(String goodsMainImage) {
		this.goodsMainImage = goodsMainImage;
	}

	public int getExchangeWay() {
		return exchangeWay;
	}

	public void setExchangeWay(int exchangeWay) {
		this.exchangeWay = exchangeWay;
	}

	public void setGoodsIndustry(int goodsIndustry) {
		this.goodsIndustry = goodsIndustry;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setGoodsRemainCount(int goodsRemainCount) {
		this.goodsRemainCount = goodsRemainCount;
	}

	public int getUserDayMaxCount() {
		return userDayMaxCount;
	}

	public void setUserDayMaxCount(int userDayMaxCount) {
		this.userDayMaxCount = userDayMaxCount;
	}

	public int getUserMaxCount() {
		return userMaxCount;
	}

	public void setUserMaxCount(int userMaxCount) {
		this.userMaxCount = userMaxCount;
	}
}
