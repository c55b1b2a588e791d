/*
 * Lets the user pick a city from a list the server sends. getCity requests the list with the
 * device type and IMEI, then fills two parallel lists of ids and names, and the ArrayAdapter shows
 * the names. Tapping a row stores that id and name in preferences. It then starts MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes, so the user returns to the main screen with the new
 * city saved.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市：点击城市后保存城市 id 和名称，按新城市重建主界面。
 */
public class CityActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private TextView curCityTxt;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	/**
	 * idList and nameList stay in step: index i in both comes from the same JSON item, and the
	 * click handler reads both lists by the same position.
	 */
	private List<Integer> idList = new ArrayList<Integer>();
	private List<String> nameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		initView();
		getCity();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("选择城市");
		curCityTxt = (TextView) findViewById(R.id.curCityTxt);
		curCityTxt.setText("当前定位城市：" + PreferenceHelper.getCurCityName(this));

		listView = (ListView) findViewById(R.id.listView);
		// The adapter wraps nameList itself, so clearing and refilling that same list and then
		// calling notifyDataSetChanged is all a redraw needs; assigning a new list object to the
		// field would leave the adapter on the old one.
		adapter = new ArrayAdapter<String>(this, R.layout.text_item, nameList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain ListView has no header row, so position indexes both lists directly;
				// tapping the third row stores idList.get(2) and nameList.get(2).
				PreferenceHelper.setCityId(CityActivity.this, idList.get(position));
				PreferenceHelper.setCityName(CityActivity.this, nameList.get(position));
				Intent intent = new Intent(CityActivity.this, MainActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing MainActivity in the
				// task, and finish() closes this screen too.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		}
	}

	private void getCity() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		// The parameters sit in a TreeMap, so formatUrl receives them in key order: device, then
		// deviceId.
		String url = Constants.formatUrl(Constants.ADDR_city_list, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray list = response.getJSONObject("data").getJSONArray("list");
								// Both lists are cleared before filling, so a repeated response
								// replaces the rows rather than appending to them.
								idList.clear();
								nameList.clear();
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									idList.add(item.getInt("id"));
									nameList.add(item.getString("name"));
								}
								adapter.notifyDataSetChanged();
							} else {
								// When success is false, the server's message is shown and the
								// current list stays as it was; a missing key anywhere in the
								// response goes to the server-error toast instead.
								String message = response.getString("message");
								Toast.makeText(CityActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(CityActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CityActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}
}
