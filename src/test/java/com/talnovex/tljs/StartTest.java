/*
 * A Robolectric test of the first run. The privacy consent dialog must show and the bottom
 * navigation must refuse to switch before consent; after consent, each of the five navigation
 * items shows its own fragment.
 */
package com.talnovex.tljs;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.main.data.DataFragment;
import com.talnovex.tljs.module.main.home.HomeFragment;
import com.talnovex.tljs.module.main.review.ReviewFragmentNew;
import com.talnovex.tljs.module.main.setting.SettingFragment;
import com.talnovex.tljs.module.main.treeview.TreeViewFragment;
import com.talnovex.tljs.module.welcome.dialog.DialogConfirmPrivacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAsksForConsentThenOpensTheFiveTabs() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogConfirmPrivacy);
        assertTrue(dialog.isShowing());
        // Before the tabs are built, a bottom item stays unselected.
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigationView);
        nav.setSelectedItemId(R.id.BottomNav_Review);
        // The request to switch to Review is refused and Home stays selected.
        assertEquals(R.id.BottomNav_Home, nav.getSelectedItemId());

        TestApp.agree(activity);
        int[] items = {R.id.BottomNav_Home, R.id.BottomNav_Review, R.id.BottomNav_Data, R.id.BottomNav_Treeview, R.id.BottomNav_WordList};
        Class<?>[] tabs = {HomeFragment.class, ReviewFragmentNew.class, DataFragment.class, TreeViewFragment.class, SettingFragment.class};
        // Walking the items in reverse makes the first step leave Home, so every step is a real
        // switch of tab.
        for (int i = items.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(items[i]);
            // Fragment transactions are posted, so the looper runs before the visible fragment is
            // read.
            TestApp.idle(300);
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // If no fragment is visible, shown stays null and getClass throws, which fails the
                // test.
                if (f.isVisible()) shown = f;
            }
            assertEquals(tabs[i], shown.getClass());
        }
    }
}
