/*
 * Runs a post editor for a group: a title field plus a content field where uploaded photos show as
 * inline pictures but are stored in the text as <img src="url"/> tags. A photo from the gallery or
 * camera is compressed and uploaded. On success url2Pic appends its tag with an ImageSpan, and
 * renameFile copies the local file to a name derived from the MD5 of that tag. dealPic uses that
 * name to turn tags back into pictures when a saved draft is reopened. The draft is kept in
 * preferences under token-based keys, and submit posts the raw text. upload stores the file in
 * totalfile for url2Pic to read, and imgWidth is only set once the content field has been laid
 * out.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.MD5Util;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.AvatorDialog;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Deprecated
public class Group_ContributeActivity2 extends BaseActivity{

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them.
     */
    private final int RESULT_CHOOSEPIC = 1;
    private final int RESULT_CAMERA = 2;
    /**
     * Intent extra key for the group id, which submit sends as group_id.
     */
    public static final String ID = "id";
    private String id;
    private AvatorDialog avatorDialog;
    private LinearLayout loadingLayout;
    private EditText contentEdt, titleTxt;
    private PreferencesConfig preferencesConfig;
    /**
     * Preference keys with the user's token appended, so each user has a separate draft.
     */
    private String contentKey, titleKey;
    /**
     * Folder holding compressed photos and their MD5-named copies; dealPic looks tags up here.
     */
    private String directory;
    /**
     * Width of inline pictures, a third of the content field's width; it stays zero until the
     * posted Runnable in initData runs.
     */
    private int imgWidth;
    private String content, title;
    /**
     * Latest upload or publish request; onBackPressed cancels it, and each new request replaces
     * it.
     */
    private HttpHandler<String> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        // Restores the camera target so the RESULT_CAMERA branch can still find the photo after
        // the activity was recreated.
        if (savedInstanceState != null) { // back from the camera in a new instance
            origUri = savedInstanceState.getParcelable("origUri");
        }
        id = getIntent().getStringExtra(ID);
        initView();
        initAvatorDialog();
        directory = getDir();
        preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
        String token = MyApplication.getInstance().getUser_2().getToken();
        // For a token "abc" the key becomes "group_draft_titleabc".
        titleKey = "group_draft_title" + token;
        contentKey = "group_draft_content" + token;
        title = preferencesConfig.getString(titleKey);
        content = preferencesConfig.getString(contentKey);
        initData();
    }

    private void initData() {
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        // Posting defers the work until contentEdt is laid out, so getWidth returns its real size;
        // a 900px field gives imgWidth 300.
        contentEdt.post(new Runnable() {
            @Override
            public void run() {
                imgWidth = contentEdt.getWidth() / 3;
                if (!TextUtils.isEmpty(content)) {
                    contentEdt.setText(dealPic(content));
                }
            }
        });
    }

    /**
     * Turns each <img src.../> run in the text into an ImageSpan drawn from the local copy named
     * by the MD5 of the matched text. A tag with no copy on disk, or whose image fails to load,
     * stays as plain text. Because the .* is greedy and does not cross line breaks, two tags on
     * one line form a single match.
     */
    private SpannableStringBuilder dealPic(String content) {
        Pattern p = Pattern.compile("<img src.*/>");
        Matcher matcher = p.matcher(content);
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        while (matcher.find()) {
            File newFile = new File(directory, MD5Util.getMD5(matcher.group()));
            if (!newFile.exists()) {
                continue;
            }
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Bounds-only decoding reads the picture's size without allocating its pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(newFile.getAbsolutePath(), option);
            int width = option.outWidth;
            int height = option.outHeight;
            // Keeps the aspect ratio with integer math; a 1200x800 picture at imgWidth 300 gives
            // 200.
            int imgHeight = imgWidth * height / width;
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true);
            DisplayImageOptions options = builder.build();
            Bitmap pic = ImageLoader.getInstance().loadImageSync("file:///" + newFile.getPath(), options);
            if (pic == null) {
                L.d("continue");
                continue; // the image stays as its tag
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(pic, imgWidth, imgHeight, false);
            pic.recycle();
            ImageSpan imageSpan = new ImageSpan(this, scaledBitmap, ImageSpan.ALIGN_BOTTOM);
            // The span only covers the tag, and the characters stay in the text, so saving the
            // draft or submitting still sends the tag.
            sb.setSpan(imageSpan, matcher.start(), matcher.start() + matcher.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }


    /**
     * Uses the app-specific external folder when external storage is emulated, else internal
     * storage, and creates the image subfolder if needed.
     */
    private String getDir() {
        String dir = null;
        if (Environment.isExternalStorageEmulated()) {
            dir = new File(getExternalFilesDir(null), "image/").getAbsolutePath();
        } else {
            dir = new File(getFilesDir(), "image/").getAbsolutePath();
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dir;
    }

    private void initView() {
        loadingLayout = (LinearLayout) findViewById(R.id.contribute_loading);
        contentEdt = (EditText) findViewById(R.id.contribute_etx_content);
        titleTxt = (EditText) findViewById(R.id.contribute_etx_title);
        ((TextView) findViewById(R.id.titleTxt)).setText("发帖");
    }

    /**
     * Builds the two-choice photo dialog: the negative button opens the gallery and the positive
     * button opens the camera.
     */
    private void initAvatorDialog() {
        avatorDialog = new AvatorDialog(this);
        avatorDialog.setTitle("选择照片");
        avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                avatorDialog.dismiss();
                // The gallery pick is restricted to images; the result returns under
                // RESULT_CHOOSEPIC.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, RESULT_CHOOSEPIC);
            }
        });

        avatorDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                avatorDialog.dismiss();
                // Timestamps to the second name the file, so two photos taken within one second
                // share a name.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                origUri = Uri.fromFile(new File(directory, "temppic_" + timeStamp + ".jpg"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image into origUri instead of
                // returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
                startActivityForResult(intent, RESULT_CAMERA);
            }
        });
    }

    /**
     * Target file of the pending camera shot; it is set before launching, saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private Uri origUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("origUri", origUri);
    }

    /**
     * Stores the raw field text, which includes the img tags because spans do not change the
     * characters. Its View parameter fits a click-handler signature.
     */
    public void saveDraft(View view) {
        String title = titleTxt.getText().toString();
        String content = contentEdt.getText().toString();

        preferencesConfig.setString(titleKey, title);
        preferencesConfig.setString(contentKey, content);

        showToast("保存草稿成功");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CHOOSEPIC:
                // The gallery branch checks only that data is present, not resultCode.
                if (data != null) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                    // The compressed copy goes into directory; the gallery file itself is left
                    // untouched.
                    File outfile = new File(directory, "temppic_" + timeStamp + ".jpg");
                    String path = getRealPathFromURI(data.getData());
                    if (path == null) { // the picker gave no file
                        showToast("无法读取这张图片");
                        break;
                    }
                    compressPic(new File(path), outfile);
                    upload(outfile);
                }
                break;
            case RESULT_CAMERA:
                if (resultCode == RESULT_OK) {
                    File file = new File(origUri.getPath());
                    // The camera file is compressed in place, with the same file as input and
                    // output.
                    compressPic(file, file);
                    upload(file);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the file in totalfile for url2Pic and shows the loading layer before posting token,
     * file and imgType; UploadHandler keeps the file for renameFile.
     */
    private void upload(File file) {
        totalfile = file;
        loadingLayout.setVisibility(View.VISIBLE);
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            String token = user.getToken();
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("token", token);
            requestMap.put("file", file);
            requestMap.put("imgType", 2);
            handler = HttpUtil.post(this, "https://www.app-host.example/api4/user/addImage", requestMap, new UploadHandler(file));
        }
    }

    /**
     * Looks up the file path in the DATA column of the returned row and returns null when the
     * query yields no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Last uploaded photo; url2Pic reads its size and pixels, so upload must have set it before
     * the upload succeeds.
     */
    private File totalfile;

    /**
     * Copies the file, rather than moving it, on a background thread to directory/MD5(url), where
     * url is the whole tag string. The source file remains in place. dealPic later computes the
     * same name from its regex match.
     */
    public void renameFile(final File file, final String url) {
        new Thread() {
            public void run() {
                super.run();

                FileInputStream fis = null;
                FileOutputStream fos = null;

                try {
                    fis = new FileInputStream(file);
                    File newFile = new File(directory, MD5Util.getMD5(url));
                    fos = new FileOutputStream(newFile);
                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Builds "\n<img src=\"url\"/>\n" and spans it from index 1 to length-1, so the newlines stay
     * outside the picture. For url "u" the text is 16 characters long and the span covers 1 to 15,
     * exactly the 14-character tag.
     */
    private CharSequence url2Pic(final String url) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(totalfile.getPath(), option);
        int width = option.outWidth;
        int height = option.outHeight;
        // Same aspect-ratio scaling as dealPic, based on the size of totalfile.
        int imgHeight = imgWidth * height / width;
        SpannableStringBuilder sb = new SpannableStringBuilder("\n" + "<img src=\"" + url + "\"/>" + "\n");
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true);
        DisplayImageOptions options = builder.build();
        Bitmap pic = ImageLoader.getInstance().loadImageSync("file:///" + totalfile.getPath(), options);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(pic, imgWidth, imgHeight, false);
        pic.recycle();
        ImageSpan imageSpan = new ImageSpan(this, scaledBitmap, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 1, sb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Opens the photo dialog only when external storage is mounted; otherwise it shows a toast.
     */
    public void showChooseDialog(View v) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            avatorDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blank or whitespace-only content is refused before anything is sent. The content goes out as
     * raw text with its img tags, the title as typed.
     */
    public void submit(View v) {
        if (contentEdt.getText() == null || contentEdt.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            String token = user.getToken();
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("token", token);
            requestMap.put("group_id", id);
            requestMap.put("name", titleTxt.getText().toString());
            requestMap.put("content", contentEdt.getText().toString());
            handler = HttpUtil.post(this, "https://www.app-host.example/api4/post/add", requestMap, new PublishHandler());
        }
    }

    /**
     * On status 1 it clears both draft keys, returns result code 1 and finishes. Other statuses
     * show the server's data string if there is one. Both paths hide the loading layer.
     */
    private class PublishHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case 1:// 成功
                    Toast.makeText(Group_ContributeActivity2.this, "发布成功", Toast.LENGTH_SHORT).show();
                    preferencesConfig.setString(titleKey, "");
                    preferencesConfig.setString(contentKey, "");
                    setResult(1);
                    finish();
                    break;
                default:
                    if (!TextUtils.isEmpty(data)) {
                        Toast.makeText(Group_ContributeActivity2.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable error) {
            loadingLayout.setVisibility(View.GONE);
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(Group_ContributeActivity2.this, "发布失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Re-encodes a photo as JPEG at quality 70, downsampling when it is wider than 650px. The
     * bitmap is fully decoded before the output stream opens, which matters when infile and
     * outfile are the same file, because opening the stream truncates the file.
     */
    private void compressPic(final File infile, final File outfile) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(infile.getPath(), op);
        Bitmap pic;
        if (op.outWidth > 650) { // 宽度超过650时按比例降采样
            op.inJustDecodeBounds = false;
            // Rounds the width ratio to the nearest whole number: 1300 gives 2.5, so 2; 700 gives
            // about 1.57, so 1 and no reduction. The decoder may round the value down to a power
            // of two.
            double sampleSize = (1.0 * op.outWidth / 650) + 0.5;
            op.inSampleSize = (int) sampleSize;
            pic = BitmapFactory.decodeFile(infile.getPath(), op);
        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true);
            DisplayImageOptions options = builder.build();
            // Narrow pictures are loaded through ImageLoader with EXIF orientation applied.
            pic = ImageLoader.getInstance().loadImageSync("file:///" + infile.getPath(), options);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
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
        pic.recycle();
    }

    @Override
    public void onBackPressed() {
        // While a request is running, Back cancels it and hides the loading layer instead of
        // leaving the screen.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            handler.cancel(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the photo upload reply. On status 1 it reads url from the data object, appends the
     * inline picture and stores the MD5-named copy; other statuses show the server message. The
     * loading layer is hidden either way.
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
                case 1:// 成功
                    // The data field arrives as a string that holds a JSON object of its own.
                    JSONObject dataObject = new JSONObject(data);
                    String url = dataObject.getString("url");
                    contentEdt.append(url2Pic(url));
                    // This tag must match the text url2Pic inserted exactly, because dealPic
                    // hashes the matched text to find this copy.
                    renameFile(file, "<img src=\"" + url + "\"/>");
                    break;
                default:
                    if (!TextUtils.isEmpty(data)) {
                        Toast.makeText(Group_ContributeActivity2.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable error) {
            loadingLayout.setVisibility(View.GONE);
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(Group_ContributeActivity2.this, "上传图片失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
