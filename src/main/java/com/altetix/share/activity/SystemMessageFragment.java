/*
 * Lists the user's system messages in a pull-to-refresh list and opens a message's detail screen
 * when one is tapped. getMessage reloads the list on every onResume and on each pull, and its
 * reply replaces the shared dataList that MessageAdapter renders. Tapping an item marks it read
 * locally, then opens MessageDetailActivity with the message id. A server reply with code 50013
 * clears the stored login state.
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

/**
 * 系统消息
 */
public class SystemMessageFragment extends UMFragment {

    private View messageLayout;
    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    /**
     * Backing list shared by the adapter, the click handler and getMessage; getMessage replaces
     * its contents only after a reply parses fully.
     */
    private List<Message> dataList = new ArrayList<Message>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageLayout = inflater.inflate(R.layout.fragment_list, container, false);

        initView();

        return messageLayout;
    }

    @Override
    public void onResume() {
        // Loading on every resume refreshes the read marks after returning from the detail screen,
        // since the server list replaces the local one.
        getMessage();
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        listView = (PullToRefreshListView) messageLayout.findViewById(R.id.listView);
        // Only pulling down from the top is enabled, and it triggers a full reload; there is no
        // paging at the bottom.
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
                // 列表带有刷新头部，位置需减一
                dataList.get(position - 1).setReadStatus("1");
                // The read mark changes only in memory; it lasts until the next getMessage reply
                // replaces the list.
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                // With the header row, tapping the first message gives position 1 and reads index
                // 0.
                intent.putExtra("msgId", dataList.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 消息列表适配器
     */
    public class MessageAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MessageAdapter(Context context) {
            // 根据context上下文获取布局加载器
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows dataList directly, so every change to the list must be
            // followed by notifyDataSetChanged.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the Message; callers index dataList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated, with no
            // parent, only when none is passed in.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.message_item, null);
                holder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
                holder.readStatusTxt = (TextView) convertView.findViewById(R.id.readStatusTxt);
                // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTxt.setText(dataList.get(position).getTitle());
            // Only the exact string "0" shows as unread; any other value, including null, shows as
            // read.
            if ("0".equals(dataList.get(position).getReadStatus())) {
                holder.readStatusTxt.setText("未读");
            } else {
                holder.readStatusTxt.setText("已读");
            }

            return convertView;
        }

        class ViewHolder {
            public TextView titleTxt;
            public TextView readStatusTxt;
        }
    }

    /**
     * 获取消息
     */
    private void getMessage() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(getActivity()));
        // The fixed msgType 2 goes with every request; because this is a GET with no body,
        // Constants.formatUrl puts the parameters into the URL.
        params.put("msgType", 2);
        params.put("device", "android");
        params.put("deviceId", Utility.getIMEI(getActivity()));
        String url = Constants.formatUrl(Constants.ADDR_MESSAGE, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that arrives after the fragment is detached is dropped before it
                        // touches any views or shows a toast.
                        if (getActivity() == null) {
                            return;
                        }
                        // 停止刷新
                        listView.onRefreshComplete();
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                JSONArray list;
                                // A null or absent list becomes an empty array, which clears the
                                // shown messages.
                                if (response.isNull("list")) {
                                    list = new JSONArray();
                                } else {
                                    list = response.getJSONArray("list");
                                }
                                // Items are parsed into a separate list first, so if any item
                                // lacks a required field, the JSONException leaves the shown
                                // messages untouched.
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
                                // An absent code becomes an empty string, so the 50013 check below
                                // does not match.
                                String code;
                                if (response.isNull("code")) {
                                    code = "";
                                } else {
                                    code = response.getString("code");
                                }
                                // 返回50013时清除登录状态
                                if ("50013".equals(code)) {
                                    // These flags are the reverse of what the splash auto-login
                                    // writes on success, so the next launch skips auto-login.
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
                // The refresh spinner is stopped on both the success and error paths, so a failed
                // pull does not leave it spinning.
                if (getActivity() == null) {
                    return;
                }
                // 停止刷新
                listView.onRefreshComplete();
                Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
            }
        });
        MyVolley.addRequest(jsonObjectRequest);
    }
}
