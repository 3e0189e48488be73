/*
 * Builds the resign confirmation from the WINNER string in the fragment's arguments, formatted
 * into resign_question. Yes finishes the hosting activity. No has no listener, so the dialog only
 * closes and play goes on.
 */
package stefan.chesstv.dialogs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import stefan.chesstv.R;
import stefan.chesstv.constants.Dialog;

/**
 * Asks the player on move to confirm resigning and names the winner, passed under Dialog.WINNER.
 * Yes ends the game by finishing the activity; No goes on playing.
 */
public class ResignDialog extends DialogFragment {

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set by the caller; a missing key puts null into the message.
        String winner = getArguments().getString(Dialog.WINNER);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.resign)
                .setMessage(getString(R.string.resign_question, winner))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
