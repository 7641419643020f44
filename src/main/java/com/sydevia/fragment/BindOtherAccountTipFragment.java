/*
 * Shows two choices before binding. The bind link asks the hosting BindOtherAccount activity to
 * show its account form, and the register link starts RegisterAccountActivity for a result.
 * onCreateView routes both clicks to onClick and styles the register text, coloring and
 * underlining everything after the first '?' in its translated string. onActivityResult only
 * passes the call to the superclass, so the registration result is not acted on here.
 */
package com.sydevia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.sydevia.activity.BindOtherAccount;
import com.sydevia.activity.RegisterAccountActivity;

import app.base.BaseActivity;

public class BindOtherAccountTipFragment extends Fragment implements View.OnClickListener {

    public TextView registerTextView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_account: {  //进入绑定操作
                ((BindOtherAccount)getActivity()).showAccountFragment();
                break;
            }
            case R.id.bind_account_register: {  //进入自行注册
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult with request code 1001.
                startActivityForResult(new Intent(getActivity(), RegisterAccountActivity.class), 1001);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bind_account_tip, null);
        registerTextView = (TextView) view.findViewById(R.id.bind_account_register);
        registerTextView.setOnClickListener(this);
        view.findViewById(R.id.bind_account).setOnClickListener(this);
        BaseActivity.translateViews((ViewGroup)view);

        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
        spanStrBuilder.append(FunSDK.TS("Register_Directly"));
        String msgStr = spanStrBuilder.toString();
        // If there is no '?', indexOf gives -1 and beginIndex becomes 0, so the whole string is
        // styled. For a string like "Have no account?Register", the '?' sits at 15, so styling
        // runs from 16 to the end.
        int beginIndex = msgStr.indexOf('?') + 1;
        int msgStrLen = spanStrBuilder.length();
        // SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end would also take the color and
        // underline, while text inserted at the start would not.
        spanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#13b5b1")), beginIndex, msgStrLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spanStrBuilder.setSpan(underlineSpan, beginIndex, msgStrLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        registerTextView.setText(spanStrBuilder);
        return view;
    }
}
