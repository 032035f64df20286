/*
 * Search screen with a file-or-disk selector. The type starts from the launching intent's
 * SEARCH_TYPE extra, or file if the extra is absent. Tapping the type label opens SearchTypeMenu,
 * a drop-down popup that writes the chosen type straight into the activity's searchType field.
 * When the popup closes, its dismiss listener refreshes the label. doSearch runs the superclass
 * search and then passes the current type back in a bundle through setFinish.
 */
package com.gartetor.cloud.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.gartetor.util.DisplayUtil;

public class CloudSearchActivity extends SearchActivity {

    /**
     * The intent-extra and bundle key under which the search type travels in both directions.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final int SEARCH_TYPE_FILE = 1;
    public static final int SEARCH_TYPE_DISK = 2;

    private int searchType = SEARCH_TYPE_FILE;

    private TextView tvSearchType;
    private SearchTypeMenu searchTypeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        searchType = getIntent().getIntExtra(SEARCH_TYPE, SEARCH_TYPE_FILE);
        tvSearchType = (TextView) Util.v(this, getId("tvSearchType"));
        setOnClickListener(tvSearchType);
        setSearchTypeText();
    }

    /**
     * Any value other than the two known types leaves the label text unchanged.
     */
    protected void setSearchTypeText() {
        if (searchType == SEARCH_TYPE_FILE) {
            tvSearchType.setText(getStringId("cloud_file"));
        } else if (searchType == SEARCH_TYPE_DISK) {
            tvSearchType.setText(getStringId("cloud_disk"));
        }
    }

    /**
     * The superclass handles the search text first; only the type is added to the bundle here.
     */
    @Override
    public void doSearch(String searchText) {
        super.doSearch(searchText);
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE, searchType);
        setFinish(bundle, true);
    }

    /**
     * The superclass handles its own clicks first; the type label is handled here in addition.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(tvSearchType)) {
            showMenu();
        }
    }

    /**
     * The popup is created once and reused. Its dismiss listener updates the label for a menu pick
     * and for an outside-touch dismissal alike; in the second case the type is unchanged. It opens
     * 25 dp right of and 10 dp below the label.
     */
    private void showMenu() {
        if (searchTypeMenu == null) {
            searchTypeMenu = new SearchTypeMenu(this);
            searchTypeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setSearchTypeText();
                }
            });
        }
        searchTypeMenu.showAsDropDown(tvSearchType,
                DisplayUtil.dp2px(this, 25), DisplayUtil.dp2px(this, 10));
    }

    /**
     * Inner, non-static class: getId and searchType belong to the enclosing activity.
     */
    class SearchTypeMenu extends PopupWindow implements View.OnClickListener {

        private TextView btnTypeDisk;
        private TextView btnTypeFile;

        public SearchTypeMenu(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup mMenuView = (ViewGroup) inflater.inflate(
                    Res.getLayoutId(context, "cloud_search_type_menu"), null);
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable with a background drawable and outside touches enabled, the popup closes
            // on a tap outside it or on Back. The transparent background adds no visible frame.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(context.getResources()
                    .getColor(android.R.color.transparent));
            setBackgroundDrawable(dw);
            setOutsideTouchable(true);

            btnTypeDisk = (TextView) Util.v(mMenuView, getId("btnTypeDisk"));
            btnTypeFile = (TextView) Util.v(mMenuView, getId("btnTypeFile"));

            btnTypeDisk.setOnClickListener(this);
            btnTypeFile.setOnClickListener(this);
        }

        /**
         * Dismissing after the type is set fires onDismiss, which updates the label to the new
         * choice.
         */
        @Override
        public void onClick(View v) {
            if (v.equals(btnTypeFile)) {
                searchType = SEARCH_TYPE_FILE;
            } else if (v.equals(btnTypeDisk)) {
                searchType = SEARCH_TYPE_DISK;
            }
            dismiss();
        }
    }

}
