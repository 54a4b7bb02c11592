/*
 * Splash screen that plays an animation set on one image and, when it finishes, opens the main
 * activity and closes itself.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solsarel.aj.MainActivity;
import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseActivity;

public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener {

	private ImageView splash_img;
	private AnimationSet as;

	@Override
	public int getContentViewId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initView() {
		splash_img = (ImageView) findViewById(R.id.splash_img);
		as = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.set_splash);
		splash_img.setAnimation(as);
		as.setAnimationListener(this);
	}

	@Override
	public void addEvent() {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Finishing after starting the main screen removes the splash from the back stack, so Back
		// does not return here.
		startActivity(new Intent(this,MainActivity.class));
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {

	}
}
