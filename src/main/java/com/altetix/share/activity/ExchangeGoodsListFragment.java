/*
 * Plugs goods exchange orders into ExchangeListFragment. Type 2 is sent with the list request, and
 * each JSON row becomes a GoodsOrderDetail. A row shows the order number, the deducted amount and
 * the server's status name, and tapping it opens the goods order detail screen by order id.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.widget.TextView;

import com.altetix.share.entity.GoodsOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品兑换订单记录（兑换列表 type=2）
 */
public class ExchangeGoodsListFragment extends ExchangeListFragment {

	@Override
	protected int getType() {
		return 2;
	}

	@Override
	protected Object readRow(JSONObject item) throws JSONException {
		GoodsOrderDetail order = new GoodsOrderDetail();
		order.setOrderId(item.getInt("id"));
		order.setOrderSN(item.getString("orderSn"));
		order.setDeductAmount(item.getInt("deductAmount"));
		order.setStatusName(item.getString("statusName"));
		return order;
	}

	@Override
	protected void showRow(Object row, TextView orderIdTxt, TextView amountTxt, TextView statusTxt) {
		GoodsOrderDetail order = (GoodsOrderDetail) row;
		orderIdTxt.setText(order.getOrderSN());
		// The empty-string prefix turns the int deduction into text, so 150 shows as 150.
		amountTxt.setText("" + order.getDeductAmount());
		statusTxt.setText(order.getStatusName());
	}

	@Override
	protected Intent openRow(Object row) {
		Intent intent = new Intent(getActivity(), ExchangeGoodsOrderDetailActivity.class);
		intent.putExtra("orderId", ((GoodsOrderDetail) row).getOrderId());
		return intent;
	}
}
