package com.jaltefen.bottomNavigation;

import android.support.v4.app.Fragment;

public class BottomNavigation_Order extends Fragment {
}
