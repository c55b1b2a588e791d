// Stands in for the app's backend: messages, invites, referred merchants, feedback and the plain pages.
package com.altetix.share.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static com.altetix.share.server.StubServer.fail;
import static com.altetix.share.server.StubServer.ok;

public class Messages {

	static final int SYSTEM = 2;

	static void register(final StubServer s) {
		s.route("message/list", req -> {
			if (req.user == null) {
				return fail("请先登录");
			}
			JSONArray list = new JSONArray();
			JSONArray messages = s.list("messages");
			for (int i = messages.length() - 1; i >= 0; i--) {
				JSONObject msg = messages.getJSONObject(i);
				if (msg.getInt("msgType") == req.integer("msgType") && visible(msg, req.user)) {
					list.put(new JSONObject().put("id", msg.getInt("id")).put("userId", msg.getInt("userId"))
							.put("msgType", msg.getInt("msgType")).put("title", msg.getString("title"))
							.put("readStatus", isRead(msg, req.user) ? "1" : "0"));
				}
			}
			return ok(null).put("list", list);
		});
		s.route("message/info", req -> {
			JSONObject msg = s.byId("messages", req.integer("msgId"));
			if (req.user == null || msg == null || !visible(msg, req.user)) {
				return fail("消息不存在");
			}
			if (msg.getInt("msgType") == SYSTEM) {
				if (!isRead(msg, req.user)) {
					msg.getJSONArray("readBy").put(req.user.getInt("id"));
				}
			} else {
				msg.put("readStatus", "1");
			}
			return ok(new JSONObject().put("title", msg.getString("title")).put("content", msg.getString("content")));
		});
		s.route("user/inviteInfo", req -> {
			if (req.user == null) {
				return fail("请先登录");
			}
			String mobile = req.user.getString("phone");
			String link = "{server}page/invite?mobile=" + mobile;
			String text = req.user.getString("name") + "邀请你一起看广告、分享赚传币。注册时填写邀请人手机号" + mobile
					+ "，即可成为好友。";
			return ok(new JSONObject().put("shareImg", "{server}img/invite.png").put("shareTitle", "邀请你一起分享赚钱")
					.put("shareDesc", text).put("shareLink", link).put("showContent", text)
					.put("smsContent", text + "下载注册：" + link));
		});
		s.route("user/customerList", req -> {
			if (req.user == null) {
				return fail("请先登录");
			}
			JSONArray mine = new JSONArray();
			JSONArray referrals = s.list("referrals");
			for (int i = 0; i < referrals.length(); i++) {
				JSONObject referral = referrals.getJSONObject(i);
				JSONObject customer = s.byId("customers", referral.getInt("customerId"));
				if (referral.getInt("userId") == req.user.getInt("id") && customer != null) {
					long days = ChronoUnit.DAYS.between(LocalDate.parse(referral.getString("date")), LocalDate.now());
					mine.put(new JSONObject().put("id", customer.getInt("id"))
							.put("companyName", customer.getString("companyName"))
							.put("mobile", referral.getString("mobile"))
							.put("amount", String.valueOf(referral.getInt("amount"))).put("day", String.valueOf(days)));
				}
			}
			int start = req.integer("start");
			int limit = req.has("limit") ? req.integer("limit") : 10;
			JSONArray page = new JSONArray();
			for (int i = start; i < mine.length() && i < start + limit; i++) {
				page.put(mine.get(i));
			}
			return ok(new JSONObject().put("list", page));
		});
		s.route("user/feedback", req -> {
			if (req.str("comment").trim().length() == 0) {
				return fail("请输入反馈意见");
			}
			s.add("feedback", new JSONObject().put("userId", req.user == null ? 0 : req.user.getInt("id"))
					.put("deviceId", req.str("deviceId")).put("comment", req.str("comment")).put("date", StubServer.today()));
			return ok(null);
		});
		for (final String name : new String[] {"help", "agreement", "movie", "gongyi", "shequ", "invite"}) {
			s.route("page/" + name, req -> page(s.state.getJSONObject("pages").getJSONObject(name), req));
		}
	}

	/** A private message is its user's; a system message is everyone's. */
	private static boolean visible(JSONObject msg, JSONObject user) throws JSONException {
		return msg.getInt("msgType") == SYSTEM || msg.getInt("userId") == user.getInt("id");
	}

	private static boolean isRead(JSONObject msg, JSONObject user) throws JSONException {
		if (msg.getInt("msgType") != SYSTEM) {
			return "1".equals(msg.getString("readStatus"));
		}
		JSONArray readBy = msg.getJSONArray("readBy");
		for (int i = 0; i < readBy.length(); i++) {
			if (readBy.getInt(i) == user.getInt("id")) {
				return true;
			}
		}
		return false;
	}

	/** A plain page from the seed's title and paragraphs; it says what it stands in for. */
	private static String page(JSONObject page, StubServer.Req req) throws JSONException {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(page.getString("title"))
				.append("</title></head><body><h2>").append(page.getString("title")).append("</h2>");
		JSONArray paragraphs = page.getJSONArray("paragraphs");
		for (int i = 0; i < paragraphs.length(); i++) {
			String text = paragraphs.getString(i).replace("{mobile}", req.str("mobile").replaceAll("\\D", ""));
			html.append("<p>").append(text).append("</p>");
		}
		return html.append("<p><small>").append(page.getString("standsFor"))
				.append("</small></p></body></html>").toString();
	}
}
