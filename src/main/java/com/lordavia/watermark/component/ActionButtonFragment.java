package com.lordavia.watermark.component;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.editor.EditFragment;

public abstract class ActionButtonFragment extends BaseFragment {
	private ViewGroup actionContainer;

	/**
	 * The editor is the EditFragment the activity holds under the tag "EditFragment"; it is looked
	 * up in the activity's fragment manager, since some callers are child fragments.
	 */
	protected EditFragment getEditor() {
		if (getActivity() == null) {
			return null;
		}
		Fragment editor = getActivity().getSupportFragmentManager().findFragmentByTag("EditFragment");
		return editor instanceof EditFragment ? (EditFragment) editor : null;
	}

	protected void addActionButton(@DrawableRes int actionResId, View.OnClickListener listener) {
		if (actionContainer == null) {
			// Looked up lazily on first use, because the fragment view exists only after
			// onCreateView.
			actionContainer = findView(R.id.action_container);
		}
		// Inflated with no parent, so layout params from the root of view_image_button are
		// dropped.
		View actionView = LayoutInflater.from(getContext()).inflate(R.layout.view_image_button, null);
		// Non-ImageButton roots are silently skipped.
		if (actionView instanceof ImageButton) {
			ImageButton button = (ImageButton) actionView;
			button.setImageResource(actionResId);
			if (listener != null)
				button.setOnClickListener(listener);
			actionContainer.addView(button);
		}

	}
}
