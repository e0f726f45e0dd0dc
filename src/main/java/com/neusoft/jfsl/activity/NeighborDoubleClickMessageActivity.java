/*
 * Shows one chat message's text in a scrollable view passed in the message_content extra, and
 * closes when the text is tapped.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.neusoft.jfsl.R;

/**
 * 周边用户双击聊天消息界面
 */
public class NeighborDoubleClickMessageActivity extends TitleActivity {
	private TextView mTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbor_message_double_click);
		mTextView = (TextView)findViewById(R.id.message_content);
		mTextView.setVerticalScrollBarEnabled(true);
		mTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NeighborDoubleClickMessageActivity.this.finish();
			}
		});
		
		String content = getIntent().getStringExtra("message_content");
		mTextView.setText(content);
		// The scrolling movement method is what lets the TextView scroll long text; enabling the
		// scroll bar alone only draws the bar.
		mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
