package ygdj.o2o.online;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shared fragment transactions. With backStack true the change is added to the back stack, so
 * back undoes it.
 */
public class FragmentHelper {

	public static void addFragment(FragmentManager fm, Fragment fragment, int container, boolean backStack){
		// a re-created activity already holds its restored fragments there
		if(fm.findFragmentById(container) != null){
			return;
		}
		FragmentTransaction ft = fm.beginTransaction().add(container, fragment);
		if(backStack){
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public static void replaceFragment(FragmentManager fm, Fragment fragment, int container, boolean backStack){
		// support-v4 r7 would remove a fragment replaced by itself; one already shown stays as it is
		if(fragment.isAdded()){
			return;
		}
		FragmentTransaction ft = fm.beginTransaction().replace(container, fragment);
		if(backStack){
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public static void showDialog(FragmentManager fm, DialogFragment dialog){
		dialog.show(fm, "dialog");
	}
}
