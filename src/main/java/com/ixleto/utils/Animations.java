/*
 * Drives a stack of card views: nextAnim slides the next card in over the current one,
 * previousAnim reverses one step, and backToTheCard repeats zero-duration reverse steps until it
 * reaches a target index. All three share currentCard and the isAnimation flag, which the
 * listeners set when a listened animation starts and clear when one ends; calls made while the
 * flag is true do nothing. The nextEnd and previousEnd flags are set for each step and cleared by
 * the first end handler that sees them, so the AnimationCallback hears each step once even when
 * several animations end.
 */
package com.ixleto.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixleto.R;

import java.util.ArrayList;

public class Animations implements Animation.AnimationListener {

    private Context context;
    /**
     * Index of the top card; it starts at -1, but the constructor sets it to 0, and because it is
     * public it can be changed from outside.
     */
    public int currentCard = -1;
    private Animation animationTranslate;
    private Animation animationScale;
    private Animation animationScaleAndAlpha;
    private Animation animAlphaBack;
    private Animation animationTranslateBack;
    private boolean isAnimation;
    private Animation animScaleBack, animationAlpha;
    /**
     * This is the caller's own list, not a copy, so the clear() in nextAnim empties the caller's
     * list too.
     */
    private ArrayList<View> mItems = new ArrayList<>();
    private AnimationCallback listener;
    private boolean animationNextEnd;
    private boolean animationPreviousEnd;

    public Animations(Context context, ArrayList<View> items) {
        this.context = context;
        mItems = items;
        currentCard = 0;
        initAnimation();
    }

    private void initAnimation() {
        animationTranslate = AnimationUtils.loadAnimation(context, R.anim.anim_translate);
        animationTranslate.setAnimationListener(this);
        // No listener is set here; previousAnim attaches one each time it runs this animation.
        animationTranslateBack = AnimationUtils.loadAnimation(context, R.anim.anim_translate_back);
        animationScale = AnimationUtils.loadAnimation(context, R.anim.anim_scale);
        animationScale.setAnimationListener(this);
        animScaleBack = AnimationUtils.loadAnimation(context, R.anim.anim_scale_back);
        animScaleBack.setAnimationListener(this);
        animationAlpha = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
        animationAlpha.setAnimationListener(this);
        animAlphaBack = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_back);
        animAlphaBack.setAnimationListener(this);
        animationScaleAndAlpha = AnimationUtils.loadAnimation(context, R.anim.anim_scale_and_alpha);
        animationScaleAndAlpha.setAnimationListener(this);
    }

    public void setAnimationCallback(AnimationCallback callback) {
        listener = callback;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    /**
     * Makes the next card visible and slides it in over the current one. The card index advances
     * as soon as the animations start, not when they end. On the last card it does nothing.
     */
    public void nextAnim() {
        try {
            // A forward move needs a next card: with 4 cards and currentCard 3, 3 + 1 < 4 fails
            // and nothing happens.
            if (currentCard >= 0 && currentCard + 1 < mItems.size() && !isAnimation) {
                // Only when leaving index 5 does the current card scale and fade together while
                // the card below it fades; every other step just scales the current card.
                if (mItems.size() >= currentCard + 1 && currentCard == 5) {
                    mItems.get(currentCard + 1).setVisibility(View.VISIBLE);
                    mItems.get(currentCard + 1).startAnimation(animationTranslate);
                    mItems.get(currentCard).startAnimation(animationScaleAndAlpha);
                    if (currentCard - 1 >= 0) {
                        mItems.get(currentCard - 1).startAnimation(animationAlpha);
                    }
                    currentCard++;
                    animationNextEnd = true;
                } else {
                    mItems.get(currentCard + 1).setVisibility(View.VISIBLE);
                    mItems.get(currentCard + 1).startAnimation(animationTranslate);
                    mItems.get(currentCard).startAnimation(animationScale);
                    currentCard++;
                    animationNextEnd = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mItems.clear();
        }
    }

    /**
     * Steps back one card: the card below scales back, the top card slides out, and the card two
     * below fades back in, then the index drops by one.
     */
    public void previousAnim() {
        if (currentCard > 0 && !isAnimation) {
            if (currentCard == 1) {
            }
            if (currentCard - 1 >= 0) {
                mItems.get(currentCard - 1).startAnimation(animScaleBack);
                mItems.get(currentCard).startAnimation(animationTranslateBack);
                // This replaces the listener on the shared translate-back animation on every call.
                animationTranslateBack.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // currentCard was already decremented, so currentCard + 1 is the card that
                        // slid out; it is hidden once its slide ends.
                        mItems.get(currentCard + 1).setVisibility(View.GONE);
                        isAnimation = false;
                        // animScaleBack also reports through this class's onAnimationEnd, so
                        // whichever handler runs first clears animationPreviousEnd and the other
                        // stays quiet.
                        if (listener != null && animationPreviousEnd) {
                            animationPreviousEnd = false;
                            listener.animationPreviousEnd(currentCard);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (currentCard - 2 >= 0) {
                    mItems.get(currentCard - 2).startAnimation(animAlphaBack);
                }
                currentCard--;
                animationPreviousEnd = true;
            }
        }
    }

    // Steps back one card at a time without animation until the requested card is reached
    public void backToTheCard(final int card) {
        // Reaching the target card stops the recursion; for example, currentCard 4 and card 2 step
        // to 3, then to 2, and the third call finds 2 > 2 false.
        if (currentCard > card && !isAnimation) {
            if (currentCard == 1) {
            }
            if (currentCard - 1 >= 0) {
                // Fresh zero-duration copies are loaded so that the shared fields keep their
                // normal durations for previousAnim.
                Animation animationTranslateBack = AnimationUtils.loadAnimation(context, R.anim.anim_translate_back);
                animationTranslateBack.setDuration(0);
                Animation animationScaleBack = AnimationUtils.loadAnimation(context, R.anim.anim_scale_back);
                animationScaleBack.setDuration(0);
                animationScaleBack.setAnimationListener(this);
                mItems.get(currentCard - 1).startAnimation(animationScaleBack);
                mItems.get(currentCard).startAnimation(animationTranslateBack);
                animationTranslateBack.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mItems.get(currentCard + 1).setVisibility(View.GONE);
                        isAnimation = false;
                        if (listener != null && animationPreviousEnd) {
                            animationPreviousEnd = false;
                            listener.animationPreviousEnd(currentCard);
                        }

                        // Each finished step calls back in with the same target; isAnimation was
                        // cleared above, so the guard lets that call run.
                        backToTheCard(card);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (currentCard - 2 >= 0) {
                    mItems.get(currentCard - 2).startAnimation(animAlphaBack);
                }
                currentCard--;
                animationPreviousEnd = true;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimation = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The index reported here has already been moved by nextAnim or previousAnim.
        isAnimation = false;
        // A forward step ends both its translate and its scale animation here; the first end
        // clears animationNextEnd, so animationNextEnd is reported once.
        if (listener != null) {
            if (animationNextEnd) {
                animationNextEnd = false;
                listener.animationNextEnd(currentCard);
            }
            if (animationPreviousEnd) {
                animationPreviousEnd = false;
                listener.animationPreviousEnd(currentCard);
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Implemented by the owner of the cards; the step methods pass it the new top index.
     */
    public interface AnimationCallback {
        void showToolbar();

        void animationNextEnd(int currentCard);

        void animationPreviousEnd(int currentCard);
    }
}
