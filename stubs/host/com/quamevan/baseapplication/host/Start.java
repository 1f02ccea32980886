package com.quamevan.baseapplication.host;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start: runs the app in Robolectric as Android would (the Application from the manifest, then
 * the launcher activity), with the feed server standing in for the content servers. It prints what
 * the screen shows and saves a PNG of the window in target/. -Dtab=TAG opens that tab first.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

	@Test
	public void start() throws Exception {
		CBN activity = Host.startApp().get();
		Host.settle(1000);
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		String tab = System.getProperty("tab");
		if (tab != null && !tab.isEmpty()) {
			Host.showTab(activity, tab);
			Host.settle(1000);
		}
		StringBuilder out = new StringBuilder();
		out.append("Top bar: ").append(texts(activity.findViewById(R.id.container_top_bar))).append('\n');
		out.append("Tabs:");
		// TabHost keeps its tags to itself; the start reads them as a device's debugger would.
		Field specs = TabHost.class.getDeclaredField("mTabSpecs");
		specs.setAccessible(true);
		for (Object spec : (List<?>) specs.get(tabHost)) {
			String tag = ((TabHost.TabSpec) spec).getTag();
			out.append(' ').append(tag.equals(tabHost.getCurrentTabTag()) ? "[" + tag + "]" : tag);
		}
		out.append('\n');
		out.append("Screen:\n").append(screen(activity.findViewById(android.R.id.tabcontent)));
		out.append("Player bar: ").append(texts(activity.findViewById(R.id.container_player_app))).append('\n');
		System.out.println(out);
		save(activity.getWindow().getDecorView(), new File("target", "start-" + tabHost.getCurrentTabTag() + ".png"));
	}

	/** The texts of the visible TextViews under the view, on one line. */
	private static String texts(View view) {
		StringBuilder s = new StringBuilder();
		collect(view, s);
		return s.toString().trim();
	}

	private static void collect(View view, StringBuilder s) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				s.append(text.replace('\n', ' ')).append(" | ");
			}
		}
		if (view instanceof AdapterView) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), s);
			}
		}
	}

	/** The screen's own texts, then one line for each row of each list it holds. */
	private static String screen(View view) {
		StringBuilder s = new StringBuilder("  ").append(texts(view)).append('\n');
		rows(view, s);
		return s.toString();
	}

	private static void rows(View view, StringBuilder s) {
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				s.append("  - ").append(texts(adapter.getView(i, null, (ViewGroup) view))).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				rows(group.getChildAt(i), s);
			}
		}
	}

	private static void save(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file);
	}
}
