package com.jaltefen.bottomNavigation;

public class RecordedSingle_NotifyWebView extends BaseActivity {
}
