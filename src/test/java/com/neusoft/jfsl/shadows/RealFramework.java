package com.neusoft.jfsl.shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.database.CursorWrapper;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Shadows named in robolectric.properties, so that the framework's own code runs where Robolectric's
 * built-in shadows differ from a device: the built-in CursorWrapper shadow leaves mCursor (read by
 * orm/OrmCursor) null, and the built-in TabActivity and TabHost shadows keep tabs in a list of their own
 * instead of the layout's android:id/tabhost and its TabWidget. Robolectric can't run LocalActivityManager,
 * so a tab's activity is built by Robolectric as its child and its window handed to the TabHost.
 */
public class RealFramework {

	@Implements(CursorWrapper.class)
	public static class RealCursorWrapper {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		@RealObject
		private LocalActivityManager manager;
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = activities.get(id);
			if (activity == null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				ReflectionHelpers.setField(controller.get(), "mParent", ReflectionHelpers.getField(manager, "mParent"));
				activity = controller.create().start().postCreate(null).resume().get();
				activities.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
