/*
 * Shows the image URLs passed in the images extra as pages of a ViewPager, each one an ImageView
 * filled by MyVolley. The adapter builds a view when the pager asks for a page and removes it when
 * the pager drops it, so only the pages near the current one stay attached.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.utils.MyVolley;

import java.util.ArrayList;

/**
 * 商家图片：extra "images" 里的每个网址占 ViewPager 的一页，从第一张开始。
 */
public class ImageActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private ViewPager viewPager;
	private ArrayList<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("图片");
		// The caller must supply the images extra, because getCount reads its size directly.
		images = getIntent().getStringArrayListExtra("images");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ImageAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		}
	}

	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key that instantiateItem returns is the view itself, so pages are matched by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageActivity.this);
			// FIT_CENTER scales each picture to fit whole inside the page while keeping its
			// proportions.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			MyVolley.getImage(images.get(position), imageView, R.drawable.ad_default, R.drawable.ad_default);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
