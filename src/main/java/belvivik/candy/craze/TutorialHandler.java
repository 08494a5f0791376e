/*
 * Turns queued message codes into tutorial dialogs, one dialog per code. Each is built from the
 * tutorial_dialog layout with a fade style, no title, a transparent background and no dimming.
 * None is cancelable, so only its button closes it. Steps split into parts chain themselves: the
 * button on an intermediate part posts the next code to the activity's tutorialHandler after 450
 * ms (12 to 13 to 14, and 23 to 24). The button on a step's last part commits a new tutorialProg
 * value to userPrefs instead, and step 6 also starts any level timer.
 */
package belvivik.candy.craze;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Handler for creating and rendering the tutorial dialogs.
 */
class TutorialHandler extends Handler {

    /**
     * Supplies the dialog context, the college typeface, userPrefs, levelTimer and the
     * tutorialHandler that chained parts post to.
     */
    final FruitActivity activity;

    /**
     * Saves reference to containing activity.
     * 
     * @param fruitActivity
     */
    TutorialHandler(FruitActivity fruitActivity) {
        // Needs the activity whose fields the dialogs read and whose preferences they update.
        this.activity = fruitActivity;
    }

    /**
     * Display the dialog appropriate to the message type.
     * 
     * @param m
     */
    @Override
    public void handleMessage(Message m) {

        // Each case builds a fresh Dialog and keeps no reference to it after show, apart from the
        // capture in its own button listener. Codes not listed are ignored.
        switch (m.what) {
        // Code 12 opens the three-part step 2. Nothing is saved until the part shown for code 14
        // is closed, so leaving partway through keeps the earlier tutorialProg value.
        case 12:
            // first part of step 2
            final Dialog dlgTutorialTwo = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialTwo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialTwo.setContentView(R.layout.tutorial_dialog);
            // Not cancelable: the back key cannot close it, so the chain advances only through the
            // next button.
            dlgTutorialTwo.setCancelable(false);
            dlgTutorialTwo.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp = dlgTutorialTwo.getWindow()
                    .getAttributes();
            // A dimAmount of zero leaves the screen behind the dialog at full brightness instead
            // of darkening it.
            lp.dimAmount = 0.0f;
            dlgTutorialTwo.getWindow().setAttributes(lp);

            TextView tvTutorial = (TextView) dlgTutorialTwo
                    .findViewById(R.id.tutorial_text);
            Button btnGone = (Button) dlgTutorialTwo
                    .findViewById(R.id.tutorial_button);
            // The layout holds two buttons. Intermediate parts hide tutorial_button and show
            // tutorial_button_next, while final parts use tutorial_button and leave both with the
            // layout's own visibility.
            btnGone.setVisibility(View.GONE);
            Button btnTutorial = (Button) dlgTutorialTwo
                    .findViewById(R.id.tutorial_button_next);
            btnTutorial.setVisibility(View.VISIBLE);
            // Every tutorial text uses the activity's college typeface.
            tvTutorial.setTypeface(activity.college);
            tvTutorial.setText(R.string.tutorial_2);
            btnTutorial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Posts code 13 to run 450 ms later, then dismisses. The message is only
                    // queued here, so this dialog is gone before the next one is built. The post
                    // goes through the activity's tutorialHandler field rather than through this.
                    activity.tutorialHandler.sendEmptyMessageDelayed(13, 450);
                    dlgTutorialTwo.dismiss();
                }
            });
            dlgTutorialTwo.show();

            break;

        // Code 13 is built the same way as 12, with the next-button setup and the second text of
        // step 2.
        case 13:
            // second part of step 2
            final Dialog dlgTutorialTwoB = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialTwoB.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialTwoB.setContentView(R.layout.tutorial_dialog);
            dlgTutorialTwoB.setCancelable(false);
            dlgTutorialTwoB.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp2 = dlgTutorialTwoB.getWindow()
                    .getAttributes();
            lp2.dimAmount = 0.0f;
            dlgTutorialTwoB.getWindow().setAttributes(lp2);
            TextView tvTutorial2 = (TextView) dlgTutorialTwoB
                    .findViewById(R.id.tutorial_text);
            Button btnGone2 = (Button) dlgTutorialTwoB
                    .findViewById(R.id.tutorial_button);
            btnGone2.setVisibility(View.GONE);
            Button btnTutorial2 = (Button) dlgTutorialTwoB
                    .findViewById(R.id.tutorial_button_next);
            btnTutorial2.setVisibility(View.VISIBLE);
            tvTutorial2.setTypeface(activity.college);
            tvTutorial2.setText(R.string.tutorial_2b);
            btnTutorial2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same 450 ms hand-off as in code 12, this time to code 14.
                    activity.tutorialHandler.sendEmptyMessageDelayed(14, 450);
                    dlgTutorialTwoB.dismiss();
                }
            });
            dlgTutorialTwoB.show();
            break;

        // Code 14 is the closing part of step 2: it uses the plain tutorial_button and saves
        // progress instead of posting another code.
        case 14:
            // final part of step 2
            final Dialog dlgTutorialTwoC = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialTwoC.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialTwoC.setContentView(R.layout.tutorial_dialog);
            dlgTutorialTwoC.setCancelable(false);
            dlgTutorialTwoC.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp3 = dlgTutorialTwoC.getWindow()
                    .getAttributes();
            lp3.dimAmount = 0.0f;
            dlgTutorialTwoC.getWindow().setAttributes(lp3);
            TextView tvTutorial3 = (TextView) dlgTutorialTwoC
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial3 = (Button) dlgTutorialTwoC
                    .findViewById(R.id.tutorial_button);
            tvTutorial3.setTypeface(activity.college);
            tvTutorial3.setText(R.string.tutorial_2c);
            btnTutorial3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    // Commits tutorialProg 2 synchronously when the last step-2 dialog is closed.
                    prefEdit.putInt("tutorialProg", 2);
                    prefEdit.commit();
                    dlgTutorialTwoC.dismiss();
                }
            });
            dlgTutorialTwoC.show();
            break;

        // Codes 20 to 27 show steps 4 to 10. Only 23 chains, to 24. Each final button commits a
        // tutorialProg value different from the step number: step 4 writes 6, 5 writes 7, 6 writes
        // 8, 7 writes 9, 8 writes 10, 9 writes 11 and 10 writes 12.
        case 20:
            // step 4
            final Dialog dlgTutorialFour = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialFour.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialFour.setContentView(R.layout.tutorial_dialog);
            dlgTutorialFour.setCancelable(false);
            dlgTutorialFour.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp4 = dlgTutorialFour.getWindow()
                    .getAttributes();
            lp4.dimAmount = 0.0f;
            dlgTutorialFour.getWindow().setAttributes(lp4);

            TextView tvTutorial4 = (TextView) dlgTutorialFour
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial4 = (Button) dlgTutorialFour
                    .findViewById(R.id.tutorial_button);
            tvTutorial4.setTypeface(activity.college);
            tvTutorial4.setText(R.string.tutorial_4);
            btnTutorial4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    // Step 4 stores 6 and closes; no further code is posted.
                    prefEdit.putInt("tutorialProg", 6);
                    prefEdit.commit();
                    dlgTutorialFour.dismiss();
                }
            });
            dlgTutorialFour.show();
            break;

        // Code 21 is a single-part step with the same dialog setup as code 20.
        case 21:
            // step 5
            final Dialog dlgTutorialFive = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialFive.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialFive.setContentView(R.layout.tutorial_dialog);
            dlgTutorialFive.setCancelable(false);
            dlgTutorialFive.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp5 = dlgTutorialFive.getWindow()
                    .getAttributes();
            lp5.dimAmount = 0.0f;
            dlgTutorialFive.getWindow().setAttributes(lp5);

            TextView tvTutorial5 = (TextView) dlgTutorialFive
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial5 = (Button) dlgTutorialFive
                    .findViewById(R.id.tutorial_button);
            tvTutorial5.setTypeface(activity.college);
            tvTutorial5.setText(R.string.tutorial_5);
            btnTutorial5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    // Step 5 stores 7.
                    prefEdit.putInt("tutorialProg", 7);
                    prefEdit.commit();
                    dlgTutorialFive.dismiss();
                }
            });
            dlgTutorialFive.show();
            break;

        // Code 22 is the only step whose button also touches the level timer.
        case 22:
            // step 6
            final Dialog dlgTutorialSix = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialSix.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialSix.setContentView(R.layout.tutorial_dialog);
            dlgTutorialSix.setCancelable(false);
            dlgTutorialSix.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp6 = dlgTutorialSix.getWindow()
                    .getAttributes();
            lp6.dimAmount = 0.0f;
            dlgTutorialSix.getWindow().setAttributes(lp6);

            TextView tvTutorial6 = (TextView) dlgTutorialSix
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial6 = (Button) dlgTutorialSix
                    .findViewById(R.id.tutorial_button);
            tvTutorial6.setTypeface(activity.college);
            tvTutorial6.setText(R.string.tutorial_6);
            btnTutorial6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    // Progress 8 is committed before the timer is started.
                    prefEdit.putInt("tutorialProg", 8);
                    prefEdit.commit();
                    // Starts levelTimer and plays the same sound index that DialogDismissListener
                    // plays when it starts the timer. When the field is null, no sound plays and
                    // nothing starts.
                    if (activity.levelTimer != null) {
                        LevelChooser.candySounds
                                .playSound(20);
                        activity.levelTimer.start();
                    }
                    dlgTutorialSix.dismiss();
                }
            });
            dlgTutorialSix.show();
            break;

        // Code 23 opens the two-part step 7; progress is saved only from the part shown for code
        // 24.
        case 23:
            // first part of step 7
            final Dialog dlgTutorialSeven = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialSeven.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialSeven.setContentView(R.layout.tutorial_dialog);
            dlgTutorialSeven.setCancelable(false);
            dlgTutorialSeven.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp7 = dlgTutorialSeven.getWindow()
                    .getAttributes();
            lp7.dimAmount = 0.0f;
            dlgTutorialSeven.getWindow().setAttributes(lp7);

            TextView tvTutorial7 = (TextView) dlgTutorialSeven
                    .findViewById(R.id.tutorial_text);
            Button btnGone7 = (Button) dlgTutorialSeven
                    .findViewById(R.id.tutorial_button);
            btnGone7.setVisibility(View.GONE);
            Button btnTutorial7 = (Button) dlgTutorialSeven
                    .findViewById(R.id.tutorial_button_next);
            btnTutorial7.setVisibility(View.VISIBLE);
            tvTutorial7.setTypeface(activity.college);
            tvTutorial7.setText(R.string.tutorial_7);
            btnTutorial7.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands off to code 24 after 450 ms, the same delay as the step 2 chain.
                    activity.tutorialHandler.sendEmptyMessageDelayed(24, 450);
                    dlgTutorialSeven.dismiss();
                }
            });
            dlgTutorialSeven.show();

            break;

        // Code 24 ends step 7 with the plain tutorial_button.
        case 24:
            // final part of step 7
            final Dialog dlgTutorialSevenB = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialSevenB.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialSevenB.setContentView(R.layout.tutorial_dialog);
            dlgTutorialSevenB.setCancelable(false);
            dlgTutorialSevenB.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp8 = dlgTutorialSevenB.getWindow()
                    .getAttributes();
            lp8.dimAmount = 0.0f;
            dlgTutorialSevenB.getWindow().setAttributes(lp8);

            TextView tvTutorial8 = (TextView) dlgTutorialSevenB
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial8 = (Button) dlgTutorialSevenB
                    .findViewById(R.id.tutorial_button);
            tvTutorial8.setTypeface(activity.college);
            tvTutorial8.setText(R.string.tutorial_7b);
            btnTutorial8.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    // Step 7 stores 9 once its second part is closed.
                    prefEdit.putInt("tutorialProg", 9);
                    prefEdit.commit();
                    dlgTutorialSevenB.dismiss();
                }
            });
            dlgTutorialSevenB.show();
            break;

        // Code 25 is a single-part step that stores 10.
        case 25:
            // step 8
            final Dialog dlgTutorialEight = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialEight.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialEight.setContentView(R.layout.tutorial_dialog);
            dlgTutorialEight.setCancelable(false);
            dlgTutorialEight.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp9 = dlgTutorialEight.getWindow()
                    .getAttributes();
            lp9.dimAmount = 0.0f;
            dlgTutorialEight.getWindow().setAttributes(lp9);

            TextView tvTutorial9 = (TextView) dlgTutorialEight
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial9 = (Button) dlgTutorialEight
                    .findViewById(R.id.tutorial_button);
            tvTutorial9.setTypeface(activity.college);
            tvTutorial9.setText(R.string.tutorial_8);
            btnTutorial9.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    prefEdit.putInt("tutorialProg", 10);
                    prefEdit.commit();
                    dlgTutorialEight.dismiss();
                }
            });
            dlgTutorialEight.show();
            break;

        // Code 26 is a single-part step that stores 11.
        case 26:
            // step 9
            final Dialog dlgTutorialNine = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialNine.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialNine.setContentView(R.layout.tutorial_dialog);
            dlgTutorialNine.setCancelable(false);
            dlgTutorialNine.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp10 = dlgTutorialNine.getWindow()
                    .getAttributes();
            lp10.dimAmount = 0.0f;
            dlgTutorialNine.getWindow().setAttributes(lp10);

            TextView tvTutorial10 = (TextView) dlgTutorialNine
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial10 = (Button) dlgTutorialNine
                    .findViewById(R.id.tutorial_button);
            tvTutorial10.setTypeface(activity.college);
            tvTutorial10.setText(R.string.tutorial_9);
            btnTutorial10.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    prefEdit.putInt("tutorialProg", 11);
                    prefEdit.commit();
                    dlgTutorialNine.dismiss();
                }
            });
            dlgTutorialNine.show();
            break;

        // Code 27 is the last case handled; its button stores 12, the highest tutorialProg value
        // written here.
        case 27:
            // step 10
            final Dialog dlgTutorialTen = new Dialog(activity,
                    R.style.DialogAlphaFade);
            dlgTutorialTen.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgTutorialTen.setContentView(R.layout.tutorial_dialog);
            dlgTutorialTen.setCancelable(false);
            dlgTutorialTen.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp11 = dlgTutorialTen.getWindow()
                    .getAttributes();
            lp11.dimAmount = 0.0f;
            dlgTutorialTen.getWindow().setAttributes(lp11);

            TextView tvTutorial11 = (TextView) dlgTutorialTen
                    .findViewById(R.id.tutorial_text);
            Button btnTutorial11 = (Button) dlgTutorialTen
                    .findViewById(R.id.tutorial_button);
            tvTutorial11.setTypeface(activity.college);
            tvTutorial11.setText(R.string.tutorial_10);
            btnTutorial11.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEdit = activity.userPrefs
                            .edit();
                    // Committed synchronously like every other progress write in this handler,
                    // before the dialog is dismissed.
                    prefEdit.putInt("tutorialProg", 12);
                    prefEdit.commit();
                    dlgTutorialTen.dismiss();
                }
            });
            dlgTutorialTen.show();
            break;
        }

    }
}
