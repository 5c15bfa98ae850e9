/*
 * Shows a themed dialog with one text field for entering a name and filters what the user types. A
 * text watcher strips every character outside letters, digits and a CJK range as the user types.
 * Pressing the Done action hides the keyboard, dismisses the activity's Userdialog, clears that
 * reference and passes the text to the activity's ishavePBWord. The soft keyboard is opened
 * automatically shortly after the dialog is built.
 */
package org.cocos2dx.cpp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbetec.hlddz.uc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UserInfoDialog extends Dialog implements
View.OnClickListener {

	private EditText edtInfo;
private int isSetName = 0;
	private String Name;
	private AppActivity context;
	/**
	 * activity must be an AppActivity, because the cast throws otherwise; setName is the text
	 * first shown in the field.
	 */
	public UserInfoDialog(Context activity,String setName) {
		super(activity,  R.style.editdialog);
		Name = setName;
		context = (AppActivity)activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);
		edtInfo=(EditText) findViewById(R.id.nicheng);
		edtInfo.setText(Name);
		// With isSetName equal to 1, the field takes only digits and at most two characters.
		if(isSetName==1)
		{
			edtInfo.setInputType(InputType.TYPE_CLASS_NUMBER); 
			edtInfo.setFilters(new InputFilter[]
                  {new InputFilter.LengthFilter(2)
                   });
		}
		edtInfo.addTextChangedListener(new TextWatcher() {
          
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                 
                String editable = edtInfo.getText().toString();
                String str = stringFilter(editable);
                // Calling setText fires onTextChanged again, but the filtered text then equals
                // itself, so the second pass stops without another change.
                if(!editable.equals(str)){
                	edtInfo.setText(str);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // leave it at the start.
                    edtInfo.setSelection(str.length());
                }
            }
             
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                 
            }
            @Override
            public void afterTextChanged(Editable s) {
                 
            } 
        });
        // The null check means only the first Done action closes the dialog and submits the text.
        // Returning true consumes Done; every other action returns false and is left to the
        // default handling.
        edtInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	  @Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean isok = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
						   if(imm.isActive()) {    
						       imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);    
						    }
						if(context.Userdialog!=null)
						{
							context.Userdialog.dismiss();
							context.Userdialog = null;
							String str = edtInfo.getText().toString();
							context.ishavePBWord(str);
						}
						isok = true;
					} 
					return isok;
				}
          });
        android.os.Handler handler = new android.os.Handler();  
        // Posting with a 50 ms delay, rather than calling showSoftInput directly, makes it run
        // only after onCreate has returned.
        handler.postDelayed(new Runnable() {  
             public void run() {  
            	 InputMethodManager inputManager =  
                         (InputMethodManager)edtInfo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
            	 inputManager.showSoftInput(edtInfo, 0);  
             }  
        }, 50);
		
	}
	
	/**
	 * 
	 * 过滤非法字符
	 * */
	public static String stringFilter(String str)throws PatternSyntaxException{                
        // Matches any character that is not an ASCII letter, an ASCII digit or in the range U+4E00
        // to U+9FA5. For example, "ab c!中" becomes "abc中", and trim then removes any remaining
        // edge whitespace.
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5]";                                                                                                                                                                 
        Pattern   p   =   Pattern.compile(regEx);                                                                                                                                       
        Matcher   m   =   p.matcher(str);                                                                                                                                       
        return   m.replaceAll("").trim();     
 } 

	/**
	 * Any click routed here only dismisses the dialog and submits nothing.
	 */
	public void onClick(View v) {
		dismiss();
	}
}
