/*
 * Asks an OK/Cancel question with an Android AlertDialog and reports the choice to a
 * DialogListener. show(true) fills in default button labels, then builds and shows the dialog on
 * the UI thread; show(false) dismisses the dialog built most recently. The listener is read when
 * a button is clicked, so it can be set or replaced after the dialog is shown.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConfirmDialog {
    private String title = null;
    private String message = null;
    private AlertDialog dialog;
    private DialogListener listener;
    private String positiveText;
    private String negativeText;
    public ConfirmDialog(String name, String title, String message) {
    	this.title = title;
        this.message = message;
    }
    
    public void setListener(DialogListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Each call with true builds a new dialog and replaces the stored one, so show(false) reaches
     * only the latest.
     */
    public void show(final boolean isShown) {
    	if (isShown) {
    		// Labels come from the string table's "ok" and "cancel" strings on the calling thread,
    		// before the UI work is posted.
    		if (positiveText == null) {
    			positiveText = GameContext.getStrings().getString("ok");
    		}
    		if (negativeText == null) {
    			negativeText = GameContext.getStrings().getString("cancel");
    		}
    		GameContext.getGame().getActivity().runOnUiThread(
    			new Runnable() {
    				@Override
    				public void run() {
    					dialog = new AlertDialog.Builder(GameContext.getGame().getActivity())
    					.setTitle(title)
    					.setMessage(message)
    					.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							if (listener != null) {
    								listener.onPositive();
    							}
    						}
    					})
    					.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							if (listener != null) {
    								listener.onNegative();
    							}
    						}
    					})
    					.show();
    					// Touching outside the dialog does not dismiss it.
    					dialog.setCanceledOnTouchOutside(false);
    				}
    			}
    		);
    	} else {
    		// dialog is set only inside the posted runnable, so hiding right after showing may
    		// find it null and do nothing.
    		if (dialog != null) {
    			dialog.dismiss();
    		}
    	}
    }
}
