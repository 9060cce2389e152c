/*
 * Drives one MouseManager directly: updateMouseState sets a 1000x500 view with its zoom state
 * before each scenario, move is expected true in the zoomed cases and false otherwise, and
 * getCursorPos gives the cursor and surface offsets, compared within 1e-4.
 */
package com.cylabex.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MouseManager's rules: the two modes' moves, zoom panning and its clamps, and the double tap. */
@RunWith(RobolectricTestRunner.class)
public class MouseManagerTest {

    private final MouseManager mouse = new MouseManager();

    private void assertCursor(float x, float y, float surfaceX, float surfaceY) {
        MousePos pos = mouse.getCursorPos();
        assertEquals(x, pos.m_cursorX, 1e-4f);
        assertEquals(y, pos.m_cursorY, 1e-4f);
        assertEquals(surfaceX, pos.m_zoomX, 1e-4f);
        assertEquals(surfaceY, pos.m_zoomY, 1e-4f);
    }

    @Test
    public void touchpadMovesByTheFingerPlusSpeedWrappedOnce() {
        mouse.setMouseType(MouseType.TOUCHPAD);
        // Cursor is the start value plus the finger's move from its down point, wrapped once:
        // 0.9+0.3 = 1.2 gives 0.2 and 0.1-0.2 = -0.1 gives 0.9; the second move has zero finger
        // delta, so the down point followed the finger, and 2.5 wraps only to 1.5.
        mouse.updateMouseState(1000, 500, 0, 0, 1f, false, 0, 0);
        mouse.setFingerDownPosXY(0.5f, 0.5f);
        assertFalse(mouse.move(0.8f, 0.3f, 0, 0, 0.9f, 0.1f));
        assertCursor(0.2f, 0.9f, 0, 0);
        assertFalse(mouse.move(0.8f, 0.3f, 0, 0, 2.5f, 0));
        assertCursor(1.5f, 0, 0, 0);
    }

    @Test
    public void touchpadInZoomPansTheSurfaceToKeepTheCursorInView() {
        mouse.setMouseType(MouseType.TOUCHPAD);
        mouse.updateMouseState(1000, 500, 0, 0, 2f, true, 0, 0);
        mouse.setFingerDownPosXY(0.5f, 0.5f);
        // At scale 2, 0.3 plus the finger's 0.4 puts the cursor at 0.7 and pans the surface to
        // -400; from -999.5 the cursor reaches 0.99995 and the pan stops at -1000.
        assertTrue(mouse.move(0.9f, 0.5f, 0, 0, 0.3f, 0));
        assertCursor(0.7f, 0, -400, 0);
        mouse.updateMouseState(1000, 500, -999.5f, 0, 2f, true, 0.7f, 0);
        mouse.setFingerDownPosXY(0, 0);
        assertTrue(mouse.move(0.29995f, 0, 0, 0, 0.7f, 0));
        assertCursor(0.99995f, 0, -1000, 0);
    }

    @Test
    public void touchscreenPansOnlyInZoomByWholePixelsWithinTheScaledSurface() {
        mouse.updateMouseState(1000, 500, 0, 0, 1f, false, 0, 0);
        assertFalse(mouse.move(0, 0, 300, 100, 0, 0));
        assertCursor(0, 0, 0, 0);

        mouse.updateMouseState(1000, 500, 0, 0, 2f, true, 0, 0);
        // Surface is the old offset minus the finger delta, rounded to whole pixels and clamped to
        // between minus (scale-1) times the view size and 0: -299.6 gives -300 and +100 clamps to
        // 0; -1200 and -2000 clamp to -1000 and -500; -750 stays and +300 clamps to 0.
        assertTrue(mouse.move(0, 0, 299.6f, -100, 0, 0));
        assertCursor(0, 0, -300, 0);
        mouse.updateMouseState(1000, 500, -300, 0, 2f, true, 0, 0);
        assertTrue(mouse.move(0, 0, 900, 2000, 0, 0));
        assertCursor(0, 0, -1000, -500);
        mouse.updateMouseState(1000, 500, -1000, -500, 2f, true, 0, 0);
        assertTrue(mouse.move(0, 0, -250, -800, 0, 0));
        assertCursor(0, 0, -750, 0);
    }

    @Test
    public void onlyTheSecondQuickTapIsADoubleTap() {
        mouse.setTap();
        assertFalse(mouse.isDoubleTap());
        mouse.setTap();
        assertTrue(mouse.isDoubleTap());
        mouse.setTap();
        assertFalse(mouse.isDoubleTap());

        // Advancing the main looper 300 ms clears the pending tap, so neither that tap nor the
        // next forms a double tap.
        mouse.setTap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(mouse.isDoubleTap());
        mouse.setTap();
        assertFalse(mouse.isDoubleTap());
    }
}
