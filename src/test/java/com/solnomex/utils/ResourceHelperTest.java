/*
 * Checks that ResourceHelper.getIdentifier turns a name written as "R.string.args_invalid" into
 * the same id as the generated R field, and that this id resolves to the expected text. A bare
 * "args_invalid" without the R.string. prefix must give 0.
 */
package com.solnomex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void namedResourceResolvesToTheIdTheShellReads() {
        Context context = RuntimeEnvironment.getApplication();
        int id = ResourceHelper.getIdentifier(context, "R.string.args_invalid");
        assertEquals(com.solmevio.qszc.R.string.args_invalid, id);
        assertEquals("参数错误", context.getString(id));
        assertEquals(0, ResourceHelper.getIdentifier(context, "args_invalid"));
    }
}
