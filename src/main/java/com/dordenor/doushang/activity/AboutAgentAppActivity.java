/*
 * Shows two values read from the application's manifest meta-data: the agent tag and the channel.
 * Each lookup starts from an empty string and swallows any failure, so a missing meta-data bundle
 * leaves the label empty instead of crashing. A back button closes the screen.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordenor.doushang.R;

public class AboutAgentAppActivity  extends Activity {


    TextView agentTagTextView;
    TextView agentUserNameTextView;
    TextView agentUserChanelTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_agent_app);

        agentTagTextView = (TextView) findViewById(R.id.agent_tag);
        agentUserNameTextView = (TextView) findViewById(R.id.agent_user_name);
        agentUserChanelTextView = (TextView) findViewById(R.id.agent_user_chanel);



        agentTagTextView.setText(getAgentTag(this));
        agentUserChanelTextView.setText(getUmengChanel(this));

        Button mAgentAppBackButton = (Button) findViewById(R.id.back_agentapp);
        mAgentAppBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Uses the package manager from ctx but the package name of this activity. If no meta-data
     * bundle exists, the null dereference is caught and "" is returned; if only the key is
     * missing, null is returned.
     */
    public  String getAgentTag(Context ctx) {
        String resultAgentTag = "";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Missing key gives null, which setText shows as empty text.
            resultAgentTag = appInfo.metaData.getString("AGENT_TAG");
        } catch (Exception e) { }
        return resultAgentTag;
    }

    /**
     * Same lookup as getAgentTag with the channel key; any exception yields "", and a missing key
     * yields null.
     */
    public String getUmengChanel(Context ctx) {
        String channel = "";
        try {
            ApplicationInfo appinfo = ctx.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appinfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        return channel;
    }

}
