/*
 * Follows the workbook from the drawer's modules entry to the category list, then to a module list
 * with or without the A-Z sidebar, and then to a module page in a WebView, and checks the page's
 * confirm prompt. SearchBar is tested on its own with adapters built from JSON. One case swaps in
 * a StubServer that fails the first vocabulary request, to test the retry dialog. The category
 * list is expected to hold seven rows; positions 1 to 6 are checked, and header rows carry no
 * ModuleCategory.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.vellevo.ggmobile.activity.ModuleActivity;
import com.vellevo.ggmobile.activity.ModuleListActivity;
import com.vellevo.ggmobile.adapter.ModuleListAdapter;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.fragment.ModuleCategoriesListFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.module.ModuleCategory;
import com.vellevo.ggmobile.view.SearchBar;
import com.vellevo.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the workbook from the drawer down to a module page, and the A-Z bar's letters. */
public class WorkbookTest extends DrawerAppTest {

    @Test
    public void workbookOpensCategoryThenLetterThenModulePage() throws Exception {
        openHome("ada@example.com");
        tapDrawer(SlidingAction.MODULES);
        ListView categories = (ListView) main.findViewById(R.id.module_categories_list);
        // Waits for both the fragment and all seven rows before reading any of them.
        waitFor(() -> hosted() instanceof ModuleCategoriesListFragment && categories.getCount() == 7);
        // Header rows show a plain title and category rows add their module count in brackets;
        // position 0 is not checked.
        String[] rows = {"Grammar", "Grammar from A to Z (23)", "Verb tenses (3)", "Vocabulary", "Everyday life (3)",
                "At work (2)"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) shown(categories, i + 1).findViewById(R.id.module_item)).getText().toString());
        }

        // A short category has no A-Z bar.
        tap(categories.getChildAt(3 - categories.getFirstVisiblePosition()));
        assertEquals(View.GONE, follow(main, ModuleListActivity.class).findViewById(R.id.sidebar).getVisibility());

        // Position 2 is the 23-module category, which shows the sidebar.
        tap(categories.getChildAt(2 - categories.getFirstVisiblePosition()));
        ModuleListActivity list = follow(main, ModuleListActivity.class);
        ViewGroup sidebar = (ViewGroup) list.findViewById(R.id.sidebar);
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        // The sidebar has one child per letter starting from a, so 'g' - 'a' gives child 6.
        View letterG = sidebar.getChildAt('g' - 'a');
        float x = letterG.getLeft() + letterG.getWidth() / 2f;
        float y = letterG.getTop() + letterG.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the letter's centre is all the test sends to scroll the list.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(() -> true);
        ListView modules = (ListView) list.findViewById(R.id.module_list);
        View gerunds = modules.getChildAt(0);
        // Position 10 becomes the first visible row and holds the first G module.
        assertEquals(10, modules.getFirstVisiblePosition());
        assertEquals("Gerunds", ((TextView) gerunds.findViewById(R.id.module_item)).getText().toString());

        tap(gerunds);
        ModuleActivity module = follow(list, ModuleActivity.class);
        WebView page = (WebView) module.findViewById(R.id.lesson_web_view);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The module's HTML is loaded with a base URL and opens with the module title as a
        // heading.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<h2>Gerunds</h2>"));
    }

    @Test
    public void modulePageConfirmIsAnswered() throws Exception {
        // Launches the module screen directly, with the title and URL extras the list would
        // otherwise pass.
        Intent intent = new Intent(app, ModuleActivity.class).putExtra("com.vellevo.MODULE.TITLE", "Gerunds")
                .putExtra("com.vellevo.MODULE.URL", "/m/2/workbook-module/0.json");
        WebView page = (WebView) launch(ModuleActivity.class, intent).get().findViewById(R.id.lesson_web_view);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

        // The page's script calls confirm() and waits until the prompt is answered; with no dialog shown, it is cancelled.
        JsResult result = new JsResult(r -> { });
        // Returning true tells the WebView the client took over the prompt.
        assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, page.getUrl(), "Start again?", result));
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void searchBarSendsEachLetterToItsFirstModuleOrTheOneBefore() {
        ModuleListAdapter adapter = new ModuleListAdapter(app);
        // The titles are given out of alphabetical order, and one starts with a digit.
        adapter.setDataSet(GSONUtils.<ModuleCategory>fromJson("{\"category\":\"c\",\"modules\":[{\"title\":\"Modal verbs\"},"
                + "{\"title\":\"Be going to\"},{\"title\":\"2nd conditional\"},{\"title\":\"Either\"},{\"title\":\"Adverbs\"}]}",
                ModuleCategory.class));
        SearchBar<ModuleListAdapter> bar = new SearchBar<>(adapter);
        String letters = "abcdeklmnz";
        // Each letter is paired with the index at the same place: 'a' expects 0, 'b', 'c' and 'd'
        // expect 2, 'e', 'k' and 'l' expect 3, and 'm', 'n' and 'z' expect 4.
        int[] index = {0, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        for (int i = 0; i < letters.length(); i++) {
            // The letter is the failure message, naming the one that went wrong.
            assertEquals(letters.substring(i, i + 1), index[i], bar.findIndex(letters.substring(i, i + 1)));
        }
    }

    @Test
    public void searchBarIndexesTheAdapterItIsGivenLater() {
        ModuleListAdapter first = new ModuleListAdapter(app);
        first.setDataSet(GSONUtils.<ModuleCategory>fromJson("{\"category\":\"c\",\"modules\":[{\"title\":\"Adverbs\"},"
                + "{\"title\":\"Be going to\"},{\"title\":\"Conditionals\"},{\"title\":\"Zero article\"}]}",
                ModuleCategory.class));
        ModuleListAdapter second = new ModuleListAdapter(app);
        second.setDataSet(GSONUtils.<ModuleCategory>fromJson("{\"category\":\"c\",\"modules\":[{\"title\":\"Adverbs\"},"
                + "{\"title\":\"Zero article\"}]}", ModuleCategory.class));
        SearchBar<ModuleListAdapter> bar = new SearchBar<>(first);
        // With the first adapter, 'z' is found at index 3.
        assertEquals(3, bar.findIndex("z"));
        // After setAdapter the bar answers from the second adapter: 'c' gives 0 and 'z' gives 1.
        bar.setAdapter(second);
        assertEquals(0, bar.findIndex("c"));
        assertEquals(1, bar.findIndex("z"));
    }

    @Test
    public void eachCategoryRowIsItsOwnItemAndOpensItsModules() throws Exception {
        openHome("ada@example.com");
        tapDrawer(SlidingAction.MODULES);
        ListView categories = (ListView) main.findViewById(R.id.module_categories_list);
        waitFor(() -> hosted() instanceof ModuleCategoriesListFragment && categories.getCount() == 7);
        String[] items = {null, "Grammar from A to Z", "Verb tenses", null, "Everyday life", "At work"};
        for (int i = 0; i < items.length; i++) {
            // getItemAtPosition gives a ModuleCategory for category rows and null for header rows.
            ModuleCategory item = (ModuleCategory) categories.getItemAtPosition(i + 1);
            assertEquals(items[i], item == null ? null : item.getCategory());
        }

        // The last row opens its own category.
        tap(shown(categories, 6));
        assertEquals("At work", follow(main, ModuleListActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void retryAfterTheVocabularyFailedLoadsTheVocabulary() throws Exception {
        // The server fails the first vocabulary request only.
        server.stop();
        // The replacement listens on port 8765 and is started only after the old server has
        // stopped.
        server = new StubServer(8765) {
            // Shared by all requests; handle is synchronized so two requests cannot both see it
            // false.
            private boolean failed;

            @Override
            public synchronized void handle(HttpExchange ex) throws IOException {
                if (!failed && ex.getRequestURI().getPath().endsWith("workbook-vocab.json")) {
                    failed = true;
                    // A 503 with length -1 sends no body, then the exchange is closed.
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                } else {
                    super.handle(ex);
                }
            }
        };
        server.start();
        openHome("ada@example.com");
        tapDrawer(SlidingAction.MODULES);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The error dialog's positive button retries, and the second vocabulary request is served
        // normally.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView categories = (ListView) main.findViewById(R.id.module_categories_list);
        // After the retry the list has the same seven rows as a load that never failed.
        waitFor(() -> categories.getCount() == 7);
        String[] rows = {"Grammar", "Grammar from A to Z (23)", "Verb tenses (3)", "Vocabulary", "Everyday life (3)",
                "At work (2)"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) shown(categories, i + 1).findViewById(R.id.module_item)).getText().toString());
        }
    }
}
