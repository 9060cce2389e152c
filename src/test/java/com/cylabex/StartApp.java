/*
 * Stands in for the device and the JavaScript side: launchApp starts the launcher activity, run
 * executes one step line, and after launchApp and every step settle drains the main looper and
 * replays activity results, broadcasts and toasts as printed lines. Activities are kept as a stack
 * whose head is the screen on top, so click, touch and shot act on the newest screen while rotate
 * reconfigures the first one. Other test classes reuse launchApp, run, logs and events.
 */
package com.cylabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import example.gamestream.ControlServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's part under Robolectric (Android, and the JavaScript side that calls
 * the bridge and hears its events), then runs the steps of the file given by -Dsteps. Not a test:
 * mvn -q test -Dtest=StartApp -Dsteps=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used as a stack: push and peek work on the head, the top screen, while peekLast reaches the
     * launched activity at the bottom.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Index of the first broadcast not yet printed; kept across settle calls so each broadcast is
     * printed once.
     */
    private int broadcastsShown;
    /**
     * Last toast printed, compared by identity so a toast is printed only when a new one appears.
     */
    private Toast toastShown;
    /**
     * Shared by a gesture's down, move and up events, since MotionEvent expects one down time per
     * gesture.
     */
    private long downTime;
    /**
     * Package-private so tests can install their own control server; a send step needs one.
     */
    ControlServer server;

    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to standard out so the run prints a readable trace.
        ShadowLog.stream = System.out;
        server = new ControlServer(8443);
        server.startListening();
        try {
            launchApp();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
                // Only lines whose first character is # count as comments; others are trimmed and
                // run, so an indented # line reaches the unknown-step branch.
                if (!line.isBlank() && !line.startsWith("#")) {
                    run(line.trim());
                }
            }
        } finally {
            server.stop(1000);
        }
    }

    void launchApp() throws Exception {
        // Removes status codes left from an earlier run before anything polls; the
        // STREAMER_STATUS_FILE variable must be set.
        Files.deleteIfExists(Paths.get(System.getenv("STREAMER_STATUS_FILE")));
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (NativeModule module : reactContext().getNativeModules()) {
            System.out.println("JS: module " + module.getName() + " constants "
                    + ((ReactContextBaseJavaModule) module).getConstants());
        }
        settle();
    }

    Activity top() {
        return activities.peek().get();
    }

    void run(String line) throws Exception {
        System.out.println("> " + line);
        // Splitting on single spaces means arguments cannot contain spaces, except for send, which
        // takes the rest of the raw line.
        String[] words = line.split(" ");
        Activity top = top();
        switch (words[0]) {
            case "call":
                call(words);
                break;
            case "click":
                View view = top.findViewById(top.getResources().getIdentifier(words[1], "id", top.getPackageName()));
                if (view == null) {
                    System.out.println("no view " + words[1] + " on screen");
                } else {
                    view.performClick();
                }
                break;
            case "touch":
                // The list position is the MotionEvent action: down 0, up 1, move 2; an unknown
                // word gives -1.
                int action = List.of("down", "up", "move").indexOf(words[1]);
                if (action == MotionEvent.ACTION_DOWN) {
                    downTime = SystemClock.uptimeMillis();
                }
                top.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                        Float.parseFloat(words[2]), Float.parseFloat(words[3]), 0));
                break;
            case "rotate":
                // Switches to the other orientation's qualifiers and passes the change to the
                // bottom activity only.
                boolean portrait = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
                activities.peekLast().configurationChange();
                break;
            case "send":
                server.broadcast(line.substring("send ".length()));
                break;
            case "status":
                // Appends the code as a new line, creating the file on first use;
                // getAndroidMessage and the stream screen's poll see these codes.
                Files.write(Paths.get(System.getenv("STREAMER_STATUS_FILE")), (words[1] + "\n").getBytes(),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                break;
            case "wait":
                // Advances in 50 ms slices, each a real sleep for background threads plus 50 ms of
                // main-looper time and a settle; wait 1.5 runs 30 slices, wait 0 none.
                for (int ms = 0; ms < Double.parseDouble(words[1]) * 1000; ms += 50) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    settle();
                }
                break;
            case "shot":
                View decor = top.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                decor.draw(canvas);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.getWindow().getDecorView().draw(canvas);
                }
                try (OutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                System.out.println("unknown step " + words[0]);
        }
        settle();
    }

    /** A call from JavaScript: module and method by name, ints parsed, a missing argument "". */
    private void call(String[] words) throws Exception {
        // words[1] is Module.method; the first public @ReactMethod with that name on the module
        // with that name is invoked.
        String[] names = words[1].split("\\.");
        for (NativeModule module : reactContext().getNativeModules()) {
            for (Method method : module.getClass().getMethods()) {
                if (module.getName().equals(names[0]) && method.getName().equals(names[1])
                        && method.isAnnotationPresent(ReactMethod.class)) {
                    Object[] args = new Object[method.getParameterCount()];
                    for (int i = 0; i < args.length; i++) {
                        // Argument i comes from word i+2: for call M.f a 7 and f(String, int), a
                        // stays a String and 7 becomes the int 7; a parameter with no word gets
                        // "", which an int parameter cannot parse.
                        String arg = i + 2 < words.length ? words[i + 2] : "";
                        args[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(arg) : arg;
                    }
                    try {
                        method.invoke(module, args);
                    } catch (InvocationTargetException e) {
                        // A throw inside the bridge method is printed, like a failed JavaScript
                        // call, rather than ending the run.
                        System.out.println("JS: error " + e.getCause());
                    }
                    return;
                }
            }
        }
        System.out.println("JS: no method " + words[1]);
    }

    /** The messages logged under tag, in order. */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The events that JavaScript has heard, in order. */
    static List<String> events() {
        // Events are the ReactNativeJS log messages prefixed "event ", with that prefix removed.
        return logs("ReactNativeJS").stream().filter(message -> message.startsWith("event "))
                .map(message -> message.substring("event ".length())).collect(Collectors.toList());
    }

    ReactContext reactContext() {
        return ((ReactApplication) app).getReactNativeHost().getReactContext();
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
        ViewGroup content = top().findViewById(android.R.id.content);
        // The new screen's content view must already have a child, since that child's class name
        // is printed.
        System.out.println("screen " + type.getSimpleName() + " shows " + content.getChildAt(0).getClass().getSimpleName());
    }

    /**
     * Runs the main thread's queue, then plays Android: an activity started for a result is
     * launched, and a finished one hands its result to the one below it.
     */
    private void settle() throws Exception {
        // Idling first runs work posted by the step, such as a bridge call starting an activity,
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Only one pending start-for-result is taken per settle; the caller is paused before the
        // new screen is pushed.
        ShadowActivity.IntentForResult started = shadowOf(activities.peek().get()).getNextStartedActivityForResult();
        if (started != null) {
            activities.peek().pause();
            launch(started.intent);
        }
        // The bottom activity is never popped. Each finished screen is torn down, its result goes
        // to the screen below with the original request intent, and that screen resumes; the loop
        // repeats for stacked finishes.
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = activities.pop();
            ShadowActivity result = shadowOf(done.get());
            done.pause().stop().destroy();
            shadowOf(activities.peek().get()).receiveResult(done.getIntent(), result.getResultCode(), result.getResultIntent());
            activities.peek().resume();
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsShown < broadcasts.size(); broadcastsShown++) {
            Intent broadcast = broadcasts.get(broadcastsShown);
            System.out.println("broadcast " + broadcast.getAction() + " " + String.join(",", broadcast.getExtras().keySet()));
        }
        if (ShadowToast.getLatestToast() != toastShown) {
            toastShown = ShadowToast.getLatestToast();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
