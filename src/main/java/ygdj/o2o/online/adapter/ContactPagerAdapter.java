package ygdj.o2o.online.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import larry.widget.jazzyviewpager.JazzyViewPager;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.fragment.ContactDetailFragment;

/**
 * Provides one ContactDetailFragment page per contact.
 */
public class ContactPagerAdapter extends FragmentPagerAdapter {

    Context mContext;
    List<Contact> mContacts;

    public ContactPagerAdapter(FragmentManager fm, List<Contact> orders) {
        super(fm);
        mContacts = orders;
    }

    public void updateData(List<Contact> contacts) {
        mContacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Contacts are matched by getId(). The match becomes the default and every other contact has
     * the flag cleared, so with unique ids only one default remains.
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
        // The superclass creates or reuses the fragment, which is then registered by position with
        // JazzyViewPager.
        Object obj = super.instantiateItem(container, position);
        if (container instanceof JazzyViewPager) {
            ((JazzyViewPager) container).setObjectForPosition(obj, position);
        }
        return obj;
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
        // Each fragment receives this adapter and its index.
        return mContacts == null ? null : ContactDetailFragment.newInstance(this, mContacts.get(i), i);
    }

    public void delete(int index) {
        // index must be in range, and the list must support removal.
        mContacts.remove(index);
        notifyDataSetChanged();
    }
}
