/*
 * Shows the logged-in user's own invited and comment codes, and lets them enter another person's
 * invite code to bind to. The user's own codes are read from MyPreferenceUtil under their
 * username. When either code is missing, startPromoteCode fetches both on a worker thread, stores
 * them and signals the handler to refill the fields. Entering a code runs startCodeMatchUser, and
 * a successful lookup opens a confirmation dialog. Confirming runs startPostData, and the server's
 * reply is shown as a toast. Each network call runs on its own thread and reports back only
 * through mHandler, which makes every view change.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.PromoteManager;
import com.syvolin.model.PromoteCode;
import com.syvolin.model.PromoteUserInfo;
import com.syvolin.utils.MyPreferenceUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;

public class PromoteCodesActivity extends Activity {

    /**
     * Message codes for mHandler. BEGIN shows the progress bar. End hides it and reloads the
     * stored codes into the fields. Each worker sends BEGIN first and one ending code after its
     * call returns.
     */
    private static int BEGIN = 0;
    private static int End = 1;

    /**
     * GET_USER_INFO_END carries the looked-up user text in obj and the entered code in the data
     * Bundle. POST_DATA_END carries the server's result string in obj. No code uses the value 2.
     */
    private static int GET_USER_INFO_END = 3;
    private static int POST_DATA_END = 4;

    /**
     * The user types another person's invite code here. promoteCodeEditText and
     * commentCodeEditText instead show the user's own two codes. The id names do not line up with
     * the field names, so check the layout before renaming.
     */
    private EditText inputInvitedCodeEditText;
    private EditText promoteCodeEditText;
    private EditText commentCodeEditText;
    /**
     * Shows the help text picked by tapping either underlined how-to link.
     */
    private TextView noteTextView;

    private TextView howToInviteTextView;
    private TextView howToCommentTextView;

    /**
     * Null until the first successful lookup. After that, each lookup replaces it with a new
     * DialogPlus.
     */
    private DialogPlus dialog = null;

    private Button backPromoteButton;

    /**
     * Builds the centred dialog from the promote_user_dialog layout but does not show it. The
     * handler fills in its info text and buttons before calling show.
     */
    private void createDialog() {

        dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.promote_user_dialog))
                .setGravity(Gravity.CENTER).create();
    }

    private ProgressBar downloadingProgressBar;

    /**
     * Binds views and click handlers, then calls initData, which may start a fetch. The progress
     * bar is looked up before initData because the handler may need it as soon as a worker sends
     * BEGIN.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_codes);

        backPromoteButton = (Button) this.findViewById(R.id.back_promote);
        downloadingProgressBar = (ProgressBar) this
                .findViewById(R.id.loading_progress);

        inputInvitedCodeEditText = (EditText) findViewById(R.id.input_code);
        promoteCodeEditText = (EditText) findViewById(R.id.invited_code);

        commentCodeEditText = (EditText) findViewById(R.id.comment_code);
        noteTextView = (TextView) findViewById(R.id.tishi);

        howToInviteTextView = (TextView) findViewById(R.id.how_to_invited);
        howToCommentTextView = (TextView) findViewById(R.id.how_to_comment);

        backPromoteButton.setOnClickListener(new MyClickListener());
        // All four clickable views share the MyClickListener class, which tells them apart by view
        // id.
        findViewById(R.id.sure_promote).setOnClickListener(new MyClickListener());

        // setFlags replaces every paint flag, so anti-aliasing is switched back on right after the
        // underline is set.
        howToInviteTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToInviteTextView.getPaint().setAntiAlias(true);
        howToInviteTextView.setOnClickListener(new MyClickListener());

        howToCommentTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToCommentTextView.getPaint().setAntiAlias(true);
        howToCommentTextView.setOnClickListener(new MyClickListener());

        initData();
    }

    /**
     * Without a login, only a toast appears and no fetch starts, so both code fields stay empty.
     */
    private void initData() {
        if (LoginUserManager.isLogin()) {
            // use the locally stored codes if both are present, otherwise fetch them
            if (MyPreferenceUtil.getUserInvitedCode(PromoteCodesActivity.this,
                    LoginUserManager.getLogingUser().getUsername()) != null
                    && MyPreferenceUtil.getUserCommentCode(
                            PromoteCodesActivity.this, LoginUserManager
                                    .getLogingUser().getUsername()) != null) {
                promoteCodeEditText.setText(MyPreferenceUtil
                        .getUserInvitedCode(PromoteCodesActivity.this,
                                LoginUserManager.getLogingUser().getUsername()));
                commentCodeEditText.setText(MyPreferenceUtil
                        .getUserCommentCode(PromoteCodesActivity.this,
                                LoginUserManager.getLogingUser().getUsername()));
            } else {
                // If either stored code is missing, both codes are fetched again.
                startPromoteCode();
            }

        } else {
            Toast.makeText(PromoteCodesActivity.this, "没有登录，不显示邀请码。",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main thread after End. It fills the fields only when both codes are stored, so a
     * failed fetch leaves them unchanged. It reads the logged-in user directly; End is only sent
     * by workers that found a login.
     */
    private void updateCodeEditText() {
        if (MyPreferenceUtil.getUserInvitedCode(PromoteCodesActivity.this,
                LoginUserManager.getLogingUser().getUsername()) != null
                && MyPreferenceUtil.getUserCommentCode(
                        PromoteCodesActivity.this, LoginUserManager
                                .getLogingUser().getUsername()) != null) {
            promoteCodeEditText.setText(MyPreferenceUtil
                    .getUserInvitedCode(PromoteCodesActivity.this,
                            LoginUserManager.getLogingUser().getUsername()));
            commentCodeEditText.setText(MyPreferenceUtil
                    .getUserCommentCode(PromoteCodesActivity.this,
                            LoginUserManager.getLogingUser().getUsername()));
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper. Every branch therefore runs there, which lets the worker threads change views
     * through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BEGIN) {
                downloadingProgressBar.setVisibility(View.VISIBLE);
            } else if (msg.what == End) {
                downloadingProgressBar.setVisibility(View.GONE);
                updateCodeEditText();
            } else if (msg.what == GET_USER_INFO_END) {
                downloadingProgressBar.setVisibility(View.GONE);

                // Each lookup builds a fresh dialog. shownDialog and matchedCode are captured, so
                // the buttons act on this dialog and this code even if a later lookup replaces the
                // dialog field before a button is pressed.
                createDialog();
                final DialogPlus shownDialog = dialog;
                final String matchedCode = msg.getData().getString("code");

                ((TextView) dialog.findViewById(R.id.info))
                        .setText((String) msg.obj);
                // Cancel only closes the dialog; nothing is posted.
                Button cancel_button = (Button) dialog
                        .findViewById(R.id.cancel_promote);
                Button sure_button = (Button) dialog
                        .findViewById(R.id.sure_promote);

                cancel_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        shownDialog.dismiss();
                    }
                });

                // The code that was looked up and shown in this dialog is what gets posted.
                sure_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        shownDialog.dismiss();
                        startPostData(matchedCode);
                    }
                });
                dialog.show();
            } else if (msg.what == POST_DATA_END) {
                // Whatever string the post returned is shown as a long toast.
                downloadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(PromoteCodesActivity.this, (String) msg.obj,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Handles the back button, the confirm button and both how-to links. The dialog's own confirm
     * button gets a separate listener in mHandler, not this one.
     */
    class MyClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_promote) {
                PromoteCodesActivity.this.finish();
            } else if (v.getId() == R.id.sure_promote) {
                // Hides the soft keyboard opened for the input field before the lookup starts.
                InputMethodManager imm = (InputMethodManager) PromoteCodesActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String invitedCode = inputInvitedCodeEditText.getText()
                        .toString();
                // An empty field shows a toast and starts no lookup.
                if (invitedCode != null && !invitedCode.isEmpty()) {
                    startCodeMatchUser(invitedCode);
                } else {
                    Toast.makeText(PromoteCodesActivity.this,
                            "邀请码非空，请输入正确的邀请码.", Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.how_to_comment) {
                noteTextView.setText(PromoteCodesActivity.this.getResources()
                        .getString(R.string.how_comment));
            } else if (v.getId() == R.id.how_to_invited) {
                noteTextView.setText(PromoteCodesActivity.this.getResources()
                        .getString(R.string.how_invited));
            }
        }

    }

    /**
     * Looks up the owner of mycode on a new thread. A found user sends GET_USER_INFO_END with a
     * two-line text of the system and WeChat user names, plus the code under the Bundle key
     * "code". A null result sends End, which hides the bar and refreshes the user's own codes
     * without any message. Without a login nothing is sent.
     */
    public void startCodeMatchUser(final String mycode) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (LoginUserManager.isLogin()) {
                    mHandler.sendEmptyMessage(BEGIN);
                    // look up the user the code belongs to
                    PromoteUserInfo promoteUserInfo = PromoteManager
                            .getPromoteUserInfo(LoginUserManager.getLogingUser()
                                    .getUsername(), LoginUserManager
                                    .getLogingUser().getWebToken(), mycode);
                    if (promoteUserInfo != null) {
                        Message m = new Message();
                        m.obj = "系统用户名:" + promoteUserInfo.systemUserName
                                + " \n微信用户名:" + promoteUserInfo.weixinUserName;
                        m.what = GET_USER_INFO_END;
                        Bundle data = new Bundle();
                        data.putString("code", mycode);
                        m.setData(data);
                        mHandler.sendMessage(m);
                    } else {
                        mHandler.sendEmptyMessage(End);
                    }
                }

            }
        }).start();
    }

    /**
     * Posts invite_code for the logged-in user on a new thread and passes the returned string to
     * the handler as POST_DATA_END. Only the dialog's confirm button calls it, after the lookup
     * for that same code succeeded.
     */
    public void startPostData(final String invite_code) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (LoginUserManager.isLogin()) {
                    mHandler.sendEmptyMessage(BEGIN);
                    String result = PromoteManager
                            .postDataToServer(PromoteCodesActivity.this,
                                    LoginUserManager.getLogingUser()
                                            .getUsername(), LoginUserManager
                                            .getLogingUser().getWebToken(),
                                    invite_code);
                    Message m = new Message();
                    m.obj = result;
                    m.what = POST_DATA_END;
                    mHandler.sendMessage(m);
                }

            }
        }).start();
    }

    /**
     * Fetches the user's own codes on a new thread and stores both under the username before
     * sending End, so updateCodeEditText then reads them from preferences. End is also sent when
     * the fetch returns null, and then it only hides the progress bar.
     */
    public void startPromoteCode() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (LoginUserManager.isLogin()) {
                    mHandler.sendEmptyMessage(BEGIN);
                    PromoteCode promoteCode = PromoteManager.getPromoteCode(
                            LoginUserManager.getLogingUser().getUsername(),
                            LoginUserManager.getLogingUser().getWebToken());
                    if (promoteCode != null) {
                        MyPreferenceUtil.setUserInvitedCodeLocal(
                                PromoteCodesActivity.this, LoginUserManager
                                        .getLogingUser().getUsername(),
                                promoteCode.invited_code);
                        MyPreferenceUtil.setUserCommentCodeLocal(
                                PromoteCodesActivity.this, LoginUserManager
                                        .getLogingUser().getUsername(),
                                promoteCode.comment_code);
                    }
                    mHandler.sendEmptyMessage(End);
                }

            }
        }).start();
    }
}
