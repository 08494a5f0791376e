/*
 * Closes the activity's tDialog when clicked, but only while the game view accepts input; before
 * closing it restarts any existing level timer and cancels any pending dismissTimer.
 */
package belvivik.candy.craze;

import android.view.View;

/**
 * OnClick listener to dismiss a dialog.
 * 
 */
class DialogDismissListener implements View.OnClickListener {

    final FruitActivity activity;

    DialogDismissListener(FruitActivity fruitActivity) {
        this.activity = fruitActivity;
    }

    /**
     * Dismiss the tDialog.
     * 
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (activity.gameView.acceptInput) {
            if (activity.levelTimer != null) {
                LevelChooser.candySounds
                        .playSound(20);
                activity.levelTimer.start();
            }
            if (activity.dismissTimer != null) {
                activity.dismissTimer.cancel();
            }
            // The field is cleared even when it was already null, so after an accepted click
            // dismissTimer is always null.
            activity.dismissTimer = null;
            activity.tDialog.dismiss();
        }
    }
}
