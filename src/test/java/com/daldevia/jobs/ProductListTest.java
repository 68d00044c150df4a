/*
 * Robolectric tests that drive the product lists the way a user would. Each test starts from the
 * home page that `openHome` prepares in the shared `home` field. It taps grid cells, sort buttons
 * and the category picker, and fakes end-of-list scrolls through the activities' scroll callbacks.
 * It checks the row counts and names of the answers the test server gives. The intent from `next`
 * builds each product list or recommendation activity after its tap, so the tap must come first.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.app.list.ListItemActivity;
import com.daldevia.app.list.RecommendActivity;
import com.daldevia.app.main.HomeActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the product lists, from the home page's category grid and its recommendations button. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest extends AppTest {
	private HomeActivity home;

	/** A fresh temporary customer on the home tab, its shop loaded. */
	@Before
	public void openHome() throws Exception {
		home = (HomeActivity) HomeTest.openHome().getCurrentActivity();
		ListView categories = (ListView) home.findViewById(R.id.home_category_grid);
		// Waiting for a nonempty adapter matters because `openSecondCategory` builds row 0 of this
		// grid; on an empty adapter that lookup would fail.
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
	}

	/**
	 * Builds a fresh row with a null convert view instead of reading on-screen children, so it
	 * works whether or not the list has been laid out.
	 */
	private static String name(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.list_pic_itemname)).getText().toString();
	}

	private static int count(ListView list) {
		// Footer rows are subtracted so that only products are counted. For example, ten products
		// plus one footer report 11 from the adapter and give 10 here. A null adapter counts as 0,
		// so `waitFor` can poll before the first answer arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - ((ListView) list).getFooterViewsCount();
	}

	/** The scroll that asks for the next page, as the user's finger leaves the list at its end. */
	private static void scrollToEnd(ListItemActivity list, ListView products) {
		// First visible row 1 plus 10 visible rows equals the total of 11, so the last row counts
		// as shown. The idle state then follows, as it would when a real scroll stops.
		list.onScroll(products, 1, 10, 11);
		list.onScrollStateChanged(products, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The second cell of the home page's category grid, tapped: its product list. */
	private ListItemActivity openSecondCategory() {
		ListView grid = (ListView) home.findViewById(R.id.home_category_grid);
		// Row 0 of the grid's adapter holds several cells, and `home_item_grid_layout2` is the
		// second one.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_item_grid_layout2).performClick();
		return Robolectric.buildActivity(ListItemActivity.class, next(home)).setup().get();
	}

	@Test
	public void aCategorysProductsSortByTheTabsAndAllProductsPageOnScrolling() {
		ListItemActivity list = openSecondCategory();
		ListView products = (ListView) list.findViewById(R.id.list_pic_list);
		waitFor(() -> count(products) == 4);
		assertEquals("进口水果", ((TextView) list.findViewById(R.id.btn_list_title)).getText().toString());
		assertEquals("智利车厘子", name(products, 0));

		list.findViewById(R.id.btn_listsales).performClick();
		// The sales sort keeps four products, so the name check is what shows the new order has
		// arrived.
		waitFor(() -> count(products) == 4 && "菲律宾香蕉".equals(name(products, 0)));
		list.findViewById(R.id.btn_listhighpraise).performClick();
		waitFor(() -> count(products) == 4 && "智利车厘子".equals(name(products, 0)));
		// Second place goes to the kiwi, because the banana ties with it on praise and loses on
		// number.
		assertEquals("新西兰奇异果", name(products, 1)); // 4 points, before the banana by number

		// all categories: ten a page, the next page when the list is scrolled to its end
		list.findViewById(R.id.btn_list_title).performClick();
		GridView categories = (GridView) list.findViewById(R.id.list_category_grid);
		assertEquals(View.VISIBLE, categories.getVisibility());
		waitFor(() -> categories.getAdapter() != null);
		// Position 0 of the picker is the one that sets the title to "全部", as checked below.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		assertEquals(View.GONE, categories.getVisibility());
		waitFor(() -> count(products) == 10);
		// This repeats `scrollToEnd`, and 12 means the second page added two rows.
		list.onScroll(products, 1, 10, 11);
		list.onScrollStateChanged(products, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> count(products) == 12);
		assertEquals("全部", ((TextView) list.findViewById(R.id.btn_list_title)).getText().toString());

		// Position 11 is the last row, which came with the second page.
		products.performItemClick(products.getAdapter().getView(11, null, products), 11, 11);
		Intent detail = next(list);
		assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The extra defaults to 0 when it is absent, so this also fails if no product number was
		// passed.
		assertFalse(detail.getIntExtra("ProductSysNo", 0) == 0);
	}

	@Test
	public void aPageThatFailsOrIsOvertakenBySortingLosesAndRepeatsNoProducts() {
		ListItemActivity list = openSecondCategory();
		ListView products = (ListView) list.findViewById(R.id.list_pic_list);
		waitFor(() -> count(products) == 4);
		list.findViewById(R.id.btn_list_title).performClick();
		GridView categories = (GridView) list.findViewById(R.id.list_category_grid);
		waitFor(() -> categories.getAdapter() != null);
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		waitFor(() -> count(products) == 10);

		// the second page fails while the user scrolls to the end twice: the next scroll brings it
		server.failNext("productservice");
		scrollToEnd(list, products);
		scrollToEnd(list, products);
		// The failed page must neither add rows nor be fetched twice by the second scroll, so the
		// count stays at 10.
		takeAnswers();
		assertEquals(10, count(products));
		scrollToEnd(list, products);
		waitFor(() -> count(products) == 12);

		// a sort tapped while the next page is on its way: only the new sort's first page shows
		list.findViewById(R.id.btn_listsales).performClick();
		waitFor(() -> count(products) == 10);
		// This asks for sales page two, and the traffic sort is tapped before that answer is
		// taken.
		scrollToEnd(list, products);
		list.findViewById(R.id.btn_listtraffic).performClick();
		takeAnswers();
		assertEquals(10, count(products));
	}

	@Test
	public void theRecommendationsButtonListsTheShopsRecommendedProducts() {
		home.findViewById(R.id.home_tuijian_button).performClick();
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, next(home)).setup().get();
		ListView products = (ListView) recommend.findViewById(R.id.recommend_grid);
		waitFor(() -> count(products) == 5);
		assertEquals("红富士苹果", name(products, 0));
		assertEquals("缤纷水果拼盘", name(products, 4));
	}

	@Test
	public void recommendationsThatFailToLoadComeOnTheNextScroll() {
		server.failNext("productrecommendservice");
		home.findViewById(R.id.home_tuijian_button).performClick();
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, next(home)).setup().get();
		ListView products = (ListView) recommend.findViewById(R.id.recommend_grid);
		takeAnswers();
		assertEquals(0, count(products));
		// On an empty list, row 0 plus one visible row equals the total of 1, so this counts as
		// reaching the end.
		recommend.onScroll(products, 0, 1, 1);
		recommend.onScrollStateChanged(products, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> count(products) == 5);
		assertEquals("红富士苹果", name(products, 0));
	}
}
