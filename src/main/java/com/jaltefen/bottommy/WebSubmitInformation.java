package com.jaltefen.bottommy;

import com.jaltefen.bottomNavigation.BaseActivity;

public class WebSubmitInformation extends BaseActivity {
}
