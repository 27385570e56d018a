/*
 * Shows the current user's name, level and icon, and drives the account actions: renaming,
 * changing the icon, and Facebook login and logout. Each server request goes through send, which
 * runs it on an AsyncTask and refreshes the view on the UI thread when it ends. While the view is
 * attached to a window, it and its inner session listener are registered with FacebookRegistry for
 * login and session events. After login, the user's Facebook id is fetched and then stored by
 * InsertFacebookIdTask.
 */
package com.doodlemobile.gamecenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.facebook.FacebookErrorListener;
import com.doodlemobile.gamecenter.facebook.FacebookRegistry;
import com.doodlemobile.gamecenter.facebook.LoginLayout;
import com.doodlemobile.gamecenter.facebook.LoginStateListener;
import com.doodlemobile.gamecenter.facebook.SessionListener;
import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.net.RequestExecutor;
import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.ChangeHeadIconRequest;
import com.doodlemobile.gamecenter.query.ChangeUserNameRequest;
import com.doodlemobile.gamecenter.query.FacebookLogoutRequest;
import com.doodlemobile.gamecenter.query.ResultCode;

import java.io.ByteArrayOutputStream;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ProfileView extends Scene implements View.OnClickListener, LoginStateListener, SessionListener {

	ProgressDialog progressDialog;
	Bitmap userIcon, pendingIcon;
	ImageView iconView;
	/**
	 * Redraws the profile when it receives message 1001.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001)
				refreshView();
		}
	};
	private TextView nameText, levelText;
	private ImageView facebookIcon;
	private ProfileView$SessionListener sessionListener = new ProfileView$SessionListener(this);

	public ProfileView(GameCenterActivity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(resourceId("layout", "dm_profile_view"), this);
		iconView = (ImageView) findViewById(resourceId("id", "my_headimage"));
		nameText = (TextView) findViewById(resourceId("id", "username_text"));
		levelText = (TextView) findViewById(resourceId("id", "level_text"));
		facebookIcon = (ImageView) findViewById(resourceId("id", "facebook_friend_icon"));
		LoginLayout login = (LoginLayout) findViewById(resourceId("id", "facebook_friend"));
		login.init(activity.session);
		login.setOnClickListener(this);
		findViewById(resourceId("id", "change_username")).setOnClickListener(this);
		findViewById(resourceId("id", "change_usericon")).setOnClickListener(this);
		// Both tasks start as soon as the view is built, before it is attached.
		new ProfileView$QueryIDTask(this).execute();
		new ProfileView$SetUserIconTask(this).execute();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration lasts only while attached, and detaching removes all four listeners.
		FacebookRegistry.addLoginListener(sessionListener);
		FacebookRegistry.addSessionListener(sessionListener);
		FacebookRegistry.addLoginListener(this);
		FacebookRegistry.addSessionListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FacebookRegistry.removeLoginListener(sessionListener);
		FacebookRegistry.removeSessionListener(sessionListener);
		FacebookRegistry.removeLoginListener(this);
		FacebookRegistry.removeSessionListener(this);
	}

	Integer sendRequest(BaseRequest request) {
		return Integer.valueOf(RequestExecutor.execute(request));
	}

	void refreshView() {
		nameText.setText(CurrentUser.getUserName());
		levelText.setText("Level " + CurrentUser.getLevel());
		// The icon shows logout while the session is valid and login otherwise, so it matches what
		// a click will do.
		facebookIcon.setImageResource(resourceId("drawable", activity.session.isSessionValid() ? "logout" : "login"));
	}

	@Override
	public void refresh() {
		setStatusText(activity.getString(resourceId("string", "dm_profileIconLabel")));
		refreshView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == resourceId("id", "change_username")) {
			View entry = LayoutInflater.from(activity).inflate(resourceId("layout", "dm_alert_dialog_text_entry"), null);
			final EditText name = (EditText) entry.findViewById(resourceId("id", "username_edit"));
			new AlertDialog.Builder(activity).setTitle(resourceId("string", "dm_change_username_title")).setView(entry)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The name is read when OK is pressed, not when the dialog opens.
							send(new ChangeUserNameRequest(activity, name.getText().toString()));
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		} else if (v.getId() == resourceId("id", "change_usericon"))
			activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100002);
		else if (activity.session.isSessionValid())
			activity.facebook.logout(activity, new ProfileView$LogoutRequestListener(this));
		else
			activity.session.authorize(activity, new String[] { "publish_stream" }, new ProfileView$LoginDialogListener(this));
	}

	@Override
	public void onLoggedIn() {
		progressDialog = ProgressDialog.show(activity, activity.getString(resourceId("string", "dm_commit_facebookid_title")),
				activity.getString(resourceId("string", "dm_commit_facebookid_text")));
		// The callback may run off the UI thread, so the id is posted to handler before the insert
		// task starts.
		activity.facebook.request("me", new FacebookErrorListener() {
			@Override
			public void onComplete(String response) {
				final String id = (String) ((JSONObject) JSONValue.parse(response)).get("id");
				handler.post(new Runnable() {
					@Override
					public void run() {
						new ProfileView$InsertFacebookIdTask(ProfileView.this).execute(new String[] { id });
					}
				});
			}
		});
	}

	@Override
	public void onLoginFailed() {
		refreshView();
	}

	@Override
	public void onSessionClosed() {
		send(new FacebookLogoutRequest(activity));
	}

	void changeUserIcon(Bitmap icon) {
		pendingIcon = icon;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Sends the icon as PNG bytes in the request.
		icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		send(new ChangeHeadIconRequest(activity, bytes.toByteArray()));
	}

	private void send(final BaseRequest request) {
		// The request runs in doInBackground; onPostExecute then runs on the UI thread.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return sendRequest(request);
			}

			@Override
			protected void onPostExecute(Object result) {
				// A successful logout clears the stored Facebook id, and a successful icon change
				// fetches the icon again; in every case the view is redrawn.
				if (((Integer) result).intValue() == ResultCode.SUCCESS && request instanceof FacebookLogoutRequest)
					CurrentUser.setFacebookId(null);
				if (((Integer) result).intValue() == ResultCode.SUCCESS && request instanceof ChangeHeadIconRequest)
					new ProfileView$SetUserIconTask(ProfileView.this).execute();
				refreshView();
			}
		}.execute();
	}
}
