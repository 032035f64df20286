/*
 * Runs one Mandarin dictation session with the iFlytek SpeechRecognizer and hands the recognized
 * text back to the caller. Recognizer callbacks are forwarded as messages to mHandler, which
 * updates the text view, the hints and the heartbeat animation. onCreate starts listening at once,
 * and the start button toggles listening on and off. The end button and Back both play a circle
 * animation and then finish; when the text is non-empty, it and the last parsed SpeechInfo are
 * returned as an OK result.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.CircleShapeView;
import com.gartetor.widget.HeartBeatShapeView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechActivity extends Activity implements View.OnClickListener{
	
	private static  final  String TAG = SpeechActivity.class.getSimpleName();
	
	// listener what
	private static final int VOICE_TO_WORD_RESULT = 0;
	private static final int VOICE_CHAGNGED = 1;
	private static final int BEGIN_SPEECH = 2;
	private static final int END_SPEECH = 3;
	private static final int START_PARSE = 4;
	private static final int NO_NET_WORK = 5;
	// edit content
	private TextView editContent;
	// language speech
	private SpeechRecognizer mIat;
	// component
	private HeartBeatShapeView heartBeatView;
	/**
	 * Set by startListening and cleared by stopListening, onError and onEndOfSpeech. The start
	 * button uses it to choose between starting and stopping, and the volume case uses it to
	 * decide whether to show the recognizing hint.
	 */
	private boolean isSpeechStart;
	// content root view
	private boolean isRootContentView;
	
	/**
	 * Latest parsed recognizer result, overwritten by every onResult call and attached to the
	 * result intent as "parcelObject".
	 */
	protected SpeechInfo mSpeechInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this,"layout", "activity_speech"));
		initViews();
		// The utility is created before the recognizer, and only on the first creation when mIat
		// is still null.
		if(mIat == null){
			SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
			mIat = SpeechRecognizer.createRecognizer(this,mInitListener);
		}
		// Listening starts as soon as the screen opens, and heartBeatView supplies the queue that
		// delays the actual start.
		startListening(heartBeatView);
	}
	
	
	/**
	 * Looks up views by resource name through Res, posts the entrance animations so they run after
	 * layout, and routes both buttons to onClick.
	 */
	private void initViews(){
		isRootContentView = true;
		final View rootLayout = findViewById(Res.getResourceId(this, "id", "rootLayout"));
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootLayout.startAnimation(AnimationUtils.loadAnimation(SpeechActivity.this, Res.getResourceId(SpeechActivity.this, "anim", "alpha_in")));
			}
		});
		final Button btnStart = (Button) findViewById(Res.getResourceId(this, "id", "btnStartSpeech"));
		btnStart.post(new Runnable() {
			@Override
			public void run() {
				btnStart.startAnimation(AnimationUtils.loadAnimation(SpeechActivity.this, Res.getResourceId(SpeechActivity.this, "anim", "translate_btn_speak")));
			}
		});

		final Button btnEnd = (Button) findViewById(Res.getResourceId(this, "id", "btnEndSpeech"));
		btnEnd.post(new Runnable() {
			@Override
			public void run() {
				btnEnd.startAnimation(AnimationUtils.loadAnimation(SpeechActivity.this, Res.getResourceId(SpeechActivity.this, "anim", "translate_btn_end")));
			}
		});
		editContent = (TextView) findViewById(Res.getResourceId(this, "id", "tvContent"));
		
		// Raises both buttons to the top of their parent's drawing order so they draw above
		// overlapping siblings.
		btnStart.bringToFront();
		btnEnd.bringToFront();
		
		btnStart.setOnClickListener(this);
		btnEnd.setOnClickListener(this);
		
		heartBeatView = (HeartBeatShapeView) findViewById(Res.getResourceId(this, "id", "myHeartBeatShapeView"));
	}

	@Override
	protected void onResume() {
		SpeechUtility.getUtility().checkServiceInstalled();
		super.onResume();
		// 退出动画替换过内容视图时，恢复原布局
		if(!isRootContentView){
			setContentView(Res.getResourceId(this, "layout", "activity_speech"));
		}
	}
	
	@Override
	public void onBackPressed() {
		// Marks the speech layout as replaced so onResume puts it back.
		isRootContentView = false;
		stopListening();
		final CircleShapeView child = new CircleShapeView(this);
		setContentView(child);
		child.post(new Runnable() {
			@Override
			public void run() {
				child.startAnimation(new CircleShapeView.AnimCallback() {
					@Override
					public void onAnimFinished() {
						// The text is read after the animation ends, from the speech layout's text
						// view, which still holds it after setContentView. When the text is empty,
						// no result is set before finish.
						String result = editContent.getText().toString();
						if(result!=null&&!result.equals("")){
							Intent dataIntent = new Intent();
							dataIntent.putExtra("result", result);
							if(mSpeechInfo!=null){
								dataIntent.putExtra("parcelObject", mSpeechInfo);
							}
							setResult(Activity.RESULT_OK,dataIntent);
						}
						finish();
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The heartbeat animation is cancelled first, then the recognizer is cancelled and
		// destroyed.
		heartBeatView.cancel();
		super.onDestroy();
		if(mIat!=null){
			mIat.cancel();
			mIat.destroy();
		}
		
	}

	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared against name-based Res lookups rather than constants.
		if(id==Res.getResourceId(this, "id", "btnStartSpeech")){
			if(!isSpeechStart){
				startListening(v);
			}
			else{
				stopListening();
			}
		}
		else if(id==Res.getResourceId(this, "id", "btnEndSpeech")){
			onBackPressed();
		}
	}
	
	/**
	 * Counts volume callbacks louder than 10. For example, after six callbacks at volumes 12, 15,
	 * 20, 11, 13 and 18 the count reaches 6, which is above 5, so the hint switches to the
	 * recognizing text.
	 */
	private int bigVoiceValueTime = 0;
	/**
	 * Number of results announced but not yet appended: START_PARSE increments it and
	 * VOICE_TO_WORD_RESULT decrements it. END_SPEECH shows the not-recognized hint only when this
	 * is zero and no non-empty result has arrived (hasResult).
	 */
	private int startParse = 0;
	private boolean hasResult;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Snapshot of the current text, taken before each case runs.
			String text =  editContent.getText().toString();
			switch (msg.what) {
			case VOICE_TO_WORD_RESULT:
				//识别结果追加到文本
				String value = (String) msg.obj;
				if(value!=null&&!value.equals(""))
					hasResult = true;
				// Each chunk is appended, so the text builds up across all results in this
				// activity.
				editContent.setText(text+value);
				startParse--;
				break;
			case BEGIN_SPEECH:
				//开始语音识别回调
				if(text==null||text.equals("")){
					hasResult = false;
					bigVoiceValueTime = 0;
					editContent.setHint("请开始讲话");
				}
				heartBeatView.startAnimation();
				break;
			case END_SPEECH:
				//识别一句话结束
				if(!hasResult&&startParse==0){
					editContent.setHint("未识别出您的语音。");
				}
				// Once the heartbeat stops with non-empty text, onBackPressed closes the screen
				// automatically and returns the result.
				heartBeatView.stopAnimation(new HeartBeatShapeView.HeartBeatCallBack() {
					@Override
					public void onAnimFinish() {
						String value = editContent.getText().toString();
						if(value!=null&&!value.equals(""))
							onBackPressed();
					}
				});
				break;
			case VOICE_CHAGNGED:
				//语音音量变化回调
				int volume = (Integer) msg.obj;
				if(volume>10){
					bigVoiceValueTime++;
				}
				if(bigVoiceValueTime>5){
					if(isSpeechStart&&(text==null||text.equals(""))){
						editContent.setHint("正在识别...");
					}
				}
				heartBeatView.onVoiceChanged(volume);
				break;
			case START_PARSE:
				//解析语义
				startParse++;
				break;
			case NO_NET_WORK:
				editContent.setHint("没有网络");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Forwards recognizer callbacks to mHandler, and clears isSpeechStart directly on error or end
	 * of speech.
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener(){
		@Override
		public void onVolumeChanged(int volume) {
			//实时音量
			mHandler.obtainMessage(VOICE_CHAGNGED, volume).sendToTarget();
		}
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			//识别结果
			//每个结果 (最后一个也可能带着文字)
			mHandler.sendEmptyMessage(START_PARSE);
			SpeechInfo info = parseRecognizeResult(results.getResultString());
			mSpeechInfo = info;
			String resultText = "";
			if(info !=null){
				List<WordInfo> words = info.getWords();
				// Concatenates every cw word of every ws slot in order; for example, slots "你" and
				// "好" give "你好".
				for(WordInfo word:words){
					List<ChineseWordInfo> cwords = word.getChineseWordInfos();
					for(ChineseWordInfo cword:cwords){
						resultText = resultText+cword.getWord();
						Log.d(TAG, "onResult "+cword.getWord()+", "+cword.getScore());
					}
				}
			}
			
			mHandler.obtainMessage(VOICE_TO_WORD_RESULT,resultText).sendToTarget();
			// 最后结果为true
			if(isLast){
				mHandler.sendEmptyMessage(END_SPEECH);
			}
			Log.i(TAG, "onResult "+results.getResultString()+", isLast "+isLast);
		}
		@Override
		public void onError(SpeechError error) {
			Log.i(TAG, "onError "+error.getPlainDescription(true));
			mHandler.sendEmptyMessage(END_SPEECH);
			isSpeechStart = false;
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
		@Override
		public void onEndOfSpeech() {
			//说话结束
			Log.i(TAG, "onEndOfSpeech");
			mHandler.sendEmptyMessage(END_SPEECH);
			isSpeechStart = false;
		}
		@Override
		public void onBeginOfSpeech() {
			//说话开始 
			Log.i(TAG, "onBeginOfSpeech");
			mHandler.sendEmptyMessage(BEGIN_SPEECH);
		}
	};
	
	/**
	 * Shows the not-recognized hint only when the box is empty, stops and cancels the recognizer,
	 * and stops the heartbeat with an empty callback.
	 */
	private void stopListening(){
		String text =  editContent.getText().toString();
		if(text==null||text.equals("")){
			editContent.setHint("未识别出您的语音。");
		}
		isSpeechStart = false;
		Log.i(TAG, "stopListening");
		mIat.stopListening();
		mIat.cancel();
		heartBeatView.stopAnimation(new HeartBeatShapeView.HeartBeatCallBack() {
			@Override
			public void onAnimFinish() {
			}
		});
	}
	private void startListening(View v){
		// Without a network it only posts the no-network hint and leaves isSpeechStart false.
		if(!NetUtil.checkNetwork(this)){
			mHandler.sendEmptyMessage(NO_NET_WORK);
			return;
		}
		isSpeechStart = true;
		Log.i(TAG, "startListening");
		setParam();
		// The recognizer starts 100 ms later through v's message queue, after setParam has run.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				mIat.startListening(mRecognizerListener);
			}
		}, 100L);
	}
	
	/**
	 * All values are passed as strings and must be set before mIat.startListening, which is why
	 * startListening calls this first.
	 */
	public void setParam(){
		mIat.setParameter("language", "zh_cn");//设置语言
		mIat.setParameter("accent", "mandarin");//设置方言 普通话
		mIat.setParameter("vad_bos", "4000"); 
		mIat.setParameter("vad_eos", "1000");
		mIat.setParameter("asr_ptt", "1");
		mIat.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
	}
	
	/**
	 * Maps sn, ls, bg and end into SpeechInfo, each ws entry into a WordInfo with its bg, and each
	 * cw entry into a ChineseWordInfo with its w and sc. Missing scalar keys become 0, false or an
	 * empty string through the opt methods. On JSONException the partly filled info is still
	 * returned.
	 */
	private SpeechInfo parseRecognizeResult(String result){
		SpeechInfo info = null;
		try {
			info = new SpeechInfo();
			JSONObject object = new JSONObject(result);
			info.setNumberOfSententce(object.optInt("sn"));
			info.setLastSententce(object.optBoolean("ls"));
			info.setBegin(object.optInt("bg"));
			info.setEnd(object.optInt("end"));
			
			JSONArray wsArray = object.optJSONArray("ws");
			for(int i=0;i<wsArray.length();i++){
				JSONObject wsObj = (JSONObject) wsArray.opt(i);
				WordInfo word = new WordInfo();
				word.setBegin(wsObj.optInt("bg"));
				JSONArray cwsArray = wsObj.optJSONArray("cw");
				for(int j=0;j<cwsArray.length();j++){
					ChineseWordInfo cwInfo = new ChineseWordInfo();
					JSONObject cwObj = (JSONObject) cwsArray.opt(j);
					cwInfo.setWord(cwObj.optString("w"));
					cwInfo.setScore(cwObj.optInt("sc"));
					word.addChineseWordInfos(cwInfo);
				}
				info.addWords(word);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
