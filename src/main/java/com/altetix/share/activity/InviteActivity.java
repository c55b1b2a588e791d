/*
 * Shows an invitation screen whose share image, title, link, editable text and SMS text come from
 * a server request made on every resume. The user can share that content to social platforms
 * through a bottom popup, or send the SMS text through a messaging app. onCreate registers the
 * platform handlers once. If the user is not logged in, onCreate opens LoginActivity with this
 * class's name and finishes. The fields filled by getData stay null until the first successful
 * response, and onClick reads them. The popup's entries post through the shared mController, and
 * onActivityResult hands results back to the SSO handler registered on it.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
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

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private Button shareBtn, smsBtn;
	private EditText contentEdt;

	/**
	 * Set only by a successful getData response, where an absent or JSON-null key becomes an empty
	 * string; each later response overwrites all six.
	 */
	private String shareImg, shareTitle, shareDesc, shareLink, showContent,
			smsContent;

	/**
	 * A single service instance shared by every step: configPlatforms registers handlers on it,
	 * setShareContent stores per-platform content on it, and the popup and onActivityResult read
	 * from it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initView();
		configPlatforms();
		mController.getConfig().closeToast(); // 关闭Toast提示
		// This check runs after the view and handlers are set up. The "class" extra passes this
		// activity's full class name to the login screen, and finish() takes this screen off the
		// back stack.
		if (!PreferenceHelper.getLogin(InviteActivity.this)) {
			Intent intent = new Intent(InviteActivity.this, LoginActivity.class);
			intent.putExtra("class", "com.altetix.share.activity.InviteActivity");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// The content is fetched again on every resume, so coming back from another screen reloads
		// it and replaces any text typed into contentEdt with showContent.
		getData();
		super.onResume();
	}
	
	private void initView() {
		contentEdt = (EditText) findViewById(R.id.contentEdt);
		
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		smsBtn = (Button) findViewById(R.id.smsBtn);
		smsBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.shareBtn:
			// The shared text is what the edit box holds at tap time, so the user's edits are
			// included. Image, link and title come from the last response.
			String shareContent = contentEdt.getText().toString();
			setShareContent(shareImg, shareLink, shareTitle, shareContent);
			// A new popup is built on each tap and anchored to the bottom of the decor view with
			// zero offsets.
			CustomShareBoard shareBoard = new CustomShareBoard();
			shareBoard.showAtLocation(InviteActivity.this.getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.smsBtn:
			// The smsto: URI has no number, so the messaging app opens with no recipient. The body
			// is smsContent, which is null until a response has arrived.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", smsContent);
			startActivity(smsIntent);
			break;
		default:
			break;
		}
	}
	
	private void getData() {
		// With no connection the method shows a toast and returns before any request, so the
		// fields keep their earlier values.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// A TreeMap keeps the parameters sorted by key, so formatUrl receives them in the order
		// device, deviceId, userId.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("userId", PreferenceHelper.getUserId(InviteActivity.this));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(InviteActivity.this));
		String url = Constants
				.formatUrl(Constants.ADDR_user_inviteInfo, params);

		// The dialog is indeterminate and cancelable, and each of the two response listeners
		// dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(
				InviteActivity.this, "", "请稍后...", true, true);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							// getBoolean throws JSONException if "success" is missing or not a
							// boolean, and the catch below then shows the fixed error toast. A
							// failure reply without "message" also ends there.
							boolean isSuccess = json.getBoolean("success");
							if (isSuccess == true) {
								JSONObject data = json.getJSONObject("data");
								// isNull is true both for an absent key and for an explicit null,
								// so {"shareImg":null} and {} both give "".
								shareImg = data.isNull("shareImg") ? ""
										: data.getString("shareImg");
								shareTitle = data.isNull("shareTitle") ? ""
										: data.getString("shareTitle");
								shareDesc = data.isNull("shareDesc") ? ""
										: data.getString("shareDesc");
								shareLink = data.isNull("shareLink") ? ""
										: data.getString("shareLink");
								smsContent = data.isNull("smsContent") ? ""
										: data.getString("smsContent");
								showContent = data.isNull("showContent") ? ""
										: data.getString("showContent");
								// The server text replaces whatever is in the edit box.
								contentEdt.setText(showContent);
							} else {
								String message = json.getString("message");
								Toast.makeText(InviteActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// A parse error leaves every field as it was before this response. The
							// dialog has already been closed above.
							Toast.makeText(InviteActivity.this, "登录失败，服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (progressDialog.isShowing()
								&& progressDialog != null) {
							progressDialog.dismiss();
						}
						// Any Volley error, whether network or HTTP, shows this fixed toast and
						// leaves the fields unchanged.
						Toast.makeText(InviteActivity.this, "登录失败，网络请求错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The request is queued through MyVolley, and Volley runs the listeners later on the main
		// thread, after this method has returned.
		MyVolley.addRequest(jsonObjectRequest);
	}
	
	/**
	 * Only handlers registered here can be returned later by getSsoHandler in onActivityResult.
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		// 添加微信平台
		addWXPlatform();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(InviteActivity.this, appId,
				appSecret);
		// The two WeChat handlers share the same credentials. Only the second one is marked as the
		// circle target, so the friend and circle entries stay separate.
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(InviteActivity.this,
				appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加QQ、QZone平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				InviteActivity.this, appId, appKey);
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				InviteActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 设置各平台的分享内容
	 */
	private void setShareContent(String shareImg, String shareLink,
			String shareTitle, String shareContent) {
		// 分享图片
		UMImage urlImage = new UMImage(this, shareImg);
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置标题和分享文字
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		// 设置分享图片
		weixinContent.setShareMedia(urlImage);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(shareLink);
		// Each setShareMedia call stores content for its own platform type. The six objects built
		// here back the six popup entries, and all of them carry the same image, title, text and
		// link.
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(shareLink);
		mController.setShareMedia(circleMedia);

		// QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(shareTitle);
		qzone.setShareContent(shareContent);
		// The QQ, QZone, Tencent and Sina content types take the image through setShareImage,
		// while the two WeChat types take it through setShareMedia.
		qzone.setShareImage(urlImage);
		qzone.setTargetUrl(shareLink);
		mController.setShareMedia(qzone);

		// QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setTargetUrl(shareLink);
		mController.setShareMedia(qqShareContent);

		// 设置腾讯微博分享内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		tencent.setShareContent(shareContent);		
		tencent.setShareImage(urlImage);
		tencent.setTargetUrl(shareLink);
		mController.setShareMedia(tencent);

		// 设置新浪微博分享内容
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(shareTitle);
		sinaContent.setShareContent(shareContent);
		sinaContent.setShareImage(urlImage);
		sinaContent.setTargetUrl(shareLink);
		mController.setShareMedia(sinaContent);
	}
	/**
	 * @功能描述 : 弹出菜单
	 */
	public class CustomShareBoard extends PopupWindow implements
			View.OnClickListener {
		/**
		 * The popup is fully built in its constructor, so showAtLocation can be called as soon as
		 * it is created.
		 */
		public CustomShareBoard() {
			initView();
		}

		private void initView() {
			View rootView = LayoutInflater.from(InviteActivity.this).inflate(
					R.layout.custom_board, null);
			rootView.findViewById(R.id.wechatLayout).setOnClickListener(this);
			rootView.findViewById(R.id.wxcircleLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qqLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qzoneLayout).setOnClickListener(this);
			rootView.findViewById(R.id.txLayout).setOnClickListener(this);
			rootView.findViewById(R.id.sinaLayout).setOnClickListener(this);
			// The tip area in the shared layout is hidden, so only the platform entries show.
			rootView.findViewById(R.id.tipLayout).setVisibility(View.GONE);
			setContentView(rootView);
			// 设置宽度
			setWidth(LayoutParams.MATCH_PARENT);
			// 设置高度
			setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			setFocusable(true);
			// Setting a background drawable together with setFocusable(true) lets a PopupWindow be
			// dismissed by an outside touch or the back key.
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			// Each layout id maps to one SHARE_MEDIA constant. The popup is dismissed after any
			// click, including an id that matches no case.
			int id = v.getId();
			switch (id) {
			case R.id.wechatLayout:
				performShare(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.wxcircleLayout:
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.sinaLayout:
				performShare(SHARE_MEDIA.SINA);
				break;
			case R.id.qqLayout:
				performShare(SHARE_MEDIA.QQ);
				break;
			case R.id.qzoneLayout:
				performShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.txLayout:
				performShare(SHARE_MEDIA.TENCENT);
				break;
			default:
				break;
			}
			dismiss();
		}

		/**
		 * @param platform
		 * @功能描述 : 分享操作
		 */
		private void performShare(SHARE_MEDIA platform) {
			// postShare sends the content that setShareContent last stored for this platform.
			// onStart does nothing.
			mController.postShare(InviteActivity.this, platform,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							// Only code 200 shows a toast. Every other code returns without any
							// message to the user.
							if (eCode == 200) {
								Toast.makeText(InviteActivity.this, "分享成功", Toast.LENGTH_SHORT)
								.show();
							}
						}
					});
		}
	}
	/**根据不同的requestCode, 获取不同的ssoHandler
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call runs first. The request code then selects a handler registered in
		// configPlatforms; if none matches, getSsoHandler returns null and nothing more is done.
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}

}
