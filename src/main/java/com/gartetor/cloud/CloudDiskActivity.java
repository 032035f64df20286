/*
 * Hosts the cloud-disk screens as two tabs in a FragmentTabHost, the popular disks and the user's
 * own disk. Layouts, strings, drawables and ids are looked up by resource name. The activity also
 * lets other code overlay views on the tab host: showViewOnTop adds a view with an entry
 * animation, and hideViewOnTop removes it when its exit animation ends. isChildOf guards both so a
 * view is not added twice or removed when absent.
 */
package com.gartetor.cloud;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.ui.IHostActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.AnimationListenerImpl;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.widget.TabButton;

public class CloudDiskActivity extends DefaultFragmentActivity implements
        IHostActivity {

    private static final String HOT_CLOUD = "hotCloud";
    private static final String MY_CLOUD = "myCloud";
    private static final String WIFI_TRANSFER = "wifiTransfer";

    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId("cloud_disk_main"));

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab, because it gives the host the fragment manager and the
        // container id that each tab's fragment is placed into.
        mTabHost.setup(this, getSupportFragmentManager(),
                getId("realtabcontent"));

        //热门网盘
        TabButton btnHot = getTabButton(getStringId("cloud_hot"),
                getDrawableId("cloud_tab_hot_selector"));
        mTabHost.addTab(mTabHost.newTabSpec(HOT_CLOUD).setIndicator(btnHot),
                CloudHotFragment.class, null);

        //我的网盘
        TabButton btnMy = getTabButton(getStringId("cloud_my"),
                getDrawableId("cloud_tab_my_selector"));
        mTabHost.addTab(mTabHost.newTabSpec(MY_CLOUD).setIndicator(btnMy),
                CloudMyFragment.class, null);
    }

    /**
     * setCompoundDrawables draws the drawable within the bounds it already has, so they are set to
     * its minimum size first; without bounds the icon would not appear above the text.
     */
    private TabButton getTabButton(int textId, int drawableId) {
        TabButton btnTab = (TabButton) LayoutInflater.from(this).inflate(
                getLayoutId("tab_button_view"), null);
        Drawable top = getResources().getDrawable(drawableId);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        btnTab.setCompoundDrawables(null, top, null, null);
        btnTab.setText(textId);
        return btnTab;
    }

    /**
     * A view that is already a direct child is left as it is, so repeated calls neither add it
     * again nor restart its animation.
     */
    @Override
    public void showViewOnTop(View view, int animId) {
        if (!isChildOf(mTabHost, view)) {
            mTabHost.addView(view);
            AnimationHelper.viewInWithAnimation(view, animId);
        }
    }

    /**
     * Removal waits until the exit animation ends; removing the view at once would cut the
     * animation off. A view that is not a child is ignored.
     */
    @Override
    public void hideViewOnTop(final View view, int animId) {
        if (isChildOf(mTabHost, view)) {
            Animation out = AnimationUtils.loadAnimation(view.getContext(),
                    animId);
            out.setAnimationListener(new AnimationListenerImpl() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mTabHost.removeView(view);
                }
            });
            view.startAnimation(out);
        }
    }

    /**
     * Checks direct children only, comparing with equals; a view nested deeper in the tab host
     * counts as absent.
     */
    private boolean isChildOf(ViewGroup group, View view) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (view.equals(group.getChildAt(i)))
                return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this pair of animations replaces the default exit
        // transition.
        overridePendingTransition(getAnimId("scale_in_left"),getAnimId("slide_out_right"));
    }
}
