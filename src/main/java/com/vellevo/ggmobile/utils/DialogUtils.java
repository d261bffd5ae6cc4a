package com.vellevo.ggmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.billing.IabStarter;

/**
 * The application's dialogs: information, confirmation, network error, progress, and the rate-us,
 * go-to-shop and privacy policy invitations.
 * <p>
 * Dialogs are shown on the main thread even when asked from another one (the lesson page's
 * JavaScript bridge does). Nothing is shown when there is no screen to show it on (a null context,
 * or a finishing activity, as fragments pass their host from network callbacks).
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Information with an OK button.
     *
     * @param ctx     Screen to show it on.
     * @param message Text, may be styled or null.
     */
    public static void alert(Context ctx, CharSequence message) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * Titled information with an OK button.
     */
    public static void alert(Context ctx, String title, String message) {
        alert(ctx, title, message, null);
    }

    /**
     * Titled information whose OK button runs the listener.
     *
     * @param onOk Run on OK, may be null.
     */
    public static void alert(Context ctx, String title, String message, DialogInterface.OnClickListener onOk) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk));
    }

    /**
     * Question with OK and Cancel. Only OK runs the listener; Cancel just closes the dialog.
     *
     * @param onConfirm Run on OK.
     */
    public static void confirm(Context ctx, String title, String message, DialogInterface.OnClickListener onConfirm) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * Network error with Retry and Cancel. Leaving the dialog with Back counts as Cancel.
     *
     * @param onRetry  Run on Retry.
     * @param onCancel Run on Cancel.
     */
    public static void networkError(Context ctx, final Runnable onRetry, final Runnable onCancel) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setTitle(R.string.alert)
                .setMessage(R.string.network_error_msg)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRetry.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                }));
    }

    /**
     * Shows a spinning progress dialog. Call on the main thread.
     *
     * @param messageResId Text under the spinner.
     * @return The dialog, to dismiss when the work ends.
     */
    public static Dialog progress(Context ctx, int messageResId) {
        return ProgressDialog.show(ctx, null, ctx.getString(messageResId), true);
    }

    /**
     * Invites the user to rate the application. Rate opens the store and Never stop the
     * invitations; Later (or Back) starts the count to the next one again.
     */
    public static void showRateUsDialog(final Context ctx, final VellevoSettings settings) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.dontShowRateUsDialog();
                        StoreHandler.sendToMarket(ctx);
                    }
                })
                .setNeutralButton(R.string.rate_us_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.showRateUsDialogNextTime();
                    }
                })
                .setNegativeButton(R.string.rate_us_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.dontShowRateUsDialog();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        settings.showRateUsDialogNextTime();
                    }
                }));
    }

    /**
     * Invites a user with no active offer to the shop, which opens in the browser.
     */
    public static void showGoToShopDialog(final Context ctx) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setTitle(R.string.shop)
                .setMessage(R.string.go_to_shop_message)
                .setPositiveButton(R.string.go_to_shop_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IabStarter.startShop(ctx);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * Shows the privacy policy.
     */
    public static void showPolicyDialog(Context ctx) {
        if (!canShow(ctx)) {
            return;
        }
        show(new AlertDialog.Builder(ctx)
                .setTitle(R.string.private_policy)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * @return False when there is no screen to show a dialog on.
     */
    private static boolean canShow(Context ctx) {
        return ctx != null && !(ctx instanceof Activity && ((Activity) ctx).isFinishing());
    }

    /**
     * Shows the dialog now on the main thread, or posts it there from another thread.
     */
    private static void show(final AlertDialog.Builder builder) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            builder.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }
}
