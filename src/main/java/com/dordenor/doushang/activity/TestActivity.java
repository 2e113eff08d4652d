/*
 * Starts a background request when the search button is tapped. The request posts a share link to
 * a remote parse service and pulls the href values out of the anchors in the returned HTML. The
 * only shared state is the button; the parsing itself is a stateless regex pass in parseHref.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvolin.https.MyHttpHelper;
import com.dordenor.doushang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestActivity extends Activity {

	private Button searchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		searchButton = (Button)findViewById(R.id.search);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onStartParse();
			}
		});
		
	}

	/**
	 * Runs on a new thread because Android refuses network calls on the main thread. A null
	 * response or a response with no links ends the thread quietly. Otherwise the first extracted
	 * link is taken from the list.
	 */
	public void onStartParse(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		String url = "https://api.video-parse.example/parse.php?app=douyin";
		
		String httpOrgCreateTestRtn = MyHttpHelper
				.sendPost(
						url,
						"url=http://v.douyin.com/MWYwfa/");
		if (httpOrgCreateTestRtn == null) {
			return;
		}
		List<String> result = parseHref(httpOrgCreateTestRtn);
		if (result.isEmpty()) {
			return;
		}
		String url1 = result.get(0);
			}
		}).start();
	}
	
	/**
	 * Works in two regex passes. The first finds each anchor element; the second pulls href
	 * attributes out of that element. For example, <a href="x">t</a> yields the match href="x".
	 * Removing "href=" and ">" then leaves "x" with its quotes still on.
	 */
	public List<String> parseHref(String html) {
        // Without DOTALL, '.' does not match line breaks, so an anchor that spans several lines is
        // not found.
        String href = "<a.*?/a>";
        List<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(href);
        Matcher m = p.matcher(html);
        while(m.find()){
            String url = m.group();
            String href1 = "href=\"(.*?)\"";
            Pattern p1 = Pattern.compile(href1);
            Matcher m1 = p1.matcher(url);
            while(m1.find()){
                list.add(m1.group().replaceAll("href=|>", ""));
            }
        }
        return list;
    }
	
}
