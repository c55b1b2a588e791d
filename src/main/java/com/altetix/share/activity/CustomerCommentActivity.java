/*
 * Lets a user rate and comment on an order and sends the result to the server. A seven-cell
 * GridView, filled by ServiceAdapter, supplies five tappable rating images and a score label. The
 * adapter stores those views into activity fields, and onClick repaints them and updates score
 * when one is tapped. The submit button runs commitFeedback, which checks connectivity and a
 * non-blank comment. It then sends score, the comment and the order and customer ids taken from
 * the launching Intent as a Volley GET request. A successful reply clears the text and closes the
 * screen two seconds later.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCommentActivity extends UMActivity implements
				View.OnClickListener {

	private ImageView backImg;
	private EditText feedbackEdt;
	private Button commitBtn;
	
	/**
	 * The five rating images and the score label below are not found in initView. ServiceAdapter
	 * assigns them when it builds their grid cells, so they stay null until the grid has drawn
	 * those cells.
	 */
	private GridView scoreGridview;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private TextView scoreView;
	private ServiceAdapter serviceAdapter;
	
	/**
	 * Current rating from 1 to 5. It starts at 5, so a submit without tapping any image sends the
	 * top score.
	 */
	private Integer score = 5;

	/**
	 * Both are read from the launching Intent; a missing extra leaves 0, which is sent as is.
	 */
	private Integer consumeOrderId;
	private Integer customerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_comment);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		feedbackEdt = (EditText) findViewById(R.id.feedbackEdt);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		
		scoreGridview = (GridView) findViewById(R.id.scoreGridview);

		serviceAdapter = new ServiceAdapter(this);
		scoreGridview.setAdapter(serviceAdapter);
		
		commitBtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		consumeOrderId = intent.getIntExtra("consumeOrderId", 0);
		customerId = intent.getIntExtra("customerId", 0);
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
		// Each rating case paints the first N images with yhpj_05 and the rest with yhpj_01, then
		// stores N in score and shows it with the 分 suffix. Tapping the third image, for instance,
		// gives three yhpj_05 images, score 3 and the label 3分.
		case R.id.serviceImg1:
			img1.setImageResource(R.drawable.yhpj_05);
			img2.setImageResource(R.drawable.yhpj_01);
			img3.setImageResource(R.drawable.yhpj_01);
			img4.setImageResource(R.drawable.yhpj_01);
			img5.setImageResource(R.drawable.yhpj_01);
			
			score = 1;
			scoreView.setText(score+"分");
			break;
		case R.id.serviceImg2:
			img1.setImageResource(R.drawable.yhpj_05);
			img2.setImageResource(R.drawable.yhpj_05);
			img3.setImageResource(R.drawable.yhpj_01);
			img4.setImageResource(R.drawable.yhpj_01);
			img5.setImageResource(R.drawable.yhpj_01);
			
			score = 2;
			scoreView.setText(score+"分");
			break;
		case R.id.serviceImg3:
			img1.setImageResource(R.drawable.yhpj_05);
			img2.setImageResource(R.drawable.yhpj_05);
			img3.setImageResource(R.drawable.yhpj_05);
			img4.setImageResource(R.drawable.yhpj_01);
			img5.setImageResource(R.drawable.yhpj_01);
			
			score = 3;
			scoreView.setText(score+"分");
			break;
		case R.id.serviceImg4:
			img1.setImageResource(R.drawable.yhpj_05);
			img2.setImageResource(R.drawable.yhpj_05);
			img3.setImageResource(R.drawable.yhpj_05);
			img4.setImageResource(R.drawable.yhpj_05);
			img5.setImageResource(R.drawable.yhpj_01);
			
			score = 4;
			scoreView.setText(score+"分");
			break;
		case R.id.serviceImg5:
			img1.setImageResource(R.drawable.yhpj_05);
			img2.setImageResource(R.drawable.yhpj_05);
			img3.setImageResource(R.drawable.yhpj_05);
			img4.setImageResource(R.drawable.yhpj_05);
			img5.setImageResource(R.drawable.yhpj_05);
			
			score = 5;
			scoreView.setText(score+"分");
			break;
		}
	}

	/**
	 * Sends the rating only after two guards: no network, or a comment that is empty after
	 * trimming, shows a toast and returns without a request. The untrimmed text is what gets sent.
	 */
	private void commitFeedback() {
		if (!NetUtil.isConnected(CustomerCommentActivity.this)) {
			Toast.makeText(CustomerCommentActivity.this,
					"网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
		} else {
			String comment = feedbackEdt.getText().toString();
			if ("".equals(comment.trim())) {
				Toast.makeText(CustomerCommentActivity.this,
						"请输入评论内容", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The last true lets the user cancel the dialog with back; both the success and
				// the error listener dismiss it.
				final ProgressDialog progressDialog = ProgressDialog.show(
						CustomerCommentActivity.this, "", "请稍后...", true, true);
				// TreeMap keeps the parameters sorted by key before they are handed to
				// Constants.formatUrl together with the comment endpoint.
				TreeMap<String, Object> params = new TreeMap<String, Object>();

				// userId is added only for a logged-in user; otherwise the request goes without
				// it.
				if (PreferenceHelper.getLogin(CustomerCommentActivity.this)) {
					params.put("userId",
							PreferenceHelper.getUserId(CustomerCommentActivity.this));
				}
				params.put("device", "android");
				params.put("customerId", customerId);
				params.put("deviceId",
						Utility.getIMEI(CustomerCommentActivity.this));
				params.put("comment", comment);
				params.put("consumeOrderId", consumeOrderId);
				params.put("score", score);
				
				String url = Constants.formatUrl(Constants.ADDR_userComment,
						params);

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
									// A reply without a boolean success field throws JSONException
									// and ends in the catch toast.
									boolean success = response
											.getBoolean("success");
									if (success) {
										feedbackEdt.setText("");
										Toast.makeText(
												CustomerCommentActivity.this,
												"评论提交成功，感谢您的反馈！", Toast.LENGTH_SHORT)
												.show();
										// Closing is delayed 2000 ms so the success toast can be
										// seen before finish(). The Handler is built on the thread
										// running this listener.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												finish();
											}
										}, 2000);
										
									} else {
										// On failure the server's message text is shown; a missing
										// message field also falls to the catch.
										String message = response
												.getString("message");
										Toast.makeText(
												CustomerCommentActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									Toast.makeText(
											CustomerCommentActivity.this,
											"登录失败，服务器错误",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (progressDialog.isShowing()
										&& progressDialog != null) {
									progressDialog.dismiss();
								}
								Toast.makeText(CustomerCommentActivity.this,
										"登录失败，网络请求错误", Toast.LENGTH_SHORT)
										.show();
							}
						});
				MyVolley.addRequest(jsonObjectRequest);
			}
		}
	}
	
	
	/**
	 * Builds a fixed grid of seven cells from one layout, comment_score_item. Position 0 shows
	 * titleScore, positions 1 to 5 show serviceImg1 to serviceImg5, and position 6 shows scoreTxt.
	 * Each getView also writes the shown view into the matching activity field and registers the
	 * activity as click listener, which is how onClick tells the rating images apart by id.
	 */
	private class ServiceAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private ServiceAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Seven cells: title, five images and the score label.
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A cell is reused only for its own position, as each shows a different view.
			if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
				convertView = mInflater.inflate(R.layout.comment_score_item,
						null);
				// The cell's position is kept as its tag so the check above can tell whether a
				// recycled view belongs here. A view from another position is replaced by a fresh
				// inflate.
				convertView.setTag(position);
			}
			if (position == 0) {
				TextView titleScore = (TextView)convertView.findViewById(R.id.titleScore);
				titleScore.setOnClickListener(CustomerCommentActivity.this);
				titleScore.setVisibility(View.VISIBLE);
			}
			if (position == 1) {
				img1 = (ImageView) convertView
						.findViewById(R.id.serviceImg1);
				img1.setOnClickListener(CustomerCommentActivity.this);
				img1.setVisibility(View.VISIBLE);
			}
			if (position == 2) {
				img2 = (ImageView) convertView
						.findViewById(R.id.serviceImg2);
				img2.setOnClickListener(CustomerCommentActivity.this);
				img2.setVisibility(View.VISIBLE);

			}
			if (position == 3) {
				img3 = (ImageView) convertView
						.findViewById(R.id.serviceImg3);
				img3.setOnClickListener(CustomerCommentActivity.this);
				img3.setVisibility(View.VISIBLE);
			}
			if (position == 4) {
				img4 = (ImageView) convertView
						.findViewById(R.id.serviceImg4);
				img4.setOnClickListener(CustomerCommentActivity.this);
				img4.setVisibility(View.VISIBLE);
			}
			if (position == 5) {
				img5 = (ImageView) convertView
						.findViewById(R.id.serviceImg5);
				img5.setOnClickListener(CustomerCommentActivity.this);
				img5.setVisibility(View.VISIBLE);
			}
			if (position == 6) {
				scoreView = (TextView) convertView
						.findViewById(R.id.scoreTxt);
				scoreView.setVisibility(View.VISIBLE);
			}
				
			return convertView;
		}

	}
}
