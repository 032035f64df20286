/*
 * Shows the books of one category. Its title comes from the intent's cataName, and the list is a
 * BookListFragment. onCreate runs three steps in order: find views, attach the back and swipe
 * listeners, then build the category search URL and hand it to the fragment. Back button,
 * right-fling and finish all close the screen through the overridden finish, which plays the
 * slide-out animation.
 */
package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.R;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BookCateDetailInfoActivity extends DefaultFragmentActivity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageView btnBack;

    private BookListFragment bookListFragment;
    private FragmentManager fm;

    private GestureRelativeLayout subscriptionContentConter;
    private GestureDetector gestureDetector;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_book_detail);
        
        injectView();
        initListener();
        // Must run after injectView, because it writes the category name into tvTitle.
        initDate();
    }
   
    private void injectView() {
    	tvTitle = (TextView)findViewById(R.id.title);
    	btnBack = (ImageView)findViewById(R.id.btnBack);
    }
    
    private void initListener() {
        
        btnBack.setOnClickListener(this);
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// A fling to the right closes the activity like the back button does.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				BookCateDetailInfoActivity.this.finish();
				BookCateDetailInfoActivity.this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
			
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
    }

    private void initDate() {
    	String cateName = this.getIntent().getStringExtra("cataName");
    	// Falls back to 1 when the intent carries no bookType.
    	int bookType = this.getIntent().getIntExtra("bookType", 1);
		// The type is formatted into the URL prefix as a string, and the fixed suffix is appended
		// afterwards.
		String searchByCategoryUrl = String.format(BookWebInterfaces.BOOK_STORE_SEAECH_CATEGORY_PRE, 
				bookType + "") + BookWebInterfaces.BOOK_STORE_SEAECH_CATEGORY_END;
    	
    	tvTitle.setText(cateName);
    	
    	fm =  getSupportFragmentManager();
    	bookListFragment = new BookListFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("searchUrl", searchByCategoryUrl);
    	bundle.putBoolean("isSearch", false);
    	// If UTF-8 encoding throws, the raw category name is passed as the keyword instead.
    	String keyWord = cateName;
		try {
			keyWord = URLEncoder.encode(cateName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	bundle.putString("keyWord", keyWord);
    	bookListFragment.setArguments(bundle);
    	// The fragment reads searchUrl, isSearch and keyWord from these arguments, so they must be
    	// set before the transaction commits.
    	fm.beginTransaction().add(R.id.nFrangentContainer, bookListFragment).commit();
    }

	/**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnBack) {// 返回按钮
        	finish();
        }
    }
    
    /**
     * Every close path ends here, so each one gets the same exit animation.
     */
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
