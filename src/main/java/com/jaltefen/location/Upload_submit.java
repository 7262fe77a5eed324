package com.jaltefen.location;

import com.jaltefen.bottomNavigation.BaseActivity;

public class Upload_submit extends BaseActivity {
}
