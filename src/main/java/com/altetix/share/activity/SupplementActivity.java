/*
 * Shows a profile form where the user types a nickname and QQ number, picks a birth date, and
 * chooses stature, weight, education, income, job, transport, marriage, profession and housing
 * from fixed lists, then sends everything to the server. Each pick list is a pair of parallel
 * lists filled once by initData: the labels shown in a dialog and the id strings at the same
 * index. The id, not the label, is stored in the matching String field and submitted. The launch
 * intent's "register" extra selects one of two modes: a registration mode with a clickable skip
 * link, or an edit mode that first loads the current profile through getUserInfo and maps its ids
 * back to labels. doCommit checks the selections, builds a sorted parameter map and queues a GET
 * request through MyVolley, and it finishes the activity when the server reports success.
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every tappable view it binds, so onClick dispatches on
 * the view id; adding a tappable view means registering this listener in initView and adding a
 * case there.
 */
public class SupplementActivity extends FragmentActivity implements OnClickListener {
	private ImageView backImg;
	private LinearLayout tip1, tip2;
	private LinearLayout btn1;
	private TextView registerTip;
	/**
	 * The picker edit texts only display the chosen label; they are opened by click rather than
	 * typed into, and their text is never read back at submit time.
	 */
	private EditText nameEdt, qqEdt, ageEdt, statureEdt, weightEdt, diplomaEdt,
			revenueEdt, jobEdt, trafficEdt, marriageEdt, professiEdt,
			lodgingEdt;
	private ImageView selectAgeImg, selectStatureImg, selectWeightImg,
			selectDiplomaImg, selectRevenueImg, selectJobImg, selectTrafficImg,
			selectMarriageImg, selectProfessiImg, selectLodgingImg;
	private Button commitBtn, commitBtn2,cancelBtn;

	/**
	 * Selection state sent by doCommit, holding list ids such as "3" rather than labels; each
	 * stays null until the user picks a value or getUserInfo loads one, and doCommit treats null
	 * as "not chosen". age holds a year-month-day string built without zero padding.
	 */
	private String name, age, stature, revenue, weight, diploma, traffic,
			marriage, job, professi, lodging;

	/**
	 * Each label list is paired with the id list below it: both have the same size and order, and
	 * the dialog's tapped index indexes both, so picking index 2 of the stature list shows
	 * "161-170cm" and stores "3".
	 */
	private List<String> levelAgeList = new ArrayList<String>();
	private List<String> levelAgeIdList = new ArrayList<String>();

	private List<String> levelStatureList = new ArrayList<String>();
	private List<String> levelStatureIdList = new ArrayList<String>();

	private List<String> levelWeightList = new ArrayList<String>();
	private List<String> levelWeightIdList = new ArrayList<String>();

	private List<String> levelDiplomaList = new ArrayList<String>();
	private List<String> levelDiplomaIdList = new ArrayList<String>();

	private List<String> levelRevenueList = new ArrayList<String>();
	private List<String> levelRevenueIdList = new ArrayList<String>();

	private List<String> levelJobList = new ArrayList<String>();
	private List<String> levelJobIdList = new ArrayList<String>();

	private List<String> levelTrafficList = new ArrayList<String>();
	private List<String> levelTrafficIdList = new ArrayList<String>();

	private List<String> levelMarriageList = new ArrayList<String>();
	private List<String> levelMarriageIdList = new ArrayList<String>();

	private List<String> levelProfessiList = new ArrayList<String>();
	private List<String> levelProfessiIdList = new ArrayList<String>();

