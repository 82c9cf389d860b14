/*
 * Sends a collect or uncollect request for an article and reports the result with a toast. The
 * four-argument collect checks for a logged-in user and opens LoginActivity when there is none;
 * the five-argument form posts token, id, type and the collect flag. FavorHandler turns the
 * response into a success toast plus an optional Callback, the server's message, or a failure
 * toast.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CollectUtil {

	//未登录时跳转登录
	public static void collect(Context context, String id, int type, int collect) {
		// Only this overload checks the login, and it passes a null callback.
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) { 
			collect(context, id, type, collect, null);
		}
		else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	} 
	
	//收藏或取消收藏
	public static void collect(Context context, String id, int type, int collect, Callback callback) {
		// getUser_2 is dereferenced here without a check, so callers of this overload need a
		// logged-in user, as the four-argument form ensures.
		String token = MyApplication.getInstance().getUser_2().getToken();		
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		requestMap.put("id", id);
		requestMap.put("type", type);
		requestMap.put("collect", collect);
		HttpUtil.post(context, "https://api.newsapp.example/api4/article/collect", requestMap, new FavorHandler(context, collect, callback));
	}
	
	/**
	 * 收藏或取消收藏处理结果  
	 */
	private static class FavorHandler extends HttpResponseHandler {
		
		private Context context;
		private String text;
		private Callback callback;
		
		public FavorHandler(Context context, int collect, Callback callback) {
			this.context = context;
			// collect 1 selects the collect wording; any other value, such as 0, selects the
			// uncollect wording for every toast.
			text = collect == 1 ? "收藏" : "取消收藏";
			this.callback = callback;
		}

		@Override
		public void onSuccess(final String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			// On a non-1 status the data string is shown as the message, and nothing is shown when
			// it is empty.
			String data = jsonObject.optString("data");
			switch (status) {
			case 1:
				// The callback runs only for status 1, before the success toast.
				if (callback != null) {
					callback.onSuccess();
				}
				Toast.makeText(context, text + "成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// The long failure toast appears only when HttpUtil.hasShowErrorToast returns false
			// for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, text+"失败", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Invoked only on status 1; failures and other statuses never call it.
	 */
	public interface Callback {
		public void onSuccess();
	}

}
