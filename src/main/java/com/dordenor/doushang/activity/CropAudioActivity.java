/*
 * Lists the device's songs, plays them or a picked audio file through a bound PlayerService, and
 * cuts a chosen time range out of the current file with a native FFmpeg command on a worker
 * thread. onCreate binds the service and builds the list, and the connection callback wires the
 * playback listeners. Those listeners post what codes 291 and 292 to handler, which keeps the seek
 * bar, time labels and range bar in step. Range-bar moves are turned from percent into
 * milliseconds and stored through MyConfig, and saving reads them back to build the ffmpeg
 * arguments. mProcessHandler shows progress and the finish or cancel result.
 */
package com.dordenor.doushang.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ffmpegcmd.FFmpegCmd;
import com.mc.ink.mcmusicplayer.adpter.SongListAdpter;
import com.mc.ink.mcmusicplayer.domain.Song;
import com.mc.ink.mcmusicplayer.loader.SongLoader;
import com.mc.ink.mcmusicplayer.service.PlayerService;
import com.mc.ink.mcmusicplayer.util.LogUtil;
import com.mc.ink.mcmusicplayer.util.TimeUtil;
import com.welvevia.kuaiqu.crop.util.FileUtils;
import com.welvevia.kuaiqu.ui.FinishDealActivity;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.UriUtil;
import com.welvevia.kuaiqu.view.AppQuitDialog;
import com.welvevia.kuaiqu.view.DividerItemDecoration;
import com.dordenor.doushang.ui.view.RangeSeekBar;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class CropAudioActivity extends AppCompatActivity  {


    /**
     * Milliseconds are divided by this before being passed to the range bar, so 185000 ms becomes
     * 1850.
     */
    private static int DIV_NUMBER = 100;

    /**
     * Request code sent with the audio picker intent and matched again in onActivityResult.
     */
    int REQUEST_PICK = 5;
    private String Tag = "Main";//LOG TAG
    private Button play;//播放暂停按钮
    private Button cropAudioButton;
    private Button backCropAudioButton;
    private Button pickPictureButton;

    /**
     * Total length of the playing track in milliseconds, taken from the 291 message; it stays 0
     * until the first play, so range conversions before then give 0.
     */
    private long mCurrentAudioMillis;

    private RecyclerView songListView;
    private SeekBar seekBar;//进度条
    private TextView songCurrentDuration;//当前进度
    private TextView songDuration;//总时长
    private TextView currentSongName;
    private int playMode;  //播放模式
    private List<Song> songsFromSystemMedieDatabse; //系统媒体库
    private List<Song> songsFromAppDatabse;  //应用数据库
    private SongLoader songLoader;
    private SongListAdpter songListAdpter;
    /**
     * Position chosen by dragging; it is applied only when the drag ends, not on every progress
     * change.
     */
    private int currentSeekToMills;
    /**
     * Set only by user-driven progress changes, so progress set from 292 updates never triggers a
     * seek.
     */
    private boolean isFromUser = false;
    /**
     * Assigned only in onServiceConnected; button, list and seek bar listeners that call it are
     * attached in that same callback.
     */
    private PlayerService playerService;
    private SQLiteDatabase db;

    private Bundle bundle;
    /**
     * Shared slot, reassigned with a new Message by each play and position callback before it is
     * sent.
     */
    private Message message;
    /**
     * Absolute path resolved from the picker result.
     */
    private String mSelectAudioPath = "";
    /**
     * Source path for both playing and cropping; a non-empty value is required before the crop
     * button does anything.
     */
    private String mCurrentMusicName = "";
    /**
     * Display name; without its extension it also forms the base of the output file name.
     */
    private String mCurrentMusicTitleName = "";
    //ui component
    private TextView mCurrentAudioCropTextView;
    private RangeSeekBar mAudioRangeSeekBar;
    // audio ffmpeg dealwith

    private ProgressDialog mWaitingDialog = null;
    /**
     * Message codes for mProcessHandler; MSG_BEGIN is 0, and the others mark progress polling,
     * success and cancel or failure.
     */
    int MSG_UPDATE = 1;
    int MSG_FINISH = 2;
    int MSG_ERROR = 3;
    int MSG_BEGIN = 0;

    /**
     * Reuses a single dialog, dismissing an open one before it is set up and shown again; its
     * cancel button asks the native side to stop the running command.
     */
    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
        } else {
            mWaitingDialog.dismiss();
        }

        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage("稍等,正在处理视频中...");
        mWaitingDialog.setIndeterminate(true);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_it),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(CropAudioActivity.this, "取消处理任务，稍等...", Toast.LENGTH_SHORT).show();
                        FFmpegCmd.nativeStopSave();
                    }
                });
        mWaitingDialog.show();
    }

    public void hideWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Created with no arguments on the thread that builds the activity, so messages posted from
     * the ffmpeg worker thread run on that thread and can touch views.
     */
    private Handler mProcessHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_BEGIN) {
                showWaitingDialog();
            } else if (msg.what == MSG_UPDATE) {
                // Clearing pending updates first keeps at most one poll queued, so the one-second
                // loop never doubles up.
                removeMessages(MSG_UPDATE);
                // The native value is shown as a percentage in the dialog.
                int currTime = FFmpegCmd.nativeGetCurrTime();
                mWaitingDialog.setMessage("当前进度:" + currTime + "%");
                sendEmptyMessageDelayed(MSG_UPDATE, 1000);
            } else if (msg.what == MSG_FINISH) {
                // Removing the pending update stops the one-second poll once the command is over.
                removeMessages(MSG_UPDATE);
                hideWaitingDialog();
                Toast.makeText(CropAudioActivity.this, "恭喜!处理音频成功!", Toast.LENGTH_SHORT).show();
                // jump activity
                Intent FinishIntent = new Intent(CropAudioActivity.this, FinishDealActivity.class);
                startActivity(FinishIntent);
            } else if (msg.what == MSG_ERROR) {
                removeMessages(MSG_UPDATE);
                Toast.makeText(CropAudioActivity.this, "已取消处理任务操作!", Toast.LENGTH_SHORT).show();
                hideWaitingDialog();
            }
        }

    };

    /**
     * On connect it hands the song list and play mode to the service and registers playback
     * listeners; only then are the play button, list items and seek bar given click and drag
     * handlers.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            PlayerService.PlayBinder playBinder = (PlayerService.PlayBinder) iBinder;
            playerService = (PlayerService) playBinder.getService();
            LogUtil.i(Tag, "onServiceConnected 服务连接");
            //通过playerService向Service传递List<Song>
            playerService.setSongs(songsFromAppDatabse);
            playerService.setPlayMode(playMode);
            playerService.addOnPauseListener(new PlayerService.OnPauseListener() {
                @Override
                public void onPause() {
                    Toast.makeText(CropAudioActivity.this, "暂停", Toast.LENGTH_SHORT).show();
                    play.setBackgroundResource(R.drawable.play);
                }
            });
            playerService.addOnPlayListener(new PlayerService.OnPlayListener() {
                @Override
                public void onPlay(int position, int total, boolean rePlay) {
                    // Play events are routed through handler as what 291 with the track length in
                    // milliseconds.
                    message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("song_duration", total);
                    message.what = 291;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // rePlay marks a resume that only flips the button; otherwise a position above
                    // -1 indexes songsFromAppDatabse to update the shown title and the source
                    // path, and a negative position leaves both unchanged.
                    if (rePlay) {
                        play.setBackgroundResource(R.drawable.pause);
                        Toast.makeText(CropAudioActivity.this, "播放", Toast.LENGTH_SHORT).show();
                    } else {
                        if (position > -1) {
                            mCurrentMusicTitleName = songsFromAppDatabse.get(position).getTitle();
                            currentSongName.setText(mCurrentMusicTitleName);
                            mCurrentMusicName = (songsFromAppDatabse.get(position).getData());
                        }
                    }
                }
            });
            playerService.addOnErrorListener(new PlayerService.OnErrorListener() {
                @Override
                public void onError() {
                    Toast.makeText(CropAudioActivity.this, "播放列表错误", Toast.LENGTH_SHORT).show();
                }
            });
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a source path set, the service toggles that file; otherwise it toggles
                    // its own list playback.
                    if (mCurrentMusicName != null && !mCurrentMusicName.equals("")) {
                        LogUtil.i(Tag, "用户点击播放歌曲");
                        playerService.playOrPauseLocalPathMusic();
                    } else {
                        playerService.changePlayStatus();
                    }

                }
            });

            songListAdpter.setOnClickListener(new SongListAdpter.OnClickListener() {
                @Override
                public void onClick(View v, int position) {
                    playerService.play(position);
                    LogUtil.i(Tag, "用户点击,开始播放第" + position + "首歌曲");
                }
            });
            playerService.addOnPlayModeChangeListener(new PlayerService.OnPlayModeChangeListener() {
                @Override
                public void onChange(int pos) {

                }
            });
            // The play mode is passed to the service a second time, now after the listeners are
            // registered.
            playerService.setPlayMode(playMode);
            playerService.addOnPlayPositionChangeListener(new PlayerService.OnPlayPositionChangeListener() {
                @Override
                public void onChange(int position, String formatNumber) {
                    // Each position update goes to handler as what 292 with the position in
                    // milliseconds.
                    message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("song_current_duration", position);
                    message.what = 292;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags are recorded, because handler also calls setProgress on every
                    // position update.
                    if (fromUser) {
                        currentSeekToMills = progress;
                        isFromUser = fromUser;
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // A single seek happens when the finger lifts, and the flag is reset so a
                    // later programmatic change cannot repeat it.
                    if (isFromUser) {
                        playerService.seekTo(currentSeekToMills);//跳转到滑动进度
                        isFromUser = false;
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * For 291, a length of 185000 ms gives the range bar 1850, a seek bar maximum of 185000 and a
     * formatted total label; for 292, the seek bar and current-time label follow the position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    int total = msg.getData().getInt("song_duration");
                    mCurrentAudioMillis = total;
                    mAudioRangeSeekBar.setCurrentVideoDuration((int) (mCurrentAudioMillis / DIV_NUMBER));
                    seekBar.setMax(total);
                    songDuration.setText(TimeUtil.timeParse(mCurrentAudioMillis));
                    break;
                case 292:
                    int currentDuration = msg.getData().getInt("song_current_duration");
                    seekBar.setProgress(currentDuration);
                    songCurrentDuration.setText(TimeUtil.timeParse(currentDuration));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_audio_main_activity);
        backCropAudioButton = (Button) this.findViewById(R.id.back_crop_audio);
        // select audios
        pickPictureButton = (Button) this.findViewById(R.id.select_audios);
        pickPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens any content picker for audio types; a device with no picker lands in the
                // catch and shows a toast.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
                try {
                    startActivityForResult(intent, REQUEST_PICK);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CropAudioActivity.this, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //************* crop audio ********
        cropAudioButton = (Button) this.findViewById(R.id.crop_audio_now);
        cropAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below the stored save limit, each crop runs and raises the counter by one; at
                // the limit it runs only if the comment flag is true, otherwise the comment dialog
                // is shown instead.
                if(mCurrentMusicName != null && !mCurrentMusicName.equals("")){
                    int currentSaveCount = 0;
                    if(KuaiquConfig.getInpaintSaveCount(CropAudioActivity.this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT){
                        currentSaveCount = KuaiquConfig.getInpaintSaveCount(CropAudioActivity.this) + 1;
                        saveCropAudioTime(mCurrentMusicName);
                        KuaiquConfig.setInpaintSaveCount(CropAudioActivity.this, currentSaveCount);
                    }else{
                        if(KuaiquConfig.getInpaintComment(CropAudioActivity.this) == true){
                            saveCropAudioTime(mCurrentMusicName);
                        }else{
                            showCommentDialog();
                        }
                    }
                }
            }
        });

        backCropAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // back activity
                finish();
            }
        });
        //ui ===============
        playMode = 3;
        //启动服务
        Intent audioServiceIntent = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback is delivered
        // later on the main thread, so initView below has already filled songsFromAppDatabse by
        // then.
        bindService(audioServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    //==========================start ui ==============================
    private Dialog dialog = null;
    /**
     * The button labelled with comment_sure stores the comment flag as 1, closes the dialog and
     * opens the store page, with a toast if no store app handles it; the comment_cancel button
     * only closes it.
     */
    protected void showCommentDialog() {
        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.comment_title));
        builder.setMessage(getResources().getString(R.string.comment_message));
        builder.setBackButton(getResources().getString(R.string.comment_sure),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KuaiquConfig.setInpaintComment(CropAudioActivity.this, 1);
                        // The dialog field is cleared after dismissing, so the next call builds a
                        // fresh one.
                        CropAudioActivity.this.dialog.dismiss();
                        CropAudioActivity.this.dialog = null;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welvevia.kuaiqu.ui"));
                            CropAudioActivity.this.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Toast.makeText(getApplicationContext(), R.string.no_market_installed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setConfirmButton(getResources().getString(R.string.comment_cancel), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CropAudioActivity.this.dialog.dismiss();
                        CropAudioActivity.this.dialog = null;
                    }
        });

        dialog = builder.createQuitDialog();
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a non-null content Uri is handled; any other result is
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK) {
                if (data != null && data.getData() != null) {
                    mSelectAudioPath = UriUtil.getAbsolutePathFromUri(this, data);
                    // start file play audio
                    File file = new File(mSelectAudioPath);
                    // A missing file has length 0, so this branch also treats a deleted file as
                    // unusable.
                    if (file.length() > 0) {
                        mCurrentMusicName = mSelectAudioPath;
                        // The name is everything after the last slash, so "/x/Music/a b.mp3" shows
                        // "a b.mp3"; a path with no slash gives index 0 and the whole string.
                        String mediaName = mSelectAudioPath.substring(mSelectAudioPath.lastIndexOf('/') + 1);
                        mCurrentMusicTitleName = mediaName;
                        currentSongName.setText(mediaName);
                        // Starts the picked file at once and sets the button to its pause image.
                        playerService.play(mSelectAudioPath, true);
                        play.setBackgroundResource(R.drawable.pause);
                        L.l("========select audio path:"+ mSelectAudioPath);
                    } else {
                        Toast.makeText(this, "原文件可能已被删除！", Toast.LENGTH_SHORT).show();
                        // Passes the stale path to ImageUtils.scanImageFile and clears the shown
                        // title.
                        ImageUtils.scanImageFile(this, mSelectAudioPath);
                        mCurrentMusicTitleName = "";
                        currentSongName.setText("");
                    }
                }
            }
        }
    }

    /**
     * ui ==== ffmpeg +  play mucsic
     */
    private void initView() {
        //添加控件实例
        initViewAdd();
        //litepal
        LitePal.initialize(this);
        // A raw database handle is kept for the transactional delete in the list's remove dialog.
        db = LitePal.getDatabase();
        //声明SongLoader
        songLoader = new SongLoader();
        //从系统媒体数据库获得歌曲列表
        songsFromSystemMedieDatabse = songLoader.getSongList(this);
        //清空应用数据库
        DataSupport.deleteAll(Song.class);
        //把系统媒体数据库获得的歌曲列表加入应用数据库
        for (Song song1 : songsFromSystemMedieDatabse) {
            // Each start clears the app's Song table and refills it from the system media list, so
            // songs removed from the list come back the next time the activity is created.
            song1.save();
        }
        //查询应用数据库
        songsFromAppDatabse = DataSupport.findAll(Song.class);
        //RecyclerView适配器
        songListAdpter = new SongListAdpter(songsFromAppDatabse);
        // The adapter and the service both get songsFromAppDatabse, and positions from list clicks
        // and play callbacks index into it.
        songListView.setAdapter(songListAdpter);
        //实现RecyclerView子项的“删除”监听器
        songListAdpter.setOnDetailsButtonClickListener(new SongListAdpter.OnDetailsButtonClickListener() {
            @Override
            public void onClick(View v, final int removePosition) {
                LogUtil.i(Tag, "用户点击,第" + removePosition + "首歌曲删除按钮");
                //弹出删除对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(CropAudioActivity.this, R.style
                        .AlertDialogCustom);
                builder.setMessage("确认删除 " + songsFromAppDatabse.get(removePosition).getTitle() + " 吗");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除数据库本条记录
                        db.beginTransaction();
                        // Deletes rows by title, so every song sharing that title is removed and
                        // the reported count can exceed one.
                        int deleteNumberMusic = db.delete("song", "title =?", new String[]{songsFromAppDatabse
                                .get(removePosition).getTitle()});
                        //RecyclerView子项UI数据
                        songListAdpter.notifyItemRemoved(removePosition);
                        songsFromAppDatabse.remove(removePosition);
                        // Marking success before endTransaction is what commits the delete.
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        LogUtil.i(Tag, "删除歌曲--用户选择确定");
                        Toast.makeText(CropAudioActivity.this, "移除" + deleteNumberMusic + "首歌曲成功", Toast
                                .LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(Tag, "删除歌曲--用户选择取消");
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Looks up the player and range views and sets up the list layout, animation and dividers.
     */
    public void initViewAdd() {
        play = (Button) findViewById(R.id.list_play);
        songListView = (RecyclerView) findViewById(R.id.list_song_list);
        seekBar = (SeekBar) findViewById(R.id.list_seekbar);
        songCurrentDuration = (TextView) findViewById(R.id.list_play_current_position);
        songDuration = (TextView) findViewById(R.id.list_play_max_position);
        currentSongName = (TextView) findViewById(R.id.list_play_current_song_name);
        //添加range seek bar
        mAudioRangeSeekBar = (RangeSeekBar) findViewById(R.id.audio_setting_range);
        mCurrentAudioCropTextView = (TextView) findViewById(R.id.show_crop_audio_note);
        //设置布局管理器
        songListView.setLayoutManager(new LinearLayoutManager(this));
        //设置item加载动画
        songListView.setItemAnimator(new DefaultItemAnimator());
        //设置item分割线
        songListView.addItemDecoration(new DividerItemDecoration());
        // mCurrentAudioMillis is still 0 here, so the range bar starts at 0 until the first 291
        // message.
        mAudioRangeSeekBar.setCurrentVideoDuration((int) (mCurrentAudioMillis / DIV_NUMBER));
        mAudioRangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChange(double leftValue, double rightValue) {
                // 百分比换算为毫秒
                int min = (int) (Math.min(leftValue, rightValue) * mCurrentAudioMillis / 100);
                int max = (int) (Math.max(leftValue, rightValue) * mCurrentAudioMillis / 100);
                // Stored through MyConfig so saveCropAudioTime can read the range back.
                MyConfig.setCurrentAudioMin(CropAudioActivity.this, min);
                MyConfig.setCurrentAudioMax(CropAudioActivity.this, max);
                mCurrentAudioCropTextView.setText("裁剪保留从第" + min / 1000.0 + "秒到第" + max / 1000.0 + "秒");
            }
        });

    }

    // start to deal wich crop
    private void saveCropAudioTime(String path) {
        // With 18500 and 55500 stored, the arguments become -ss 00:00:18 -t 00:00:37, and
        // sub-second parts are dropped; -vn leaves out video and -acodec copy copies the audio
        // stream without re-encoding.
        int currentVideoMinute = MyConfig.getCurrentAudioMin(this);
        int currentVideoMaxMinute = MyConfig.getCurrentAudioMax(this);
        String cmdString = "-vn -acodec copy -ss " + getFormatAudioTime(currentVideoMinute)
                + " -t " + getFormatAudioTime((currentVideoMaxMinute - currentVideoMinute));

        //-vn -acodec copy -ss 00:00:30 -t 00:00:10
        dealAudioRepaint(path, cmdString.toString());
    }


    /**
     * Truncates to whole seconds: 3725000 ms gives 62 minutes, hour 1, second 5, minute 2, so
     * "01:02:05".
     */
    private String getFormatAudioTime(int mills) {
        int minute = mills / 60 / 1000;
        int hour = minute / 60;

        int second = mills / 1000 % 60;
        minute %= 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Runs on a new thread because FFmpegCmd.run blocks until the command ends; results reach the
     * UI only through mProcessHandler.
     */
    private void dealAudioRepaint(final String audioPath, final String cmd) {
        L.l("===========String path:" + audioPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = audioPath;
                // The output keeps the source's extension, everything from the last dot, or none
                // if the path has no dot.
                int dotIndex = path.lastIndexOf(".");
                String houzhui = dotIndex >= 0 ? path.substring(dotIndex) : "";
                String audioNameIsFileName = mCurrentMusicTitleName;

                if (mCurrentMusicTitleName.lastIndexOf('.') != -1) {
                    audioNameIsFileName = mCurrentMusicTitleName.substring(0, mCurrentMusicTitleName.lastIndexOf('.'));
                }
                // Spaces are removed because the finished command is split on single spaces; "my
                // song" becomes "mysong".
                String newPre = dealPathSpace(FileUtils.PREFIX_VIDEO + audioNameIsFileName);

                String newVideoName = FileUtils.generateFileName(newPre , houzhui);
                String newVideoPath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + newVideoName;
                // mkdirs creates the output folder if it is missing.
                new File(newVideoPath).getParentFile().mkdirs(); // the app folder may not exist yet

                // -y lets ffmpeg overwrite an existing output file; the two %s slots take the
                // input and output paths.
                String oldVideoCmd = "ffmpeg -y -i %s " + cmd + " %s";
                String dealVideoSpacePath = null;
                // A source path with spaces is renamed on disk to its space-free form so it
                // survives the split; a path without spaces comes back unchanged.
                dealVideoSpacePath = dealVideoSpacePath(audioPath, dealVideoSpacePath);
                String name = String.format(oldVideoCmd, dealVideoSpacePath, newVideoPath);

                L.l("=====cmd string:" + name);
                // Each space-separated token becomes one argument.
                String[] ffmpegCmd = name.split(" ");
                int argc = ffmpegCmd.length;
                // run the native ffmpeg command
                mProcessHandler.sendEmptyMessage(MSG_BEGIN);
                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                int flag = FFmpegCmd.run(ffmpegCmd);
                // A result of 100 posts success and 1 posts cancel or failure; any other value
                // sends neither message.
                if (flag == 100) {
                    // Renames the input from its space-free name back to the path the user picked.
                    // When the original had no space, the file is already there and stays.
                    dealVideoSpacePath(dealVideoSpacePath, audioPath);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else if (flag == 1) {
                    // The source file is also renamed back when the command was cancelled or
                    // failed.
                    dealVideoSpacePath(dealVideoSpacePath, audioPath);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Strips every space from the path and turns null into an empty string.
     */
    private String dealPathSpace(String path){
        if (path != null
                &&(path.contains(" ") || path.contains(" "))) {
            String replacedVideoPath = path.replaceAll(" ", "");
            return replacedVideoPath;
        } else {
            return path != null ? path : "";
        }
    }

    /**
     * Renames videoPath to afterpath; a videoPath containing spaces replaces afterpath with its
     * own space-free form. Returns the target path when the rename succeeded, else videoPath.
     */
    private String dealVideoSpacePath(String videoPath, String afterpath) {
        // The first call passes null, so "a b.mp3" is renamed to "ab.mp3" and a path without
        // spaces is returned with no file work. The later calls pass the space-free and picked
        // paths, renaming "ab.mp3" back to "a b.mp3".
        if (videoPath != null
                &&(videoPath.contains(" ") || videoPath.contains(" "))) {
            afterpath = videoPath.replaceAll(" ", "");
        } else {
            if(afterpath == null){
                return videoPath;
            }
        }
        File fileBefore = new File(videoPath);
        File fileAfter = new File(afterpath);
        boolean flag = false;
        // A missing target is first created empty; a file already at the target is kept as it is.
        if (fileAfter.exists()) {
            flag = false;
        } else {
            try {
                //创建文件后，执行重命名操作
                fileAfter.createNewFile();
                // renameTo reports failure through its return value, leaving flag false so the old
                // path is returned.
                flag = fileBefore.renameTo(fileAfter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (flag) {
            return fileAfter.getAbsolutePath();
        } else {
            return videoPath;
        }
    }

}
