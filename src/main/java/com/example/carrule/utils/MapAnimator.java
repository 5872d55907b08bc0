/*
 * Fades and slides one LinearLayout at the same time, and can report when the pair of animations
 * ends. Callers chain SetLayout first, then SetmAlphaAniArg and SetmMoveAniArg, because each
 * ObjectAnimator captures the layout as its target when it is created. AniStart then plays both
 * animators together with one duration. This object listens to its own AnimatorSet and forwards
 * the end event only when asked to.
 */
package com.example.carrule.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.LinearLayout;

public class MapAnimator implements Animator.AnimatorListener {
	
	private Animator mAlphaAni;
	private Animator mMoveAni;
	private LinearLayout mLayout;
	/**
	 * Set by each AniStart call and read in onAnimationEnd, so it applies to the most recent
	 * start.
	 */
	private boolean isNeedEnd=false;
	
	public interface AniEndListener{
		public void onAniEnd();
	}
	
	private AniEndListener listener=null;
	private AnimatorSet mAniSet;
	
	public  MapAnimator(AniEndListener listener){
		this.listener=listener;
	}
	
	public MapAnimator SetLayout(LinearLayout mLayout){
		this.mLayout=mLayout;
		return this;
	}
	
	public void AniStart(long duration,boolean isNeedEnd){
		// Both animators must already be built. For example, SetmAlphaAniArg(0,1) with
		// SetmMoveAniArg(-100,0) fades the layout in while it moves down 100 px to its resting
		// position. Each start takes a fresh set, so it plays only the pair built for it, and
		// reports its end to this object.
		mAniSet=new AnimatorSet();
		mAniSet.addListener(this);
		mAniSet.play(mAlphaAni).with(mMoveAni);
		mAniSet.setDuration(duration);
		mAniSet.start();
		this.isNeedEnd=isNeedEnd;
	}
	
	public  MapAnimator SetmAlphaAniArg(float beginNum,float finishNum){
		mAlphaAni=ObjectAnimator.ofFloat(mLayout, "alpha", beginNum,finishNum);
		return this;
	}
	
	public  MapAnimator SetmMoveAniArg(float beginNum,float finishNum){
		mMoveAni=ObjectAnimator.ofFloat(mLayout, "translationY", beginNum,finishNum);
		return this;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The callback fires only when a listener was given and the last AniStart passed true;
		// otherwise the end is ignored.
		if(listener!=null&&isNeedEnd){
			listener.onAniEnd();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
}
