/*
 * Shows one used car's details screen. On creation it reads the car id from the launching intent
 * and requests the details on a background SyncRunnable; mHandler then fills the spec grid, price,
 * contact, related-car list, cover image and favourite icon. The call, booking and favourite
 * actions each start their own SyncRunnable, whose reply comes back to a dedicated Handler:
 * mHandlerBuy or myFavorite. The video player first fetches the stream URL for the car's fileId
 * through videoHandler, then plays it on a SurfaceView while the activity, run as a Runnable,
 * polls the playback position into the seek bar. The shared field postion carries that position
 * across pause, resume, restart, surface loss and completion, and scrolling fades the toolbar and
 * slides the call bar.
 */
package com.ixmemex.usedcar.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.adapter.DetailsGridRVAdapter;
import com.ixmemex.usedcar.adapter.DetailsMoreRVAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.MAppliction;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.domain.CarItem;
import com.ixmemex.usedcar.domain.CarMore;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.fragments.LoadingDialogFragment;
import com.ixmemex.usedcar.jsonparser.CarParser;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.jsonparser.OrderParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.FullyGridLayoutManager;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.ScrollViewX;
import com.ixmemex.usedcar.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is a Runnable so that a plain Thread over this activity can run the seek-bar polling
 * loop in run(). As an OnClickListener it serves the play and rotate buttons. Its onInfo always
 * returns false.
 */
public class DetailsActivity extends AppCompatActivity implements Runnable, View.OnClickListener, MediaPlayer.OnInfoListener {


    /**
     * Used as the log tag and also as the page name passed to the analytics agent in onResume and
     * onPause.
     */
    private String TAG = "DetailsActivity";
    private LoadingDialogFragment loadingDialogFragment;
    private Button btnquan;
    private RecyclerView rv;
    private TextView tvaddress;
    private TextView tvtell;
    private TextView tvModel;
    private Button btnBuy;
    private TextView tvPrice;
    /**
     * Read once in onCreate. It is sent as "carId" for the details and favourite requests and as
     * "id" for the booking request.
     */
    private int carId;
    private Button btnPhone;
    /**
     * Stays null until mHandler parses the details reply. The phone button and the favourite
     * action both check it before using it.
     */
    private Car car;
    /**
     * Set from the booking reply when its status is 1, and reset to null on any other status.
     */
    private OrderEntity order;
    private Toolbar toolbar;
    private SearchView mSearchView;
    /**
     * The favourite state sent as the "flag" parameter, where true asks to add the favourite and
     * false to remove it. myFavorite reads it again to pick the icon and toast.
     */
    private boolean flag = true;
    /**
     * Used only when the car was not a favourite at load time; it alternates on each tap and
     * decides which way flag is set.
     */
    private boolean isFlag = true;
    /**
     * The favourite menu item, captured in onCreateOptionsMenu; mHandler switches its icon from
     * the car's whetherFavorite value.
     */
    private MenuItem item;
    private int pos;

    private View mControlsView;

    //视频
    private ImageView imgdef;
    /**
     * Pixel size of the display at creation. onConfigurationChanged reuses these values instead of
     * measuring again.
     */
    private int screenWidth;
    private int screenHeight;
    private ImageButton btnLand;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private ImageButton btnPlay;
    private SeekBar seekBar;


    /**
     * Comes from the car details. It is sent as the "fileId" query when fetching the video URL and
     * is handed to the share popup.
     */
    private String fileId;
    /**
     * Stream URL parsed from the video URL reply in videoHandler.
     */
    private String mUrl;
    private View prepareView;
    private View callPhoneLayout;
    private View layoutDets;
    private String focusType;
    private boolean isWX = false;

