/*
 * Signs a user in from a form of phone number and password, posts the credentials with the device
 * id as JSON, and on success copies the returned profile and counters into stored preferences.
 * Stored phone and password fill the form when the screen opens, and the success handler writes
 * them back, so the form stays filled on later visits. When a launching intent names a target
 * class, that screen is started after login and gets the same extras. The screen then closes.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.umeng.comm.core.login.LoginListener;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UMActivity implements View.OnClickListener {
	public static LoginListener sLoginListener;

	private Button loginBtn;
	private TextView resetPwdTxt, registerTxt;
	private ImageView backImg;
	private EditText userEdt, pwdEdt;
	/**
	 * Fully qualified class name from the launching intent's "class" extra. The success handler
	 * loads it with Class.forName, so a short name finds no class.
	 */
	private String className;
	/**
	 * Every extra of the launching intent, the "class" entry included, passed on unchanged to the
	 * target screen.
	 */
	private Bundle passParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		className = getIntent().getStringExtra("class");
		passParams = getIntent().getExtras();
		// Only a successful login clears this flag, at the end of the success path. Until then the
		// warning appears each time the screen opens.
		boolean loginOff = PreferenceHelper.getLoginOff(this);
		if (loginOff) {
			Toast.makeText(this, "您的账号已在其他设备登陆，如果不是本人操作，请修改密码", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		userEdt = (EditText) findViewById(R.id.userEdt);
		userEdt.setText(PreferenceHelper.getMobile(this));
		pwdEdt = (EditText) findViewById(R.id.pwdEdt);
		pwdEdt.setText(PreferenceHelper.getPassword(this));
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		resetPwdTxt = (TextView) findViewById(R.id.resetPwdTxt);
		resetPwdTxt.setOnClickListener(this);
		registerTxt = (TextView) findViewById(R.id.registerTxt);
		registerTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backImg:
			this.finish();
			break;
		case R.id.loginBtn:
			// The form button always passes false, so typed input is checked before sending.
			login(false);
			break;
		case R.id.resetPwdTxt:
			intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.registerTxt:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void login(boolean auto) {
		// Returns before any dialog is shown, so an offline attempt leaves nothing to dismiss.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, "网络不可用，请检查网络连接！！~",Toast.LENGTH_SHORT).show();
			return;
		}

		String username;
		String pwd;
		// The stored branch returns silently if either value is empty, and it skips the length
		// check below.
		if (auto) {
			username = PreferenceHelper.getMobile(this);
			pwd = PreferenceHelper.getPassword(this);
			if ("".equals(username) || "".equals(pwd)) {
				return;
			}
		} else {
			username = userEdt.getText().toString();
			// The phone number is only trimmed for this emptiness check and is sent as typed. The
			// password is trimmed before both check and send, so " 12345 " becomes "12345", has
			// five characters and is rejected.
			if ("".equals(username.trim())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			pwd = pwdEdt.getText().toString().trim();
			if ("".equals(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (pwd.length() < 6) {
				Toast.makeText(this, "请输入6-12位密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// The dialog is indeterminate and cancelable. Nothing here ties cancelling it to the
		// request, so a response after a cancel is still handled.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "正在登录", "正在登录，请稍后...", true, true);
		
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("mobile", username);
		params.put("password", pwd);
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		// Volley delivers both callbacks on the main thread, so they can touch views, toasts and
		// the activity directly.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, Constants.ADDR_LOGIN, new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				// The dialog is dismissed before parsing, so it closes on every outcome, a
				// malformed body included.
				if (progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					// A missing "success" key throws JSONException and ends in the server-error
					// toast.
					boolean success = response.getBoolean("success");
					if (success) {
						final JSONObject data = response.getJSONObject("data");
						// id, name and phone are required. A missing one throws part way through,
						// values already written stay stored, and the login flag below is never
						// set.
						PreferenceHelper.setUserId(LoginActivity.this, data.getInt("id"));
						PreferenceHelper.setUsername(LoginActivity.this, data.getString("name"));
						PreferenceHelper.setMobile(LoginActivity.this, data.getString("phone"));
						// Stores the password that was sent, since the response has no password
						// field.
						PreferenceHelper.setPassword(LoginActivity.this, pwd);
						String qq;
						// org.json's isNull is true for both an absent key and a JSON null, so
						// every optional field defaults to an empty string or 0 in either case.
						if (data.isNull("qq")) {
							qq = "";
						} else {
							qq = data.getString("qq");
						}
						PreferenceHelper.setQQ(LoginActivity.this, qq);
						String qqNickName;
						if (data.isNull("qqNickName")) {
							qqNickName = "";
						} else {
							qqNickName = data.getString("qqNickName");
						}
						PreferenceHelper.setQQNickName(LoginActivity.this, qqNickName);
						int yestIncome;
						if (data.isNull("yestIncome")) {
							yestIncome = 0;
						} else {
							yestIncome = data.getInt("yestIncome");
						}
						PreferenceHelper.setYestIncome(LoginActivity.this, yestIncome);
						int freezeIncome;
						if (data.isNull("freezeIncome")) {
							freezeIncome = 0;
						} else {
							freezeIncome = data.getInt("freezeIncome");
						}
						PreferenceHelper.setFreezeIncome(LoginActivity.this, freezeIncome);
						int directlyIncome;
						if (data.isNull("directlyIncome")) {
							directlyIncome = 0;
						} else {
							directlyIncome = data.getInt("directlyIncome");
						}
						PreferenceHelper.setDirectlyIncome(LoginActivity.this, directlyIncome);
						int indirectlyIncome;
						if (data.isNull("indirectlyIncome")) {
							indirectlyIncome = 0;
						} else {
							indirectlyIncome = data.getInt("indirectlyIncome");
						}
						PreferenceHelper.setIndirectlyIncome(LoginActivity.this, indirectlyIncome);
						int allIncome;
						if (data.isNull("allIncome")) {
							allIncome = 0;
						} else {
							allIncome = data.getInt("allIncome");
						}
						PreferenceHelper.setAllIncome(LoginActivity.this, allIncome);
						double balance;
						if (data.isNull("balance")) {
							balance = 0;
						} else {
							balance = data.getDouble("balance");
						}
						// Narrowed to float for storage, which can drop precision from large or
						// finely divided balances.
						PreferenceHelper.setBalance(LoginActivity.this, (float)balance);
						int yestAddedFans;
						if (data.isNull("yestAddedFans")) {
							yestAddedFans = 0;
						} else {
							yestAddedFans = data.getInt("yestAddedFans");
						}
						PreferenceHelper.setYestAddedFans(LoginActivity.this, yestAddedFans);
						int directlyFans;
						if (data.isNull("directlyFans")) {
							directlyFans = 0;
						} else {
							directlyFans = data.getInt("directlyFans");
						}
						PreferenceHelper.setDirectlyFans(LoginActivity.this, directlyFans);
						int allFans;
						if (data.isNull("allFans")) {
							allFans = 0;
						} else {
							allFans = data.getInt("allFans");
						}
						PreferenceHelper.setAllFans(LoginActivity.this, allFans);
						int level;
						if (data.isNull("level")) {
							level = 0;
						} else {
							level = data.getInt("level");
						}
						PreferenceHelper.setLevel(LoginActivity.this, level);
						int creditsUsed;
						if (data.isNull("creditsUsed")) {
							creditsUsed = 0;
						} else {
							creditsUsed = data.getInt("creditsUsed");
						}
						PreferenceHelper.setCreditsUsed(LoginActivity.this, creditsUsed);
						int creditsRemain;
						if (data.isNull("creditsRemain")) {
							creditsRemain = 0;
						} else {
							creditsRemain = data.getInt("creditsRemain");
						}
						PreferenceHelper.setCreditsRemain(LoginActivity.this, creditsRemain);
						int creditsFreeze;
						if (data.isNull("creditsFreeze")) {
							creditsFreeze = 0;
						} else {
							creditsFreeze = data.getInt("creditsFreeze");
						}
						PreferenceHelper.setCreditsFreeze(LoginActivity.this, creditsFreeze);
						// The total is computed here rather than read from the response:
						// creditsRemain 30 and creditsFreeze 20 give 50.
						PreferenceHelper.setCreditsTotle(LoginActivity.this, creditsRemain+creditsFreeze);
						int experience;
						if (data.isNull("experience")) {
							experience = 0;
						} else {
							experience = data.getInt("experience");
						}
						PreferenceHelper.setExperience(LoginActivity.this, experience);
						// These flags are written last, so a login counts as complete only after
						// every field above was read.
						PreferenceHelper.setLogin(LoginActivity.this, true);
						PreferenceHelper.setLoginOff(LoginActivity.this, false);
						
						// Continue to the activity that requested the login, if any
						if (className!=null && className.length()>0) {
							try {
								// If the class cannot be found, nothing is started but the screen
								// still finishes below.
								Intent intent = new Intent(LoginActivity.this, Class.forName(className));
								if (passParams!=null) {
									intent.putExtras(passParams);
								}
								startActivity(intent);
							} catch (ClassNotFoundException e) {
								
							}
						}
						// Runs whether or not a target was started, so this screen leaves the back
						// stack once login succeeds.
						LoginActivity.this.finish();
					} else {
						// The server's own message is shown. If it is missing, the catch below
						// shows the generic server-error toast.
						String message = response.getString("message");
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this, "登录失败，服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (progressDialog.isShowing() && progressDialog!=null) {
					progressDialog.dismiss();
				}
				// Covers transport and HTTP failures. The form keeps its contents so the user can
				// retry.
				Toast.makeText(LoginActivity.this, "登录失败，网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});
		// Only queues the request and returns at once. The result arrives later through the
		// listeners above.
		MyVolley.addRequest(jsonObjectRequest);
		
	}
}
