/*
 * Drives the user's "me" screen: the avatar, nickname, current app version and a set of rows that
 * open other activities or start background work. The avatar flow is a chain: a tap shows
 * imgSelectDialog, the choice starts the camera or gallery, onActivityResult passes the image to
 * startPhotoZoom for cropping, and setPicToView saves the cropped bitmap and uploads it on a
 * worker thread through runHeadPic. Nickname changes and version checks also run on new threads.
 * Each worker posts a result code to its own Handler, and that Handler updates the views and
 * AppSettingUtil on the main thread. Worker threads and handlers pass data through shared fields
 * (imgLocalPath, imgTagPath, listVersion, jsonResults), each written before the matching message
 * is sent.
 */
package com.ixmemex.usedcar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.CollectionActivity;
import com.ixmemex.usedcar.activities.CouponsMeActivity;
import com.ixmemex.usedcar.activities.FeedBackActivity;
import com.ixmemex.usedcar.activities.LoginActivity;
import com.ixmemex.usedcar.activities.ModifyActivity;
import com.ixmemex.usedcar.activities.OrdersActivity;
import com.ixmemex.usedcar.activities.QRCodeActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.Version;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.jsonparser.VersionParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.BitmapUtil;
import com.ixmemex.usedcar.util.FileUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.util.UploadFileUtil;
import com.ixmemex.usedcar.widget.NotifyListener;
import com.ixmemex.usedcar.widget.UpdateManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 *
 */
public class MeFragment extends Fragment implements NotifyListener{

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Activity mActivity;
    private ListAdapter mAdapter;
    private Toolbar mToolbar;
    private AbsListView mListView;
    private View holdView;
    private TextView title;
    private TextView me_nichen;
    private EditText edtChange;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;


    /**
     * Obtained in onCreateView, shown when the nickname request starts and dismissed by setHandler
     * for both result codes.
     */
    private DialogLoaddingActivity showLoadding;// 加载
    private DisplayMetrics metric;
    private DisplayImageOptions options;

    private ImageView headPic;
    private TextView tvNowVersions;
    /**
     * Request codes that tell apart the three startActivityForResult calls (gallery, camera,
     * crop), so onActivityResult can route each result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private String TAG = "MeActivity";

    private RelativeLayout img;
    private AlertDialog imgSelectDialog;
    private ScrollView scrollView;

    /**
     * Raw JSON reply of the last avatar upload, written by runHeadPic on its worker thread.
     */
    private String jsonResults;
    private Uri mImageCaptureUri;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Assigned only in the camera branch of diglogOnOnClickListener; setPicToView passes whatever
     * name it holds at that moment to saveBitmapToFile.
     */
    private String imgFileName;
    /**
     * First the file the camera writes into, then replaced in setPicToView by the saved cropped
     * file; runHeadPic uploads whatever it points to when the thread runs.
     */
    private File imgLocalPath;

    private float mFirstPosition = 0.0F;
    private Boolean mScaling = false;
    private AlertDialog nickNameDialog = null;

