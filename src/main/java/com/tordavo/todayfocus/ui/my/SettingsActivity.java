/*
 * Settings screen. onCreate binds the views to one click handler, then initData loads three stored
 * toggle states, the size of the image loader's disk cache, and whether the application holds a
 * user; initView must run first because initData sets the views it finds. Each toggle tap flips
 * the toggle and writes its new boolean back under the same preference key. Other taps clear the
 * cache after confirmation, open the store page or feedback, or log out. Logout posts the token,
 * and LogoutHandler then clears the local user and the stored accounts of three ShareSDK platforms
 * whatever the server replies, and closes the screen.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.memberCenter.FeedbackActivity;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomDialog;
import com.tordavo.todayfocus.view.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private PreferencesConfig preferencesConfig;
	private ToggleButton fontBtn,notificationBtn,flowBtn;
	private TextView clearTxt;
	/**
	 * Disk-cache folder of the image loader, looked up once in initData; both the size display and
	 * the clear action work on it.
	 */
	private File directory;
	
	private View logoutLayout,logoutLine;
	/**
	 * User snapshot taken once in initData; startActivity(Class) checks this copy, not the
	 * application's current user, so a login made after the screen opened is not seen there.
	 */
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.notificationLayout).setOnClickListener(this);
		findViewById(R.id.clearLayout).setOnClickListener(this);
		findViewById(R.id.fontLayout).setOnClickListener(this);
		findViewById(R.id.fontBtn).setOnClickListener(this);
		findViewById(R.id.flowLayout).setOnClickListener(this);
		findViewById(R.id.feedbackLayout).setOnClickListener(this);
		findViewById(R.id.sendLayout).setOnClickListener(this);
		findViewById(R.id.logoutLayout).setOnClickListener(this);
		
		fontBtn = (ToggleButton)findViewById(R.id.fontBtn);
		notificationBtn = (ToggleButton)findViewById(R.id.notificationBtn);
		notificationBtn.setOnClickListener(this);
		flowBtn = (ToggleButton)findViewById(R.id.flowBtn);
		flowBtn.setOnClickListener(this);
		
		clearTxt = (TextView) findViewById(R.id.clearTxt);
		
		logoutLayout = findViewById(R.id.logoutLayout);
		logoutLine = findViewById(R.id.logoutLine);
	}
	
	private void initData() {
		preferencesConfig = new PreferencesConfig(context);
		// Daily notification defaults to on when nothing is stored yet; the other two toggles use
		// the one-argument getBool and its default.
		boolean everyDayNotify = preferencesConfig.getBool("everyDayNotify",true);
		notificationBtn.setChecked(everyDayNotify);
		
		boolean fontState = preferencesConfig.getBool("font_big");
		fontBtn.setChecked(fontState);
		
		boolean flowState = preferencesConfig.getBool("flow_state");
		flowBtn.setChecked(flowState);
		
		directory = ImageLoader.getInstance().getDiskCache().getDirectory();  
		// Bytes are turned into megabytes, e.g. 3,670,016 bytes / 1024 / 1024 = 3.5, shown as
		// 3.50M by the 0.00 pattern.
		float length = getDirLength(directory)/1024.0f/1024.0f;
		DecimalFormat df = new DecimalFormat("0.00");
		String lengthStr = df.format(length);
		clearTxt.setText(lengthStr+"M");
		
		user = MyApplication.getInstance().getUser_2();
		// The logout row and its divider show only when the application holds a user.
		logoutLayout.setVisibility(user==null?View.GONE:View.VISIBLE);
		logoutLine.setVisibility(user!=null?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fontLayout:
		case R.id.fontBtn:
			// Both the row and the button are registered, so a tap on either flips the same toggle
			// before its new state is saved.
			fontBtn.toggle();
			preferencesConfig.setBool("font_big", fontBtn.isChecked());
			break;
		case R.id.clearLayout:
			new CustomDialog(context).setMsg("确定要清除缓存吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After deleting, the size is measured again rather than set to zero, so files
					// that could not be removed still show in the label.
					clearDir(directory);
					float length = getDirLength(directory)/1024.0f/1024.0f;
					DecimalFormat df = new DecimalFormat("0.00");
					String lengthStr = df.format(length);
					clearTxt.setText(lengthStr+"M");
				}
			})
			.setNegativeButton("取消", null)
			.show(); 
			break;
		case R.id.flowLayout:
		case R.id.flowBtn:
			flowBtn.toggle();
			boolean flowState = flowBtn.isChecked();
			preferencesConfig.setBool("flow_state", flowState);
			break;
		case R.id.notificationLayout:
		case R.id.notificationBtn:
			notificationBtn.toggle();
			boolean everyDayNotify = notificationBtn.isChecked();
			preferencesConfig.setBool("everyDayNotify",everyDayNotify);
			// The stored flag and the push service are kept in step: on resumes JPush, off stops
			// it.
			if (everyDayNotify) {
				JPushInterface.resumePush(this);
			} else {
				JPushInterface.stopPush(this);
			}
			break;
		case R.id.feedbackLayout:
			startActivity(FeedbackActivity.class);
			break;
		case R.id.sendLayout:
			try {
			    // The market: scheme opens the store page for this package; with no app to handle
			    // it, startActivity throws, and the catch below shows a toast.
			    Uri uri = Uri.parse("market://details?id=" + getPackageName());  
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			} catch (Exception e) {  
				showToast("请安装Android市场APP");
				L.e(e);
			} 
			break;
		case R.id.logoutLayout:
			// Reads the application's current user, not the field, to decide whether there is a
			// session to end.
			User user = MyApplication.getInstance().getUser_2();
			if (user == null) {
				showToast("您尚未登录");
				break;
			}
			new CustomDialog(context).setMsg("确定要退出账号吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
				}
			})
			.setNegativeButton("取消", null)
			.show(); 
			break;
		}
	}
	
	/**
	 * Sends the user to LoginActivity instead of the target when no user was held at the time
	 * initData ran.
	 */
	private void startActivity(Class<?> className) {
		if (user == null) {
			startActivity(new Intent(context,LoginActivity.class));
		} else {
			startActivity(new Intent(this,className));
		}
	}
	
	/**
	 * Sums file sizes recursively; a missing, empty or unreadable directory (listFiles null or
	 * empty) counts as 0 bytes.
	 */
	private long getDirLength(File dir){ 
        long size = 0;  
        File [] allFile = dir.listFiles();
        if (allFile == null || allFile.length == 0) return size;  
        for (File file : allFile) {  
            if(file.isFile()){  
                size+=file.length();  
            }  else{  
                size+=getDirLength(file);//递归调用继续统计  
            }  
        }  
        return size;
    }
	
	/** 
     * 清空dir目录下面所有文件以及文件夹，并删除目录自身 
     *  
     * @param dir 删除的目录 
     */  
 
    private void clearDir(File dir) {  
  
        // listFiles returns null for a missing path or a plain file, in which case only the final
        // delete runs.
        File[] tempList = dir.listFiles();  
        if (tempList != null && tempList.length != 0) {  
  
            for (File temp : tempList) {  
  
                if (temp.isFile()) {  
                    temp.delete();  
                } else {  
                    // 递归清除子文件夹  
                    clearDir(temp);  
                }  
  
            }  
        }  
    	//删除自身
        dir.delete();
    }

	//退出账号
	private void logout() {
		HashMap<String,String> params = new HashMap<String, String>();
		// The token comes from the application user; the logout dialog is only offered after
		// onClick found one.
		params.put("token", MyApplication.getInstance().getUser_2().getToken());
		HttpUtil.post(context,"https://www.newsapp.example/api4/user/loginout",params, new LogoutHandler(),"正在退出登录");
	}
	
	private class LogoutHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String response) throws Exception {
			clearData();
			finish();
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Failure is handled the same as success, so the local session ends even when the
			// server cannot be reached.
			clearData();
			finish();
		}
		
		private void clearData() {
			MyApplication.getInstance().setUser(null);
			// ShareSDK is initialised before getPlatform is called for each of the three platforms
			// below.
			ShareSDK.initSDK(context);
			String[] platformNameArray = new String[]{SinaWeibo.NAME,QQ.NAME,Wechat.NAME};
			for (int i = 0; i < platformNameArray.length; i++) {
				removeDb(platformNameArray[i]);
			}
			// Hides the logout row and divider as well; finish follows right after in both
			// callbacks.
			logoutLayout.setVisibility(View.GONE);
			logoutLine.setVisibility(View.GONE);
		}
		
		private void removeDb(String name) {
			Platform plat = ShareSDK.getPlatform(name);
    		PlatformDb db = plat.getDb();
    		// removeAccount runs only when the platform returned a stored record.
    		if (db != null) {
    			db.removeAccount();
			}
		}
	}
	
}
