/*
 * Shows the last guide page with register, login and direct-login buttons. onCreateView inflates
 * the layout, then initViews finds the buttons in it and makes the fragment their click listener.
 * onClick sends each button to the next screen and finishes the hosting activity.
 */
package com.nordaza.code.activity.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.activity.user.NewRegisterActivity;
import com.nordaza.xbzgz.R;

/**
 * 引导页第三页,在此页完成注册,登录
 */
public class GuideThreeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button registerButton;
    private Button loginButton;
    private Button directLoginButton;
    private Intent intent;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_three_fragment, null);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup searches that view.
     */
    private void initViews() {
        registerButton = (Button) rootView.findViewById(R.id.btn_guide_register);
        loginButton = (Button) rootView.findViewById(R.id.btn_guide_login);
        directLoginButton = (Button) rootView.findViewById(R.id.btn_guide_direct_login);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        directLoginButton.setOnClickListener(this);
    }

    /**
     * Register opens NewRegisterActivity; both login buttons share one branch and open
     * LoginActivity. Finishing the host after startActivity removes the guide from the back stack,
     * so pressing back does not return to it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_guide_register:
                intent = new Intent(getActivity(), NewRegisterActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.btn_guide_login:
            case R.id.btn_guide_direct_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}
