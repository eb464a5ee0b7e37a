/*
 * Shows an offline game screen with two child fragments that share one container and are swapped
 * by showing one and hiding the others, not by replacing them. The radio group drives
 * onCheckedChanged(int), which pauses the outgoing fragment, then adds or resumes the incoming
 * one, and lets showTab record it in mCurrentTab. hideView then reads that index to tell the plate
 * fragment whether to hide its content. Background music follows the activity's resume and pause,
 * and a fragment registered through setSelectedFragment gets first say on the back key.
 */
package com.my.true8.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.my.true8.R;
import com.my.true8.coom.BackHandledFragment;
import com.my.true8.coom.BaseFragmentActivity;
import com.my.true8.util.SoundPlayerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two tabs in R.id.fl_content, PlateNewFragment at index 0 and QLibFragment at index 1,
 * switched through the radio group rg_game. hideView casts index 0, so that order must stay.
 */
public class GameActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, BackHandledFragment.BackHandledInterface {
    public String tag = getClass().getSimpleName();

    private FragmentManager mFragmentManager;
    private RadioGroup radioGroup;

    /**
     * Set only through setSelectedFragment; while it is null the back key is consumed and the
     * activity stays open.
     */
    private BackHandledFragment mBackHandledFragment;
    private List<Fragment> mFragmentList;

    private int tabId = 0;
    /**
     * Index into mFragmentList of the visible tab, written only by showTab; comparing this Integer
     * with an int literal unboxes it, so the tests in hideView are numeric.
     */
    private Integer mCurrentTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_game);
        initView();
    }

    private void initView() {
        mFragmentManager = getSupportFragmentManager();

        radioGroup = (RadioGroup) findViewById(R.id.rg_game);

        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(new PlateNewFragment());
        mFragmentList.add(new QLibFragment());

        // The button is checked before the listener is attached, so this does not fire
        // onCheckedChanged; setTabSelection(0) below builds the first tab instead.
        if (tabId < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(tabId)).setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(this);
        setTabSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundPlayerUtil.startMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundPlayerUtil.pauseMusic();
    }

    private Fragment getCurrentFragment() {
        return mFragmentList.get(mCurrentTab);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SoundPlayerUtil.playSound(R.raw.music_click);
        // Radio clicks call onCheckedChanged(int) directly, so unlike setTabSelection they switch
        // fragments without calling hideView.
        switch (checkedId) {
            case R.id.rb_plate:
                onCheckedChanged(0);
                break;
            case R.id.rb_lib:
                onCheckedChanged(1);
                break;
            default:
                break;
        }
    }

    public void onCheckedChanged(int checkedId) {
        // Only the pass whose index equals checkedId does anything, so an index outside 0..1
        // changes nothing.
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (i == checkedId) {
                Fragment fragment = mFragmentList.get(i);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // Runs before showTab updates mCurrentTab, so it pauses the tab being left; on the
                // first call both are index 0. onPause and onResume are called here as plain
                // methods, outside the fragment manager's lifecycle.
                getCurrentFragment().onPause();
                // A fragment is added to fl_content only the first time it is shown; later
                // switches just resume and show it.
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    transaction.add(R.id.fl_content, fragment);
                }
                showTab(transaction, i);
                transaction.commit();
            }
        }
    }

    /**
     * Queues show for idx and hide for every other fragment in the caller's transaction, then
     * records idx; for idx 1 that is hide(plate), show(lib), mCurrentTab = 1.
     */
    private void showTab(FragmentTransaction transaction, int idx) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment fragment = mFragmentList.get(i);
            if (idx == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        mCurrentTab = idx;
    }

    /**
     * hideView reads mCurrentTab, which onCheckedChanged has just set. The call order here must
     * stay.
     */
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed when no fragment is registered or the registered one returns
        // true; otherwise RESULT_OK is set and the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mBackHandledFragment == null || mBackHandledFragment.onBackPressed()) {
                return true;
            }else {
                setResult(RESULT_OK);
                return super.onKeyDown(keyCode, event);
            }
        }else {
            // Any other key also sets RESULT_OK before reaching the superclass.
            setResult(RESULT_OK);
            return super.onKeyDown(keyCode, event);
        }

    }
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandledFragment = selectedFragment;
    }

    /**
     * 隐藏和显示子view
     *
     * */
    public void hideView(boolean isHidden) {
        // Off tab 0 the plate view is always hidden, whatever isHidden is.
        if (mCurrentTab == 0) {
            (((PlateNewFragment)mFragmentList.get(0))).isHiddenPlate = false;
            (((PlateNewFragment)mFragmentList.get(0))).hideView(isHidden);
        }else {
            (((PlateNewFragment)mFragmentList.get(0))).isHiddenPlate = true;
            (((PlateNewFragment)mFragmentList.get(0))).hideView(true);
        }

    }
}
