/*
 * Base screen for a paged list of search results, with two list headers (a title bar with search
 * and filter buttons, and a hit-count row) and a "more" footer. asynGetData starts a GetDataThread
 * that calls getDataList off the main thread and posts the page to SearchResultsHandler. The
 * handler appends the page to contentList on the UI thread and compares the list size with
 * hitCount to decide whether scrolling may fetch another page. A filter popup holds three spinners
 * and a second-search box, and each sort change resets paging and reloads. transmitDocument sends
 * a document-transfer request and reports its outcome through the same handler.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.scholarship.widget.SimpleListPopupWindow;
import com.gartetor.scholarship.widget.SimplePopListAdapter;
import com.gartetor.util.AnimationListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own listener for clicks, list items, scrolling, touches, editor actions and
 * spinner popups, so the methods below are reached from the views that initView and onCreate wire
 * to it.
 */
public class SearchResultsActivity extends DefaultActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnTouchListener,
        TextView.OnEditorActionListener, MySpinner.OnShowPopupWindowListener {

    /**
     * Positions 0 and 1 are the two header views added in initView, so a data row sits at position
     * index + 2.
     */
    protected ListView lvContent;
    protected View pbWait;
    protected ImageView ivTransBlack;

    private View headerView;
    /**
     * Holds the "more" button and the wait row; it stays hidden until onScroll starts a page load.
     */
    private View footerView;
    protected View vFilterLanguage;
    protected View vFilterField, vFilterSort;
    protected TextView tvTitle;
    protected RelativeLayout rlSearch;
    protected RelativeLayout rlFilter;
    /**
     * Progress row inside the footer, shown while a further page is being fetched and hidden by
     * DATA_MORE_OK.
     */
    private RelativeLayout rlWaitMore;
    protected RelativeLayout rlCount;
    protected MySpinner spLanguage;// 筛选框中的“语言”
    protected MySpinner spAllField;// 筛选框中的“全部字段”
    protected MySpinner spRelation;// 筛选框中的“排序”
    private Button btnMore;

    /**
     * Created lazily on the first filter click and reused after that; defaultSetting dismisses it
     * after every sort change.
     */
    protected PopupWindow sortPopupWindow;
    protected SimpleListPopupWindow selectorPopupWindow;
    private View filterView;
    private View countView;
    protected LinearLayout llFilterView;
    protected TextView tvCount;
    protected EditText etSecondSearch;
    protected LinearLayout llSecondSearch;
    protected InputMethodManager imm;
    private GestureRelativeLayout grlContainer;
    private GestureDetector gestureDetector;

    /**
     * onCreate passes this to lvContent right after setAdapter, so an override of setAdapter has
     * to assign it there; every handler case calls notifyDataSetChanged on it.
     */
    protected SearchResultsAdapter adapter;
    /**
     * Changed only inside SearchResultsHandler on the UI thread; each entry maps "resultInfo" to a
     * SearchResultInfo, which downloadCover and onItemClick cast without checking.
     */
    protected ArrayList<Map<String, Object>> contentList;// 搜索结果列表
    protected ProgressDialog progressDlg;

    /**
     * Request code used when opening SearchChannelActivity; onActivityResult matches on it.
     */
    protected static int SEARCH_REQUEST_CODE = 1;

    private SSImageLoader mImageLoader;

    public static final int REQUEST_CODE_ONLINE_PDF = 2;
    public static final int REQUEST_CODE_LOAD_JOUR = 3;

    /**
     * Read from the "searchKeyWord" extra in onCreate, before onResume starts the first load.
     */
    protected String searchKeyword;
    protected String searchPath;
    /**
     * Holds the GBK URL-encoded second-search text; if encoding fails it keeps its previous value.
     */
    protected String secondKeyword;//二次搜索
    private int channel;

    /**
     * When true, the handler fetches covers for each arriving page before appending it.
     */
    protected boolean isDownCover;

    protected String keyword_UTF;
    /**
     * Only the most recently started thread counts; asynGetData flags the previous one as finished
     * so its results are dropped.
     */
    protected GetDataThread getDataThread;// 异步取得搜索结果列表线程
    protected SearchResultsHandler handler;

    protected int TYPE_CHAPTER = 0;
    protected int TYPE_BOOK = 1;
    protected int TYPE_JOURNAL = 2;
    protected int TYPE_NEWSPAPER = 3;
    protected int TYPE_THESIS = 5;
    protected int TYPE_IMAGE = 6;
    protected int TYPE_WEB = 7;

    protected int SORT_RELATIN = 0;// 相关度
    protected int SORT_TIME = 1;
    protected int SORT_SECOND_SEARCH = 2;
    protected int SORT_ALL_FIELD = 3;
    protected int SORT_LANGUAGE = 4;
    /**
     * One of the SORT_* values; the sort methods set it and then reload from page 1.
     */
    protected int sortType = SORT_RELATIN;

    /**
     * Total number of results, compared with contentList.size() to decide whether more pages
     * exist; a value of 0 shows the no-results toast.
     */
    protected int hitCount = 0;
    /**
     * Starts at 1, goes up on DATA_MORE, goes back down when a more-load finds no network, and is
     * reset by defaultSetting.
     */
    protected int currentPage = 1;
    protected boolean isBackToResource = true;
    /**
     * While true, onScroll requests nothing; it is set on each load request and also once every
     * result has been loaded.
     */
    protected boolean isLoadingMore = false;
    protected int lastSpAllFieldPostion = 0;
    protected int lastSpRelation = 0;
    protected int lastSpLanguage = 0;

    /**
     * Several of these share a value, for example ALLFIELD_BOOKCH_SUBTITLE and
     * ALLFIELD_BOOKEN_CATELOG are both 3, so a position only has meaning together with the list it
     * was chosen from.
     */
    protected final int LANGUAGECHINESE = 0;
    protected final int LANGUAGEFOREIGN = 1;
    protected final int RELATION = 0;
    protected final int TIME = 1;
    protected final int ALLFIELD = 0;
    protected final int ALLFIELD_BOOK_NAME = 1;
    protected final int ALLFIELD_BOOK_AUTHOR = 2;
    protected final int ALLFIELD_BOOKCH_SUBTITLE = 3;
    protected final int ALLFIELD_BOOKEN_CATELOG = 3;
    protected final int ALLFIELD_JOUR_TITLE = 1;
    protected final int ALLFIELD_JOUR_AUTHOR = 2;
    protected final int ALLFIELD_JOUR_NAME = 3;
    protected final int ALLFIELD_JOURCH_AUTHOR_UNIT = 4;
    protected final int ALLFIELD_JOURCH_CATELOG = 5;
    protected final int ALLFIELD_JOUREN_CATELOG = 4;

    /**
     * Spinner adapters keyed by string-array resource id; setSpinner checks here before building a
     * new one.
     */
    protected final Map<Integer, BaseAdapter> spinnerAdapterContainer = new HashMap<Integer, BaseAdapter>();
    protected final String TAG = SearchResultsActivity.class.getSimpleName();

    /**
     * The shared image loader is obtained at construction, so downloadCover can use it from the
     * first page onward.
     */
    public SearchResultsActivity() {
        super();
        mImageLoader = SSImageLoader.getInstance();
    }

    // 创建Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before any listener is attached below, because it is what assigns
        // lvContent, rlSearch, rlFilter, llSecondSearch and etSecondSearch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        initView();
        // The list and handler are created here because onResume reads contentList and the load it
        // starts posts to handler.
        contentList = new ArrayList<Map<String, Object>>();
        handler = new SearchResultsHandler();

        setGestrueListener();
        setAdapter();
        progressDlg = new ProgressDialog(this);
        progressDlg.setCancelable(true);

        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);
        lvContent.setOnScrollListener(this);

        rlSearch.setOnClickListener(this);
        rlFilter.setOnClickListener(this);
        llSecondSearch.setOnClickListener(this);

        etSecondSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSecondSearch.setOnEditorActionListener(this);

        // Empty here; an override can prepare spinner contents before the filter popup is first
        // built.
        initSpinnerAdapter();

        // Extras are read last, which is still before onResume, where the first fetch for this
        // keyword is started.
        Intent intent = getIntent();
        channel = intent.getIntExtra("channel", 0);
        searchKeyword = intent.getStringExtra("searchKeyWord");
    }

    /**
     * initSpinnerAdapter: 初始化智能filter中的下拉列表内容
     */
    protected void initSpinnerAdapter() {
    }

    /**
     * Empty here; onCreate calls it just before lvContent.setAdapter(adapter).
     */
    protected void setAdapter() {

    }

    protected void setTitle() {

    }

    // 向右滑动时关闭页面
    private void setGestrueListener() {
        // A fling to the right closes the screen through the overridden finish, so it plays the
        // same exit animation as the back button.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

            @Override
            public void onFling2RightDetected() {
                finish();
            }
        });
        grlContainer.setGestureDetector(gestureDetector);
    }

    /**
     * 初始化界面控件
     */
    protected void initView() {
        grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
        lvContent = (ListView) findViewById(R.id.lvContent);
        pbWait = findViewById(R.id.pbWait);

        ivTransBlack = (ImageView) findViewById(R.id.ivTransBlack);

        // Inflated with no parent, and its button and wait row start hidden; it is added before
        // onCreate sets the adapter.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer_more, null);
        rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        btnMore = (Button) footerView.findViewById(R.id.btnMore);

        lvContent.addFooterView(footerView);

        btnMore.setVisibility(View.GONE);
        rlWaitMore.setVisibility(View.GONE);
        lvContent.setFooterDividersEnabled(false);

        // Inflated against lvContent without attaching it, so its layout params come from the
        // list, and addHeaderView attaches it afterward.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.search_results_top_header_view, lvContent, false);
        tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        rlSearch = (RelativeLayout) headerView.findViewById(R.id.rlSearch);
        rlFilter = (RelativeLayout) headerView.findViewById(R.id.rlFilter);

        // This header becomes position 0 and the hit-count view becomes position 1, which is why
        // onItemClick and getPosition subtract 2.
        lvContent.addHeaderView(headerView);
        // With filtering turned off in config, the filter button is hidden and the sort popup
        // cannot be opened from the header.
        if (!ScholarshipConfig.hasFilter) {
            rlFilter.setVisibility(View.GONE);
        }

        countView = LayoutInflater.from(this).inflate(
                R.layout.search_results_hitcount_header_view, lvContent, false);
        rlCount = (RelativeLayout) countView.findViewById(R.id.rlCount);
        tvCount = (TextView) countView.findViewById(R.id.tvCount);
        // Stays hidden until the first DATA_READY fills in the count.
        rlCount.setVisibility(View.GONE);

        lvContent.addHeaderView(countView);
        lvContent.setHeaderDividersEnabled(false);
        initFilterView();

        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * The filter layout is inflated detached because it becomes the content of sortPopupWindow.
     * Each spinner shares the id R.id.spinner, so each lookup has to be scoped to its own
     * container view.
     */
    private void initFilterView() {
        filterView = LayoutInflater.from(this).inflate(
                R.layout.search_filter_view, null);
        llFilterView = (LinearLayout) filterView
                .findViewById(R.id.llFilterView);

        etSecondSearch = (EditText) filterView
                .findViewById(R.id.etSecondSearch);

        vFilterField = filterView.findViewById(R.id.loAllField);
        spAllField = (MySpinner) vFilterField.findViewById(R.id.spinner);

        vFilterSort = filterView.findViewById(R.id.vSort);
        spRelation = (MySpinner) vFilterSort.findViewById(R.id.spinner);

        vFilterLanguage = filterView.findViewById(R.id.vLanguage);
        spLanguage = (MySpinner) vFilterLanguage.findViewById(R.id.spinner);

        // Each spinner anchors its popup to the window's decor view and drops it from the bottom.
        spAllField.setParentView(getWindow().getDecorView());
        spRelation.setParentView(getWindow().getDecorView());
        spLanguage.setParentView(getWindow().getDecorView());

        spAllField.setPopGravity(Gravity.BOTTOM);
        spRelation.setPopGravity(Gravity.BOTTOM);
        spLanguage.setPopGravity(Gravity.BOTTOM);
        // All three spinners report popup openings here, so onShowPopupWindow can hide the
        // keyboard.
        spAllField.setOnShowPopupWindowListener(this);
        spRelation.setOnShowPopupWindowListener(this);
        spLanguage.setOnShowPopupWindowListener(this);

        llSecondSearch = (LinearLayout) filterView
                .findViewById(R.id.llSecondSearch);

    }

    /**
     * 启动异步取得数据线程
     * 
     * @param more
     *            是否为加载更多，加载更多则为true，其他false
     */
    protected void asynGetData(boolean more) {
        // Flags the previous thread so its finished fetch is discarded. That thread still runs
        // getDataList to the end, and any DATA_RESET it already posted stands.
        if (getDataThread != null) {
            getDataThread.setFinished(true);
        }
        getDataThread = new GetDataThread(more);
        getDataThread.start();
    }

    // 下载封面
    private void downloadCover(ArrayList<Map<String, Object>> list) {
        // For each result, a cover that is already cached and decodes is skipped. Otherwise it is
        // fetched from its cover URL, saved as a PNG at the local cover path, and the list is
        // refreshed.
        if (list != null) {
            for (Map<String, Object> map : list) {
                final SearchResultInfo searchResult = (SearchResultInfo) map
                        .get("resultInfo");

                String path = ResourcePathGenerator
                        .getLocalResourceCoverPath(searchResult.getDxid());
                if (!TextUtils.isBlank(path)) {
                    File bmpFile = new File(path);
                    if (bmpFile.exists()) {
                        // Decoding the file synchronously checks that it is usable, not just
                        // present; a file that fails to decode is fetched again.
                        Bitmap bmp = mImageLoader.loadImageSync(Uri
                                .fromFile(bmpFile).toString());
                        if (bmp != null) {
                            continue;
                        }
                    }
                }

                // Copied into a final local so the anonymous listener can use it.
                final String fpath = path;
                mImageLoader.loadImage(searchResult.getCoverUrl(),
                        new OnLoadingListener() {

                            @Override
                            public void onStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onFailed(String imageUri, View view,
                                    LoadingException failReason) {

                            }

                            @Override
                            public void onComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                // Saves at quality 100, then refreshes the adapter so the row can
                                // pick up the new file.
                                if (loadedImage != null) {
                                    Utils.savePNG(loadedImage, fpath, 100);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(String imageUri, View view) {

                            }
                        });
            }
        }
    }

    /**
     * 取得列表数据
     * 
     * @return 列表数据
     */
    protected ArrayList<Map<String, Object>> getDataList() {
        // Runs on GetDataThread, not on the UI thread; here it returns an empty list.
        ArrayList<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
        return datalist;
    }

    /**
     * 显示消息对话框
     */
    private void showMessageDlg(String msg) {
        // Shows msg with a single OK button that has no extra action.
        CustomerDialog dlg = new CustomerDialog(this);
        dlg.setMessage(msg);
        dlg.setPositiveButton(R.string.ok_button, null);
        dlg.show();
    }

    /**
     * 当Activity处于暂停状态的时候，暂停统计
     */
    @Override
    protected void onPause() {
        // Pauses the statistics session to match the StatWrapper.onResume call in onResume.
        super.onPause();
        StatWrapper.onPause(this);
    }

    /**
     * 当Activity处于激活状态的时候，无数据时加载数据，并恢复统计
     */
    @Override
    protected void onResume() {
        // Loads only when the list is empty, so the first screen and a return after a reset both
        // fetch, while a return with results already shown keeps them.
        super.onResume();
        if (contentList.isEmpty()) {
            asynGetData(false);
        }

        StatWrapper.onResume(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The search bar opens SearchChannelActivity with the current
        // channel and keyword, and its result comes back in onActivityResult.
        if (v.getId() == R.id.rlSearch) {
            Intent intent = new Intent(this, SearchChannelActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("searchKeyWord", searchKeyword);
            startActivityForResult(intent, SEARCH_REQUEST_CODE);
            overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        } else if (v.getId() == R.id.rlFilter) {
            startSortPopupView(v);
        } else if (v.getId() == R.id.llSecondSearch) {
            onSecondSearchPressed();
        } else if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    /**
     * onSecondSearchPressed: 二次搜索按钮按下后的处理机制
     */
    private void onSecondSearchPressed() {
        // Empty input is rejected with a toast and starts no reload.
        String inputString = etSecondSearch.getText().toString();
        if (inputString == null || inputString.equals("")) {
            ToastManager.showTextToast(this, "请输入搜索内容");
            return;
        }
        try {
            secondKeyword = URLEncoder.encode(inputString, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        onSecondSearch();
    }

    // 相关度
    protected void onSortRelation() {
        // Clearing the second-search box before reloading means a relevance sort starts without
        // the earlier second keyword text.
        sortType = SORT_RELATIN;
        etSecondSearch.setText("");
        defaultSetting();
    }

    // 按时间
    protected void onSortTime() {
        sortType = SORT_TIME;
        etSecondSearch.setText("");
        defaultSetting();
    }

    // 二次搜索
    protected void onSecondSearch() {
        // Unlike the other sorts, the box text is kept here, since secondKeyword has just been
        // taken from it.
        sortType = SORT_SECOND_SEARCH;
        defaultSetting();
    }

    /**
     * Resets paging to page 1, unblocks loading, hides the footer and starts a fresh load, whose
     * DATA_RESET clears the list. sortPopupWindow must already exist, because it is dismissed at
     * the end.
     */
    protected void defaultSetting() {
        currentPage = 1;
        isLoadingMore = false;
        if (lvContent.getFooterViewsCount() > 0) {
            footerView.setVisibility(View.GONE);
            lvContent.setFooterDividersEnabled(false);
        }
        asynGetData(false);
        sortPopupWindow.dismiss();
    }

    /**
     * Raw list position of the last clicked row, including the two header rows.
     */
    private int position;

    /**
     * 列表中的项目被点击时触发，前两项为列表头
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                            long id) {
        // Positions 0 and 1 are the headers, and the footer sits at contentList.size() + 2. For
        // example, with 10 results, positions 2 to 11 map to indexes 0 to 9, while position 12
        // (the footer) is ignored.
        this.position = itemPosition;
        if (itemPosition != 0 && itemPosition != 1 && contentList != null
                && itemPosition <= contentList.size() + 1) {
            SearchResultInfo searchResultInfo = (SearchResultInfo) contentList
                    .get(itemPosition - 2).get("resultInfo");
            onListItemClick(searchResultInfo);
        }
    }

    /**
     * Turns the stored list position into a contentList index; transmitDocument uses it to update
     * the clicked item.
     */
    protected int getPosition() {
        return position - 2;
    }

    /**
     * Empty here; receives the result behind a clicked data row.
     */
    protected void onListItemClick(SearchResultInfo searchResultInfo) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires when the last item is visible. Two headers plus the footer make 3 items, so at
        // least one data row must exist. For example, total 13, first 5 and visible 8 gives 5 + 8
        // == 13 and requests another page.
        if (totalItemCount > 3 && (totalItemCount == firstVisibleItem
                + visibleItemCount) && !isLoadingMore) {
            if (NetUtil.checkNetwork(this)) {
                // Set before posting, so the repeated onScroll calls made while the user stays at
                // the bottom do not queue duplicate requests.
                isLoadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                rlWaitMore.setVisibility(View.VISIBLE);
                lvContent.setFooterDividersEnabled(true);
                // The handler decides on DATA_MORE whether more data exists before advancing the
                // page.
                handler.obtainMessage(SearchResultsHandler.DATA_MORE)
                        .sendToTarget();
            } else {
                ToastManager.showNoNetWorkMessage(this);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 启动排序方案浮动层
     */

    private void startSortPopupView(View v) {
        // The dim layer fades in on every call. The popup is built only once, as focusable, with a
        // background drawable so touches outside close it, and its spinner adapters are set at
        // that time.
        showTranBlackLayer(true);
        if (sortPopupWindow == null) {
            sortPopupWindow = new PopupWindow(filterView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sortPopupWindow.setBackgroundDrawable(new ColorDrawable());
            sortPopupWindow.setOutsideTouchable(true);
            sortPopupWindow.setAnimationStyle(R.style.popupwindow_anmation);
            setSpinnerAdapter();
            sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    L.i(TAG, " on dismiss");
                    // Closing the popup by any route fades the dim layer back out.
                    showTranBlackLayer(false);
                }
            });
        }

        // Drops the popup 10 pixels below the filter button.
        sortPopupWindow.showAsDropDown(v, 0, 10);
        L.i(TAG, " show as drop down");
    }

    /**
     * setSpinnerAdapter: 配置智能过滤中的下拉列表内容，见下方的setSpinner方法的参数传递
     */
    protected void setSpinnerAdapter() {
    }

    /**
     * setSpinner: 设置智能过滤中spinner的列表内容，优先使用缓存的adapter，否则从资源文件中生成
     * 
     * @param spinner
     * @param res
     *            String列表数据资源
     */
    protected void setSpinner(MySpinner spinner, int res) {
        // A cached adapter for this resource id is used when present; otherwise a new one is built
        // from the string array.
        BaseAdapter spinnerAdapter = spinnerAdapterContainer.get(res);
        if (spinnerAdapter == null) {
            spinnerAdapter = getSpinnerAdapter(res);
        }

        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * getSpinnerAdapter: 生成指定的数据资源的Adapter
     * 
     * @param res
     * @return BaseAdapter
     */
    protected BaseAdapter getSpinnerAdapter(int res) {
        // Each string in the array resource becomes one row of the popup list.
        String[] datas = getResources().getStringArray(res);
        return new SimplePopListAdapter(this, datas);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The input manager is fetched on first use and kept in imm.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(etSecondSearch.getWindowToken(), 0);
    }

    /**
     * 显示半透明黑色背景
     * 
     * @param isShow
     */
    private void showTranBlackLayer(boolean isShow) {
        // Each fade lasts 200 ms, and visibility is set only when the animation ends: VISIBLE
        // after fading in, GONE after fading out.
        if (isShow) {
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationListenerImpl() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivTransBlack.setVisibility(View.VISIBLE);
                }
            });
            ivTransBlack.startAnimation(anim);
        } else {
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationListenerImpl() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ivTransBlack.setVisibility(View.GONE);
                }
            });
            ivTransBlack.startAnimation(anim);
        }
    }

    /*
     * 网络线程
     */
    class GetDataThread extends Thread {
        /**
         * finished is volatile because the UI thread sets it while this thread reads it.
         */
        private boolean more = false;
        private volatile boolean finished = false;

        public GetDataThread(boolean more) {
            this.more = more;
        }

        public void run() {
            // A fresh load clears the list and shows the wait view before fetching; a more-load
            // keeps the rows already shown.
            if (!more) {
                handler.obtainMessage(SearchResultsHandler.DATA_RESET)
                        .sendToTarget();
            }
            ArrayList<Map<String, Object>> tempList = getDataList();

            // Checked after the fetch, so a thread replaced during getDataList posts nothing more.
            if (!isFinished()) {
                if (more)// 加载更多结果
                    handler.obtainMessage(SearchResultsHandler.DATA_MORE_OK,
                            tempList).sendToTarget();
                else {
                    handler.obtainMessage(SearchResultsHandler.DATA_READY,
                            tempList).sendToTarget();
                }
            }
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }

    /**
     * Created in onCreate on the UI thread, so handleMessage runs there; every change to
     * contentList and the views happens in this class.
     */
    class SearchResultsHandler extends Handler {
        private static final int COVER_READY = 1;
        protected static final int DATA_RESET = 2;
        private static final int DATA_MORE = 3;
        private static final int DATA_MORE_OK = 4;
        public static final int TRANSMIT_OK = 5;
        public static final int TRANSMIT_ERROR = 6;
        public static final int TRANSMIT_ERRORS = 7;
        public static final int NO_RESOURCE_ERROR = 8;
        private static final int DATA_READY = 0;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Covers are requested before addContentList, because addContentList clears the
                // list it is given. Then the count row is filled from hitCount, a toast is shown
                // when it is 0, and the load flag is updated.
                case DATA_READY:
                    pbWait.setVisibility(View.GONE);
                    if (isDownCover) {
                        downloadCover((ArrayList<Map<String, Object>>) msg.obj);
                    }

                    addContentList((ArrayList<Map<String, Object>>) msg.obj);
                    tvCount.setText(String.format(getResources().getString(
                            R.string.search_result_count), hitCount));
                    rlCount.setVisibility(View.VISIBLE);
                    lvContent.setHeaderDividersEnabled(true);
                    adapter.notifyDataSetChanged();

                    if (hitCount == 0) {
                        ToastManager
                                .showTextToast(SearchResultsActivity.this,
                                        R.string.no_search_result_try_other_keyword);
                    }
                    setIsLoadingMore();
                    break;
                // Runs before the matching fetch returns, so old rows disappear while the wait
                // view is shown.
                case DATA_RESET:
                    pbWait.setVisibility(View.VISIBLE);
                    contentList.clear();
                    adapter.notifyDataSetChanged();
                    break;
                // The page advances only while hitCount exceeds the loaded count.
                case DATA_MORE:
                    if (hasMoreData()) {// 还有更多的数据可供请求
                        currentPage++;
                        asynGetData(true);
                    }
                    break;
                // The footer is hidden once the loaded count reaches hitCount. When hitCount is 0
                // and there is no network, currentPage is rolled back so the next scroll asks for
                // the same page again.
                case DATA_MORE_OK:
                    if (isDownCover) {
                        downloadCover((ArrayList<Map<String, Object>>) msg.obj);
                    }

                    addContentList((ArrayList<Map<String, Object>>) msg.obj);
                    rlWaitMore.setVisibility(View.GONE);

                    if (hitCount <= contentList.size()) {
                        footerView.setVisibility(View.GONE);
                    }

                    if (hitCount == 0) {
                        if (!NetUtil.checkNetwork(SearchResultsActivity.this)) {
                            currentPage--;
                            ToastManager
                                    .showNoNetWorkMessage(SearchResultsActivity.this);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    setIsLoadingMore();
                    break;

                case COVER_READY:
                    adapter.notifyDataSetChanged();
                    break;
                // TRANSMIT_OK and TRANSMIT_ERRORS get the same handling: close the progress dialog
                // if it is shown, then show the message text. TRANSMIT_ERROR has no case and falls
                // through to default.
                case TRANSMIT_OK:
                    if (progressDlg != null && progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                    showMessageDlg((String) msg.obj);
                    break;
                case TRANSMIT_ERRORS:
                    if (progressDlg != null && progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                    showMessageDlg((String) msg.obj);
                    break;
                // Sent by transmitDocument when no transfer URL can be found.
                case NO_RESOURCE_ERROR:
                    ToastManager.showTextToast(SearchResultsActivity.this,
                            "抱歉，没有找到相关资源");
                    break;

                default:
                    break;
            }
        }

        /**
         * setIsLoadingMore: 根据已加载的数量与结果总数判断是否允许继续加载更多
         */
        private void setIsLoadingMore() {
            // For example, with hitCount 25, 20 loaded rows leave loading allowed (false), while
            // 25 loaded rows block it (true). A hitCount of 0 always leaves it allowed.
            if (hasMoreData()) {
                isLoadingMore = false;
            } else {
                isLoadingMore = true;
            }
            if (hitCount == 0) {
                isLoadingMore = false;
            }
        }

        /**
         * hasMoreData: 是否有更多的数据，主要判断是否小于全部可加载的数据
         * 
         * @return boolean
         */
        private boolean hasMoreData() {
            // True while fewer rows are loaded than the reported total.
            return hitCount > contentList.size();
        }

        /**
         * Copies the page into contentList and then empties the source list, so a caller that
         * still needs the page must use it first.
         */
        private void addContentList(ArrayList<Map<String, Object>> tempList) {
            if (tempList != null) {
                contentList.addAll(tempList);
                tempList.clear();
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {

        }
        return false;
    }

    /*
     * 按下返回键时关闭页面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key down and consumed, so the screen closes through finish with its
        // exit animation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search screen can ask this one to close by returning the "isFinish" extra as true;
        // the result code is not checked.
        if (requestCode == SEARCH_REQUEST_CODE) {
            if (data != null) {
                boolean isFinish = data.getBooleanExtra("isFinish", false);
                if (isFinish) {
                    finish();
                }
            }
        }
    }

    /*
     * 二次搜索时，点击键盘中search按钮
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the event null check only guards the Enter-key branch. The
        // method always returns true, consuming the action.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NEXT || event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onSecondSearchPressed();
        }
        return true;
    }

    /**
     * Prefixes "#,all" and URL-encodes the result in GBK. For example, "ab" becomes "%23%2Callab".
     * If encoding fails, an empty string is returned.
     */
    protected String refactKeyword(String keyword) {
        String newkeyword = "";
        try {
            newkeyword = URLEncoder.encode("#,all" + keyword, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newkeyword;
    }

    /**
     * 弹出下拉列表时隐藏键盘
     */
    @Override
    public void onShowPopupWindow() {
        // Keeps the soft keyboard from covering the spinner's popup list.
        hideKeyboard();
    }

    /**
     * Results are reported only through handler messages, so dialogs and toasts are shown on the
     * UI thread.
     */
    protected void transmitDocument(String transferUrl, String email,
                                    String url, String verifyCode) {
        boolean isSetFirstUrl = false;// 如果是第一次转借，保存firstUrl

        // An empty transferUrl marks a first transfer. An email is stored first when the manager
        // has none, and a completeEmail code of 0 aborts with its message. Then the first URL is
        // taken from url, and an empty result aborts with NO_RESOURCE_ERROR.
        if (StringUtil.isEmpty(transferUrl)) {
            isSetFirstUrl = true;
            // 补填邮箱
            if (StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail())) {
                DocumentTransferInfo info = ScholarshipManager.getInstance()
                        .completeEmail(email);
                if (info.getCode() == 0) {
                    handler.obtainMessage(SearchResultsHandler.TRANSMIT_ERRORS,
                            info.getMsg()).sendToTarget();
                    return;
                }
            }
            // 转借
            transferUrl = JsonParser.getFirstUrl(url, true);
            if (StringUtil.isEmpty(transferUrl)) {
                handler.obtainMessage(SearchResultsHandler.NO_RESOURCE_ERROR)
                        .sendToTarget();
                return;
            }
        }

        // A URL that does not contain the transmit endpoint is rebuilt. For example, "x?id=1&a=2"
        // becomes endpoint + "a=2&mf.verifycode=V". With no '&', indexOf gives -1 and the whole
        // string is kept.
        if (!transferUrl
                .contains(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL)) {

            String transmitParam = transferUrl.substring(transferUrl
                    .indexOf("&") + 1)
                    + "&mf.verifycode="
                    + verifyCode;

            transferUrl = ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL
                    + transmitParam;
        }

        DocumentTransferInfo transferInfo = JsonParser
                .documentTransfer(transferUrl);

        // For the transfer itself, codes 0 and 1 both count as success; any other code is sent as
        // TRANSMIT_ERRORS.
        int code = transferInfo.getCode();
        // 成功
        if (code == 0 || code == 1) {
            handler.obtainMessage(SearchResultsHandler.TRANSMIT_OK,
                    transferInfo.getMsg()).sendToTarget();
        }// 失败
        else {
            handler.obtainMessage(SearchResultsHandler.TRANSMIT_ERRORS,
                    transferInfo.getMsg()).sendToTarget();
        }

        // After a first transfer, the URL is stored on the item clicked last, so later calls pass
        // it in and skip the email and first-URL steps.
        if (isSetFirstUrl && !StringUtil.isEmpty(transferUrl)) {
            ((SearchResultInfo) contentList.get(getPosition()).get(
                    "resultInfo")).setFirsturl(transferUrl);
        }

    }

}