    private final UMSocialService mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
    /**
     * Built at field initialisation from the application context, so it exists before onCreate.
     * play() and onClick use it for the Wi-Fi check.
     */
    private ConnectivityManager connectMgr = (ConnectivityManager) MAppliction.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    private NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        setContentView(R.layout.activity_details);
        // getExtras() must not be null here; Bundle.getInt returns 0 when "carId" is missing.
        carId = getIntent().getExtras().getInt("carId");
        LogUtil.i(TAG, "carId = " + carId);
        // The loading dialog is created before initView and initializeData, because both the
        // booking click and the details request call show() on it.
        showDiaglog = DialogLoaddingActivity.getInstance(this);
        showDiaglog.setMessage("加载中");
        showDiaglog.setSpinnerType(2);
        // initView binds every view the reply handlers write into; only then does initializeData
        // start the details request.
        initView();
        initializeData();
    }

    private IWXAPI api;

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        // The toolbar starts fully transparent. onScrollListener later raises its alpha in step
        // with the scroll offset.
        toolbar.getBackground().setAlpha(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "setNavigationOnClickListener");
                DetailsActivity.this.finish();

            }
        });
        // The video surface and its controls are set up before the detail views.
        initializeViewVideo();
        layoutDets = findViewById(R.id.layout_decs);
        tvaddress = (TextView) findViewById(R.id.tv_address);
        tvtell = (TextView) findViewById(R.id.tv_tell);
        tvModel = (TextView)findViewById(R.id.tv_model);
        tvPrice = (TextView) findViewById(R.id.tv_price);

        rv = (RecyclerView) findViewById(R.id.rv);
        // Three-column grid for the nine spec items built by getCarItemLsit, so they fill three
        // rows.
        FullyGridLayoutManager glm = new FullyGridLayoutManager(MAppliction.getAppContext(), 3);
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);
        rv.setHasFixedSize(true);

        rvCarMore = (RecyclerView) findViewById(R.id.rvlist);
        // Single-column vertical grid for the related-car list.
        FullyGridLayoutManager llm = new FullyGridLayoutManager(MAppliction.getAppContext(), 1, GridLayoutManager.VERTICAL, false);
        rvCarMore.setLayoutManager(llm);
        rvCarMore.setHasFixedSize(true);

        scrollView = (ScrollViewX) findViewById(R.id.scroll);
        scrollView.isAtBottom();
        // Scroll events drive the toolbar fade and the call-bar slide.
        scrollView.setOnScrollListener(onScrollListener);

        callPhoneLayout = findViewById(R.id.line_layout);

        btnPhone = (Button) findViewById(R.id.but_phone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the details arrive, because the number to dial comes from
                // car.
                if (DetailsActivity.this.car == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DetailsActivity.this.car.getContact()));
                // The call starts only when CALL_PHONE is already granted; otherwise the
                // permission is requested with request code 1 and no call is placed on this tap.
                if (ContextCompat.checkSelfPermission(DetailsActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(DetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });

        btnBuy = (Button) findViewById(R.id.but_price);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(DetailsActivity.this);
                // An empty account id means no user is logged in. The user is sent to
                // LoginActivity with a login-prompt toast instead of booking.
                if ("".equals(appSettingUtil.getAccountId())) {
                    Intent intent = new Intent(DetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showShortToast("请先登入", DetailsActivity.this);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(carId));
                    // The booking POST replies to mHandlerBuy, and both of its branches dismiss
                    // the dialog shown on the next line.
                    new Thread(new SyncRunnable(DetailsActivity.this, mHandlerBuy, Constants.GET_ORDER_ADD, params, "post")).start();
                    showDiaglog.show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        // The menu is kept so myFavorite can look the favourite item up again after the request
        // completes.
        this.menu = menu;
        item = menu.findItem(R.id.action_favorite);
        // The icon starts as not-favourite; mHandler corrects it once whetherFavorite is known.
        item.setIcon(R.drawable.sc);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        Log.i("Menu menu", "Menu menu");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isTrue;

        switch (item.getItemId()) {
            case R.id.action_share:                             //分享
                LogUtil.i(TAG, "分享");
                postShare();
                isTrue = true;
                break;
            case R.id.action_favorite:                          //收藏
                AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(DetailsActivity.this);
                if ("".equals(appSettingUtil.getAccountId())) {
                    Intent intent = new Intent(DetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showShortToast("请先登入", DetailsActivity.this);
                } else if (car != null) {
                    LogUtil.i(TAG, "收藏");
                    // Each tap alternates between add and remove, starting opposite to the server
                    // state. Already a favourite: flag goes true→false, so the first tap removes
                    // and the second adds. Not a favourite: isFlag starts true, so the first tap
                    // sets flag true (add) and isFlag false, and the second tap sets flag false
                    // (remove).
                    if (car.getWhetherFavorite().equals("1")) {
                        if (flag) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        if (isFlag) {
                            focusType = "1";
                            isFlag = false;
                            flag = true;
                        } else {
                            isFlag = true;
                            focusType = "1";
                            flag = false;
                        }
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("carId", carId + "");
                    params.put("tAccountId", appSettingUtil.getAccountId());
                    // The boolean is sent as the text "true" or "false".
                    params.put("flag", flag + "");

                    // The reply goes to myFavorite, which rolls the flags back if the request
                    // fails.
                    new Thread(new SyncRunnable(DetailsActivity.this, myFavorite, Constants.GET_FAVORITE_ADD, params, "post")).start();

                    // This analytics event is closed by onEventEnd only in myFavorite's success
                    // branch.
                    MobclickAgent.onEventBegin(this, "myFavorite");
                    showDiaglog.show();
                }
                // The item counts as handled even when the user is sent to login or the car is not
                // loaded yet.
                isTrue = true;
                break;
            default:
                isTrue = super.onOptionsItemSelected(item);
                break;
        }

        return isTrue;
    }

    /**
     * Sends carId and the account id as a GET request. The account id is an empty string when no
     * user is logged in. mHandler treats what 1 as the details body and what 2 as failure.
     */
    private void initializeData() {
        Map<String, String> params = new HashMap<>();

        AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(this);

        params.put("carId", carId + "");
        params.put("tAccountId", appSettingUtil.getAccountId());
        Log.i("carIdcarIdcarId",carId+"");
        new Thread(new SyncRunnable(this, mHandler, Constants.GET_DETAILS, params, "get")).start();
        showDiaglog.show();
    }

    private void initializeViewVideo() {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics are read once here, in whatever orientation the activity was created.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mMediaPlayer = new MediaPlayer();
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        // In portrait the surface takes the full width and a third of the height, so a 1080×1920
        // screen gives 1080×640. In landscape it fills the screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight / 3));
            mSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
            mSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Touching the video toggles the control bar, but only while the player is playing.
        mSurfaceView.setOnTouchListener(mDelayHideTouchListener);

        mSurfaceHolder = mSurfaceView.getHolder();
        // The buffer size is pinned to the full screen size, whatever the on-screen layout size
        // is.
        mSurfaceHolder.setFixedSize(screenWidth, screenHeight);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callback releases and recreates mMediaPlayer whenever the surface is created, and
        // records the position when the surface is destroyed.
        mSurfaceHolder.addCallback(new SurfaceHolderCallback(mUrl));
        mSurfaceHolder.setKeepScreenOn(true);


        mControlsView = findViewById(R.id.video_control);
        // Alpha 10 out of 255 leaves the control bar background almost see-through.
        mControlsView.getBackground().setAlpha(10);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(this);
        prepareView = findViewById(R.id.view_prepare);
        imgdef = (ImageView) findViewById(R.id.img_def);

        btnLand = (ImageButton) findViewById(R.id.btn_land);
        btnLand.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new onSeekbarLinstener());
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    showDiaglog.dismiss();
                    // msg.obj carries the raw JSON reply, which CarParser turns into the Car shown
                    // on screen.
                    car = new CarParser().getCar((String) msg.obj);
                    List<CarItem> carItemList = getCarItemLsit(car);
                    DetailsGridRVAdapter adapter = new DetailsGridRVAdapter(carItemList);
                    rv.setAdapter(adapter);
                    tvModel.setText(car.getCarBrand() + car.getCarModel());
                    tvPrice.setText("￥" + car.getCarPrice());
                    tvaddress.setText(car.getAddress());
                    tvtell.setText(car.getContact());
                    // The title is set and then cleared to empty. The car name appears only as the
                    // subtitle, and only after scrolling far enough.
                    toolbar.setTitle(car.getCarBrand() + car.getCarModel());
                    toolbar.setTitle("");
                    fileId = car.getFileId();

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.video_def_bg)
                            .showImageOnFail(R.drawable.video_def_bg)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    // A cover image is shown in the video area until playback starts. It is loaded
                    // from SERVER_PHOTO plus the car's picture path, with the default video
                    // background used for an empty path or a failed load.
                    ImageLoader.getInstance().displayImage(Constants.SERVER_PHOTO + car.getPicUrl(), imgdef, options, null);

                    List<CarMore> carMoreList = car.getCarMoreList();

                    // The related-car list is optional; when it is null, that list is left without
                    // an adapter.
                    if(carMoreList!=null) {
                        DetailsMoreRVAdapter moreRVAdapter = new DetailsMoreRVAdapter(carMoreList);
                        rvCarMore.setAdapter(moreRVAdapter);
                    }
                    // "1".equals also tolerates a null whetherFavorite, which then shows the
                    // not-favourite icon.
                    if ("1".equals(car.getWhetherFavorite())) {
                        item.setIcon(R.drawable.ysc);
                    } else {
                        item.setIcon(R.drawable.sc);
                    }
                    break;
                case 2:
                    showDiaglog.dismiss();
                    ToastUtil.showShortToast("失败", DetailsActivity.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    Handler mHandlerBuy = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    MessageParser messageParser = new MessageParser();
                    // Only status 1 counts as a successful booking; any other value shows the
                    // failure toast and clears order.
                    int status = messageParser.getStatus((String) msg.obj);
                    if (status == 1) {
                        order = new OrderParser().getOrder((String) msg.obj);
                        ToastUtil.showShortToast("预定成功", DetailsActivity.this);
                        Intent intent = new Intent(DetailsActivity.this, OrderDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The parsed order is passed to OrderDetailsActivity as a Serializable
                        // extra under "order".
                        bundle.putSerializable("order", order);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        order = null;
                        ToastUtil.showShortToast("预定失败", DetailsActivity.this);
                    }
                    showDiaglog.dismiss();
                    break;
                case 2:
                    showDiaglog.dismiss();
                    // On failure, the server's message text is parsed from the reply and shown as
                    // it is.
                    MessageParser messageParser1 = new MessageParser();
                    String s = messageParser1.getMessagetxt((String) msg.obj);
                    ToastUtil.showShortToast(s, getApplication());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    private DialogLoaddingActivity showDiaglog;
    private ScrollViewX scrollView;
    private int mScrolledDistance = 0;
    private Menu menu;
    private RecyclerView rvCarMore;

    /**
     * 收藏
     */
    Handler myFavorite = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    showDiaglog.dismiss();
                    MobclickAgent.onEventEnd(DetailsActivity.this, "myFavorite");
                    // Looks the item up again through the stored menu rather than using the field.
                    MenuItem item = DetailsActivity.this.menu.findItem(R.id.action_favorite);
                    // flag still holds the value that was sent, so true means the favourite was
                    // added and false means it was removed.
                    if (flag) {
                        item.setIcon(R.drawable.ysc);
                        ToastUtil.showShortToast("收藏成功", DetailsActivity.this);
                    } else {
                        item.setIcon(R.drawable.sc);
                        ToastUtil.showShortToast("取消收藏", DetailsActivity.this);
                    }
                    break;
                case 2:
                    showDiaglog.dismiss();
                    // Inverting both flags undoes the toggle made by the tap, so the next tap
                    // retries the same action. Example: not a favourite, tap sets flag true and
                    // isFlag false; after a failure they are back to false and true, and the next
                    // tap sends true again.
                    flag = !flag;
                    isFlag = !isFlag;
                    ToastUtil.showShortToast("收藏失败", DetailsActivity.this);
                    break;
                default:

                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler videoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:

                    MessageParser messageParser = new MessageParser();
                    // The stream URL is the result field of the reply.
                    mUrl = messageParser.getResult((String) msg.obj);
                    try {
                        // reset() returns the player to the idle state so a new data source can be
                        // set, even after earlier playback.
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                        mMediaPlayer.setDataSource(mUrl);
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        // Preparation runs in the background. onPrepared starts playback, hides
                        // the spinner and starts a polling thread that runs this activity's run().
                        mMediaPlayer.prepareAsync();

                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                LogUtil.i(TAG, "onPrepared");
                                LogUtil.i(TAG, "onPrepared postion=" + postion);
                                mMediaPlayer.start();
                                prepareView.setVisibility(View.GONE);
                                new Thread(DetailsActivity.this).start();
                            }
                        });
                        LogUtil.i(TAG, "getDuration()=" + mMediaPlayer.getDuration());
                        LogUtil.i(TAG, "VIDEOURL = " + mUrl);
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                        e.printStackTrace();
                        prepareView.setVisibility(View.GONE);
                        ToastUtil.showShortToast("视频加载失败", DetailsActivity.this);
                    }


                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // -1 marks a finished run. The next play tap then fails the postion >
                            // 0 test and calls play(), which fetches the URL again instead of
                            // resuming.
                            postion = -1;
                            seekBar.setProgress(postion);
                            // The play icon is restored only when the reported position is past
                            // 100 ms.
                            if (mp.getCurrentPosition() > 100) {
                                btnPlay.setImageResource(R.drawable.player_play);
                            }
                            mp.seekTo(postion);
                        }
                    });
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (mMediaPlayer.isPlaying()) {
                controlsViewtoggle();
            }
            // Returning false lets the touch event continue to the surface view.
            return false;
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * The control bar starts visible; controlsViewHide and controlsViewShow keep this flag in step
     * with its visibility.
     */
    private boolean mVisible = true;

    private void controlsViewtoggle() {
        if (mVisible) {
            controlsViewHide();
        } else {
            controlsViewShow();
        }
    }

    private void controlsViewHide() {
        mControlsView.setVisibility(View.GONE);
        mVisible = false;
    }

    @SuppressLint("InlinedApi")
    private void controlsViewShow() {
        mControlsView.setVisibility(View.VISIBLE);
        mVisible = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // A tap while playing always pauses. A tap while stopped needs Wi-Fi, otherwise it
                // shows the network-type toast and plays nothing.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    btnPlay.setImageResource(R.drawable.player_play);
                } else {
                    if(!connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
                        ToastUtil.showLongToast(MAppliction.getAppContext(), R.string.net_type_alert);
                    }else {
                        // A positive saved position means the prepared player can just resume,
                        // with a fresh polling thread. Otherwise play() fetches the URL from the
                        // start.
                        if (postion > 0) {
                            mMediaPlayer.start();
                            new Thread(this).start();
                        } else {
                            play();
                        }
                        btnPlay.setImageResource(R.drawable.player_pause);
                    }
                }
                // The control bar is toggled after every play-button tap, so the first tap to
                // start playback hides it.
                controlsViewtoggle();
                break;
            case R.id.btn_land:
                Log.i(TAG, "");
                // Requests the opposite orientation. onConfigurationChanged then resizes the
                // surface and shows or hides the detail views.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.i(TAG, "ORIENTATION_LANDSCAPE");
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    /**
     * 播放
     */
    private void play() {
        // Same Wi-Fi check as onClick. With Wi-Fi, it shows the spinner, hides the cover image and
        // asks videoHandler's request for the stream URL of fileId.
        if(!connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
            ToastUtil.showLongToast(MAppliction.getAppContext(), R.string.net_type_alert);
        }else {
            prepareView.setVisibility(View.VISIBLE);
            imgdef.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("fileId", fileId);
            new Thread(new SyncRunnable(DetailsActivity.this, videoHandler, Constants.GET_VIDEO_URL, params, "get")).start();

        }
    }

    /**
     * 暂停/继续
     */
    private void pause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    /**
     * 停止
     */
    private void stop() {
        // Stops only a playing player; a paused or idle one is left as is.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Builds the nine key/value rows shown in the three-column spec grid, in a fixed order. Every
     * value except the transfer count is copied straight from car.
     */
    private List<CarItem> getCarItemLsit(Car car) {
        List<CarItem> carItemList = new ArrayList<CarItem>();
        CarItem carItem = new CarItem();
        carItem.setKey("上牌时间");
        carItem.setValue(car.getBoarDate());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("行驶里程");
        carItem.setValue(car.getRoadHaul());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("汽车颜色");
        carItem.setValue(car.getCarColor());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("交易地区");
        carItem.setValue(car.getProvince());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("排量");
        carItem.setValue(car.getDisplaceMent());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("排放");
        carItem.setValue(car.getDisCharge());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("变速箱");
        carItem.setValue(car.getGearBox());
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("过户次数");
        // The transfer count is turned into text with String.valueOf.
        carItem.setValue(String.valueOf(car.getTransferTime()));
        carItemList.add(carItem);

        carItem = new CarItem();
        carItem.setKey("检测报告");
        // The inspection-report row always shows the same fixed value, whatever the car data says.
        carItem.setValue("有");

        carItemList.add(carItem);

        return carItemList;
    }

    /**
     * Playback position in milliseconds shared by the player callbacks, lifecycle methods and
     * run(). 0 means not started, -1 means finished, and a positive value means resumable.
     */
    private int postion = 0;

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Returning false reports the info event as not handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        super.onPause();
        if (mMediaPlayer.isPlaying()) {
            // The position is saved before pausing so that onResume can seek back to it.
            postion = mMediaPlayer.getCurrentPosition();
            LogUtil.i(TAG, "onPause postion = " + postion);
            mMediaPlayer.pause();
        }
        MobclickAgent.onPageEnd(TAG);        //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(TAG, "onRestart");
        // onStop released the old player, so a saved position above 1 ms triggers a new player and
        // a full URL fetch through play().
        if (postion > 1) {
            mMediaPlayer = new MediaPlayer();
            play();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        LogUtil.i(TAG, "postion = " + postion);
        try {
            // Seeking on a player that is not prepared can throw, as on the first resume when no
            // data source is set yet; the exception is caught and logged.
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(postion);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "onResume " + e.getMessage());
        }

        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // Releases the player every time the activity stops; onRestart or surfaceCreated builds a
        // new one.
        mMediaPlayer.release();
    }


    @Override
    public void run() {
        // The seek bar's max is the duration in ms, so progress maps one-to-one onto playback
        // time.
        int total = mMediaPlayer.getDuration();
        seekBar.setMax(total);


        // Polls every 100 ms until the position reaches the duration; a 60000 ms clip gives about
        // 600 passes. Any exception, such as from a released player, ends the loop.
        while (mMediaPlayer != null && postion < total) {
            try {
                Thread.sleep(100);
                postion = mMediaPlayer.getCurrentPosition();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                return;
            }
            seekBar.setProgress(postion);
        }
    }


    /**
     * Only finishing a drag seeks, and only while playing; drags made while paused do not move the
     * player.
     */
    private class onSeekbarLinstener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(seekBar.getProgress());
            }
        }
    }

    private ScrollViewX.OnScrollListener onScrollListener = new ScrollViewX.OnScrollListener() {
        @Override
        public void onScrollChanged(int x, int y, int oldX, int oldY) {
            LogUtil.i(TAG, "onScrollChanged==oldY=" + oldY + " /Y=" + y);
            toolbar.getBackground().setAlpha(0);
            ObjectAnimator animator;
            // num is a third of the vertical scroll offset. Above 500 (y ≥ 1503) the call bar
            // slides down by twice its height; at or below 500 it slides back to 0.
            int num = y / 3;
            if (num > 500) {
                animator = ObjectAnimator.ofFloat(callPhoneLayout, "translationY", callPhoneLayout.getTranslationY(), callPhoneLayout.getHeight() * 2);
            } else {
                animator = ObjectAnimator.ofFloat(callPhoneLayout, "translationY", callPhoneLayout.getTranslationY(), 0);
            }
            animator.setDuration(100);
            animator.start();
            animator.setInterpolator(AnimationUtils.loadInterpolator(DetailsActivity.this, android.R.interpolator.linear));

            // num is capped at 255, the maximum alpha; from y ≥ 768 the toolbar is opaque and
            // shows the car name as subtitle. For example, y = 300 gives alpha 100 and no
            // subtitle.
            if (num > 255) {
                num = 255;
                toolbar.setSubtitle(car.getCarBrand() + car.getCarModel());
            } else {
                toolbar.setSubtitle("");
            }
            toolbar.getBackground().setAlpha(num);

        }

        @Override
        public void onScrolling() {

        }

        @Override
        public void onScrollStopped() {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i(TAG, "getRequestedOrientation =" + newConfig.orientation + " postion=" + postion);
        // Portrait restores the one-third-height surface, the details and the call bar. Landscape
        // hides them, sets the fullscreen window flag and gives the surface the saved dimensions
        // swapped, so 1080×1920 captured in portrait becomes 1920×1080.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtil.i(TAG, "ORIENTATION_PORTRAIT");

                LogUtil.i(TAG, " postion=" + postion);

                mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight / 3));
                mSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                layoutDets.setVisibility(View.VISIBLE);
                callPhoneLayout.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtil.i(TAG, "ORIENTATION_LANDSCAPE");
                LogUtil.i(TAG, " postion=" + postion);

                mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenWidth));
                mSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                layoutDets.setVisibility(View.GONE);
                callPhoneLayout.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    /**
     * The player is tied to the surface's lifetime: surfaceCreated rebuilds it and
     * surfaceDestroyed saves the position before stopping it.
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        private boolean flag = true;
        private String url;

        public SurfaceHolderCallback(String url) {
            this.url = url;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Each new surface gets a new player; the old one is released first.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            if (postion == 0) {
                mMediaPlayer.seekTo(postion);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Records the position before stopping so the saved value survives the loss of the
            // surface.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                postion = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.stop();
            }
        }

    };

    private void postShare() {
        // The share popup gets the car's fileId and is anchored to the bottom of the window's
        // decor view.
        WXEntryActivity sharePopup = new WXEntryActivity(this, fileId);
        sharePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private String buildTransaction(final String type) {
        // Returns the current time in milliseconds as text, with type in front of it when type is
        // not null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
