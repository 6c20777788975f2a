/*
 * Builds one viewer page from its arguments bundle. The photo comes from ImageLoader's cache when
 * present; otherwise an ImageLoadTask decodes it and shows it only if the view's tag still names
 * the path. The caption's visibility also lives in the arguments, so setCaptionsVisible can change
 * it before or after the view exists.
 */
package com.mivorio.dev604137.app601441;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. A long-press on the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Set only by newInstance and not kept in the arguments.
     */
    AdManager adManager;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, AdManager adManager) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.adManager = adManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ASSET_PATH);

        ImageView photo = view.findViewById(R.id.photo);
        // The tag must be set first: the task that loadImage may start shows its result only while
        // the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable cached = ImageLoader.getInstance(getActivity()).loadImage(assetPath, new ImageLoadTask(photo, assetPath));
        // Cache hit: no task was started, so the drawable is set here, and the null tag marks the
        // view as no longer waiting.
        if (cached != null) {
            photo.setImageDrawable(cached);
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        TextView caption = view.findViewById(R.id.photo_caption);
        caption.setText(args.getString(CAPTION));
        caption.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Shows or hides the caption, fading when animate; a page not yet shown keeps the state for
     * its view.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Stored first, so a view created later in onCreateView reads the new state.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        View caption = getView() == null ? null : getView().findViewById(R.id.photo_caption);
        // With no view yet, or the caption already in the asked state, there is nothing to do and
        // no fade is replayed; for example, visible=true on a VISIBLE caption returns here.
        if (caption == null || (caption.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            // Fades 0 to 1 when showing and 1 to 0 when hiding, over the platform's short
            // animation time.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            caption.startAnimation(fade);
        }
        caption.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
