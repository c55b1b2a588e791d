/*
 * Books a visit for the item given by the "mediaId" extra. The user enters a contact name, a
 * mobile number, an arrival time, a party size and an optional remark, and commit sends them to
 * the order-apply endpoint. The arrival time comes from a single date-and-time dialog that writes
 * a formatted string into dateEdt; the dialog is built once in onCreate and opens when that field
 * gets focus or is tapped. commit checks the required fields in a fixed order, shows a cancellable
 * progress dialog while the GET request runs, and closes the screen on success. Without a stored
 * login, the user is sent to LoginActivity and this screen closes.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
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

import java.util.Calendar;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Order1Activity extends UMActivity implements View.OnClickListener {

    private ImageView backImg;
    /**
     * Defaults to 0 when the launching intent has no "mediaId" extra; it is sent unchanged with
     * the booking.
     */
    private int mediaId;
    private EditText nameEdt;
    private EditText mobileEdt;
    private EditText dateEdt;
    private EditText numEdt;
    private EditText remarkEdt;
    private Button commitBtn;

    /**
     * Created once by initDateDialog and reused every time it opens, so the pickers keep the last
     * values chosen.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order1);
        mediaId = getIntent().getIntExtra("mediaId", 0);
        // The dialog is built before the views are wired because dateEdt's listeners use dialog on
        // focus or click. Its confirm button touches dateEdt only when pressed, after initView has
        // set that field.
        initDateDialog();
        initView();
        if (!PreferenceHelper.getLogin(Order1Activity.this)) {
            Intent intent = new Intent(Order1Activity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        nameEdt = (EditText) findViewById(R.id.nameEdt);
        mobileEdt = (EditText) findViewById(R.id.mobileEdt);
        dateEdt = (EditText) findViewById(R.id.dateEdt);
        numEdt = (EditText) findViewById(R.id.numEdt);
        remarkEdt = (EditText) findViewById(R.id.remarkEdt);
        // The click listener covers taps on a field that already has focus, since those do not
        // fire the focus listener again.
        dateEdt.setOnClickListener(Order1Activity.this);
        dateEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    // Losing focus closes the dialog even if the user has not confirmed, and
                    // dateEdt stays unchanged.
                    dialog.dismiss();
                }
            }
        });
        commitBtn = (Button) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);
    }

    private void initDateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Order1Activity.this);

        View view = View.inflate(Order1Activity.this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);

        Calendar cal = Calendar.getInstance();
        // The pickers start at the current local date and time. They are set only here, not each
        // time the dialog opens.
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        // 24-hour mode matches the HH:mm part of the text built on confirm.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        builder.setTitle("入店时间");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months count from zero, hence the +1: month index 0 is written as
                // "01". The result has the form yyyy-MM-dd HH:mm:00, with the seconds always zero.
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                sb.append(" ");
                sb.append(String.format("%02d:%02d:00", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                // This string is what commit sends as getinTime.
                dateEdt.setText(sb);

                dialog.dismiss();
            }
        });
        dialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                this.finish();
                break;

            case R.id.commitBtn:
                commit();
                break;
            case R.id.dateEdt:
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;

        }
    }

    private void commit() {
        String name = nameEdt.getText().toString();
        // The required fields are checked in turn: name, mobile, arrival time, then party size.
        // The first one that is blank after trimming stops the submission with its own prompt, but
        // the untrimmed text is what gets sent.
        if ("".equals(name.trim())) {
            Toast.makeText(Order1Activity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String mobile = mobileEdt.getText().toString();
            if ("".equals(mobile.trim())) {
                Toast.makeText(Order1Activity.this, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
                return;
            } else {
                String date = dateEdt.getText().toString();
                if ("".equals(date.trim())) {
                    Toast.makeText(Order1Activity.this, "请输入入店时间", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String num = numEdt.getText().toString();
                    if ("".equals(num.trim())) {
                        Toast.makeText(Order1Activity.this, "请输入人数", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The remark may be empty and is sent as it is.
                        String remark = remarkEdt.getText().toString();

                        // Indeterminate and cancellable: cancelling only hides it, and the request
                        // still completes and its callbacks still run.
                        final ProgressDialog progressDialog = ProgressDialog.show(Order1Activity.this, "", "请稍后...", true, true);

                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("userId", PreferenceHelper.getUserId(Order1Activity.this));
                        params.put("device", "android");
                        params.put("deviceId", Utility.getIMEI(Order1Activity.this));
                        params.put("mediaId",mediaId);
                        params.put("contactName",name);
                        params.put("contactMobile", mobile);
                        params.put("getinTime", date);
                        // Party size is sent as the raw text from numEdt, without being parsed as
                        // a number.
                        params.put("peopleNumber",num);
                        params.put("remark",remark);
                        String url = Constants.formatUrl(Constants.ADDR_order_apply, params);

                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                try {
                                    Boolean success = response.getBoolean("success");
                                    if (success) {
                                        Toast.makeText(Order1Activity.this, "预订成功", Toast.LENGTH_SHORT).show();
                                        // Closing the screen on success returns the user to
                                        // whatever launched it.
                                        Order1Activity.this.finish();
                                    } else {
                                        String code = response.isNull("code") ? "" : response.getString("code");
                                        // Only this code clears the stored login flags; any other
                                        // failure just shows the server's message.
                                        if ("50013".equals(code)) {
                                            PreferenceHelper.setLoginOff(Order1Activity.this, true);
                                            PreferenceHelper.setLogin(Order1Activity.this, false);
                                        }
                                        String message = response.getString("message");
                                        Toast.makeText(Order1Activity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // Reached when the reply has no success flag, or has no
                                    // message on a failure.
                                    Toast.makeText(Order1Activity.this, "注册失败，服务器错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (progressDialog.isShowing() && progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Only the generic toast is shown; the form keeps its values so
                                // the user can submit again.
                                Toast.makeText(Order1Activity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                        MyVolley.addRequest(jsonObjectRequest);
                    }
                }
            }
        }
    }
}
