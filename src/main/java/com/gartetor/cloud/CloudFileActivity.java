/*
 * Hosts a single CloudFileFragment in a container. The fragment's arguments are the launching
 * intent's extras, passed as is, so they may be null. finish plays a custom exit transition.
 */
package com.gartetor.cloud;

import android.os.Bundle;

import com.elnoren.core.DefaultFragmentActivity;

public class CloudFileActivity extends DefaultFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId("fragment_container"));

        CloudFileFragment cloudFileFragment = new CloudFileFragment();
        Bundle bundle = getIntent().getExtras();
        cloudFileFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(getId("container"), cloudFileFragment).commit();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getAnimId("scale_in_left"),getAnimId("slide_out_right"));
    }
}
