/*
 * Runs a 3-2-1-Go countdown on a TextView: start passes a count of 4 to animateCount, which shows
 * "3" and starts a one-second fade-and-grow animation that repeats three more times. The scale
 * animation's listener steps the static countdown field down on each repeat, updates the text,
 * plays the matching clip from countSounds and hides the view at the end, calling AnimationState
 * at each stage.
 */
package com.fenrozo.smartwatch.app.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CountTimerUtil {
    /**
     * Current number shown; one static value shared by every countdown and rewritten by
     * animateCount before each run.
     */
    private static int countdown = 4;

    /**
     * Indexed by the number announced: index 0 is the Go clip and index n is the clip for n.
     */
    static List<String> countSounds = new ArrayList<>();

    public static interface AnimationState {
        public void start();

        public void repeat();

        public void end();
    }

    static {
        countSounds.add("go.mp3");
        countSounds.add("one.mp3");
        countSounds.add("two.mp3");
        countSounds.add("three.mp3");
    }

    static int getCountdown() {
        return countdown;
    }

    static void setCountdown(int countdown) {
        CountTimerUtil.countdown = countdown;
    }

    static void playSound(String ogg) {
        playVoice(ogg);
    }

    /*
     * 描述：倒数计时
     */
    private static <T extends TextView> void animateCount(T textView, int count, AnimationState state) {
        // One less than count because the first cycle is itself a step: count 4 shows 3 and
        // repeats 3 times, giving four one-second cycles for 3, 2, 1 and Go.
        int countdown = count - 1;
        CountTimerUtil.countdown = countdown;
        textView.setText(String.valueOf(countdown));
        textView.setVisibility(View.VISIBLE);
        Animation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        Animation mScaleAnimation = new ScaleAnimation(0.1f, 1.3f, 0.1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatCount(CountTimerUtil.countdown);
        mAlphaAnimation.setRepeatCount(CountTimerUtil.countdown);
        mAlphaAnimation.setDuration(1000);
        mScaleAnimation.setDuration(1000);

        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                textView.setVisibility(View.GONE);
                state.end();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // Lowered before use, so from 3 the repeats show 2 and 1 with their clips, then 0
                // shows Go and plays index 0.
                setCountdown(getCountdown() - 1);

                if (getCountdown() >= 0) {
                    if (getCountdown() == 0) {

                        textView.setText("Go");
                        playSound(countSounds.get(0));
                    } else
                    {
                        textView.setText(String.valueOf(getCountdown()));
                        playSound(countSounds.get(getCountdown()));
                    }
                    state.repeat();
                }
            }

            @Override
            public void onAnimationStart(Animation arg0) {

                state.start();
                // The last clip matches the opening number only while start passes 3 + 1.
                playSound(countSounds.get(countSounds.size()-1));
            }
        });
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(mAlphaAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        textView.startAnimation(mAnimationSet);

    }

    /*
     * 描述：Textview 从3开始倒计时
     */
    public static <T extends TextView> void start(T textView, AnimationState state) {

        animateCount(textView, 3 + 1, state);
    }

    private static void playVoice(String voice) {
        // Sound plays only when MySPUtils.isVoicePlay() returns true; the text still changes
        // either way.
        if (MySPUtils.isVoicePlay())
            VoicePlayUtils.playVoice(voice);
    }
}
