/*
 * Pushes the unread count onto the launcher icon through several badge channels, and creates a
 * pinned or legacy home-screen shortcut to the check-in page. updateBadgeCount is synchronized so
 * concurrent updates run one at a time. applyBadgeCount sends a device-specific broadcast on one
 * manufacturer; otherwise it tries a system content provider, a reflected badge manager, a vendor
 * launcher provider in sandbox mode, and finally ShortcutBadger. The reflection and provider
 * channels catch their own failures, so one rejection does not stop the next.
 * createCheckInShortcut removes any older shortcut before installing the new one.
 */
package com.galvonex.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.dornemex.eas.eclite.model.Me;
import com.yto.yzj.R;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.receiver.DAttendShortcutReceiver;
import com.galvonex.module.ModuleLoader;
import com.galvonex.sandbox.auth.ISandbox;
import com.galvonex.startup.YzjApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import base.AppContext;
import base.AppEnvironment;
import resource.ResourceKeys;
import badge.BadgeIconRegistry;
import category.CategoryMapper;
import me.leolin.shortcutbadger.ShortcutBadger;

public final class ShortcutBadgeUtils {

    public static synchronized void updateBadgeCount(Context context, int unreadCount) {
        applyBadgeCount(context, unreadCount);
    }

    private static void applyBadgeCount(Context context, int unreadCount) {
        // On this manufacturer only the broadcast is sent, and every other channel is skipped.
        if ("ereneben".equalsIgnoreCase(Build.MANUFACTURER)) {
            applyEbenszBadge(context, unreadCount);
            return;
        }

        // Outside the sandbox both system routes are tried; devices lacking them only log the
        // exception.
        if (!AppEnvironment.isSandbox()) {
            applyContentProviderBadge(context, unreadCount);
            applyAndroidBadgeManager(context, unreadCount);
        }

        // In the sandbox the user's erpId maps to a category whose badgeIndex picks a launcher
        // class name from BadgeIconRegistry.ICONS. The vendor badge is sent only when the registry
        // reports an icon for that index.
        if (AppEnvironment.isSandbox() && !TextUtils.isEmpty(Me.get().erpId)) {
            CategoryMapper.CategoryInfo info = CategoryMapper.findCategory(Me.get().erpId);
            if (info != null) {
                boolean hasIcon = BadgeIconRegistry.getInstance().hasIcon(info.badgeIndex);
                if (hasIcon) {
                    applyHuaweiBadge(context, BadgeIconRegistry.ICONS[info.badgeIndex], unreadCount);
                }
            }
        }

        // These run on every path except the manufacturer-specific one, and ShortcutBadger picks
        // its own implementation for the current launcher.
        applySandboxBadge(context, unreadCount);
        ShortcutBadger.applyCount(context, unreadCount);
    }


