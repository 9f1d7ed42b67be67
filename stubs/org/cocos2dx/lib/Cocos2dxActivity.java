/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which no registry serves. It is not the
 * engine: a plain FrameLayout stands for the game view (no GL, no native library), the "GL thread"
 * is the main looper, and it keeps only the members that AppActivity calls or overrides.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Cocos2dxActivity extends Activity {
    private FrameLayout mGameView;
    private ImageView mDragButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameView = new FrameLayout(this);
        setContentView(mGameView);
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Shows the floating button with the bitmap, width pixels wide; a tap calls backButtonClick. */
    public void setDrabuttonAndShow(Bitmap oBitmap, int isCloudMove, int nPhoneWidth) {
        if (mDragButton == null) {
            mDragButton = new ImageView(this);
            mDragButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButtonClick();
                }
            });
            mGameView.addView(mDragButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        mDragButton.getLayoutParams().width = nPhoneWidth;
        mDragButton.setImageBitmap(oBitmap);
        mDragButton.setVisibility(View.VISIBLE);
    }

    public void disShowDragbutton() {
        if (mDragButton != null) {
            mDragButton.setVisibility(View.GONE);
        }
    }

    public void backButtonClick() {
    }

    /** The engine sends the system back key to backButtonClick. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButtonClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
