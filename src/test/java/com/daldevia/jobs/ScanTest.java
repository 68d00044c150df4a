package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.CartActivity;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.scanner.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 8: scanning a code from the home page's scanner button. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTest {
	private MainActivity main;
	private HomeActivity home;

	/** A fresh temporary customer on the home tab, its shop loaded. */
	@Before
	public void openHome() throws Exception {
		main = HomeTest.openHome();
		home = (HomeActivity) main.getCurrentActivity();
	}

	/** Opens the scanner from the home page and shows its camera a QR code of the text; returns the scanner once it is done. */
	private ScannerActivity scan(String text) throws Exception {
		home.findViewById(R.id.home_scanner_button).performClick();
		Intent it = next(home);
		// The scanner is told it came from the home page, which is where its result is sent back.
		assertEquals(HomeActivity.class.getName(), it.getStringExtra("FromActivity"));
		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, it).setup().get();
		// The scanner keeps its camera in a private field named "camera", which is read by
		// reflection; renaming the field breaks this test.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// an NV21 preview frame: the code's picture as luminance, then neutral colour
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral colour for the colour bytes; the luminance bytes are overwritten below.
		Arrays.fill(frame, (byte) 128);
		// This leaves 20 px of the shorter side, 10 on each end, outside the code.
		int side = Math.min(size.width, size.height) - 20;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// These offsets centre the code in the frame; pixels outside it stay white (255).
				int cx = x - (size.width - side) / 2, cy = y - (size.height - side) / 2;
				boolean black = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
				frame[y * size.width + x] = (byte) (black ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(scanner::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// the result goes back to the home page, as the tab host hands it on
		ShopChoiceTest.result(home, 11, scanner);
		return scanner;
	}

	@Test
	public void aScannedProductCodeGoesToTheCartAndTheCartTabOpens() throws Exception {
		ScannerActivity scanner = scan("http://m.shop.example/Product?sysNo=5&StoreSysNo=1");
		assertEquals("http://m.shop.example/Product?sysNo=5&StoreSysNo=1", shadowOf(scanner).getResultIntent().getStringExtra("result"));
		waitFor(() -> main.getCurrentActivity() instanceof CartActivity);
		assertEquals(1, MyApplication.ShoppingCartCount);
	}

	@Test
	public void aCodeThatIsNoProductIsRefusedAndALaterAddStaysOnHome() throws Exception {
		scan("WIFI:S:shop;T:WPA;P:secret;;");
		assertEquals("未找到符合条件的商品，请您重新扫描", ShadowToast.getTextOfLatestToast());
		ListView recommended = (ListView) home.findViewById(R.id.home_tuijian_grid);
		recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.tuijian_grid_button1).performClick();
		waitFor(() -> MyApplication.ShoppingCartCount == 1);
		// After a refused scan, a later add to the cart must not switch to the cart tab.
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
	}
}
