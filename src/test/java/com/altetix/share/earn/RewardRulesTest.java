package com.altetix.share.earn;

import com.altetix.share.Stub;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The server's reward rules: once per user, ad and day (shares per channel), into the account the ad names. */
public class RewardRulesTest {

	@Test
	public void aSharePaysOncePerChannelADayInTheAdsAccount() throws Exception {
		Stub.start();
		String share = "user/share?userId=2&salesType=12&salesId=4&shareChannel=";
		assertEquals("22", call(share + 22).get("data"));
		assertEquals("22,24", call(share + 24).get("data"));
		assertFalse(call(share + 22).getBoolean("success"));
		assertEquals(30, user(2).getInt("creditsRemain"));
		assertEquals(0, user(2).getDouble("balance"), 0);
		assertEquals("22", call(share.replace("userId=2", "userId=1") + 22).get("data"));
		call("user/share?userId=2&salesType=1&salesId=1&shareChannel=22");
		assertEquals(60, user(2).getDouble("balance"), 0);
		JSONObject info = call("user/info?userId=2").getJSONObject("data");
		assertEquals(30, info.getInt("allIncomeCredits"));
		assertEquals(60, info.getInt("allIncome"));
	}

	@Test
	public void theQuizAndTheSloganGetOneTryADay() throws Exception {
		Stub.start();
		String answer = "user/answer?userId=2&salesType=1&salesId=1&answerABC=";
		assertFalse(call(answer + "A").getBoolean("success"));
		assertFalse(call(answer + "D").getBoolean("success"));
		String memory = "user/memory?userId=2&salesType=1&salesId=1&memorys=";
		String slogan = java.net.URLEncoder.encode("姑苏雅苑酒店，欢迎您的光临", "UTF-8");
		assertEquals(true, call(memory + slogan).getBoolean("success"));
		assertFalse(call(memory + slogan).getBoolean("success"));
		assertEquals(80, user(2).getDouble("balance"), 0);
	}

	private static JSONObject user(int id) throws Exception {
		return Stub.server.byId("users", id);
	}

	private static JSONObject call(String path) throws Exception {
		try (InputStream in = new URL(Stub.server.url() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
