/*
 * Collects a page range, an optional email address and a verification code for a book, checks
 * them, then sends a document transfer request on a background thread. Intent extras supply the
 * book's page count, an existing transfer URL and a detail URL. When no transfer URL exists, one
 * is derived from the detail URL on the first submit and kept in a field. Results come back
 * through a Handler on the main thread and are shown in a dialog. Closing the screen hands the
 * derived URL back to the caller as the activity result.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.Switch;

/**
 * 文献传递
 */

public class BookDocumentTransfer extends DefaultActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Query parameter whose presence in the incoming transfer URL means the email is already fixed
	 * and is not asked for.
	 */
	public static String EMAIL_PARAM_NAME = "fbf.email";
	/**
	 * Marker searched for by getTransferUrl; everything from it onward is carried over to the
	 * transmit request.
	 */
	public static String TITLE_PARAM_NAME = "fbf.bookname";

	private BookDocumentTransferHandler handler;
	private LinearLayout llStartPage, llEndPage;
	private Button btnBack, btnSubmit;
	private TextView tvTitle, tvState, tvEnd, tvPageNumNotice;
	private EditText etStartPageNum, etEndPageNum;
	private Switch selectSwitch;
	private LinearLayout vEmailGroup;
	private EditText etEmail;
	private GestureDetector gestureDetector;
	private VerifyCodeHelper verifyCodeHelper;
	
	/**
	 * True when the incoming transfer URL carries an email parameter; it locks the email field,
	 * skips email validation and stops setFinish from returning the URL.
	 */
	private boolean hasParamEmail;
	private InputMethodManager imm;
	protected ProgressDialog progressDlg;
	/**
	 * Starts as the intent extra and may be filled in and rewritten by the worker thread in
	 * transmitDocument.
	 */
	private String transferUrl;
	/**
	 * Book's total page count as text, used as the upper bound for both page fields.
	 */
	protected String pageNum;
	/**
	 * Format string for the query suffix, filled with start page, end page, the switch flag as 1
	 * or 0, and the verification code.
	 */
	protected String pagesParam = ScholarshipWebInterfaces.pagesParam;
	protected boolean switchOn;

	public BookDocumentTransfer() {
		this.switchOn = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_transfer);
		initView();
		setGestureDetector();
		handler = new BookDocumentTransferHandler();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(true);
		
		// Every dismissal, whether after a result or on back, fetches a new verification image, so
		// the next attempt uses a fresh code.
		progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				verifyCodeHelper.getVerifyCodeImage();
			}
		});

		pageNum = getIntent().getStringExtra("pageNum");
		transferUrl = getIntent().getStringExtra("transferUrl");

		// The email parameter is only looked up when a transfer URL was passed in; otherwise
		// hasParamEmail stays false and the user must type an email.
		if (!StringUtil.isEmpty(transferUrl)) {
			hasParamEmail = !TextUtils.isEmpty(getParamEmail(transferUrl));
		}

		if (hasParamEmail) {
			etEmail.setText(getParamEmail(transferUrl));
			etEmail.setEnabled(false);
		}

		tvPageNumNotice.setText(getString(R.string.transmit_pagenum_notice,
				pageNum));
		etStartPageNum.requestFocus();
		imm.showSoftInput(etStartPageNum, 0);
		verifyCodeHelper.getVerifyCodeImage();
	}

	private void setGestureDetector() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
		
			@Override
			public void onFling2RightDetected() {
				setFinish();
			}
		});
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("文献传递");
		llStartPage = (LinearLayout) findViewById(R.id.startPage);
		llEndPage = (LinearLayout) findViewById(R.id.endPage);
		tvState = (TextView) llStartPage.findViewById(R.id.labelInfo);
		tvState.setText("起始页");
		etStartPageNum = (EditText) llStartPage.findViewById(R.id.editInfo);
		tvEnd = (TextView) llEndPage.findViewById(R.id.labelInfo);
		tvEnd.setText("结束页");
		etEndPageNum = (EditText) llEndPage.findViewById(R.id.editInfo);

		selectSwitch = (Switch) findViewById(R.id.swh_select);
		selectSwitch.setChecked(false);
		selectSwitch.setOnCheckedChangeListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		tvPageNumNotice = (TextView) findViewById(R.id.tvPageNumNotice);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		etEndPageNum.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etEndPageNum.setOnEditorActionListener(this);

		vEmailGroup = (LinearLayout) findViewById(R.id.vEmailGroup);
		etEmail = (EditText) findViewById(R.id.etEmail);
		verifyCodeHelper = new VerifyCodeHelper();
		verifyCodeHelper.init(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSubmit) {
			onSubmitBtnClick();
		} else if (id == R.id.btnBack) {
			// Dismissing here also triggers the verification image refresh from the dismiss
			// listener before the screen closes.
			progressDlg.dismiss();
			setFinish();
		}
	}

	/**
	 * Checks run in order: email, both page fields present, range size, page count known, both
	 * pages within it, then a non-empty code; the first failure shows a toast and stops. Example:
	 * pages 10 to 59 give 50 pages and pass, 10 to 60 give 51 and are refused, 5 to 4 give 0 and
	 * are refused.
	 */
	private void onSubmitBtnClick() {
		String startPage = etStartPageNum.getText().toString();
		String endPage = etEndPageNum.getText().toString();
		String email = null;
		String verifyCode = verifyCodeHelper.getVerifyCode();
		// When the email comes from the URL, email stays null and is passed on as null.
		if(!hasParamEmail) {
            email = String.valueOf(etEmail.getText());
            if (!RegexUtils.checkEmail(email)) {
                ToastManager.showTextToast(BookDocumentTransfer.this,
                        R.string.please_input_your_email_correctly);
                return;
            }
        }

		if (!startPage.equals("") && !endPage.equals("")) {
			int startPageI = Integer.parseInt(startPage);
			int endPageI = Integer.parseInt(endPage);
			int pages = endPageI - startPageI + 1;
			if (pages > 50) {
				ToastManager.showTextToast(BookDocumentTransfer.this, "传递页数不能大于50");
			} else if (pages < 1) {
				ToastManager.showTextToast(BookDocumentTransfer.this, "传递页数不能小于1");
			} else if (pageNum != null && !pageNum.equals("")) {
				int totalPages = Integer.parseInt(pageNum);
				// Only upper bounds are checked here; with a total of 200, start 150 and end 199
				// pass.
				if (startPageI <= totalPages && endPageI <= totalPages) {
					if(TextUtils.isEmpty(verifyCode)) {
						ToastManager.showTextToast(BookDocumentTransfer.this, "请输入验证码");
					} else {
						Log.i("Book","switchOn ："+ switchOn);
						transmitDocument(startPage, endPage, email, verifyCode);
					}
				} else {
					ToastManager.showTextToast(
							BookDocumentTransfer.this,
							String.format("页码无效，本书共有%d页", totalPages));
				}
			} else {
				ToastManager.showTextToast(BookDocumentTransfer.this,
						"图书页码初始化失败");
			}
		} else {
			ToastManager.showTextToast(BookDocumentTransfer.this,
					"请输入起始页和结束页");
		}
	}

	private String getParamEmail(String url) {
		return NetUtil.getParam(url, EMAIL_PARAM_NAME);
	}

	/**
	 * Shows a progress dialog and performs the network calls on a new thread; results reach the UI
	 * through handler.
	 */
	public void transmitDocument(final String startPage, final String endPage,
			final String email, final String verifyCode) {
		progressDlg.setMessage("正在进行文献传递…");
		progressDlg.show();
		new Thread() {
			@Override
			public void run() {
				if (StringUtil.isEmpty(transferUrl)) {// 首次传递需要获取文献传递请求地址
					// A completeEmail result with code 0 ends the attempt with its message; any
					// other result, including null, goes on to fetch the URL from the detail URL
					// extra.
					DocumentTransferInfo info = ScholarshipManager.getInstance()
							.completeEmail(email);
					if (info != null && info.getCode() == 0) {
						ToastManager.showTextToast(BookDocumentTransfer.this,
								info.getMsg());
						progressDlg.dismiss();
						return;
					}
					transferUrl = JsonParser.getFirstUrl(getIntent()
							.getStringExtra("detailUrl"));
					if (StringUtil.isEmpty(transferUrl)) {
						handler.obtainMessage(BookDocumentTransferHandler.TRANSFER_ERROR,
								"获取文献传递地址失败").sendToTarget();
						progressDlg.dismiss();
						return;
					}
				}
				// Runs on every submit and overwrites the field, so the rebuilt request URL is
				// what setFinish returns to the caller.
				transferUrl = getTransferUrl(transferUrl);
				String url = transferUrl
						+ String.format(pagesParam, startPage, endPage,
								switchOn ? 1 : 0,verifyCode);
				DocumentTransferInfo transferInfo = JsonParser
						.documentTransfer(url);
				int code = transferInfo.getCode();
				// Codes 0 and 1 count as success and any other code as an error, though both paths
				// show the server message the same way.
				if (code == 0 || code == 1) {
					handler.obtainMessage(
							BookDocumentTransferHandler.TRANSFER_OK,
							transferInfo.getMsg()).sendToTarget();
				} else {
					handler.obtainMessage(
							BookDocumentTransferHandler.TRANSFER_ERROR,
							transferInfo.getMsg()).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Returns an empty string for empty input or when the marker is absent or at position 0, since
	 * the index must be greater than 0. For "q&fbf.bookname=B" the index is 2 and the result is
	 * the transmit request base followed by "fbf.bookname=B".
	 */
	public static String getTransferUrl(String detailUrl) {
		if (StringUtil.isEmpty(detailUrl)) {
			return "";
		}
		int index = detailUrl.indexOf(TITLE_PARAM_NAME);
		if (index > 0) {
			String transmitParam = detailUrl.substring(index);
			return ScholarshipWebInterfaces.BOOK_DOCUMENT_TRANSMIT_REQUEST_URL
					+ transmitParam;
		}
		return "";
	}

	private void showMessageDlg(String msg) {
		CustomerDialog dlg = new CustomerDialog(this);
		dlg.setMessage(msg);
		dlg.setPositiveButton(R.string.ok_button, null);
		dlg.show();
	}

	/**
	 * Created in onCreate on the main thread, so messages posted from the worker are handled
	 * there, where dialogs may be touched.
	 */
	class BookDocumentTransferHandler extends Handler {
		private static final int TRANSFER_OK = 1;
		private static final int TRANSFER_ERROR = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSFER_OK:
				progressDlg.dismiss();
				String message = (String) msg.obj;
				showMessageDlg(message);
				break;
			case TRANSFER_ERROR:
				progressDlg.dismiss();
				message = (String) msg.obj;
				showMessageDlg(message);
				break;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Feeds each touch to the detector so a rightward fling closes the screen, while normal
		 // handling still proceeds.
		 gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		setFinish();
	}

	/**
	 * Returns the transfer URL as the result only when it was not supplied with a fixed email and
	 * is non-empty, so the caller can reuse it next time; then closes with a slide animation.
	 */
	private void setFinish() {
		if (!hasParamEmail && !StringUtil.isEmpty(transferUrl)) {
			Intent intent = new Intent();
			intent.putExtra("transferUrl", transferUrl);
			setResult(RESULT_OK, intent);
		}
		BookDocumentTransfer.this.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, done and next actions, or an Enter key release, all submit the form.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onSubmitBtnClick();
		}
		// Returns true for every action, so the editor never handles it further itself.
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps switchOn equal to the switch state; it is read when the request URL is built.
		if (isChecked) {
			switchOn=true;
		} else {
			switchOn=false;
		}
	}
}
