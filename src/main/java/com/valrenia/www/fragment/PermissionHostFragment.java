package com.valrenia.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.CameraActivity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

/**
 * The Mine tab of MainActivity. For now a plain page with the stored user's name (tap to log in
 * when nobody is); the actions that need runtime permissions go through FragmentPermissions, which
 * calls back the methods below once the permissions are granted or refused.
 */
public class PermissionHostFragment extends Fragment {

    private TextView userName;

    public static PermissionHostFragment newInstance() {
        return new PermissionHostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        userName = (TextView) view.findViewById(R.id.mine_user_name);
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(getActivity(), new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        showUser();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    /**
     * The tabs are hidden and shown rather than replaced, so the name is refreshed on show too.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        UserInfo user = PrefsStore.getmUser(getContext());
        userName.setText(user != null ? user.name : "点击登录");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Camera and microphone granted: open the feedback screen. The Alibaba feedback SDK it opens
     * is not part of this build, so nothing opens yet.
     */
    void gotoAliFeedBack() {
    }

    /**
     * Camera and storage granted: take a photo, which CameraActivity then crops.
     */
    void showCamera() {
        startActivity(new Intent(getActivity(), CameraActivity.class));
    }

    /**
     * Camera and storage granted: take a photo that is used as taken (CameraActivity skips the
     * crop when fromWhere is set).
     */
    void askCamera() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("fromWhere", "PermissionHostFragment");
        startActivity(intent);
    }

    void onCameraDenied() {
        ToastUtil.showAtCenter(getContext(), "需要相机和存储权限才能拍照");
    }

    void onCameraNeverAskAgain() {
        ToastUtil.showAtCenter(getContext(), "请在系统设置中打开相机和存储权限");
    }
}
