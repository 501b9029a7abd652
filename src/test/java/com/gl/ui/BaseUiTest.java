/*
 * Tests the shared UI base classes on their own. The adapter and list tests cover the two array
 * adapters (holder reuse, list changes, filtering), the scroll listener that reports reaching the
 * end, the spacing decoration and the header, body and footer recycler adapter; these run in a
 * bare Activity from host(). The helper tests cover the back stack, navigation, status bar,
 * keyboard and progress dialog, and use the launched MainActivity from AppDriver. list() lays a
 * RecyclerView out at 300 x 450 px, so the 100 px rows of rows() fill four and a half rows and
 * scrolling has somewhere to go.
 */
package com.gl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gl.home.ui.AppDriver;
import com.gl.home.ui.MainActivity;
import com.gl.home.ui.SpaceItemDecoration;
import com.gl.meitu.R;
import com.gl.ui.recycleview.OnRcvScrollListener;
import com.robot.image.ShowImageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseUiTest {

    /** Rows of strings, counting the holders it makes. */
    static class Rows extends BaseArrayAdapter<String, TextView[]> {
        /**
         * Counts createHolder calls, so a test can tell a new holder from a reused one.
         */
        int holders;

        Rows(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected TextView[] createHolder() {
            holders++;
            // The one-element array serves as a mutable holder, which initHolder fills once for
            // each new row view.
            return new TextView[1];
        }

        @Override
        protected void initHolder(int position, View view, TextView[] holder) {
            // simple_list_item_1 is a single TextView, so the row view itself is the holder's only
            // content.
            holder[0] = (TextView) view;
        }

        @Override
        protected void bindView(int position, TextView[] holder, String data) {
            holder[0].setText(data);
        }

        @Override
        protected void bindExtras(int position, TextView[] holder, String data) {
        }
    }

    static class UiRows extends BaseUiArrayAdapter<String, TextView> {
        int holders;

        UiRows(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected TextView createHolder(View view) {
            holders++;
            // In this adapter the holder is the row view itself, cast once when the row is made.
            return (TextView) view;
        }

        @Override
        protected void bindView(int position, TextView holder, String item) {
            holder.setText(item);
        }
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the filter and gives the number of rows it matched. */
    private static int filtered(android.widget.Filter filter, String constraint) {
        int[] count = {-1};
        // The filter works off the main thread and reports through the looper. The count therefore
        // starts at -1, and waitFor idles until the listener sets it; 0 matches is a valid result.
        filter.filter(constraint, matched -> count[0] = matched);
        AppDriver.waitFor(() -> count[0] >= 0);
        return count[0];
    }

    @Test
    public void arrayAdapterRowsHoldersAndChanges() {
        Rows rows = new Rows(host());
        rows.add("b");
        // Inserting at 0 puts "a" before "b", so the rows are a, b, c.
        rows.insert("a", 0);
        rows.add("c");
        FrameLayout parent = new FrameLayout(rows.getContext());
        View row = rows.getView(0, null, parent);
        assertEquals("a", ((TextView) row).getText().toString());
        // Passing the row back as convertView reuses both the view and its holder, so two bindings
        // make one holder.
        assertSame(row, rows.getView(1, row, parent));
        assertEquals("b", ((TextView) row).getText().toString());
        assertEquals(1, rows.holders);

        rows.remove("b");
        // With "b" removed, removeAt(0) returns the element it took out, "a". Adding "a" back and
        // sorting then gives a, c.
        assertEquals("a", rows.removeAt(0));
        rows.add("a");
        rows.sort(String::compareTo);
        assertEquals(List.of("a", "c"), rows.getItems());
        rows.clear();
        assertEquals(0, rows.getCount());
    }

    @Test
    public void uiArrayAdapterMakesOneHolderPerNewRow() {
        UiRows rows = new UiRows(host());
        rows.add("a");
        rows.add("b");
        FrameLayout parent = new FrameLayout(rows.getContext());
        View first = rows.getView(0, null, parent);
        View second = rows.getView(1, null, parent);
        // Each getView without a convertView makes a new row and a new holder, so two holders are
        // made. Passing second back for position 0 rebinds it to "a".
        assertNotSame(first, second);
        assertSame(second, rows.getView(0, second, parent));
        assertEquals("a", ((TextView) second).getText().toString());
        assertEquals(2, rows.holders);
    }

    @Test
    public void filtersMatchPrefixOfTextOrWordAndTheMatchesBecomeTheRows() {
        Rows rows = new Rows(host());
        UiRows uiRows = new UiRows(host());
        for (String fruit : new String[] {"Green apple", "grape", "banana"}) {
            rows.add(fruit);
            uiRows.add(fruit);
        }
        int[] invalidated = {0};
        rows.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                invalidated[0]++;
            }
        });
        // "gr" matches "Green apple" without regard to case, and "grape"; the matches become the
        // rows.
        assertEquals(2, filtered(rows.getFilter(), "gr"));
        assertEquals(List.of("Green apple", "grape"), rows.getItems());
        // "APP" matches the second word of "Green apple", again without regard to case.
        assertEquals(1, filtered(rows.getFilter(), "APP"));
        assertEquals("Green apple", rows.getItem(0));
        // Matching uses the start of the text or of a space-separated word, so "ple" matches
        // nothing. That empty result invalidates the adapter, the only invalidation counted.
        assertEquals(0, filtered(rows.getFilter(), "ple"));
        assertEquals(0, rows.getCount());
        assertEquals(1, invalidated[0]);
        // Adding while a filter is active shows the new row at once and also keeps it in the full
        // list; the empty filter below brings back all four.
        rows.add("kiwi");
        assertEquals(List.of("kiwi"), rows.getItems());
        // An empty constraint restores the full list in the order the rows were added.
        assertEquals(4, filtered(rows.getFilter(), ""));
        assertEquals(List.of("Green apple", "grape", "banana", "kiwi"), rows.getItems());
        assertEquals(1, filtered(rows.getFilter(), "ba"));
        assertEquals("banana", rows.removeAt(0));
        assertEquals(2, filtered(uiRows.getFilter(), "Gr"));
        assertEquals(1, filtered(uiRows.getFilter(), "app"));
        assertEquals(List.of("Green apple"), uiRows.getItems());
        // Removing while filtered also removes from the full list; after both removals the empty
        // filter leaves only banana.
        uiRows.remove("Green apple");
        assertEquals(0, uiRows.getCount());
        // "nana" occurs inside "banana" but not at the start of a word, so it matches nothing.
        assertEquals(0, filtered(uiRows.getFilter(), "nana"));
        uiRows.remove("grape");
        assertEquals(1, filtered(uiRows.getFilter(), ""));
        assertEquals(List.of("banana"), uiRows.getItems());
    }

    @Test
    public void backStackNavigationAndKeyboard() throws Exception {
        MainActivity activity = AppDriver.home();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Each replaceFragment adds one back-stack entry. Entries count only after
        // executePendingTransactions runs.
        activity.replaceFragment(new Fragment(), android.R.id.content);
        activity.replaceFragment(new Fragment(), android.R.id.content);
        manager.executePendingTransactions();
        assertEquals(2, manager.getBackStackEntryCount());
        // With entries on the stack, back pops one of them.
        activity.onBackPressed();
        manager.executePendingTransactions();
        assertEquals(1, manager.getBackStackEntryCount());
        activity.popFragment();
        ((BaseUiFragment) AppDriver.page(activity, 0)).popFragment();
        manager.executePendingTransactions();
        assertEquals(1, manager.getBackStackEntryCount());
        // popToRoot clears every entry that remains.
        activity.popToRoot();
        manager.executePendingTransactions();
        assertEquals(0, manager.getBackStackEntryCount());

        // navigateTo starts the activity by its class; navigateForResult passes its request code,
        // here 7, with the intent.
        activity.navigateTo(ShowImageActivity.class);
        assertEquals(ShowImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.navigateForResult(ShowImageActivity.class, 7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.setStatusBarColor(0xFF123456);
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());
        EditText input = new EditText(activity);
        activity.addContentView(input, new ViewGroup.LayoutParams(100, 100));
        // The input gets focus and the keyboard is shown before each hide, so each hide call has
        // an open keyboard to close.
        shadowOf(activity).setCurrentFocus(input);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        activity.hideKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        keyboard.showSoftInput(input, 0);
        ((BaseUiFragment) AppDriver.page(activity, 0)).hideKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void progressDialogShowsOneAtATime() throws Exception {
        MainActivity activity = AppDriver.home();
        // A second showProgress replaces the first dialog rather than stacking on it. The shown
        // dialog starts out not cancelable until setProgressCancelable changes it.
        activity.showProgress("a");
        Dialog first = ShadowDialog.getLatestDialog();
        activity.showProgress("b");
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("b", ((TextView) second.findViewById(R.id.message)).getText().toString());
        assertFalse(shadowOf(second).isCancelable());
        activity.setProgressCancelable(true);
        assertTrue(shadowOf(second).isCancelable());
        activity.dismissProgress();
        assertFalse(second.isShowing());
    }

    /** The adapter's rows in a laid-out RecyclerView of 300 x 450 px. */
    private static RecyclerView list(RecyclerView.LayoutManager manager, RecyclerView.Adapter<?> adapter) {
        Activity activity = host();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        // 300 x 450 px holds four and a half rows of 100 px, so 20 rows overflow and the list can
        // scroll.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 450));
        // Idling runs the layout pass, so the children exist when the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** 20 rows of 100 px. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> rows() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        };
    }

    /** Scrolls to the row and lets the scroll settle; tells how often onBottom fired. */
    private static int bottomsAfterScrollingTo(RecyclerView list, int[] bottoms, int row) {
        // Five seconds of looper time lets the smooth scroll finish. bottoms is the counter the
        // test's listener increments.
        list.smoothScrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return bottoms[0];
    }

    @Test
    public void scrollListenerFiresOnBottomForLinearAndGrid() {
        for (RecyclerView.LayoutManager manager : new RecyclerView.LayoutManager[] {
                new LinearLayoutManager(host()), new GridLayoutManager(host(), 2)}) {
            int[] bottoms = {0};
            OnRcvScrollListener listener = new OnRcvScrollListener() {
                @Override
                public void onBottom() {
                    bottoms[0]++;
                }
            };
            RecyclerView list = list(manager, rows());
            list.addOnScrollListener(listener);
            // Scrolling to row 12 leaves the last row off screen, so there is no bottom event. Row
            // 19 is the last row, and reaching it gives exactly one event.
            assertEquals(0, bottomsAfterScrollingTo(list, bottoms, 12));
            assertEquals(1, bottomsAfterScrollingTo(list, bottoms, 19));
        }
        RecyclerView custom = list(new LinearLayoutManager(host()) {
        }, rows());
        // A bare LayoutManager, neither linear nor grid, replaces the one used for layout, and
        // onScrolled must throw on it.
        custom.setLayoutManager(new RecyclerView.LayoutManager() {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(10, 10);
            }
        });
        assertThrows(RuntimeException.class, () -> new OnRcvScrollListener().onScrolled(custom, 0, 1));
    }

    @Test
    public void spacingOnEveryItemButFirstAndNeverBelow() {
        RecyclerView list = list(new LinearLayoutManager(host()), rows());
        SpaceItemDecoration spacing = new SpaceItemDecoration(7);
        Rect first = new Rect();
        Rect second = new Rect();
        spacing.getItemOffsets(first, list.getChildAt(0), list, null);
        spacing.getItemOffsets(second, list.getChildAt(1), list, null);
        // The first item gets no offsets; each later item gets 7 px on the left, top and right,
        // and none below.
        assertEquals(new Rect(0, 0, 0, 0), first);
        assertEquals(new Rect(7, 7, 7, 0), second);
    }

    @Test
    public void headerBodyAndFooterGoToTheirOwnHoldersAndBinders() {
        List<String> created = new ArrayList<>();
        // A one-element array lets the test change the body type after the adapter is built.
        int[] bodyType = {7};
        HeaderRecyclerViewAdapter adapter = new HeaderRecyclerViewAdapter() {
            private RecyclerView.ViewHolder holder(ViewGroup parent, String kind) {
                created.add(kind);
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            private void bind(RecyclerView.ViewHolder holder, String text) {
                ((TextView) holder.itemView).setText(text);
            }

            public int getBasicItemType(int position) {
                // Body types are 7, 8 and 9 for body positions 0 to 2.
                return bodyType[0] + position;
            }

            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
                return holder(parent, "header");
            }

            public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
                bind(holder, "header");
            }

            public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
                return holder(parent, "footer");
            }

            public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
                bind(holder, "footer");
            }

            public boolean hasHeader() {
                return true;
            }

            public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
                // viewType reaches the body factory unchanged, as the "body 7" to "body 9" records
                // show.
                return holder(parent, "body " + viewType);
            }

            public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
                bind(holder, "item " + position);
            }

            public boolean hasFooter() {
                return true;
            }

            public int getBasicItemCount() {
                return 3;
            }
        };
        RecyclerView list = list(new LinearLayoutManager(host()), adapter);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Position 0 is the header, positions 1 to 3 are body positions 0 to 2, and position 4 is
        // the footer.
        assertEquals(List.of("header", "item 0", "item 1", "item 2", "footer"), shown);
        assertEquals(List.of("header", "body 7", "body 8", "body 9", "footer"), created);
        // With the base raised to MAX_VALUE - 1, position 1 asks the body for that value, and
        // getItemViewType must refuse it with IllegalStateException.
        bodyType[0] = Integer.MAX_VALUE - 1;
        assertThrows(IllegalStateException.class, () -> adapter.getItemViewType(1));
    }
}
