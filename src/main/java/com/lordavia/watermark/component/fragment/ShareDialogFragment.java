/*
 * Dialog with a grid of share icons. The icons are Twitter and Facebook, plus Google+ when Play
 * services report success. A tap maps the tapped icon's drawable id to a numeric target, passes it
 * to ShareUtils.share with two null arguments, and then dismisses the dialog. The nested adapter
 * holds the drawable ids and draws each one as a square ImageView.
 */
package com.lordavia.watermark.component.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lordavia.watermark.R;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    private GridView shareGrid;

    /**
     * The arguments bundle stays empty, and nothing in this class reads it.
     */
    public static ShareDialogFragment newInstance() {

        Bundle args = new Bundle();
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        shareGrid = (GridView) view.findViewById(R.id.grid_view);
        ShareAdapter shareAdapter = new ShareAdapter(getActivity());
        // Availability of Play services is the only condition for adding the third icon.
        boolean googlePlusInstalled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS;
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.share_twitter_icon);
        icons.add(R.drawable.share_facebook_icon);

        if (googlePlusInstalled) {
            icons.add(R.drawable.share_google_plus_icon);
        }
        shareAdapter.addIcons(icons);
        shareGrid.setAdapter(shareAdapter);

        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the drawable resource id stored in the adapter, and the switch
                // unboxes it.
                Integer iconId = (Integer) parent.getAdapter().getItem(position);
                // An icon that matches none of the cases leaves this at -1, and -1 is then what is
                // passed to share.
                int target = -1;

                // Map the icon to the share target passed to ShareUtils
                switch (iconId) {
                    case R.drawable.share_twitter_icon:
                        target = 4;
                        break;

                    case R.drawable.share_facebook_icon:
                        target = 3;
                        break;

                    case R.drawable.share_google_plus_icon:
                        target = 5;
                        break;
                }
                // share runs before dismiss, while getActivity() still refers to the host
                // activity.
                ShareUtils.share(getActivity(), target, null, null);
                dismiss();
            }
        });
    }

    /**
     * Holds drawable resource ids in insertion order. getItem returns the id itself, which is what
     * the click listener switches on.
     */
    private static final class ShareAdapter extends BaseAdapter {

        private int iconSize = 0;
        private List<Integer> icons;
        private Context context;

        public ShareAdapter(Context context) {
            this.icons = new ArrayList<>();
            this.context = context;
            // The 70dp size is converted to pixels once here and used for every cell.
            this.iconSize = AppInitializer.dpToPx(context, 70.0f);
        }

        public Integer getIcon(int position) {
            return icons.get(position);
        }

        /**
         * Appends to the current list, so repeated calls or duplicate ids add more cells.
         */
        public void addIcons(List<Integer> icons) {
            this.icons.addAll(icons);
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. The click listener works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A new view is built only when there is none to recycle. A recycled view already has
            // its size and scale type, so only its image is replaced below.
            if (view == null) {
                view = new ImageView(context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(iconSize, iconSize);
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.setLayoutParams(layoutParams);
            }
            ((ImageView) view).setImageResource(getIcon(position));

            return view;
        }
    }
}
