/*
 * Shows one goods item: onCreate takes the goods fields from the launching Intent, then getData
 * fetches the goods info with Volley and overwrites them, adding the customer id in model. Each
 * onResume loads the goods page into the WebView from a URL built from sorted TreeMap params and,
 * when logged in, fetches whether the user already liked or favoured the item. Clicks post like
 * and favour requests, or open the login, customer or exchange screens with the goods fields. The
 * share popup posts through the social service, and its completion listener may report the channel
 * back to the server through userShare. The WebView's chrome client swaps full-screen video into
 * video_fullView, and the back key leaves full screen before it closes the screen.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.entity.GoodsInfo;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks and the UI share the goods fields, userLike, userFavorite and shareChannelIds.
 * The Volley listeners change views directly.
 */
public class GoodsDetailActivity extends UMActivity implements OnClickListener {

	private ImageView backImg;
	private ImageView shareImg;

	private ImageView homeImg;
	private ImageView favorImg;
	private ImageView likeImg;
	private Button exchangeBtn;

	private WebView webView;
	private myWebChromeClient xwebchromeclient;
	private FrameLayout video_fullView; // 全屏时视频加载view
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;

	/**
	 * The Intent fills these values first. A successful getData response overwrites them, using 0
	 * or "" for null JSON fields.
	 */
	private int salesType;
	private int goodsId;
	private String goodsTitle;
	private String goodsPrice;
	private int exchangeWay;
	private int userDayMaxCount;
	private int userMaxCount;
	/**
	 * model stays null until getData succeeds, so a click on homeImg before then does nothing.
	 */
	private GoodsInfo model;
	private ProgressDialog waitdialog = null;

	/**
	 * Both flags stay null until getFavorRecord gets a successful response. userFavor treats null
	 * as not favoured.
	 */
	private Boolean userLike;
	private Boolean userFavorite;

	// 已分享的渠道: 1->新浪微博,2->腾讯微博,6->QQ空间,22->微信好友,23->微信朋友圈,24->QQ好友
	private List<Integer> shareChannelIds = new ArrayList<Integer>();

