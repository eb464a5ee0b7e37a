/*
 * Keeps the host activity told which back-handling fragment is showing. On start, on resume and on
 * every hidden change, a visible fragment registers itself through BackHandledInterface, so the
 * last one to become visible is the one the host asks first.
 */
package com.my.true8.coom;

import android.support.v4.app.Fragment;

/**
 * 能处理返回键的 Fragment。显示出来的那一个把自己交给宿主 Activity，宿主按返回键时先问它。
 */
public abstract class BackHandledFragment extends Fragment {

    public interface BackHandledInterface {
        void setSelectedFragment(BackHandledFragment selectedFragment);
    }

    /**
     * @return true-已处理 false-未处理
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        select();
    }

    @Override
    public void onResume() {
        super.onResume();
        select();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        select();
    }

    /** 可见时登记到宿主 Activity（不是父 Fragment） */
    private void select() {
        // Hidden fragments never register, and a host that does not implement the interface is
        // skipped.
        if (!isHidden() && getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
