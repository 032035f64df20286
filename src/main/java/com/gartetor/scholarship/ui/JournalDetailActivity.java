/*
 * Shows the detail page for one journal article: the activity copies its launch extras into
 * arguments for a single fragment, and the fragment does the work. The fragment fills its views
 * from a SearchResultInfo taken from those arguments, works out the article's dxid to look up its
 * favourite state, and starts DetailLoader on a background thread to fetch the detail JSON.
 * DetailLoader and TransferThread never touch views; they post messages to JournalDetailHandler,
 * which updates the text rows, the read and transfer buttons and the progress and result dialogs.
 * Bottom-bar clicks toggle the favourite entry, open the share popup, open a reader for readUrl,
 * or open the document-transfer dialog, whose submit starts TransferThread. The fields readUrl,
 * transferUrl, detailInfoUrl and searchResultInfo are shared by these steps and are written by the
 * worker threads or by the handler.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IShelfDao;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

public class JournalDetailActivity extends DefaultFragmentActivity {
	
	/**
	 * Boolean argument key. Both the activity and the fragment default it to true. True selects
	 * the Chinese detail endpoint and gives languageType 0 in share links.
	 */
	public static final String LANGUAGE_CHINESE = "JournalDetailActivity_lanuage_chinese";  // 是否中刊的标示，true：中刊
	
	/**
	 * Both request codes lead to the same read statistic in the fragment's onActivityResult. The
	 * fragment starts them with its own startActivityForResult.
	 */
	public static final int REQUEST_CODE_ONLINE_PDF = 1;	// 在线阅读PDF请求码
	public static final int REQUEST_CODE_LOAD_JOUR = 2;	// 下载到本地阅读请求码
	
	public static int TYPE_WHERE_FROM = 1;
	/**
	 * Intent extra and argument key for the launch source. initView compares it only with
	 * FROM_WEIXIN; any other value takes the search or favourite path.
	 */
	public static String KEY_FROM_WHERE = "_key_jourjal_detail";
	public static final int FROM_SEARCH = 1;
	public static final int FROM_FAVOURITE = 2;
	/**
	 * Opened from a shared WeChat link. Only the dx number and d are known, so the detail URL is
	 * built from them.
	 */
	public static final int FROM_WEIXIN = 3;
	
	public static String DX_NUMBER = "dxNumberUrl";  // dxid
	/**
	 * Key of the d value that, together with the dx number, forms the detail URL for FROM_WEIXIN
	 * launches.
	 */
	public static String D = "d";
	/**
	 * A transfer URL that already carries this parameter means the email is known. The dialog then
	 * disables the email field, and the submit listener skips the email check.
	 */
	public static String EMAIL_PARAM_NAME = "mf.email";  // 邮箱变量名
	/**
	 * TransferThread forwards the transfer URL from this parameter name to its end.
	 */
	public static String TITLE_PARAM_NAME = "mf.title";  // 标题变量名
	
	/**
	 * Adds the fragment only when the content container is empty, so a recreated activity keeps
	 * the fragment the manager restored instead of stacking a second one. KEY_FROM_WHERE is copied
	 * only when the caller sent it; -100 marks its absence. When it is absent, the fragment reads
	 * 0, which is not FROM_WEIXIN.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			JournalDetailFragment fragment = new JournalDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("searchResultInfo", getIntent().getParcelableExtra("searchResultInfo"));
			bundle.putBoolean("isFromFavorite", getIntent().getBooleanExtra("isFromFavorite", false));
			bundle.putBoolean(LANGUAGE_CHINESE, getIntent().getBooleanExtra(LANGUAGE_CHINESE, true));
			int fromWhere = getIntent().getIntExtra(KEY_FROM_WHERE, -100);
			if (fromWhere != -100) {
				bundle.putInt(KEY_FROM_WHERE, fromWhere);
			}
			bundle.putCharSequence(DX_NUMBER, getIntent().getCharSequenceExtra(DX_NUMBER));
			bundle.putCharSequence(D, getIntent().getCharSequenceExtra(D));
			bundle.putString("jsonString", getIntent().getStringExtra("jsonString"));
			fragment.setArguments(bundle);
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
	
	/**
	 * Plays the slide-out animation after the default back handling has finished the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}
	
	/**
	 * Whatever path calls finish, the caller receives RESULT_OK.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Holds all page state. The nested static helper classes reach it through an explicit fragment
	 * reference.
	 */
	public static class JournalDetailFragment extends RoboFragment {
		
		@Inject protected IShelfDao shelfDao;
		@Inject @Named("uniqueId") private String uniqueId;
		
		protected final static int ACTIVITY_PATH_REQUEST = 1026561;
		
		/**
		 * Edge length in pixels of the square cover thumbnail sent with WeChat shares.
		 */
		private static final int THUMB_SIZE = 50;
		
		private View rootView;
		private View pbWait;
		private TextView tvName,tvTile,tvAuthor,tvJourName,tvPublishDate,tvStageNum,
					 tvPageNum,tvKeyword,tvFrom,tvIntroduceData;
		private LinearLayout llRead,llTransfer,llIntroduce;
		private ImageView ivFavorite,ivTextSize,ivShare;
		private GestureRelativeLayout grlContainer;
		private GestureDetector gestureDetector;
		/**
		 * Mirrors the favourite icon. The collect click decides between add and remove from it,
		 * and getFavoriteInfo decides how much of the record to fill.
		 */
		private boolean isFavorite = false;
		boolean isChinese = true;
		/**
		 * Fragment-level value that shadows the activity's static field of the same name. initView
		 * sets it to FROM_FAVOURITE or FROM_WEIXIN.
		 */
		private int TYPE_WHERE_FROM = 1;
		private SharePopupWindow sharePopup;
		
		ScholarshipManager scholarshipManager;
		JournalDetailHandler handler;
		SearchResultInfo searchResultInfo;
		/**
		 * Set by DetailLoader. TransferThread reads the first URL from it again when transferUrl
		 * is still empty.
		 */
		String detailInfoUrl;
		/**
		 * readUrl and transferUrl are filled by URL_READY and decide which action buttons are
		 * shown.
		 */
		private String readUrl;
		String transferUrl;
		/**
		 * Cancelable wait dialog shown while TransferThread runs. TRANSFER_OK or TRANSFER_ERROR
		 * dismisses it.
		 */
		protected ProgressDialog progressDlg;
		/**
		 * Text shown in the 来源 row. It is taken from the favourite record's from field or from the
		 * jsonString argument.
		 */
		private String jsonString;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Kept for WeChat sends in shareToWeiXin.
			mClientApi = WxClientApi.getInstance(activity);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without a parent, because the activity adds the fragment to
			// android.R.id.content.
			rootView = inflater.inflate(R.layout.jouranl_detail, null);
			return rootView;
		}

		/**
		 * initView binds every view field before the listeners below are attached to those fields,
		 * so it has to run first.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			scholarshipManager = ScholarshipManager.getInstance();
			isChinese = getArguments().getBoolean(LANGUAGE_CHINESE, true);
			initView();
			handler = new JournalDetailHandler();
			// A right fling on the container finishes the activity.
			gestureDetector = new GestureDetector(getActivity(),
					new FlingFinishListener(this, getActivity()));
			grlContainer.setGestureDetector(gestureDetector);
			
			// One listener class serves all four controls and dispatches on the view id.
			llRead.setOnClickListener(new MyClickListener());
			llTransfer.setOnClickListener(new MyClickListener());
			ivShare.setOnClickListener(new MyClickListener());
			ivFavorite.setOnClickListener(new MyClickListener());
			
			progressDlg = new ProgressDialog(getActivity());
			progressDlg.setCancelable(true);
			
			// The popup asks shareListener for a ShareBean, and that request ends in
			// getTheShareBean.
			sharePopup = new SharePopupWindow(getActivity(), shareListener);
		}
		
		/**
		 * Lets code outside RoboGuice supply the DAO and the id directly, replacing any injected
		 * values.
		 */
		public void setInjectInfo(IShelfDao shelfDao, String uniqueId) {
			this.shelfDao = shelfDao;
			this.uniqueId = uniqueId;
		}
		
		/**
		 * Binds the views, then decides where the article data comes from and starts loading its
		 * details.
		 */
		private void initView() {
			grlContainer = (GestureRelativeLayout)rootView.findViewById(R.id.grlContainer);
			// The field names and layout ids are crossed: tvName holds the R.id.tvTitle view, and
			// tvTile holds the R.id.tvName view.
			tvName = (TextView)rootView.findViewById(R.id.tvTitle);
			tvTile = (TextView)rootView.findViewById(R.id.tvName);
			tvAuthor = (TextView)rootView.findViewById(R.id.tvAuthor);
			tvJourName = (TextView)rootView.findViewById(R.id.tvJourName);
			tvPublishDate = (TextView)rootView.findViewById(R.id.tvPublishDate);
			tvStageNum = (TextView)rootView.findViewById(R.id.tvStageNum);
			tvPageNum = (TextView)rootView.findViewById(R.id.tvPageNum);
			tvKeyword = (TextView)rootView.findViewById(R.id.tvKeyword);
			tvFrom = (TextView)rootView.findViewById(R.id.tvFrom);
			llRead = (LinearLayout)rootView.findViewById(R.id.llRead);
			llTransfer = (LinearLayout)rootView.findViewById(R.id.llTransfer);
			llIntroduce = (LinearLayout)rootView.findViewById(R.id.llIntroduce);
			tvIntroduceData = (TextView)rootView.findViewById(R.id.tvContentData);
			pbWait = rootView.findViewById(R.id.pbWait);
			
			//底栏
			View bottomView = rootView.findViewById(R.id.bottom_bar);
			ivFavorite = (ImageView)bottomView.findViewById(R.id.rss_read_collect);
			ivShare = (ImageView)bottomView.findViewById(R.id.rss_read_share);
			ivTextSize = (ImageView)bottomView.findViewById(R.id.rss_read_text);
			// The favourite button is hidden when the config flag is off. It stays disabled until
			// setIsFavorite has an id to check.
			if(!ScholarshipConfig.isAddResourceToFavorite){
				ivFavorite.setVisibility(View.GONE);
			}
			ivFavorite.setEnabled(false);
			ivTextSize.setVisibility(View.GONE);
			ivShare.setVisibility(View.VISIBLE);
			
			searchResultInfo = getArguments().getParcelable("searchResultInfo");
			boolean isFromFavorite = getArguments().getBoolean("isFromFavorite",false);
			
			// A favourite record keeps its source text in from, so that text becomes jsonString
			// for the 来源 row.
			if(isFromFavorite){
				TYPE_WHERE_FROM = FROM_FAVOURITE;
				jsonString = searchResultInfo.getFrom();
			}else{
				jsonString = getArguments().getString("jsonString");
			}
			
			int type = getArguments().getInt(KEY_FROM_WHERE);
			String d ;
			String dxNumber ;
			// WeChat launches carry no SearchResultInfo. A new one holding only the dxid is built,
			// and the title and other fields arrive only with INFO_READY.
			if(type == FROM_WEIXIN){
				TYPE_WHERE_FROM = FROM_WEIXIN;
				d = getArguments().getString(D);
				dxNumber = getArguments().getString(DX_NUMBER);
				String url ;
				if(isChinese){
					// 中刊
					url = String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_CHINESE, dxNumber,d);
				}else{
					// 外刊
					url = String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_FOREIGN, dxNumber,d);
				}
				searchResultInfo = new SearchResultInfo();
				searchResultInfo.setDxid(dxNumber);
				setIsFavorite(dxNumber);
				getDetailUrl(url);
			}else{
				// Favourite records are shown at once from the stored data, while search results
				// wait for INFO_READY.
				if(isFromFavorite){
					setViewState(searchResultInfo);
				}
				
				String dxid = null;
				List<NameValuePair> params = null;
				// Finds the dxid for the favourite lookup in this order: the stored dxid, then the
				// dxNumber query parameter of url, then the dxid parameter of firsturl or, failing
				// that, readerUrl. For example, a url ending in ?dxNumber=42 gives 42, and the
				// later sources are not read. A dxid found this way is written back, so sharing
				// and statistics can use it.
				if(!StringUtil.isEmpty(searchResultInfo.getDxid())){
					setIsFavorite(searchResultInfo.getDxid());
				}else{
					if(!StringUtil.isEmpty(searchResultInfo.getUrl())){
						params = NetUtil.parseUrl(searchResultInfo.getUrl());
						dxid = NetUtil.getParam(params, "dxNumber");
					}
					
					if(StringUtil.isEmpty(dxid)){
						if(!StringUtil.isEmpty(searchResultInfo.getFirsturl())){
							params = NetUtil.parseUrl(searchResultInfo.getFirsturl());
						}else if(!StringUtil.isEmpty(searchResultInfo.getReaderUrl())){
							params = NetUtil.parseUrl(searchResultInfo.getReaderUrl());
						}
						dxid = NetUtil.getParam(params, "dxid");
					}
					
					if(!StringUtil.isEmpty(dxid)){
						setIsFavorite(dxid);
						searchResultInfo.setDxid(dxid);
					}
				}
				
				// Without a detail URL nothing is fetched, and the read and transfer buttons keep
				// their layout state.
				if(!StringUtil.isEmpty(searchResultInfo.getDetailUrl())){
					getDetailUrl(searchResultInfo.getDetailUrl());
				}
			}
		}

		/**
		 * Fills each text row through setText, which hides any row whose value is empty. An empty
		 * from is first replaced with jsonString, so both the source row and a later favourite
		 * record use it. The introduction block is only ever shown here, never hidden again.
		 */
		private void setViewState(SearchResultInfo searchResultInfo) {
			if(TextUtils.isEmpty(searchResultInfo.getFrom())){
				searchResultInfo.setFrom(jsonString);
			}
			// Kname fills both the heading view and the 刊名 row.
			setText(searchResultInfo.getKname(), tvName, "");
			setText(searchResultInfo.getTitle(), tvTile, "");
			setText(searchResultInfo.getAuthor(), tvAuthor, "作者：");
			setText(searchResultInfo.getKname(), tvJourName, "刊名：");
			setText(searchResultInfo.getYear(), tvPublishDate, "出版日期：");
			setText(searchResultInfo.getQiHao(), tvStageNum, "期号：");
			setText(searchResultInfo.getPages(), tvPageNum, "页码：");
			setText(searchResultInfo.getKeyword(), tvKeyword, "关键词：");
			setText(searchResultInfo.getFrom(), tvFrom, "来源：");
			
			if(!StringUtil.isEmpty(searchResultInfo.getIntroduce())){
				tvIntroduceData.setText(searchResultInfo.getIntroduce());
				llIntroduce.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Enabling the button only here means the collect click cannot run before an id has been
		 * checked against the favourites.
		 */
		private void setIsFavorite(String id) {
			if(scholarshipManager.isInFavorite(id)){
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
			}else{
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
			}
			ivFavorite.setEnabled(true);
		}

		/**
		 * Starts a new loader thread on each call. Its results come back as INFO_READY and
		 * URL_READY messages.
		 */
		private void getDetailUrl(String detailUrl) {
			new DetailLoader(this, detailUrl).start();
		}

		/**
		 * Puts the label before the value, e.g. author X with 作者： shows 作者：X. An empty value hides
		 * the view instead.
		 */
		private void setText(String text,TextView view,String itemString) {
			if(!StringUtil.isEmpty(text)){
				view.setText(itemString + text);
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
		
		/**
		 * This method only makes buttons visible, so a button that is already visible stays
		 * visible. Transfer also appears when the article reports hasFirst without a transfer URL;
		 * in that case TransferThread fetches the URL on submit.
		 */
		private void setButtonState() {
			if(!StringUtil.isEmpty(readUrl)){
				llRead.setVisibility(View.VISIBLE);
			}
			if(!StringUtil.isEmpty(transferUrl) || searchResultInfo.isHasFirst()){
				llTransfer.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * When the article is already a favourite, only the id is filled, and that is what the
		 * removal call receives; otherwise a full record is built. pubData joins year and issue:
		 * year 2010 and issue 3 give "2010 - 3", and a missing year gives " - 3". The insert time
		 * is in whole seconds cast to int. Author holds Kname, and chnlUuid holds the from text.
		 */
		private RssFavoriteInfo getFavoriteInfo() {
			RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
			favoriteInfo.setNewsId(searchResultInfo.getDxid());
			if(!isFavorite){
				StringBuffer buffer = new StringBuffer();
				if(!StringUtil.isEmpty(searchResultInfo.getYear())){
					buffer.append(searchResultInfo.getYear());
				}
				if(!StringUtil.isEmpty(searchResultInfo.getQiHao())){
					buffer.append(" - " + searchResultInfo.getQiHao());
				}
				
				favoriteInfo.setTitle(searchResultInfo.getTitle());
				favoriteInfo.setCover(searchResultInfo.getCoverUrl());
				if(!StringUtil.isEmpty(searchResultInfo.getIntroduce())){
					favoriteInfo.setAbstracts(searchResultInfo.getIntroduce());
				}
				favoriteInfo.setAuthor(searchResultInfo.getKname());
				favoriteInfo.setDetailUrl(searchResultInfo.getDetailUrl());
				favoriteInfo.setPubData(buffer.toString());
				favoriteInfo.setResourceType(12);
				favoriteInfo.setInsertTime((int) (System.currentTimeMillis() / 1000));
				favoriteInfo.setChnlUuid(searchResultInfo.getFrom());
			}
			return favoriteInfo;
		}
		
		/**
		 * Changes only the flag, the icon and the toast. The caller has already changed the stored
		 * favourites.
		 */
		private void setCollectView(boolean isToFavorite) {
			if(isToFavorite){
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
			}else{
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
			}
		}
		
		/**
		 * 分享至微信
		 */
		public boolean shareToWeiXin(boolean isTransAppInfo, boolean isSendToFriend) {
			// Returns true and does nothing when there is no article. It returns false only when
			// app-info sending is not requested. getTheShareBean downloads the cover on the
			// calling thread.
			boolean result = true;
			if(searchResultInfo != null){
				if (isTransAppInfo) {
					ShareBean shareBean = getTheShareBean();
					mClientApi.sendAppData(null, shareBean.getUrl(), shareBean.getSubject(),
							shareBean.getImage(), shareBean.getContent(), isSendToFriend);
				} else {
					result = false;
				}
			}
			
			return result;
		}
		
		/**
		 * 获取网页链接参数
		 */
		private String getWebPageParms() {
			// languageType is 0 for Chinese journals and 1 otherwise. The result looks like
			// shareMediaType=2&dxNumber=42&d=abc&languageType=0&source=, with an empty source.
			int languageType = 1;
			if (getArguments().getBoolean(JournalDetailActivity.LANGUAGE_CHINESE, true)) {
				languageType = 0;
			}
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("shareMediaType").append("=").append(2)
					.append("&dxNumber=").append(searchResultInfo.getDxid())
					.append("&d=").append(getDFromDetailUrl())
					.append("&languageType=").append(languageType)
					.append("&source=").append("");
			return buffer.toString();
		}
		
		/**
		 * Reads the d query parameter of the current detail URL. Share links and read statistics
		 * use it.
		 */
		private String getDFromDetailUrl(){
			String detailUrl = searchResultInfo.getDetailUrl();
			return NetUtil.getParam(NetUtil.parseUrl(detailUrl), "d");
		}
		
		/**
		 * Set in onAttach.
		 */
		private WxClientApi mClientApi = null;
		
		/**
		 * Weibo text is limited. The budget is WEIBO_MAX_LENGTH minus the length of the download
		 * URL; getContent fills the article text within it, and the URL is appended after that
		 * text. Title and cover go as separate extras.
		 */
		public void shareToWeibo() {
			Intent i = new Intent(getActivity(), WeiboShareActivity.class);
			StringBuffer sbShareContent = new StringBuffer();
			int maxShareWeiboLength = WeiboShareActivity.WEIBO_MAX_LENGTH;
			int tempSetLength = maxShareWeiboLength;
			String content = WeiboApplicationConfig.APP_DOWNLOAD_URL;
			maxShareWeiboLength = maxShareWeiboLength - content.length();
			
			if(searchResultInfo != null){
				// tempSetLength starts as the full limit, and getContent overwrites it as fields
				// are added.
				getContent(sbShareContent, maxShareWeiboLength, tempSetLength); 
				
				if(!StringUtil.isEmpty(searchResultInfo.getCoverUrl())){
					i.putExtra("img", searchResultInfo.getCoverUrl());
				}
				i.putExtra("name", searchResultInfo.getTitle());
			}
			
			sbShareContent.append(content);
			
			i.putExtra("url",WeiboApplicationConfig.APP_DOWNLOAD_URL);
			i.putExtra("content", sbShareContent.toString());
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}

		/**
		 * Builds the share text in a fixed field order. The journal name and the title are cut to
		 * fit: if the buffer exceeds the budget and the budget is at least 4, it is cut to
		 * budget-4 and "...\n" (4 chars) is added. For example, a budget of 100 and a 120-char
		 * buffer become 96 chars plus the ellipsis, 100 in all. Each later field is appended whole
		 * and kept only if the buffer still fits the budget. Otherwise the buffer is set back to
		 * the length last stored in tempSetLength.
		 */
		private void getContent(StringBuffer sbShareContent,
				int maxShareWeiboLength, int tempSetLength) {
			if(!StringUtil.isEmpty(searchResultInfo.getKname())){
				sbShareContent.append(searchResultInfo.getKname());
				tempSetLength = sbShareContent.length();
				if(tempSetLength > maxShareWeiboLength){
					if(maxShareWeiboLength >= 4){
						sbShareContent.setLength(maxShareWeiboLength - 4);
						sbShareContent.append("...\n");
					}
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getTitle())){
				sbShareContent.append("《").append(searchResultInfo.getTitle()).append("》");
				tempSetLength = sbShareContent.length();
				if(tempSetLength > maxShareWeiboLength){
					if(maxShareWeiboLength >= 4){
						sbShareContent.setLength(maxShareWeiboLength - 4);
						sbShareContent.append("...\n");
					}
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getAuthor())){
				sbShareContent.append(" 作者:").append(searchResultInfo.getAuthor());
				if(sbShareContent.length() > maxShareWeiboLength){
					sbShareContent.setLength(tempSetLength);
				}else{
					tempSetLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPublisher())){
				sbShareContent.append(" 出版社:").append(searchResultInfo.getPublisher());
				if(sbShareContent.length() > maxShareWeiboLength){
					sbShareContent.setLength(tempSetLength);
				}else{
					tempSetLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getYear())){
				sbShareContent.append(" 出版日期:").append(searchResultInfo.getYear());
				if(sbShareContent.length() > maxShareWeiboLength){
					sbShareContent.setLength(tempSetLength);
				}else{
					tempSetLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getIsbn())){
				sbShareContent.append(" ISBN:").append(searchResultInfo.getIsbn());
				if(sbShareContent.length() > maxShareWeiboLength){
					sbShareContent.setLength(tempSetLength);
				}else{
					tempSetLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPages())){
				sbShareContent.append(" 页码:").append(searchResultInfo.getPages());
				if(sbShareContent.length() > maxShareWeiboLength){
					sbShareContent.setLength(tempSetLength);
				}else{
					tempSetLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getKeyword())){
				sbShareContent.append(" 关键字:").append(searchResultInfo.getKeyword());
				if(sbShareContent.length() > maxShareWeiboLength){
					sbShareContent.setLength(tempSetLength);
				}else{
					tempSetLength = sbShareContent.length();
				}
			}
		}
		
		/**
		 * Routes by the shape of the URL: the read-protocol prefix, the picture-reading flag, the
		 * English reading host, or anything else, which goes to a web viewer titled with the
		 * article title.
		 */
		private void readJournal(String url) {
			if (url.startsWith(ScholarshipWebInterfaces.PROTOCOL_READ_URL)){
				int index = url.indexOf("readurl=") + 8;
				String readUrl=url.substring(index);
				startReadOnlinePdf(readUrl);
			} else if (url.contains(ScholarshipWebInterfaces.PROTOCOL_PIC_READ_FLAG)) {  //看图
				List<NameValuePair> params = NetUtil.parseUrl(url);
				String dxid = NetUtil.getParam(params, "dxid");
				// Page-image reading loads by dxid in its own screen. That screen is started for a
				// result so the read can be counted.
				Intent intent = new Intent(getActivity(), LoadingJournalActivity.class);
				intent.putExtra("dxid", dxid);
				startActivityForResult(intent, REQUEST_CODE_LOAD_JOUR);
			} else if (url.contains("eng.m.5read.com/")) {
				// URLs on this host go to the PDF reader unchanged.
				startReadOnlinePdf(url);
			} else {
				Intent intent = new Intent(getActivity(), TitledWebViewer.class);
				intent.putExtra("url", url);
				intent.putExtra("title", searchResultInfo.getTitle());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}
		
		
		/**
		 * 打开在线阅读PDF
		 * @param readUrl
		 */
		protected void startReadOnlinePdf(String readUrl) {
			// Tells the PDF reader to delete its copy after reading. Its result code drives the
			// statistic in onActivityResult.
			Intent intent=new Intent(getActivity(),ReadOnlinePdf.class);
			intent.putExtra("url", readUrl);
			intent.putExtra("deleteAfterRead", true);
			startActivityForResult(intent, REQUEST_CODE_ONLINE_PDF);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Both readers record the same online-read statistic with d and dxNumber. They do so
			// only for RESULT_OK with non-null data, so a cancelled read records nothing.
			if (requestCode == REQUEST_CODE_ONLINE_PDF) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("d", getDFromDetailUrl()));
					params.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));
					StatWrapper.onReadJournalOnLine(getActivity(), NetUtil.encodeParams(params));
				}
			} else if (requestCode == REQUEST_CODE_LOAD_JOUR) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("d", getDFromDetailUrl()));
					params.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));
					StatWrapper.onReadJournalOnLine(getActivity(), NetUtil.encodeParams(params));
				}
			}
		}
		
		/**
		 * Created anew for each transfer dialog. TransferClickListener reads the code from the
		 * latest one.
		 */
		VerifyCodeHelper verifyCodeHelper;

		/**
		 * A stored email fills the field and makes it non-focusable. If the transfer URL already
		 * carries mf.email, the field is disabled, and the submit listener neither checks nor
		 * sends an email. The verification image is requested after the dialog is shown.
		 */
		private void showTransferDlg() {
			CustomerDialog dlg = new CustomerDialog(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View transferView = inflater.inflate(R.layout.document_transfer, null);
			
			TextView tvTitle = (TextView)transferView.findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.transfer_message);
			EditText etEmail = (EditText)transferView.findViewById(R.id.etEmail);
			verifyCodeHelper = new VerifyCodeHelper();
			verifyCodeHelper.init(transferView);
			
			String paramEmail = getParamEmail(transferUrl);
			boolean hasParamEmail = !TextUtils.isEmpty(paramEmail);
			if (!TextUtils.isEmpty(scholarshipManager.getEmail())) {
				etEmail.setText(scholarshipManager.getEmail());
				etEmail.setFocusable(false);
			}
			
			if (hasParamEmail) {  // 如果邮箱已经存在
				etEmail.setEnabled(false);
			}
			dlg.addContentView(transferView);
			dlg.setPositiveButton(R.string.submit, 
					new TransferClickListener(this, hasParamEmail, etEmail))
					.setNegativeButton(R.string.cancel, null);
			
			dlg.show();
			verifyCodeHelper.getVerifyCodeImage();
		}

		
		/**
		 * Looks up EMAIL_PARAM_NAME among the query parameters of url.
		 */
		private String getParamEmail(String url) {
			return NetUtil.getParam(url, EMAIL_PARAM_NAME);
		}
		
		/**
		 * Shows the wait dialog before the thread starts, so it stays up until the handler
		 * dismisses it on TRANSFER_OK or TRANSFER_ERROR.
		 */
		final void transfer(String email, String verifyCode) {
			progressDlg.setMessage("正在进行文献传递…");
			progressDlg.show();
			new TransferThread(this, email, verifyCode).start();
		}
		
		private void showMessageDlg(String message) {
			CustomerDialog dlg = new CustomerDialog(getActivity());
			dlg.setMessage(message);
			dlg.setPositiveButton(R.string.ok_button, null);
			dlg.show();
		}
		
		/**
		 * Built in onActivityCreated on the main thread, so handleMessage runs there and may touch
		 * views. The worker threads only post messages to it.
		 */
		class JournalDetailHandler extends Handler{
			private static final int TRANSFER_OK = 1;
			private static final int TRANSFER_ERROR = 2;
			private static final int URL_READY = 3;
			private static final int INFO_READY = 4;
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TRANSFER_OK:
					progressDlg.dismiss();
					String okMsg = (String)msg.obj;
					showMessageDlg(okMsg);
					break;
				case TRANSFER_ERROR:
					progressDlg.dismiss();
					String errorMsg = (String)msg.obj;
					showMessageDlg(errorMsg);
					break;
				// When the JSON yields no URL info, falls back to the URLs already on
				// searchResultInfo.
				case URL_READY:
					pbWait.setVisibility(View.GONE);
					BookDetailUrlInfo detailUrlInfo = (BookDetailUrlInfo)msg.obj;
					if(detailUrlInfo != null){
						readUrl = detailUrlInfo.getReadurl();
						transferUrl = detailUrlInfo.getFirsturl();
					}else{
						readUrl = searchResultInfo.getReaderUrl();
						transferUrl = searchResultInfo.getFirsturl();
					}
					setButtonState();
					break;
				// Replaces the whole object, so later favourite, share and transfer steps use the
				// parsed info. DetailLoader sends this message before URL_READY, so setButtonState
				// then reads hasFirst from the parsed object.
				case INFO_READY:
					searchResultInfo = (SearchResultInfo) msg.obj;
					setViewState(searchResultInfo);
					break;
				default:
					break;
				}
			}
		}
		
		
		class MyClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.llRead){
					readJournal(readUrl);
				}else if(v.getId() == R.id.llTransfer){
					showTransferDlg();
				}else if (v.getId() == R.id.rss_read_share) {
					sharePopup.show();
				}else if(v.getId() == R.id.rss_read_collect){
					// getFavoriteInfo reads isFavorite before setCollectView flips it, so the
					// record matches the action.
					if(isFavorite){
						scholarshipManager.deleteFromFavorite(getFavoriteInfo());
						setCollectView(false);
					}else{
						scholarshipManager.add2Favorite(getFavoriteInfo());
						setCollectView(true);
					}
				}
			}
		}
		
		/**
		 * The initializer runs at construction and passes this fragment before any views exist.
		 * The bean itself is built only when the popup asks for it.
		 */
		private ShareListener shareListener = new JournalShareListener(this);
		
		/**
		 * Builds a type-2 bean with the web-page parameter string as url, the title as subject and
		 * the labelled fields as content. When the cover URL is valid, the cover is fetched with a
		 * blocking stream read, scaled to a 50x50 thumbnail, and the full bitmap is recycled. Any
		 * failure leaves the image null, and errors only print a stack trace.
		 */
		final ShareBean getTheShareBean() {
			ShareBean shareBean = new ShareBean();
			shareBean.setType(2);
			shareBean.setUrl(getWebPageParms());
			shareBean.setSubject(searchResultInfo.getTitle());
			
			StringBuilder sbShareContent = new StringBuilder();
			if(!StringUtil.isEmpty(searchResultInfo.getAuthor())){
				sbShareContent.append(" 作者:").append(searchResultInfo.getAuthor());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPublisher())){
				sbShareContent.append(" 出版社:").append(searchResultInfo.getPublisher());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getYear())){
				sbShareContent.append(" 出版日期:").append(searchResultInfo.getYear());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getIsbn())){
				sbShareContent.append(" ISBN:").append(searchResultInfo.getIsbn());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPages())){
				sbShareContent.append(" 页数:").append(searchResultInfo.getPages());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getContent())){
				sbShareContent.append(" 简介:").append(searchResultInfo.getContent());
			}
			
			
			shareBean.setContent(sbShareContent.toString());
			Bitmap bitmap = null;
			if(StringHelper.isValidateUrl(searchResultInfo.getCoverUrl())){
				Bitmap bmp = null;
				try {
					InputStream in = new URL(searchResultInfo.getCoverUrl()).openStream();
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						// Closes the stream even when decoding throws.
						in.close();
					}
				} catch (MalformedURLException mue) {
					mue.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				
				if (bmp != null) {
					bitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
				}
			}
			
			shareBean.setImage(bitmap);

			return shareBean;
		}

		/**
		 * Handles only the right fling, which finishes the activity with its exit animation.
		 */
		static class FlingFinishListener extends MyGestureListener {

			final JournalDetailActivity.JournalDetailFragment fragment;
			private final Activity activity;

			FlingFinishListener(JournalDetailActivity.JournalDetailFragment fragment, Activity activity) {
				super(activity);
				this.fragment = fragment;
				this.activity = activity;
			}

			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(activity);
			}
		}

		/** 载入文章的详细信息: 先送出文章信息 (INFO_READY), 再送出阅读与传递地址 (URL_READY, 失败时为 null) */
		static class DetailLoader extends Thread {

			final JournalDetailActivity.JournalDetailFragment fragment;
			private final String detailUrl;

			DetailLoader(JournalDetailActivity.JournalDetailFragment fragment, String detailUrl) {
				this.fragment = fragment;
				this.detailUrl = detailUrl;
			}

			@Override
			public void run() {
				// Stored first, so TransferThread can fetch the transfer URL from it again.
				fragment.detailInfoUrl = detailUrl;
				// The same JSON is parsed twice: once for the article info and once for the URL
				// info.
				String json = NetUtil.getString(detailUrl);
				SearchResultInfo info = JsonParser.getScholarShipNp(json);
				// INFO_READY is skipped when parsing fails. URL_READY is always sent, so the wait
				// indicator is always hidden.
				if (info != null) {
					fragment.handler.obtainMessage(JournalDetailHandler.INFO_READY, info).sendToTarget();
				}
				fragment.handler.obtainMessage(JournalDetailHandler.URL_READY, JsonParser.getBookDetailUrlInfo(json)).sendToTarget();
			}
		}

		/**
		 * Checks the input before starting a transfer. A failed check only shows a toast.
		 */
		static class TransferClickListener implements DialogInterface.OnClickListener {

			private final boolean hasParamEmail;
			private final EditText etEmail;
			final JournalDetailActivity.JournalDetailFragment fragment;

			TransferClickListener(JournalDetailActivity.JournalDetailFragment fragment, boolean hasParamEmail, EditText etEmail) {
				this.fragment=fragment;
				this.hasParamEmail = hasParamEmail;
				this.etEmail = etEmail;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String email = null;
				String verifyCode = fragment.verifyCodeHelper.getVerifyCode();
				// The email is checked only when the transfer URL lacks one; otherwise null is
				// passed on.
				if (!hasParamEmail) {
					email = etEmail.getText().toString();

					if (!RegexUtils.checkEmail(email)) {
						ToastManager.showTextToast(fragment.getActivity(), R.string.please_input_your_email_correctly);
						return;
					}
				}

				// An empty verification code stops the transfer with a toast.
				if (TextUtils.isEmpty(verifyCode)) {
					ToastManager.showTextToast(fragment.getActivity(), "请输入验证码");
				} else {
					fragment.transfer(email, verifyCode);
				}
			}

		}

		/**
		 * Runs the network side of a transfer and reports only through TRANSFER_OK or
		 * TRANSFER_ERROR. Each return path sends exactly one message, and that message dismisses
		 * the wait dialog.
		 */
		static class TransferThread extends Thread {

			final JournalDetailActivity.JournalDetailFragment fragment;
			private final String email;
			private final String verifyCode;

			TransferThread(JournalDetailActivity.JournalDetailFragment fragment,String email, String verifyCode) {
				this.fragment = fragment;
				this.email = email;
				this.verifyCode = verifyCode;
			}

			@Override
			public void run() {
				// Without a transfer URL, the email is registered first, and code 0 there is a
				// failure that carries the server's message. The first URL is then fetched again
				// from the detail URL; if it is still empty, the transfer ends with a generic
				// failure.
				if (StringUtil.isEmpty(fragment.transferUrl)) {
					DocumentTransferInfo documentTransferInfo = fragment.scholarshipManager.completeEmail(email);
					if (documentTransferInfo.getCode() == 0) {
						fragment.handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR, documentTransferInfo.getMsg())
								.sendToTarget();
						return;
					}
					fragment.transferUrl = JsonParser.getFirstUrl(fragment.detailInfoUrl);
					if (StringUtil.isEmpty(fragment.transferUrl)) {
						fragment.handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR, "咨询提交失败！")
								.sendToTarget();
						return;
					}
				}
				// The request sends the tail of the transfer URL from mf.title onward, plus the
				// code. For "...?mf.email=a&mf.title=T&mf.id=9" and code 1234, it appends
				// "mf.title=T&mf.id=9&mf.verifycode=1234" to the transmit URL.
				if (!StringUtil.isEmpty(fragment.transferUrl)
						&& fragment.transferUrl.contains(JournalDetailActivity.TITLE_PARAM_NAME)) {
					String transmitParam = fragment.transferUrl.substring(fragment.transferUrl
							.indexOf(JournalDetailActivity.TITLE_PARAM_NAME));
					transmitParam += "&mf.verifycode=" + verifyCode;

					DocumentTransferInfo transferInfo = JsonParser
							.documentTransfer(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL + transmitParam);
					int code = transferInfo.getCode();
					// Here both 0 and 1 count as success. Any other code shows the server's
					// message as an error.
					if (code == 0 || code == 1) {
						fragment.handler.obtainMessage(JournalDetailHandler.TRANSFER_OK, transferInfo.getMsg())
								.sendToTarget();
						return;
					} else {
						fragment.handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR, transferInfo.getMsg())
								.sendToTarget();
						return;
					}
				} else {
					fragment.handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR, "咨询提交失败！").sendToTarget();
					return;
				}
			}
		}

		/**
		 * Builds the share bean on demand from the fragment's current state.
		 */
		static class JournalShareListener implements ShareListener {

			final JournalDetailActivity.JournalDetailFragment fragment;

			JournalShareListener(JournalDetailActivity.JournalDetailFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public ShareBean getShareBean() {
				return fragment.getTheShareBean();
			}

		}
	} 
}
