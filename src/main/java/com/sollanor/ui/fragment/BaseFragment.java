package com.sollanor.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 类描述: 所有Fragment基类
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }


    /**
     * 界面跳转封装
     *
     * @param dest Activity
     */
    public void turnToNextActivity(Class<?> dest) {
        // Call only while attached: the explicit intent takes its package from getActivity().
        Intent intent = new Intent(getActivity(), dest);
        startActivity(intent);
    }

    /**
     * 界面跳转封装
     *
     * @param dest        Activity
     * @param requestCode 请求码
     */
    public void turnToNextActivityForResult(Class<?> dest, int requestCode) {
        Intent intent = new Intent(getActivity(), dest);
        // The result is delivered back to this fragment's onActivityResult with the same
        // requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 界面跳转封装
     *
     * @param dest        Activity
     * @param bundle      Bundle
     * @param requestCode 请求码
     */
    public void turnToNextActivityForResult(Class<?> dest, Bundle bundle,
                                            int requestCode) {
        Intent intent = new Intent(getActivity(), dest);
        // Every entry of the bundle is copied into the intent extras, so callers must pass a
        // non-null bundle.
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 界面跳转封装
     *
     * @param dest   Activity
     * @param bundle Bundle
     */
    public void turnToNextActivity(Class<?> dest, Bundle bundle) {
        Intent intent = new Intent(getActivity(), dest);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
