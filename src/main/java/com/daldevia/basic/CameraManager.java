/*
 * Offers a choice between taking a photo and picking one from the gallery, then launches the
 * matching system activity for a result from the given Activity. The constructor makes sure the
 * picture folder exists and fixes the output Uri for a camera shot. getImageUri therefore returns
 * that same file for the whole life of the instance. Camera results come back with request code 1
 * and gallery picks with 2; getRealPathFromURI turns a gallery content Uri into a file path.
 */
package com.daldevia.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldevia.R;
import com.daldevia.usercontrol.SelectDialog;
import com.daldevia.userinterface.ISelectDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CameraManager {

	private Activity mActivity;

	private LayoutInflater dialogInflater;
	private View dialogLayout;
	private SelectDialog selectDialog;
	private Dialog dialog;
	private Uri imageUri;
	/**
	 * Static, so every instance shares the folder last set by setPictureFile.
	 */
	private static String PicturePath;

	public CameraManager(Activity activity) {

		mActivity = activity;
		setPictureFile();
		setImageUri();
	}

	public void showSelect() {

		try {
			initDialogView();
			dialog = new AlertDialog.Builder(mActivity).setTitle("选择照片")
					.setView(dialogLayout).setPositiveButton("取消", null).create();
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDialogView() {
		dialogInflater = LayoutInflater.from(mActivity);
		dialogLayout = dialogInflater.inflate(R.layout.selectdialog,
				(ViewGroup) mActivity.findViewById(R.id.selectdialog_layout));
		selectDialog = (SelectDialog) dialogLayout
				.findViewById(R.id.selectdialog_items);

		List<String> listString = new ArrayList<String>();
		listString.add("拍照");
		listString.add("我的相册");

		selectDialog.initView(listString);
		selectDialog.onSelectDialogListener(new ISelectDialogListener() {

			@Override
			public void onSelect(int type) {

				try {

					switch (type) {

					// Type 1 starts the camera and type 2 the gallery; any other value only
					// dismisses the dialog.
					case 1:
						DoCamera();
						break;
					case 2:
						ShowPhotos();
						break;
					}

					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void DoCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its photo to imageUri, so the picture is found at getImageUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		mActivity.startActivityForResult(intent, 1);
	}

	private void ShowPhotos() {

		Intent picture = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(picture, 2);
	}

	private void setPictureFile() {

		PicturePath = Environment.getExternalStorageDirectory()
				+ "/xianguofang/";

		// mkdir creates only one level, so the parent folder is made before the Image subfolder.
		File files = new File(PicturePath); 
		if (!files.exists()) {
			files.mkdir();
		}

		PicturePath += "Image" + "/";
		
		File file = new File(PicturePath);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	private void setImageUri() {
		// The name is the construction time to the second, which gives 14 digits followed by
		// ".jpg".
		String name = DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA)) + ".jpg";
		String filename = PicturePath + "/" + name;
		File photo = new File(filename);
		imageUri = Uri.fromFile(photo);
	}

	public Uri getImageUri() {
		return imageUri;
	}

	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {
		
		String[] proj = { MediaStore.Images.Media.DATA };
		// The DATA column of the first row is returned; an empty cursor makes getString throw.
		Cursor cursor = mActivity.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	
}
