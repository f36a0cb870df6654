package mm.anime.sub.moe.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies the two pages of a tabbed pager: page 0 is an mmsub fragment and page 1 is a MMSubBook
 * list, each with its own tab title.
 */
public class TabsAdapter extends FragmentPagerAdapter{

    public TabsAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public int getCount(){
        // Two pages, so the pager asks getItem and getPageTitle only for positions 0 and 1.
        return 2;
    }
    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 and 1 would return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new mmsub();
                break;
            case 1:
                fragment = new MMSubBook();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Outside positions 0 and 1 the title stays empty.
        String title = "";
        switch (position){
            case 0:
                title = "MM \u1005\u102c\u1010\u1014\u1039\u1038\u1011\u102d\u102f\u1038 Anime series \u1019\u103a\u102c\u1038";
                break;
            case 1:
                title = "MM \u1005\u102c\u1010\u1014\u1039\u200b\u1038\u1011\u102d\u102f\u1038 Manga & Webtoon \u1019\u103a\u102c\u1038";
                break;

        }
        return title;
    }

}
