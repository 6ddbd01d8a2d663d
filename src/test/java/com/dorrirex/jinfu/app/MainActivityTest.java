/*
 * Robolectric tests of MainActivity's frame: the three bottom tabs, the page each tab loads, how
 * the title bar changes with the tab, and the title bar's message button and search box. setUp
 * resets Screens and starts a fresh MainActivity for each test.
 */
package com.dorrirex.jinfu.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrirex.jinfu.app.Activity.MessageActivity;
import com.dorrirex.jinfu.app.Fragment.FragmentWebView;
import com.dorrirex.jinfu.tools.QTProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        main = Screens.start(MainActivity.class, new Intent());
    }

    private String loadedUrl(FragmentWebView fragment) {
        // Gives the last URL loaded into the given fragment's WebView.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    @Test
    public void tabsLoadTheirPagesAndSetTheTitleBar() {
        ViewGroup tabs = (ViewGroup) view(R.id.indicator);
        assertEquals(3, tabs.getChildCount());
        TextView home = (TextView) tabs.getChildAt(0);
        assertEquals("首页", home.getText().toString());
        assertTrue(home.isSelected());
        // Index 1 of the compound drawables is the top one, so the tab's icon sits above its text.
        assertNotNull(home.getCompoundDrawables()[1]);
        assertEquals(QTProtocol.QT_BASE_URL + "home", loadedUrl(main.getCurrentFragmentWebView()));
        assertEquals("首页", ((TextView) view(R.id.id_title_textview)).getText().toString());
        assertEquals("消息", ((TextView) view(R.id.id_title_right_btn)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.id_title_right_btn).getVisibility());

        tabs.getChildAt(1).performClick();
        // Idling lets the tab switch's posted work run before the current fragment is read.
        ShadowLooper.idleMainLooper();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(home.isSelected());
        assertEquals(QTProtocol.QT_BASE_URL + "invest", loadedUrl(main.getCurrentFragmentWebView()));
        // The invest tab shows the search box and left button and hides the message button.
        assertEquals(View.VISIBLE, view(R.id.id_title_search_edit).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.id_title_left_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.id_title_right_btn).getVisibility());

        // The left button of this page has no URL.
        view(R.id.id_title_left_btn).performClick();
        assertEquals("我不知道该去哪里！", ShadowToast.getTextOfLatestToast());

        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // The third tab hides the whole title fragment, and going back to home shows it again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_title).isHidden());
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_title).isHidden());
    }

    @Test
    public void titleButtonRunsItsQTDLinkAndSearchToastsItsText() {
        view(R.id.id_title_right_btn).performClick();
        // The message button's link opens MessageActivity directly, not for a result.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());

        TextView search = (TextView) view(R.id.id_title_search_edit);
        search.setText("基金");
        // The search action shows the typed text as a toast.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("基金", ShadowToast.getTextOfLatestToast());
    }
}
