package com.beldarex.core.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.beldarex.core.R;
import com.beldarex.core.fragments.SitesByRegion;
import com.beldarex.core.fragments.SitesFav;
import com.beldarex.core.model.DataManager;

/**
 * Hosts two tabs, sites by region and favorite sites, and reopens whichever tab was selected last,
 * as stored in DataManager.
 */
public class TabbedMain extends AppCompatActivity {

    DataManager myDataManager;

    private SitesByRegion sitesByRegionFragment;
    private SitesFav sitesFavFragment;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_main);
        
        myDataManager = new DataManager();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        // This must follow setAdapter, because the pager has no pages to select before it has an
        // adapter.
        mViewPager.setCurrentItem(myDataManager.getTabLastPosition());

        TabLayout tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(mViewPager);

        // The listener is registered after the initial setCurrentItem, so restoring the saved tab
        // does not trigger the save and refresh below.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Manage favs list updates
                myDataManager.setTabLastPosition(position);
                            
                switch (position){
                    case 0:
                        // Both fragments are created lazily in getItem and set up their
                        // siteAdapter later, so either field can still be null here.
                        if (sitesByRegionFragment != null &&
                                sitesByRegionFragment.siteAdapter!=null) {
                            // The region list is reloaded only when the favorites tab reported
                            // edits, and the flag is then cleared so later visits skip the reload.
                            if (sitesFavFragment.hasChanges){
                                sitesByRegionFragment.UpdateDatasource();
                                sitesFavFragment.hasChanges = false;
                            }                            
                        }

                        break;
                    case 1:
                        if (sitesFavFragment != null &&
                                sitesFavFragment.siteAdapter!=null) {
                            // The favorites list is reloaded on every visit to this tab.
                            sitesFavFragment.UpdateDatasource();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing. The dialog is not cancelable, so only Yes
        // or No dismiss it, and only Yes finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_question)
                .setCancelable(false)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.answer_no, null)
                .show();
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tabbed_main, menu);

        // The menu resource may not contain the search item, so everything below runs only when it
        // is found.
        MenuItem item1 = menu.findItem(R.id.action_search);
        if(item1!=null){
            searchView = (SearchView) MenuItemCompat.getActionView(item1);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                public boolean onClose() {
                    return false;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            // The hint goes on the AppCompat internal text field, looked up by its library id.
            EditText searchText = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            searchText.setHint(R.string.text_search_hint);

            searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                public boolean onQueryTextSubmit(String query) {

                    // A query shorter than 3 characters, such as "ab", is rejected with a toast,
                    // and this listener does not start SearchSiteResults for it.
                    if (query.length()<3){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_search_validation_query_length), Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    Intent intent = new Intent(getApplicationContext(), SearchSiteResults.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // SearchSiteResults reads the query under the "searchSite" key. Returning true
                    // marks the submit as handled.
                    intent.putExtra("searchSite", query);

                    startActivity(intent);
                    return true;
                }

                public boolean onQueryTextChange(String newText) {
                    return false;
                }

            });

            SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
            // Links the SearchView to the searchable configuration of this activity's component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the add-custom-site item is handled here. Every other item goes to the superclass,
        // which also covers Home/Up.
        switch (id){
            case R.id.action_add_custom_site:
                startActivity(new Intent(this, AddCustomSite.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Keeping the section number in the arguments lets it survive fragment recreation,
            // unlike a constructor parameter.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tabbed_main, container, false);
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
         * position. After the activity is recreated, the restored fragments are reused and the two
         * fields stay null, which is why onPageSelected checks them.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Pages other than the two tabs fall back to a PlaceholderFragment.
            Fragment newFragment = PlaceholderFragment.newInstance(position + 1);
            switch (position){
                case 0:
                    sitesByRegionFragment = new SitesByRegion();
                    newFragment = sitesByRegionFragment;
                    break;
                case 1:
                    sitesFavFragment = new SitesFav();
                    newFragment = sitesFavFragment;
                    break;
            }
            return newFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets a null title.
            String result = null;
            switch (position) {
                case 0:
                    result = getString(R.string.tab_title_all);
                    break;
                case 1:
                    result = getString(R.string.tab_title_favs);
                    break;
            }

            return result;
        }

        /**
         * This count must match the cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}
