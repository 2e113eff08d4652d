/*
 * Invitation-code screen: the user types a code, confirm hides the keyboard and looks up the
 * matching user on a worker thread. A found user is shown in a dialog with system and WeChat
 * names. Confirming the dialog posts the same code to the server on another thread, and the
 * server's reply appears as a toast. Worker threads talk to the UI only through mHandler, using
 * the message codes below. A long press on confirm stores a preference flag that hides the invite
 * layout; the flag is read at start and after each post. Two rows open the code-list and user-list
 * screens.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.PromoteManager;
import com.syvolin.model.PromoteUserInfo;
import com.syvolin.utils.MyPreferenceUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;

public class PromoteCodeActivity extends Activity {
	private Button backPromoteButton;
	private Button surePromoteButton;
	private EditText inputInvitedCodeEditText;
	private ProgressBar downloadingProgressBar;
	/**
	 * Message codes for mHandler; they must stay distinct because the handler tells steps apart by
	 * them alone.
	 */
	private static int BEGIN = 0;
	private static int End = 1;
	private static int GET_USER_INFO_END = 3;
	private static int POST_DATA_END = 4;
	private RelativeLayout promoteCodeLayout;
	private RelativeLayout promoteInvitedLayout;
	private RelativeLayout promoteUserLayout;
	/**
	 * Runs on the main thread and turns worker-thread results into progress-bar, dialog and toast
	 * updates.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == BEGIN) {
				downloadingProgressBar.setVisibility(View.VISIBLE);
			} else if (msg.what == End) {
				downloadingProgressBar.setVisibility(View.GONE);

			} else if (msg.what == GET_USER_INFO_END) {
				downloadingProgressBar.setVisibility(View.GONE);
				// A fresh dialog is built for each lookup and stored in the field; the click
				// listeners below dismiss that same instance.
				createDialog();
				TextView text = (TextView) dialog.findViewById(R.id.info);
				text.setText((String) msg.obj);
				// The looked-up code travels in the message bundle and is captured here, so later
				// edits to the text field do not change what gets posted.
				final String matchedCode = msg.getData().getString("code");
				Button cancelButton = (Button) dialog.findViewById(R.id.cancel_promote);
				Button sureButton = (Button) dialog.findViewById(R.id.sure_promote);
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				sureButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The code that was looked up and shown in this dialog is what gets posted.
						startPostData(matchedCode);
					}
				});
				dialog.show();
			} else if (msg.what == POST_DATA_END) {
				downloadingProgressBar.setVisibility(View.GONE);
				Toast.makeText(PromoteCodeActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				// Flag value 1, set by a long press, keeps the invite layout hidden; any other
				// value shows it.
				if(MyPreferenceUtil.getUserLongClickCode(PromoteCodeActivity.this) == 1){
					promoteInvitedLayout.setVisibility(View.GONE);
				}else{
					promoteInvitedLayout.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	private DialogPlus dialog;

	private void createDialog() {
		dialog = DialogPlus.newDialog(PromoteCodeActivity.this).setContentHolder(new ViewHolder(R.layout.promote_user_dialog)).setGravity(Gravity.CENTER).create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_code);
		backPromoteButton = (Button) findViewById(R.id.back_promote);
		// The dialog layout reuses the sure_promote id, but each lookup is scoped to its own view,
		// so this is the screen's button.
		surePromoteButton = (Button) findViewById(R.id.sure_promote);
		downloadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		inputInvitedCodeEditText = (EditText) findViewById(R.id.input_code);
		promoteInvitedLayout = (RelativeLayout)findViewById(R.id.promote_invite_layout);
		promoteCodeLayout = (RelativeLayout) findViewById(R.id.promote_code);
		promoteUserLayout = (RelativeLayout) findViewById(R.id.promote_user);
		promoteCodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PromoteCodeActivity.this, PromoteCodesActivity.class);
				startActivity(intent);
			}
		});
		promoteUserLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PromoteCodeActivity.this, PromoteUsersActivity.class);
				startActivity(intent);
			}
		});
		backPromoteButton.setOnClickListener(new MyClickListener());
		surePromoteButton.setOnClickListener(new MyClickListener());
		surePromoteButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Stores the flag and hides the invite layout at once. Returning true consumes the
				// long press, so no normal click and lookup follow.
				MyPreferenceUtil.setUserLongClickCode(PromoteCodeActivity.this, 1);
				promoteInvitedLayout.setVisibility(View.GONE);
				return true;
			}
		});
		initData();
	}

	private void initData(){
		if(MyPreferenceUtil.getUserLongClickCode(PromoteCodeActivity.this) == 1){
			promoteInvitedLayout.setVisibility(View.GONE);
		}else{
			promoteInvitedLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs only for a logged-in user; otherwise the thread ends without any message and the UI
	 * stays unchanged.
	 */
	public void startCodeMatchUser(final String mycode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (LoginUserManager.isLogin()) {
					mHandler.sendEmptyMessage(BEGIN);
					// Network lookup on the worker thread; a null result just hides the progress
					// bar through End, with no message to the user.
					PromoteUserInfo info = PromoteManager.getPromoteUserInfo(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken(), mycode);
					if (info != null) {
						Message msg = new Message();
						// Text shown in the dialog's info view.
						msg.obj = "系统用户名:" + info.systemUserName + " \n微信用户名:" + info.weixinUserName;
						msg.what = GET_USER_INFO_END;
						Bundle data = new Bundle();
						data.putString("code", mycode);
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(End);
					}
				}
			}
		}).start();
	}

	public void startPostData(final String invite_code) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (LoginUserManager.isLogin()) {
					mHandler.sendEmptyMessage(BEGIN);
					// The server's reply string is shown unchanged in the toast by POST_DATA_END.
					String msgFromServer = PromoteManager.postDataToServer(PromoteCodeActivity.this, LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken(), invite_code);
					Message msg = new Message();
					msg.obj = msgFromServer;
					msg.what = POST_DATA_END;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_promote) {
				finish();
			} else if (v.getId() == R.id.sure_promote) {
				// The keyboard is hidden before the lookup starts so the dialog is not covered.
				InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String inviteCode = inputInvitedCodeEditText.getText().toString();
				// An empty code gets a prompt instead of a lookup.
				if (inviteCode != null && !inviteCode.isEmpty()) {
					startCodeMatchUser(inviteCode);
				} else {
					Toast.makeText(PromoteCodeActivity.this, "邀请码非空，请输入正确的邀请码.", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}
