package com.jaltefen.location;

import com.jaltefen.bottomNavigation.BaseActivity;

public class RecordedSingle_title_location extends BaseActivity {
}
