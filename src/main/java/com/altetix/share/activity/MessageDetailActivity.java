/*
 * Shows the text of one message. onCreate reads msgId from the launching intent, asks the server
 * for that message's detail along with the user and device ids, and puts the returned content into
 * the text view. A failed request ends in a toast, and a reply with code 50013 also switches the
 * stored login state to logged off. The back image just finishes the activity.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class MessageDetailActivity extends UMActivity implements View.OnClickListener{
	
	private ImageView backImg;
	private TextView contentTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initView();
		Intent intent = getIntent();
		// A missing extra sends msgId 0 to the server, and the server's reply then decides what is
		// shown.
		int msgId = intent.getIntExtra("msgId", 0);
		getMessageDetail(msgId);
	}
	
	private void initView(){
		backImg = (ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		contentTxt = (TextView)findViewById(R.id.contentTxt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getMessageDetail(int msgId){
		TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(this));
        params.put("msgId", msgId);
        params.put("device", "android");
        params.put("deviceId", Utility.getIMEI(this));
        String url = Constants.formatUrl(Constants.ADDR_MESSAGEINFO, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
	            Request.Method.GET, url, null, 
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject jsonData) {
	                	try {
							boolean success = jsonData.getBoolean("success");
							if(success){
								JSONObject data = jsonData.getJSONObject("data");
								// A success reply without a data object or a content field throws
								// here and ends in the server-error toast below.
								contentTxt.setText(data.getString("content"));
							}else{
								String code;
								if(jsonData.isNull("code")){
									code = "";
								}else{
									code = jsonData.getString("code");
								}
								// session no longer valid: mark the user as logged off
								if("50013".equals(code)){
									PreferenceHelper.setLoginOff(MessageDetailActivity.this, true);
									PreferenceHelper.setLogin(MessageDetailActivity.this, false);
								}
								// If a failure reply has no message field, getString throws here,
								// and the catch block shows its generic server-error toast
								// instead.
								String message = jsonData.getString("message");
								Toast.makeText(MessageDetailActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MessageDetailActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
	                }
	            }, 
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	// Failures at the network level get a separate toast, and the content view
	                	// keeps whatever text the layout gave it.
	                	Toast.makeText(MessageDetailActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
	                }
	            });
	    MyVolley.addRequest(jsonObjectRequest);
	}

}
