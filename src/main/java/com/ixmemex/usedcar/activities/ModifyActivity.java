/*
 * Lets a user change the account password after confirming a phone number with an SMS code. The
 * code button checks the phone, posts a code request on a background thread through SyncRunnable
 * and starts the button countdown, and mHandlerCode then stores the returned authCodeId. The
 * submit button checks every field and posts the phone, code, authCodeId, original password and
 * new password the same way, with the reply going to mHandler. Both handlers are created on the
 * main thread, so their replies run there and can touch views. The submit step depends on the code
 * step having filled authCodeId first.
 */
package com.ixmemex.usedcar.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.CountDown;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.fragments.LoadingDialogFragment;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */

public class ModifyActivity extends FragmentActivity{

    //验证和登录变量
    private String authCodeId;
    private LoadingDialogFragment  loadingDialogFragment;
    private DialogLoaddingActivity showDiaglog;
    private EditText
            et_phone,
            et_verificationCode,
            et_password,
            et_new_password;
    private Button but_verification_code_buttonl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        // The loading dialog is set up once here, shown only while the change request runs, and
        // dismissed by mHandler.
        showDiaglog = DialogLoaddingActivity.getInstance(this);
        showDiaglog.setMessage("加载中");
        showDiaglog.setSpinnerType(2);
        init();
    }

    /**
     * Caches the four inputs and the code button; must run after setContentView or findViewById
     * finds nothing.
     */
    public void init(){
        et_phone = (EditText) findViewById(R.id.phone);
        et_verificationCode = (EditText) findViewById(R.id.verificationCode);
        et_password = (EditText) findViewById(R.id.password);
        et_new_password = (EditText) findViewById(R.id.new_password);
        but_verification_code_buttonl = (Button) findViewById(R.id.verification_code_button);
    }


    /**
     * Public with one View argument, the shape an XML onClick attribute requires; dispatches on
     * the clicked view's id.
     */
    public void onClick(View view){
        switch (view.getId()){
            //返回键
            case R.id.back_layout:
                this.finish();
                break;
            //验证码
            case R.id.verification_code_button:

                // The length check counts characters only: "12345" (length 5) is refused, while
                // any 11-character text passes with no digit check.
                if("".equals(et_phone.getText().toString())){
                    ToastUtil.showShortToast("请输入手机号", ModifyActivity.this);
                }else if(et_phone.getText().toString().length() != 11){
                    ToastUtil.showShortToast("手机号必须为11位", ModifyActivity.this);
                }else{
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", et_phone.getText().toString());
                    params.put("type", "6");
                    params.put("memberType", "2");
                    /**
                     * 请求验证码handler
                     */
                    Thread thread = new Thread(new SyncRunnable(this, mHandlerCode, Constants.GET_CAPTCHA_IN, params, "post"));
                    thread.start();
                    // The countdown starts right after the thread is launched and before any
                    // reply, so it runs even if the request fails.
                    new CountDown(but_verification_code_buttonl, 60000L ,1000L).start();
                }

                break;
            //提交按钮
            case R.id.register_sign_in_button:
                // Checks run in a fixed order and stop at the first failure: phone present, phone
                // length 11, code present, new password present, new password at least 6
                // characters, original password present; a 5-character new password is refused
                // before the original password is looked at.
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                String verificationCode = et_verificationCode.getText().toString();
                String new_password = et_new_password.getText().toString();

                //校验输入
                if(phone.equals("")){
                    ToastUtil.showShortToast("手机号码不能为空！",ModifyActivity.this);
                    return;
                }else if(phone.length() != 11){
                    ToastUtil.showShortToast("手机号码必须11位",ModifyActivity.this);
                    return;
                }else if(verificationCode.equals("")){
                    ToastUtil.showShortToast("手机验证码不能为空！",ModifyActivity.this);
                    return;
                }else if(new_password.equals("")) {
                    ToastUtil.showShortToast("新密码不能为空", ModifyActivity.this);
                    return;
                }else if(new_password.length() < 6) {
                    ToastUtil.showShortToast("新密码长度不够", ModifyActivity.this);
                    return;
                }else if(password.equals("")) {
                    ToastUtil.showShortToast("请输入原始密码", ModifyActivity.this);
                    return;
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", et_phone.getText().toString());
                    params.put("authCode", et_verificationCode.getText().toString());
                    params.put("authCodeId", authCodeId);
                    // The new password goes under "password" and the original one from et_password
                    // under "sourcePwd".
                    params.put("password", et_new_password.getText().toString());
                    params.put("sourcePwd",et_password.getText().toString());
                    params.put("memberType", "2");
                    Thread thread = new Thread(new SyncRunnable(this, mHandler, Constants.GET_ME_FORGE, params, "post"));
                    thread.start();
                    showDiaglog.show();
                }
                break;
        }
    }

    /**
     * 验证码返回handler
     */
    Handler mHandlerCode = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToast("信息已发送", ModifyActivity.this);
                    MessageParser messageParser = new MessageParser();
                    String result = (String)msg.obj;
                    // Saves the id that the submit branch sends later; until a what-1 reply
                    // arrives, authCodeId stays null.
                    authCodeId = messageParser.getResult(result);
                    break;
                case 2:
                    ToastUtil.showShortToast("信息发送失败", ModifyActivity.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler mHandler = new Handler() {
        // Both branches dismiss the loading dialog; on 1 the screen closes, on 2 the server
        // message parsed from the reply is shown and the user can retry.
        public void handleMessage(Message msg){
            switch (msg.what)
            {
                case 1:
                    showDiaglog.dismiss();
                    ToastUtil.showShortToast("修改成功",ModifyActivity.this);
                    finish();
                    break;
                case 2:
                    showDiaglog.dismiss();
                    MemberParser memberParser = new MemberParser();
                    String strResult = (String)msg.obj;
                    String message =   memberParser.getMessagetxt(strResult);
                    ToastUtil.showShortToast(message,ModifyActivity.this);
                    break;

            }
            super.handleMessage(msg);
        }
    };

}
