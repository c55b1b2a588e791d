// Stands in for the app's backend: paying at merchants, consume orders, encash, top-ups and goods exchange.
package com.altetix.share.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.altetix.share.server.StubServer.fail;
import static com.altetix.share.server.StubServer.ok;

public class Spend {

	/** 1 yuan = 1000 传币. */
	static final int COINS_PER_YUAN = 1000;
	/** 传币 given back per yuan actually paid at a merchant. */
	static final int GAIN_PER_YUAN = 10;
	static final String PROFILE_MOBILE = "50019";
	static final String PROFILE = "50020";

	static void register(final StubServer s) {
		s.userRoute("consume/apply", req -> {
			JSONObject customer = s.byId("customers", req.integer("customerId"));
			if (customer == null || customer.optInt("showConsumeBtn") != 1) {
				return fail("该商家暂不支持到店支付");
			}
			double orderAmount = req.num("orderAmount");
			int rrc = req.integer("rrcAmount");
			if (orderAmount <= 0) {
				return fail("请输入消费金额");
			}
			if (rrc < 0 || rrc % 500 != 0) {
				return fail("传币抵扣须为500的整数倍");
			}
			if (rrc > req.user.optDouble("balance", 0)) {
				return fail("传币余额不足");
			}
			if (rrc > orderAmount * COINS_PER_YUAN) {
				return fail("传币抵扣不能超过消费金额");
			}
			req.user.put("balance", req.user.optDouble("balance", 0) - rrc);
			double realPay = yuan(orderAmount - (double) rrc / COINS_PER_YUAN);
			JSONObject order = s.add("consumeOrders", new JSONObject().put("userId", req.user.getInt("id"))
					.put("customerId", customer.getInt("id")).put("orderAmount", yuan(orderAmount))
					.put("deductAmount", rrc).put("gainAmount", (int) (realPay * GAIN_PER_YUAN))
					.put("realPayAmount", realPay).put("status", 1).put("orderTime", now()));
			int id = order.getInt("id");
			order.put("orderSN", number("C", id)).put("qrCodeUrl", "{server}img/qr" + id + ".png");
			message(s, req.user, "消费订单已提交", "您在" + customer.getString("companyName") + "的消费订单"
					+ order.getString("orderSN") + "已提交：消费" + plain(orderAmount) + "元，传币抵扣" + rrc + "，应付"
					+ plain(realPay) + "元。");
			return ok(new JSONObject().put("realPayAmount", realPay).put("orderAmount", order.get("orderAmount"))
					.put("deductAmount", rrc).put("gainAmount", order.getInt("gainAmount"))
					.put("orderSN", order.getString("orderSN")).put("qrCodeUrl", order.getString("qrCodeUrl")));
		});
		s.userRoute("consume/list", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray orders = s.list("consumeOrders");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getInt("userId") == req.user.getInt("id")
						&& (!req.has("status") || order.getInt("status") == req.integer("status"))) {
					rows.add(new JSONObject().put("orderId", order.getInt("id")).put("orderAmount", order.get("orderAmount"))
							.put("status", order.getInt("status")).put("statusName", consumeStatus(order.getInt("status"))));
				}
			}
			return ok(new JSONObject().put("list", Browse.page(req, rows)));
		});
		s.userRoute("consume/detail", req -> {
			JSONObject order = own(s, "consumeOrders", req.integer("orderId"), req.user);
			if (order == null) {
				return fail("订单不存在");
			}
			return ok(new JSONObject().put("orderAmount", order.get("orderAmount"))
					.put("deductAmount", order.getInt("deductAmount")).put("gainAmount", order.getInt("gainAmount"))
					.put("realPayAmount", order.get("realPayAmount")).put("orderSN", order.getString("orderSN"))
					.put("qrCodeUrl", order.getString("qrCodeUrl")).put("customerId", order.getInt("customerId"))
					.put("customerName", s.byId("customers", order.getInt("customerId")).getString("companyName"))
					.put("status", order.getInt("status")).put("userMobile", req.user.getString("phone"))
					.put("orderTime", order.getString("orderTime")).put("statusName", consumeStatus(order.getInt("status"))));
		});
		s.userRoute("consume/cancel", req -> {
			JSONObject order = own(s, "consumeOrders", req.integer("orderId"), req.user);
			if (order == null) {
				return fail("订单不存在");
			}
			if (order.getInt("status") != 1) {
				return fail("只有待使用的订单可以取消");
			}
			order.put("status", 4);
			req.user.put("balance", req.user.optDouble("balance", 0) + order.getInt("deductAmount"));
			message(s, req.user, "消费订单已取消", "消费订单" + order.getString("orderSN") + "已取消，抵扣的"
					+ order.getInt("deductAmount") + "传币已退回您的账户。");
			return ok(null);
		});
		s.userRoute("user/comment", req -> {
			JSONObject customer = s.byId("customers", req.integer("customerId"));
			JSONObject order = own(s, "consumeOrders", req.integer("consumeOrderId"), req.user);
			if (customer == null || order == null || order.getInt("customerId") != customer.getInt("id")) {
				return fail("订单不存在");
			}
			if (order.getInt("status") != 2 || order.optBoolean("commented")) {
				return fail("只能评价已使用且未评价的订单");
			}
			s.add("comments", new JSONObject().put("anonymous", 0).put("comment", req.str("comment"))
					.put("commentDate", StubServer.today()).put("commentStar", req.integer("score"))
					.put("customerId", customer.getInt("id")).put("userId", req.user.getInt("id"))
					.put("userName", req.user.getString("name")));
			order.put("commented", true);
			return ok(null);
		});

		s.route("encash/bankList", req -> ok(s.state.getJSONObject("banks")));
		s.userRoute("encash/apply", req -> {
			if (!req.user.has("birth")) {
				return fail(PROFILE, "请完善传客资料后，再进行操作");
			}
			String bankName = s.state.getJSONObject("banks").optString(req.str("bank"), "");
			if (bankName.isEmpty()) {
				return fail("请选择银行");
			}
			double amount;
			try {
				amount = Double.parseDouble(req.str("amount").trim());
			} catch (NumberFormatException e) {
				return fail("提现金额不正确");
			}
			if (amount <= 0) {
				return fail("提现金额不正确");
			}
			double cost = Math.round(amount * COINS_PER_YUAN);
			if (cost > req.user.optDouble("balance", 0)) {
				return fail("传币余额不足");
			}
			req.user.put("balance", req.user.optDouble("balance", 0) - cost);
			JSONObject order = s.add("encashOrders", new JSONObject().put("userId", req.user.getInt("id"))
					.put("bankId", Integer.parseInt(req.str("bank"))).put("userType", 1)
					.put("userName", req.user.getString("name")).put("accountNo", req.str("account").trim())
					.put("phone", req.user.getString("phone")).put("bankName", bankName)
					.put("accountName", req.str("accountName").trim()).put("phoneCarrier", "")
					.put("amount", plain(amount)).put("costAmount", plain(cost)).put("confirmTime", "")
					.put("successTime", "").put("confirmUserName", "").put("remark", "").put("status", 1));
			order.put("orderId", number("E", order.getInt("id")));
			message(s, req.user, "提现申请已提交", "您申请提现" + plain(amount) + "元到" + bankName + "，已扣除"
					+ plain(cost) + "传币，订单号" + order.getString("orderId") + "。");
			return ok(null);
		});
		s.userRoute("encash/list", req -> {
			JSONArray rows = new JSONArray();
			JSONArray orders = s.list("encashOrders");
			for (int i = orders.length() - 1; i >= 0; i--) {
				if (orders.getJSONObject(i).getInt("userId") == req.user.getInt("id")) {
					rows.put(orders.getJSONObject(i));
				}
			}
			return ok(rows);
		});

		s.route("exchange/mobilePriceList", req -> ok(s.list("mobilePrices")));
		s.route("exchange/gameList", req -> {
			JSONArray rows = new JSONArray();
			JSONArray games = s.list("games");
			for (int i = 0; i < games.length(); i++) {
				JSONObject game = games.getJSONObject(i);
				rows.put(new JSONObject().put("gameId", game.getInt("gameId")).put("gameName", game.getString("gameName")));
			}
			return ok(rows);
		});
		s.route("exchange/gamePriceList", req -> {
			JSONObject game = game(s, req.integer("gameId"));
			return game == null ? fail("游戏不存在") : ok(game.getJSONArray("prices"));
		});
		s.userRoute("exchange/apply", req -> {
			boolean mobile = req.integer("exchangeType") == 2;
			JSONObject game = mobile ? null : game(s, req.integer("exchangeType"));
			if (!mobile && game == null) {
				return fail("充值项目不存在");
			}
			if (!req.user.has("birth")) {
				return fail(mobile ? PROFILE_MOBILE : PROFILE, "请完善传客资料后，再进行操作");
			}
			String account = req.str("account");
			JSONArray prices = mobile ? s.list("mobilePrices") : game.getJSONArray("prices");
			JSONObject price = null;
			for (int i = 0; i < prices.length(); i++) {
				if (prices.getJSONObject(i).getInt("amount") == req.integer("amount")) {
					price = prices.getJSONObject(i);
				}
			}
			if (price == null) {
				return fail("请选择充值面额");
			}
			double cost = Math.round(Double.parseDouble(price.getString("salePrice")) * COINS_PER_YUAN);
			if (cost > req.user.optDouble("balance", 0)) {
				return fail("传币余额不足");
			}
			req.user.put("balance", req.user.optDouble("balance", 0) - cost);
			JSONObject order = s.add("topups", new JSONObject().put("userId", req.user.getInt("id"))
					.put("exchangeType", req.integer("exchangeType")).put("accountNo", account)
					.put("amount", price.getString("amount")).put("costAmount", plain(cost))
					.put("remark", price.getString("productFullName")).put("status", 1));
			order.put("orderId", number("R", order.getInt("id")));
			message(s, req.user, "充值订单已提交", "为" + account + "充值" + price.getString("productFullName") + "，已扣除"
					+ plain(cost) + "传币，订单号" + order.getString("orderId") + "。");
			return ok(null);
		});

		s.userRoute("goods/exchange", req -> {
			JSONObject goods = s.byId("goods", req.integer("goodsId"));
			if (goods == null) {
				return fail("商品不存在");
			}
			int count = req.str("exchangeCount").matches("\\d+") ? Integer.parseInt(req.str("exchangeCount")) : 0;
			int way = req.integer("exchangeWay");
			if (count <= 0) {
				return fail("请输入兑换数量");
			}
			if (count > goods.optInt("goodsRemainCount")) {
				return fail("库存不足");
			}
			int[] taken = exchanged(s, req.user.getInt("id"), goods.getInt("id"));
			int dayMax = goods.optInt("userDayMaxCount");
			int userMax = goods.optInt("userMaxCount");
			if (dayMax > 0 && taken[0] + count > dayMax) {
				return fail("超过当日可兑换数量，今天还可兑换" + Math.max(0, dayMax - taken[0]) + "件");
			}
			if (userMax > 0 && taken[1] + count > userMax) {
				return fail("超过每人可兑换数量，还可兑换" + Math.max(0, userMax - taken[1]) + "件");
			}
			int price = Integer.parseInt(goods.optString("goodsPrice", "0").replace(",", ""));
			int total = price * count;
			if (total > req.user.optInt("creditsRemain")) {
				return fail("积分不足");
			}
			req.user.put("creditsRemain", req.user.optInt("creditsRemain") - total)
					.put("creditsUsed", req.user.optInt("creditsUsed") + total);
			goods.put("goodsRemainCount", goods.optInt("goodsRemainCount") - count);
			JSONObject order = s.add("goodsOrders", new JSONObject().put("userId", req.user.getInt("id"))
					.put("goodsId", goods.getInt("id")).put("customerId", goods.optInt("customerId"))
					.put("exchangeCount", count).put("goodsPrice", price).put("deductAmount", total)
					.put("exchangeWay", way).put("status", 1).put("exchangeTime", now())
					.put("receiverAdress", way == 1 ? req.str("receiverAdress") : "")
					.put("receiver", way == 1 ? req.str("receiver") : "")
					.put("receiverTel", way == 1 ? req.str("receiverTel") : "")
					.put("logisticsCompany", "").put("expressNo", ""));
			order.put("orderSn", number("G", order.getInt("id")));
			message(s, req.user, "商品兑换订单已提交", "您用" + total + "积分兑换了" + count + "件"
					+ goods.optString("goodsTitle") + "，订单号" + order.getString("orderSn")
					+ (way == 1 ? "，商家将尽快寄出。" : "，请到商家现场兑换。"));
			return ok(null);
		});
		s.userRoute("goods/exchangeConfirm", req -> {
			JSONObject order = own(s, "goodsOrders", req.integer("id"), req.user);
			if (order == null || order.getInt("goodsId") != req.integer("goodsId")) {
				return fail("订单不存在");
			}
			if (order.getInt("status") != 1 || order.getInt("exchangeWay") != 2) {
				return fail("该订单无需现场确认");
			}
			JSONObject customer = s.byId("customers", order.getInt("customerId"));
			if (!req.str("exchangePassword").trim().equals(customer.getString("exchangePassword"))) {
				return fail("兑换确认码错误");
			}
			order.put("status", 4);
			message(s, req.user, "现场兑换已完成", "兑换订单" + order.getString("orderSn") + "已在"
					+ customer.getString("companyName") + "现场兑换完成。");
			return ok(null);
		});
		s.userRoute("exchange/info", req -> {
			JSONObject order = own(s, "goodsOrders", req.integer("id"), req.user);
			if (order == null) {
				return fail("订单不存在");
			}
			int way = order.getInt("exchangeWay");
			return ok(new JSONObject().put("deductAmount", order.getInt("deductAmount"))
					.put("orderSn", order.getString("orderSn")).put("customerId", order.getInt("customerId"))
					.put("customerName", s.byId("customers", order.getInt("customerId")).getString("companyName"))
					.put("goodsId", order.getInt("goodsId"))
					.put("goodsTitle", s.byId("goods", order.getInt("goodsId")).getString("goodsTitle"))
					.put("exchangeCount", order.getInt("exchangeCount")).put("goodsPrice", order.getInt("goodsPrice"))
					.put("exchangeWay", way).put("exchangeWayName", Browse.WAYS[way])
					.put("urlQrcode", way == 2 ? "{server}img/qrg" + order.getInt("id") + ".png" : "")
					.put("exchangeTime", order.getString("exchangeTime")).put("status", order.getInt("status"))
					.put("statusName", goodsStatus(order)).put("receiverAdress", order.getString("receiverAdress"))
					.put("receiver", order.getString("receiver")).put("receiverTel", order.getString("receiverTel"))
					.put("logisticsCompany", order.getString("logisticsCompany")).put("expressNo", order.getString("expressNo")));
		});
		s.userRoute("exchange/list", req -> {
			boolean goods = req.integer("type") == 2;
			JSONArray rows = new JSONArray();
			JSONArray orders = s.list(goods ? "goodsOrders" : "topups");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getInt("userId") != req.user.getInt("id")) {
					continue;
				}
				rows.put(goods ? new JSONObject().put("id", order.getInt("id")).put("orderSn", order.getString("orderSn"))
						.put("deductAmount", order.getInt("deductAmount")).put("statusName", goodsStatus(order))
						: new JSONObject().put("orderId", order.getString("orderId")).put("accountNo", order.getString("accountNo"))
						.put("amount", order.getString("amount")).put("costAmount", order.getString("costAmount"))
						.put("remark", order.getString("remark")).put("status", order.getInt("status")));
			}
			return ok(rows);
		});
	}

	/** A private message to the user about an order or a payment. */
	static void message(StubServer s, JSONObject user, String title, String content) throws JSONException {
		s.add("messages", new JSONObject().put("userId", user.getInt("id")).put("msgType", 1).put("title", title)
				.put("content", content).put("readStatus", "0"));
	}

	/** The item of the list with that id, when it belongs to the user. */
	private static JSONObject own(StubServer s, String list, int id, JSONObject user) throws JSONException {
		JSONObject item = s.byId(list, id);
		return item != null && item.getInt("userId") == user.getInt("id") ? item : null;
	}

	private static JSONObject game(StubServer s, int gameId) throws JSONException {
		JSONArray games = s.list("games");
		for (int i = 0; i < games.length(); i++) {
			if (games.getJSONObject(i).getInt("gameId") == gameId) {
				return games.getJSONObject(i);
			}
		}
		return null;
	}

	/** How many of the goods the user has exchanged: [today, ever]. */
	private static int[] exchanged(StubServer s, int userId, int goodsId) throws JSONException {
		int[] counts = new int[2];
		JSONArray orders = s.list("goodsOrders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if (order.getInt("userId") == userId && order.getInt("goodsId") == goodsId) {
				counts[1] += order.getInt("exchangeCount");
				if (order.getString("exchangeTime").startsWith(StubServer.today())) {
					counts[0] += order.getInt("exchangeCount");
				}
			}
		}
		return counts;
	}

	private static String consumeStatus(int status) {
		return status == 1 ? "待使用" : status == 2 ? "已使用" : status == 4 ? "已取消" : "";
	}

	private static String goodsStatus(JSONObject order) throws JSONException {
		switch (order.getInt("status")) {
		case 1:
			return order.getInt("exchangeWay") == 2 ? "待现场兑换" : "待发货";
		case 2:
			return "已发货";
		case 4:
			return "已完成";
		default:
			return "";
		}
	}

	/** An order number: a letter, the date and the id. */
	private static String number(String prefix, int id) {
		return prefix + StubServer.today().replace("-", "") + String.format("%04d", id);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static double yuan(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	/** A number without a needless ".0": 50 → "50", 1.5 → "1.5". */
	static String plain(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
