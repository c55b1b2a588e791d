/*
 * Hosts four fragment pages in a ViewPager under a bottom bar of four tab views, and on creation
 * asks the server for the latest version code so it can offer an update download. Tab clicks,
 * swipes and search intents all end in a page switch, and the pager's page-change listener then
 * restyles the tabs, refreshes the city or country page and records which of those two was last
 * shown. onNewIntent sets isSearching so that this listener skips its refresh while a fragment's
 * own search runs. The adapter, the click handler and refresh all share the four fragment fields,
 * and instantiateItem keeps those fields pointing at the fragments the pager really shows. Back
 * presses go through a two-press exit that a timer resets.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.altetix.share.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.youmi.android.offers.OffersManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	
	private LinearLayout home,city,nation,setting;
	private ImageView homeImg,cityImg,nationImg,settingImg;
	private TextView homeTxt,cityTxt,nationTxt,settingTxt;
	private ViewPager pager;
    /**
     * Static, so it outlives this instance; it is true only during the two seconds after a first
     * back press, when a second press exits.
     */
    private static Boolean isExit = false;
    /**
     * Set only around the page switch in onNewIntent, so the page listener consumes it instead of
     * calling refresh on top of the search.
     */
    private boolean isSearching = false;
	/**
	 * Created eagerly so onClick can reach their child views; the adapter hands out these same
	 * objects, and instantiateItem replaces them with restored ones.
	 */
	private HomeFragment homeFragment = new HomeFragment();
	private CityFragment cityFragment = new CityFragment();
	private CountryFragment nationFragment = new CountryFragment();
	private SettingFragment settingFragment = new SettingFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		Intent intent = getIntent();
		getUpdate();
		// The extra defaults to 1, but only 3 changes anything: page 3 is shown without a scroll
		// animation, and any other value leaves the pager on page 0 as set in initViews.
		int page = intent.getIntExtra("page", 1);
		if(page==3){
			pager.setCurrentItem(3, false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String keyword = intent.getStringExtra("keyword");
		// The page code picks the tab and the search mode: 0 and 1 search the city page with modes
		// 0 and 1, 2 and 3 search the country page with modes 0 and 2, and any other code only
		// sets and clears the flag. A missing or empty keyword does nothing.
		int page = intent.getIntExtra("page", 0);
		if(keyword!=null&&keyword.length()>0){
			isSearching = true;
			switch (page) {
			case 0:
				// The page is switched before the search, so that onPageSelected sees isSearching
				// still set and skips its refresh.
				pager.setCurrentItem(1);
				if(cityFragment==null){
					cityFragment = new CityFragment();
				}
				cityFragment.search(keyword, 0);
				break;
			case 1:
				pager.setCurrentItem(1);
				if(cityFragment==null){
					cityFragment = new CityFragment();
				}
				cityFragment.search(keyword, 1);
				break;
			case 2:
				pager.setCurrentItem(2);
				if(nationFragment==null){
					nationFragment = new CountryFragment();
				}
				nationFragment.search(keyword, 0);
				break;
			case 3:
				pager.setCurrentItem(2);
				if(nationFragment==null){
					nationFragment = new CountryFragment();
				}
				nationFragment.search(keyword, 2);
				break;

			default:
				break;
			}
			// onPageSelected has run by now, or never runs when the page already shows
			isSearching = false;
		}
	}
	
	private void initViews(){
		home = (LinearLayout)findViewById(R.id.home);
		city = (LinearLayout)findViewById(R.id.city);
		nation = (LinearLayout)findViewById(R.id.nation);
		setting = (LinearLayout)findViewById(R.id.setting);
		home.setOnClickListener(this);
		city.setOnClickListener(this);
		nation.setOnClickListener(this);
		setting.setOnClickListener(this);
		homeImg = (ImageView)findViewById(R.id.homeImg);
		cityImg = (ImageView)findViewById(R.id.cityImg);
		nationImg = (ImageView)findViewById(R.id.nationImg);
		settingImg = (ImageView)findViewById(R.id.settingImg);
		homeTxt = (TextView)findViewById(R.id.homeTxt);
		cityTxt = (TextView)findViewById(R.id.cityTxt);
		nationTxt = (TextView)findViewById(R.id.nationTxt);
		settingTxt = (TextView)findViewById(R.id.settingTxt);
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// With only four pages, a limit of 4 keeps every page fragment alive once it is created,
		// which onClick relies on when it reaches into the city and country fragments' child
		// views.
		pager.setOffscreenPageLimit(4);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changePage(position);
				// A search-driven switch only clears the flag; a user-driven switch refreshes the
				// newly shown page, though refresh acts only on pages 1 and 2.
				if(isSearching){
					isSearching = false;
				}else{
					refresh();
				}
				// Stores which of the city (1) or country (0) pages was shown last; the home and
				// settings pages leave the stored flag unchanged.
				if(position==1){
					PreferenceHelper.setCityFlag(MainActivity.this, 1);
				}else if(position==2){
					PreferenceHelper.setCityFlag(MainActivity.this, 0);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		pager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			pager.setCurrentItem(0,false);
			break;
		case R.id.city:
			pager.setCurrentItem(1,false);
			// The tip views are visible only while getAge returns null, that is, while no age is
			// stored.
			String age = PreferenceHelper.getAge(MainActivity.this);
			if(age==null){
				cityFragment.cityMediaFragment.tipTxt.setVisibility(View.VISIBLE);
				cityFragment.cityMediaFragment.tipView.setVisibility(View.VISIBLE);
			}else{
				cityFragment.cityMediaFragment.tipTxt.setVisibility(View.GONE);
				cityFragment.cityMediaFragment.tipView.setVisibility(View.GONE);
			}
			break;
		case R.id.nation:
			String age2 = PreferenceHelper.getAge(MainActivity.this);
			if(age2==null){
				nationFragment.countryMediaFragment.tipTxt.setVisibility(View.VISIBLE);
				nationFragment.countryMediaFragment.tipView.setVisibility(View.VISIBLE);
			}else{
				nationFragment.countryMediaFragment.tipTxt.setVisibility(View.GONE);
				nationFragment.countryMediaFragment.tipView.setVisibility(View.GONE);
			}
			pager.setCurrentItem(2,false);
			break;
		case R.id.setting:
			pager.setCurrentItem(3,false);
			// User info is fetched only when logged in; the page switch happens either way.
			if(PreferenceHelper.getLogin(this)){
				settingFragment.getUserInfo();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The page order (0 home, 1 city, 2 country, 3 settings) must match getItem, instantiateItem,
	 * changePage, refresh and the page codes in onCreate and onNewIntent.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position outside 0..3 would return null; getCount keeps the pager from asking
			// for one.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(homeFragment == null){
					homeFragment = new HomeFragment();
				}
				fragment = homeFragment;
				break;
			case 1:
				if(cityFragment == null){
					cityFragment = new CityFragment();
				}
				fragment = cityFragment;
				break;
			case 2:
				if(nationFragment == null){
					nationFragment = new CountryFragment();
				}
				fragment = nationFragment;
				break;
			case 3:
				if(settingFragment == null){
					settingFragment = new SettingFragment();
				}
				fragment = settingFragment;
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A re-created activity gets its old pages back here, without getItem; the fields follow them.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// The casts depend on the same position order as getItem, so a reordered page would
			// throw ClassCastException here.
			switch (position) {
			case 0:
				homeFragment = (HomeFragment) fragment;
				break;
			case 1:
				cityFragment = (CityFragment) fragment;
				break;
			case 2:
				nationFragment = (CountryFragment) fragment;
				break;
			case 3:
				settingFragment = (SettingFragment) fragment;
				break;
			}
			return fragment;
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   
	{  
	    // Back is always consumed here, so the default back handling never finishes this activity;
	    // all other keys go to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK)   
	    {  
	        exitBy2Click();      
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
	
	/**
	 * The first press arms the flag, shows a hint and schedules a reset 2000 ms later. A second
	 * press before that reset finishes the activity, tells OffersManager the app is exiting, and
	 * ends the process with System.exit(0).
	 */
	private void exitBy2Click(){  
        if (isExit == false) {  
            isExit = true;
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
            final Timer tExit = new Timer();  
            tExit.schedule(new TimerTask() {  
                @Override  
                public void run() {  
                    isExit = false;
                    // Cancelling the Timer inside its own task ends its background thread after
                    // this one-shot run.
                    tExit.cancel();
                }  
            }, 2000);
        } else {  
            finish();
            OffersManager.getInstance(this).onAppExit();  
            System.exit(0);  
        }  
    }
	
	/**
	 * Only the city (1) and country (2) pages are refreshed; on home or settings this does
	 * nothing. It reads the pager's current item, so call it after the page switch.
	 */
	public void refresh(){
		int index = pager.getCurrentItem();
		switch (index) {
		case 1:
			if(cityFragment==null){
				cityFragment = new CityFragment();
			}
			cityFragment.refresh();
			break;
		case 2:
			if(nationFragment == null){
				nationFragment = new CountryFragment();
			}
			nationFragment.refresh();
			break;

		default:
			break;
		}
	}
	
	/**
	 * All four tabs are first reset to the grey icon and text colour, then the one at index is
	 * highlighted; an index outside 0..3 leaves every tab grey.
	 */
	private void changePage(int index){
		homeImg.setImageResource(R.drawable.home);
		cityImg.setImageResource(R.drawable.city);
		nationImg.setImageResource(R.drawable.nation);
		settingImg.setImageResource(R.drawable.setting);
		homeTxt.setTextColor(Color.parseColor("#7D7D7D"));
		cityTxt.setTextColor(Color.parseColor("#7D7D7D"));
		nationTxt.setTextColor(Color.parseColor("#7D7D7D"));
		settingTxt.setTextColor(Color.parseColor("#7D7D7D"));
		switch(index){
		case 0:
			homeImg.setImageResource(R.drawable.home_select);
			homeTxt.setTextColor(Color.parseColor("#FD7227"));
			break;
		case 1:
			cityImg.setImageResource(R.drawable.city_select);
			cityTxt.setTextColor(Color.parseColor("#FD7227"));
			break;
		case 2:
			nationImg.setImageResource(R.drawable.nation_select);
			nationTxt.setTextColor(Color.parseColor("#FD7227"));
			break;
		case 3:
			settingImg.setImageResource(R.drawable.setting_select);
			settingTxt.setTextColor(Color.parseColor("#FD7227"));
			break;
		}
	}
	
	/**
	 * Sends a GET with type=android; error replies and malformed JSON are silently dropped, so a
	 * failed check never shows anything.
	 */
	private void getUpdate(){
		TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("type", "android");
        String url = Constants.formatUrl(Constants.ADDR_soft_version, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
	            Request.Method.GET, url, null, 
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject jsonData) {
	                	try {
							boolean success = jsonData.getBoolean("success");
							if(success){
								JSONObject data = jsonData.getJSONObject("data");
								int newCode = data.getInt("versionCode");
								int myCode = Utility.getVersionCode(MainActivity.this);
								// Only a strictly higher server code prompts. For example, server
								// 12 against installed 11 stores 12 and goes on, while 11 against
								// 11 stops here. The code is stored even on days when no dialog
								// follows.
								if(newCode>myCode){
									PreferenceHelper.setLastVersionCode(MainActivity.this, newCode);
									final String installFileUrl;
									String updateTitle;
									String updateMsg;
									int noticeType;
									// Missing or null fields fall back to empty text, or to notice
									// type 0.
									if(data.isNull("installFileUrl")){
										installFileUrl = "";
									}else{
										installFileUrl = data.getString("installFileUrl");
									}
									if(data.isNull("updateTitle")){
										updateTitle = "";
									}else{
										updateTitle = data.getString("updateTitle");
									}
									if(data.isNull("updateMsg")){
										updateMsg = "";
									}else{
										updateMsg = data.getString("updateMsg");
									}
									if(data.isNull("noticeDialogType")){
										noticeType = 0;
									}else{
										noticeType = data.getInt("noticeDialogType");
									}
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
							        Calendar now=Calendar.getInstance();  
							        String today = sdf.format(now.getTime());
							        String lastUpdateDate = PreferenceHelper.getLastUpdateDate(MainActivity.this);
							        // show the update prompt at most once a day
							        if(!today.equals(lastUpdateDate)){
							        	// The date is saved before the dialog shows, so even a
							        	// dismissed prompt stays hidden until the formatted day
							        	// string changes.
							        	PreferenceHelper.setLastUpdateDate(MainActivity.this, today);
							        	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this); 
									    builder.setMessage(updateMsg); 
									    builder.setTitle(updateTitle); 
									    builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() { 
									    @Override
									    public void onClick(DialogInterface dialog, int which) { 
									    	// With no download address, the button only closes the
									    	// dialog.
									    	if(installFileUrl.length()==0){ return; }
									    	DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE); 				    	
											Uri uri = Uri.parse(installFileUrl);
													DownloadManager.Request request = new DownloadManager.Request(uri);
													// The download may run over mobile data or Wi-Fi,
													// and the queue id returned by enqueue is kept in
													// preferences.
													request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
													long downloadId = downloadManager.enqueue(request);
													PreferenceHelper.setDownloadId(MainActivity.this, downloadId);
									        }
									    }); 
							        	// Only notice type 2 adds a cancel button; every other
							        	// type offers just the update button.
							        	if(noticeType==2){
									    	builder.setNegativeButton("取消", null);
									    }
									     builder.create().show(); 
							        }
								}
							}
						} catch (JSONException e) {

						}
	                }
	            }, 
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	
	                }
	            });
	    MyVolley.addRequest(jsonObjectRequest);
	}
}
