/*
 * A gesture listener that shows the support action bar and title bar on a downward scroll and
 * hides them on an upward scroll. It acts only while the top fragment supports read mode and the
 * left drawer is closed. Two flags stop a second show or hide animation from starting while one is
 * pending. onScroll returns false, so the scroll still reaches other handlers.
 */
package com.meldavo.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meldavo.R;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.animations.AnimationTechniques;
import com.meldavo.widget.animations.MegAnimator;
import com.nineoldandroids.animation.Animator;

public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    boolean showTitleBarUIInProgress = false;
    boolean hideTitleBarUIInProgress = false;
    View titleBarView;
    FragmentActivity fragmentActivity;

    /**
     * The context must be a FragmentActivity, and a MainActivity for showUI and hideUI. The title
     * bar is looked up once, so it must already exist in the layout.
     */
    public SwipeGestureDetector(Context context) {
        fragmentActivity = (FragmentActivity) context;
        titleBarView = fragmentActivity.findViewById(R.id.titleBarView);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
        // e1 is the down event and e2 the current one. The horizontal branches do nothing. Equal Y
        // values trigger neither vertical branch.
        BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(fragmentActivity);
    	DrawerLayout drawerLayout = (DrawerLayout)fragmentActivity. findViewById(R.id.drawer_layout);

        if(FragmentUtils.fragmentSupportsReadMode(lastFragment) && !drawerLayout.isDrawerOpen(fragmentActivity.findViewById(R.id.left_drawer))) {
            if (e1.getX() < e2.getX()) {
       		 //Left To Right
       	}

       	if (e1.getX() > e2.getX()) {
       		 //Right to Left
       	}

       	if (e1.getY() < e2.getY()) {
                // A finger moving down (e2 below e1) shows the bars.
                showUI();
       	}

       	if (e1.getY() > e2.getY()) {
                hideUI();
       	}
       }
    	return false;
    }

    private void showUI(){
        ((MainActivity) fragmentActivity).getSupportActionBar().show();
        // The action bar is shown every time. The title bar animates only if it is not visible and
        // no show is already running.
        if( !showTitleBarUIInProgress  && (titleBarView.getVisibility()!= View.VISIBLE)){
            showTitleBarUI();
        }
    }

    private void hideUI(){
        ((MainActivity) fragmentActivity).getSupportActionBar().hide();
        // The action bar is hidden every time. The title bar animates only if it is not already
        // GONE and no hide is pending.
        if( !hideTitleBarUIInProgress && (titleBarView.getVisibility() != View.GONE) ){
            hideTitleBarUI();
        }
    }

    /**
     * The flag stays set until the animation ends, when the view becomes visible. This blocks
     * repeated starts during a burst of scroll events.
     */
    public void showTitleBarUI(){
        showTitleBarUIInProgress = true;
        MegAnimator.with(AnimationTechniques.SlideInDown)
                .duration(5) // very short, so the animation is not visible
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showTitleBarUIInProgress = false;
                        titleBarView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(titleBarView);
    }

    /**
     * Unlike the show path, the flag is cleared and the view set to GONE when the animation
     * starts, so the guard lasts only until then and the slide-out is not seen.
     */
    public void hideTitleBarUI(){
        hideTitleBarUIInProgress = true;
        MegAnimator.with(AnimationTechniques.SlideOutUp)
                .duration(10) // very short, so the animation is not visible
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        hideTitleBarUIInProgress = false;
                        titleBarView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(titleBarView);
    }
}
