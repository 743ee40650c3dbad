/*
 * Option order tab built on the base order fragment. After the base binds the order views, a click
 * on the code field starts the option picker. A RESULT_OK reply writes its "code" extra into the
 * field.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The stock-option order tab (下单): buy or sell, open or close. A click on the contract field
 * opens the option picker (PbQQTradeOptionSelectActivity), whose choice is taken as a typed code.
 */
public class PbQQTradeOrderFragment extends PbTradeOrderBaseFragment {

    public PbQQTradeOrderFragment() {
        super(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD, ' ');
    }

    @Override
    protected void bindOrderViews(View root) {
        super.bindOrderViews(root);
        // The base bindOrderViews runs first so that codeEdit is bound. The picker is started with
        // pageId and request code 0.
        codeEdit.setOnClickListener(v -> startActivityForResult(new Intent(mActivity, PbQQTradeOptionSelectActivity.class)
                .putExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_OPTION_SELECT), 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            codeEdit.setText(data.getStringExtra("code"));
        }
    }
}
