/*
 * Lists the static templates of one category, whose id and name come from the launching Intent,
 * and lets the user download, edit or pick them. onCreate reads the category, loads its list on a
 * background thread that reports to mHandler, and binds the download service while registering a
 * receiver for its broadcasts. Each broadcast is passed through downloadHandler to
 * updateGridViewAdapter, which finds grid items by full download URL and updates their state and
 * progress. When a download ends, the temporary file is encrypted into the template folder and
 * then deleted. Picking an item saves its preview as a PNG and returns the path under
 * "bitmapPath". A result from the editor is passed straight back to the caller.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.TemplateManager;
import com.syvolin.utils.MD5Config;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.download.DownloadService;
import com.dordenor.doushang.download.DownloaderServiceConnection;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.ui.view.store.TemplateGridViewContentAdapter;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 模板详情的Activity
 */
public class TemplateDetailActivity extends Activity
        implements TemplateGridViewContentAdapter.MyItemEditButtonClickListener,TemplateGridViewContentAdapter.MyItemButtonClickListener {

    /**
     * Request code for CustomizeMainActivity; only results with this code are forwarded in
     * onActivityResult.
     */
    public static final int FROM_TEMPLATE_DETAIL = 1;

    private TextView titleTextView;

    private ProgressBar loadingStickView;

    private ArrayList<GoodsStaticTemplate> mList;

    private String class_name = null;
    /**
     * Zero means no category was given, and then nothing is loaded.
     */
    private int class_id = 0;

    private GridView gridView;

    private Button backButton;

    /**
     * The codes of mHandler; END_LOADING carries the list.
     */
    private final int BEGIN_LOADING = 1;
    /**
     * FINISH_ACTIVITY carries the saved image path as msg.obj.
     */
    private final int FINISH_ACTIVITY = 2;
    private final int END_LOADING = 3;

    /******************** 和服务交互对象 ********************/
    private DownloaderServiceConnection Connection;

    private TemplateGridViewContentAdapter kindAdapter = null;
    /**
     * Repacks broadcast data into an updateGridViewAdapter call: what is the service state, arg1
     * the progress value and obj the download URL.
     */
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int tag = msg.what;
            int current_value = msg.arg1;
            String url = (String) msg.obj;
            updateGridViewAdapter(url, current_value, tag);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);

        setContentView(R.layout.activity_template_detail);

        gridView = (GridView) findViewById(R.id.getStickDetailGridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The adapter is null until the list has loaded, so taps before then do nothing.
                TemplateGridViewContentAdapter adapter = (TemplateGridViewContentAdapter) gridView.getAdapter();
                // 在这里点击模板
                if (adapter != null) {
                    TemplateGridViewContentAdapter.KindViewHolder viewHolder = (TemplateGridViewContentAdapter.KindViewHolder) view.getTag();
                    // The cast requires the cover to hold a BitmapDrawable by the time it is
                    // tapped.
                    Bitmap bitmap1 = ((BitmapDrawable) viewHolder.coverImageView.getDrawable()).getBitmap();
                    // The tapped template's absolute path is stored as the default model before
                    // the preview is saved and the activity finishes.
                    MyConfig.setDefaultCurrentModel(TemplateDetailActivity.this,
                            ((GoodsStaticTemplate) adapter.getBsList().get(index)).getStaticTemplateAbsolutePath());
                    saveBitmap(bitmap1, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName),
                            (GoodsStaticTemplate) adapter.getBsList().get(index));
                }
            }
        });
        titleTextView = (TextView) findViewById(R.id.detail_title);
        loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);

        backButton = (Button) findViewById(R.id.back_stick);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the two checks below, which depend on the fields it fills.
        getIntentValue();
        if (class_name != null) {
            titleTextView.setText(class_name);
        }
        if (class_id != 0) {
            initCommonClassContentView(class_id);
        }

        // 与下载service建立连接
        Connection = DownloaderServiceConnection.instance(this);
        // Connection has to be assigned first, since it is the ServiceConnection passed to
        // bindService.
        bindDownloadService(TemplateDetailActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in bindDownloadService.
        unregisterReceiver(broadIntent);
        unbindService(Connection); // 解除绑定
    }

    private void bindDownloadService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, Connection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.DOCIN_ACTION_DOWN);

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(broadIntent, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            context.registerReceiver(broadIntent, filter);
        }
    }

    private BroadcastReceiver broadIntent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String namePath = intent.getStringExtra("name");
            // A missing tag or progress value reads as -1, which matches none of the download
            // states.
            int tag1 = intent.getIntExtra("tag", -1);
            int current_value = intent.getIntExtra("current_value", -1);
            String tempUrl = intent.getStringExtra("url");
            // 下载结束后加密保存模板文件，并删除临时文件
            if (tag1 == DownloadService.END_DOWNLOAD) {
                // After a download ends, the file downloaded into StaticTemplateTempPathName is
                // written encrypted under StaticTemplatePathName, named from the download url
                // plus SaveFileExs. The temporary file is then removed.
                TemplateManager.aesTemplateEncrypt(
                        TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName) + File.separator + namePath,
                        TemplateManager.getNamePath(TemplateManager.StaticTemplatePathName) + File.separator
                                + MD5Config.generatePassword(tempUrl) + TemplateManager.SaveFileExs);
                // The temporary file is deleted only after encryption has been attempted; the
                // encrypted copy's name is derived from the URL, not from namePath.
                File file = new File(TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName)
                        + File.separator + namePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // Every broadcast, not only the end of a download, is forwarded to refresh the
            // matching grid item.
            Message msg = new Message();
            msg.what = tag1;
            msg.arg1 = current_value;
            msg.obj = tempUrl;
            downloadHandler.sendMessage(msg);

        }
    };

    /**
     * Works the same way as TemplateActivity's template click: with a bitmap it saves at once,
     * otherwise it loads the preview from its URL into bitmapPath and saves it in the callback.
     * Both routes post FINISH_ACTIVITY with a path that may be null.
     */
    public void saveBitmap(Bitmap bitamp, String bitmapPath, GoodsStaticTemplate mGoodsStaticTemplate) {
        if (bitamp != null) {
            String str = saveScreenshot(bitamp);
            Message msg = new Message();
            msg.what = FINISH_ACTIVITY;
            msg.obj = str;
            mHandler.sendMessage(msg);
        } else {
            new CoverImageManager().loadBitmapZone(TemplateDetailActivity.this, bitmapPath,
                    mGoodsStaticTemplate.getPreviewUrl(), new CoverImageManager.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitamp, String bitmapPath, String imageUrl) {
                            String str = saveScreenshot(bitamp);
                            Message msg = new Message();
                            msg.what = FINISH_ACTIVITY;
                            msg.obj = str;
                            mHandler.sendMessage(msg);
                        }
                    }, 0, 0);

        }

    }

    /**
     * Always writes the same file name, so a new pick overwrites the last one. It returns null
     * when the file cannot be opened or written.
     */
    public String saveScreenshot(Bitmap bitmap) {
        String bitmapName = "template.png";
        String cropPath = AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + "/" + bitmapName;
        File file = new File(cropPath);
        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileos);
            fileos.close();
            return cropPath;
        } catch (FileNotFoundException e) {
            Log.e("Panel", "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e("Panel", "IOEception", e);
        }
        return null;
    }

    /**
     * Created with the no-argument constructor during field initialization, so it runs on the main
     * thread and may update the progress bar and the grid.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == END_LOADING) {
                loadingStickView.setVisibility(View.GONE);
                // The list was produced by the loading thread in initCommonClassContentView; only
                // END_LOADING messages carry it.
                ArrayList<GoodsStaticTemplate> lists = (ArrayList<GoodsStaticTemplate>) msg.obj;
                updateGridView(lists);
            } else if (msg.what == BEGIN_LOADING) {
                loadingStickView.setVisibility(View.VISIBLE);
            } else if (msg.what == FINISH_ACTIVITY) {
                String bitmapPath = (String) msg.obj;
                finishActivity(bitmapPath);
            }
        };

    };

    /**
     * Ends with RESULT_OK even when the path is null.
     */
    private void finishActivity(String bitmapPath) {
        Intent intent = new Intent();
        intent.putExtra("bitmapPath", bitmapPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化intent中的值
     */
    private void getIntentValue() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Zero is the default when no id was passed, which is the value onCreate checks before
            // loading.
            class_id = intent.getIntExtra("CLASS_ID", 0);
            class_name = intent.getStringExtra("CLASS_NAME");
        }
    }

    /**
     * 更新模板gridView
     *
     * @param lists 模板列表
     */
    private void updateGridView(ArrayList<GoodsStaticTemplate> lists) {
        mList = lists;
        // A new adapter replaces any earlier one, so both item listeners are attached again each
        // time.
        kindAdapter = new TemplateGridViewContentAdapter(TemplateDetailActivity.this, lists);
        kindAdapter.setMyItemEditButtonClickListener(this);
        kindAdapter.setMyItemButtonClickListener(this);
        gridView.setAdapter(kindAdapter);
    }

    /**
     * 加载特定id模板gridView
     */
    private void initCommonClassContentView(final int tagClass) {
        // BEGIN_LOADING is sent before the query so the progress bar shows while the list is read.
        // The result is posted as END_LOADING.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg1 = new Message();
                msg1.what = BEGIN_LOADING;
                mHandler.sendMessage(msg1);

                Message msg = new Message();
                msg.what = END_LOADING;
                // The query runs on this worker thread; the list goes to the main thread only
                // through the message.
                ArrayList<GoodsStaticTemplate> mylist = TemplateManager.Instance(TemplateDetailActivity.this)
                        .getStaticTemplateListFromClassId(tagClass);
                msg.obj = mylist;
                mHandler.sendMessage(msg);

            }
        }).start();
    }

    @Override
    public void clickEditButton(String url) {
        // 进入模板编辑界面
        Intent mIntent = new Intent(TemplateDetailActivity.this, CustomizeMainActivity.class);
        mIntent.putExtra("ACTIVITY_TAG", "TEMPLATE");
        mIntent.putExtra("TEMPLATE_PATH", url);
        // The result comes back to onActivityResult under FROM_TEMPLATE_DETAIL.
        startActivityForResult(mIntent, FROM_TEMPLATE_DETAIL);
    }

    /**
     * startActivityForResult的返回结果在这里监听
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The editor's Intent is returned unchanged to this activity's caller.
            if (resultCode == RESULT_OK && requestCode == FROM_TEMPLATE_DETAIL) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 执行下载模板
     */
    @Override
    public void clickDownloadButton(String url, String name) {
        // 将item标记为开始下载状态
        updateGridViewAdapter("http://www.template-host.example/app/" + url, 0, DownloadService.BEGIN_DOWNLOAD);

        // 执行下载模板的异步任务
        Connection.beingDownload("http://www.template-host.example/app/" + url,
                TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName),
                name + TemplateManager.SaveFileExs);
        // Before this, the item was marked with BEGIN_DOWNLOAD using the same full URL the service
        // reports, so later broadcasts find it. The file is saved under the temporary folder as
        // the given name plus SaveFileExs.
        Toast.makeText(this, "开始下载" + name, Toast.LENGTH_SHORT).show();
    }

    /**
     * 用来更新gridView下载状态和下载百分比
     *
     * @param urlStr
     *            下载地址
     * @param current_value
     *            下载百分比
     * @param tag
     *            下载状态
     */
    public synchronized void updateGridViewAdapter(String urlStr, int current_value, int tag) {
        // Nothing happens before the list has loaded. In-progress and begin states both become
        // adapter tag 1, end becomes 2, and any other value is kept. For example, an END_DOWNLOAD
        // broadcast for URL U sets tag 2 and the given progress on every item whose full URL
        // equals U, ignoring case.
        if (kindAdapter != null) {
            if (tag == DownloadService.DOWNLOAD_ING) {
                tag = 1;
            } else if (tag == DownloadService.END_DOWNLOAD) {
                tag = 2;
            } else if (tag == DownloadService.BEGIN_DOWNLOAD) {
                tag = 1;
            }
            ArrayList<GoodsStaticTemplate> mList1 = (ArrayList<GoodsStaticTemplate>) kindAdapter.getBsList();
            for (int i = 0; i < mList.size(); i++) {
                // Built with the same base address as clickDownloadButton, so the service's URL
                // can be compared directly.
                String url = "http://www.template-host.example/app/" + mList1.get(i).getRealUrl();
                if (url.equalsIgnoreCase(urlStr)) {
                    mList1.get(i).currentValue = current_value;
                    mList1.get(i).setDownloadTag(tag);
                    // The grid is redrawn for each matching item, so duplicate URLs all show the
                    // same state.
                    kindAdapter.setBsList(mList1);
                    kindAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
