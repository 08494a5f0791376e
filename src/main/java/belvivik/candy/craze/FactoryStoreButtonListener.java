package belvivik.candy.craze;

import android.content.Intent;
import android.view.View;

/**
 * Launch factory store.
 * 
 */
class FactoryStoreButtonListener implements View.OnClickListener {

    final FruitActivity activity;

    /**
     * Saves the reference to the containing activity.
     * 
     * @param fruitActivity
     */
    FactoryStoreButtonListener(FruitActivity fruitActivity) {
        this.activity = fruitActivity;
    }

    /**
     * Launch factory store.
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Same action as FactoryStoreClickListener. No extras are passed, so the store cannot tell
        // which button opened it.
        activity.startActivity(new Intent(activity, FactoryStore.class));
    }
}
