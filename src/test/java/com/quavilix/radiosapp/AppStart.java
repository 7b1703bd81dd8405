/*
 * Walks the app's screens under Robolectric. It starts the launcher activity and runs the main
 * looper until that screen starts another activity or shows an alert. It then prints the toolbar
 * title, the list rows and the visible text, and moves on to the activity just started. The walk
 * ends when a screen starts nothing that has a component. RadioService is registered first so that
 * activities which bind to it receive the service.
 */
package com.quavilix.radiosapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints each screen it
 * reaches. It clicks nothing. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.registerRadioService();
        Activity activity = Host.launch();
        while (activity != null) {
            // Runs the looper before printing, so that the screen's posted work has already
            // updated its views.
            Host.runScreen(activity);
            print(activity);
            activity = Host.next(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Reports the latest alert only while it is still showing, with the text of its positive
        // button.
        if (alert != null && alert.isShowing()) {
            System.out.println("   alert: " + shadowOf(alert).getMessage()
                    + " [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
    }

    private static void print(View view) {
        // Toolbar and ListView are both ViewGroups, so they are tested first and their children
        // are not walked.
        if (view instanceof Toolbar) {
            System.out.println("   title: " + ((Toolbar) view).getTitle());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println("   list:");
            // Reads the rows from the adapter rather than the child views, so rows scrolled off
            // screen print too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("     " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
    }
}
