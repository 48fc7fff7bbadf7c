/*
 * Runs a number puzzle: nine toggle buttons show random numbers, and the player picks a sum or
 * product mode and selects the buttons whose values should add or multiply to the shown target.
 * generate fills the shared nums array, update copies it onto the buttons and into the summation
 * and multiplication targets, and the go handler checks startSum or startMul against the active
 * target. A correct answer raises the score and restarts a ten-second countdown whose ticks play a
 * sound and shrink a progress bar. When the countdown ends, a new puzzle is dealt and the mode
 * toggles are cleared. update must run before any handler reads the button fields, because it is
 * the only place they are assigned.
 */
package com.eldedex.summulchallenge;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    Button go;
    TextView timing;
    Button share;
    Button about;
    Button icon;
    ToggleButton mul, sum;
    TextView mulOf, sumOf, nearNum;
    ToggleButton one, two, three, four, five, six, seven, eight, nine;
    /**
     * Indices 0 to 8 hold the button values, index 9 the sum target and index 10 the product
     * target.
     */
    int[] nums = new int[11];
    /**
     * ScoreVar counts correct answers and bonus holds the bonus points; both restart at 0 when a
     * mode is picked.
     */
    int ScoreVar, bonus;
    /**
     * Counts down 10 seconds in 1-second ticks and is only started after a correct answer.
     */
    timer tim = new timer(10000, 1000);
    TextView score;
    /**
     * Copied from nums[9] and nums[10] each time update runs.
     */
    int summation, multiplication;
    MediaPlayer mediaPlayer;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sumOf = findViewById(R.id.sumOf);
        mulOf = findViewById(R.id.mulOf);
        sum = findViewById(R.id.sum);
        mul = findViewById(R.id.mul);
        go = findViewById(R.id.go);
        score = findViewById(R.id.Score);
        timing = findViewById(R.id.time);
        share = findViewById(R.id.share);
        icon = findViewById(R.id.icon);
        about = findViewById(R.id.about);
        nearNum = findViewById(R.id.nearNum);
        mProgress = findViewById(R.id.progressBarT);
        // Resumed on every timer tick and paused when the countdown finishes.
        mediaPlayer = MediaPlayer.create(this, R.raw.ticktock);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The dialog cannot be cancelled by back or an outside touch, so the player must press OK,
        // which only dismisses it.
        new AlertDialog.Builder(this).setTitle(R.string.WELCOME)
                .setMessage(R.string.welcomemessage).setCancelable(false).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                ).show();

        // Assigns the nine toggle fields and deals the first puzzle; the mode and go handlers
        // depend on those fields being set.
        update();

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.about)
                        .setMessage(R.string.aboutDescription).setCancelable(false).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                ).show();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text includes the score label exactly as it is currently displayed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "2131165237" + " " + score.getText() + " 21311652402131165236" + "https://play.google.com/store/apps/details?id=com.eldedex.summulchallenge&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a mode resets the score and deals a new puzzle, and unchecking mul
                // leaves only one mode active, which the go handler requires before it grades
                // anything.
                ScoreVar = bonus = 0;
                update();
                sumOf.setText(summation + " ");
                nearNum.setText(summation + " ");
                mulOf.setText(" ");
                if (mul.isChecked()) {
                    mul.setChecked(false);
                }
                score.setText("0");
            }
        });

        mul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreVar = bonus = 0;
                update();
                mulOf.setText(multiplication + " ");
                nearNum.setText(multiplication + " ");
                sumOf.setText(" ");
                if (sum.isChecked()) {
                    sum.setChecked(false);
                }
                score.setText("0");
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the case with exactly one mode checked is graded; both or neither falls
                // through to the hint dialog.
                if (mul.isChecked() && !sum.isChecked()) {
                    // With no button checked startMul returns 1, so it matches only a product
                    // target of 1.
                    if (startMul() == multiplication) {
                        icon.setBackgroundResource(R.drawable.right);
                        // A product earns 10 bonus points and a sum earns 7, on top of one point
                        // per correct answer.
                        bonus += 10;
                        // For example, two correct products give bonus 20 and ScoreVar 2, so the
                        // score shows 22.
                        score.setText((bonus + ++ScoreVar) + " ");
                        mulOf.setText(multiplication + " ");
                        nearNum.setText(multiplication + " ");
                        sumOf.setText(" ");
                        update();
                        // Cancel then start restarts the countdown from the full 10 seconds on
                        // each correct answer.
                        tim.cancel();
                        tim.start();
                    } else icon.setBackgroundResource(R.drawable.wrong);
                } else if (sum.isChecked() && !mul.isChecked()) {
                    // With no button checked startSum returns 0, which matches only a sum target
                    // of 0.
                    if (startSum() == summation) {
                        icon.setBackgroundResource(R.drawable.right);
                        // For example, three correct sums give bonus 21 and ScoreVar 3, so the
                        // score shows 24.
                        bonus += 7;
                        score.setText((bonus + ++ScoreVar) + " ");
                        sumOf.setText(summation + " ");
                        nearNum.setText(summation + " ");
                        mulOf.setText(" ");
                        update();
                        tim.cancel();
                        tim.start();
                    } else icon.setBackgroundResource(R.drawable.wrong);
                } else {
                    new AlertDialog.Builder(MainActivity.this).setTitle(R.string.idea)
                            .setMessage(R.string.welcomemessage).setCancelable(false).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    ).show();
                    sumOf.setText(" ");
                    mulOf.setText(" ");
                    nearNum.setText(" ");
                }
                // A fresh puzzle is dealt after every press, right or wrong, and the lines below
                // show the target from this latest deal.
                update();
                if (sum.isChecked()) {
                    sumOf.setText(summation + " ");
                    nearNum.setText(summation + " ");
                }
                if (mul.isChecked()) {
                    mulOf.setText(multiplication + " ");
                    nearNum.setText(multiplication + " ");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the player is released, so no later tick calls start on a
        // released player.
        tim.cancel();
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Adds the values of the checked buttons, reading each button's value from the same index of
     * nums.
     */
    private int startSum() {
        int num = 0;
        if (one.isChecked()) num += nums[0];
        if (two.isChecked()) num += nums[1];
        if (three.isChecked()) num += nums[2];
        if (four.isChecked()) num += nums[3];
        if (five.isChecked()) num += nums[4];
        if (six.isChecked()) num += nums[5];
        if (seven.isChecked()) num += nums[6];
        if (eight.isChecked()) num += nums[7];
        if (nine.isChecked()) num += nums[8];
        return num;
    }

    /**
     * Multiplies the checked values starting from 1, so any checked 0 makes the result 0.
     */
    private int startMul() {
        int num = 1;
        if (one.isChecked()) num *= nums[0];
        if (two.isChecked()) num *= nums[1];
        if (three.isChecked()) num *= nums[2];
        if (four.isChecked()) num *= nums[3];
        if (five.isChecked()) num *= nums[4];
        if (six.isChecked()) num *= nums[5];
        if (seven.isChecked()) num *= nums[6];
        if (eight.isChecked()) num *= nums[7];
        if (nine.isChecked()) num *= nums[8];
        return num;

    }

    /**
     * Re-finds the nine toggles, clears their selection, deals new numbers and refreshes both
     * targets.
     */
    public void update() {
        one = findViewById(R.id.toggleButton1);
        two = findViewById(R.id.toggleButton2);
        three = findViewById(R.id.toggleButton3);
        four = findViewById(R.id.toggleButton4);
        five = findViewById(R.id.toggleButton5);
        six = findViewById(R.id.toggleButton6);
        seven = findViewById(R.id.toggleButton7);
        eight = findViewById(R.id.toggleButton8);
        nine = findViewById(R.id.toggleButton9);

        // Clearing the old selection first means the player never carries checked buttons over
        // into a new puzzle.
        one.setChecked(false);
        two.setChecked(false);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(false);
        six.setChecked(false);
        seven.setChecked(false);
        eight.setChecked(false);
        nine.setChecked(false);

        generate(nums);
        // Off, on and current text are all set to the same value, so toggling a button never
        // changes its label.
        one.setTextOff(nums[0] + " ");
        one.setTextOn(nums[0] + " ");
        one.setText(nums[0] + " ");
        two.setTextOff(nums[1] + " ");
        two.setTextOn(nums[1] + " ");
        two.setText(nums[1] + " ");
        three.setTextOff(nums[2] + " ");
        three.setTextOn(nums[2] + " ");
        three.setText(nums[2] + " ");
        four.setTextOff(nums[3] + " ");
        four.setTextOn(nums[3] + " ");
        four.setText(nums[3] + " ");
        five.setTextOff(nums[4] + " ");
        five.setTextOn(nums[4] + " ");
        five.setText(nums[4] + " ");
        six.setTextOff(nums[5] + " ");
        six.setTextOn(nums[5] + " ");
        six.setText(nums[5] + " ");
        seven.setTextOff(nums[6] + " ");
        seven.setTextOn(nums[6] + " ");
        seven.setText(nums[6] + " ");
        eight.setTextOff(nums[7] + " ");
        eight.setTextOn(nums[7] + " ");
        eight.setText(nums[7] + " ");
        nine.setTextOff(nums[8] + " ");
        nine.setTextOn(nums[8] + " ");
        nine.setText(nums[8] + " ");
        summation = nums[9];
        multiplication = nums[10];
    }

    // Fills nums with random values, then hides two addends of the sum target and
    // two factors of the product target at four distinct positions among the nine buttons.
    private static void generate(int[] nums) {
        // Every one of the 11 entries starts in 0..99 before the hidden answers overwrite four
        // button slots.
        Random ran = new Random();
        for (int i = 0; i < nums.length; i++)
            nums[i] = ran.nextInt(100);
        int f = 0;
        int s = 0;
        int sum = nums[9];
        int mul = nums[10];
        // For a sum of 50, f might be 18 and s 32; a target of 0 leaves both at 0, because nextInt
        // needs a positive bound.
        if (sum > 0) {
            f = ran.nextInt(sum);
            s = sum - f;
        }
        ArrayList<Integer> arr = new ArrayList<Integer>();
        // Collects the divisors from mul-1 down to 1, for example 6, 4, 3, 2 and 1 for 12; for 0
        // or 1 the list stays empty.
        for (int i = mul - 1; i > 0; i--) {
            if (mul % i == 0)
                arr.add(i);
        }
        // An empty list keeps ff at 1, so 0 splits into 1 and 0, 1 into 1 and 1, and a prime 7
        // always into 1 and 7.
        int ff = 1;
        if (arr.size() != 0) {
            ff = arr.get(ran.nextInt(arr.size()));
        }
        int ss = mul / ff;
        // Rejection loops pick four distinct indices in 0..8, so the two pairs never overwrite
        // each other; the remaining five buttons keep random decoy values.
        int a = ran.nextInt(9);
        int b = ran.nextInt(9);
        while (b == a) b = ran.nextInt(9);
        int c = ran.nextInt(9);
        while (c == a || c == b) c = ran.nextInt(9);
        int d = ran.nextInt(9);
        while (d == a || d == b || d == c) d = ran.nextInt(9);
        nums[a] = f;
        nums[b] = s;
        nums[c] = ff;
        nums[d] = ss;
    }

    /**
     * Runs its callbacks on the activity and reads its views and player directly.
     */
    class timer extends CountDownTimer {
        public timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timing.setText("sec " + millisUntilFinished / 1000);
            // 10000 ms left maps to 100 and 3500 ms to 35, so the bar drops by about 10 per tick.
            mProgress.setProgress((int) (millisUntilFinished / 100));
            mediaPlayer.start();
        }

        @Override
        public void onFinish() {
            // The bar is left at 5 rather than 0 when time runs out.
            mProgress.setProgress(5);
            mediaPlayer.pause();
            timing.setText(R.string.waw);
            // Deals a new puzzle and unchecks the active mode, so the player has to pick a mode
            // again, which also resets the score.
            update();
            if (sum.isChecked()) {
                sumOf.setText(summation + " ");
                nearNum.setText(summation + " ");
                sum.setChecked(false);
            }
            if (mul.isChecked()) {
                mulOf.setText(multiplication + " ");
                nearNum.setText(multiplication + " ");
                mul.setChecked(false);
            }
        }
    }
}
