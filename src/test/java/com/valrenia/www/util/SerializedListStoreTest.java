/*
 * Checks that a SerializedListStore under GOODSHISTORY starts empty, keeps only the first ten of
 * thirteen written words in their order, and reads null again after clear.
 */
package com.valrenia.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search history (SearchActivity) is kept through SerializedListStore: at most ten, in order. */
@RunWith(RobolectricTestRunner.class)
public class SerializedListStoreTest {

    @Test
    public void keepsTheFirstTenEntriesInOrderAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        SerializedListStore store = new SerializedListStore(context, SerializedListStore.GOODSHISTORY);
        assertNull(store.read());

        List<String> history = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            history.add("word" + i);
        }
        store.writeList1(history);

        // A fresh store over the same key does the reading, so the list must come from what was
        // stored, not from the first instance's memory.
        List<String> read = new SerializedListStore(context, SerializedListStore.GOODSHISTORY).read();
        // Thirteen written, ten read: word0 to word9 stay and word10 to word12 are dropped.
        assertEquals(10, read.size());
        assertEquals("word0", read.get(0));
        assertEquals("word9", read.get(9));

        store.clear();
        assertNull(store.read());
    }
}
