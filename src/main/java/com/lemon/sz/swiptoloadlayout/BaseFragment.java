/*
 * A support-library Fragment with no members of its own, extended by NavJDFragment.
 */
package com.lemon.sz.swiptoloadlayout;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
