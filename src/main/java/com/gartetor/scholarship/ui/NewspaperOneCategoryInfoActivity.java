/*
 * Shows one newspaper's information page: its title, ISSN, publishing period and cover, with a
 * paged list of its issues. The category object in the intent supplies the id and name used by
 * every other method, so onCreate reads it before view2Data and the first data load. A tapped
 * issue either opens NewsPaperWebViewer, shows a toast that it cannot be read, or offers to send
 * the document by email. The send path rebuilds the current search URL for a single item and hands
 * it to the inherited three-argument transmitDocument on a new thread.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewspaperOneCategoryInfoActivity extends OneCategoryInfoAcitvity{
	
	private boolean hasParamEmail;
	private String npId;
	private SSImageLoader mImageLoader;
	private String npName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = SSImageLoader.getInstance();
		// npId and npName must be set before view2Data and startCatalogData, because both read
		// them.
		npCategoryInfo = getIntent().getParcelableExtra("npCategoryInfo");
		npId = npCategoryInfo.getcId();
		npName = npCategoryInfo.getName();
		view2Data();
		startCatalogData(false);
	}
	
	@Override
	protected void view2Data() {		
		tvTitle.setText(npName);
		jcName.setText("报名：" + npName);
		// The ISSN and period labels are set only when a value exists, so otherwise they keep
		// their layout defaults.
		if(!StringUtil.isEmpty(npCategoryInfo.getIssn()))
			jcIssn.setText("ISSN：" + npCategoryInfo.getIssn());
		if(!StringUtil.isEmpty(npCategoryInfo.getPeriod()))
			jcPublishDate.setText("出版周期：" + npCategoryInfo.getPeriod());
		
		// With no id the cover is left as it is. With an id, the locally stored cover file is used
		// if it exists, and the default newspaper image is used otherwise.
		if(!StringUtil.isEmpty(npId)){
			String path = ResourcePathGenerator.getLocalResourceCoverPath(npId);
			Bitmap bitmap = null;
			if(!TextUtils.isBlank(path)){
				File bmpFile = new File(path);
				if(bmpFile.exists()){
					bitmap =  mImageLoader.loadImageSync(Uri.fromFile(bmpFile).toString());
				}
			}
			if(bitmap != null){
				jourCover.setImageBitmap(bitmap);
			}else{
				jourCover.setImageResource(R.drawable.newspaper_cover_content);
			}
		}		
	}
	
	@Override
	protected void getCategoryData(ArrayList<Map<String, Object>> list) {
		// The URL is rebuilt on every load from npId and currentPage; searchUrl keeps the last
		// one, and transmitDocument later relies on it.
		searchUrl = String.format(ScholarshipWebInterfaces.URL_NEWSPAPER_INFO,npId,currentPage);
		// The parser fills list in place and returns the total hit count.
		hitCount = JsonParser.getSearchResultList(searchUrl, list);
	}
	
	@Override
	protected void onClickMore(){
		Intent intent = new Intent(this, NPCalendarActivity.class);
		intent.putExtra("npId", npId);
		intent.putExtra("title", npName);	
		startActivity(intent);
	}
	
	@Override
	protected void OnItemClickToTransition(SearchResultInfo searchResultInfo) {
		String dxid = searchResultInfo.getDxid();			
		// There are three outcomes. A reader URL opens the web viewer. No first URL and no
		// hasFirst flag means the issue cannot be read. Anything else offers an email transfer of
		// the first URL.
		if(!StringUtil.isEmpty(searchResultInfo.getReaderUrl())){
			Intent intent = new Intent(NewspaperOneCategoryInfoActivity.this, NewsPaperWebViewer.class);
			intent.putExtra("url", searchResultInfo.getReaderUrl());
			intent.putExtra("durl", searchResultInfo.getUrl());
			intent.putExtra("title", searchResultInfo.getTitle());
			if(StringUtil.isEmpty(dxid)){
				// When the result has no dxid, it is taken from the reader URL's "dxid" query
				// parameter, so the viewer and the stats call get the same value.
				dxid = NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getReaderUrl()), "dxid");
			}
			intent.putExtra("dxid", dxid);
			intent.putExtra("from", searchResultInfo.getFrom());
			startActivity(intent);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("title", searchResultInfo.getTitle()));
			params.add(new BasicNameValuePair("dxid", dxid));
			params.add(new BasicNameValuePair("url", searchResultInfo.getUrl()));
			// Each online read is logged with title, dxid and detail URL, encoded as request
			// parameters.
			StatWrapper.onReadNewspaperOnLine(this, NetUtil.encodeParams(params));
		}else if(StringUtil.isEmpty(searchResultInfo.getFirsturl()) && !searchResultInfo.isHasFirst()){
			ToastManager.showTextToast(this, "暂不能阅读！");
		}else {
		    // This is computed before the dialog opens, and the dialog uses it to decide whether
		    // to ask for an email.
		    hasParamEmail = !StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail());
			this.showTransferDlg(searchResultInfo.getFirsturl());
		}
	}

	private void showTransferDlg(final String url) {
		CustomerDialog dlg = new CustomerDialog(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View transferView = inflater.inflate(R.layout.document_transfer, null);
		TextView tvTitle = (TextView) transferView.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.no_content_wether_transmit);
		
		final View vEmailGroup = transferView.findViewById(R.id.vEmailGroup);
		final EditText etEmail = (EditText) transferView.findViewById(R.id.etEmail);
		// With no stored email, the dialog asks for one and prefills the field from the manager's
		// value if that value is not blank; with a stored email, the field group is hidden.
		if (!hasParamEmail) {
			tvTitle.setText(R.string.please_input_your_email);
			final ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
			String email = scholarshipManager.getEmail();
			if (!TextUtils.isBlank(email)) {
				etEmail.setText(email);
			}
		} else {
			vEmailGroup.setVisibility(View.GONE);
		}
		dlg.addContentView(transferView);
		dlg.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// email stays null when a stored address exists; otherwise the typed address
					// must pass RegexUtils.checkEmail or the submit is dropped with a toast.
					String email = null;
					if (!hasParamEmail) {
						email = etEmail.getText().toString();
						if(!RegexUtils.checkEmail(email)){
							ToastManager.showTextToast(NewspaperOneCategoryInfoActivity.this, R.string.please_input_your_email_correctly);
							return;
						}
					}
					transmitDocument(url,email);
				}
			}).setNegativeButton(R.string.cancel, null);
		dlg.show();
	}
	
	public void transmitDocument(final String transferUrl, final String email){
		progressDlg.setMessage(getString(R.string.transmiting));
		progressDlg.show();
				
		new Thread(){

			@Override
			public void run() {
				// The URL is cut just after "&page=" (6 characters) and a one-item page is
				// appended: with getPosition() 4 the result ends "&page=5&jpagesize=1".
				final String baseUrl = searchUrl.substring(0, searchUrl.indexOf("&page=") + 6);
				final String pageUrl = baseUrl + (getPosition() + 1)+"&jpagesize=1";
				transmitDocument(transferUrl,email,pageUrl);
			}
		
			}.start();
	}
}
