/*
 * Shows a full-width popup keypad for entering an order quantity, with four shortcut keys labelled
 * with lot counts read from preferences. The constructor inflates the layout, configures the
 * popup, seeds a buffer from the given input field and then wires the views. Every key except the
 * settings icon forwards its click to the caller's listener, so the caller decides what each key
 * does. The settings icon opens a keyboard settings screen for the current hyType, and refresh()
 * or updateInput() re-read the stored counts so the labels follow any change saved there.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbCustomConstants;

public class PbQHOrderCountKeyBoard extends PopupWindow {
	public static final int DEFAULT_MODE = 1;

	private Button zeroButton, firstButton, secondButton, thirdButton, fourthButton;
	private Button delButton, clearButton, wcButton;
	private Button[] countButtons;
    private ImageView fixedCountIcon, settingIcon;

	private View contentView;
	private Context context;
	private View.OnClickListener clickListener;
	private EditText inputField;
	private StringBuffer inputBuffer;

    /**
     * Selects which preference key set supplies the shortcut counts; it must not be null, because
     * updateCountLabels calls equalsIgnoreCase on it.
     */
    private String hyType = "8";

	public PbQHOrderCountKeyBoard(String hyType, Context context, View.OnClickListener listener, EditText inputTextView) {
		super(context);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_xd_count_keyboard, null);
		clickListener = listener;
        this.hyType = hyType;
		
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
		// Seeds the buffer with the field's current text, so inputTextView must be non-null.
		inputBuffer = new StringBuffer();
		inputField = inputTextView;
		inputBuffer.append(inputField.getText().toString());
		// Runs last, because it needs contentView, context and clickListener to be assigned
		// already.
		initViews();
	}
	
	/**
	 * Retargets the keyboard at another field: the buffer is cleared and refilled with that
	 * field's text, and the shortcut labels are re-read from preferences in case the stored counts
	 * have changed.
	 */
	public void updateInput(EditText inputTextView) {
    	inputBuffer.setLength(0);
    	inputBuffer.append(inputTextView.getText().toString());
    	inputField = inputTextView;
    	updateCountLabels();
    }
		
	protected void initViews() {
		// The ten digit keys have ids btn_count_0 to btn_count_9 and are resolved by name. If the
		// layout lacks one, getIdentifier gives 0, findViewById gives null and the listener call
		// throws.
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
        // 固定手数按钮
        fixedCountIcon = (ImageView)contentView.findViewById(R.id.pb_key_gudingshuliang);
        settingIcon = (ImageView)contentView.findViewById(R.id.pb_key_setting);
        fixedCountIcon.setOnClickListener(clickListener);
        // Only this key is handled here rather than by the caller's listener. It opens the
        // settings screen and passes hyType as the HyType extra, so that screen edits the matching
        // key set.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
                settingIntent.putExtra("HyType", hyType);
                context.startActivity(settingIntent);
            }
        });

		// Labels the shortcut keys, which is possible only now that firstButton to fourthButton
		// have been found.
		refresh();
	}
	
    public void refresh() {
        updateCountLabels();
    }
    
    /**
     * hyType, compared ignoring case, picks the preference keys: "8" reads set_count1 to
     * set_count4, "6" adds the suffix _qq, "7" adds _gjs and "10" adds _xh. Any other value keeps
     * the defaults 5, 10, 15 and 20, and those defaults also apply to a key missing from
     * preferences. For hyType "6" with set_count2_qq stored as 30, the second key reads "30手".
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
        firstButton.setText(String.format("%d手",fs1));
        secondButton.setText(String.format("%d手",fs2));
        thirdButton.setText(String.format("%d手",fs3));
        fourthButton.setText(String.format("%d手",fs4));
    }
}
