/*
 * Drives the app under Robolectric from start to end and prints what a user would see. It resolves
 * the launcher activity from the package manager and builds it through its full lifecycle. It
 * accepts the licence dialog that onCreate shows and prints the text of every row in the clock
 * list. It then asks the package manager for each receiver in this package that handles the widget
 * update action, reads that receiver's provider metadata for its initial layout, places a widget
 * with the shadow widget manager and prints the visible text of the widget. texts and collect
 * flatten a view tree into one line.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import tm.app.worldClock.R;

/**
 * Starts the app in Robolectric as a user would: opens the launcher activity, accepts the licence,
 * prints the main screen, then places each widget as a home screen would and prints what it shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component comes from the manifest, so the run follows whichever activity
        // the manifest marks as the launcher.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        // Robolectric starts each test with empty preferences, so onCreate always shows the
        // licence dialog and this is the latest dialog.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Licence: " + shadowOf(licence).getTitle() + " -> Accept");
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the accept click posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.clock_list);
        // getView gets no convertView, so each row is inflated fresh and its texts come straight
        // from the adapter data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(texts(list.getAdapter().getView(i, null, list)));
        }

        // Each widget that the manifest declares, placed with the initial layout of its provider info.
        PackageManager packageManager = context.getPackageManager();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            XmlResourceParser info = receiver.activityInfo.loadXmlMetaData(packageManager,
                    AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // The metadata parser starts before the document. Skipping to the first start tag puts
            // it on the provider element whose attributes are read next.
            while (info.getEventType() != XmlPullParser.START_TAG) {
                info.next();
            }
            // The attribute is looked up in the Android namespace, and 0 comes back when the
            // provider declares no initial layout.
            int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            // createWidget instantiates the provider class and runs its update for the new id, so
            // getViewFor returns the views that the provider built.
            int id = shadowOf(manager).createWidget(
                    Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class), layout);
            System.out.println("== " + receiver.loadLabel(packageManager) + ": " + texts(shadowOf(manager).getViewFor(id)));
        }
    }

    /**
     * Joins the non-empty texts of every visible TextView under view with two spaces, in
     * depth-first order.
     */
    private static String texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return String.join("  ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children, so text under a
        // hidden parent never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
