/*
 * Prepares a consume-order payment: the customer id and the order total arrive as intent extras,
 * and a coin amount typed by the user is previewed as a yuan deduction and a reduced amount to
 * pay. Each resume fetches the user's profile, saves it to preferences and shows the account
 * balance. Commit sends customerId, orderAmount and an optional rrcAmount as a GET request. On
 * success the server's figures go to ConsumePayResultActivity and this screen closes. The two
 * text-watcher callbacks and commit all read allAmount, and the callbacks also write deductAmount;
 * all of them run on the main thread.
 */
package com.altetix.share.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back image and the commit button; the same listener is also attached to
 * the coin field.
 */
public class PreparePayActivity extends UMActivity implements View.OnClickListener {
	private Dialog dialog;

	private ImageView backImg;
	private EditText allAmountEdt;
	private EditText rrcAmountEdt;
	private EditText deductEdt;
	private EditText userAmountEdt;
	private EditText realPayEdt;
	private int customerId;
	private Button commitBtn;

	/**
	 * Yuan value of the last coin entry that parsed as a multiple of 500; it changes only in that
	 * case and starts at 0.
	 */
	private double deductAmount = 0;
	/**
	 * Order total in yuan, taken from the "allAmount" extra, or 0 when the extra is missing.
	 */
	private double allAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_consume);
		// Falls back to 0 when the launching intent has no "customerId".
		customerId = getIntent().getIntExtra("customerId", 0);
		allAmount = getIntent().getDoubleExtra("allAmount", 0);
		initView();
		// The views are set up before this check, so a user who is not logged in is sent to
		// LoginActivity and this screen finishes right away.
		if (!PreferenceHelper.getLogin(this)) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the balance label is refreshed each time the screen returns to
		// the front.
		getUserInfo();
		super.onResume();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		allAmountEdt = (EditText) findViewById(R.id.allAmountEdt);
		allAmountEdt.setText("支付总金额:  " + allAmount);
		rrcAmountEdt = (EditText) findViewById(R.id.rrcAmountEdt);
		deductEdt = (EditText) findViewById(R.id.deductEdt);
		userAmountEdt = (EditText) findViewById(R.id.userAmountEdt);
		realPayEdt = (EditText) findViewById(R.id.realPayEdt);
		realPayEdt.setText("实际应支付:  " + allAmount);
		rrcAmountEdt.setOnClickListener(this);
		// Coins only count in steps of 500; 1000 coins are worth one yuan
		rrcAmountEdt.addTextChangedListener(new TextWatcher() {

			// Updates only the deduction label. For example, "1500" passes the multiple-of-500
			// check, so deductAmount becomes 1.5 and the label shows 1.5; "700" fails the check,
			// and empty or non-numeric text throws, so the label goes back to its plain prefix.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					int rrc = Integer.parseInt(s.toString());
					if (rrc % 500 == 0) {
						deductAmount = rrc / 1000.0;
						deductEdt.setText("传币抵扣" + deductAmount + "元人民币");
					} else {
						deductEdt.setText("传币抵扣");
					}
				} catch (Exception e) {
					deductEdt.setText("传币抵扣");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Parses the same text again to update the amount to pay. With allAmount 20 and "1500"
			// typed, it shows 20 - 1.5 = 18.5; otherwise it shows the full total.
			@Override
			public void afterTextChanged(Editable s) {
				try {
					int rrc = Integer.parseInt(s.toString());
					if (rrc % 500 == 0) {
						deductAmount = rrc / 1000.0;
						realPayEdt.setText("实际应支付:  " + (allAmount - deductAmount) + "元人民币");
					} else {
						realPayEdt.setText("实际应支付:  " + allAmount);
					}
				} catch (Exception e) {
					realPayEdt.setText("实际应支付:  " + allAmount);
				}

			}
		});
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The coin field is also registered with this listener, but its clicks fall to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.commitBtn:
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		// Keeps the typed text only when it parses as a multiple of 500, so "0" is kept, while
		// empty, non-numeric or other values become null and the parameter is left out.
		String rrcAmountStr = rrcAmountEdt.getText().toString();
		try{			
			int rrcAmount = Integer.parseInt(rrcAmountStr);
			if (rrcAmount % 500 != 0) {
				rrcAmountStr = null;
			}
		}catch(Exception e){
			rrcAmountStr = null;
		}

		// The dialog is cancelable, and each callback dismisses it if it is still showing.
		final ProgressDialog progressDialog = ProgressDialog.show(PreparePayActivity.this, "", "请稍后...", true, true);
		// A TreeMap keeps the query parameters in key order when they are passed to
		// Constants.formatUrl.
		TreeMap<String, Object> tree = new TreeMap<String, Object>();
		tree.put("userId", PreferenceHelper.getUserId(this));
		tree.put("device", "android");
		tree.put("deviceId", Utility.getIMEI(this));
		tree.put("customerId", customerId);

		if (rrcAmountStr != null) {
			tree.put("rrcAmount", rrcAmountStr);
		}
		// The full order total is sent, not the previewed amount; the amount actually charged
		// comes back from the server as realPayAmount.
		tree.put("orderAmount", allAmount);

		String url = Constants.formatUrl(Constants.ADDR_consume_order_apply, tree);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							// Any missing or wrongly typed field in data throws JSONException, and
							// the catch block shows a toast instead of opening the result screen.
							boolean success = response.getBoolean("success");
							if (success) {
								JSONObject data = response.getJSONObject("data");
								Double realPayAmount = data.getDouble("realPayAmount");
								Double orderAmount = data.getDouble("orderAmount");
								// This local value shadows the deductAmount field and holds the
								// server's integer figure.
								Integer deductAmount = data.getInt("deductAmount");
								Integer gainAmount = data.getInt("gainAmount");
								String orderSN = data.getString("orderSN");
								String qrCodeUrl = data.getString("qrCodeUrl");
								Intent intent = new Intent(PreparePayActivity.this, ConsumePayResultActivity.class);
								intent.putExtra("realPayAmount", realPayAmount);
								intent.putExtra("orderAmount", orderAmount);
								intent.putExtra("deductAmount", deductAmount);
								intent.putExtra("gainAmount", gainAmount);
								intent.putExtra("orderSN", orderSN);
								intent.putExtra("qrCodeUrl", qrCodeUrl);
								startActivity(intent);
								// Closing here means Back from the result screen skips this
								// screen.
								PreparePayActivity.this.finish();
							} else {
								String code = response.isNull("code") ? "" : response.getString("code");
								// Response code "50013" clears the stored login flags; the server
								// message is still shown below.
								if ("50013".equals(code)) {
									PreferenceHelper.setLoginOff(PreparePayActivity.this, true);
									PreferenceHelper.setLogin(PreparePayActivity.this, false);
								}

								String message = response.getString("message");
								Toast.makeText(PreparePayActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(PreparePayActivity.this, "注册失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog.isShowing() && progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(PreparePayActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				});
		// The request is added to the shared Volley queue, and its listeners run later on the main
		// thread.
		MyVolley.addRequest(jsonObjectRequest);
	}

	private void getUserInfo() {
		// With no connection, only a toast is shown, and the next resume tries again.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
		} else {
			TreeMap<String, Object> tree = new TreeMap<String, Object>();
			tree.put("userId", PreferenceHelper.getUserId(this));
			tree.put("device", "android");
			tree.put("deviceId", Utility.getIMEI(this));

			String url = Constants.formatUrl(Constants.ADDR_USERINFO, tree);

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean success = response.getBoolean("success");
								if (success) {
									JSONObject data = response.getJSONObject("data");
									// Copies the profile into preferences. Null numeric fields
									// become 0 and null QQ fields become an empty string, but id,
									// name and phone must be present or JSONException is thrown.
									PreferenceHelper.setUserId(PreparePayActivity.this, data.getInt("id"));
									PreferenceHelper.setUsername(PreparePayActivity.this, data.getString("name"));
									PreferenceHelper.setMobile(PreparePayActivity.this, data.getString("phone"));
									String qq = data.isNull("qq") ? "" : data.getString("qq");
									PreferenceHelper.setQQ(PreparePayActivity.this, qq);
									String qqNickName = data.isNull("qqNickName") ? "" : data.getString("qqNickName");
									PreferenceHelper.setQQNickName(PreparePayActivity.this, qqNickName);
									int yestIncome = data.isNull("yestIncome") ? 0 : data.getInt("yestIncome");
									PreferenceHelper.setYestIncome(PreparePayActivity.this, yestIncome);
									int freezeIncome = data.isNull("freezeIncome") ? 0 : data.getInt("freezeIncome");
									PreferenceHelper.setFreezeIncome(PreparePayActivity.this, freezeIncome);
									int directlyIncome = data.isNull("directlyIncome") ? 0 : data.getInt("directlyIncome");
									PreferenceHelper.setDirectlyIncome(PreparePayActivity.this, directlyIncome);
									int indirectlyIncome = data.isNull("indirectlyIncome") ? 0 : data
											.getInt("indirectlyIncome");
									PreferenceHelper.setIndirectlyIncome(PreparePayActivity.this, indirectlyIncome);
									int allIncome = data.isNull("allIncome") ? 0 : data.getInt("allIncome");
									PreferenceHelper.setAllIncome(PreparePayActivity.this, allIncome);
									double balance = data.isNull("balance") ? 0 : data.getDouble("balance");
									PreferenceHelper.setBalance(PreparePayActivity.this, (float) balance);
									int yestAddedFans = data.isNull("yestAddedFans") ? 0 : data.getInt("yestAddedFans");
									PreferenceHelper.setYestAddedFans(PreparePayActivity.this, yestAddedFans);
									int directlyFans = data.isNull("directlyFans") ? 0 : data.getInt("directlyFans");
									PreferenceHelper.setDirectlyFans(PreparePayActivity.this, directlyFans);
									int allFans = data.isNull("allFans") ? 0 : data.getInt("allFans");
									PreferenceHelper.setAllFans(PreparePayActivity.this, allFans);
									int level = data.isNull("level") ? 0 : data.getInt("level");
									PreferenceHelper.setLevel(PreparePayActivity.this, level);
									int creditsUsed = data.isNull("creditsUsed") ? 0 : data.getInt("creditsUsed");
									PreferenceHelper.setCreditsUsed(PreparePayActivity.this, creditsUsed);
									int creditsRemain = data.isNull("creditsRemain") ? 0 : data.getInt("creditsRemain");
									PreferenceHelper.setCreditsRemain(PreparePayActivity.this, creditsRemain);
									int creditsFreeze = data.isNull("creditsFreeze") ? 0 : data.getInt("creditsFreeze");
									PreferenceHelper.setCreditsFreeze(PreparePayActivity.this, creditsFreeze);
									// The stored total is remaining plus frozen credits; for
									// example, 300 + 200 saves 500.
									PreferenceHelper.setCreditsTotle(PreparePayActivity.this, creditsRemain
											+ creditsFreeze);
									int experience = data.isNull("experience") ? 0 : data.getInt("experience");
									PreferenceHelper.setExperience(PreparePayActivity.this, experience);
									// Shows the balance double exactly as the server sent it, next
									// to the coin suffix.
									userAmountEdt.setText(balance + "传币(账户可用)");
								} else {
									String code = response.isNull("code") ? "" : response.getString("code");
									if ("50013".equals(code)) {
										PreferenceHelper.setLoginOff(PreparePayActivity.this, true);
										PreferenceHelper.setLogin(PreparePayActivity.this, false);
									}

									String message = response.getString("message");
									Toast.makeText(PreparePayActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(PreparePayActivity.this, "登录失败，服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(PreparePayActivity.this, "登录失败，网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

}
