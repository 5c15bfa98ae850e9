package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorbetec.hlddz.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

	private static EditText open(AppActivity activity) {
		AppActivity.showUserInfoDialog();
		TestSupport.idle();
		return activity.Userdialog.findViewById(R.id.nicheng);
	}

	private static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	/** Typed text is filtered, and Done makes it the nickname shown next time. */
	@Test
	public void typedNicknameIsFilteredAndKept() {
		AppActivity activity = TestSupport.start();
		EditText field = open(activity);
		UserInfoDialog dialog = activity.Userdialog;
		assertEquals("", field.getText().toString());
		type(field, "a b!中");
		assertEquals("ab中", field.getText().toString());
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(dialog.isShowing());
		assertNull(activity.Userdialog);
		assertEquals("ab中", open(activity).getText().toString());
	}

	@Test
	public void nameWithBlockedWordIsRefused() {
		AppActivity activity = TestSupport.start();
		activity.ishavePBWord("小明");
		EditText field = open(activity);
		field.setText("");
		type(field, "客服小王");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("昵称含有屏蔽字，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", open(activity).getText().toString());
	}

	@Test
	public void backInTheFieldClosesTheDialog() {
		AppActivity activity = TestSupport.start();
		EditText field = open(activity);
		UserInfoDialog dialog = activity.Userdialog;
		field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertNull(activity.Userdialog);
	}
}
