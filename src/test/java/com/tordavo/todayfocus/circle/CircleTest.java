package com.tordavo.todayfocus.circle;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.circle.GroupActivity;
import com.tordavo.todayfocus.ui.circle.Group_ContributeActivity2;
import com.tordavo.todayfocus.util.imageSelector.AvatorDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends AppHost {

	static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = byText(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	static void click(Activity a, String text) {
		byText(a.getWindow().getDecorView(), text).performClick();
		settle();
	}

	/** The gallery: one picture, answered as MediaStore does. */
	static Uri gallery() throws Exception {
		final File f = File.createTempFile("gallery", ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				c.addRow(new Object[] {f.getAbsolutePath()});
				return c;
			}
			public String getType(Uri uri) { return "image/png"; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		return Uri.parse("content://media/external/images/media/7");
	}

	@Test
	public void probe() throws Exception {
		signIn();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
		in.putExtra(GroupActivity.GROUP_ID, "1");
		in.putExtra("group_name", "摄影");
		GroupActivity group = open(GroupActivity.class, in);
		System.out.println("group: " + texts(group.getWindow().getDecorView()));
		group.findViewById(R.id.postBtn).performClick();
		Group_ContributeActivity2 c = next(group);
		System.out.println("contribute: " + texts(c.getWindow().getDecorView()));
		((EditText) c.findViewById(R.id.contribute_etx_title)).setText("湖边日落");
		((EditText) c.findViewById(R.id.contribute_etx_content)).setText("傍晚的湖面");
		Uri pic = gallery();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		click(c, "添加图片");
		System.out.println("toast0 " + ShadowToast.getTextOfLatestToast());
		AvatorDialog d = (AvatorDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.layout_choose).performClick();
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		System.out.println("pick " + pick);
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pic));
		settle();
		System.out.println("content: " + ((EditText) c.findViewById(R.id.contribute_etx_content)).getText());
		click(c, "发布");
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + c.isFinishing() + " result " + shadowOf(c).getResultCode());
		System.out.println(call("post/list", "group_id=1"));
	}
}
