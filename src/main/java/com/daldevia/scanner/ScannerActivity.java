package com.daldevia.scanner;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;

/**
 * 扫一扫. Opens the camera, hands its preview frames one at a time to a decode thread that reads
 * them with ZXing, and on the first code found beeps and returns its text to the caller in the
 * "result" extra with RESULT_OK (request code 11 of BaseActivity.toScanner). The "FromActivity"
 * extra names the screen that asked; the result intent is addressed to it.
 */
public class ScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	/**
	 * Tag for log output; the errors in this class are printed as stack traces instead.
	 */
	private static final String LOG_TAG = ScannerActivity.class.getName();

	private Button btnback;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;

	private Camera camera;
	private String fromActivity;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler resultHandler;
	private MultiFormatReader multiFormatReader;
	/** true while a frame is with the decode thread; frames arriving meanwhile are skipped */
	private boolean decoding;
	/** true once a code was read; no more frames are taken */
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_scanner);
			fromActivity = getIntent().getStringExtra("FromActivity");

			btnback = (Button) findViewById(R.id.sanner_back);
			btnback.setOnClickListener(this);

			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);

			multiFormatReader = new MultiFormatReader();
			// Answers of the decode thread, on the main thread.
			resultHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == R.id.decode_succeeded) {
						handleDecode((String) msg.obj);
					} else if (msg.what == R.id.decode_failed) {
						// A frame that gave no code frees the flag, so the next preview frame is
						// taken.
						decoding = false;
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset here because stopDecodeThread drops a waiting decode_failed answer. Without this,
		// a frame sent before the pause would leave the flag true and no frame would be handed
		// over again.
		decoding = false;
		// Started before the camera opens so decodeHandler exists for the first frame.
		// onPreviewFrame still skips frames while it is null.
		startDecodeThread();
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is closed first, so no more frames arrive while the decode thread is being
		// stopped.
		closeCamera();
		stopDecodeThread();
		super.onPause();
	}

	private void startDecodeThread() {
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (text != null) {
						resultHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
					} else {
						resultHandler.obtainMessage(R.id.decode_failed).sendToTarget();
					}
				} else if (msg.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
	}

	private void stopDecodeThread() {
		if (decodeHandler != null) {
			// Quit goes through the queue, so a frame already queued is decoded before the looper
			// stops.
			decodeHandler.obtainMessage(R.id.quit).sendToTarget();
			decodeHandler = null;
		}
		decodeThread = null;
		// Answers already waiting on the main thread are dropped, so they do not act after the
		// pause.
		resultHandler.removeMessages(R.id.decode_succeeded);
		resultHandler.removeMessages(R.id.decode_failed);
	}

	/**
	 * Opens the back camera and starts its preview with this activity as the frame callback. The
	 * picture goes to the preview surface once it exists (surfaceCreated).
	 */
	private void openCamera() {
		try {
			camera = Camera.open();
			// This turns only the shown picture to portrait. The bytes given to onPreviewFrame
			// stay landscape, which is why decode also tries the frame turned a quarter.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			// Without a surface yet, surfaceCreated attaches the display later.
			if (hasSurface) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			closeCamera();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Recorded so that openCamera, after a resume, can attach a surface that outlived the
		// pause.
		hasSurface = true;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * A preview frame (NV21: the luminance plane first). Handed to the decode thread unless one is
	 * being decoded still.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoding || decoded || decodeHandler == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Set before sending, so frames are skipped until decode_failed clears it. After a
		// success, decoded keeps them skipped.
		decoding = true;
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/**
	 * Reads a code from the frame's luminance plane; the camera gives landscape frames to this
	 * portrait screen, so a frame with no code found is tried again turned a quarter.
	 * 
	 * @return the code's text, or null when there is none
	 */
	private String decode(byte[] data, int width, int height) {
		String text = decodeLuminance(data, width, height);
		if (text == null) {
			// Only the luminance plane is turned: width*height bytes, the first part of NV21.
			// Pixel (x, y) goes to row x, column height-1-y of an image that is height wide. With
			// width 4 and height 2, (0,0) goes to index 1 and (3,1) goes to index 6.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			// Width and height are swapped for the turned image.
			text = decodeLuminance(rotated, height, width);
		}
		return text;
	}

	private String decodeLuminance(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
					false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result rawResult = multiFormatReader.decodeWithState(bitmap);
			return rawResult.getText();
		} catch (ReaderException re) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs whether or not a code was found, so nothing from one attempt carries into the
			// next.
			multiFormatReader.reset();
		}
	}

	/**
	 * A code was read: beep and return its text.
	 */
	private void handleDecode(String text) {
		// Once the result is set, a later answer is ignored.
		if (decoded) {
			return;
		}
		decoded = true;
		playBeep();
		Intent it = new Intent();
		// Without FromActivity, the intent carries only the "result" extra.
		if (fromActivity != null) {
			it.setClassName(this, fromActivity);
		}
		it.putExtra("result", text);
		setResult(RESULT_OK, it);
		finish();
	}

	private void playBeep() {
		// create returns null when the sound cannot be played on this device.
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// No other reference to the player is kept, so it is released when the sound
					// ends.
					mp.release();
				}
			});
			mediaPlayer.start();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.sanner_back) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