    /**
     * Appends CustomBadger to ShortcutBadger's private BADGERS list by reflection. A missing field
     * raises a RuntimeException, while other reflection failures are only logged.
     */
    public static void registerCustomBadger() {
        try {
            Field badgersField = ShortcutBadger.class.getDeclaredField("BADGERS");
            badgersField.setAccessible(true);
            Object badgerList = badgersField.get(null);
            if (badgerList != null) {
                ((List) badgerList).add(CustomBadger.class);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("ShortcutBadger中没有BADGERS变量，扩展机制失效！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @RequiresPermission(allOf = {Manifest.permission.INSTALL_SHORTCUT, Manifest.permission.UNINSTALL_SHORTCUT})
    public static void createCheckInShortcut() {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(new ComponentName(YzjApplication.getContext(), DailyAttendHomePageActivity.class));
        shortcutIntent.setAction("com.melvenix.client.action.ACTION_START_CHECKIN_MAIN");
        shortcutIntent.putExtra("autosign", true);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String shortcutName = AppContext.getString(R.string.mobilesign_checkin);
        // Removal sends duplicate=true and installation sends duplicate=false, so legacy launchers
        // drop the old icon before the new one is added.
        removeShortcut(shortcutName, shortcutIntent);
        installShortcut(shortcutName, R.drawable.ic_checkin_shortcut, shortcutIntent);
    }


    @RequiresPermission(Manifest.permission.INSTALL_SHORTCUT)
    private static void installShortcut(
            @NonNull String name,
            @DrawableRes int roundIconId,
            @NonNull Intent intent) {
        Context context = YzjApplication.getContext();
        // On API 26 and above, with pin support, the launcher asks the user to confirm, and
        // DAttendShortcutReceiver gets the callback broadcast.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This overwrites the custom action set by createCheckInShortcut, so the activity sees
            // ACTION_VIEW when launched from a pinned shortcut.
            intent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(context, ResourceKeys.getResourceKey("check_in_short_cut"))
                    .setIcon(IconCompat.createWithResource(context, roundIconId))
                    .setShortLabel(name)
                    .setIntent(intent)
                    .build();
            Intent callbackIntent = new Intent(context, DAttendShortcutReceiver.class);
            PendingIntent shortcutCallbackIntent =
                    PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfoCompat, shortcutCallbackIntent.getIntentSender());
        } else {
            // Older launchers take the legacy install broadcast, with the name, target intent and
            // icon resource as extras.
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            addIntent.putExtra("duplicate", false);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(YzjApplication.getContext(), roundIconId);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            YzjApplication.getContext().sendBroadcast(addIntent);
        }
    }


    @RequiresPermission(Manifest.permission.UNINSTALL_SHORTCUT)
    public static void removeShortcut(@NonNull String name, @NonNull Intent intent) {
        Intent removeShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        removeShortcutIntent.putExtra("duplicate", true);
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        YzjApplication.getContext().sendBroadcast(removeShortcutIntent);
    }


    private static void applySandboxBadge(Context context, int unreadCount) {
        if (!TextUtils.isEmpty("")) {
            ISandbox sandbox = ModuleLoader.load(ISandbox.class, context.getClassLoader());
            if (sandbox != null) {
                sandbox.setBadgeCount(context, unreadCount);
            }
        }
    }

    private static void applyEbenszBadge(Context context, int unreadCount) {
        //ebensz 未读数角标
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("ebensz.intent.action.ACTION_UPDATE_UNREADITEMS");
        intent.putExtra("name", launcher.getComponent().getClassName());
        intent.putExtra("count", unreadCount);
        context.sendBroadcast(intent);
    }

    private static void applyHuaweiBadge(Context context, String launcherClassName, int unreadCount) {
        //华为角标
        if (TextUtils.isEmpty(launcherClassName)) {
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClassName);
            extra.putInt("badgenumber", unreadCount);

            Uri badgeUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            // Calls the launcher provider's method with the package, class and count; failures
            // such as a missing provider are logged and ignored.
            context.getContentResolver().call(badgeUri, "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyContentProviderBadge(Context context, int unreadCount) {
        Bundle extra = new Bundle();
        // Sends a null shortcut id list with the count; exceptions on devices without this
        // provider are logged.
        extra.putStringArrayList("app_shortcut_custom_id", null);
        extra.putInt("app_badge_count", unreadCount);

        Uri badgeUri = Uri.parse("content://com.android.badge/badge");
        try {
            context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyAndroidBadgeManager(Context context, int unreadCount) {
        //通过系统 AppBadgeManager 设置桌面图标消息数量
        try {
            // The class is looked up by name, so every failure is only logged. newInstance needs
            // an accessible no-argument constructor, and because getInstance is static, the object
            // passed to invoke is ignored.
            Class<?> c = Class.forName("android.app.badge.AppBadgeManager");
            Object manager = c.newInstance();
            Method getInstance = c.getDeclaredMethod("getInstance");
            Object badge = getInstance.invoke(manager);
            Method setAppBadgeCount = c.getDeclaredMethod("setAppBadgeCount", Context.class, Integer.TYPE, String[].class);
            boolean result = (boolean) setAppBadgeCount.invoke(badge, context, unreadCount, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
