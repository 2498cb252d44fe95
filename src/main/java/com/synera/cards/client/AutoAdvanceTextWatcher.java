/*
 * Moves focus across a row of fixed-length text fields as the user types, and shows a check icon
 * once three watched fields are full. Each instance watches one field. Deleting back to position
 * zero moves focus left. Reaching maxLength moves focus right. Typing past maxLength cuts the
 * overflow and prepends it to the field on the right. After every change it checks the second,
 * third and fourth fields for lengths 4, 2 and 4, then shows or hides the icon.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synera.cards.megold.R;

public class AutoAdvanceTextWatcher implements TextWatcher {
	int maxLength=0;
	TextView firstField;
	boolean isLastField;
	TextView secondField;
	TextView thirdField;
	TextView fourthField;
	ImageView checkIcon;

	public AutoAdvanceTextWatcher(TextView firstField,Activity activity, int maxLength,boolean isLastField, TextView secondField, TextView thirdField, TextView fourthField, ImageView checkIcon){
		this.maxLength=maxLength;
		this.firstField=firstField;
		this.isLastField=isLastField;
		this.secondField=secondField;
		this.thirdField=thirdField;
		this.fourthField=fourthField;
		this.checkIcon=checkIcon;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// An instance created with isLastField set never moves focus left on deletion.
		if(!isLastField){
		    if(count==0&&start==0){
		    	//Deleted back to the start: move to the previous field
		    	View nextField = firstField.focusSearch(View.FOCUS_LEFT);
		        
		        if(nextField instanceof EditText){
		        	nextField.requestFocus();
		        	((EditText)nextField).setSelection(((EditText)nextField).getText().length());
		        }
		    }
		}
			
	    if(firstField!=null){
	    	
	    	boolean focused=firstField.hasFocus();
	    	final int textLength=firstField.length();
	        // Example with maxLength 4: pasting "12345" keeps "1234" here and puts "5" in front of
	        // the next field's text. If the cursor was past position 4 and this field had focus,
	        // the next field's cursor goes to 5 − 4 = 1.
	        if(textLength>maxLength){
	        	int selectPosition=firstField.getSelectionStart() ;
	        	// setText runs this watcher again, now with the trimmed text at exactly maxLength,
	        	// so that nested call takes the branch below.
	        	firstField.setText(s.subSequence(0, maxLength));
	        	try{
	        		// focusSearch can return a view that is not an EditText; the cast then throws,
	        		// and the overflow is not carried over.
	        		EditText nextField= (EditText)firstField.focusSearch(View.FOCUS_RIGHT);
	        
	        		if(nextField!=null){
	        		nextField.setText(s.subSequence(maxLength,textLength).toString()+nextField.getText().toString());
	        		if(selectPosition>maxLength&&focused){
	        			nextField.setSelection((textLength-maxLength));
	        		}
	        		}
	        	}catch (ClassCastException ex) {
	        		ex.printStackTrace();
	        	}
	        }else{
	        	
	        	int selectPosition=firstField.getSelectionStart() ;
	        	// Focus advances only while this field holds focus, so text set on an unfocused
	        	// field leaves focus alone.
	        	if(firstField!=null&&firstField.length()==maxLength&&focused){
		        	
		        	View nextField = firstField.focusSearch(View.FOCUS_RIGHT);
		        	
		            
		            if(nextField!=null){
		        		nextField.requestFocus();
		        	}
		            
		            // The cursor goes to the start of the next field, so continued typing lands
		            // before any text it already holds.
		            if(nextField instanceof EditText){
	        			((EditText)nextField).setSelection(0);
	        		}
		           
		        }
	        	
	        }
	        // The icon shows only for exact lengths 4, 2 and 4; a null field or any other length
	        // falls through to hiding it.
	        if(secondField!=null&&secondField.length()==4){
	        	if(thirdField!=null&&thirdField.length()==2){
	        		if(fourthField!=null&&fourthField.length()==4){
	        			checkIcon.setVisibility(View.VISIBLE);
	        			checkIcon.setImageResource(R.drawable.ic_check_pass);
	        			// Returning here skips the hide call below.
	        			return;
	        		}
				}
	        }
	        checkIcon.setVisibility(View.INVISIBLE);
	    }
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	
}
