/*
 * Lets the user edit a watermark text. The screen opens prefilled from the "text" extra, and Clear
 * empties the field. Save refuses empty input with a toast. Otherwise it stores the text as the
 * default watermark text, returns it in a "text" extra with result code 0, calls the static
 * listener and finishes. Back finishes without setting a result.
 */
package com.dordenor.doushang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;

public class WordInputActivity extends AppCompatActivity implements View.OnClickListener{
	
	private EditText mLongEditText;

	private Button mBackButton;

	private Button mSureButton;

	private Button mClearButton;

	/**
	 * Static, so one listener serves every instance. Nothing here clears it, so it stays until the
	 * next setter call.
	 */
	private static LongWordInterface longWordInterface;
	
	public static void setLongWordInterface(LongWordInterface longWordInterface) {
		WordInputActivity.longWordInterface = longWordInterface;
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_black(this);
		setContentView(R.layout.activity_word_input);
		mLongEditText = (EditText) findViewById(R.id.long_et);
		mBackButton = (Button) findViewById(R.id.back_long_word);
		mSureButton = (Button) findViewById(R.id.save_long_word);
		mClearButton = (Button) findViewById(R.id.clear_long_word);
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		
		Intent in = getIntent();
		if(in!=null){
			String intext=in.getStringExtra("text");
			if(intext!=null){
				mLongEditText.setText(intext);
				// Places the cursor after the prefilled text.
				mLongEditText.setSelection(intext.length());
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.save_long_word){
			Intent intent = new Intent();
			String inpuString = mLongEditText.getText().toString();
			L.l("==========inpuString:"+inpuString);  
			if (inpuString.isEmpty() || inpuString == null) { 
				Toast.makeText(WordInputActivity.this, getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
			}else {
				intent.putExtra("text", inpuString);
				MyConfig.setDefaultWatermarkTex(this,inpuString);
				// Result code 0 is the numeric value of RESULT_CANCELED, so the text is carried
				// only by the "text" extra.
				setResult(0, intent);
				L.l("=======finish=======");
				
				if(longWordInterface!=null)
					longWordInterface.onFinish(inpuString);
				finish();
			}
			
		}else if(v.getId()==R.id.back_long_word){
			finish();
		}else if(v.getId()==R.id.clear_long_word){
			mLongEditText.setText("");
		}
		
	}
	
	public interface LongWordInterface{
		public void onFinish(String text);
	}

}
