/*
 * Runs the "return to school" verification form. The user fills in name, phone, school and an
 * optional academy, and can attach a proof photo from the gallery or camera. The photo is first
 * shrunk to JPEG and uploaded on its own; the URL the server returns is kept in the pic field.
 * submit later sends that URL with the form fields. Both requests share the loading overlay and
 * the handler field, so the back key can cancel whichever request is running.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.AvatorDialog;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 圈子-更多-回校认证
 * 
 */
public class Group_More_HomecomingActivity extends BaseActivity {

	private EditText group_more_homecoming_name; // 姓名
	private EditText group_more_homecoming_phone; // 手机号
	private EditText group_more_homecoming_school; // 学校
	private EditText group_more_homecoming_academy; // 学院
	private ImageView group_more_homecoming_pic; // 上传证明
	private LinearLayout loadingLayout;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick from a camera shot.
	 */
	private final int RESULT_CHOOSEPIC = 1; // 从手机相册中获取
	private final int RESULT_CAMERA = 2; // 启动照相机拍照

	/**
	 * Server URL of the uploaded proof photo. It is null until an upload succeeds and is reset to
	 * null whenever a new upload starts.
	 */
	private String pic;

	/**
	 * Checks that name, phone and school are non-blank, stopping at the first empty one with a
	 * toast. Only then does it post the form.
	 */
	public void submit(View v) {
		if (group_more_homecoming_name.getText() == null || group_more_homecoming_name.getText().toString().trim().isEmpty()) {
			Toast.makeText(Group_More_HomecomingActivity.this, "请输入名字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (group_more_homecoming_phone.getText() == null || group_more_homecoming_phone.getText().toString().trim().isEmpty()) {
			Toast.makeText(Group_More_HomecomingActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (group_more_homecoming_school.getText() == null || group_more_homecoming_school.getText().toString().trim().isEmpty()) {
			Toast.makeText(Group_More_HomecomingActivity.this, "请输学校", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The overlay shown here is hidden again by PublishHandler on success or failure.
		loadingLayout.setVisibility(View.VISIBLE);
		// 获取User
		User user = MyApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}

		String token = user.getToken();
		String url = "https://www.app-server.example/api4/group/schoolApply";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("realname", group_more_homecoming_name.getText().toString());
		params.put("mobil", group_more_homecoming_phone.getText().toString());
		params.put("school", group_more_homecoming_school.getText().toString());
		// The academy is optional and is sent as school2 only when it is non-blank.
		if (group_more_homecoming_academy.getText() != null && !group_more_homecoming_academy.getText().toString().trim().isEmpty()) {
		   params.put("school2", group_more_homecoming_academy.getText().toString());
		}
		// Holds a URL only after the most recent upload has succeeded, so a failed or
		// still-running upload leaves the photo out of the form.
		if(pic != null){
		   params.put("pic", pic);
		}
		// Keeping the request handle lets onBackPressed cancel it while the overlay is up.
		handler = HttpUtil.post(this, url, params, new PublishHandler());
	}

	/**
	 * 回校认证申请提交Handler
	 */
	private class PublishHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {

			// A status of 1 means success and closes the activity. Any other status shows the
			// server's data string as the error, if it has one.
			JSONObject object = new JSONObject(content);

			int status = object.optInt("status");
			String data = object.optString("data");

			switch (status) {
			case 1: // 成功
				Toast.makeText(Group_More_HomecomingActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
				Group_More_HomecomingActivity.this.finish();
				break;
			default:

				// toast弹出错误信息
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(Group_More_HomecomingActivity.this, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Runs after both branches, so the overlay is hidden whatever the status was.
			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable error) {
			// Only failures that HttpUtil has not already reported get the generic toast, so the
			// user never sees two toasts.
			loadingLayout.setVisibility(View.GONE);
			// 未弹出过错误提示，再弹
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(Group_More_HomecomingActivity.this, "创建失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_more_homecoming);
		initView();
		initAvatorDialog();
		
		// The directory is resolved once here and reused for every temporary photo file, from both
		// the camera and the gallery.
		directory = getDir();
		options = CommonUtil.getImageBuilder().build();
	}

	private void initView() {
		group_more_homecoming_name = (EditText) findViewById(R.id.group_more_homecoming_name);
		group_more_homecoming_phone = (EditText) findViewById(R.id.group_more_homecoming_phone);
		group_more_homecoming_school = (EditText) findViewById(R.id.group_more_homecoming_school);
		group_more_homecoming_academy = (EditText) findViewById(R.id.group_more_homecoming_academy);
		group_more_homecoming_pic = (ImageView) findViewById(R.id.group_more_homecoming_pic);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
	}

	private AvatorDialog avatorDialog;

	private void initAvatorDialog() {
		avatorDialog = new AvatorDialog(this);
		avatorDialog.setTitle("选择照片");
		avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				avatorDialog.dismiss();
				// ACTION_PICK on the external images URI opens the gallery. Its result comes back
				// under RESULT_CHOOSEPIC.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, RESULT_CHOOSEPIC); // 启动相册
			}
		});
		avatorDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				avatorDialog.dismiss();
				// 指定拍照存储位置
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String time = sdf.format(new Date());
				// The camera writes straight to this URI, and origUri is kept so onActivityResult
				// can find the file, since the camera returns no data for it.
				origUri = Uri.fromFile(new File(directory, "temppic_" + time + ".jpg"));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
				startActivityForResult(intent, RESULT_CAMERA); // 启动照相
			}
		});
	}

	private Uri origUri;
	private DisplayImageOptions options;
	private String directory;

	/**
	 * 获取照片存储路径
	 */
	private String getDir() {
		String dir;
		// Uses the app's external files directory when external storage is emulated, and otherwise
		// the internal files directory. An image subfolder is created in either one if it is
		// missing.
		if (Environment.isExternalStorageEmulated()) {
			dir = new File(getExternalFilesDir(null), "image/").getAbsolutePath();
		} else {
			dir = new File(getFilesDir(), "image/").getAbsolutePath();
		}

		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// 如果目录不存在,创建该目录
			dirFile.mkdirs();
		}
		return dir;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both branches end in a compressed JPEG that is handed to upload. Any other request code
		// falls through to the superclass.
		switch (requestCode) {
		case RESULT_CHOOSEPIC:
			if (data != null) {
				// 文件命名
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String time = sdf.format(new Date());
				// A gallery image is never changed in place. Its compressed copy goes to a new
				// timestamped file in the app directory.
				File outfile = new File(directory, "temppic_" + time + ".jpg");

				String path = getRealPathFromURI(data.getData());
				if (path == null) { // the picker gave no file
					showToast("无法读取这张图片");
					break;
				}
				compressPic(new File(path), outfile);
				// 上传文件
				upload(outfile);
			}
			break;
		case RESULT_CAMERA:
			if (resultCode == RESULT_OK) {
				// The camera's own output file is compressed in place, so the source and target
				// are the same file.
				File file = new File(origUri.getPath());
				compressPic(file, file);
				upload(file);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private File totalfile; // item图片

	/**
	 * 上传图片
	 */
	private void upload(File file) {
		totalfile = file;
		loadingLayout.setVisibility(View.VISIBLE);
		// 获取User
		User user = MyApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}
		// Clearing the URL first means that a submit sent while this upload is running, or after
		// it fails, carries no stale photo.
		pic = null;
		String token = user.getToken();
		String url = "https://www.app-server.example/api4/user/addImage";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("file", file);
		params.put("imgType", 2);
		handler = HttpUtil.post(this, url, params, new UploadHandler(file));
	}

	private HttpHandler<String> handler;

	/**
	 * 上传图片Handler
	 */
	private class UploadHandler extends HttpResponseHandler {
		private File file;

		public UploadHandler(File file) {
			this.file = file;
		}

		@Override
		public void onSuccess(String content) throws Exception {

			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");

			switch (status) {
			case 1: // 上传成功
				// On success, data is itself a JSON string whose url field is the stored image's
				// address.
				JSONObject dataObject = new JSONObject(data);
				String url = dataObject.getString("url");
				// The preview is loaded from the local compressed file, not from the returned URL.
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), group_more_homecoming_pic, options);
				pic = url;
				break;
			default:

				// toast弹出错误信息
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(Group_More_HomecomingActivity.this, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(Group_More_HomecomingActivity.this, "上传图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the file path from the first
	 * row. It returns null when the query gives no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	public void showChooseDialog(View v) {
		// The photo dialog opens only when external storage is mounted. Otherwise a toast is shown
		// and nothing else happens.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 弹出选择对话框
			avatorDialog.show();
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 压缩图片
	 */
	private void compressPic(File infile, File outfile) {
		// 加载图片
		Bitmap pic;
		
		// A bounds-only decode reads the size without allocating pixels, so the sample size can be
		// picked before the real decode.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(infile.getPath(), op);
		
		// 宽度超过650时按比例降采样
		if (op.outWidth > 650) {
			op.inJustDecodeBounds = false;
			// Adding 0.5 before truncating rounds to the nearest whole factor. A width of 1300
			// gives 2.5, so the factor is 2, and a width of 900 gives 1.88, which also becomes 2.
			double sampleSize = (double) op.outWidth / 650 + 0.5;
			op.inSampleSize = (int) sampleSize;
			pic = BitmapFactory.decodeFile(infile.getPath(), op);
		} else {
			// Narrower images are loaded at full size through ImageLoader with EXIF parameters
			// considered, so rotation metadata is taken into account.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
			DisplayImageOptions loadOptions = builder.build();
			pic = ImageLoader.getInstance().loadImageSync("file:///" + infile.getPath(), loadOptions);
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(outfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Re-encodes the image as JPEG at quality 70 into the output file, whichever branch
			// decoded it.
			pic.compress(Bitmap.CompressFormat.JPEG, 70, fos);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Frees the bitmap's pixel memory once it has been written.
		pic.recycle();
	}

	@Override
	public void onBackPressed() {
		// While a request is running, the back key cancels it and hides the overlay instead of
		// leaving. A second press then closes the activity.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			if (handler != null) { // none started when no user was signed in
				handler.cancel(true);
			}
			return;
		}
		super.onBackPressed();
	}
}
