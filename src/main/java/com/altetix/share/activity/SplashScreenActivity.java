/*
 * Shows a launch screen for two seconds while it sets up the app's third-party SDKs, starts
 * location updates and, when a login flag is already stored, logs in again in the background.
 * onCreate runs the fade-in from initViews, then the SDK setup, then autoLogin, and last schedules
 * the hand-off to MainActivity. The login request and the timer are independent, so navigation
 * never waits for the server reply. On success, autoLogin copies the returned account profile into
 * PreferenceHelper for other screens to read. The location client belongs to the application
 * object and is only borrowed here, stopped again in onStop.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.LocationClient;
import com.dlnetwork.DevInit;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyApplication;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页类
 */
public class SplashScreenActivity extends UMActivity {

    /**
     * Logo view that receives the fade-in set up in initViews.
     */
    private ImageView launcherImg;
    /**
     * 定位SDK的核心类
     */
    private LocationClient mLocationClient;

    /**
     * 创建启动页
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        initViews();

        // The ad, offers and DevInit SDKs are set up each time this screen is created, before the
        // login request and the hand-off timer; the offers manager is told about the launch after
        // the ad manager has its credentials.
        AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");
        OffersManager.getInstance(this).onAppLaunch();
        DevInit.initGoogleContext(this, "YOUR_DEVINIT_APP_KEY");

        // Analytics runs in debug mode with automatic per-activity duration tracking turned off,
        // so activity time is not recorded by default; the online configuration is then refreshed
        // on every launch of this screen.
        MobclickAgent.setDebugMode(true);
        // 关闭默认的页面时长统计
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        // 获取应用中的LocationClient并启动定位
        mLocationClient = ((MyApplication) getApplication()).mLocationClient;
        // The client is held by MyApplication, so starting it here starts location updates for the
        // whole app; the matching stop is in onStop.
        mLocationClient.start();

        // 如果是登录状态，则自动登录
        if (PreferenceHelper.getLogin(SplashScreenActivity.this)) {
            // When the stored login flag is false, no request is sent and the timer alone moves on
            // to MainActivity.
            autoLogin();
        }

        // Fires once after 2000 ms, the same length as the fade-in, then opens MainActivity and
        // finishes this screen so Back does not return to it; it runs whether or not the login
        // reply has arrived, so that reply may be handled after this activity has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onStop() {
        // Stopping the shared client before super.onStop ends location updates as soon as the
        // splash leaves the screen, which normally happens through the finish call after the
        // timer.
        mLocationClient.stop();
        super.onStop();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        launcherImg = (ImageView) findViewById(R.id.launcherImg);

        // Fades the logo from 20 percent to full opacity over 2000 ms, matching the delay of the
        // hand-off timer in onCreate.
        AlphaAnimation start_anima = new AlphaAnimation(0.2f, 1.0f);
        start_anima.setDuration(2000);
        launcherImg.startAnimation(start_anima);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // 判断网络是否可用
        if (!NetUtil.isConnected(SplashScreenActivity.this)) {
            // With no connection only a toast is shown; the stored login flag is left as it was.
            Toast.makeText(SplashScreenActivity.this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
        } else {
            final String mobile = PreferenceHelper.getMobile(SplashScreenActivity.this);
            final String password = PreferenceHelper.getPassword(SplashScreenActivity.this);

            // An empty stored mobile or password skips the request silently, with no message to
            // the user.
            if (!"".equals(mobile) && !"".equals(password)) {
                // The four fields become the JSON body of the POST through new JSONObject(params).
                TreeMap<String, Object> params = new TreeMap<String, Object>();
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("device", "android");
                params.put("deviceId", Utility.getIMEI(SplashScreenActivity.this));
                // Volley delivers both listeners on the main thread by default, which is why they
                // can show toasts and write preferences directly.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.ADDR_LOGIN, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A missing success field, or a missing required id, name or
                                    // phone, throws JSONException and lands in the catch below,
                                    // which shows the server-error toast.
                                    boolean success = response.getBoolean("success");
                                    if (success) {
                                        // Preferences are written one at a time as fields are
                                        // parsed, so a JSONException part-way through leaves the
                                        // earlier values saved while the login flags at the end
                                        // stay unchanged.
                                        JSONObject data = response.getJSONObject("data");
                                        PreferenceHelper.setUserId(SplashScreenActivity.this, data.getInt("id"));
                                        PreferenceHelper.setUsername(SplashScreenActivity.this, data.getString("name"));
                                        PreferenceHelper.setMobile(SplashScreenActivity.this, data.getString("phone"));

                                        String qq, qqNickName;
                                        int yestIncome, freezeIncome, directlyIncome, indirectlyIncome;
                                        int allIncome, yestAddedFans, directlyFans, allFans;
                                        int level, creditsUsed, creditsRemain, creditsFreeze, experience;
                                        double balance;
                                        // Each optional field falls back to an empty string or
                                        // zero when isNull is true, which org.json also reports
                                        // for a missing key; for example, a reply with yestIncome
                                        // null stores 0 instead of throwing.
                                        if (data.isNull("qq")) {
                                            qq = "";
                                        } else {
                                            qq = data.getString("qq");
                                        }
                                        PreferenceHelper.setQQ(SplashScreenActivity.this, qq);
                                        if (data.isNull("qqNickName")) {
                                            qqNickName = "";
                                        } else {
                                            qqNickName = data.getString("qqNickName");
                                        }
                                        PreferenceHelper.setQQNickName(SplashScreenActivity.this, qqNickName);
                                        if (data.isNull("yestIncome")) {
                                            yestIncome = 0;
                                        } else {
                                            yestIncome = data.getInt("yestIncome");
                                        }
                                        PreferenceHelper.setYestIncome(SplashScreenActivity.this, yestIncome);
                                        if (data.isNull("freezeIncome")) {
                                            freezeIncome = 0;
                                        } else {
                                            freezeIncome = data.getInt("freezeIncome");
                                        }
                                        PreferenceHelper.setFreezeIncome(SplashScreenActivity.this, freezeIncome);
                                        if (data.isNull("directlyIncome")) {
                                            directlyIncome = 0;
                                        } else {
                                            directlyIncome = data.getInt("directlyIncome");
                                        }
                                        PreferenceHelper.setDirectlyIncome(SplashScreenActivity.this, directlyIncome);
                                        if (data.isNull("indirectlyIncome")) {
                                            indirectlyIncome = 0;
                                        } else {
                                            indirectlyIncome = data.getInt("indirectlyIncome");
                                        }
                                        PreferenceHelper.setIndirectlyIncome(SplashScreenActivity.this, indirectlyIncome);
                                        if (data.isNull("allIncome")) {
                                            allIncome = 0;
                                        } else {
                                            allIncome = data.getInt("allIncome");
                                        }
                                        PreferenceHelper.setAllIncome(SplashScreenActivity.this, allIncome);
                                        if (data.isNull("balance")) {
                                            balance = 0;
                                        } else {
                                            balance = data.getDouble("balance");
                                        }
                                        // The balance is parsed as a double but stored as a float,
                                        // so large values are rounded, e.g. 12345678.91 is stored
                                        // as 12345679.
                                        PreferenceHelper.setBalance(SplashScreenActivity.this, (float) balance);
                                        if (data.isNull("yestAddedFans")) {
                                            yestAddedFans = 0;
                                        } else {
                                            yestAddedFans = data.getInt("yestAddedFans");
                                        }
                                        PreferenceHelper.setYestAddedFans(SplashScreenActivity.this, yestAddedFans);
                                        if (data.isNull("directlyFans")) {
                                            directlyFans = 0;
                                        } else {
                                            directlyFans = data.getInt("directlyFans");
                                        }
                                        PreferenceHelper.setDirectlyFans(SplashScreenActivity.this, directlyFans);
                                        if (data.isNull("allFans")) {
                                            allFans = 0;
                                        } else {
                                            allFans = data.getInt("allFans");
                                        }
                                        PreferenceHelper.setAllFans(SplashScreenActivity.this, allFans);
                                        if (data.isNull("level")) {
                                            level = 0;
                                        } else {
                                            level = data.getInt("level");
                                        }
                                        PreferenceHelper.setLevel(SplashScreenActivity.this, level);
                                        if (data.isNull("creditsUsed")) {
                                            creditsUsed = 0;
                                        } else {
                                            creditsUsed = data.getInt("creditsUsed");
                                        }
                                        PreferenceHelper.setCreditsUsed(SplashScreenActivity.this, creditsUsed);
                                        if (data.isNull("creditsRemain")) {
                                            creditsRemain = 0;
                                        } else {
                                            creditsRemain = data.getInt("creditsRemain");
                                        }
                                        PreferenceHelper.setCreditsRemain(SplashScreenActivity.this, creditsRemain);
                                        if (data.isNull("creditsFreeze")) {
                                            creditsFreeze = 0;
                                        } else {
                                            creditsFreeze = data.getInt("creditsFreeze");
                                        }
                                        PreferenceHelper.setCreditsFreeze(SplashScreenActivity.this, creditsFreeze);
                                        // The stored credit total is derived, not read: remaining
                                        // plus frozen, e.g. 30 remaining and 5 frozen store 35;
                                        // creditsUsed takes no part in it.
                                        PreferenceHelper.setCreditsTotle(SplashScreenActivity.this, (creditsRemain + creditsFreeze));
                                        if (data.isNull("experience")) {
                                            experience = 0;
                                        } else {
                                            experience = data.getInt("experience");
                                        }
                                        PreferenceHelper.setExperience(SplashScreenActivity.this, experience);

                                        // The login flags are set only after every field has
                                        // parsed, so they mark a completed profile refresh;
                                        // setting the logged-off flag to false clears a logout
                                        // forced earlier by a 50013 reply.
                                        PreferenceHelper.setLogin(SplashScreenActivity.this, true);
                                        PreferenceHelper.setLoginOff(SplashScreenActivity.this, false);
                                    } else {
                                        // On a rejected login the server's message is shown as it
                                        // is; a missing message field throws and the generic
                                        // server-error toast appears instead, with the stored
                                        // flags unchanged.
                                        String message = response.getString("message");
                                        Toast.makeText(SplashScreenActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // Parsing failures end here with a generic toast; values
                                    // already written are not rolled back.
                                    Toast.makeText(SplashScreenActivity.this, "登录失败，服务器错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Any Volley error, such as a timeout or an error status, ends with this
                        // toast and leaves the stored login state unchanged.
                        Toast.makeText(SplashScreenActivity.this, "登录失败，网络请求错误", Toast.LENGTH_SHORT).show();
                    }
                });
                // The request is only queued here; the reply arrives later through the listeners
                // above.
                MyVolley.addRequest(jsonObjectRequest);
            }
        }
    }
}
