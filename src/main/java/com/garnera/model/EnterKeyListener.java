package com.garnera.model;

import android.view.KeyEvent;
import android.view.View;

import com.garnera.adapter.PhotoCommentDialog;

/**
 *
 EnterKeyListener helper class to handle the 'Enter' key event
 and pass control back to PhotoCommentDialog to submit the comment
 */

public class EnterKeyListener implements View.OnKeyListener {

	private boolean armed = true;
	private PhotoCommentDialog callback = null;
	
	public EnterKeyListener(PhotoCommentDialog dialog) {
		callback = dialog;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// onKey fires for both down and up. Disarming after Enter keeps one press from submitting
		// twice; the next event rearms. Returning false passes the key on.
		if (armed && keyCode == KeyEvent.KEYCODE_ENTER) {
			
			callback.submitComment();
			armed = false;

		} else {
			armed = true;
		}
		
		return false;
	}
}
