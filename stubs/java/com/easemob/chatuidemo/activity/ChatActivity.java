// Stand-in for the chat UI library's chat screen, written for this project.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

/**
 * Views are built in code. With the extras "userId"/"userName" it shows that conversation (marked
 * read while shown) with a text box and send button; without a peer it lists the saved contacts to
 * pick one.
 */
public class ChatActivity extends Activity {
	String userId;
	String userName;
	ArrayAdapter<String> adapter;

	public static void invoke(Context ctx) {
		ctx.startActivity(new Intent(ctx, ChatActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(20);
		root.addView(title);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		if (userId == null) {
			title.setText("联系人");
			final List<User> users = new ArrayList<User>(new UserDao(this).getContactList().values());
			for (User user : users) {
				adapter.add(user.getNick());
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					User user = users.get(position);
					Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
					intent.putExtra("userId", user.getUsername());
					intent.putExtra("userName", user.getNick());
					startActivity(intent);
				}
			});
		} else {
			title.setText(userName);
			LinearLayout bar = new LinearLayout(this);
			final EditText text = new EditText(this);
			bar.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button send = new Button(this);
			send.setText("发送");
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(text.getText())) {
						EMChatManager.getInstance().sendMessage(userId, text.getText().toString());
						text.setText("");
						showMessages();
					}
				}
			});
			bar.addView(send);
			root.addView(bar);
		}
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (userId != null) {
			showMessages();
		}
	}

	void showMessages() {
		EMChatManager.getInstance().markAllMessagesAsRead(userId);
		adapter.clear();
		for (EMMessage m : EMChatManager.getInstance().getConversation(userId)) {
			adapter.add((m.getFrom() == null ? "我" : userName) + ": " + m.getText());
		}
	}
}
