/*
 * Holds one merchant as plain fields set one by one: location, counters, feature flags, image
 * lists, contact details and share data. Location comes both as codes (province, city, district,
 * street) with their display names, and as latitude, longitude and a distance. List-like values
 * such as supportTypeList and customerImageList are single strings, so any splitting is done by
 * callers. Nothing is computed or validated here; unset numbers read 0 and unset strings read
 * null.
 */
package com.altetix.share.entity;

/**
 * A merchant, as listed by the merchant screens and shown by CustomerDetailActivity.
 */
public class Customer {

	private int id;
	private String companyName;
	/**
	 * bizType is a bare int code with no constants defined here.
	 */
	private int bizType;
	/**
	 * Each region comes as a code plus a name field, so the name can be shown without a lookup.
	 */
	private String province;
	private String provinceName;
	private String city;
	private String cityName;
	private String district;
	private String districtName;
	private String street;
	private String streetName;
	private String address;
	private String mainImage;
	/**
	 * latitude, longitude and distance are primitive doubles, so an unset value reads as 0.0
	 * rather than null.
	 */
	private double latitude;
	private double longitude;
	private double distance;
	/**
	 * The four counters are ints with no bounds kept here; their setters replace the value rather
	 * than increment it.
	 */
	private int visitCount;
	private int shareCount;
	private int likeCount;
	private int favorCount;
	/**
	 * supportPage, supportScene, supportBonus and supportCoupon are stored as int flags rather
	 * than booleans, and their values pass through unchanged.
	 */
	private int supportPage;
	private int supportScene;
	private int supportBonus;
	private int supportCoupon;
	/**
	 * supportTypeList, serviceItem and customerImageList are kept as one string each; no splitting
	 * happens in this class.
	 */
	private String supportTypeList;
	private String serviceItem;
	private String customerImageList;
	/**
	 * serviceMobile is kept as text, so leading zeros and symbols survive.
	 */
	private String serviceMobile;
	private String description;
	/**
	 * showConsumeBtn is an int flag, read through getShowConsumeBtn and compared by the caller.
	 */
	private int showConsumeBtn;
	/**
	 * shareTitle, shareDesc, shareImg and shareLink are four independent strings; none is derived
	 * from the merchant's other fields.
	 */
	private String shareTitle;
	private String shareDesc;
	private String shareImg;
	private String shareLink;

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

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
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

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public void setSupportPage(int supportPage) {
		this.supportPage = supportPage;
	}

	public void setSupportScene(int supportScene) {
		this.supportScene = supportScene;
	}

	public void setSupportBonus(int supportBonus) {
		this.supportBonus = supportBonus;
	}

	public void setSupportCoupon(int supportCoupon) {
		this.supportCoupon = supportCoupon;
	}

	public String getSupportTypeList() {
		return supportTypeList;
	}

	public void setSupportTypeList(String supportTypeList) {
		this.supportTypeList = supportTypeList;
	}

	public String getServiceItem() {
		return serviceItem;
	}

	public void setServiceItem(String serviceItem) {
		this.serviceItem = serviceItem;
	}

	public String getCustomerImageList() {
		return customerImageList;
	}

	public void setCustomerImageList(String customerImageList) {
		this.customerImageList = customerImageList;
	}

	public String getServiceMobile() {
		return serviceMobile;
	}

	public void setServiceMobile(String serviceMobile) {
		this.serviceMobile = serviceMobile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getShowConsumeBtn() {
		return showConsumeBtn;
	}

	public void setShowConsumeBtn(int showConsumeBtn) {
		this.showConsumeBtn = showConsumeBtn;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getShareImg() {
		return shareImg;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
}
