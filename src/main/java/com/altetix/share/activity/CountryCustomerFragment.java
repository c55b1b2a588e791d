/*
 * Shows a paged, filterable list of customer businesses fetched as JSON with Volley, in a
 * pull-to-refresh list where pulling down reloads from offset 0 and pulling up appends the next
 * page. Three option labels open choice dialogs backed by the static label and value arrays that
 * setOption fills; each pick stores its value, resets the offset and calls getData. getData builds
 * the query from saved preferences and the current filters, and its reply handler parses each item
 * into a Customer, replaces or extends dataList and moves pageIndex to the list size. MyAdapter
 * draws rows from dataList, and the refresh icon starts the application's location client until
 * newLocation receives a fix.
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

public class CountryCustomerFragment extends UMFragment implements View.OnClickListener, MyApplication.CustomerLocationListener{

	private View fragmentLayout;

	private TextView option1Txt;
	private TextView option2Txt;
	private TextView option3Txt;
	/**
	 * Static, so every instance of this fragment shares the arrays from the last setOption call;
	 * each ...Array holds dialog labels, and the ...Values entry at the same index holds the value
	 * sent to the server.
	 */
	private static String[] salesTypeArray;
	private static String[] salesTypeValues;
	private static String[] custmerTypeArray;
	private static String[] custmerTypeValues;
	private static String[] orderTypeArray;
	private static String[] orderTypeValues;	
	/**
	 * Server values of the current picks; null, empty or "0" mean no filter, and getData then
	 * leaves the parameter out.
	 */
	private String salesTypeSelect;
	private String custmerTypeSelect;
	private String orderTypeSelect;

    private LinearLayout addrLayout;
	private TextView addrTxt;
	private ImageView refreshImg;
	private ProgressBar progressBar;

	private TextView emptyTxt;

	private PullToRefreshListView listView;
    public MyAdapter adapter;
	public List<Customer> dataList = new ArrayList<Customer>();
	/**
	 * A row offset, not a page number: getData sends it as start, a fresh load resets it to 0, and
	 * each successful reply sets it to dataList.size().
	 */
	public int pageIndex = 0;
	/**
	 * Sent as limit; a reply on a later page with fewer rows than this is taken as the last page.
	 */
	private int pageNum = 10;
	/**
	 * Sent as searchName only when non-empty; a pull-down clears it.
	 */
	public String keyword;

	private LocationClient mLocationClient;
	
    /**
     * Reads the fragment's dataList directly, so notifyDataSetChanged is needed after every change
     * to that list.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater=null;
        private MyAdapter(Context context){
            mInflater=LayoutInflater.from(context);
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
        	ViewHolder holder;
            if(convertView == null){
            	holder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.customer_item, null);
            	holder.mainImg = (ImageView)convertView.findViewById(R.id.mainImg);
    			holder.companyNameTxt = (TextView)convertView.findViewById(R.id.companyNameTxt);
    			holder.supportLayout = (LinearLayout)convertView.findViewById(R.id.supportLayout);
    			holder.bizTypeTxt = (TextView)convertView.findViewById(R.id.bizTypeTxt);
    			holder.visitCountTxt = (TextView)convertView.findViewById(R.id.visitCountTxt);
    			holder.shareCountTxt = (TextView)convertView.findViewById(R.id.shareCountTxt);
    			holder.likeCountTxt = (TextView)convertView.findViewById(R.id.likeCountTxt);
    			holder.addressTxt = (TextView)convertView.findViewById(R.id.addressTxt);
    			holder.distanceTxt = (TextView)convertView.findViewById(R.id.distanceTxt);
            	convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();  
            }

			// A reply with no mainImage gives an empty string, not null, so this call still runs
			// for such rows.
			if(dataList.get(position).getMainImage()!=null){
				MyVolley.getImage(dataList.get(position).getMainImage(), holder.mainImg, R.drawable.ad_default2, R.drawable.ad_default2, 200, 200);
			}
			holder.companyNameTxt.setText(dataList.get(position).getCompanyName());
			holder.visitCountTxt.setText(Utility.formatNum(dataList.get(position).getVisitCount()));
			holder.shareCountTxt.setText(Utility.formatNum(dataList.get(position).getShareCount()));
			holder.likeCountTxt.setText(Utility.formatNum(dataList.get(position).getLikeCount()));
			holder.addressTxt.setText(dataList.get(position).getAddress());
			// Two fixed decimals, e.g. a distance of 1.234 becomes "<1.23km"; the text is set but
			// the view is hidden on the next line.
			DecimalFormat df = new DecimalFormat("######0.00");
			holder.distanceTxt.setText("<" + df.format(dataList.get(position).getDistance()) + "km");
			holder.distanceTxt.setVisibility(View.GONE); //隐藏距离
			// A recycled row still holds the icons of the customer it showed before, so they are
			// cleared before the new ones are added.
			holder.supportLayout.removeAllViews();
			// supportTypeList is a comma-separated list of ids, e.g. "1,3" adds two icons; each id
			// is parsed as an integer.
			if(dataList.get(position).getSupportTypeList().length()>0){
				String[] supports = dataList.get(position).getSupportTypeList().split(",");
				for(String str:supports){
					Integer typeId = Integer.parseInt(str);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setPadding(2, 2, 2, 2);
					// Ids 1 to 14 each pick their own drawable; any other id still adds an
					// ImageView, but with no image.
					switch(typeId){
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

			// Visibility is set back first because a recycled row may have been hidden by the
			// default case; only bizType 1 to 5 shows a label.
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
        
        class ViewHolder{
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getData runs here before mLocationClient is taken; it does not need the client.
		fragmentLayout = inflater.inflate(R.layout.fragment_country_page, container, false);
		initView();
		getData();
		// Must be set before the refresh icon is tapped, since onClick starts this client and
		// newLocation stops it.
		mLocationClient = ((MyApplication) getActivity().getApplication()).mLocationClient;
		return fragmentLayout;
	}

	@Override
	public void newLocation(BDLocation location) {
		addrTxt.setText(location.getAddrStr());
		progressBar.setVisibility(View.GONE);
		refreshImg.setVisibility(View.VISIBLE);
		//获取到位置后取消监听
		mLocationClient.stop();		
	}

	/**
	 * Each map becomes two arrays aligned by index: key to ...Values, value to ...Array. Dialog
	 * order follows the map's key iteration order, e.g. a TreeMap gives keys in sorted order. It
	 * must run before a filter label is tapped, because the dialogs read these arrays.
	 */
	public void setOption(Map<String, String> salesTypeMap, Map<String, String> custmerTypeMap, Map<String, String> orderTypeMap){
    	int i=0;
    	// Arrays are sized from the map before iterating, so i never passes the last index.
    	salesTypeArray = new String[salesTypeMap.size()];
    	salesTypeValues = new String[salesTypeMap.size()];
    	Iterator<String> it = salesTypeMap.keySet().iterator();
    	while(it.hasNext()){
    		String key = it.next().toString();
    		salesTypeValues[i] = key;
    		salesTypeArray[i] = salesTypeMap.get(key);
    		i++;
    	}
    	
    	i = 0;
    	custmerTypeArray = new String[custmerTypeMap.size()];
    	custmerTypeValues = new String[custmerTypeMap.size()];
    	it = custmerTypeMap.keySet().iterator();
    	while(it.hasNext()){
    		String key = it.next().toString();
    		custmerTypeValues[i] = key;
    		custmerTypeArray[i] = custmerTypeMap.get(key);
    		i++;
    	}   	
    	
    	i = 0;
    	orderTypeArray = new String[orderTypeMap.size()];
    	orderTypeValues = new String[orderTypeMap.size()];
    	it = orderTypeMap.keySet().iterator();
    	while(it.hasNext()){
    		String key = it.next().toString();
    		orderTypeValues[i] = key;
    		orderTypeArray[i] = orderTypeMap.get(key);
    		i++;
    	}  	
	}
	
	private void initView() {
		option1Txt = (TextView) fragmentLayout.findViewById(R.id.option1Txt);
		option2Txt = (TextView) fragmentLayout.findViewById(R.id.option2Txt);
		option3Txt = (TextView) fragmentLayout.findViewById(R.id.option3Txt);
		option1Txt.setOnClickListener(this);
		option2Txt.setOnClickListener(this);
		option3Txt.setOnClickListener(this);
		option3Txt.setText("最新发布");
		
		addrLayout = (LinearLayout) fragmentLayout.findViewById(R.id.addrLayout);
		addrLayout.setVisibility(View.GONE);//隐藏
		addrTxt = (TextView) fragmentLayout.findViewById(R.id.addrTxt);
		// Shows the saved address until a new location arrives.
		addrTxt.setText(PreferenceHelper.getAddr(getActivity()));
		refreshImg = (ImageView) fragmentLayout.findViewById(R.id.refreshImg);
		refreshImg.setOnClickListener(this);
		progressBar = (ProgressBar)fragmentLayout.findViewById(R.id.progressBar);

		emptyTxt = (TextView)fragmentLayout.findViewById(R.id.emptyTxt);
		emptyTxt.setText("对不起，暂无商家信息");

		listView = (PullToRefreshListView) fragmentLayout.findViewById(R.id.listView);  
		// BOTH enables pull-down, which reloads from the top, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView> () {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Clearing the keyword and offset makes the reply replace dataList, because a
            	// start of 0 clears it.
            	keyword = "";
            	pageIndex = 0;
            	getData();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		// pageIndex already holds the size of dataList, so this asks for the rows that
        		// come after the ones shown.
        		getData();
            }
        });
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
				// The code treats list position 1 as dataList index 0, allowing for the row the
				// pull-to-refresh list places above the data.
				intent.putExtra("id", dataList.get(position-1).getId());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option1Txt:
			new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(salesTypeArray,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					option1Txt.setText(salesTypeArray[which]);
					salesTypeSelect = salesTypeValues[which];
					pageIndex = 0;
					getData();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.option2Txt:
			new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(custmerTypeArray,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					option2Txt.setText(custmerTypeArray[which]);
					custmerTypeSelect = custmerTypeValues[which];
					pageIndex = 0;
					getData();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.option3Txt:
			new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(orderTypeArray,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					option3Txt.setText(orderTypeArray[which]);
					orderTypeSelect = orderTypeValues[which];
					pageIndex = 0;
					getData();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.refreshImg:
			//开始监听改变位置
			((MyApplication) getActivity().getApplication()).customerLocationListener=this;
			progressBar.setVisibility(View.VISIBLE);
			refreshImg.setVisibility(View.GONE);
			mLocationClient.start();//开始监听改变位置
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one GET for a page of customers. The reply handler works on the UI thread because it
	 * touches views, and it tolerates a detached fragment by returning once getActivity is null.
	 */
	public void getData(){
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// The city is always sent as -1 here, so cityId does not depend on the chosen location.
		params.put("cityId", -1);
		if(PreferenceHelper.getLogin(getActivity()))
			params.put("userId", PreferenceHelper.getUserId(getActivity()));
		params.put("latitude", PreferenceHelper.getLatitude(getActivity()));
		params.put("longitude", PreferenceHelper.getLongitude(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		// The reply is read against the offset it was asked for, as an option pick or pull-down may
		// reset pageIndex while it is on its way.
		final int start = pageIndex;
		params.put("start", start);
		params.put("limit", pageNum);
		if(keyword!=null && keyword.length()>0){
			params.put("searchName", keyword);
		}
		if(salesTypeSelect!=null&&!"".equals(salesTypeSelect)&&!"0".equals(salesTypeSelect)){
			params.put("salesType", salesTypeSelect);
		}
		if(custmerTypeSelect!=null&&!"".equals(custmerTypeSelect)&&!"0".equals(custmerTypeSelect)){
			params.put("bizType", custmerTypeSelect);
		}
		if(orderTypeSelect!=null&&!"".equals(orderTypeSelect)&&!"0".equals(orderTypeSelect)){
			params.put("orderType", orderTypeSelect);
		}
		// A TreeMap keeps the parameters sorted by name when formatUrl builds the query string.
		String url = Constants.formatUrl(Constants.ADDR_customer_list, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The pull spinner is stopped before the detached check, so it stops whether or
				// not the reply is used.
				listView.onRefreshComplete();
				if (getActivity() == null) {
					return;
				}
				try {
					boolean success = response.getBoolean("success");
					if(success){
						// Missing or null fields get 0, 0.0 or an empty string, so the adapter
						// does not meet null text.
						JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
						List<Customer> data = new ArrayList<Customer>();
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Customer c = new Customer();
							c.setId(jsonObject.isNull("id")?0:jsonObject.getInt("id"));
							c.setCompanyName(jsonObject.isNull("companyName")?"":jsonObject.getString("companyName"));
							c.setBizType(jsonObject.isNull("bizType")?0:jsonObject.getInt("bizType"));
							c.setProvince(jsonObject.isNull("province")?"":jsonObject.getString("province"));
							c.setCity(jsonObject.isNull("city")?"":jsonObject.getString("city"));
							c.setDistrict(jsonObject.isNull("district")?"":jsonObject.getString("district"));
							c.setStreet(jsonObject.isNull("street")?"":jsonObject.getString("street"));
							c.setProvinceName(jsonObject.isNull("provinceName")?"":jsonObject.getString("provinceName"));
							c.setCityName(jsonObject.isNull("cityName")?"":jsonObject.getString("cityName"));
							c.setDistrictName(jsonObject.isNull("districtName")?"":jsonObject.getString("districtName"));
							c.setStreetName(jsonObject.isNull("streetName")?"":jsonObject.getString("streetName"));
							c.setAddress(jsonObject.isNull("address")?"":jsonObject.getString("address"));
							c.setMainImage(jsonObject.isNull("mainImage")?"":jsonObject.getString("mainImage"));
							c.setLatitude(jsonObject.isNull("latitude")?0.0:jsonObject.getDouble("latitude"));
							c.setLongitude(jsonObject.isNull("longitude")?0.0:jsonObject.getDouble("longitude"));
							c.setShareCount(jsonObject.isNull("shareCount")?0:jsonObject.getInt("shareCount"));
							c.setLikeCount(jsonObject.isNull("likeCount")?0:jsonObject.getInt("likeCount"));
							c.setVisitCount(jsonObject.isNull("visitCount")?0:jsonObject.getInt("visitCount"));
							c.setFavorCount(jsonObject.isNull("favorCount")?0:jsonObject.getInt("favorCount"));
							c.setDistance(jsonObject.isNull("distance")?0.0:jsonObject.getDouble("distance"));
							c.setSupportPage(jsonObject.isNull("supportPage")?0:jsonObject.getInt("supportPage"));
							c.setSupportBonus(jsonObject.isNull("supportBonus")?0:jsonObject.getInt("supportBonus"));
							c.setSupportCoupon(jsonObject.isNull("supportCoupon")?0:jsonObject.getInt("supportCoupon"));
							c.setSupportScene(jsonObject.isNull("supportScene")?0:jsonObject.getInt("supportScene"));
							c.setServiceItem(jsonObject.isNull("serviceItem")?"":jsonObject.getString("serviceItem"));
							c.setSupportTypeList(jsonObject.isNull("supportTypeList")?"":jsonObject.getString("supportTypeList"));
							c.setCustomerImageList(jsonObject.getString("customerImageList"));
							data.add(c);
						}
						
						// A start of 0 means a fresh load, so earlier rows are dropped; on a later
						// page a short reply only raises the last-page toast, and its rows are
						// still appended.
						if(start == 0){
							dataList.clear();
						}else if(data.size() < pageNum){
							//最后一页
							Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
						}
						// Index of the first new row, e.g. 10 after a first page of 10; on a fresh
						// load it is 0, which scrolls to the top.
						int showPosition = dataList.size();
						dataList.addAll(data);
						// Example: 10 rows shown and a reply of 4 gives pageIndex 14, so the next
						// pull-up asks for start=14.
						pageIndex = dataList.size();
						adapter.notifyDataSetChanged();
						listView.getRefreshableView().setSelection(showPosition);
						// The empty notice depends on the whole list, so it shows only when a
						// fresh load returns no rows.
						if(dataList.size()==0){
							emptyTxt.setVisibility(View.VISIBLE);
						}else{
							emptyTxt.setVisibility(View.GONE);
						}
					}else{
						// With success false, the server's message is shown and dataList and
						// pageIndex are left as they were.
						String message = response.getString("message");
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A missing or mistyped field in any item drops the whole reply, and none of
					// its rows are added.
					Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request leaves dataList and pageIndex unchanged, so pulling again
				// retries the same offset.
				listView.onRefreshComplete();
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
			}
		});
		MyVolley.addRequest(jsonObjectRequest);
	}	
	
}
