/*
 * Shows a fixed-size dialog whose image drops in from above while it spins and grows, then snaps
 * back to its normal size. onCreate inflates the layout, sizes the window to a fraction of the
 * screen, wires the text view to close the dialog and starts the animation. startAnim runs as two
 * timed groups in one AnimatorSet: the drop, spin and grow start together, and the shrink starts
 * 2000 ms later.
 */
package com.talnovex.tljs.module.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.utils.ScreenUtils;

public class FinishDialog extends Dialog {
    private ImageView finish_dialog_iv;
    private TextView finish_dialog_tv;
    public FinishDialog(Context context) {
        super(context);
    }

    public FinishDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FinishDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(getContext(),  R.layout.fragment_bottom_home_dialog_finish,null);
        setContentView(v);
        // Tapping outside does not close the dialog, so the text tap is the way out shown here;
        // the back key still cancels because cancelable is left at its default.
        setCanceledOnTouchOutside(false);

        // Multiplying before dividing keeps integer precision: on a 1080x1920 screen the window
        // becomes 1080*19/20 = 1026 by 1920*4/7 = 1097 pixels. The window only exists sized this
        // way after setContentView.
        getWindow().setLayout(ScreenUtils.screenWidth(getContext())*19/20
                ,ScreenUtils.screenHeight(getContext())*4/7);

        // These lookups must follow setContentView, or they find nothing and return null.
        finish_dialog_tv=findViewById(R.id.finish_dialog_tv);
        finish_dialog_iv=findViewById(R.id.finish_dialog_iv);

        finish_dialog_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() dismisses the dialog and also fires any OnCancelListener passed to the
                // three-argument constructor.
                cancel();
            }
        });

        startAnim();
    }

    private void startAnim(){

        // The image ends at 1755 degrees, which is four full turns plus 315, so it rests tilted 45
        // degrees back from its start. The decelerate curve makes it spin fast at first and slow
        // into that angle.
        ObjectAnimator rotationAnim=ObjectAnimator.ofFloat(finish_dialog_iv, "rotation",0,360*5-45);
        rotationAnim.setInterpolator(new DecelerateInterpolator());
        rotationAnim.setDuration(2000);

        // The grow on X and Y share duration and interpolator so the image scales uniformly to 1.5
        // over the same 2000 ms as the spin.
        ObjectAnimator bigAnim_x=ObjectAnimator.ofFloat(finish_dialog_iv, "scaleX",1f,1.5f);
        bigAnim_x.setInterpolator(new DecelerateInterpolator());
        bigAnim_x.setDuration(2000);

        ObjectAnimator bigAnim_y=ObjectAnimator.ofFloat(finish_dialog_iv, "scaleY",1f,1.5f);
        bigAnim_y.setInterpolator(new DecelerateInterpolator());
        bigAnim_y.setDuration(2000);

        // translationY is in pixels, so the image starts 400 px above its place. The overshoot
        // curve carries it past 0 and back, which reads as a bounce within 1000 ms.
        ObjectAnimator translationAnim=ObjectAnimator.ofFloat(finish_dialog_iv, "translationY",-400,0);
        translationAnim.setInterpolator(new OvershootInterpolator());
        translationAnim.setDuration(1000);

        // The shrink starts from 1.5, the exact value the grow ends on, so there is no visible
        // jump when it begins.
        ObjectAnimator shortAnim_y=ObjectAnimator.ofFloat(finish_dialog_iv, "scaleY",1.5f,1f);
        shortAnim_y.setDuration(100);
        shortAnim_y.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator shortAnim_x=ObjectAnimator.ofFloat(finish_dialog_iv, "scaleX",1.5f,1f);
        shortAnim_x.setDuration(100);
        shortAnim_x.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet=new AnimatorSet();

        // All four animators start at time 0. The drop ends at 1000 ms while the spin and grow run
        // to 2000 ms.
        animatorSet.play(translationAnim)
                .with(rotationAnim)
                .with(bigAnim_x)
                .with(bigAnim_y);
        // after(2000) delays the shrink pair by 2000 ms from the set's start, so it begins as the
        // grow ends and the whole set finishes at 2100 ms.
        animatorSet.play(shortAnim_y)
                .with(shortAnim_x).after(2000);

        animatorSet.start();
    }


}
