/*
 * Shows a city's goods as a paged, pull-to-refresh list that can be narrowed by four pick-lists
 * and opened into a detail screen. Each load goes through getData, which builds a GET request from
 * stored preferences, the current offset and any chosen filters. Its reply either replaces the
 * list (offset 0) or appends to it, then moves the offset to the new item count. The pick-lists
 * read label and value arrays that setOption fills; those arrays are static, so one call serves
 * every instance and must come before a filter is tapped. Tapping the refresh icon asks the
 * application for a location fix, which newLocation writes into the address line before stopping
 * the client.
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
import com.altetix.share.entity.GoodsInfo;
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
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the four filter labels and the refresh icon, and as the
 * application's location callback once that icon is tapped.
 */
public class CityMediaFragment extends UMFragment implements View.OnClickListener, MyApplication.CustomerLocationListener {

    private View fragmentLayout;
    public MyAdapter adapter;
    private TextView addrTxt;
    private TextView option1Txt;
    private TextView option2Txt;
    private TextView option3Txt;
    private TextView option4Txt;
    private ImageView refreshImg;
    private TextView emptyTxt;
    private ProgressBar progressBar;
    private PullToRefreshListView listView;

    /**
     * Parallel arrays filled by setOption. Each ...Array holds the labels shown in a dialog, and
     * the ...Values entry at the same index holds the code sent to the server. Being static, they
     * are shared by all instances and replaced wholesale on each setOption call.
     */
    private static String[] goodsPriceRangeArray;
    private static String[] goodsPriceRangeValues;
    private static String[] goodsIndustryArray;
    private static String[] goodsIndustryValues;
    private static String[] districtArray;
    private static String[] districtValues;
    private static String[] orderTypeArray;
    private static String[] orderTypeValues;
    private LocationClient mLocationClient;

