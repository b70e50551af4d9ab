package com.lordavia.watermark.component;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lordavia.watermark.R;

public abstract class ActionButtonFragment extends BaseFragment {
	private WatermarkEditor editorHost;
	private ViewGroup actionContainer;

	protected WatermarkEditor getEditor() {
		return editorHost;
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

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stays null when the host activity does not implement WatermarkEditor; getEditor callers
		// must check.
		if (context instanceof WatermarkEditor) {
			editorHost = (WatermarkEditor) context;
		}
	}
}
