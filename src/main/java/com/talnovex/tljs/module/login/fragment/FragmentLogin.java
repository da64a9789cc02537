/*
 * Login form that checks the phone and password fields and sends them to the server on a worker
 * thread. On a 200 answer it stores the user through UserManager, records the VIP flag in the
 * "config" preferences and closes the host activity. A Handler built on the main thread shows and
 * hides the loading dialog by message, because the request starts off the main thread. When the
 * form opens after registration or a password change, its arguments prefill both fields. The host
 * activity must implement LoginFragmentClickedListener, which is used to switch to the
 * password-change form.
 */
package com.talnovex.tljs.module.login.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnovex.tljs.R;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.login.LoginFragmentClickedListener;
import com.talnovex.tljs.module.login.bean.UserBean;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.GsonUtils;
import com.talnovex.tljs.utils.ToastUtils;

import java.net.HttpURLConnection;

import okhttp3.Call;

public class FragmentLogin extends Fragment implements View.OnClickListener {


    /**
     * Host activity cast in onAttach. A host without the interface fails there with a
     * ClassCastException.
     */
    LoginFragmentClickedListener listener;
    private DialogLoading loading;
    private LinearLayout login_LinearLayout;
    private EditText login_phone, login_password;
    private Button login_login;
    private TextView login_forget_password;
    private String login_str_phone_num;
    private String login_str_password;

    /**
     * The "config" preferences in private mode, where a successful login writes VIP_PAY.
     */
    private SharedPreferences sharedPreferences;


    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_module_fragment_login, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewAndClickListener();
        initHandler();
        loading = new DialogLoading(getContext(), "加载中");

        // FragmentRegister passes "username" and "password" after a successful registration or
        // password change, so the user only has to press login.
        if (getArguments() != null) {
            login_str_phone_num = getArguments().getString("username");
            login_str_password = getArguments().getString("password");
            login_phone.setText(login_str_phone_num);
            login_password.setText(login_str_password);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (LoginFragmentClickedListener) context;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_forget_password) {
            FragmentRegister fragmentRegister = FragmentRegister.newInstance();
            Bundle bundle = new Bundle();
            // Reuses the register form in password-change mode. FragmentRegister reads this key in
            // its onCreate.
            bundle.putString("start_type", "CHANGE_PASSWORD");//修改密码模式
            fragmentRegister.setArguments(bundle);
            listener.onReplaceFragment(fragmentRegister);
            listener.onReplaceLogo(R.drawable.logo_register);
        }

        if (v.getId() == R.id.login_login) {
            login();
        }
    }


    private void initViewAndClickListener() {
        login_LinearLayout = getView().findViewById(R.id.login_LinearLayout);
        login_phone = getView().findViewById(R.id.login_phone);
        login_password = getView().findViewById(R.id.login_password);
        login_forget_password = getView().findViewById(R.id.login_forget_password);
        login_forget_password.setOnClickListener(this);
        login_login = getView().findViewById(R.id.login_login);
        login_login.setOnClickListener(this);
    }


    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Looper.myLooper() here is the main looper because onActivityCreated runs on the main
        // thread, so the dialog is only touched there. A what of 0 shows the dialog, 1 cancels it,
        // and any other value does nothing.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0)
                    loading.show();
                if (msg.what == 1)
                    loading.cancel();
            }
        };
    }

    /**
     * Reads both fields into the members the request uses. It returns true only if the phone has
     * exactly 11 characters and the password is not empty; for example, a 10-digit number stops at
     * the first toast. Only the length is checked, not whether the characters are digits.
     */
    private boolean condition_judgement() {
        login_str_phone_num = login_phone.getText().toString();
        login_str_password = login_password.getText().toString();
        if (login_str_phone_num.length() != 11) {
            ToastUtils.showToast(getActivity().getApplicationContext(), "请输入正确的手机号码");
            return false;
        } else if (login_str_password.equals("")) {
            ToastUtils.showToast(getActivity().getApplicationContext(), "请输入密码");
            return false;
        } else {
            return true;
        }
    }

    private void login() {
        if (condition_judgement()) {
            // The answer may come after back has replaced this form, when getActivity() is null,
            // so the activity is taken now.
            Activity activity = getActivity();
            new Thread((new Runnable() {
                @Override
                public void run() {
                    // Asks the main-thread handler to show the loading dialog before the request
                    // starts.
                    handler.sendEmptyMessage(0);
                    HttpUtils.userLogin(getContext(), login_str_phone_num, login_str_password, new HttpUtils.OnHttpListener() {
                        @Override
                        public void onSuccess(int code, int httpCode, String msg, String data) {
                            Log.i("FragmentLogin：data = ", data);
                            // Only the HTTP status decides success, and the code argument is not
                            // read. Any other status shows the server's msg.
                            if (httpCode == HttpURLConnection.HTTP_OK) {
                                UserBean.AppUserBean userBean = GsonUtils.getPerson(data, UserBean.AppUserBean.class);
                                Log.i("FragmentLogin：userBean.getUserPhone() = ", userBean.getUserPhone() + "");
                                Log.i("FragmentLogin：userBean.getIsPay() = ", userBean.getIsPay() + "");
                                Log.i("FragmentLogin：userBean.getId() = ", userBean.getId() + "");
                                UserManager.saveUserName(userBean.getUserPhone(), userBean.getIsPay(), userBean.getId(), userBean.getToken());
                                ToastUtils.showToast(activity.getApplicationContext(), "登录成功");
                                // The VIP flag is read from UserManager after saveUserName, so it
                                // reflects the user just saved.
                                sharedPreferences.edit().putBoolean("VIP_PAY", UserManager.adIsRemove()).apply();
                                activity.finish();
                            } else {
                                ToastUtils.showToast(activity.getApplicationContext(), msg);
                            }
                            // Hides the dialog after a success answer; onFailure sends the same
                            // message.
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            ToastUtils.showToast(activity.getApplicationContext(), "网络请求失败");
                            handler.sendEmptyMessage(1);
                        }
                    });

                }
            })).start();

        }
    }

    /**
     * Created by initHandler in onActivityCreated, which must run before a login click uses it.
     */
    private Handler handler;

}
