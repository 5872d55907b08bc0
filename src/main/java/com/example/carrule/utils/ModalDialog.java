package com.example.carrule.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.example.carrule.R;

import java.lang.reflect.Method;

/**
 * Asks whether to delete the car and waits for the answer. While it waits it runs the thread's
 * messages in a nested loop, so the dialog is drawn and its buttons work; dismissing the dialog
 * ends the loop.
 */
public class ModalDialog {
	private Activity activity;
	private boolean result = false;
	private boolean dismissed = false;

	public ModalDialog(Activity activity) {
		this.activity = activity;
	}

	/** true for yes; false for no or when the dialog is cancelled. */
	public boolean showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(R.string.delete_dialog_message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						result = true;
					}
				})
				.setNegativeButton(R.string.dialog_no, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dismissed = true;
			}
		});
		dialog.show();
		try {
			// Looper.loop() can only be left by an exception, so the loop takes the messages itself.
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			MessageQueue queue = Looper.myQueue();
			while (!dismissed) {
				Message message = (Message) next.invoke(queue);
				if (message == null)
					break;
				message.getTarget().dispatchMessage(message);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
