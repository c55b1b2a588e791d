/*
 * Sends a booking for the item given by the "mediaId" extra with only a contact name, a mobile
 * number and an optional remark. It uses the same order-apply endpoint as the longer form but
 * sends no arrival time or party size. commit checks the two required fields, shows a cancellable
 * progress dialog during the GET request and closes the screen on success; a failure shows the
 * server's message. Without a stored login, the user is sent to LoginActivity and this screen
 * closes.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.altetix.share.utils.Utility;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Order2Activity extends UMActivity implements View.OnClickListener {

    private ImageView backImg;
    /**
     * 0 when the intent has no "mediaId" extra; it is sent unchanged as the booking target.
     */
    private int mediaId;
    private EditText nameEdt;
    private EditText mobileEdt;
    private EditText remarkEdt;
    private Button commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order2);
        mediaId = getIntent().getIntExtra("mediaId", 0);
        initView();
        if (!PreferenceHelper.getLogin(Order2Activity.this)) {
            Intent intent = new Intent(Order2Activity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        nameEdt = (EditText) findViewById(R.id.nameEdt);
        mobileEdt = (EditText) findViewById(R.id.mobileEdt);
        remarkEdt = (EditText) findViewById(R.id.remarkEdt);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                this.finish();
                break;
            case R.id.commitBtn:
                commit();
                break;
        }
    }

    private void commit() {
        String name = nameEdt.getText().toString();
        // Blank after trimming counts as missing. Name is checked before mobile, and the untrimmed
        // text is what gets sent.
        if ("".equals(name.trim())) {
            Toast.makeText(Order2Activity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String mobile = mobileEdt.getText().toString();
            if ("".equals(mobile.trim())) {
                Toast.makeText(Order2Activity.this, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Optional; an empty remark is still put into the parameters.
                String remark = remarkEdt.getText().toString();

                // Cancelling the dialog only hides it; the request goes on and its callbacks still
                // run.
                final ProgressDialog progressDialog = ProgressDialog.show(Order2Activity.this, "", "请稍后...", true, true);

                // Sorted parameter map handed to Constants.formatUrl to build the GET URL.
                TreeMap<String, Object> params = new TreeMap<String, Object>();
                params.put("userId", PreferenceHelper.getUserId(Order2Activity.this));
                params.put("device", "android");
                params.put("deviceId", Utility.getIMEI(Order2Activity.this));
                params.put("mediaId", mediaId);
                params.put("contactName", name);
                params.put("contactMobile", mobile);
                params.put("remark", remark);
                String url = Constants.formatUrl(Constants.ADDR_order_apply, params);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                Toast.makeText(Order2Activity.this, "预订成功", Toast.LENGTH_SHORT).show();
                                // The screen closes only on a successful reply; on any failure the
                                // form stays filled for another attempt.
                                Order2Activity.this.finish();
                            } else {
                                String code = response.isNull("code") ? "" : response.getString("code");
                                // Only this failure code clears the stored login flags before the
                                // message is shown.
                                if ("50013".equals(code)) {
                                    PreferenceHelper.setLoginOff(Order2Activity.this, true);
                                    PreferenceHelper.setLogin(Order2Activity.this, false);
                                }
                                String message = response.getString("message");
                                Toast.makeText(Order2Activity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Shown when the reply has no success flag, or has no message on a
                            // failure.
                            Toast.makeText(Order2Activity.this, "注册失败，服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A network error only shows this generic toast; the login state is left
                        // as it was.
                        Toast.makeText(Order2Activity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
                MyVolley.addRequest(jsonObjectRequest);
            }
        }
    }
}
