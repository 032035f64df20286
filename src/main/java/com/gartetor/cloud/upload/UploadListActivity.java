/*
 * Hosts UploadListFragment inside the shared fragment_container layout by replacing whatever the
 * container view holds.
 */
package com.gartetor.cloud.upload;

import android.os.Bundle;

import com.elnoren.core.DefaultFragmentActivity;

public class UploadListActivity extends DefaultFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("fragment_container"));
        getSupportFragmentManager().beginTransaction().replace(getId("container"), new UploadListFragment()).commit();
    }
    
    @Override
    public void finish() {
        // The exit animation is set right after super.finish() so that it replaces the default
        // transition when this screen closes.
        super.finish();
        overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
    }

}
