/*
 * Dialog built in code with no layout file: two prefilled text fields for title and URL sit above
 * two equal-width buttons whose click listeners the caller supplies. The caller reads the edited
 * values back through getText, usually from a button listener, and the dialog never dismisses
 * itself in the shown code.
 */
package com.telribex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 웹페이지 북마크 저장 Dialog (제목, URL 입력과 취소/저장 버튼)
 */
public class BookMark extends Dialog {
	private EditText etTitle;
	private EditText etUrl;

	public BookMark(Context context, View.OnClickListener leftListener, View.OnClickListener rightListener,
			String leftText, String rightText, String title, String url) {
		super(context);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);

		etTitle = new EditText(context);
		etTitle.setHint("제목");
		etTitle.setText(title);
		layout.addView(etTitle);

		etUrl = new EditText(context);
		etUrl.setHint("URL");
		etUrl.setText(url);
		layout.addView(etUrl);

		LinearLayout buttons = new LinearLayout(context);
		// Zero width with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(button(context, leftText, leftListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button(context, rightText, rightListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
	}

	private Button button(Context context, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * @param field "title" 또는 "url"
	 * @return 입력된 제목 또는 URL
	 */
	public String getText(String field) {
		// Any field other than "url", null included, returns the title text.
		return ("url".equals(field) ? etUrl : etTitle).getText().toString();
	}
}
