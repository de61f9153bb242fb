/*
 * Looks up one user, from either an id or a nickname passed in the launching intent, then closes
 * itself and opens the home screen that fits that user's role. onCreate makes the window invisible
 * and calls getUserById when an id is present, otherwise getUserByName. Each success handler picks
 * the target with isUser and ProjectGlobal's organizer page type. Each failure or exception
 * handler shows a toast and finishes. The userid field is shared: the nickname path overwrites it
 * with the matched user's id, so the later intents carry that id.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.utils.ProjectGlobal;

import java.util.List;

public class OrganizerAndUserHomeActivity extends CBSActivity {

	private int userid;
	/**
	 * Filled with the server host and the numeric user id; used only by getUserById.
	 */
	private String url_userinfobyid = "%s/user/api/v1/users/%d/information";
	/**
	 * Filled with the server host and the nickname as given; this endpoint answers with a list of
	 * users.
	 */
	private String url_userinfobyname = "%s/user/api/v1/nicknames?nickname=%s";
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero enter and exit animations, so this pass-through screen does not animate in before
		// it hands off to the real home screen.
		overridePendingTransition(0, 0);
		Window window = this.getWindow();
		if (null != window) {
			// The transparent background, wrap-content size and zero dim keep the window from
			// covering or darkening the previous screen while the request runs.
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			window.setDimAmount(0);
		}
		// -1 marks a missing id; it is the default that getIntExtra returns when the extra is
		// absent.
		userid = this.getIntent().getIntExtra("userid", -1);
		nickname = this.getIntent().getStringExtra("nickname");
		// Fails only when neither an id nor a non-empty nickname was supplied.
		if (userid == -1 & TextUtils.isEmpty(nickname)) {
			Toast.show("参数错误");
			this.finish();
			return;
		}
		// When both extras are given, the id wins and the nickname is ignored.
		if(userid!=-1){
			getUserById();
		}else{
			getUserByName();
		}
		
	}

	private void getUserById(){
		Request request = new CBSUserUIRequest(this, String.format(
				url_userinfobyid, Global.getServerHost(), userid));
		request.setDecoder(new GsonDecoder(new TypeToken<User>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<User>() {
			@Override
			public void onSuccess(User user) {
				if (user == null) {
					Toast.show("该用户不存在");
					finish();
					return;
				}
				// finish() runs before startActivity, so this screen leaves the back stack, and
				// Back from the opened home screen skips it.
				if (isUser(user.getRoleId())) {
					finish();
					Intent intent = new Intent(OrganizerAndUserHomeActivity.this,UserHomeActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				} else if (!isUser(user.getRoleId())) {
					finish();
					// Roles that isUser rejects go to the web page only when the configured type
					// equals "zhikai". For example, id 42 yields "<web organizer host>?guguid=42".
					// Any other type sends them to the same UserHomeActivity as plain users.
					if (ProjectGlobal.getOrganizerHomePageType().equals(
							"zhikai")) {
						Intent intent = new Intent(
								OrganizerAndUserHomeActivity.this,
								DsActivity.class);
						intent.putExtra("url", String.format(
								"%s?guguid=%d",
								ProjectGlobal.getWebOrganizerPageHost(),
								userid));
						startActivity(intent);
					} else {
						Intent intent = new Intent(OrganizerAndUserHomeActivity.this,UserHomeActivity.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onFailure(int status, String content) {
				try {
					// The error body is parsed as an ErrorResponse to show the server's message.
					// If the body is not valid JSON, the error is only logged, and the screen
					// still finishes below.
					Toast.show(new Gson().fromJson(content,
							ErrorResponse.class)
							.getErrorMsg());

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				finish();

			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);
				Toast.show("获取数据失败");
				finish();
			}

		});
		Global.getHttpClient().send(request);
		
	}
	private void getUserByName(){
		Request request = new CBSUserUIRequest(this, String.format(
				url_userinfobyname, Global.getServerHost(), nickname));
		request.setDecoder(new GsonDecoder(new TypeToken<List<User>>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<List<User>>() {
			@Override
			public void onSuccess(List<User> list) {
				if(list.size()==0){
					Toast.show("该用户不存在");
					finish();
					return;
				}
				if (list.size()>0) {
					// Only the first matching user is used. Its id replaces the userid field so
					// that the intents below carry it.
					User user = list.get(0);
					userid = user.getId();
					if (isUser(user.getRoleId())) {
						finish();
						Intent intent = new Intent(OrganizerAndUserHomeActivity.this,UserHomeActivity.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					} else if (!isUser(user.getRoleId())) {
						finish();
						if (ProjectGlobal.getOrganizerHomePageType().equals(
								"zhikai")) {
							Intent intent = new Intent(
									OrganizerAndUserHomeActivity.this,
									DsActivity.class);
							intent.putExtra("url", String.format(
									"%s?guguid=%d",
									ProjectGlobal.getWebOrganizerPageHost(),
									userid));
							startActivity(intent);
						} else {
							Intent intent = new Intent(OrganizerAndUserHomeActivity.this,UserHomeActivity.class);
							intent.putExtra("userid", userid);
							startActivity(intent);
						}
					}
				}
			}

			@Override
			public void onFailure(int status, String content) {
				try {
					Toast.show(new Gson().fromJson(content,
							ErrorResponse.class)
							.getErrorMsg());

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				finish();

			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);
				Toast.show("获取数据失败");
				finish();
			}

		});
		Global.getHttpClient().send(request);
	}
	
	/**
	 * Returns true for any role id that matches none of the five listed roles. For example, a role
	 * id equal to UserRoleidType.gold's value returns false and takes the organizer branch.
	 */
	private boolean isUser(int userRoleId) {
		if (userRoleId != UserRoleidType.organizer.getValue()
				&& userRoleId != UserRoleidType.verifiorganizer.getValue()
				&& userRoleId != UserRoleidType.gold.getValue()
				&& userRoleId != UserRoleidType.pt.getValue()
				&& userRoleId != UserRoleidType.diamond.getValue()){
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
