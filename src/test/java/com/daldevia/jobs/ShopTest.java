package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Button;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTest {

	@Test
	public void explore() {
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(1001);
		customer.setCustomerType("1");
		customer.setSessionID("session");
		storeCustomer(customer, null);
		MyApplication.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		ListView grid = (ListView) home.findViewById(R.id.home_category_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		System.out.println("SHOP " + ((Button) home.findViewById(R.id.home_shop_select)).getText() + " store=" + MyApplication.CustomerStore.getSysNo());
	}
}
