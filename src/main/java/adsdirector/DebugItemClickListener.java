package adsdirector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.google.android.ump.UserMessagingPlatform;
import com.velvotra.core.AdsManager;
import com.velvotra.director.AdsDebugActivity;
import com.velvotra.director.UmpCompleteCallback;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import ump.UmpUtils;

/**
 * The actions of the ads debug screen's text rows, by row id.
 */
public final class DebugItemClickListener implements ThinkListItem.OnThinkItemClickListener {
    private final AdsDebugActivity activity;

    public DebugItemClickListener(AdsDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThinkItemClick(int id) {
        switch (id) {
            case 15:
            case 16:
                // Update the consent state; a form would show here if consent were required.
                UmpUtils.update(activity, new UmpCompleteCallback(activity));
                break;
            case 17:
                UserMessagingPlatform.getConsentInformation(activity).reset();
                activity.buildDiagnosticItems();
                break;
            case 18: {
                String tcString = UmpUtils.getTcString(activity);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("UMP TC String", tcString == null ? "" : tcString));
                Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                break;
            }
            case 11:
                if (activity.adViewHolder != null) {
                    activity.adViewHolder.release();
                    activity.adViewHolder = null;
                }
                break;
            default:
                // Ad debug and the show-ad rows need the ads director, which must be initialized.
                if (!AdsManager.getInstance().initialized) {
                    AdsManager.logger.debug("Not initialized, cancel debug action " + id);
                    Toast.makeText(activity, "Ads are not initialized", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
