/*
 * Hosts the app lock main screen: a title bar with search and settings buttons over a two-tab
 * pager holding the locked-app list and the advanced settings. Each onStart first requires usage
 * access on Lollipop MR1 and later, showing a dialog and returning early until it is granted. Only
 * then is overlay permission checked: at once on the first start, after a one second delay on
 * later starts. Search text and mode changes reach the list fragment through the pager adapter's
 * fragment reference, which is null while that page is not instantiated.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.ui.fragment.AdvancedSettingsFragment;
import com.alsato.boost.applock.ui.fragment.AppLockAppListFragment;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.resources.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppLockMainActivity extends LockableActivity
{
	static final ThLogger logger = ThLogger.forClass(AppLockMainActivity.class);

	/**
	 * Kept as a field because the search button action and the mode listener read it after
	 * onCreate returns.
	 */
	TitleBar titleBar;
	/**
	 * Read by the search text and mode listeners to reach the list fragment; it is set in onCreate
	 * before any of them can fire.
	 */
	MainPagerAdapter pagerAdapter;
	/**
	 * Stays true until an onStart gets past the usage access check, because the early return there
	 * skips clearing it.
	 */
	private boolean firstLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_applock_main);

		List<TitleBar.ButtonItem> titleButtonItems = new ArrayList<>();
		titleButtonItems.add(new TitleBar.ButtonItem(
				new TitleBar.IconSpec(R.drawable.th_ic_vector_search),
				new TitleBar.TextSpec(R.string.search),
				new TitleBar.ItemActionListener()
				{
					@Override
					public void onAction()
					{
						// Switching to Search mode also reaches titleBarModeListener, which only
						// logs for that mode.
						titleBar.setTitleMode(TitleBar.TitleMode.Search);
					}
				}
		));
		titleButtonItems.add(new TitleBar.ButtonItem(
				new TitleBar.IconSpec(R.drawable.ic_vector_settting),
				new TitleBar.TextSpec(R.string.setting),
				new TitleBar.ItemActionListener()
				{
					@Override
					public void onAction()
					{
						Intent intent = new Intent(AppLockMainActivity.this, AppLockSettingsActivity.class);
						startActivity(intent);
					}
				}
		));

		titleBar = findViewById(R.id.title_bar);
		titleBar.getConfigure()
				.setTitle(TitleBar.TitleMode.View, R.string.title_app_lock)
				.setButtonItems(titleButtonItems)
				.setSearchTextListener(new TitleBar.SearchTextListener()
				{
					@Override
					public void onTextChanged(String text)
					{
						logger.debug("onSearchTextChanged: " + text);

						// The keyword is stored on the fragment and also applied to its adapter
						// filter; if page 0 is not instantiated, the text is dropped.
						AppLockAppListFragment fragment = pagerAdapter.lockedAppsFragment;
						if (fragment != null)
						{
							fragment.searchKeyword = text;
							fragment.adapter.getFilter().filter(text);
						}
					}
				})
				.setBackButtonClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				})
				.setModeChangeListener(titleBarModeListener)
				.apply();

		final ViewPager vpContent = findViewById(R.id.vp_content);
		// With only two pages, a limit of 3 keeps both fragments alive once created, so
		// lockedAppsFragment stays set while the pager exists.
		vpContent.setOffscreenPageLimit(3);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		vpContent.setAdapter(pagerAdapter);

		TabLayout tabLayout = findViewById(R.id.tl_tabs);
		tabLayout.setupWithViewPager(vpContent);
	}

	/**
	 * Created on the main thread and used only for the delayed overlay dialog; its pending
	 * callbacks are removed in onDestroy.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onStart()
	{
		super.onStart();

		// Dismiss last time shown dialog
		PermissionGuideHelper.onStart(this);
		// Removes any usage dialog left from an earlier start so permission is re-checked and a
		// fresh dialog is shown if it is still missing.
		dismissDialogFragment(GrantUsageAccessDialog.TAG);

		// First, we need to check usage stats permission
		if (PermissionGuideUtils.isLollipopMr1OrLater())
		{
			if (!PermissionGuideUtils.isUsageGranted(this))
			{
				// Ask for usage access
				GrantUsageAccessDialog dialog = GrantUsageAccessDialog.newInstance(AppLockSettings.hasShownUsageAccessDialog(this));
				dialog.showDialog(this, GrantUsageAccessDialog.TAG);
				// Skips the overlay check entirely until usage access is granted.
				return;
			}
		}

		if (firstLaunch)
		{
			// Clears a leftover overlay dialog before showing a new one on the first start.
			dismissDialogFragment(GrantFloatWindowDialog.TAG);
			showFloatWindowPermissionDialog();
			firstLaunch = false;
		}
		else
		{
			// Later starts show the overlay dialog after 1000 ms; showFloatWindowPermissionDialog
			// checks its tag, so a dialog already on screen is not duplicated.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showFloatWindowPermissionDialog();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Drops the pending delayed dialog so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private final TitleBar.ModeChangeListener titleBarModeListener = new TitleBar.ModeChangeListener()
	{
		@Override
		public void onModeChanged(TitleBar.TitleMode titleMode)
		{
			// In View mode the search text and the list filter are both reset to null, which shows
			// the full list again.
			if (titleMode == TitleBar.TitleMode.View)
			{
				// Leaving search mode cancels searching
				titleBar.setSearchText(null);
				AppLockAppListFragment lockedAppsFragment = pagerAdapter.lockedAppsFragment;
				if (lockedAppsFragment != null)
				{
					lockedAppsFragment.searchKeyword = null;
					lockedAppsFragment.adapter.getFilter().filter(null);
				}
			}
			else if (titleMode == TitleBar.TitleMode.Search)
			{
				logger.debug("onTitle Mode changed to search");
			}
			else
			{
				// Any mode other than View and Search is logged as an error and otherwise ignored.
				logger.error("Should not changed to this mode: " + titleMode);
			}
		}
	};

	private void showFloatWindowPermissionDialog()
	{
		// Nothing is shown once overlay permission is granted.
		if (!PermissionGuideUtils.isOverlayGranted(this))
		{
			// Not show dialog again if it is already shown
			if (getSupportFragmentManager().findFragmentByTag(GrantFloatWindowDialog.TAG) == null)
			{
				GrantFloatWindowDialog.newInstance().showDialog(this, GrantFloatWindowDialog.TAG);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// While searching, the first back press only returns the title bar to View mode instead of
		// closing the screen.
		if (titleBar.getTitleMode() == TitleBar.TitleMode.Search)
		{
			titleBar.setTitleMode(TitleBar.TitleMode.View);
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Supplies the two tabs and tracks the instance of the page 0 fragment so the activity can
	 * push search text into it.
	 */
	private final class MainPagerAdapter extends FragmentPagerAdapter
	{
		AppLockAppListFragment lockedAppsFragment;

		MainPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions other than 0 and 1 yield null; getCount returning 2 keeps the pager from
			// asking for them.
			Fragment f = null;
			if (position == 0)
			{
				f = new AppLockAppListFragment();
			}
			else if (position == 1)
			{
				f = new AdvancedSettingsFragment();
			}
			return f;
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			if (position == 0)
			{
				return getString(R.string.title_app_lock);
			}
			else if (position == 1)
			{
				return getString(R.string.advanced);
			}
			return null;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position)
		{
			// The reference is taken from whatever super returns rather than from getItem(), and is
			// cleared in destroyItem.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// Only page 0 is tracked, since only the app list fragment takes part in search.
			if (position == 0)
			{
				lockedAppsFragment = (AppLockAppListFragment) f;
			}
			return f;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
		{
			// Clearing the reference when page 0 is destroyed makes the listeners' null checks
			// skip a fragment that no longer exists.
			if (position == 0)
			{
				lockedAppsFragment = null;
			}
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Asks the user to grant overlay permission, using the common tip layout with the app icon
	 * hidden. "Continue" opens the overlay guide, closes the dialog and sets passLockForNextStop
	 * on the host activity.
	 */
	public static final class GrantFloatWindowDialog extends ThemedDialogFragment<AppLockMainActivity>
	{
		static final String TAG = "GrantFloatWindowDialogFragment";

		public static GrantFloatWindowDialog newInstance()
		{
			return new GrantFloatWindowDialog();
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			View rootView = View.inflate(getContext(), R.layout.dialog_common_tip, null);

			ImageView ivTip = rootView.findViewById(R.id.iv_tip);
			ivTip.setImageResource(R.drawable.img_vector_attention);
			ImageView ivIcon = rootView.findViewById(R.id.iv_app_icon);
			ivIcon.setVisibility(View.GONE);

			TextView tvDesc = rootView.findViewById(R.id.tv_desc);
			tvDesc.setText(R.string.dialog_msg_applock_grant_permission);

			Button btnNegative = rootView.findViewById(R.id.btn_negative);
			btnNegative.setText(R.string.not_now);
			btnNegative.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeDialog(getActivity());
				}
			});

			Button btnPositive = rootView.findViewById(R.id.btn_positive);
			btnPositive.setText(R.string.th_continue);
			btnPositive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PermissionGuideUtils.showOverlayGuide(getActivity());
					GrantFloatWindowDialog.this.closeDialog(getActivity());
					((AppLockMainActivity) getActivity()).passLockForNextStop = true;
				}
			});

			Builder builder = new Builder(getContext());
			builder.titleAreaMode = 8;
			builder.customView = rootView;
			return builder.create();
		}
	}

	/**
	 * Asks for usage access and cannot be dismissed with back or an outside touch, so the user
	 * must pick a button. OK opens the usage guide; the optional "Not now" finishes the host
	 * activity.
	 */
	public static final class GrantUsageAccessDialog extends ThemedDialogFragment<AppLockMainActivity>
	{
		static final String TAG = "GrantUsageAccessDialogFragment";

		private static final String KEY_SHOW_NEGATIVE_BUTTON = "show_negative_button";

		public static GrantUsageAccessDialog newInstance(boolean showNegativeButton)
		{
			GrantUsageAccessDialog dialogFragment = new GrantUsageAccessDialog();
			dialogFragment.setCancelable(false);
			Bundle bundle = new Bundle();
			bundle.putBoolean(KEY_SHOW_NEGATIVE_BUTTON, showNegativeButton);
			dialogFragment.setArguments(bundle);
			return dialogFragment;
		}

		/**
		 * Runs on every showing: tints the negative button gray, then records in AppLockSettings
		 * that the dialog has been shown, so the next instance gets a "Not now" button.
		 */
		@Override
		public void onStart()
		{
			super.onStart();

			Context context = getContext();
			if (context != null)
			{
				((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
						.setTextColor(ContextCompat.getColor(context, R.color.th_text_gray));
			}

			AppLockSettings.markUsageAccessDialogShown(getContext());
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			assert bundle != null;
			// Falls back to showing the negative button when the argument is missing.
			boolean showNegativeButton = bundle.getBoolean(KEY_SHOW_NEGATIVE_BUTTON, true);

			Builder builder = new ThemedDialogFragment.Builder(getContext())
					.setTitle(R.string.dialog_title_applock_grant_usage_access);
			builder.messageResId = R.string.dialog_msg_applock_grant_usage_access;
			builder = builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							AppLockMainActivity activity = (AppLockMainActivity) getActivity();
							if (activity != null)
							{
								PermissionGuideUtils.showUsageGuide(activity);
								// Set together with opening the usage guide, while the user is
								// sent out to system settings.
								activity.passLockForNextStop = true;
							}
						}
					});

			if (showNegativeButton)
			{
				builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						AppLockMainActivity activity = (AppLockMainActivity) getActivity();
						if (activity != null)
						{
							// Declining usage access closes the whole main screen, since onStart
							// would otherwise show this dialog again.
							activity.finish();
						}
					}
				});
			}

			return builder.create();
		}
	}
}
