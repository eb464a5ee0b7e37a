/*
 * Hosts three tab fragments (game, community, about me) in fl_content and switches them with a
 * RadioGroup. Each fragment is added the first time its tab is chosen and is afterwards only shown
 * or hidden, so its view state is kept between switches. mCurrentTab holds the visible index and
 * is updated only in showTab. Background music follows the game tab: it starts when that tab is
 * selected or the activity resumes, and pauses for the other tabs and when the activity pauses.
 * The activity also starts an update check on creation and exits on a second back press within two
 * seconds.
 */
package com.my.true8.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BackHandledFragment;
import com.my.true8.coom.BaseFragmentActivity;
import com.my.true8.update.UpdateManager;
import com.my.true8.util.BitmapUtil;
import com.my.true8.util.SoundPlayerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，包含3个tab页
 */

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, BackHandledFragment.BackHandledInterface
{

    /**
     * 3个Fragment
     */
    private List<Fragment> mFragmentList;
    private FragmentManager mFragmentManager;
    private LinearLayout ll_main;//分页容器主界面的背景

    /**
     * 分页选择的3个按钮
     */
    private RadioGroup radioGroup;
    private RadioButton rb_aboutme;

    // 标识页面标签
    private int tabId = 0;
    /**
     * Index into mFragmentList of the fragment now shown; getCurrentFragment relies on it being 0
     * to 2.
     */
    private Integer mCurrentTab = 0;

    /**
     * bgBlur is built once from bg by getBlur and then reused.
     */
    private Bitmap bg;
    private Bitmap bgBlur;

    /**
     * Set by fragments through setSelectedFragment and null until one registers; onKeyDown asks it
     * first about back presses.
     */
    private BackHandledFragment mBackHandledFragment;

    /**
     * 用于记录按下返回键的时间
     */
    private long exitTime = 0;

    /**
     * 初始化页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);

        mFragmentManager = this.getSupportFragmentManager();
        // 绑定分页容器
        radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        // The first button is checked before the listener is attached, so this does not reach
        // onCheckedChanged; setTabSelection(0) shows the fragment instead.
        if (tabId < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(tabId)).setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(this);

        // The list order must match the indexes 0, 1 and 2 used by onCheckedChanged,
        // setTabSelection and the cast in onResume.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new GameFragment());
        mFragmentList.add(new CommunityFragment());
        mFragmentList.add(new AboutMeFragment());// 初始化Fragment


        setTabSelection(0);//默认选中tab

        // The update check runs on every creation of this activity.
        UpdateManager manager = new UpdateManager(this);
        // 检查软件更新
        manager.checkUpdate();
    }

    private Fragment getCurrentFragment()
    {
        return mFragmentList.get(mCurrentTab);
    }

    /**
     * 分页选择的3个按钮
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // 绑定分页按钮的tab栏目，处理对应的fragment
        switch (checkedId) {
            case R.id.rb_game:// 第一个
                // Music plays only while the game tab is selected; the other two tabs pause it.
                SoundPlayerUtil.startMusic();
                onCheckedChanged(0);
                break;

            case R.id.rb_community:// 第二个
                SoundPlayerUtil.pauseMusic();
                onCheckedChanged(1);
                break;

            case R.id.rb_aboutme:// 第三个
                SoundPlayerUtil.pauseMusic();
                onCheckedChanged(2);
                break;
            default:
                break;
        }
    }

    public void getBlur()
    {
        // The blur is computed only on the first call; later calls keep the cached bitmap.
        if (bgBlur == null)
        {
            bgBlur = BitmapUtil.doBlur(MainActivity.this.getApplicationContext(), bg);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SoundPlayerUtil.startMusic();

        // On resuming with another tab shown, the game fragment at index 0 gets doHide; the cast
        // depends on index 0 being a GameFragment.
        if (!(getCurrentFragment() instanceof GameFragment))
        {
            ((GameFragment) mFragmentList.get(0)).doHide();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        SoundPlayerUtil.pauseMusic();
    }

    /**
     * The loop acts only on the matching index, so a tabId outside 0 to 2 changes nothing.
     */
    public void onCheckedChanged(int tabId)
    {
        for (int i = 0; i < mFragmentList.size(); i++)
        {
            if (i == tabId)
            {
                Fragment fra = mFragmentList.get(i);
                FragmentTransaction ft = getTransaction(tabId, false);
                // Hidden fragments are not paused by the fragment manager, so the outgoing
                // fragment's onPause is called here by hand.
                getCurrentFragment().onPause(); // 暂停当前tab
                // A fragment is added to fl_content only the first time its tab is chosen; later
                // selections reuse the added instance.
                if (!fra.isAdded())
                {
                    ft.add(R.id.fl_content, fra);
                }
                showTab(i); // 显示目标tab

                ft.commit();
            }
        }
    }

    /**
     * 切换tab
     *
     * @param idx
     */
    private void showTab(int idx)
    {
        // Every fragment gets its own transaction; only idx is shown and the rest are hidden, so
        // idx 1 shows community and hides game and about me.
        for (int i = 0; i < mFragmentList.size(); i++)
        {
            Fragment fragment = mFragmentList.get(i);
            FragmentTransaction ft = getTransaction(mCurrentTab, false);
            if (idx == i)
            {
                ft.show(fragment);
            } else
            {
                ft.hide(fragment);
            }
            ft.commit();
        }
        mCurrentTab = idx; // 更新目标tab为当前tab
    }

    /**
     * 获取FragmentTransaction对象
     *
     * @param position
     * @return
     */
    private FragmentTransaction getTransaction(int position, boolean open)
    {
        // Each call starts a new transaction.
        return mFragmentManager.beginTransaction();
    }

    /**
     * 根据点击的Tab切换不同的Fragment显示
     *
     * @param index 每个Tab页对应下标。
     *              0 = 游戏,
     *              1 = 社区,
     *              2 = 我的.
     */
    private void setTabSelection(int index)
    {
        // An unknown index only pauses the music and leaves the current tab as it is.
        switch (index) {
            case 0:
                SoundPlayerUtil.startMusic();
                onCheckedChanged(0);
                break;
            case 1:
                SoundPlayerUtil.pauseMusic();
                onCheckedChanged(1);
                break;
            case 2:
                SoundPlayerUtil.pauseMusic();
                onCheckedChanged(2);
                break;
            default:
                SoundPlayerUtil.pauseMusic();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the key-down half of a back press is handled, so a single press is counted once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The exit logic runs only when a fragment has registered and does not handle back
            // itself; with no registered fragment the press is still consumed and nothing happens.
            if (mBackHandledFragment != null && !mBackHandledFragment.onBackPressed()) {
                // For example, a press at 10000 ms shows the hint and sets exitTime to 10000;
                // another at 11500 ms is within 2000 ms and exits, while one at 12500 ms shows the
                // hint again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment)
    {
        this.mBackHandledFragment = selectedFragment;
    }


}
