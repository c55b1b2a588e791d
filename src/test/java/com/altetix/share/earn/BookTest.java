/*
 * Tests the booking forms reached from an ad's orderBtn. Which form class opens depends on the ad:
 * ad 1 opens Order1Activity and ad 7 opens Order2Activity, and each form gets the ad's id as its
 * mediaId extra. A form is filled one field at a time, and each commit with a missing field must
 * be refused with the toast for the first empty field. Once complete, the form finishes and the
 * booking appears, in order, in Stub.server's bookings list.
 */
package com.altetix.share.earn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.MediaDetailActivity;
import com.altetix.share.activity.Order1Activity;
import com.altetix.share.activity.Order2Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.altetix.share.Stub.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Booking from an ad that is on sale: the form by sale type, its checks, and the stored booking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest {

	@Test
	public void bookingFormChecksItsFieldsAndStoresTheBooking() throws Exception {
		Stub.start();
		Stub.login(2);
		// Even when logged in, ad 2 offers no booking button.
		assertEquals(View.GONE, Boards.ad(2).findViewById(R.id.orderBtn).getVisibility());

		final Order1Activity room = (Order1Activity) form(1, Order1Activity.class);
		// Order1Activity checks name, mobile, date and people in that order.
		commit(room, "请输入联系人姓名");
		type(room, R.id.nameEdt, "张三");
		commit(room, "请输入联系人手机号");
		type(room, R.id.mobileEdt, "13900000009");
		commit(room, "请输入入店时间");
		room.findViewById(R.id.dateEdt).performClick();
		// The date dialog's positive button accepts its preset value, which fills dateEdt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> ((EditText) room.findViewById(R.id.dateEdt)).length() > 0);
		commit(room, "请输入人数");
		type(room, R.id.numEdt, "2");
		room.findViewById(R.id.commitBtn).performClick();
		Stub.waitFor(() -> room.isFinishing());
		assertEquals("预订成功", ShadowToast.getTextOfLatestToast());
		JSONObject booking = Stub.server.list("bookings").getJSONObject(0);
		assertEquals(1, booking.getInt("mediaId"));
		assertEquals("张三", booking.getString("contactName"));
		assertEquals("2", booking.getString("peopleNumber"));
		// The stored time has a date, hours and minutes, with seconds always 00.
		assertTrue(booking.getString("getinTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));

		final Order2Activity table = (Order2Activity) form(7, Order2Activity.class);
		// Order2Activity asks only for name and mobile.
		commit(table, "请输入联系人姓名");
		type(table, R.id.nameEdt, "李四");
		commit(table, "请输入联系人手机号");
		type(table, R.id.mobileEdt, "13900000008");
		table.findViewById(R.id.commitBtn).performClick();
		Stub.waitFor(() -> table.isFinishing());
		assertEquals("预订成功", ShadowToast.getTextOfLatestToast());
		// The second booking sits at index 1, after the first.
		assertEquals(7, Stub.server.list("bookings").getJSONObject(1).getInt("mediaId"));
	}

	/** Taps the ad's booking button and opens the form it starts. */
	private static Activity form(int salesId, Class<? extends Activity> expected) throws Exception {
		MediaDetailActivity ad = Boards.ad(salesId);
		ad.findViewById(R.id.orderBtn).performClick();
		Intent intent = Stub.next(ad, expected);
		// The form's mediaId extra is the ad's salesId.
		assertEquals(salesId, intent.getIntExtra("mediaId", 0));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void commit(Activity form, String refusal) {
		form.findViewById(R.id.commitBtn).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}
}
