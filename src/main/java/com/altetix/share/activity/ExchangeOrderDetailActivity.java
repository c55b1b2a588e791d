/*
 * Shows one exchange order that arrives in the launching Intent as a Serializable Order under
 * "order", copying its fields into text views. Status codes 1 to 4 map to fixed labels, and any
 * other code leaves the status blank. The back image and the back button both finish the activity.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.entity.Order;

/**
 * 兑换订单详情
 */
public class ExchangeOrderDetailActivity extends UMActivity implements View.OnClickListener{
	private ImageView backImg;
	private Button backBtn;
	private TextView orderIdTxt;
	private TextView accountNoTxt;
	private TextView amountTxt;
	private TextView costAmountTxt;
	private TextView statusTxt;
	private TextView remarkTxt;
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_order_detail);

		// initView must come first because initData writes into the views it finds.
		initView();
		initData();
	}
	
	private void initData(){
		// Without the extra this is null and the views keep their layout text.
		order = (Order) getIntent().getSerializableExtra("order");
		if(order!=null){
			orderIdTxt.setText(order.getOrderId());
			accountNoTxt.setText(order.getAccountNo());
			amountTxt.setText(order.getAmount());
			costAmountTxt.setText(order.getCostAmount());
			remarkTxt.setText(order.getRemark());
			String status = "";
			switch (order.getStatus()) {
			case 1:
				status = "待处理";
				break;
			case 2:
				status = "处理中";
				break;
			case 3:
				status = "处理成功";
				break;
			case 4:
				status = "处理失败";
				break;
			// Unknown status codes leave status as the empty string.
			default:
				break;
			}
			statusTxt.setText(status);
		}
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		orderIdTxt = (TextView)findViewById(R.id.orderIdTxt);
		accountNoTxt = (TextView)findViewById(R.id.accountNoTxt);
		amountTxt = (TextView)findViewById(R.id.amountTxt);
		costAmountTxt = (TextView)findViewById(R.id.costAmountTxt);
		statusTxt = (TextView)findViewById(R.id.statusTxt);
		remarkTxt = (TextView)findViewById(R.id.remarkTxt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}
}
