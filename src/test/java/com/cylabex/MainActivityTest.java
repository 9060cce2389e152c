/*
 * Checks what MainActivity and the React setup do at launch: the one-pixel-wide GL probe that
 * captures the GPU renderer name, the splash dialog and broadcast on rotation, and the constants
 * both app modules expose. Each test builds its own StartApp host and launches the app itself.
 */
package com.cylabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final StartApp host = new StartApp();

    @Test
    public void startAddsTheGpuProbeWhichStoresTheRenderer() throws Exception {
        host.launchApp();
        MainActivity main = (MainActivity) host.top();
        assertTrue(main.getApplication() instanceof MainApplication);
        ViewGroup content = main.findViewById(android.R.id.content);
        View probe = content.getChildAt(0);
        assertTrue(probe instanceof GLSurfaceView);
        assertEquals(1, probe.getLayoutParams().width);

        host.run("call ApplicationPlayBridge.setGPUName");
        // The proxy answers every GL10 call with "Test GPU", so whatever string query the activity
        // makes returns that name.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> "Test GPU");
        // Before this callback setGPUName logs no_info; after it the name is available, and the
        // probe has left the content view, which ends up with no children.
        main.onSurfaceCreated(gl, null);
        host.run("call ApplicationPlayBridge.setGPUName");
        assertEquals(List.of("gpuName = no_info", "gpuName = Test GPU"), StartApp.logs("streamer"));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void rotateShowsTheSplashUntilJavaScriptHidesIt() throws Exception {
        host.launchApp();
        // rotate flips the launched activity from portrait to landscape, which shows a splash
        // dialog whose first view is a text reading cylabex and sends an onConfigurationChanged
        // broadcast with the new Configuration under newConfig.
        host.run("rotate");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("cylabex", ((TextView) launchScreen.getChildAt(0)).getText().toString());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("onConfigurationChanged", broadcast.getAction());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
                broadcast.<Configuration>getParcelableExtra("newConfig").orientation);

        host.run("call SplashScreen.hide");
        assertFalse(splash.isShowing());
    }

    @Test
    public void bothBridgeModulesGiveTheToastDurations() throws Exception {
        host.launchApp();
        Map<String, Object> durations = Map.of("SHORT", Toast.LENGTH_SHORT, "LONG", Toast.LENGTH_LONG);
        // SplashScreen is filtered out so only the two app modules are compared; toMap keys the
        // constants by module name.
        Map<String, Map<String, Object>> constants = host.reactContext().getNativeModules().stream()
                .filter(module -> !module.getName().equals("SplashScreen"))
                .collect(Collectors.toMap(NativeModule::getName, module -> ((ReactContextBaseJavaModule) module).getConstants()));
        assertEquals(Map.of("ApplicationPlayBridge", durations, "ToastExample", durations), constants);
    }
}
