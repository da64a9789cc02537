/*
 * Form serving two flows chosen by the "start_type" argument: new registration
 * ("NEW_CUSTOMER_REGISTER") or password change (any other value). The user first asks for an SMS
 * code, which starts a 60-second countdown on the send button. The user then submits phone, code
 * and a repeated password. Both steps pick the register or the change-password call of HttpUtils
 * by start_type. A successful submit opens FragmentLogin, prefilled with the phone and new
 * password, through the host's LoginFragmentClickedListener.
 */
package com.talnovex.tljs.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnovex.tljs.R;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.module.login.LoginFragmentClickedListener;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.StringUtils;
import com.talnovex.tljs.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.Call;

public class FragmentRegister extends Fragment implements View.OnClickListener {

    LoginFragmentClickedListener listener;
    /**
     * Countdown of 60 000 ms that ticks every 1000 ms. It starts when a code request is answered
     * and is cancelled in onDestroy, so it stops touching the button once the fragment is gone.
     */
    TimeCount time = new TimeCount(1 * 60 * 1000, 1000);
    private LinearLayout register_LinearLayout;
    private EditText register_phone, register_verification, register_password, register_password_again;
    private Button register_register_btn, get_verification;
    private String start_type;

    public static FragmentRegister newInstance() {
        return new FragmentRegister();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets no arguments, so whoever creates this fragment must set a Bundle with
        // "start_type"; without arguments getArguments() returns null and this line throws. Both
        // shown creators set the key.
        start_type = getArguments().getString("start_type");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_module_fragment_register, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewAndClickListener();
        setButtonText();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (LoginFragmentClickedListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        time.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_verification) {
            getVerificationCode();
        }

        if (v.getId() == R.id.register_register_btn) {
            register();
        }
    }


    private void initViewAndClickListener() {
        register_LinearLayout = getView().findViewById(R.id.register_LinearLayout);
        register_phone = getView().findViewById(R.id.register_phone);
        register_verification = getView().findViewById(R.id.register_verification);
        register_password = getView().findViewById(R.id.register_password);
        register_password_again = getView().findViewById(R.id.register_password_again);
        register_register_btn = getView().findViewById(R.id.register_register_btn);
        register_register_btn.setOnClickListener(this);
        get_verification = getView().findViewById(R.id.get_verification);
        get_verification.setOnClickListener(this);
    }

    private void setButtonText() {
        // Any value other than "NEW_CUSTOMER_REGISTER", such as "CHANGE_PASSWORD", gets the
        // change-password label.
        if (start_type.equals("NEW_CUSTOMER_REGISTER")) {
            register_register_btn.setText("注册");
        } else {
            register_register_btn.setText("更改密码");
        }
    }


    /**
     * Validates the phone with StringUtils.isPhone and asks the server for an SMS code. The
     * loading dialog is shown first and dismissed on every path, including the invalid-number
     * toast.
     */
    public void getVerificationCode() {
        String phone_num = register_phone.getText().toString();
        DialogLoading loading = new DialogLoading(getContext(), "加载中");
        loading.show();
        if (StringUtils.isPhone(phone_num)) {
            // The answer may come after back has replaced this form, when getActivity() is null.
            Context context = getActivity().getApplicationContext();
            HttpUtils.OnHttpListener onHttpListener = new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(int code, int httpCode, String msg, String data) {
                    loading.dismiss();
                    ToastUtils.showToast(context, msg);
                    // Any answer that reaches onSuccess starts the countdown, whatever its HTTP
                    // status. The button then stays unclickable until TimeCount.onFinish.
                    time.start();
                    get_verification.setClickable(false);
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    loading.dismiss();
                    ToastUtils.showToast(context, "网络请求失败，请检查设备网络是否正常");
                }
            };
            if (start_type.equals("NEW_CUSTOMER_REGISTER")) {
                HttpUtils.getSmsCode(getContext(), phone_num, onHttpListener);
            } else {
                HttpUtils.getSmsCodeToChangePass(getContext(), phone_num, onHttpListener);
            }

        } else {
            loading.dismiss();
            ToastUtils.showToast(getActivity().getApplicationContext(), "请输入正确的手机号");
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: valid phone, a
     * code of exactly 6 characters, a password of at least 6 characters, and two equal passwords.
     * For example, code "12345" stops at the second check even if the passwords differ.
     */
    public void register() {
        DialogLoading loading = new DialogLoading(getContext(), "加载中");
        loading.show();
        String phone_num = register_phone.getText().toString();
        String verification = register_verification.getText().toString();
        String password = register_password.getText().toString();
        String password_again = register_password_again.getText().toString();
        if (!StringUtils.isPhone(phone_num)) {
            loading.dismiss();
            ToastUtils.showToast(getActivity().getApplicationContext(), "请输入正确的手机号");
        } else if (verification.length() != 6) {
            loading.dismiss();
            ToastUtils.showToast(getActivity().getApplicationContext(), "请输入正确的验证码");
        } else if (password.length() < 6) {
            loading.dismiss();
            ToastUtils.showToast(getActivity().getApplicationContext(), "密码至少为6位");
        } else if (!password.equals(password_again)) {
            loading.dismiss();
            ToastUtils.showToast(getActivity().getApplicationContext(), "密码不一致");
        } else {
//上传服务器
            // The answer may come after back has replaced this form, when getActivity() is null.
            Context context = getActivity().getApplicationContext();
            HttpUtils.OnHttpListener onHttpListener = new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(int code, int httpCode, String msg, String data) {
                    loading.dismiss();
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        ToastUtils.showToast(context, msg);
                        FragmentLogin fragmentLogin = FragmentLogin.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("username", phone_num);
                        // password_again equals password here, as checked above, so the login form
                        // is filled with the password just set.
                        bundle.putString("password", password_again);
                        fragmentLogin.setArguments(bundle);
                        listener.onReplaceFragment(fragmentLogin);
                        // Both registration and password change lead to the login form, which
                        // shows the login logo.
                        listener.onReplaceLogo(R.drawable.logo_login);
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    loading.dismiss();
                    ToastUtils.showToast(context, "网络请求失败，请检查设备网络是否正常");
                }
            };
            if (start_type.equals("NEW_CUSTOMER_REGISTER")) {
                // The "1" is passed to userRegister unchanged; its meaning lies in HttpUtils.
                HttpUtils.userRegister(getContext(), phone_num, verification, password, "1", onHttpListener);
            } else {
                HttpUtils.changePass(getContext(), phone_num, verification, password, onHttpListener);
            }

        }
    }

    /**
     * Drives the resend countdown on get_verification. Each tick keeps the button unclickable and
     * shows the whole seconds left, and the finish re-enables it with a resend label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_verification.setText("重新获取");
            get_verification.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_verification.setClickable(false);
            // Integer division drops the fraction, so 45800 ms left shows 45.
            get_verification.setText(String.format(Locale.getDefault(), "%d秒后重新发送", millisUntilFinished / 1000));
        }
    }
}
