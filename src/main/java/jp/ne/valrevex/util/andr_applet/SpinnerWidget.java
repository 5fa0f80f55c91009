/*
 * Embeds an Android Spinner fed by a String ArrayAdapter with the given item and drop-down
 * layouts. The adapter is built at once on the calling thread, but the Spinner is created inside
 * runOnUiThread, so spinner stays null until that runnable runs. Selections go to itemListener
 * together with the selected item's text and position.
 */
package jp.ne.valrevex.util.andr_applet;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerWidget extends Widget {
	protected Spinner spinner;
	protected int dropDownLayout;
	protected int itemLayout;
	protected ArrayAdapter<String> adapter;
	protected SpinnerListener itemListener;

	/**
	 * @return the spinner
	 */
	public Spinner getSpinner() {
		return spinner;
	}

	public SpinnerWidget() {
		this(LayoutIds.spinnerItem, LayoutIds.spinnerDropDownItem);
	}

	public SpinnerWidget(int resId1, int resId2) {
		itemLayout = resId1;
		dropDownLayout = resId2;

		// Starts at (-100, -100) until the caller positions it.
		setPosition(-100, -100);
		adapter = new ArrayAdapter<String>(GameContext.getGame().getContext(), resId1);
		adapter.setDropDownViewResource(resId2);

		GameContext.getGame().getActivity().runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					spinner = new Spinner(GameContext.getGame().getContext());
					spinner.setAdapter(adapter);
					spinner.setBackgroundResource(ResourceIds.spinnerBackground);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
							// The listener may be set after construction; selections before then
							// are dropped.
							if (itemListener != null) {
								itemListener.onItemSelected((String)spinner.getSelectedItem(), spinner.getSelectedItemPosition());
							}
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		
					// Runs after the adapter and listener are attached.
					initSpinner(spinner);
				}
			}
		);
	}

	/**
	 * Makes the spinner this widget's view, so GameView places it over the game surface.
	 */
	protected void initSpinner(Spinner spinner) {
		attachView(spinner);
	}
}
