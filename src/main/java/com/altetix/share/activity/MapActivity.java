/*
 * Shows a merchant's name and coordinates from the intent extras as plain text; it fills only a
 * name view and a coordinate view, and the back arrow finishes the screen.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;

/**
 * 商家位置。地图所在处显示商家名称和经纬度文字（extras
 * name、latitude、longitude，经纬度为 double）。
 */
public class MapActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private TextView nameTxt;
	private TextView locationTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("商家位置");
		nameTxt = (TextView) findViewById(R.id.nameTxt);
		nameTxt.setText(getIntent().getStringExtra("name"));
		locationTxt = (TextView) findViewById(R.id.locationTxt);
		// A missing extra, or one not stored as a double, falls back to 0, so the text reads
		// 纬度：0.0 and 经度：0.0, while a value such as 30.5 prints as 30.5.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		locationTxt.setText("纬度：" + latitude + "\n经度：" + longitude);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		}
	}
}
