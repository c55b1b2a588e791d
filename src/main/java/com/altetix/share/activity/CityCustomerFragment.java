/*
 * Shows a paged, filterable list of customers for the current city, fetched as JSON with Volley
 * and shown through the inner adapter, which reads the shared dataList directly. Four option
 * labels open pick dialogs built from static label/value arrays that setOption fills. Each pick,
 * like a pull-down, resets pageIndex to 0 and calls getData again. pageIndex is an item offset
 * sent as "start": a reply for offset 0 replaces the list, any other reply is appended, and
 * pageIndex then becomes the list size. The refresh icon registers this fragment as the
 * application's location listener and starts the location client, and newLocation shows the
 * address and stops it.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.altetix.share.R;
import com.altetix.share.entity.Customer;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyApplication;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives location fixes through MyApplication.CustomerLocationListener once onClick has
 * registered it. It also handles clicks on the four option labels and the refresh icon itself.
 */
public class CityCustomerFragment extends UMFragment implements View.OnClickListener,
		MyApplication.CustomerLocationListener {

	private View fragmentLayout;
	private PullToRefreshListView listView;
	public MyAdapter adapter;
	private TextView emptyTxt;
	private TextView addrTxt;
	private ProgressBar progressBar;
	private ImageView refreshImg;
	private TextView option1Txt, option2Txt, option3Txt, option4Txt;
	// 定位相关
	private LocationClient mLocationClient;
	public List<Customer> dataList = new ArrayList<Customer>();
	/**
	 * This is an item offset, not a page number. After each successful reply it is set to
	 * dataList.size(), so two full pages of 10 leave it at 20, and the next pull-up asks for
	 * start=20.
	 */
	public int pageIndex = 0;
	/**
	 * Sent as "limit". A reply for a non-zero offset with fewer rows than this shows the last-page
	 * toast.
	 */
	private int pageNum = 10;
	public String keyword;
	/**
	 * These are parallel arrays: each *Array holds the labels shown in a dialog, and the matching
	 * *Values holds the key sent to the server at the same index. Being static, they are shared by
	 * every instance and stay empty (null) until setOption runs.
	 */
	private static String[] salesTypeArray;
	private static String[] salesTypeValues;
	private static String[] custmerTypeArray;
	private static String[] custmerTypeValues;
	private static String[] districtArray;
	private static String[] districtValues;
	private static String[] orderTypeArray;
	private static String[] orderTypeValues;
	/**
	 * These hold the chosen filter keys. getData sends a key only when it is non-null, non-empty
	 * and not "0".
	 */
	private String salesTypeSelect, custmerTypeSelect, districtSelect,
			orderTypeSelect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentLayout = inflater.inflate(R.layout.fragment_city_page,
				container, false);
		initView();
		getData();
		// The client comes from the application object. It is used only later, by the refresh icon
		// and newLocation, so reading it after getData is enough.
		mLocationClient = ((MyApplication) getActivity().getApplication()).mLocationClient;
		return fragmentLayout;
	}

	/**
	 * Only the address text is shown here; no coordinates are stored. Stopping the client means
	 * each tap on the refresh icon yields one fix, and the icon comes back in place of the
	 * progress bar.
	 */
	@Override
	public void newLocation(BDLocation location) {
		addrTxt.setText(location.getAddrStr());
		progressBar.setVisibility(View.GONE);
		refreshImg.setVisibility(View.VISIBLE);
		// 停止定位
		mLocationClient.stop();
	}

	/**
	 * Turns each map into a label array and a value array in the map's own iteration order. For
	 * example, the sales-type map {"0"→"All", "3"→"X"} gives salesTypeValues ["0","3"] and
	 * salesTypeArray ["All","X"], so picking the second item sends "3". Each call replaces all
	 * eight arrays, and an empty map yields zero-length arrays. This must run before any option
	 * label is tapped, since the dialogs read these arrays.
	 */
	public void setOption(Map<String, String> salesType,
			Map<String, String> custmerType, Map<String, String> district,
			Map<String, String> orderType) {
		Iterator iter = null;
		int i = 0;
		// 初始化数组
		salesTypeArray = new String[salesType.size()];
		salesTypeValues = new String[salesType.size()];
		iter = salesType.keySet().iterator();
		String key;
		while (iter.hasNext()) {
			key = iter.next().toString();
			salesTypeValues[i] = key;
			salesTypeArray[i] = salesType.get(key);
			i++;
		}
		// The index restarts for each map so that every pair of arrays is filled from slot 0.
		i = 0;
		custmerTypeArray = new String[custmerType.size()];
		custmerTypeValues = new String[custmerType.size()];
		iter = custmerType.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next().toString();
			custmerTypeValues[i] = key;
			custmerTypeArray[i] = custmerType.get(key);
			i++;
		}
		i = 0;
		districtArray = new String[district.size()];
		districtValues = new String[district.size()];
		iter = district.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next().toString();
			districtValues[i] = key;
			districtArray[i] = district.get(key);
			i++;
		}
		i = 0;
		orderTypeArray = new String[orderType.size()];
		orderTypeValues = new String[orderType.size()];
		iter = orderType.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next().toString();
			orderTypeValues[i] = key;
			orderTypeArray[i] = orderType.get(key);
			i++;
		}
	}
	/**
	 * Binds the layout's views and wires the listeners. Option labels 1 and 4 get default texts
	 * here, while 2 and 3 keep whatever the layout sets.
	 */
	private void initView() {
		option1Txt = (TextView) fragmentLayout.findViewById(R.id.option1Txt);
		option1Txt.setText("全部广告");
		option2Txt = (TextView) fragmentLayout.findViewById(R.id.option2Txt);
		option3Txt = (TextView) fragmentLayout.findViewById(R.id.option3Txt);
		option4Txt = (TextView) fragmentLayout.findViewById(R.id.option4Txt);
		option4Txt.setText("综合");
		option1Txt.setOnClickListener(this);
		option2Txt.setOnClickListener(this);
		option3Txt.setOnClickListener(this);
		option4Txt.setOnClickListener(this);

		addrTxt = (TextView) fragmentLayout.findViewById(R.id.addrTxt);
		// The address last kept in preferences is shown until a new location fix replaces it.
		addrTxt.setText(PreferenceHelper.getAddr(getActivity()));
		refreshImg = (ImageView) fragmentLayout.findViewById(R.id.refreshImg);
		refreshImg.setOnClickListener(this);
		progressBar = (ProgressBar) fragmentLayout
				.findViewById(R.id.progressBar);
		emptyTxt = (TextView) fragmentLayout.findViewById(R.id.emptyTxt);
		emptyTxt.setText("对不起，暂无商家信息");
		listView = (PullToRefreshListView) fragmentLayout
				.findViewById(R.id.listView);
		// BOTH enables both gestures: pull-down reloads from offset 0, and pull-up fetches from
		// the current offset.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down drops the search keyword but keeps the four filter selections, and
				// resets the offset so the reply replaces the list.
				CityCustomerFragment.this.keyword = "";
				CityCustomerFragment.this.pageIndex = 0;
				CityCustomerFragment.this.getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				CityCustomerFragment.this.getData();
			}
		});
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CustomerDetailActivity.class);
				// The clicked position is one ahead of its index in dataList, so one is subtracted
				// before looking up the customer id for the detail screen.
				intent.putExtra("id", dataList.get(position - 1).getId());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each dialog pick updates the label, stores the matching value from the parallel array
		// and resets the offset to 0. That way the refetch replaces the list instead of appending
		// under the new filter.
		switch (v.getId()) {
		case R.id.option1Txt:
			new AlertDialog.Builder(getActivity())
					.setTitle("请选择")
					.setItems(salesTypeArray,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									option1Txt.setText(salesTypeArray[which]);
									salesTypeSelect = salesTypeValues[which];
									pageIndex = 0;
									getData();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.option2Txt:
			new AlertDialog.Builder(getActivity())
					.setTitle("请选择")
					.setItems(custmerTypeArray,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									option2Txt.setText(custmerTypeArray[which]);
									custmerTypeSelect = custmerTypeValues[which];
									pageIndex = 0;
									getData();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.option3Txt:
			new AlertDialog.Builder(getActivity())
					.setTitle("请选择")
					.setItems(districtArray,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									option3Txt.setText(districtArray[which]);
									districtSelect = districtValues[which];
									pageIndex = 0;
									getData();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.option4Txt:
			new AlertDialog.Builder(getActivity())
					.setTitle("请选择")
					.setItems(orderTypeArray,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									option4Txt.setText(orderTypeArray[which]);
									orderTypeSelect = orderTypeValues[which];
									pageIndex = 0;
									getData();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.refreshImg:
			((MyApplication) getActivity().getApplication()).customerLocationListener = this;
			progressBar.setVisibility(View.VISIBLE);
			refreshImg.setVisibility(View.GONE);
			mLocationClient.start();// 发起定位请求
			break;
		}
	}

	/**
	 * Builds the query in a TreeMap, so parameters go into the URL in key order. userId is added
	 * only when logged in, and each filter only when it is set and not "0". The request is queued
	 * with MyVolley, and both callbacks run later.
	 */
	public void getData() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("cityId", PreferenceHelper.getCityID(getActivity()));
		if (PreferenceHelper.getLogin(getActivity())) {
			params.put("userId", PreferenceHelper.getUserId(getActivity()));
		}
		params.put("latitude", PreferenceHelper.getLatitude(getActivity()));
		params.put("longitude", PreferenceHelper.getLongitude(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		// The reply is read against the offset it was asked for, as a filter or pull-down may reset
		// pageIndex while it is on its way.
		final int start = pageIndex;
		params.put("start", start);
		params.put("limit", pageNum);
		if (keyword != null && keyword.length() > 0) {
			params.put("searchName", keyword);
		}
		// A value of "0" or an empty one leaves the parameter out, so the server applies no filter
		// for that option.
		if (salesTypeSelect != null && !"".equals(salesTypeSelect)
				&& !"0".equals(salesTypeSelect)) {
			params.put("salesType", salesTypeSelect);
		}
		if (custmerTypeSelect != null && !"".equals(custmerTypeSelect)
				&& !"0".equals(custmerTypeSelect)) {
			params.put("bizType", custmerTypeSelect);
		}
		if (districtSelect != null && !"".equals(districtSelect)
				&& !"0".equals(districtSelect)) {
			params.put("district", districtSelect);
		}
		if (orderTypeSelect != null && !"".equals(orderTypeSelect)
				&& !"0".equals(orderTypeSelect)) {
			params.put("orderType", orderTypeSelect);
		}
		String url = Constants.formatUrl(Constants.ADDR_customer_list, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The refresh indicator is stopped before the detach check, so it ends
						// even when the result is then ignored.
						listView.onRefreshComplete();
						// The fragment may have been detached while the request was running.
						// Without an activity there is no context for toasts, so the reply is
						// dropped.
						if (getActivity() == null) {
							return;
						}
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray list = response.getJSONObject("data")
										.getJSONArray("list");
								List<Customer> data = new ArrayList<Customer>();
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									Customer c = new Customer();
									// JSONObject.isNull is true for a missing key as well as for
									// JSON null, so absent fields fall back to 0 or "". The fields
									// are therefore never null.
									c.setId(item.isNull("id") ? 0 : item
											.getInt("id"));
									c.setCompanyName(item
											.isNull("companyName") ? "" : item
											.getString("companyName"));
									c.setBizType(item.isNull("bizType") ? 0
											: item.getInt("bizType"));
									c.setProvince(item.isNull("province") ? ""
											: item.getString("province"));
									c.setCity(item.isNull("city") ? "" : item
											.getString("city"));
									c.setDistrict(item.isNull("district") ? ""
											: item.getString("district"));
									c.setStreet(item.isNull("street") ? "" : item
											.getString("street"));
									c.setProvinceName(item
											.isNull("provinceName") ? "" : item
											.getString("provinceName"));
									c.setCityName(item.isNull("cityName") ? ""
											: item.getString("cityName"));
									c.setDistrictName(item
											.isNull("districtName") ? "" : item
											.getString("districtName"));
									c.setStreetName(item.isNull("streetName") ? ""
											: item.getString("streetName"));
									c.setAddress(item.isNull("address") ? ""
											: item.getString("address"));
									c.setMainImage(item.isNull("mainImage") ? ""
											: item.getString("mainImage"));
									c.setLatitude(item.isNull("latitude") ? 0
											: item.getDouble("latitude"));
									c.setLongitude(item.isNull("longitude") ? 0
											: item.getDouble("longitude"));
									c.setShareCount(item.isNull("shareCount") ? 0
											: item.getInt("shareCount"));
									c.setLikeCount(item.isNull("likeCount") ? 0
											: item.getInt("likeCount"));
									c.setVisitCount(item.isNull("visitCount") ? 0
											: item.getInt("visitCount"));
									c.setFavorCount(item.isNull("favorCount") ? 0
											: item.getInt("favorCount"));
									c.setDistance(item.isNull("distance") ? 0
											: item.getDouble("distance"));
									c.setSupportPage(item.isNull("supportPage") ? 0
											: item.getInt("supportPage"));
									c.setSupportBonus(item.isNull("supportBonus") ? 0
											: item.getInt("supportBonus"));
									c.setSupportCoupon(item.isNull("supportCoupon") ? 0
											: item.getInt("supportCoupon"));
									c.setSupportScene(item.isNull("supportScene") ? 0
											: item.getInt("supportScene"));
									c.setServiceItem(item.isNull("serviceItem") ? ""
											: item.getString("serviceItem"));
									c.setSupportTypeList(item.isNull("supportTypeList") ? ""
											: item.getString("supportTypeList"));
									// This field is read with getString and no isNull check. If
									// the key is missing, a JSONException jumps to the catch
									// below, and the whole page is reported as a server error.
									c.setCustomerImageList(item
											.getString("customerImageList"));
									data.add(c);
								}
								// The offset captured when the request was built decides the
								// outcome: 0 replaces the list, anything else appends. For
								// example, with limit 10 and start 20, a reply of 4 rows shows the
								// last-page toast and leaves pageIndex at 24.
								if (start == 0) {
									dataList.clear();
								} else {
									if (data.size() < pageNum) {
										Toast.makeText(getActivity(),
												"已经是最后一页了", Toast.LENGTH_SHORT)
												.show();
									}
								}
								// The old size is the index of the first new row, so the list
								// scrolls to it after appending. After a replace this is 0, the
								// top of the list.
								int showPosition = dataList.size();
								dataList.addAll(data);
								pageIndex = dataList.size();
								adapter.notifyDataSetChanged();
								listView.getRefreshableView().setSelection(
										showPosition);
								// The empty text is shown only when the list as a whole is empty,
								// not when a single appended page is.
								if (dataList.size() == 0) {
									emptyTxt.setVisibility(View.VISIBLE);
								} else {
									emptyTxt.setVisibility(View.GONE);
								}
							} else {
								// When success is false, the server's own message is shown and the
								// list is left unchanged.
								String message = response.getString("message");
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Any missing or mistyped field in the reply lands here, and none of
							// that page's rows are added.
							Toast.makeText(getActivity(), "请求失败，服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						listView.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败，网络请求错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * Backs the list rows with the fragment's dataList. getItem and getItemId both return the
	 * position, so callers look customers up in dataList themselves.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is always dataList.size(), so notifyDataSetChanged after each change to
			// the list is enough to refresh the rows.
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

		class ViewHolder {
			public ImageView mainImg;
			public TextView companyNameTxt;
			public TextView bizTypeTxt;
			public TextView visitCountTxt;
			public TextView shareCountTxt;
			public TextView likeCountTxt;
			public TextView addressTxt;
			public TextView distanceTxt;
			public LinearLayout supportLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the holder pattern: a new row is inflated and its views looked up once, and
			// recycled rows reuse the holder stored in their tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.customer_item, null);
				holder.mainImg = (ImageView) convertView
						.findViewById(R.id.mainImg);
				holder.companyNameTxt = (TextView) convertView
						.findViewById(R.id.companyNameTxt);
				holder.supportLayout = (LinearLayout) convertView
						.findViewById(R.id.supportLayout);
				holder.bizTypeTxt = (TextView) convertView
						.findViewById(R.id.bizTypeTxt);
				holder.visitCountTxt = (TextView) convertView
						.findViewById(R.id.visitCountTxt);
				holder.shareCountTxt = (TextView) convertView
						.findViewById(R.id.shareCountTxt);
				holder.likeCountTxt = (TextView) convertView
						.findViewById(R.id.likeCountTxt);
				holder.addressTxt = (TextView) convertView
						.findViewById(R.id.addressTxt);
				holder.distanceTxt = (TextView) convertView
						.findViewById(R.id.distanceTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Parsing turns a null mainImage into "", so this check passes for every parsed row
			// and an image load is always requested.
			if (dataList.get(position).getMainImage() != null) {
				MyVolley.getImage(dataList.get(position).getMainImage(),
						holder.mainImg, R.drawable.ad_default2,
						R.drawable.ad_default2, 200, 200);
			}
			holder.companyNameTxt.setText(dataList.get(position)
					.getCompanyName());
			holder.visitCountTxt.setText(Utility.formatNum(dataList
					.get(position).getVisitCount()));
			holder.shareCountTxt.setText(Utility.formatNum(dataList
					.get(position).getShareCount()));
			holder.likeCountTxt.setText(Utility.formatNum(dataList
					.get(position).getLikeCount()));
			holder.addressTxt.setText(dataList.get(position).getAddress());
			// The pattern always prints two decimals and at least one integer digit, so 0.5
			// becomes "0.50km" and 12.345 becomes "12.34km" or "12.35km" depending on
			// DecimalFormat's default half-even rounding.
			DecimalFormat df = new DecimalFormat("######0.00");
			holder.distanceTxt.setText(df.format(dataList.get(position)
					.getDistance()) + "km");

			// Recycled rows still hold the previous row's icons, so they are cleared before this
			// row's icons are added.
			holder.supportLayout.removeAllViews();
			// supportTypeList is a comma-separated list of integer ids; for example, "1,3" adds
			// two icons. Every token must parse as an integer or parseInt throws. Ids outside 1–14
			// still add an ImageView, just with no image set.
			if (dataList.get(position).getSupportTypeList().length() > 0) {
				String[] supports = dataList.get(position)
						.getSupportTypeList().split(",");
				for (String item : supports) {
					Integer typeId = Integer.parseInt(item);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setPadding(2, 2, 2, 2);
					switch (typeId) {
					case 1:
						iv.setImageResource(R.drawable.sale_type1);
						break;
					case 2:
						iv.setImageResource(R.drawable.sale_type2);
						break;
					case 3:
						iv.setImageResource(R.drawable.sale_type3);
						break;
					case 4:
						iv.setImageResource(R.drawable.sale_type4);
						break;
					case 5:
						iv.setImageResource(R.drawable.sale_type5);
						break;
					case 6:
						iv.setImageResource(R.drawable.sale_type6);
						break;
					case 7:
						iv.setImageResource(R.drawable.sale_type7);
						break;
					case 8:
						iv.setImageResource(R.drawable.sale_type8);
						break;
					case 9:
						iv.setImageResource(R.drawable.sale_type9);
						break;
					case 10:
						iv.setImageResource(R.drawable.sale_type10);
						break;
					case 11:
						iv.setImageResource(R.drawable.sale_type11);
						break;
					case 12:
						iv.setImageResource(R.drawable.sale_type12);
						break;
					case 13:
						iv.setImageResource(R.drawable.sale_type13);
						break;
					case 14:
						iv.setImageResource(R.drawable.sale_type14);
						break;
					}
					holder.supportLayout.addView(iv);
				}
			}
			// Visibility is reset first because a recycled row may have hidden this label. bizType
			// values 1 to 5 get a text, and any other value hides it.
			holder.bizTypeTxt.setVisibility(View.VISIBLE);
			switch (dataList.get(position).getBizType()) {
			case 1:
				holder.bizTypeTxt.setText("酒店");
				break;
			case 2:
				holder.bizTypeTxt.setText("餐饮");
				break;
			case 3:
				holder.bizTypeTxt.setText("休闲娱乐");
				break;
			case 4:
				holder.bizTypeTxt.setText("美容美发");
				break;
			case 5:
				holder.bizTypeTxt.setText("生活服务");
				break;
			default:
				holder.bizTypeTxt.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}
	}
}
