// Stand-in for SDL's Java layer (org.libsdl.app.SDLActivity) with this app's own additions
// (setMouseType, startStreaming, stopStreaming). SDL's native side, its renderer and its mouse
// can't run here: they are log lines (tag SDL). The surface hands its touches to a MouseManager.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cylabex.streaming.MouseManager;
import com.cylabex.streaming.MousePos;
import com.cylabex.streaming.MouseType;

public class SDLActivity extends Activity {

    private static final String TAG = "SDL";

    protected static SDLActivity mSingleton;
    protected static ViewGroup mLayout;
    protected static SurfaceView mSurface;
    private static EditText mTextEdit;

    private final MouseManager mMouseManager = new MouseManager();
    private float mLastX;
    private float mLastY;
    private boolean mStreaming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        mTextEdit = null;
        mSurface = new SurfaceView(this);
        mSurface.setOnTouchListener(this::onSurfaceTouch);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mSurface, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);
    }

    /** The arguments handed to SDL's main. */
    protected String[] getArguments() {
        return new String[0];
    }

    /** The display's rotation, one of Surface.ROTATION_0 to ROTATION_270. */
    public static int getCurrentOrientation() {
        return mSingleton.getWindowManager().getDefaultDisplay().getRotation();
    }

    public void setWindowStyle(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Log.v(TAG, "fullscreen " + fullscreen);
    }

    /** Puts SDL's text field at the given place on mLayout and asks the input method for it. */
    public boolean showTextInput(int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        if (mTextEdit == null) {
            mTextEdit = new EditText(this);
            mLayout.addView(mTextEdit);
        }
        mTextEdit.setLayoutParams(params);
        mTextEdit.requestFocus();
        Log.v(TAG, "text input at " + x + "," + y + " " + w + "x" + h);
        return getSystemService(InputMethodManager.class).showSoftInput(mTextEdit, 0);
    }

    public void startStreaming() {
        mStreaming = true;
        Log.v(TAG, "playing stream from " + String.join(" ", getArguments()));
    }

    public void stopStreaming() {
        if (mStreaming) {
            Log.v(TAG, "stream stopped");
        }
        mStreaming = false;
    }

    public void setMouseType(MouseType type) {
        mMouseManager.setMouseType(type);
        Log.v(TAG, "mouse type " + type);
    }

    /**
     * The touchpad works in 0..1 of the surface and carries its cursor on by taking the last one
     * as its speed; the touchscreen's cursor is the finger, its deltas whole pixels.
     */
    private boolean onSurfaceTouch(View surface, MotionEvent event) {
        int width = surface.getWidth();
        int height = surface.getHeight();
        float x = event.getX() / width;
        float y = event.getY() / height;
        MousePos last = mMouseManager.getCursorPos();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMouseManager.setTap();
                mMouseManager.setFingerDownPosXY(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mMouseManager.updateMouseState(width, height, last.m_zoomX, last.m_zoomY, 1f, false,
                        last.m_cursorX, last.m_cursorY);
                mMouseManager.move(x, y, event.getX() - mLastX, event.getY() - mLastY,
                        last.m_cursorX, last.m_cursorY);
                MousePos pos = mMouseManager.getCursorPos();
                boolean touchpad = mMouseManager.getMouseType() == MouseType.TOUCHPAD;
                Log.v(TAG, "mouse at " + Math.round((touchpad ? pos.m_cursorX : x) * width) + ","
                        + Math.round((touchpad ? pos.m_cursorY : y) * height)
                        + " surface " + pos.m_zoomX + "," + pos.m_zoomY);
                break;
            case MotionEvent.ACTION_UP:
                if (mMouseManager.isDoubleTap()) {
                    Log.v(TAG, "mouse click");
                }
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
