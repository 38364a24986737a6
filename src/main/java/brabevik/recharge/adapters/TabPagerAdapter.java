/*
 * Supplies the pages of a tabbed pager: each page position maps to one of four fragment screens,
 * created fresh whenever the pager asks for it. The page count comes from the caller rather than
 * from the number of screens known here.
 */
package brabevik.recharge.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.ui.fragments.recharge.DthRecharge;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.recharge.MobileRecharge;
import brabevik.recharge.ui.fragments.recharge.PostPaidBill;

/**
 * Adapter Class
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public TabPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 give MobileRecharge, DthRecharge, PostPaidBill and EBBillPay in that
        // order; any other position leaves the result null.
        FragmentParent fragmentParent = null;
        switch (position) {
            case 0:
                fragmentParent = new MobileRecharge();
                break;
            case 1:
                fragmentParent = new DthRecharge();
                break;
            case 2:
                fragmentParent = new PostPaidBill();
                break;
            case 3:
                fragmentParent = new EBBillPay();
                break;
        }

        return fragmentParent;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
