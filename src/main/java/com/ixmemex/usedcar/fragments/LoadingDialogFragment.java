/*
 * Shows the loading layout as a modal dialog with no title and a transparent background. The user
 * cannot dismiss it by tapping or pressing back, so whoever shows it must also close it.
 */
package com.ixmemex.usedcar.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.ixmemex.usedcar.R;

public class LoadingDialogFragment extends DialogFragment {
    private String TAG = "DesignStyleDialogFragment";
    private View rootView;
    private String tagResult;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_diglog_loading, container,false);
        // This runs in onCreateView, before the view is placed in the dialog, because a window
        // feature cannot be requested once content has been set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置背景透明
        // Applies to both outside taps and the back key, so only code can close this dialog.
        setCancelable(false);// 设置点击屏幕Dialog不消失
        return rootView;
    }

}
