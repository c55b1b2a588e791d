/*
 * Shows one exchange order's detail and, for pick-up orders that are still pending, lets the user
 * confirm the exchange with a code. The order id comes from the "orderId" extra. getOrderDetail
 * runs when the screen opens and again on every resume; its handler fills the text views and shows
 * sections according to the exchange way and status. The handler also sets orderDetail, which both
 * customer taps and exchangeConfirm read. The confirm button opens a non-cancelable dialog, and a
 * successful confirm request closes the screen. Both requests turn server code "50013" into a
 * logged-off state in PreferenceHelper.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.entity.GoodsOrderDetail;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import im.yixin.sdk.util.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换订单详情
 */
public class ExchangeGoodsOrderDetailActivity extends UMActivity implements
        View.OnClickListener {

    private ImageView backImg;
    /**
     * Null until a detail response parses. Each reload replaces it, and the customer taps and
     * exchangeConfirm (for goodsId) read it.
     */
    private GoodsOrderDetail orderDetail;
    /**
     * Holds 0 when the "orderId" extra is absent, and is sent as "id" in both requests.
     */
    private Integer orderId;
    private TextView orderSnTxt;
    private TextView goodsTitleTxt;
    private TextView exchangeCountTxt;
    private TextView goodsPriceTxt;
    private TextView exchangeWayNameTxt;
    private TextView deductAmountTxt;
    private TextView exchangeTimeTxt;
    private TextView statusNameTxt;
    private TextView receiverAdressTxt;
    private TextView receiverTxt;
    private TextView receiverTelTxt;
    private TextView logisticsCompanyTxt;
    private TextView expressNoTxt;
    private LinearLayout linearTip;// 提示信息：
    private LinearLayout receiverMoreID;// 收货人详情
    private LinearLayout receiverLin;// 收货人
    private LinearLayout receiverTelLin;// 收货人号码
    private LinearLayout receiverAdressLin;// 收货地址
    private LinearLayout logisticsCompanyLin;// 物流公司
    private LinearLayout expressNoLin;// 快递单号
    private LinearLayout exchangeConfirmLin;// 确认兑换
    private Button exchangeConfirmBtn;// 确认兑换
    private TextView customerNameTxt;
    private ImageView customerDetailView;
    private TextView linearTxt;// 提示文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_exchange_goods_order_detail);
        // initView has to run before getOrderDetail because the response handler writes to the
        // view fields that initView assigns.
        orderId = getIntent().getIntExtra("orderId", 0);

        initView();
        getOrderDetail();// 获取订单详情
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // onResume also runs straight after onCreate, so the first display sends two detail
        // requests, each with its own progress dialog. Later resumes, such as coming back from
        // CustomerDetailActivity, reload the order, so a changed status shows up.
        getOrderDetail();// 获取订单详情
        super.onResume();
    }

    /**
     * Every optional section starts hidden. The response handler only ever makes sections visible,
     * except the tip and the confirm button, which only status 1 shows. A reload therefore never
     * hides another section that an earlier response showed.
     */
    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(this);

        linearTip = (LinearLayout) findViewById(R.id.linearTip);
        receiverMoreID = (LinearLayout) findViewById(R.id.receiverMoreID);
        receiverLin = (LinearLayout) findViewById(R.id.receiverLin);
        receiverTelLin = (LinearLayout) findViewById(R.id.receiverTelLin);
        receiverAdressLin = (LinearLayout) findViewById(R.id.receiverAdressLin);
        logisticsCompanyLin = (LinearLayout) findViewById(R.id.logisticsCompanyLin);
        expressNoLin = (LinearLayout) findViewById(R.id.expressNoLin);
        exchangeConfirmLin = (LinearLayout) findViewById(R.id.exchangeConfirmLin);
        exchangeConfirmBtn = (Button) findViewById(R.id.exchangeConfirmBtn);
        linearTxt = (TextView) findViewById(R.id.linearTxt);
        customerDetailView = (ImageView) findViewById(R.id.customerDetailView);
        orderSnTxt = (TextView) findViewById(R.id.orderSnTxt);
        goodsTitleTxt = (TextView) findViewById(R.id.goodsTitleTxt);
        exchangeCountTxt = (TextView) findViewById(R.id.exchangeCountTxt);

        goodsPriceTxt = (TextView) findViewById(R.id.goodsPriceTxt);
        exchangeWayNameTxt = (TextView) findViewById(R.id.exchangeWayNameTxt);
        deductAmountTxt = (TextView) findViewById(R.id.deductAmountTxt);
        exchangeTimeTxt = (TextView) findViewById(R.id.exchangeTimeTxt);
        statusNameTxt = (TextView) findViewById(R.id.statusNameTxt);
        receiverAdressTxt = (TextView) findViewById(R.id.receiverAdressTxt);
        receiverTxt = (TextView) findViewById(R.id.receiverTxt);
        receiverTelTxt = (TextView) findViewById(R.id.receiverTelTxt);
        logisticsCompanyTxt = (TextView) findViewById(R.id.logisticsCompanyTxt);
        expressNoTxt = (TextView) findViewById(R.id.expressNoTxt);
        customerNameTxt = (TextView) findViewById(R.id.customerNameTxt);

        customerDetailView.setOnClickListener(this);
        customerNameTxt.setOnClickListener(this);
        exchangeConfirmBtn.setOnClickListener(this);
        linearTip.setVisibility(View.GONE);
        receiverMoreID.setVisibility(View.GONE);
        receiverLin.setVisibility(View.GONE);
        receiverTelLin.setVisibility(View.GONE);
        receiverAdressLin.setVisibility(View.GONE);
        logisticsCompanyLin.setVisibility(View.GONE);
        expressNoLin.setVisibility(View.GONE);
        exchangeConfirmLin.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The customer name and its icon both open CustomerDetailActivity with the customer id
        // under "id". Both read orderDetail, which is only set once a detail response has been
        // parsed; until then a tap does nothing.
        switch (v.getId()) {
            case R.id.backImg: {
                finish();
                break;
            }
            case R.id.customerNameTxt: {
                if (orderDetail == null) { return; }
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("id", orderDetail.getCustomerId());
                startActivity(intent);
                break;
            }
            case R.id.customerDetailView: {
                if (orderDetail == null) { return; }
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("id", orderDetail.getCustomerId());
                startActivity(intent);
                break;
            }
            case R.id.exchangeConfirmBtn: {
                // The button is only reachable when its row is visible, which takes a parsed
                // response with status 1 and exchange way 2. By then orderDetail is set for
                // exchangeConfirm.
                showDialog_Layout(this);
                break;
            }
            default:
                break;
        }
    }

    // 从指定url加载图片
    private Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 获取订单详情
    private void getOrderDetail() {
        // The last argument makes the spinner cancelable, so the back key closes it without
        // cancelling the request. That is why every handler below checks isShowing before
        // dismissing.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", //
                "请稍后...", true, true);
        // A TreeMap gives formatUrl the keys in sorted order (device, deviceId, id, userId),
        // whatever order they are put in.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(this));
        params.put("device", "android");
        params.put("id", orderId);
        params.put("deviceId", Utility.getIMEI(this));
        String url = Constants.formatUrl(Constants.ADDR_exchangeInfo, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws JSONException when "success" is missing or not a boolean.
                    // The catch below then shows the server-error toast.
                    boolean success = response.getBoolean("success");
                    if (success) {

                        JSONObject item = response.getJSONObject("data");
                        // orderDetail is replaced before any field is read, and each get call
                        // throws on a missing key. A failed parse therefore leaves a partly filled
                        // orderDetail in place, while the text views keep their earlier content.
                        orderDetail = new GoodsOrderDetail();
                        orderDetail.setOrderId(orderId);
                        // getInt also accepts a numeric string such as "3", so deductAmount and
                        // exchangeCount parse whether the server sends them as numbers or as digit
                        // strings.
                        orderDetail.setDeductAmount(item.getString("deductAmount") == null ? 0 : item.getInt("deductAmount"));
                        orderDetail.setOrderSN(item.getString("orderSn"));
                        orderDetail.setCustomerId(item.getInt("customerId"));
                        orderDetail.setCustomerName(item.getString("customerName"));
                        orderDetail.setGoodsId(item.getInt("goodsId"));
                        orderDetail.setGoodsTitle(item.getString("goodsTitle"));
                        orderDetail.setExchangeCount(item.getString("exchangeCount") == null ? 0 :item.getInt("exchangeCount"));
                        orderDetail.setGoodsPrice(item.getDouble("goodsPrice"));
                        orderDetail.setExchangeWay(item.getInt("exchangeWay"));
                        orderDetail.setExchangeWayName(item.getString("exchangeWayName"));
                        orderDetail.setUrlQrcode(item.getString("urlQrcode"));
                        orderDetail.setExchangeTime(item.getString("exchangeTime"));
                        orderDetail.setStatus(item.getInt("status"));
                        orderDetail.setStatusName(item.getString("statusName"));
                        orderDetail.setReceiverAdress(item.getString("receiverAdress"));
                        orderDetail.setReceiver(item.getString("receiver"));
                        orderDetail.setReceiverTel(item.getString("receiverTel"));
                        orderDetail.setLogisticsCompany(item.getString("logisticsCompany"));
                        orderDetail.setExpressNo(item.getString("expressNo"));

                        // The "" prefix turns every value into a string. A plain int passed to
                        // setText would be treated as a string resource id, and a null object
                        // prints as "null".
                        orderSnTxt.setText("" + orderDetail.getOrderSN());
                        goodsTitleTxt.setText("" + orderDetail.getGoodsTitle());
                        exchangeCountTxt.setText("" + orderDetail.getExchangeCount());

                        // goodsPrice is a double, so 100 shows as "100.0积分". deductAmount is an
                        // int, so 50 shows as "50积分".
                        goodsPriceTxt.setText(orderDetail.getGoodsPrice() + "积分");
                        exchangeWayNameTxt.setText("" + orderDetail.getExchangeWayName());
                        deductAmountTxt.setText(orderDetail.getDeductAmount() + "积分");
                        exchangeTimeTxt.setText("" + orderDetail.getExchangeTime());
                        statusNameTxt.setText("" + orderDetail.getStatusName());
                        receiverAdressTxt.setText("" + orderDetail.getReceiverAdress());
                        receiverTxt.setText("" + orderDetail.getReceiver());
                        receiverTelTxt.setText("" + orderDetail.getReceiverTel());
                        logisticsCompanyTxt.setText("" + orderDetail.getLogisticsCompany());
                        expressNoTxt.setText("" + orderDetail.getExpressNo());
                        customerNameTxt.setText("" + orderDetail.getCustomerName());


                        // For way 2 the receiver rows are left as they were, which is hidden from
                        // initView unless an earlier response showed them.
                        if (orderDetail.getExchangeWay() == 1) {// 1邮寄 2直提

                            receiverMoreID.setVisibility(View.VISIBLE);
                            receiverLin.setVisibility(View.VISIBLE);
                            receiverTelLin.setVisibility(View.VISIBLE);
                            receiverAdressLin.setVisibility(View.VISIBLE);
                        }

                        // Status 1 shows the tip, plus the confirm button for pick-up orders; any
                        // other status hides both. Status 2 shows the logistics rows.
                        linearTip.setVisibility(View.GONE);
                        exchangeConfirmLin.setVisibility(View.GONE);
                        // Example: status 1 with way 2 shows the tip with the pick-up text and the
                        // confirm row. Status 1 with way 1 shows the tip with whatever text
                        // linearTxt already holds. Status 2 adds the logistics rows.
                        switch (orderDetail.getStatus()) {

                            case 1:
                                linearTip.setVisibility(View.VISIBLE);
                                if (orderDetail.getExchangeWay() == 2) {
                                    linearTxt.setText("请尽快到商家兑换地点,进行现场兑换！");
                                    exchangeConfirmLin.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                logisticsCompanyLin.setVisibility(View.VISIBLE);
                                expressNoLin.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                linearTip.setVisibility(View.GONE);
                                break;

                            default:
                                break;
                        }



                        // The spinner is dismissed only after every view has been updated, so the
                        // user never sees half-filled fields without it.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                    } else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        String errCode;
                        // isNull is true both for a missing "code" and for a JSON null. Either
                        // case gives an empty errCode, which triggers no logout.
                        errCode = response.isNull("code") ? "" : response.getString("code");
                        // This only flips the two login flags; it does not navigate. The server's
                        // message is still shown as a toast below.
                        if ("50013".equals(errCode)) {
                            PreferenceHelper.setLoginOff(ExchangeGoodsOrderDetailActivity.this, true);
                            PreferenceHelper.setLogin(ExchangeGoodsOrderDetailActivity.this, false);
                        }
                        // A missing "message" throws here, and the catch shows the server-error
                        // toast instead. The spinner is already closed, and the isShowing check
                        // skips a second dismiss.
                        String message = response.getString("message");
                        Toast.makeText(ExchangeGoodsOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when any JSON key read in either branch is missing or of the wrong
                    // type.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(ExchangeGoodsOrderDetailActivity.this, "请求失败，服务器错误",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Volley calls this for transport failures and non-success HTTP responses, and the
                // body is not parsed.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ExchangeGoodsOrderDetailActivity.this, "请求失败，网络请求错误",
                        Toast.LENGTH_SHORT).show();
            }
        });

        MyVolley.addRequest(jsonObjectRequest);
    }

    // 现场兑换确认对话框
    private void showDialog_Layout(Context context) {
        // The inflater uses this activity and the builder uses the context argument. The only
        // caller passes this, so both refer to the same activity.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(
                R.layout.dialoglayout_exchange_order_confirm, null);
        // The confirmation code is typed into allAmountEdt inside the inflated layout.
        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.allAmountEdt);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancelable off, the back key and taps outside leave the dialog open, so only the
        // two buttons close it.
        builder.setCancelable(false);
        builder.setTitle("现场兑换订单确认");
        builder.setView(textEntryView);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The text is read when the button is tapped, not when the dialog is built.
                    String exchangePassword = edtInput.getText().toString();
                    // Blank input shows a prompt and returns, so the activity stays open. The
                    // AlertDialog still closes, because a positive button dismisses it.
                    if (StringUtil.isBlank(exchangePassword)) {
                        Toast.makeText(ExchangeGoodsOrderDetailActivity.this,
                                "请输入兑换确认码", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // A non-blank code is passed unchanged to exchangeConfirm.
                        exchangeConfirm(exchangePassword);
                    }
                } catch (Exception e) {
                    // Any exception thrown while exchangeConfirm builds and queues its request
                    // lands here and shows the same prompt as a blank code.
                    Toast.makeText(ExchangeGoodsOrderDetailActivity.this,
                            "请输入兑换确认码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means the cancel button just closes the dialog and sends nothing.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    //现场兑换确认
    private void exchangeConfirm(String exchangePassword) {
        // This is the same cancelable spinner as the detail request, and each handler below closes
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", //
                "请稍后...", true, true);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(this));
        params.put("device", "android");
        params.put("id", orderId);
        // Needs orderDetail to be non-null. onClick only reaches this through a button that a
        // parsed status 1, way 2 response makes visible.
        params.put("goodsId", orderDetail.getGoodsId());
        // The code entered in the dialog becomes one of the parameters that formatUrl puts into
        // the GET URL.
        params.put("exchangePassword", exchangePassword);
        params.put("deviceId", Utility.getIMEI(this));
        String url = Constants.formatUrl(Constants.ADDR_goods_exchange_confirm, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    boolean success = response.getBoolean("success");
                    // On success this shows a toast, dismisses the progress dialog and closes the
                    // screen. A refused code keeps it open, so the code can be entered again.
                    if (success) {
                        Toast.makeText(ExchangeGoodsOrderDetailActivity.this,
                                "恭喜您！现场兑换订单确认成功！", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        finish();

                    }else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        String errCode;
                        // This handles code "50013" the same way as the detail request: the login
                        // flags are flipped and the server message is shown.
                        errCode = response.isNull("code") ? "" : response.getString("code");
                        if ("50013".equals(errCode)) {
                            PreferenceHelper.setLoginOff(ExchangeGoodsOrderDetailActivity.this, true);
                            PreferenceHelper.setLogin(ExchangeGoodsOrderDetailActivity.this, false);
                        }
                        String message = response.getString("message");
                        Toast.makeText(ExchangeGoodsOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when "success" or "message" is missing or malformed. The screen
                    // stays open, so the user can try again.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(ExchangeGoodsOrderDetailActivity.this, "请求失败，服务器错误",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network failure the screen stays open, and the confirm button is still
                // visible for another attempt.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ExchangeGoodsOrderDetailActivity.this, "请求失败，网络请求错误",
                        Toast.LENGTH_SHORT).show();
            }
        });

        MyVolley.addRequest(jsonObjectRequest);
    }
}
