/*
 * Shows the signed-in user's favorite customers in a pull-to-refresh list. Each resume and each
 * pull-down runs getData, which sends a Volley GET. The JSON reply is parsed into Customer
 * objects, which replace the contents of the shared dataList before the adapter is notified. The
 * inner adapter draws rows straight from that same dataList, and a row tap opens
 * CustomerDetailActivity with the customer's id. initView must run in onCreateView before any
 * request, because the response callbacks use listView and adapter; the fragment lifecycle ensures
 * this by calling onCreateView before onResume.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.altetix.share.entity.Customer;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesCustomerFragment extends UMFragment {
	
	private View fragmentLayout;
	private PullToRefreshListView listView;
	
	/**
	 * Shared by the response handler, which writes it, and by the adapter and click listener,
	 * which read it by index. It is only replaced after a fully parsed successful reply, so a
	 * failed or malformed reply leaves the previous rows on screen.
	 */
	private List<Customer> dataList = new ArrayList<Customer>();
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		fragmentLayout = inflater.inflate(R.layout.fragment_list, container, false);
		initView();
		return fragmentLayout;
	}
	
	@Override
	public void onResume(){
		// Reloads on every resume, not only the first, so the list follows changes made while the
		// fragment was off screen.
		getData();
		super.onResume();
	}
	
	private void initView(){
		listView = ((PullToRefreshListView)fragmentLayout.findViewById(R.id.listView));
		// Only a pull down from the top of the list triggers onRefresh; the request callbacks call
		// onRefreshComplete to hide the indicator.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header takes position 0
				Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
				// For example, a tap on the first customer row arrives as position 1 and reads
				// dataList index 0.
				intent.putExtra("id", dataList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	// Loads the user's favorite customers
	private void getData(){
		// A TreeMap hands the parameters to formatUrl in sorted key order: device, deviceId, type,
		// userId.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("userId", PreferenceHelper.getUserId(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		params.put("type", 1);
		String url = Constants.formatUrl(Constants.ADDR_favorites, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						// The reply can arrive after the fragment has been detached; returning
						// here avoids using a null context.
						if (getActivity() == null) {
							return;
						}
						// Called before parsing, so the indicator is cleared even when a
						// JSONException follows.
						listView.onRefreshComplete();
						boolean success;
						try {
							success = response.getBoolean("success");
							if (success) {
								JSONArray list = response.getJSONArray("data");
								// Items are collected in a local list first, so an exception
								// partway through the array leaves dataList unchanged.
								List<Customer> data = new ArrayList<Customer>();
								for(int i = 0; i < list.length(); i++){
									JSONObject item = list.getJSONObject(i);
									Customer c = new Customer();
									// JSONObject.isNull is true both for a JSON null and for a
									// missing key, so every absent field becomes 0, 0.0 or an
									// empty string instead of throwing.
									c.setId(item.isNull("id") ? 0 : item.getInt("id"));
									c.setCompanyName(item.isNull("companyName") ? "" : item.getString("companyName"));
									c.setBizType(item.isNull("bizType") ? 0  : item.getInt("bizType"));
									c.setProvince(item.isNull("province") ? "" : item.getString("province"));
									c.setCity(item.isNull("city") ? "" : item.getString("city"));
									c.setDistrict(item.isNull("district") ? "" : item.getString("district"));
									c.setStreet(item.isNull("street") ? "" : item.getString("street"));
									c.setProvinceName(item.isNull("provinceName") ? "" : item.getString("provinceName"));
									c.setCityName(item.isNull("cityName") ? "" : item.getString("cityName"));
									c.setDistrictName(item.isNull("districtName") ? "" : item.getString("districtName"));
									c.setStreetName(item.isNull("streetName") ? "" : item.getString("streetName"));
									c.setAddress(item.isNull("address") ? "" : item.getString("address"));
									c.setMainImage(item.isNull("mainImage") ? "" : item.getString("mainImage"));
									c.setLatitude(item.isNull("latitude") ? 0 : item.getDouble("latitude"));
									c.setLongitude(item.isNull("longitude") ? 0 :item.getDouble("longitude"));
									c.setShareCount(item.isNull("shareCount") ? 0 : item.getInt("shareCount"));
									c.setLikeCount(item.isNull("likeCount") ? 0 : item.getInt("likeCount"));
									c.setVisitCount(item.isNull("visitCount") ? 0 : item.getInt("visitCount"));
									c.setFavorCount(item.isNull("favorCount") ? 0 : item.getInt("favorCount"));
									c.setDistance(item.isNull("distance") ? 0 : item.getDouble("distance"));
									c.setSupportPage(item.isNull("supportPage") ? 0 : item.getInt("supportPage"));
									c.setSupportBonus(item.isNull("supportBonus") ? 0 : item.getInt("supportBonus"));
									c.setSupportCoupon(item.isNull("supportCoupon") ? 0 : item.getInt("supportCoupon"));
									c.setSupportScene(item.isNull("supportScene") ? 0 : item.getInt("supportScene"));
									c.setServiceItem(item.isNull("serviceItem") ? "" : item.getString("serviceItem"));
									// Kept as the raw comma-separated string; getView splits it
									// into icons.
									c.setSupportTypeList(item.isNull("supportTypeList") ? "" : item.getString("supportTypeList"));
									c.setCustomerImageList(item.isNull("customerImageList") ? "" : item.getString("customerImageList"));
									data.add(c);
								}
								dataList.clear();
								dataList.addAll(data);
								adapter.notifyDataSetChanged();
							}else{
								// A server error code of "50013" clears the login flag and sets
								// the login-off flag before the message is shown. Any other code
								// only shows the message.
								String code = response.isNull("code") ? "" : response.getString("code");
								if("50013".equals(code)){
									PreferenceHelper.setLoginOff(getActivity(), true);
									PreferenceHelper.setLogin(getActivity(), false);
								}
								// getString throws if message is missing, which falls through to
								// the generic toast below.
								String message = response.getString("message");
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A fixed message, shown for any reply whose expected keys or types
							// are wrong.
							Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						if (getActivity() == null) {
							return;
						}
						// Network and HTTP failures still stop the refresh indicator before the
						// fixed error toast is shown.
						listView.onRefreshComplete();
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		// Volley delivers both callbacks on the main thread, so they can touch views directly.
		MyVolley.addRequest(jsonObjectRequest);
	}
	
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The pull-to-refresh header is not counted here, which is why the click handler
			// subtracts one from the position.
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated only when there is none to recycle. The holder caches the
			// child lookups so a reused row skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.customer_item, null);
				holder.mainImg = (ImageView) convertView.findViewById(R.id.mainImg);
				holder.companyNameTxt = (TextView) convertView.findViewById(R.id.companyNameTxt);
				holder.supportLayout = (LinearLayout) convertView.findViewById(R.id.supportLayout);
				holder.bizTypeTxt = (TextView) convertView.findViewById(R.id.bizTypeTxt);
				holder.visitCountTxt = (TextView) convertView.findViewById(R.id.visitCountTxt);
				holder.shareCountTxt = (TextView) convertView.findViewById(R.id.shareCountTxt);
				holder.likeCountTxt = (TextView) convertView.findViewById(R.id.likeCountTxt);
				holder.addressTxt = (TextView) convertView.findViewById(R.id.addressTxt);
				holder.distanceTxt = (TextView) convertView.findViewById(R.id.distanceTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Parsed customers default mainImage to an empty string rather than null, so this
			// check passes for every row filled by getData.
			if(dataList.get(position).getMainImage() != null){
				// The same drawable serves as both the loading and the error image; the image is
				// requested at 200 by 200.
				MyVolley.getImage(dataList.get(position).getMainImage(), holder.mainImg, R.drawable.ad_default2, R.drawable.ad_default2, 200, 200);
			}
			holder.companyNameTxt.setText(dataList.get(position).getCompanyName());
			holder.visitCountTxt.setText(Utility.formatNum(dataList.get(position).getVisitCount()));
			holder.shareCountTxt.setText(Utility.formatNum(dataList.get(position).getShareCount()));
			holder.likeCountTxt.setText(Utility.formatNum(dataList.get(position).getLikeCount()));
			holder.addressTxt.setText(dataList.get(position).getAddress());
			// The pattern gives at least one integer digit and exactly two decimals: 3.14159
			// becomes "3.14" and 0.5 becomes "0.50". The view is hidden right after it is set.
			DecimalFormat df = new DecimalFormat("######0.00");
			holder.distanceTxt.setText(df.format(dataList.get(position).getDistance()) + "km");
			holder.distanceTxt.setVisibility(View.GONE);
			// A recycled row still holds the previous customer's icons; without clearing them,
			// icons would pile up on scroll.
			holder.supportLayout.removeAllViews();
			// one icon per supported sale type
			if(dataList.get(position).getSupportTypeList().length() > 0){
				String[] supports = dataList.get(position).getSupportTypeList().split(",");
				for(String item : supports){
					Integer typeId = Integer.parseInt(item);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setPadding(2, 2, 2, 2);
					switch(typeId){
						case 1: iv.setImageResource(R.drawable.sale_type1); break;
						case 2: iv.setImageResource(R.drawable.sale_type2); break;
						case 3: iv.setImageResource(R.drawable.sale_type3); break;
						case 4: iv.setImageResource(R.drawable.sale_type4); break;
						case 5: iv.setImageResource(R.drawable.sale_type5); break;
						case 6: iv.setImageResource(R.drawable.sale_type6); break;
						case 7: iv.setImageResource(R.drawable.sale_type7); break;
						case 8: iv.setImageResource(R.drawable.sale_type8); break;
						case 9: iv.setImageResource(R.drawable.sale_type9); break;
						case 10: iv.setImageResource(R.drawable.sale_type10); break;
						case 11: iv.setImageResource(R.drawable.sale_type11); break;
						case 12: iv.setImageResource(R.drawable.sale_type12); break;
						case 13: iv.setImageResource(R.drawable.sale_type13); break;
						case 14: iv.setImageResource(R.drawable.sale_type14); break;
						default: break;
					}
					holder.supportLayout.addView(iv);
				}
			}
			// Visibility must be reset because a recycled row may have been hidden by the default
			// case for an earlier customer.
			holder.bizTypeTxt.setVisibility(View.VISIBLE);
			// Codes 1 to 5 each map to a fixed category label; any other code, including the
			// parser's default of 0, hides the label.
			switch(dataList.get(position).getBizType()){
				case 1: holder.bizTypeTxt.setText("酒店"); break;
				case 2: holder.bizTypeTxt.setText("餐饮"); break;
				case 3: holder.bizTypeTxt.setText("休闲娱乐"); break;
				case 4: holder.bizTypeTxt.setText("美容美发"); break;
				case 5: holder.bizTypeTxt.setText("生活服务"); break;
				default: holder.bizTypeTxt.setVisibility(View.GONE); break;
			}
			
			return convertView;
		}

		class ViewHolder {
			public ImageView mainImg;
			public TextView companyNameTxt;
			public LinearLayout supportLayout;
			public TextView bizTypeTxt;
			public TextView visitCountTxt;
			public TextView shareCountTxt;
			public TextView likeCountTxt;
			public TextView addressTxt;
			public TextView distanceTxt;
		}
	}

}
