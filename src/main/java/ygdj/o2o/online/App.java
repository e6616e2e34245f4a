package ygdj.o2o.online;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

import larry.util.DeviceUtil;

import ygdj.o2o.model.Category;
import ygdj.o2o.model.Client;
import ygdj.o2o.model.Home;
import ygdj.o2o.model.Login;
import ygdj.o2o.online.sql.SQLiteHelper;

/**
 * Application state shared by the screens: the bound client, the home data the splash loaded,
 * the chat contacts, and the location client with its last fix.
 */
public class App extends Application {
	/** Where binding was asked for, so the action can resume after it. */
	public static final int LOGIN_HOME = 1;
	public static final int LOGIN_PUBLISH = 2;
	public static final int LOGIN_CHAT = 3;
	public static final int LOGIN_MAP = 4;

	private static App instance;

	Client client;
	Home home;
	Map<String, User> contactList;
	LocationClient locationClient;
	BDLocation location;
	Login login = new Login();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The stored client, or a new one with uid 0 while none is bound. */
	public Client getClient() {
		if (client == null) {
			client = SQLiteHelper.getInstance(this).getClient();
			if (client == null) {
				client = new Client();
			}
		}
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
		SQLiteHelper.getInstance(this).updateClient(client);
	}

	public Home getHome() {
		return home;
	}

	public void setHome(Home home) {
		this.home = home;
	}

	public Category findCategoryById(int id) {
		if (home != null && home.getCategories() != null) {
			for (Category c : home.getCategories()) {
				if (c.getId() == id) {
					return c;
				}
			}
		}
		return null;
	}

	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(this).getContactList();
		}
		return contactList;
	}

	public int getUnreadChatCount() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	public LocationClient getLocationClient() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation l) {
					location = l;
				}
			});
		}
		return locationClient;
	}

	/** The last fix, or null before the first one. */
	public BDLocation getBDLocation() {
		return location;
	}

	public Login getLogin() {
		return login;
	}

	/** Query parameters that identify the client and device, for a URL that already has a query. */
	public static String genGYTParameters(Context ctx) {
		return "&uid=" + getInstance().getClient().getUid() + "&mid=" + DeviceUtil.getMid(ctx)
				+ "&device=" + DeviceUtil.getDevice();
	}
}
