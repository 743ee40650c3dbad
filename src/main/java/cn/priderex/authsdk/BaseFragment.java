/*
 * Shared base for the flow's fragments: onCreate builds a LoadingDialog on the hosting activity,
 * and showMessage shows a short Toast there.
 */
package cn.priderex.authsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.priderex.authsdk.http.HttpRequestManager;
import cn.priderex.authsdk.view.LoadingDialog;

/**
 * Base of the flow's fragments: their request manager, progress dialog and messages.
 */
public class BaseFragment extends Fragment {

    protected HttpRequestManager requestManager;

    protected LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, when getActivity() already returns the host, so the dialog is tied to
        // that activity.
        progressDialog = new LoadingDialog(getActivity());
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
