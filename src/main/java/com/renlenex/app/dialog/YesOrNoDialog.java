/*
 * Confirmation dialog with a title, content, a Yes button and a Cancel button from the
 * dialog_yes_or_no layout. Yes posts the runnable from setOnButtonClick to the UI thread and then
 * cancels; Cancel, or cancelling any other way, only cancels. Cancelling clears every view
 * reference and the runnable, so the setters do nothing afterwards.
 */
package com.renlenex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.manager.ThreadManager;

/**
 * 要或不要按鈕的Dialog，可客製化的
 *
 */
public class YesOrNoDialog extends Dialog implements android.content.DialogInterface.OnCancelListener,View.OnClickListener{

	private TextView dialogTitle;
	private TextView dialogContent;
	private Button dialogYesButton;
	private Button dialogCancelButton;

	private Runnable mRunnable;
	
	public YesOrNoDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_yes_or_no);
		init();
	}
	
	private void init(){
		dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogContent = (TextView) findViewById(R.id.dialogContent);
		dialogYesButton = (Button) findViewById(R.id.dialogYesButton);
		dialogCancelButton = (Button) findViewById(R.id.dialogCancelButton);
		dialogYesButton.setOnClickListener(this);
		dialogCancelButton.setOnClickListener(this);
		setOnCancelListener(this);
	}
	
	public void setCancelButtonGone(){
		// These null checks cover calls made after onCancel has cleared the views.
		if(dialogCancelButton != null){
			dialogCancelButton.setVisibility(View.GONE);	
		}
	}
	
	public void setYesButtonText(int strId){
		if(dialogYesButton != null){
			dialogYesButton.setText(strId);	
		}
	}

	public void setTitle(String title) {
		if(dialogTitle != null){
			dialogTitle.setText(title);	
		}
	}

	@Override
	public void setTitle(int titleId) {
		if(dialogTitle != null){
			dialogTitle.setText(titleId);	
		}
	}
	
	public void setContent(String content){
		if(dialogContent != null){
			dialogContent.setText(content);	
		}
	}
	
	public void setContent(int contentId){
		if(dialogContent != null){
			dialogContent.setText(contentId);
		}
	}
	
	public void setOnButtonClick(Runnable runnable){
		mRunnable = runnable;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// There is no break, so Yes falls through to the cancel case and the dialog closes after
		// posting. The runnable is posted before cancel, so clearing mRunnable in onCancel does
		// not stop it from running.
		case R.id.dialogYesButton:
			if(mRunnable != null){
				ThreadManager.getInstance().postToUIThread(mRunnable);
			}
		case R.id.dialogCancelButton:
			cancel();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Once cleared, later setter calls do nothing, and the Yes button only cancels because no
		// runnable is left.
		dialogTitle = null;
		dialogContent = null;
		dialogYesButton = null;
		dialogCancelButton = null;
		mRunnable = null;
	}
	
}
