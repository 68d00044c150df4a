/*
 * Drives TestActivity, which holds the MyAreaSelect area picker and two quantity controls. pick
 * waits until a picker's list has rows and its button is enabled. It then opens the list, finds
 * the row with the given name and clicks it. Province, city and district are picked in that order,
 * and the waits allow each later list to be filled after the pick before it.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.TestActivity;
import com.daldevia.usercontrol.MyAreaSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 26: the controls try-out screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTest {

	/** Opens the list behind a picker button and taps the row with that name. */
	private static void pick(TestActivity test, int button, int list, String name) {
		ListView rows = (ListView) test.findViewById(list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0 && test.findViewById(button).isEnabled());
		test.findViewById(button).performClick();
		assertEquals(View.VISIBLE, rows.getVisibility());
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built from the adapter rather than read from the ListView's children, so
			// rows outside the laid-out area can be found as well.
			View row = rows.getAdapter().getView(i, null, rows);
			if (name.equals(((TextView) row.findViewById(R.id.spinnerarea_name)).getText().toString())) {
				rows.performItemClick(row, i, i);
				// The picked name must then show on the picker's button.
				assertEquals(name, ((Button) test.findViewById(button)).getText().toString());
				return;
			}
		}
		// Reaching this line means no row had that name.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void theAreaPickerAndTheQuantityControlsWork() {
		TestActivity test = Robolectric.setupActivity(TestActivity.class);
		pick(test, R.id.selectarea_btnprovince, R.id.selectarea_listprovince, "北京市");
		pick(test, R.id.selectarea_btncity, R.id.selectarea_listcity, "北京市");
		pick(test, R.id.selectarea_btnarea, R.id.selectarea_listarea, "朝阳区");
		MyAreaSelect area = (MyAreaSelect) test.findViewById(R.id.myareaselect);
		// The district picked must carry SysNo "4" as a string.
		assertEquals("4", area.getSelectArea().getSysNo());

		TextView num = (TextView) test.findViewById(R.id.cartedit_num);
		Button sub = (Button) test.findViewById(R.id.cartedit_btnsub);
		// The quantity starts at 1 with minus disabled, so it cannot go below 1. One press of plus
		// enables minus again.
		assertFalse(sub.isEnabled());
		test.findViewById(R.id.cartedit_btnadd).performClick();
		assertEquals("2", num.getText().toString());
		assertTrue(sub.isEnabled());
		sub.performClick();
		assertEquals("1", num.getText().toString());

		EditText input = (EditText) test.findViewById(R.id.carteditinput_num);
		// The input control also starts at 1: plus, plus, minus gives 1 + 1 + 1 − 1 = 2.
		test.findViewById(R.id.carteditinput_btnadd).performClick();
		test.findViewById(R.id.carteditinput_btnadd).performClick();
		test.findViewById(R.id.carteditinput_btnsub).performClick();
		assertEquals("2", input.getText().toString());
	}
}
