/*
 * Builds a home screen made of four parts: a banner pager that cycles through ad images, six ad
 * slots, three recommended-goods slots, and a set of shortcut views that open other activities.
 * onCreateView inflates the layout and binds the views in initViews. It then queues three Volley
 * GET requests, whose responses fill the banner, the six slots and the three slots; pulling the
 * scroll view down queues the same three again. Each response handler returns early when the
 * fragment is detached. It reads data.list, replacing null fields with defaults, and gives each
 * filled slot a tag plus a click listener chosen by whether the item has an adverUrl. mImageList
 * and previousPointEnale are shared by the banner handler, MyAdapter and MyListener, and a
 * Handler-posted runnable advances the pager every 5000 ms until onDestroyView removes it.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the fixed shortcut views bound in initViews; the tagged
 * banner, ad and goods slots use the three listener fields declared further down instead.
 */
public class HomeFragment extends UMFragment implements OnClickListener {

	/**
	 * Root view inflated in onCreateView; every findViewById in initViews searches it, so it must
	 * be set before initViews runs.
	 */
	private View homePage;
	private LinearLayout curCityLayout;
	private TextView curCityTxt;
	private EditText searchEdt;
	private LinearLayout msgLayout;
	private LinearLayout yingxiaoLayout;
	private LinearLayout fensiLayout;
	private LinearLayout dianyingLayout;
	private LinearLayout shequLayout;
	private LinearLayout qiandaoLayout;
	private LinearLayout shoujiLayout;
	private LinearLayout youxiLayout;
	private LinearLayout gongyiLayout;

	/**
	 * The three slots filled by getRecommedGoods, each with a layout, an image, a title text and a
	 * price text.
	 */
	private RelativeLayout tcLayout1;
	private RelativeLayout tcLayout2;
	private RelativeLayout tcLayout3;

	private ImageView tcImg1;
	private ImageView tcImg2;
	private ImageView tcImg3;

	private TextView tcTxt1;
	private TextView tcTxt2;
	private TextView tcTxt3;
	private TextView tcTxt11;
	private TextView tcTxt21;
	private TextView tcTxt31;

	/**
	 * The six slots filled by getQgAd; item i of the response list goes to slot i+1.
	 */
	private RelativeLayout qgLayout1;
	private RelativeLayout qgLayout2;
	private RelativeLayout qgLayout3;
	private RelativeLayout qgLayout4;
	private RelativeLayout qgLayout5;
	private RelativeLayout qgLayout6;

	private ImageView qgImg1;
	private ImageView qgImg2;
	private ImageView qgImg3;
	private ImageView qgImg4;
	private ImageView qgImg5;
	private ImageView qgImg6;
	private TextView qgTxt1;
	private TextView qgTxt2;
	private TextView qgTxt3;
	private TextView qgTxt4;
	private TextView qgTxt5;
	private TextView qgTxt6;
	private TextView qgTxt11;
	private TextView qgTxt21;
	private TextView qgTxt31;
	private TextView qgTxt41;
	private TextView qgTxt51;
	private TextView qgTxt61;

	/**
	 * Holds one dot view per banner image, rebuilt on each banner response, so dot k stands for
	 * image k.
	 */
	private LinearLayout pointLayout;
	private ViewPager mViewPager;

	/**
	 * Banner image views, indexed the same way by MyAdapter (page to image) and MyListener (page
	 * to dot); only getHomeAd's response clears and refills it.
	 */
	private List<ImageView> mImageList = new ArrayList<ImageView>();
	private MyAdapter myAdapter;
	/**
	 * Index of the dot that is currently enabled, kept so onPageSelected knows which dot to
	 * disable; reset to 0 whenever the dots are rebuilt, since dot 0 is the one enabled then.
	 */
	private int previousPointEnale = 0;

	/**
	 * Bound to the looper of the thread that constructs the fragment. The runnable moves the pager
	 * one page right and posts itself again 5000 ms later; because getCount is Integer.MAX_VALUE
	 * for a non-empty banner, there is always a next page. If setCurrentItem throws, the repost is
	 * skipped and the cycle stops until getHomeAd posts it again.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				handler.postDelayed(this, 5000);
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Pull-to-refresh wrapper around the page content; only getRecommedGoods's callbacks call
	 * onRefreshComplete on it.
	 */
	private PullToRefreshScrollView scrollView;
	
	

