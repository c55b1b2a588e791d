/*
 * Collects registration details, can fill the inviter number from a picked contact, requests an
 * SMS verification code and posts the registration. Clicks go through onClick to the contact
 * picker, getIdentifyCode or register. Both network calls are queued with MyVolley, and each
 * response listener dismisses its own progress dialog. A successful code request starts a
 * countdown runnable on the shared handler that disables the code button for 60 one-second ticks;
 * onDestroy removes it. A successful registration stores the account through PreferenceHelper and
 * opens SupplementActivity.
 */
package com.altetix.share.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private EditText usernameEdt, pwdEdt, repwdEdt, mobileEdt, identifyEdt,
			inviterMobileEdt;
	private ImageView contactImg;
	private Button identifyBtn;
	private CheckBox agreementCheckBox;
	private TextView agreementTxt;

	private Button regBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	/**
	 * Looks up every view from activity_register and makes this activity the click listener for
	 * the back image, contact picker, code button, agreement text and register button; it must run
	 * after setContentView or the lookups find nothing.
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		contactImg = (ImageView) findViewById(R.id.contactImg);
		contactImg.setOnClickListener(this);
		inviterMobileEdt = (EditText) findViewById(R.id.inviterMobileEdt);
		mobileEdt = (EditText) findViewById(R.id.mobileEdt);
		usernameEdt = (EditText) findViewById(R.id.usernameEdt);
		pwdEdt = (EditText) findViewById(R.id.pwdEdt);
		repwdEdt = (EditText) findViewById(R.id.repwdEdt);
		identifyEdt = (EditText) findViewById(R.id.identifyEdt);
		identifyBtn = (Button) findViewById(R.id.identifyBtn);
		identifyBtn.setOnClickListener(this);
		agreementTxt = (TextView) findViewById(R.id.agreementTxt);
		agreementTxt.setOnClickListener(this);
		agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
		regBtn = (Button) findViewById(R.id.regBtn);
		regBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending countdown tick, because the runnable keeps reposting itself every
		// second and would otherwise go on touching identifyBtn after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.agreementTxt:
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.contactImg: {
			// Uses request code 0, the only code onActivityResult handles, so the picked contact
			// arrives in its case 0 branch.
			Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
			pickContactIntent.setType(Contacts.CONTENT_TYPE);
			startActivityForResult(pickContactIntent, 0);
			break;
		}
		case R.id.identifyBtn:
			getIdentifyCode();
			break;
		case R.id.regBtn:
			register();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				Cursor c = getContentResolver().query(uri, null, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					String hasPhone = c.getString(c
							.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					String contactId = c.getString(c
							.getColumnIndex(Contacts._ID));
					// HAS_PHONE_NUMBER is read as the string "1" or "0" and mapped to "true" or
					// "false" so parseBoolean can read it; "1" gives true, anything else false.
					hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = " + contactId,
								null,
								null);
						// Each number of the contact is written to the same field in turn, so the
						// field keeps the last row returned; a contact with two numbers ends up
						// showing the second.
						while (phones.moveToNext()) {
							String phoneNumber = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));
							inviterMobileEdt.setText(phoneNumber);
						}
						phones.close();
					}
				}
				if (c != null) {
					c.close();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Seconds left in the resend countdown, shared by every run of runnable and reset to 60 when
	 * it reaches zero.
	 */
	int time = 60; // 时间
	/**
	 * Created on the main thread, so posted runnables run there and may update identifyBtn
	 * directly.
	 */
	Handler handler = new Handler();

	/**
	 * Sends the mobile number as the mobileNo query parameter to Constants.ADDR_SMS; a blank or
	 * whitespace-only number only shows a toast and sends nothing. The dialog is cancelable, so
	 * the user can dismiss it while the request is still running.
	 */
	private void getIdentifyCode() {
		String mobile = mobileEdt.getText().toString();
		if ("".equals(mobile.trim())) {
			Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog progressDialog = ProgressDialog.show(this,
					"验证码", "正在请求验证码，请稍后...", true, true);

			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("mobileNo", mobile);
			String url = Constants.formatUrl(Constants.ADDR_SMS, params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								boolean success = response
										.getBoolean("success");
								String data = response.getString("data");
								// The countdown starts only on success; removing pending ticks
								// before posting means a second successful request restarts one
								// chain instead of running two ticks per second. The server's data
								// string becomes the toast text.
								if (success) {
									handler.removeCallbacks(runnable);
									handler.post(runnable);
									Toast.makeText(RegisterActivity.this, data,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(RegisterActivity.this,
											"请求失败,请再次请求", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								// A response that lacks success or data, or holds them in the
								// wrong type, is reported here as a server error.
								Toast.makeText(RegisterActivity.this,
										"请求失败，服务器错误", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(RegisterActivity.this,
									"请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * Each run lowers time by one and posts itself again one second later, so starting from 60 the
	 * button counts down from 59 to 0 over about a minute. The run that finds time at 0 restores
	 * the button, resets time to 60 and posts nothing more, which ends the chain.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			try {
				if (time > 0) {
					time--;
					identifyBtn.setEnabled(false);
					identifyBtn.setText(time + "秒后再次发送");
					identifyBtn.setBackgroundColor(Color.DKGRAY);
					handler.postDelayed(this, 1000);
				} else {
					time = 60;
					identifyBtn.setEnabled(true);
					identifyBtn.setText("获取验证码");
					identifyBtn.setBackgroundResource(R.drawable.zc_29);
				}
				System.out.println("do...");
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Checks the fields in screen order and stops at the first failure with a toast: inviter
	 * number, own number, nickname, password, matching confirmation, code and agreement box. Only
	 * the password is trimmed before sending; the other values go out as typed.
	 */
	private void register() {
		final String inviterMobile = inviterMobileEdt.getText().toString();
		if ("".equals(inviterMobile.trim())) {
			Toast.makeText(this, "请输入您的邀请人手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		final String mobile = mobileEdt.getText().toString();
		if ("".equals(mobile.trim())) {
			Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		final String username = usernameEdt.getText().toString();
		if ("".equals(username.trim())) {
			Toast.makeText(this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		final String pwd = pwdEdt.getText().toString().trim();
		if ("".equals(pwd)) {
			Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the minimum is checked here: "abc12", with 5 characters, is rejected.
		if (pwd.length() < 6) {
			Toast.makeText(this, "请输入6-12位密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String repwd = repwdEdt.getText().toString();
		// The confirmation is trimmed as well, so "secret1 " matches "secret1".
		if (!pwd.equals(repwd.trim())) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String identify = identifyEdt.getText().toString();
		if ("".equals(identify.trim())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!agreementCheckBox.isChecked()) {
			Toast.makeText(this, "请同意注册协议", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog progressDialog = ProgressDialog.show(this,
				"正在注册", "正在注册，请稍后...", true, true);

		// The map becomes the JSON body posted to Constants.ADDR_REGISTER. device is always
		// "android", and deviceId comes from Utility.getIMEI.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("username", username);
		params.put("password", pwd);
		params.put("mobile", mobile);
		params.put("inviterMobile", inviterMobile);
		params.put("verifyCode", identify);
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, Constants.ADDR_REGISTER, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							boolean success = response.getBoolean("success");
							// message is read before success is tested, so a response without
							// message goes to the server-error catch even when success is true.
							String message = response.getString("message");
							// On success the mobile number, username and password are stored
							// before the id from data.id. If data or its id is missing, the catch
							// reports a server error after those three values have already been
							// saved. The activity then finishes and opens SupplementActivity with
							// the extra register set to 1.
							if (success) {
								// 注册成功，保存本地信息，并跳转到资料补充页面
								PreferenceHelper.setMobile(RegisterActivity.this, mobile);
								PreferenceHelper.setUsername(RegisterActivity.this, username);
								PreferenceHelper.setPassword(RegisterActivity.this, pwd);
								PreferenceHelper.setUserId(RegisterActivity.this, response.getJSONObject("data").getInt("id"));
								finish();
								Intent intent = new Intent(RegisterActivity.this,SupplementActivity.class);
								intent.putExtra("register", 1);
								startActivity(intent);
							} else {
								Toast.makeText(RegisterActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(RegisterActivity.this, "注册失败，服务器错误",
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
						Toast.makeText(RegisterActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}
}
