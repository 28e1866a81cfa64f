package fr.ralrevex.android.fwk.graphique;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A frame holding one ImageView, that ImageFetcher fills with an image loaded in the background.
 */
public class ImageViewLoader extends FrameLayout {

	private ImageView _myImageView;

	public ImageViewLoader(Context pContext) {
		this(pContext, null);
	}

	public ImageViewLoader(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		_myImageView = new ImageView(pContext);
		addView(_myImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getImageView() {
		return _myImageView;
	}
}
