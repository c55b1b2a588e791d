/*
 * Shows the signed-in user's consumption orders as a paged pull-to-refresh list, filtered by one
 * status or unfiltered. The status comes from the constructor or, when the system rebuilds the
 * fragment, from its arguments, and it is sent to the server only when non-zero. getOrder is the
 * single loader. A request at offset 0, from onResume or pull-down, replaces the list, and pull-up
 * asks for the current row count and appends. dataList is shared by the reply handler, the adapter
 * and the click handler, and tapping a row opens that order's detail screen by id.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.altetix.share.R;
import com.altetix.share.entity.ConsumeOrder;
import com.altetix.share.entity.ConsumeOrderDetail;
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
 * 根据状态参数显示对应状态的消费订单列表，状态为0时显示全部列表。
 */
public class ConsumeListFragment extends UMFragment {

    /**
     * The adapter reads dataList directly, so it must be notified after each change to that list.
     */
    private OrderAdapter adapter;
    private PullToRefreshListView listView;
    private View fragmentLayout;
    /**
     * The one backing list for the adapter and the row click handler; only a successful reply in
     * getOrder changes it.
     */
    private List<ConsumeOrder> dataList = new ArrayList<ConsumeOrder>();
    private TextView emptyTxt;

    /**
     * The next row offset to request, not a page number; it is reset to 0 for a full reload and
     * set to dataList.size() after each successful reply.
     */
    public int pageIndex = 0;
    /**
     * Not sent to the server; a later page that returns fewer rows than this is treated as the
     * last one.
     */
    private int pageNum = 10;
    /**
     * Null means no status filter, so the status parameter is left out of the request.
     */
    private Integer paramStatus;
    private ProgressDialog dialog;
    private ConsumeOrderDetail orderDetail;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ConsumeListFragment() {
    }

    /**
     * 这样可以根据不同的状态参数跳到不同的list
     *
     * @param status 订单状态，0表示不按状态筛选
     */
    public ConsumeListFragment(Integer status) {
        // Status 0 means all orders, so the field stays null and no filter is sent.
        if (status != 0) {
            paramStatus = status;
        }
        // The arguments outlive the fragment: the system recreates it with the empty constructor.
        Bundle args = new Bundle();
        args.putInt("status", status);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        fragmentLayout = inflater.inflate(R.layout.fragment_orderlist, container, false);
        // Fills paramStatus only when the constructor did not, as on the empty-constructor path; a
        // stored 0 keeps it null.
        if (paramStatus == null && getArguments() != null && getArguments().getInt("status") != 0) {
            paramStatus = getArguments().getInt("status");
        }
        initView();
        return fragmentLayout;
    }

    @Override
    public void onResume() {
        // Each return to the screen asks for offset 0, so the reply clears dataList and refills it
        // with the first page.
        pageIndex = 0;
        getOrder();
        super.onResume();
    }

