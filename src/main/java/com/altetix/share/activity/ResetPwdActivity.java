/*
 * Resets the password for a mobile number, confirmed by an SMS verification code. onClick routes
 * to getIdentifyCode, which requests a code and on success starts a 60-second countdown on the
 * code button, or to changePwd, which validates the form and posts the new password. The countdown
 * runnable reposts itself on the shared handler until time reaches zero, and onDestroy removes it.
 * On success the new password is stored, the login flag is cleared and the user is sent to
 * LoginActivity.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private EditText mobileEdt, pwdEdt, repwdEdt, identifyEdt;
	private Button identifyBtn;
	private Button commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		initView();
	}

	/**
	 * Binds the views of activity_resetpwd and makes this activity the listener for back, code and
	 * commit; it must run after setContentView.
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		mobileEdt = (EditText) findViewById(R.id.mobileEdt);
		pwdEdt = (EditText) findViewById(R.id.pwdEdt);
		repwdEdt = (EditText) findViewById(R.id.repwdEdt);
		identifyEdt = (EditText) findViewById(R.id.identifyEdt);
		identifyBtn = (Button) findViewById(R.id.identifyBtn);
		identifyBtn.setOnClickListener(this);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting countdown so no tick touches identifyBtn after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.identifyBtn:
			getIdentifyCode();
			break;
		case R.id.commitBtn:
			changePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET to Constants.ADDR_SMS with the number as mobileNo; blank input only produces a
	 * toast. The dialog is cancelable while the request runs.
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
								// Removing pending ticks before posting keeps a single countdown
								// even when codes are requested twice in a row.
								if (success) {
									handler.removeCallbacks(runnable);
									handler.post(runnable);
									Toast.makeText(ResetPwdActivity.this, data,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ResetPwdActivity.this,
											"请求失败,请再次请求", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								Toast.makeText(ResetPwdActivity.this,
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
							Toast.makeText(ResetPwdActivity.this,
									"请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * Remaining seconds of the countdown, changed only by runnable and set back to 60 when it
	 * expires.
	 */
	int time = 60; // 时间
	Handler handler = new Handler();
	/**
	 * Starting at 60, each tick disables the button, shows the remaining seconds and posts itself
	 * again after 1000 ms. The tick that sees 0 re-enables the button, resets time and stops
	 * posting.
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
	 * Validates in order and returns at the first failure with a toast: number, password, at least
	 * 6 characters, matching confirmation, then code. The password and confirmation are compared
	 * after trimming, while the number and code are sent as typed.
	 */
	private void changePwd() {
		final String mobile = mobileEdt.getText().toString();
		if ("".equals(mobile.trim())) {
			Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		final String pwd = pwdEdt.getText().toString().trim();
		if ("".equals(pwd.trim())) {
			Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() < 6) {
			Toast.makeText(this, "请输入6-12位密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String repwd = repwdEdt.getText().toString();
		if (!pwd.equals(repwd.trim())) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String identify = identifyEdt.getText().toString();
		if ("".equals(identify.trim())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog progressDialog = ProgressDialog.show(this,
				"验证码", "正在请求验证码，请稍后...", true, true);

		// These three keys form the JSON body posted to Constants.ADDR_RESETPWD.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", pwd);
		params.put("verifyCode", identify);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, Constants.ADDR_RESETPWD, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							boolean success = response.getBoolean("success");
							// On success the stored password is replaced and the form is cleared.
							// The login flag is set to false so LoginActivity starts from a
							// logged-out state, and this activity then finishes. A successful
							// response needs no message key, because message is read only on
							// failure.
							if (success) {
								PreferenceHelper.setPassword(ResetPwdActivity.this, pwd);
								pwdEdt.setText("");
								repwdEdt.setText("");
								identifyEdt.setText("");
								Toast.makeText(ResetPwdActivity.this, "修改成功",
										Toast.LENGTH_SHORT).show();
								PreferenceHelper.setLogin(ResetPwdActivity.this, false);
								Intent intent = new Intent(ResetPwdActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								// A failure response that has no message falls through to the
								// catch and is shown as a server error.
								String message = response.getString("message");
								Toast.makeText(ResetPwdActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ResetPwdActivity.this, "请求失败，服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure leaves every field as typed, so the user can submit
						// again without re-entering anything.
						if (progressDialog.isShowing()
								&& progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(ResetPwdActivity.this, "请求失败，网络请求错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

}