	private List<String> levelLodgingList = new ArrayList<String>();
	private List<String> levelLodgingIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData fills the lists before any dialog can open, and initView
		// binds the views before the mode branch below touches tip1, tip2, btn1, commitBtn2 and
		// registerTip.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_supplement);
		initData();
		initView();
		// A missing extra yields 0, so any launch without "register" set to 1 takes the edit-mode
		// branch.
		int flag = this.getIntent().getIntExtra("register", 0);
		if(flag==1){
			// The movement method is what lets the ClickableSpan receive taps; without it the link
			// text would still be drawn but clicking it would do nothing.
			registerTip.setMovementMethod(LinkMovementMethod.getInstance());
			registerTip.setText(addClickablePart(),BufferType.SPANNABLE);
			tip1.setVisibility(View.VISIBLE);
			tip2.setVisibility(View.GONE);
			btn1.setVisibility(View.VISIBLE);
			commitBtn2.setVisibility(View.GONE);
		}else{
			tip1.setVisibility(View.GONE);
			tip2.setVisibility(View.VISIBLE);
			btn1.setVisibility(View.GONE);
			commitBtn2.setVisibility(View.VISIBLE);
			// In edit mode the stored profile is fetched so the form opens pre-filled; the request
			// runs asynchronously and fills the fields when its response arrives.
			getUserInfo();
			if(!PreferenceHelper.getLogin(this)){
				Intent intent = new Intent(this,LoginActivity.class);
				// The "class" extra passes this activity's full class name to LoginActivity.
				intent.putExtra("class", "com.altetix.share.activity.SupplementActivity");
				startActivity(intent);
				finish();
			}
		}	
	}
	/**
	 * Builds the registration prompt and makes only the appended phrase clickable. textString has
	 * 26 characters, so indexOf(text1) in the joined text returns 26 and the span covers indexes
	 * 26 to 31 (end exclusive), exactly the five appended characters; flags 0 give default span
	 * behaviour.
	 */
	private SpannableStringBuilder addClickablePart() {
		String text1 = "选择跳过。";
		String textString = "您已注册成功，请完善传客信息，方可查看更多广告！或者";
		SpannableStringBuilder ssb = new SpannableStringBuilder(textString);
		ssb.append(text1);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The skip link closes this form and opens the login screen, the same exit
					// cancelBtn takes.
					finish();
					Intent intent = new Intent(SupplementActivity.this,LoginActivity.class);
					startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// The underline marks the span as a link; updateDrawState runs the superclass
					// drawing first, and this line then sets the underline flag on the paint.
					ds.setUnderlineText(true);
				}
			};
			ssb.setSpan(clickableSpan,(textString + text1).indexOf(text1),(textString + text1).length(),
					0);
		return ssb;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause below are called as a pair on
		// every visibility change of this activity.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up every view and registers this activity as their click listener. Each picker has
	 * both an icon and an edit text wired, so either one opens the same dialog. nameEdt and qqEdt
	 * get no listener and accept typed input.
	 */
	private void initView() {
		backImg = (ImageView) this.findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		
		registerTip = (TextView) this.findViewById(R.id.registerTip);
		
		tip1 = (LinearLayout) this.findViewById(R.id.tip1);
		tip2 = (LinearLayout) this.findViewById(R.id.tip2);
		btn1 = (LinearLayout) this.findViewById(R.id.btn1);
		
		nameEdt = (EditText) this.findViewById(R.id.nameEdt);
		qqEdt = (EditText) this.findViewById(R.id.qqEdt);

		selectAgeImg = (ImageView) this.findViewById(R.id.selectAgeImg);
		selectAgeImg.setOnClickListener(this);
		ageEdt = (EditText) this.findViewById(R.id.ageEdt);
		ageEdt.setOnClickListener(this);

		selectStatureImg = (ImageView) this.findViewById(R.id.selectStatureImg);
		selectStatureImg.setOnClickListener(this);
		statureEdt = (EditText) this.findViewById(R.id.statureEdt);
		statureEdt.setOnClickListener(this);

		selectWeightImg = (ImageView) this.findViewById(R.id.selectWeightImg);
		selectWeightImg.setOnClickListener(this);
		weightEdt = (EditText) this.findViewById(R.id.weightEdt);
		weightEdt.setOnClickListener(this);

		selectWeightImg = (ImageView) this.findViewById(R.id.selectWeightImg);
		selectWeightImg.setOnClickListener(this);
		weightEdt = (EditText) this.findViewById(R.id.weightEdt);
		weightEdt.setOnClickListener(this);

		selectDiplomaImg = (ImageView) this
				.findViewById(R.id.selectDiplomaImg);
		selectDiplomaImg.setOnClickListener(this);
		diplomaEdt = (EditText) this.findViewById(R.id.diplomaEdt);
		diplomaEdt.setOnClickListener(this);

		selectRevenueImg = (ImageView) this
				.findViewById(R.id.selectRevenueImg);
		selectRevenueImg.setOnClickListener(this);
		revenueEdt = (EditText) this.findViewById(R.id.revenueEdt);
		revenueEdt.setOnClickListener(this);

		selectJobImg = (ImageView) this.findViewById(R.id.selectJobImg);
		selectJobImg.setOnClickListener(this);
		jobEdt = (EditText) this.findViewById(R.id.jobEdt);
		jobEdt.setOnClickListener(this);

		selectTrafficImg = (ImageView) this
				.findViewById(R.id.selectTrafficImg);
		selectTrafficImg.setOnClickListener(this);
		trafficEdt = (EditText) this.findViewById(R.id.trafficEdt);
		trafficEdt.setOnClickListener(this);

		selectMarriageImg = (ImageView) this
				.findViewById(R.id.selectMarriageImg);
		selectMarriageImg.setOnClickListener(this);
		marriageEdt = (EditText) this.findViewById(R.id.marriageEdt);
		marriageEdt.setOnClickListener(this);

		selectProfessiImg = (ImageView) this
				.findViewById(R.id.selectProfessiImg);
		selectProfessiImg.setOnClickListener(this);
		professiEdt = (EditText) this.findViewById(R.id.professiEdt);
		professiEdt.setOnClickListener(this);

		selectLodgingImg = (ImageView) this
				.findViewById(R.id.selectLodgingImg);
		selectLodgingImg.setOnClickListener(this);
		lodgingEdt = (EditText) this.findViewById(R.id.lodgingEdt);
		lodgingEdt.setOnClickListener(this);

		// Both commit buttons lead to doCommit; onCreate shows btn1 in registration mode and
		// commitBtn2 in edit mode.
		commitBtn = (Button) this.findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
		commitBtn2 = (Button) this.findViewById(R.id.commitBtn2);
		commitBtn2.setOnClickListener(this);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 makes a held back key act once; returning true consumes
		// the event so the default back handling does not run as well. The target is MainActivity
		// on page 3 with CLEAR_TOP, the same as the backImg case.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			Intent intent = new Intent(SupplementActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", 3);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// For each picker the edit-text case and the icon case build an identical dialog, so any
		// change to one must be made to its twin.
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			Intent backIntent = new Intent(SupplementActivity.this,MainActivity.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			backIntent.putExtra("page", 3);
			startActivity(backIntent);
			break;
		case R.id.commitBtn:
			doCommit();
			break;
		case R.id.ageEdt:
			// The birth date uses a date picker dialog rather than the age range lists.
			showDialog_Layout(this);
			break;
		case R.id.selectAgeImg:
			showDialog_Layout(this);
			break;
		case R.id.statureEdt:
			// Pattern shared by every list picker: the labels become the dialog items, and a tap
			// writes the label into the edit text and the id at the same index into the field. The
			// negative button has a null listener, so it only dismisses the dialog and keeps any
			// earlier selection.
			new AlertDialog.Builder(this)
					.setTitle("选择身高")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelStatureList
									.toArray(new String[levelStatureList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									statureEdt.setText(levelStatureList
											.get(which));
									stature = levelStatureIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectStatureImg:
			new AlertDialog.Builder(this)
					.setTitle("选择身高")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelStatureList
									.toArray(new String[levelStatureList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									statureEdt.setText(levelStatureList
											.get(which));
									stature = levelStatureIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.weightEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择体重")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelWeightList
									.toArray(new String[levelWeightList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									weightEdt.setText(levelWeightList
											.get(which));
									weight = levelWeightIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectWeightImg:
			new AlertDialog.Builder(this)
					.setTitle("选择体重")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelWeightList
									.toArray(new String[levelWeightList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									weightEdt.setText(levelWeightList
											.get(which));
									weight = levelWeightIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.diplomaEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择教育")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelDiplomaList
									.toArray(new String[levelDiplomaList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									diplomaEdt.setText(levelDiplomaList
											.get(which));
									diploma = levelDiplomaIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectDiplomaImg:
			new AlertDialog.Builder(this)
					.setTitle("选择教育")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelDiplomaList
									.toArray(new String[levelDiplomaList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									diplomaEdt.setText(levelDiplomaList
											.get(which));
									diploma = levelDiplomaIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		// The income list has seven entries, so the ids here run from "1" to "7".
		case R.id.revenueEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择收入")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelRevenueList.toArray(new String[levelRevenueList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									revenueEdt.setText(levelRevenueList
											.get(which));
									revenue = levelRevenueIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectRevenueImg:
			new AlertDialog.Builder(this)
					.setTitle("选择收入")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelRevenueList.toArray(new String[levelRevenueList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									revenueEdt.setText(levelRevenueList
											.get(which));
									revenue = levelRevenueIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.jobEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择职位")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelJobList.toArray(new String[levelJobList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									jobEdt.setText(levelJobList.get(which));
									job = levelJobIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectJobImg:
			new AlertDialog.Builder(this)
					.setTitle("选择职位")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelJobList.toArray(new String[levelJobList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									jobEdt.setText(levelJobList.get(which));
									job = levelJobIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.trafficEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择交通工具")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelTrafficList
									.toArray(new String[levelTrafficList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									trafficEdt.setText(levelTrafficList
											.get(which));
									traffic = levelTrafficIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectTrafficImg:
			new AlertDialog.Builder(this)
					.setTitle("选择交通工具")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelTrafficList
									.toArray(new String[levelTrafficList.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									trafficEdt.setText(levelTrafficList
											.get(which));
									traffic = levelTrafficIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		// The marriage list has only three entries, so the dialog offers ids "1" to "3".
		case R.id.marriageEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择婚姻")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelMarriageList.toArray(new String[levelMarriageList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									marriageEdt.setText(levelMarriageList
											.get(which));
									marriage = levelMarriageIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectMarriageImg:
			new AlertDialog.Builder(this)
					.setTitle("选择婚姻")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelMarriageList.toArray(new String[levelMarriageList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									marriageEdt.setText(levelMarriageList
											.get(which));
									marriage = levelMarriageIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		// The profession list has eleven entries; picking the last label stores "11".
		case R.id.professiEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择职业")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelProfessiList.toArray(new String[levelProfessiList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									professiEdt.setText(levelProfessiList
											.get(which));
									professi = levelProfessiIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectProfessiImg:
			new AlertDialog.Builder(this)
					.setTitle("选择职业")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelProfessiList.toArray(new String[levelProfessiList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									professiEdt.setText(levelProfessiList
											.get(which));
									professi = levelProfessiIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.lodgingEdt:
			new AlertDialog.Builder(this)
					.setTitle("选择住宿")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelLodgingList.toArray(new String[levelLodgingList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lodgingEdt.setText(levelLodgingList
											.get(which));
									lodging = levelLodgingIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.selectLodgingImg:
			new AlertDialog.Builder(this)
					.setTitle("选择住宿")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(
							levelLodgingList.toArray(new String[levelLodgingList
									.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lodgingEdt.setText(levelLodgingList
											.get(which));
									lodging = levelLodgingIdList.get(which);
								}
							}).setNegativeButton("取消", null).show();
			break;
		// Cancel closes the form and opens the login screen, matching the skip link in
		// registration mode.
		case R.id.cancelBtn:
			finish();
			Intent intent = new Intent(SupplementActivity.this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.commitBtn2:
			doCommit();
			break;
		}
	}

	/**
	 * Shows a birth date picker inside a dialog. The layout is inflated with this activity while
	 * the builder uses the given context. setCancelable(false) means back presses and outside
	 * touches do not dismiss it, so only the confirm and cancel buttons close it.
	 */
	private void showDialog_Layout(Context context) {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.datepickerlayout, null);
		// 设置日期简单的显示 年月日
		final DatePicker dp = (DatePicker) textEntryView
				.findViewById(R.id.dp1);
		// Hiding the calendar view leaves only the year, month and day spinners.
		dp.setCalendarViewShown(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("请输入出生日期");
		builder.setView(textEntryView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					int year = dp.getYear();
					// DatePicker months are zero-based, so 1 is added. For 5 March 1990, getMonth
					// returns 2, the edit text shows 1990年3月5日, and age becomes "1990-3-5".
					int month = dp.getMonth() + 1;
					int date = dp.getDayOfMonth();
					ageEdt.setText(year + "年" + month + "月" + date + "日");
					age = year + "-" + month + "-" + date ;
				} catch (Exception e) {
					Toast.makeText(SupplementActivity.this, "请输入正确的出生日期", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Fills each id list and its label list in matching order; every id is the label's one-based
	 * position as a string. Entry counts are 5 each for stature, weight, education, job and
	 * housing, 7 for income, 6 for transport, 3 for marriage and 11 for profession.
	 */
	private void initData() {
		levelAgeIdList.add("1");
		levelAgeIdList.add("2");
		levelAgeIdList.add("3");
		levelAgeIdList.add("4");
		levelAgeIdList.add("5");
		levelAgeList.add("18岁以下");
		levelAgeList.add("18-25岁");
		levelAgeList.add("26-35岁");
		levelAgeList.add("36-45岁");
		levelAgeList.add("46岁以上");

		levelStatureIdList.add("1");
		levelStatureIdList.add("2");
		levelStatureIdList.add("3");
		levelStatureIdList.add("4");
		levelStatureIdList.add("5");
		levelStatureList.add("150cm以下");
		levelStatureList.add("151-160cm");
		levelStatureList.add("161-170cm");
		levelStatureList.add("171-180cm");
		levelStatureList.add("180cm以上");

		levelWeightIdList.add("1");
		levelWeightIdList.add("2");
		levelWeightIdList.add("3");
		levelWeightIdList.add("4");
		levelWeightIdList.add("5");
		levelWeightList.add("45kg以下");
		levelWeightList.add("46-55kg");
		levelWeightList.add("56-65kg");
		levelWeightList.add("66-75kg");
		levelWeightList.add("76kg以上");

		levelDiplomaIdList.add("1");
		levelDiplomaIdList.add("2");
		levelDiplomaIdList.add("3");
		levelDiplomaIdList.add("4");
		levelDiplomaIdList.add("5");
		levelDiplomaList.add("高中/中专及以下");
		levelDiplomaList.add("大专");
		levelDiplomaList.add("本科");
		levelDiplomaList.add("硕士");
		levelDiplomaList.add("博士");

		levelRevenueIdList.add("1");
		levelRevenueIdList.add("2");
		levelRevenueIdList.add("3");
		levelRevenueIdList.add("4");
		levelRevenueIdList.add("5");
		levelRevenueIdList.add("6");
		levelRevenueIdList.add("7");
		levelRevenueList.add("2000元以下");
		levelRevenueList.add("2000~3500元");
		levelRevenueList.add("3501~5000元");
		levelRevenueList.add("5001~8000元");
		levelRevenueList.add("8001~12000元");
		levelRevenueList.add("12001~20000元");
		levelRevenueList.add("20001元以上");

		levelJobIdList.add("1");
		levelJobIdList.add("2");
		levelJobIdList.add("3");
		levelJobIdList.add("4");
		levelJobIdList.add("5");
		levelJobList.add("普通职员");
		levelJobList.add("高级职员");
		levelJobList.add("中层管理");
		levelJobList.add("高层管理");
		levelJobList.add("其他");

		levelTrafficIdList.add("1");
		levelTrafficIdList.add("2");
		levelTrafficIdList.add("3");
		levelTrafficIdList.add("4");
		levelTrafficIdList.add("5");
		levelTrafficIdList.add("6");
		levelTrafficList.add("公交");
		levelTrafficList.add("电动车/自行车");
		levelTrafficList.add("摩托车");
		levelTrafficList.add("小汽车");
		levelTrafficList.add("单位班车");
		levelTrafficList.add("其他");

		levelMarriageIdList.add("1");
		levelMarriageIdList.add("2");
		levelMarriageIdList.add("3");
		levelMarriageList.add("单身");
		levelMarriageList.add("恋爱中");
		levelMarriageList.add("已婚");

		// Ids are compared as strings in getUserInfo, so "10" and "11" match exactly and are never
		// parsed as numbers.
		levelProfessiIdList.add("1");
		levelProfessiIdList.add("2");
		levelProfessiIdList.add("3");
		levelProfessiIdList.add("4");
		levelProfessiIdList.add("5");
		levelProfessiIdList.add("6");
		levelProfessiIdList.add("7");
		levelProfessiIdList.add("8");
		levelProfessiIdList.add("9");
		levelProfessiIdList.add("10");
		levelProfessiIdList.add("11");
		levelProfessiList.add("计算机/互联网/通信");
		levelProfessiList.add("娱乐/艺术/表演");
		levelProfessiList.add("医疗/护理/制药");
		levelProfessiList.add("律师/法务");
		levelProfessiList.add("教育/培训");
		levelProfessiList.add("生产/工艺/制造");
		levelProfessiList.add("商业/服务业/个体经营");
		levelProfessiList.add("金融/银行/投资/保险");
		levelProfessiList.add("文化/广告/传媒");
		levelProfessiList.add("公务员/事业单位");
		levelProfessiList.add("学生");

		levelLodgingIdList.add("1");
		levelLodgingIdList.add("2");
		levelLodgingIdList.add("3");
		levelLodgingIdList.add("4");
		levelLodgingIdList.add("5");
		levelLodgingList.add("自建房");
		levelLodgingList.add("自购房");
		levelLodgingList.add("单位宿舍");
		levelLodgingList.add("租房");
		levelLodgingList.add("其他");
	}
	
	/**
	 * Loads the logged-in user's profile and copies it into both the form views and the selection
	 * fields, so an unchanged form can be submitted again. Every key is optional; a key that is
	 * null or missing leaves its view and field untouched.
	 */
	public void getUserInfo() {
		if (!NetUtil.isConnected(this)) {
			// When offline, only a toast is shown and no request is queued, so every field stays
			// empty.
			Toast.makeText(this, "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
		} else {
			// A TreeMap keeps the keys sorted, so formatUrl sees them in the order device,
			// deviceId, userId regardless of insertion order.
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("userId", PreferenceHelper.getUserId(this));
			params.put("device", "android");
			String deviceId = Utility.getIMEI(this);
			params.put("deviceId", deviceId);
			String url = Constants.formatUrl(Constants.ADDR_USERINFO, params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// getBoolean throws JSONException if "success" is absent, and that
								// case reaches the catch block below and shows the server error
								// toast.
								boolean success = response.getBoolean("success");
								if (success) {
									JSONObject data = response.getJSONObject("data");
									if (!data.isNull("name")) {
										// The "(创)" marker in ASCII parentheses is removed before
										// display, and the same cleaned text is kept in name.
										String n = data.getString("name").replace("(创)", "");
										nameEdt.setText(n);
										name=n;
									}
									if (!data.isNull("qq")) {
										String qq = data.getString("qq");
										// The QQ number is only shown in the view; doCommit reads
										// it straight from qqEdt, so no field holds it.
										qqEdt.setText(qq);
									}
									if (!data.isNull("birth")) {
										// birth arrives as a millisecond timestamp in string form.
										// Calendar converts it in the device's default time zone
										// and adds 1 to the zero-based month, giving the same text
										// and year-month-day shapes as the date picker dialog.
										Date date = new Date(Long.valueOf(data.getString("birth")));  
										Calendar calendar = Calendar.getInstance();
										calendar.setTime(date);
										ageEdt.setText(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+calendar.get(Calendar.DATE)+"日");
										age = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
									}
									if (!data.isNull("weight")) {
										String w = data.getString("weight");
										// The label is found by a linear search for the matching
										// id. A weight of "3" matches index 2 and shows "56-65kg".
										// If no id matches, the edit text keeps its old text, but
										// the server value is still stored in weight on the next
										// line.
										for(int i=0;i<levelWeightIdList.size();i++){
											if(levelWeightIdList.get(i).equals(w)){
												weightEdt.setText(levelWeightList.get(i));
												break;
											}
										}
										weight=w;
									}
									if (!data.isNull("stature")) {
										String w = data.getString("stature");
										for(int i=0;i<levelStatureIdList.size();i++){
											if(levelStatureIdList.get(i).equals(w)){
												statureEdt.setText(levelStatureList.get(i));
												break;
											}
										}
										stature=w;
									}
									if (!data.isNull("diploma")) {
										String w = data.getString("diploma");
										for(int i=0;i<levelDiplomaIdList.size();i++){
											if(levelDiplomaIdList.get(i).equals(w)){
												diplomaEdt.setText(levelDiplomaList.get(i));
												break;
											}
										}
										diploma=w;
									}
									// The server key "profession" feeds the professi field and
									// list, and doCommit sends it back under the same key.
									if (!data.isNull("profession")) {
										String w = data.getString("profession");
										for(int i=0;i<levelProfessiIdList.size();i++){
											if(levelProfessiIdList.get(i).equals(w)){
												professiEdt.setText(levelProfessiList.get(i));
												break;
											}
										}
										professi=w;
									}
									if (!data.isNull("revenue")) {
										String w = data.getString("revenue");
										for(int i=0;i<levelRevenueIdList.size();i++){
											if(levelRevenueIdList.get(i).equals(w)){
												revenueEdt.setText(levelRevenueList.get(i));
												break;
											}
										}
										revenue=w;
									}
									if (!data.isNull("job")) {
										String w = data.getString("job");
										for(int i=0;i<levelJobIdList.size();i++){
											if(levelJobIdList.get(i).equals(w)){
												jobEdt.setText(levelJobList.get(i));
												break;
											}
										}
										job=w;
									}
									if (!data.isNull("lodging")) {
										String w = data.getString("lodging");
										for(int i=0;i<levelLodgingIdList.size();i++){
											if(levelLodgingIdList.get(i).equals(w)){
												lodgingEdt.setText(levelLodgingList.get(i));
												break;
											}
										}
										lodging=w;
									}
									if (!data.isNull("traffic")) {
										String w = data.getString("traffic");
										for(int i=0;i<levelTrafficIdList.size();i++){
											if(levelTrafficIdList.get(i).equals(w)){
												trafficEdt.setText(levelTrafficList.get(i));
												break;
											}
										}
										traffic=w;
									}
									if (!data.isNull("marriage")) {
										String w = data.getString("marriage");
										for(int i=0;i<levelMarriageIdList.size();i++){
											if(levelMarriageIdList.get(i).equals(w)){
												marriageEdt.setText(levelMarriageList.get(i));
												break;
											}
										}
										marriage=w;
									}
								} else {
									String code = "";	
									// code is read only when present, because getString would
									// throw on a null value. When it equals "50013", the login-off
									// flag is set and the login flag is cleared through
									// PreferenceHelper before the server's message is shown.
									if(response.isNull("code")){code="";}else{code=response.getString("code");}
									if("50013".equals(code)){
										PreferenceHelper.setLoginOff(SupplementActivity.this, true);
										PreferenceHelper.setLogin(SupplementActivity.this, false);
									}	
									// A missing "message" throws JSONException, which the catch
									// block below turns into the server error toast.
									String message = response.getString("message");
									Toast.makeText(SupplementActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(SupplementActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Volley calls this on transport failures and error statuses; the form
							// stays as it is and only a toast is shown.
							Toast.makeText(SupplementActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
						}
					});
			// The request is queued and the method returns at once; the listeners above run later
			// when the response or error arrives.
			MyVolley.addRequest(jsonObjectRequest);
		}
	}
	
	/**
	 * Validates the form in a fixed order and returns at the first missing entry with a toast
	 * naming it, so the user fixes one problem per tap. Only after every check passes does it
	 * build and queue the submit request.
	 */
	private void doCommit() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("userId", PreferenceHelper.getUserId(this));
		params.put("device", "android");
		String username = nameEdt.getText().toString();
		// The blank check trims the name, but the untrimmed text is sent. Both the ASCII "(创)" and
		// the full-width "（创）" markers are stripped before sending.
		if ("".equals(username.trim())) {
			Toast.makeText(this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
			return;
		}else{
			username = username.replace("(创)", "").replace("（创）", "");
		}
		String qq = qqEdt.getText().toString();
		if ("".equals(qq.trim())) {
			Toast.makeText(this, "请输入您的QQ号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// These checks test only for null, so a value loaded by getUserInfo counts as chosen even
		// if no label matched it.
		if (age == null) {
			Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
			return;
		}
		if (weight == null) {
			Toast.makeText(this, "请选体重", Toast.LENGTH_SHORT).show();
			return;
		}
		if (stature== null) {
			Toast.makeText(this, "请选择身高", Toast.LENGTH_SHORT).show();
			return;
		}
		if (diploma== null) {
			Toast.makeText(this, "请选择教育", Toast.LENGTH_SHORT).show();
			return;
		}
		if (professi== null) {
			Toast.makeText(this, "请选择职业", Toast.LENGTH_SHORT).show();
			return;
		}
		if (revenue== null) {
			Toast.makeText(this, "请选择收入", Toast.LENGTH_SHORT).show();
			return;
		}
		if (lodging== null) {
			Toast.makeText(this, "请选择住宿", Toast.LENGTH_SHORT).show();
			return;
		}
		if (traffic== null) {
			Toast.makeText(this, "请选择交通", Toast.LENGTH_SHORT).show();
			return;
		}
		if (marriage== null) {
			Toast.makeText(this, "请选择婚姻状况", Toast.LENGTH_SHORT).show();
			return;
		}
		// Parameter keys match those getUserInfo reads; the birth date goes out under "birth" as
		// the year-month-day string, not as a timestamp.
		params.put("qq", qq);
		params.put("name", username);
		params.put("birth", age);
		params.put("weight", weight);
		params.put("stature", stature);
		params.put("diploma", diploma);
		params.put("profession", professi);
		params.put("revenue", revenue);
		params.put("job", job);
		params.put("lodging", lodging);
		params.put("traffic", traffic);
		params.put("marriage", marriage);
		String deviceId = Utility.getIMEI(this);
		params.put("deviceId", deviceId);
		// All form values travel as parameters of a GET URL built by formatUrl from the sorted
		// map, which also carries userId, device and deviceId.
		String url = Constants.formatUrl(Constants.ADDR_supplement, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if (success) {
								// On success the string "true" is stored through setAge, a toast
								// confirms the save, and the activity finishes without starting
								// another screen.
								PreferenceHelper.setAge(SupplementActivity.this, "true");
								Toast.makeText(SupplementActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								String code = "";	
								// This error handling matches getUserInfo: the "50013" code
								// changes the login flags, and a missing message falls through to
								// the server error toast.
								if(response.isNull("code")){code="";}else{code=response.getString("code");}
								if("50013".equals(code)){
									PreferenceHelper.setLoginOff(SupplementActivity.this, true);
									PreferenceHelper.setLogin(SupplementActivity.this, false);
								}	
								String message = response.getString("message");
								Toast.makeText(SupplementActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(SupplementActivity.this, "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the activity stays open with its selections intact,
						// so the user can tap commit again.
						Toast.makeText(SupplementActivity.this, "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
					}
				});
		MyVolley.addRequest(jsonObjectRequest);
	}
}
