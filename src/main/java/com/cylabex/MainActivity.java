/*
 * Hosts the React Native root component "cylabex". On creation it briefly inserts a 1x1
 * GLSurfaceView that uses the activity itself as its renderer. When the GL surface is created, the
 * renderer name is saved under GPU_INFO/GPU_NAME and the view is removed;
 * ApplicationPlayModule.setGPUName reads that value later. Each configuration change shows the
 * splash screen and is rebroadcast.
 */
package com.cylabex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity implements GLSurfaceView.Renderer {

  private GLSurfaceView glSurfaceView;

  /**
   * Rebroadcasts the change as action "onConfigurationChanged", with the Configuration in extra
   * "newConfig".
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    SplashScreen.show(this,R.style.SplashTheme);
    super.onConfigurationChanged(newConfig);
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupOpenGLView();
  }

  /**
   * A throwaway View is added through addContentView only to reach the content parent, where it is
   * then swapped for the GL view.
   */
  private void setupOpenGLView() {
    glSurfaceView = new GLSurfaceView(this);
    glSurfaceView.setRenderer(this);

    // 1x1px Surface view, nur um den GPU-Namen auszulesen
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1,1);
    glSurfaceView.setLayoutParams(params);

    View view = new View(this);

    this.addContentView(view, params);

    ((ViewGroup)view.getParent()).addView(glSurfaceView);
    ((ViewGroup)view.getParent()).removeView(view);

  }

  /**
   * Runs on the GL thread, so the view removal is posted to the UI thread. apply writes the
   * preference asynchronously.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    String gpuName = gl.glGetString(GL10.GL_RENDERER);

    //An dieser Stelle gibt es gpuName
    SharedPreferences gpuInfo = getSharedPreferences("GPU_INFO", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = gpuInfo.edit();
    editor.putString("GPU_NAME",gpuName);
    editor.apply();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        ((ViewGroup)glSurfaceView.getParent()).removeView(glSurfaceView);

      }
    });
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {

  }

  @Override
  public void onDrawFrame(GL10 gl) {

  }

  /**
   * Must match the component name registered on the JavaScript side.
   */
  @Override
  protected String getMainComponentName() {
    return "cylabex";
  }



}
