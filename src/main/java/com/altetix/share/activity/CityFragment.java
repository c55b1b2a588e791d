/*
 * Hosts the same-city screen: two title tabs over a ViewPager whose pages are a goods list
 * (CityMediaFragment) and a merchant list (CityCustomerFragment). On creation it loads filter
 * options from the server for the stored city and hands each page its four option maps. A search
 * enters through search(), which switches pages and reloads that page with the keyword. Switching
 * pages by hand instead calls refresh, which drops a leftover keyword. The isSearching flag and
 * the two page fields are shared by the pager listener, the adapter and these entry points.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城：商品和商家两页，都可按关键字搜索。
 */
public class CityFragment extends Fragment implements View.OnClickListener{

	private View fragmentLayout;
	private ImageView mapImg;
	private ImageView searchImg;
	private TextView title1Txt;
	private TextView title2Txt;
	private ViewPager pager;
	/** search() 切换页面时不重置搜索结果 */
	private boolean isSearching = false;
	/**
	 * search, refresh and getOptions reach straight into these objects (dataList, adapter,
	 * pageIndex, keyword and the tip views), and MyPagerAdapter keeps the fields pointing at the
	 * instances the pager really shows.
	 */
	public CityMediaFragment cityMediaFragment = new CityMediaFragment();
	public CityCustomerFragment cityCustomerFragment = new CityCustomerFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentLayout = inflater.inflate(R.layout.fragment_city, container, false);
		initView();
		getOptions();
		return fragmentLayout;
	}

	private void initView() {
		mapImg = (ImageView) fragmentLayout.findViewById(R.id.mapImg);
		// The map button in this layout is hidden on this screen.
		mapImg.setVisibility(View.GONE);
		searchImg = (ImageView) fragmentLayout.findViewById(R.id.searchImg);
		searchImg.setOnClickListener(this);

		title1Txt = (TextView) fragmentLayout.findViewById(R.id.title1Txt);
		title2Txt = (TextView) fragmentLayout.findViewById(R.id.title2Txt);
		title1Txt.setOnClickListener(this);
		title2Txt.setOnClickListener(this);

		pager = (ViewPager) fragmentLayout.findViewById(R.id.pager);
		// The pages are child fragments of this fragment, so they are saved and restored along
		// with it.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page change made by search() skips refresh, so the keyword list that search is
				// about to load is not reset; any other page change reloads the new page without a
				// keyword.
				changePage(position);
				if(isSearching){
					isSearching = false;
				}else{
					refresh();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		pager.setCurrentItem(0);
	}

	/**
	 * page 0 搜索商品，page 1 搜索商家
	 */
	public void search(String keyword,int page){
		// Example: search("abc", 1) selects the merchant page, sets the tip visibility from the
		// stored age, empties the merchant list, resets its pageIndex to 0 and fetches with
		// keyword "abc".
		isSearching = true;
		pager.setCurrentItem(page);
		// 切换页面时 onPageSelected 已清除标志；页面已显示时它不会被调用
		isSearching = false;
		// The tip on the goods page follows the stored age whichever page is searched: shown when
		// no age is stored, hidden otherwise.
		String age = PreferenceHelper.getAge(getActivity());
		if(age==null){
			cityMediaFragment.tipTxt.setVisibility(View.VISIBLE);
			cityMediaFragment.tipView.setVisibility(View.VISIBLE);
		}else{
			cityMediaFragment.tipTxt.setVisibility(View.GONE);
			cityMediaFragment.tipView.setVisibility(View.GONE);
		}
		switch(page){
		case 0:
			// Clearing and notifying before the fetch empties the list at once, so old results
			// never appear beside new ones, and pageIndex 0 starts paging again from the first
			// page.
			cityMediaFragment.dataList.clear();
			cityMediaFragment.adapter.notifyDataSetChanged();
			cityMediaFragment.pageIndex = 0;
			cityMediaFragment.keyword = keyword;
			cityMediaFragment.getData();
			break;
		case 1:
			cityCustomerFragment.dataList.clear();
			cityCustomerFragment.adapter.notifyDataSetChanged();
			cityCustomerFragment.pageIndex = 0;
			cityCustomerFragment.keyword = keyword;
			cityCustomerFragment.getData();
			break;
		}
	}

	/**
	 * Always two pages. getItem is called only when the fragment manager has no page for a
	 * position, and it hands out the field instances so that search and refresh act on the
	 * fragments on screen.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;//page总数
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(cityMediaFragment==null){
					cityMediaFragment = new CityMediaFragment();
				}
				fragment = cityMediaFragment;
				break;
			case 1:
				if(cityCustomerFragment==null){
					cityCustomerFragment = new CityCustomerFragment();
				}
				fragment = cityCustomerFragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 重建后 pager 直接取回原来的页面，不调用 getItem；字段要指向它们
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 0:
				// The casts rely on position 0 always holding a CityMediaFragment and position 1 a
				// CityCustomerFragment, as getItem produces them.
				cityMediaFragment = (CityMediaFragment) fragment;
				break;
			case 1:
				cityCustomerFragment = (CityCustomerFragment) fragment;
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title1Txt:
			// Passing false switches without the slide animation; when the page actually changes,
			// onPageSelected still runs and calls refresh.
			pager.setCurrentItem(0, false);
			break;
		case R.id.title2Txt:
			pager.setCurrentItem(1, false);
			break;
		case R.id.searchImg:
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 只在有搜索关键字时重新加载当前页的全部数据
	 */
	public void refresh(){
		// The null checks let refresh be called before onCreateView has built the pager and pages.
		if(pager!=null && cityMediaFragment!=null && cityCustomerFragment!=null){
			int index = pager.getCurrentItem();
			switch(index){
			case 0:
				// Only a list that still holds a keyword is reloaded: its keyword is reset to
				// empty and page 0 is fetched again, so coming back to a page after a search shows
				// the unfiltered list; a list with no keyword is left alone.
				if(cityMediaFragment.keyword != null && cityMediaFragment.keyword.length() > 0){
					cityMediaFragment.dataList.clear();
					cityMediaFragment.adapter.notifyDataSetChanged();
					cityMediaFragment.pageIndex = 0;
					cityMediaFragment.keyword = "";
					cityMediaFragment.getData();
				}
				break;
			case 1:
				if(cityCustomerFragment.keyword != null && cityCustomerFragment.keyword.length() > 0){
					cityCustomerFragment.dataList.clear();
					cityCustomerFragment.adapter.notifyDataSetChanged();
					cityCustomerFragment.pageIndex = 0;
					cityCustomerFragment.keyword = "";
					cityCustomerFragment.getData();
				}
				break;
			}
		}
	}

	/**
	 * The selected title gets orange text and its selected background, and the other gets white
	 * text and its plain background.
	 */
	private void changePage(int index){
		switch (index) {
		case 0:
			title1Txt.setBackgroundResource(R.drawable.yxysj_yxlb_01_03);
			title1Txt.setTextColor(Color.parseColor("#FD7227"));
			title2Txt.setBackgroundResource(R.drawable.yxysj_yxlb_04_1);
			title2Txt.setTextColor(Color.WHITE);
			break;
		case 1:
			title1Txt.setBackgroundResource(R.drawable.yxysj_yxlb_04);
			title1Txt.setTextColor(Color.WHITE);
			title2Txt.setBackgroundResource(R.drawable.yxysj_yxlb_01_03_1);
			title2Txt.setTextColor(Color.parseColor("#FD7227"));
			break;
		}
	}

	/** 把 JSON 对象中的选项按顺序加入 map */
	private void putOptions(Map<String,String> map, JSONObject obj) throws JSONException {
		// Copies every key and its value, as strings, into map in the order keys() yields them; a
		// key already in map, such as "0", would be overwritten by the server's value.
		Iterator it = obj.keys();
		while(it.hasNext()){
			String key = it.next().toString();
			map.put(key, obj.getString(key));
		}
	}

	private void getOptions(){
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// The city id stored in preferences selects which city's options are requested.
		params.put("cityId", PreferenceHelper.getCityID(getActivity()));
		String addr = Constants.formatUrl(Constants.ADDR_res_list, params);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.GET,addr,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						// A response can arrive after the fragment is detached; getActivity() is
						// then null, and the toasts and option updates are skipped.
						if (getActivity() == null) {
							return;
						}
						try {
							boolean isSuccess = object.getBoolean("success");
							if(isSuccess){
								JSONObject dataObj = object.getJSONObject("data");
								// "0" 表示不筛选，先放入使其排在第一位
								//广告类型
								Map<String,String> salesTypeMap = new LinkedHashMap<String,String>();
								salesTypeMap.put("0", "全部广告");
								putOptions(salesTypeMap, dataObj.getJSONObject("salesType"));
								//客户分类
								Map<String,String> custmerTypeMap = new LinkedHashMap<String,String>();
								custmerTypeMap.put("0", "全部商家");
								putOptions(custmerTypeMap, dataObj.getJSONObject("custmerType"));
								//区县
								Map<String,String> districtMap = new LinkedHashMap<String,String>();
								districtMap.put("0", "全部区域");
								putOptions(districtMap, dataObj.getJSONObject("district"));
								//商品行业
								Map<String,String> goodsIndustryMap = new LinkedHashMap<String,String>();
								goodsIndustryMap.put("0", "全部行业");
								putOptions(goodsIndustryMap, dataObj.getJSONObject("goodsIndustry"));
								//商品价格区间
								Map<String,String> goodsPriceRangeMap = new LinkedHashMap<String,String>();
								goodsPriceRangeMap.put("0", "全部价格");
								putOptions(goodsPriceRangeMap, dataObj.getJSONObject("goodsPriceRange"));
								//排序方式
								Map<String,String> orderTypeMap = new LinkedHashMap<String,String>();
								// The sort options get no "0" entry, so the first option from the
								// server heads this list.
								putOptions(orderTypeMap, dataObj.getJSONObject("orderType"));

								// The goods page gets price range, industry, district and sort;
								// the merchant page gets sales type, customer type, district and
								// sort. The district and sort map objects are shared by both
								// pages.
								cityMediaFragment.setOption(goodsPriceRangeMap, goodsIndustryMap,
										districtMap, orderTypeMap);
								cityCustomerFragment.setOption(salesTypeMap, custmerTypeMap,
										districtMap, orderTypeMap);
							}else{
								String msg = object.getString("message");
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonRequest);
	}

}
