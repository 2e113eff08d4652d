/*
 * Shows one fixed web page inside a WebView, with one button that hands the same address to an
 * outside app and one that closes the screen. onCreate reads the launching intent, wires up the
 * views and WebView settings, and only then loads the page. The WebViewClient shows the progress
 * bar when a page starts and hides it when it finishes. It then injects a script that sizes every
 * img tag to the screen width. Both URL-loading callbacks return true, so tapping a link inside
 * the page does not navigate away.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvevia.kuaiqu.R;
import com.welvevia.kuaiqu.utils.AndroidScreenUtil;
import com.welvevia.kuaiqu.utils.L;

public class TechActivity extends Activity implements View.OnClickListener{

        /**
         * One address is used both for the embedded load in onCreate and for the outside open in
         * openUrlByWeb; being static, it is the same for every instance.
         */
        private  static String url = "https://mp.weixin.qq.com/s?__biz=MzIzOTE1MjMxNw==&mid=2649137860&idx=1&sn=7ee51d29d512efb56ecef9831a06f056&chksm=f13c7f16c64bf600ae3bc0c825024a1d8f19e986705b933bb007353b9b8d64a0630e73dd3e51#rd";
        /**
         * Set from the "ID" intent extra in initData; stays null when the extra is absent.
         */
        private String documentId = null;

        /**
         * Set from the "DOCUMENT_TITLE" intent extra in initData; stays null when the extra is
         * absent.
         */
        private String documentTitle = null;

        private Button returnBackButton, openUrlButton;

        private TextView documentTitleTextView;

        private WebView contentWebView;

        private ProgressBar loadingProgressBar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_tech);
            // The order matters: loadUrl below needs contentWebView, which is null until initView
            // assigns it.
            initData();
            initView();
            contentWebView.loadUrl(url);

        }
        /**
         * Sends the address to whichever installed app handles ACTION_VIEW for it; if no app
         * matches, startActivity throws ActivityNotFoundException.
         */
        public void openUrlByWeb(){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivity(intent);
        }
        private void initView() {
            returnBackButton = (Button) findViewById(R.id.return_document_detail);
            openUrlButton = (Button) findViewById(R.id.openUrl);
            documentTitleTextView = (TextView) findViewById(R.id.document_title);
            loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);

            contentWebView = (WebView) findViewById(R.id.document_content);
            contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // SINGLE_COLUMN reflows content into the view width, and overview mode below starts
            // the page zoomed out to fit.
            contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            contentWebView.getSettings().setDisplayZoomControls(false);

            contentWebView.getSettings().setLoadWithOverviewMode(true);

            // JavaScript must be on for the img-resizing script injected in onPageFinished and for
            // page calls to the image_listener bridge.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            openUrlButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUrlByWeb();
                }
            });
            contentWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    loadingProgressBar.setVisibility(View.GONE);

                    view.getSettings().setJavaScriptEnabled(true);

                    // Divides the width from getDisplaySize by getDensity and subtracts a 20-unit
                    // margin, because the img width attribute is in CSS pixels; e.g. 1080 at
                    // density 3.0 gives 1080/3 - 20 = 340.
                    final int screenWidth = (int) (1.0f*AndroidScreenUtil.getDisplaySize(TechActivity.this).width/AndroidScreenUtil.getDensity(TechActivity.this)-20);

                    //重置webview中img标签的图片大小
                    view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
                            + "for(var i=0;i<objs.length;i++)  " + "{objs[i].width =" + screenWidth + ";objs[i].style.height=\"auto\";}})()");

                }
                @Override
                public void onLoadResource(WebView view, String url) {
                    L.l("====onLoadRerouces===");

                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    L.l("============shouldOverrideUrlLoading=====");
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favion){
                    L.l("============onPageStarted=====");
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageCommitVisible(WebView view, String url){
                    L.l("=====onPage comitVisible====");
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

            });
            // Exposes a JavaScript instance to page scripts under the name image_listener; page
            // code can call only its @JavascriptInterface methods.
            contentWebView.addJavascriptInterface(new JavaScript(TechActivity.this), "image_listener");
            returnBackButton.setOnClickListener(this);

        }

        /**
         * Only the return button is registered with this listener; any other id is ignored.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.return_document_detail) {
                finish();
            }
        }

        private void initData() {

            Intent intent = this.getIntent();
            L.l("=======intent:"+intent);
            // Missing extras simply leave both fields null.
            if (intent != null) {
                documentId = intent.getStringExtra("ID");
                documentTitle = intent.getStringExtra("DOCUMENT_TITLE");
                L.l("====id:"+documentId+"===document title:"+documentTitle);
            }

        }
    /**
     * Bridge object that page scripts reach through the image_listener name; it holds the activity
     * as its context.
     */
    class JavaScript {

        private Context context;

        public JavaScript(Context context) {

            this.context = context;
        }

        @JavascriptInterface
        public void imgSize(int width, int height, int index) {
            // h5传过来的图片大小
            L.l("========image width:"+width+"===height:"+height+"===index:"+index);
        }

        @JavascriptInterface
        public void openImage(String img) {

            L.l("=======jva script:"+img);

            Intent intent = new Intent();

            intent.putExtra("image", img);
        }


    }
    }
