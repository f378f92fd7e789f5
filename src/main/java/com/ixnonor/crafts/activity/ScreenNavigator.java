/*
 * Thin wrapper over one NavController, built by SecondMainActivity.onCreate once the graph host is
 * found. Callers navigate through it instead of holding the controller themselves.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.navigation.NavController;

/**
 * Moves between SecondMainActivity's screens (the destinations of R.xml.second_nav_graph in the
 * host R.id.main_content_fragment2): a new screen goes on the back stack, goBack takes it off.
 */
public class ScreenNavigator {
    private final NavController navController;

    public ScreenNavigator(NavController navController) {
        this.navController = navController;
    }

    /** Shows the destination with these arguments on top of the current screen. */
    public void open(int destinationId, Bundle args) {
        // NavController throws if destinationId cannot be reached from the current destination in
        // the graph.
        navController.navigate(destinationId, args);
    }

    /** Back to the previous screen; false when there was none to go back to. */
    public boolean goBack() {
        return navController.popBackStack();
    }
}
