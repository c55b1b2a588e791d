/*
 * Shows a three-page ViewPager whose tab texts (title1Txt to title3Txt) restyle on each page
 * change, and fetches filter options from the server when its view is created. A page change runs
 * changePage for styling, then refresh, which drops an old keyword filter and reloads the current
 * list. search() shares the isSearching flag with the page listener so that its own page switch
 * skips that reload. Once the options response arrives, its JSON objects become ordered maps
 * handed to the media and customer pages through setOption.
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
 * Hosts a three-page pager: media and merchants, which can be searched by keyword, and the offer wall.
 */
public class CountryFragment extends Fragment implements View.OnClickListener{

	private View fragmentLayout;
	private ImageView mapImg;
	private ImageView searchImg;
	private TextView title1Txt;
	private TextView title2Txt;
	private TextView title3Txt;
	private ViewPager pager;
	/**
	 * Set by search() for its own page switch, whose onPageSelected clears it; search() clears it too
	 * when the page already shows.
	 */
	private boolean isSearching = false;
	/**
	 * Built up front, so the null branches in getItem matter only if a field is cleared;
	 * instantiateItem may swap in restored instances. The fields are public and read by search,
	 * refresh and the option callback.
	 */
	public CountryMediaFragment countryMediaFragment = new CountryMediaFragment();
	public JifenqiangFragment jifenqiangFragment = new JifenqiangFragment();
	public CountryCustomerFragment countryCustomerFragment = new CountryCustomerFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragmentLayout = inflater.inflate(R.layout.fragment_city2, container, false);
	    initView();
	    // Runs on every view creation, so a re-created view fetches the options again.
	    getOptions();
		return fragmentLayout;
	}

	private void initView() {
		mapImg = (ImageView) fragmentLayout.findViewById(R.id.mapImg);
		mapImg.setVisibility(View.GONE);
		searchImg= (ImageView) fragmentLayout.findViewById(R.id.searchImg);
		searchImg.setOnClickListener(this);
		
		title1Txt = (TextView) fragmentLayout.findViewById(R.id.title1Txt);
		title2Txt = (TextView) fragmentLayout.findViewById(R.id.title2Txt);
		title1Txt.setOnClickListener(this);
		title2Txt.setOnClickListener(this);
		title3Txt = (TextView) fragmentLayout.findViewById(R.id.title3Txt);
		title3Txt.setOnClickListener(this);
		
		pager = (ViewPager) fragmentLayout.findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// With three pages, a limit of 2 keeps every page alive from any position, so the child
		// fragments that search, refresh and getOptions reach stay attached.
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Styling comes first, so the tabs update even when the reload is skipped.
				changePage(position);
				// a page switch triggered by search() must not reset the search results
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
	 * Pages 0 and 2 load data for the keyword; page 1 just switches tabs.
	 */
	public void search(String keyword,int page){
		isSearching = true;
		// When the page changes, the listener runs inside this call and clears the flag there.
		pager.setCurrentItem(page);
		isSearching = false;
		// The media page's tip shows when no age is stored, whatever page is searched, including
		// page 1.
		String age = PreferenceHelper.getAge(getActivity());
		if(age==null){
			countryMediaFragment.tipTxt.setVisibility(View.VISIBLE);
			countryMediaFragment.tipView.setVisibility(View.VISIBLE);
		}else{
			countryMediaFragment.tipTxt.setVisibility(View.GONE);
			countryMediaFragment.tipView.setVisibility(View.GONE);
		}
		// Any page other than 0 or 2 only switches the pager and loads nothing.
		switch(page){
		case 0:
			// Old rows are cleared and the empty list is drawn first, then paging restarts at 0
			// with the new keyword before getData() runs.
			countryMediaFragment.dataList.clear();
			countryMediaFragment.adapter.notifyDataSetChanged();
			countryMediaFragment.pageIndex = 0;
			countryMediaFragment.keyword = keyword;
			countryMediaFragment.getData();
			break;
		case 2:
			countryCustomerFragment.dataList.clear();
			countryCustomerFragment.adapter.notifyDataSetChanged();
			countryCustomerFragment.pageIndex = 0;
			countryCustomerFragment.keyword = keyword;
			countryCustomerFragment.getData();
			break;
		}
	}

	
	/**
	 * Returns the held child instances rather than new ones, so the outer fields and the pager's
	 * pages stay the same objects.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must match the three cases in getItem, instantiateItem and changePage.
			return 3;//page总数  
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(countryMediaFragment==null){
					countryMediaFragment = new CountryMediaFragment();
				}
				fragment = countryMediaFragment;
				break;
			case 1:
				if(jifenqiangFragment==null){
					jifenqiangFragment = new JifenqiangFragment();
				}
				fragment = jifenqiangFragment;
				break;
			case 2:
				if(countryCustomerFragment==null){
					countryCustomerFragment = new CountryCustomerFragment();
				}
				fragment = countryCustomerFragment;
				break;
			}
			// Null only for a position outside 0 to 2, which the count of 3 rules out.
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A re-created screen gets its old pages back here, without getItem; the fields follow them.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 0:
				countryMediaFragment = (CountryMediaFragment) fragment;
				break;
			case 1:
				jifenqiangFragment = (JifenqiangFragment) fragment;
				break;
			case 2:
				countryCustomerFragment = (CountryCustomerFragment) fragment;
				break;
			}
			return fragment;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title1Txt:
			// Jumping without smooth scroll still fires onPageSelected when the page changes, so a
			// tab tap restyles and may refresh.
			pager.setCurrentItem(0, false);
			break;
		case R.id.title2Txt:
			pager.setCurrentItem(1, false);
			break;
		case R.id.title3Txt:
			pager.setCurrentItem(2, false);
			break;
		case R.id.searchImg:
			// Only opens the search screen, without waiting for a result.
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Acts only on pages 0 and 2 and only when a keyword is set, so an unfiltered list is not reloaded on
	 * every page switch.
	 */
	public void refresh(){
		// Skips calls made before the view and pager exist.
		if(pager!=null && countryMediaFragment!=null){
			int index = pager.getCurrentItem();
			switch(index){
			case 0:
				if(countryMediaFragment.keyword != null && countryMediaFragment.keyword.length() > 0){
					countryMediaFragment.dataList.clear();
					countryMediaFragment.adapter.notifyDataSetChanged();
					countryMediaFragment.pageIndex = 0;
					// Clearing the keyword makes the next visit skip the reload. For example,
					// after searching "abc" on page 0, switching to page 1 does nothing here (page
					// 1 has no case). Switching back to 0 sees "abc", resets it and reloads the
					// full list. A later return sees "" and leaves the list alone.
					countryMediaFragment.keyword = "";
					countryMediaFragment.getData();
				}
				break;
			case 2:
				if(countryCustomerFragment.keyword != null && countryCustomerFragment.keyword.length() > 0){
					countryCustomerFragment.dataList.clear();
					countryCustomerFragment.adapter.notifyDataSetChanged();
					countryCustomerFragment.pageIndex = 0;
					countryCustomerFragment.keyword = "";
					countryCustomerFragment.getData();
				}
				break;
			}
		}
	}
	
	private void changePage(int index){
		// Only case 2 touches title3Txt, so resetting it here is what un-highlights it on pages 0
		// and 1.
		title3Txt.setBackgroundResource(R.drawable.yxysj_yxlb_04_1);
		title3Txt.setTextColor(Color.WHITE);
		// The selected tab gets orange text and its highlighted drawable; the others get white
		// text.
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
		case 2:
			title1Txt.setBackgroundResource(R.drawable.yxysj_yxlb_04);
			title1Txt.setTextColor(Color.WHITE);
			title2Txt.setBackgroundResource(R.drawable.yxysj_yxlb_04_1);
			title2Txt.setTextColor(Color.WHITE);
			title3Txt.setBackgroundResource(R.drawable.yxysj_yxlb_01_03_1);
			title3Txt.setTextColor(Color.parseColor("#FD7227"));
			break;

		}
	}
	
	private void getOptions(){
		// An empty sorted parameter map is handed to formatUrl with the options address.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		String addr = Constants.formatUrl(Constants.ADDR_res_list, params);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.GET,addr,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						// The response can arrive after the fragment has left its activity;
						// without a context, the toasts and children can't be used.
						if (getActivity() == null) {
							return;
						}
						try {
							// A missing or non-boolean "success" throws and lands in the catch
							// below.
							boolean isSuccess = object.getBoolean("success");
							if(isSuccess){
								//广告类型
								JSONObject dataObj = object.getJSONObject("data");
								// LinkedHashMap keeps insertion order, so the "all" entry under
								// key "0" stays first, followed by the keys in the order keys()
								// yields them. If the server also sends "0", its text replaces the
								// label but keeps that first position.
								Map<String,String> salesTypeMap = new LinkedHashMap<String,String>();
								salesTypeMap.put("0", "全部广告");
								JSONObject salesTypeObj = dataObj.getJSONObject("salesType");
								Iterator it = salesTypeObj.keys();
								while(it.hasNext()){
									String key = it.next().toString();
									salesTypeMap.put(key, salesTypeObj.getString(key));
								}
								// The order-type maps get no "all" entry.
								Map<String,String> orderTypeCountryCustMap = new LinkedHashMap<String,String>();
								JSONObject orderTypeCountryCustObj = dataObj.getJSONObject("orderTypeCountryCust");
								it = orderTypeCountryCustObj.keys();
								while(it.hasNext()){
									String key = it.next().toString();
									orderTypeCountryCustMap.put(key, orderTypeCountryCustObj.getString(key));
								}
								Map<String,String> orderTypeCountrySalesMap = new LinkedHashMap<String,String>();
								JSONObject orderTypeCountrySalesObj = dataObj.getJSONObject("orderTypeCountrySales");
								it = orderTypeCountrySalesObj.keys();
								while(it.hasNext()){
									String key = it.next().toString();
									orderTypeCountrySalesMap.put(key, orderTypeCountrySalesObj.getString(key));
								}
								Map<String,String> orderTypeMap = new LinkedHashMap<String,String>();
								JSONObject orderTypeObj = dataObj.getJSONObject("orderType");
								it = orderTypeObj.keys();
								while(it.hasNext()){
									String key = it.next().toString();
									orderTypeMap.put(key, orderTypeObj.getString(key));
								}
								//客户分类
								Map<String,String> custmerTypeMap = new LinkedHashMap<String,String>();
								custmerTypeMap.put("0", "全部商家");
								JSONObject custmerTypeObj = dataObj.getJSONObject("custmerType");
								it = custmerTypeObj.keys();
								while(it.hasNext()){
									String key = it.next().toString();
									custmerTypeMap.put(key, custmerTypeObj.getString(key));
								}
								Map<String,String> hotelRoomTypeMap = new LinkedHashMap<String,String>();
								hotelRoomTypeMap.put("0", "全部");
								JSONObject hotelRoomTypeObj = dataObj.getJSONObject("hotelRoomType");
								it = hotelRoomTypeObj.keys();
								while(it.hasNext()){
									String key = it.next().toString();
									hotelRoomTypeMap.put(key, hotelRoomTypeObj.getString(key));
								}
								// The hotel room type and plain order type maps are not passed on.
								countryMediaFragment.setOption(salesTypeMap,custmerTypeMap,
										orderTypeCountrySalesMap);
								countryCustomerFragment.setOption(salesTypeMap,custmerTypeMap,
										orderTypeCountryCustMap);
							}else{
								// The server's message is shown as is when "success" is false.
								String msg = object.getString("message");
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Any missing key or wrong type in "data" ends up here, and neither
							// page receives options, because setOption runs only after every map
							// is built.
							Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
						// A network failure only shows a toast and is not retried.
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		// Volley runs the request in the background and delivers both callbacks on the main
		// thread.
		MyVolley.addRequest(jsonRequest);
	}
	
}
