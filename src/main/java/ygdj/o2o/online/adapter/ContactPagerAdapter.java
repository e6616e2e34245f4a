/*
 * Backs a pager of ContactDetailFragment pages, one per Contact. instantiateItem records each
 * fragment by position in mPages and registers it with a JazzyViewPager container. delete uses
 * mPages to remove the fragments whose positions shift, and getItemPosition reports removed
 * fragments as POSITION_NONE so the pager rebuilds them through getItem. changeDefault marks one
 * contact as default and clears the rest, and updateData swaps the list. Every mutating method
 * ends with notifyDataSetChanged.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import larry.widget.jazzyviewpager.JazzyViewPager;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.fragment.ContactDetailFragment;

public class ContactPagerAdapter extends FragmentPagerAdapter {

    Context mContext;
    List<Contact> mContacts;
    FragmentManager mFragmentManager;
    /**
     * Maps each position to the fragment last instantiated there; entries are removed only in
     * delete.
     */
    HashMap<Integer, Fragment> mPages = new HashMap<Integer, Fragment>();

    public ContactPagerAdapter(FragmentManager fm, List<Contact> contacts) {
        super(fm);
        mFragmentManager = fm;
        mContacts = contacts;
    }

    public void updateData(List<Contact> contacts) {
        mContacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Contacts are matched by id and changed in place; for example, with ids 1, 2 and 3 and
     * contact 2 as the default, changeDefault on contact 3 sets 3 and clears 2.
     */
    public void changeDefault(Contact contact) {
        for (Contact c : mContacts) {
            if (c.getId() == contact.getId()) {
                c.setDefault(true);
            } else {
                if (c.isDefault()) {
                    c.setDefault(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment already in the manager under this position's tag
        // and calls getItem only when there is none, which is why delete must remove stale
        // fragments.
        Object obj = super.instantiateItem(container, position);
        mPages.put(position, (Fragment) obj);
        if (container instanceof JazzyViewPager) {
            ((JazzyViewPager) container).setObjectForPosition(obj, position);
        }
        return obj;
    }

    /**
     * Pages removed by delete are dropped, so the pager asks for them again.
     */
    @Override
    public int getItemPosition(Object object) {
        return ((Fragment) object).isAdded() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mContacts == null ? 0 : mContacts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContacts == null ? "" : mContacts.get(position).getName();
    }

    @Override
    public Fragment getItem(int i) {
        // The new fragment receives this adapter and its index as well as the contact.
        return mContacts == null ? null : ContactDetailFragment.newInstance(this, mContacts.get(i), i);
    }

    public void delete(int index) {
        // This removes the contact by index, not by object.
        mContacts.remove(index);
        // Unless the last contact went, the pages from index on were made for the deleted contact
        // or an old index. They are removed, so getItem builds them again for the contacts now at
        // their positions.
        if (index < mContacts.size()) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // For example, with five contacts, delete(1) leaves four, and i runs from 1 to 4 so
            // that the old last page at 4 is removed too.
            for (int i = index; i <= mContacts.size(); i++) {
                if (mPages.containsKey(i)) {
                    ft.remove(mPages.remove(i));
                }
            }
            ft.commit();
            // The removal is executed at once so the fragments are detached before
            // notifyDataSetChanged calls getItemPosition.
            mFragmentManager.executePendingTransactions();
        }
        notifyDataSetChanged();
    }
}
