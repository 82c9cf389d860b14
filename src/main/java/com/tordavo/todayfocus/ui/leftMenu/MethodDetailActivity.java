/*
 * Shows one Method taken from the Serializable extra "method". The title and description go into
 * text views, the thumb is loaded only when non-empty, and contents is parsed as HTML for the
 * content text view.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Method;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 方法详情: shows the Method passed as the Serializable extra "method" (title, picture,
 * description and its HTML contents). Without one the page closes.
 */
public class MethodDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_method_detail);

		Method method = (Method) getIntent().getSerializableExtra("method");
		if (method == null) {
			// The return stops the null method from being read after finish.
			finish();
			return;
		}
		((TextView) findViewById(R.id.titleTxt)).setText(method.getTitle());
		((TextView) findViewById(R.id.descriptionTxt)).setText(method.getDescription());

		ImageView image = (ImageView) findViewById(R.id.image);
		// An empty thumb hides the picture instead of leaving an empty image view.
		if (TextUtils.isEmpty(method.getThumb())) {
			image.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(method.getThumb(), image, CommonUtil.getImageBuilder().build());
		}

		// Empty or missing contents set "" instead of being parsed as HTML.
		String contents = method.getContents();
		((TextView) findViewById(R.id.contentTxt)).setText(TextUtils.isEmpty(contents) ? "" : Html.fromHtml(contents));
	}
}
