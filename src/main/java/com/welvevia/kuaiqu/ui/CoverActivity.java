/*
 * Lets the user draw over an image whose path arrives in the "path" intent extra, then saves the
 * drawing to a folder and can return its path to the caller. Toolbar clicks go through
 * mainListener. It opens popup menus for tool style and color, shows one of two seek bars for
 * stroke width or alpha, or drives the reback, fuyuan, clear and save actions on the
 * CoverPaintDrawView. Popup clicks go through popupWindowButtonListener, which updates the view
 * and then relabels the toolbar from KuaiquConfig. The background image is loaded on the first
 * window-focus change, once the view has a size. Saving runs on a worker thread that posts Begin,
 * Success or Error messages to hh, which shows and closes a waiting dialog and then finishes the
 * activity or shows a toast.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.syvolin.utils.MyCatchException;
import com.welvevia.kuaiqu.R;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.MyTimeUtils;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;

import java.io.File;
import java.util.HashMap;

public class CoverActivity extends MyCatchException {
    private CoverPaintDrawView coverPaintView;
    private PopupWindow popupWindow;
    /**
     * True until loadBitmapForView has run once; it stops later focus changes from decoding and
     * setting the background again.
     */
    private boolean firstTimeTag = true;
    private Button penButton, colorButton, pensizeButton, alphaButton,
            sureButton, saveButton, cancelButton, rebackButton, fuyuanButton,
            clearButton;

    /**
     * Source image path from the "path" extra; it stays null without an intent. It supplies the
     * background image and the extension of saved files.
     */
    private String currentPathString;

    private SeekBar pensizeSeek, alphaSeek;

    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * Label resources indexed by the draw-tool style number stored in KuaiquConfig, so the order
     * must match the numbers 0 to 6 that popupWindowButtonListener stores; for example, style 3
     * shows R.string.oval.
     */
    private int[] styleNamesStrings = { R.string.pen, R.string.line,
            R.string.arrow, R.string.oval, R.string.oval_fill, R.string.rect,
            R.string.rect_fill };
    /**
     * Maps a Color constant, as stored for the draw tool, to the string resource used as the color
     * button's label; filled by initColorMap.
     */
    private HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>();

    /**
     * Shared by every button in both popups: it closes the current popup, applies a tool style or
     * a color depending on the clicked id, then refreshes both toolbar labels.
     */
    OnClickListener popupWindowButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (popupWindow.isShowing() && popupWindow != null) {
                popupWindow.dismiss();
            }
            if (v.getId() == R.id.pen) {
                // Each style branch stores the number first and then builds the tool from the
                // stored value, so the view and the saved setting agree.
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 0);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            } else if (v.getId() == R.id.line) {
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 1);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            } else if (v.getId() == R.id.arrow) {
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 2);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            } else if (v.getId() == R.id.oval) {
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 3);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            } else if (v.getId() == R.id.oval_fill) {
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 4);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            } else if (v.getId() == R.id.rect) {
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 5);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            } else if (v.getId() == R.id.rect_fill) {
                KuaiquConfig.setDrawToolStyle(CoverActivity.this, 6);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        CoverActivity.this,
                        KuaiquConfig.getDrawToolStyle(CoverActivity.this)));

            }
            // A second, separate chain: a style id matches none of these ids, so only one of the
            // two chains acts on any click.
            if (v.getId() == R.id.red_button) {
                coverPaintView.setDrawToolColor(Color.RED);
            } else if (v.getId() == R.id.green_button) {
                coverPaintView.setDrawToolColor(Color.GREEN);
            } else if (v.getId() == R.id.blue_button) {
                coverPaintView.setDrawToolColor(Color.BLUE);
            } else if (v.getId() == R.id.white_button) {
                coverPaintView.setDrawToolColor(Color.WHITE);
            } else if (v.getId() == R.id.yellow_button) {
                coverPaintView.setDrawToolColor(Color.YELLOW);
            } else if (v.getId() == R.id.black_button) {
                coverPaintView.setDrawToolColor(Color.BLACK);
            }
            // Runs after either kind of pick, so the labels show the style or color just chosen.
            setSytleAndColor();

        }
    };
    /**
     * Pushes each progress value to the view as the bar moves; current keeps the last value so the
     * stop callback can toast it and apply it once more.
     */
    OnSeekBarChangeListener alphaListener = new OnSeekBarChangeListener() {
        int current = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            current = progress;
            coverPaintView.setDrawToolAlpha(current);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Toast.makeText(getApplicationContext(), current + "", Toast.LENGTH_SHORT).show();
            coverPaintView.setDrawToolAlpha(current);
        }

    };
    /**
     * Same pattern as alphaListener, for stroke width; the progress value is passed through
     * unchanged as the width.
     */
    OnSeekBarChangeListener pensizeListener = new OnSeekBarChangeListener() {
        int current = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            current = progress;
            coverPaintView.setDrawToolStrokeWidth(current);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            Toast.makeText(getApplicationContext(), current + "", Toast.LENGTH_SHORT).show();
            coverPaintView.setDrawToolStrokeWidth(current);

        }

    };

    /**
     * Handles the ten toolbar buttons registered in onCreate.
     */
    OnClickListener mainListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cover_style) {
                showPenStylePopupWindow(CoverActivity.this, penButton);
            } else if (v.getId() == R.id.pen_color) {
                showColorPopupWindow(CoverActivity.this, colorButton);
            } else if (v.getId() == R.id.pensize) {
                // The size and alpha bars show one at a time: tapping size hides the alpha bar,
                // then flips the size bar between visible and invisible. The alpha branch mirrors
                // this.
                if (alphaSeek.getVisibility() == View.VISIBLE) {
                    alphaSeek.setVisibility(View.INVISIBLE);
                }
                if (pensizeSeek.getVisibility() == View.INVISIBLE) {
                    pensizeSeek.setVisibility(View.VISIBLE);
                } else {
                    pensizeSeek.setVisibility(View.INVISIBLE);
                }
            } else if (v.getId() == R.id.alpha) {
                if (pensizeSeek.getVisibility() == View.VISIBLE) {
                    pensizeSeek.setVisibility(View.INVISIBLE);
                }
                if (alphaSeek.getVisibility() == View.INVISIBLE) {
                    alphaSeek.setVisibility(View.VISIBLE);
                } else {
                    alphaSeek.setVisibility(View.INVISIBLE);
                }
            } else if (v.getId() == R.id.sure_cover) {
                // save_back hands the saved path back to the caller after a successful save;
                // only_save keeps this screen open.
                saveBitmap(save_back);
            } else if (v.getId() == R.id.save_cover) {
                saveBitmap(only_save);
            } else if (v.getId() == R.id.cancel) {
                backToFinishActivity();
            } else if (v.getId() == R.id.reback_button) {
                // The reback and fuyuan buttons call the same view method and differ only in the
                // flag they pass.
                coverPaintView.setRebackDraw(true);
            } else if (v.getId() == R.id.fuyuan_button) {
                coverPaintView.setRebackDraw(false);
            } else if (v.getId() == R.id.clear_button) {
                coverPaintView.clearDrawTool();

            }

        }
    };
    // save_back: save to the temp folder and return the path; only_save: save to the video folder and stay
    private int save_back = 0, only_save = 1;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change. getWidth and getHeight are zero before layout, so the size
        // is passed on each time, while loadBitmapForView acts only on the first call.
        this.coverPaintView.setViewWidthHeight(this.coverPaintView.getWidth(),
                this.coverPaintView.getHeight());
        loadBitmapForView();
    }

    /**
     * Shows menuView in a new popup centered in the window that holds v; v is used only to reach
     * that window, not as a position anchor. popupWindow then refers to this newest popup, which
     * popupWindowButtonListener closes.
     */
    public void showMenuPopupWindow(Context mContext, View menuView, View v) {
        // The last argument makes the popup focusable, so it takes key input such as back while
        // shown.
        popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        
        popupWindow.setTouchable(true);
        // Returning false lets each touch reach the popup's own views as usual.
        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable is what lets the popup close on an outside touch on older platform
        // versions.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.xiangce_bg));
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Inflates the seven style buttons and routes them all to popupWindowButtonListener before
     * showing the menu.
     */
    public void showPenStylePopupWindow(Context mContext, View v) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View menuView = mLayoutInflater.inflate(
                R.layout.cover_menu_popupwindow, null);
        Button pen = (Button) menuView.findViewById(R.id.pen);
        Button line = (Button) menuView.findViewById(R.id.line);
        Button arrow = (Button) menuView.findViewById(R.id.arrow);
        Button oval = (Button) menuView.findViewById(R.id.oval);
        Button ovalFill = (Button) menuView.findViewById(R.id.oval_fill);
        Button rect = (Button) menuView.findViewById(R.id.rect);
        Button rectFill = (Button) menuView.findViewById(R.id.rect_fill);
        pen.setOnClickListener(popupWindowButtonListener);
        line.setOnClickListener(popupWindowButtonListener);
        arrow.setOnClickListener(popupWindowButtonListener);
        oval.setOnClickListener(popupWindowButtonListener);
        ovalFill.setOnClickListener(popupWindowButtonListener);
        rect.setOnClickListener(popupWindowButtonListener);
        rectFill.setOnClickListener(popupWindowButtonListener);
        showMenuPopupWindow(mContext, menuView, v);
    }

    /**
     * Same as the style menu, with the six color buttons.
     */
    public void showColorPopupWindow(Context mContext, View v) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View menuView = mLayoutInflater.inflate(
                R.layout.color_menu_popupwindow, null);
        Button red = (Button) menuView.findViewById(R.id.red_button);
        Button green = (Button) menuView.findViewById(R.id.green_button);
        Button blue = (Button) menuView.findViewById(R.id.blue_button);
        Button white = (Button) menuView.findViewById(R.id.white_button);
        Button yellow = (Button) menuView.findViewById(R.id.yellow_button);
        Button black = (Button) menuView.findViewById(R.id.black_button);

        red.setOnClickListener(popupWindowButtonListener);
        green.setOnClickListener(popupWindowButtonListener);
        blue.setOnClickListener(popupWindowButtonListener);
        white.setOnClickListener(popupWindowButtonListener);
        yellow.setOnClickListener(popupWindowButtonListener);
        black.setOnClickListener(popupWindowButtonListener);
        showMenuPopupWindow(mContext, menuView, v);
    }

    private void loadBitmapForView() {
        if (firstTimeTag) {

            if (currentPathString != null) {
                // Decodes the file at full size; a failed decode yields null, which is passed to
                // the view as is.
                Bitmap bit = BitmapFactory.decodeFile(currentPathString);
                coverPaintView.setBackgroundBitmap(bit,
                        AbstractDrawView.SHOW_TYPE.SCALE,
                        AbstractDrawView.POSITION.CENTER_CENTER);
            }

            // Cleared even when no path was given, so a later focus change never retries.
            firstTimeTag = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this activity the process-wide handler for uncaught exceptions on every thread,
        // including the save thread, until it is destroyed.
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        setContentView(R.layout.cover_main_activity);
        this.coverPaintView = (CoverPaintDrawView) findViewById(R.id.cover_paint);
        this.penButton = (Button) findViewById(R.id.cover_style);
        this.colorButton = (Button) findViewById(R.id.pen_color);
        this.pensizeButton = (Button) findViewById(R.id.pensize);
        this.alphaButton = (Button) findViewById(R.id.alpha);
        this.sureButton = (Button) findViewById(R.id.sure_cover);
        this.saveButton = (Button) findViewById(R.id.save_cover);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.rebackButton = (Button) findViewById(R.id.reback_button);
        this.fuyuanButton = (Button) findViewById(R.id.fuyuan_button);
        this.clearButton = (Button) findViewById(R.id.clear_button);
        this.pensizeSeek = (SeekBar) findViewById(R.id.size_seekbar);
        this.alphaSeek = (SeekBar) findViewById(R.id.alpha_seekbar);
        // The listeners are attached before setProgress. Restoring a stored value that differs
        // from the bar's current progress therefore also pushes it into the view through
        // onProgressChanged.
        pensizeSeek.setOnSeekBarChangeListener(pensizeListener);
        alphaSeek.setOnSeekBarChangeListener(alphaListener);
        pensizeSeek.setProgress(KuaiquConfig.getDrawToolPensize(this));

        alphaSeek.setProgress(KuaiquConfig.getDrawToolAlpha(this));
        this.penButton.setOnClickListener(mainListener);
        this.colorButton.setOnClickListener(mainListener);
        this.pensizeButton.setOnClickListener(mainListener);
        this.alphaButton.setOnClickListener(mainListener);
        this.sureButton.setOnClickListener(mainListener);
        this.saveButton.setOnClickListener(mainListener);
        this.cancelButton.setOnClickListener(mainListener);
        this.rebackButton.setOnClickListener(mainListener);
        this.fuyuanButton.setOnClickListener(mainListener);
        this.clearButton.setOnClickListener(mainListener);

        // The path must be read here, before any save, since getSaveFileName builds the file name
        // from it.
        Intent intent = getIntent();
        if (intent != null) {

            currentPathString = intent.getStringExtra("path");
        }

        L.l("=============current path:" + currentPathString);

        // initColorMap must run before setSytleAndColor, which looks up the stored color in
        // colorMap.
        initColorMap();
        setSytleAndColor();
    }

    @Override
    protected void onDestroy() {
        // Restores the earlier handler only while this activity is still the default, so a handler
        // that other code has set in the meantime stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        }
        super.onDestroy();
    }

    private void initColorMap() {
        colorMap.put(Color.RED, R.string.red_str);
        colorMap.put(Color.GREEN, R.string.green_str);
        colorMap.put(Color.BLUE, R.string.blue_str);
        colorMap.put(Color.WHITE, R.string.white_str);
        colorMap.put(Color.YELLOW, R.string.yellow_str);
        colorMap.put(Color.BLACK, R.string.black_str);
    }

    /**
     * Relabels the style and color buttons from the values stored in KuaiquConfig. A stored style
     * outside 0 to 6, such as -1, leaves the style label as it was.
     */
    private void setSytleAndColor() {
        int style = KuaiquConfig.getDrawToolStyle(this);
        if (style > -1 && style < styleNamesStrings.length) {
            String styleName = getResources().getString(
                    styleNamesStrings[style]);
            penButton.setText(styleName);
        }

        int colorIdr = KuaiquConfig.getDrawToolColor(this);
        // The stored color must be one of the six keys in colorMap for this lookup to yield a
        // resource id.
        String colorStr = getResources().getString(colorMap.get(colorIdr));
        colorButton.setText(colorStr);
    }

    /**
     * Used by the cancel button: returns RESULT_CANCELED with no data.
     */
    private void backToFinishActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The caller receives a Bundle under the "DATA" extra, which holds the saved file's full path
     * under "img_path".
     */
    private void sureToFinishActivity(String path) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("img_path", path);

        mIntent.putExtra("DATA", mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }


    /**
     * Does the file work off the main thread. hh was created with the activity, so its messages
     * are handled on that thread, where they can touch the dialog and views.
     */
    private void saveBitmap(final int tag) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Begin carries the tag so that hh can choose the dialog text, with one wording
                // for save_back and another for only_save.
                Message mMessage = new Message();
                
                mMessage.what = Begin;
                mMessage.arg1 = tag;
                hh.sendMessage(mMessage);

                // currentPathString must be non-null here; getSaveFileName throws on null.
                String currentFileName = getSaveFileName(currentPathString);

                // Chooses the target folder by tag: VideoPathName for only_save, ImageTempPathName
                // otherwise. The same choice is made again below to build the full path.
                boolean ok = coverPaintView
                        .reDrawBigBitmap(tag == only_save ? AllConstanceData
                                .getNamePath(AllConstanceData.VideoPathName)
                                : AllConstanceData
                                        .getNamePath(AllConstanceData.ImageTempPathName),
                                currentFileName);

                if (ok) {
                    mMessage = new Message();
                    mMessage.what = Begin;
                    String path = tag == only_save ? AllConstanceData
                            .getNamePath(AllConstanceData.VideoPathName)
                            : AllConstanceData
                                    .getNamePath(AllConstanceData.ImageTempPathName);
                    // For example, folder F and name APP_TAG + date + ".jpg" give F, the
                    // separator, then that name.
                    path += (File.separator + currentFileName);
                    mMessage.what = Success;
                    mMessage.arg1 = tag;
                    mMessage.obj = path;
                    hh.sendMessage(mMessage);
                    // Success is posted before the media scan and the folder refresh, so the toast
                    // can appear before they finish; both of them run on this worker thread.
                    if (tag == only_save) {
                    	ImageUtils.fileScan(CoverActivity.this, path);
                        GetImageFolderSingleInstance.Instance(CoverActivity.this).flashInit();
                    }
                } else {

                    // Error carries no tag; the handler only needs to close the dialog and report
                    // the failure.
                    mMessage = new Message();
                    mMessage.what = Begin;
                    mMessage.what = Error;
                    hh.sendMessage(mMessage);

                }
            }
        }).start();
    }

    /**
     * Keeps the extension found after the last dot anywhere in the path. For example, "/x/pic.jpg"
     * gives APP_TAG + date + ".jpg". A path with no dot gets no extension. A null path throws
     * NullPointerException.
     */
    public String getSaveFileName(String contourstr) {
        int dotIndex = contourstr.lastIndexOf(".");
        String sufix = dotIndex >= 0 ? contourstr.substring(dotIndex) : "";
        return AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString()
                + sufix;
    }

    /**
     * Set by Begin and closed by Success or Error, so those two rely on a Begin being handled
     * first, which saveBitmap guarantees by sending Begin before any other message.
     */
    private Dialog waitingProgresDialog;

    /**
     * Message codes passed from saveBitmap's worker thread to hh.
     */
    private int Begin = 0, Success = 1, Error = 2;
    /**
     * Handles each save's Begin, then its Success or Error, in the order they were sent.
     */
    private Handler hh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Begin) {
                waitingProgresDialog = WaitingProgressDialog
                        .createWaitingProgressDialog(CoverActivity.this,
                                msg.arg1 == save_back ? "正在保存绘制内容.."
                                        : "正在保存，请稍等!");
                waitingProgresDialog.show();
            } else if (msg.what == Success) {
                waitingProgresDialog.dismiss();
                // For save_back the activity finishes with the saved path; for only_save it stays
                // open and only shows a toast.
                if (msg.arg1 == save_back)
                    sureToFinishActivity((String) msg.obj);
                else {
                    Toast.makeText(CoverActivity.this, "保存成功！",
                            Toast.LENGTH_SHORT).show();

                }
            } else if (msg.what == Error) {
                waitingProgresDialog.dismiss();
                Toast.makeText(CoverActivity.this, "保存失败！", Toast.LENGTH_SHORT)
                        .show();
            }
            super.handleMessage(msg);
        }
    };

}
