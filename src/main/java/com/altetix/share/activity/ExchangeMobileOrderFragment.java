/*
 * Lets the user top up a phone number: the number is typed or picked from contacts, a denomination
 * is chosen from a list the server sends, and the order is submitted as a Volley GET request. On
 * every resume the user profile is fetched again, cached field by field in PreferenceHelper, and
 * the balance is shown; a profile with no birth value instead opens the profile-completion dialog.
 * Picking a denomination sets the amount field, and commit refuses to send while it is still 0. A
 * successful order clears the phone field and fetches the profile again so the balance refreshes.
 * Every network callback returns early once the fragment has lost its activity.
 */
package com.altetix.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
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
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值
 */
public class ExchangeMobileOrderFragment extends UMFragment implements View.OnClickListener{
	
	/**
	 * Root view inflated in onCreateView; initView looks up every child inside it, so it must run
	 * after inflation.
	 */
	private View fragmentView;
	private EditText mobileEdt;
	private EditText amountEdt;
	private ImageView contactImg;
	private ImageView selectAmountImg;
	private Button commitBtn;
	private EditText discountEdt;
	private EditText balanceEdt;
	// 充值面额
	private int amount;
	//充值面额集合
	private List<JSONObject> priceList = new ArrayList<JSONObject>();
	/**
	 * Display names kept index-aligned with priceList; the dialog's selected index reads both
	 * lists.
	 */
	private List<String> priceNameList = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_exchange_mobile, container, false);
		initView();
		return fragmentView;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the balance refreshes after returning from the contact picker
		// or the profile-completion screen.
		getUserInfo();
		super.onResume();
	}

	private void initView() {
		mobileEdt = (EditText) fragmentView.findViewById(R.id.mobileEdt);
		amountEdt = (EditText) fragmentView.findViewById(R.id.amountEdt);
		discountEdt = (EditText) fragmentView.findViewById(R.id.discountEdt);
		balanceEdt = (EditText) fragmentView.findViewById(R.id.balanceEdt);
		contactImg = (ImageView) fragmentView.findViewById(R.id.contactImg);
		selectAmountImg = (ImageView) fragmentView.findViewById(R.id.selectAmountImg);
		contactImg.setOnClickListener(this);
		selectAmountImg.setOnClickListener(this);
		commitBtn = (Button) fragmentView.findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitBtn:
			commit();
			break;
		case R.id.contactImg:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			// Request code 1 is not checked in onActivityResult; only the result code is.
			startActivityForResult(intent, 1);
			break;
		case R.id.selectAmountImg:
			getPriceList();
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is treated as a contact pick and its data URI is queried as a contact row.
		if (resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				// The column holds "1" when the contact has numbers; it is mapped to "true" so
				// parseBoolean yields true, and any other value yields false.
				if (hasPhone.equalsIgnoreCase("1")) {
					hasPhone = "true";
				} else {
					hasPhone = "false";
				}
				if (Boolean.parseBoolean(hasPhone)) {
					Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					// Each number overwrites the field, so the last phone row wins; a contact with
					// two numbers ends up showing the second.
					while (phones.moveToNext()) {
						String phoneNumber = phones
								.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						mobileEdt.setText(phoneNumber);
					}
					phones.close();
				}
			}
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void getUserInfo(){
		// Offline: only a toast is shown and no request is queued.
		if (!NetUtil.isConnected(getActivity())) {
			Toast.makeText(getActivity(), "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
		} else {
			// TreeMap hands the parameters to formatUrl in sorted key order.
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("userId", PreferenceHelper.getUserId(getActivity()));
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(getActivity()));
			
			String url = Constants.formatUrl(Constants.ADDR_USERINFO,params);
			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					// The response can arrive after the fragment is detached; with no activity
					// there is nothing to update.
					if (getActivity() == null) { return; }
					try {
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							JSONObject data = jsonObject.getJSONObject("data");
							// A null birth field is treated as an incomplete profile: the dialog
							// is shown and nothing is cached.
							if(data.isNull("birth")){
								showDialog_Layout(getActivity());
							}else{
							PreferenceHelper.setUserId(getActivity(),data.getInt("id"));
							PreferenceHelper.setUsername(getActivity(),data.getString("name"));
							PreferenceHelper.setMobile(getActivity(), data.getString("phone"));
							String qq = data.isNull("qq")?"":data.getString("qq");
							PreferenceHelper.setQQ(getActivity(), qq);
							String qqNickName = data.isNull("qqNickName")?"":data.getString("qqNickName");
							PreferenceHelper.setQQNickName(getActivity(), qqNickName);
							// Optional numeric fields fall back to 0 when the server sends null.
							int yestIncome = data.isNull("yestIncome")?0:data.getInt("yestIncome");
							PreferenceHelper.setYestIncome(getActivity(), yestIncome);
							int freezeIncome = data.isNull("freezeIncome")?0:data.getInt("freezeIncome");
							PreferenceHelper.setFreezeIncome(getActivity(), freezeIncome);
							int directlyIncome = data.isNull("directlyIncome")?0:data.getInt("directlyIncome");
							PreferenceHelper.setDirectlyIncome(getActivity(), directlyIncome);
							int indirectlyIncome = data.isNull("indirectlyIncome")?0:data.getInt("indirectlyIncome");
							PreferenceHelper.setIndirectlyIncome(getActivity(), indirectlyIncome);
							int allIncome = data.isNull("allIncome")?0:data.getInt("allIncome");
							PreferenceHelper.setAllIncome(getActivity(), allIncome);
							double balance = data.isNull("balance")?0:data.getDouble("balance");
							// Stored as a float in preferences, while the field shows the full
							// double value.
							PreferenceHelper.setBalance(getActivity(), (float)balance);
							int yestAddedFans = data.isNull("yestAddedFans")?0:data.getInt("yestAddedFans");
							PreferenceHelper.setYestAddedFans(getActivity(), yestAddedFans);
							int directlyFans = data.isNull("directlyFans")?0:data.getInt("directlyFans");
							PreferenceHelper.setDirectlyFans(getActivity(), directlyFans);
							int allFans = data.isNull("allFans")?0:data.getInt("allFans");
							PreferenceHelper.setAllFans(getActivity(), allFans);
							int level = data.isNull("level")?0:data.getInt("level");
							PreferenceHelper.setLevel(getActivity(), level);
							int creditsUsed = data.isNull("creditsUsed")?0:data.getInt("creditsUsed");
							PreferenceHelper.setCreditsUsed(getActivity(), creditsUsed);
							int creditsRemain = data.isNull("creditsRemain")?0:data.getInt("creditsRemain");
							PreferenceHelper.setCreditsRemain(getActivity(), creditsRemain);
							int creditsFreeze = data.isNull("creditsFreeze")?0:data.getInt("creditsFreeze");
							PreferenceHelper.setCreditsFreeze(getActivity(), creditsFreeze);
							// The total is derived, not read: e.g. 120 remaining plus 30 frozen
							// stores 150.
							PreferenceHelper.setCreditsTotle(getActivity(), creditsRemain+creditsFreeze);
							int experience = data.isNull("experience")?0:data.getInt("experience");
							PreferenceHelper.setExperience(getActivity(), experience);
							balanceEdt.setText(balance + "(账户可用)");
							}
						} else {
							String code = jsonObject.isNull("code")?"":jsonObject.getString("code");
							// Code 50013 marks the session as logged out; the server message is
							// still shown afterwards.
							if ("50013".equals(code)) {
								PreferenceHelper.setLoginOff(getActivity(), true);
								PreferenceHelper.setLogin(getActivity(), false);
							} 
							// A missing message makes getString throw, which lands in the
							// server-error toast below.
							String message = jsonObject.getString("message");
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					if (getActivity() == null) { return; }
					Toast.makeText(getActivity(), "网络请求错误" , Toast.LENGTH_SHORT).show();
				}
			});
			// Queued on the shared MyVolley queue; Volley delivers the callbacks on the main
			// thread.
			MyVolley.addRequest(jsonObjectRequest);
		}
	}
	
	private void getPriceList() {
		// Indeterminate, user-cancelable dialog that both callbacks dismiss.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "查询", "正在查询，请稍后...", true, true);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// The price list needs no parameters, so an empty map is passed.
		String url = Constants.formatUrl(Constants.ADDR_mobilePriceList,params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (getActivity() == null) { return; }
				try {
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Both lists are cleared together so their indices stay aligned for the
						// new response.
						priceList.clear();
						priceNameList.clear();
						for(int i=0;i<data.length();i++){
							JSONObject priceItem = data.getJSONObject(i);
							priceList.add(priceItem);
							// A missing productFullName throws mid-loop; the lists stay partly
							// filled and the error toast is shown instead of the dialog.
							priceNameList.add(priceItem.getString("productFullName"));
						}
						new AlertDialog.Builder(getActivity()).setTitle("请选择充值面额")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setItems(priceNameList.toArray(new String[priceNameList.size()]), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// which indexes both lists: the name goes to the
											// amount field, salePrice to the discount field, and
											// amount is kept for commit.
											amountEdt.setText(priceNameList.get(which));
											try {
												discountEdt.setText(priceList.get(which).getString("salePrice"));
												amount = Integer.parseInt(priceList.get(which).getString("amount"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
										}
									}).setNegativeButton("取消", null).show();
					} else {
						Toast.makeText(getActivity(), "请求失败,请再次请求", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The dialog is dismissed before the attach check so it does not stay on screen.
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				if (getActivity() == null) { return; }
				Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});
		MyVolley.addRequest(jsonObjectRequest);
	}
	
	private void commit(){
		String account = mobileEdt.getText().toString().trim();
		// The phone number is validated first; only a valid number reaches the denomination check.
		if(!"".equals(account) && isMobileNO(account)){
			// amount stays 0 until a denomination is picked, so 0 means none has been chosen.
			if(amount == 0){
				Toast.makeText(getActivity(), "请选择充值面额", Toast.LENGTH_SHORT).show();
			} else{
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("userId", PreferenceHelper.getUserId(getActivity()));
				params.put("device","android");
				params.put("deviceId", Utility.getIMEI(getActivity()));
				params.put("exchangeType",2);
				params.put("amount", amount);
				params.put("account", account);
				
				// The dialog appears only after validation passes and the parameters are built.
				final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "提交", "请稍后...", true, true);
				
				String url = Constants.formatUrl(Constants.ADDR_EXCHANGE,params);
				
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (progressDialog.isShowing() && progressDialog != null) {
							progressDialog.dismiss();
						}
						if (getActivity() == null) { return; }
						try {
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								Toast.makeText(getActivity(), "订单提交成功", Toast.LENGTH_SHORT).show();
								// Only the phone field is cleared; the chosen denomination and
								// amount remain for the next order.
								mobileEdt.setText("");
								// Fetches the profile again so the balance field shows the
								// post-order value.
								getUserInfo();
							} else {
								String code = jsonObject.isNull("code")?"":jsonObject.getString("code");
								if("50013".equals(code)){
									PreferenceHelper.setLoginOff(getActivity(), true);
									PreferenceHelper.setLogin(getActivity(), false);
								}else if("50019".equals(code)){
									showDialog_Layout(getActivity());
									return;
								}
								String message = jsonObject.getString("message");
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (progressDialog.isShowing() && progressDialog != null) {
							progressDialog.dismiss();
						}
						if (getActivity() == null) { return; }
						Toast.makeText(getActivity(), "请求失败，网络请求错误" , Toast.LENGTH_SHORT).show();
					}
				});
				MyVolley.addRequest(jsonObjectRequest);
			}
		} else{
			Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits; matches() needs
		// the whole string, so "13812345678" passes and "12812345678" fails at the second digit.
		String telRegex = "[1][34578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap: confirm opens SupplementActivity,
	 * and cancel finishes the host activity.
	 */
	private void showDialog_Layout(Context context){
		LayoutInflater factory = LayoutInflater.from(getActivity());
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setCancelable(false);
		ad.setTitle("请完善传客资料后，再进行操作");
		ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(getActivity(),SupplementActivity.class);
				// Passes the target activity's class name as a string extra.
				intent.putExtra("class", "com.altetix.share.activity.ExchangeMobileActivity");
				startActivity(intent);
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				getActivity().finish();
			}
		});
		ad.show();
	}
}
