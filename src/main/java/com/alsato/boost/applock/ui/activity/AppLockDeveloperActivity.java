/*
 * Builds a developer screen with a single list row, "Reset", that wipes the app lock setup.
 * Clicking it disables locking in both AppLockManager and AppLockSettings, stops monitoring and
 * clears the stored credentials on the main thread. It then deletes every row of the locked_app
 * table on a background thread, and calls AppLockAlarmScheduler only when at least one row was
 * removed.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.config.AppLockAlarmScheduler;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.resources.R;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppLockDeveloperActivity extends LockableActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_developer);

		TitleBar titleBar = findViewById(R.id.title_bar);
		configTitleBar(titleBar);

		List<ThinkListItem> thinkItemList = new ArrayList<>();
		// The item id 1 is the value resetItemListener compares against, so changing one requires
		// changing the other.
		ThinkListTextItem item = new ThinkListTextItem(this, 1, "Reset");
		item.setThinkItemClickListener(resetItemListener);
		thinkItemList.add(item);

		ThinkList thinkList = findViewById(R.id.tl_main);
		ThinkListAdapter adapter = new ThinkListAdapter(thinkItemList);
		thinkList.setAdapter(adapter);
	}

	private void configTitleBar(TitleBar titleBar)
	{
		titleBar.getConfigure()
				.setTitle(TitleBar.TitleMode.View, R.string.title_app_lock)
				.setBackButtonClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				})
				.apply();
	}

	private final ThinkListItem.OnThinkItemClickListener resetItemListener = new ThinkListItem.OnThinkItemClickListener()
	{
		@Override
		public void onThinkItemClick(int resId)
		{
			// Only id 1 is handled; clicks carrying any other id do nothing.
			if (resId == 1)
			{
				// Reset turns locking off in the manager and in AppLockSettings.
				// It stops monitoring, clears the password, pattern and security question, and
				// sets the lock type back to 1.
				AppLockManager.getInstance(AppLockDeveloperActivity.this).setAppLockEnabled(false);
				AppLockManager.getInstance(AppLockDeveloperActivity.this).stopMonitor();

				AppLockSettings.setAppLockEnabled(AppLockDeveloperActivity.this, false);

				AppLockSettings prefs = AppLockSettings.getInstance(AppLockDeveloperActivity.this);
				prefs.setLockType(1);
				prefs.setPatternPassword(null);
				prefs.setPinPassword(null);
				prefs.setSecurityQuestion(null, null);

				// The database delete runs on a new thread so the click handler does not block on
				// disk I/O; the preference changes above have already been applied by then.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						AppLockManager manager = AppLockManager.getInstance(AppLockDeveloperActivity.this);
						// A null where clause deletes all rows and the call returns the number
						// removed; when the table was already empty the count is 0 and no alarm is
						// scheduled.
						if (manager.database.dbHelper.getWritableDatabase().delete("locked_app", null, null) > 0)
						{
							AppLockAlarmScheduler.schedule(manager.appContext, 4);
						}
					}
				}).start();

				// The toast appears right after the thread starts, so it does not mean the table
				// delete has finished.
				Toast.makeText(AppLockDeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
