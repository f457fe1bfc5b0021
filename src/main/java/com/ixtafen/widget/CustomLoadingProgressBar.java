/*
 * Loading view that switches an inflated child layout between a spinner-with-message state and a
 * text-message state. The two-argument constructor, used by XML inflation, inflates that child and
 * finds its three views; onFinishInflate then attaches it, and the show methods only change those
 * views' visibility and text.
 */
package com.ixtafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtafen.R;

public class CustomLoadingProgressBar extends RelativeLayout{

	LayoutInflater mLayoutInflater;
	private View mView;
	private TextView mNoService_tv;
	private ProgressBar mProgressbar_pb;
	private TextView mProgressMessage_tv;
	public CustomLoadingProgressBar(Context context) {
		super(context);
	}
	public CustomLoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		// Inflated without a parent, so no layout params come from the XML root; the next line
		// sets match-parent params instead.
		mView= mLayoutInflater.inflate(R.layout.activity_custom_loading_progress_bar, null);
		mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		initViews(attrs);
	}
	public CustomLoadingProgressBar(Context context, AttributeSet attrs,int defStyle) {
	    super(context, attrs, defStyle);
	    
	}
	private void initViews(AttributeSet attrs) {
		// Lookups go through the inflated child, not this view, because the child is not attached
		// until onFinishInflate.
		mProgressbar_pb = (ProgressBar) mView.findViewById(R.id.progress_progress_bar_id);			
		mProgressMessage_tv = (TextView) mView.findViewById(R.id.progress_message_id);
		mNoService_tv = (TextView) mView.findViewById(R.id.no_service_message_id);		
	}
	@Override
	protected void onLayout(boolean changed, int left, int top,	int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// Appended after any children declared inside this view in XML, so it is drawn above them.
		addView(mView);
	}
	public void showProgressBar(){
		mProgressMessage_tv.setVisibility(VISIBLE);
		mProgressbar_pb.setVisibility(VISIBLE);
		mNoService_tv.setVisibility(GONE);
	}
	public void showMessage(String msg){
		mProgressMessage_tv.setVisibility(GONE);
		mProgressbar_pb.setVisibility(GONE);
		mNoService_tv.setVisibility(VISIBLE);
		mNoService_tv.setText(msg);
	}
	/**
	 * Sets no text, so the message keeps its last text, from the layout or an earlier showMessage.
	 */
	public void showNoInternet(){
		mProgressMessage_tv.setVisibility(GONE);
		mProgressbar_pb.setVisibility(GONE);
		mNoService_tv.setVisibility(VISIBLE);
	}
}
