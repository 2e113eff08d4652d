/*
 * Shows one record read-only. The record arrives as a Serializable extra named "user" in the
 * launching intent. Its text fields go into labels, its image URL goes to the shared ImageLoader,
 * and the back button closes the screen.
 */
package com.dordenor.douka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dordenor.douka.model.Douka;
import com.dordenor.douka.utils.ImageLoader;

public class DoukaUserDetailActivity extends AppCompatActivity {

	private TextView userNickName;
	private TextView userZone;
	private TextView userSource;
	private TextView userSkill;
	private TextView userLink;
	private TextView userCallName;
	private TextView userWantGet;
	private TextView userCity;
	private Button backDoushangButton;
	private ImageView userImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is drawn under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_doushang_detail);		
		userZone = (TextView) findViewById(R.id.user_zone);
		userNickName = (TextView) findViewById(R.id.user_nickname);
		userSource = (TextView) findViewById(R.id.user_source);
		userSkill = (TextView) findViewById(R.id.user_skill);
		userZone = (TextView) findViewById(R.id.user_zone);
		userWantGet = (TextView) findViewById(R.id.user_want_get);
		userLink = (TextView) findViewById(R.id.user_link);
		userCity = (TextView) findViewById(R.id.user_city);
		userCallName = (TextView) findViewById(R.id.call_name);
		userImageView = (ImageView) findViewById(R.id.user_img);
		backDoushangButton = (Button) findViewById(R.id.back_doushang_button);
         
		 Intent intent=getIntent();     
		 // If there is no intent or no "user" extra, every view keeps its layout default and no
		 // image is requested.
		 if(intent!=null){
			 Douka user = (Douka) intent.getSerializableExtra("user");
			 if(user!=null){
	        	 userZone.setText(user.getZone());	        	
	        	 userNickName.setText(user.getNickName());
	        	 userSource.setText(user.getSource());
	        	 userSkill.setText(user.getSkill());
	        	 userWantGet.setText(user.getWantGet());
	        	 // Phone and the second contact field share one label on two lines, each with its
	        	 // own prefix.
	        	 userLink.setText("电话："+user.getPhone()+"\n"+"微信:"+user.getWeixinNumber());
	        	 userCallName.setText(user.getCallName());
	        	 userCity.setText(user.getCity());
	        	 userZone.setText(user.getZone());
	        	 // getInstance is passed the loader's own thread count and the LIFO type.
	        	 // loadImage then fills userImageView from the record's image URL.
	        	 ImageLoader mImageLoader = ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO);
	     		 mImageLoader.loadImage(user.getHeadImgUrl(), userImageView);
			 }             	
         }		 
		 
		 // The back button only finishes this activity and passes no result back.
		 backDoushangButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoukaUserDetailActivity.this.finish();				
			}
		});
	}

	

}
