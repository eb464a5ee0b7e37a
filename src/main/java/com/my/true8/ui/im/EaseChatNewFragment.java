/*
 * Empty support-library Fragment that declares no views, fields or lifecycle overrides.
 */
package com.my.true8.ui.im;

import android.support.v4.app.Fragment;

public class EaseChatNewFragment extends Fragment {
}
