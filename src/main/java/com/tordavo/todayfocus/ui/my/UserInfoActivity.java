/*
 * Profile editor for the user held by the application. onCreate binds the views, then fills them
 * from that user. Taps choose a sex, pick a constellation from a reused dialog, start avatar
 * selection through UserHead, or save. save first runs checkInput, which copies every field's
 * trimmed text into the matching member and validates nickname, sex and introduction; it then
 * posts the token with only the non-empty optional fields. On status 1, UpdateHandler replaces the
 * application user with the returned data; other statuses show the server's message.
 */
package com.tordavo.todayfocus.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.UserHead;
import com.tordavo.todayfocus.view.ConstellationDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView avatar;
	private EditText nicknameEdt,companyEdt,schoolEdt,addressEdt,introduceEdt;
	private TextView maleTxt,femaleTxt;
	private Button constellationBtn;
	
	/**
	 * Copies of the form values; checkInput overwrites them from the views before each save, so
	 * save sends what is on screen.
	 */
	private String nickname,constellation,company,school,address,introduce;
	private int sex = 0;//0为未选择，1为男，2为女
	
	private ConstellationDialog dialog;
	/**
	 * Created anew on each avatar tap; onActivityResult forwards results to the latest one and
	 * ignores them if none exists yet.
	 */
	private UserHead mUserHead;
	
	private DisplayImageOptions options;
	private DisplayImageOptions.Builder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		initView();
		updateUserInfo();
	}
	
	public void initView() {
		avatar = (ImageView) findViewById(R.id.avatar);
		findViewById(R.id.avatarLayout).setOnClickListener(this);
		nicknameEdt = (EditText) findViewById(R.id.nicknameEdt);
		findViewById(R.id.maleLayout).setOnClickListener(this);
		findViewById(R.id.femaleLayout).setOnClickListener(this);
		maleTxt = (TextView) findViewById(R.id.maleTxt);
		femaleTxt = (TextView) findViewById(R.id.femaleTxt);
		constellationBtn = (Button) findViewById(R.id.constellationBtn);
		constellationBtn.setOnClickListener(this);
		companyEdt = (EditText) findViewById(R.id.companyEdt);
		schoolEdt = (EditText) findViewById(R.id.schoolEdt);
		addressEdt = (EditText) findViewById(R.id.addressEdt);
		introduceEdt = (EditText) findViewById(R.id.introduceEdt);
		findViewById(R.id.saveBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarLayout:
			// UserHead gets this screen and the avatar view, then starts choosing an image; its
			// result comes back through onActivityResult.
			mUserHead = new UserHead((Activity)context);
			mUserHead.setAvatar(avatar);
			mUserHead.imageChooseItem();
			break;
		case R.id.maleLayout:
			selectSex("男");
			break;
		case R.id.femaleLayout:
			selectSex("女");
			break;
		case R.id.constellationBtn:
			// The dialog is built once and kept; each pick sets both the constellation field and
			// the button label from the tapped TextView.
			if (dialog == null) {
				dialog = new ConstellationDialog(context, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						constellation = ((TextView)v).getText().toString();
						constellationBtn.setText(constellation);
					}
				});
			}
			dialog.show();
			break;
		case R.id.saveBtn:
			save();
			break;
		}
	}
	
	private void selectSex(String sexStr) {
		// Any non-empty value other than 男 counts as female (2); an empty or null value leaves sex
		// unchanged and the marks as they were.
		if (!TextUtils.isEmpty(sexStr)) {
			sex = "男".equals(sexStr)?1:2;
			int maleResId = sex==1?R.drawable.user_selected:0;
			// Exactly one label gets the check drawable; resource id 0 gives the other label no
			// drawable.
			int femaleResId = sex==1?0:R.drawable.user_selected;
			maleTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, maleResId, 0);
			femaleTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, femaleResId, 0);
		}
	}
	
	private void updateUserInfo() {
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			// Corner radius in pixels is half of 80dp: at density 2.0, 80*2.0/2 = 80 px.
			int corner = (int)(80*getResources().getDisplayMetrics().density/2);//圆角半径为80dp的一半
			builder = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(corner));
			options = builder.build();
			
			String files = user.getFiles();
			if (!TextUtils.isEmpty(files)) {
				ImageLoader.getInstance().displayImage(files, avatar,options);
			}
			String nickname = user.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				nicknameEdt.setText(nickname);
			}
			// A change value of 1 locks the nickname field; any other value leaves it editable.
			if (user.getChange()==1) {
				nicknameEdt.setEnabled(false);//不能修改昵称
			}
			selectSex(user.getSex());
			constellation = user.getXingzuo();
			if (!TextUtils.isEmpty(constellation)) {
				constellationBtn.setText(constellation);
			}
			company = user.getGongsi();
			if (!TextUtils.isEmpty(company)) {
				companyEdt.setText(company);
			}
			school = user.getXuexiao();
			if (!TextUtils.isEmpty(school)) {
				schoolEdt.setText(school);
			}
			address = user.getDizhi();
			if (!TextUtils.isEmpty(address)) {
				addressEdt.setText(address);
			}
			introduce = user.getDescription();
			if (!TextUtils.isEmpty(introduce)) {
				introduceEdt.setText(introduce);
			}
		}
	}
	
	//保存资料
	private void save() {
		if (checkInput()) {
			HashMap<String,Object> params = new HashMap<String, Object>();
			// Nickname and sex are always sent; the remaining fields are added only when
			// non-empty.
			params.put("token", MyApplication.getInstance().getUser_2().getToken());
			params.put("nickname", nickname);
			params.put("sex", sex);
			
			if (!TextUtils.isEmpty(introduce)) {
				params.put("description", introduce);
			}
			if (!TextUtils.isEmpty(constellation)) {
				params.put("xingzuo", constellation);
			}
			if (!TextUtils.isEmpty(company)) {
				params.put("gongsi", company);
			}
			if (!TextUtils.isEmpty(school)) {
				params.put("xuexiao", school);
			}
			if (!TextUtils.isEmpty(address)) {
				params.put("dizhi", address);
			}
			HttpUtil.post(context, "https://www.newsapp.example/api4/user/alterUserInfo", params,new UpdateHandler(),"");
		}
	}
	
	private boolean checkInput() {
		boolean ok = false;
		// Values are trimmed, so input made only of whitespace counts as empty.
		nickname = nicknameEdt.getText().toString().trim();
		// Constellation is read from the button's label, not the dialog's field, so whatever text
		// the button shows is what gets sent.
		constellation = constellationBtn.getText().toString().trim();
		company = companyEdt.getText().toString().trim();
		school = schoolEdt.getText().toString().trim();
		address = addressEdt.getText().toString().trim();
		introduce = introduceEdt.getText().toString().trim();
		
		//昵称判断，字数在2-16个中英文字符中
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(context, "请输入昵称", Toast.LENGTH_LONG).show();
		} else {
			int count = nickname.length();
			L.i("count:"+count);
			// Length counts UTF-16 chars: a 1-char nickname fails, 2 to 16 chars pass, 17 fails.
			if (count>16 || count<2) {
				Toast.makeText(context, "昵称不能小2个字或者大于16个字", Toast.LENGTH_LONG).show();
				return ok;
			}
			
			//性别判断
			if (sex == 0) {
				showToast("请选择性别");
				return ok;
			}
			
			if (!TextUtils.isEmpty(introduce)) {
				count = introduce.length();
				L.i("brief count:"+count);
				if (count>34) {
					Toast.makeText(context, "简介不能大于34字", Toast.LENGTH_LONG).show();
					return ok;
				}
			}
			// Reached only when nickname length, sex and introduction all pass; an empty nickname
			// falls through to return false after its toast.
			ok = true;
		}
		return ok;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mUserHead != null) mUserHead.onActivityResult(requestCode, resultCode, data);
	}

	private class UpdateHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			// data holds the updated user JSON when status is 1, and a message to show otherwise.
			String data = json.optString("data");
			switch (status) {
			case 1:
				showToast("修改成功");
				MyApplication.getInstance().setUser(JsonUtil.toBean(data, User.class));
				break;

			default:
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Shows the generic failure toast only if HttpUtil has not already shown one for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "修改失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
