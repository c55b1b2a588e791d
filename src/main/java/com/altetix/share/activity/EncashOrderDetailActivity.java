/*
 * Shows the details of one BankOrder passed in the Intent extra order, as sent by
 * EncashListFragment, and closes on either back control. initView must run before initData because
 * initData writes into the TextViews that initView looks up. With no extra, the views keep their
 * layout text.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.entity.BankOrder;

public class EncashOrderDetailActivity extends UMActivity implements View.OnClickListener{

	private ImageView backImg;
	private Button backBtn;
	
	private TextView orderIdTxt;
	private TextView accountNoTxt;
	private TextView accountNameTxt;
	private TextView bankNameTxt;
	private TextView amountTxt;
	private TextView costAmountTxt;
	private TextView statusTxt;
	private TextView remarkTxt;
	
	private BankOrder order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encash_order_detail);
		initView();
		initData();
	}
	
	private void initData(){
		order = (BankOrder)getIntent().getSerializableExtra("order");
		if(order!=null){
			orderIdTxt.setText(order.getOrderId());
			bankNameTxt.setText(order.getBankName());
			accountNameTxt.setText(order.getAccountName());
			accountNoTxt.setText(order.getAccountNo());
			// Cost amount gets the 传币 suffix and amount the 元 suffix, so an amount of 100 shows as
			// 100元.
			costAmountTxt.setText(order.getCostAmount()+"传币");
			amountTxt.setText(order.getAmount()+"元");
			remarkTxt.setText(order.getRemark());
			String status = "";
			// Same 1 to 4 status labels as the list; any other value shows empty text.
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
			}
			statusTxt.setText(status);
		}
	}
	
	private void initView(){
		backImg = (ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		orderIdTxt = (TextView)findViewById(R.id.orderIdTxt);
		accountNoTxt = (TextView)findViewById(R.id.accountNoTxt);
		accountNameTxt = (TextView)findViewById(R.id.accountNameTxt);
		bankNameTxt = (TextView)findViewById(R.id.bankNameTxt);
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
		}
	}	
	
}
