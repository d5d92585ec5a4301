/*
 * Walks the category tree as lists, reading each list's rows as text with Screens.rows and opening
 * rows with Screens.tap. The top level holds root categories only; a category with children lists
 * those children together with its exhibitors, and a leaf lists only exhibitors. Back must return
 * the same fragment instance that was shown before.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldavo.Host;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /** The top-level categories; a category opens its child categories and its exhibitors. */
    @Test
    public void categoriesOpenChildCategoriesAndExhibitors() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://categories/collection");
        ListViewFragment top = (ListViewFragment) Screens.front(host);
        String rows = Screens.rows(top.getListView());
        assertTrue(rows, rows.contains("Hardware"));
        assertTrue(rows, rows.contains("Software"));
        // A child category does not appear at the top level.
        assertFalse(rows, rows.contains("Mobile apps"));

        Screens.tap(host, top.getListView(), "Software");
        CategoriesListViewFragment software = (CategoriesListViewFragment) Screens.front(host);
        // The opened category's name is shown as a title line above its rows.
        assertTrue(host.texts(), host.texts().contains("Software\n"));
        rows = Screens.rows(software.getListView());
        assertTrue(rows, rows.contains("Mobile apps"));
        assertTrue(rows, rows.contains("Bluefin Software"));
        assertTrue(rows, rows.contains("Fjord Design Studio"));
        assertFalse(rows, rows.contains("Acme Robotics"));
        assertFalse(rows, rows.contains("Hardware"));

        // A category without children lists its exhibitors only.
        Screens.tap(host, software.getListView(), "Mobile apps");
        rows = Screens.rows(((ListViewFragment) Screens.front(host)).getListView());
        assertTrue(rows, rows.contains("Delta Devices"));
        // A leaf category does not list itself among its rows.
        assertFalse(rows, rows.contains("Mobile apps"));

        host.step("back");
        // Equality here is by instance, so back must pop to the same fragment and not rebuild it.
        assertEquals(software, Screens.front(host));
    }
}
