/*
 * Shows a purchase dialog for whichever of six powerup buttons was tapped and applies the player's
 * choice to state held on the activity. onClick switches on the view id. Each case builds a dialog
 * from the same purchase_shuffle layout, fills in the wallet and price, and hides the price when a
 * trial flag or powerupsLeft allows a free use. The yes handler either spends that free use or
 * deducts coins, persists the change to userPrefs, triggers the powerup through gameView and
 * barrierView flags (shuffle instead calls shuffleCandy at once), and restarts the timer; too few
 * coins opens FactoryStore. On timed levels, opening a dialog saves persistentTime and stops
 * levelTimer.
 */
package belvivik.candy.craze;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

/**
 * Listener to show purchase dialogs for each powerup.
 * 
 */
class PowerupClickListener implements View.OnClickListener {

    /**
     * The activity whose fields every dialog below reads and writes: wallet, trial flags,
     * powerupsLeft, timers, buttons, game views and preferences. The listener keeps no state of
     * its own.
     */
    final FruitActivity activity;

    /**
     * One instance can serve all six powerup buttons, because onClick tells them apart by the
     * clicked view's id.
     */
    PowerupClickListener(FruitActivity fruitActivity) {
        this.activity = fruitActivity;
    }

    /**
     * Show powerup-specific dialogs that allow the user to purchase the
     * powerup.
     * 
     * @param view
     */
    @Override
    public void onClick(View view) {
        // An id that matches none of the cases leaves the switch without doing anything.
        switch (view.getId()) {
        case R.id.button_shuffle:
            // While the game view is not accepting input the tap is ignored entirely: no dialog
            // opens, no sound plays and the level timer keeps running.
            if (activity.gameView.acceptInput) {
                // Declared final so the yes and no listeners created below can capture it and
                // dismiss it.
                final Dialog buyShuffle = new Dialog(activity, R.style.EndDialog);
                buyShuffle.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // This is the only one of the six dialogs that is not cancelable, so the back key
                // cannot close it and only the yes or no buttons dismiss it.
                buyShuffle.setCancelable(false);
                // All six powerups share this layout. This case does not set the image, name or
                // description views, so the layout's own contents show; the other cases overwrite
                // them.
                buyShuffle.setContentView(R.layout.purchase_shuffle);
                // A transparent window background means only the layout's own drawing shows,
                // without the theme's window backdrop around it.
                buyShuffle.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView walletText = (TextView) buyShuffle
                        .findViewById(R.id.coin_amount);
                TextView tvPurchase = (TextView) buyShuffle
                        .findViewById(R.id.text_purchase);
                TextView tvFor = (TextView) buyShuffle.findViewById(R.id.text_for);
                ImageView ivCoin = (ImageView) buyShuffle
                        .findViewById(R.id.small_coin_image);
                TextView tvLabel = (TextView) buyShuffle
                        .findViewById(R.id.label_powerup);

                // Concatenating with an empty string turns the int wallet into text. The balance
                // is a snapshot taken when the dialog opens and is not refreshed while the dialog
                // stays up.
                walletText.setText("" + activity.wallet);
                TextView costText = (TextView) buyShuffle.findViewById(R.id.label_amount);
                // A use is free when the trial flag is still set or powerupsLeft is positive; for
                // example, trialShuffle false with powerupsLeft 2 still counts as free. In that
                // case the purchase wording, coin icon and price are hidden and the label switches
                // to the trial text.
                if (activity.trialShuffle || activity.powerupsLeft > 0) {
                    tvPurchase.setVisibility(View.GONE);
                    tvFor.setVisibility(View.GONE);
                    ivCoin.setVisibility(View.GONE);
                    costText.setVisibility(View.GONE);
                    tvLabel.setText(R.string.trial_shuffle);
                }
                // This price has to match the 14 used by the wallet check and the deduction in the
                // yes handler. The text is set even when the view was just hidden, which has no
                // visible effect.
                costText.setText("14");
                Button yes = (Button) buyShuffle.findViewById(R.id.yes_button);
                Button no = (Button) buyShuffle.findViewById(R.id.no_button);

                // The yes handler re-reads the trial flag and powerupsLeft at click time rather
                // than reusing the check made when the dialog was built. It then takes one of
                // three paths: a free use, a paid use, or opening the store.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        if (activity.trialShuffle || activity.powerupsLeft > 0) {
                            // lifeTaken guards takeLife so it runs only while the flag is false.
                            // The first powerup use sets it, and later uses skip the call for as
                            // long as it stays true.
                            if (!activity.gameView.lifeTaken) {
                                activity.gameView.lifeTaken = true;
                                activity.takeLife();
                            }
                            // powerupsLeft is decremented on every free use, including one that
                            // was granted only by the trial flag.
                            activity.powerupsLeft -= 1;
                            activity.gameView.newGame = false;
                            activity.trialShuffle = false;
                            // The unlock is tried only while cheevo3 is false and the games client
                            // is connected. cheevo3 is set true after the attempt whether or not
                            // unlock throws, so a failed unlock is not retried. The achievement3
                            // preference is written only when unlock returns without an exception.
                            if (!activity.cheevo3
                                    && activity.getApiClient().isConnected()) {
                                try {
                                    Games.Achievements.unlock(
                                            activity.getApiClient(), activity
                                                    .getString(R.string.power_up));
                                    Editor prefEdit = activity.userPrefs.edit();
                                    prefEdit.putBoolean("achievement3", true);
                                    prefEdit.commit();
                                } catch (Exception e) {
                                    // doesn't crash the game so ignoring
                                }
                                activity.cheevo3 = true;
                            }
                            // Stores trialShuffle as false so the field and the saved preference
                            // agree. commit writes synchronously, before the board is shuffled.
                            Editor prefEdit = activity.userPrefs.edit();
                            prefEdit.putBoolean("trialShuffle",
                                    false);
                            prefEdit.commit();
                            // The timer is restarted before the shuffle runs and before the dialog
                            // closes. This branch leaves the wallet untouched, so the coin display
                            // is not updated.
                            activity.restartTimer();
                            activity.gameView.shuffleCandy();
                            buyShuffle.dismiss();
                        } else {
                            // Paid path: the wallet must hold at least the 14-coin price. For
                            // example, a wallet of 20 leaves 6, a wallet of exactly 14 leaves 0,
                            // and 13 falls through to the store branch.
                            if (activity.wallet >= 14) {
                                if (!activity.gameView.lifeTaken) {
                                    activity.gameView.lifeTaken = true;
                                    activity.takeLife();
                                }
                                activity.gameView.newGame = false;
                                // Plays the same sound index that was played when the dialog
                                // opened.
                                LevelChooser.candySounds
                                        .playSound(9);
                                activity.wallet = activity.wallet
                                        - 14;
                                // The reduced balance is committed to userPrefs before the
                                // achievement attempt, so it is already stored whatever the later
                                // steps do.
                                Editor prefEdit = activity.userPrefs.edit();
                                prefEdit.putInt("wallet", activity.wallet);
                                prefEdit.commit();
                                if (!activity.cheevo3
                                        && activity.getApiClient().isConnected()) {
                                    try {
                                        Games.Achievements.unlock(
                                                activity.getApiClient(), activity
                                                        .getString(R.string.power_up));
                                        Editor prefEdit2 = activity.userPrefs.edit();
                                        prefEdit2.putBoolean("achievement3",
                                                true);
                                        prefEdit2.commit();
                                    } catch (Exception e) {
                                        // doesn't crash the game so ignoring
                                    }
                                    activity.cheevo3 = true;
                                }
                                // The on-screen coin count is refreshed from the new balance. The
                                // dialog's own wallet text is not refreshed, but the dialog is
                                // dismissed a few lines later.
                                activity.coinsDisplay.setText("" + activity.wallet);
                                activity.restartTimer();
                                activity.gameView.shuffleCandy();
                                // Called after the wallet field and its preference have both been
                                // updated and the board has been shuffled.
                                activity.saveToCloud();
                                buyShuffle.dismiss();
                            } else {
                                // Too few coins: FactoryStore is started, this dialog is not
                                // dismissed, and no coins or trial state change.
                                activity.startActivity(new Intent(activity,
                                        FactoryStore.class));
                            }
                        }
                    }
                });

                // Declining charges nothing and changes no powerup state. It only hides the
                // navigation bar, restarts the timer and closes the dialog.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        activity.restartTimer();
                        buyShuffle.dismiss();
                    }
                });

                // show() does not block, so the sound and the timer handling below run right after
                // the dialog appears.
                buyShuffle.show();
                LevelChooser.candySounds
                        .playSound(9);
                // On timed levels the countdown stops while the dialog is up. wasPaused is set,
                // persistentTime is committed under the persistentTime key, and levelTimer is
                // cancelled and set to null. Once it is null, DialogDismissListener's null check
                // skips restarting it; the yes and no handlers here call restartTimer instead.
                if (activity.timedLevel) {
                    activity.wasPaused = true;
                    Editor prefEdit = activity.userPrefs.edit();
                    prefEdit.putLong("persistentTime",
                            activity.persistentTime);
                    prefEdit.commit();
                    if (activity.levelTimer != null) {
                        activity.levelTimer.cancel();
                        activity.levelTimer = null;
                    }
                }
            }
            break;
        // The bomb costs 8 coins, and its dialog follows the same build, price and pause steps as
        // shuffle.
        case R.id.button_bomb:
            if (activity.gameView.acceptInput) {
                final Dialog buyBomb = new Dialog(activity, R.style.EndDialog);
                buyBomb.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so the back key can close this dialog without running either button
                // handler.
                buyBomb.setCancelable(true);
                buyBomb.setContentView(R.layout.purchase_shuffle);
                buyBomb.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));

                TextView walletText4 = (TextView) buyBomb
                        .findViewById(R.id.coin_amount);
                TextView powerupName3 = (TextView) buyBomb
                        .findViewById(R.id.label_powerup);
                TextView powerupDesc3 = (TextView) buyBomb
                        .findViewById(R.id.powerup_description);
                ImageView powerImage3 = (ImageView) buyBomb
                        .findViewById(R.id.powerup_image);
                TextView tvPurchase4 = (TextView) buyBomb
                        .findViewById(R.id.text_purchase);
                TextView tvFor4 = (TextView) buyBomb.findViewById(R.id.text_for);
                ImageView ivCoin4 = (ImageView) buyBomb
                        .findViewById(R.id.small_coin_image);
                TextView tvLabel4 = (TextView) buyBomb
                        .findViewById(R.id.label_powerup);

                // Overwrites the layout's image, description and name with the bomb's.
                // label_powerup is looked up twice, as powerupName3 and tvLabel4, so on a free use
                // the trial text set below replaces this name.
                powerImage3.setImageResource(R.drawable.bombicon);
                walletText4.setText("" + activity.wallet);
                powerupDesc3.setText(R.string.desc_bomb);
                powerupName3.setText(R.string.bomb);
                TextView costText4 = (TextView) buyBomb
                        .findViewById(R.id.label_amount);
                // Must agree with the 8 used in the wallet check and deduction of the yes handler.
                costText4.setText("8");
                // Same free-use rule as shuffle, but checked against trialBomb.
                if (activity.trialBomb || activity.powerupsLeft > 0) {
                    tvPurchase4.setVisibility(View.GONE);
                    tvFor4.setVisibility(View.GONE);
                    ivCoin4.setVisibility(View.GONE);
                    costText4.setVisibility(View.GONE);
                    tvLabel4.setText(R.string.trial_bomb);
                }
                Button yes4 = (Button) buyBomb.findViewById(R.id.yes_button);
                Button no4 = (Button) buyBomb.findViewById(R.id.no_button);

                // Same three outcomes as shuffle, but the bomb is armed through flags rather than
                // applied at once, and the bomb button is animated.
                yes4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        if (activity.trialBomb || activity.powerupsLeft > 0) {
                            if (!activity.gameView.lifeTaken) {
                                activity.gameView.lifeTaken = true;
                                activity.takeLife();
                            }
                            // Decremented on every free use, as in the shuffle case.
                            activity.powerupsLeft--;
                            activity.gameView.newGame = false;
                            activity.trialBomb = false;
                            if (!activity.cheevo3
                                    && activity.getApiClient().isConnected()) {
                                try {
                                    Games.Achievements.unlock(
                                            activity.getApiClient(), activity
                                                    .getString(R.string.power_up));
                                    Editor prefEdit = activity.userPrefs.edit();
                                    prefEdit.putBoolean("achievement3", true);
                                    prefEdit.commit();
                                } catch (Exception e) {
                                    // doesn't crash the game so ignoring
                                }
                                activity.cheevo3 = true;
                            }
                            // Persists trialBomb as false so the field and the preference agree.
                            Editor prefEdit = activity.userPrefs.edit();
                            prefEdit.putBoolean("trialBomb", false);
                            prefEdit.commit();
                            // Starts the button animation. The background is set from an animation
                            // resource and read back as an AnimationDrawable. setCallback routes
                            // its invalidations to the button, setVisible(true, true) restarts it
                            // from the first frame, and start runs it.
                            activity.bBomb.setBackgroundResource(R.anim.bomb_anim);
                            AnimationDrawable bombAnim = (AnimationDrawable) activity.bBomb
                                    .getBackground();
                            bombAnim.setCallback(activity.bBomb);
                            bombAnim.setVisible(true, true);
                            bombAnim.start();
                            // enablePowerups is called with false after the animation starts and
                            // before the bomb flags are set.
                            activity.enablePowerups(false);
                            // Sets gameView.bombArmed and also sets hammerRaised on barrierView
                            // for this powerup.
                            activity.gameView.bombArmed = true;
                            activity.barrierView.hammerRaised = true;
                            activity.restartTimer();
                            activity.saveToCloud();
                            buyBomb.dismiss();
                        } else {
                            // Paid bomb: 8 coins. A wallet of 8 is enough and leaves 0; a wallet
                            // of 7 goes to the store.
                            if (activity.wallet >= 8) {
                                if (!activity.gameView.lifeTaken) {
                                    activity.gameView.lifeTaken = true;
                                    activity.takeLife();
                                }
                                activity.gameView.newGame = false;
                                LevelChooser.candySounds
                                        .playSound(9);
                                activity.wallet = activity.wallet
                                        - 8;
                                // The new balance is committed before the achievement attempt and
                                // the animation.
                                Editor prefEdit = activity.userPrefs.edit();
                                prefEdit.putInt("wallet", activity.wallet);
                                prefEdit.commit();
                                if (!activity.cheevo3
                                        && activity.getApiClient().isConnected()) {
                                    try {
                                        Games.Achievements.unlock(
                                                activity.getApiClient(), activity
                                                        .getString(R.string.power_up));
                                        Editor prefEdit2 = activity.userPrefs.edit();
                                        prefEdit2.putBoolean("achievement3",
                                                true);
                                        prefEdit2.commit();
                                    } catch (Exception e) {
                                        // doesn't crash the game so ignoring
                                    }
                                    activity.cheevo3 = true;
                                }
                                activity.bBomb.setBackgroundResource(R.anim.bomb_anim);
                                AnimationDrawable bombAnim = (AnimationDrawable) activity.bBomb
                                        .getBackground();
                                bombAnim.setCallback(activity.bBomb);
                                bombAnim.setVisible(true, true);
                                bombAnim.start();
                                activity.enablePowerups(false);
                                // The coin display is refreshed from the reduced wallet after the
                                // animation starts.
                                activity.coinsDisplay.setText("" + activity.wallet);
                                activity.gameView.bombArmed = true;
                                activity.barrierView.hammerRaised = true;
                                activity.restartTimer();
                                buyBomb.dismiss();
                            } else {
                                // Not enough coins: the store opens and the bomb dialog remains
                                // showing.
                                activity.startActivity(new Intent(activity,
                                        FactoryStore.class));
                            }
                        }
                    }
                });

                // Declining leaves the wallet, the trial flag and the bomb flags unchanged.
                no4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        activity.restartTimer();
                        buyBomb.dismiss();
                    }
                });

                buyBomb.show();
                LevelChooser.candySounds
                        .playSound(9);
                // Same timed-level pause as shuffle: it saves persistentTime and drops levelTimer
                // until a button handler calls restartTimer.
                if (activity.timedLevel) {
                    activity.wasPaused = true;
                    Editor prefEdit = activity.userPrefs.edit();
                    prefEdit.putLong("persistentTime",
                            activity.persistentTime);
                    prefEdit.commit();
                    if (activity.levelTimer != null) {
                        activity.levelTimer.cancel();
                        activity.levelTimer = null;
                    }
                }
            }
            break;
        // The paintbrush costs 11 coins.
        case R.id.button_paintbrush:
            if (activity.gameView.acceptInput) {
                final Dialog buyPaintbrush = new Dialog(activity, R.style.EndDialog);
                buyPaintbrush.requestWindowFeature(Window.FEATURE_NO_TITLE);
                buyPaintbrush.setCancelable(true);
                buyPaintbrush.setContentView(R.layout.purchase_shuffle);
                buyPaintbrush.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));

                TextView walletText2 = (TextView) buyPaintbrush
                        .findViewById(R.id.coin_amount);
                TextView powerupName = (TextView) buyPaintbrush
                        .findViewById(R.id.label_powerup);
                TextView powerupDesc = (TextView) buyPaintbrush
                        .findViewById(R.id.powerup_description);
                ImageView powerImage = (ImageView) buyPaintbrush
                        .findViewById(R.id.powerup_image);
                TextView tvPurchase2 = (TextView) buyPaintbrush
                        .findViewById(R.id.text_purchase);
                TextView tvFor2 = (TextView) buyPaintbrush
                        .findViewById(R.id.text_for);
                ImageView ivCoin2 = (ImageView) buyPaintbrush
                        .findViewById(R.id.small_coin_image);
                TextView tvLabel2 = (TextView) buyPaintbrush
                        .findViewById(R.id.label_powerup);

                // Sets the paintbrush image, name and description. As with the bomb, label_powerup
                // is reached through both powerupName and tvLabel2, so on a free use the trial
                // text set below wins.
                powerImage.setImageResource(R.drawable.paintbrush);
                powerupName.setText(R.string.paintbrush);
                powerupDesc.setText(R.string.desc_paintbrush);
                walletText2.setText("" + activity.wallet);
                TextView costText2 = (TextView) buyPaintbrush
                        .findViewById(R.id.label_amount);
                // Must agree with the 11 in the wallet check and deduction below.
                costText2.setText("11");
                // Free when trialBrush is set or powerupsLeft is positive.
                if (activity.trialBrush || activity.powerupsLeft > 0) {
                    tvPurchase2.setVisibility(View.GONE);
                    tvFor2.setVisibility(View.GONE);
                    ivCoin2.setVisibility(View.GONE);
                    costText2.setVisibility(View.GONE);
                    tvLabel2.setText(R.string.trial_brush);
                }
                Button yes2 = (Button) buyPaintbrush.findViewById(R.id.yes_button);
                Button no2 = (Button) buyPaintbrush.findViewById(R.id.no_button);

                yes2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();

                        // Free paintbrush: spends the trial or one powerupsLeft, persists
                        // trialBrush as false, animates the button and arms the brush.
                        if (activity.trialBrush || activity.powerupsLeft > 0) {
                            if (!activity.gameView.lifeTaken) {
                                activity.gameView.lifeTaken = true;
                                activity.takeLife();
                            }
                            activity.powerupsLeft--;
                            activity.gameView.newGame = false;
                            activity.trialBrush = false;
                            if (!activity.cheevo3
                                    && activity.getApiClient().isConnected()) {
                                try {
                                    Games.Achievements.unlock(
                                            activity.getApiClient(), activity
                                                    .getString(R.string.power_up));
                                    Editor prefEdit = activity.userPrefs.edit();
                                    prefEdit.putBoolean("achievement3", true);
                                    prefEdit.commit();
                                } catch (Exception e) {
                                    // doesn't crash the game so ignoring
                                }
                                activity.cheevo3 = true;
                            }
                            Editor prefEdit = activity.userPrefs.edit();
                            prefEdit.putBoolean("trialBrush", false);
                            prefEdit.commit();
                            // Same animation sequence as the bomb, using bPaintbrush and its own
                            // animation resource.
                            activity.bPaintbrush
                                    .setBackgroundResource(R.anim.brush_anim);
                            AnimationDrawable brushAnim = (AnimationDrawable) activity.bPaintbrush
                                    .getBackground();
                            brushAnim.setCallback(activity.bPaintbrush);
                            brushAnim.setVisible(true, true);
                            brushAnim.start();
                            activity.enablePowerups(false);
                            // Only gameView.paintBrush is set; this powerup does not touch
                            // barrierView.hammerRaised.
                            activity.gameView.paintBrush = true;
                            activity.restartTimer();
                            activity.saveToCloud();
                            buyPaintbrush.dismiss();
                        } else {
                            // Paid paintbrush: 11 coins. For example, a wallet of 15 leaves 4, and
                            // a wallet of 10 opens the store.
                            if (activity.wallet >= 11) {
                                if (!activity.gameView.lifeTaken) {
                                    activity.gameView.lifeTaken = true;
                                    activity.takeLife();
                                }
                                activity.gameView.newGame = false;
                                LevelChooser.candySounds
                                        .playSound(9);
                                activity.wallet = activity.wallet
                                        - 11;
                                // The reduced wallet is committed before the achievement attempt
                                // and the button animation.
                                Editor prefEdit = activity.userPrefs.edit();
                                prefEdit.putInt("wallet", activity.wallet);
                                prefEdit.commit();
                                if (!activity.cheevo3
                                        && activity.getApiClient().isConnected()) {
                                    try {
                                        Games.Achievements.unlock(
                                                activity.getApiClient(), activity
                                                        .getString(R.string.power_up));
                                        Editor prefEdit2 = activity.userPrefs.edit();
                                        prefEdit2.putBoolean("achievement3",
                                                true);
                                        prefEdit2.commit();
                                    } catch (Exception e) {
                                        // doesn't crash the game so ignoring
                                    }
                                    activity.cheevo3 = true;
                                }
                                activity.bPaintbrush
                                        .setBackgroundResource(R.anim.brush_anim);
                                AnimationDrawable brushAnim = (AnimationDrawable) activity.bPaintbrush
                                        .getBackground();
                                brushAnim.setCallback(activity.bPaintbrush);
                                brushAnim.setVisible(true, true);
                                brushAnim.start();
                                activity.enablePowerups(false);
                                activity.coinsDisplay.setText("" + activity.wallet);
                                // The brush flag is set after the coin display shows the new
                                // balance, then the timer restarts and the dialog closes.
                                activity.gameView.paintBrush = true;
                                activity.restartTimer();
                                buyPaintbrush.dismiss();
                            } else {
                                // Not enough coins: the store opens, and the dialog stays open
                                // with nothing charged.
                                activity.startActivity(new Intent(activity,
                                        FactoryStore.class));
                            }
                        }
                    }
                });

                no2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        activity.restartTimer();
                        buyPaintbrush.dismiss();
                    }
                });

                buyPaintbrush.show();
                LevelChooser.candySounds
                        .playSound(9);
                // Pauses a timed level while the paintbrush dialog is showing, as in the other
                // cases.
                if (activity.timedLevel) {
                    activity.wasPaused = true;
                    Editor prefEdit = activity.userPrefs.edit();
                    prefEdit.putLong("persistentTime",
                            activity.persistentTime);
                    prefEdit.commit();
                    if (activity.levelTimer != null) {
                        activity.levelTimer.cancel();
                        activity.levelTimer = null;
                    }
                }
            }
            break;
        // The color change costs 12 coins and uses the bucket icon and animation.
        case R.id.button_color_change:
            if (activity.gameView.acceptInput) {
                final Dialog buyColor = new Dialog(activity, R.style.EndDialog);
                buyColor.requestWindowFeature(Window.FEATURE_NO_TITLE);
                buyColor.setCancelable(true);
                buyColor.setContentView(R.layout.purchase_shuffle);
                buyColor.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView walletText5 = (TextView) buyColor
                        .findViewById(R.id.coin_amount);
                TextView powerupName4 = (TextView) buyColor
                        .findViewById(R.id.label_powerup);
                TextView powerupDesc4 = (TextView) buyColor
                        .findViewById(R.id.powerup_description);
                ImageView powerImage4 = (ImageView) buyColor
                        .findViewById(R.id.powerup_image);
                TextView tvPurchase5 = (TextView) buyColor
                        .findViewById(R.id.text_purchase);
                TextView tvFor5 = (TextView) buyColor.findViewById(R.id.text_for);
                ImageView ivCoin5 = (ImageView) buyColor
                        .findViewById(R.id.small_coin_image);
                TextView tvLabel5 = (TextView) buyColor
                        .findViewById(R.id.label_powerup);
                TextView costText5 = (TextView) buyColor
                        .findViewById(R.id.label_amount);
                // Sets the bucket image, the 12-coin price, the description and the name. The
                // trial label set below overrides the name on a free use, because it targets the
                // same view.
                powerImage4.setImageResource(R.drawable.bucketicon);
                walletText5.setText("" + activity.wallet);
                costText5.setText("12");
                powerupDesc4.setText(R.string.desc_color);
                powerupName4.setText(R.string.color_change);
                // Free when trialBucket is set or powerupsLeft is positive.
                if (activity.trialBucket || activity.powerupsLeft > 0) {
                    tvPurchase5.setVisibility(View.GONE);
                    tvFor5.setVisibility(View.GONE);
                    ivCoin5.setVisibility(View.GONE);
                    costText5.setVisibility(View.GONE);
                    tvLabel5.setText(R.string.trial_bucket);
                }
                Button yes5 = (Button) buyColor.findViewById(R.id.yes_button);
                Button no5 = (Button) buyColor.findViewById(R.id.no_button);

                yes5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        // Free color change: spends the trial or one powerupsLeft and persists
                        // trialBucket as false before arming.
                        if (activity.trialBucket || activity.powerupsLeft > 0) {
                            if (!activity.gameView.lifeTaken) {
                                activity.gameView.lifeTaken = true;
                                activity.takeLife();
                            }
                            activity.powerupsLeft--;
                            activity.gameView.newGame = false;
                            activity.trialBucket = false;
                            if (!activity.cheevo3
                                    && activity.getApiClient().isConnected()) {
                                try {
                                    Games.Achievements.unlock(
                                            activity.getApiClient(), activity
                                                    .getString(R.string.power_up));
                                    Editor prefEdit = activity.userPrefs.edit();
                                    prefEdit.putBoolean("achievement3", true);
                                    prefEdit.commit();
                                } catch (Exception e) {
                                    // doesn't crash the game so ignoring
                                }
                                activity.cheevo3 = true;
                            }
                            Editor prefEdit = activity.userPrefs.edit();
                            prefEdit.putBoolean("trialBucket", false);
                            prefEdit.commit();
                            // Animates bColor with the same setBackgroundResource, getBackground,
                            // setCallback, setVisible and start sequence as the other buttons.
                            activity.bColor
                                    .setBackgroundResource(R.anim.bucket_anim);
                            AnimationDrawable bucketAnim = (AnimationDrawable) activity.bColor
                                    .getBackground();
                            bucketAnim.setCallback(activity.bColor);
                            bucketAnim.setVisible(true, true);
                            bucketAnim.start();
                            activity.enablePowerups(false);
                            activity.enablePowerups(false);
                            // Sets gameView.colorChange and barrierView.hammerRaised together.
                            activity.gameView.colorChange = true;
                            activity.barrierView.hammerRaised = true;
                            activity.restartTimer();
                            activity.saveToCloud();
                            buyColor.dismiss();
                        } else {
                            // Paid color change: 12 coins. A wallet of 12 leaves 0, and a wallet
                            // of 11 opens the store.
                            if (activity.wallet >= 12) {
                                if (!activity.gameView.lifeTaken) {
                                    activity.gameView.lifeTaken = true;
                                    activity.takeLife();
                                }
                                activity.gameView.newGame = false;
                                LevelChooser.candySounds
                                        .playSound(9);
                                activity.wallet = activity.wallet
                                        - 12;
                                // The new balance is stored before the achievement attempt, as in
                                // every paid branch.
                                Editor prefEdit = activity.userPrefs.edit();
                                prefEdit.putInt("wallet", activity.wallet);
                                prefEdit.commit();
                                if (!activity.cheevo3
                                        && activity.getApiClient().isConnected()) {
                                    try {
                                        Games.Achievements.unlock(
                                                activity.getApiClient(), activity
                                                        .getString(R.string.power_up));
                                        Editor prefEdit2 = activity.userPrefs.edit();
                                        prefEdit2.putBoolean("achievement3",
                                                true);
                                        prefEdit2.commit();
                                    } catch (Exception e) {
                                        // doesn't crash the game so ignoring
                                    }
                                    activity.cheevo3 = true;
                                }
                                activity.bColor
                                        .setBackgroundResource(R.anim.bucket_anim);
                                AnimationDrawable bucketAnim = (AnimationDrawable) activity.bColor
                                        .getBackground();
                                bucketAnim.setCallback(activity.bColor);
                                bucketAnim.setVisible(true, true);
                                bucketAnim.start();
                                activity.enablePowerups(false);
                                activity.enablePowerups(false);
                                activity.coinsDisplay.setText("" + activity.wallet);
                                // Arms the color change after the coin display update, then
                                // restarts the timer and closes the dialog.
                                activity.gameView.colorChange = true;
                                activity.barrierView.hammerRaised = true;
                                activity.restartTimer();
                                buyColor.dismiss();
                            } else {
                                activity.startActivity(new Intent(activity,
                                        FactoryStore.class));
                            }
                        }
                    }
                });

                // Declining closes the dialog and restarts the timer without touching coins or
                // flags.
                no5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();
                        activity.restartTimer();
                        buyColor.dismiss();
                    }
                });

                buyColor.show();
                LevelChooser.candySounds
                        .playSound(9);
                if (activity.timedLevel) {
                    activity.wasPaused = true;
                    Editor prefEdit = activity.userPrefs.edit();
                    prefEdit.putLong("persistentTime",
                            activity.persistentTime);
                    prefEdit.commit();
                    if (activity.levelTimer != null) {
                        activity.levelTimer.cancel();
                        activity.levelTimer = null;
                    }
                }
            }
            break;
        // Shark attack costs 7 coins, the lowest of the six prices.
        case R.id.button_shark:
            if (activity.gameView.acceptInput) {
                final Dialog sharkDialog = new Dialog(activity, R.style.EndDialog);
                sharkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sharkDialog.setCancelable(true);
                sharkDialog.setContentView(R.layout.purchase_shuffle);
                sharkDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView walletText3 = (TextView) sharkDialog
                        .findViewById(R.id.coin_amount);
                TextView powerupName2 = (TextView) sharkDialog
                        .findViewById(R.id.label_powerup);
                TextView powerupDesc2 = (TextView) sharkDialog
                        .findViewById(R.id.powerup_description);
                ImageView powerImage2 = (ImageView) sharkDialog
                        .findViewById(R.id.powerup_image);
                TextView tvPurchase3 = (TextView) sharkDialog
                        .findViewById(R.id.text_purchase);
                TextView tvFor3 = (TextView) sharkDialog.findViewById(R.id.text_for);
                ImageView ivCoin3 = (ImageView) sharkDialog
                        .findViewById(R.id.small_coin_image);
                TextView tvLabel3 = (TextView) sharkDialog
                        .findViewById(R.id.label_powerup);
                // Shark image, description and name overwrite the layout defaults; on a free use
                // the trial label set below replaces the name.
                powerImage2.setImageResource(R.drawable.sharkicon);
                walletText3.setText("" + activity.wallet);
                powerupDesc2.setText(R.string.desc_shark);
                powerupName2.setText(R.string.sharkattack);
                TextView costText3 = (TextView) sharkDialog
                        .findViewById(R.id.label_amount);
                // Must agree with the 7 used in the wallet check and deduction below.
                costText3.setText("7");
                if (activity.trialShark || activity.powerupsLeft > 0) {
                    tvPurchase3.setVisibility(View.GONE);
                    tvFor3.setVisibility(View.GONE);
                    ivCoin3.setVisibility(View.GONE);
                    costText3.setVisibility(View.GONE);
                    tvLabel3.setText(R.string.trial_shark);
                }
                Button yes3 = (Button) sharkDialog.findViewById(R.id.yes_button);
                Button no3 = (Button) sharkDialog.findViewById(R.id.no_button);

                yes3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();

                        // In this free path the animation and enablePowerups(false) run before
                        // trialShark is cleared and the achievement is tried, an order the other
                        // cases do not use.
                        if (activity.trialShark || activity.powerupsLeft > 0) {
                            if (!activity.gameView.lifeTaken) {
                                activity.gameView.lifeTaken = true;
                                activity.takeLife();
                            }
                            activity.powerupsLeft--;
                            activity.gameView.newGame = false;
                            activity.bShark
                                    .setBackgroundResource(R.anim.shark_anim);
                            AnimationDrawable sharkAnim = (AnimationDrawable) activity.bShark
                                    .getBackground();
                            sharkAnim.setCallback(activity.bShark);
                            sharkAnim.setVisible(true, true);
                            sharkAnim.start();
                            activity.enablePowerups(false);

                            activity.trialShark = false;
                            if (!activity.cheevo3
                                    && activity.getApiClient().isConnected()) {
                                try {
                                    Games.Achievements.unlock(
                                            activity.getApiClient(), activity
                                                    .getString(R.string.power_up));
                                    Editor prefEdit = activity.userPrefs.edit();
                                    prefEdit.putBoolean("achievement3", true);
                                    prefEdit.commit();
                                } catch (Exception e) {
                                    // doesn't crash the game so ignoring
                                }
                                activity.cheevo3 = true;
                            }
                            // Persists trialShark as false after the field was cleared above.
                            Editor prefEdit = activity.userPrefs.edit();
                            prefEdit.putBoolean("trialShark", false);
                            prefEdit.commit();
                            // Sets gameView.sharkAttack and barrierView.hammerRaised, then
                            // restarts the timer, saves to the cloud and closes the dialog.
                            activity.gameView.sharkAttack = true;
                            activity.barrierView.hammerRaised = true;
                            activity.restartTimer();
                            activity.saveToCloud();
                            sharkDialog.dismiss();
                        } else {
                            // Paid shark: 7 coins. For example, a wallet of 10 leaves 3, and a
                            // wallet of 6 opens the store.
                            if (activity.wallet >= 7) {
                                if (!activity.gameView.lifeTaken) {
                                    activity.gameView.lifeTaken = true;
                                    activity.takeLife();
                                }
                                activity.gameView.newGame = false;
                                LevelChooser.candySounds
                                        .playSound(9);
                                activity.wallet = activity.wallet
                                        - 7;
                                // The reduced wallet is committed before the achievement attempt.
                                Editor prefEdit = activity.userPrefs.edit();
                                prefEdit.putInt("wallet", activity.wallet);
                                prefEdit.commit();
                                if (!activity.cheevo3
                                        && activity.getApiClient().isConnected()) {
                                    try {
                                        Games.Achievements.unlock(
                                                activity.getApiClient(), activity
                                                        .getString(R.string.power_up));
                                        Editor prefEdit2 = activity.userPrefs.edit();
                                        prefEdit2.putBoolean("achievement3",
                                                true);
                                        prefEdit2.commit();
                                    } catch (Exception e) {
                                        // doesn't crash the game so ignoring
                                    }
                                    activity.cheevo3 = true;
                                }
                                // Here the coin display is refreshed before the animation starts.
                                activity.coinsDisplay.setText("" + activity.wallet);
                                activity.bShark
                                        .setBackgroundResource(R.anim.shark_anim);
                                AnimationDrawable sharkAnim = (AnimationDrawable) activity.bShark
                                        .getBackground();
                                sharkAnim.setCallback(activity.bShark);
                                sharkAnim.setVisible(true, true);
                                sharkAnim.start();
                                activity.enablePowerups(false);
                                activity.gameView.sharkAttack = true;
                                activity.barrierView.hammerRaised = true;
                                activity.restartTimer();
                                sharkDialog.dismiss();
                            } else {
                                activity.startActivity(new Intent(activity,
                                        FactoryStore.class));
                            }
                        }
                    }
                });

                // Declining only hides the navigation bar, restarts the timer and closes the
                // dialog.
                no3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideNavBar();

                        activity.restartTimer();
                        sharkDialog.dismiss();
                    }
                });

                sharkDialog.show();
                LevelChooser.candySounds
                        .playSound(9);
                // Same timed-level pause as the other dialogs.
                if (activity.timedLevel) {
                    activity.wasPaused = true;
                    Editor prefEdit = activity.userPrefs.edit();
                    prefEdit.putLong("persistentTime",
                            activity.persistentTime);
                    prefEdit.commit();
                    if (activity.levelTimer != null) {
                        activity.levelTimer.cancel();
                        activity.levelTimer = null;
                    }
                }
            }
            break;
        // The hammer costs 10 coins and has extra conditions before its dialog can open.
        case R.id.button_hammer:
            // The tap needs accepted input and a level with barriers.
            if (activity.gameView.acceptInput && activity.levelHasBarriers) {
                // noBarriersLeft must also report false; otherwise the tap does nothing: no
                // dialog, no sound and no timer pause.
                if (!activity.noBarriersLeft()) {
                    final Dialog buyHammer = new Dialog(activity, R.style.EndDialog);
                    buyHammer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    buyHammer.setCancelable(true);
                    buyHammer.setContentView(R.layout.purchase_shuffle);
                    buyHammer.getWindow()
                            .setBackgroundDrawable(
                                    new ColorDrawable(
                                            android.graphics.Color.TRANSPARENT));
                    TextView walletText6 = (TextView) buyHammer
                            .findViewById(R.id.coin_amount);
                    TextView powerupName5 = (TextView) buyHammer
                            .findViewById(R.id.label_powerup);
                    TextView powerupDesc5 = (TextView) buyHammer
                            .findViewById(R.id.powerup_description);
                    ImageView powerImage5 = (ImageView) buyHammer
                            .findViewById(R.id.powerup_image);
                    TextView tvPurchase6 = (TextView) buyHammer
                            .findViewById(R.id.text_purchase);
                    TextView tvFor6 = (TextView) buyHammer
                            .findViewById(R.id.text_for);
                    ImageView ivCoin6 = (ImageView) buyHammer
                            .findViewById(R.id.small_coin_image);
                    TextView tvLabel6 = (TextView) buyHammer
                            .findViewById(R.id.label_powerup);
                    TextView costText6 = (TextView) buyHammer
                            .findViewById(R.id.label_amount);
                    // Sets the hammer image, wallet, description, name and the 10-coin price; the
                    // trial label set below overrides the name on a free use.
                    powerImage5.setImageResource(R.drawable.hammericon);
                    walletText6.setText("" + activity.wallet);
                    powerupDesc5.setText(R.string.desc_hammer);
                    powerupName5.setText(R.string.a_hammer);
                    costText6.setText("10");
                    // Free when trialHammer is set or powerupsLeft is positive.
                    if (activity.trialHammer || activity.powerupsLeft > 0) {
                        tvPurchase6.setVisibility(View.GONE);
                        tvFor6.setVisibility(View.GONE);
                        ivCoin6.setVisibility(View.GONE);
                        costText6.setVisibility(View.GONE);
                        tvLabel6.setText(R.string.trial_hammer);
                    }
                    Button yes6 = (Button) buyHammer.findViewById(R.id.yes_button);
                    Button no6 = (Button) buyHammer.findViewById(R.id.no_button);

                    yes6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.hideNavBar();

                            // Free hammer: spends the trial or one powerupsLeft, persists
                            // trialHammer as false, animates bHammer and arms the hammer.
                            if (activity.trialHammer || activity.powerupsLeft > 0) {
                                if (!activity.gameView.lifeTaken) {
                                    activity.gameView.lifeTaken = true;
                                    activity.takeLife();
                                }
                                activity.powerupsLeft--;
                                activity.gameView.newGame = false;
                                activity.trialHammer = false;
                                if (!activity.cheevo3
                                        && activity.getApiClient().isConnected()) {
                                    try {
                                        Games.Achievements.unlock(
                                                activity.getApiClient(), activity
                                                        .getString(R.string.power_up));
                                        Editor prefEdit = activity.userPrefs.edit();
                                        prefEdit.putBoolean("achievement3",
                                                true);
                                        prefEdit.commit();
                                    } catch (Exception e) {
                                        // doesn't crash the game so ignoring
                                    }
                                    activity.cheevo3 = true;
                                }
                                Editor prefEdit = activity.userPrefs.edit();
                                prefEdit.putBoolean("trialHammer", false);
                                prefEdit.commit();
                                activity.bHammer
                                        .setBackgroundResource(R.anim.hammer_anim);
                                AnimationDrawable hammerAnim = (AnimationDrawable) activity.bHammer
                                        .getBackground();
                                hammerAnim.setCallback(activity.bHammer);
                                hammerAnim.setVisible(true, true);
                                hammerAnim.start();
                                activity.enablePowerups(false);
                                // Sets hammerRaised to true on both gameView and barrierView.
                                activity.gameView.hammerRaised = true;
                                activity.barrierView.hammerRaised = true;
                                activity.restartTimer();
                                buyHammer.dismiss();
                            } else {
                                // Paid hammer: 10 coins. For example, a wallet of 25 leaves 15,
                                // and a wallet of 9 opens the store.
                                if (activity.wallet >= 10) {
                                    if (!activity.gameView.lifeTaken) {
                                        activity.gameView.lifeTaken = true;
                                        activity.takeLife();
                                    }
                                    activity.gameView.newGame = false;
                                    LevelChooser.candySounds
                                            .playSound(9);
                                    activity.wallet = activity.wallet
                                            - 10;
                                    // The reduced wallet is committed before the achievement
                                    // attempt and the animation.
                                    Editor prefEdit = activity.userPrefs.edit();
                                    prefEdit.putInt("wallet",
                                            activity.wallet);
                                    prefEdit.commit();
                                    if (!activity.cheevo3
                                            && activity.getApiClient()
                                                    .isConnected()) {
                                        try {
                                            Games.Achievements.unlock(
                                                    activity.getApiClient(),
                                                    activity.getString(R.string.power_up));
                                            Editor prefEdit2 = activity.userPrefs
                                                    .edit();
                                            prefEdit2.putBoolean(
                                                    "achievement3", true);
                                            prefEdit2.commit();
                                        } catch (Exception e) {
                                            // doesn't crash the game so ignoring
                                        }
                                        activity.cheevo3 = true;
                                    }
                                    activity.bHammer
                                            .setBackgroundResource(R.anim.hammer_anim);
                                    AnimationDrawable hammerAnim = (AnimationDrawable) activity.bHammer
                                            .getBackground();
                                    hammerAnim.setCallback(activity.bHammer);
                                    hammerAnim.setVisible(true, true);
                                    hammerAnim.start();
                                    activity.enablePowerups(false);
                                    activity.coinsDisplay.setText(""
                                            + activity.wallet);
                                    // Arms the hammer on both views after the coin display shows
                                    // the new balance.
                                    activity.gameView.hammerRaised = true;
                                    activity.barrierView.hammerRaised = true;
                                    activity.restartTimer();
                                    // The cloud save runs after the wallet, display and hammer
                                    // flags have all been updated.
                                    activity.saveToCloud();
                                    buyHammer.dismiss();
                                } else {
                                    activity.startActivity(new Intent(activity,
                                            FactoryStore.class));
                                }
                            }
                        }
                    });

                    // Declining leaves coins, the trial flag and the hammer flags unchanged.
                    no6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.hideNavBar();

                            activity.restartTimer();
                            buyHammer.dismiss();
                        }
                    });

                    // Shown only after both barrier checks have passed; the timed-level pause
                    // below matches the other cases.
                    buyHammer.show();
                    LevelChooser.candySounds
                            .playSound(9);
                    if (activity.timedLevel) {
                        activity.wasPaused = true;
                        Editor prefEdit = activity.userPrefs.edit();
                        prefEdit.putLong("persistentTime",
                                activity.persistentTime);
                        prefEdit.commit();
                        if (activity.levelTimer != null) {
                            activity.levelTimer.cancel();
                            activity.levelTimer = null;
                        }
                    }
                }
            }
            break;
        }
    }
}
