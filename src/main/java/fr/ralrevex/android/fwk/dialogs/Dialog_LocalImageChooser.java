/*
 * Builds the dialog's whole content in the constructor: it walks the external storage tree once,
 * sorts the image paths found, and shows them in a list. The same path list backs both the adapter
 * and the tap handler, so a tapped position indexes it directly. Tapping a row hands that path to
 * the listener, if one is set, and then closes the dialog. The close button only dismisses.
 */
package fr.ralrevex.android.fwk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fr.ralrevex.android.fwk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files of the device's storage (hidden folders left out) and hands the path of
 * the one the user taps to the OnChooseLocalImageListener.
 */
public class Dialog_LocalImageChooser extends Dialog
{
	/**
	 * Names are lowercased before they are compared, so these entries must stay lowercase;
	 * "PHOTO.JPG" then matches ".jpg".
	 */
	private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

	public interface OnChooseLocalImageListener
	{
		void onChooseLocalImage(String pImage);
	}

	private OnChooseLocalImageListener _myOnChooseLocalImageListener;

	public Dialog_LocalImageChooser(Context pContext)
	{
		super(pContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_localimagechooser);

		// Final because the click handler captures it; it must stay in the same order as the
		// adapter's rows.
		final List<String> lImages = new ArrayList<>();
		findImages(Environment.getExternalStorageDirectory(), lImages);
		// Natural String order of absolute paths keeps files grouped by folder; uppercase sorts
		// first, so "/a/B.png" comes before "/a/a.png".
		Collections.sort(lImages);

		ListView lListFiles = (ListView) findViewById(R.id.lv_files);
		lListFiles.setAdapter(new ArrayAdapter<>(pContext, android.R.layout.simple_list_item_1, lImages));
		lListFiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId)
			{
				// Read at tap time, so the listener may be set after construction; with none, a
				// tap only dismisses.
				if (_myOnChooseLocalImageListener != null)
					_myOnChooseLocalImageListener.onChooseLocalImage(lImages.get(pPosition));
				dismiss();
			}
		});
		findViewById(R.id.tv_no_picture).setVisibility(lImages.isEmpty() ? View.VISIBLE : View.GONE);

		findViewById(R.id.Dialog_BtnClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				dismiss();
			}
		});
	}

	private static void findImages(File pFolder, List<String> pImages)
	{
		// A null folder, or a listing that cannot be read (listFiles gives null), ends this branch
		// without error.
		File[] lFiles = pFolder == null ? null : pFolder.listFiles();
		if (lFiles == null)
			return;
		for (File lFile : lFiles)
		{
			String lName = lFile.getName().toLowerCase(Locale.ROOT);
			// Hidden folders are skipped as well, so nothing below them is scanned.
			if (lName.startsWith("."))
				continue;
			if (lFile.isDirectory())
				findImages(lFile, pImages);
			else
				for (String lExtension : IMAGE_EXTENSIONS)
					if (lName.endsWith(lExtension))
					{
						pImages.add(lFile.getAbsolutePath());
						break;
					}
		}
	}

	public void setOnChooseLocalImageListener(OnChooseLocalImageListener pListener)
	{
		_myOnChooseLocalImageListener = pListener;
	}
}
