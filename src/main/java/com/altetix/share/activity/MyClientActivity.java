/*
 * Shows the signed-in user's referred customers as a pull-to-refresh list that loads page by page
 * over Volley, and opens a detail screen when a row is tapped. dataList is the one list that the
 * adapter draws and that the reply handler fills. pageIndex holds the offset for the next request
 * and is reset to 0 to reload from the top. Each fetch goes through getCustomerClient, whose reply
 * either replaces dataList (offset 0) or adds to it, then sets pageIndex to the new size. Without
 * a stored login, onCreate sends the user to LoginActivity and closes this screen.
 */
package com.altetix.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.altetix.share.entity.CustomerClient;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.altetix.share.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClientActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView backImg;
    private TextView titleTxt;

    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;

    /**
     * Refreshable in both directions: pulling down reloads from offset 0, and pulling up adds the
     * next page.
     */
    private PullToRefreshListView listView;
    private OrderAdapter adapter;
    /**
     * Shared by the adapter and the reply handler; rows keep the order the server returned them
     * in, across all pages loaded so far.
     */
    private List<CustomerClient> dataList = new ArrayList<CustomerClient>();
    /**
     * An offset, not a page number: after 10 rows load it is 10, so the next pull-up asks for
     * start=10.
     */
    public int pageIndex = 0;
    /**
     * Used only to detect the last page: a later reply with fewer rows than this shows the "last
     * page" toast.
     */
    private int pageNum = 10;
    /**
     * Shown only when a successful reply leaves dataList empty.
     */
    private TextView emptyTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myclient);
        initView();
        if (!PreferenceHelper.getLogin(MyClientActivity.this)) {
            Intent intent = new Intent(MyClientActivity.this, LoginActivity.class);
            // Passes this activity's class name so the login screen can come back here.
            intent.putExtra("class", "com.altetix.share.activity.MyClientActivity");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the offset so every return to the screen reloads from the first page and replaces
        // the list rather than extending it.
        pageIndex = 0;
        getCustomerClient();
        MobclickAgent.onResume(MyClientActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(MyClientActivity.this);
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText("我的推荐客户");

        dm = getResources().getDisplayMetrics();

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Turns on both the pull-down and the pull-up gesture; they map to the two callbacks
        // below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                getCustomerClient();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps pageIndex as the last reply left it, so this asks for the rows after those
                // already shown.
                getCustomerClient();
            }
        });
        adapter = new OrderAdapter(MyClientActivity.this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MyClientActivity.this, CustomerDetailActivity.class);
                // Positions here run one ahead of dataList indices, so one is subtracted before
                // the customer's id is read for the detail screen.
                intent.putExtra("id", dataList.get(position - 1).getId());
                startActivity(intent);
            }
        });

        emptyTxt = (TextView) findViewById(R.id.emptyTxt);
        emptyTxt.setText("无推荐的商家数据");
        // Hidden until a reply decides whether there is anything to show.
        emptyTxt.setVisibility(View.GONE);
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#FD7227"));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#FD7227"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                this.finish();
                break;
        }
    }

    /**
     * 获取客户列表
     */
    private void getCustomerClient() {
        // Sorted map of query parameters that Constants.formatUrl turns into the request URL.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(MyClientActivity.this));
        params.put("device", "android");
        // The reply reads the offset it was asked with; pageIndex may have moved on by then.
        final int start = pageIndex;
        params.put("start", start);
        params.put("deviceId", Utility.getIMEI(MyClientActivity.this));
        String url = Constants.formatUrl(Constants.ADDR_customerList, params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Boolean success = response.getBoolean("success");
                    // Stops the refresh spinner as soon as the success flag is read, whatever the
                    // outcome.
                    listView.onRefreshComplete();
                    if (success) {
                        // Each entry must carry id, companyName, amount, mobile and day. A missing
                        // key throws JSONException, and the whole page is dropped with the
                        // server-error toast.
                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                        List<CustomerClient> data = new ArrayList<CustomerClient>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            CustomerClient client = new CustomerClient();
                            client.setId(item.getInt("id"));
                            client.setCompanyName(item.getString("companyName"));
                            client.setAmount(item.getString("amount"));
                            client.setMobile(item.getString("mobile"));
                            client.setDay(item.getString("day"));
                            data.add(client);
                        }
                        // Offset 0 means a fresh load, so the old rows are discarded. For later
                        // pages a short page (for example 4 rows when pageNum is 10) marks the
                        // end, but its rows are still added.
                        if (start == 0) {
                            dataList.clear();
                        } else {
                            if (data.size() < pageNum) {
                                Toast.makeText(MyClientActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            }
                        }
                        dataList.addAll(data);
                        // The next offset becomes the total row count: 10 rows plus 4 rows gives
                        // pageIndex 14.
                        pageIndex = dataList.size();
                        listView.getRefreshableView().setSelection(pageIndex);
                        // The adapter reads dataList directly, so it must be told to redraw after
                        // the list changes.
                        adapter.notifyDataSetChanged();

                        if (dataList.size() == 0) {
                            emptyTxt.setVisibility(View.VISIBLE);
                        } else {
                            emptyTxt.setVisibility(View.GONE);
                        }
                    } else {
                        // A null or absent code becomes an empty string. Only the code "50013"
                        // clears the stored login state before the server's message is shown.
                        String code = response.isNull("code") ? "" : response.getString("code");
                        if ("50013".equals(code)) {
                            PreferenceHelper.setLoginOff(MyClientActivity.this, true);
                            PreferenceHelper.setLogin(MyClientActivity.this, false);
                        }
                        // A failure reply with no message throws JSONException, which leads to the
                        // generic server-error toast.
                        String message = response.getString("message");
                        Toast.makeText(MyClientActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyClientActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves dataList and pageIndex unchanged, so the next pull asks
                // for the same offset again.
                listView.onRefreshComplete();
                Toast.makeText(MyClientActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
            }
        });
        // Added to the shared Volley queue; both callbacks run later, after this method has
        // returned.
        MyVolley.addRequest(jsonObjectRequest);
    }

    /**
     * 客户列表适配器
     */
    public class OrderAdapter extends BaseAdapter {

        private OrderAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private LayoutInflater mInflater = null;

        @Override
        public int getCount() {

            return dataList.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself rather than a CustomerClient; click handling reads
            // dataList directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Child views are inflated and looked up only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.customer_client_item, null);
                holder.customerNameTxt = (TextView) convertView.findViewById(R.id.customerNameTxt);
                holder.mobileTxt = (TextView) convertView.findViewById(R.id.mobileTxt);
                holder.amountTxt = (TextView) convertView.findViewById(R.id.amountTxt);
                // 记住默认颜色，复用时恢复
                holder.amountColors = holder.amountTxt.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.customerNameTxt.setText("" + dataList.get(position).getCompanyName());
            holder.mobileTxt.setText("" + dataList.get(position).getMobile());
            // amount is parsed as a number, so a non-numeric string makes Double.valueOf throw
            // NumberFormatException. Positive amounts are shown plainly, in the row's original
            // colors.
            if(Double.valueOf(dataList.get(position).getAmount())>0) {
                holder.amountTxt.setText("" + dataList.get(position).getAmount());
                holder.amountTxt.setTextColor(holder.amountColors);
            }else{
                // A zero or negative amount is shown in red with the day count added, so amount
                // "0" and day "3" give "0(3天)".
                holder.amountTxt.setText("" + dataList.get(position).getAmount()+"("+dataList.get(position).getDay()+"天)");
                holder.amountTxt.setTextColor(Color.RED);
            }

            return convertView;
        }

        /**
         * Holds the row's views plus the amount text's original colors, so a recycled row that was
         * painted red can get them back.
         */
        class ViewHolder {

            public TextView customerNameTxt;
            public TextView mobileTxt;
            public TextView amountTxt;
            public ColorStateList amountColors;
        }
    }
}
