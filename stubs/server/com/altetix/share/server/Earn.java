// Stands in for the app's backend: favourites, paid shares, the quiz, the slogan and bookings.
package com.altetix.share.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.altetix.share.server.StubServer.fail;
import static com.altetix.share.server.StubServer.ok;

public class Earn {

	static void register(final StubServer s) {
		s.userRoute("user/favor", req -> {
			JSONObject target = req.has("goodsId") ? s.byId("goods", req.integer("goodsId"))
					: s.byId(req.integer("salesType") == -1 ? "customers" : "media", req.integer("salesId"));
			if (target == null) {
				return fail("收藏的内容不存在");
			}
			int at = Browse.favorite(s, req);
			if (req.integer("favorType") == 1 && at < 0) {
				JSONObject favorite = new JSONObject().put("userId", req.user.getInt("id")).put("salesType", req.integer("salesType"));
				s.add("favorites", favorite.put(req.has("goodsId") ? "goodsId" : "salesId", target.getInt("id")));
			} else if (req.integer("favorType") == 2 && at >= 0) {
				s.list("favorites").remove(at);
			}
			return ok(null);
		});
		s.userRoute("user/favorites", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject f : Browse.all(s, "favorites")) {
				if (f.getInt("userId") != req.user.getInt("id") || f.has("goodsId")) {
					continue;
				}
				boolean merchant = f.getInt("salesType") == -1;
				JSONObject item = s.byId(merchant ? "customers" : "media", f.getInt("salesId"));
				if (item == null || merchant != (req.integer("type") == 1)) {
					continue;
				}
				data.put(merchant ? Browse.customer(s, req, item, Browse.CUSTOMER) : Browse.media(s, req, item));
			}
			return ok(data);
		});
		s.userRoute("user/share", req -> {
			JSONObject m = s.byId("media", req.integer("salesId"));
			if (m == null || m.optInt("isOnShare") != 1) {
				return fail("该内容没有分享收益");
			}
			int channel = req.integer("shareChannel");
			if (("," + Browse.couldShare(s, req, m.getInt("id")) + ",").contains("," + channel + ",")) {
				return fail("今天已在该渠道分享过，请改天再来");
			}
			s.add("shares", new JSONObject().put("userId", req.user.getInt("id")).put("salesId", m.getInt("id"))
					.put("shareChannel", channel).put("day", StubServer.today()));
			m.put("shareCount", m.getInt("shareCount") + 1);
			reward(s, req.user, m, "sharePrice", "分享");
			return ok(Browse.couldShare(s, req, m.getInt("id")));
		});
		s.userRoute("user/answer", req -> {
			JSONObject m = s.byId("media", req.integer("salesId"));
			if (m == null || m.optInt("isOnAnswer") != 1) {
				return fail("该广告没有问答");
			}
			if (!firstTry(s, req.user, m, "answer")) {
				return fail("您今天已经答过这道题了，请改天再来");
			}
			if (!m.getString("answerRight").equals(req.str("answerABC"))) {
				return fail("回答错误，本次没有收益");
			}
			reward(s, req.user, m, "answerPrice", "答题");
			return ok(null);
		});
		s.userRoute("user/memory", req -> {
			JSONObject m = s.byId("media", req.integer("salesId"));
			if (m == null || m.optInt("isOnMemory") != 1) {
				return fail("该广告没有广告语记忆");
			}
			if (!firstTry(s, req.user, m, "memory")) {
				return fail("您今天已经记忆过这条广告语了，请改天再来");
			}
			if (!m.getString("memoryRight").equals(req.str("memorys").trim())) {
				return fail("广告语不正确，本次没有收益");
			}
			reward(s, req.user, m, "memoryPrice", "记忆广告语");
			return ok(null);
		});
		s.userRoute("order/apply", req -> {
			JSONObject m = s.byId("media", req.integer("mediaId"));
			if (m == null || m.optInt("isOnSale") != 1) {
				return fail("该广告暂不接受预订");
			}
			JSONObject booking = new JSONObject().put("userId", req.user.getInt("id")).put("mediaId", m.getInt("id"))
					.put("customerId", m.getInt("customerId")).put("contactName", req.str("contactName"))
					.put("contactMobile", req.str("contactMobile")).put("remark", req.str("remark"))
					.put("created", StubServer.today());
			for (String key : new String[] {"getinTime", "peopleNumber"}) {
				if (req.has(key)) {
					booking.put(key, req.str(key));
				}
			}
			s.add("bookings", booking);
			Spend.message(s, req.user, "预订已提交", "您预订了「" + m.getString("title") + "」，" + m.getString("customerName")
					+ "将尽快联系" + req.str("contactName") + "（" + req.str("contactMobile") + "）。");
			return ok(null);
		});
	}

	/** Records today's try of the quiz or slogan; false when the user already had it. */
	private static boolean firstTry(StubServer s, JSONObject user, JSONObject m, String kind) throws JSONException {
		for (JSONObject t : Browse.all(s, "tries")) {
			if (t.getInt("userId") == user.getInt("id") && t.getInt("salesId") == m.getInt("id")
					&& t.getString("kind").equals(kind) && t.getString("day").equals(StubServer.today())) {
				return false;
			}
		}
		s.add("tries", new JSONObject().put("userId", user.getInt("id")).put("salesId", m.getInt("id")).put("kind", kind)
				.put("day", StubServer.today()));
		return true;
	}

	/** Pays the media's price for the action: 积分 when accountType is 2, else 传币. */
	private static void reward(StubServer s, JSONObject user, JSONObject m, String priceKey, String action) throws JSONException {
		double amount = m.getDouble(priceKey);
		boolean credits = m.optInt("accountType") == 2;
		Accounts.pay(s, user, amount, credits, action + "「" + m.getString("title") + "」");
		Spend.message(s, user, action + "收益", "您" + action + "「" + m.getString("title") + "」，获得"
				+ Spend.plain(amount) + (credits ? "积分" : "传币") + "。");
	}
}
