/*
 * Sets up the app's main screen: a toolbar with a drawer toggle, a NavigationView drawer, and a
 * ViewPager of TabsAdapter fragments joined to a TabLayout. The tabs and a separate content frame
 * share one area, and showContent switches between them, with null meaning the tabs.
 * DrawerItemListener closes the drawer on every pick. It then maps each item id to a fragment, to
 * the tabs for home, or to AboutActivity.
 */
package mm.anime.sub.moe.activity;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.fragment.EngSubSeries;
import mm.anime.sub.moe.fragment.MMDataSeries;
import mm.anime.sub.moe.fragment.MMSubMovie;
import mm.anime.sub.moe.fragment.TabsAdapter;

/**
 * The screen the splash opens: the series and manga tabs first, and a drawer whose items show the
 * other lists in the same content area or open AboutActivity.
 */
public class MainDrawer extends AppCompatActivity {
	private DrawerLayout drawerLayout;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Hidden while the tabs show. When visible, it holds the fragment a drawer item picked.
	 */
	private View contentFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawer);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(toggle);
		// syncState, called after the toggle is added as a listener, sets the toolbar icon to
		// match the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(new DrawerItemListener());

		tabLayout = findViewById(R.id.tabs);
		viewPager = findViewById(R.id.viewpager);
		contentFrame = findViewById(R.id.content_frame);
		viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		// setupWithViewPager builds the tabs from the adapter's pages, so the adapter must be set
		// first.
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Shows the tabs, or replaces them with fragment in the content area.
	 */
	private void showContent(Fragment fragment) {
		// For null, the tabs and pager show and the frame hides; for a fragment it is the reverse.
		// The last fragment stays in the hidden frame until the next pick replaces it.
		int tabsVisibility = fragment == null ? View.VISIBLE : View.GONE;
		tabLayout.setVisibility(tabsVisibility);
		viewPager.setVisibility(tabsVisibility);
		contentFrame.setVisibility(fragment == null ? View.GONE : View.VISIBLE);
		if (fragment != null) {
			// replace drops whatever fragment the frame held, so picks do not stack. With no
			// addToBackStack, Back does not undo the switch.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	class DrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			drawerLayout.closeDrawer(GravityCompat.START);
			switch (item.getItemId()) {
				case R.id.nav_home:
					showContent(null);
					break;
				case R.id.nav_movie:
					showContent(new MMSubMovie());
					break;
				case R.id.nav_data:
					showContent(new MMDataSeries());
					break;
				case R.id.nav_eng:
					showContent(new EngSubSeries());
					break;
				case R.id.nav_about:
					startActivity(new Intent(MainDrawer.this, AboutActivity.class));
					// Returning false leaves About unchecked in the drawer, since it opens another
					// screen. The list items return true below and become the checked item.
					return false;
			}
			// An id without a case also reaches this line. It is shown as selected without
			// changing the content.
			return true;
		}
	}
}
