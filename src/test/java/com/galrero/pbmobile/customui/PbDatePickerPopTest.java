/*
 * Checks the date picker popup. Built with year, month and day columns and a default date, and
 * shown on an activity's decor view, its confirm button hands the picked date to the listener and
 * closes the popup. A second popup configured afterwards must leave the first one's columns
 * unchanged.
 */
package com.galrero.pbmobile.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbDatePickerPopTest {

    /**
     * Depth-first search that returns the first Button found, or null when there is none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void confirmHandsBackThePickedDateInItsOwnColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the pop opens on a tap: the window is in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        String[] picked = new String[1];
        PbDatePickerPop pop = new PbDatePickerPop(activity)
                .setContentType(PbDatePickerPop.ContentType.YEAR, PbDatePickerPop.ContentType.MONTH, PbDatePickerPop.ContentType.DAY)
                .setDefaultDate("2024", "02", "29")
                .setOnConfirmListener(date -> picked[0] = date);
        // another pop with its own columns leaves this one's alone
        new PbDatePickerPop(activity).setContentType(PbDatePickerPop.ContentType.MONTH);
        pop.showPop(activity.getWindow().getDecorView());
        // Idles so that the popup's posted work runs before its content is searched.
        shadowOf(Looper.getMainLooper()).idle();

        Button sure = findButton(pop.getContentView());
        assertEquals("确定", sure.getText().toString());
        sure.performClick();
        // Month and day lose their leading zeros, so the defaults "2024", "02" and "29" come back
        // as "2024-2-29".
        assertEquals("2024-2-29", picked[0]);
        assertFalse(pop.isShowing());
    }
}