	/**
	 * initViews must run before the requests, because their callbacks write into the fields it
	 * binds. The three requests are queued in this order, but their responses can arrive in any
	 * order, and each one fills only its own part of the screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homePage = inflater.inflate(R.layout.fragment_home, container, false);
		initViews();
		getRecommedGoods();
		getHomeAd();
		getQgAd();
		return homePage;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView's getHomeAd starts the cycle again with a new view.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Binds every view field and sets this fragment as the click listener of the shortcut views.
	 * The tc and qg layouts get no listener here; theirs are set per item in the responses, so a
	 * slot does nothing on click until a response has filled it.
	 */
	private void initViews() {
		curCityTxt = (TextView) this.homePage.findViewById(R.id.curCityTxt);
		// The city name is only set here, so a changed name shows once the view is created again.
		curCityTxt.setText(PreferenceHelper.getCityName(getActivity()));
		curCityLayout = (LinearLayout) this.homePage
				.findViewById(R.id.curCityLayout);
		curCityLayout.setOnClickListener(this);
		msgLayout = (LinearLayout) this.homePage.findViewById(R.id.msgLayout);
		msgLayout.setOnClickListener(this);

		searchEdt = (EditText) this.homePage.findViewById(R.id.searchEdt);
		searchEdt.setOnClickListener(this);

		yingxiaoLayout = (LinearLayout) this.homePage
				.findViewById(R.id.yingxiaoLayout);
		yingxiaoLayout.setOnClickListener(this);
		fensiLayout = (LinearLayout) this.homePage
				.findViewById(R.id.fensiLayout);
		fensiLayout.setOnClickListener(this);
		gongyiLayout = (LinearLayout) this.homePage
				.findViewById(R.id.gongyiLayout);
		gongyiLayout.setOnClickListener(this);
		shequLayout = (LinearLayout) this.homePage
				.findViewById(R.id.shequLayout);
		shequLayout.setOnClickListener(this);
		qiandaoLayout = (LinearLayout) this.homePage
				.findViewById(R.id.qiandaoLayout);
		qiandaoLayout.setOnClickListener(this);
		shoujiLayout = (LinearLayout) this.homePage
				.findViewById(R.id.shoujiLayout);
		shoujiLayout.setOnClickListener(this);
		youxiLayout = (LinearLayout) this.homePage
				.findViewById(R.id.youxiLayout);
		youxiLayout.setOnClickListener(this);
		dianyingLayout = (LinearLayout) this.homePage
				.findViewById(R.id.dianyingLayout);
		dianyingLayout.setOnClickListener(this);

		tcLayout1 = (RelativeLayout) this.homePage
				.findViewById(R.id.tcLayout1);
		tcLayout2 = (RelativeLayout) this.homePage
				.findViewById(R.id.tcLayout2);
		tcLayout3 = (RelativeLayout) this.homePage
				.findViewById(R.id.tcLayout3);

		tcImg1 = (ImageView) this.homePage.findViewById(R.id.tcImg1);
		tcImg2 = (ImageView) this.homePage.findViewById(R.id.tcImg2);
		tcImg3 = (ImageView) this.homePage.findViewById(R.id.tcImg3);

		tcTxt1 = (TextView) this.homePage.findViewById(R.id.tcTxt1);
		tcTxt2 = (TextView) this.homePage.findViewById(R.id.tcTxt2);
		tcTxt3 = (TextView) this.homePage.findViewById(R.id.tcTxt3);

		tcTxt11 = (TextView) this.homePage.findViewById(R.id.tcTxt11);
		tcTxt21 = (TextView) this.homePage.findViewById(R.id.tcTxt21);
		tcTxt31 = (TextView) this.homePage.findViewById(R.id.tcTxt31);

		qgLayout1 = (RelativeLayout) this.homePage
				.findViewById(R.id.qgLayout1);
		qgLayout2 = (RelativeLayout) this.homePage
				.findViewById(R.id.qgLayout2);
		qgLayout3 = (RelativeLayout) this.homePage
				.findViewById(R.id.qgLayout3);
		qgLayout4 = (RelativeLayout) this.homePage
				.findViewById(R.id.qgLayout4);
		qgLayout5 = (RelativeLayout) this.homePage
				.findViewById(R.id.qgLayout5);
		qgLayout6 = (RelativeLayout) this.homePage
				.findViewById(R.id.qgLayout6);

		qgImg1 = (ImageView) this.homePage.findViewById(R.id.qgImg1);
		qgImg2 = (ImageView) this.homePage.findViewById(R.id.qgImg2);
		qgImg3 = (ImageView) this.homePage.findViewById(R.id.qgImg3);
		qgImg4 = (ImageView) this.homePage.findViewById(R.id.qgImg4);
		qgImg5 = (ImageView) this.homePage.findViewById(R.id.qgImg5);
		qgImg6 = (ImageView) this.homePage.findViewById(R.id.qgImg6);

		qgTxt1 = (TextView) this.homePage.findViewById(R.id.qgTxt1);
		qgTxt2 = (TextView) this.homePage.findViewById(R.id.qgTxt2);
		qgTxt3 = (TextView) this.homePage.findViewById(R.id.qgTxt3);
		qgTxt4 = (TextView) this.homePage.findViewById(R.id.qgTxt4);
		qgTxt5 = (TextView) this.homePage.findViewById(R.id.qgTxt5);
		qgTxt6 = (TextView) this.homePage.findViewById(R.id.qgTxt6);

		qgTxt11 = (TextView) this.homePage.findViewById(R.id.qgTxt11);
		qgTxt21 = (TextView) this.homePage.findViewById(R.id.qgTxt21);
		qgTxt31 = (TextView) this.homePage.findViewById(R.id.qgTxt31);
		qgTxt41 = (TextView) this.homePage.findViewById(R.id.qgTxt41);
		qgTxt51 = (TextView) this.homePage.findViewById(R.id.qgTxt51);
		qgTxt61 = (TextView) this.homePage.findViewById(R.id.qgTxt61);

		mViewPager = (ViewPager) this.homePage.findViewById(R.id.viewpager);
		pointLayout = (LinearLayout) this.homePage
				.findViewById(R.id.pointLayout);
		
		scrollView = (PullToRefreshScrollView) this.homePage
				.findViewById(R.id.scrollView);
		// PULL_FROM_START lets only a pull from the top start a refresh. The listener then resends
		// all three requests, and the response or error of getRecommedGoods closes the refresh
		// indicator.
		scrollView.setMode(Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getRecommedGoods();
				getHomeAd();
				getQgAd();
			}			
		});

	}

	/**
	 * Dispatches on the clicked view's id; each case starts a different activity with no extras,
	 * and an id not listed does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchEdt:
			Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.curCityLayout:
			Intent intent = new Intent(getActivity(), CityActivity.class);
			startActivity(intent);
			break;
		case R.id.msgLayout:
			Intent msgIntent = new Intent(getActivity(), MessageActivity.class);
			startActivity(msgIntent);
			break;
		case R.id.yingxiaoLayout:
			Intent ywIntent = new Intent(getActivity(), FavoritesActivity.class);
			startActivity(ywIntent);
			break;
		case R.id.fensiLayout:
			Intent fsIntent = new Intent(getActivity(), InviteActivity.class);
			startActivity(fsIntent);
			break;
		case R.id.dianyingLayout:
			Intent dyIntent = new Intent(getActivity(), MovieActivity.class);
			startActivity(dyIntent);
			break;
		case R.id.shequLayout:
			Intent skIntent = new Intent(getActivity(), ShequMainActivity.class);
			startActivity(skIntent);
			break;
		case R.id.qiandaoLayout:
			Intent qdIntent = new Intent(getActivity(), SignActivity.class);
			startActivity(qdIntent);
			break;
		case R.id.shoujiLayout:
			Intent sjIntent = new Intent(getActivity(),
					ExchangeMobileActivity.class);
			startActivity(sjIntent);
			break;
		case R.id.youxiLayout:
			Intent yxIntent = new Intent(getActivity(),
					ExchangeGameActivity.class);
			startActivity(yxIntent);
			break;
		case R.id.gongyiLayout:
			Intent gyIntent = new Intent(getActivity(), GongyiActivity.class);
			startActivity(gyIntent);
			break;
		}
	}

	/**
	 * Used by the tc slots whose goods item has no adverUrl; the tag is the goodsMap built in
	 * getRecommedGoods. The goodsId, exchangeWay, userDayMaxCount and userMaxCount entries must be
	 * decimal integer strings, or Integer.parseInt throws NumberFormatException. salesType is
	 * always "1", and the title and price pass through as strings.
	 */
	View.OnClickListener pageListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			Map<String,String> map = (Map<String,String>)v.getTag();
			Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
			intent.putExtra("goodsId", Integer.parseInt(map.get("goodsId")));
			intent.putExtra("salesType", "1");
			intent.putExtra("goodsTitle", map.get("goodsTitle"));
			intent.putExtra("goodsPrice", map.get("goodsPrice"));
			intent.putExtra("exchangeWay", Integer.parseInt(map.get("exchangeWay")));
			intent.putExtra("userDayMaxCount", Integer.parseInt(map.get("userDayMaxCount")));
			intent.putExtra("userMaxCount", Integer.parseInt(map.get("userMaxCount")));
			startActivity(intent);
		}
	};
	
	/**
	 * The tag is the Integer customerId set by getHomeAd or getQgAd; toString followed by parseInt
	 * turns it back into an int. For example, tag 0, set when customerId was null, sends id 0 to
	 * CustomerDetailActivity.
	 */
	View.OnClickListener pageCustomerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int customerId = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
			intent.putExtra("id", customerId);
			startActivity(intent);
		}
	};
	
	/**
	 * The tag is a map with "customerNam" and "adverUrl", which the response handlers always set
	 * together; both are forwarded under the same extra names. For goods slots the goods title is
	 * stored under customerNam.
	 */
	View.OnClickListener webListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			Map<String,String> map = (Map<String,String>)v.getTag();
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("customerNam", map.get("customerNam"));
			intent.putExtra("adverUrl", map.get("adverUrl"));
			startActivity(intent);
		}
	};

	/**
	 * Requests the type 1 ad list for the stored city from ADDR_AD and rebuilds the banner with
	 * one ImageView and one dot per item. The TreeMap keeps the parameters ordered by key (cityId,
	 * device, deviceId, type) when formatUrl receives them.
	 */
	private void getHomeAd() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("type", 1);
		params.put("cityId", PreferenceHelper.getCityID(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));

		String url = Constants.formatUrl(Constants.ADDR_AD, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response can arrive after the fragment is detached, when
						// getActivity() is null. The activity is needed as the Context for the new
						// views and the toast, so the handler returns.
						if (getActivity() == null) {
							return;
						}
						try {
							// getBoolean, getJSONObject and getJSONArray throw JSONException when
							// a key is missing or has the wrong type, which leads to the catch and
							// its toast. A false success value leaves the banner as it was.
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray array = response.getJSONObject("data")
										.getJSONArray("list");
								// Clearing both lists before the loop keeps images and dots in
								// step with the new list. Otherwise a refresh would append a
								// second set, and page indexes would no longer match dot indexes.
								mImageList.clear();
								pointLayout.removeAllViews();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									int customerId;
									String url, customerNam, adverUrl;
									// isNull is also true for an absent key, so a missing field
									// gets the same default as a JSON null: 0 for customerId and
									// "" for the strings.
									if (item.isNull("customerId")) {
										customerId = 0;
									} else {
										customerId = item
												.getInt("customerId");
									}
									if (item.isNull("mainImage")) {
										url = "";
									} else {
										url = item.getString("mainImage");
									}
									if (item.isNull("customerNam")) {
										customerNam = "";
									} else {
										customerNam = item
												.getString("customerNam");
									}
									if (item.isNull("adverUrl")) {
										adverUrl = "";
									} else {
										adverUrl = item
												.getString("adverUrl");
									}
									ImageView mImageView = new ImageView(
											getActivity());
									// A non-empty adverUrl opens a web page; otherwise the click
									// opens the customer detail by id. The tag type matches the
									// listener: a map for webListener, an Integer for
									// pageCustomerListener.
									if(adverUrl.length() > 0) {
										Map<String,String> map = new HashMap<String,String>();
										map.put("customerNam", customerNam);
										map.put("adverUrl", adverUrl);
										mImageView.setTag(map);
										mImageView.setOnClickListener(webListener);
									} else {
										mImageView.setTag(customerId);
										mImageView
											.setOnClickListener(pageCustomerListener);
									}
									mImageView.setScaleType(ScaleType.CENTER_CROP);
									// Passes the url, the target view and the ad_default drawable
									// in both drawable arguments to MyVolley.getImage; an empty
									// url is passed through as it is.
									MyVolley.getImage(
											url, mImageView,
											R.drawable.ad_default,
											R.drawable.ad_default);
									mImageList.add(mImageView);

									// Each dot gets 10 by 10 layout params with a left margin of
									// 10 and starts disabled; only the dot for the current page is
									// enabled later.
									View dot = new View(getActivity());
									dot.setBackgroundResource(R.drawable.point_background);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											10, 10);
									params.leftMargin = 10;
									dot.setLayoutParams(params);
									dot.setEnabled(false);
									pointLayout.addView(dot);
								}
								
								// Skipped on an empty list, where pointLayout has no child 0 to
								// enable and there is nothing to page through.
								if(mImageList.size() > 0) {
									// A fresh adapter makes the pager read getCount again and
									// build its pages from the refilled mImageList.
									myAdapter = new MyAdapter();
									mViewPager.setAdapter(myAdapter);
									mViewPager
											.setOnPageChangeListener(new MyListener());
	
									// Dot 0 is enabled and previousPointEnale is reset to match,
									// so the next onPageSelected disables the right dot.
									pointLayout.getChildAt(0)
											.setEnabled(true);
									previousPointEnale = 0;
	
									// The first automatic advance happens 5000 ms after the banner
									// is filled. The runnable keeps the cycle going after that; a
									// refill restarts that one cycle, it does not add another.
									handler.removeCallbacks(runnable);
									handler.postDelayed(runnable, 5000);
								}
							}
						} catch (JSONException e) {
							// A malformed body shows the same toast as a failed request.
							Toast.makeText(getActivity(), "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Checks for a detached fragment here too, since the toast needs the
						// activity as its Context.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Only queues the request; the listeners above run later, when it completes.
		MyVolley.addRequest(jsonObjectRequest);
	}
	
	/**
	 * Requests up to six type 3 ads (start 0, limit 6) for the stored city from ADDR_AD and fills
	 * the six qg slots with image, name, address and click target.
	 */
	private void getQgAd() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("type", 3);
		params.put("cityId", PreferenceHelper.getCityID(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		params.put("start", 0);
		params.put("limit", 6);
		String url = Constants.formatUrl(Constants.ADDR_AD, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() == null) {
							return;
						}
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray array = response.getJSONObject("data")
										.getJSONArray("list");
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject item = array.getJSONObject(i);
									int customerId;
									String customerNam, address, url, adverUrl;
									if (item.isNull("customerId")) {
										customerId = 0;
									} else {
										customerId = item
												.getInt("customerId");
									}
									if (item.isNull("customerNam")) {
										customerNam = "";
									} else {
										customerNam = item
												.getString("customerNam");
									}
									if (item.isNull("address")) {
										address = "";
									} else {
										address = item.getString("address");
									}
									if (item.isNull("mainImage")) {
										url = "";
									} else {
										url = item.getString("mainImage");
									}
									if (item.isNull("adverUrl")) {
										adverUrl = "";
									} else {
										adverUrl = item
												.getString("adverUrl");
									}
									// Places item i into slot i+1. An item at index 6 or higher
									// matches no case and is ignored.
									switch (i) {
									case 0:
										// Slot images are requested with ad_default2 in both
										// drawable arguments plus the extra 200, 200 arguments;
										// the same call shape repeats for every slot.
										MyVolley
												.getImage(
														url,
														qgImg1,
														R.drawable.ad_default2,
														R.drawable.ad_default2,
														200, 200);
										qgTxt1.setText(customerNam);
										qgTxt11.setText(address);
										// Same click choice as the banner: a map tag with
										// webListener when there is an adverUrl, otherwise the
										// Integer customerId with pageCustomerListener.
										if(adverUrl.length() > 0) {
											Map<String,String> map = new HashMap<String,String>();
											map.put("customerNam", customerNam);
											map.put("adverUrl", adverUrl);
											qgLayout1.setTag(map);
											qgLayout1.setOnClickListener(webListener);
										} else {
											qgLayout1.setTag(customerId);
											qgLayout1
													.setOnClickListener(pageCustomerListener);
										}
										break;
									case 1:
										MyVolley
												.getImage(
														url,
														qgImg2,
														R.drawable.ad_default2,
														R.drawable.ad_default2,
														200, 200);
										qgTxt2.setText(customerNam);
										qgTxt21.setText(address);
										if(adverUrl.length() > 0) {
											Map<String,String> map = new HashMap<String,String>();
											map.put("customerNam", customerNam);
											map.put("adverUrl", adverUrl);
											qgLayout2.setTag(map);
											qgLayout2.setOnClickListener(webListener);
										} else {
											qgLayout2.setTag(customerId);
											qgLayout2
													.setOnClickListener(pageCustomerListener);
										}
										break;
									case 2:
										MyVolley
												.getImage(
														url,
														qgImg3,
														R.drawable.ad_default2,
														R.drawable.ad_default2,
														200, 200);
										qgTxt3.setText(customerNam);
										qgTxt31.setText(address);
										if(adverUrl.length() > 0) {
											Map<String,String> map = new HashMap<String,String>();
											map.put("customerNam", customerNam);
											map.put("adverUrl", adverUrl);
											qgLayout3.setTag(map);
											qgLayout3.setOnClickListener(webListener);
										} else {
											qgLayout3.setTag(customerId);
											qgLayout3
													.setOnClickListener(pageCustomerListener);
										}
										break;
									case 3:
										MyVolley
												.getImage(
														url,
														qgImg4,
														R.drawable.ad_default2,
														R.drawable.ad_default2,
														200, 200);
										qgTxt4.setText(customerNam);
										qgTxt41.setText(address);
										if(adverUrl.length() > 0) {
											Map<String,String> map = new HashMap<String,String>();
											map.put("customerNam", customerNam);
											map.put("adverUrl", adverUrl);
											qgLayout4.setTag(map);
											qgLayout4.setOnClickListener(webListener);
										} else {
											qgLayout4.setTag(customerId);
											qgLayout4
													.setOnClickListener(pageCustomerListener);
										}
										break;
									case 4:
										MyVolley
												.getImage(
														url,
														qgImg5,
														R.drawable.ad_default2,
														R.drawable.ad_default2,
														200, 200);
										qgTxt5.setText(customerNam);
										qgTxt51.setText(address);
										if(adverUrl.length() > 0) {
											Map<String,String> map = new HashMap<String,String>();
											map.put("customerNam", customerNam);
											map.put("adverUrl", adverUrl);
											qgLayout5.setTag(map);
											qgLayout5.setOnClickListener(webListener);
										} else {
											qgLayout5.setTag(customerId);
											qgLayout5
													.setOnClickListener(pageCustomerListener);
										}
										break;
									case 5:
										MyVolley
												.getImage(
														url,
														qgImg6,
														R.drawable.ad_default2,
														R.drawable.ad_default2,
														200, 200);
										qgTxt6.setText(customerNam);
										qgTxt61.setText(address);
										if(adverUrl.length() > 0) {
											Map<String,String> map = new HashMap<String,String>();
											map.put("customerNam", customerNam);
											map.put("adverUrl", adverUrl);
											qgLayout6.setTag(map);
											qgLayout6.setOnClickListener(webListener);
										} else {
											qgLayout6.setTag(customerId);
											qgLayout6
													.setOnClickListener(pageCustomerListener);
										}
										break;
									}
								}
								
								// Slot k is shown only when the list has at least k items. For
								// example, 4 items leave slots 1 to 4 VISIBLE and slots 5 and 6
								// INVISIBLE, which keeps their space in the layout. Hidden slots
								// keep the content from an earlier response, and an empty list
								// hides all six.
								qgLayout1.setVisibility(length>0?View.VISIBLE:View.INVISIBLE);
								qgLayout2.setVisibility(length>1?View.VISIBLE:View.INVISIBLE);
								qgLayout3.setVisibility(length>2?View.VISIBLE:View.INVISIBLE);
								qgLayout4.setVisibility(length>3?View.VISIBLE:View.INVISIBLE);
								qgLayout5.setVisibility(length>4?View.VISIBLE:View.INVISIBLE);
								qgLayout6.setVisibility(length>5?View.VISIBLE:View.INVISIBLE);
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});

		MyVolley.addRequest(jsonObjectRequest);
	}
	
	/**
	 * Requests up to three type 2 goods (start 0, limit 3) for the stored city from
	 * ADDR_RECOMMEND_GOODS and fills the three tc slots. Its success and error callbacks are the
	 * only ones that end the pull-to-refresh.
	 */
	private void getRecommedGoods() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("type", 2);
		params.put("cityId", PreferenceHelper.getCityID(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		params.put("start", 0);
		params.put("limit", 3);
		String url = Constants.formatUrl(Constants.ADDR_RECOMMEND_GOODS, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Runs before the detached check, so every response closes the refresh
						// indicator even when the rest is skipped. Because only this request does
						// so, the indicator can close while the banner and qg requests are still
						// pending.
						scrollView.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray array = response.getJSONObject("data")
										.getJSONArray("list");
								int length = array.length();
								// An empty list leaves all three slots as they were instead of
								// hiding them, which differs from getQgAd.
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										JSONObject item = array.getJSONObject(i);
										String goodsTitle, address, url, goodsId, goodsPrice, exchangeWay, 
											userDayMaxCount, userMaxCount, adverUrl;
										// The goods id and the counts fall back to "0" so
										// pageListener can always parse them. The other fields
										// fall back to "".
										if (item.isNull("id")) {
											goodsId = "0";
										} else {
											goodsId = item.getString("id");
										}
										if (item.isNull("goodsTitle")) {
											goodsTitle = "";
										} else {
											goodsTitle = item
													.getString("goodsTitle");
										}
										if (item.isNull("address")) {
											address = "";
										} else {
											address = item.getString("address");
										}
										if (item.isNull("goodsMainImage")) {
											url = "";
										} else {
											url = item.getString("goodsMainImage");
										}
										if (item.isNull("goodsPrice")) {
											goodsPrice = "";
										} else {
											goodsPrice = item.getString("goodsPrice");
										}
										if (item.isNull("exchangeWay")) {
											exchangeWay = "0";
										} else {
											exchangeWay = item.getString("exchangeWay");
										}
										if (item.isNull("userDayMaxCount")) {
											userDayMaxCount = "0";
										} else {
											userDayMaxCount = item.getString("userDayMaxCount");
										}
										if (item.isNull("userMaxCount")) {
											userMaxCount = "0";
										} else {
											userMaxCount = item.getString("userMaxCount");
										}
										if (item.isNull("adverUrl")) {
											adverUrl = "";
										} else {
											adverUrl = item
													.getString("adverUrl");
										}
										
										// Built for every item but attached only when the item has
										// no adverUrl; it carries the strings that pageListener
										// parses and forwards.
										Map<String,String> goodsMap = new HashMap<String,String>();
										goodsMap.put("goodsId", goodsId);
										goodsMap.put("goodsTitle", goodsTitle);
										goodsMap.put("goodsPrice", goodsPrice);
										goodsMap.put("exchangeWay", exchangeWay);
										goodsMap.put("userDayMaxCount", userDayMaxCount);
										goodsMap.put("userMaxCount", userMaxCount);
										// Slot 1 loads its image with ad_default2 and the 200, 200
										// arguments; slots 2 and 3 use ad_default and the
										// four-argument call.
										switch (i) {
										case 0:
											MyVolley
													.getImage(
															url,
															tcImg1,
															R.drawable.ad_default2,
															R.drawable.ad_default2,
															200, 200);
											tcTxt1.setText(goodsTitle);
											// The suffix is appended to the raw price string, so
											// an empty or null price shows the suffix alone.
											tcTxt11.setText(goodsPrice + "积分");
											// A non-empty adverUrl opens the web page, with
											// goodsTitle stored under the customerNam key.
											// Otherwise the slot opens goods detail through
											// pageListener with goodsMap as its tag.
											if(adverUrl.length() > 0) {
												Map<String,String> map = new HashMap<String,String>();
												map.put("customerNam", goodsTitle);
												map.put("adverUrl", adverUrl);
												tcLayout1.setTag(map);
												tcLayout1.setOnClickListener(webListener);
											} else {
												tcLayout1.setTag(goodsMap);
												tcLayout1
														.setOnClickListener(pageListener);												
											}
											
											break;
										case 1:
											MyVolley.getImage(url,
													tcImg2, R.drawable.ad_default,
													R.drawable.ad_default);
											tcTxt2.setText(goodsTitle);
											tcTxt21.setText(goodsPrice + "积分");
											if(adverUrl.length() > 0) {
												Map<String,String> map = new HashMap<String,String>();
												map.put("customerNam", goodsTitle);
												map.put("adverUrl", adverUrl);
												tcLayout2.setTag(map);
												tcLayout2.setOnClickListener(webListener);
											} else {
												tcLayout2.setTag(goodsMap);
												tcLayout2
														.setOnClickListener(pageListener);												
											}
											break;
										case 2:
											MyVolley.getImage(url,
													tcImg3, R.drawable.ad_default,
													R.drawable.ad_default);
											tcTxt3.setText(goodsTitle);
											tcTxt31.setText(goodsPrice + "积分");
											if(adverUrl.length() > 0) {
												Map<String,String> map = new HashMap<String,String>();
												map.put("customerNam", goodsTitle);
												map.put("adverUrl", adverUrl);
												tcLayout3.setTag(map);
												tcLayout3.setOnClickListener(webListener);
											} else {
												tcLayout3.setTag(goodsMap);
												tcLayout3
														.setOnClickListener(pageListener);												
											}
											break;
										}
									}
									
									// Same rule as the qg slots: with 2 items, slots 1 and 2 are
									// VISIBLE and slot 3 is INVISIBLE but keeps its old content.
									tcLayout1.setVisibility(length>0?View.VISIBLE:View.INVISIBLE);
									tcLayout2.setVisibility(length>1?View.VISIBLE:View.INVISIBLE);
									tcLayout3.setVisibility(length>2?View.VISIBLE:View.INVISIBLE);
								}
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed request also closes the refresh indicator, again before the
						// detached check.
						scrollView.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Only queues the request; the slots change when a callback runs.
		MyVolley.addRequest(jsonObjectRequest);
	}
	
	@Deprecated
	private void getTcAd() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("type", 2);
		params.put("cityId", PreferenceHelper.getCityID(getActivity()));
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(getActivity()));
		params.put("start", 0);
		params.put("limit", 3);
		String url = Constants.formatUrl(Constants.ADDR_AD, params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						scrollView.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray array = response.getJSONObject("data")
										.getJSONArray("list");
								int length = array.length();
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										JSONObject item = array.getJSONObject(i);
										int customerId;
										String customerNam, address, url, adverUrl;
										if (item.isNull("customerId")) {
											customerId = 0;
										} else {
											customerId = item.getInt("customerId");
										}
										if (item.isNull("customerNam")) {
											customerNam = "";
										} else {
											customerNam = item
													.getString("customerNam");
										}
										if (item.isNull("address")) {
											address = "";
										} else {
											address = item.getString("address");
										}
										if (item.isNull("mainImage")) {
											url = "";
										} else {
											url = item.getString("mainImage");
										}
										if (item.isNull("adverUrl")) {
											adverUrl = "";
										} else {
											adverUrl = item
													.getString("adverUrl");
										}
										switch (i) {
										case 0:
											MyVolley
													.getImage(
															url,
															tcImg1,
															R.drawable.ad_default2,
															R.drawable.ad_default2,
															200, 200);
											tcTxt1.setText(customerNam);
											tcTxt11.setText(address);
											if(adverUrl.length() > 0) {
												Map<String,String> map = new HashMap<String,String>();
												map.put("customerNam", customerNam);
												map.put("adverUrl", adverUrl);
												tcLayout1.setTag(map);
												tcLayout1.setOnClickListener(webListener);
											} else {
												tcLayout1.setTag(customerId);
												tcLayout1
														.setOnClickListener(pageListener);												
											}
											
											break;
										case 1:
											MyVolley.getImage(url,
													tcImg2, R.drawable.ad_default,
													R.drawable.ad_default);
											tcTxt2.setText(customerNam);
											tcTxt21.setText(address);
											if(adverUrl.length() > 0) {
												Map<String,String> map = new HashMap<String,String>();
												map.put("customerNam", customerNam);
												map.put("adverUrl", adverUrl);
												tcLayout2.setTag(map);
												tcLayout2.setOnClickListener(webListener);
											} else {
												tcLayout2.setTag(customerId);
												tcLayout2
														.setOnClickListener(pageListener);												
											}
											break;
										case 2:
											MyVolley.getImage(url,
													tcImg3, R.drawable.ad_default,
													R.drawable.ad_default);
											tcTxt3.setText(customerNam);
											tcTxt31.setText(address);
											if(adverUrl.length() > 0) {
												Map<String,String> map = new HashMap<String,String>();
												map.put("customerNam", customerNam);
												map.put("adverUrl", adverUrl);
												tcLayout3.setTag(map);
												tcLayout3.setOnClickListener(webListener);
											} else {
												tcLayout3.setTag(customerId);
												tcLayout3
														.setOnClickListener(pageListener);												
											}
											break;
										}
									}
									
									tcLayout1.setVisibility(length>0?View.VISIBLE:View.INVISIBLE);
									tcLayout2.setVisibility(length>1?View.VISIBLE:View.INVISIBLE);
									tcLayout3.setVisibility(length>2?View.VISIBLE:View.INVISIBLE);
								}
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						scrollView.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});

		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * Makes the banner endless: the pager sees a huge page count, and each page position maps back
	 * onto the small image list by modulo.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A count of 0 for an empty list gives the pager no pages. Otherwise Integer.MAX_VALUE
			// lets both the runnable and the user keep moving right.
			return mImageList.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the image view itself, so a page matches
			// only its own view.
			return (view == object);
		}

		/**
		 * Pages are never removed here, so an image view stays a child of the container once it
		 * has been added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the position onto the list: with 3 images, position 7 gives 7 % 3 = 1, the
			// second image. addView throws IllegalStateException when that view already has a
			// parent, as happens when a wrapped position reaches an image added earlier. The catch
			// drops that exception, and the same view is still returned as the page key.
			try {
				container.addView(mImageList.get(position
						% mImageList.size()));
			} catch (Exception e) {
			}
			return mImageList.get(position % mImageList.size());
		}

	}

	/**
	 * Keeps the dots in step with the pager; only onPageSelected does any work.
	 */
	private class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Uses the same modulo as MyAdapter, so the dot index equals the image index; with 3
			// images, page 7 selects dot 1. The listener is installed only after the non-empty
			// check, so the size is never zero here.
			int newPosition = position % mImageList.size();

			// Disabling first and enabling second means that when both indexes are the same, for
			// example with one image, that dot still ends up enabled.
			pointLayout.getChildAt(previousPointEnale).setEnabled(false);
			pointLayout.getChildAt(newPosition).setEnabled(true);

			// Remembered so the next selection can disable this dot.
			previousPointEnale = newPosition;
		}

	}

}
