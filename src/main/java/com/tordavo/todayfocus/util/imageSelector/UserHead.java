/*
 * Runs the avatar change in steps that share this object's state. imageChooseItem opens the source
 * dialog and starts the gallery or camera activity. The owning activity must then forward its
 * result to onActivityResult on the same instance, which shrinks the picture into a JPEG through
 * compress before upload posts it. The camera's target file is kept in cameraFile between those
 * two steps. Files go in an image folder under the app's external files directory, or under its
 * internal one when there is no external one.
 */
package com.tordavo.todayfocus.util.imageSelector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes the signed-in user's avatar: the user picks a picture from the gallery or takes one,
 * the activity hands its result to onActivityResult, the picture is scaled to at most 650 px wide,
 * saved as JPEG and uploaded (user/ChangeUserInfo); once the server takes it, it shows in the
 * avatar view and the kept user names its URL.
 */
public class UserHead {

	/**
	 * The host activity must hand these request codes back unchanged through onActivityResult; any
	 * other code is ignored there.
	 */
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_CAMERA = 102;
	private static final int MAX_WIDTH = 650;

	private Activity activity;
	private ImageView avatar;
	/**
	 * Set only when the camera is chosen; a new instance has none, so a camera result reaching it
	 * is dropped.
	 */
	private File cameraFile;

	public UserHead(Activity activity) {
		this.activity = activity;
	}

	public void setAvatar(ImageView avatar) {
		this.avatar = avatar;
	}

	/**
	 * Offers the gallery or the camera.
	 */
	public void imageChooseItem() {
		final AvatorDialog dialog = new AvatorDialog(activity);
		dialog.setTitle(activity.getString(R.string.circle_choose_photo));
		dialog.setNegativeButton(activity.getString(R.string.circle_choose_gallery), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// AvatorDialog leaves dismissing to a set listener, so each choice closes it here.
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
		dialog.setPositiveButton(activity.getString(R.string.circle_choose_camera), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
				// The millisecond timestamp gives each capture its own file name.
				cameraFile = new File(getDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the picture into cameraFile, so its result
				// is read from that file rather than from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				activity.startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		dialog.show();
	}

	/**
	 * Takes the gallery's or the camera's result; other requests and cancelled results are
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri source;
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			source = data.getData();
		} else if (requestCode == REQUEST_CAMERA && cameraFile != null) {
			source = Uri.fromFile(cameraFile);
		} else {
			return;
		}
		File outFile = new File(getDir(), "avatar_upload_" + System.currentTimeMillis() + ".jpg");
		Bitmap bitmap = compress(source, outFile);
		if (bitmap == null) {
			Toast.makeText(activity, R.string.circle_image_unreadable, Toast.LENGTH_SHORT).show();
			return;
		}
		upload(outFile, bitmap);
	}

	private File getDir() {
		File base = activity.getExternalFilesDir(null);
		if (base == null) {
			base = activity.getFilesDir();
		}
		File dir = new File(base, "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private InputStream open(Uri uri) throws IOException {
		// Camera results are file Uris made with Uri.fromFile and are read straight from the path;
		// gallery Uris go through the content resolver.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return activity.getContentResolver().openInputStream(uri);
	}

	/**
	 * Decodes the picture, down-sampled when wider than 650 px, and writes it as JPEG (quality
	 * 70). Returns null when it can't be read.
	 */
	private Bitmap compress(Uri source, File outFile) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// The first pass decodes only the bounds, which fills outWidth without allocating
			// pixels; that uses up the stream, so it is opened again for the real decode.
			op.inJustDecodeBounds = true;
			in = open(source);
			BitmapFactory.decodeStream(in, null, op);
			in.close();
			op.inJustDecodeBounds = false;
			// The width ratio is rounded to the nearest whole number: 2000 px gives 2000/650 + 0.5
			// = 3.58, so 3; 800 px gives 1.73, so 1 and no sampling.
			op.inSampleSize = op.outWidth > MAX_WIDTH ? (int) (1.0 * op.outWidth / MAX_WIDTH + 0.5) : 1;
			in = open(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, op);
			if (bitmap == null) {
				return null;
			}
			out = new FileOutputStream(outFile);
			// The decoded bitmap is returned as well as saved, so the avatar view can show it
			// without reading the JPEG back.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void upload(File file, final Bitmap bitmap) {
		// Without a signed-in user nothing is sent and no message is shown.
		final User user = MyApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", user.getToken());
		// A File value makes HttpUtil send the form as multipart.
		params.put("file", file);
		HttpUtil.post(activity, ActionURL.USER_AVATAR, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				String data = object.optString("data");
				// On status 1, data holds a JSON object whose url names the uploaded picture;
				// otherwise data is taken as a message for the user. A malformed body throws here
				// and HttpUtil only logs it.
				if (object.optInt("status") == 1) {
					// The kept user names the new picture, for the pages that show it later.
					user.setFiles(new JSONObject(data).optString("url"));
					MyApplication.getInstance().setUser(user);
					if (avatar != null) {
						avatar.setImageBitmap(bitmap);
					}
					Toast.makeText(activity, R.string.circle_avatar_changed, Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(data)) {
					Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (!HttpUtil.hasShowErrorToast(error)) {
					Toast.makeText(activity, R.string.circle_avatar_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}, activity.getString(R.string.circle_avatar_uploading));
	}
}
