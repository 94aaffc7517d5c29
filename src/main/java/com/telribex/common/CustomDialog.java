/*
 * Wraps a platform Dialog built in code: an optional title, a content line and up to two buttons,
 * left then right, each added only when its listener is given. Because the dialog is not
 * cancelable, neither the back key nor an outside touch closes it; only dismiss() does, normally
 * from a button listener, so with both listeners null nothing on screen closes it.
 */
package com.telribex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 제목, 내용과 좌/우 버튼으로 된 알림 Dialog.<br>
 * getContext() 는 Dialog 를 띄운 화면을 돌려준다.
 */
public class CustomDialog {
	/**
	 * The context passed in, which getContext returns as is instead of the Dialog's own context.
	 */
	private Context mContext;
	private Dialog mDialog;

	public CustomDialog(Context context, String title, String content,
			View.OnClickListener leftListener, View.OnClickListener rightListener,
			String leftText, String rightText) {
		mContext = context;
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 버튼으로만 닫는다: 버튼이 NetworkHelper 의 참조를 지운다.
		mDialog.setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		// A null or empty title adds no view, so the content line becomes the top row.
		if (title != null && title.length() > 0) {
			addText(layout, title);
		}
		addText(layout, content);

		LinearLayout buttons = new LinearLayout(context);
		addButton(buttons, leftListener, leftText, "취소");
		addButton(buttons, rightListener, rightText, "확인");
		layout.addView(buttons);

		mDialog.setContentView(layout);
	}

	private void addText(LinearLayout layout, String text) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		layout.addView(tv);
	}

	// 리스너가 없는 버튼은 만들지 않고, 글자가 없으면 기본 글자를 쓴다.
	private void addButton(LinearLayout layout, View.OnClickListener listener, String text, String defaultText) {
		if (listener == null) {
			return;
		}
		Button button = new Button(mContext);
		button.setText(text == null || text.length() == 0 ? defaultText : text);
		button.setOnClickListener(listener);
		layout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public Context getContext() {
		return mContext;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}
