/*
 * Checks that BlockerPromptActivity creates a BlockerPromptActivityImpl and that its mLibState
 * follows the lifecycle: 3 after setup, 2 after pause, 1 after stop, and back to 3 on restart and
 * resume.
 */
package com.welvatro.demo;

import com.welvatro.demo.lib.activities.BlockerPromptActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlockerPromptActivityTest {

    @Test
    public void drivesItsImplStepByStep() {
        ActivityController<BlockerPromptActivity> controller = Robolectric.buildActivity(BlockerPromptActivity.class).setup();
        BlockerPromptActivity activity = controller.get();

        assertTrue(activity._impl instanceof BlockerPromptActivityImpl);
        assertEquals(3, activity.mLibState);
        controller.pause();
        assertEquals(2, activity.mLibState);
        controller.stop();
        assertEquals(1, activity.mLibState);
        // Restart then resume must raise the state from 1 back to 3 without a new create.
        controller.restart().resume();
        assertEquals(3, activity.mLibState);
    }
}
