/*
 * Turns a scanned code into an add-to-cart request for one unit of the product named by its sysno
 * query value. Any other input, or a failed parse, clears the activity's scan flag and shows a
 * not-found toast.
 */
package com.daldevia.basic;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.daldevia.app.base.BaseActivity;

/**
 * 根据扫描的结果进行不同的查询
 */
public class ScannerResultProcess {
	private Context mContext;

	public ScannerResultProcess(Context context) {
		mContext = context;
	}

	/**
	 * 根据scanner结果进行处理
	 * 
	 * @param scannerResult
	 */
	public void ResultProcess(String scannerResult) {

		try {
			if (scannerResult != null && scannerResult.length() > 0) {
				// Lowercasing first lets "SysNo" or "SYSNO" in the scan match the lowercase checks
				// and the query name.
				scannerResult = scannerResult.toLowerCase();
				if (scannerResult.contains("product")
						&& scannerResult.contains("sysno")) {
					Uri uri = Uri.parse(scannerResult);
					String sysno = uri.getQueryParameter("sysno");
					if (sysno != null && sysno.length() > 0) {
						ShoppingCart aShoppingCart = new ShoppingCart();
						aShoppingCart.AddToCart(mContext,
								Integer.parseInt(sysno), 1);
						return;
					}
				}
			}
		} catch (Exception e) {
			// A non-numeric sysno makes parseInt throw, which lands here and falls through to the
			// not-found toast.
			e.printStackTrace();
		}
		((BaseActivity) mContext).isScanerToCart = false;
		Toast.makeText(mContext, "未找到符合条件的商品，请您重新扫描", Toast.LENGTH_SHORT)
				.show();
	}
}
