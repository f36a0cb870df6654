/*
 * Shows a screen with a toolbar whose navigation button finishes the activity, and an
 * AboutFragment placed in R.id.container. The fragment's view is the inflated fragment_about
 * layout, which onCreateView returns as it is.
 */
package mm.anime.sub.moe.activity;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mm.anime.sub.moe.R;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_container);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// This listener and the home-as-up flag below both act on the same navigation icon, and a
		// tap on it finishes the activity.
		toolbar.setNavigationOnClickListener(new NavigationClickListener());

		final ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar may return null, so the title and up arrow are set only when an
		// action bar exists.
		if (actionBar != null) {
			actionBar.setTitle(R.string.nav_about);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// After recreation the fragment manager restores the fragment it already held, so adding
		// one only on a fresh start keeps a single AboutFragment in the container instead of two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new AboutFragment()).commit();
		}
	}

	class NavigationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	public static class AboutFragment extends Fragment {

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@NonNull
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view to
			// container itself; container only supplies the layout parameters.
			final View contentView = inflater.inflate(R.layout.fragment_about, container, false);

			final View developersView = contentView.findViewById(R.id.developersView);

			final View licensesView = contentView.findViewById(R.id.licensesView);

			
			final String packageName = getActivity().getPackageName();

			final String translatorId = getResources().getString(R.string.translator);
			

			final SharedPreferences sharedPreferences = getContext()
					.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
			
			return contentView;
		}

	}
}
