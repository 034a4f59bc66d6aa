/*
 * Builds a centred confirmation card, 276dp wide, with a title, an optional subtitle and one of
 * two button layouts chosen once in the constructor. With isFramed true, the buttons are two
 * equal-weight filled cells with rounded bottom corners and a 1dp divider laid over their join.
 * With isFramed false, they are right-aligned text labels. Both builders assign the same
 * leftButton and rightButton fields, so clickListener and setContent work unchanged with either
 * style. The left button always maps to onConfirm and the right button to onCancel. The subtitle
 * starts hidden and appears only after setSubContent is given non-empty text.
 */
package com.qihoo.gamecenter.sdk.wukong.dialogview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;

/**
 * 带标题、副标题和两个按钮的确认浮层 View.
 */
public class ConfirmDialogView2 extends FrameLayout {
	// 标题, 提示内容.
	private TextView titleView, subContentView;

	// 按钮. 从左到右.
	private TextView leftButton, rightButton;
	/**
	 * Null until setListener is called; clickListener checks it on every click, so clicks made
	 * before that are dropped.
	 */
	private DialogListener listener;
	
	/**
	 * onConfirm is fired by the left button and onCancel by the right button, in both layouts.
	 */
	public interface DialogListener {
		void onConfirm();
		void onCancel();
	}
	
	/**
	 * @param context
	 * @param isFramed true: 带背景的等宽按钮栏　／　false: 右对齐的文字按钮
	 */
	public ConfirmDialogView2(Context context, boolean isFramed) {
		super(context);
		
		initLayout(context, isFramed);
	}

