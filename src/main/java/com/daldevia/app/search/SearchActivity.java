/*
 * Keeps a paged product search running through shared state. search() checks the word, stores it
 * in keyWord, sets bRefreshList and calls getProductData. getProductData uses setCurrentPage to
 * start over at page 1 or go to the next page, then sends the request. The callback appends the
 * page to the adapter and clears bmore once the results run out. onScroll records the last visible
 * row, and onScrollStateChanged uses it to ask for the next page while bmore holds. The cart badge
 * mirrors MyApplication.ShoppingCartCount and is refreshed on each resume.
 */
package com.daldevia.app.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.list.ListPicAdapter;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.ListOrderType;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches the products of the current shop by a typed word. The product list call is the one
 * ListItemActivity makes (all categories, default order) plus the word as "KeyWord"; results are
 * paged the same way and shown with the picture list adapter, whose cart button adds a product.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private static final String LOG_TAG = SearchActivity.class.getName();

	/**
	 * Constants so onClick can switch on the view ids.
	 */
	private static final int btnbackid = R.id.btn_search_back;
	private static final int btnsearchid = R.id.search_button;
	private static final int btnclearid = R.id.search_textclear;
	private static final int btncartid = R.id.search_btncart;

	private ImageButton btnback;
	private Button btnsearch;
	private Button btnclear;
	private ImageButton btncart;
	private EditText txtsearch;
	private ListView listItem;
	private BadgeView viewCartBadge;

	private Gson gson = new Gson();
	private List<ProductInfo> products;
	private ListPicAdapter picAdapter;

	/** the word of the search now shown; paging goes on with it even if the box was edited */
	private String keyWord;
	/**
	 * Always the default order; nothing here changes it.
	 */
	private int orderbyType;
	/**
	 * One-based page of the last request.
	 */
	private int currentPage;
	private int pageSize;
	/**
	 * True makes the next getProductData start at page 1 with a cleared list.
	 */
	private boolean bRefreshList;
	/**
	 * False once a short, empty or specific error page arrives; it stops scroll loads.
	 */
	private boolean bmore;
	/**
	 * Index of the last visible row from onScroll. It counts the footer row too.
	 */
	private int lastVisibleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_search);

			products = new ArrayList<ProductInfo>();
			orderbyType = ListOrderType.DefaultId;
			currentPage = 1;
			pageSize = 10;
			bRefreshList = true;
			// Nothing to page through before the first search.
			bmore = false;

			initView();
			showCartCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart count may change on other screens, so the badge is redrawn on every return.
		showCartCount();
	}

	private void initView() {
		btnback = (ImageButton) findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btnsearch = (Button) findViewById(btnsearchid);
		btnsearch.setOnClickListener(this);
		btnclear = (Button) findViewById(btnclearid);
		btnclear.setOnClickListener(this);
		btncart = (ImageButton) findViewById(btncartid);
		btncart.setOnClickListener(this);

		txtsearch = (EditText) findViewById(R.id.search_text);
		// The keyboard's search key searches like the button.
		txtsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the IME search action or to Enter being released. Enter going down
				// returns false, so one press searches once.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_UP)) {
					search();
					return true;
				}
				return false;
			}
		});
		// The clear button is shown only while there is a word to clear.
		txtsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnclear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		// Hidden at start because the watcher only runs when the text changes.
		btnclear.setVisibility(View.GONE);

		listItem = (ListView) findViewById(R.id.search_pic_list);
		listItem.setOnItemClickListener(this);
		listItem.setOnScrollListener(this);
		initLoadMore();
		// The footer is added before setAdapter, as older ListView versions require.
		listItem.addFooterView(loadMoreView);
		showLoadMore(false);
		picAdapter = new ListPicAdapter(products, this, true);
		listItem.setAdapter(picAdapter);

		viewCartBadge = new BadgeView(this, btncart);
	}

	@Override
	public void showCartCount() {
		try {
			if (MyApplication.ShoppingCartCount > 0) {
				viewCartBadge.setText(String.valueOf(MyApplication.ShoppingCartCount));
				viewCartBadge.show();
			} else {
				viewCartBadge.hide();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a new search with the word in the box; an empty word sends nothing.
	 */
	private void search() {
		String word = txtsearch.getText().toString().trim();
		if (word.length() == 0) {
			Toast.makeText(this, "请输入要搜索的商品", Toast.LENGTH_SHORT).show();
			return;
		}
		// The keyboard is hidden so the results are not covered.
		hideKeyInput(txtsearch);
		keyWord = word;
		// Forces setCurrentPage to reset to page 1 and clear the list.
		bRefreshList = true;
		getProductData();
	}

	private void clearText() {
		// An empty text makes the watcher hide the clear button. keyWord is kept, so the shown
		// results stay.
		txtsearch.setText("");
		txtsearch.requestFocus();
	}

	private void setCurrentPage() {
		// A new search starts at page 1 with an empty list; a scroll load asks for the next page.
		if (bRefreshList) {
			currentPage = 1;
			// A new search may page again even if the last one ran out.
			bmore = true;
			clearList();
		} else {
			currentPage = currentPage + 1;
		}
	}

	private void clearList() {
		// A new list and adapter replace the old ones, keeping products and picAdapter paired for
		// onItemClick.
		products = new ArrayList<ProductInfo>();
		picAdapter = new ListPicAdapter(products, this, true);
		listItem.setAdapter(picAdapter);
	}

	private void getProductData() {
		// The footer stays shown while loading; the callback hides it on every path.
		showLoadMore(true);
		setCurrentPage();
		String url = AjaxUrl.getUrl("productservice");
		Ajax ajax = new Ajax(this);
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("PageSize", String.valueOf(pageSize)));
		params.add(new AjaxModel("CurrentPage", String.valueOf(currentPage)));
		params.add(new AjaxModel("OrderBy", String.valueOf(orderbyType)));
		params.add(new AjaxModel("C3SysNo", "0"));
		params.add(new AjaxModel("KeyWord", keyWord));
		ajax.callback = "getProductDataCallback";
		ajax.ExecutJson(url, params);
	}

	public void getProductDataCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() != 200 || json == null) {
			ajaxError(LOG_TAG, status);
		} else {
			try {
				ResponseInfo<List<ProductInfo>> response = new ResponseInfo<List<ProductInfo>>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<ProductInfo>>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				List<ProductInfo> listProduct = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (listProduct != null && listProduct.size() > 0) {
						// The adapter shares the products list, so onItemClick positions match.
						for (ProductInfo product : listProduct) {
							picAdapter.addItem(product);
						}
						picAdapter.notifyDataSetChanged();
						// Example with pageSize 10: a page of 7 ends paging. A full page of 10
						// allows one more request. If that comes back empty, paging also ends,
						// with no toast since currentPage is then above 1.
						if (listProduct.size() < pageSize) {
							bmore = false;
						}
					} else {
						bmore = false;
						// The not-found toast is shown only for a search's first page.
						if (currentPage == 1) {
							Toast.makeText(this, "没有找到相关商品", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Error code 300602 also stops paging; other errors leave bmore as it was.
					if (responseStatus.getErrorCode() == 300602) {
						bmore = false;
					}
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		showLoadMore(false);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:
				finish();
				break;
			case btnsearchid:
				search();
				break;
			case btnclearid:
				clearText();
				break;
			case btncartid:
				ToCartActivity();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The footer row lies past the end of products; tapping it throws and is caught.
			int ProductSysNo = products.get(position).getSysNo();
			ToItemDetail(ProductSysNo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// The next page is asked for when scrolling stops with the last row in sight.
			if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex >= picAdapter.getCount() - 1) {
				if (!bmore) {
					showLoadMore(false);
				} else {
					// False makes setCurrentPage move to the next page instead of restarting.
					bRefreshList = false;
					getProductData();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
