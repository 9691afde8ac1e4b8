/*
 * Builds the car-screen list of radio channels and starts playback when a row is tapped, working
 * with RadioMediaService in two ways. The constructor binds to the service once to read its
 * playback state, and if a channel is reported as playing it is stored in currentChannel and the
 * screen is invalidated so onGetTemplate runs again. onGetTemplate walks
 * RadioChannel.Companion.getActiveChannels(), picks a title and subtitle for each channel and
 * hands them to addChannel. addChannel loads an icon and attaches a click handler that sends an
 * ACTION_PLAY intent carrying the channel's stream URL. Nearly every step writes to logcat and,
 * when the application context is a BanovinaApp, to its log file as well.
 */
package com.mivorio.dev68239.app70213.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.mivorio.dev68239.app70213.BanovinaApp;
import com.mivorio.dev68239.app70213.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class RadioHomeScreen extends Screen {

    /**
     * Channel last known to be selected. It is set from the service's playback state in the bind
     * callback or on a row tap, and stays null until either happens, in which case
     * getBackgroundForChannel falls back to the main channel's icon.
     */
    private RadioChannel currentChannel;

    private final String TAG = "RadioHomeScreen";

    public RadioHomeScreen(final CarContext carContext) {
        super(carContext);
        // An exception from bindService is caught below and only logged, so the screen still
        // builds its list, just without a known current channel.
        try {
            // BIND_AUTO_CREATE: binding creates the service if it is not running yet.
            carContext.bindService(new Intent(carContext, RadioMediaService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    try {
                        // A binder of another type, or a null binder, leaves service null, which
                        // falls through to the default pair instead of throwing.
                        RadioMediaService.RadioServiceBinder radioServiceBinder = binder instanceof RadioMediaService.RadioServiceBinder ? (RadioMediaService.RadioServiceBinder) binder : null;
                        RadioMediaService service = radioServiceBinder != null ? radioServiceBinder.getService() : null;
                        Pair<RadioChannel, Boolean> currentPlaybackState = service != null ? service.getCurrentPlaybackState() : null;
                        // A missing service or playback state is treated as (no channel, not
                        // playing), so nothing below updates.
                        if (currentPlaybackState == null) {
                            currentPlaybackState = new Pair<>(null, Boolean.FALSE);
                        }
                        RadioChannel channel = currentPlaybackState.getFirst();
                        boolean isPlaying = currentPlaybackState.getSecond().booleanValue();
                        // Only a channel that is both non-null and playing is adopted; a paused or
                        // stopped channel leaves currentChannel as it was.
                        if (channel != null && isPlaying) {
                            RadioHomeScreen.this.currentChannel = channel;
                            Log.d(RadioHomeScreen.this.TAG, "Dohva\u0107en trenutno aktivni kanal: " + channel.name());
                            Context applicationContext = carContext.getApplicationContext();
                            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
                            if (banovinaApp != null) {
                                banovinaApp.logToFile("Dohva\u0107en trenutno aktivni kanal: " + channel.name());
                            }
                            // invalidate asks the host to call onGetTemplate again, so the next
                            // template is built after currentChannel changed.
                            RadioHomeScreen.this.invalidate();
                        }
                        // The binding serves this single read of the playback state and is
                        // released here.
                        carContext.unbindService(this);
                    } catch (Exception e) {
                        Log.e(RadioHomeScreen.this.TAG, "Gre\u0161ka pri dohva\u0107anju trenutnog kanala: " + e.getMessage(), e);
                        Context applicationContext = carContext.getApplicationContext();
                        BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
                        if (banovinaApp != null) {
                            banovinaApp.logToFile("Gre\u0161ka pri dohva\u0107anju trenutnog kanala: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(this.TAG, "Gre\u0161ka pri povezivanju sa servisom: " + e.getMessage(), e);
            Context applicationContext = carContext.getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Gre\u0161ka pri povezivanju sa servisom: " + e.getMessage());
            }
        }
    }

    /**
     * Adds one clickable row for channel to listBuilder, using an icon chosen by the same mapping
     * as getBackgroundForChannel. Any exception is caught and logged, including one from loading
     * or from a channel outside the five cases. In that case only this channel gets no row, and
     * onGetTemplate still builds the rest of the list.
     */
    private final void addChannel(ItemList.Builder listBuilder, final String title, String subtitle, final RadioChannel channel) {
        try {
            int iconResource;
            switch (channel) {
                case MAIN:
                    iconResource = R.drawable.ic_radio;
                    break;
                case TURBO:
                    iconResource = R.drawable.ic_radio_turbo;
                    break;
                case LIGHT:
                    iconResource = R.drawable.ic_radio_light;
                    break;
                case DOMOLJUBNI:
                    iconResource = R.drawable.ic_radio_domoljubni;
                    break;
                case BOZIC:
                    iconResource = R.drawable.ic_radio_bozic;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // loadOptimizedIcon prefers a decoded bitmap and falls back to an icon that references
            // the resource id.
            CarIcon icon = loadOptimizedIcon(iconResource);
            // The background is loaded here but not attached to the row
            loadOptimizedBackground(getBackgroundForChannel(channel));
            // The lambda captures this call's channel and title, so each row starts its own stream
            // no matter how many rows are added after it.
            listBuilder.addItem(new Row.Builder().setTitle(title).addText(subtitle).setImage(icon).setOnClickListener(() -> onChannelRowClick(this, channel, title)).build());
            Log.d(this.TAG, "Dodan kanal: " + title);
            Context applicationContext = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Dodan kanal: " + title);
            }
        } catch (Exception e) {
            Log.e(this.TAG, "Gre\u0161ka pri dodavanju kanala " + title + ": " + e.getMessage(), e);
            Context applicationContext = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Gre\u0161ka pri dodavanju kanala " + title + ": " + e.getMessage());
            }
        }
    }

    /**
     * Records the tapped channel, then starts RadioMediaService with ACTION_PLAY and the channel's
     * stream URL as EXTRA_URL. startService delivers this command whether or not the service is
     * already running. currentChannel is set before the try, so it changes even when starting the
     * service fails. On failure a long error toast replaces the short playback toast.
     */
    private static final void onChannelRowClick(RadioHomeScreen radioHomeScreen, RadioChannel radioChannel, String title) {
        radioHomeScreen.currentChannel = radioChannel;
        try {
            Intent intent = new Intent(radioHomeScreen.getCarContext(), RadioMediaService.class);
            intent.setAction(RadioMediaService.ACTION_PLAY);
            intent.putExtra(RadioMediaService.EXTRA_URL, radioChannel.getStreamUrl());
            radioHomeScreen.getCarContext().startService(intent);
            Log.d(radioHomeScreen.TAG, "Pokrenuta reprodukcija kanala: " + title);
            Context applicationContext = radioHomeScreen.getCarContext().getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Pokrenuta reprodukcija kanala: " + title);
            }
            CarToast.makeText(radioHomeScreen.getCarContext(), "Reprodukcija: " + title, CarToast.LENGTH_SHORT).show();
            // Requests a fresh onGetTemplate pass now that the selection has changed.
            radioHomeScreen.invalidate();
        } catch (Exception e) {
            Log.e(radioHomeScreen.TAG, "Gre\u0161ka pri pokretanju kanala: " + e.getMessage(), e);
            Context applicationContext = radioHomeScreen.getCarContext().getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Gre\u0161ka pri pokretanju kanala: " + e.getMessage());
            }
            CarToast.makeText(radioHomeScreen.getCarContext(), "Gre\u0161ka pri pokretanju kanala", CarToast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads versionName from the app's own PackageInfo. A failed lookup, or a null name that makes
     * checkNotNull throw, falls back to "1.0.0". The about row subtitle and its toast both use
     * this value.
     */
    private final String getAppVersion() {
        String versionName;
        try {
            versionName = getCarContext().getPackageManager().getPackageInfo(getCarContext().getPackageName(), 0).versionName;
            Intrinsics.checkNotNull(versionName);
        } catch (Exception e) {
            versionName = "1.0.0";
        }
        return versionName;
    }

    /**
     * Maps a channel to the same drawable its row uses as an icon. Null maps to the main channel's
     * icon, so a screen with no currentChannel yet still gets an id.
     */
    private final int getBackgroundForChannel(RadioChannel channel) {
        if (channel == null) {
            return R.drawable.ic_radio;
        }
        switch (channel) {
            case MAIN:
                return R.drawable.ic_radio;
            case TURBO:
                return R.drawable.ic_radio_turbo;
            case LIGHT:
                return R.drawable.ic_radio_light;
            case DOMOLJUBNI:
                return R.drawable.ic_radio_domoljubni;
            case BOZIC:
                return R.drawable.ic_radio_bozic;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Follows the same strategy as loadOptimizedIcon: it decodes the resource into a bitmap, logs
     * its width x height and wraps it. If decoding returns null, which BitmapFactory does for
     * resources it cannot decode, or if it throws, the result is an icon that references the
     * resource id instead.
     */
    private final CarIcon loadOptimizedBackground(int resourceId) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getCarContext().getResources(), resourceId);
            if (bitmap != null) {
                Log.d(this.TAG, "Pozadina uspje\u0161no u\u010ditana, veli\u010dina: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                Context applicationContext = getCarContext().getApplicationContext();
                BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
                if (banovinaApp != null) {
                    banovinaApp.logToFile("Pozadina uspje\u0161no u\u010ditana, veli\u010dina: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                }
                return new CarIcon.Builder(IconCompat.createWithBitmap(bitmap)).build();
            }
        } catch (Exception e) {
            Log.e(this.TAG, "Gre\u0161ka pri u\u010ditavanju pozadine: " + e.getMessage(), e);
            Context applicationContext = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Gre\u0161ka pri u\u010ditavanju pozadine: " + e.getMessage());
            }
        }
        return new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), resourceId)).build();
    }

    /**
     * Returns a bitmap-backed CarIcon when BitmapFactory can decode the drawable. If it cannot, or
     * if decoding throws, the result is a resource-backed CarIcon for the same id, so a decoding
     * failure alone does not cost a row its icon.
     */
    private final CarIcon loadOptimizedIcon(int resourceId) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getCarContext().getResources(), resourceId);
            if (bitmap != null) {
                Log.d(this.TAG, "Ikona uspje\u0161no u\u010ditana, veli\u010dina: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                Context applicationContext = getCarContext().getApplicationContext();
                BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
                if (banovinaApp != null) {
                    banovinaApp.logToFile("Ikona uspje\u0161no u\u010ditana, veli\u010dina: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                }
                return new CarIcon.Builder(IconCompat.createWithBitmap(bitmap)).build();
            }
        } catch (Exception e) {
            Log.e(this.TAG, "Gre\u0161ka pri u\u010ditavanju ikone: " + e.getMessage(), e);
            Context applicationContext = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
            if (banovinaApp != null) {
                banovinaApp.logToFile("Gre\u0161ka pri u\u010ditavanju ikone: " + e.getMessage());
            }
        }
        return new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), resourceId)).build();
    }

    /**
     * Called by the host when the screen is shown or invalidated. It adds one row per active
     * channel through addChannel, then a final about row, inside a single-list ListTemplate with a
     * back header action. If anything outside addChannel throws, the stack trace goes to the log
     * file frame by frame. A one-row error template with the exception message is then returned,
     * so the host still receives a template.
     */
    @Override
    public Template onGetTemplate() {
        Log.d(this.TAG, "onGetTemplate - kreiranje predlo\u0161ka");
        Context applicationContext = getCarContext().getApplicationContext();
        BanovinaApp banovinaApp6 = applicationContext instanceof BanovinaApp ? (BanovinaApp) applicationContext : null;
        if (banovinaApp6 != null) {
            banovinaApp6.logToFile("onGetTemplate - kreiranje predlo\u0161ka");
        }
        try {
            ItemList.Builder builder = new ItemList.Builder();
            Log.d(this.TAG, "ItemList.Builder kreiran");
            Context applicationContext2 = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp2 = applicationContext2 instanceof BanovinaApp ? (BanovinaApp) applicationContext2 : null;
            if (banovinaApp2 != null) {
                banovinaApp2.logToFile("ItemList.Builder kreiran");
            }
            // Titles and subtitles come from two switches over the same five constants. A value
            // not covered by them throws NoWhenBranchMatchedException, which the outer catch turns
            // into the error template for the whole screen.
            for (RadioChannel radioChannel : RadioChannel.Companion.getActiveChannels()) {
                String title;
                switch (radioChannel) {
                    case MAIN:
                        title = "Glavni program";
                        break;
                    case TURBO:
                        title = "Turbo folk";
                        break;
                    case LIGHT:
                        title = "Light";
                        break;
                    case DOMOLJUBNI:
                        title = "Domoljubni";
                        break;
                    case BOZIC:
                        title = "Bo\u017ei\u0107ni";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                String subtitle;
                switch (radioChannel) {
                    case MAIN:
                        subtitle = "Slu\u0161aj Kestrel FM";
                        break;
                    case TURBO:
                        subtitle = "Slu\u0161aj turbo folk glazbu";
                        break;
                    case LIGHT:
                        subtitle = "Slu\u0161aj laganu glazbu";
                        break;
                    case DOMOLJUBNI:
                        subtitle = "Slu\u0161aj domoljubnu glazbu";
                        break;
                    case BOZIC:
                        subtitle = "Slu\u0161aj bo\u017ei\u0107ne pjesme";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                addChannel(builder, title, subtitle, radioChannel);
            }
            // Appended after the loop, so the about row comes after every channel row; tapping it
            // shows the version in a long toast.
            builder.addItem(new Row.Builder().setTitle("O aplikaciji").addText("Kestrel FM v" + getAppVersion()).setOnClickListener(() -> onAboutRowClick(this)).build());
            Log.d(this.TAG, "Svi kanali dodani u listu");
            Context applicationContext3 = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp4 = applicationContext3 instanceof BanovinaApp ? (BanovinaApp) applicationContext3 : null;
            if (banovinaApp4 != null) {
                banovinaApp4.logToFile("Svi kanali dodani u listu");
            }
            // Action.BACK in the header gives the user a way to pop this screen off the host's
            // stack.
            ListTemplate listTemplate = new ListTemplate.Builder().setSingleList(builder.build()).setTitle("Kestrel FM").setHeaderAction(Action.BACK).build();
            int backgroundForChannel = getBackgroundForChannel(this.currentChannel);
            // With currentChannel null, the logged name is "DEFAULT" and the logged id is the main
            // channel's icon.
            String name = this.currentChannel != null ? this.currentChannel.name() : "DEFAULT";
            Log.d(this.TAG, "Pozadina za kanal " + name + " bi bila: " + backgroundForChannel);
            Context applicationContext4 = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp5 = applicationContext4 instanceof BanovinaApp ? (BanovinaApp) applicationContext4 : null;
            if (banovinaApp5 != null) {
                banovinaApp5.logToFile("Pozadina za kanal " + name + " bi bila: " + backgroundForChannel);
            }
            Log.d(this.TAG, "ListTemplate uspje\u0161no kreiran");
            Context applicationContext5 = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp7 = applicationContext5 instanceof BanovinaApp ? (BanovinaApp) applicationContext5 : null;
            if (banovinaApp7 != null) {
                banovinaApp7.logToFile("ListTemplate uspje\u0161no kreiran");
            }
            return listTemplate;
        } catch (Exception e) {
            Log.e(this.TAG, "KRITI\u010cNA GRE\u0160KA pri kreiranju predlo\u0161ka: " + e.getMessage(), e);
            Context applicationContext6 = getCarContext().getApplicationContext();
            BanovinaApp banovinaApp8 = applicationContext6 instanceof BanovinaApp ? (BanovinaApp) applicationContext6 : null;
            if (banovinaApp8 != null) {
                banovinaApp8.logToFile("KRITI\u010cNA GRE\u0160KA pri kreiranju predlo\u0161ka: " + e.getMessage());
            }
            // The file log receives only messages, not the throwable, so each stack frame is
            // written as its own "  at " line.
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                Context applicationContext7 = getCarContext().getApplicationContext();
                BanovinaApp banovinaApp9 = applicationContext7 instanceof BanovinaApp ? (BanovinaApp) applicationContext7 : null;
                if (banovinaApp9 != null) {
                    banovinaApp9.logToFile("  at " + stackTraceElement);
                }
            }
            // The error template has no header action and its row has no click listener, so it
            // only shows the message.
            return new ListTemplate.Builder().setSingleList(new ItemList.Builder().addItem(new Row.Builder().setTitle("Gre\u0161ka pri u\u010ditavanju").addText("Do\u0161lo je do gre\u0161ke: " + e.getMessage()).build()).build()).setTitle("Kestrel FM - Gre\u0161ka").build();
        }
    }

    /**
     * Reads the version again through getAppVersion and shows the same text as the about row
     * subtitle.
     */
    private static final void onAboutRowClick(RadioHomeScreen radioHomeScreen) {
        CarToast.makeText(radioHomeScreen.getCarContext(), "Kestrel FM v" + radioHomeScreen.getAppVersion(), CarToast.LENGTH_LONG).show();
    }
}
