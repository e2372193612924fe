/*
 * Drives the agent's send-for-signature flow under Robolectric with native graphics, so the photo
 * pages are laid out at real pixel sizes. Each test logs an agent in, takes photos through Picks
 * and opens SignaturesActivity from the intent the agents' screen started. It then acts on that
 * screen through Ui and reads the list of SignatureObj that the screen's result intent carries
 * under "signature". After each save, Picks.answer is called with both screens before
 * change_photo_button reopens the marking screen, so the steps run in the order save, answer,
 * reopen.
 */
package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.SignaturesActivity;
import com.ixleto.fragment.SignatureSendFragment;
import com.ixleto.model.SignatureObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of marking signature places: every page needs a mark before sending, marks come back
 * when the marking screen is opened again, a mark shows as a box over the spot handed on, and the
 * spot is handed on in the photo's own pixels whatever the photo's shape. A photo gone from the
 * device drops out of the screen with its page, a mark dragged off the page shows again, and the
 * camera writes through the file provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureMarksTest {

    /**
     * Width and height in pixels of each photo, one tall, one almost square and one wide, so that
     * the empty bands of a centred fit fall on different sides of the page.
     */
    private static final int[][] PHOTOS = {{600, 1000}, {1000, 990}, {1200, 500}};

    @Test
    public void everyPageKeepsItsMarkInThePhotosPixels() {
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        Ui.tap(agents, R.id.send_to_sign);
        TestSupport.waitFor("the signing form", () -> Ui.screen(agents) instanceof SignatureSendFragment);
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(0);
        Picks.shoot(agents, PHOTOS[0][0], PHOTOS[0][1]);
        SignaturesActivity marks = Picks.open(agents, SignaturesActivity.class).get();
        // Starts at 1 because photo 0 was shot from the agents' screen before the marking screen
        // existed.
        for (int i = 1; i < PHOTOS.length; i++) {
            marks.findViewById(R.id.add_photo_button).performClick();
            Picks.choose(0);
            Picks.shoot(marks, PHOTOS[i][0], PHOTOS[i][1]);
        }
        ViewPager pages = (ViewPager) marks.findViewById(R.id.pager);
        Ui.waitForImages(pages);
        // Page 0 is left bare on purpose, so that the send below must be refused; the marks on
        // pages 1 and 2 must still be there after the reopening, since each page is later required
        // to hold exactly one mark.
        Ui.mark(marks, pages, 1);
        Ui.mark(marks, pages, 2);
        marks.findViewById(R.id.save_photo_button).performClick();
        Picks.answer(agents, marks);

        Ui.type(agents, R.id.customer_name, "Noa Katz");
        Ui.type(agents, R.id.phone_number, "0541112233");
        Ui.type(agents, R.id.email, "noa@example.com");
        Ui.tap(agents, R.id.send_data);
        // With all three fields filled, the only thing missing is page 0's mark, and send_data
        // must answer it with the alert_signature dialog.
        assertTrue("the first page has no mark", Ui.dialogShows(R.string.alert_signature));
        Ui.dialog().findViewById(R.id.cancel).performClick();

        Ui.tap(agents, R.id.change_photo_button);
        marks = Picks.open(agents, SignaturesActivity.class).get();
        pages = (ViewPager) marks.findViewById(R.id.pager);
        Ui.waitForImages(pages);
        Ui.mark(marks, pages, 0);
        marks.findViewById(R.id.save_photo_button).performClick();
        ArrayList<SignatureObj> result = (ArrayList<SignatureObj>) shadowOf(marks).getResultIntent().getSerializableExtra("signature");
        // The marker shows as its 140 x 94 dp box, and the spot sent for it lies under it as drawn (to a pixel).
        View marker = ((ViewGroup) ((SignaturesActivity.SignatureAdapter) pages.getAdapter()).getView(0).findViewById(R.id.la_drop)).getChildAt(0);
        // The density turns the marker's dp size into pixels, allowing one pixel either way for
        // rounding.
        float dp = marks.getResources().getDisplayMetrics().density;
        assertEquals(140 * dp, marker.getWidth(), 1);
        assertEquals(94 * dp, marker.getHeight(), 1);
        // The marker's bounds go through its transform matrix and are then shifted by its layout
        // position, giving the box as drawn in la_drop's coordinates; inset(-1, -1) widens it by a
        // pixel on each side.
        RectF drawn = new RectF(0, 0, marker.getWidth(), marker.getHeight());
        marker.getMatrix().mapRect(drawn);
        drawn.offset(marker.getLeft(), marker.getTop());
        drawn.inset(-1, -1);
        SignatureObj.Coordinates spot = result.get(0).getCoordinates().get(0);
        // getX and getY are view coordinates, so the point must fall inside the drawn box.
        assertTrue(drawn + " " + spot.getX() + "," + spot.getY(), drawn.contains(spot.getX(), spot.getY()));
        float width = pages.getWidth(), height = pages.getHeight();
        for (int i = 0; i < PHOTOS.length; i++) {
            assertEquals("marks on page " + i, 1, result.get(i).getCoordinates().size());
            SignatureObj.Coordinates mark = result.get(i).getCoordinates().get(0);
            // The centred fit. For example, with a 1080 x 1920 page and the 600 x 1000 photo,
            // scale = min(1.8, 1.92) = 1.8, left = 0 and top = (1920 - 1800) / 2 = 60, so a mark
            // at view y 960 must be sent as (960 - 60) / 1.8 = 500 photo pixels.
            float scale = Math.min(width / PHOTOS[i][0], height / PHOTOS[i][1]);
            float left = (width - PHOTOS[i][0] * scale) / 2, top = (height - PHOTOS[i][1] * scale) / 2;
            // The tolerance is 1% of the photo's side, so 6 pixels for x and 10 for y on page 0.
            assertEquals("x on page " + i, (mark.getX() - left) / scale, mark.getCalculateX(), PHOTOS[i][0] / 100f);
            assertEquals("y on page " + i, (mark.getY() - top) / scale, mark.getCalculateY(), PHOTOS[i][1] / 100f);
        }
    }

    @Test
    public void photosGoneFromTheDeviceLeaveTheScreen() {
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        Ui.tap(agents, R.id.send_to_sign);
        TestSupport.waitFor("the signing form", () -> Ui.screen(agents) instanceof SignatureSendFragment);
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(0);
        // Read before Picks.shoot, while the camera intent is still the next one started; its
        // output must be a content URI.
        Uri output = shadowOf(agents).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("the camera writes through the app's file provider", "content", output.getScheme());
        Picks.shoot(agents, 600, 1000);
        SignaturesActivity marks = Picks.open(agents, SignaturesActivity.class).get();
        marks.findViewById(R.id.add_photo_button).performClick();
        Picks.choose(0);
        Picks.shoot(marks, 1000, 600);
        marks.findViewById(R.id.save_photo_button).performClick();
        ArrayList<SignatureObj> photos = (ArrayList<SignatureObj>) shadowOf(marks).getResultIntent().getSerializableExtra("signature");
        Picks.answer(agents, marks);

        // The first photo is gone: the second keeps its page and its mark, dragged off the page.
        new File(photos.get(0).getUri()).delete();
        // Photo 0's file is deleted before the screen is reopened, so the screen must drop that
        // page and keep only photo 1's.
        Ui.tap(agents, R.id.change_photo_button);
        marks = Picks.open(agents, SignaturesActivity.class).get();
        ViewPager pages = (ViewPager) marks.findViewById(R.id.pager);
        Ui.waitForImages(pages);
        marks.findViewById(R.id.zoom_button).performClick();
        marks.findViewById(R.id.add_photo_button).performClick();
        ViewGroup drop = (ViewGroup) ((SignaturesActivity.SignatureAdapter) pages.getAdapter()).getView(0).findViewById(R.id.la_drop);
        View marker = drop.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (5, 5) in the marker's own coordinates before the drag events
        // reach la_drop.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The drag starts and ends with the marker as local state and no drop in between, so the
        // mark leaves the page and must then be visible again.
        drop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(marker).build());
        drop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(marker).build());
        assertEquals("the mark shows again", View.VISIBLE, marker.getVisibility());
        // The second zoom click and the settle come before saving, as in Ui.mark.
        marks.findViewById(R.id.zoom_button).performClick();
        Ui.settle();
        marks.findViewById(R.id.save_photo_button).performClick();
        ArrayList<SignatureObj> kept = (ArrayList<SignatureObj>) shadowOf(marks).getResultIntent().getSerializableExtra("signature");
        // Only the surviving photo is handed back, with its URI unchanged and its single mark.
        assertEquals("the photo left", 1, kept.size());
        assertEquals(photos.get(1).getUri(), kept.get(0).getUri());
        assertEquals("its mark", 1, kept.get(0).getCoordinates().size());
        Picks.answer(agents, marks);

        // Both are gone: delete on the empty screen hands back none.
        new File(photos.get(1).getUri()).delete();
        Ui.tap(agents, R.id.change_photo_button);
        marks = Picks.open(agents, SignaturesActivity.class).get();
        // Every photo file is gone, so the screen opens with no pages; delete must still return,
        // and photo_form showing again on the agents' screen shows that no photos came back.
        marks.findViewById(R.id.delete_photo_button).performClick();
        Picks.answer(agents, marks);
        assertTrue(agents.findViewById(R.id.photo_form).isShown());
    }
}
