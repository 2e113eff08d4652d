/*
 * Lets a logged-in user fill in a profile form, submit it, and see where it stands in review.
 * onCreate wires the submit and return buttons, then initUI starts a background thread that asks
 * the server for the user's current record. uploadDataToServer reads the eight text fields on the
 * UI thread and sends them to the server from another thread. Both threads reach the views only by
 * posting to mHandler with a what code: 1, 0 or -1 for a submit and 3 for the check. The check
 * result either refills the form with a rejected record and its reason, or replaces the form with
 * a status panel.
 */
package com.dordenor.douka;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.dordenor.douka.manager.DoushangFactoryManager;
import com.dordenor.douka.model.Douka;
import com.dordenor.doushang.utils.L;

import org.json.JSONObject;

public class DoukaUserAddActivity extends Activity {

	/**
	 * Submit outcome codes. A return_code of 1 maps to UPLOAD_SUCCESS and 0 maps to UPLOAD_FAIL.
	 * Any other value, including the -1 that parserResult gives on a parse failure, maps to
	 * UPLOAD_ERROR.
	 */
	protected final int UPLOAD_SUCCESS = 1;
	protected final int UPLOAD_FAIL = 0;
	protected final int UPLOAD_ERROR = -1;

	/**
	 * Code for the status-check reply. It is kept apart from the three upload codes so that
	 * handleMessage can tell the two kinds of message apart.
	 */
	protected final int CHECK_TAG = 3;
	private EditText callName;
	private EditText city;	
	private EditText zone;
	private EditText skill;
	private EditText phone;
	private EditText weixinNumber;
	private EditText source;
	private EditText wantGet;
	private Button uploadButton;
	private ScrollView contentScrollView;
	private RelativeLayout uploadInfoLayout;
	private TextView uploadInfoTextView;
	private Button returnAddButton;
	
