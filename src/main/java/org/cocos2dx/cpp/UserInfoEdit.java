package org.cocos2dx.cpp;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class UserInfoEdit  extends EditText{  
 
	private AppActivity context;
  /**
   * The context must be an AppActivity, or the cast throws.
   */
  public UserInfoEdit(Context context) {  
  super(context);  
  this.context = (AppActivity)context;
  }  
  // Inflated in a Dialog, the context is the dialog's ContextThemeWrapper around the AppActivity.
  public UserInfoEdit(Context context, AttributeSet attrs) {
  super(context, attrs);
  this.context = (AppActivity)((ContextWrapper)context).getBaseContext();
  }
   //Obtained from the Context to AppActivity 
  public void setAppContext(Context context) 
  {  
       AppActivity activity = (AppActivity)context;  
  }  
   //Back key closes the user dialog
   @Override  
   public boolean dispatchKeyEventPreIme(KeyEvent event) {  
  // The Back key is consumed before the input method sees it, and it closes the shared dialog
  // instead. Every other key goes on to the input method.
  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
  	if(context.Userdialog!=null)
	  {
		  context.Userdialog.dismiss();
		  context.Userdialog = null;  
	  }
  return true;  
  }  
  return super.dispatchKeyEventPreIme(event);  
   }  
}
