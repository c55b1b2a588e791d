/*
 * Loads and shows a paged list of media ads requested with cityId -1, lets the user narrow it with
 * three pickers, and opens a tapped ad's details, going through login when the ad asks for it.
 * setOption fills static label and value arrays that the pickers read; a pick stores the value,
 * resets pageIndex and calls getData. getData builds the query from preferences and the current
 * selections and sends a Volley request. The reply is parsed into Media rows that replace or
 * extend dataList, and pageIndex is then set to the list's size; the inner adapter renders
 * dataList. The refresh button starts the application's location client with this fragment as its
 * listener, and newLocation shows the address and stops the client.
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
import android.widget.LinearLayout;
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
import com.altetix.share.entity.Media;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyApplication;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全国媒体
 */
public class CountryMediaFragment extends UMFragment implements View.OnClickListener,MyApplication.CustomerLocationListener {
    private View fragmentLayout;
    private TextView option1Txt,option2Txt,option3Txt;
    /**
     * salesTypeArray and salesTypeValues are parallel arrays filled by setOption: the dialog shows
     * the labels, and the index of the pick reads the matching value. Being static, they are
     * shared by every instance of this fragment.
     */
    private static String[] salesTypeArray;
    private static String[] salesTypeValues;
    /**
     * Holds the value (the map key) of the picked category, not its label. It is null until a
     * pick, and getData sends no salesType while it is null, empty or "0".
     */
    private String salesTypeSelect;//品类选择
    private static String[] custmerTypeArray;
    private static String[] custmerTypeValues;
    /**
     * Same rules as salesTypeSelect, sent as bizType.
     */
    private String custmerTypeSelect;//客户类型
    private static String[] orderTypeArray;
    private static String[] orderTypeValues;
    /**
     * Same rules as salesTypeSelect, sent as orderType; the "智能排序" label set in initView has no
     * value behind it until a pick.
     */
    private String orderTypeSelect;//排序类型
    private LinearLayout addrLayout;//城市地址布局
    private TextView addrTxt;//城市地址
    private ImageView refreshImg;//刷新按钮
    private ProgressBar progressBar;//定位时的进度条
    private PullToRefreshListView listView;
    public MyAdapter adapter;
    /**
     * Shared by the adapter, the item-click handler and the response handler; the response handler
     * is the only code here that adds or clears rows.
     */
    public List<Media> dataList = new ArrayList<Media>();
    /**
     * Offset sent as "start". Option picks and pull-down reset it to 0, and each successful load
     * sets it to dataList.size(), so a pull-up asks for the rows after those already held.
     */
    public int pageIndex = 0;//当前记录起始index
    /**
     * Sent as "limit". A later page that returns fewer rows than this is treated as the last one.
     */
    private  int pageNum = 10;//每一页记录数
    private TextView emptyTxt;//没有搜到结果时提示空布局
    /**
     * Public, and sent as searchName only when non-empty; pull-down clears it, so a reload drops
     * the search.
     */
    public String keyword;//搜索关键字
    public TextView tipTxt;
    public View tipView;
    /**
     * Taken from the application in onCreateView, started by the refresh button and stopped again
     * in newLocation.
     */
    private LocationClient mLocationClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        fragmentLayout = inflater.inflate(R.layout.fragment_country_page, container, false);
        initView();//初始化布局
        // getData does not use mLocationClient, so loading can start before the client is fetched
        // on the next line.
        getData();//初始化数据
        mLocationClient = ((MyApplication)getActivity().getApplication()).mLocationClient;
        return fragmentLayout;
    }

    /**
     * Called through the application's listener after the refresh button started locating. It
     * swaps the spinner back for the refresh icon and stops the client until the next tap.
     */
    @Override
    public void newLocation(BDLocation location) {
        addrTxt.setText(location.getAddrStr());

        progressBar.setVisibility(View.GONE);
        refreshImg.setVisibility(View.VISIBLE);
        mLocationClient.stop();
    }



    /**
     * Flattens each map into a value array (keys) and a label array at the same index, in the
     * map's own iteration order. Example: a map that iterates "0"→A then "3"→B gives values
     * ["0","3"] and labels [A,B], so picking B later sets the selection to "3". The option dialogs
     * read these arrays, so this must run before an option is tapped.
     */
    public void setOption(Map<String,String> salesTypeMap,Map<String,String> custmerTypeMap,Map<String,String> orderTypeMap){
        //品类选项
        int i = 0;
        salesTypeArray = new String[salesTypeMap.size()];
        salesTypeValues = new String[salesTypeMap.size()];
        Iterator<String> salesTypeIt = salesTypeMap.keySet().iterator();
        while(salesTypeIt.hasNext()){
            String key = salesTypeIt.next().toString();
            salesTypeValues[i] = key;
            salesTypeArray[i] = salesTypeMap.get(key);
            i++;
        }
        //客户类型选项
        i = 0;
        custmerTypeArray = new String[custmerTypeMap.size()];
        custmerTypeValues = new String[custmerTypeMap.size()];
        Iterator<String> custmerTypeIt = custmerTypeMap.keySet().iterator();
        while(custmerTypeIt.hasNext()){
            String key = custmerTypeIt.next().toString();
            custmerTypeValues[i] = key;
            custmerTypeArray[i] = custmerTypeMap.get(key);
            i++;
        }
        //排序选项
        i = 0;
        // A "0" key here works as "no sorting filter", since getData skips that value.
        orderTypeArray = new String[orderTypeMap.size()];
        orderTypeValues = new String[orderTypeMap.size()];
        Iterator<String> orderTypeIt = orderTypeMap.keySet().iterator();
        while(orderTypeIt.hasNext()){
            String key = orderTypeIt.next().toString();
            orderTypeValues[i] = key;
            orderTypeArray[i] = orderTypeMap.get(key);
            i++;
        }


    }

    private void initView() {
        //选项
        option1Txt = (TextView)fragmentLayout.findViewById(R.id.option1Txt);
        option2Txt = (TextView)fragmentLayout.findViewById(R.id.option2Txt);
        option3Txt = (TextView)fragmentLayout.findViewById(R.id.option3Txt);
        option1Txt.setOnClickListener(this);
        option2Txt.setOnClickListener(this);
        option3Txt.setOnClickListener(this);
        // Only the sort option gets a starting label; the other two keep their layout text until a
        // pick.
        option3Txt.setText("智能排序");//默认初始排序选项为‘智能排序’

        //城市地址
        addrLayout = (LinearLayout)fragmentLayout.findViewById(R.id.addrLayout);
        addrLayout.setVisibility(View.GONE);//隐藏定位布局
        addrTxt = (TextView)fragmentLayout.findViewById(R.id.addrTxt);
        // Shows the last saved address until a new location fix replaces it.
        addrTxt.setText(PreferenceHelper.getAddr(getActivity()));//默认初始展示定位地址
        //刷新按钮
        refreshImg = (ImageView)fragmentLayout.findViewById(R.id.refreshImg);
        refreshImg.setOnClickListener(this);
        //刷新进度条
        progressBar = (ProgressBar)fragmentLayout.findViewById(R.id.progressBar);
        //没有数据时的空值
        emptyTxt = (TextView)fragmentLayout.findViewById(R.id.emptyTxt);
        emptyTxt.setText("对不起，暂无广告信息");

        tipTxt = (TextView)fragmentLayout.findViewById(R.id.tipTxt);
        tipView = fragmentLayout.findViewById(R.id.tipView);
        // A null age counts as an unfilled profile, so the prompt text and its view are shown; any
        // stored age hides both.
        String age = PreferenceHelper.getAge(getActivity());
        if(age==null){
            //没有填写个人资料，显示提示去完善
            tipTxt.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        }else{
            tipTxt.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        //listview
        listView = (PullToRefreshListView)fragmentLayout.findViewById(R.id.listView);

        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉重新加载时，清空查询条件
                keyword = "";
                pageIndex = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Leaves pageIndex as it is, so the request starts after the rows already shown.
                getData();
            }
        });
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //根据广告的needLogin判断是否需要先登录
                Media m = dataList.get(position-1);
                if (m.getNeedLogin()&&!PreferenceHelper.getLogin(getActivity())) {
                    //需要登录，且用户没登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("class", "com.altetix.share.activity.MediaDetailActivity");
                    Bundle params = new Bundle();
                    params.putInt("salesType", m.getSalesType());
                    params.putInt("salesId", m.getId());
                    intent.putExtras(params);
                    startActivity(intent);

                } else {
                    //直接进入广告详细信息界面
                    Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
                    intent.putExtra("salesType", m.getSalesType());
                    intent.putExtra("salesId", m.getId());
                    startActivity(intent);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        // Each picker shows the chosen label, stores the value at the same index and resets
        // pageIndex to 0, so the reply to getData replaces the list instead of appending to it.
        switch (v.getId()){
            case R.id.option1Txt://品类选项
                new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(salesTypeArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        option1Txt.setText(salesTypeArray[which]);
                        salesTypeSelect = salesTypeValues[which];
                        pageIndex = 0;
                        getData();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.option2Txt://客户类型选项
                new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(custmerTypeArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        option2Txt.setText(custmerTypeArray[which]);
                        custmerTypeSelect = custmerTypeValues[which] ;
                        pageIndex = 0;
                        getData();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.option3Txt://排序选项
                new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(orderTypeArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        option3Txt.setText(orderTypeArray[which]);
                        orderTypeSelect = orderTypeValues[which];
                        pageIndex = 0;
                        getData();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.refreshImg://刷新位置
                ((MyApplication)getActivity().getApplication()).customerLocationListener = this;
                progressBar.setVisibility(View.VISIBLE);
                refreshImg.setVisibility(View.GONE);
                mLocationClient.start();
                break;
        }
    }

    public void getData(){

        // A TreeMap holds the parameters in key order for formatUrl.
        TreeMap<String,Object> params = new TreeMap<String,Object>();
        params.put("cityId", -1);//城市id (-1为全国)
        // userId is added only for a logged-in user; anonymous requests send none.
        if(PreferenceHelper.getLogin(getActivity())){
            //已登录时传用户id
            params.put("userId", PreferenceHelper.getUserId(getActivity()));
        }
        params.put("device","android");//设备类型
        params.put("deviceId", Utility.getIMEI(getActivity()));//设备id
        params.put("latitude",PreferenceHelper.getLatitude(getActivity()));//纬度
        params.put("longitude",PreferenceHelper.getLongitude(getActivity()));//经度
        // The reply is read against the offset it was asked for, as an option pick or pull-down may
        // reset pageIndex while it is on its way.
        final int start = pageIndex;
        params.put("start", start);//记录起始位置
        params.put("limit", pageNum);//每页记录数
        if(keyword!=null&&keyword.length()>0) params.put("searchName", keyword);//搜索关键字
        // Each filter is left out when it is unset, empty or "0", so a "0" value means no filter
        // for that option.
        if(salesTypeSelect!=null&& !"".equals(salesTypeSelect)&& !"0".equals(salesTypeSelect)) params.put("salesType",salesTypeSelect);//类目类型
        if(custmerTypeSelect!=null&& !"".equals(custmerTypeSelect)&& !"0".equals(custmerTypeSelect)) params.put("bizType",custmerTypeSelect);//客户行业大类
        if(orderTypeSelect!=null&& !"".equals(orderTypeSelect)&& !"0".equals(orderTypeSelect)) params.put("orderType",orderTypeSelect);//排序类型
        String url = Constants.formatUrl(Constants.ADDR_media_list,params);


        JsonObjectRequest jsonObjectRequest =  new JsonObjectRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The refresh indicator stops before the detached check, so it ends even
                        // when the fragment has left its activity.
                        listView.onRefreshComplete();//停止刷新
                        // A null activity means the fragment is detached; the reply is then
                        // dropped without touching the list.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            boolean success = response.getBoolean("success");
                            if(success){
                                // Rows are read from data.list. A missing key or a non-array value
                                // throws JSONException and ends in the catch with the server-error
                                // toast.
                                JSONArray array = response.getJSONObject("data").getJSONArray("list");
                                List<Media> data = new ArrayList<Media>();
                                for(int i=0;i<array.length();i++){
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    Media m = new Media();
                                    // Each field uses isNull to fall back to 0, "", "0" or false,
                                    // so absent or null keys don't throw; a present value of the
                                    // wrong type still does.
                                    m.setId(jsonObject.isNull("id")?0:jsonObject.getInt("id"));
                                    m.setTitle(jsonObject.isNull("title")?"":jsonObject.getString("title"));
                                    m.setCustomerId(jsonObject.isNull("customerId")?0:jsonObject.getInt("customerId"));
                                    m.setCustomerName(jsonObject.isNull("customerName")?"":jsonObject.getString("customerName"));
                                    m.setSalesArea(jsonObject.isNull("salesArea")?"":jsonObject.getString("salesArea"));
                                    m.setSalesType(jsonObject.isNull("salesType")?0:jsonObject.getInt("salesType"));
                                    m.setSupportSameCity(jsonObject.isNull("supportSameCity")?0:jsonObject.getInt("supportSameCity"));
                                    m.setSupportAllRegion(jsonObject.isNull("supportAllRegion")?0:jsonObject.getInt("supportAllRegion"));
                                    m.setAllprice(jsonObject.isNull("allprice")?"0":jsonObject.getString("allprice"));
                                    m.setShareCount(jsonObject.isNull("shareCount")?0:jsonObject.getInt("shareCount"));
                                    m.setLikeCount(jsonObject.isNull("likeCount")?0:jsonObject.getInt("likeCount"));
                                    m.setVisitCount(jsonObject.isNull("visitCount")?0:jsonObject.getInt("visitCount"));
                                    m.setProvince(jsonObject.isNull("province")?"":jsonObject.getString("province"));
                                    m.setCity(jsonObject.isNull("city")?"":jsonObject.getString("city"));
                                    m.setDistrict(jsonObject.isNull("district")?"":jsonObject.getString("district"));
                                    m.setProvinceName(jsonObject.isNull("provinceName")?"":jsonObject.getString("provinceName"));
                                    m.setCityName(jsonObject.isNull("cityName")?"":jsonObject.getString("cityName"));
                                    m.setDistrictName(jsonObject.isNull("districtName")?"":jsonObject.getString("districtName"));
                                    m.setLatitude(jsonObject.isNull("latitude")?0:jsonObject.getDouble("latitude"));
                                    m.setLongitude(jsonObject.isNull("longitude")?0:jsonObject.getDouble("longitude"));
                                    m.setDistance(jsonObject.isNull("distance")?0:jsonObject.getDouble("distance"));
                                    m.setCouldShare(jsonObject.isNull("couldShare")?"":jsonObject.getString("couldShare"));
                                    m.setShowImage(jsonObject.isNull("showImage")?"":jsonObject.getString("showImage"));
                                    m.setShowState(jsonObject.isNull("showState")?"":jsonObject.getString("showState"));
                                    m.setHasRead(jsonObject.isNull("hasRead")?false:jsonObject.getBoolean("hasRead"));
                                    m.setBizType(jsonObject.isNull("bizType")?"":jsonObject.getString("bizType"));
                                    m.setNeedLogin(jsonObject.isNull("needLogin")?false:jsonObject.getBoolean("needLogin"));
                                    data.add(m);
                                }

                                // A first-page reply replaces the list. A later page shorter than
                                // pageNum shows the last-page toast but is still appended.
                                if(start==0){
                                    //从头加载时（下拉刷新、搜索或切换选项），需要清空原来的
                                    dataList.clear();
                                }else{
                                    if(data.size()<pageNum){
                                        Toast.makeText(getActivity(), "已经是最后一页了",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Example: with pageNum 10 and 20 rows held, a reply of 4 rows
                                // shows the last-page toast, grows the list to 24, sets pageIndex
                                // to 24 and selects index 20, the first new row.
                                int showPosition = dataList.size();
                                dataList.addAll(data);
                                pageIndex = dataList.size();
                                adapter.notifyDataSetChanged();

                                //定位到本次新加载的第一条
                                listView.getRefreshableView().setSelection(showPosition);

                                // The empty text depends on the whole list, not the page, so it
                                // appears only after a first-page reply with no rows.
                                if(dataList.size() == 0){
                                    //数据条数为0，显示空布局
                                    emptyTxt.setVisibility(View.VISIBLE);
                                }else{
                                    emptyTxt.setVisibility(View.GONE);
                                }
                            }else{
                                // When success is false, the server's message is shown and neither
                                // dataList nor pageIndex changes.
                                String message = response.getString("message");
                                Toast.makeText(getActivity(), message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "请求失败，服务器错误",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same order as the success path. pageIndex is left unchanged, so the next
                        // pull-up asks for the same offset again.
                        listView.onRefreshComplete();//停止刷新
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "请求失败，网络请求错误",Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyVolley.addRequest(jsonObjectRequest);
    }



    /**
     * Reads dataList directly; changes appear once the response handler calls
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater=null;
        private MyAdapter(Context context){
            //根据context上下文加载布局
            mInflater= LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Media; the click handler reads dataList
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
            // On first use it inflates the row and caches its child views in a ViewHolder;
            // recycled rows fetch the holder from the tag.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.media_item, null);

                holder.hasReadImg = (ImageView)convertView.findViewById(R.id.hasReadImg);
                holder.showImg = (ImageView)convertView.findViewById(R.id.showImg);
                holder.titleTxt = (TextView)convertView.findViewById(R.id.titleTxt);
                holder.salesTypeImg = (ImageView)convertView.findViewById(R.id.salesTypeImg);
                holder.sharePriceTxt = (TextView)convertView.findViewById(R.id.sharePriceTxt);
                holder.visitCountTxt = (TextView)convertView.findViewById(R.id.visitCountTxt);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Both branches set visibility because a recycled row may still carry the previous
            // row's state.
            if(dataList.get(position).getHasRead()){
                holder.hasReadImg.setVisibility(View.VISIBLE);
            }else{
                holder.hasReadImg.setVisibility(View.GONE);
            }
            holder.titleTxt.setText(dataList.get(position).getTitle());
            holder.sharePriceTxt.setText(dataList.get(position).getAllprice());
            holder.visitCountTxt.setText(Utility.formatNum(dataList.get(position).getVisitCount()));
            // Loads the ad image into showImg, with ad_default2 passed for both drawable
            // arguments.
            MyVolley.getImage(dataList.get(position).getShowImage(),holder.showImg, R.drawable.ad_default2, R.drawable.ad_default2,200,200);
            // Sales types 1 to 14 each map to their own icon; any other shows none.
            switch (dataList.get(position).getSalesType()){
                case 1:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type1);
                    break;
                case 2:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type2);
                    break;
                case 3:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type3);
                    break;
                case 4:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type4);
                    break;
                case 5:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type5);
                    break;
                case 6:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type6);
                    break;
                case 7:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type7);
                    break;
                case 8:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type8);
                    break;
                case 9:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type9);
                    break;
                case 10:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type10);
                    break;
                case 11:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type11);
                    break;
                case 12:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type12);
                    break;
                case 13:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type13);
                    break;
                case 14:
                    holder.salesTypeImg.setImageResource(R.drawable.sale_type14);
                    break;
                default:
                    // Clearing the icon stops a recycled row from keeping another sales type's
                    // icon.
                    holder.salesTypeImg.setImageDrawable(null);
                    break;
            }
            return convertView;
        }

        /**
         * Caches one row's child views so that getView avoids repeated findViewById calls on
         * recycled rows.
         */
        class ViewHolder {
            public ImageView hasReadImg;//已读
            public ImageView showImg;//图片
            public TextView titleTxt;//标题
            public ImageView salesTypeImg;//媒体类型
            public TextView sharePriceTxt;//分成价格
            public TextView visitCountTxt;//浏览量
        }
    }




}
