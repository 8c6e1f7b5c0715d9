/*
 * Registers a new account with a phone number, an SMS code and a password entered twice. The code
 * button checks the phone, posts a code request through SyncRunnable on a background thread and
 * starts the button countdown; mHandlerCode then saves the returned authCodeId. The register
 * button checks every field and posts them with that id. The reply reaches mHandler on the main
 * thread, which on success stores the session and account ids through AppSettingUtil and replaces
 * this screen with MainActivity.
 */
package com.ixmemex.usedcar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.CountDown;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.Member;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.fragments.LoadingDialogFragment;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.util.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册
 */

public class RegisterActivity extends FragmentActivity {
    private String TAG = "RegisterActivity";
    private int memberType = 1;
    private EditText edtPassword;
    private EditText edtPhone;
    private EditText edtpasswordsubmit;
    private EditText edtVerificationCode;
    private Button btnVerification;
    private Button btnRegister;
    private int delayTime = 60;
    private List<Member> list = new ArrayList<Member>();
    private Member member;
    private String message;
    /**
     * The register checks test this for policy consent; a request is sent only while it equals 1.
     */
    private int isCheck = 1;
    private String stringResult;
    /**
     * Filled by mHandlerCode from the code reply and sent with the registration; null until a
     * successful code reply arrives.
     */
    private String authCodeId;
    private LoadingDialogFragment  loadingDialogFragment;
    private DialogLoaddingActivity showDiaglog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, which Android accepts only before content is set.
        setContentView(R.layout.activity_register);
        showDiaglog = DialogLoaddingActivity.getInstance(this);
        showDiaglog.setMessage("加载中");
        showDiaglog.setSpinnerType(2);

        //标题
        TextView title = (TextView)findViewById(R.id.title_name);
        title.setText(R.string.reg_action_register_in);
        /**
         输入框焦点改变监听
         */
        //手机
        edtPhone = (EditText) findViewById(R.id.phone);
        // One shared listener instance is attached to all four input fields.
        edtPhone.setOnFocusChangeListener(WidgetUtil.edtFocusChangeListener);

        //密码
        edtPassword = (EditText) findViewById(R.id.password);

        edtPassword.setOnFocusChangeListener(WidgetUtil.edtFocusChangeListener);

        edtpasswordsubmit = (EditText)findViewById(R.id.passwordsubmit);
        edtpasswordsubmit.setOnFocusChangeListener(WidgetUtil.edtFocusChangeListener);

        //验证码
        edtVerificationCode = (EditText) findViewById(R.id.verificationCode);

        edtVerificationCode.setOnFocusChangeListener(WidgetUtil.edtFocusChangeListener);

        btnVerification = (Button) findViewById(R.id.verification_code_button);

