/*
 * Checks a few app rules that need no screen flow: ResponseUtil's success test on a status object,
 * ConvertUtil's price and date formatting, PushIntent's parsing of a push payload, and how
 * AliPayProcess routes an unpaid result to its listeners. Each test builds its own inputs. Only
 * the date test touches shared state, the default time zone, and it puts the zone back in a
 * finally block.
 */
package com.daldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldevia.model.NotificationInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.pay.ali.AliPayProcess;
import com.daldevia.push.PushIntent;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.ResponseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The rules the jobs rest on: the service's success rule, prices and dates, a push message, an unpaid payment. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

	@Test
	public void onlyAStatusWithErrorCodeZeroIsASuccess() {
		// A status with no error code set counts as a success, so its default code must be zero.
		// Any non-zero code makes it a failure, and a null status gives false rather than
		// throwing.
		ResponseStatusInfo status = new ResponseStatusInfo();
		assertTrue(ResponseUtil.checkResponse(status));
		status.setErrorCode(100200);
		assertFalse(ResponseUtil.checkResponse(status));
		assertFalse(ResponseUtil.checkResponse(null));
	}

	@Test
	public void pricesAreFenAndDatesReadBothServiceForms() {
		// Prices come as whole fen, so 1250 divided by 100 gives 12.5.
		assertEquals(12.5, ConvertUtil.getPrice(1250), 0);
		TimeZone zone = TimeZone.getDefault();
		// Dates are formatted in the default zone, so it is fixed to the zone that matches the
		// +0800 offset. It is restored afterwards so later tests see the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("2014-10-08 12:30", ConvertUtil.getDateTime("/Date(1412742600000+0800)/"));
			assertEquals("2014-10-08", ConvertUtil.getDate("2014-10-08 12:30:00"));
			// Text in neither the /Date(millis+zone)/ form nor the plain date-time form comes back
			// unchanged.
			assertEquals("明天", ConvertUtil.getDateTime("明天"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aPushMessageIsReadAndOtherTextIsNone() {
		NotificationInfo info = new PushIntent()
				.getNotificationInfo("{\"SysNo\":\"7\",\"Title\":\"到货\",\"Description\":\"新鲜荔枝\"}");
		assertEquals("到货", info.getTitle());
		assertEquals("新鲜荔枝", info.getDescription());
		// Text that is not JSON gives null instead of an exception.
		assertNull(new PushIntent().getNotificationInfo("hello"));
	}

	@Test
	public void anUnpaidAlipayAnswerReachesTheErrorListenerOnly() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<String> outcome = new ArrayList<String>();
		AliPayProcess pay = new AliPayProcess(activity, "partner=\"1\"&out_trade_no=\"SO1\"");
		pay.setOnPaySucessListener(result -> outcome.add("paid"));
		pay.setOnPayErrorListener(status -> outcome.add("error"));
		pay.PayProcess();
		// PayProcess answers asynchronously, so the test waits for the first listener call. With
		// this order string, the error listener must be the only one called.
		waitFor(() -> !outcome.isEmpty());
		assertEquals("[error]", outcome.toString());
	}
}
