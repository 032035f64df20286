/*
 * Hosts a single CloudSearchResultFragment. It starts with the launching intent's extras, or an
 * empty Bundle if there are none, so the fragment always has arguments. When a new intent reaches
 * the existing activity, its extras are merged into every attached fragment's arguments rather
 * than creating a new fragment. getIntent is not updated, so the new values reach the fragments
 * only through their arguments.
 */
package com.gartetor.cloud.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.core.DefaultFragmentActivity;

import java.util.List;

public class CloudSearchResultActivity extends DefaultFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId("fragment_container"));

        CloudSearchResultFragment cloudSearchResultFragment = new CloudSearchResultFragment();
        cloudSearchResultFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        getSupportFragmentManager().beginTransaction()
                .replace(getId("container"), cloudSearchResultFragment)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is added before the extras are copied, so each fragment's arguments carry
        // newIntent=true and it can tell a repeat search from its first one. It also makes
        // getExtras non-null below.
        intent.putExtra("newIntent", true);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                Bundle arguments = fragment.getArguments();
                // putAll overwrites keys that already exist and keeps keys the new intent lacks.
                if (arguments != null)
                    arguments.putAll(intent.getExtras());
                else
                    fragment.setArguments(intent.getExtras());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
    }
}
