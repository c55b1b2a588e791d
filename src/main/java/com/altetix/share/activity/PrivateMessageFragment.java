/*
 * Lists the user's messages of type 1 and refreshes the list on every resume and on pull-down.
 * Each successful response replaces dataList, and the inner adapter reads that shared list
 * directly. Tapping an item marks it read on this screen only, then opens MessageDetailActivity
 * with the message id. Response code "50013" clears the stored login flags.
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
import com.altetix.share.entity.Message;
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

public class PrivateMessageFragment extends UMFragment {
	/**
	 * Shared by the fetch callback, the click handler and the adapter. It is changed only on the
	 * main thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<Message> dataList = new ArrayList<Message>();

	private View messageLayout;
	private PullToRefreshListView listView;
	private MessageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.fragment_list, container, false);
		initView();
		return messageLayout;
	}

	@Override
	public void onResume() {
		getMessage();
		super.onResume();
	}

	private void initView() {
		listView = (PullToRefreshListView) messageLayout.findViewById(R.id.listView);
		// Only pull-down refresh is enabled; there is no loading of further pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessage();
			}
		});
		adapter = new MessageAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header occupies position 0
				dataList.get(position - 1).setReadStatus("1");
				// The read flag changes only in memory, so the next fetch replaces it with the
				// server's value.
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
				// Uses the same header-adjusted index as the line above, so the id belongs to the
				// tapped row.
				intent.putExtra("msgId", dataList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void getMessage() {
		TreeMap<String, Object> tree = new TreeMap<String, Object>();
		tree.put("userId", PreferenceHelper.getUserId(getActivity()));
		// msgType 1 picks which kind of message this list shows.
		tree.put("msgType", 1);
		tree.put("device", "android");
		tree.put("deviceId", Utility.getIMEI(getActivity()));
		String url = Constants.formatUrl(Constants.ADDR_MESSAGE, tree);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Once the fragment is detached, getActivity returns null, so a late
						// response is ignored instead of touching the list or showing a toast.
						if (getActivity() == null) {
							return;
						}
						// Stops the refresh spinner whether or not the response parses.
						listView.onRefreshComplete();
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								// A missing or null list becomes an empty array, which clears the
								// displayed messages.
								JSONArray list = response.isNull("list") ? new JSONArray() : response
										.getJSONArray("list");
								// Items are parsed into a temporary list first, so a JSONException
								// partway through leaves the current dataList unchanged.
								List<Message> data = new ArrayList<Message>();
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									Message msg = new Message();
									msg.setId(item.getInt("id"));
									msg.setUserId(item.getInt("userId"));
									msg.setMsgType(item.getInt("msgType"));
									msg.setTitle(item.getString("title"));
									msg.setReadStatus(item.getString("readStatus"));
									data.add(msg);
								}
								dataList.clear();
								dataList.addAll(data);
								adapter.notifyDataSetChanged();
							} else {
								String code = response.isNull("code") ? "" : response.getString("code");
								if ("50013".equals(code)) {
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
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (getActivity() == null) {
							return;
						}
						listView.onRefreshComplete();
						Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	public class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MessageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(int position, View v, ViewGroup p) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row is first inflated.
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.message_item, null);
				holder.titleTxt = (TextView) v.findViewById(R.id.titleTxt);
				holder.readStatusTxt = (TextView) v.findViewById(R.id.readStatusTxt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.titleTxt.setText(dataList.get(position).getTitle());
			// Only "0" shows as unread; any other value, including null, shows as read.
			if ("0".equals(dataList.get(position).getReadStatus())) {
				holder.readStatusTxt.setText("未读");
			} else {
				holder.readStatusTxt.setText("已读");
			}

			return v;
		}

		class ViewHolder {
			public TextView titleTxt;
			public TextView readStatusTxt;
		}
	}
}
