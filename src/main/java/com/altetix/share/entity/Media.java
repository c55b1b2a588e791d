/*
 * Holds one ad item as plain fields: identity and title, sales settings, its merchant, region
 * codes and names, position and distance, counters, display and sharing switches, a price for each
 * reward action, on/off flags for those actions, a quiz with four options, a memory answer and
 * share data. Values are stored and returned exactly as set; nothing here computes rewards or
 * checks answers. Most numbers are primitives that read as 0 when unset, but visitCount and
 * accountType are Integer and can be null.
 */
package com.altetix.share.entity;

/**
 * An ad (media) item, as listed by the media screens and shown by MediaDetailActivity.
 */
public class Media {

	private int id;
	private String title;
	/**
	 * salesArea and bizType are strings here, unlike the int bizType in Customer, so values from
	 * the two classes are not directly comparable.
	 */
	private String salesArea;
	private int salesType;
	private String bizType;
	/**
	 * customerId links the ad to a merchant by id, with customerName and customerPhone kept
	 * alongside it.
	 */
	private int customerId;
	private String customerName;
	private String customerPhone;
	/**
	 * Region codes and display names are kept side by side, as in Customer.
	 */
	private String province;
	private String provinceName;
	private String city;
	private String cityName;
	private String district;
	private String districtName;
	private double latitude;
	private double longitude;
	private double distance;
	/**
	 * supportAllRegion and supportSameCity are int flags, not booleans.
	 */
	private int supportAllRegion;
	private int supportSameCity;
	/**
	 * visitCount is an Integer, so getVisitCount can return null; unboxing it into an int without
	 * a check throws NullPointerException.
	 */
	private Integer visitCount;
	private int shareCount;
	private int likeCount;
	private String showImage;
	/**
	 * showState and couldShare are strings, so any flag test on them is a text comparison made by
	 * the caller.
	 */
	private String showState;
	private String couldShare;
	/**
	 * hasRead and needLogin are booleans with get-prefixed accessors, and both read false when
	 * never set.
	 */
	private boolean hasRead;
	private boolean needLogin;
	/**
	 * allprice is text, separate from the double per-action prices below; nothing here sums those
	 * prices into it.
	 */
	private String allprice;
	/**
	 * accountType is an Integer, so getAccountType can return null; unbox it only after a null
	 * check.
	 */
	private Integer accountType;
	/**
	 * The four per-action prices are doubles kept as given, defaulting to 0.0.
	 */
	private double sharePrice;
	private double readPrice;
	private double answerPrice;
	private double memoryPrice;
	/**
	 * isOnSale, isPhoneOnline, isOnAnswer, isOnMemory and isOnShare are int flags, each stored
	 * independently of the prices.
	 */
	private int isOnSale;
	private int isPhoneOnline;
	private int isOnAnswer;
	private int isOnMemory;
	private int isOnShare;
	/**
	 * redirectUrl is plain text with no validation here.
	 */
	private String redirectUrl;
	/**
	 * answerType is an int code, and answerTitle with answerA to answerD hold the quiz text; none
	 * of them is checked against another.
	 */
	private int answerType;
	private String answerTitle;
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	/**
	 * memoryRight is kept as text; nothing in this class compares an answer with it.
	 */
	private String memoryRight;
	private String shareImg;
	private String shareLink;
	/**
	 * shareTile keeps this spelling, so its accessors are getShareTile and setShareTile.
	 */
	private String shareTile;
	private String shareDesc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSalesArea(String salesArea) {
		this.salesArea = salesArea;
	}

	public int getSalesType() {
		return salesType;
	}

	public void setSalesType(int salesType) {
		this.salesType = salesType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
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

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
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

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setSupportAllRegion(int supportAllRegion) {
		this.supportAllRegion = supportAllRegion;
	}

	public void setSupportSameCity(int supportSameCity) {
		this.supportSameCity = supportSameCity;
	}

	public Integer getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(Integer visitCount) {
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

	public String getShowImage() {
		return showImage;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}

	public void setShowState(String showState) {
		this.showState = showState;
	}

	public String getCouldShare() {
		return couldShare;
	}

	public void setCouldShare(String couldShare) {
		this.couldShare = couldShare;
	}

	public boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public boolean getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public String getAllprice() {
		return allprice;
	}

	public void setAllprice(String allprice) {
		this.allprice = allprice;
	}

	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public double getSharePrice() {
		return sharePrice;
	}

	public void setSharePrice(double sharePrice) {
		this.sharePrice = sharePrice;
	}

	public void setReadPrice(double readPrice) {
		this.readPrice = readPrice;
	}

	public double getAnswerPrice() {
		return answerPrice;
	}

	public void setAnswerPrice(double answerPrice) {
		this.answerPrice = answerPrice;
	}

	public double getMemoryPrice() {
		return memoryPrice;
	}

	public void setMemoryPrice(double memoryPrice) {
		this.memoryPrice = memoryPrice;
	}

	public int getIsOnSale() {
		return isOnSale;
	}

	public void setIsOnSale(int isOnSale) {
		this.isOnSale = isOnSale;
	}

	public int getIsPhoneOnline() {
		return isPhoneOnline;
	}

	public void setIsPhoneOnline(int isPhoneOnline) {
		this.isPhoneOnline = isPhoneOnline;
	}

	public int getIsOnAnswer() {
		return isOnAnswer;
	}

	public void setIsOnAnswer(int isOnAnswer) {
		this.isOnAnswer = isOnAnswer;
	}

	public int getIsOnMemory() {
		return isOnMemory;
	}

	public void setIsOnMemory(int isOnMemory) {
		this.isOnMemory = isOnMemory;
	}

	public int getIsOnShare() {
		return isOnShare;
	}

	public void setIsOnShare(int isOnShare) {
		this.isOnShare = isOnShare;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public String getAnswerTitle() {
		return answerTitle;
	}

	public void setAnswerTitle(String answerTitle) {
		this.answerTitle = answerTitle;
	}

	public String getAnswerA() {
		return answerA;
	}

	public void setAnswerA(String answerA) {
		this.answerA = answerA;
	}

	public String getAnswerB() {
		return answerB;
	}

	public void setAnswerB(String answerB) {
		this.answerB = answerB;
	}

	public String getAnswerC() {
		return answerC;
	}

	public void setAnswerC(String answerC) {
		this.answerC = answerC;
	}

	public String getAnswerD() {
		return answerD;
	}

	public void setAnswerD(String answerD) {
		this.answerD = answerD;
	}

	public String getMemoryRight() {
		return memoryRight;
	}

	public void setMemoryRight(String memoryRight) {
		this.memoryRight = memoryRight;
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

	public String getShareTile() {
		return shareTile;
	}

	public void setShareTile(String shareTile) {
		this.shareTile = shareTile;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}
}
