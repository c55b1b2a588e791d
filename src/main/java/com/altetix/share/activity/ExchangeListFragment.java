/*
 * Lists a user's exchange orders in a pull-to-refresh list, reloading them on every resume and
 * every pull. getOrder sends the user, device and getType() to the exchange list address. It turns
 * each JSON row into an object through readRow and swaps in the whole list only after every row
 * has parsed. The adapter draws rows through showRow, and a tap starts the intent that openRow
 * builds. Subclasses change only these four hooks; the base class handles type 1 recharge orders.
 */
package com.altetix.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.altetix.share.R;
import com.altetix.share.entity.Order;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值订单记录（兑换列表 type=1）；商品兑换订单记录（type=2）继承本类，只换行的读取、显示和打开。
 */
public class ExchangeListFragment extends UMFragment {

	private View fragmentLayout;
	private PullToRefreshListView listView;
	private OrderAdapter adapter;
	/**
	 * Rows are held as Object so a subclass can store its own row type; readRow, showRow and
	 * openRow must all agree on that type.
	 */
	private List<Object> dataList = new ArrayList<Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentLayout = inflater.inflate(R.layout.fragment_orderlist, container, false);
		initView();
		return fragmentLayout;
	}

	@Override
	public void onResume() {
		// Fetching on every resume reloads the list on first display and again whenever the user
		// comes back from a detail screen.
		getOrder();
		super.onResume();
	}

	private void initView(){
		listView = (PullToRefreshListView) fragmentLayout.findViewById(R.id.listView);
		// Only a pull down from the top refreshes; nothing loads more at the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getOrder();
			}
		});

		adapter = new OrderAdapter(getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉列表的头部占 position 0
				startActivity(openRow(dataList.get(position-1)));
			}
		});
	}

	/**
	 * The adapter reads dataList directly, so its count follows the list as soon as
	 * notifyDataSetChanged is called.
	 */
	public class OrderAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private OrderAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A newly inflated row keeps its three text views in a ViewHolder tag, so a recycled
			// row skips the findViewById calls.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.order_item, null);
				holder.orderIdTxt = (TextView)convertView.findViewById(R.id.orderIdTxt);
				holder.amountTxt = (TextView)convertView.findViewById(R.id.amountTxt);
				holder.statusTxt = (TextView)convertView.findViewById(R.id.statusTxt);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Every field is set again for each position because a recycled view still holds the
			// previous row's text.
			showRow(dataList.get(position), holder.orderIdTxt, holder.amountTxt, holder.statusTxt);
			return convertView;
		}

		class ViewHolder {
			public TextView orderIdTxt;
			public TextView amountTxt;
			public TextView statusTxt;
		}
	}

	protected int getType() {
		return 1;
	}

	/**
	 * A null or missing remark becomes an empty string; any other missing field throws
	 * JSONException, which stops the whole load.
	 */
	protected Object readRow(JSONObject item) throws JSONException {
		Order order = new Order();
		order.setOrderId(item.getString("orderId"));
		order.setAccountNo(item.getString("accountNo"));
		order.setAmount(item.getString("amount"));
		order.setCostAmount(item.getString("costAmount"));
		order.setRemark(item.isNull("remark") ? "" : item.getString("remark"));
		order.setStatus(item.getInt("status"));
		return order;
	}

	protected void showRow(Object row, TextView orderIdTxt, TextView amountTxt, TextView statusTxt) {
		Order order = (Order) row;
		orderIdTxt.setText(order.getOrderId());
		amountTxt.setText(order.getAmount());
		// An unknown status code leaves the text empty; for example 3 shows 处理成功 and 5 shows
		// nothing.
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
		}
		statusTxt.setText(status);
	}

	protected Intent openRow(Object row) {
		Intent intent = new Intent(getActivity(),ExchangeOrderDetailActivity.class);
		// The whole Order goes in as a Serializable extra, so the row type must implement
		// Serializable; a subclass with another row type overrides this.
		intent.putExtra("order", (Serializable) row);
		return intent;
	}

	private void getOrder() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("userId", PreferenceHelper.getUserId(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		// getType() chooses which kind of exchange order the server returns: 1 here and 2 in the
		// goods subclass.
		params.put("type", getType());

		String url = Constants.formatUrl(Constants.ADDR_exchangeList, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() == null) { return; }
						try {
							boolean success = response.getBoolean("success");
							// The refresh spinner stops right after success is read, whatever the
							// outcome; if success itself is missing, JSONException skips this
							// line.
							listView.onRefreshComplete();
							if(success){
								JSONArray list;
								// isNull is true both for an absent data key and for a JSON null,
								// and either is treated as an empty list, which clears the
								// display.
								if(response.isNull("data"))
									list = new JSONArray();
								else
									list = response.getJSONArray("data");
								// Rows are parsed into a new list first, so a bad row leaves the
								// displayed list untouched.
								List<Object> data = new ArrayList<Object>();
								for(int i=0;i<list.length(); i++){
									data.add(readRow(list.getJSONObject(i)));
								}
								dataList.clear();
								dataList.addAll(data);
								adapter.notifyDataSetChanged();
							}else{
								// When the code is 50013, the stored state is set to logged off
								// and not logged in before the server's message is shown.
								String code = response.isNull("code") ? "" : response.getString("code");
								if("50013".equals(code)){
									PreferenceHelper.setLoginOff(getActivity(), true);
									PreferenceHelper.setLogin(getActivity(), false);
								}
								String message = response.getString("message");
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Once the fragment is detached there is no context to use, so the error
						// callback does nothing.
						if (getActivity() == null) { return; }
						listView.onRefreshComplete();
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}});
		MyVolley.addRequest(jsonObjectRequest);
	}

}