        //屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
    }


    /**
     * Public with one View argument, as an XML onClick attribute requires; dispatches on view id.
     */
    public void onClick(View view){

        switch (view.getId()){
            //返回键
            case R.id.back_layout:
                this.finish();
                break;
            //验证码
            case R.id.verification_code_button:

                if("".equals(edtPhone.getText().toString())){
                    ToastUtil.showShortToast("请输入手机号", RegisterActivity.this);
                }else if(edtPhone.getText().toString().length() != 11){
                    ToastUtil.showShortToast("手机号必须为11位", RegisterActivity.this);
                }else{
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", edtPhone.getText().toString());
                    // Sends type "1" to GET_CAPTCHA_OUTER, while the password-change screen sends
                    // "6" to GET_CAPTCHA_IN.
                    params.put("type", "1");
                    params.put("memberType", "2");
                    /**
                     * 请求验证码handler
                     */
                    Thread thread = new Thread(new SyncRunnable(this, mHandlerCode, Constants.GET_CAPTCHA_OUTER, params, "post"));
                    thread.start();
                    // Started as soon as the thread is launched, without waiting for the reply, so
                    // it runs even when sending fails.
                    new CountDown(btnVerification, 60000L ,1000L).start();
                }

                break;
            //注册
            case R.id.register_sign_in_button:
                String phone = edtPhone.getText().toString();
                String password = edtPassword.getText().toString();
                String passwordsubmit = edtpasswordsubmit.getText().toString();
                String verificationCode = edtVerificationCode.getText().toString();

                // Order of checks: phone present, consent, phone length 11, code present, password
                // present, password at least 6 characters, confirmation equal; the first failure
                // shows its toast and nothing is sent, so "abc123" with "abc124" passes the length
                // check but fails the match.
                if(phone.equals("")){
                    ToastUtil.showShortToast("手机号码不能为空！",RegisterActivity.this);
                }else if(isCheck != 1){
                    ToastUtil.showShortToast("请同意隐私政策",RegisterActivity.this);
                }else if(phone.length() != 11){
                    ToastUtil.showShortToast("手机号码必须11位",RegisterActivity.this);
                    return;
                }else if(verificationCode.equals("")){
                    ToastUtil.showShortToast("手机验证码不能为空！",RegisterActivity.this);
                    return;
                }else if(password.equals("")) {
                    ToastUtil.showShortToast("密码不能为空", RegisterActivity.this);
                    return;
                }else if(password.length() < 6){
                    ToastUtil.showShortToast("密码长度不够",RegisterActivity.this);
                    return;
                }else if(!passwordsubmit.equals(password)){
                    ToastUtil.showShortToast("两次密码不匹配", RegisterActivity.this);
                }
                else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", edtPhone.getText().toString());
                    params.put("authCode", edtVerificationCode.getText().toString());
                    params.put("authCodeId", authCodeId);
                    params.put("password", edtPassword.getText().toString());
                    params.put("confirmPassword", edtpasswordsubmit.getText().toString());
                    params.put("memberType", "2");
                    // The dialog is shown after the thread starts, and mHandler dismisses it in
                    // both its branches.
                    Thread thread = new Thread(new SyncRunnable(this, mHandler, Constants.GET_REGISTER, params, "post"));
                    thread.start();
                    showDiaglog.show();
                }
                break;

        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg){
            switch (msg.what)
            {
                case 1:
                    showDiaglog.dismiss();
                    ToastUtil.showShortToast("注册成功",RegisterActivity.this);
                    MemberParser memberParser = new MemberParser();
                    String strResult = (String)msg.obj;
                    // The reply is parsed into a Member whose session and account ids are saved as
                    // strings before MainActivity opens; finish then ends this screen, so Back
                    // does not return to registration.
                    member =  memberParser.getMember(strResult);
                    AppSettingUtil appSettingUtil = AppSettingUtil.getPreferences(RegisterActivity.this);
                    appSettingUtil.setSessionId(String.valueOf(member.getSessionId()));
                    appSettingUtil.setAccountId(String.valueOf(member.getAccountId()));
                    Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    showDiaglog.dismiss();
                    ToastUtil.showShortToast("注册失败", RegisterActivity.this);

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 验证码返回handler
     */
    Handler mHandlerCode = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToast("信息已发送", RegisterActivity.this);
                    MessageParser messageParser = new MessageParser();
                    String result = (String)msg.obj;
                    // The saved id is what the register branch posts as authCodeId; on what 2 only
                    // a toast is shown.
                    authCodeId = messageParser.getResult(result);
                    break;
                case 2:
                    ToastUtil.showShortToast("信息已发送失败", RegisterActivity.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Runs the same phone checks as the code button, but only starts the countdown and sends no
     * request.
     */
    View.OnClickListener listenerVerification = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.i(TAG,"listenerVerification---- onClick");
            String phone = edtPhone.getText().toString();
            if(phone.equals("")){
                ToastUtil.showShortToast("手机号码不能为空！",RegisterActivity.this);
            }else if(phone.length() != 11){
                ToastUtil.showShortToast("手机号码必须为11位",RegisterActivity.this);
            }else{
                new CountDown(btnVerification, 60000L ,1000L).start();
            }

        }
    };

    View.OnClickListener listenerRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String phone = edtPhone.getText().toString();
            String password = edtPassword.getText().toString();
            String verificationCode = edtVerificationCode.getText().toString();

        }
    };





    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
