/*
 * Wraps every screen's layout in a shared template: the overridden setContentView loads the
 * template, puts the activity title into its action bar and inflates the given layout into its
 * content area.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.priderex.authsdk.view.LoadingDialog;

/**
 * Base screen of the SDK: setContentView puts the screen's layout under an action bar (mActionLayout)
 * that shows the title (mTitle); processDialog is shown while its requests run.
 */
public class TemplatedActivity extends Activity {

    protected TextView mTitle;

    protected View mActionLayout;

    protected LoadingDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDialog = new LoadingDialog(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The template, not the given layout, becomes the window content; mActionLayout and mTitle
        // are only set after this call.
        super.setContentView(R.layout.priderex_templated_activity);
        mActionLayout = findViewById(R.id.priderex_action_layout);
        mTitle = (TextView) findViewById(R.id.priderex_title);
        mTitle.setText(getTitle());
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.priderex_content));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle can run before setContentView, while mTitle is still null.
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
}
