/*
 * Shows one sales item's detail page and lets the user act on it: every resume fetches the detail
 * JSON, builds a Media model from it, loads the item's redirect page into a WebView and sets the
 * share content, while a second request reads whether the user already liked or favorited it. The
 * bottom buttons open popups for sharing, answering a question and typing an advertising slogan;
 * each submits a GET request and reports the reward in a toast. These paths share model, which
 * stays null until the first successful detail reply, the shareChannelIds list and the isAnswer
 * and isMemory flags, and all request callbacks update them. Fullscreen video is handled by
 * swapping the page's video view into video_fullView and locking landscape until it is hidden.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.entity.Media;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all ten header and bottom controls that initView registers,
 * dispatching on the view id.
 */
public class MediaDetailActivity extends UMActivity implements View.OnClickListener {
	private static final String AccountType_CB = "1";
	/**
	 * Compared against model.getAccountType().toString() in the reward toasts; a match changes the
	 * unit text from 传币 to 积分, and any other account type keeps 传币.
	 */
	private static final String AccountType_JF = "2";
	private WebView webView;
	private FrameLayout video_fullView;// 全屏时视频加载view
	/**
	 * Kept as a field so hideCustomView can call onHideCustomView directly when the back key
	 * leaves fullscreen.
	 */
	private myWebChromeClient xwebchromeclient;
	/**
	 * Non-null exactly while a fullscreen video view is attached to video_fullView; inCustomView
	 * and both chrome-client callbacks read it.
	 */
	private View xCustomView;
	/**
	 * Saved from onShowCustomView so onHideCustomView can tell the WebView that fullscreen has
	 * ended.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private ProgressDialog waitdialog = null;
	/**
	 * 媒体id
	 */
	private int salesId;
	/**
	 * Read from the intent with a default of 1; it is sent with every request and decides which
	 * order screen opens.
	 */
	private int salesType;
	/**
	 * 媒体对象
	 */
	private Media model;
	/**
	 * Null until a getFavorRecord reply arrives, then true or false; a null or missing field in
	 * that reply counts as false.
	 */
	private Boolean userLike;
	/**
	 * Same three states as userLike; userFavor refuses to send while it is still null, because it
	 * picks the favorType from it.
	 */
	private Boolean userFavorite;
	/**
	 * Channel ids that must not earn another paid share: filled from couldShare in each detail
	 * reply, appended by userShare before its request and replaced by the server's list on
	 * success. The paid share board grays and blocks the matching icons.
	 */
	private List<Integer> shareChannelIds = new ArrayList<Integer>();
	/**
	 * 返回按钮
	 */
	private ImageView backImg;
	/**
	 * 分享按钮
	 */
	private ImageView shareImg;
	/**
	 * 商家按钮
	 */
	private ImageView homeImg;
	/**
	 * 收藏按钮
	 */
	private ImageView favorImg;
	/**
	 * 点赞按钮
	 */
	private ImageView likeImg;
	/**
	 * 分享按钮
	 */
	private Button shareBtn;
	/**
	 * 电话按钮
	 */
	private Button telBtn;
	/**
	 * 预定按钮
	 */
	private Button orderBtn;
	/**
	 * 问答按钮
	 */
	private Button answerBtn;
	/**
	 * 广告记忆按钮
	 */
	private Button memoryBtn;
	/**
	 * Set to true when an answer request starts and left true after success, so further taps on
	 * the answer board only show the already-answered toast; cleared on a network error, an
	 * unparsable reply or the 50013 failure code.
	 */
	private Boolean isAnswer = false;
	/**
	 * Follows the same rules as isAnswer, for the slogan submission.
	 */
	private Boolean isMemory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_detail);
		initView();
		// Both extras default to 1 when the caller did not supply them.
		Intent intent = getIntent();
		salesType = intent.getIntExtra("salesType", 1);
		salesId = intent.getIntExtra("salesId", 1);
		// The share handlers are registered before any share board can be opened; mController is a
		// field initialized when the activity is constructed, so it exists here.
		configPlatforms();
		mController.getConfig().closeToast();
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
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		telBtn = (Button) findViewById(R.id.telBtn);
		telBtn.setOnClickListener(this);
		orderBtn = (Button) findViewById(R.id.orderBtn);
		orderBtn.setOnClickListener(this);
		answerBtn = (Button) findViewById(R.id.answerBtn);
		answerBtn.setOnClickListener(this);
		memoryBtn = (Button) findViewById(R.id.memoryBtn);
		memoryBtn.setOnClickListener(this);

		// The page loaded into this WebView comes from redirectUrl in the detail reply; JavaScript
		// and DOM storage are enabled for it below.
		webView = (WebView) findViewById(R.id.webView);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		WebSettings ws = webView.getSettings();
		webView.setBackgroundColor(0);// 设置背景色
		ws.setBuiltInZoomControls(true);// 启用内置缩放
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		// With multiple windows off, links that ask for a new window are opened in this same
		// WebView.
		ws.setSupportMultipleWindows(false);
		// One chrome client instance is kept for the life of the activity so the fullscreen state
		// it tracks survives between callbacks.
		xwebchromeclient = new myWebChromeClient();
		webView.setWebChromeClient(xwebchromeclient);
		webView.setWebViewClient(new myWebViewClient());
	}

	/**
	 * Used by onKeyDown so the back key leaves fullscreen video before it leaves the activity.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Portrait is requested here as well as inside the client, so the orientation is reset even
	 * when the client returns early because no fullscreen view is attached.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		// 小窗口模式限定竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Moves the page's fullscreen video into video_fullView, hiding the WebView meanwhile, and
	 * undoes that on hide.
	 */
	public class myWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// 全屏时横屏限定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			webView.setVisibility(View.INVISIBLE);
			// 如果一个视图已经存在，那么立刻终止
			if (xCustomView != null) {
				// A second fullscreen request while one is already shown is refused at once by
				// reporting its view as hidden, so only one custom view is ever attached.
				callback.onCustomViewHidden();
				return;
			}
			// The view and callback are stored only after the duplicate check, so xCustomView
			// always refers to the view inside video_fullView.
			video_fullView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_fullView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Without an attached view there is nothing to remove, so a stray call leaves
			// orientation and visibility alone.
			if (xCustomView == null)// 不是全屏播放状态
				return;
			// 恢复小窗口限定竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			// 移除全屏视图
			video_fullView.removeView(xCustomView);
			// Cleared before the callback so inCustomView reports false and the next
			// onShowCustomView is accepted.
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			// Notifies the WebView that its custom view is gone so the page can return to inline
			// playback.
			xCustomViewCallback.onCustomViewHidden();
			// 显示web视图
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends tel: and sms: links to the system and loads every other URL in this WebView; both
	 * branches return true, so the WebView never handles navigation on its own.
	 */
	public class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:") || url.startsWith("sms:")) {
				// ACTION_VIEW opens the dialer or messaging app with the number filled in, without
				// placing a call.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched on every resume, so coming back from the login or order screens
		// reloads the page, the model and the button states.
		getDetail();
		if (PreferenceHelper.getLogin(this)) {
			// The like and favorite state is only requested for a logged-in user; otherwise
			// userLike and userFavorite stay null.
			getFavorRecord();
		}
		webView.onResume();
		// pauseTimers in onPause stops JavaScript timers for every WebView in the process, so they
		// are resumed here on each return.
		webView.resumeTimers();
		// 小窗口模式限定竖屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 不是全屏模式，才限制
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView stops its media and scripts while the activity is hidden; onResume
		// reverses both calls.
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any fullscreen video view still attached when the activity is destroyed.
		video_fullView.removeAllViews();
		// The page is blanked and both clients are detached before destroy, so no more page
		// callbacks reach this activity. webView is null afterwards, so a detail reply that comes
		// later returns before loading the page.
		webView.loadUrl("about:blank");
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				// Back first leaves fullscreen video and consumes the key, so a second back press
				// is needed to close the page.
				hideCustomView();
				return true;
			}
			// The page is blanked before finishing so any audio or video it is playing stops.
			webView.loadUrl("about:blank");
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.shareImg:
			// true builds the free board: no reward tip, no grayed icons, no repeat check and no
			// reward request after sharing.
			CustomShareBoard shareBoard = new CustomShareBoard(true);
			shareBoard.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.homeImg:// 商家详情
			// model is null until a detail reply succeeds, so the buttons that need it do nothing
			// before then.
			if (model == null) {
				return;
			}
			Intent intent = new Intent(this, CustomerDetailActivity.class);
			intent.putExtra("id", model.getCustomerId());
			startActivity(intent);
			break;
		case R.id.favorImg:
			userFavor();
			break;
		case R.id.likeImg:
			userLike();
			break;
		case R.id.shareBtn:
			// The paid share needs a logged-in user; otherwise LoginActivity opens and the resume
			// afterwards refetches the detail.
			if (!PreferenceHelper.getLogin(this)) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				if (model == null) {
					return;
				}
				CustomShareBoard paidShareBoard = new CustomShareBoard(false);
				paidShareBoard.showAtLocation(this.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.telBtn:
			if (model == null) {
				return;
			}
			// ACTION_CALL dials directly and needs the call permission; a null customerPhone in
			// the reply was stored as an empty string, giving a bare tel: URI.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + model.getCustomerPhone()));
			// 启动
			startActivity(phoneIntent);
			break;
		case R.id.orderBtn:
			Intent orderIntent;
			// The order screen depends only on the intent's salesType, not on model: 1 (the
			// default) opens Order1Activity, while 2 or 3 opens Order2Activity.
			if (salesType < 2) {
				orderIntent = new Intent(this, Order1Activity.class);
			} else {
				orderIntent = new Intent(this, Order2Activity.class);
			}
			orderIntent.putExtra("mediaId", salesId);
			startActivity(orderIntent);
			break;
		case R.id.answerBtn:
			if (!PreferenceHelper.getLogin(this)) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				if (model == null) {
					return;
				}
				// The answer and memory boards read model while they are built, so the null check
				// above must stay before their construction.
				CustomAnswerBoard answerBoard = new CustomAnswerBoard();
				answerBoard.showAtLocation(this.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.memoryBtn:
			if (!PreferenceHelper.getLogin(this)) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				if (model == null) {
					return;
				}
				CustomMemoryBoard memoryBoard = new CustomMemoryBoard();
				memoryBoard.showAtLocation(this.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	private void getDetail() {
		// Without a connection only a toast is shown; the page, model and buttons keep whatever
		// the last successful reply set.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
		} else {
			// The last argument makes the dialog cancelable; both listeners dismiss it if it is
			// still showing.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					"请稍后...", true, true);
			// TreeMap keeps the keys sorted, so Constants.formatUrl receives the parameters in the
			// same order on every call.
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("salesType", salesType);
			params.put("salesId", salesId);
			params.put("cityId", PreferenceHelper.getCityID(this));
			// userId is only added for a logged-in user; the server then answers for an anonymous
			// device.
			if (PreferenceHelper.getLogin(this)) {
				params.put("userId", PreferenceHelper
						.getUserId(this));
			}
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(this));

			String url = Constants.formatUrl(Constants.ADDR_media_info, params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// webView is set to null in onDestroy, so a reply arriving after
							// destruction stops here, after the dialog has been dismissed.
							if (webView == null) {
								return;
							}
							try {
								boolean success = response
										.getBoolean("success");
								if (success) {
									// Each successful reply builds a new Media object and replaces
									// the previous one, so the boards always read the latest
									// values.
									model = new Media();
									JSONObject jsonObj = response
											.getJSONObject("data");
									// isNull is true for both a missing key and a JSON null, so
									// every absent field takes a default: 0 for numbers, an empty
									// string for text and 1 for salesType.
									model
											.setSharePrice(jsonObj
													.isNull("sharePrice") ? 0
													: jsonObj
															.getDouble("sharePrice"));
									model
											.setSalesType(jsonObj
													.isNull("salesType") ? 1
													: jsonObj
															.getInt("salesType"));
									model
											.setCustomerId(jsonObj
													.isNull("customerId") ? 0
													: jsonObj
															.getInt("customerId"));
									model
											.setShareImg(jsonObj
													.isNull("shareImg") ? ""
													: jsonObj
															.getString("shareImg"));
									model
											.setShareDesc(jsonObj
													.isNull("shareDesc") ? ""
													: jsonObj
															.getString("shareDesc"));
									model
											.setShareLink(jsonObj
													.isNull("shareLink") ? ""
													: jsonObj
															.getString("shareLink"));
									model
											.setShareTile(jsonObj
													.isNull("shareTitle") ? ""
													: jsonObj
															.getString("shareTitle"));
									model
											.setIsOnSale(jsonObj
													.isNull("isOnSale") ? 0
													: jsonObj
															.getInt("isOnSale"));
									model
											.setIsPhoneOnline((jsonObj
													.isNull("isPhoneOnline") ? 0
													: jsonObj
															.getInt("isPhoneOnline")));
									// A comma-separated list of channel ids, parsed into
									// shareChannelIds after the buttons are set up.
									model
											.setCouldShare((jsonObj
													.isNull("couldShare") ? ""
													: jsonObj
															.getString("couldShare")));
									model
											.setCustomerPhone((jsonObj
													.isNull("customerPhone") ? ""
													: jsonObj
															.getString("customerPhone")));
									// Base address of the page loaded below; the query string is
									// appended to it.
									model
											.setRedirectUrl((jsonObj
													.isNull("redirectUrl") ? ""
													: jsonObj
															.getString("redirectUrl")));
									model
											.setIsOnShare(jsonObj
													.isNull("isOnShare") ? 0
													: jsonObj
															.getInt("isOnShare"));
									model
											.setIsOnAnswer((jsonObj
													.isNull("isOnAnswer") ? 0
													: jsonObj
															.getInt("isOnAnswer")));
									model
											.setIsOnMemory((jsonObj
													.isNull("isOnMemory") ? 0
													: jsonObj
															.getInt("isOnMemory")));
									// Defaults to 0, which the reward toasts treat like any value
									// other than "2", showing 传币.
									model
											.setAccountType(jsonObj
													.isNull("accountType") ? 0
													: jsonObj
															.getInt("accountType"));
									model
											.setAnswerType(jsonObj
													.isNull("answerType") ? 0
													: jsonObj
															.getInt("answerType"));
									model
											.setAnswerTitle(jsonObj
													.isNull("answerTitle") ? ""
													: jsonObj
															.getString("answerTitle"));
									model
											.setAnswerA(jsonObj
													.isNull("answerA") ? ""
													: jsonObj
															.getString("answerA"));
									model
											.setAnswerB(jsonObj
													.isNull("answerB") ? ""
													: jsonObj
															.getString("answerB"));
									model
											.setAnswerC(jsonObj
													.isNull("answerC") ? ""
													: jsonObj
															.getString("answerC"));
									model
											.setAnswerD(jsonObj
													.isNull("answerD") ? ""
													: jsonObj
															.getString("answerD"));
									model
											.setAnswerPrice(jsonObj
													.isNull("answerPrice") ? 0
													: jsonObj
															.getDouble("answerPrice"));
									model
											.setMemoryPrice(jsonObj
													.isNull("memoryPrice") ? 0
													: jsonObj
															.getDouble("memoryPrice"));
									model
											.setReadPrice(jsonObj
													.isNull("readPrice") ? 0
													: jsonObj
															.getDouble("readPrice"));
									model
											.setMemoryRight(jsonObj
													.isNull("memoryRight") ? ""
													: jsonObj
															.getString("memoryRight"));

									// Share content is set from this reply so the boards share the
									// current title, text, image and link.
									setShareContent(model.getShareImg(), model
											.getShareLink(), model
											.getShareTile(), model
											.getShareDesc());
									int cityId = PreferenceHelper
											.getCityID(MediaDetailActivity.this);
									String device = "android";
									String deviceId = Utility
											.getIMEI(MediaDetailActivity.this);
									int userId = PreferenceHelper
											.getUserId(MediaDetailActivity.this);
									// Built by plain concatenation rather than formatUrl; for a
									// redirectUrl R, salesType 1, salesId 5 and cityId 3 the
									// result is
									// R?salesType=1&salesId=5&cityId=3&device=android&deviceId=<IMEI>&userId=<id>.
									// userId is always appended, even when logged out.
									String url = model.getRedirectUrl()
											+ "?salesType="
											+ salesType + "&salesId="
											+ salesId + "&cityId="
											+ cityId + "&device="
											+ device + "&deviceId="
											+ deviceId + "&userId="
											+ userId;
									webView.loadUrl(url);
									// 是否在售
									if (model.getIsOnSale() != 1) {
										orderBtn.setEnabled(false);
										orderBtn.setVisibility(View.GONE);
									}
									// 在线电话
									if (model.getIsPhoneOnline() != 1) {
										telBtn.setEnabled(false);
										telBtn.setVisibility(View.GONE);
									}
									// 在线问答
									if (model.getIsOnAnswer() != 1) {
										answerBtn.setEnabled(false);
										answerBtn.setVisibility(View.GONE);
									}
									// 品牌广告记忆
									if (model.getIsOnMemory() != 1) {
										memoryBtn.setEnabled(false);
										memoryBtn.setVisibility(View.GONE);
									}
									// 是否在线分享
									if (model.getIsOnShare() != 1) {
										shareBtn.setEnabled(false);
										shareBtn.setVisibility(View.GONE);
									}
									// 分享渠道id
									String[] strArr = model.getCouldShare()
											.split(",");
									for (String str : strArr) {
										try {
											shareChannelIds.add(Integer
													.parseInt(str));
										} catch (Exception ex) {
										}
									}
								} else {
									// On a server failure the server's message is shown and model
									// keeps its previous value, which is null on the first load.
									String message = response.getString("message");
									Toast.makeText(MediaDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MediaDetailActivity.this,
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures dismiss the dialog and show a toast; model is left
							// as it was.
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(MediaDetailActivity.this, "网络请求错误",
									Toast.LENGTH_SHORT).show();
						}
					});
			// Volley delivers both listeners on the main thread, so they can touch the views and
			// fields directly.
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * onResume calls this only for a logged-in user, and the same check is repeated inside, so
	 * nothing is sent when logged out.
	 */
	private void getFavorRecord() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("salesId", salesId);
		if (PreferenceHelper.getLogin(this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(this));

			String url = Constants.formatUrl(Constants.ADDR_user_favorRecord,
					params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean success = response
										.getBoolean("success");
								if (success) {
									JSONObject jsonObj = response
											.getJSONObject("data");
									userLike = jsonObj
											.isNull("userLike") ? false
											: jsonObj
													.getBoolean("userLike");
									userFavorite = jsonObj
											.isNull("userFavorite") ? false
											: jsonObj
													.getBoolean("userFavorite");
									// A liked item gets the liked icon and a disabled like button,
									// so the user cannot like it again.
									if (userLike) {// 点赞过则不能再点击
										likeImg
												.setImageResource(R.drawable.cyxq02_05);
										likeImg
												.setEnabled(false);
									}

									// Only the favorited icon is set here; when the reply says
									// false, the icon from the layout stays.
									if (userFavorite) {// 收藏过则显示已收藏图标
										favorImg
												.setImageResource(R.drawable.cyxq02_03);
									}
								} else {
									String code = response.isNull("code") ? "" : response.getString("code");
									// For the 50013 code both login preferences are changed, so
									// later taps that check the login flag send the user to
									// LoginActivity.
									if ("50013".equals(code)) {
										PreferenceHelper.setLoginOff(MediaDetailActivity.this, true);
										PreferenceHelper.setLogin(MediaDetailActivity.this, false);
									}
									
									String message = response
											.getString("message");
									Toast.makeText(MediaDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MediaDetailActivity.this,
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(MediaDetailActivity.this, "网络请求错误",
									Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * 点赞
	 */
	private void userLike() {
		// Liking does not require login: a logged-in user is sent with userId and userType 1,
		// anyone else with userType 2 and only the device id.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("salesId", salesId);
		if (PreferenceHelper.getLogin(this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
			params.put("userType", 1);
		} else {
			params.put("userType", 2);
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));

		String url = Constants.formatUrl(Constants.ADDR_user_like, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response
									.getBoolean("success");
							// No local like flag is kept; on success the button just takes the
							// liked icon and is disabled.
							if (success) {
								likeImg
										.setImageResource(R.drawable.cyxq02_05);
								likeImg
										.setEnabled(false);
							} else {
								String message = response
										.getString("message");
								Toast.makeText(MediaDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MediaDetailActivity.this, "服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MediaDetailActivity.this, "网络请求错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * 收藏/取消
	 */
	private void userFavor() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", salesType);
		params.put("salesId", salesId);
		// Favoriting requires login; without it only LoginActivity opens and no request is sent.
		if (!PreferenceHelper.getLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			params.put("userId",
					PreferenceHelper.getUserId(this));
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(this));
			// favorType 2 removes the favorite and 1 adds it. userFavorite is set only by
			// getFavorRecord's response, so a tap before that response arrives does nothing. The
			// local flag and icon flip only after the server confirms.
			if (userFavorite == null) {
				return;
			}
			params.put("favorType", (userFavorite ? 2 : 1));

			String url = Constants.formatUrl(Constants.ADDR_user_favor, params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean success = response
										.getBoolean("success");
								if (success) {
									// The flag and icon flip only here; for example, with
									// userFavorite false the request sends favorType 1 and a
									// success makes it true and shows the favorited icon.
									userFavorite = !userFavorite;
									if (userFavorite) {
										favorImg
												.setImageResource(R.drawable.cyxq02_03);
									} else {
										favorImg
												.setImageResource(R.drawable.cyxq01_03);
									}
								} else {
									// Same 50013 handling as getFavorRecord; the flag and icon
									// stay unchanged on any failure.
									String code = response.isNull("code") ? "" : response.getString("code");
									if ("50013".equals(code)) {
										PreferenceHelper.setLoginOff(MediaDetailActivity.this, true);
										PreferenceHelper.setLogin(MediaDetailActivity.this, false);
									}
									String message = response
											.getString("message");
									Toast.makeText(MediaDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MediaDetailActivity.this,
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(MediaDetailActivity.this, "网络请求错误",
									Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * 用户分享
	 * 
	 * @param shareChannel
	 *            微信、微信圈、QQ、QQ空间、新浪微博、腾讯微博
	 */
	private void userShare(final int shareChannel) {
		// Channel ids 1, 2, 6, 22, 23 and 24 are the only values that CustomShareBoard maps to
		// platforms. The id is added before the request is sent, so a second share completion for
		// the same channel is ignored while the first is in flight. On a server failure, an
		// unparsable response or a network error the id is removed again, so that channel can be
		// shared once more.
		if (!shareChannelIds.contains(shareChannel)) {
			shareChannelIds.add(shareChannel);
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("salesType", salesType);
			// A cityFlag of 0 sends cityId -1, 1 sends the stored city id, and any other value
			// leaves cityId out.
			if (PreferenceHelper.getCityFlag(this) == 0) {
				// 全国
				params.put("cityId", -1);
			} else if (PreferenceHelper.getCityFlag(this) == 1) {
				// 定位
				params.put("cityId", PreferenceHelper
						.getCityID(this));
			}
			params.put("salesId", salesId);
			if (!PreferenceHelper.getLogin(this)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				params.put("userId", PreferenceHelper
						.getUserId(this));
				params.put("device", "android");
				params.put("deviceId", Utility.getIMEI(this));
				// The channel id comes from the share listener's platform switch in
				// CustomShareBoard.
				params.put("shareChannel", shareChannel);
				

				String url = Constants.formatUrl(Constants.ADDR_user_share,
						params);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Method.GET, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									boolean success = response
											.getBoolean("success");
									if (success) {
										// When data is not a string, the local list stays as it
										// is, with the new id already added.
										Object data = response
												.get("data");
										if (data instanceof String) {
											String[] strArr = ((String) data)
													.split(",");
											// When data is a string, its comma-separated
											// channel list replaces the local one, so the grayed
											// icons on the next board follow the server. Pieces
											// that do not parse as integers are skipped.
											shareChannelIds = new ArrayList<Integer>();
											for (String str : strArr) {
												try {
													if (!shareChannelIds
															.contains(str)) {
														shareChannelIds
																.add(Integer
																		.parseInt(str));
													}
												} catch (Exception ex) {
												}
											}
										}
										String strAccountType = "传币";
										// The reward comes from the detail reply; for example, a
										// sharePrice of 0.5 with accountType 2 shows "分享成功,
										// +0.5积分".
										if (model.getAccountType().toString().equals(AccountType_JF)) {
											strAccountType = "积分";
										}
										Toast.makeText(
												MediaDetailActivity.this,
												"分享成功, +"
														+ model.getSharePrice()
														+ strAccountType, Toast.LENGTH_SHORT)
												.show();
									} else {
										// Integer.valueOf makes remove drop the matching value;
										// remove with a plain int such as 22 would treat it as a
										// list index instead.
										shareChannelIds.remove(Integer.valueOf(shareChannel));
										String code = response.isNull("code") ? "" : response.getString("code");
										if ("50013".equals(code)) {
											PreferenceHelper.setLoginOff(MediaDetailActivity.this, true);
											PreferenceHelper.setLogin(MediaDetailActivity.this, false);
										}
										String message = response
												.getString("message");
										Toast.makeText(
												MediaDetailActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									shareChannelIds.remove(Integer.valueOf(shareChannel));
									Toast.makeText(MediaDetailActivity.this,
											"服务器错误", Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								shareChannelIds.remove(Integer.valueOf(shareChannel));
								Toast.makeText(MediaDetailActivity.this,
										"网络请求错误", Toast.LENGTH_SHORT).show();
							}
						});
				MyVolley.addRequest(jsonObjectRequest);
			}
		}
	}

	/**
	 * 用户问答
	 * 
	 * @param answerABC
	 *            A、B、C、D
	 */
	private void userAnswer(final String answerABC) {
		// The flag is set before the login check and the request, so a second tap while an answer
		// is in flight is refused.
		if (!isAnswer) {
			isAnswer = true;// 正在答题
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("salesType", salesType);
			if (PreferenceHelper.getCityFlag(this) == 0) {
				// 全国
				params.put("cityId", -1);
			} else if (PreferenceHelper.getCityFlag(this) == 1) {
				// 定位
				params.put("cityId", PreferenceHelper
						.getCityID(this));
			}
			params.put("salesId", salesId);
			if (!PreferenceHelper.getLogin(this)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				params.put("userId", PreferenceHelper
						.getUserId(this));
				params.put("device", "android");
				params.put("deviceId", Utility.getIMEI(this));
				params.put("answerABC", answerABC);

				String url = Constants.formatUrl(Constants.ADDR_user_answer,
						params);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Method.GET, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									boolean success = response
											.getBoolean("success");
									// On failure the flag is cleared only for the 50013 code; for
									// any other failure the board keeps refusing until the
									// activity is recreated.
									if (!success) {
										String code = response.isNull("code") ? "" : response.getString("code");
										if ("50013".equals(code)) {
											PreferenceHelper.setLoginOff(MediaDetailActivity.this, true);
											PreferenceHelper.setLogin(MediaDetailActivity.this, false);
											isAnswer = false;//允许回答
										}
										String message = response
												.getString("message");
										Toast.makeText(
												MediaDetailActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
									} else {
										// The success toast uses answerPrice from the detail
										// reply, with the same unit choice as the share toast.
										String strAccountType = "传币";
										if (model.getAccountType().toString().equals(AccountType_JF)) {
											strAccountType = "积分";
										}
										Toast.makeText(
												MediaDetailActivity.this,
												"答题成功, +"
														+ model.getAnswerPrice()
														+ strAccountType, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									isAnswer = false;//允许回答
									Toast.makeText(MediaDetailActivity.this,
											"服务器错误", Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								isAnswer = false;//允许回答
								Toast.makeText(MediaDetailActivity.this,
										"网络请求错误", Toast.LENGTH_SHORT).show();
							}
						});
				MyVolley.addRequest(jsonObjectRequest);
			}
		}
	}

	/**
	 * 用户记忆广告词
	 * 
	 * @param memoryKeyWord
	 *            广告关键字
	 */
	private void userMemory(final String memoryKeyWord) {
		// Uses the same guard as userAnswer: the flag is set first, so repeat submissions are
		// refused while one is pending or after success.
		if (!isMemory) {
			isMemory = true;// 正在提交记忆
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("salesType", salesType);
			if (PreferenceHelper.getCityFlag(this) == 0) {
				// 全国
				params.put("cityId", -1);
			} else if (PreferenceHelper.getCityFlag(this) == 1) {
				// 定位
				params.put("cityId", PreferenceHelper
						.getCityID(this));
			}

			params.put("salesId", salesId);
			if (!PreferenceHelper.getLogin(this)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				params.put("userId", PreferenceHelper
						.getUserId(this));
				params.put("device", "android");
				params.put("deviceId", Utility.getIMEI(this));
				// The typed slogan is sent under the memorys key; the board has already rejected
				// blank input.
				params.put("memorys", memoryKeyWord);

				String url = Constants.formatUrl(Constants.ADDR_user_memory,
						params);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Method.GET, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									boolean success = response
											.getBoolean("success");
									// A failure other than the 50013 code leaves isMemory set, so
									// the board keeps refusing further submissions.
									if (!success) {
										String code = response.isNull("code") ? "" : response.getString("code");
										if ("50013".equals(code)) {
											PreferenceHelper.setLoginOff(MediaDetailActivity.this, true);
											PreferenceHelper.setLogin(MediaDetailActivity.this, false);
											isMemory = false;//允许再次记忆
										}
										String message = response
												.getString("message");
										Toast.makeText(
												MediaDetailActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
									} else {
										String strAccountType = "传币";
										if (model.getAccountType().toString().equals(AccountType_JF)) {
											strAccountType = "积分";
										}
										Toast.makeText(
												MediaDetailActivity.this,
												"记忆成功, +"
														+ model.getMemoryPrice()
														+ strAccountType, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									isMemory = false;//允许再次记忆
									Toast.makeText(MediaDetailActivity.this,
											"服务器错误", Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								isMemory = false;//允许再次记忆
								Toast.makeText(MediaDetailActivity.this,
										"网络请求错误", Toast.LENGTH_SHORT).show();
							}
						});
				MyVolley.addRequest(jsonObjectRequest);
			}
		}
	}

	// ---------------------------分享
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Registers the SSO handlers and platform handlers on the shared controller; onActivityResult
	 * later looks the SSO handlers up by request code.
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		// 添加微信、微信朋友圈平台
		addWXPlatform();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// The same id and secret are given to both handlers below; the second handler is marked as
		// the circle target with setToCircle.
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加QQ、QQ空间平台支持
	 */
	private void addQQQZonePlatform() {
		// The same id and key serve the QQ and QZone handlers.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * 填充分享内容
	 * 
	 * @param shareImg
	 *            分享图片
	 * @param shareLink
	 *            分享链接
	 * @param shareTitle
	 *            分享标题
	 * @param shareContent
	 *            分享内容
	 */
	private void setShareContent(String shareImg, String shareLink,
			String shareTitle, String shareContent) {
		// One UMImage built from the image URL is reused for every platform; the controller gets a
		// generic text and image plus one content object per platform, each with the same title,
		// text and target link.
		UMImage urlImage = new UMImage(this, shareImg);
		// 设置分享内容
		mController.setShareContent(shareContent);
		// 设置分享图片
		mController.setShareImage(urlImage);

		// 设置微信图文分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareMedia(urlImage);
		weixinContent.setTargetUrl(shareLink);
		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(shareLink);
		mController.setShareMedia(circleMedia);

		// 设置QZone分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(shareTitle);
		qzone.setShareContent(shareContent);
		qzone.setShareImage(urlImage);
		qzone.setTargetUrl(shareLink);
		mController.setShareMedia(qzone);
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setTargetUrl(shareLink);
		mController.setShareMedia(qqShareContent);

		// 设置TenxunWB分享内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		tencent.setShareContent(shareContent);
		tencent.setShareImage(urlImage);
		tencent.setTargetUrl(shareLink);
		mController.setShareMedia(tencent);

		// 设置SinaWB分享内容
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(shareTitle);
		sinaContent.setShareContent(shareContent);
		sinaContent.setShareImage(urlImage);
		sinaContent.setTargetUrl(shareLink);
		mController.setShareMedia(sinaContent);
	}

	/**
	 * Popup of six share targets. The header icon builds it free, so a successful share only shows
	 * a toast; the bottom button builds it paid, which grays channels already in shareChannelIds,
	 * blocks them, and calls userShare after a successful share.
	 */
	public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
		private boolean free = false;

		public CustomShareBoard(boolean free) {
			this.free = free;
			initView();
		}

		private void initView() {
			View rootView = LayoutInflater.from(MediaDetailActivity.this)
					.inflate(R.layout.custom_board, null);

			rootView.findViewById(R.id.wechatLayout).setOnClickListener(this);
			rootView.findViewById(R.id.wxcircleLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qqLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qzoneLayout).setOnClickListener(this);
			rootView.findViewById(R.id.txLayout).setOnClickListener(this);
			rootView.findViewById(R.id.sinaLayout).setOnClickListener(this);

			// The reward tip is shown only on the paid board.
			if (free) {// 免费分享
				rootView.findViewById(R.id.tipLayout).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.tipLayout)
						.setVisibility(View.VISIBLE);
			}

			// 提示图标置灰
			if (!free) {
				// Each known channel id grays its platform icon; ids without a case are ignored.
				for (int channelId : shareChannelIds) {
					switch (channelId) {
					case 1:
						((ImageView) rootView.findViewById(R.id.sinaImg))
								.setImageResource(R.drawable.umeng_socialize_sina_off);
						break;
					case 2:
						((ImageView) rootView.findViewById(R.id.txImg))
								.setImageResource(R.drawable.umeng_socialize_tx_off);
						break;
					case 6:
						((ImageView) rootView.findViewById(R.id.qzoneImg))
								.setImageResource(R.drawable.umeng_socialize_qzone_off);
						break;
					case 22:
						((ImageView) rootView.findViewById(R.id.wechatImg))
								.setImageResource(R.drawable.umeng_socialize_wechat_gray);
						break;
					case 23:
						((ImageView) rootView.findViewById(R.id.wxcircleImg))
								.setImageResource(R.drawable.umeng_socialize_wxcircle_gray);
						break;
					case 24:
						((ImageView) rootView.findViewById(R.id.qqImg))
								.setImageResource(R.drawable.umeng_socialize_qq_off);
						break;
					default:
						break;
					}
				}
			}

			// Full width and content height keep the board across the bottom; the background
			// drawable with focus lets a tap outside or the back key dismiss it.
			setContentView(rootView);
			// 不设置宽高，不能全屏显示
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wechatLayout:
				// A paid share to a channel already in the list shows a toast instead of sharing;
				// the free board never checks the list.
				if (shareChannelIds.contains(22)
						&& !free) {
					Toast
							.makeText(MediaDetailActivity.this,
									"亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!",
									Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.WEIXIN);
				}
				break;
			case R.id.wxcircleLayout:
				if (shareChannelIds.contains(23)
						&& !free) {
					Toast
							.makeText(MediaDetailActivity.this,
									"亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!",
									Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				break;
			case R.id.sinaLayout:
				if (shareChannelIds.contains(1)
						&& !free) {
					Toast
							.makeText(MediaDetailActivity.this,
									"亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!",
									Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.SINA);
				}
				break;
			case R.id.qqLayout:
				if (shareChannelIds.contains(24) && !free) {
					Toast
							.makeText(MediaDetailActivity.this,
									"亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!",
									Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.QQ);
				}
				break;
			case R.id.qzoneLayout:
				if (shareChannelIds.contains(6)
						&& !free) {
					Toast
							.makeText(MediaDetailActivity.this,
									"亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!",
									Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.QZONE);
				}
				break;
			case R.id.txLayout:
				if (shareChannelIds.contains(2) && !free) {
					Toast
							.makeText(MediaDetailActivity.this,
									"亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!",
									Toast.LENGTH_SHORT).show();
				} else {
					performShare(SHARE_MEDIA.TENCENT);
				}
				break;
			default:
				break;
			}
			// The board closes after every handled tap, whether the share started or was refused.
			dismiss();
		}

		/**
		 * The share result comes back to this board's listener, which reads this board's free flag
		 * to decide between a plain toast and a reward request.
		 */
		private void performShare(SHARE_MEDIA platform) {
			mController.registerListener(listener);
			mController.postShare(MediaDetailActivity.this, platform, listener);
		}

		private SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only code 200 counts as success; any other code is shown in the failure toast
				// and no reward request is sent.
				if (eCode == 200) {
					if (free) {
						Toast.makeText(MediaDetailActivity.this, "分享成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// 平台对应的分享渠道id
						int shareChannel = 0;
						switch (platform) {
						case SINA:
							shareChannel = 1;
							break;
						case TENCENT:
							shareChannel = 2;
							break;
						case WEIXIN:
							shareChannel = 22;
							break;
						case WEIXIN_CIRCLE:
							shareChannel = 23;
							break;
						case QQ:
							shareChannel = 24;
							break;
						case QZONE:
							shareChannel = 6;
							break;
						default:
							break;
						}
						userShare(shareChannel);
					}
				} else {
					Toast.makeText(MediaDetailActivity.this,
							"分享失败 code=" + eCode, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Popup that shows the detail's question and four options; a tap submits the chosen letter
	 * through userAnswer unless an answer is pending or done.
	 */
	public class CustomAnswerBoard extends PopupWindow implements View.OnClickListener {

		public CustomAnswerBoard() {
			initView();
		}

		private void initView() {
			View rootView = LayoutInflater.from(MediaDetailActivity.this)
					.inflate(R.layout.custom_board_answer, null);

			rootView.findViewById(R.id.answerALayout)
					.setOnClickListener(this);
			rootView.findViewById(R.id.answerBLayout)
					.setOnClickListener(this);
			rootView.findViewById(R.id.answerCLayout)
					.setOnClickListener(this);
			rootView.findViewById(R.id.answerDLayout)
					.setOnClickListener(this);

			TextView answerTitleTV = (TextView) rootView
					.findViewById(R.id.answerTitleTV);
			// The board reads model, which getDetail sets only after a successful response. The
			// answer button opens it only once model is set, and stays visible only if isOnAnswer
			// is 1.
			answerTitleTV.setText(model.getAnswerTitle());
			TextView answerATV = (TextView) rootView
					.findViewById(R.id.answerATV);
			// Each option gets its letter prefix; for example an answerA of "Red" is shown as
			// "A.Red".
			answerATV.setText("A." + model.getAnswerA());
			TextView answerBTV = (TextView) rootView
					.findViewById(R.id.answerBTV);
			answerBTV.setText("B." + model.getAnswerB());
			TextView answerCTV = (TextView) rootView
					.findViewById(R.id.answerCTV);
			answerCTV.setText("C." + model.getAnswerC());
			TextView answerDTV = (TextView) rootView
					.findViewById(R.id.answerDTV);
			answerDTV.setText("D." + model.getAnswerD());

			setContentView(rootView);
			// 不设置宽高，不能全屏显示
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.answerALayout:
				// 回答问题
				if (isAnswer) {
					Toast
							.makeText(MediaDetailActivity.this,
									"您已经回答过,请改天再来答题获收益吧,其他方式也可以获收益邀!",
									Toast.LENGTH_SHORT).show();
				} else {
					userAnswer("A");
				}
				break;
			case R.id.answerBLayout:
				// 回答问题
				if (isAnswer) {
					Toast
							.makeText(MediaDetailActivity.this,
									"您已经回答过,请改天再来答题获收益吧,其他方式也可以获收益邀!",
									Toast.LENGTH_SHORT).show();
				} else {
					userAnswer("B");
				}
				break;
			case R.id.answerCLayout:
				// 回答问题
				if (isAnswer) {
					Toast
							.makeText(MediaDetailActivity.this,
									"您已经回答过,请改天再来答题获收益吧,其他方式也可以获收益邀!",
									Toast.LENGTH_SHORT).show();
				} else {
					userAnswer("C");
				}
				break;
			case R.id.answerDLayout:
				// 回答问题
				if (isAnswer) {
					Toast
							.makeText(MediaDetailActivity.this,
									"您已经回答过,请改天再来答题获收益吧,其他方式也可以获收益邀!",
									Toast.LENGTH_SHORT).show();
				} else {
					userAnswer("D");
				}
				break;
			default:
				break;
			}
			dismiss();
		}

	}

	/**
	 * Held in a field so the memory board's click handler can read the text of the board built
	 * most recently.
	 */
	EditText memoryEdt;

	/**
	 * Popup that shows memoryRight from the detail and a text field for the slogan, submitted
	 * through userMemory.
	 */
	public class CustomMemoryBoard extends PopupWindow implements View.OnClickListener {

		public CustomMemoryBoard() {
			initView();
		}

		private void initView() {
			View rootView = LayoutInflater.from(MediaDetailActivity.this)
					.inflate(R.layout.custom_board_memory, null);

			rootView.findViewById(R.id.memorySubBtn).setOnClickListener(this);

			TextView memoryRightTV = (TextView) rootView
					.findViewById(R.id.memoryRightTV);
			memoryRightTV.setText(model.getMemoryRight());
			memoryEdt = (EditText) rootView.findViewById(R.id.memoryEdt);

			// The root view is made focusable in touch mode so the text field inside the popup can
			// take focus and keyboard input.
			rootView.setFocusable(true);
			rootView.setFocusableInTouchMode(true);

			setContentView(rootView);
			// 不设置宽高，不能全屏显示
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			// 需要输入法，并随软键盘调整大小
			setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.memorySubBtn:
				// 记忆广告
				String memoryKeyWord = memoryEdt.getText().toString();// 关键词
				// The pending or done check runs before the blank check, so a refused board still
				// closes.
				if (isMemory) {
					Toast
							.makeText(MediaDetailActivity.this,
									"您已经记忆过,请改天再来记忆获收益吧,其他方式也可以获收益邀!",
									Toast.LENGTH_SHORT).show();
				} else {
					if (StringUtil.isBlank(memoryKeyWord)) {
						Toast.makeText(MediaDetailActivity.this, "请输入商家广告语",
								Toast.LENGTH_SHORT).show();
						// Returning here skips dismiss, so the board stays open for the user to
						// type a slogan.
						return;
					} else {
						userMemory(memoryKeyWord);
					}
				}
				break;
			default:
				break;
			}
			dismiss();
		}

	}

	/**
	 * SSO授权结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK's login screens come back through this callback; the handler is found by
		// request code and is null for unrelated results, which are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);

		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}
}
