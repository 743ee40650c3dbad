/*
 * Shows a full-width popup keypad for entering a stock order quantity. A radio group switches the
 * four shortcut keys between position fractions, fixed money amounts and fixed share counts. The
 * constructor configures the popup, seeds a buffer from the input field and wires the views;
 * initAmounts loads amount lists and units from preferences, and initRadioGroup applies the
 * current mode. Key clicks go to the caller's listener, which can read getMode() and the amount
 * arrays. The settings icon is shown only in the fixed modes, and updateInput() reloads
 * preferences and relabels the keys.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbCustomConstants;

public class PbZqOrderCountKeyBoard extends PopupWindow implements
		RadioGroup.OnCheckedChangeListener {

	// 输入模式，通过输入仓位的百分比输入委托数量
	public static final int MODE_INPUT = 0;
	// 固定金额模式
	public static final int MODE_FIXED_MONEY = 1;
	// 固定手数模式
	public static final int MODE_FIXED_COUNT = 2;

	public static final int DEFAULT_MODE = 1;
	private Button zeroButton, firstButton, secondButton, thirdButton, fourthButton;
	private Button delButton, clearButton, wcButton;
	private Button[] countButtons;
    private ImageView fixedCountIcon, settingIcon;

	/**
	 * Current shortcut mode, one of MODE_INPUT, MODE_FIXED_MONEY or MODE_FIXED_COUNT; updateInput
	 * reapplies it, so it survives a change of field.
	 */
	private int mode = MODE_INPUT;
	/**
	 * Each array has four slots filled from a comma-separated preference list, and slot i labels
	 * the (i+1)th shortcut key.
	 */
	private int[] moneyAmounts;
	private int[] countAmounts;
	private String fixMoneyList = "5,10,50,100";
	private String fixCountList = "5,10,50,100";

	private String moneyUnit = "万元";
	private String countUnit = "万股";
	private View contentView;
	private Context context;
	private View.OnClickListener clickListener;
	private EditText inputField;
	private StringBuffer inputBuffer;

	public PbZqOrderCountKeyBoard(Context context, View.OnClickListener listener,
	                              EditText inputTextView) {
		super(context);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_xd_zq_count_keyboard, null);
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
		
		inputBuffer = new StringBuffer();
		inputField = inputTextView;
		inputBuffer.append(inputField.getText().toString());
		initViews();
	}
	
	public int getMode() {
		return mode;
	}
	
	public int[] getMoneyAmounts() {
		return moneyAmounts;
	}
	
	public int[] getCountAmounts() {
		return countAmounts;
	}
	
	public String getMoneyUnit() {
		return moneyUnit;
	}
	
	public String getCountUnit() {
		return countUnit;
	}

	/**
	 * Points the keyboard at another field, then reloads amounts and units and reapplies the
	 * current mode, so the labels reflect values saved on the settings screen.
	 */
	public void updateInput(EditText inputTextView) {
    	inputBuffer.setLength(0);
    	inputBuffer.append(inputTextView.getText().toString());
    	inputField = inputTextView;
		loadPreferences();
		setMode(mode);
    }
		
	protected void initViews() {
		countButtons = new Button[10];
		for (int i=0; i<10; i++) {
			String name = String.format("btn_count_%d", i);
			int resID = context.getResources().getIdentifier(name, "id", context.getPackageName());
			countButtons[i] = (Button)contentView.findViewById(resID);
			countButtons[i].setOnClickListener(clickListener);
		}
		zeroButton = (Button)contentView.findViewById(R.id.btn_count_00);
		firstButton = (Button)contentView.findViewById(R.id.btn_count_first);
		secondButton = (Button)contentView.findViewById(R.id.btn_count_second);
		thirdButton = (Button)contentView.findViewById(R.id.btn_count_third);
		fourthButton = (Button)contentView.findViewById(R.id.btn_count_fourth);
		delButton = (Button)contentView.findViewById(R.id.btn_count_del);
		clearButton = (Button)contentView.findViewById(R.id.btn_count_clear);
		wcButton = (Button)contentView.findViewById(R.id.btn_count_wc);
		zeroButton.setOnClickListener(clickListener);
		firstButton.setOnClickListener(clickListener);
		secondButton.setOnClickListener(clickListener);
		thirdButton.setOnClickListener(clickListener);
		fourthButton.setOnClickListener(clickListener);
		wcButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		delButton.setOnClickListener(clickListener);
        // Must be found before initRadioGroup, because that method's setMode call shows or hides
        // this icon.
        settingIcon = (ImageView)contentView.findViewById(R.id.pb_key_setting);
		// Amounts must be loaded before initRadioGroup applies the mode, because the fixed modes
		// build their labels from the arrays.
		initAmounts();
		initRadioGroup();
		// 固定手数按钮
        fixedCountIcon.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		openAmountSettings();
            }
        });
	}
	
	/**
	 * Allocates exactly four slots per list before the first load. loadPreferences writes by
	 * position, so a stored list must hold no more than four entries. A shorter list leaves the
	 * later slots at zero on the first load.
	 */
	private void initAmounts() {	
		moneyAmounts = new int[4];
		countAmounts = new int[4];
		loadPreferences();
	}
	
	private void loadPreferences() {
		moneyUnit = PbPreferenceEngine.getInstance().getString(PbCustomConstants.PREFERENCE_NAME, "set_fix_money_unit", "万元");
		countUnit = PbPreferenceEngine.getInstance().getString(PbCustomConstants.PREFERENCE_NAME, "set_fix_count_unit", "万股");
		fixMoneyList = PbPreferenceEngine.getInstance().getString(PbCustomConstants.PREFERENCE_NAME, "set_fix_money", "5,10,50,100");
		fixCountList = PbPreferenceEngine.getInstance().getString(PbCustomConstants.PREFERENCE_NAME, "set_fix_count", "5,10,50,100");
		// Splitting "5,10,50,100" gives moneyAmounts {5, 10, 50, 100}, with each entry converted
		// through PbSTD.StringToInt.
		String[] moneys = fixMoneyList.split(",");
		int i;
		for (i=0; i<moneys.length; i++) {
			moneyAmounts[i] = PbSTD.StringToInt(moneys[i]);
		}
		String[] counts = fixCountList.split(",");
		for (i=0; i<counts.length; i++) {
			countAmounts[i] = PbSTD.StringToInt(counts[i]);
		}		
	}
	
	private void initRadioGroup() {
		fixedCountIcon = (ImageView)contentView.findViewById(R.id.pb_key_gudingshuliang);
		RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.pb_zq_xd_num_typechoose);
		radioGroup.setOnCheckedChangeListener(this);
		// Applies the initial mode, MODE_INPUT, which sets the fraction labels and hides the
		// settings icon.
		setMode(mode);
	}
	
	/**
	 * Hides the upper section with GONE, so it no longer takes space in the popup.
	 */
	public void hideUpLayout() {
		RelativeLayout uplayout = (RelativeLayout)contentView.findViewById(R.id.pb_qh_count_uplay);
        uplayout.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the new mode and relabels the shortcut keys. MODE_INPUT shows fractions and hides the
	 * settings icon, and the fixed modes show amounts with the icon visible. An unknown value is
	 * stored but changes neither the labels nor the icon.
	 */
	private void setMode(int value) {
		if (mode != value) {
			mode = value;
		}
		switch (mode) {
		case MODE_INPUT:
			setInputLabels();
			setSettingVisible(false);
			break;
			
		case MODE_FIXED_MONEY:
			setMoneyLabels();
			setSettingVisible(true);
			break;
			
		case MODE_FIXED_COUNT:
			setCountLabels();
			setSettingVisible(true);
			break;
			
		default:
			break;
		}
	}
	
	private void setInputLabels() {
		firstButton.setText("1/4 仓");
		secondButton.setText("1/3 仓");
		thirdButton.setText("1/2 仓");
		fourthButton.setText("全 仓");
	}
	
	/**
	 * Each label is the amount followed by the unit, so amount 50 with unit 万元 reads "50万元".
	 */
	private void setMoneyLabels() {
		firstButton.setText(moneyAmounts[0] + moneyUnit);
		secondButton.setText(moneyAmounts[1] + moneyUnit);
		thirdButton.setText(moneyAmounts[2] + moneyUnit);
		fourthButton.setText(moneyAmounts[3] + moneyUnit);
	}
	
	private void setCountLabels() {
		firstButton.setText(countAmounts[0] + countUnit);
		secondButton.setText(countAmounts[1] + countUnit);
		thirdButton.setText(countAmounts[2] + countUnit);
		fourthButton.setText(countAmounts[3] + countUnit);
	}
	
	/**
	 * In MODE_INPUT it returns without opening anything. Otherwise it passes FixMoneyOrCount (true
	 * for money, false for count) and the matching unit under FixMoneyUint or FixCountUnit. Any
	 * other mode value opens the screen with an empty bundle.
	 */
	private void openAmountSettings() {
		Bundle amountData = new Bundle();
		switch (mode) {
		case MODE_INPUT:
			return;
			
		case MODE_FIXED_MONEY:
			amountData.putBoolean("FixMoneyOrCount", true);
			amountData.putString("FixMoneyUint", moneyUnit);
			break;
			
		case MODE_FIXED_COUNT:
			amountData.putBoolean("FixMoneyOrCount", false);
			amountData.putString("FixCountUnit", countUnit);
			break;
			
		default:
			break;
		}

		Intent settingIntent = new Intent(context, PbZQAmountKeyBoradSettingActivity.class);
		settingIntent.putExtras(amountData);
		context.startActivity(settingIntent);
	}
	
	private void setSettingVisible(boolean visible) {
		if (visible) {
			settingIcon.setVisibility(View.VISIBLE);
		}
		else {
			settingIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup buttonView, int id) {
    	switch (id) {
    	case R.id.pb_zq_xd_num_input_radio:
    		setMode(MODE_INPUT);
    		break;
    	case R.id.pb_zq_xd_num_fixmoney_radio:
    		setMode(MODE_FIXED_MONEY);
    		break;
    	case R.id.pb_zq_xd_num_fixnum_radio:
    		setMode(MODE_FIXED_COUNT);
    		break;
    	default:
    		break;
    	}
	}
}
