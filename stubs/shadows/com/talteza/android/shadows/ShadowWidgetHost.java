/*
 * Stand-in for the home screen that hosts the app's widget. Robolectric's AppWidgetManager shows full
 * updates only; a partial update reaches no host. This shadow reapplies a partial update onto the widget's
 * shown view, as a host does, so the list's adapter, empty view and click template stay in place. A
 * Robolectric shadow, registered in src/test/resources/robolectric.properties.
 */
package com.talteza.android.shadows;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Implementation
	protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
		views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
	}
}
