package fr.ralrevex.android.fwk.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import fr.ralrevex.android.fwk.clientdataset.Field;

/**
 * Ancêtre des adapters : prévient un écouteur après chaque notifyDataSetChanged, et lie un widget à
 * un champ (affichage de la valeur, saisie de l'utilisateur).
 */
public abstract class AdapterAncestor extends BaseAdapter {

	public interface onAfterNotifyDataSetChanged {
		void onAfterNotify();
	}

	private onAfterNotifyDataSetChanged _myOnAfterNotify;

	public void setOnAfterNotifyDataSetChanged(onAfterNotifyDataSetChanged pListener) {
		_myOnAfterNotify = pListener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (_myOnAfterNotify != null) {
			_myOnAfterNotify.onAfterNotify();
		}
	}

	/** Saisie de l'utilisateur dans un widget lié : pIsEnd est vrai quand le widget perd le focus */
	interface WidgetChange {
		void onWidgetChanged(View pWidget, boolean pIsEnd);
	}

	/** Affiche la valeur du champ dans le widget, sans la renvoyer vers le champ */
	static void showField(View pWidget, Field pField) {
		if (pWidget instanceof CompoundButton) {
			((CompoundButton) pWidget).setChecked(pField != null && pField.asBool());
		}
		else if (pWidget instanceof TextView) {
			String lValue = pField == null ? "" : pField.asString();
			if (!lValue.equals(((TextView) pWidget).getText().toString())) {
				((TextView) pWidget).setText(lValue);
			}
		}
	}

	/** Vrai si le widget montre déjà la valeur du champ */
	static boolean isSameValue(View pWidget, Field pField) {
		if (pWidget instanceof CompoundButton) {
			return ((CompoundButton) pWidget).isChecked() == pField.asBool();
		}
		return !(pWidget instanceof TextView) || ((TextView) pWidget).getText().toString().equals(pField.asString());
	}

	/** Ecrit la valeur du widget dans le champ */
	static void writeField(View pWidget, Field pField) {
		if (pWidget instanceof CompoundButton) {
			pField.set_BoolValue(((CompoundButton) pWidget).isChecked());
		}
		else if (pWidget instanceof TextView) {
			pField.set_StringValue(((TextView) pWidget).getText().toString());
		}
	}

	/** Branche l'écoute des saisies de l'utilisateur sur le widget */
	static void listenWidget(final View pWidget, final WidgetChange pListener) {
		if (pWidget instanceof CompoundButton) {
			((CompoundButton) pWidget).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pIsChecked) {
					pListener.onWidgetChanged(pWidget, false);
				}
			});
		}
		else if (pWidget instanceof EditText) {
			((EditText) pWidget).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					pListener.onWidgetChanged(pWidget, false);
				}
			});
			pWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View pView, boolean pHasFocus) {
					if (!pHasFocus) {
						pListener.onWidgetChanged(pWidget, true);
					}
				}
			});
		}
	}
}
