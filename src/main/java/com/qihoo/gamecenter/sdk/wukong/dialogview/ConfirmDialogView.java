/*
 * Builds a centred confirmation card, 277dp wide, with a title line, a 1px grey rule and a row
 * holding two buttons. The constructor creates every child view, so setListener and setContent can
 * be called at any time after construction. setContent fills the texts; when the third text is
 * empty it hides the second button together with its divider, and the first button then spans the
 * row. Both buttons share one click listener, which tells them apart by identity and forwards to
 * ConfirmListener. The outer frame gets a no-op click listener, which makes it clickable, so taps
 * around the card are consumed instead of reaching views underneath.
 */
package com.qihoo.gamecenter.sdk.wukong.dialogview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;

/**
 * 带标题和两个按钮的确认浮层 View.
 */
public class ConfirmDialogView extends FrameLayout {
	// 标题, 提示内容.
	private TextView titleView;

	// 按钮. 从左到右.
	private CustButton confirmButton, cancelButton;
	
	/**
	 * Null until setListener is called; clicks made while it is null are dropped.
	 */
	private ConfirmListener listener;
	/**
	 * Kept as a field so setContent can hide and show it together with cancelButton; otherwise a
	 * lone 1px line would sit at the row's edge.
	 */
	private View divider;

	/**
	 * All fields used by setContent and the click listener are assigned here through initLayout,
	 * so they are never null once construction returns.
	 */
	public ConfirmDialogView(Context context) {
		super(context);

		initLayout(context);
	}

	private void initLayout(Context context) {
		// 主体背景.
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(DisplayUtil.dip2px( context,  277), LayoutParams.WRAP_CONTENT);
		mainLp.gravity = Gravity.CENTER;
		mainLayout.setLayoutParams(mainLp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		ImageLoader.getInstance(context).loadBackground(mainLayout, 0xC00355 );
		this.addView(mainLayout);

		// title.
		mainLayout.addView(createTitle(context));
		
		// 分隔线.
		View divLine = new View(context);
		divLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		divLine.setBackgroundColor(0xFFE5E5E5);
		mainLayout.addView(divLine);

		// buttons.
		mainLayout.addView(createButtons(context));
		
		// 点击这个浮层, 啥也不会发生.
		this.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {}
		} );
	}

	/**
	 * Assigns the titleView field as a side effect. The view is left-aligned and wraps its text,
	 * with margins of 16dp left, 21dp above and 18dp below.
	 */
	private View createTitle(Context context) {
		titleView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lp.leftMargin = DisplayUtil.dip2px( context,  16);
		lp.topMargin = DisplayUtil.dip2px(context,  21);
		lp.bottomMargin = DisplayUtil.dip2px(context,  18);
		titleView.setLayoutParams(lp);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  16)  );
		titleView.setTextColor( 0xFF4A4A4A );
		// Turning off font padding and zeroing the padding lets the layout margins alone set the
		// vertical spacing.
		titleView.setIncludeFontPadding(false);	// 去除垂直方向的padding
	titleView.setPadding(0, 0, 0, 0);
		return titleView;
	}
	
	
	private View createButtons(Context context) {
		LinearLayout btnsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnsLayout.setLayoutParams( lp );
		btnsLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 确定按钮.
		confirmButton = new CustButton(context);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,  42));
		// Both buttons use MATCH_PARENT with weight 1, so LinearLayout splits the leftover space
		// evenly. In a 501px row the two buttons and the 1px divider first ask for 1003px; each
		// button then gives back 251px and ends up 250px wide. When cancelButton is GONE, this
		// button takes the whole row.
		lp.weight = 1;
		confirmButton.setLayoutParams(lp);
		confirmButton.setIncludeFontPadding(false);
	confirmButton.setPadding(0, 0, 0, 0);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextColor( 0xFF333333 );
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  14)  );
		Drawable btnDrawable = DrawableUtils.createStateDrawable(context, 0xFFF7F7F7, 0xFFC4C4C4, 0xFFC4C4C4,
				0, 0, 0, DisplayUtil.dip2px(context,  3));
		confirmButton.setBackgroundDrawable(btnDrawable);
		btnsLayout.addView(confirmButton);

		divider = new View(context);
		lp = new LinearLayout.LayoutParams( 1, LayoutParams.MATCH_PARENT );
		divider.setLayoutParams( lp );
		divider.setBackgroundColor( 0xFFE0E0E0 );
		btnsLayout.addView( divider );

		// 取消按钮.
		cancelButton = new CustButton(context);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,  42));
		lp.weight = 1;
		cancelButton.setLayoutParams(lp);
		cancelButton.setIncludeFontPadding(false);
	cancelButton.setPadding(0, 0, 0, 0);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor( 0xFF333333 );
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context,  14)  );
		btnDrawable = DrawableUtils.createStateDrawable(context, 0xFFF7F7F7, 0xFFC4C4C4, 0xFFC4C4C4,
				0, 0, DisplayUtil.dip2px(context,  2), 0 );
		cancelButton.setBackgroundDrawable(btnDrawable);
		btnsLayout.addView(cancelButton);
		
		confirmButton.armListener(); // 启动监听器
		confirmButton.unlockListener(); // 解锁
		confirmButton.setOnClickListener(clickListener);
		
		cancelButton.armListener(); // 启动监听器
		cancelButton.unlockListener(); // 解锁
		cancelButton.setOnClickListener(clickListener);

		return btnsLayout;
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sender is matched by reference against the two fields; a click from any other
			// view is ignored.
			if (confirmButton == v) {
				if ( listener != null ) { listener.onConfirm(); }
			} else if (cancelButton == v) {
				if ( listener != null ) { listener.onCancel(); }
			}
		}
	};
	
	public final void setListener( ConfirmListener l ) {
		listener = l;
	}

	/**
	 * 设置内容. 第三个文案为空时只显示一个按钮.
	 */
	public final void setContent( String giftName, String from_text, String to_text ) {
		// A null or empty to_text (TextUtils.isEmpty) hides both the divider and cancelButton. A
		// later call with non-empty text shows them again and sets the new label.
		titleView.setText( giftName );
		confirmButton.setText( from_text );
		
		
		if ( TextUtils.isEmpty(to_text) ) {
			divider.setVisibility( View.GONE );
			cancelButton.setVisibility( View.GONE );
		} else {
			divider.setVisibility( View.VISIBLE );
			cancelButton.setVisibility( View.VISIBLE );
			cancelButton.setText(to_text);
		}
	}
	
	/**
	 * 回调.
	 */
	public static interface ConfirmListener {
		/**
		 * 点击了确定.
		 */
		void onConfirm();
		/**
		 * 点了取消.
		 */
		void onCancel();
	}

	/**
	 * Only changes visibility; the listener and texts are kept, so setting the view back to
	 * VISIBLE restores it as it was.
	 */
	public final void hide() {
		setVisibility( View.GONE );
	}
}