	private void initLayout(Context context, boolean isFramed) {
		// 主体背景.
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(DisplayUtil.dip2px( context,  276), LayoutParams.WRAP_CONTENT);
		mainLp.gravity = Gravity.CENTER;
		mainLayout.setLayoutParams(mainLp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		ImageLoader.getInstance(context).loadBackground(mainLayout, 0xC00355 );
		this.addView(mainLayout);

		// title.
		mainLayout.addView(createTitle(context));
		// 副标题, 默认隐藏.
		mainLayout.addView(createSubContent(context));

		// buttons.
		mainLayout.addView( isFramed ? createButtonsFrame(context) : createButtonRow(context));
		
		// This runs after the subtitle is created and added, so the view keeps its place in the
		// column and setSubContent only has to toggle its visibility.
		subContentView.setVisibility( View.GONE );
		
		// 点击这个浮层, 啥也不会发生.
		setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {}
		} );
	}

	private View createTitle(Context context) {
		titleView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// There is no bottom margin. The gap below comes from the subtitle's 6dp top margin, or
		// from the button area's 24dp top margin when the subtitle is GONE.
		lp.topMargin = DisplayUtil.dip2px( context,  16 );
		lp.leftMargin = DisplayUtil.dip2px( context,  16 );
		lp.rightMargin = DisplayUtil.dip2px( context,  16 );
		titleView.setLayoutParams(lp);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  16)  );
		titleView.setTextColor( 0xFF4A4A4A );
		titleView.setIncludeFontPadding(false);
	titleView.setPadding(0, 0, 0, 0);
		return titleView;
	}
	
	private View createSubContent(Context context) {
		subContentView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DisplayUtil.dip2px( context,  6 );
		subContentView.setLayoutParams( lp );
		subContentView.setGravity(Gravity.CENTER);
		subContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  14)  );
		subContentView.setTextColor( DrawableUtils.createColorStateList(context, 0xFFE73031, 0xFFB70001, 0xFFB70001) );
		subContentView.setIncludeFontPadding(false);
	subContentView.setPadding(0, 0, 0, 0);
		return subContentView;
	}
	
	private View createButtonRow(Context context) {
		LinearLayout buttonRow = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// In the vertical main layout, RIGHT gravity with WRAP_CONTENT width pushes the two labels
		// against the card's right edge, inset by 18dp.
		lp.gravity = Gravity.RIGHT;
		lp.topMargin = DisplayUtil.dip2px( context,  24 );
		lp.rightMargin = DisplayUtil.dip2px( context,  18 );
		lp.bottomMargin = DisplayUtil.dip2px( context,  16 );
		buttonRow.setLayoutParams( lp );

		leftButton = new TextView(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftButton.setLayoutParams(lp);
		leftButton.setIncludeFontPadding(false);
	leftButton.setPadding(0, 0, 0, 0);
		leftButton.setTextColor( DrawableUtils.createColorStateList(context, 0xFFE73031, 0xFFB70001, 0xFFB70001) );
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  14)  );
		buttonRow.addView(leftButton);

		rightButton = new TextView(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 20dp left margin is the only spacing between the two text labels, since their
		// padding is zeroed.
		lp.leftMargin = DisplayUtil.dip2px( context,  20 );
		rightButton.setLayoutParams(lp);
		rightButton.setIncludeFontPadding(false);
	rightButton.setPadding(0, 0, 0, 0);
		rightButton.setTextColor( DrawableUtils.createColorStateList(context, 0xFFE73031, 0xFFB70001, 0xFFB70001) );
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  14)  );
		buttonRow.addView(rightButton);
		
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);

		return buttonRow;
	}

	/**
	 * Dispatch works by comparing references to the current leftButton and rightButton, whichever
	 * builder created them.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (leftButton == v) {
				if ( listener != null ) { listener.onConfirm(); }
			} else if (rightButton == v) {
				if ( listener != null ) { listener.onCancel(); }
			}
		}
	};
	
	/**
	 * Silences lint's API-level check for the View.setBackground calls in this method.
	 */
	@SuppressLint("NewApi")
	private View createButtonsFrame(Context context) {
		FrameLayout buttonFrame = new FrameLayout(context);
		LinearLayout buttonRow = new LinearLayout(context);

		leftButton = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// With MATCH_PARENT and weight 1 on both cells, each takes half the row. When rightButton
		// is GONE, the left cell fills the whole row.
		lp.weight = 1;
		leftButton.setLayoutParams(lp);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setIncludeFontPadding(false);
		leftButton.setTextColor( 0xFF4A4A4A );
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  16)  );
		buttonRow.addView(leftButton);
		
		rightButton = new TextView(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		rightButton.setLayoutParams(lp);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setIncludeFontPadding(false);
		rightButton.setTextColor( 0xFF4A4A4A );
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  16)  );
		// Replaces the plain grey set two lines above with a state-dependent colour list, so the
		// right label's colour differs from the left one.
		rightButton.setTextColor( DrawableUtils.createColorStateList(context, 0xFFE73031, 0xFFB70001, 0xFFB70001) );
		buttonRow.addView(rightButton);
		
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		
		GradientDrawable gd  = new GradientDrawable();
		gd.setColor( 0xFFF7F7F7 );
		// GradientDrawable radii come in x,y pairs for top-left, top-right, bottom-right and
		// bottom-left. Only the last pair is set here, so the left cell rounds its bottom-left
		// corner by 6dp. gd2 below sets only the third pair, which rounds the right cell's
		// bottom-right corner.
		gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 
				DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 6)});
		
		GradientDrawable gd2  = new GradientDrawable();
		gd2.setColor( 0xFFF7F7F7 );
		gd2.setCornerRadii(new float[]{0, 0, 0, 0, 
				DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 6), 0, 0});
		leftButton.setBackground(gd);
		rightButton.setBackground(gd2);
		buttonRow.setLayoutParams( new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 43)));
		buttonFrame.addView( buttonRow );
		
		View line = new View(context);
		line.setBackgroundColor( 0xFFE8E8E8 );
		// The 1dp line is as tall as the 43dp row and is centred in the frame. Because the two
		// cells have equal weight, it falls on the seam between them.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 1),
				DisplayUtil.dip2px(getContext(), 43) );
		flp.gravity = Gravity.CENTER;
		line.setLayoutParams( flp );
		buttonFrame.addView( line );
		
		LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 24dp top margin separates the button frame from the title or the subtitle above it.
		frameLp.topMargin = DisplayUtil.dip2px( context,  24 );
		buttonFrame.setLayoutParams( frameLp );
		return buttonFrame;
	}
	
	/**
	 * 设置内容. 第三个文案为空时隐藏右侧按钮.
	 */
	public final void setContent( String giftName, String from_text, String to_text ) {
		titleView.setText( giftName );
		leftButton.setText( from_text );
		// When to_text is null or empty only rightButton is hidden; no other view changes.
		if ( TextUtils.isEmpty(to_text) ) {
			rightButton.setVisibility( View.GONE );
		} else {
			rightButton.setVisibility( View.VISIBLE );
			rightButton.setText(to_text);
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null silences both callbacks.
	 */
	public final void setListener( DialogListener l ) {
		listener = l;
	}

	/**
	 * 设置副标题
	 */
	public final void setSubContent(String content) {
		// A null or empty string hides the subtitle and leaves its old text in place; any other
		// value shows it with the new text.
		if ( !TextUtils.isEmpty(content) ) {
			subContentView.setVisibility( View.VISIBLE );
			subContentView.setText( content );
		} else {
			subContentView.setVisibility( View.GONE );
		}
	}
}
