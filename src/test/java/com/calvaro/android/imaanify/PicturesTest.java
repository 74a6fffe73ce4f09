/*
 * Robolectric tests of the picture grid and viewer. FragmentImageGrid is added to a bare Activity
 * and laid out at 480 by 800, and its adapter is expected to list the asset pictures before the
 * listed photos. A tapped cell's intent then starts ActivityImageViewer, whose pager must open at
 * the tapped position and move on when dragged.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.calvaro.android.imaanify.fragments.FragmentImageGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    Activity activity;

    @Before
    public void setUp() {
        TestState.reset();
    }

    GridView showGrid() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentImageGrid()).commitNow();
        GridView grid = (GridView) activity.findViewById(R.id.imagegrid);
        // Measuring and laying out makes the grid create its cell views, which getChildCount then
        // counts.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    @Test
    public void gridShowsAssetPicturesThenListedPhotos() {
        GridView grid = showGrid();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) shown.add((String) grid.getAdapter().getItem(i));
        // pics/readme.txt is no picture and stays out
        assertEquals(Arrays.asList("assets://pics/pic_1.png", "assets://pics/pic_2.png", "assets://pics/pic_3.png",
                "https://example.com/photos/mosque_1.jpg", "https://example.com/photos/mosque_2.jpg"), shown);
        assertEquals(5, grid.getChildCount());
    }

    @Test
    public void tapOpensViewerAtPictureAndSwipeMovesOn() {
        GridView grid = showGrid();
        // Tapping position 1, the second asset picture, should open the viewer on page 1 of all
        // five.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImageViewer.class.getName(), intent.getComponent().getClassName());

        // Starting the viewer with the captured intent passes on whatever list and position the
        // grid put in it.
        ActivityImageViewer viewer = Robolectric.buildActivity(ActivityImageViewer.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.beginFakeDrag();
        // Dragging left by 70% of the width passes the page-change threshold, so the pager settles
        // on page 2.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(2, pager.getCurrentItem());
    }
}
