/*
 * Renders one merchant's detail screen. onCreate reads the merchant id from the launching Intent
 * and queues five Volley GET requests: detail, comments, favourite state, activities and exchange
 * goods. Their callbacks fill shared fields, lists and adapters. The activity, goods and comment
 * sections each keep a full "totle" list and a visible list. With four or more entries the visible
 * list holds only the first three, and that section's down-arrow image copies the full list in.
 * The detail callback also hands title, text, image and link to the share SDK, which the
 * CustomShareBoard popup later posts through performShare. The favourite toggle needs both model
 * from getDetail and userFavorite from getFavorRecord.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.entity.Comment;
import com.altetix.share.entity.Customer;
import com.altetix.share.entity.GoodsInfo;
import com.altetix.share.entity.Media;
import com.altetix.share.entity.Service;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch handles every clickable view that initView
 * registers with this activity.
 */
public class CustomerDetailActivity extends UMActivity implements
		View.OnClickListener {

	private ImageView backImg;
	private ImageView shareImg;
	
	/**
	 * Switched between drawable cyxq02_03 when userFavorite is true and cyxq01_03 after a
	 * favourite is removed; until then it keeps the layout's image.
	 */
	private ImageView favorImg;
	

	/**
	 * Each loader posts scrollTo(10, 10) on this view after filling its section, moving the page
	 * back near its top once new content is laid out.
	 */
	private ScrollView sc;

	/**
	 * bigImg and smallImg both load the first entry of imageUrls, each with its own placeholder
	 * drawable.
	 */
	private ImageView bigImg;
	private ImageView smallImg;
	/**
	 * Shows how many merchant images were parsed, as plain text, e.g. "3".
	 */
	private TextView numTxt;

	/**
	 * Filled by splitting customerImageList on commas in the detail callback; the whole list is
	 * passed to ImageActivity when smallImg is tapped.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	private TextView customerNameTxt;
	private TextView likeTxt;
	private TextView favorTxt;
	private TextView phoneTxt;
	private ImageView phoneImg;
	private TextView addressTxt;
	private ImageView addressImg;

	/**
	 * Visible subset that MediaAdapter reads; item clicks index into this list, so positions match
	 * the rows on screen.
	 */
	private List<Media> mediaList = new ArrayList<Media>();
	/**
	 * Every activity parsed from the last successful media response; the down-arrow copies it into
	 * mediaList.
	 */
	private List<Media> totleMediaList = new ArrayList<Media>();
	private ListView mediaListView;
	private MediaAdapter mediaAdapter;
	private TextView noMediaTxt;
	private ImageView mediaDownImg;

	/**
	 * Visible subset backing GoodsAdapter and the goods item click handler.
	 */
	private List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	/**
	 * Full goods list from the last successful goods response.
	 */
	private List<GoodsInfo> totleGoodsList = new ArrayList<GoodsInfo>();
	private ListView goodsListView;
	private GoodsAdapter goodsAdapter;
	private TextView noGoodsTxt;
	private ImageView goodsDownImg;

	private TextView descriptionTxt;
	private ImageView descriptionDownImg;
	private TextView noDescriptionTxt;
	/**
	 * Full description text from the detail response; shown when descriptionDownImg is tapped.
	 */
	private String totleDesc;
	/**
	 * Description text shown first: the whole text when shorter than 100 characters, otherwise its
	 * first 100 characters.
	 */
	private String desc;

	/**
	 * Services parsed from the detail field serviceItem; ServiceAdapter renders this list in the
	 * grid.
	 */
	private List<Service> serviceList = new ArrayList<Service>();
	private GridView serviceGridview;
	private ServiceAdapter serviceAdapter;
	private TextView noServiceTxt;

	private TextView commentsTxt;
	private ListView commentsListView;
	private CommentsAdapter commentsAdapter;
	private ImageView commentsDownImg;
	private TextView noCommentsTxt;
	private Button beforePayBtn;

	/**
	 * Visible comments read by CommentsAdapter; at most three until the arrow is tapped.
	 */
	private List<Comment> commentsList = new ArrayList<Comment>();
	/**
	 * All comments parsed from the last successful comments response.
	 */
	private List<Comment> totleCommentsList = new ArrayList<Comment>();

	/**
	 * True when the server reports this merchant as favourited by the user; set by getFavorRecord,
	 * flipped by a successful userFavor, and it decides whether userFavor sends favorType 2 or 1.
	 */
	private Boolean userFavorite = false;
	/**
	 * Merchant id taken from the Intent extra "id", defaulting to 1; sent as id, customerId or
	 * salesId in every request.
	 */
	private int id;
	/**
	 * Null until getDetail succeeds; the phone, address and favourite handlers return early while
	 * it is null.
	 */
	private Customer model;

	/**
	 * Social share controller obtained under the key "com.umeng.share"; configPlatforms and
	 * setShareContent configure it, and performShare and onActivityResult use it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout inflation and initView must come first because every network callback writes
		// straight into the views found there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		initView();
		// Read before the requests are built, since each request puts id into its parameters.
		id = getIntent().getIntExtra("id", 1);
		// The five requests are queued back to back and answer in any order; each callback only
		// touches its own section and sc, so order does not matter.
		getDetail();
		getComments();
		getFavorRecord();
		getMedia();
		getGoods();
		// Share platforms are registered here; the per-platform share content is only set later,
		// from the detail callback.
		configPlatforms();
		// Turns off the SDK's own toasts; performShare shows its own message when a share
		// succeeds.
		mController.getConfig().closeToast();
	}

	/**
	 * Binds every view, attaches adapters that start with empty lists, and wires click handlers;
	 * called once from onCreate before any data arrives.
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		shareImg = (ImageView) findViewById(R.id.shareImg);
		shareImg.setOnClickListener(this);
		favorImg = (ImageView) findViewById(R.id.favorImg);
		favorImg.setOnClickListener(this);
		
		sc = (ScrollView) findViewById(R.id.scView);

		bigImg = (ImageView) findViewById(R.id.bigImg);
		smallImg = (ImageView) findViewById(R.id.smallImg);
		numTxt = (TextView) findViewById(R.id.numTxt);
		customerNameTxt = (TextView) findViewById(R.id.customerNameTxt);
		likeTxt = (TextView) findViewById(R.id.likeTxt);
		favorTxt = (TextView) findViewById(R.id.favorTxt);
		phoneTxt = (TextView) findViewById(R.id.phoneTxt);
		addressTxt = (TextView) findViewById(R.id.addressTxt);
		phoneImg = (ImageView) findViewById(R.id.phoneImg);
		addressImg = (ImageView) findViewById(R.id.addressImg);
		phoneImg.setOnClickListener(this);
		addressImg.setOnClickListener(this);

		mediaListView = (ListView) findViewById(R.id.mediaListView);
		mediaAdapter = new MediaAdapter(this);
		mediaListView.setAdapter(mediaAdapter);
		// Item clicks route into MediaDetailActivity with salesType and salesId, either directly
		// or through the login screen.
		mediaListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Media m = mediaList.get(position);
						// An item flagged needLogin, tapped while PreferenceHelper reports no
						// login, opens LoginActivity instead. The target's class name goes in the
						// "class" extra and the same two ids go in a Bundle.
						if (m.getNeedLogin() && !PreferenceHelper.getLogin(CustomerDetailActivity.this)) {
							Intent intent = new Intent(
									CustomerDetailActivity.this,
									LoginActivity.class);
							intent.putExtra("class", "com.altetix.share.activity.MediaDetailActivity");
							Bundle params = new Bundle();
							params.putInt("salesType", m.getSalesType());
							params.putInt("salesId", m.getId());
							intent.putExtras(params);
							startActivity(intent);
						}else{
							Intent intent = new Intent(
									CustomerDetailActivity.this,
									MediaDetailActivity.class);
							intent.putExtra("salesType", m.getSalesType());
							intent.putExtra("salesId", m.getId());
							startActivity(intent);
						}
					}
				});
		mediaDownImg = (ImageView) findViewById(R.id.mediaDownImg);
		mediaDownImg.setOnClickListener(this);
		noMediaTxt = (TextView) findViewById(R.id.noMediaTxt);

		goodsListView = (ListView) findViewById(R.id.goodsListView);
		goodsAdapter = new GoodsAdapter(this);
		goodsListView.setAdapter(goodsAdapter);
		// Goods clicks pass id, title, price, exchange way and both per-user count limits to
		// GoodsDetailActivity as separate extras.
		goodsListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes goodsList, the visible subset, which is the list the
						// adapter reports to the ListView.
						GoodsInfo m = goodsList.get(position);
						Intent intent = new Intent(CustomerDetailActivity.this,
								GoodsDetailActivity.class);
						intent.putExtra("goodsId", m.getId());
						intent.putExtra("goodsTitle", m.getGoodsTitle());
						intent.putExtra("goodsPrice", m.getGoodsPrice());
						intent.putExtra("exchangeWay", m.getExchangeWay());
						intent.putExtra("userDayMaxCount",
								m.getUserDayMaxCount());
						intent.putExtra("userMaxCount", m.getUserMaxCount());
						startActivity(intent);
					}
				});
		goodsDownImg = (ImageView) findViewById(R.id.goodsDownImg);
		goodsDownImg.setOnClickListener(this);
		noGoodsTxt = (TextView) findViewById(R.id.noGoodsTxt);

		descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
		descriptionDownImg = (ImageView) findViewById(R.id.descriptionDownImg);
		descriptionDownImg.setOnClickListener(this);
		noDescriptionTxt = (TextView) findViewById(R.id.noDescriptionTxt);

		serviceGridview = (GridView) findViewById(R.id.serviceGridview);
		serviceAdapter = new ServiceAdapter(this);
		serviceGridview.setAdapter(serviceAdapter);
		noServiceTxt = (TextView) findViewById(R.id.noServiceTxt);

		commentsTxt = (TextView) findViewById(R.id.commentsTxt);
		commentsListView = (ListView) findViewById(R.id.commentsListView);
		commentsAdapter = new CommentsAdapter(this);
		commentsListView.setAdapter(commentsAdapter);
		commentsDownImg = (ImageView) findViewById(R.id.commentsDownImg);
		commentsDownImg.setOnClickListener(this);
		noCommentsTxt = (TextView) findViewById(R.id.noCommentsTxt);

		beforePayBtn = (Button) findViewById(R.id.beforePayBtn);
		beforePayBtn.setOnClickListener(this);
		// Hidden until the detail response arrives with showConsumeBtn equal to 1.
		beforePayBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the phone and address cases return instead of breaking when model
		// has not been loaded yet.
		switch (v.getId()) {
		case R.id.backImg:
			this.finish();
			break;
		case R.id.shareImg:
			// A new popup is built on each tap and shown at the bottom of the window's decor view.
			CustomShareBoard shareBoard = new CustomShareBoard();
			shareBoard.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.favorImg:
			userFavor();
			break;
		case R.id.phoneImg:
			if (model == null) {
				return;
			}
			// ACTION_CALL with a tel: URI built from the merchant's service mobile, e.g. "tel:"
			// followed by that number.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ model.getServiceMobile()));
			startActivity(intent);
			break;
		case R.id.addressImg:
			if (model == null) {
				return;
			}
			// Hands the merchant's latitude, longitude and company name to MapActivity;
			// coordinates are 0 when the server sent none.
			Intent it = new Intent(this, MapActivity.class);
			it.putExtra("latitude", model.getLatitude());
			it.putExtra("longitude", model.getLongitude());
			it.putExtra("name", model.getCompanyName());
			startActivity(it);
			break;
		// Expands the activity section: the full list replaces the visible one and the ListView
		// height is recalculated. The arrow is then hidden, so expansion happens once.
		case R.id.mediaDownImg:
			mediaList.clear();
			mediaList.addAll(totleMediaList);
			mediaAdapter.notifyDataSetChanged();
			// The list sits inside a ScrollView, so its height is set from its children after the
			// data changes.
			Utility.setListViewHeightBasedOnChildren(mediaListView);
			mediaDownImg.setVisibility(View.GONE);
			break;
		case R.id.goodsDownImg:
			goodsList.clear();
			goodsList.addAll(totleGoodsList);
			goodsAdapter.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(goodsListView);
			goodsDownImg.setVisibility(View.GONE);
			break;

		// Replaces the truncated description with the full text and hides the arrow.
		case R.id.descriptionDownImg:
			descriptionTxt.setText(totleDesc);
			descriptionDownImg.setVisibility(View.GONE);
			break;
		case R.id.commentsDownImg:
			commentsList.clear();
			commentsList.addAll(totleCommentsList);
			commentsAdapter.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(commentsListView);
			commentsDownImg.setVisibility(View.GONE);
			break;
		case R.id.beforePayBtn:
			// Opens the amount-entry dialog; the button is visible only when the detail response
			// had showConsumeBtn equal to 1.
			showDialog_Layout(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a non-cancelable dialog from R.layout.dialoglayout asking for an order amount; a
	 * valid number opens PreparePayActivity and closes this screen.
	 */
	private void showDialog_Layout(Context context) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialoglayout, null);
		final EditText edtInput = (EditText) textEntryView
				.findViewById(R.id.allAmountEdt);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Non-cancelable, so only the two buttons close it.
		builder.setCancelable(false);
		builder.setTitle("请输入消费订单金额");
		builder.setView(textEntryView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Parsing happens inside the try, so empty or non-numeric input, e.g. "abc", lands
				// in the catch, shows a toast and returns without finishing; input "12.5" is sent
				// as allAmount 12.5.
				try {
					double amount = Double.parseDouble(edtInput.getText()
							.toString());
					Intent intent = new Intent(CustomerDetailActivity.this,
							PreparePayActivity.class);
					// Reads the merchant id from model, so this path relies on the detail response
					// having been parsed.
					intent.putExtra("customerId", model.getId());
					intent.putExtra("allAmount", amount);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(CustomerDetailActivity.this, "请输入金额",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only when the Intent was started, so this screen closes only after a
				// successful hand-off.
				CustomerDetailActivity.this.finish();
			}
		});
		// A null listener makes the negative button just dismiss the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 商家评价列表
	 */
	private void getComments() {
		// Requests the merchant's comments; a TreeMap keeps parameter keys in sorted order when
		// Constants.formatUrl builds the URL.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("customerId", id);
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		String url = Constants.formatUrl(Constants.ADDR_user_comments, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								// The header count comes from data.total, not from the length of
								// the returned list.
								int totle = response.getJSONObject("data")
										.getInt("total");
								commentsTxt.setText("(" + totle + ")");
								// With total 0 or less, the list is left untouched and the "no
								// comments" text is shown.
								if (totle > 0) {
									JSONArray list = response.getJSONObject(
											"data").getJSONArray("list");
									// Cleared before parsing so a repeated response replaces
									// entries instead of appending to them.
									totleCommentsList.clear();
									for (int i = 0; i < list.length(); i++) {
										JSONObject item = list.getJSONObject(i);
										Comment comment = new Comment();
										// Every comment field is read with a throwing getter, so
										// one missing key sends the whole response to the
										// JSONException toast.
										comment.setId(item.getInt("id"));
										comment.setAnonymous(item
												.getInt("anonymous"));
										comment.setComment(item
												.getString("comment"));
										comment.setCommentDate(item
												.getString("commentDate"));
										comment.setCommentStar(item
												.getInt("commentStar"));
										comment.setCustomerId(item
												.getInt("customerId"));
										comment.setUserId(item.getInt("userId"));
										comment.setUserName(item
												.getString("userName"));

										totleCommentsList.add(comment);
									}

									commentsList.clear();
									// Four or more comments show only the first three plus the
									// arrow; e.g. 5 parsed gives 3 visible and the arrow shown, 2
									// parsed gives both visible and no arrow.
									if (totleCommentsList.size() < 4) {
										commentsList.addAll(totleCommentsList);
										noCommentsTxt.setVisibility(View.GONE);
										commentsDownImg
												.setVisibility(View.GONE);
									} else {
										commentsList.add(totleCommentsList
												.get(0));
										commentsList.add(totleCommentsList
												.get(1));
										commentsList.add(totleCommentsList
												.get(2));
										noCommentsTxt.setVisibility(View.GONE);
										commentsDownImg
												.setVisibility(View.VISIBLE);
									}
									commentsAdapter.notifyDataSetChanged();
									// Recalculates the ListView height inside the ScrollView after
									// the adapter is notified.
									Utility.setListViewHeightBasedOnChildren(commentsListView);
								} else {
									noCommentsTxt.setVisibility(View.VISIBLE);
									commentsDownImg.setVisibility(View.GONE);
								}

							}
							// Posted so the scroll runs after the new rows have been laid out.
							sc.post(new Runnable() {
								@Override
								public void run() {
									sc.scrollTo(10, 10);
								}
							});
						} catch (JSONException e) {
							Toast.makeText(CustomerDetailActivity.this,
									"网络错误", Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CustomerDetailActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);

	}

	/**
	 * 商家详情
	 */
	private void getDetail() {
		// With no connection nothing is requested and model stays null, which disables the phone,
		// address, favourite and pay actions.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Indeterminate and cancelable progress dialog; both callbacks close it if it is still
			// showing.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					"请稍后...", true, true);
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("id", id);
			// userId is sent only when logged in, so anonymous users get the same request without
			// it.
			if (PreferenceHelper.getLogin(this)) {
				params.put("userId", PreferenceHelper.getUserId(this));
			}
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(this));
			String url = Constants.formatUrl(Constants.ADDR_customer_info,
					params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Closed before parsing so the dialog goes away even if parsing fails.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							try {
								boolean success = response.getBoolean("success");
								if (success) {
									JSONObject data = response
											.getJSONObject("data");
									// A fresh Customer is built on each successful response; every
									// field uses isNull to fall back to 0 or "" when the key is
									// missing or JSON null, so absent optional fields never throw.
									model = new Customer();
									model.setId(data.isNull("id") ? 0 : data
											.getInt("id"));
									model.setCompanyName(data
											.isNull("companyName") ? ""
											: data.getString("companyName"));
									model.setBizType(data.isNull("bizType") ? 0
											: data.getInt("bizType"));
									model.setProvince(data.isNull("province") ? ""
											: data.getString("province"));
									model.setCity(data.isNull("city") ? ""
											: data.getString("city"));
									model.setDistrict(data.isNull("district") ? ""
											: data.getString("district"));
									model.setStreet(data.isNull("street") ? ""
											: data.getString("street"));
									model.setProvinceName(data
											.isNull("provinceName") ? "" : data
											.getString("provinceName"));
									model.setCityName(data.isNull("cityName") ? ""
											: data.getString("cityName"));
									model.setDistrictName(data
											.isNull("districtName") ? "" : data
											.getString("districtName"));
									model.setStreetName(data
											.isNull("streetName") ? "" : data
											.getString("streetName"));
									model.setAddress(data.isNull("address") ? ""
											: data.getString("address"));
									model.setMainImage(data.isNull("mainImage") ? ""
											: data.getString("mainImage"));
									model.setLatitude(data.isNull("latitude") ? 0
											: data.getDouble("latitude"));
									model.setLongitude(data.isNull("longitude") ? 0
											: data.getDouble("longitude"));
									model.setShareCount(data
											.isNull("shareCount") ? 0 : data
											.getInt("shareCount"));
									model.setLikeCount(data.isNull("likeCount") ? 0
											: data.getInt("likeCount"));
									model.setVisitCount(data
											.isNull("visitCount") ? 0 : data
											.getInt("visitCount"));
									model.setFavorCount(data
											.isNull("favorCount") ? 0 : data
											.getInt("favorCount"));
									model.setDistance(data.isNull("distance") ? 0
											: data.getDouble("distance"));

									model.setSupportPage(data
											.isNull("supportPage") ? 0 : data
											.getInt("supportPage"));
									model.setSupportBonus(data
											.isNull("supportBonus") ? 0 : data
											.getInt("supportBonus"));
									model.setSupportCoupon(data
											.isNull("supportCoupon") ? 0 : data
											.getInt("supportCoupon"));
									model.setSupportScene(data
											.isNull("supportScene") ? 0 : data
											.getInt("supportScene"));
									model.setServiceItem(data
											.isNull("serviceItem") ? "" : data
											.getString("serviceItem"));
									model.setCustomerImageList(data
											.isNull("customerImageList") ? ""
											: data.getString("customerImageList"));

									model.setShareImg(data.isNull("shareImg") ? ""
											: data.getString("shareImg"));
									model.setShareTitle(data
											.isNull("shareTitle") ? "" : data
											.getString("shareTitle"));
									model.setShareLink(data.isNull("shareLink") ? ""
											: data.getString("shareLink"));
									model.setShareDesc(data.isNull("shareDesc") ? ""
											: data.getString("shareDesc"));

									model.setServiceMobile(data
											.isNull("serviceMobile") ? "" : data
											.getString("serviceMobile"));

									model.setDescription(data
											.isNull("description") ? "" : data
											.getString("description"));

									model.setShowConsumeBtn(data
											.isNull("showConsumeBtn") ? 0 : data
											.getInt("showConsumeBtn"));
									
									// 设置分享内容
									setShareContent(model.getShareImg(),model.getShareLink(),model.getShareTitle(),model.getShareDesc());

									String customerImageList = model
											.getCustomerImageList();
									// e.g. "a.jpg,b.jpg" splits into two URLs; both image views
									// load "a.jpg" and numTxt shows "2". An empty string leaves
									// the images, count and click handler untouched.
									if (customerImageList != null
											&& customerImageList.length() > 0) {
										String[] images = customerImageList
												.split(",");
										imageUrls.addAll(Arrays
												.asList(images));

										// bigImg uses ad_default as its placeholder, while
										// smallImg uses ad_default2.
										MyVolley.getImage(imageUrls.get(0),
												bigImg, R.drawable.ad_default,
												R.drawable.ad_default);
										MyVolley.getImage(imageUrls.get(0),
												smallImg,
												R.drawable.ad_default2,
												R.drawable.ad_default2);
										numTxt.setText(imageUrls.size() + "");
										// Tapping the small image opens ImageActivity with the
										// whole URL list as the "images" extra.
										smallImg.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														CustomerDetailActivity.this,
														ImageActivity.class);
												intent.putExtra("images",
														imageUrls);
												startActivity(intent);
											}
										});
									}
									customerNameTxt.setText(model
											.getCompanyName());
									likeTxt.setText(model.getLikeCount() + "");
									favorTxt.setText(model.getFavorCount() + "");
									phoneTxt.setText(model.getServiceMobile());
									addressTxt.setText(model.getAddress());

									// Length 0 shows the "no description" text; 1 to 99 characters
									// are shown whole; 100 or more show the first 100 with the
									// arrow, e.g. 250 characters display characters 0–99 until the
									// arrow is tapped.
									totleDesc = model.getDescription();
									if (totleDesc.length() == 0) {
										noDescriptionTxt
												.setVisibility(View.VISIBLE);
										descriptionDownImg
												.setVisibility(View.GONE);
									} else if (totleDesc.length() < 100) {
										desc = totleDesc;
										noDescriptionTxt
												.setVisibility(View.GONE);
										descriptionDownImg
												.setVisibility(View.GONE);
									} else {
										desc = totleDesc.substring(0, 100);
										noDescriptionTxt
												.setVisibility(View.GONE);
										descriptionDownImg
												.setVisibility(View.VISIBLE);
									}
									descriptionTxt.setText(desc);

									// serviceItem is a comma-separated list of colon-separated
									// triples. Only parts 1 and 2 are kept, as name and icon URL.
									// e.g. "1:WiFi:wifi.png" gives name "WiFi" and URL "wifi.png",
									// and an entry with two or four parts is skipped.
									String services = model.getServiceItem();
									List<Service> slist = new ArrayList<Service>();
									if (services != null
											&& services.length() > 0) {
										String[] items = services.split(",");
										for (int i = 0; i < items.length; i++) {
											String[] parts = items[i]
													.split(":");
											if (parts.length == 3) {
												Service s = new Service();
												s.setName(parts[1]);
												s.setUrl(parts[2]);
												slist.add(s);
											}
										}
										// The grid is replaced only when at least one entry
										// parsed; otherwise the "no services" text is shown and
										// serviceList is left as it was.
										if (slist.size() > 0) {
											serviceList.clear();
											serviceList.addAll(slist);
											serviceAdapter
													.notifyDataSetChanged();
											noServiceTxt
													.setVisibility(View.GONE);
										} else {
											noServiceTxt
													.setVisibility(View.VISIBLE);
										}
									}else{
										noServiceTxt
										.setVisibility(View.VISIBLE);
									}
									
									// Only the exact value 1 shows the pay button; 0, the default
									// for a missing field, hides it.
									if(model.getShowConsumeBtn() == 1){
										beforePayBtn.setVisibility(View.VISIBLE);
									}else{
										beforePayBtn.setVisibility(View.GONE);
									}
									
									sc.post(new Runnable() {
										@Override
										public void run() {
											sc.scrollTo(10, 10);
										}
									});
								} else {
									// On success false the server's message is shown; a response
									// without "message" throws and shows the server-error toast
									// instead.
									String message = response
											.getString("message");
									Toast.makeText(CustomerDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(CustomerDetailActivity.this,
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Runs when Volley reports a network or HTTP error; the dialog is
							// closed and a toast shown.
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(CustomerDetailActivity.this,
									"网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}
	}

	/**
	 * 查询是否已添加过收藏
	 */
	private void getFavorRecord() {
		// Asks whether the user has favourited this merchant, using salesType -1 with salesId set
		// to the merchant id; when not logged in nothing is sent and userFavorite stays false.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", -1);
		params.put("salesId", id);
		if (PreferenceHelper.getLogin(this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(this));
			String url = Constants.formatUrl(Constants.ADDR_user_favorRecord,
					params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean success = response.getBoolean("success");
								if (success) {
									JSONObject data = response
											.getJSONObject("data");
									// A missing or null userFavorite is treated as false.
									userFavorite = data
											.isNull("userFavorite") ? false
											: data.getBoolean("userFavorite");
									// Only the favourited state changes the icon here; otherwise
									// the layout's image stays.
									if (userFavorite) {
										// 已收藏
										favorImg.setImageResource(R.drawable.cyxq02_03);
									}
								} else {
									String code = response.isNull("code") ? ""
											: response.getString("code");
									// Server code "50013" sets the login-off flag and clears the
									// login flag, so later PreferenceHelper.getLogin checks report
									// the user as logged out.
									if ("50013".equals(code)) {
										PreferenceHelper.setLoginOff(
												CustomerDetailActivity.this,
												true);
										PreferenceHelper.setLogin(
												CustomerDetailActivity.this,
												false);
									}
									// The server message is shown for every unsuccessful response,
									// whatever its code.
									String message = response
											.getString("message");
									Toast.makeText(CustomerDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(CustomerDetailActivity.this,
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(CustomerDetailActivity.this,
									"网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		}

	}

	/**
	 * 用户收藏或取消收藏
	 */
	private void userFavor() {
		// Toggles the favourite: logged-in users with a loaded model send a request, and users who
		// are not logged in are sent to LoginActivity.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("salesType", -1);
		params.put("salesId", id);
		if (PreferenceHelper.getLogin(this)) {
			if (model == null) {
				return;
			}
			params.put("userId", PreferenceHelper.getUserId(this));
			params.put("device", "android");
			params.put("deviceId", Utility.getIMEI(this));
			// favorType 2 when currently favourited and 1 otherwise, so the request always asks
			// for the opposite of userFavorite.
			params.put("favorType", userFavorite ? 2 : 1);

			String url = Constants.formatUrl(Constants.ADDR_user_favor, params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean success = response.getBoolean("success");
								if (success) {
									// State flips only after the server confirms; the count
									// changes locally instead of being reloaded.
									userFavorite = !userFavorite;
									if (userFavorite) {
										// e.g. favorCount 7 becomes 8 when adding and 6 when
										// removing, and the icon switches to cyxq02_03 or
										// cyxq01_03 to match.
										int favorCount = model.getFavorCount();
										favorCount++;
										model.setFavorCount(favorCount);
										favorTxt.setText(favorCount + "");
										favorImg.setImageResource(R.drawable.cyxq02_03);
									} else {
										int favorCount = model.getFavorCount();
										favorCount--;
										model.setFavorCount(favorCount);
										favorTxt.setText(favorCount + "");
										favorImg.setImageResource(R.drawable.cyxq01_03);
									}
								} else {
									String code = response.isNull("code") ? ""
											: response.getString("code");
									// Same session handling as getFavorRecord: code "50013" marks
									// the user as logged out before the message is shown.
									if ("50013".equals(code)) {
										PreferenceHelper.setLoginOff(
												CustomerDetailActivity.this,
												true);
										PreferenceHelper.setLogin(
												CustomerDetailActivity.this,
												false);
									}
									String message = response
											.getString("message");
									Toast.makeText(CustomerDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(CustomerDetailActivity.this,
										"服务器错误", Toast.LENGTH_SHORT).show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(CustomerDetailActivity.this,
									"网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.addRequest(jsonObjectRequest);
		} else {
			// Opened without extras, unlike the login route used for activity items.
			Intent intent = new Intent(CustomerDetailActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 商家活动列表
	 */
	private void getMedia() {
		// Loads the merchant's activities; userId is added only when logged in.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("customerId", id);
		if (PreferenceHelper.getLogin(this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		String url = Constants.formatUrl(Constants.ADDR_media_list, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray list = response.getJSONObject("data")
										.getJSONArray("list");
								// Cleared before parsing so a second response replaces the full
								// list instead of growing it.
								totleMediaList.clear();
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									Media m = new Media();
									// Each field falls back to 0, "" or false when missing or
									// null, so incomplete items still parse.
									m.setId(item.isNull("id") ? 0 : item
											.getInt("id"));
									m.setTitle(item.isNull("title") ? "" : item
											.getString("title"));
									m.setCustomerId(item.isNull("customerId") ? 0
											: item.getInt("customerId"));
									m.setCustomerName(item
											.isNull("customerName") ? "" : item
											.getString("customerName"));
									m.setSalesArea(item.isNull("salesArea") ? ""
											: item.getString("salesArea"));
									m.setSalesType(item.isNull("salesType") ? 0
											: item.getInt("salesType"));
									m.setSupportSameCity(item
											.isNull("supportSameCity") ? 0 : item
											.getInt("supportSameCity"));
									m.setSupportAllRegion(item
											.isNull("supportAllRegion") ? 0
											: item.getInt("supportAllRegion"));
									m.setSharePrice(item.isNull("sharePrice") ? 0
											: item.getDouble("sharePrice"));
									m.setShareCount(item.isNull("shareCount") ? 0
											: item.getInt("shareCount"));
									m.setLikeCount(item.isNull("likeCount") ? 0
											: item.getInt("likeCount"));
									m.setVisitCount(item.isNull("visitCount") ? 0
											: item.getInt("visitCount"));
									m.setProvince(item.isNull("province") ? ""
											: item.getString("province"));
									m.setCity(item.isNull("city") ? "" : item
											.getString("city"));
									m.setDistrict(item.isNull("district") ? ""
											: item.getString("district"));
									m.setProvinceName(item
											.isNull("provinceName") ? "" : item
											.getString("provinceName"));
									m.setCityName(item.isNull("cityName") ? ""
											: item.getString("cityName"));
									m.setDistrictName(item
											.isNull("districtName") ? "" : item
											.getString("districtName"));
									m.setLatitude(item.isNull("latitude") ? 0
											: item.getDouble("latitude"));
									m.setLongitude(item.isNull("longitude") ? 0
											: item.getDouble("longitude"));
									m.setDistance(item.isNull("distance") ? 0
											: item.getDouble("distance"));
									m.setCouldShare(item.isNull("couldShare") ? ""
											: item.getString("couldShare"));
									m.setShowImage(item.isNull("showImage") ? ""
											: item.getString("showImage"));
									m.setShowState(item.isNull("showState") ? ""
											: item.getString("showState"));
									m.setHasRead(item.isNull("hasRead") ? false
											: item.getBoolean("hasRead"));
									m.setBizType(item.isNull("bizType") ? ""
											: item.getString("bizType"));
									m.setNeedLogin(item.isNull("needLogin") ? false
											: item.getBoolean("needLogin"));
									totleMediaList.add(m);
								}

								// Three cases: no items shows the placeholder; one to three are
								// all visible; four or more show the first three plus the arrow,
								// e.g. 6 items give 3 rows.
								mediaList.clear();
								if (totleMediaList.size() == 0) {
									noMediaTxt.setVisibility(View.VISIBLE);
									mediaDownImg.setVisibility(View.GONE);
								} else if (totleMediaList.size() < 4) {
									mediaList.addAll(totleMediaList);
									noMediaTxt.setVisibility(View.GONE);
									mediaDownImg.setVisibility(View.GONE);
								} else {
									mediaList.add(totleMediaList.get(0));
									mediaList.add(totleMediaList.get(1));
									mediaList.add(totleMediaList.get(2));
									noMediaTxt.setVisibility(View.GONE);
									mediaDownImg.setVisibility(View.VISIBLE);
								}
								mediaAdapter.notifyDataSetChanged();
								// Recomputed height lets the nested ListView show every visible
								// row inside the ScrollView.
								Utility.setListViewHeightBasedOnChildren(mediaListView);
							} else {
								String message = response.getString("message");
								Toast.makeText(CustomerDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
							// Also posted on success false, so the page scrolls back after any
							// parsed response.
							sc.post(new Runnable() {
								@Override
								public void run() {
									sc.scrollTo(10, 10);
								}
							});
						} catch (JSONException e) {
							Toast.makeText(CustomerDetailActivity.this,
									"请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CustomerDetailActivity.this,
								"请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * 兑换商品列表
	 */
	private void getGoods() {
		// Loads the merchant's exchange goods with the same structure and three-row rule as
		// getMedia.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("customerId", id);
		if (PreferenceHelper.getLogin(this)) {
			params.put("userId", PreferenceHelper.getUserId(this));
		}
		params.put("device", "android");
		params.put("deviceId", Utility.getIMEI(this));
		String url = Constants.formatUrl(Constants.ADDR_goods_list, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								JSONArray list = response.getJSONObject("data")
										.getJSONArray("list");
								totleGoodsList.clear();
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									GoodsInfo m = new GoodsInfo();
									m.setId(item.isNull("id") ? 0 : item
											.getInt("id"));
									m.setGoodsTitle(item.isNull("goodsTitle") ? ""
											: item.getString("goodsTitle"));
									m.setCustomerId(item.isNull("customerId") ? 0
											: item.getInt("customerId"));
									m.setCustomerName(item
											.isNull("customerName") ? "" : item
											.getString("customerName"));
									// Price is kept as a string and defaults to "0"; the adapter
									// shows it as text without formatting.
									m.setGoodsPrice(item.isNull("goodsPrice") ? "0"
											: item.getString("goodsPrice"));
									m.setGoodsMainImage(item
											.isNull("goodsMainImage") ? ""
											: item.getString("goodsMainImage"));
									m.setExchangeWay(item.isNull("exchangeWay") ? 0
											: item.getInt("exchangeWay"));
									m.setGoodsIndustry(item
											.isNull("goodsIndustry") ? 0 : item
											.getInt("goodsIndustry"));
									m.setLatitude(item.isNull("latitude") ? 0
											: item.getDouble("latitude"));
									m.setLongitude(item.isNull("longitude") ? 0
											: item.getDouble("longitude"));
									m.setDistance(item.isNull("distance") ? 0
											: item.getDouble("distance"));
									m.setGoodsRemainCount(item
											.isNull("goodsRemainCount") ? 0
											: item.getInt("goodsRemainCount"));
									m.setUserDayMaxCount(item
											.isNull("userDayMaxCount") ? 0 : item
											.getInt("userDayMaxCount"));
									m.setUserMaxCount(item.isNull("userMaxCount") ? 0
											: item.getInt("userMaxCount"));
									totleGoodsList.add(m);
								}

								goodsList.clear();
								// e.g. 0 goods shows the placeholder, 2 goods shows both rows, 5
								// goods shows 3 rows and the arrow.
								if (totleGoodsList.size() == 0) {
									noGoodsTxt.setVisibility(View.VISIBLE);
									goodsDownImg.setVisibility(View.GONE);
								} else if (totleGoodsList.size() < 4) {
									goodsList.addAll(totleGoodsList);
									noGoodsTxt.setVisibility(View.GONE);
									goodsDownImg.setVisibility(View.GONE);
								} else {
									goodsList.add(totleGoodsList.get(0));
									goodsList.add(totleGoodsList.get(1));
									goodsList.add(totleGoodsList.get(2));
									noGoodsTxt.setVisibility(View.GONE);
									goodsDownImg.setVisibility(View.VISIBLE);
								}
								goodsAdapter.notifyDataSetChanged();
								Utility.setListViewHeightBasedOnChildren(goodsListView);
							} else {
								String message = response.getString("message");
								Toast.makeText(CustomerDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
							sc.post(new Runnable() {
								@Override
								public void run() {
									sc.scrollTo(10, 10);
								}
							});
						} catch (JSONException e) {
							Toast.makeText(CustomerDetailActivity.this,
									"请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CustomerDetailActivity.this,
								"请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}

	/**
	 * 分享平台配置
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// QQ和Qzone
		addQQQZonePlatform();

		// 微信和微信朋友圈
		addWXPlatform();
	}

	/**
	 * Registers two WeChat handlers with the same id and secret; the second is switched to the
	 * Moments target with setToCircle(true) before being added.
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * QQ and QZone handlers share one app id and key and are each added to the social SDK.
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);

		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Builds one UMImage from the share image URL and reuses it for six platform contents: WeChat,
	 * Moments, QZone, QQ, Tencent Weibo and Sina. Each gets the same title, text and target link
	 * and is registered with mController. This is called only from the detail callback, so this
	 * content exists only after the detail request succeeds.
	 */
	private void setShareContent(String shareImg, String shareLink,
			String shareTitle, String shareContent) {
		// 分享图片, 参数2为图片的url地址
		UMImage urlImage = new UMImage(this, shareImg);
		
		
		/* 微信 */
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置title和分享文字
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		// 设置分享图片
		weixinContent.setShareMedia(urlImage);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(shareLink);
		// Each setShareMedia call registers content for its own platform, so later calls do not
		// replace the WeChat entry.
		mController.setShareMedia(weixinContent);

		/* 微信朋友圈 */
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareTitle);
		// 设置分享文字
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareMedia(urlImage);
		// 设置分享内容跳转URL
		circleMedia.setTargetUrl(shareLink);
		mController.setShareMedia(circleMedia);

		/* qq空间 */
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置title和分享文字
		qzone.setTitle(shareTitle);
		qzone.setShareContent(shareContent);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(shareLink);
		// 设置分享图片
		qzone.setShareImage(urlImage);
		// QZone and QQ take the image through setShareImage, while the WeChat contents use
		// setShareMedia.
		mController.setShareMedia(qzone);

		/* QQ */
		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享文字和title
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		// 设置点击消息的跳转URL
		qqShareContent.setTargetUrl(shareLink);
		// 设置分享图片
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);

		/* 腾讯 微博 */
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		// 设置分享文字
		tencent.setShareContent(shareContent);
		// 设置分享内容跳转URL
		tencent.setTargetUrl(shareLink);
		tencent.setShareImage(urlImage);
		mController.setShareMedia(tencent);

		/* 新浪 */
		SinaShareContent sinaContent = new SinaShareContent();
		// 设置title
		sinaContent.setTitle(shareTitle);
		// 设置分享文字
		sinaContent.setShareContent(shareContent);
		sinaContent.setShareImage(urlImage);
		// 设置分享内容跳转URL
		sinaContent.setTargetUrl(shareLink);
		// Sina content is the last one registered; performShare chooses among these entries by
		// platform.
		mController.setShareMedia(sinaContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from SSO logins come back through here; the SDK handler registered for the
		// request code is looked up and given the result.
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// No handler for the request code means the result belongs to some other launched activity
		// and is ignored here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}

	/**
	 * Bottom popup listing six share targets; each tap calls performShare for that platform and
	 * then closes the popup.
	 */
	public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

		public CustomShareBoard() {
			initView();
		}

		private void initView() {

			View rootView = LayoutInflater.from(CustomerDetailActivity.this)
					.inflate(R.layout.custom_board, null);
			rootView.findViewById(R.id.wechatLayout).setOnClickListener(this);
			rootView.findViewById(R.id.wxcircleLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qqLayout).setOnClickListener(this);
			rootView.findViewById(R.id.qzoneLayout).setOnClickListener(this);
			rootView.findViewById(R.id.txLayout).setOnClickListener(this);
			rootView.findViewById(R.id.sinaLayout).setOnClickListener(this);
			// The tip row of the shared board layout is hidden on this screen.
			rootView.findViewById(R.id.tipLayout).setVisibility(View.GONE);

			setContentView(rootView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable with a background drawable set, so the popup takes focus and can be
			// dismissed by touching outside it.
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			// This local id shadows the activity's merchant id field inside this method.
			int id = v.getId();
			switch (id) {
			case R.id.wechatLayout:
				performShare(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.wxcircleLayout:
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.sinaLayout:
				performShare(SHARE_MEDIA.SINA);
				break;
			case R.id.qqLayout:
				performShare(SHARE_MEDIA.QQ);
				break;
			case R.id.qzoneLayout:
				performShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.txLayout:
				performShare(SHARE_MEDIA.TENCENT);
				break;
			}
			// The popup closes after any tap, whether or not a share was started.
			dismiss();
		}

	}

	/**
	 * Posts the content that setShareContent registered for this platform; only status code 200
	 * shows a success toast, and other outcomes stay silent because the SDK toasts are turned off.
	 */
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (stCode == 200) {
					Toast.makeText(CustomerDetailActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Caches the comment row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public LinearLayout commentStarLayout;
		public TextView userNameTxt;
		public TextView commentdateTxt;
		public TextView commentTxt;
	}

	/**
	 * Renders commentsList; getItem and getItemId both return the position, not the comment.
	 */
	private class CommentsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private CommentsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentsList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.comment_item, null);
				holder.userNameTxt = (TextView) convertView
						.findViewById(R.id.userNameTxt);
				holder.commentStarLayout = (LinearLayout) convertView
						.findViewById(R.id.commentStarLayout);
				holder.commentdateTxt = (TextView) convertView
						.findViewById(R.id.commentdateTxt);
				holder.commentTxt = (TextView) convertView
						.findViewById(R.id.commentTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment comment = commentsList.get(position);
			// anonymous equal to 1 replaces the user name with a fixed label; any other value
			// shows userName.
			if (comment.getAnonymous() == 1) {
				holder.userNameTxt.setText("匿名");
			} else {
				holder.userNameTxt.setText(comment.getUserName());
			}

			holder.commentdateTxt.setText(comment.getCommentDate());
			holder.commentTxt.setText(comment.getComment());
			// Recycled rows still hold stars from their previous comment, so they are removed
			// before adding new ones.
			holder.commentStarLayout.removeAllViews();
			// 按评分星数添加星星图标
			for (int i = 0; i < comment.getCommentStar(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				ImageView iv = new ImageView(CustomerDetailActivity.this);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageResource(R.drawable.yhpj_05);
				holder.commentStarLayout.addView(iv);
			}
			return convertView;
		}
	}

	/**
	 * Holds the activity row's views for reuse through the row tag.
	 */
	class MediaViewHolder {
		public ImageView showImg;
		public TextView titleTxt;
		public ImageView salesTypeImg;
		public TextView visitCountTxt;
		public TextView likeCountTxt;
		public TextView shareCountTxt;
	}

	/**
	 * Renders mediaList rows with title, formatted counts, a 200×200 image and an icon for the
	 * sales type.
	 */
	private class MediaAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MediaAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mediaList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MediaViewHolder holder;
			if (convertView == null) {
				holder = new MediaViewHolder();
				convertView = mInflater.inflate(R.layout.customer_media_item,
						null);
				holder.showImg = (ImageView) convertView
						.findViewById(R.id.showImg);
				holder.titleTxt = (TextView) convertView
						.findViewById(R.id.titleTxt);
				holder.salesTypeImg = (ImageView) convertView
						.findViewById(R.id.salesTypeImg);
				holder.visitCountTxt = (TextView) convertView
						.findViewById(R.id.visitCountTxt);
				holder.shareCountTxt = (TextView) convertView
						.findViewById(R.id.shareCountTxt);
				holder.likeCountTxt = (TextView) convertView
						.findViewById(R.id.likeCountTxt);
				convertView.setTag(holder);
			} else {
				holder = (MediaViewHolder) convertView.getTag();
			}

			holder.titleTxt.setText(mediaList.get(position).getTitle());
			// Visit, share and like counts go through Utility.formatNum before display.
			holder.visitCountTxt.setText(Utility.formatNum(mediaList.get(
					position).getVisitCount()) + "");
			holder.shareCountTxt.setText(Utility.formatNum(mediaList.get(
					position).getShareCount()) + "");
			holder.likeCountTxt.setText(Utility.formatNum(mediaList
					.get(position).getLikeCount()) + "");
			MyVolley.getImage(mediaList.get(position).getShowImage(),
					holder.showImg, R.drawable.ad_default2,
					R.drawable.ad_default2, 200, 200);
			// salesType 1 to 14 map one-to-one to drawables sale_type1 to sale_type14; other
			// values do not set an image.
			switch (mediaList.get(position).getSalesType()) {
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
			}
			return convertView;
		}
	}

	/**
	 * Holds the goods row's views; salesTypeImg here shows the exchange-way icon.
	 */
	class GoodsViewHolder {
		public ImageView showImg;
		public TextView titleTxt;
		public ImageView salesTypeImg;
		public TextView distanceTxt;
		public TextView goodsPriceTxt;
	}

	/**
	 * Renders goodsList rows with title, price text, distance and an icon chosen by exchange way.
	 */
	private class GoodsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private GoodsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return goodsList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder holder;
			if (convertView == null) {
				holder = new GoodsViewHolder();
				convertView = mInflater.inflate(
						R.layout.customer_goods_item, null);
				holder.showImg = (ImageView) convertView
						.findViewById(R.id.showImg);
				holder.titleTxt = (TextView) convertView
						.findViewById(R.id.titleTxt);
				holder.salesTypeImg = (ImageView) convertView
						.findViewById(R.id.salesTypeImg);
				holder.distanceTxt = (TextView) convertView
						.findViewById(R.id.distanceTxt);
				holder.goodsPriceTxt = (TextView) convertView
						.findViewById(R.id.goodsPriceTxt);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			holder.titleTxt.setText(goodsList.get(position).getGoodsTitle());
			holder.goodsPriceTxt.setText(goodsList.get(position).getGoodsPrice());
			// Distance is appended with "km", e.g. 1.5 shows "1.5km".
			holder.distanceTxt.setText(goodsList.get(position).getDistance()
					+ "km");
			holder.titleTxt.setText(goodsList.get(position).getGoodsTitle());

			// Exchange ways 1 to 3 set icons exchange_way1 to exchange_way3 and hide the distance
			// text.
			switch (goodsList.get(position).getExchangeWay()) {
			case 1:
				holder.salesTypeImg
						.setImageResource(R.drawable.exchange_way1);
				holder.distanceTxt.setVisibility(View.GONE);
				break;
			case 2:
				holder.salesTypeImg
						.setImageResource(R.drawable.exchange_way2);
				holder.distanceTxt.setVisibility(View.GONE);
				break;
			case 3:
				holder.salesTypeImg
						.setImageResource(R.drawable.exchange_way3);
				holder.distanceTxt.setVisibility(View.GONE);
				break;
			}

			// Images load at 200×200 with ad_default2 as both placeholder and error image.
			MyVolley.getImage(goodsList.get(position).getGoodsMainImage(),
					holder.showImg, R.drawable.ad_default2,
					R.drawable.ad_default2, 200, 200);
			return convertView;
		}
	}

	/**
	 * Renders serviceList in the grid; rows are reused but child views are looked up again on
	 * every bind.
	 */
	private class ServiceAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private ServiceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return serviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return serviceList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_item, null);
			}

			ImageView img = (ImageView) convertView
					.findViewById(R.id.serviceImg);
			TextView name = (TextView) convertView
					.findViewById(R.id.serviceNameTxt);
			name.setText(serviceList.get(position).getName());

			// The URL is compared case-insensitively with five built-in file names that map to
			// local drawables, e.g. "WIFI.PNG" uses R.drawable.wifi; any other value is loaded
			// through MyVolley.getImage.
			String url = serviceList.get(position).getUrl();

			// 内置服务图标用本地资源, 其他从网络加载
			if ("depot.png".equalsIgnoreCase(url)) {
				img.setImageResource(R.drawable.depot);
			} else if ("wifi.png".equalsIgnoreCase(url)) {
				img.setImageResource(R.drawable.wifi);
			} else if ("hotWater.png".equalsIgnoreCase(url)) {
				img.setImageResource(R.drawable.hotwater);
			} else if ("furnace.png".equalsIgnoreCase(url)) {
				img.setImageResource(R.drawable.furnace);
			} else if ("airCondition.png".equalsIgnoreCase(url)) {
				img.setImageResource(R.drawable.aircondition);
			} else {
				MyVolley.getImage(url, img);
			}

			return convertView;
		}
	}
}
