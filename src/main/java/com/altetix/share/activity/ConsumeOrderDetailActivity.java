/*
 * Shows one consumption order, fetched by the id passed in the starting intent, and lets the user
 * cancel it or open the customer's profile or a comment screen. getOrderDetail requests the
 * detail, stores it in orderDetail and fills the amount and customer views. The order status then
 * decides which of the QR code, tip, cancel button and comment button are visible. cancelOrder
 * sends a cancel request for the same id and, on success, hides all of those action views. The
 * customer and comment click handlers read orderDetail, so they depend on an earlier successful
 * detail load.
 */
package com.altetix.share.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.entity.ConsumeOrderDetail;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费订单详情：二维码、客户信息、金额等，并可取消订单或评论
 */
public class ConsumeOrderDetailActivity extends UMActivity implements View.OnClickListener {
    private ImageView backImg;
    private LinearLayout linearTip;
    private ImageView qrCodeImg;
    private TextView qrCodeText;
    private ImageView customerDetailView;
    private TextView customerNameTxt;
    private TextView allAmountTxt;
    private TextView rrcAmountTxt;
    private TextView gainAmountTxt;
    private TextView realPayAmountTxt;
    private Button cancelOrderBtn;
    private Button commentsBtn;

    /**
     * Null until the first successful detail reply, then replaced by each later one.
     */
    private ConsumeOrderDetail orderDetail;
    /**
     * Taken from the "orderId" intent extra, with 0 when the extra is missing; both the detail and
     * the cancel request use it.
     */
    private Integer orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consume_order_detail);
        orderId = getIntent().getIntExtra("orderId", 0);
        initView();
        // onResume also loads the detail, so at launch the detail is requested once here and again
        // on the resume that follows.
        getOrderDetail();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so each return to this screen brings a fresh detail request with
        // its own progress dialog.
        getOrderDetail();
        super.onResume();
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        linearTip = (LinearLayout) findViewById(R.id.linearTip);
        qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
        customerDetailView = (ImageView) findViewById(R.id.customerDetailView);
        qrCodeText=(TextView) findViewById(R.id.qrCodeText);
        allAmountTxt = (TextView) findViewById(R.id.allAmountTxt);
        rrcAmountTxt = (TextView) findViewById(R.id.rrcAmountTxt);
        gainAmountTxt = (TextView) findViewById(R.id.gainAmountTxt);
        realPayAmountTxt = (TextView) findViewById(R.id.realPayAmountTxt);
        customerNameTxt = (TextView) findViewById(R.id.customerNameTxt);
        cancelOrderBtn = (Button) findViewById(R.id.cancelOrderBtn);
        commentsBtn = (Button) findViewById(R.id.commentsBtn);
        customerDetailView.setOnClickListener(this);
        customerNameTxt.setOnClickListener(this);
        cancelOrderBtn.setOnClickListener(this);
        commentsBtn.setOnClickListener(this);
        // Every status-dependent view starts hidden; only the status switch in the detail reply
        // reveals any of them.
        linearTip.setVisibility(View.GONE);
        qrCodeImg.setVisibility(View.GONE);
        qrCodeText.setVisibility(View.GONE);
        cancelOrderBtn.setVisibility(View.GONE);
        commentsBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.customerNameTxt:
                // orderDetail is only set after a successful load; until then a tap does nothing.
                // Both customer views open the same screen with the customer id.
                if (orderDetail == null) { return; }
                Intent intentNameTxt = new Intent(this, CustomerDetailActivity.class);
                intentNameTxt.putExtra("id", orderDetail.getCustomerId());
                startActivity(intentNameTxt);
                break;
            case R.id.customerDetailView:
                if (orderDetail == null) { return; }
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("id", orderDetail.getCustomerId());
                startActivity(intent);
                break;
            case R.id.cancelOrderBtn:
                // Cancels by the intent's orderId, not by orderDetail, so no loaded detail is
                // needed; the button itself is shown only for status 1.
                cancelOrder();
                break;
            case R.id.commentsBtn:
                // The comment button is made visible only in the status 2 branch of the detail
                // reply, after orderDetail has been filled.
                Intent intentComments = new Intent(this, CustomerCommentActivity.class);
                intentComments.putExtra("customerId", orderDetail.getCustomerId());
                intentComments.putExtra("consumeOrderId", orderDetail.getOrderId());
                startActivity(intentComments);
                break;
            default:
                break;
        }
    }

    private Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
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

    /**
     * Fetches the detail for orderId, copies it into the views and applies the status rules to the
     * action views. Every path, success, refusal, parse error and network error, closes the
     * progress dialog if it is still showing.
     */
    private void getOrderDetail() {
        // The last argument makes the dialog cancelable, so the user can close it with back; the
        // request still runs, and its reply still updates the screen.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "请稍后...", true, true);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(this));
        params.put("device", "android");
        params.put("orderId", orderId);
        params.put("deviceId", Utility.getIMEI(this));
        String url = Constants.formatUrl(Constants.ADDR_consumeDetail, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                JSONObject data = response.getJSONObject("data");//数据对象
                                orderDetail = new ConsumeOrderDetail();
                                // The id comes from the request, not from the reply.
                                orderDetail.setOrderId(orderId);
                                orderDetail.setOrderAmount(data.getDouble("orderAmount"));
                                // deductAmount and gainAmount are read with getInt, which org.json
                                // truncates from a fractional value (12.8 becomes 12); the other
                                // two amounts stay doubles.
                                orderDetail.setDeductAmount(data.getInt("deductAmount"));
                                orderDetail.setGainAmount(data.getInt("gainAmount"));
                                orderDetail.setRealPayAmount(data.getDouble("realPayAmount"));
                                orderDetail.setOrderSN(data.getString("orderSN"));
                                orderDetail.setQrCodeUrl(data.getString("qrCodeUrl"));

                                orderDetail.setCustomerId(data.getInt("customerId"));
                                orderDetail.setCustomerName(data.getString("customerName"));
                                orderDetail.setStatus(data.getInt("status"));//订单状态
                                orderDetail.setUserMobile(data.getString("userMobile"));
                                orderDetail.setOrderTime(data.getString("orderTime"));
                                orderDetail.setStatusName(data.getString("statusName"));
                                qrCodeText.setText(""+orderDetail.getOrderSN());
                                // Only the total and the real payment carry the yuan suffix; the
                                // deduct and gain figures are shown as bare integers.
                                allAmountTxt.setText(orderDetail.getOrderAmount()+"(元)");
                                rrcAmountTxt.setText(""+orderDetail.getDeductAmount());
                                gainAmountTxt.setText(""+orderDetail.getGainAmount());
                                realPayAmountTxt.setText(orderDetail.getRealPayAmount()+"(元)");
                                customerNameTxt.setText(""+orderDetail.getCustomerName());


                                // Status 1 shows the QR code, tip and cancel button; 2 shows only
                                // the comment button; 4 hides everything. Any other status leaves
                                // the views as they already are.
                                switch (orderDetail.getStatus()) {
                                    case 1:
                                        // 显示二维码图片、提示和取消按钮
                                        try {
                                            qrCodeImg.setVisibility(View.VISIBLE);
                                            // 主线程网络访问只记录日志
                                            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                                                    .detectDiskReads().detectDiskWrites().detectNetwork()
                                                    .penaltyLog().build());
                                            // The thread policy covers the main thread and the VM
                                            // policy the whole process, and both stay set after
                                            // this screen closes; the VM policy logs a leaked
                                            // SQLite object and then ends the process.
                                            StrictMode
                                                    .setVmPolicy(new StrictMode.VmPolicy.Builder()
                                                            .detectLeakedSqlLiteObjects().penaltyLog()
                                                            .penaltyDeath().build());
                                            // Loaded off the main thread by Volley's image loader,
                                            // so the screen does not wait for the download. A
                                            // failed download leaves the image as it was.
                                            MyVolley.getImage(orderDetail.getQrCodeUrl(), qrCodeImg);
                                        } catch (Exception e) {
                                            // An exception from the policy set-up or the image
                                            // request is only printed; the tip, order number and
                                            // cancel button below are shown either way.
                                            e.printStackTrace();
                                        }
                                        // These are shown without waiting for the QR image.
                                        linearTip.setVisibility(View.VISIBLE);
                                        qrCodeText.setVisibility(View.VISIBLE);
                                        cancelOrderBtn.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        // 显示评论按钮，隐藏待使用时的二维码、提示和取消按钮
                                        linearTip.setVisibility(View.GONE);
                                        qrCodeImg.setVisibility(View.GONE);
                                        qrCodeText.setVisibility(View.GONE);
                                        cancelOrderBtn.setVisibility(View.GONE);
                                        commentsBtn.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        linearTip.setVisibility(View.GONE);
                                        qrCodeImg.setVisibility(View.GONE);
                                        qrCodeText.setVisibility(View.GONE);
                                        cancelOrderBtn.setVisibility(View.GONE);
                                        commentsBtn.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }
                                // Dismissed only after all views are filled, so the dialog covers
                                // the whole update.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // As in the list screen, an absent or null code becomes the empty
                                // string.
                                String code = response.isNull("code") ? "" : response.getString("code");
                                // Code "50013" flips the stored login flags to logged out; the
                                // activity stays open and shows the server message.
                                if ("50013".equals(code)) {
                                    PreferenceHelper.setLoginOff(ConsumeOrderDetailActivity.this, true);
                                    PreferenceHelper.setLogin(ConsumeOrderDetailActivity.this, false);
                                }
                                String message = response.getString("message");
                                Toast.makeText(ConsumeOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply, such as a missing key or a non-numeric amount,
                            // lands here; views already set before the failing key keep their new
                            // values.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();

                            }
                            Toast.makeText(ConsumeOrderDetailActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Checked because the user may already have cancelled the cancelable
                        // dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();

                        }
                        Toast.makeText(ConsumeOrderDetailActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyVolley.addRequest(jsonObjectRequest);
    }

    /**
     * 取消消费订单
     */
    private void cancelOrder() {
        // Uses the same cancelable dialog as the detail load; closing it does not stop the cancel
        // request.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "请稍后...", true, true);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("userId", PreferenceHelper.getUserId(this));
        params.put("device", "android");
        params.put("orderId", orderId);
        params.put("deviceId", Utility.getIMEI(this));
        String url = Constants.formatUrl(Constants.ADDR_consumeCancel, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed before the reply is parsed, so a malformed reply also
                            // closes the dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            boolean success = response.getBoolean("success");
                            if (success) {
                                // On success every action view is hidden, the comment button
                                // included; orderDetail and its status are not updated here, so
                                // the next resume refetches the detail and the status switch
                                // decides again.
                                linearTip.setVisibility(View.GONE);
                                qrCodeImg.setVisibility(View.GONE);
                                qrCodeText.setVisibility(View.GONE);
                                cancelOrderBtn.setVisibility(View.GONE);
                                commentsBtn.setVisibility(View.GONE);
                            } else {
                                // A refused cancel leaves the views as they are; the login flags
                                // are cleared on "50013", and the server message is shown.
                                String code = response.isNull("code") ? "" : response.getString("code");
                                if ("50013".equals(code)) {
                                    PreferenceHelper.setLoginOff(ConsumeOrderDetailActivity.this, true);
                                    PreferenceHelper.setLogin(ConsumeOrderDetailActivity.this, false);
                                }
                                String message = response.getString("message");
                                Toast.makeText(ConsumeOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ConsumeOrderDetailActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the order's views stay unchanged, and only the
                        // dialog and a toast respond.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ConsumeOrderDetailActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyVolley.addRequest(jsonObjectRequest);
    }
}
