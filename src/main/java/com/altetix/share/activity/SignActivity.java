/*
 * Keeps a daily sign-in streak in preferences as a last-date string and a count. Dates are
 * compared as yyyy-MM-dd text built from the device calendar, so today() and yesterday() decide
 * what counts as the same day or the next day. initView only displays the streak, and sign() is
 * the one place that writes it.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altetix.share.R;
import com.altetix.share.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 每日签到，只保存在本地：同一天只能签一次，连续签到天数在漏签后从 1 重新开始。
 */
public class SignActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private TextView signNumTxt;
	private Button signBtn;
	/**
	 * One formatter shared by today() and yesterday(), so both strings use the same pattern and
	 * equal dates compare equal as text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("每日签到");
		signNumTxt = (TextView) findViewById(R.id.signNumTxt);
		signBtn = (Button) findViewById(R.id.signBtn);
		signBtn.setOnClickListener(this);
		// 上次签到不是今天或昨天时，连续签到已经中断
		String lastDate = PreferenceHelper.getLastSignDate(this);
		int num = 0;
		// A stored count is shown only while the streak is alive. The stored value itself is not
		// reset here; sign() restarts it at 1 later.
		if (lastDate.equals(today()) || lastDate.equals(yesterday())) {
			num = PreferenceHelper.getLastSignNum(this);
		}
		signNumTxt.setText("已连续签到 " + num + " 天");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.signBtn:
			sign();
			break;
		}
	}

	private void sign() {
		String lastDate = PreferenceHelper.getLastSignDate(this);
		if (lastDate.equals(today())) {
			Toast.makeText(this, "今天已经签到过了", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: a last sign-in yesterday with count 4 stores 5, while a last sign-in two days
		// ago, or any other date, stores 1.
		int num = 1;
		if (lastDate.equals(yesterday())) {
			num = PreferenceHelper.getLastSignNum(this) + 1;
		}
		PreferenceHelper.setLastSignDate(this, today());
		PreferenceHelper.setLastSignNum(this, num);
		signNumTxt.setText("已连续签到 " + num + " 天");
		Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
	}

	private String today() {
		return sdf.format(Calendar.getInstance().getTime());
	}

	/**
	 * Calendar.add rolls across month and year boundaries, so on the first of a month this yields
	 * the last day of the previous month.
	 */
	private String yesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return sdf.format(cal.getTime());
	}
}
