/*
 * Spinner that asks for confirmation before opening while a game is in progress, i.e. when
 * ChessApplication.stateGame has a non-empty listMoves. For the spDoithu and spLevel ids, it shows
 * a dialog and opens only from the dialog callback. Every actual open goes through
 * realPerformClick, which sets the open flag and notifies the listener. The owner must call
 * performClosedEvent on close to reset that flag.
 */
package quaviria;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.telpoo.frame.delegate.Idelegate;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.application.ChessApplication;

import common_widgets.API_AlertDialog;

public class CustomSpinner extends Spinner {
	
	public interface OnSpinnerEventsListener {

		void onSpinnerOpened();

		void onSpinnerClosed();

	}

	private boolean mOpenInitiated = false;

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {

		// With no game state or an empty move list there is nothing to cancel, so the spinner
		// opens at once without a dialog.
		if (ChessApplication.stateGame == null
				|| ChessApplication.stateGame.listMoves == null
				|| ChessApplication.stateGame.listMoves.size() == 0) {

			return realPerformClick();
		}
		
		if (getId() == R.id.spDoithu) {
			API_AlertDialog.showAlertDialog((Activity) getContext(), "Confirm",
					"Changing competitor will cancel the current game. Are you sure?","Ok","Cancel",true, new Idelegate() {
						
						@Override
						public void callBack(Object action, int taskcode) {
							if (String.valueOf(action).equals("ok")) {
								realPerformClick();
							}
							
						}
					});
			
			// Returning false reports the click as not handled yet; the popup opens later from the
			// callback, and only when the action's string form equals "ok" exactly.
			return false;
		}
		
		if (getId() == R.id.spLevel) {
			API_AlertDialog.showAlertDialog((Activity) getContext(), "Confirm",
					"Changing level will cancel the current game. Are you sure?","Ok","Cancel",true, new Idelegate() {
						
						@Override
						public void callBack(Object action, int taskcode) {
							if (String.valueOf(action).equals("ok")) {
								realPerformClick();
							}
							
						}
					});
			
			return false;
		}
		
		
		return realPerformClick() ;


	}

	/**
	 * Sets the flag and calls onSpinnerOpened before super.performClick shows the popup, so the
	 * listener gets the event whether the open comes from a direct click or a dialog callback.
	 */
	private boolean realPerformClick() {

		mOpenInitiated = true;

		if (mListener != null) {

			mListener.onSpinnerOpened();

		}

		return super.performClick();
	}

	private OnSpinnerEventsListener mListener;

	public void setSpinnerEventsListener(

	OnSpinnerEventsListener onSpinnerEventsListener) {
		mListener = onSpinnerEventsListener;
	}

	/**
	 * Propagate the closed Spinner event to the listener from outside.
	 */

	public void performClosedEvent() {
		// Nothing else in this class clears mOpenInitiated, so hasBeenOpened stays true until this
		// is called.
		mOpenInitiated = false;
		if (mListener != null) {
			mListener.onSpinnerClosed();
		}
	}

	/**
	 * A boolean flag indicating that the Spinner triggered an open event.
	 * @return true for opened Spinner
	 */

	public boolean hasBeenOpened() {
		return mOpenInitiated;
	}

}
