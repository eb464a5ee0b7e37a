/*
 * Adapts an IM SDK user profile to the ProfileSummary interface. The display name falls back from
 * remark to nickname to identifier. The avatar is always one bundled image with no URL. A click
 * opens the user's main page activity. It also carries a mutable selection flag that nothing in
 * this class reads.
 */
package com.my.true8.model.im;

import android.content.Context;
import android.content.Intent;

import com.my.true8.R;
import com.my.true8.coom.BaseApplication;
import com.my.true8.model.ConstantValue;
import com.my.true8.ui.TaMainPageActivity;
import com.tencent.imsdk.TIMUserProfile;

public class FriendProfile implements ProfileSummary {

    private TIMUserProfile profile;

    private boolean isSelected;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public int getAvatarRes() {
        return R.mipmap.defultico;
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    @Override
    public String getName() {
        // An empty string counts as unset: remark "" with nickname "Bo" gives "Bo", and both empty
        // gives the identifier. Remark and nickname must be non-null, since equals is called on
        // them.
        return !profile.getRemark().equals("") ? profile.getRemark() : ((!profile.getNickName().equals("")) ? profile.getNickName() : profile.getIdentifier());
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {
        Intent person = new Intent(context, TaMainPageActivity.class);
        // String.replace removes every occurrence of ConstantValue.PREFIX, not only a leading one,
        // before the id goes into the "spaceuid" extra.
        person.putExtra("spaceuid", profile.getIdentifier().replace(ConstantValue.PREFIX, ""));
        context.startActivity(person);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    public String getRemark() {
        return profile.getRemark();
    }

    public String getGroupName() {
        // Every friend reports the same localized default group name.
        return BaseApplication.getContext().getString(R.string.default_group_name);
    }
}
