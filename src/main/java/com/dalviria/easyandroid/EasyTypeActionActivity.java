package com.dalviria.easyandroid;

/**
 * Target of notification clicks: runs the String extras title/type/action/args through
 * {@link EasyTypeAction#executeWithParams} and finishes.
 */
public class EasyTypeActionActivity extends EasyActivity {

    @Override
    public void initData() {
        // Runs in initData, so a screen that finished in onCreate does nothing. Missing extras
        // arrive as null.
        EasyTypeAction.executeWithParams(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("type"),
                getIntent().getStringExtra("action"), getIntent().getStringExtra("args"));
        finish();
    }
}
