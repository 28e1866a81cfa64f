/*
 * Lets the user choose which form fields are visible and which are forced, and saves both choices
 * as string sets in the default shared preferences. The constructor reads the saved sets, falling
 * back to the Utilitaires defaults. It builds one FildModel per tag in Utilitaires.FILDS_TAGS and
 * hands the list to Filds_Adapter. The validate branch of onClick later reads the flags back from
 * those same model objects.
 */
package fr.fendato.android.mobilaccount.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.adapters.Filds_Adapter;
import fr.fendato.android.mobilaccount.app.objects.FildModel;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DialogFildsChoices extends Dialog implements View.OnClickListener {
	
	/**
	 * Label resources matched by index with Utilitaires.FILDS_TAGS: entry i labels tag i, so both
	 * arrays must keep the same order, and this one must be at least as long.
	 */
	private static final int[] FILDS_NAMES ={
		R.string.lb_name
		,R.string.lb_firstname
		,R.string.lb_mail
		,R.string.lb_adresse1
		,R.string.lb_adresse2
		,R.string.lb_city
		,R.string.lb_pays
		,R.string.lb_codep
		,R.string.lb_phone
		,R.string.lb_mobile_phone
	};
	
	private SharedPreferences _myPrefs;
	
	private ArrayList<FildModel> _myListModels;
	

	public DialogFildsChoices(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.dialog_fields_choices );
		
		ListView lListFileds = (ListView)findViewById(R.id.lv_filds);
		ImageButton lBtnClose = (ImageButton) findViewById(R.id.BtnCLose);
		ImageView lBtnVlidate = (ImageButton) findViewById(R.id.BtnValidate);

		
		lBtnClose.setOnClickListener(this);
		lBtnVlidate.setOnClickListener(this);
		
		_myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The defaults apply only when a key was never saved; a saved empty set stays empty, which
		// leaves every field hidden or unforced.
		Set<String> lVisibleFields = _myPrefs.getStringSet(getContext().getString(R.string.pref_Visible_FieldsKey), new HashSet<String>(Arrays.asList(Utilitaires.DEFAULT_FILDS_TAGS_VISIBLE)));
		Set<String> lForcedFields = _myPrefs.getStringSet(getContext().getString(R.string.pref_Forced_FieldsKey), new HashSet<String>(Arrays.asList(Utilitaires.DEFAULT_FILDS_TAGS_FORCED)));
		

		

		_myListModels = new ArrayList<>();
		for(int i =0;i<Utilitaires.FILDS_TAGS.length;i++){
			_myListModels.add(new FildModel(getContext().getString(FILDS_NAMES[i]), Utilitaires.FILDS_TAGS[i],lVisibleFields.contains(Utilitaires.FILDS_TAGS[i]),lForcedFields.contains(Utilitaires.FILDS_TAGS[i])));
		}
		
		Filds_Adapter lFildsAdapter = new Filds_Adapter(_myListModels,getContext());
		lListFileds.setAdapter(lFildsAdapter);
		
		
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnCLose:
			dismiss();
			break;
			
		case R.id.BtnValidate:
			// Fresh sets are rebuilt from the models rather than editing the sets read from
			// preferences.
			Set<String> lVisibleFields = new HashSet<>();
			Set<String> lForcedFields = new HashSet<>();
			for (FildModel field : _myListModels) {
				if(field.isVisible()){
					lVisibleFields.add(field.getTag());
				}
				if(field.isForced()){
					lForcedFields.add(field.getTag());
				}
			}
			
			
			// Two separate apply() calls each commit their own editor asynchronously.
			_myPrefs.edit().putStringSet(getContext().getString(R.string.pref_Visible_FieldsKey), lVisibleFields).apply();
			_myPrefs.edit().putStringSet(getContext().getString(R.string.pref_Forced_FieldsKey), lForcedFields).apply();
			dismiss();
			break;
			
		default:
			break;
		}
	}
	


}
