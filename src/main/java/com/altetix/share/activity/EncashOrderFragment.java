/*
 * Runs a cash-withdrawal form. Each time the screen resumes, it loads the user's profile from the
 * server, caches it in PreferenceHelper and shows the available balance. The amount field shows a
 * live coin cost based on spendRate. Tapping the bank icon fetches a bank map and lets the user
 * pick one, which stores the chosen key in bankId. The commit button checks the fields, sends the
 * order as GET query parameters, then clears the inputs and reloads the profile on success. Every
 * Volley callback checks for a detached fragment first, and an incomplete profile opens a blocking
 * dialog that leads to SupplementActivity.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick, switching on the view id, handles both the bank icon and the commit button.
 */
public class EncashOrderFragment extends UMFragment implements View.OnClickListener{
	private View fragmentView;
	private EditText amountEdt, realAmountEdt,balanceEdt, accountEdt, accountNameEdt,bankEdt;
	private ImageView selectBankImg;
	private Button commitBtn;
	/**
	 * Stays null until the user picks a bank in the dialog. commit refuses to send while it is
	 * null or empty.
	 */
	private String bankId;
	/**
	 * bankIdList and bankNameList are filled together from the same JSON key in each step, so
	 * index i in one always matches index i in the other.
	 */
	private List<String> bankIdList = new ArrayList<String>();
	private List<String> bankNameList = new ArrayList<String>();
	/**
	 * Used only for the cost label. commit sends the amount text as typed, not this product.
	 */
	private double realAmount = 0;
	//消耗传币率
	private double spendRate = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_encash, container,
				false);
		// Must run after fragmentView is inflated, because every view lookup goes through it.
		initView();
		return fragmentView;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the balance and cached profile refresh whenever the user
		// returns to this screen, for example from SupplementActivity.
		getUserInfo();
		super.onResume();
	}
	
	private void initView() {
		bankEdt = (EditText) fragmentView.findViewById(R.id.bankEdt);
		accountNameEdt = (EditText) fragmentView
				.findViewById(R.id.accountNameEdt);
		accountEdt = (EditText) fragmentView.findViewById(R.id.accountEdt);
		realAmountEdt = (EditText) fragmentView.findViewById(R.id.realAmountEdt);
		amountEdt = (EditText) fragmentView.findViewById(R.id.amountEdt);
		amountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or unparseable text such as "" or "." makes parseDouble throw, and the
				// swallowed exception leaves amount at 0.
				double amount = 0;
				try{
				 amount = Double.parseDouble(s.toString());
				}catch(Exception e){
				}
				// Example: typing "2.5" gives 2.5 × 1000 = 2500.0, so the label reads 消耗2500.0传币.
				realAmount = amount * spendRate;
				realAmountEdt.setText("消耗"+realAmount+"传币");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		balanceEdt =(EditText) fragmentView.findViewById(R.id.balanceEdt);
		selectBankImg = (ImageView) fragmentView
				.findViewById(R.id.selectBankImg);
		commitBtn = (Button) fragmentView.findViewById(R.id.commitBtn);
		selectBankImg.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectBankImg:
			getBankList();
			break;
		case R.id.commitBtn:
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户信息列表
	 */
	private void getUserInfo() {
		// When offline, only a toast is shown and no request is made, so the balance field keeps
		// whatever text it had.
		if (!NetUtil.isConnected(getActivity())) {
			Toast.makeText(getActivity(), "网络不可用，请检查网络连接！！~",
					Toast.LENGTH_SHORT).show();
		} else {
			// The TreeMap keeps parameters in key order before Constants.formatUrl turns them into
			// the request URL.
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("userId", PreferenceHelper.getUserId(getActivity()));
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(getActivity()));
			String url = Constants.formatUrl(Constants.ADDR_USERINFO, params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The response can arrive after the fragment is detached. Without this
							// check, the PreferenceHelper and Toast calls would receive a null
							// context.
							if (getActivity() == null) { return; }
							try {
								boolean success = response.getBoolean("success");
								if (success) {
									JSONObject data = response
											.getJSONObject("data");
									PreferenceHelper.setUserId(getActivity(),
											data.getInt("id"));
									PreferenceHelper.setUsername(getActivity(),
											data.getString("name"));
									PreferenceHelper.setMobile(getActivity(),
											data.getString("phone"));
									// A null birth counts as an incomplete profile. The id, name
									// and phone above are already saved, but no other field is
									// cached and the balance text is not updated.
									if (data.isNull("birth")) {
										showDialog_Layout(getActivity());
									} else {
										PreferenceHelper
												.setQQ(getActivity(),
														data.isNull("qq") ? ""
																: data.getString("qq"));
										PreferenceHelper
												.setQQNickName(
														getActivity(),
														data.isNull("qqNickName") ? ""
																: data.getString("qqNickName"));
										PreferenceHelper
												.setYestIncome(
														getActivity(),
														data.isNull("yestIncome") ? 0
																: data.getInt("yestIncome"));
										PreferenceHelper
												.setFreezeIncome(
														getActivity(),
														data.isNull("freezeIncome") ? 0
																: data.getInt("freezeIncome"));
										PreferenceHelper
												.setDirectlyIncome(
														getActivity(),
														data.isNull("directlyIncome") ? 0
																: data.getInt("directlyIncome"));
										PreferenceHelper
												.setIndirectlyIncome(
														getActivity(),
														data.isNull("indirectlyIncome") ? 0
																: data.getInt("indirectlyIncome"));
										PreferenceHelper
												.setAllIncome(
														getActivity(),
														data.isNull("allIncome") ? 0
																: data.getInt("allIncome"));
										// Read as a double for the display below, but stored as a
										// float.
										double balance = data.isNull("balance") ? 0
												: data.getDouble("balance");
										PreferenceHelper.setBalance(
												getActivity(), (float) balance);
										PreferenceHelper
												.setYestAddedFans(
														getActivity(),
														data.isNull("yestAddedFans") ? 0
																: data.getInt("yestAddedFans"));
										PreferenceHelper
												.setDirectlyFans(
														getActivity(),
														data.isNull("directlyFans") ? 0
																: data.getInt("directlyFans"));
										PreferenceHelper
												.setAllFans(
														getActivity(),
														data.isNull("allFans") ? 0
																: data.getInt("allFans"));
										PreferenceHelper
												.setLevel(getActivity(),
														data.isNull("level") ? 0
																: data.getInt("level"));
										PreferenceHelper.setCreditsUsed(getActivity(),data.isNull("creditsUsed")?0:data.getInt("creditsUsed"));
										int creditsRemain = data.isNull("creditsRemain")?0:data.getInt("creditsRemain");
										PreferenceHelper.setCreditsRemain(getActivity(),creditsRemain); 
										int creditsFreeze = data.isNull("creditsFreeze")?0:data.getInt("creditsFreeze");
										PreferenceHelper.setCreditsFreeze(getActivity(),creditsFreeze);
										// The stored total is remaining plus frozen credits, e.g.
										// 300 + 50 = 350.
										PreferenceHelper.setCreditsTotle(getActivity(), creditsRemain+creditsFreeze);
										PreferenceHelper.setExperience(getActivity(),data.isNull("experience")?0:data.getInt("experience"));
										// Shows the double as Java prints it, e.g. 12.5 gives
										// "12.5传币(账户可用)".
										balanceEdt.setText(balance+"传币(账户可用)");
									}
								} else {
									// With code 50013, the stored login state is switched to
									// logged off before the server's message is shown. Any other
									// code only shows the message.
									String code = response.isNull("code") ? ""
											: response.getString("code");
									if ("50013".equals(code)) {
										PreferenceHelper.setLoginOff(
												getActivity(), true);
										PreferenceHelper.setLogin(
												getActivity(), false);
									}
									String message = response
											.getString("message");
									Toast.makeText(getActivity(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Reached when any required key is missing or has the wrong type,
								// including a missing "message" on failure.
								Toast.makeText(getActivity(),
										"登录失败，服务器错误", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (getActivity() == null) { return; }
							Toast.makeText(getActivity(), "登录失败，网络请求错误",
									Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	private void getBankList() {
		// The dialog is cancelable by the user. Both callbacks dismiss it only if it is still
		// showing.
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), "查询", "正在查询，请稍后...", true, true);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// The bank list request sends no parameters.
		String url = Constants.formatUrl(Constants.ADDR_bankList, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (progressDialog != null&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (getActivity() == null) { return; }
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONObject data = response.getJSONObject("data");
								// Clearing first means repeated taps replace the lists instead of
								// adding duplicates.
								bankIdList.clear();
								bankNameList.clear();
								@SuppressWarnings("unchecked")
								Iterator<String> it=data.keys();
								while(it.hasNext()){
									String key = it.next();
									bankIdList.add(key);
									bankNameList.add(data.getString(key));
								};
								new AlertDialog.Builder(getActivity())
										.setTitle("选择银行")
										.setIcon(android.R.drawable.ic_dialog_info)
										.setItems(
												bankNameList
														.toArray(new String[bankNameList
																.size()]),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// which indexes the array built from bankNameList
														// when the dialog was created, so the same index
														// gives the matching id in bankIdList.
														bankEdt.setText(bankNameList.get(which));
														bankId = bankIdList.get(which);
													}
												})
										.setNegativeButton("取消", null).show();
							} else {
								Toast.makeText(getActivity(),
										"请求失败,请再次请求", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(),
									"请求失败，服务器错误", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(progressDialog.isShowing()&&progressDialog!=null){
							progressDialog.dismiss();
						}
						if (getActivity() == null) { return; }
						Toast.makeText(getActivity(), "请求失败，网络请求错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * 提交订单
	 */
	private void commit() {
		// Checks run in a fixed order: bank, account name, account, amount. The first failure
		// shows a toast and returns before any dialog or request.
		if(bankId == null||"".equals(bankId)){
			Toast.makeText(getActivity(), "请选择银行", Toast.LENGTH_SHORT).show();
			return;
		}
		String accountName = accountNameEdt.getText().toString();
		if("".equals(accountName.trim())){
			Toast.makeText(getActivity(), "请输入银行账号姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		final String account = accountEdt.getText().toString();
		if("".equals(account.trim())){
			Toast.makeText(getActivity(), "请输入银行账号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The amount is only checked for being non-blank. It is never parsed here and goes to the
		// server as typed.
		String amount = amountEdt.getText().toString();
		if("".equals(amount.trim())){
			Toast.makeText(getActivity(), "请输入体现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("userId", PreferenceHelper.getUserId(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		params.put("accountName", accountName);
		params.put("amount", amount);
		params.put("bank", bankId);
		params.put("account", account);
		// Shown only after all checks pass, so a failed check never leaves a progress dialog open.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
				"提交", "请稍后...", true, true);
		// Every field, including account and account name, is sent as a query parameter in this
		// GET URL.
		String url = Constants.formatUrl(Constants.ADDR_encash, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(progressDialog.isShowing()&& progressDialog!=null){
							progressDialog.dismiss();
						}
						if (getActivity() == null) { return; }
						try {
							boolean success = response.getBoolean("success");
							// On success the inputs are cleared. Clearing amountEdt fires the text
							// watcher, which resets the label to 消耗0.0传币. The chosen bank and
							// bankId are kept, and getUserInfo reloads the balance.
							if (success) {
								Toast.makeText(getActivity(), "订单提交成功", Toast.LENGTH_SHORT).show();
								accountEdt.setText("");
								accountNameEdt.setText("");
								amountEdt.setText("");
								getUserInfo();
							} else {
								String code = response.isNull("code") ? "": response.getString("code");
								if ("50013".equals(code)) {
									PreferenceHelper.setLoginOff(getActivity(), true);
									PreferenceHelper.setLogin(getActivity(), false);
								}else if("50020".equals(code)){
									showDialog_Layout(getActivity());
									return;
								}
								String message = response.getString("message");
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(progressDialog.isShowing()&& progressDialog!=null){
							progressDialog.dismiss();
						}
						if (getActivity() == null) { return; }
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap, so the user must choose. Confirm
	 * starts SupplementActivity with a "class" extra naming EncashActivity. Cancel finishes the
	 * whole host activity, not just the dialog.
	 */
	private void showDialog_Layout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("请完善传客资料后，再进行操作");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent it =new Intent(getActivity(), SupplementActivity.class);
				it.putExtra("class", "com.altetix.share.activity.EncashActivity");
				startActivity(it);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Closing the host activity sends the user away from the withdrawal screen
				// entirely.
				getActivity().finish();
			}
		});
		builder.show();
	}
}
