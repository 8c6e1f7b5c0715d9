/*
 * Shows one order's title, price, payment status, number and creation time, and offers payment,
 * cancellation or a support call. init reads the order from a serialized OrderEntity extra "order"
 * or, when that is absent, from separate string extras. isStutusMain or isStutus then turns the
 * pay status code into display text and reconfigures the price button. For the extras path, a paid
 * order opened with the flag extra turns the button into a cancel action that posts the id on a
 * background thread, and cancelHandler reports back on the main thread. onClick starts Alipay
 * payment from whichever source is present, or opens a call-confirmation dialog.
 */
package com.ixmemex.usedcar.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.alipaypay.AlipayPay;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */

public class OrderDetailsActivity extends Activity{

    private TextView
            title,
            price,
            order_status,
            order,
            time;
    private Button but_price;
    private String TAG = "OrderDetailsActivity";
    private OrderEntity orderEntity;
    /**
     * Values from the plain extras, used only when no OrderEntity was passed; strStatus and
     * striStutusMain hold the status text for the extras path and the entity path.
     */
    private String
            brand,
            mPrice,
            status,
            strStatus,
            striStutusMain,
            createTime,
            orderId,
            model,
            id;
    /**
     * Defaults to false; it matters only for paid orders, where it picks between a cancel button
     * and hiding the button.
     */
    private boolean flag;
    private Dialog longPressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        init();
    }

    public void init(){
        Intent mIntent = getIntent();
        brand = mIntent.getStringExtra("brand");
        mPrice = mIntent.getStringExtra("price");
        status = mIntent.getStringExtra("status");
        createTime = mIntent.getStringExtra("createTime");
        orderId = mIntent.getStringExtra("orderId");
        model = mIntent.getStringExtra("model");
        id = mIntent.getStringExtra("id");
        flag = mIntent.getBooleanExtra("flag", false);

        // A non-null entity takes precedence over the individual extras read above.
        orderEntity = (OrderEntity)getIntent().getExtras().getSerializable("order");
        // but_price must be bound before the status methods run, because both change its text,
        // listener or visibility.
        but_price = (Button) findViewById(R.id.but_price);

        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(R.string.my_order_deatils);

        title = (TextView)findViewById(R.id.title);
        price = (TextView)findViewById(R.id.price);
        order_status = (TextView)findViewById(R.id.order_status);
        order = (TextView)findViewById(R.id.order);
        time = (TextView)findViewById(R.id.time);

        // Each path calls its status method first, so the status string is set before order_status
        // is filled.
        if(orderEntity != null){
            isStutusMain();
            // An entity with an empty brand shows its title; otherwise brand and model are joined
            // with no separator.
            if("".equals(orderEntity.getBrand())) {
                title.setText(orderEntity.getTitle());
            }else {
                title.setText(orderEntity.getBrand() + orderEntity.getModel());
            }
            price.setText(orderEntity.getPrice()+ "元");
            order_status.setText(striStutusMain);
            order.setText("订单编号: " + orderEntity.getOrderId());
            time.setText("下单时间: " + orderEntity.getCreateTime());

        }else {
            isStutus();
            title.setText(brand + model);
            price.setText(mPrice + "元");
            order_status.setText(strStatus);
            order.setText("订单编号: " + orderId);
            time.setText("下单时间: " + createTime);
        }
    }

    public void onClick(View view){
        switch (view.getId()){
            //返回键
            case R.id.back_layout:
                finish();
                break;
            //支付宝支付
            case R.id.but_price:
                // Payment uses the same source that init chose; the AlipayPay reference is not
                // kept, so only its construction happens here.
                if(orderEntity != null){
                    AlipayPay alipayPay = new AlipayPay(OrderDetailsActivity.this,orderEntity.getBrand() + orderEntity.getModel(),orderEntity.getPrice(),orderEntity.getOrderId());
                }else {
                    AlipayPay alipayPay = new AlipayPay(OrderDetailsActivity.this,brand + model,mPrice,orderId);
                }
                break;
            //客服电话
            case R.id.but_phone:
                showDialog("021-55501234");
                break;
        }
    }

    /**
     * Maps "1" to paid, "2" to awaiting payment, "3" to refunded, and anything else, including
     * null, to invalid; for example "5" gives 失效.
     */
    public void isStutus(){
        if("1".equals(status)){
            strStatus = "已支付";
            if(flag){
                but_price.setText("取消订单");
                // Replaces the button's earlier click listener, including one from an XML onClick
                // attribute, so the payment case in onClick no longer runs for this button.
                but_price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id",id);
                        Thread thread = new Thread(new SyncRunnable(OrderDetailsActivity.this,cancelHandler, Constants.GET_DELETE_ORDER, params, "post"));
                        thread.start();
                    }
                });
            }else {
                // A paid order without the flag has no action left, so the button is removed from
                // the layout.
                findViewById(R.id.but_price).setVisibility(View.GONE);
            }
        }else if("2".equals(status)){
            strStatus = "待支付";
        }else if("3".equals(status)){
            strStatus = "已退款";
        }else {
            strStatus = "失效";
        }

    }


    /**
     * Same mapping as isStutus, but it reads getPayStatus from the entity and writes
     * striStutusMain.
     */
    public void isStutusMain(){
        if("1".equals(orderEntity.getPayStatus())){
            striStutusMain = "已支付";
            if(flag){
                but_price.setText("取消订单");
                but_price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showLongToast("bbb", OrderDetailsActivity.this);
                    }
                });
            }else {
                findViewById(R.id.but_price).setVisibility(View.GONE);
            }
        }else if("2".equals(orderEntity.getPayStatus())){
            striStutusMain = "待支付";
        }else if("3".equals(orderEntity.getPayStatus())){
            striStutusMain = "已退款";
        }else {
            striStutusMain = "失效";
        }
    }

    private Handler cancelHandler = new Handler(){
        // The reply is parsed with MemberParser in both cases: what 1 shows the server message and
        // closes the screen, and what 2 shows it and keeps the screen open.
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 1:
                    MemberParser memberParser1 = new MemberParser();
                    ToastUtil.showLongToast(memberParser1.getMessagetxt((String)msg.obj), OrderDetailsActivity.this);
                    finish();
                    break;
                case 2:
                    MemberParser memberParser = new MemberParser();
                    ToastUtil.showLongToast(memberParser.getMessagetxt((String)msg.obj), OrderDetailsActivity.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //弹出对话框
    private void showDialog(final String tel){
        // Builds a new dialog on each call and replaces the field; Cancel only dismisses it.
        longPressDialog = new Dialog(OrderDetailsActivity.this,R.style.MyDialog);
        longPressDialog.setContentView(R.layout.back_layout);
        longPressDialog.show();
        Button dialog_Text_btn_OK = (Button) longPressDialog.findViewById(R.id.dialog_Text_btn_OK);
        Button dialog_Text_btn_Cancle = (Button) longPressDialog.findViewById(R.id.dialog_Text_btn_Cancle);
        TextView back_tv = (TextView) longPressDialog.findViewById(R.id.back_tv);
        back_tv.setText("拨打号码: " + tel);
        dialog_Text_btn_OK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 点击拨打电话
                Intent phoneIntent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:" + tel));
                // ACTION_CALL places the call directly rather than opening the dialer, and it
                // needs the CALL_PHONE permission; the dialog stays open behind it.
                startActivity(phoneIntent);

            }

        });
        dialog_Text_btn_Cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                longPressDialog.dismiss();
            }

        });

    }
    //----生命周期
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
