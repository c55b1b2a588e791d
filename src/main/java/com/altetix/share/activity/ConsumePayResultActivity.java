/*
 * Shows the result of a placed order entirely from intent extras: the order number, the amounts
 * and a QR code image loaded through MyVolley. Nothing is requested from the server here, and both
 * the title-bar arrow and the bottom button just finish the screen.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.utils.MyVolley;

/**
 * 下单结果：PreparePayActivity 传来的订单号、金额和消费二维码。
 * 金额 orderAmount、realPayAmount 为 Double（元），deductAmount、gainAmount 为 Integer（传币）。
 */
public class ConsumePayResultActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private Button backBtn;
	private ImageView qrCodeImg;
	private TextView orderSNTxt;
	private TextView orderAmountTxt;
	private TextView deductAmountTxt;
	private TextView gainAmountTxt;
	private TextView realPayAmountTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_pay_result);
		initView();
		initData();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("订单提交成功");
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
		orderSNTxt = (TextView) findViewById(R.id.orderSNTxt);
		orderAmountTxt = (TextView) findViewById(R.id.orderAmountTxt);
		deductAmountTxt = (TextView) findViewById(R.id.deductAmountTxt);
		gainAmountTxt = (TextView) findViewById(R.id.gainAmountTxt);
		realPayAmountTxt = (TextView) findViewById(R.id.realPayAmountTxt);
	}

	private void initData() {
		orderSNTxt.setText(getIntent().getStringExtra("orderSN"));
		// A missing extra, or one not stored as a double, falls back to 0 and shows 0.0(元); string
		// concatenation of a double always keeps a decimal, so 12 shows as 12.0(元) and 12.5 as
		// 12.5(元).
		orderAmountTxt.setText(getIntent().getDoubleExtra("orderAmount", 0) + "(元)");
		// The coin amounts are ints, and appending the empty string turns them into text, so 30
		// shows as 30.
		deductAmountTxt.setText(getIntent().getIntExtra("deductAmount", 0) + "");
		gainAmountTxt.setText(getIntent().getIntExtra("gainAmount", 0) + "");
		realPayAmountTxt.setText(getIntent().getDoubleExtra("realPayAmount", 0) + "(元)");
		MyVolley.getImage(getIntent().getStringExtra("qrCodeUrl"), qrCodeImg,
				R.drawable.ad_default, R.drawable.ad_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
		case R.id.backBtn:
			finish();
			break;
		}
	}
}
