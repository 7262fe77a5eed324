package com.jaltefen.bottomNavigation;

public class My_setup extends BaseActivity {
}
