/*
 * Binds each field model to a row with a label and two checkboxes, "visible" and "forced". Each
 * checkbox writes straight back into the model, so the list itself holds the user's choices. Rows
 * are recycled through a holder stored in the view's tag.
 */
package fr.fendato.android.mobilaccount.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.objects.FildModel;

import java.util.ArrayList;

public class Filds_Adapter extends ArrayAdapter<FildModel> {



	Context mContext;
	public Filds_Adapter(ArrayList<FildModel> data, Context context){
    	super(context, R.layout.row_fields_choice, data);

		mContext =context;
		
    }


    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {
		CheckBox myCBVisible;
		CheckBox myCbForced;
		TextView myTvDesignation;
	}



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ViewHolder viewHolder; 
        final FildModel lField = getItem(position);
        
        if (convertView == null) {
        	
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_fields_choice, parent, false);
            
            viewHolder.myTvDesignation = (TextView) convertView.findViewById(R.id.tv_designation);
            viewHolder.myCbForced = (CheckBox) convertView.findViewById(R.id.cb_forced);
            viewHolder.myCBVisible = (CheckBox) convertView.findViewById(R.id.cb_visible);
            
            convertView.setTag(viewHolder);
        }
        else {
        	
            viewHolder = (ViewHolder) convertView.getTag();           
        }

        viewHolder.myTvDesignation.setText(lField.getDesignation());
        // Listeners are replaced on every bind before setChecked runs, so a recycled row never
        // writes into the field it showed before; setChecked may fire the new listener, which only
        // writes back the same values.
        viewHolder.myCBVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				lField.setIsVisible(isChecked);
				
			}
		});


		viewHolder.myCbForced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				lField.setIsForced(isChecked);
			}
		});

		// The customer name and country fields cannot be toggled; their checkboxes are disabled
		// but still show the model's state.
		if (lField.getTag().equals("CUSNAME") || lField.getTag().equals("CUSCOUNTRY")) {
			viewHolder.myCBVisible.setEnabled(false);
            viewHolder.myCbForced.setEnabled(false);
		} else {
            viewHolder.myCBVisible.setEnabled(true);
            viewHolder.myCbForced.setEnabled(true);
		}

        viewHolder.myCBVisible.setChecked(lField.isVisible());
        viewHolder.myCbForced.setChecked(lField.isForced());
        return convertView;
    }
	
	   
}