    private void initView() {
        listView = (PullToRefreshListView) fragmentLayout.findViewById(R.id.listView);
        // BOTH enables pull-down, which reloads, and pull-up, which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                getOrder();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is kept as it is, so the request starts after the rows already loaded.
                getOrder();
            }
        });
        adapter = new OrderAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ConsumeOrderDetailActivity.class);
                // List positions are one higher than dataList indices, so position 1 opens the
                // first order.
                intent.putExtra("orderId", dataList.get(position - 1).getOrderId());
                startActivity(intent);
            }
        });
        emptyTxt = (TextView) fragmentLayout.findViewById(R.id.emptyTxt);
        emptyTxt.setText("暂无消费订单");
        // Stays hidden until a successful reply leaves dataList empty.
        emptyTxt.setVisibility(View.GONE);
    }

    /**
     * Builds the query from the user id, device id, optional status and row offset, sends it
     * through MyVolley, and on success merges the parsed orders into dataList; on any failure
     * dataList and pageIndex stay as they were.
     */
    private void getOrder() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(getActivity()));
        params.put("device", "android");
        if (paramStatus != null) {
            params.put("status", paramStatus);
        }
        // Offset in rows, not a page number: after two full pages of 10 this sends start=20.
        // The reply reads the offset it was asked with, not pageIndex, which a refresh may reset.
        final int start = pageIndex;
        params.put("start", start);
        params.put("deviceId", Utility.getIMEI(getActivity()));
        String url = Constants.formatUrl(Constants.ADDR_consumeList, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The fragment may be detached before the reply arrives; with no activity
                        // there is no context for toasts, so the reply is dropped.
                        if (getActivity() == null) { return; }
                        try {
                            boolean success = response.getBoolean("success");
                            // Stops the pull spinner before branching, so it ends for a refused
                            // reply as well as a successful one.
                            listView.onRefreshComplete();
                            if (success) {
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("list");
                                List<ConsumeOrder> data = new ArrayList<ConsumeOrder>();
                                // Each order needs orderId, orderAmount, status and statusName;
                                // one missing key throws, and the whole page is dropped with the
                                // server-error toast.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    ConsumeOrder entity = new ConsumeOrder();
                                    entity.setOrderId(json.getInt("orderId"));
                                    entity.setOrderAmount(json.getDouble("orderAmount"));
                                    entity.setStatus(json.getInt("status"));
                                    entity.setStatusName(json.getString("statusName"));
                                    data.add(entity);
                                }
                                // A reload replaces the list; a later page with, say, 7 rows where
                                // 10 were expected shows the last-page toast but still appends
                                // them.
                                if (start == 0) {
                                    dataList.clear();
                                } else {
                                    if (data.size() < pageNum) {
                                        Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                dataList.addAll(data);
                                // The next offset is the new total: 10 loaded plus 7 appended
                                // gives 17.
                                pageIndex = dataList.size();
                                // Scrolls to the position equal to the row count, bringing the end
                                // of the loaded rows into view.
                                listView.getRefreshableView()
                                        .setSelection(pageIndex);
                                adapter.notifyDataSetChanged();
                                if (dataList.size() == 0) {
                                    emptyTxt.setVisibility(View.VISIBLE);
                                } else {
                                    emptyTxt.setVisibility(View.GONE);
                                }
                            } else {
                                // isNull is also true for an absent key, so a missing or null code
                                // becomes the empty string instead of throwing.
                                String code = response.isNull("code") ? "" : response.getString("code");
                                // On code "50013" the stored login flags are switched to logged
                                // out before the server message is shown; the fragment stays open.
                                if ("50013".equals(code)) {
                                    PreferenceHelper.setLoginOff(getActivity(), true);
                                    PreferenceHelper.setLogin(getActivity(), false);
                                }
                                // A missing message key throws and ends in the generic
                                // server-error toast.
                                String message = response.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) { return; }
                        // After a network or HTTP failure the list keeps its rows and pageIndex,
                        // so the next pull-up asks for the same offset again.
                        listView.onRefreshComplete();
                        Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyVolley.addRequest(jsonObjectRequest);
    }

    /**
     * 消费列表的适配器
     */
    public class OrderAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Only the enclosing fragment can create it; it holds no copy of the orders and reads the
         * fragment's dataList on every call.
         */
        private OrderAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the order; the click handler reads dataList
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its cached ViewHolder when one is passed in, so the three
            // findViewById lookups happen once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.order_item, null);
                holder.orderIdTxt = (TextView) convertView.findViewById(R.id.orderIdTxt);
                holder.amountTxt = (TextView) convertView.findViewById(R.id.amountTxt);
                holder.statusTxt = (TextView) convertView.findViewById(R.id.statusTxt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The "" prefix turns the numeric id into a string, so setText is not given an int,
            // which TextView would take as a string resource id.
            holder.orderIdTxt.setText("" + dataList.get(position).getOrderId());
            holder.amountTxt.setText("" + dataList.get(position).getOrderAmount());
            holder.statusTxt.setText("" + dataList.get(position).getStatusName());
            return convertView;
        }

        /**
         * Caches the three text views of one row and is stored as that row view's tag.
         */
        class ViewHolder {
            public TextView orderIdTxt;
            public TextView amountTxt;
            public TextView statusTxt;
        }
    }
}
