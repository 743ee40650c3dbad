/*
 * Checks the trade count keypads and the presets screens behind them. Each keypad passes every key
 * click to the listener and labels its preset keys from the presets saved per contract type. The
 * settings screen that saves them also serves as the host activity. Saving on one screen changes
 * what a keypad shows after updateInput, while another type keeps its own presets. The stock
 * keypad switches between fraction, fixed-money and fixed-count modes, each with its own labels
 * and unit.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbTradeKeyBoardTest {
    /**
     * Collects the view id of each key clicked, in click order, so the forwarding can be checked
     * as a list.
     */
    private final List<Integer> keys = new ArrayList<>();
    private final View.OnClickListener listener = v -> keys.add(v.getId());

    private static String text(PopupWindow keypad, int id) {
        return ((TextView) keypad.getContentView().findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void countKeypadsForwardKeysAndShowSavedPresets() {
        // Type "6" selects which saved presets the settings screen edits and the keypads read.
        Activity settings = Robolectric.buildActivity(PbTradeKeyBoradSettingActivity.class,
                new Intent().putExtra("HyType", "6")).setup().get();
        EditText input = new EditText(settings);
        PbQHOrderCountKeyBoard qh = new PbQHOrderCountKeyBoard("6", settings, listener, input);
        qh.showAtLocation(settings.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertTrue(qh.isShowing());
        // Before anything is saved the presets of type "6" start at 5 and end at 20, shown with
        // the 手 unit.
        assertEquals("5手", text(qh, R.id.btn_count_first));
        assertEquals("20手", text(qh, R.id.btn_count_fourth));
        View qhKeys = qh.getContentView();
        click(qhKeys, R.id.btn_count_7);
        click(qhKeys, R.id.btn_count_second);
        click(qhKeys, R.id.btn_count_del);
        click(qhKeys, R.id.pb_key_gudingshuliang);
        // Digit, preset, delete and fixed-count keys all go to the listener, in the order they
        // were clicked.
        assertEquals(Arrays.asList(R.id.btn_count_7, R.id.btn_count_second, R.id.btn_count_del, R.id.pb_key_gudingshuliang), keys);

        // the settings screen saves the presets of its type; 0 falls back to the default
        EditText first = settings.findViewById(R.id.et_count_first);
        assertEquals("5", first.getText().toString());
        // 30 replaces the first preset, and 0 in the second is to be replaced by that slot's
        // default.
        first.setText("30");
        ((EditText) settings.findViewById(R.id.et_count_second)).setText("0");
        // Leaving through the back button saves the presets and sets RESULT_OK.
        click(settings.getWindow().getDecorView(), R.id.img_public_head_left_back);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // updateInput reloads the saved presets, so the first key now reads 30 and the zeroed
        // second reads its default of 10.
        qh.updateInput(input);
        assertEquals("30手", text(qh, R.id.btn_count_first));
        assertEquals("10手", text(qh, R.id.btn_count_second));

        // A second keypad class reads the same saved type-6 presets, so its first key also shows
        // 30.
        PbTradeOrderCountKeyBoard order = new PbTradeOrderCountKeyBoard("6", settings, listener, input);
        order.showAtLocation(settings.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertEquals("30手", text(order, R.id.btn_count_first));
        keys.clear();
        click(order.getContentView(), R.id.btn_count_jia);
        click(order.getContentView(), R.id.btn_count_del);
        assertEquals(Arrays.asList(R.id.btn_count_jia, R.id.btn_count_del), keys);
        // another type keeps its own presets
        assertEquals("5手", text(new PbTradeOrderCountKeyBoard("8", settings, listener, input), R.id.btn_count_first));

        // The setting key opens the presets screen for the keypad's own type.
        click(order.getContentView(), R.id.pb_key_setting);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(PbTradeKeyBoradSettingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6", open.getStringExtra("HyType"));
    }

    @Test
    public void stockKeypadSwitchesModesAndUnits() {
        // Built without a type, the activity only serves as a host for the stock keypad.
        Activity host = Robolectric.buildActivity(PbTradeKeyBoradSettingActivity.class).setup().get();
        PbZqOrderCountKeyBoard zq = new PbZqOrderCountKeyBoard(host, listener, new EditText(host));
        View root = zq.getContentView();
        RadioGroup modes = root.findViewById(R.id.pb_zq_xd_num_typechoose);
        // The stock keypad starts in fraction mode, labelled in parts of a position, with its
        // setting key hidden.
        assertEquals("1/4 仓", text(zq, R.id.btn_count_first));
        assertEquals(View.GONE, root.findViewById(R.id.pb_key_setting).getVisibility());

        modes.check(R.id.pb_zq_xd_num_fixmoney_radio);
        assertEquals(PbZqOrderCountKeyBoard.MODE_FIXED_MONEY, zq.getMode());
        // In fixed-money mode the presets are amounts, first 5 in the 万元 unit, and the setting key
        // opens the amount presets.
        assertEquals("5万元", text(zq, R.id.btn_count_first));
        click(root, R.id.pb_key_setting);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("FixMoneyOrCount", false));
        assertEquals("万元", open.getStringExtra("FixMoneyUint"));

        Activity amounts = Robolectric.buildActivity(PbZQAmountKeyBoradSettingActivity.class, open).setup().get();
        ((EditText) amounts.findViewById(R.id.et_count_first)).setText("20");
        // Tapping the unit toggles it. After saving, the first preset reads 20 and the fourth 100
        // in 元, so the unit changed from 万元.
        click(amounts.getWindow().getDecorView(), R.id.tv_fix_unit);
        click(amounts.getWindow().getDecorView(), R.id.img_public_head_left_back);
        zq.updateInput(new EditText(host));
        assertEquals("20元", text(zq, R.id.btn_count_first));
        assertEquals("100元", text(zq, R.id.btn_count_fourth));

        // the count mode keeps its own unit
        modes.check(R.id.pb_zq_xd_num_fixnum_radio);
        // Fixed-count mode keeps its own unit, so its first key still reads 5万股 after the money
        // unit changed.
        assertEquals("5万股", text(zq, R.id.btn_count_first));
        modes.check(R.id.pb_zq_xd_num_input_radio);
        // Input mode labels the fourth key as the full position.
        assertEquals("全 仓", text(zq, R.id.btn_count_fourth));
    }
}
