/*
 * Binds views by reflection. get wraps an activity, and inject walks the fields declared on the
 * activity's runtime class. For each View-typed field it looks up an id resource with the same
 * name and assigns the found view, but only if the field is still null and the types match. It has
 * to run after setContentView, because it finds views with findViewById. Fields declared on
 * superclasses are not visited.
 */
package com.jaltefen.injector;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 控件注入：把界面里还是空的控件字段，填上 id 与字段同名的那个控件
 */
public class Injector {
	private Activity activity;

	private Injector(Activity activity) {
		this.activity = activity;
	}

	public static Injector get(Activity activity) {
		return new Injector(activity);
	}

	public void inject() {
		for (Field field : activity.getClass().getDeclaredFields()) {
			if (!View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			// getIdentifier returns 0 when no id has this name, and that case is skipped without
			// calling findViewById.
			int id = activity.getResources().getIdentifier(field.getName(), "id", activity.getPackageName());
			View view = id == 0 ? null : activity.findViewById(id);
			// A mismatch, such as a TextView field named after an ImageView id, is skipped so that
			// set never gets an incompatible value.
			if (view == null || !field.getType().isInstance(view)) {
				continue;
			}
			try {
				field.setAccessible(true);
				// Fields that are already assigned are left alone, so manual findViewById
				// assignments take precedence.
				if (field.get(activity) == null) {
					field.set(activity, view);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
