package belvivik.candy.craze;

import android.view.View;

/**
 * Listener for when system UI changes.
 * 
 */
class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    final FruitActivity activity;

    /**
     * Save a reference to the containing activity.
     * 
     * @param fruitActivity
     */
    SystemUiListener(FruitActivity fruitActivity) {
        this.activity = fruitActivity;
    }

    /**
     * Call setSystemUiVisilityMode.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Any visibility change reapplies the activity's mode, for example when the system bars
        // reappear. The visibility value passed in is not used.
        activity.setSystemUiVisilityMode();
    }
}
