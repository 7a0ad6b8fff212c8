/*
 * Opens the main screen and checks that its list holds 25 rows, the first titled "Coffee and us",
 * and that LessonObj.getLastID() then gives 25.
 */
package com.norbelor.sixmins.activity;

import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LessonObj;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void startListsTheServersLessons() {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.listview);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Coffee and us", text(list.getChildAt(0), R.id.lesson_title));
        assertEquals(25, LessonObj.getLastID());
    }
}
