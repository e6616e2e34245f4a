/*
 * Screen for sending a free-text feedback message to the server. The left menu button checks the
 * text and calls feedback, which rejects messages longer than 128 characters with a toast.
 * Otherwise feedback posts the text, together with the current client, in an AsyncTask. editText
 * is set in onCreateView and read only by the button handler.
 */
package ygdj.o2o.online.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import larry.util.AppUtil;

import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.R;
import ygdj.o2o.online.net.HttpHelper;

public class FeedbackFragment extends BaseFragment {
  
  EditText editText;
  public static FeedbackFragment newInstance() {
    FeedbackFragment f = new FeedbackFragment();
    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title is set in onCreate, before the view exists.
    getActivity().setTitle(R.string.feedback);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     setHasOptionsMenu(true);
     View v = inflater.inflate(R.layout.fragment_feedback, null);
     editText = (EditText)v.findViewById(R.id.feedback_content);
     return v;
  }

  @Override
  public void initMenu() {
    // Only the left menu slot is used; the right and special slots are turned off.
    setMenuLeft(true, R.string.commit, new View.OnClickListener(){
      @Override
      public void onClick(View v) {
          String content = editText.getText().toString();
          // Empty text is flagged on the field itself, while text that is too long is reported by
          // a toast in feedback.
          if (TextUtils.isEmpty(content)) {
            editText.setError(getString(R.string.error_invalid_content));
          } else {
            feedback(content); 
          }
      }

    });
    setMenuRight(false, 0, null);
    setMenuSpecial(false, 0, null);
  }
  private void feedback(String content) {
    // The limit is 128 characters; for example, a 129-character message gets the too-long toast
    // and nothing is sent.
    if (content.length() > 128){
      Toast.makeText(getActivity(),  R.string.error_invalid_content_too_long, Toast.LENGTH_LONG).show();
    } else {
      // The request runs off the UI thread. Code 0 counts as success and closes the host activity
      // if it is still there, and any other code shows the network error toast.
      AsyncTask<String, Void, Result<Void>> task = new AsyncTask<String, Void, Result<Void>>() {
        @Override
        protected void onPreExecute(){}
        @Override
        protected Result<Void> doInBackground(String... params) {
          return new HttpHelper(getActivity()).feedback(App.getInstance().getClient(), params[0]);
        }
        @Override
        protected void onPostExecute(final Result<Void> result) {
          if (result.getCode() == 0) {
            // Toasts use the application context, so they still show if the fragment was detached
            // while the request ran.
            Toast.makeText(App.getInstance(), R.string.success_commit, Toast.LENGTH_LONG).show();
            if (getActivity() != null) FeedbackFragment.this.getActivity().finish();
          } else {
            Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
          }
        }
      };
      AppUtil.startTask(task, content);
    }
  }
}
