/*
 * Robolectric tests for two shared widgets. ColorGroup is built from an attribute set naming a
 * colour array and reports the tapped swatch's colour to its listener. EaseTouchLinearLayout can
 * be measured and laid out with no children.
 */
package com.ixtafen.common;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtafen.common.widget.ColorGroup;
import com.ixtafen.common.widget.EaseTouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Forces an exact size and lays out at the origin, so children exist and have bounds without
     * an activity.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aColorGroupTellsItsListenersTheTappedColor() {
        ColorGroup group = new ColorGroup(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorSetId, "@array/color_set1").build());
        List<Integer> colors = new ArrayList<>();
        group.addListener((view, color) -> colors.add(color));
        layout(group, 400, 100);
        group.getChildAt(1).findViewById(R.id.colorButton).performClick();
        assertEquals(1, colors.size());
        // Exactly one callback fires, carrying the second swatch's colour from color_set1.
        assertEquals(0xFFFF9800, (int) colors.get(0));
    }

    @Test
    public void anEmptyEaseTouchLayoutCanBeLaidOut() {
        // Passes as long as measuring and laying out an empty layout throws nothing.
        layout(new EaseTouchLinearLayout(app, null), 300, 100);
    }
}
