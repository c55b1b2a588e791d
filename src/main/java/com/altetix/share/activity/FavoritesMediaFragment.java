/*
 * Loads the signed-in user's favorites from the server and shows them as a pull-to-refresh list,
 * where tapping a row opens MediaDetailActivity for that item. getData() sends a Volley GET, turns
 * each JSON entry into a Media object and swaps the results into dataList. dataList is shared by
 * three readers: the response callback, the inner MyAdapter and the click handler. The request is
 * sent again on every onResume and on every pull gesture. initView() must run, from onCreateView,
 * before any response arrives, because the callbacks call listView and adapter directly.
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
import com.altetix.share.entity.Media;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesMediaFragment extends UMFragment{
	
	private View fragmentLayout;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	/**
	 * Only this one list instance is ever used: responses clear it and refill it rather than
	 * assigning a new list, so the adapter and click handler always read the current rows.
	 */
	private List<Media> dataList = new ArrayList<Media>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentLayout = inflater.inflate(R.layout.fragment_list, container, false);
		initView();
		return fragmentLayout;
	}

	@Override
	public void onResume() {
		// Runs on every resume, not only the first one, so changes to favorites made in another
		// screen show up when the user comes back.
		getData();
		super.onResume();
	}

	private void initView() {
		listView = (PullToRefreshListView) fragmentLayout.findViewById(R.id.listView);
		// Only the pull-down gesture from the top is enabled, and each pull starts a full reload
		// through getData().
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),MediaDetailActivity.class);
				// The click position is one higher than the data index, so position 1 maps to
				// dataList.get(0); both extras are read from that same entry.
				intent.putExtra("salesType", dataList.get(position-1).getSalesType());
				intent.putExtra("salesId", dataList.get(position-1).getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取收藏列表
	 */
	private void getData() {
		// A TreeMap keeps the query parameters in key order.
		TreeMap<String,Object> params = new TreeMap<String,Object>();
		params.put("userId", PreferenceHelper.getUserId(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		// Type 2 is sent as a fixed request value; the code attaches no other meaning to it.
		params.put("type", 2);
		String url = Constants.formatUrl(Constants.ADDR_favorites,params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The response can arrive after the fragment has left its activity;
							// returning early avoids using a null context for toasts or
							// preferences.
							if (getActivity() == null) {
								return;
							}
							// The refresh indicator is stopped before parsing, so it ends whether
							// the result is a success, a failure or bad JSON.
							listView.onRefreshComplete();
							try {
								boolean success = response.getBoolean("success");
								if (success) {
									JSONArray list = response.getJSONArray("data");
									// Rows are built in a temporary list first. If a JSONException
									// is thrown partway through, dataList keeps its old rows
									// instead of ending up half-filled.
									List<Media> data = new ArrayList<Media>();
									for (int i = 0; i < list.length(); i++) {
										JSONObject item = list.getJSONObject(i);
										Media m = new Media();
										// Each null field falls back to 0, "" or false, so a row
										// with nulls still produces a complete Media object. A key
										// that is missing entirely, rather than null, makes isNull
										// return true and gets the same default.
										m.setId(item.isNull("id") ? 0 :item.getInt("id"));													// 媒体ID
										m.setTitle(item.isNull("title") ? "" : item.getString("title"));										// 标题
										m.setCustomerId(item.isNull("customerId") ? 0 :item.getInt("customerId"));									// 客户ID
										m.setCustomerName(item.isNull("customerName") ? "" : item.getString("customerName"));						// 客户名
										m.setSalesArea(item.isNull("salesArea") ? "" : item.getString("salesArea"));								// 销售地区
										m.setSalesType(item.isNull("salesType") ? 0 :item.getInt("salesType"));										// 媒体类型
										m.setSupportSameCity(item.isNull("supportSameCity") ? 0 :item.getInt("supportSameCity"));						// 是否支持同城分享
										m.setSupportAllRegion(item.isNull("supportAllRegion") ? 0 :item.getInt("supportAllRegion"));						// 是否支持全部地区分享
										m.setSharePrice(item.isNull("sharePrice") ? 0 :item.getDouble("sharePrice"));									// 分享单价
										m.setShareCount(item.isNull("shareCount") ? 0 :item.getInt("shareCount"));										// 分享次数
										m.setLikeCount(item.isNull("likeCount") ? 0 :item.getInt("likeCount"));											// 点赞次数
										m.setVisitCount(item.isNull("visitCount") ? 0 :item.getInt("visitCount"));										// 点击次数
										m.setProvince(item.isNull("province") ? "" :item.getString("province"));											// 销售省份
										m.setCity(item.isNull("city") ? "" :item.getString("city"));														// 销售城市
										m.setDistrict(item.isNull("district") ? "" :item.getString("district"));											// 销售区县
										m.setProvinceName(item.isNull("provinceName") ? "" :item.getString("provinceName"));						// 销售省份名
										m.setCityName(item.isNull("cityName") ? "" :item.getString("cityName"));	     									// 销售城市名
										m.setDistrictName(item.isNull("districtName") ? "" :item.getString("districtName"));						// 销售区县名
										m.setLatitude(item.isNull("latitude") ? 0 :item.getDouble("latitude"));													// 纬度
										m.setLongitude(item.isNull("longitude") ? 0 :item.getDouble("longitude"));												// 经度
										m.setDistance(item.isNull("distance") ? 0 :item.getDouble("distance"));													// 距离
										m.setCouldShare(item.isNull("couldShare") ? "" :item.getString("couldShare"));										// 是否能分享
										m.setShowImage(item.isNull("showImage") ? "" :item.getString("showImage"));											// 封面图片路径
										m.setShowState(item.isNull("showState") ? "" :item.getString("showState"));											// 展现状态
										m.setHasRead(item.isNull("hasRead") ? false :item.getBoolean("hasRead"));
										m.setBizType(item.isNull("bizType") ? "" :item.getString("bizType"));
										data.add(m);
									}
									// Clearing and then adding to the same list, followed by
									// notifyDataSetChanged, replaces every row at once. An empty
									// "data" array leaves the list empty.
									dataList.clear();
									dataList.addAll(data);
									adapter.notifyDataSetChanged();
								} else {
									// A missing or null "code" becomes "", which cannot match the
									// check below.
									String code = response.isNull("code") ? "" : response.getString("code");
									// Only code "50013" changes stored state: it sets the
									// login-off flag to true and the login flag to false, and then
									// the server's message is still shown.
									if("50013".equals(code)){
										PreferenceHelper.setLoginOff(getActivity(),true);
										PreferenceHelper.setLogin(getActivity(),false);
									}
									// getString throws if "message" is missing, so that case ends
									// in the catch block's server-error toast instead.
									String message = response.getString("message");
									Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(),"请求失败，服务器错误",Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getActivity() == null) {
								return;
							}
							// On network failure the indicator is stopped and the existing rows
							// stay on screen unchanged.
							listView.onRefreshComplete();
							Toast.makeText(getActivity(),"请求失败，网络请求错误",Toast.LENGTH_SHORT).show();
						}
					});
		// The request is only queued here; both listeners run later, after getData() has already
		// returned.
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * Reads the fragment's dataList directly instead of a copy, so notifyDataSetChanged after
	 * dataList changes is enough to redraw.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The row count is the size of dataList at that moment, so it is 0 until the first
		 * successful response.
		 */
		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated only when no recycled view is given. Its child views are
		 * looked up once and stored as the view's tag; later calls get them back with getTag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.media_item, null);
				holder.hasReadImg = (ImageView) convertView.findViewById(R.id.hasReadImg);
				holder.showImg = (ImageView) convertView.findViewById(R.id.showImg);
				holder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
				holder.salesTypeImg = (ImageView) convertView.findViewById(R.id.salesTypeImg);
				holder.sharePriceTxt = (TextView) convertView.findViewById(R.id.sharePriceTxt);
				holder.visitCountTxt = (TextView) convertView.findViewById(R.id.visitCountTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both branches because a recycled view may still show the marker
			// from the row it last displayed.
			if(dataList.get(position).getHasRead()){
				holder.hasReadImg.setVisibility(View.VISIBLE);
			}else{
				holder.hasReadImg.setVisibility(View.GONE);
			}
			holder.titleTxt.setText(dataList.get(position).getTitle());
			holder.sharePriceTxt.setText(dataList.get(position).getSharePrice()+"元/次");
			holder.sharePriceTxt.setVisibility(View.GONE);
			// The visit count is passed to Utility.formatNum as an int, taken from the boxed value
			// with intValue().
			holder.visitCountTxt.setText(Utility.formatNum(dataList.get(position).getVisitCount().intValue()));
			// The same drawable is passed twice and the size as 200 by 200, so every row, whatever
			// its image, asks for the same size with the same fallback.
			MyVolley.getImage(dataList.get(position).getShowImage(), holder.showImg, R.drawable.ad_default2, R.drawable.ad_default2,200,200);
			// Sales types 1 to 14 each pick a matching icon, so salesType 3 shows sale_type3. Any
			// other value, including the default 0, sets no icon, and a recycled row keeps
			// whatever icon it had before.
			switch (dataList.get(position).getSalesType()) {
			case 1:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type1);
				break;
			case 2:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type2);
				break;
			case 3:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type3);
				break;
			case 4:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type4);
				break;
			case 5:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type5);
				break;
			case 6:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type6);
				break;
			case 7:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type7);
				break;
			case 8:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type8);
				break;
			case 9:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type9);
				break;
			case 10:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type10);
				break;
			case 11:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type11);
				break;
			case 12:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type12);
				break;
			case 13:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type13);
				break;
			case 14:
				holder.salesTypeImg.setImageResource(R.drawable.sale_type14);
				break;
			}
			return convertView;
		}

		/**
		 * Holds one row's child views after the first lookup, so getView does not call
		 * findViewById again on reused rows.
		 */
		class ViewHolder {
			public ImageView hasReadImg;
			public ImageView showImg;
			public TextView titleTxt;
			public ImageView salesTypeImg;
			public TextView sharePriceTxt;
			public TextView visitCountTxt;
		}
	}

}
