/*
 * Checks the numeric ids in three library R classes against the app's linked resource table. For
 * each static int field in their nested classes, the entry name at that id must equal the field
 * name (with dots mapped to underscores), and the resource type must equal the nested class's
 * name. It also checks that one fixed raw id resolves to "sound".
 */
package com.sysara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric ids the first commit's code holds are the ids of the linked resource table. */
@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {

    @Test
    public void handWrittenRClassesMatchTheResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {androidx.cardview.R.class,
                androidx.lifecycle.viewmodel.savedstate.R.class,
                com.google.android.gms.tagmanager.impl.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // Styleable holds int arrays and attribute indexes rather than resource ids, so
                // its fields cannot be looked up in the table.
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field f : type.getDeclaredFields()) {
                    // Only static int fields are taken as ids; arrays and anything else are
                    // skipped.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    assertEquals(type.getSimpleName() + "/" + f.getName(),
                            f.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                    checked++;
                }
            }
        }
        // Guards against the loops passing while comparing nothing, for example if the reflected
        // classes had no fields; at least 28 ids must have been compared.
        assertTrue(checked >= 28);
        // sync/synchronizers/PromotivitySynchronizer.java plays "android.resource://<package>/2131689479"
        assertEquals("raw", res.getResourceTypeName(2131689479));
        assertEquals("sound", res.getResourceEntryName(2131689479));
    }
}
