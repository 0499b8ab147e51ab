/*
 * Makes a provider-wide widget update reach each of that provider's widgets by forwarding it to
 * the per-id update.
 */
package sharp.jp.android.makersiteappli.testsupport;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric 4.18.1's AppWidgetManager shadow draws the views given per widget id but drops those given
 * for a whole provider (updateAppWidget(ComponentName, RemoteViews)), which Android applies to each of
 * the provider's widgets. This one (robolectric.properties) does so too.
 */
@Implements(AppWidgetManager.class)
public class AppWidgetManagerShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Looks up the ids the shadow has bound to this provider and hands the same views to each
        // of them.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
