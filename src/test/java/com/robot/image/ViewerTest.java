/*
 * Robolectric tests that drive ShowImageActivity as the gallery opens it: an intent with 12
 * picture entries from AppDriver and a start position, then a wait until the ViewPager page on
 * screen has loaded its picture. The tests check the page counter, the pinch and drag limits of
 * ZoomImageView, its tap and long-press listeners, the back button, saving and sharing. Touch
 * helpers build multi-pointer MotionEvents and redraw the view after each one. The zoom tests read
 * the view's private scale and offset fields by reflection after that draw.
 */
package com.robot.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gl.home.ui.AppDriver;
import com.gl.meitu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** The viewer as a grid cell opens it: the second tab's 12 pictures, at the given one. */
    private static ShowImageActivity open(int position) throws Exception {
        // Runs before the intent is built, since every entry comes from AppDriver.picture.
        AppDriver.startBackend();
        ArrayList<String> images = new ArrayList<>();
        for (int n = 0; n < 12; n++) {
            // Each entry is the picture URL, then "@", its 1-based index and "-12"; for n = 0 that
            // is the URL followed by "@1-12".
            images.add(AppDriver.picture(2, n) + "@" + (n + 1) + "-12");
        }
        // The position is 0-based: opening at 2 shows the counter "3/12".
        Intent intent = ShowImageActivity.createIntent(RuntimeEnvironment.getApplication(), images, position);
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
    }

    /** The page on screen, once its picture has loaded. */
    private static View currentPage(ShowImageActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // A one-element array lets the lambda hand back the page, because captured locals must be
        // effectively final.
        View[] page = new View[1];
        AppDriver.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset; a hidden progress bar marks its picture as loaded.
                if (child.getLeft() == pager.getScrollX()
                        && child.findViewById(R.id.progress_bar).getVisibility() == View.GONE) {
                    page[0] = child;
                }
            }
            // True only once a visible, loaded page has been found.
            return page[0] != null;
        });
        return page[0];
    }

    private static float field(ZoomImageView view, String name) throws Exception {
        Field field = ZoomImageView.class.getDeclaredField(name);
        field.setAccessible(true);
        // Widens whatever numeric type the field has to float; an unknown name throws
        // NoSuchFieldException.
        return ((Number) field.get(view)).floatValue();
    }

    /** A touch event with one pointer per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Integer division drops an odd trailing value: five numbers give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so pointer index 1 in POINTER_DOWN and POINTER_UP
            // is id 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments are meta state 0, button
        // state 0, precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void send(ZoomImageView view, MotionEvent event) {
        // A null event skips the touch and only draws, which is how the first fitting draw is
        // made.
        if (event != null) {
            view.onTouchEvent(event);
        }
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void counterFollowsPaging() throws Exception {
        ShowImageActivity activity = open(2);
        TextView counter = activity.findViewById(R.id.tv_count);
        assertEquals("3/12", counter.getText().toString());
        View page = currentPage(activity);
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals("4/12", counter.getText().toString());
    }

    @Test
    public void zoomStaysWithinFitAndFourTimesAndDragOpensNoGap() throws Exception {
        ZoomImageView view = currentPage(open(0)).findViewById(R.id.img_scan);
        send(view, null); // the first draw fits the picture
        float base = field(view, "baseScale");

        send(view, touch(MotionEvent.ACTION_DOWN, 150, 200));
        // The second finger goes down at index 1, 100 px to the right of the first.
        send(view, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200));
        // The finger spread grows from 100 to 200, 400 and 800 px, eight times the start, yet the
        // scale must stop at 4 × baseScale.
        send(view, touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        send(view, touch(MotionEvent.ACTION_MOVE, 0, 200, 400, 200));
        send(view, touch(MotionEvent.ACTION_MOVE, -200, 200, 600, 200));
        assertEquals(4 * base, field(view, "scale"), 0.001);
        // A 10 px spread pinches far below the start, and the scale must stop at baseScale.
        send(view, touch(MotionEvent.ACTION_MOVE, 195, 200, 205, 200));
        assertEquals(base, field(view, "scale"), 0.001);
        // Zooms back out to the 800 px spread, so the drag below runs on a picture wider than the
        // view.
        send(view, touch(MotionEvent.ACTION_MOVE, 0, 200, 400, 200));
        send(view, touch(MotionEvent.ACTION_MOVE, -200, 200, 600, 200));
        send(view, touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -200, 200, 600, 200));
        send(view, touch(MotionEvent.ACTION_UP, -200, 200));

        // The left offset after zooming, which is the reference for the first drag step.
        float left = field(view, "translateX");
        send(view, touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The first move lands on the down point, so only the next 10 px move should shift the
        // picture.
        send(view, touch(MotionEvent.ACTION_MOVE, 100, 200));
        send(view, touch(MotionEvent.ACTION_MOVE, 110, 200));
        assertEquals(left + 10, field(view, "translateX"), 0.001);
        // Nineteen moves of 100 px drag right by 1800 px in total. After each one, the picture's
        // left edge may not pass the view's left edge, and its right edge may not fall short of
        // the view's width.
        for (int x = 110; x < 2000; x += 100) {
            send(view, touch(MotionEvent.ACTION_MOVE, x, 200));
            assertTrue(field(view, "translateX") <= 0);
            assertTrue(field(view, "translateX") + field(view, "imageWidth") >= view.getWidth());
        }
    }

    @Test
    public void tapAndHoldReachTheirListeners() throws Exception {
        ZoomImageView view = currentPage(open(0)).findViewById(R.id.img_scan);
        // Counters sit in arrays so the listener lambdas can change them.
        int[] clicks = new int[1];
        int[] holds = new int[1];
        view.setClickListener(() -> clicks[0]++);
        view.setLongPressListener(() -> holds[0]++);
        // A down and up at the same point, with no wait, must count as exactly one click.
        send(view, touch(MotionEvent.ACTION_DOWN, 100, 100));
        send(view, touch(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(1, clicks[0]);

        send(view, touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The hold is measured in real time, so the test sleeps 450 ms; this needs the long-press
        // threshold to be below that.
        Thread.sleep(450);
        send(view, touch(MotionEvent.ACTION_MOVE, 100, 100));
        send(view, touch(MotionEvent.ACTION_MOVE, 101, 100));
        send(view, touch(MotionEvent.ACTION_UP, 101, 100));
        assertEquals(1, holds[0]);
        // The held press must not also count as a click.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void backButtonClosesViewer() throws Exception {
        ShowImageActivity activity = open(0);
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveChecksPermissionStorageAndSpaceThenCopiesCachedPicture() throws Exception {
        ShowImageActivity activity = open(4);
        View save = activity.findViewById(R.id.tv_download);
        save.performClick();
        // The checks run in order: permission, then mounted storage, then free space. Each step
        // below removes one cause and expects the next message.
        assertEquals("没有读取文件权限，请打开", ShadowToast.getTextOfLatestToast());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        assertEquals("没有识别到存储卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.performClick();
        // No StatFs stats are registered yet for the storage directory, so the space check still
        // fails.
        assertEquals("存储不够", ShadowToast.getTextOfLatestToast());

        // Registers 1000 blocks total, free and available, which is 4,096,000 bytes at the
        // shadow's 4096-byte block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File downloads = new File("/sdcard/download");
        downloads.mkdirs();
        // Waits until the picture has loaded, so the disk cache holds its file when it is looked
        // up below.
        currentPage(activity);
        String url = AppDriver.picture(2, 4);
        File cached = ImageLoader.getInstance().getDiskCache().get(url);
        // Saved files are named by millisecond time plus ".jpg", so the filter keeps only files at
        // least as new as this click.
        long before = System.currentTimeMillis();
        save.performClick();
        assertEquals("文件保存在/sdcard/download", ShadowToast.getTextOfLatestToast());
        File[] saved = downloads.listFiles((dir, name) -> name.endsWith(".jpg")
                && Long.parseLong(name.replace(".jpg", "")) >= before);
        assertEquals(1, saved.length);
        // Byte-for-byte equality shows the save copies the cached file rather than re-encoding it.
        assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved[0].toPath()));
        // Removed so that a later run finds only its own file.
        saved[0].delete();
    }

    @Test
    public void shareHandsCurrentPictureUrlToChooser() throws Exception {
        ShowImageActivity activity = open(5);
        activity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the plain URL of picture 5, without the "@6-12" suffix added in open.
        assertEquals(AppDriver.picture(2, 5), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
