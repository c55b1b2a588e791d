// Stands in for the app's backend: browsing (home ads, options, cities, merchant, ad and goods lists and details, comments, likes).
package com.altetix.share.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.altetix.share.server.StubServer.fail;
import static com.altetix.share.server.StubServer.ok;

public class Browse {

	static final String[] CUSTOMER = {"id", "companyName", "bizType", "province", "city", "district", "street",
			"provinceName", "cityName", "districtName", "streetName", "address", "mainImage", "latitude", "longitude",
			"shareCount", "likeCount", "visitCount", "favorCount", "supportPage", "supportBonus", "supportCoupon",
			"supportScene", "serviceItem", "supportTypeList", "customerImageList"};
	static final String[] CUSTOMER_INFO = {"shareImg", "shareTitle", "shareLink", "shareDesc", "serviceMobile",
			"description", "showConsumeBtn"};
	static final String[] MEDIA = {"id", "title", "customerId", "customerName", "salesArea", "salesType",
			"supportSameCity", "supportAllRegion", "allprice", "sharePrice", "shareCount", "likeCount", "visitCount",
			"province", "city", "district", "provinceName", "cityName", "districtName", "latitude", "longitude",
			"showImage", "showState", "bizType", "needLogin"};
	static final String[] MEDIA_INFO = {"sharePrice", "salesType", "customerId", "shareImg", "shareDesc", "shareLink",
			"shareTitle", "isOnSale", "isPhoneOnline", "customerPhone", "redirectUrl", "isOnShare", "isOnAnswer",
			"isOnMemory", "accountType", "answerType", "answerTitle", "answerA", "answerB", "answerC", "answerD",
			"answerPrice", "memoryPrice", "readPrice", "memoryRight"};
	static final String[] GOODS = {"id", "goodsTitle", "customerId", "customerName", "goodsPrice", "goodsMainImage",
			"exchangeWay", "goodsIndustry", "latitude", "longitude", "goodsRemainCount", "userDayMaxCount",
			"userMaxCount"};
	static final String[] WAYS = {"", "邮寄兑换", "现场兑换", "邮寄兑换或现场兑换"};

