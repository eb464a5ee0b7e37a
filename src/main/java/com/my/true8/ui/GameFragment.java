/*
 * Runs the same two-tab arrangement as GameActivity inside a fragment, through its child fragment
 * manager, so the tabs live in this fragment's fl_content. Radio clicks go through
 * setTabSelection, which switches fragments and then calls hideView with the index showTab has
 * just stored. When the host shows or hides this fragment, onHiddenChanged forwards the flag to
 * hideView. doHide lets a caller force the plate content hidden.
 */
package com.my.true8.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.my.true8.R;
import com.my.true8.coom.BaseFragment;
import com.my.true8.util.SoundPlayerUtil;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    public String tag = getClass().getSimpleName();
    private FrameLayout fl_content;
    private RadioGroup radioGroup;

    private View myView;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragmentList;
    private int tabId = 0;
    private Integer mCurrentTab = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_game, container, false);
        // Reaches into the host activity's layout, so the host must contain a view with id
        // ll_main.
        getActivity().findViewById(R.id.ll_main).setBackgroundResource(R.drawable.bg);
        initView();
        return myView;
    }

    /**
     * myView must be inflated before this runs, since every lookup here goes through it.
     */
    private void initView() {
        mFragmentManager = getChildFragmentManager();
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(new PlateNewFragment());
        mFragmentList.add(new QLibFragment());
        fl_content = (FrameLayout) myView.findViewById(R.id.fl_content);
        radioGroup = (RadioGroup) myView.findViewById(R.id.rg_game);
        // Checking the button before setOnCheckedChangeListener keeps this from triggering a tab
        // switch; setTabSelection(0) does the initial switch.
        if (tabId < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(tabId)).setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(this);
        setTabSelection(0);
    }

    private Fragment getCurrentFragment() {
        return mFragmentList.get(mCurrentTab);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SoundPlayerUtil.playSound(R.raw.music_click);
        switch (checkedId) {
            case R.id.rb_plate:
                // Radio clicks go through setTabSelection here, so hideView is applied on every
                // switch.
                setTabSelection(0);
                break;
            case R.id.rb_lib:
                setTabSelection(1);
                break;
            default:
                break;
        }
    }

    public void onCheckedChanged(int checkedId) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (i == checkedId) {
                Fragment fragment = mFragmentList.get(i);
                FragmentTransaction transaction = getTransaction(checkedId, false);
                // Pauses the tab recorded in mCurrentTab, which showTab has not yet changed, then
                // resumes or adds the target.
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    // The add goes into this transaction, while the show and hide calls in showTab
                    // go into separate transactions that are committed first.
                    transaction.add(R.id.fl_content, fragment);
                }
                showTab(i);
                transaction.commit();
            }
        }
    }

    /**
     * Each fragment gets its own transaction holding one show or hide, committed inside the loop,
     * so two tabs mean two commits before mCurrentTab becomes idx.
     */
    private void showTab(int idx) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment fragment = mFragmentList.get(i);
            FragmentTransaction transaction = getTransaction(mCurrentTab, false);
            if (idx == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        mCurrentTab = idx;
    }

    private void setTabSelection(int index) {
        switch (index) {
            case 0:
                onCheckedChanged(0);
                hideView(false);
                break;
            case 1:
                onCheckedChanged(1);
                hideView(true);
                break;
            default:
                break;

        }
    }

    private FragmentTransaction getTransaction(int index, boolean showAnim) {
        return mFragmentManager.beginTransaction();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // hideView runs before the superclass callback; with tab 0 active the flag reaches the
        // plate fragment unchanged, and with tab 1 active the plate is hidden either way.
        hideView(hidden);
        super.onHiddenChanged(hidden);
    }


    /**
     * 隐藏和显示子view
     *
     * */
    public void hideView(boolean isHidden) {
        if (mCurrentTab == 0) {
            (((PlateNewFragment)mFragmentList.get(0))).isHiddenPlate = false;
            (((PlateNewFragment)mFragmentList.get(0))).hideView(isHidden);
        }else {
            (((PlateNewFragment)mFragmentList.get(0))).isHiddenPlate = true;
            (((PlateNewFragment)mFragmentList.get(0))).hideView(true);
        }

    }

    /**
     * Unlike hideView, this ignores mCurrentTab and always marks the plate hidden.
     */
    public void doHide() {
        (((PlateNewFragment)mFragmentList.get(0))).isHiddenPlate = true;
        (((PlateNewFragment)mFragmentList.get(0))).hideView(true);

    }
}
