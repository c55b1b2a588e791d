/*
 * Collects a keyword and a search scope, adds the keyword to the stored history, and passes both
 * to MainActivity as the extras "keyword" and "page". The history list is read once, when the view
 * is built. Tapping a history entry fills the box and runs the same search path as the button, so
 * trimming, the empty check and saving all apply to it too. After launching MainActivity the
 * screen finishes itself.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.altetix.share.R;
import com.altetix.share.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索：输入关键字并选择范围（0 同城商品，1 同城商家，2 全国广告，3 全国商家），交给 MainActivity 搜索。
 */
public class SearchActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private EditText keywordEdt;
	private Button searchBtn;
	private RadioGroup scopeGroup;
	private ListView historyList;
	/**
	 * Backing list for the history adapter; it is filled only in initView, so keywords saved
	 * during this visit do not appear until the screen is opened again.
	 */
	private List<String> historyData = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("搜索");
		keywordEdt = (EditText) findViewById(R.id.keywordEdt);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		scopeGroup = (RadioGroup) findViewById(R.id.scopeGroup);
		// Scope 0 is preselected, matching the page value 0 that search() falls back to.
		scopeGroup.check(R.id.scope0Rb);

		historyData.addAll(PreferenceHelper.getHistory(this));
		historyList = (ListView) findViewById(R.id.historyList);
		historyList.setAdapter(new ArrayAdapter<String>(this, R.layout.text_item, historyData));
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				keywordEdt.setText(historyData.get(position));
				search();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.searchBtn:
			search();
			break;
		}
	}

	private void search() {
		String keyword = keywordEdt.getText().toString().trim();
		if (keyword.length() == 0) {
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		// getStringSet 返回的集合不能直接修改，复制后再保存
		Set<String> history = new HashSet<String>(PreferenceHelper.getHistory(this));
		// Adding to a set drops duplicates, so searching the same keyword twice keeps one entry;
		// the set keeps no order either.
		history.add(keyword);
		PreferenceHelper.setHistory(this, history);

		// page starts at 0, so scope0Rb, or any id not listed below, maps to page 0; for example,
		// scope2Rb gives 2.
		int page = 0;
		switch (scopeGroup.getCheckedRadioButtonId()) {
		case R.id.scope1Rb:
			page = 1;
			break;
		case R.id.scope2Rb:
			page = 2;
			break;
		case R.id.scope3Rb:
			page = 3;
			break;
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("page", page);
		// CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and delivers
		// this intent to that instance instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishes even when CLEAR_TOP had nothing to clear, so pressing back from the results
		// skips this screen.
		finish();
	}
}