	static void register(final StubServer s) {
		s.route("ad/list", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject ad : all(s, "ads")) {
				if (ad.getInt("type") == req.integer("type") && ad.getInt("cityId") == req.integer("cityId")) {
					JSONObject row = pick(ad, "customerId", "mainImage", "customerNam", "adverUrl");
					if (ad.has("address")) {
						row.put("address", ad.getString("address"));
					}
					rows.add(row);
				}
			}
			return ok(new JSONObject().put("list", page(req, rows)));
		});
		s.page("ad/page", req -> {
			JSONObject ad = s.byId("ads", req.integer("id"));
			return ad == null ? html("广告", "<p>广告不存在</p>")
					: html(ad.getString("customerNam"), "<img src=\"" + ad.getString("mainImage") + "\" width=\"100%\">"
							+ "<p>" + s.byId("customers", ad.getInt("customerId")).getString("address") + "</p>");
		});
		s.route("goods/recommend", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject goods : all(s, "goods")) {
				if (goods.optBoolean("recommend") && goods.getString("city").equals(req.str("cityId"))) {
					rows.add(pick(goods, "id", "goodsTitle", "address", "goodsMainImage", "goodsPrice", "exchangeWay",
							"userDayMaxCount", "userMaxCount").put("adverUrl", ""));
				}
			}
			return ok(new JSONObject().put("list", page(req, rows)));
		});
		s.route("res/list", req -> {
			JSONObject options = s.state.getJSONObject("options");
			JSONObject data = pick(options, "salesType", "orderTypeCountryCust", "orderTypeCountrySales", "orderType",
					"custmerType", "hotelRoomType");
			if (req.has("cityId")) {
				JSONObject city = s.byId("cities", req.integer("cityId"));
				if (city == null) {
					return fail("城市不存在");
				}
				data.put("goodsPriceRange", options.get("goodsPriceRange")).put("goodsIndustry", options.get("goodsIndustry"))
						.put("district", city.get("district"));
			}
			return ok(data);
		});
		s.route("city/list", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject city : all(s, "cities")) {
				list.put(pick(city, "id", "name"));
			}
			return ok(new JSONObject().put("list", list));
		});
		s.route("customer/list", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : select(s, req, "customers", "companyName")) {
				if (req.has("salesType") && !("," + c.getString("supportTypeList") + ",").contains("," + req.str("salesType") + ",")) {
					continue;
				}
				if (req.has("bizType") && c.getInt("bizType") != req.integer("bizType")) {
					continue;
				}
				rows.add(customer(s, req, c, CUSTOMER));
			}
			return ok(new JSONObject().put("list", page(req, rows)));
		});
		s.route("customer/info", req -> {
			JSONObject c = s.byId("customers", req.integer("id"));
			if (c == null) {
				return fail("商家不存在");
			}
			c.put("visitCount", c.getInt("visitCount") + 1);
			return ok(customer(s, req, c, CUSTOMER, CUSTOMER_INFO));
		});
		s.page("customer/page", req -> {
			JSONObject c = s.byId("customers", req.integer("id"));
			return c == null ? html("商家", "<p>商家不存在</p>")
					: html(c.getString("companyName"), "<img src=\"" + c.getString("mainImage") + "\" width=\"100%\">"
							+ "<p>" + c.getString("address") + "</p><p>" + c.getString("description") + "</p>");
		});
		s.route("customer/comments", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject comment : all(s, "comments")) {
				if (comment.getInt("customerId") == req.integer("customerId")) {
					rows.add(comment);
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("commentDate").compareTo(a.optString("commentDate"));
				}
			});
			return ok(new JSONObject().put("total", rows.size()).put("list", new JSONArray(rows)));
		});
		s.route("media/list", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : select(s, req, "media", "title")) {
				if (req.has("salesType") && m.getInt("salesType") != req.integer("salesType")) {
					continue;
				}
				if (req.has("bizType") && !m.getString("bizType").equals(req.str("bizType"))) {
					continue;
				}
				rows.add(media(s, req, m));
			}
			return ok(new JSONObject().put("list", page(req, rows)));
		});
		s.route("media/info", req -> {
			JSONObject m = s.byId("media", req.integer("salesId"));
			if (m == null) {
				return fail("广告不存在");
			}
			m.put("visitCount", m.getInt("visitCount") + 1);
			if (!hasRead(s, req, m.getInt("id"))) {
				s.list("reads").put(new JSONObject().put("salesId", m.getInt("id"))
						.put("userId", req.user == null ? 0 : req.user.getInt("id")).put("deviceId", req.str("deviceId")));
			}
			return ok(pick(m, MEDIA_INFO).put("couldShare", couldShare(s, req, m.getInt("id"))));
		});
		s.page("media/page", req -> {
			JSONObject m = s.byId("media", req.integer("salesId"));
			if (m == null) {
				return html("广告", "<p>广告不存在</p>");
			}
			JSONObject c = s.byId("customers", m.getInt("customerId"));
			return html(m.getString("title"), "<img src=\"" + m.getString("showImage") + "\" width=\"100%\">"
					+ "<h3>" + c.getString("companyName") + "</h3><p>" + c.getString("address") + "</p>"
					+ "<p>" + c.getString("description") + "</p><p>" + m.getString("memoryRight") + "</p>");
		});
		s.route("goods/list", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray range = req.has("goodsPriceRange")
					? s.state.getJSONObject("priceRanges").optJSONArray(req.str("goodsPriceRange")) : null;
			for (JSONObject g : select(s, req, "goods", "goodsTitle")) {
				int price = Integer.parseInt(g.getString("goodsPrice").replace(",", ""));
				if (range != null && (price < range.getInt(0) || price > range.getInt(1))) {
					continue;
				}
				if (req.has("goodsIndustry") && g.getInt("goodsIndustry") != req.integer("goodsIndustry")) {
					continue;
				}
				rows.add(distance(req, pick(g, GOODS)));
			}
			return ok(new JSONObject().put("list", page(req, rows)));
		});
		s.route("goods/info", req -> {
			JSONObject g = s.byId("goods", req.integer("id"));
			if (g == null) {
				return fail("商品不存在");
			}
			g.put("visitCount", g.getInt("visitCount") + 1);
			return ok(distance(req, pick(g, GOODS)));
		});
		s.page("goods/view", req -> {
			JSONObject g = s.byId("goods", req.integer("id"));
			if (g == null) {
				return html("商品", "<p>商品不存在</p>");
			}
			return html(g.getString("goodsTitle"), "<img src=\"" + g.getString("goodsMainImage") + "\" width=\"100%\">"
					+ "<h3>" + g.getString("goodsPrice") + "积分</h3>"
					+ "<p>兑换方式：" + WAYS[g.getInt("exchangeWay")] + "</p>"
					+ "<p>剩余" + g.getInt("goodsRemainCount") + "件，每人限兑" + g.getInt("userMaxCount") + "件"
					+ (g.getInt("userDayMaxCount") > 0 ? "，每天限兑" + g.getInt("userDayMaxCount") + "件" : "") + "</p>"
					+ "<p>" + g.getString("customerName") + "：" + g.getString("address") + "</p>"
					+ "<p>" + g.getString("description") + "</p>");
		});
		s.route("user/like", req -> {
			JSONObject target = req.has("goodsId") ? s.byId("goods", req.integer("goodsId")) : s.byId("media", req.integer("salesId"));
			if (target == null) {
				return fail("点赞的内容不存在");
			}
			if (liked(s, req)) {
				return fail("您已经赞过了");
			}
			JSONObject like = new JSONObject().put("userId", req.user == null ? 0 : req.user.getInt("id"))
					.put("deviceId", req.str("deviceId")).put("salesType", req.integer("salesType"));
			like.put(req.has("goodsId") ? "goodsId" : "salesId", target.getInt("id"));
			s.list("likes").put(like);
			target.put("likeCount", target.getInt("likeCount") + 1);
			return ok(null);
		});
		s.userRoute("user/favorRecord", req -> ok(new JSONObject().put("userFavorite", favorite(s, req) >= 0)
				.put("userLike", liked(s, req))));
	}

	/* Lists */

	static List<JSONObject> all(StubServer s, String name) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = s.list(name);
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	/**
	 * The items that pass the filters every list shares: city (-1 = all), district, customer and keyword;
	 * in the order the order type means (seed `orderKeys`): newest, nearest or most visited; else as listed.
	 */
	static List<JSONObject> select(StubServer s, StubServer.Req req, String name, String nameKey) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject item : all(s, name)) {
			if (req.has("cityId") && req.integer("cityId") != -1 && !item.getString("city").equals(req.str("cityId"))) {
				continue;
			}
			if (req.has("district") && !item.getString("district").equals(req.str("district"))) {
				continue;
			}
			if (req.has("customerId") && item.optInt("customerId") != req.integer("customerId")) {
				continue;
			}
			if (req.has("searchName") && !item.getString(nameKey).contains(req.str("searchName").trim())) {
				continue;
			}
			rows.add(item);
		}
		final String order = s.state.getJSONObject("orderKeys").optString(req.str("orderType"), "");
		Collections.sort(rows, (a, b) -> order.equals("newest") ? b.optString("created").compareTo(a.optString("created"))
				: order.equals("distance") ? Double.compare(km(req, a), km(req, b))
				: order.equals("popular") ? b.optInt("visitCount") - a.optInt("visitCount") : 0);
		return rows;
	}

	/** Rows start..start+limit; limit 10 when only start is sent, all rows when neither is. */
	static JSONArray page(StubServer.Req req, List<JSONObject> rows) {
		int start = req.integer("start");
		int limit = req.has("limit") ? req.integer("limit") : req.has("start") ? 10 : rows.size();
		JSONArray list = new JSONArray();
		for (int i = start; i < rows.size() && i < start + limit; i++) {
			list.put(rows.get(i));
		}
		return list;
	}

	/** The distance in km of the item from the sent latitude/longitude. */
	private static double km(StubServer.Req req, JSONObject item) {
		double lat1 = Math.toRadians(req.num("latitude"));
		double lat2 = Math.toRadians(item.optDouble("latitude"));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(item.optDouble("longitude") - req.num("longitude"));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
	}

	/** Adds the distance, when the request sent coordinates. */
	static JSONObject distance(StubServer.Req req, JSONObject row) throws JSONException {
		return req.has("latitude") && req.has("longitude") ? row.put("distance", km(req, row)) : row;
	}

	/** A MEDIA row: the ad with this user's or device's read mark and today's paid share channels. */
	static JSONObject media(StubServer s, StubServer.Req req, JSONObject m) throws JSONException {
		return distance(req, pick(m, MEDIA).put("hasRead", hasRead(s, req, m.getInt("id")))
				.put("couldShare", couldShare(s, req, m.getInt("id"))));
	}

	static JSONObject customer(StubServer s, StubServer.Req req, JSONObject c, String[]... keys) throws JSONException {
		JSONObject row = new JSONObject();
		for (String[] k : keys) {
			for (String key : k) {
				row.put(key, c.get(key));
			}
		}
		int favorites = 0;
		for (JSONObject f : all(s, "favorites")) {
			if (f.optInt("salesType") == -1 && f.optInt("salesId") == c.getInt("id")) {
				favorites++;
			}
		}
		row.put("favorCount", c.getInt("favorCount") + favorites);
		return distance(req, row);
	}

	static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : keys) {
			row.put(key, src.get(key));
		}
		return row;
	}

	/* The user's or device's marks */

	private static boolean mine(StubServer.Req req, JSONObject mark) throws JSONException {
		return req.user != null && mark.optInt("userId") == req.user.getInt("id")
				|| req.has("deviceId") && mark.optString("deviceId").equals(req.str("deviceId"));
	}

	private static boolean hasRead(StubServer s, StubServer.Req req, int salesId) throws JSONException {
		for (JSONObject read : all(s, "reads")) {
			if (read.getInt("salesId") == salesId && mine(req, read)) {
				return true;
			}
		}
		return false;
	}

	/** The share channels this user has been paid for today on the media (`shares`, filled by sharing). */
	static String couldShare(StubServer s, StubServer.Req req, int salesId) throws JSONException {
		StringBuilder channels = new StringBuilder();
		for (JSONObject share : all(s, "shares")) {
			if (req.user != null && share.getInt("userId") == req.user.getInt("id") && share.optInt("salesId") == salesId
					&& StubServer.today().equals(share.getString("day"))) {
				channels.append(channels.length() > 0 ? "," : "").append(share.getInt("shareChannel"));
			}
		}
		return channels.toString();
	}

	/** The same target: goods by goodsId, else salesType and salesId (-1 = a merchant). */
	private static boolean sameTarget(StubServer.Req req, JSONObject mark) throws JSONException {
		if (req.has("goodsId")) {
			return mark.optInt("goodsId") == req.integer("goodsId");
		}
		return !mark.has("goodsId") && mark.optInt("salesType") == req.integer("salesType")
				&& mark.optInt("salesId") == req.integer("salesId");
	}

	/** Where the user's favourite of the request's target is in `favorites`, or -1. */
	static int favorite(StubServer s, StubServer.Req req) throws JSONException {
		JSONArray favorites = s.list("favorites");
		for (int i = 0; i < favorites.length(); i++) {
			JSONObject f = favorites.getJSONObject(i);
			if (f.getInt("userId") == req.user.getInt("id") && sameTarget(req, f)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean liked(StubServer s, StubServer.Req req) throws JSONException {
		for (JSONObject like : all(s, "likes")) {
			if (sameTarget(req, like) && mine(req, like)) {
				return true;
			}
		}
		return false;
	}

	/** A plain HTML page. */
	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}
}
