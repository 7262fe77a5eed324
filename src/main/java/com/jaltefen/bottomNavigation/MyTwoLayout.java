package com.jaltefen.bottomNavigation;

public class MyTwoLayout extends BaseActivity {
}
