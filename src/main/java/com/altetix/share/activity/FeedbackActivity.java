/*
 * Lets the user type feedback and send it to the server, then closes the screen shortly after a
 * successful send. commitFeedback() checks, in order, that the network is reachable and that the
 * text is not blank. Only then does it open a progress dialog and queue a Volley GET carrying the
 * comment. Both the success and error callbacks dismiss that dialog before showing a toast.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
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
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends UMActivity implements View.OnClickListener{
	
	private ImageView backImg;
	private EditText feedbackEdt;
	private Button commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		feedbackEdt = (EditText) findViewById(R.id.feedbackEdt);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.commitBtn:
			commitFeedback();
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void commitFeedback() {
		// Checked first, so with no connection there is no dialog or request, only a toast.
		if(!NetUtil.isConnected(this)){	//判断网络是否可用
            Toast.makeText(this,"网络不可用，请检查网络连接！！~",Toast.LENGTH_SHORT).show();
        }else{
        	final String comment = feedbackEdt.getText().toString();
        	// Text made only of spaces counts as empty; otherwise the untrimmed text is what gets
        	// sent.
        	if("".equals(comment.trim())){
        		Toast.makeText(this,"请输入反馈意见",Toast.LENGTH_SHORT).show();
        	}else{
        		// The final true makes the dialog cancelable, so the user can close it while the
        		// request is still running.
        		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "请稍后...", true, true);
    			TreeMap<String,Object> params = new TreeMap<String,Object>();
    			// userId is only added for a logged-in user; anonymous feedback still goes out
    			// with the device fields and the comment.
    			if (PreferenceHelper.getLogin(this)) {
    				params.put("userId", PreferenceHelper.getUserId(this));
    			}
    			params.put("device", "android");
    			params.put("deviceId", Utility.getIMEI(this));
    			params.put("comment", comment);
    			
    			String url = Constants.formatUrl(Constants.ADDR_FEEDBACK,params);
    			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
    						new Response.Listener<JSONObject>() {
    							@Override
    							public void onResponse(JSONObject response) {
    								if (progressDialog != null && progressDialog.isShowing()) {
    									progressDialog.dismiss();
    								}
    								try {
    									boolean success = response.getBoolean("success");
    									if (success) {
    										// Clearing the field before the delayed finish stops a
    										// second tap from sending the same text again.
    										feedbackEdt.setText("");
    										Toast.makeText(FeedbackActivity.this,"意见提交成功，感谢您的反馈！",Toast.LENGTH_SHORT).show();
    										// Closing 2000 ms later leaves the thank-you toast
    										// visible for a moment; the Handler posts to the
    										// thread that created it, here the main thread.
    										new Handler().postDelayed(new Runnable(){
												@Override
												public void run() {
													finish();
												}
    										}, 2000);
    									}else{
    										String message = response.getString("message");
    										Toast.makeText(FeedbackActivity.this,message,Toast.LENGTH_SHORT).show();
    									}
    								} catch (JSONException e) {
    									// Reached when "success" is missing, or when "message" is
    									// missing on a failure response.
    									Toast.makeText(FeedbackActivity.this,"登录失败，服务器错误",Toast.LENGTH_SHORT).show();
    								}
    							}
    						}, new Response.ErrorListener() {
    							@Override
    							public void onErrorResponse(VolleyError error) {
    								// Also dismissed on network failure, so the dialog never stays
    								// open after the request has ended.
    								if (progressDialog.isShowing() && progressDialog != null) {
    									progressDialog.dismiss();
    								}
    								Toast.makeText(FeedbackActivity.this,"登录失败，网络请求错误",Toast.LENGTH_SHORT).show();
    							}
    						});
    			MyVolley.addRequest(jsonObjectRequest);
        	}
        }
	}

}
