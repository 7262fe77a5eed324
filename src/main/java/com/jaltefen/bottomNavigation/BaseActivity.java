package com.jaltefen.bottomNavigation;

import android.app.Activity;

/**
 * 界面基类（无标题栏的主题见 AppTheme）
 * */
public class BaseActivity extends Activity {
}