	/**
	 * The share board, performShare and onActivityResult all use this one social service instance.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		initView();

		Intent intent = getIntent();
		// A missing int extra defaults to 1 and a missing string extra is null. These values last
		// until getData answers.
		salesType = intent.getIntExtra("salesType", 1);
		goodsId = intent.getIntExtra("goodsId", 1);
		goodsTitle = intent.getStringExtra("goodsTitle");
		goodsPrice = intent.getStringExtra("goodsPrice");
		exchangeWay = intent.getIntExtra("exchangeWay", 1);
		userDayMaxCount = intent.getIntExtra("userDayMaxCount", 1);
		userMaxCount = intent.getIntExtra("userMaxCount", 1);

		mController.getConfig().closeToast();
		// getData is asynchronous, and onResume follows onCreate, so the first getDetail may still
		// use the goodsId from the Intent.
		getData();
	}

	private void initView() {

		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		shareImg = (ImageView) findViewById(R.id.shareImg);
		shareImg.setOnClickListener(this);
		homeImg = (ImageView) findViewById(R.id.homeImg);
		homeImg.setOnClickListener(this);
		favorImg = (ImageView) findViewById(R.id.favorImg);
		favorImg.setOnClickListener(this);
		likeImg = (ImageView) findViewById(R.id.likeImg);
		likeImg.setOnClickListener(this);
		exchangeBtn = (Button) findViewById(R.id.exchangeBtn);
		exchangeBtn.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		WebSettings ws = webView.getSettings();
		// Colour 0 is fully transparent ARGB, so the layout behind shows through the page.
		webView.setBackgroundColor(0); // 设置背景色

		ws.setBuiltInZoomControls(true); // 设置显示缩放按钮
		ws.setJavaScriptEnabled(true); // 支持js
		ws.setDomStorageEnabled(true);
		// JavaScript and DOM storage are needed by the goods page. Without multiple windows, a link
		// that asks for a new window opens in this one, as the chrome client makes no windows.
		ws.setSupportMultipleWindows(false);

		// The chrome client is kept in a field so hideCustomView can call its onHideCustomView
		// directly.
		xwebchromeclient = new myWebChromeClient();
		webView.setWebChromeClient(xwebchromeclient);
		webView.setWebViewClient(new myWebViewClient());

	}

	// 是否处于全屏视频
	public boolean inCustomView() {
		// xCustomView is non-null only between onShowCustomView and onHideCustomView.
		return (xCustomView != null);
	}

	// 退出全屏
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		// onHideCustomView sets portrait only when a custom view exists, so this line makes sure
		// the screen is portrait in either case.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page is reloaded on every resume, so after a login the URL carries the userId
		// parameter.
		getDetail();
		if (PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
			getFavorRecord();
		}
		webView.onResume();
		// resumeTimers and pauseTimers act on every WebView in the process, so the two calls are
		// paired in onResume and onPause.
		webView.resumeTimers();
		// Landscape that full-screen video asked for is kept; any other requested orientation is
		// forced to portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		video_fullView.removeAllViews();
		// The page is blanked and stopped, and both clients are detached, before destroy. This way
		// the WebView stops holding the activity's inner clients.
		webView.loadUrl("about:blank");
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When video is full screen, back only exits full screen and consumes the key. Otherwise
		// the page is blanked and the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else {
				webView.loadUrl("about:blank");
				finish();
			}

		}
		// Keys other than back are not consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.shareImg:
			// free = true hides the tip layout and skips the already-shared checks. A successful
			// share from here shows a toast and never calls userShare.
			CustomShareBoard shareBoard = new CustomShareBoard(true);
			shareBoard.showAtLocation(GoodsDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.homeImg: {
			if (model == null) {
				return;
			}
			Intent intent = new Intent(GoodsDetailActivity.this, CustomerDetailActivity.class);
			intent.putExtra("id", model.getCustomerId());
			startActivity(intent);
		}
			break;
		case R.id.favorImg:
			userFavor();
			break;
		case R.id.likeImg:
			userLike();
			break;
		case R.id.exchangeBtn:
			// When logged out, LoginActivity gets the same six goods extras as the exchange
			// screen, but salesType is not among them.
			if (!PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("goodsTitle", goodsTitle);
				intent.putExtra("goodsPrice", goodsPrice);
				intent.putExtra("exchangeWay", exchangeWay);
				intent.putExtra("userDayMaxCount", userDayMaxCount);
				intent.putExtra("userMaxCount", userMaxCount);
				startActivity(intent);
				break;
			}
			Intent intent = new Intent(GoodsDetailActivity.this, GoodsExchangeActivity.class);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("goodsTitle", goodsTitle);
			intent.putExtra("goodsPrice", goodsPrice);
			intent.putExtra("exchangeWay", exchangeWay);
			intent.putExtra("userDayMaxCount", userDayMaxCount);
			intent.putExtra("userMaxCount", userMaxCount);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getDetail() {
		// With no network, the method shows a toast and returns, and the page is not loaded.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(GoodsDetailActivity.this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
			return;
		}

		ProgressDialog progressDialog = ProgressDialog.show(this, "", "请稍后...", true, true);

		// TreeMap iterates its keys in sorted order, so the parameters reach formatUrl in a fixed
		// order.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("id", goodsId);
		params.put("cityId", PreferenceHelper.getCityID(this));

		if (PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));

		String url = Constants.formatUrl(Constants.ADDR_goods_info_view, params);
		webView.loadUrl(url);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void getData() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// cityId is fixed at -1 here, while getDetail sends the stored city id.
		params.put("cityId", -1);
		if (PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		params.put("latitude", PreferenceHelper.getLatitude(this));
		params.put("longitude", PreferenceHelper.getLongitude(this));
		params.put("id", goodsId);

		String url = Constants.formatUrl(Constants.ADDR_goods_info, params);

		// GET request with no body; every parameter travels in the URL.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.getBoolean("success")) {
						JSONObject data = jsonObject.getJSONObject("data");
						// Null fields fall back to 0 or "". For example, data
						// {"id":5,"goodsTitle":null} gives goodsId 5 and goodsTitle "".
						goodsId = data.isNull("id") ? 0 : data.getInt("id");
						goodsTitle = data.isNull("goodsTitle") ? "" : data.getString("goodsTitle");
						goodsPrice = data.isNull("goodsPrice") ? "" : data.getString("goodsPrice");
						exchangeWay = data.isNull("exchangeWay") ? 0 : data.getInt("exchangeWay");
						userDayMaxCount = data.isNull("userDayMaxCount") ? 0 : data.getInt("userDayMaxCount");
						userMaxCount = data.isNull("userMaxCount") ? 0 : data.getInt("userMaxCount");
						// model is created only on success and holds just the customer id used by
						// the home button.
						model = new GoodsInfo();
						model.setCustomerId(data.isNull("customerId") ? 0 : data.getInt("customerId"));
					} else {
						// getString throws JSONException when "message" is missing, so that case
						// ends in the catch toast.
						String message = jsonObject.getString("message");
						Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GoodsDetailActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(GoodsDetailActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});

		MyVolley.addRequest(jsonObjectRequest);
	}

	private void getFavorRecord() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("goodsId", goodsId);
		// The login check repeats onResume's check. When logged out, it returns before any request
		// is built.
		if (PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
			params.put("userId", PreferenceHelper.getUserId(GoodsDetailActivity.this));
		} else {
			return;
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(GoodsDetailActivity.this));

		String url = Constants.formatUrl(Constants.ADDR_user_favorRecord, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.getBoolean("success")) {
						JSONObject data = jsonObject.getJSONObject("data");
						// A null field counts as false.
						userLike = data.isNull("userLike") ? false : data.getBoolean("userLike");
						userFavorite = data.isNull("userFavorite") ? false : data.getBoolean("userFavorite");

						// 点赞过后不可再点赞.
						if (userLike) {
							// A liked item gets the liked icon and a disabled like button.
							likeImg.setImageResource(R.drawable.cyxq02_05);
							likeImg.setEnabled(false);
						}
						// 收藏过后可以 取消收藏
						if (userFavorite) {
							// Only the favoured state changes the icon here. When the user has not
							// favoured the item, the icon is left as it is.
							favorImg.setImageResource(R.drawable.cyxq02_03);
						}
					} else {
						String code = jsonObject.isNull("code") ? "" : jsonObject.getString("code");
						// On code 50013, the login-off flag is set and the login flag cleared.
						// Later resumes then skip the favour record, and favour or share clicks go
						// to LoginActivity.
						if ("50013".equals(code)) {
							PreferenceHelper.setLoginOff(GoodsDetailActivity.this, true);
							PreferenceHelper.setLogin(GoodsDetailActivity.this, false);
						}
						String message = jsonObject.getString("message");
						Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(GoodsDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(GoodsDetailActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});

		MyVolley.addRequest(jsonObjectRequest);
	}

	private void userLike() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("goodsId", goodsId);
		// Logged-in users send userType 1 with userId. Others send userType 2 with no userId, so a
		// like still goes out, carrying the deviceId.
		if (PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
			params.put("userId", PreferenceHelper.getUserId(GoodsDetailActivity.this));
			params.put("userType", 1);
		} else {
			params.put("userType", 2);
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(GoodsDetailActivity.this));

		String url = Constants.formatUrl(Constants.ADDR_user_like, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.getBoolean("success")) {
						// The like button is disabled only after the server reports success.
						likeImg.setImageResource(R.drawable.cyxq02_05);
						likeImg.setEnabled(false);
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GoodsDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(GoodsDetailActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});

		MyVolley.addRequest(jsonObjectRequest);
	}

	private void userFavor() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("goodsId", goodsId);
		// When logged out, the method opens LoginActivity and sends no request.
		if (!PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
			Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
			startActivity(intent);
			return;
		} else {
			params.put("userId", PreferenceHelper.getUserId(GoodsDetailActivity.this));
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(GoodsDetailActivity.this));
		// 收藏记录未取到时按未收藏处理
		params.put("favorType", Boolean.TRUE.equals(userFavorite) ? 2 : 1);

		String url = Constants.formatUrl(Constants.ADDR_user_favor, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.getBoolean("success")) {
						// Local state flips only after success; null counts as false, so it
						// becomes true.
						userFavorite = !Boolean.TRUE.equals(userFavorite);
						if (userFavorite) {
							favorImg.setImageResource(R.drawable.cyxq02_03);
						} else {
							favorImg.setImageResource(R.drawable.cyxq01_03);
						}
					} else {
						String code = jsonObject.isNull("code") ? "" : jsonObject.getString("code");
						if ("50013".equals(code)) {
							PreferenceHelper.setLoginOff(GoodsDetailActivity.this, true);
							PreferenceHelper.setLogin(GoodsDetailActivity.this, false);
						}
						String message = jsonObject.getString("message");
						Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GoodsDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(GoodsDetailActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});

		MyVolley.addRequest(jsonObjectRequest);

	}

	/**
	 * Reports a completed share on one channel to the server. The channel numbers are those listed
	 * above shareChannelIds.
	 */
	private void userShare(final int shareChannel) {
		// 同一个渠道, 只能分享一次，
		if (!shareChannelIds.contains(shareChannel)) {
			// 提前加, 不然多次点击提交
			shareChannelIds.add(shareChannel);
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("salesType", salesType);
			// cityFlag 0 sends -1 and cityFlag 1 sends the stored city. Any other flag sends no
			// cityId.
			if (PreferenceHelper.getCityFlag(GoodsDetailActivity.this) == 0) {
				params.put("cityId", -1);
			} else if (PreferenceHelper.getCityFlag(GoodsDetailActivity.this) == 1) {
				params.put("cityId", PreferenceHelper.getCityID(GoodsDetailActivity.this));
			}
			params.put("goodsId", goodsId);
			// The channel is added to the list before this login check.
			if (!PreferenceHelper.getLogin(GoodsDetailActivity.this)) {
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			} else {
				params.put("userId", PreferenceHelper.getUserId(GoodsDetailActivity.this));
			}
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(GoodsDetailActivity.this));
			params.put("shareChannel", shareChannel);

			String url = Constants.formatUrl(Constants.ADDR_user_share, params);

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					try {
						if (jsonObject.getBoolean("success")) {
							// On success, data is read as a comma-separated string of the channel
							// ids the server has recorded.
							Object data = jsonObject.get("data");
							// 有共享的全渠道
							if (data != null) {
								String[] shareChannelStr = ((String) data).split(",");
								// The server's list replaces the local list entirely. For example,
								// "1,22" leaves [1, 22].
								shareChannelIds = new ArrayList<Integer>();
								for (String channleStr : shareChannelStr) {
									try {
										if (!shareChannelIds.contains(channleStr)) {
											// Entries that do not parse as integers are skipped
											// silently by the empty catch.
											shareChannelIds.add(Integer.parseInt(channleStr));
										}
									} catch (Exception e) {
									}
								}
							}
							Toast.makeText(GoodsDetailActivity.this, "分享成功, 8888传币", Toast.LENGTH_SHORT).show();
						} else {
							// On a failure reply, the channel is taken off the list so the user
							// can share on it again.
							shareChannelIds.remove(Integer.valueOf(shareChannel));
							String code = jsonObject.isNull("code") ? "" : jsonObject.getString("code");
							if ("50013".equals(code)) {
								PreferenceHelper.setLoginOff(GoodsDetailActivity.this, true);
								PreferenceHelper.setLogin(GoodsDetailActivity.this, false);
							}
							String message = jsonObject.getString("message");
							Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A response that does not parse also releases the channel.
						shareChannelIds.remove(Integer.valueOf(shareChannel));
						Toast.makeText(GoodsDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(GoodsDetailActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			});

			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}

	/**
	 * Popup listing six share targets. free decides whether the tip shows and whether
	 * already-shared channels are blocked and greyed.
	 */
	public class CustomShareBoard extends PopupWindow implements OnClickListener {

		private boolean free = false;

		public CustomShareBoard(boolean free) {
			this.free = free;
			initView();
		}

		private void initView() {

			LayoutInflater inflater = LayoutInflater.from(GoodsDetailActivity.this);
			View rootView = inflater.inflate(R.layout.custom_board, null);
			// 微信好友/朋友圈
			rootView.findViewById(R.id.wechatLayout).setOnClickListener(this);
			rootView.findViewById(R.id.wxcircleLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qqLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qzoneLayout).setOnClickListener(this);
			rootView.findViewById(R.id.txLayout).setOnClickListener(this);
			rootView.findViewById(R.id.sinaLayout).setOnClickListener(this);

			// The tip layout is shown only when free is false.
			if (free) {
				rootView.findViewById(R.id.tipLayout).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.tipLayout).setVisibility(View.VISIBLE);
			}

			// 修改已分享的图片
			if (!free) {
				// When free is false, each channel already in shareChannelIds gets its off or grey
				// icon. Ids outside the six cases are ignored.
				for (int channelId : shareChannelIds) {
					switch (channelId) {
					case 1:
						((ImageView) rootView.findViewById(R.id.sinaImg)).setImageResource(R.drawable.umeng_socialize_sina_off);
						break;
					case 2:
						((ImageView) rootView.findViewById(R.id.txImg)).setImageResource(R.drawable.umeng_socialize_tx_off);
						break;
					case 6:
						((ImageView) rootView.findViewById(R.id.qzoneImg)).setImageResource(R.drawable.umeng_socialize_qzone_off);
						break;
					case 22:
						((ImageView) rootView.findViewById(R.id.wechatImg)).setImageResource(R.drawable.umeng_socialize_wechat_gray);
						break;
					case 23:
						((ImageView) rootView.findViewById(R.id.wxcircleImg)).setImageResource(R.drawable.umeng_socialize_wxcircle_gray);
						break;
					case 24:
						((ImageView) rootView.findViewById(R.id.qqImg)).setImageResource(R.drawable.umeng_socialize_qq_off);
						break;
					}
				}
			}

			setContentView(rootView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			// A non-null background drawable lets the focusable popup close when touched outside.
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.wechatLayout:
				// A target is blocked only when its channel id is recorded and free is false. The
				// ids match the ones that onComplete maps.
				if (shareChannelIds.contains(22) && !free) {
					Toast.makeText(GoodsDetailActivity.this, "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!", Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.WEIXIN);
				}
				break;
			case R.id.wxcircleLayout:
				if (shareChannelIds.contains(23) && !free) {
					Toast.makeText(GoodsDetailActivity.this, "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!", Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				break;
			case R.id.sinaLayout:
				if (shareChannelIds.contains(1) && !free) {
					Toast.makeText(GoodsDetailActivity.this, "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!", Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.SINA);
				}
				break;
			case R.id.qqLayout:
				if (shareChannelIds.contains(24) && !free) {
					Toast.makeText(GoodsDetailActivity.this, "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!", Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.QQ);
				}
				break;
			case R.id.qzoneLayout:
				if (shareChannelIds.contains(6) && !free) {
					Toast.makeText(GoodsDetailActivity.this, "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!", Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.QZONE);
				}
				break;
			case R.id.txLayout:
				if (shareChannelIds.contains(2) && !free) {
					Toast.makeText(GoodsDetailActivity.this, "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!", Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.TENCENT);
				}
				break;
			}
			// The popup closes after any click, whether a share started or the user was told the
			// channel was already used.
			dismiss();
		}

		private void performShare(SHARE_MEDIA platform) {

			// The listener is registered and also passed to postShare, so completion reaches
			// onComplete.
			mController.registerListener(listener);

			mController.postShare(GoodsDetailActivity.this, platform, listener);

		}

		private SnsPostListener listener = new SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only code 200 counts as success; any other code shows a toast with that code.
				if (eCode == 200) {
					if (free) {
						Toast.makeText(GoodsDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					} else {
						// Platforms outside the six cases leave shareChannel at 0, and userShare
						// then sends channel 0.
						int shareChannel = 0;
						switch (platform) {
						case WEIXIN:
							shareChannel = 22;
							break;
						case WEIXIN_CIRCLE:
							shareChannel = 23;
							break;
						case SINA:
							shareChannel = 1;
							break;
						case TENCENT:
							shareChannel = 2;
							break;
						case QZONE:
							shareChannel = 6;
							break;
						case QQ:
							shareChannel = 24;
							break;
						}
						userShare(shareChannel);
					}
				} else {
					Toast.makeText(GoodsDetailActivity.this, "分享失败 code=" + eCode, Toast.LENGTH_SHORT).show();
				}
			}

		};
	}

	public class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 内部网页不用打开系统浏览器
			// 打电话、发短信链接交给系统处理
			String tel = "tel:";
			// tel: and sms: links go to the system through ACTION_VIEW.
			if (url.startsWith(tel)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			String sms = "sms:";
			if (url.startsWith(sms)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Every other URL loads in this WebView, and true stops the default handling.
			view.loadUrl(url);
			return true;
		}

	}

	public class myWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 自定义全屏View
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.INVISIBLE);
			// When a custom view is already showing, the new one is declined at once through its
			// callback.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				video_fullView.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onHideCustomView() {// HideCustomView && view destroy
			// The method does nothing when no custom view is showing, so repeated calls are
			// harmless.
			if (xCustomView == null) {
				return;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			video_fullView.removeView(xCustomView);
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			// The page's callback is told only after the view is removed and the field cleared.
			// Then the WebView is shown again.
			xCustomViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
		}

	}

}
