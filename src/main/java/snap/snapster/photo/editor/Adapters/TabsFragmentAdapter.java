package snap.snapster.photo.editor.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import snap.snapster.photo.editor.Global;
import snap.snapster.photo.editor.TextActivity;

/**
 * One sticker page per category in Global.stickerCatArray, in order.
 */
public class TabsFragmentAdapter extends FragmentPagerAdapter {

    public TabsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The category name is also the asset folder the page lists.
        return TextActivity.TestFragment.newInstance(Global.stickerCatArray[position]);
    }

    @Override
    public int getCount() {
        return Global.stickerCatArray.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Global.stickerCatArray[position];
    }
}