    boolean flag;
    private String nickName;

    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Replaced by runVersion on its worker thread before message 4 is sent; versionHandler reads
     * only element 0.
     */
    private List<Version> listVersion = new ArrayList<Version>();
    private final UMSocialService mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);

    /**
     * Built while the fragment is constructed, so handleMessage runs on the main thread. Code 4
     * means a version list was parsed with status 1, code 2 means an empty reply or a non-1
     * status, and code 1 only logs.
     */
    Handler versionHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment has left its activity, and UpdateManager
            // needs a live activity, so the message is dropped in that case.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    LogUtil.i(TAG, "city json 保存");
                    break;
                case 2:
                    LogUtil.i(TAG, "city json 获取失败");
                    break;
                case 4:
                    // Only the first Version is used; this fragment is passed as the
                    // NotifyListener, and its start and end callbacks are empty.
                    UpdateManager manager = new UpdateManager(getActivity(), MeFragment.this,listVersion.get(0).getName(), listVersion.get(0).getVersion(), listVersion.get(0).getUrl(), listVersion.get(0).getDetail(), listVersion.get(0).getIsUpdate());
                    manager.checkUpdate();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the result of the nickname SyncRunnable started in nickNameOKOnclickListener: code
     * 1 updates the label and stored nickname, code 2 shows a failure toast.
     */
    Handler setHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showLoadding.dismiss();
                    ToastUtil.showShortToast("修改成功", mActivity);
                    // Reads edtChange again rather than a saved copy, so both the label and the
                    // stored nickname take the field's text at the time the message is handled.
                    me_nichen.setText(edtChange.getText().toString());
                    AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(mActivity);
                    appSettingUtil.setNickName(edtChange.getText().toString());
                    break;
                case 2:
                    ToastUtil.showLongToast("失败！", mActivity);
                    showLoadding.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives runHeadPic's result; on code 1 the server path becomes the stored avatar, which
     * init later shows with the SERVER_PHOTO prefix.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToast("图片上传成功",mActivity);
                    AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(mActivity);
                    // imgTagPath was set on the worker thread before sendMessage, so by the time
                    // this message is handled it holds the path from this upload.
                    appSettingUtil.setAvatar(imgTagPath);
                    break;
                case 2:
                    ToastUtil.showLongToast("图片上传失败！",mActivity);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String imgTagPath;

    /**
     * Runnable 修改头像
     */
    Runnable runHeadPic = new Runnable() {
        // Runs on a new thread. It sends imgLocalPath as a multipart upload under the field
        // "icon", with the account and session ids as form fields, and turns the JSON status into
        // message 1 or 2.
        public void run() {
            String accountId = AppSettingUtil.getPreferences(getActivity()).getAccountId();
            String sessionId = AppSettingUtil.getPreferences(getActivity()).getSessionId();

            Map<String, String> params = new HashMap<String, String>();

            params.put("icon", "");
            params.put("accountId", accountId);
            params.put("sessionId", sessionId);

            File file = new File(imgLocalPath.getPath());
            UploadFileUtil  msg = new UploadFileUtil();
            jsonResults =  msg.toUploadFile(file, "icon", Constants.GET_ME_HEADPIC_UPLOAD, params);

            LogUtil.i(TAG, "runImg----run() jsonResults=" + jsonResults);
            MessageParser messageParser = new MessageParser();
            Message message = new Message();
            // Status 1 means success, and the parser's result field is the server-side path kept
            // in imgTagPath; any other status yields code 2 and leaves imgTagPath unchanged.
            int status = messageParser.getStatus(jsonResults);
            if(status == 1) {
                imgTagPath = messageParser.getResult(jsonResults);
                LogUtil.i(TAG, "runImg----run() imgTagPath=" + imgTagPath);
                message.what = 1;
            } else {
                message.what = 2;
            }
            mHandler.sendMessage(message);
        }
    };

    /**
     * 0 拍照，1 相册
     */
    DialogInterface.OnClickListener diglogOnOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index into items from init: 0 is the camera and any other index takes
            // the gallery branch.
            if (which == 0) {
                // 拍照
                LogUtil.e(TAG, "从相机中得到图片");



                // The pattern is the date followed by seconds and milliseconds, with no hours or
                // minutes; second 7 and millisecond 45 end the name in "07045.jpg".
                simpleDateFormat = new SimpleDateFormat("yyyyMMddssSSS");
                imgFileName = "tmp_" + simpleDateFormat.format(new Date()) + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imgLocalPath = new File(Constants.SDCARD_LOHAS_CACHE_DIR, imgFileName);
                mImageCaptureUri = Uri.fromFile(imgLocalPath);
                // startActivityForResult throws when no app handles the capture intent; the catch
                // turns that into a toast instead of a crash.
                try {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast("无法打开相机", getActivity());
                }
            } else {
                LogUtil.e(TAG, "从相册中得到图片");
                //选择图片库
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chooser wraps the pick intent, and the picked image returns under
                // IMAGE_REQUEST_CODE with its URI in the result data.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), IMAGE_REQUEST_CODE);

            }
            // The choice dialog closes after either branch, including when the camera fails to
            // open.
            imgSelectDialog.cancel();
        }
    };

    /**
     * 取消按钮Listener
     */
    DialogInterface.OnClickListener cancelOnclickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * 跟换昵称 确定按钮
     */
    DialogInterface.OnClickListener nickNameOKOnclickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The request is sent only for non-empty text; an empty field only shows a toast, and
            // the dialog is dismissed in both cases.
            String nick = edtChange.getText().toString();
            if (nick !=null && !nick.equals("")){
                Map<String, String> params = new HashMap<String, String>();
                params.put("nickName", edtChange.getText().toString());
                // SyncRunnable receives setHandler, the nickname URL, the params and the method
                // "post", and runs on its own thread; the loading dialog is shown right after the
                // thread starts.
                new Thread(new SyncRunnable(getActivity(), setHandler, Constants.GET_ME_NICKNAME, params, "post")).start();
                showLoadding.show();
            }

            else {
                ToastUtil.showShortToast("昵称不能为空", getActivity());
            }
            dialog.dismiss();

        }
    };

    /**
     * 手机号确定按钮
     */
    DialogInterface.OnClickListener phoneOKOnclickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores the two strings as fragment arguments, which the framework keeps when it
     * re-creates the fragment, and onCreate reads them back.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 版本更新
     */
    private Runnable runVersion = new Runnable() {
        // Runs on a worker thread. It sends accountId, sessionId and type=1 in the query string,
        // and any failure path ends in message 2 so the UI thread only logs it.
        public void run() {

            LogUtil.i(TAG, "runBizArea----run() ");
            String accountId = AppSettingUtil.getPreferences(mActivity).getAccountId();
            LogUtil.i(TAG, "accountId= " + accountId);
            String sessionId = AppSettingUtil.getPreferences(mActivity).getSessionId();
            Message message = versionHandler.obtainMessage();
            Map<String, String> params = new HashMap<String, String>();
            params.put("accountId", accountId);
            params.put("sessionId", sessionId);
            LogUtil.i(TAG, "sessionId= ***");
            String stringResult = HttpUtil.httpCall(Constants.GET_VERSION + "?accountId=" + accountId + "&sessionId=" + sessionId + "" +
                    "&type=" + 1, null);

            LogUtil.i(TAG, "stringResult----run() stringResult=" + AppSettingUtil.getPreferences(mActivity).getAccountId()+" "+stringResult);
            // A null or empty reply is treated like a non-1 status: message 2, and listVersion is
            // left as it was.
            if(stringResult != null && !stringResult.equals("")){
                VersionParser versionParser = new VersionParser();
                int status = versionParser.getStatus(stringResult);
                message = versionHandler.obtainMessage();
                if(status == 1) {
                    message.what = 4;
                    // Assigned before sendMessage, so versionHandler reads the fresh list when it
                    // handles code 4.
                    listVersion = versionParser.getVersion(stringResult);
                } else {
                    message.what = 2;
                }
                versionHandler.sendMessage(message);
            } else {
                message = versionHandler.obtainMessage();
                message.what = 2;
                versionHandler.sendMessage(message);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment returns it and the framework adds
        // it, and init looks up every view inside it.
        holdView = inflater.inflate(R.layout.activity_me, container, false);
        loadingDialogFragment = new LoadingDialogFragment();

        // Private "UsedCarConfig" preferences; the editor is kept so the logout button can clear
        // them.
        mPref = getActivity().getSharedPreferences("UsedCarConfig", Context.MODE_PRIVATE);
        mEditor = mPref.edit();

        // 获取分辨率
        metric = new DisplayMetrics();
        /*设置显示图片的配置*/

        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.tx_me_ioc)
                .showImageOnFail(R.drawable.tx_me_ioc).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Fills metric with the current display's size and density.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // One loading dialog taken from DialogLoaddingActivity.getInstance, set up here with the
        // "加载中" text and spinner type 2.
        showLoadding = DialogLoaddingActivity.getInstance(getActivity());
        showLoadding.setMessage("加载中");
        showLoadding.setSpinnerType(2);

        // init must run after holdView is inflated, because it binds views, builds the dialogs and
        // wires the rows.
        init();
        return holdView;
    }

    /**
     * NotifyListener callbacks used by UpdateManager; both are empty, so update progress changes
     * nothing here.
     */
    @Override
    public void start() {

    }

    @Override
    public void end(int status) {

    }

    //头像、昵称初始化
    public void init(){
        // edtChange is created here and used as the nickname dialog's view, so both handlers and
        // the OK listener read this same EditText.
        TextView tvTitle = (TextView)holdView.findViewById(R.id.title);
        me_nichen = (TextView) holdView.findViewById(R.id.me_nichen);
        edtChange = new EditText(getActivity());
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.tab_name_me_str);

        //头像


        headPic = (ImageView)holdView.findViewById(R.id.headPic);
        final AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(getActivity());
        appSettingUtil.getAvatar();
        // The avatar loads only when the stored value is not the empty string, from SERVER_PHOTO
        // plus that path; options show tx_me_ioc for an empty URI or a failed load.
        if(!"".equals(appSettingUtil.getAvatar())) {
            ImageLoader.getInstance().displayImage(Constants.SERVER_PHOTO + appSettingUtil.getAvatar(), headPic, options, null);
        }
        // imgSelectDialog is assigned later in init, but before the view is returned, so it exists
        // by the time a tap can happen.
        headPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelectDialog.show();
            }
        });
        /****昵称****/



        nickNameDialog = new AlertDialog.Builder(getActivity()).setTitle("更改昵称").setView(edtChange)
                .setCancelable(true).setPositiveButton("确定", nickNameOKOnclickListener).setNegativeButton("取消", cancelOnclickListener).create();

        nickName = appSettingUtil.getNickName();// 昵称
        // A nickname is shown only when it is non-empty, non-null and not the literal "null"; any
        // other value shows the "未填写" placeholder.
        if( !"".equals(nickName) && nickName != null && !"null".equals(nickName))
            me_nichen.setText(nickName);
        else
            me_nichen.setText("未填写");
        /****头像*****/


        final String[] items = new String[] { "拍照", "相册" };

        // The order of items fixes the index that diglogOnOnClickListener receives: "拍照" is 0 and
        // "相册" is 1.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择图片获取类型");
        builder.setCancelable(true);
        builder.setAdapter(adapter, diglogOnOnClickListener);
        imgSelectDialog = builder.create();

        click();
        tvNowVersions = (TextView)holdView.findViewById(R.id.tv_now_versions);
        // With versionName "2.1" and versionCode 21 the label reads "当前版本V2.1(21)"; if the lookup
        // fails it falls back to "V1.0(0)".
        tvNowVersions.setText("当前版本V"+getVersionName(getContext())+"("+getVersionCode(getContext())+")");

    }

    /*返回值*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode + " ");

        // Cancelled or failed results are ignored, and super.onActivityResult is called only for
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery returns a content URI in the result intent, and it goes straight
                    // to the crop step.
                    Uri uri = data.getData();
                    LogUtil.e(TAG, "data.getDataString === " + data.getDataString());
                    startPhotoZoom(uri);

                    break;

                case CAMERA_REQUEST_CODE:

                    LogUtil.e(TAG, "imgPath" + imgLocalPath);
                    BitmapFactory.decodeFile(imgLocalPath.getPath());


                    // The camera wrote to imgLocalPath through EXTRA_OUTPUT, so the crop step gets
                    // that file's URI rather than anything in the returned intent.
                    startPhotoZoom(Uri.fromFile(imgLocalPath));
                    break;
                case RESULT_REQUEST_CODE:
                    // The crop result carries the bitmap in its extras, which setPicToView reads.
                    setPicToView(data);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 200 by 200 pixels, with
        // return-data true so the bitmap comes back under the "data" extra and arrives as
        // RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Without extras nothing is shown, saved or uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            LogUtil.i(TAG, "EXTRAS");
            Bitmap photo = extras.getParcelable("data");
            // The circular bitmap is used only for display; the square cropped photo is what gets
            // saved and uploaded.
            headPic.setImageBitmap(BitmapUtil.createCircleImage(photo, Constants.HEADPIC_SIZE));

            /*****保存图片******/
            FileUtil fileUtil = new FileUtil();
            // Saves under SDCARD_LOHAS_CACHE_DIR with imgFileName and repoints imgLocalPath at the
            // saved file, so runHeadPic uploads the cropped image and not the raw camera shot.
            String imgfilePath = fileUtil.saveBitmapToFile(Constants.SDCARD_LOHAS_CACHE_DIR, imgFileName, photo);
            imgLocalPath = new File(imgfilePath);
            // The upload runs off the main thread, and mHandler reports the outcome with a toast.
            Thread thread = new Thread(runHeadPic);
            thread.start();
        }
    }

    /**
     * Looks up each row in holdView and sets its click action: most open an activity, the nickname
     * row shows a dialog, the version row starts a check and the back button logs out.
     */
    public void click(){

        LinearLayout  butorder;
        LinearLayout butwdsc;
        LinearLayout butxgmm;
        LinearLayout butfeedback;
        LinearLayout butgzwm;
        LinearLayout butnicheng;
        LinearLayout butyhj;
        LinearLayout butvis;
        Button but_back;

        butorder = (LinearLayout)holdView.findViewById(R.id.oder_layout);
        butwdsc = (LinearLayout)holdView.findViewById(R.id.wdsc_layout);
        butxgmm = (LinearLayout)holdView.findViewById(R.id.xgmm_layout);
        butfeedback = (LinearLayout)holdView.findViewById(R.id.feedback_layout);
        butgzwm = (LinearLayout)holdView.findViewById(R.id.gzwm_layout);
        butnicheng= (LinearLayout)holdView.findViewById(R.id.nicheng_layout);
        butyhj= (LinearLayout)holdView.findViewById(R.id.yhj_layout);
        butvis= (LinearLayout)holdView.findViewById(R.id.vis_layout);
        but_back = (Button)holdView.findViewById(R.id.back_but);

        butorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), OrdersActivity.class);
                startActivity(intent);
            }
        });

        butwdsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intent);
            }
        });

        butxgmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ModifyActivity.class);
                startActivity(intent);
            }
        });

        butfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

        butgzwm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                startActivity(intent);

            }
        });


        butnicheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The isShowing check stops a second tap from showing the dialog again while it is
                // already open.
                if (!nickNameDialog.isShowing()) {
                    nickNameDialog.show();
                }

            }
        });

        butyhj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), CouponsMeActivity.class);
                    startActivity(intent);

            }
        });

        /**
         * 注销登录
         */
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the login screen, clears every key in "UsedCarConfig" with a synchronous
                // commit, and then finishes the host activity.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                mEditor.clear();
                mEditor.commit();
                getActivity().finish();
            }
        });
        /**
         * 版本跟新
         */
        butvis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap starts a separate thread running runVersion, and its result reaches
                // versionHandler.
                new Thread(runVersion).start();
            }
        });


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is kept for the handlers and runVersion, which use it instead of calling
        // getActivity().
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "onResume");
        // The toolbar and title are looked up again on every resume, and the title is set to "我的"
        // each time.
        mToolbar = (Toolbar) holdView.findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
        title = (TextView) holdView.findViewById(R.id.title);
        title.setText("我的");
    }
    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取版本名称
     * @param context
     */
    public static String getVersionName(Context context) {
        // Falls back to "1.0" if the lookup fails; it looks up the fixed package name
        // "com.ixmemex.usedcar" instead of the context's package name.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    "com.ixmemex.usedcar", 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
