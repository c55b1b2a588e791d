/*
 * Builds every server endpoint address from one base address, plus a helper that adds a query
 * string. The base comes from the system property share.server, or a local default if the property
 * is unset. It is read only once, when the class is first loaded, so the property must be set
 * before any code touches Constants; later changes have no effect.
 */
package com.altetix.share.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Constants {

	/** 服务器地址，由系统属性 share.server 设置 */
	private static final String SERVER = System.getProperty("share.server", "http://127.0.0.1:8080/");

	/* 用户 */
	public static final String ADDR_SMS = SERVER + "user/sms";
	/**
	 * The base always ends in a slash, so each path is appended without a leading one.
	 */
	public static final String ADDR_REGISTER = SERVER + "user/register";
	public static final String ADDR_LOGIN = SERVER + "user/login";
	public static final String ADDR_RESETPWD = SERVER + "user/resetPwd";
	public static final String ADDR_USERINFO = SERVER + "user/info";
	public static final String ADDR_supplement = SERVER + "user/supplement";
	public static final String ADDR_soft_version = SERVER + "soft/version";
	public static final String ADDR_FEEDBACK = SERVER + "user/feedback";
	public static final String ADDR_user_inviteInfo = SERVER + "user/inviteInfo";
	public static final String ADDR_customerList = SERVER + "user/customerList";
	public static final String ADDR_MESSAGE = SERVER + "message/list";
	public static final String ADDR_MESSAGEINFO = SERVER + "message/info";

	/* 浏览 */
	public static final String ADDR_AD = SERVER + "ad/list";
	public static final String ADDR_RECOMMEND_GOODS = SERVER + "goods/recommend";
	public static final String ADDR_res_list = SERVER + "res/list";
	public static final String ADDR_city_list = SERVER + "city/list";
	public static final String ADDR_customer_list = SERVER + "customer/list";
	public static final String ADDR_customer_info = SERVER + "customer/info";
	public static final String ADDR_media_list = SERVER + "media/list";
	public static final String ADDR_media_info = SERVER + "media/info";
	public static final String ADDR_goods_list = SERVER + "goods/list";
	public static final String ADDR_goods_info = SERVER + "goods/info";
	public static final String ADDR_goods_info_view = SERVER + "goods/view";
	public static final String ADDR_user_comments = SERVER + "customer/comments";

	/* 互动 */
	public static final String ADDR_user_like = SERVER + "user/like";
	public static final String ADDR_user_favor = SERVER + "user/favor";
	public static final String ADDR_user_favorRecord = SERVER + "user/favorRecord";
	public static final String ADDR_favorites = SERVER + "user/favorites";
	public static final String ADDR_user_share = SERVER + "user/share";
	public static final String ADDR_user_answer = SERVER + "user/answer";
	public static final String ADDR_user_memory = SERVER + "user/memory";
	public static final String ADDR_order_apply = SERVER + "order/apply";
	public static final String ADDR_userComment = SERVER + "user/comment";

	/* 消费、提现、兑换 */
	public static final String ADDR_consume_order_apply = SERVER + "consume/apply";
	public static final String ADDR_consumeList = SERVER + "consume/list";
	public static final String ADDR_consumeDetail = SERVER + "consume/detail";
	public static final String ADDR_consumeCancel = SERVER + "consume/cancel";
	public static final String ADDR_bankList = SERVER + "encash/bankList";
	public static final String ADDR_encash = SERVER + "encash/apply";
	public static final String ADDR_encashList = SERVER + "encash/list";
	public static final String ADDR_mobilePriceList = SERVER + "exchange/mobilePriceList";
	public static final String ADDR_GAMELIST = SERVER + "exchange/gameList";
	public static final String ADDR_GAMEPRICELIST = SERVER + "exchange/gamePriceList";
	public static final String ADDR_EXCHANGE = SERVER + "exchange/apply";
	public static final String ADDR_exchangeList = SERVER + "exchange/list";
	public static final String ADDR_exchangeInfo = SERVER + "exchange/info";
	public static final String ADDR_goods_exchange = SERVER + "goods/exchange";
	public static final String ADDR_goods_exchange_confirm = SERVER + "goods/exchangeConfirm";

	/* 页面 */
	public static final String ADDR_help = SERVER + "page/help";
	public static final String ADDR_agreement = SERVER + "page/agreement";
	public static final String ADDR_movie = SERVER + "page/movie";
	public static final String ADDR_gongyi = SERVER + "page/gongyi";
	public static final String ADDR_shequ = SERVER + "page/shequ";

	/** 拼接请求地址：addr?key=value&...，参数按 UTF-8 编码 */
	public static String formatUrl(String addr, Map<String, Object> params) {
		// Builds addr, then "?", then key=value pairs joined by "&". Keys and values are
		// URL-encoded as UTF-8, and values go through String.valueOf first. For example,
		// {userId=5, name="a b"} becomes "...?userId=5&name=a+b", with the pairs in the map's
		// iteration order. params must not be null.
		StringBuilder sb = new StringBuilder(addr);
		sb.append("?");
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// A null value is encoded as the text "null", not skipped.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
			}
		} catch (UnsupportedEncodingException e) {
		}
		// Drops the final character: the trailing "&" after the last pair or, for an empty map,
		// the "?" itself, so an empty map returns addr unchanged.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}
}
