package com.quatania.guguxinge.activity;

/**
 * Tells how to follow the WeChat official account, the step Activity02Activity asks for: the same
 * screen as Activity01BindmpActivity.
 */
public class Activity02BindmpActivity extends Activity01BindmpActivity {
}
