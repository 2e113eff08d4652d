/*
 * An about screen that lays its content under a translucent status bar with dark status bar icons
 * and offers a back button that finishes it. It also has a helper that reads a whole asset file
 * into one string.
 */
package com.dordenor.doushang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dordenor.doushang.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AboutAppActivity extends AppCompatActivity {

    Button mBackButton;
    TextView help_link_info;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Translucent status lets the layout extend under the status bar; the light-status flag
        // asks for dark icons, which takes effect from Android M on.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_aboutapp_main);

        help_link_info = (TextView) findViewById(R.id.help_link_help);

        // 返回按钮
        mBackButton = (Button)findViewById(R.id.button_back);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the named asset line by line and joins the lines with no separator, so "a\nb" becomes
     * "ab". On any error it prints the stack trace and returns whatever was read so far, which is
     * "" if opening failed.
     */
    public String getFromAssets(String fileName){
        String Result="";
        // Try-with-resources closes both readers and the asset stream, even when reading fails.
        try (InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";

            while((line = bufReader.readLine()) != null)  Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }


}
