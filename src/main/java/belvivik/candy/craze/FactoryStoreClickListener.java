package belvivik.candy.craze;

import android.content.Intent;
import android.view.View;

/**
 * Start factory store when clicked.
 * 
 */
class FactoryStoreClickListener implements View.OnClickListener {

    final FruitActivity activity;

    /**
     * Saves the reference to the containing activity.
     * 
     * @param fruitActivity
     */
    FactoryStoreClickListener(FruitActivity fruitActivity) {
        this.activity = fruitActivity;
    }

    /**
     * Starts factory store.
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Starts the store with a plain intent and no extras, and leaves this activity running
        // underneath it.
        activity.startActivity(new Intent(activity, FactoryStore.class));
    }
}