    /**
     * Server codes of the current filter choices. Null, empty or "0" means the filter is left out
     * of the request.
     */
    private String goodsPriceRangeSelect;
    private String goodsIndustrySelect;
    private String districtSelect;
    private String orderTypeSelect;
    public TextView tipTxt;
    public View tipView;
    /**
     * Rows the adapter draws. getData clears it when a reply for offset 0 arrives and otherwise
     * appends to it.
     */
    public List<GoodsInfo> dataList = new ArrayList<GoodsInfo>();
    /**
     * Offset of the next item to request, not a page number. After each successful reply it
     * becomes dataList.size(), so two full pages of 10 leave it at 20.
     */
    public int pageIndex=0;
    /**
     * Items asked for per request. A later page that returns fewer than this shows the last-page
     * notice.
     */
    private int pageNum=10;
    /**
     * Search text, sent as searchName only when non-empty. A pull-down clears it, while filter
     * changes and pull-up keep it.
     */
    public String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        fragmentLayout=inflater.inflate(R.layout.fragment_city_page, container, false);
        // initView must run before getData, since the request callbacks use the listView, adapter
        // and emptyTxt it looks up. The location client is taken from the application object and
        // is started only when the refresh icon is tapped.
        initView();
        getData();
        mLocationClient = ((MyApplication)getActivity().getApplication()).mLocationClient;
		return fragmentLayout;
	}

    /**
     * Receives a fix after a tap on the refresh icon started the client. It shows the address,
     * swaps the spinner back for the icon, and stops the client once this first fix has arrived.
     */
    @Override
    public void newLocation(BDLocation location) {
        addrTxt.setText(location.getAddrStr());
        progressBar.setVisibility(View.GONE);
        refreshImg.setVisibility(View.VISIBLE);
        mLocationClient.stop();
    }

    /**
     * Turns four code-to-label maps into the static parallel arrays the filter dialogs use. For
     * each map, the key goes into the ...Values array and the mapped label into the ...Array at
     * the same index, in the map's iteration order. A map iterated as {"0":"All","1":"Food"} gives
     * labels ["All","Food"] and values ["0","1"]. A key of "0" later counts as no filter in
     * getData.
     */
    public void setOption(Map<String,String> goodsPriceRangeMap,Map<String,String> goodsIndustryMap,Map<String,String> districtMap,Map<String,String> orderTypeMap) {

        /** 商品价格区间 */
        Set<?> goodsPriceRangeSet= goodsPriceRangeMap.keySet();
        goodsPriceRangeArray=new String[goodsPriceRangeMap.size()];
        goodsPriceRangeValues=new String[goodsPriceRangeMap.size()];
        // The counter is reset before each of the four loops, so every pair of arrays is filled
        // from index 0.
        int i=0;
        for (Iterator<?> it = goodsPriceRangeSet.iterator(); it.hasNext();) {
            String key=it.next().toString();
            goodsPriceRangeValues[i]=key;
            goodsPriceRangeArray[i]=goodsPriceRangeMap.get(key);
            i++;
        }

        /** 商品行业分类 */
        Set<?> goodsIndustrySet= goodsIndustryMap.keySet();
        goodsIndustryArray=new String[goodsIndustryMap.size()];
        goodsIndustryValues=new String[goodsIndustryMap.size()];
        i=0;
        for (Iterator<?> it = goodsIndustrySet.iterator(); it.hasNext();) {
            String key=it.next().toString();
            goodsIndustryValues[i]=key;
            goodsIndustryArray[i]=goodsIndustryMap.get(key);
            i++;
        }

        /** 区县 */
        Set<?> districtSet= districtMap.keySet();
        districtArray=new String[districtMap.size()];
        districtValues=new String[districtMap.size()];
        i=0;
        for (Iterator<?> it = districtSet.iterator(); it.hasNext();) {
            String key=it.next().toString();
            districtValues[i]=key;
            districtArray[i]=districtMap.get(key);
            i++;
        }

        /** 排序方式 */
        Set<?> orderTypeSet= orderTypeMap.keySet();
        orderTypeArray=new String[orderTypeMap.size()];
        orderTypeValues=new String[orderTypeMap.size()];
        i=0;
        for (Iterator<?> it = orderTypeSet.iterator(); it.hasNext();) {
            String key=it.next().toString();
            orderTypeValues[i]=key;
            orderTypeArray[i]=orderTypeMap.get(key);
            i++;
        }

    }

    private void initView() {
        option1Txt=(TextView)fragmentLayout.findViewById(R.id.option1Txt);
        option2Txt=(TextView)fragmentLayout.findViewById(R.id.option2Txt);
        option3Txt=(TextView)fragmentLayout.findViewById(R.id.option3Txt);
        option4Txt=(TextView)fragmentLayout.findViewById(R.id.option4Txt);
        option1Txt.setOnClickListener(this);
        option2Txt.setOnClickListener(this);
        option3Txt.setOnClickListener(this);
        option4Txt.setOnClickListener(this);

        addrTxt=(TextView)fragmentLayout.findViewById(R.id.addrTxt);
        // The last saved address is shown until a new location fix replaces it.
        addrTxt.setText(PreferenceHelper.getAddr(getActivity()));
        refreshImg=(ImageView)fragmentLayout.findViewById(R.id.refreshImg);
        refreshImg.setOnClickListener(this);
        progressBar=(ProgressBar)fragmentLayout.findViewById(R.id.progressBar);

        emptyTxt  = (TextView)fragmentLayout.findViewById(R.id.emptyTxt);
        emptyTxt.setText("对不起，暂无商品信息");
        tipTxt=(TextView)fragmentLayout.findViewById(R.id.tipTxt);
        tipView =  fragmentLayout.findViewById(R.id.tipView);
        // The tip and its view are shown only when no age is stored in preferences.
        String age = PreferenceHelper.getAge(getActivity());
        if(age==null){
            tipTxt.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        }else{
            tipTxt.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView)fragmentLayout.findViewById(R.id.listView);
        // BOTH enables pull-down and pull-up. Pull-down clears the search text and resets the
        // offset to reload from the first item.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                keyword="";
                pageIndex = 0;
                getData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the filters, search text and offset, so it asks for the batch
                // after the items already shown.
                getData();
            }
        });
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The data index is position minus one, so the first goods item is reported at
                // position 1. The detail screen receives the item's fields as extras, with
                // salesType fixed to "1".
                GoodsInfo goodsInfo=dataList.get(position-1);
                Intent intent=new Intent(getActivity(),GoodsDetailActivity.class);
                intent.putExtra("salesType", "1");
                intent.putExtra("goodsId",goodsInfo.getId());
                intent.putExtra("goodsTitle",goodsInfo.getGoodsTitle());
                intent.putExtra("goodsPrice",goodsInfo.getGoodsPrice());
                intent.putExtra("exchangeWay",goodsInfo.getExchangeWay());
                intent.putExtra("userDayMaxCount",goodsInfo.getUserDayMaxCount());
                intent.putExtra("userMaxCount",goodsInfo.getUserMaxCount());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each filter label opens a dialog over its label array: option1 is order type, option2
        // industry, option3 district, option4 price range. Choosing entry which shows that label,
        // stores the value at the same index, and reloads. Cancel leaves the current choice as it
        // was.
        switch(v.getId()) {
        case R.id.option1Txt:
            /** 请选择  */
            new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(orderTypeArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    option1Txt.setText(orderTypeArray[which]);
                    orderTypeSelect=orderTypeValues[which];
                    // Resetting the offset makes getData's reply replace the list instead of
                    // appending to it.
                    pageIndex=0;
                    getData();
                }
            }).setNegativeButton("取消", null).show();
            break;
        case R.id.option2Txt:
            /** 请选择  */
            new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(goodsIndustryArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    option2Txt.setText(goodsIndustryArray[which]);
                    goodsIndustrySelect=goodsIndustryValues[which];
                    pageIndex=0;
                    getData();
                }
            }).setNegativeButton("取消", null).show();
            break;
        case R.id.option3Txt:
            /** 请选择  */
            new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(districtArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    option3Txt.setText(districtArray[which]);
                    districtSelect=districtValues[which];
                    pageIndex=0;
                    getData();
                }
            }).setNegativeButton("取消", null).show();
            break;
		case R.id.option4Txt:
			/** 请选择 */
			new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(goodsPriceRangeArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					option4Txt.setText(goodsPriceRangeArray[which]);
					goodsPriceRangeSelect=goodsPriceRangeValues[which];
					pageIndex=0;
					getData();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.refreshImg:
            ((MyApplication)getActivity().getApplication()).customerLocationListener = this;
            progressBar.setVisibility(View.VISIBLE);
            refreshImg.setVisibility(View.GONE);
            mLocationClient.start();
            break;
        }
    }

    /** 获取商品列表数据 **/
    public void getData() {

        // A TreeMap keeps the parameters ordered by key name.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("cityId", PreferenceHelper.getCityID(getActivity()));
        
        // userId is sent only when logged in. cityId, device, deviceId and the stored coordinates
        // are sent on every request.
        if(PreferenceHelper.getLogin(getActivity())) {
            params.put("userId", PreferenceHelper.getUserId(getActivity()));
        }

        params.put("device", "android");
        params.put("deviceId", Utility.getIMEI(getActivity()));
        params.put("latitude", PreferenceHelper.getLatitude(getActivity()));
        params.put("longitude", PreferenceHelper.getLongitude(getActivity()));
        // The reply is read against the offset it was asked for, as a filter or pull-down may reset
        // pageIndex while it is on its way.
        final int start = pageIndex;
        params.put("start", start);
        params.put("limit", pageNum);

        if(keyword!=null && keyword.length()>0) {
            params.put("searchName",keyword);
        }


        // Each filter is added only when set to something other than null, empty or "0". Choosing
        // an entry whose value is "0" therefore drops that filter from later requests.
        if(goodsPriceRangeSelect!=null && !"".equals(goodsPriceRangeSelect) && !"0".equals(goodsPriceRangeSelect)) {
            params.put("goodsPriceRange", goodsPriceRangeSelect);
        }

        if(goodsIndustrySelect!=null && !"".equals(goodsIndustrySelect) && !"0".equals(goodsIndustrySelect)) {
            params.put("goodsIndustry", goodsIndustrySelect);
        }

        if(districtSelect!=null && !"".equals(districtSelect) && !"0".equals(districtSelect)) {
            params.put("district", districtSelect);
        }
        if(orderTypeSelect!=null && !"".equals(orderTypeSelect) && !"0".equals(orderTypeSelect)) {
            params.put("orderType", orderTypeSelect);
        }

        String url= Constants.formatUrl(Constants.ADDR_goods_list, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The refresh spinner is stopped before the detached check, so it ends even if the
                // fragment has left its activity. The rest, which needs the activity for toasts,
                // is then skipped.
                listView.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                try {
                	boolean success = response.getBoolean("success");
                    if(success) {
                    	JSONObject data=response.getJSONObject("data");
                        JSONArray list=data.getJSONArray("list");
                        // Items are parsed into a separate list first. Null or missing fields fall
                        // back to 0, 0.0, "", or "0" for the price.
                        List<GoodsInfo> newItems=new ArrayList<GoodsInfo>();
                        for(int i=0;i<list.length();i++) {
                        	JSONObject jo=list.getJSONObject(i);
                        	GoodsInfo goodsInfo=new GoodsInfo();
                        	goodsInfo.setId( jo.isNull("id") ? 0 : jo.getInt("id"));
                        	goodsInfo.setGoodsTitle(jo.isNull("goodsTitle") ? "" : jo.getString("goodsTitle"));
                            goodsInfo.setCustomerId(jo.isNull("customerId") ? 0 : jo.getInt("customerId"));
                            goodsInfo.setCustomerName(jo.isNull("customerName") ? "" : jo.getString("customerName"));
                            goodsInfo.setGoodsPrice(jo.isNull("goodsPrice") ? "0" : jo.getString("goodsPrice"));
                            goodsInfo.setGoodsMainImage(jo.isNull("goodsMainImage") ? "" : jo.getString("goodsMainImage"));
                            goodsInfo.setExchangeWay(jo.isNull("exchangeWay") ? 0 : jo.getInt("exchangeWay"));
                            goodsInfo.setGoodsIndustry(jo.isNull("goodsIndustry") ? 0 : jo.getInt("goodsIndustry"));
                            goodsInfo.setLatitude(jo.isNull("latitude") ? 0.0 : jo.getDouble("latitude"));
                            goodsInfo.setLongitude(jo.isNull("longitude") ? 0.0 : jo.getDouble("longitude"));
                            goodsInfo.setDistance(jo.isNull("distance") ? 0.0 : jo.getDouble("distance"));
                            goodsInfo.setGoodsRemainCount(jo.isNull("goodsRemainCount") ? 0 : jo.getInt("goodsRemainCount"));
                            goodsInfo.setUserDayMaxCount( jo.isNull("userDayMaxCount") ? 0 : jo.getInt("userDayMaxCount"));
                            goodsInfo.setUserMaxCount( jo.isNull("userMaxCount") ? 0 : jo.getInt("userMaxCount"));
                            newItems.add(goodsInfo);
                        }

                        // A reply for offset 0 replaces the list. A later page shorter than
                        // pageNum shows a last-page notice, but its items are still appended. With
                        // 20 items shown, a reply of 4 for start 20 shows the notice and leaves
                        // pageIndex at 24.
                        if(start==0) {
                            dataList.clear();
                        }else {
                            if(newItems.size()<pageNum) {
                                Toast.makeText(getActivity(), "已经是最后一页了",Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The old count is kept so the list can select the row at that index, near
                        // where the new items begin.
                        int showPosition=dataList.size();
                        dataList.addAll(newItems);
                        pageIndex=dataList.size();
                        adapter.notifyDataSetChanged();
                        listView.getRefreshableView().setSelection(showPosition);

                        // The empty notice depends on the whole list, so an empty later page
                        // leaves it hidden.
                        if(dataList.size()==0) {
                            emptyTxt.setVisibility(View.VISIBLE);
                        }else {
                            emptyTxt.setVisibility(View.GONE);
                        }

                    }else {
                        // When success is false, the server's message is shown as it is. A
                        // JSONException while parsing shows a generic server error instead.
                        // Because dataList changes only after every item is read, a parse failure
                        // leaves the list and pageIndex unchanged.
                        String message = response.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also end the spinner first and leave pageIndex and the list
                // untouched, so the next pull retries the same offset.
                listView.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
            }
        });
        MyVolley.addRequest(jsonObjectRequest);
    }

    /** 商品信息展示适配器 **/
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater=null;

        /**
         * The adapter reads rows straight from the fragment's dataList, so changing that list and
         * calling notifyDataSetChanged is all a refresh needs.
         */
        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The count follows dataList. getItem and getItemId both return the position itself, so
         * callers look items up in dataList.
         */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated and its views cached in a ViewHolder tag,
            // while a reused row gets its holder back, so every field below is set again on each
            // call.
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.goods_item, null);
                holder.hasReadImg=(ImageView)convertView.findViewById(R.id.hasReadImg);
                holder.showImg=(ImageView)convertView.findViewById(R.id.showImg);
                holder.titleTxt=(TextView)convertView.findViewById(R.id.titleTxt);
                holder.salesTypeImg =(ImageView)convertView.findViewById(R.id.salesTypeImg);
                holder.goodsPriceTxt=(TextView)convertView.findViewById(R.id.goodsPriceTxt);
                holder.distanceTxt=(TextView)convertView.findViewById(R.id.distanceTxt);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            // The read marker is hidden on every row.
            holder.hasReadImg.setVisibility(View.GONE);
            holder.titleTxt.setText(dataList.get(position).getGoodsTitle());

            holder.goodsPriceTxt.setText(dataList.get(position).getGoodsPrice()+" ");
            // The pattern keeps two decimals and at least one integer digit, so a distance of
            // 3.456 shows as "3.46km" and 0.5 as "0.50km".
            DecimalFormat df = new DecimalFormat("######0.00");
            holder.distanceTxt.setText(df.format(dataList.get(position).getDistance())+"km");
            MyVolley.getImage(dataList.get(position).getGoodsMainImage(), holder.showImg, R.drawable.ad_default2,R.drawable.ad_default2,200,200);
            // Way 1 hides the distance, and ways 2 and 3 show it. Other values show no icon and the
            // distance, as a new row does, so a reused row keeps nothing of what it last displayed.
            switch(dataList.get(position).getExchangeWay()) {
            case 1:
                holder.salesTypeImg.setImageResource(R.drawable.exchange_way1);
                holder.distanceTxt.setVisibility(View.GONE);
                break;
            case 2:
                holder.salesTypeImg.setImageResource(R.drawable.exchange_way2);
                holder.distanceTxt.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.salesTypeImg.setImageResource(R.drawable.exchange_way3);
                holder.distanceTxt.setVisibility(View.VISIBLE);
                break;
            default:
                holder.salesTypeImg.setImageDrawable(null);
                holder.distanceTxt.setVisibility(View.VISIBLE);
                break;
            }

            return convertView;
        }

        /**
         * Holds a row's views, found once when the row is inflated, so later binds skip
         * findViewById.
         */
        class ViewHolder{
            public ImageView hasReadImg;
            public ImageView showImg;
            public TextView  titleTxt;
            public ImageView salesTypeImg;
            public TextView    goodsPriceTxt;
            public TextView distanceTxt;
        }
    }

}
