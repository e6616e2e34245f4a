/*
 * Lists help topic titles from a string array. On a tap, it reads the matching raw resource and
 * opens its text in WebActivity. The tapped position indexes mDetail, so the order and length of
 * that array must match the titles.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;

import larry.util.FileUtil;
import larry.util.Log;

import ygdj.o2o.online.R;
import ygdj.o2o.online.WebActivity;

public class HelpFragment extends BaseFragment {
  private static final String TAG = HelpFragment.class.getName();
  String mTitle;
  String[] mTitles;
  /**
   * Raw resources in the same order as the entries of help_title, so position n opens help n.
   */
  int[] mDetail = new int[] { R.raw.help0, R.raw.help1, R.raw.help2, R.raw.help3, R.raw.help4};
  
  public static HelpFragment newInstance(String title) {
    HelpFragment f = new HelpFragment();
    f.mTitle = title;
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // mTitle comes from newInstance and becomes the screen title.
    getActivity().setTitle(mTitle);
    mTitles = getResources().getStringArray(R.array.help_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_help, null);
    ListView list = (ListView) v.findViewById(R.id.help_list);
    list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_text, R.id.list_item_text, getResources().getStringArray(R.array.help_title)));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showHelpContent(mDetail[position]);
      }
    });
    return v;
  }

  private void showHelpContent(int id){
    // Starts empty, so a failed read still opens WebActivity, with empty content.
    byte[] bytes = new byte[]{};
    try {
      bytes = FileUtil.readInputStream(getResources().openRawResource(id));
    } catch (IOException e) {
      Log.e(TAG, e);
    }
    // Decodes with the platform default charset, which is UTF-8 on Android.
    String data = new String(bytes);
    WebActivity.invoke(getActivity(), data, getString(R.string.help), 0);
  }

  @Override
  public void initMenu() {
    getMenuBar().setVisibility(View.GONE);
  }
}
