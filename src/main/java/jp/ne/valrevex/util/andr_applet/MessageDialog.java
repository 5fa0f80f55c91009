/*
 * Shows an alert with a title, a message and a single positive button whose label comes from the
 * default string table, and dismisses it on request.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.AlertDialog;

public class MessageDialog {
	public MessageDialog(String pName, String pTitle, String pMessage) {
		this(pName, pTitle, pMessage, true);
	}

	public MessageDialog(String pName, String pTitle, String pMessage, boolean pTwoBtn) {
		this.title = pTitle;
		this.message = pMessage;
	}

	public void show(boolean pVisible) {
		if (pVisible) {
			final String yes = GameContext.getDefaultStrings().lookupString("ok");
			// Android dialogs must be built on the UI thread, so the work is posted there and
			// dialog is set later; a hide issued before that runs finds null and does nothing.
			GameContext.getGame().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					MessageDialog.this.dialog = new AlertDialog.Builder(GameContext.getGame().getActivity()).setTitle(MessageDialog.this.title).setMessage(MessageDialog.this.message).setPositiveButton(yes, null).show();
					// Touches outside the dialog do not close it; the positive button has no
					// listener, so pressing it only dismisses.
					MessageDialog.this.dialog.setCanceledOnTouchOutside(false);
				}
			});
		}
		else if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}

	private AlertDialog dialog;
	private String title;
	private String message;
}
