package com.ralderex.renrencupid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 举报提交成功后的提示框。
 */
public class InformDialogFragment extends DialogFragment {

	public static final String TAG = "inform_dialog";

	public static InformDialogFragment newInstance() {
		return new InformDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.inform_title)
				.setMessage(R.string.inform_received)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
