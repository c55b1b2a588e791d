/*
 * Shows the user's encash orders (BankOrder) in a pull-to-refresh list and opens a detail screen
 * for a tapped row. getOrder fetches the list with a Volley GET on every onResume and on each pull
 * from the top. Its listener parses the JSON into BankOrder objects, swaps them into dataList and
 * notifies OrderAdapter, which renders the order id, amount and a status label per row. dataList
 * is the one list shared by the adapter, the click handler and the network callback.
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
import com.altetix.share.entity.BankOrder;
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
 * 兑现记录
 */
public class EncashListFragment extends UMFragment {

	private View fragmentLayout;  
	private PullToRefreshListView listView;
	private OrderAdapter adapter;
	/**
	 * Replaced wholesale by getOrder's listener. It starts empty, so the adapter shows no rows
	 * until the first reply.
	 */
	private List<BankOrder> dataList = new ArrayList<BankOrder>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentLayout = inflater.inflate(R.layout.fragment_orderlist, container, false);
		initView();
		return fragmentLayout;
	}
	
	/**
	 * Reloads each time the fragment returns to the foreground, so coming back from the detail
	 * screen refetches the list.
	 */
	@Override
	public void onResume() {
		getOrder();
		super.onResume();
	}	
	
	private void initView(){
		listView = (PullToRefreshListView) fragmentLayout.findViewById(R.id.listView);
		// Only a pull down from the top triggers onRefresh; there is no load-more from the end.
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
				Intent intent = new Intent(getActivity(),EncashOrderDetailActivity.class);
				// The click position is one higher than the dataList index, so the row at position
				// 1 opens dataList.get(0). BankOrder is cast to Serializable for the extra that
				// EncashOrderDetailActivity reads under the key order.
				intent.putExtra("order", (Serializable)dataList.get(position-1));
				startActivity(intent);
			}
		});
	}
	
	public class OrderAdapter extends BaseAdapter {  
	    private LayoutInflater mInflater = null;
	    
	    private  OrderAdapter(Context context){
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
			// Inflates a row and looks up its three TextViews once per new row; recycled rows
			// reuse the ViewHolder stored in their tag.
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
			holder.orderIdTxt.setText(dataList.get(position).getOrderId());
			holder.amountTxt.setText(dataList.get(position).getAmount());
			String status = "";
			// Status codes 1 to 4 map to pending, processing, succeeded and failed labels; any
			// other value leaves the text empty.
			switch (dataList.get(position).getStatus()) {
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
			holder.statusTxt.setText(status);
			return convertView;
		}
		
		class ViewHolder {		       
            public TextView orderIdTxt;
            public TextView amountTxt;
            public TextView statusTxt;  
        }  
	}
	
	private void getOrder() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// userId is always sent here, read from preferences whether or not the user is logged in.
		params.put("userId", PreferenceHelper.getUserId(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));

		String url = Constants.formatUrl(Constants.ADDR_encashList, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,
				null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The reply can arrive after the fragment is detached, so it returns early
						// rather than use a null Activity for toasts and preferences.
						if (getActivity() == null) { return; }
						try {
							boolean success = response.getBoolean("success");
							listView.onRefreshComplete();
							if(success){
								JSONArray list;
								// A null or absent data field is treated as an empty list, which
								// clears the rows shown.
								if(response.isNull("data"))
									list = new JSONArray();
								else    			
									list = response.getJSONArray("data");
								// Rows are parsed into a local list and copied into dataList only
								// after every item has parsed, so a JSONException midway leaves
								// the previous rows on screen. Every field read here except remark
								// must be present; a null remark becomes empty text.
								List<BankOrder> data = new ArrayList<BankOrder>();
								for(int i=0;i<list.length(); i++){
									JSONObject item = list.getJSONObject(i);
									BankOrder order = new BankOrder(); 
									order.setId(item.getInt("id"));
									order.setOrderId(item.getString("orderId"));
									order.setUserId(item.getInt("userId"));
									order.setBankId(item.getInt("bankId")); 
									order.setUserType(item.getInt("userType"));
									order.setUserName(item.getString("userName")); 
									order.setAccountNo(item.getString("accountNo")); 
									order.setPhone(item.getString("phone")); 
									order.setBankName(item.getString("bankName")); 
									order.setAccountName(item.getString("accountName"));  
									order.setPhoneCarrier(item.getString("phoneCarrier"));  
									order.setAmount(item.getString("amount"));  
									order.setCostAmount(item.getString("costAmount"));  
									order.setConfirmTime(item.getString("confirmTime"));  
									order.setSuccessTime(item.getString("successTime"));  
									order.setConfirmUserName(item.getString("confirmUserName"));
									order.setRemark( item.isNull("remark") ? "" : item.getString("remark"));
									order.setStatus(item.getInt("status"));
									data.add(order);
		    					}	
								dataList.clear();
								dataList.addAll(data);
								adapter.notifyDataSetChanged();

							}else{
								// A missing code is read as empty text and never matches. Code
								// 50013 sets the stored flags to logged off before the message is
								// shown.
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
						if (getActivity() == null) { return; }
						// Stops the refresh spinner so the list can be pulled again after a
						// network failure.
						listView.onRefreshComplete();
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}});
		MyVolley.addRequest(jsonObjectRequest);					

	}	
	
}
