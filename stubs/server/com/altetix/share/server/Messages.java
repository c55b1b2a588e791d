// Stands in for the app's backend: messages, invites, referred merchants, feedback and the plain pages.
package com.altetix.share.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static com.altetix.share.server.StubServer.fail;
import static com.altetix.share.server.StubServer.ok;

public class Messages {

	static final int SYSTEM = 2;

	static void register(final StubServer s) {
		s.userRoute("message/list", req -> {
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
		s.userRoute("message/info", req -> {
			JSONObject msg = s.byId("messages", req.integer("msgId"));
			if (msg == null || !visible(msg, req.user)) {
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
		s.userRoute("user/inviteInfo", req -> {
			String mobile = req.user.getString("phone");
			String link = "{server}page/invite?mobile=" + mobile;
			String text = req.user.getString("name") + "邀请你一起看广告、分享赚传币。注册时填写邀请人手机号" + mobile
					+ "，即可成为好友。";
			return ok(new JSONObject().put("shareImg", "{server}img/invite.png").put("shareTitle", "邀请你一起分享赚钱")
					.put("shareDesc", text).put("shareLink", link).put("showContent", text)
					.put("smsContent", text + "下载注册：" + link));
		});
		s.userRoute("user/customerList", req -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray referrals = s.list("referrals");
			for (int i = 0; i < referrals.length(); i++) {
				JSONObject referral = referrals.getJSONObject(i);
				JSONObject customer = s.byId("customers", referral.getInt("customerId"));
				if (referral.getInt("userId") == req.user.getInt("id")) {
					long days = ChronoUnit.DAYS.between(LocalDate.parse(referral.getString("date")), LocalDate.now());
					mine.add(new JSONObject().put("id", customer.getInt("id"))
							.put("companyName", customer.getString("companyName"))
							.put("mobile", referral.getString("mobile"))
							.put("amount", String.valueOf(referral.getInt("amount"))).put("day", String.valueOf(days)));
				}
			}
			return ok(new JSONObject().put("list", Browse.page(req, mine)));
		});
		s.route("user/feedback", req -> {
			s.add("feedback", new JSONObject().put("userId", req.user == null ? 0 : req.user.getInt("id"))
					.put("deviceId", req.str("deviceId")).put("comment", req.str("comment")).put("date", StubServer.today()));
			return ok(null);
		});
		for (final String name : new String[] {"help", "agreement", "movie", "gongyi", "shequ", "invite"}) {
			s.page("page/" + name, req -> page(s.state.getJSONObject("pages").getJSONObject(name), req));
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
		StringBuilder body = new StringBuilder();
		JSONArray paragraphs = page.getJSONArray("paragraphs");
		for (int i = 0; i < paragraphs.length(); i++) {
			String text = paragraphs.getString(i).replace("{mobile}", req.str("mobile").replaceAll("\\D", ""));
			body.append("<p>").append(text).append("</p>");
		}
		body.append("<p><small>").append(page.getString("standsFor")).append("</small></p>");
		return Browse.html(page.getString("title"), body.toString());
	}
}
