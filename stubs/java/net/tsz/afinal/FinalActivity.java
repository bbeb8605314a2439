/*
 * Stand-in for afinal's net.tsz.afinal.FinalActivity (the afinal view-binding library, which no
 * registry here serves). Only what the app uses: after setContentView, every field annotated with
 * @ViewInject in the activity's classes (package-private too) is set to findViewById(id); a
 * non-empty click names a public method taking a View, looked up on the activity when the click
 * happens; when there is no such method the click does nothing (it is logged).
 */
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	private static final String TAG = "FinalActivity";

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (Exception e) {
					Log.e(TAG, "cannot inject " + field.getName(), e);
					continue;
				}
				if (view != null && inject.click().length() > 0)
					view.setOnClickListener(new ClickMethod(inject.click()));
			}
		}
	}

	private class ClickMethod implements View.OnClickListener {
		private final String methodName;

		ClickMethod(String methodName) {
			this.methodName = methodName;
		}

		public void onClick(View v) {
			Method method;
			try {
				method = FinalActivity.this.getClass().getMethod(methodName, View.class);
			} catch (NoSuchMethodException e) {
				Log.w(TAG, "no public method " + methodName + "(View)");
				return;
			}
			try {
				method.invoke(FinalActivity.this, v);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
