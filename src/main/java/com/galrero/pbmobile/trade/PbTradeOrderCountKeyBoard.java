/*
 * Shows a full-width popup keypad for entering an order quantity. It has digit keys, plus and
 * minus keys, a delete key and four shortcut keys labelled with lot counts from preferences. The
 * constructor stores hyType and context, inflates and configures the popup, seeds a buffer from
 * the given field and wires the views. Every key except the settings icon, including the
 * next-setting icon, forwards its click to the caller's listener. The settings icon opens a
 * settings screen for the current hyType, and refresh() and updateInput() re-read the stored
 * counts so the labels follow changes.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbCustomConstants;

public class PbTradeOrderCountKeyBoard extends PopupWindow {
	public static final int DEFAULT_MODE = 1;

	private TextView zeroView, firstView, secondView, thirdView, fourthView;
	private LinearLayout delLayout;
	private TextView wcView;
	//添加加、减 按钮
	private TextView jiaView, jianView;
	private LinearLayout delLayoutAlt;
	private ImageView settingIcon, nextSettingIcon;

	private TextView[] countViews;

    /**
     * Chooses the preference key set for the shortcut counts; it must not be null, because
     * updateCountLabels calls equalsIgnoreCase on it.
     */
    private String hyType = "8";

    private View contentView;
	private Context context;

	private View.OnClickListener clickListener;
	private EditText inputField;
	private StringBuffer inputBuffer;

	public PbTradeOrderCountKeyBoard(String hyType, Context context, View.OnClickListener listener,
	                                 EditText inputTextView) {
		super(context);
		this.context = context;
        // Assigned before initViews, which reads it both for the labels and for the settings
        // screen extra.
        this.hyType = hyType;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_sl_count_keyboard, null);
		clickListener = listener;

		setContentView(contentView);
		// 设置宽度
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置高度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置可触摸
		setFocusable(true);
		// 设置动画
		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// 设置背景颜色
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// The buffer starts as a copy of the field's current text, so inputTextView must be
		// non-null.
		inputBuffer = new StringBuffer();
		inputField = inputTextView;
		inputBuffer.append(inputField.getText().toString());
		initViews();
	}

	/**
	 * Points the keyboard at another field: the buffer is reset to that field's text and the
	 * shortcut labels are re-read.
	 */
	public void updateInput(EditText inputTextView) {
		inputBuffer.setLength(0);
		inputBuffer.append(inputTextView.getText().toString());
		inputField = inputTextView;
		updateCountLabels();
	}

	protected void initViews() {
		// The digit keys are looked up by the names btn_count_0 to btn_count_9 and cast to
		// TextView; a missing id makes findViewById return null, and the listener call then
		// throws.
		countViews = new TextView[10];
		for (int i=0; i<10; i++) {
			String name = String.format("btn_count_%d", i);
			int resID = context.getResources().getIdentifier(name, "id", context.getPackageName());
			countViews[i] = (TextView) contentView.findViewById(resID);
			countViews[i].setOnClickListener(clickListener);
		}
		zeroView = (TextView) contentView.findViewById(R.id.btn_count_00);
		firstView = (TextView) contentView.findViewById(R.id.btn_count_first);
		secondView = (TextView) contentView.findViewById(R.id.btn_count_second);
		thirdView = (TextView) contentView.findViewById(R.id.btn_count_third);
		fourthView = (TextView) contentView.findViewById(R.id.btn_count_fourth);
		// The delete key is a LinearLayout container rather than a TextView, so it is cast to that
		// type.
		delLayout = (LinearLayout) contentView.findViewById(R.id.btn_count_del);
		wcView = (TextView) contentView.findViewById(R.id.btn_count_wc);

		jiaView = (TextView) contentView.findViewById(R.id.btn_count_jia);
		jianView = (TextView) contentView.findViewById(R.id.btn_count_jian);
		delLayoutAlt = (LinearLayout) contentView.findViewById(R.id.btn_count_del);

		nextSettingIcon = (ImageView) contentView.findViewById(R.id.pb_next_setting);
		nextSettingIcon.setOnClickListener(clickListener);

		zeroView.setOnClickListener(clickListener);
		firstView.setOnClickListener(clickListener);
		secondView.setOnClickListener(clickListener);
		thirdView.setOnClickListener(clickListener);
		fourthView.setOnClickListener(clickListener);
		wcView.setOnClickListener(clickListener);
		delLayout.setOnClickListener(clickListener);


		jiaView.setOnClickListener(clickListener);
		jianView.setOnClickListener(clickListener);
		delLayoutAlt.setOnClickListener(clickListener);
		settingIcon = (ImageView) contentView.findViewById(R.id.pb_key_setting);
		// Handled here instead of by the caller: it starts the settings screen with hyType as the
		// HyType extra, so the screen edits the key set these labels read.
		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
				settingIntent.putExtra("HyType", hyType);
				context.startActivity(settingIntent);
			}
		});

		// Runs after all four shortcut views are found, because updateCountLabels writes into
		// them.
		refresh();
	}

    public void refresh() {
        updateCountLabels();
    }

    /**
     * Reads four counts from the key set chosen by hyType, compared ignoring case: "8" uses
     * set_count1 to set_count4, and "6", "7" and "10" use the same keys with _qq, _gjs and _xh.
     * Other hyType values, and keys that are not stored, keep 5, 10, 15 and 20. A stored
     * set_count3_gjs of 8 under hyType "7" shows "8手" on the third key.
     */
    private void updateCountLabels() {
        int fs1 = 5;
        int fs2 = 10;
        int fs3 = 15;
        int fs4 = 20;

        if (hyType.equalsIgnoreCase("8")) {
            fs1 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count1", 5);
            fs2 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count2", 10);
            fs3 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count3", 15);
            fs4 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count4", 20);
        } else if (hyType.equalsIgnoreCase("6")) {
            fs1 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count1_qq", 5);
            fs2 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count2_qq", 10);
            fs3 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count3_qq", 15);
            fs4 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count4_qq", 20);
        } else if (hyType.equalsIgnoreCase("7")) {
            fs1 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count1_gjs", 5);
            fs2 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count2_gjs", 10);
            fs3 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count3_gjs", 15);
            fs4 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count4_gjs", 20);
        }else if (hyType.equalsIgnoreCase("10")) {
            fs1 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count1_xh", 5);
            fs2 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count2_xh", 10);
            fs3 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count3_xh", 15);
            fs4 = PbPreferenceEngine.getInstance().getInt(PbCustomConstants.PREFERENCE_NAME, "set_count4_xh", 20);
        }
        firstView.setText(String.format("%d手",fs1));
        secondView.setText(String.format("%d手",fs2));
        thirdView.setText(String.format("%d手",fs3));
        fourthView.setText(String.format("%d手",fs4));
    }
}
