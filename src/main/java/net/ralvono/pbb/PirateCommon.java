/*
 * Bundles actions that screens share: dialogs, links, store pages, sharing, torrent downloads and
 * theme handling. Dialogs and started activities all use the injected context, so they belong to
 * whichever context the bean was built or rebound with. The theme is kept as a string preference
 * that getTheme maps back to a PBBTheme. fixPadding and setStatusbarTint act only for the pirate
 * theme on KitKat or later.
 */
package net.ralvono.pbb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.google.common.base.Preconditions;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.preferences.PiratePrefs_;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class PirateCommon {

    @App PirateApplication app;
    @StringRes String prefDialogShare;
    @StringRes String prefDialogClose;
    @RootContext Context context;
    @Pref PiratePrefs_ prefs;
    @StringRes String supportUrl;
    @Bean Licencing licencing;
    @StringRes String marketUrl;

    /**
     * Maps a licence status to the HTML fragment shown in the about dialog. The five listed
     * statuses render as Premium, and every other status as missing information.
     */
    private static String htmlFor(LicenseReceiver.Status premiumStatus) {
        String statusStr;
        switch (premiumStatus) {
            case LICENCED:
            case BAD_SIGNATURE:
            case LVL_ERROR:
            case NOT_INSTALLED:
            case LVL_DENIED:
                statusStr = "<font color='#669900'>Premium</font>";
                break;
            default:
                statusStr = "<font color='#FF8800'>Information missing</font>";
        }
        return statusStr;
    }

    /**
     * Offers to search the store for a torrent client. The market: link needs a store app to
     * handle it, and when none does, the web search page opens instead.
     */
    private void noClientAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.noclient_title)
                .setMessage(R.string.noclient_message)
                .setNegativeButton(R.string.noclient_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.noclient_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse("market://search?q=bittorrent")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=bittorrent&c=apps")));
                        }
                    }
                });
        builder.show();
    }

    public void about() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        // Both the name lookup and the version lookup throw if the app's own package cannot be
        // found.
        dialog.setTitle(app.appName() + ' ' + app.versionName());
        dialog.setMessage(Html.fromHtml(
                "by Harbor Works <support@harborworks.example><br/>"
                        + "LicenseReceiver: " + htmlFor(licencing.getPremiumStatus())));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, prefDialogClose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, prefDialogShare, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Shares the app name as the subject and the marketUrl resource as the text.
                shareApplication(app.appName(), marketUrl);
            }
        });
        dialog.show();
    }

    public void downloadTorrent(Torrent torrent) {
        // Download the magnetLink as torrent
        String magnetLink = torrent.magnetLink;
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse(magnetLink));

        // Verify it resolves
        PackageManager packageManager = context.getPackageManager();
        // Checking for resolvers first means a magnet link with no installed client shows the
        // alert instead of throwing ActivityNotFoundException.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;

        // Start an activity if it's safe
        if (isIntentSafe) {
            context.startActivity(i);
        } else {
            noClientAlert();
        }
    }

    /**
     * Pads the container by the system bar insets. Other themes, and releases before KitKat, leave
     * the padding unchanged.
     */
    public void fixPadding(Activity activity, View container) {
        if (getTheme() != PBBTheme.PIRATE) {
            // Only hack in pirate theme
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            container.setPadding(0, config.getPixelInsetTop(true),
                    config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }
    /**
     * Any value other than "hololight" or "holodark", including an unset one, gives the pirate
     * theme.
     */
    public PBBTheme getTheme() {
        String theme = prefs.theme().get();
        if ("hololight".equals(theme)) {
            return PBBTheme.HOLO_LIGHT;
        } else if ("holodark".equals(theme)) {
            return PBBTheme.HOLO_DARK;
        }
        return PBBTheme.PIRATE;
    }

    /**
     * The market: link opens the store app. Without one, ActivityNotFoundException sends the same
     * id to the web store page.
     */
    public void openMarket(String appId) {
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    public void openSupport() {
        final Intent supportIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl));
        context.startActivity(supportIntent);
    }

    /**
     * Unlike downloadTorrent, this makes no resolver check, so a URL that nothing handles throws
     * ActivityNotFoundException.
     */
    public void openUrl(String url) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public void setStatusbarTint() {
        if (getTheme() != PBBTheme.PIRATE) {
            // Only hack in pirate theme
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Casts the root context to Activity, so this must only be called on a bean whose
            // context is an Activity.
            SystemBarTintManager tintManager = new SystemBarTintManager((Activity) context);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(context.getResources().getColor(R.color.pb_brown));
        }
    }

    public void setTheme(final PBBTheme theme) {
        Statistics.logThemeChange(theme.id);
        // Stores theme.id. getTheme recognises only "hololight" and "holodark", so any other
        // stored id reads back as the pirate theme.
        prefs.theme().put(theme.id);
    }

    public void shareApplication(String subject, String link) {
        // Starts the send intent directly, without wrapping it in a chooser.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(shareIntent);
    }

    public void shareTorrent(Torrent torrent) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, torrent.name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, torrent.pageUrl);
        context.startActivity(shareIntent);
    }

    public void showThemeChooser(final PBBTheme.OnThemeSelected callback) {
        final Context context = this.context;
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The label order (0 pirate, 1 light, 2 dark) must match both switches below, which
        // translate between a theme and its index.
        String[] labels = new String[]{PBBTheme.PIRATE.label(context),
                PBBTheme.HOLO_LIGHT.label(context),
                PBBTheme.HOLO_DARK.label(context)};
        Integer currentSelection;
        switch (getTheme()) {
            case PIRATE:
            default:
                currentSelection = 0;
                break;
            case HOLO_LIGHT:
                currentSelection = 1;
                break;
            case HOLO_DARK:
                currentSelection = 2;
                break;
        }
        builder.setTitle(R.string.theme_dialogTitle)
                .setSingleChoiceItems(labels, currentSelection,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PBBTheme theme;
                                switch (which) {
                                    case 1:
                                        theme = PBBTheme.HOLO_LIGHT;
                                        break;
                                    case 2:
                                        theme = PBBTheme.HOLO_DARK;
                                        break;
                                    case 0:
                                    default:
                                        theme = PBBTheme.PIRATE;
                                }
                                // Each tap calls back with the chosen theme. Nothing here stores
                                // it or dismisses the dialog, so the callback decides.
                                callback.onSelected(theme);
                            }
                        });
        builder.create().show();
    }

}
