/*
 * Lets the user exchange one goods item for points, gathering the item data from the launching
 * Intent and sending the order as a GET request. onCreate reads the extras, initView binds the
 * views and listeners, then the exchange way decides which receiver rows show and whether a way
 * can be chosen. A watcher on the count field keeps the total equal to unit price times count.
 * doCommit validates the input, builds the query from a TreeMap and hands the request to MyVolley.
 * The back key and the back image both reopen GoodsDetailActivity with the same goods extras.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsExchangeActivity extends FragmentActivity implements android.view.View.OnClickListener {
	private ImageView backImg;
	private TextView goodsTitleTxt, goodsPriceTxt;
	private EditText exchangeWayEdt, allReditsCountEdt, receiverAdressEdt,
			receiverEdt, receiverTelEdt, buyGoodsCountEdt;
	private ImageView selectExchangeWayImg;
	private LinearLayout receiverAdressID, receiverID, receiverTelID,
			receiverMoreID;
	private Button commitBtn;

	/**
	 * Parallel lists, where the label at index i belongs to the id at index i. They stay empty
	 * unless initData ran, and it runs only when the way is neither mail nor on-site.
	 */
	private List<String> exchangeWayList = new ArrayList<String>();
	private List<String> exchangeWayIDList = new ArrayList<String>();

	/**
	 * exchangeWay is the way given by the caller. allReditsCount is recomputed by the count
	 * watcher and is only displayed, never sent.
	 */
	private int exchangeWay, allReditsCount;

	/**
	 * exchangeWaySub holds the chosen way as the string id compared with the constants below and
	 * sent as the exchangeWay parameter.
	 */
	private String goodsTitle, goodsPrice = "0", exchangeWaySub;
	/**
	 * A userDayMaxCount of 0 turns off the daily limit check in doCommit. userMaxCount is only
	 * passed back to the detail screen.
	 */
	private int goodsId, userDayMaxCount, userMaxCount;
    /**
     * The ids are strings, so the int exchangeWay is compared through Integer.toString.
     */
    private final String goods_exchange_way_yj = "1";// 寄送
    private final String goods_exchange_way_xc = "2";// 现场
    private final String goods_exchange_way_yjxc = "3";// 邮寄现场兑换

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_exchange);

		Intent intent = getIntent();
		// If the extras are missing, goodsId and exchangeWay default to 1 and both limits default
		// to 0.
		goodsId = intent.getIntExtra("goodsId", 1);
		goodsTitle = intent.getStringExtra("goodsTitle");
		goodsPrice = intent.getStringExtra("goodsPrice");
		exchangeWay = intent.getIntExtra("exchangeWay", 1);
		userDayMaxCount = intent.getIntExtra("userDayMaxCount", 0);
		userMaxCount = intent.getIntExtra("userMaxCount", 0);

		initView();
		// With exchangeWay 1 or 2 the way is fixed and the chooser image is hidden; 2 also hides
		// the four receiver rows. Any other value, such as 3, fills the chooser lists and
		// preselects mail.
		if (goods_exchange_way_yj.equals(Integer.toString(exchangeWay))) {
			exchangeWayEdt.setText("邮寄兑换");
			exchangeWaySub = Integer.toString(exchangeWay);
			selectExchangeWayImg.setVisibility(View.GONE);
		} else if (goods_exchange_way_xc.equals(Integer.toString(exchangeWay))) {
			exchangeWayEdt.setText("现场兑换");
			exchangeWaySub = Integer.toString(exchangeWay);
			selectExchangeWayImg.setVisibility(View.GONE);
			receiverAdressID.setVisibility(View.GONE);
			receiverID.setVisibility(View.GONE);
			receiverTelID.setVisibility(View.GONE);
			receiverMoreID.setVisibility(View.GONE);
		} else {
			initData();
			exchangeWayEdt.setText("邮寄兑换");
			// Preselecting mail means exchangeWaySub is never blank on this path before the user
			// chooses.
			exchangeWaySub = goods_exchange_way_yj;
		}

		// Until a count is typed, the total field shows the unit price.
		allReditsCountEdt.setText(goodsPrice + "");
		goodsTitleTxt.setText(goodsTitle + "");
		goodsPriceTxt.setText("单价:" + goodsPrice + "积分");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		goodsTitleTxt = (TextView) findViewById(R.id.goodsTitleTxt);
		goodsPriceTxt = (TextView) findViewById(R.id.goodsPriceTxt);
		exchangeWayEdt = (EditText) findViewById(R.id.exchangeWayEdt);
		exchangeWayEdt = (EditText) findViewById(R.id.exchangeWayEdt);
		// Only the mixed way makes the way text field itself open the chooser.
		if (goods_exchange_way_yjxc.equals(Integer.toString(exchangeWay)))
			exchangeWayEdt.setOnClickListener(this);
		allReditsCountEdt = (EditText) findViewById(R.id.allReditsCountEdt);
		allReditsCountEdt.setOnClickListener(this);
		selectExchangeWayImg = (ImageView) findViewById(R.id.selectExchangeWayImg);
		selectExchangeWayImg.setOnClickListener(this);
		receiverAdressID = (LinearLayout) findViewById(R.id.receiverAdressID);
		receiverID = (LinearLayout) findViewById(R.id.receiverID);
		receiverTelID = (LinearLayout) findViewById(R.id.receiverTelID);
		receiverMoreID = (LinearLayout) findViewById(R.id.receiverMoreID);
		commitBtn = (Button) findViewById(R.id.goodscommitBtn);
		commitBtn.setOnClickListener(this);

		receiverAdressEdt = (EditText) findViewById(R.id.receiverAdressEdt);
		receiverEdt = (EditText) findViewById(R.id.receiverEdt);
		receiverTelEdt = (EditText) findViewById(R.id.receiverTelEdt);
		buyGoodsCountEdt = (EditText) findViewById(R.id.buyGoodsCountEdt);

		// 添加监听
		buyGoodsCountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty or non-numeric count parses as 0, which sets the total to 0.
				int cout = 0;
				try {
					cout = Integer.parseInt(s.toString());
				} catch (Exception e) {
					cout = 0;
				}

				// Commas are stripped before parsing the price, so "1,200" with a count of 3 gives
				// 1200 × 3 = 3600.
				allReditsCount = Integer.parseInt(goodsPrice.replaceAll(",", ""))
						* cout;
				allReditsCountEdt.setText(allReditsCount + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking a repeat count of 0 keeps a held key from firing more than once. CLEAR_TOP
		// brings an existing detail instance to the top, and page 3 is passed along with the goods
		// extras.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", 3);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("exchangeWay", exchangeWay);
			intent.putExtra("goodsTitle", goodsTitle);
			intent.putExtra("goodsPrice", goodsPrice);
			intent.putExtra("userDayMaxCount", userDayMaxCount);
			intent.putExtra("userMaxCount", userMaxCount);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			// Same return as the back key, but no page extra is sent.
			finish();
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("exchangeWay", exchangeWay);
			intent.putExtra("goodsTitle", goodsTitle);
			intent.putExtra("goodsPrice", goodsPrice);
			intent.putExtra("userDayMaxCount", userDayMaxCount);
			intent.putExtra("userMaxCount", userMaxCount);
			startActivity(intent);
			break;
		case R.id.exchangeWayEdt:
			// The chosen index which reads both parallel lists. On-site hides the receiver rows
			// and any other way shows them again.
			new AlertDialog.Builder(this)
					.setTitle("选择兑换方式")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							exchangeWayList.toArray(new String[exchangeWayList
									.size()]),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exchangeWayEdt
											.setText(exchangeWayList
													.get(which));
									exchangeWaySub = exchangeWayIDList
											.get(which);
									if (goods_exchange_way_xc
											.equals(exchangeWaySub)) {
										receiverAdressID.setVisibility(View.GONE);
										receiverID.setVisibility(View.GONE);
										receiverTelID.setVisibility(View.GONE);
										receiverMoreID
												.setVisibility(View.GONE);
									} else {
										receiverAdressID
												.setVisibility(View.VISIBLE);
										receiverID.setVisibility(View.VISIBLE);
										receiverTelID.setVisibility(View.VISIBLE);
										receiverMoreID
												.setVisibility(View.VISIBLE);
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectExchangeWayImg:
			new AlertDialog.Builder(this)
					.setTitle("选择兑换方式")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							exchangeWayList.toArray(new String[exchangeWayList
									.size()]),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exchangeWayEdt
											.setText(exchangeWayList
													.get(which));
									exchangeWaySub = exchangeWayIDList
											.get(which);
									if (goods_exchange_way_xc
											.equals(exchangeWaySub)) {
										receiverAdressID.setVisibility(View.GONE);
										receiverID.setVisibility(View.GONE);
										receiverTelID.setVisibility(View.GONE);
										receiverMoreID
												.setVisibility(View.GONE);
									} else {
										receiverAdressID
												.setVisibility(View.VISIBLE);
										receiverID.setVisibility(View.VISIBLE);
										receiverTelID.setVisibility(View.VISIBLE);
										receiverMoreID
												.setVisibility(View.VISIBLE);
									}
								}
							}).setNegativeButton("取消", null).show();
			receiverAdressID.setVisibility(goods_exchange_way_xc.equals(exchangeWaySub) ? View.GONE : View.VISIBLE);
			break;
		case R.id.goodscommitBtn:
			doCommit();
			break;
		default:
			break;
		}
	}

	/**
	 * Add order matters: the id and the label for each way must share an index.
	 */
	private void initData() {
		exchangeWayIDList.add(goods_exchange_way_yj);
		exchangeWayIDList.add(goods_exchange_way_xc);

		exchangeWayList.add("邮寄兑换");
		exchangeWayList.add("现场兑换");
	}

	private void doCommit() {
		// TreeMap keeps the parameter keys in sorted order for Constants.formatUrl.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("userId", PreferenceHelper.getUserId(this));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		params.put("goodsId", goodsId);

		String exchangeCount = buyGoodsCountEdt.getText().toString();// 兑换数量
		String receiverAdress = receiverAdressEdt.getText().toString();
		String receiver = receiverEdt.getText().toString();
		String receiverTel = receiverTelEdt.getText().toString();

		// The validation chain stops at the first failure with a toast, and no request is sent.
		// For example, a daily max of 5 and a count of 6 is rejected, while a max of 0 skips that
		// check.
		if (StringUtil.isBlank(exchangeCount)) {
			Toast.makeText(this, "请输入兑换数量", Toast.LENGTH_SHORT).show();
		} else if (Integer.parseInt(exchangeCount) > userDayMaxCount
				&& userDayMaxCount > 0) {
			Toast.makeText(this, "兑换数量应该小于商家设置的当日可兑换数量",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isBlank(exchangeWaySub)) {
			Toast.makeText(this, "请选择兑换方式", Toast.LENGTH_SHORT).show();
		} else if (goods_exchange_way_yj.equals(exchangeWaySub)
				&& StringUtil.isBlank(receiverAdress)) {
			Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
		} else if (goods_exchange_way_yj.equals(exchangeWaySub)
				&& StringUtil.isBlank(receiver)) {
			Toast.makeText(this, "请输入收货人", Toast.LENGTH_SHORT).show();
		} else if (goods_exchange_way_yj.equals(exchangeWaySub)
				&& StringUtil.isBlank(receiverTel)) {
			Toast.makeText(this, "请输入收货人手机号", Toast.LENGTH_SHORT).show();
		} else {
			// The receiver fields are sent only for mail, matching the checks above.
			if (goods_exchange_way_yj.equals(exchangeWaySub)) {
				params.put("receiverAdress", receiverAdress);
				params.put("receiver", receiver);
				params.put("receiverTel", receiverTel);
			}
			params.put("exchangeCount", exchangeCount);
			params.put("exchangeWay", exchangeWaySub);

			String url = Constants.formatUrl(Constants.ADDR_goods_exchange,
					params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// On success the user gets a toast and the activity finishes.
							// Otherwise the optional code is read and the server message is shown.
							// A missing success or message key throws JSONException, which shows
							// the server-error toast.
							try {
								boolean success = response
										.getBoolean("success");
								if (success) {
									Toast.makeText(GoodsExchangeActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									String codeString = "";
									if (response.isNull("code")) {
										codeString = "";
									} else {
										codeString = response.getString("code");
									}
									// When the server returns code 50013, the stored login state
									// is marked logged off before the message is shown.
									if ("50013".equals(codeString)) {
										PreferenceHelper
												.setLoginOff(
														GoodsExchangeActivity.this,
														true);
										PreferenceHelper
												.setLogin(
														GoodsExchangeActivity.this,
														false);
									}
									String message = response
											.getString("message");
									Toast.makeText(GoodsExchangeActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(GoodsExchangeActivity.this,
										"请求失败，服务器错误", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Called by Volley for transport or HTTP failures, so no JSON is
							// parsed here.
							Toast.makeText(GoodsExchangeActivity.this,
									"请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			// The request is queued through MyVolley, and both listeners run later, once the
			// request completes.
			MyVolley.addRequest(jsonObjectRequest);
		}

	}
}
