/*
 * Collects a username and a password (typed twice) for binding another account, checks them, and
 * passes the space-stripped values to the hosting BindOtherAccount activity. onCreateView inflates
 * the form and routes the confirm button to onClick. onClick runs checkValid and, on success,
 * hides the error label and calls bindOtherAccount. setPendingAccount stores a pair that onResume
 * later writes into all three fields and submits by clicking confirm in code, then clears it, so
 * each stored pair is submitted once. The host must be a BindOtherAccount, since onClick casts
 * getActivity to it.
 */
package com.sydevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.BtnColorBK;
import com.sydevia.activity.BindOtherAccount;

import app.core.util.InputValidator;
import app.base.BaseActivity;
import app.util.ScreenUtil;

public class BindOtherAccountFragment extends Fragment implements View.OnClickListener{
        public EditText usernameEdit, passwordEdit, repasswordEdit;
        public BtnColorBK comfirmButton;
        public View rootView;
        /**
         * This field and password hold a pair stored by setPendingAccount and used in onResume;
         * when either is null, nothing is pending.
         */
        public String username;
        public String password;
        /**
         * Makes the shared error label visible with the message; onClick hides it again after a
         * check passes.
         */
        public final void showError(String error) {
            rootView.findViewById(R.id.showError).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.showError)).setText(error);
        }

        /**
         * Stops at the first failure and shows just that error, in this order: empty username,
         * username rejected by InputValidator, empty password, password rejected by ScreenUtil,
         * then a mismatched confirmation. All spaces are removed first, so "a b" is checked as
         * "ab". These locals shadow the pending-credential fields, which are not read here.
         */
        public final boolean checkValid() {
            String username = usernameEdit.getText().toString().replace(" ", "");
            String password = passwordEdit.getText().toString().replace(" ", "");
            String re_password = repasswordEdit.getText().toString().replace(" ", "");

            if (ScreenUtil.isEmpty(username)) {
                showError(FunSDK.TS("noempty_username"));
                return false;
            }
            if(!InputValidator.isValidUsername(username)){
                showError( FunSDK.TS("illegal_username"));
                return false;
            }
            if (ScreenUtil.isEmpty(password)) {
                showError(FunSDK.TS("password_error2"));
                return false;
            }
            if (!ScreenUtil.isPasswordValid(password)) {
                showError( FunSDK.TS("edit_pwd_error5"));
                return false;
            }
            // Compared after stripping, so a password "12 34" matches a confirmation "1234".
            if (!re_password.equals(password)){
                showError( FunSDK.TS("pass_notsame"));
                return false;
            }
            return true;
        }

        public void clearInputs(){
            usernameEdit.setText("");
            passwordEdit.setText("");
            repasswordEdit.setText("");
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    if(checkValid()) {
                        // The stripping is repeated because checkValid kept its cleaned values in
                        // locals.
                        rootView.findViewById(R.id.showError).setVisibility(View.GONE);
                        ((BindOtherAccount)getActivity()).bindOtherAccount(usernameEdit.getText().toString().replace(" ", ""), passwordEdit.getText().toString().replace(" ", ""));
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with a null parent, so the container's layout params are not applied to the
            // root.
            rootView = inflater.inflate(R.layout.bind_account_wechat, null);
            usernameEdit = (EditText) rootView.findViewById(R.id.username);
            passwordEdit = (EditText) rootView.findViewById(R.id.password);
            repasswordEdit = (EditText) rootView.findViewById(R.id.repassword);

            comfirmButton = (BtnColorBK) rootView.findViewById(R.id.confirm);
            comfirmButton.setOnClickListener(this);
            BaseActivity.translateViews((ViewGroup) rootView);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Both values are needed. The password also fills the confirmation field so
            // checkValid's match test passes, and callOnClick takes the same path as a user tap.
            // Clearing afterwards stops the pair from being resubmitted on the next resume.
            if(username!=null && password!=null){
                usernameEdit.setText(username);
                passwordEdit.setText(password);
                repasswordEdit.setText(password);
                comfirmButton.callOnClick();
                username = null;
                password = null;
            }
        }

        /**
         * Takes effect only at the next onResume; if the fragment is already resumed, nothing is
         * submitted until it resumes again.
         */
        public void setPendingAccount(String name,String pass) {
            this.username = name;
            this.password = pass;
        }
}
