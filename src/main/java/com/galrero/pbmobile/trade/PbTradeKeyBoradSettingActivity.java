/*
 * Lets the user edit four order quantities and keeps them in app preferences under a key set
 * chosen by the "HyType" extra. onPreCreated reads the type, defaulting to "8", builds the header
 * and the four edit fields, and loadCountsToEdits fills them through loadCount1 to loadCount4.
 * Leaving by the header back arrow or by the back key runs saveAllCounts, which writes each field
 * through saveCount1 to saveCount4. The four quantities have the defaults 5, 10, 15 and 20.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;

public class PbTradeKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private EditText firstCountEdit;
    
    private EditText secondCountEdit;
    
    private EditText thirdCountEdit;
    
    private EditText fourthCountEdit;

    private ImageView backButton;
    
    /**
     * "8", "6", "7" and "10" select the key suffix none, "_qq", "_gjs" and "_xh"; any other value
     * shows only the defaults and saves nothing.
     */
    private String hyType;
    
    @Override
    public void onPreCreated() {
    	super.onPreCreated();
        Intent intent = getIntent();
        hyType = intent.getStringExtra("HyType");
        // A missing extra falls back to "8", which uses the unsuffixed keys.
        if(hyType == null)
        {
            hyType = "8";
        }
        
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();

        initViews();
        
        // Depends on initCountEdits having found the four fields.
        loadCountsToEdits();
    }
    
    private void initViews() {
        initHeadBar();
        initCountEdits();
    }

    private void initHeadBar() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initCountEdits() {
        firstCountEdit = (EditText) findViewById(R.id.et_count_first);
        secondCountEdit = (EditText) findViewById(R.id.et_count_second);
        thirdCountEdit = (EditText) findViewById(R.id.et_count_third);
        fourthCountEdit = (EditText) findViewById(R.id.et_count_fourth);
    }
    
    /**
     * Turns each stored count into text, then puts the cursor at the end of each field so typing
     * appends to the number. Example: a count of 15 becomes "15" with the selection at 2.
     */
    private void loadCountsToEdits()
    {
        String count1 = PbSTD.IntToString(loadCount1());
        String count2 = PbSTD.IntToString(loadCount2());
        String count3 = PbSTD.IntToString(loadCount3());
        String count4 = PbSTD.IntToString(loadCount4());
        
        firstCountEdit.setText(count1);
        secondCountEdit.setText(count2);
        thirdCountEdit.setText(count3);
        fourthCountEdit.setText(count4);

        firstCountEdit.setSelection(count1.length());
        secondCountEdit.setSelection(count2.length());
        thirdCountEdit.setSelection(count3.length());
        fourthCountEdit.setSelection(count4.length());
    }
    
    /**
     * Starts from 5 and replaces it with the stored value for the matching key; getInt also gets 5
     * as its default, so a missing key still yields 5. The four tests compare different strings,
     * so at most one of them applies, whether chained with else-if or not. Example: hyType "6"
     * reads "set_count1_qq".
     */
    private int loadCount1()
    {
        int count1 = 5;
        if(hyType.equalsIgnoreCase("8"))
        {
            count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", 5);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq", 5);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", 5);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_xh", 5);
        }
        return count1;
    }

    /**
     * Same scheme as loadCount1 with the default 10; for example, hyType "7" reads
     * "set_count2_gjs".
     */
    private int loadCount2()
    {
        int count2 = 10;
        if(hyType.equalsIgnoreCase("8"))
        {
            count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", 10);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq", 10);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", 10);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_xh", 10);
        }
        return count2;
    }

    /**
     * Same scheme with the default 15; for example, hyType "10" reads "set_count3_xh", and hyType
     * "8" reads "set_count3".
     */
    private int loadCount3()
    {
        int count3 = 15;
        if(hyType.equalsIgnoreCase("8"))
        {
            count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", 15);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq", 15);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", 15);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_xh", 15);
        }
        return count3;
    }

    /**
     * Same scheme with the default 20; an unknown hyType skips every branch and returns 20 without
     * reading preferences.
     */
    private int loadCount4()
    {
        int count4 = 20;
        if(hyType.equalsIgnoreCase("8"))
        {
            count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", 20);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq", 20);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", 20);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_xh", 20);
        }
        return count4;
    }
    
    /**
     * Any text that PbSTD.StringToInt turns into zero or less is saved as the default 5, so this
     * method never stores a count below 1. Example: with hyType "8", "12" saves 12 under
     * "set_count1" and "0" saves 5.
     */
    private void saveCount1()
    {
        int count1 = PbSTD.StringToInt(firstCountEdit.getText().toString());
        if(count1 <= 0)
        {
            count1 = 5;
        }
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", count1);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq", count1);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", count1);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_xh", count1);
        }
    }
    
    /**
     * Same as saveCount1, using the second field and the default 10; for example, "-4" is saved as
     * 10.
     */
    private void saveCount2()
    {
        int count2 = PbSTD.StringToInt(secondCountEdit.getText().toString());
        if(count2 <= 0)
        {
            count2 = 10;
        }
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", count2);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq", count2);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", count2);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_xh", count2);
        }
        
    }
    
    /**
     * Same as saveCount1, using the third field and the default 15; with hyType "6", "30" is saved
     * under "set_count3_qq".
     */
    private void saveCount3()
    {
        int count3 = PbSTD.StringToInt(thirdCountEdit.getText().toString());
        if(count3 <= 0)
        {
            count3 = 15;
        }
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", count3);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq", count3);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", count3);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_xh", count3);
        }
        
    }
    
    /**
     * Same as saveCount1, using the fourth field and the default 20; with an unknown hyType
     * nothing is written.
     */
    private void saveCount4()
    {
        int count4 = PbSTD.StringToInt(fourthCountEdit.getText().toString());
        if(count4 <= 0)
        {
            count4 = 20;
        }
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", count4);
        }else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq", count4);
        }
        
        if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", count4);
        }
        
        if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_xh", count4);
        }
        
    }

    /**
     * Only the back arrow registers this listener. The counts are saved before setResult and
     * finish, so the preferences already hold the new values when the activity ends.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
        	saveAllCounts();
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * The back key also saves, but sets no result, and then passes the key on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	saveAllCounts();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each write uses its own key, so the order of the four calls does not matter.
     */
    private void saveAllCounts()
    {
        saveCount1();
        saveCount2();
        saveCount3();
        saveCount4();
    }
}