	/**
	 * Visible only after a check reports status 3, the rejected case. Status 0 hides it again.
	 */
	private TextView rejectMessageTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douka_user_add);		

		callName = (EditText) findViewById(R.id.call_name);
		city = (EditText) findViewById(R.id.city);
		zone = (EditText) findViewById(R.id.zone);
		skill = (EditText) findViewById(R.id.skill);
		phone = (EditText) findViewById(R.id.phone);
		weixinNumber = (EditText) findViewById(R.id.weixin_number);
		source = (EditText) findViewById(R.id.source);
		wantGet = (EditText) findViewById(R.id.want_get);
		uploadButton = (Button) findViewById(R.id.upload);			
		rejectMessageTextView = (TextView) findViewById(R.id.reject_message);
		contentScrollView = (ScrollView) findViewById(R.id.scrollView);
		uploadInfoLayout = (RelativeLayout) findViewById(R.id.upload_info_layout);
		uploadInfoTextView = (TextView) findViewById(R.id.upload_info);
		returnAddButton = (Button) findViewById(R.id.return_add);
		
		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadDataToServer();

			}
		});
		
		returnAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        // Called after both listeners are set. Without a login it only shows a toast, and the form
        // stays as inflated.
        initUI();
	}

	private void initUI(){
		if(!LoginUserManager.isLogin()){
			 Toast.makeText(DoukaUserAddActivity.this, "请先登录，才能提交数据!", Toast.LENGTH_SHORT).show();
			 return;
		 }
		
		// The server check runs off the main thread. A null result posts nothing, so the layout
		// keeps its inflated visibility.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = DoushangFactoryManager.checkDoukaInfo(
						LoginUserManager.getLogingUser().getUsername(),
						LoginUserManager.getLogingUser().getWebToken());
				if (result != null) {
					Message mess = new Message();
					mess.what = CHECK_TAG;
					mess.obj = result;
					mHandler.sendMessage(mess);
				}
			}
		}).start();
	}
	
	private void uploadDataToServer() {
		if(!LoginUserManager.isLogin()){
			 Toast.makeText(DoukaUserAddActivity.this, "请先登录，才能提交数据!", Toast.LENGTH_SHORT).show();
			 return;
		 }
		// The text is read on the UI thread and captured in final locals, because the worker
		// thread below must not touch the EditText views.
		final String call_name_string = callName.getText().toString();
		final String city_string = city.getText().toString();
		final String zone_string = zone.getText().toString();
		final String skill_string = skill.getText().toString();
		final String phone_string = phone.getText().toString();
		final String weixin_number_string = weixinNumber.getText().toString();
		final String source_string = source.getText().toString();
		final String want_get_string = wantGet.getText().toString();
		

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The last two arguments are always sent as empty strings from this screen.
				String result = DoushangFactoryManager.addDoukaInfo(
						LoginUserManager.getLogingUser().getUsername(),
						LoginUserManager.getLogingUser().getWebToken(),
						call_name_string, city_string, zone_string,
						skill_string, phone_string, weixin_number_string,
						source_string, want_get_string, "", "");
				// A null result posts no message, so that attempt gives the user no feedback.
				if (result != null) {
					int status = parserResult(result);
					Message mess = new Message();
					if (status == 1) {
						mess.what = UPLOAD_SUCCESS;
						mHandler.sendMessage(mess);
					} else if (status == 0) {
						mess.what = UPLOAD_FAIL;
						mHandler.sendMessage(mess);
					} else {
						mess.what = UPLOAD_ERROR;
						mHandler.sendMessage(mess);
					}
				}
			}
		}).start();
		
	}
	
	
	/**
	 * Built during field initialisation while the activity is being constructed on the main
	 * thread. The no-argument Handler binds to that thread's looper, so handleMessage runs where
	 * views may be changed.
	 */
	private Handler mHandler = new Handler() 
	{
		
		public void handleMessage(Message msg) 
		{
			// Shows the same waiting-for-review panel as check status 2.
			if (msg.what == UPLOAD_SUCCESS) {
				contentScrollView.setVisibility(View.GONE);
				uploadInfoLayout.setVisibility(View.VISIBLE);
				uploadInfoTextView.setText("提交成功！正在等待审核...");
				
			} else if (msg.what == UPLOAD_FAIL) {
				contentScrollView.setVisibility(View.VISIBLE);
				uploadInfoLayout.setVisibility(View.GONE);
				Toast.makeText(DoukaUserAddActivity.this, "提交资料失败，请重新提交!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == UPLOAD_ERROR) {
				contentScrollView.setVisibility(View.VISIBLE);
				uploadInfoLayout.setVisibility(View.GONE);
				Toast.makeText(DoukaUserAddActivity.this, "提交信息出现错误，请联系管理员", Toast.LENGTH_SHORT).show();
			} else if(msg.what==CHECK_TAG){
				String response = (String) msg.obj;
				int status = getParserCheckStatus( response );
				L.l("=====staus===:" +status);
				// Status 3 means the record was rejected. The full record is parsed from the same
				// response, every field is refilled so the user can edit and resubmit, and the
				// rejection reason is shown.
				if(status==3){
					Douka douka = DoushangFactoryManager.parserDouka(response);
					uploadInfoLayout.setVisibility(View.GONE);
					contentScrollView.setVisibility(View.VISIBLE);
					rejectMessageTextView.setVisibility(View.VISIBLE);
					callName.setText(douka.getCallName());
					city.setText(douka.getCity());
					zone.setText(douka.getZone());		
					skill.setText(douka.getSkill());
					phone.setText(douka.getPhone());
					source.setText(douka.getSource());
					weixinNumber.setText(douka.getWeixinNumber());
					wantGet.setText(douka.getWantGet());
					rejectMessageTextView.setText("审核不通过:"+douka.getRejectMessage());
				}else if(status==1){//已经成为抖咖
					contentScrollView.setVisibility(View.GONE);
					uploadInfoLayout.setVisibility(View.VISIBLE);
					uploadInfoTextView.setText("您已经成为抖咖！");
				}else if(status==2){
					contentScrollView.setVisibility(View.GONE);
					uploadInfoLayout.setVisibility(View.VISIBLE);
					uploadInfoTextView.setText("提交成功！正在等待审核...");
				} else if(status==0){
					contentScrollView.setVisibility(View.VISIBLE);
					rejectMessageTextView.setVisibility(View.GONE);
					uploadInfoLayout.setVisibility(View.GONE);					
				}							
			}
		}		
	};
	
	/**
	 * Returns the top-level return_code. Any exception, such as malformed JSON or a missing key,
	 * yields -1. For example, {"return_code":0} gives 0, which maps to UPLOAD_FAIL.
	 */
	private int parserResult(String result) {
		try {
			JSONObject object = new JSONObject(result);
			return object.getInt("return_code");
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Returns status only when return_code is 1. Examples: {"return_code":1,"status":3} gives 3,
	 * {"return_code":2} gives 0, and {"return_code":1} with no status throws and gives -1.
	 */
	private int getParserCheckStatus(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if(object.getInt("return_code")==1){
				return object.getInt("status");
			}else{
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}

}
