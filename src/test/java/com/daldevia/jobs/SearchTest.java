/*
 * Drives the search screen under Robolectric, building SearchActivity by hand from the intent the
 * home screen's search button recorded. find types a word and clicks the search button. Because
 * the results arrive later, the tests then wait on the list's row count or on the latest toast.
 * count leaves out footer rows so only product rows are counted, and the cart test reads
 * MyApplication.ShoppingCartCount, which is shared app-wide state.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.search.SearchActivity;
import com.daldevia.basic.MyApplication;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: searching the shop's products, from the home page's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {
	/**
	 * Rebuilt before each test by openSearch, so no test sees another's typed word or list.
	 */
	private SearchActivity search;

	/** A fresh temporary customer on the home tab, its shop loaded, then the search screen. */
	@Before
	public void openSearch() throws Exception {
		HomeActivity home = (HomeActivity) HomeTest.openHome().getCurrentActivity();
		home.findViewById(R.id.home_search_button).performClick();
		// Robolectric only records the started intent, so the screen is built here from that
		// intent with whatever extras the home screen put in it.
		search = Robolectric.buildActivity(SearchActivity.class, next(home)).setup().get();
	}

	private int count(ListView list) {
		// The adapter counts footer rows too: with two product rows and one footer it gives 3, and
		// this gives 2.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private void find(String word) {
		((EditText) search.findViewById(R.id.search_text)).setText(word);
		search.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void aWordFindsTheShopsProductsAndOneGoesToTheCart() {
		ListView list = (ListView) search.findViewById(R.id.search_pic_list);
		find("西瓜");
		waitFor(() -> count(list) == 2);
		// The row view comes straight from the adapter with no recycled view, so the check does
		// not depend on the list being laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("鲜切西瓜盒", ((TextView) row.findViewById(R.id.list_pic_itemname)).getText().toString());

		row.findViewById(R.id.list_pic_button).performClick();
		// The cart count is app-wide, and the test waits for it to reach exactly 1 after this one
		// click.
		waitFor(() -> MyApplication.ShoppingCartCount == 1);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyWordIsNotSentAndAWordWithoutProductsSaysSo() {
		ListView list = (ListView) search.findViewById(R.id.search_pic_list);
		// A lone space counts as no word, and the toast is checked at once without waiting, so it
		// appears without a service call.
		find(" ");
		assertEquals("请输入要搜索的商品", ShadowToast.getTextOfLatestToast());
		find("榴莲");
		// The no-result toast comes only after the answer, so it is awaited, and the list is then
		// expected to hold no product rows.
		waitFor(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(count(list) == 0);
	}
}
