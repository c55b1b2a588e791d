// Stands in for the app's backend: accounts, the user record, the ledger and the version check.
package com.altetix.share.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Random;

import static com.altetix.share.server.StubServer.fail;
import static com.altetix.share.server.StubServer.ok;

public class Accounts {

	static final String[] PROFILE = {"weight", "stature", "diploma", "profession", "revenue", "job", "lodging",
			"traffic", "marriage"};
	private static final long CODE_MILLIS = 10 * 60 * 1000;
	private static final Random random = new Random();

	static void register(final StubServer s) {
		s.route("soft/version", req -> ok(s.state.getJSONObject("version")));
		s.route("user/sms", req -> {
			String mobile = req.str("mobileNo").trim();
			if (!mobile.matches("1\\d{10}")) {
				return fail("手机号码不正确").put("data", "手机号码不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes(s).put(mobile, new JSONObject().put("code", code).put("time", System.currentTimeMillis()));
			// The code is only printed to this server's console, not texted as the reply says, so
			// it is read from here for user/register and user/resetPwd.
			System.out.println("SMS to " + mobile + ": " + code);
			return ok("验证码已发送到" + mobile);
		});
		s.postRoute("user/register", req -> {
			String mobile = req.str("mobile").trim();
			if (!codeMatches(s, mobile, req.str("verifyCode"))) {
				return fail("验证码错误或已过期");
			}
			if (byPhone(s, mobile) != null) {
				return fail("该手机号已注册");
			}
			JSONObject inviter = byPhone(s, req.str("inviterMobile").trim());
			if (inviter == null) {
				return fail("邀请人不存在");
			}
			JSONObject user = s.add("users", new JSONObject().put("name", req.str("username")).put("phone", mobile)
					.put("password", req.str("password")).put("inviterId", inviter.getInt("id"))
					.put("device", req.str("deviceId")).put("registered", StubServer.today()));
			smsCodes(s).remove(mobile);
			return ok(new JSONObject().put("id", user.getInt("id")));
		});
		s.postRoute("user/login", req -> {
			JSONObject user = byPhone(s, req.str("mobile").trim());
			if (user == null || !user.getString("password").equals(req.str("password"))) {
				return fail("手机号或密码错误");
			}
			user.put("device", req.str("deviceId"));
			return ok(record(s, user));
		});
		s.postRoute("user/resetPwd", req -> {
			String mobile = req.str("mobile").trim();
			JSONObject user = byPhone(s, mobile);
			if (user == null) {
				return fail("该手机号未注册");
			}
			if (!codeMatches(s, mobile, req.str("verifyCode"))) {
				return fail("验证码错误或已过期");
			}
			user.put("password", req.str("password"));
			smsCodes(s).remove(mobile);
			return ok(null);
		});
		s.userRoute("user/info", req -> ok(info(s, req.user)));
		s.userRoute("user/supplement", req -> {
			JSONObject user = req.user;
			user.put("name", req.str("name").replace("(创)", "").replace("（创）", ""));
			user.put("qq", req.str("qq"));
			String[] ymd = req.str("birth").split("-");
			user.put("birth", LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]))
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
			for (String key : PROFILE) {
				user.put(key, req.has(key) && !"null".equals(req.str(key)) ? req.str(key) : JSONObject.NULL);
			}
			return ok(null);
		});
	}

	private static JSONObject smsCodes(StubServer s) throws JSONException {
		if (!s.state.has("sms")) {
			s.state.put("sms", new JSONObject());
		}
		return s.state.getJSONObject("sms");
	}

	private static boolean codeMatches(StubServer s, String mobile, String code) throws JSONException {
		JSONObject sent = smsCodes(s).optJSONObject(mobile);
		return sent != null && sent.getString("code").equals(code.trim())
				&& System.currentTimeMillis() - sent.getLong("time") < CODE_MILLIS;
	}

	static JSONObject byPhone(StubServer s, String phone) throws JSONException {
		JSONArray users = s.list("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("phone").equals(phone)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** Pays a reward: to credits (积分) or to the balance (传币), into the ledger, and as experience. */
	public static void pay(StubServer s, JSONObject user, double amount, boolean credits, String note) throws JSONException {
		s.add("ledger", new JSONObject().put("userId", user.getInt("id")).put("date", StubServer.today())
				.put("amount", amount).put("credits", credits).put("note", note));
		if (credits) {
			user.put("creditsRemain", user.optInt("creditsRemain") + (int) amount);
		} else {
			user.put("balance", user.optDouble("balance", 0) + amount);
		}
		int experience = user.optInt("experience") + (int) amount;
		user.put("experience", experience).put("level", 1 + experience / 1000);
	}

	/** Income from the ledger: [yesterday, all] for coins or credits. */
	private static double[] income(StubServer s, int userId, boolean credits) throws JSONException {
		String yesterday = LocalDate.now().minusDays(1).toString();
		double[] sums = new double[2];
		JSONArray ledger = s.list("ledger");
		for (int i = 0; i < ledger.length(); i++) {
			JSONObject entry = ledger.getJSONObject(i);
			if (entry.getInt("userId") == userId && entry.getBoolean("credits") == credits) {
				sums[1] += entry.getDouble("amount");
				if (yesterday.equals(entry.getString("date"))) {
					sums[0] += entry.getDouble("amount");
				}
			}
		}
		return sums;
	}

	/** Fans: [direct, all, direct ones added yesterday]. */
	private static int[] fans(StubServer s, int userId) throws JSONException {
		String yesterday = LocalDate.now().minusDays(1).toString();
		int[] counts = new int[3];
		JSONArray users = s.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject fan = users.getJSONObject(i);
			if (fan.optInt("inviterId") == userId) {
				counts[0]++;
				counts[1] += 1 + fans(s, fan.getInt("id"))[1];
				if (yesterday.equals(fan.optString("registered"))) {
					counts[2]++;
				}
			}
		}
		return counts;
	}

	/** The USER record of ADDR_LOGIN. */
	static JSONObject record(StubServer s, JSONObject user) throws JSONException {
		int id = user.getInt("id");
		double[] coins = income(s, id, false);
		int[] fans = fans(s, id);
		return new JSONObject().put("id", id).put("name", user.getString("name")).put("phone", user.getString("phone"))
				.put("qq", user.optString("qq", "")).put("qqNickName", user.optString("qqNickName", ""))
				.put("yestIncome", (int) coins[0]).put("allIncome", (int) coins[1])
				.put("freezeIncome", user.optInt("freezeIncome")).put("balance", user.optDouble("balance", 0))
				.put("yestAddedFans", fans[2]).put("directlyFans", fans[0]).put("allFans", fans[1])
				.put("level", user.optInt("level", 1)).put("experience", user.optInt("experience"))
				.put("creditsUsed", user.optInt("creditsUsed")).put("creditsRemain", user.optInt("creditsRemain"))
				.put("creditsFreeze", user.optInt("creditsFreeze"));
	}

	/** The USER record plus the USERINFO extras. */
	static JSONObject info(StubServer s, JSONObject user) throws JSONException {
		JSONObject info = record(s, user);
		double[] credits = income(s, user.getInt("id"), true);
		info.put("yestIncomeCredits", (int) credits[0]).put("allIncomeCredits", (int) credits[1]);
		info.put("birth", user.has("birth") ? user.get("birth") : JSONObject.NULL);
		for (String key : PROFILE) {
			info.put(key, user.has(key) ? user.get(key) : JSONObject.NULL);
		}
		return info;
	}
}
