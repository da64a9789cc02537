/*
 * First screen of the login flow. It lets the user go to login, go to register, or skip, each only
 * after the agreement checkbox is ticked. It also opens the user agreement or privacy page from
 * the app's assets in ActivityWebView. Navigation goes through the host's
 * LoginFragmentClickedListener, which swaps the fragment and fades in the matching logo.
 */
package com.talnovex.tljs.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnovex.tljs.R;
import com.talnovex.tljs.module.login.LoginFragmentClickedListener;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.utils.ToastUtils;

public class FragmentWelcome extends Fragment implements View.OnClickListener {

    LoginFragmentClickedListener listener;

    private Button welcome_login;
    private Button welcome_register;
    private Button skip_register;
    private CheckBox checkbox_agree;
    private TextView login_user_agreement;
    private TextView login_privacy;


    public static FragmentWelcome newInstance() {
        return new FragmentWelcome();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_module_fragment_welcome, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewAndClickListener();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement LoginFragmentClickedListener, or this cast throws.
        listener = (LoginFragmentClickedListener) context;
    }

    private void initViewAndClickListener() {
        welcome_login = getView().findViewById(R.id.welcome_login);
        welcome_login.setOnClickListener(this);
        welcome_register = getView().findViewById(R.id.welcome_register);
        welcome_register.setOnClickListener(this);
        skip_register = getView().findViewById(R.id.skip_register);
        skip_register.setOnClickListener(this);
        checkbox_agree = getView().findViewById(R.id.checkbox_agree);
        login_user_agreement = getView().findViewById(R.id.login_user_agreement);
        login_user_agreement.setOnClickListener(this);
        login_privacy = getView().findViewById(R.id.login_privacy);
        login_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // These ifs are not an else chain, but each view has one id, so at most one branch runs
        // per click.
        if (v.getId() == R.id.welcome_login) {
            if (checkBox()) {
                listener.onReplaceFragment(FragmentLogin.newInstance());//FragmentLogin
                listener.onReplaceLogo(R.drawable.logo_login);//切换logo_change
            }
        }

        if (v.getId() == R.id.welcome_register) {
            if (checkBox()) {
                FragmentRegister fragmentRegister = FragmentRegister.newInstance();//FragmentRegister
                Bundle bundle = new Bundle();
                // FragmentRegister requires this key in its arguments, and this value selects new
                // registration.
                bundle.putString("start_type", "NEW_CUSTOMER_REGISTER");//注册启动模式
                fragmentRegister.setArguments(bundle);
                listener.onReplaceFragment(fragmentRegister);
                listener.onReplaceLogo(R.drawable.logo_register);//切换logo_change
            }
        }

        if (v.getId() == R.id.skip_register) {
            if (checkBox()) {
                // The host closes the login screen without signing in.
                listener.onSkipRegister();
            }
        }

        // The document links work without the checkbox, so the user can read them before agreeing.
        if (v.getId() == R.id.login_user_agreement) {
            ActivityWebView.startActivity(getContext(), "用户使用协议", "file:///android_asset/protocol.html");
        }
        if (v.getId() == R.id.login_privacy) {
            ActivityWebView.startActivity(getContext(), "隐私政策", "file:///android_asset/privacy.html");
        }
    }

    /**
     * Returns true when the box is ticked. Otherwise it shows an image toast asking for agreement
     * and returns false, and the caller then does nothing.
     */
    private Boolean checkBox() {
        if (!checkbox_agree.isChecked()) {
            ToastUtils.showImageToast(getContext(), R.drawable.toast_ok, "您需要勾选同意《用户协议》及《隐私政策》");
            return false;
        }
        return true;
    }

}
