/*
 * Base for fragments that can show either as a dialog or embedded in a layout. newInstance creates
 * the subclass by reflection and stores the context and display mode, and onAttach falls back to
 * the activity when no context was set. onCreate declares the options menu according to hasMenu().
 * Once the view exists, buttons are wired to the subclass when it is a click listener. onStart
 * then applies the fixed size to the dialog window.
 */
package fr.ralrevex.android.fwk.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;

/**
 * DialogFragment (support-v4) de base des dialogues du framework, affiché depuis une FragmentActivity.
 * Si la sous-classe implémente View.OnClickListener, ses boutons (Button, ImageButton) lui sont
 * branchés.
 */
public abstract class DialogFragmentFWK extends DialogFragment {

	protected Context _myContext;

	/**
	 * pClass needs an accessible no-argument constructor; any failure is rethrown as
	 * IllegalArgumentException carrying the class name.
	 */
	public static <T extends DialogFragmentFWK> T newInstance(Context pContext, Class<T> pClass, boolean pIsShowAsDialog) {
		T lFragment;
		try {
			lFragment = pClass.newInstance();
		}
		catch (Exception e) {
			throw new IllegalArgumentException(pClass.getName(), e);
		}
		// The context is held only in a field, so a fragment created without newInstance gets its
		// activity from onAttach instead.
		lFragment._myContext = pContext;
		lFragment.setShowsDialog(pIsShowAsDialog);
		return lFragment;
	}

	/** Retourne true si ce fragment doit afficher le menu contextuel */
	protected abstract boolean hasMenu();

	/** Dimensions cibles {largeur, hauteur} du dialogue, null : celles de la vue */
	protected abstract int[] getFixedSize();

	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
		if (_myContext == null) {
			_myContext = pActivity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(hasMenu());
	}

	@Override
	public void onViewCreated(View pView, Bundle savedInstanceState) {
		super.onViewCreated(pView, savedInstanceState);
		if (this instanceof View.OnClickListener) {
			connectButtons(pView, (View.OnClickListener) this);
		}
	}

	private static void connectButtons(View pView, View.OnClickListener pListener) {
		// CompoundButton (check boxes, switches) extends Button and is excluded, so only plain and
		// image buttons get the listener. The search does not continue inside a matched view.
		if ((pView instanceof Button && !(pView instanceof CompoundButton)) || pView instanceof ImageButton) {
			pView.setOnClickListener(pListener);
		}
		else if (pView instanceof ViewGroup) {
			ViewGroup lGroup = (ViewGroup) pView;
			for (int i = 0; i < lGroup.getChildCount(); i++) {
				connectButtons(lGroup.getChildAt(i), pListener);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		int[] lSize = getFixedSize();
		// getDialog() is null when the fragment shows embedded (setShowsDialog(false)), so the
		// size only applies to dialogs.
		if (lSize != null && getDialog() != null) {
			// Window.setLayout takes pixels or MATCH_PARENT/WRAP_CONTENT for each value.
			getDialog().getWindow().setLayout(lSize[0], lSize[1]);
		}
	}

	public View findViewById(int pId) {
		// Null before the view is created or after it is destroyed, as well as when the id is not
		// found.
		return getView() == null ? null : getView().findViewById(pId);
	}

	public void show(Context pContext) {
		// pContext must be a FragmentActivity or the cast throws; the class name serves as the
		// fragment tag.
		show(((FragmentActivity) pContext).getSupportFragmentManager(), getClass().getName());
	}
}
