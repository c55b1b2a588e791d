/*
 * The fragment shows the signed-in user's account figures from PreferenceHelper, refreshes them
 * from the server and sends taps on its rows to other activities. onCreateView inflates the
 * layout, and initViews binds every view and registers this fragment as click listener, so
 * onClick's switch on view ids is the single dispatch point. onResume and the pull-to-refresh both
 * call getUserInfo, whose Volley response writes every field into PreferenceHelper and then
 * redraws the text views from those stored values. The update badge compares the version code that
 * getUpdate stores with the installed one, and the clear row runs reflective storage freeing, the
 * Volley cache clear and DataCleanManager in turn.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.DataCleanManager;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is assigned in initViews, so all later methods assume onCreateView has already
 * run; the network callbacks also check getActivity because the fragment can detach before a
 * response arrives.
 */
public class SettingFragment extends UMFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; every findViewById lookup goes through it.
	 */
	private View settingPage;
	/**
	 * Shown together with the figures below when logged in, while loginBtn is hidden; the two are
	 * always toggled in opposite directions.
	 */
	private LinearLayout userLayout;
	private RelativeLayout toUserInfoLayout;
	private Button loginBtn;
	private TextView nameTxt;
	private TextView levelTxt;
	private TextView yestIncomeCreditsTxt;
	private TextView allIncomeCreditsTxt;
	private TextView balanceCreditsTxt;
	private TextView yestIncomeTxt;
	private TextView allIncomeTxt;
	private TextView balanceTxt;
	private TextView yestAddedFansTxt;
	private TextView directlyFansTxt;
	private TextView allFansTxt;
	private RelativeLayout phoneLayout;
	private RelativeLayout gameLayout;
	private RelativeLayout movieLayout;
	private RelativeLayout collectLayout;
	private RelativeLayout fansLayout;
	private RelativeLayout cashLayout;
	private RelativeLayout consumeOrderLayout;
	private RelativeLayout exchangeOrderLayout;
	private RelativeLayout helpLayout;
	private RelativeLayout myClientLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout clearLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout aboutLayout;
	/**
	 * Shown only when the stored last version code is greater than the installed version code; it
	 * gets no click listener of its own.
	 */
	private ImageView updateImg;
	private Button exitBtn;

	/**
	 * Every refresh path must end in onRefreshComplete, or the pull indicator keeps spinning.
	 */
	private PullToRefreshScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		settingPage = inflater.inflate(R.layout.fragment_setting, container,
				false);
		initViews();
		return settingPage;
	}

	@Override
	public void onResume() {
		if (PreferenceHelper.getLogin(getActivity())) {
			// The request is asynchronous, so the lines below first draw the values already
			// stored, and the response redraws them once it has saved fresh ones.
			getUserInfo();

			userLayout.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
			nameTxt.setText(PreferenceHelper.getUsername(getActivity()));
			levelTxt.setText(String.valueOf(PreferenceHelper
					.getLevel(getActivity())));
			yestIncomeCreditsTxt
					.setText(String.valueOf(PreferenceHelper
									.getYestIncomeCredits(getActivity())));
			allIncomeCreditsTxt.setText(String.valueOf(PreferenceHelper.getAllIncomeCredits(getActivity())));
			balanceCreditsTxt.setText(String.valueOf(PreferenceHelper.getCreditsRemain(getActivity())));
			yestIncomeTxt.setText(String.valueOf(PreferenceHelper.getYestIncome(getActivity())));
			allIncomeTxt.setText(String.valueOf(PreferenceHelper
					.getAllIncome(getActivity())));
			balanceTxt.setText(String.valueOf(PreferenceHelper
					.getBalance(getActivity())));
			yestAddedFansTxt.setText(String.valueOf(PreferenceHelper.getYestAddedFans(getActivity())));
			directlyFansTxt.setText(String.valueOf(PreferenceHelper.getDirectlyFans(getActivity())));
			allFansTxt.setText(String.valueOf(PreferenceHelper
					.getAllFans(getActivity())));

		} else {
			userLayout.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		}

		// Example: stored 12 and installed 10 shows the badge; stored 10 and installed 10 hides
		// it.
		int newCode = PreferenceHelper.getLastVersionCode(getActivity());
		int myCode = Utility.getVersionCode(getActivity());

		if (newCode > myCode) {
			updateImg.setVisibility(View.VISIBLE);
		} else {
			updateImg.setVisibility(View.GONE);
		}

		super.onResume();
	}

	private void initViews() {
		userLayout = (LinearLayout) settingPage.findViewById(R.id.userLayout);
		toUserInfoLayout = (RelativeLayout) settingPage
				.findViewById(R.id.toUserInfoLayout);
		// Tapping the user header opens SupplementActivity, the same target as the nameTxt case in
		// onClick.
		toUserInfoLayout.setOnClickListener(this);

		loginBtn = (Button) settingPage.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);

		nameTxt = (TextView) settingPage.findViewById(R.id.nameTxt);
		levelTxt = (TextView) settingPage.findViewById(R.id.levelTxt);
		yestIncomeCreditsTxt = (TextView) settingPage
				.findViewById(R.id.yestIncomeCreditsTxt);
		allIncomeCreditsTxt = (TextView) settingPage
				.findViewById(R.id.allIncomeCreditsTxt);
		balanceCreditsTxt = (TextView) settingPage
				.findViewById(R.id.balanceCreditsTxt);
		yestIncomeTxt = (TextView) settingPage.findViewById(R.id.yestIncomeTxt);
		allIncomeTxt = (TextView) settingPage.findViewById(R.id.allIncomeTxt);
		balanceTxt = (TextView) settingPage.findViewById(R.id.balanceTxt);
		yestAddedFansTxt = (TextView) settingPage
				.findViewById(R.id.yestAddedFansTxt);
		directlyFansTxt = (TextView) settingPage
				.findViewById(R.id.directlyFansTxt);
		allFansTxt = (TextView) settingPage.findViewById(R.id.allFansTxt);

		phoneLayout = (RelativeLayout) settingPage.findViewById(R.id.phoneLayout);
		gameLayout = (RelativeLayout) settingPage.findViewById(R.id.gameLayout);
		movieLayout = (RelativeLayout) settingPage.findViewById(R.id.movieLayout);
		phoneLayout.setOnClickListener(this);
		gameLayout.setOnClickListener(this);
		movieLayout.setOnClickListener(this);

		collectLayout = (RelativeLayout) settingPage
				.findViewById(R.id.collectLayout);
		fansLayout = (RelativeLayout) settingPage.findViewById(R.id.fansLayout);
		cashLayout = (RelativeLayout) settingPage.findViewById(R.id.cashLayout);
		consumeOrderLayout = (RelativeLayout) settingPage
				.findViewById(R.id.consumeOrderLayout);
		exchangeOrderLayout = (RelativeLayout) settingPage
				.findViewById(R.id.exchangeOrderLayout);
		helpLayout = (RelativeLayout) settingPage.findViewById(R.id.helpLayout);
		myClientLayout = (RelativeLayout) settingPage
				.findViewById(R.id.myClientLayout);
		feedbackLayout = (RelativeLayout) settingPage
				.findViewById(R.id.feedbackLayout);
		clearLayout = (RelativeLayout) settingPage.findViewById(R.id.clearLayout);
		updateLayout = (RelativeLayout) settingPage
				.findViewById(R.id.updateLayout);
		aboutLayout = (RelativeLayout) settingPage.findViewById(R.id.aboutLayout);

		collectLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		consumeOrderLayout.setOnClickListener(this);
		exchangeOrderLayout.setOnClickListener(this);
		myClientLayout.setOnClickListener(this);
		updateImg = (ImageView) settingPage.findViewById(R.id.updateImg);

		exitBtn = (Button) settingPage.findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(this);

		scrollView = (PullToRefreshScrollView) settingPage
				.findViewById(R.id.scrollView);
		// PULL_FROM_START means only pulling down from the top fires onRefresh.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// When logged out no request is sent, so onRefreshComplete has to be called here
				// directly; the logged-in path relies on getUserInfo, which calls it in the
				// offline, response and error branches.
				if (PreferenceHelper.getLogin(getActivity())) {
					userLayout.setVisibility(View.VISIBLE);
					loginBtn.setVisibility(View.GONE);

					getUserInfo();

				} else {
					userLayout.setVisibility(View.GONE);
					loginBtn.setVisibility(View.VISIBLE);
					scrollView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only views registered in initViews reach this switch; most cases just start the matching
		// activity with no extras.
		switch (v.getId()) {
			case R.id.nameTxt:
				Intent intent = new Intent(getActivity(), SupplementActivity.class);
				startActivity(intent);
				break;
			case R.id.phoneLayout:
				Intent phoneIntent = new Intent(getActivity(), ExchangeMobileActivity.class);
				startActivity(phoneIntent);
				break;
			case R.id.gameLayout:
				Intent gameIntent = new Intent(getActivity(), ExchangeGameActivity.class);
				startActivity(gameIntent);
				break;
			case R.id.movieLayout:
				Intent movieIntent = new Intent(getActivity(), MovieActivity.class);
				startActivity(movieIntent);
				break;
			case R.id.toUserInfoLayout:
				Intent suppIntent = new Intent(getActivity(), SupplementActivity.class);
				startActivity(suppIntent);
				break;
			case R.id.consumeOrderLayout:
				Intent orderIntent = new Intent(getActivity(), ConsumeOrderActivity.class);
				startActivity(orderIntent);
				break;
			case R.id.exchangeOrderLayout:
				Intent exOrderIntent = new Intent(getActivity(), ExchangeOrderActivity.class);
				startActivity(exOrderIntent);
				break;
			case R.id.myClientLayout:
				Intent clientIntent = new Intent(getActivity(), MyClientActivity.class);
				startActivity(clientIntent);
				break;
			case R.id.collectLayout:
				Intent favoIntent = new Intent(getActivity(), FavoritesActivity.class);
				startActivity(favoIntent);
				break;
			case R.id.fansLayout:
				Intent fansIntent = new Intent(getActivity(), InviteActivity.class);
				startActivity(fansIntent);
				break;
			case R.id.cashLayout:
				Intent cashIntent = new Intent(getActivity(), EncashActivity.class);
				startActivity(cashIntent);
				break;
			case R.id.helpLayout:
				Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
				startActivity(helpIntent);
				break;
			case R.id.feedbackLayout:
				Intent feedBackIntent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(feedBackIntent);
				break;

			case R.id.clearLayout:
				// Three independent cleanups run in order: reflective freeing of device storage,
				// the shared Volley cache, then the app's own data through DataCleanManager.
				CleanAllCache();
				MyVolley.clearCache();
				DataCleanManager.cleanApplicationData(getActivity());
                // The success toast is shown whatever happened, because CleanAllCache swallows its
                // exceptions and the other calls return nothing to check.
                Toast.makeText(getActivity(), "清理成功", Toast.LENGTH_SHORT).show();
				break;
			case R.id.updateLayout:
				getUpdate();
				break;
			case R.id.aboutLayout:
				Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.loginBtn:
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
				break;
			case R.id.exitBtn:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setMessage("确定要退出吗？").setTitle("退出")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A logged-out user leaves by finishing the host activity; a
								// logged-in user is logged out by clearing the flag, and
								// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
								// drops activities above an existing MainActivity instance in the
								// task.
								if (!PreferenceHelper.getLogin(getActivity())) {
									getActivity().finish();
								} else {
									PreferenceHelper.setLogin(getActivity(), false);
									Intent intent = new Intent(getActivity(), MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							}
						});
				// A null listener on the negative button just dismisses the dialog.
				builder.setNegativeButton("取消", null).show();
				break;

			default:
				break;
		}
	}

	/**
	 * 获取软件更新
	 */
	private void getUpdate() {
		// The indeterminate, cancelable progress dialog is dismissed by both the response and the
		// error callback.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
				"", "请稍后...", true, true);

		// TreeMap iterates in key order, so formatUrl receives the parameters sorted by name.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("type", "android");
		String url = Constants.formatUrl(Constants.ADDR_soft_version, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// The dialog is dismissed before the getActivity check so it never
						// outlives a detached fragment.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (getActivity() == null) {
							return;
						}

						try {
							// A response with success false falls through silently, with no toast
							// and no badge change.
							boolean success = response.getBoolean("success");
							if (success) {
								JSONObject data = response.getJSONObject("data");
								int newCode = data.getInt("versionCode");
								int myCode = Utility.getVersionCode(getActivity());

								// Example: server 15 and installed 14 stores 15 and shows the
								// update dialog; server 14 hides the badge and reports the app as
								// current.
								if (newCode > myCode) {

									PreferenceHelper.setLastVersionCode(getActivity(),
											newCode);

									// Optional fields fall back to an empty string or 0; with
									// noticeDialogType absent it is 0, so the dialog gets no
									// cancel button.
									String installFileUrl = data.isNull("installFileUrl") ? ""
											: data.getString("installFileUrl");
									String updateTitle = data.isNull("updateTitle") ? ""
											: data.getString("updateTitle");
									String updateMsg = data.isNull("updateMsg") ? ""
											: data.getString("updateMsg");
									int noticeDialogType = data
											.isNull("noticeDialogType") ? 0 : data
											.getInt("noticeDialogType");

									// A final copy is needed so the anonymous click listener can
									// capture the URL.
									final String downloadUrl = installFileUrl;
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getActivity())
											.setMessage(updateMsg)
											.setTitle(updateTitle)
											.setPositiveButton(
													"立即更新",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// With an empty URL the button only closes the
															// dialog and nothing is enqueued.
															if (downloadUrl.length() == 0) {
																return;
															}
															DownloadManager downloadManager = (DownloadManager) getActivity()
																	.getSystemService(
																			Context.DOWNLOAD_SERVICE);
															Uri uri = Uri
																	.parse(downloadUrl);
															DownloadManager.Request request = new DownloadManager.Request(
																	uri);

															// The download may use either mobile data or Wi-Fi.
															request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
																	| DownloadManager.Request.NETWORK_WIFI);

															long downloadId = downloadManager
																	.enqueue(request);

															// The id returned by enqueue is kept in preferences
															// so the queued download can be identified after
															// this dialog is gone.
															PreferenceHelper.setDownloadId(
																	getActivity(),
																	downloadId);
														}
													});

									// 2: 不是必须更新，可取消
									if (noticeDialogType == 2) {
										builder.setNegativeButton("取消", null);
									}
									// For any type other than 2 the dialog has only the update
									// button.
									builder.show();
								} else {
									updateImg.setVisibility(View.GONE);
									Toast.makeText(getActivity(),
											"当前版本是最新版本，无需更新!",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							// Also reached when success, data or versionCode is missing, since
							// those are read without null checks.
							Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// Offline, no request is sent; the refresh indicator is stopped and a toast is shown
		// instead.
		if (!NetUtil.isConnected(getActivity())) {
			scrollView.onRefreshComplete();
			Toast.makeText(getActivity(), "网络不可用，请检查网络连接！！~",
					Toast.LENGTH_SHORT).show();
		} else {
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("userId", PreferenceHelper.getUserId(getActivity()));
			params.put("device", "android");
			// Besides the user id, the request carries the device type and the value from
			// Utility.getIMEI.
			params.put("deviceId", Utility.getIMEI(getActivity()));
			String url = Constants.formatUrl(Constants.ADDR_USERINFO, params);

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Called first on both the response and the error path so every
							// finished request ends the pull indicator, even when the fragment has
							// detached.
							scrollView.onRefreshComplete();
							if (getActivity() == null) {
								return;
							}
							try {
								boolean success = response.getBoolean("success");
								if (success) {
									JSONObject data = response.getJSONObject("data");
									// id, name and phone are read without null checks; a missing
									// one throws JSONException, leaving any values written before
									// it stored and skipping every write after it.
									PreferenceHelper.setUserId(getActivity(),
											data.getInt("id"));
									PreferenceHelper.setUsername(getActivity(),
											data.getString("name"));
									PreferenceHelper.setMobile(getActivity(),
											data.getString("phone"));
									String qq = data.isNull("qq") ? "" : data
											.getString("qq");
									PreferenceHelper.setQQ(getActivity(), qq);
									String qqNickName = data.isNull("qqNickName") ? "" : data
											.getString("qqNickName");
									PreferenceHelper.setQQNickName(getActivity(),
											qqNickName);

									// Each nullable numeric field falls back to 0 when the server
									// sends null or omits it, so a partial payload still
									// overwrites the stored value with 0.
									int yestIncome = data.isNull("yestIncome") ? 0 : data
											.getInt("yestIncome");
									PreferenceHelper.setYestIncome(getActivity(),
											yestIncome);
									int freezeIncome = data.isNull("freezeIncome") ? 0 : data
											.getInt("freezeIncome");
									PreferenceHelper.setFreezeIncome(getActivity(),
											freezeIncome);
									int directlyIncome = data
											.isNull("directlyIncome") ? 0 : data
											.getInt("directlyIncome");
									PreferenceHelper.setDirectlyIncome(getActivity(),
											directlyIncome);
									int indirectlyIncome = data
											.isNull("indirectlyIncome") ? 0 : data
											.getInt("indirectlyIncome");
									PreferenceHelper.setIndirectlyIncome(getActivity(),
											indirectlyIncome);
									int allIncome = data.isNull("allIncome") ? 0 : data
											.getInt("allIncome");
									PreferenceHelper.setAllIncome(getActivity(),
											allIncome);
									// The balance is parsed as a double and narrowed to float for
									// storage, for example 12.5 stays 12.5f, while larger or finer
									// values can lose precision.
									double balance = data.isNull("balance") ? 0 : data
											.getDouble("balance");
									PreferenceHelper.setBalance(getActivity(),
											(float) balance);

									int yestIncomeCredits = data
											.isNull("yestIncomeCredits") ? 0 : data
											.getInt("yestIncomeCredits");
									PreferenceHelper.setYestIncomeCredits(getActivity(),
											yestIncomeCredits);
									int directlyIncomeCredits = data
											.isNull("directlyIncomeCredits") ? 0 : data
											.getInt("directlyIncomeCredits");
									PreferenceHelper.setDirectlyIncomeCredits(
											getActivity(), directlyIncomeCredits);
									int indirectlyIncomeCredits = data
											.isNull("indirectlyIncomeCredits") ? 0 : data
											.getInt("indirectlyIncomeCredits");
									PreferenceHelper.setIndirectlyIncomeCredits(
											getActivity(), indirectlyIncomeCredits);
									int allIncomeCredits = data
											.isNull("allIncomeCredits") ? 0 : data
											.getInt("allIncomeCredits");
									PreferenceHelper.setAllIncomeCredits(getActivity(),
											allIncomeCredits);

									int yestAddedFans = data
											.isNull("yestAddedFans") ? 0 : data
											.getInt("yestAddedFans");
									PreferenceHelper.setYestAddedFans(getActivity(),
											yestAddedFans);
									int directlyFans = data
											.isNull("directlyFans") ? 0 : data
											.getInt("directlyFans");
									PreferenceHelper.setDirectlyFans(getActivity(),
											directlyFans);
									int allFans = data.isNull("allFans") ? 0 : data
											.getInt("allFans");
									PreferenceHelper.setAllFans(getActivity(),
											allFans);

									int level = data.isNull("level") ? 0 : data
											.getInt("level");
									PreferenceHelper.setLevel(getActivity(), level);
									int creditsUsed = data.isNull("creditsUsed") ? 0
											: data.getInt("creditsUsed");
									PreferenceHelper.setCreditsUsed(getActivity(),
											creditsUsed);
									int creditsRemain = data
											.isNull("creditsRemain") ? 0 : data
											.getInt("creditsRemain");
									PreferenceHelper.setCreditsRemain(getActivity(),
											creditsRemain);
									int creditsFreeze = data
											.isNull("creditsFreeze") ? 0 : data
											.getInt("creditsFreeze");
									PreferenceHelper.setCreditsFreeze(getActivity(),
											creditsFreeze);
									// The stored total is remaining plus frozen credits, for
									// example 300 + 50 = 350; creditsUsed is not part of it.
									PreferenceHelper.setCreditsTotle(getActivity(),
											creditsRemain + creditsFreeze);

									int experience = data.isNull("experience") ? 0
											: data.getInt("experience");
									PreferenceHelper.setExperience(getActivity(),
											experience);

									// Only whether a birth value exists is kept: null when absent,
									// the string "true" when present.
									if (data.isNull("birth")) {
										PreferenceHelper.setAge(getActivity(), null);
									} else {
										PreferenceHelper.setAge(getActivity(), "true");
									}

									// The login flag is checked again because the user may have
									// logged out while the request was in flight; the redraw reads
									// back the values just stored.
									if (PreferenceHelper.getLogin(getActivity())) {
										userLayout.setVisibility(View.VISIBLE);
										loginBtn.setVisibility(View.GONE);
										String username = PreferenceHelper
												.getUsername(getActivity());
										nameTxt.setText(username);
										levelTxt.setText(String.valueOf(PreferenceHelper
														.getLevel(getActivity())));
										yestIncomeCreditsTxt.setText(String.valueOf(PreferenceHelper
														.getYestIncomeCredits(getActivity())));
										allIncomeCreditsTxt
												.setText(String.valueOf(PreferenceHelper
																.getAllIncomeCredits(getActivity())));
										balanceCreditsTxt
												.setText(String.valueOf(PreferenceHelper
																.getCreditsRemain(getActivity())));
										yestIncomeTxt.setText(String.valueOf(PreferenceHelper
														.getYestIncome(getActivity())));
										allIncomeTxt.setText(String.valueOf(PreferenceHelper
														.getAllIncome(getActivity())));
										balanceTxt.setText(String.valueOf(PreferenceHelper
														.getBalance(getActivity())));
										yestAddedFansTxt.setText(String.valueOf(PreferenceHelper
														.getYestAddedFans(getActivity())));
										directlyFansTxt.setText(String.valueOf(PreferenceHelper
														.getDirectlyFans(getActivity())));
										allFansTxt.setText(String.valueOf(PreferenceHelper
														.getAllFans(getActivity())));

									} else {
										userLayout.setVisibility(View.GONE);
										loginBtn.setVisibility(View.VISIBLE);
									}

									// The badge is recomputed here too, since getUpdate may have
									// stored a newer version code since the last check.
									int newCode = PreferenceHelper
											.getLastVersionCode(getActivity());
									int myCode = Utility.getVersionCode(getActivity());

									if (newCode > myCode) {
										updateImg.setVisibility(View.VISIBLE);
									} else {
										updateImg.setVisibility(View.GONE);
									}

								} else {
									// A missing code becomes an empty string, so the comparison is
									// false; only the code "50013" sets the login-off flag and
									// clears the login flag, and the views keep their current
									// visibility until the next onResume or refresh.
									String code = response.isNull("code") ? "":response.getString("code");
									if("50013".equals(code)){
										PreferenceHelper.setLoginOff(getActivity(), true);
										PreferenceHelper.setLogin(getActivity(), false);
									}
									// message is required here; if it is missing, the
									// JSONException handler shows the server-error toast instead.
									String message = response.getString("message");
									Toast.makeText(getActivity(),
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(),
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// As with the response path, the indicator is stopped before the
							// detach check.
							scrollView.onRefreshComplete();
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(),
									"网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});

			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * 清理缓存
	 */
	private void CleanAllCache() {

		// This call sits outside the try, so it runs before any reflective step.
		PackageManager pm = getActivity().getPackageManager();
		try {
			// The first public method named freeStorageAndNotify is called with Long.MAX_VALUE as
			// the size and an observer that only prints when it completes; the loop stops after
			// that single call.
			Method[] methods = pm.getClass().getMethods();
			for (Method m : methods) {
				if (m.getName().equals("freeStorageAndNotify")) {
					m.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName,
								boolean succeeded) throws RemoteException {
							System.out.println("已经全部清除垃圾");
						}
					});
					break;
				}
			}

			// A second call looks up the exact (long, IPackageDataObserver) signature; if it is
			// absent, getMethod throws NoSuchMethodException, which ends in the catch below.
			Class<?>[] types = new Class[] { long.class,
					IPackageDataObserver.class };
			Method method = pm.getClass().getMethod("freeStorageAndNotify",
					types);
			// The requested size is the data partition's total size minus one byte, for example
			// 32,768,000,000 − 1; it is boxed to Long and unboxed again by reflection for the long
			// parameter.
			Long freeSize = getEnvironmentSize() - 1L;
			Object[] args = new Object[] { freeSize,
					new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName,
								boolean succeeded) throws RemoteException {
							System.out.println("垃圾已经全部清除");
						}
					} };
			method.invoke(pm, args);

		} catch (Exception e) {
			// Any failure, including an exception thrown inside the invoked method and wrapped as
			// InvocationTargetException, is printed and swallowed, so the caller never sees it.
			e.printStackTrace();
		}
	}

	/** 获取数据分区总大小 */
	private static long getEnvironmentSize() {
		// Returns the total capacity of the data partition in bytes, not the free space.
		File dataDir = Environment.getDataDirectory();

		String path = dataDir.getPath();
		StatFs statFs = new StatFs(path);
		// blockSize is a long, so the product below is computed in long; for example 4096 ×
		// 8,000,000 = 32,768,000,000, which is more than an int can hold.
		long blockSize = statFs.getBlockSize();
		return statFs.getBlockCount() * blockSize;
	}

}
