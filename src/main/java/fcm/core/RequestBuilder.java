/*
 * Serves as a general-purpose builder whose six untyped fields hold different types depending on
 * the task. These tasks are AES-HMAC sizes checked by the setters and again by buildAesParams,
 * event-record properties assembled by buildMessage, and the collaborators putCommonExtras and
 * sendWithBundle use to fill and send a messaging request Bundle. The fields also carry codec
 * settings from the six-argument constructor, id arrays for getColorStateList, and media period
 * keys refreshed by updateTrackSelection through addIfAvailable. Each instance method casts the
 * fields to its own expected types, so an instance set up for one task fails with
 * ClassCastException when a field holds another type. Static helpers cover channel draining, color
 * state lists, progress-bar layers, drawable tinting and matching the player's current period
 * against stored keys.
 */
package fcm.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import app.support.util.ColorResources;
import app.support.util.TaskUtils;

import application.AppInstance;

import auth.AuthDefaults;

import base.Helpers;

import callbacks.RetryContinuation;

import channels.BufferedChannel;
import channels.ClosedMarker;
import channels.ResultChecks;

import collect.FixedList;
import collect.FixedMap;

import com.quavelia.app.R;

import concurrent.InlineExecutor;

import containers.ArrayDequeList;
import containers.CollectionUtils;

import crypto.AesHmacParameters;
import crypto.HashOption;

import functions.ListCallback;

import gms.ServiceMetadata;

import graphics.ColorMath;

import heartbeat.HeartbeatController;
import heartbeat.HeartbeatSource;
import heartbeat.HeartbeatStorage;
import heartbeat.HeartbeatType;

import inject.LazyProvider;

import installations.InstallationToken;
import installations.InstallationsClient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import media.codec.CodecInfo;
import media.codec.CodecOptions;

import media.common.FormatInfo;
import media.common.Period;
import media.common.Player;
import media.common.Timeline;

import media.player.PlayerImpl;

import media.source.EntryBuilder;
import media.source.PeriodKey;

import media.util.TimeUtils;

import messaging.PackageMetadata;

import platform.UserAgentSource;

import rpc.DirectExecutor;
import rpc.RpcClient;
import rpc.RpcConnection;
import rpc.RpcRequest;
import rpc.RpcResults;

import runnables.StorageTask;

import tasks.TaskResult;

import transport.EncodedPayload;
import transport.EventRecord;

import widget.DrawableManager;
import widget.ThemeColors;
import widget.TintHelper;

import work.ResultContinuation;

public final class RequestBuilder {
   /**
    * The names fit only the AES-HMAC use; elsewhere keySize holds, for example, the transport name
    * for buildMessage, the AppInstance for putCommonExtras, an unmodifiable Set for the
    * three-argument constructor and a CodecInfo for the six-argument one.
    */
   public Object keySize;
   public Object ivSize;
   public Object tagSize;
   public Object hashType;
   public Object hmacKeySize;
   public Object variant;

   /**
    * Leaves every field null; setters or direct field writes must fill them before a build method
    * runs, and buildMessage and buildAesParams report what is still missing.
    */
   public RequestBuilder() {
   }

   public RequestBuilder(Set entrySet, String firstLabel, String secondLabel) {
      Set entries;
      // A null set is treated as empty, so keySize is never null after this constructor.
      if (entrySet == null) {
         entries = Collections.emptySet();
      } else {
         entries = Collections.unmodifiableSet(entrySet);
      }

      this.keySize = entries;
      Map extraEntries = Collections.emptyMap();
      this.ivSize = firstLabel;
      this.tagSize = secondLabel;
      this.hashType = AuthDefaults.DEFAULT;
      // hmacKeySize gets its own copy, while keySize is only an unmodifiable view: later changes
      // to the caller's set show through keySize but not through hmacKeySize.
      HashSet combined = new HashSet(entries);
      Iterator iterator = extraEntries.values().iterator();
      if (iterator.hasNext()) {
         throw new ClassCastException("Unexpected entry: " + iterator.next());
      } else {
         this.hmacKeySize = Collections.unmodifiableSet(combined);
      }
   }

   public RequestBuilder(CodecInfo codecInfo, MediaFormat format, FormatInfo formatInfo, Surface surface, MediaCrypto crypto, CodecOptions options) {
      // The format goes to hmacKeySize and the options to variant; the other four arguments fill
      // keySize, ivSize, tagSize and hashType in declaration order.
      this.keySize = codecInfo;
      this.hmacKeySize = format;
      this.ivSize = formatInfo;
      this.tagSize = surface;
      this.hashType = crypto;
      this.variant = options;
   }

   // Closes the channel, moves what is still buffered into the pending list and hands it to the callback.
   public static void drainAndFlush(RequestBuilder builder, Throwable cause) {
      // variant must hold the pending list, hashType the channel and hmacKeySize the callback that
      // receives each flushed batch.
      ArrayDequeList pending = (ArrayDequeList)builder.variant;
      BufferedChannel channel = (BufferedChannel)builder.hashType;
      // Nothing is drained or delivered when close returns false.
      if (channel.close(cause, false)) {
         // Polls until the ClosedMarker comes back, so every element still buffered is moved; each
         // passes ResultChecks.check before it is queued.
         for(Object element = channel.poll(); !(element instanceof ClosedMarker); element = channel.poll()) {
            ResultChecks.check(element);
            pending.addLast(element);
         }

         // The callback runs only for a non-empty batch, and the list is cleared after it returns
         // so the same elements are not delivered twice.
         if (!pending.isEmpty()) {
            ((ListCallback)builder.hmacKeySize).invoke(CollectionUtils.toList(pending));
            pending.clear();
         }
      }
   }

   /**
    * Linear scan; an empty array always gives false.
    */
   public static boolean containsInt(int value, int[] values) {
      for(int candidate : values) {
         if (candidate == value) {
            return true;
         }
      }

      return false;
   }

   /**
    * A ColorStateList uses the first state set that matches, so the order disabled, pressed,
    * focused, then the empty default set is required. Pressed and focused both get
    * colorControlHighlight blended with baseColor, and baseColor itself applies only when nothing
    * earlier matches.
    */
   public static ColorStateList createColorStateList(Context context, int baseColor) {
      int controlColor = ThemeColors.getThemeAttrColor(context, R.attr.colorControlHighlight);
      int disabledColor = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
      return new ColorStateList(new int[][]{ThemeColors.DISABLED_STATE_SET, ThemeColors.PRESSED_STATE_SET, ThemeColors.FOCUSED_STATE_SET, ThemeColors.EMPTY_STATE_SET}, new int[]{disabledColor, ColorMath.blend(controlColor, baseColor), ColorMath.blend(controlColor, baseColor), baseColor});
   }

   /**
    * Returns the first key in list order that matches the player's current period. The fallback is
    * tried only when the list is empty, and null means nothing matched.
    */
   public static PeriodKey findMatchingPeriod(Player player, FixedList periods, PeriodKey fallback, Period period) {
      PlayerImpl playerImpl = (PlayerImpl)player;
      Timeline timeline = playerImpl.getTimeline();
      int periodIndex = playerImpl.getCurrentPeriodIndex();
      Object uid;
      // An empty timeline gives a null uid, which no key can match because isMatchingPeriod
      // compares with equals.
      if (timeline.isEmpty()) {
         uid = null;
      } else {
         uid = timeline.uidOfPeriod(periodIndex);
      }

      // -1 while an ad plays or the timeline is empty; otherwise the ad group that follows the
      // current position, taken after subtracting the period's offsetUs from the position in
      // microseconds.
      int nextGroupIndex = !playerImpl.isPlayingAd() && !timeline.isEmpty()
            ? timeline.getPeriod(periodIndex, period, false).groupIndexAfter(TimeUtils.toMicros(playerImpl.getPosition()) - period.offsetUs)
            : -1;

      for(int index = 0; index < periods.size(); ++index) {
         PeriodKey candidate = (PeriodKey)periods.get(index);
         if (isMatchingPeriod(candidate, uid, playerImpl.isPlayingAd(), playerImpl.getGroupIndex(), playerImpl.getIndexInGroup(), nextGroupIndex)) {
            return candidate;
         }
      }

      if (periods.isEmpty() && fallback != null && isMatchingPeriod(fallback, uid, playerImpl.isPlayingAd(), playerImpl.getGroupIndex(), playerImpl.getIndexInGroup(), nextGroupIndex)) {
         return fallback;
      } else {
         return null;
      }
   }

   public static LayerDrawable createProgressDrawable(DrawableManager manager, Context context, int dimenId) {
      int size = context.getResources().getDimensionPixelSize(dimenId);
      Drawable trackDrawable = manager.getDrawable(context, R.drawable.progress_track);
      Drawable filledDrawable = manager.getDrawable(context, R.drawable.progress_fill);
      BitmapDrawable background;
      BitmapDrawable progress;
      // A track drawable that is already a bitmap of exactly size by size pixels is reused as is;
      // anything else is drawn into a new ARGB_8888 square of that size. Either way, background
      // and progress share one bitmap.
      if (trackDrawable instanceof BitmapDrawable && trackDrawable.getIntrinsicWidth() == size && trackDrawable.getIntrinsicHeight() == size) {
         background = (BitmapDrawable)trackDrawable;
         progress = new BitmapDrawable(background.getBitmap());
      } else {
         Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         trackDrawable.setBounds(0, 0, size, size);
         trackDrawable.draw(canvas);
         background = new BitmapDrawable(bitmap);
         progress = new BitmapDrawable(bitmap);
      }

      // Only the progress layer repeats horizontally, so its bitmap is tiled across the filled
      // width while the other layers are not.
      progress.setTileModeX(Shader.TileMode.REPEAT);
      BitmapDrawable secondaryProgress;
      if (filledDrawable instanceof BitmapDrawable && filledDrawable.getIntrinsicWidth() == size && filledDrawable.getIntrinsicHeight() == size) {
         secondaryProgress = (BitmapDrawable)filledDrawable;
      } else {
         Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         filledDrawable.setBounds(0, 0, size, size);
         filledDrawable.draw(canvas);
         secondaryProgress = new BitmapDrawable(bitmap);
      }

      // Array order is drawing order: background at the bottom, progress on top.
      LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
      layers.setId(0, android.R.id.background);
      layers.setId(1, android.R.id.secondaryProgress);
      layers.setId(2, android.R.id.progress);
      return layers;
   }

   /**
    * key.uid must be non-null, since equals is called on it. Example: a key with groupIndex -1 and
    * nextGroupIndex 2 matches non-ad playback whose next ad group is 2; during an ad, only the
    * group and the index within the group are compared.
    */
   public static boolean isMatchingPeriod(PeriodKey key, Object uid, boolean playingAd, int groupIndex, int indexInGroup, int nextGroupIndex) {
      Object keyUid = key.uid;
      int keyGroupIndex = key.groupIndex;
      if (!keyUid.equals(uid)) {
         return false;
      } else {
         return playingAd && keyGroupIndex == groupIndex && key.indexInGroup == indexInGroup
               || !playingAd && keyGroupIndex == -1 && key.nextGroupIndex == nextGroupIndex;
      }
   }

   public static void setTintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
      // mutate gives the drawable its own state, so the color filter does not spread to other
      // drawables loaded from the same resource.
      Drawable mutated = drawable.mutate();
      if (mode == null) {
         mode = TintHelper.DEFAULT_MODE;
      }

      PorterDuffColorFilter filter;
      // The shared filter cache is read under the TintHelper class lock.
      synchronized(TintHelper.class) {
         filter = DrawableManager.getColorFilter(color, mode);
      }

      mutated.setColorFilter(filter);
   }

   public void putAutoMetadata(String key, String value) {
      // variant must already hold the HashMap later passed to EventRecord; putting metadata before
      // it is set throws.
      HashMap metadata = (HashMap)this.variant;
      if (metadata != null) {
         metadata.put(key, value);
      } else {
         throw new IllegalStateException("Property \"autoMetadata\" has not been set");
      }
   }

   public void addIfAvailable(EntryBuilder builder, PeriodKey key, Timeline timeline) {
      // A null key adds nothing. A key whose period is still in the new timeline is paired with
      // that timeline; otherwise its entry in the previous map kept in ivSize is reused, and a key
      // found in neither is dropped.
      if (key != null) {
         if (timeline.indexOfPeriod(key.uid) != -1) {
            builder.put(key, timeline);
         } else {
            Timeline knownTimeline = (Timeline)((FixedMap)this.ivSize).get(key);
            if (knownTimeline != null) {
               builder.put(key, knownTimeline);
            }
         }
      }
   }

   public EventRecord buildMessage() {
      String missing;
      // Each missing property appends a space and its name, so one message lists every gap, e.g.
      // "Missing required properties: transportName eventMillis". hmacKeySize is passed as the
      // code without any check.
      if ((String)this.keySize == null) {
         missing = " transportName";
      } else {
         missing = "";
      }

      String next = missing;
      if ((EncodedPayload)this.ivSize == null) {
         next = missing + " encodedPayload";
      }

      missing = next;
      if ((Long)this.tagSize == null) {
         missing = Helpers.concat(next, " eventMillis");
      }

      next = missing;
      if ((Long)this.hashType == null) {
         next = Helpers.concat(missing, " uptimeMillis");
      }

      if ((HashMap)this.variant == null) {
         missing = Helpers.concat(next, " autoMetadata");
      } else {
         missing = next;
      }

      if (missing.isEmpty()) {
         return new EventRecord((String)this.keySize, (Integer)this.hmacKeySize, (EncodedPayload)this.ivSize, (Long)this.tagSize, (Long)this.hashType, (HashMap)this.variant);
      } else {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
   }

   public AesHmacParameters buildAesParams() throws GeneralSecurityException {
      if ((Integer)this.keySize == null) {
         throw new GeneralSecurityException("AES key size is not set");
      } else if ((Integer)this.hmacKeySize == null) {
         throw new GeneralSecurityException("HMAC key size is not set");
      } else if ((Integer)this.ivSize == null) {
         throw new GeneralSecurityException("iv size is not set");
      } else {
         Integer tag = (Integer)this.tagSize;
         if (tag == null) {
            throw new GeneralSecurityException("tag size is not set");
         } else if ((HashOption)this.hashType == null) {
            throw new GeneralSecurityException("hash type is not set");
         } else if ((HashOption)this.variant == null) {
            throw new GeneralSecurityException("variant is not set");
         } else {
            // Once every field is present, the tag is capped at the chosen hash's output length:
            // SHA1 20, SHA224 28, SHA256 32, SHA384 48, SHA512 64 bytes. For example, 33 with
            // SHA256 throws, while 32 passes.
            int tagBytes = tag;
            HashOption hash = (HashOption)this.hashType;
            if (hash == HashOption.SHA1) {
               if (tagBytes > 20) {
                  throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tag));
               }
            } else if (hash == HashOption.SHA224) {
               if (tagBytes > 28) {
                  throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tag));
               }
            } else if (hash == HashOption.SHA256) {
               if (tagBytes > 32) {
                  throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tag));
               }
            } else if (hash == HashOption.SHA384) {
               if (tagBytes > 48) {
                  throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tag));
               }
            } else {
               if (hash != HashOption.SHA512) {
                  throw new GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512");
               }

               if (tagBytes > 64) {
                  throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tag));
               }
            }

            return new AesHmacParameters((Integer)this.keySize, (Integer)this.hmacKeySize, (Integer)this.ivSize, (Integer)this.tagSize, (HashOption)this.variant, (HashOption)this.hashType);
         }
      }
   }

   public TaskResult applyDefaultHandler(TaskResult task) {
      return task.continueWithTask(new InlineExecutor(1), new ResultContinuation(this, 15));
   }

   public ColorStateList getColorStateList(Context context, int drawableId) {
      // Specific drawable ids are tested first. After them, the id arrays in hmacKeySize, hashType
      // and variant are searched in that order, so an id listed in more than one gets the earlier
      // mapping. An id matched nowhere returns null.
      if (drawableId == 2131230740) {
         return ColorResources.getColorStateList(context, R.color.abc_tint_edittext);
      } else if (drawableId == 2131230786) {
         return ColorResources.getColorStateList(context, R.color.abc_tint_switch_track);
      } else if (drawableId == 2131230785) {
         int[][] states = new int[3][];
         int[] colors = new int[3];
         ColorStateList baseList = ThemeColors.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
         // A stateful themed thumb list supplies its own disabled and default colors; otherwise
         // both come from the theme attribute, the disabled one from its disabled variant. Checked
         // is colorControlActivated in both branches, and disabled stays first so it wins over
         // checked.
         if (baseList != null && baseList.isStateful()) {
            states[0] = ThemeColors.DISABLED_STATE_SET;
            colors[0] = baseList.getColorForState(states[0], 0);
            states[1] = ThemeColors.CHECKED_STATE_SET;
            colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated);
            states[2] = ThemeColors.EMPTY_STATE_SET;
            colors[2] = baseList.getDefaultColor();
            return new ColorStateList(states, colors);
         } else {
            states[0] = ThemeColors.DISABLED_STATE_SET;
            colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            states[1] = ThemeColors.CHECKED_STATE_SET;
            colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated);
            states[2] = ThemeColors.EMPTY_STATE_SET;
            colors[2] = ThemeColors.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            return new ColorStateList(states, colors);
         }
      } else if (drawableId == 2131230728) {
         return createColorStateList(context, ThemeColors.getThemeAttrColor(context, R.attr.colorButtonNormal));
      } else if (drawableId == 2131230722) {
         return createColorStateList(context, 0);
      } else if (drawableId == 2131230727) {
         return createColorStateList(context, ThemeColors.getThemeAttrColor(context, R.attr.colorAccent));
      } else if (drawableId != 2131230781 && drawableId != 2131230782) {
         if (containsInt(drawableId, (int[])this.hmacKeySize)) {
            return ThemeColors.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
         } else if (containsInt(drawableId, (int[])this.hashType)) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_default);
         } else if (containsInt(drawableId, (int[])this.variant)) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
         } else {
            return drawableId == 2131230778 ? ColorResources.getColorStateList(context, R.color.abc_tint_seek_thumb) : null;
         }
      } else {
         return ColorResources.getColorStateList(context, R.color.abc_tint_spinner);
      }
   }

   public void setAesKeySize(int size) throws InvalidAlgorithmParameterException {
      // Only 16, 24 or 32 bytes, the AES-128, AES-192 and AES-256 key lengths, are accepted.
      if (size != 16 && size != 24 && size != 32) {
         throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", size));
      } else {
         this.keySize = size;
      }
   }

   public void putCommonExtras(String sender, String scope, Bundle extras) throws ExecutionException, InterruptedException {
      extras.putString("scope", scope);
      extras.putString("sender", sender);
      extras.putString("subtype", sender);
      // keySize must hold the AppInstance, hmacKeySize the PackageMetadata, variant the
      // InstallationsClient, and hashType and tagSize lazy providers of the heartbeat and
      // user-agent sources.
      AppInstance app = (AppInstance)this.keySize;
      app.checkNotDeleted();
      extras.putString("gmp_app_id", app.options.applicationId);
      PackageMetadata metadata = (PackageMetadata)this.hmacKeySize;
      int gmsVersion;
      synchronized(metadata) {
         // 0 means the version code has not been read yet. If the package info is missing, the
         // value stays 0, "0" is sent, and the lookup runs again on the next call. The metadata
         // lock makes concurrent callers share one read.
         if (metadata.gmsVersionCode == 0) {
            PackageInfo info = metadata.getPackageInfo("com.google.android.gms");
            if (info != null) {
               metadata.gmsVersionCode = info.versionCode;
            }
         }

         gmsVersion = metadata.gmsVersionCode;
      }

      extras.putString("gmsv", Integer.toString(gmsVersion));
      extras.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
      extras.putString("app_ver", ((PackageMetadata)this.hmacKeySize).getAppVersion());
      PackageMetadata versionMetadata = (PackageMetadata)this.hmacKeySize;
      String versionName;
      synchronized(versionMetadata) {
         // The version name is loaded only while still null, under the same metadata lock.
         if (versionMetadata.appVersionName == null) {
            versionMetadata.loadVersionName();
         }

         versionName = versionMetadata.appVersionName;
      }

      extras.putString("app_ver_name", versionName);
      AppInstance namedApp = (AppInstance)this.keySize;
      namedApp.checkNotDeleted();
      // getBytes uses the platform default charset, so for non-ASCII names the hash depends on it.
      String appName = namedApp.name;
      String nameHash = "[HASH-ERROR]";
      try {
         // A 20-byte SHA-1 digest gives 27 characters with no trailing "=".
         nameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(appName.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      } catch (NoSuchAlgorithmException e) {
         // the placeholder hash is sent instead
      }

      extras.putString("firebase-app-name-hash", nameHash);

      try {
         // A failed or interrupted token fetch is only logged and the request goes on without the
         // auth header, whereas a failure fetching the id below propagates to the caller.
         String authToken = ((InstallationToken)TaskUtils.await(((InstallationsClient)this.variant).getToken())).token;
         if (!TextUtils.isEmpty(authToken)) {
            extras.putString("Goog-Firebase-Installations-Auth", authToken);
         } else {
            Log.w("FirebaseMessaging", "FIS auth token is empty");
         }
      } catch (ExecutionException | InterruptedException e) {
         Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
      }

      extras.putString("appid", (String)TaskUtils.await(((InstallationsClient)this.variant).getId()));
      extras.putString("cliv", "fcm-25.0.0");
      HeartbeatSource heartbeatSource = (HeartbeatSource)((LazyProvider)this.hashType).get();
      UserAgentSource userAgentSource = (UserAgentSource)((LazyProvider)this.tagSize).get();
      // Heartbeat headers are added only when both lazy sources are present and the storage says a
      // global heartbeat is due; the locks are taken controller first, then storage.
      if (heartbeatSource != null && userAgentSource != null) {
         HeartbeatController controller = (HeartbeatController)heartbeatSource;
         HeartbeatType heartbeatType;
         synchronized(controller) {
            long now = System.currentTimeMillis();
            HeartbeatStorage storage = (HeartbeatStorage)controller.storageProvider.get();
            boolean shouldSend;
            synchronized(storage) {
               shouldSend = storage.shouldSend(HeartbeatStorage.GLOBAL_TAG, now);
            }

            // When a heartbeat is due, a formatted entry is handed to the storage executor as a
            // StorageTask, and the type becomes GLOBAL so the headers go out with this request.
            if (shouldSend) {
               synchronized(storage) {
                  String entry = storage.formatEntry(System.currentTimeMillis());
                  storage.executor.execute(new StorageTask(storage, entry, 3));
               }

               heartbeatType = HeartbeatType.GLOBAL;
            } else {
               heartbeatType = HeartbeatType.NONE;
            }
         }

         if (heartbeatType != HeartbeatType.NONE) {
            extras.putString("Firebase-Client-Log-Type", Integer.toString(heartbeatType.getCode()));
            extras.putString("Firebase-Client", userAgentSource.getUserAgent());
         }
      }
   }

   public void setHmacKeySize(int size) throws InvalidAlgorithmParameterException {
      // Any size from 16 bytes up is stored; there is no upper bound.
      if (size < 16) {
         throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", size));
      } else {
         this.hmacKeySize = size;
      }
   }

   public void setIvSize(int size) throws GeneralSecurityException {
      // Both bounds are inclusive: 12 and 16 are accepted, 11 and 17 rejected.
      if (size >= 12 && size <= 16) {
         this.ivSize = size;
      } else {
         throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes", size));
      }
   }

   public void setTagSize(int size) throws GeneralSecurityException {
      // Only the lower bound is checked here; buildAesParams later caps the tag at the hash's
      // output length.
      if (size < 10) {
         throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", size));
      } else {
         this.tagSize = size;
      }
   }

   public TaskResult sendWithBundle(String sender, String scope, Bundle extras) {
      // A failure while filling the Bundle comes back as a failed task rather than a thrown
      // exception.
      try {
         this.putCommonExtras(sender, scope, extras);
      } catch (InterruptedException | ExecutionException e) {
         return TaskUtils.forException(e);
      }

      RpcClient client = (RpcClient)this.ivSize;
      DirectExecutor executor = DirectExecutor.INSTANCE;
      ServiceMetadata serviceMetadata = client.metadata;
      // Older service versions are reached through the legacy path.
      if (serviceMetadata.getVersionCode() < 12000000) {
         if (serviceMetadata.getServiceAvailability() != 0) {
            return client.send(extras).continueWith(executor, new RetryContinuation(client, extras, 28));
         }

         return TaskUtils.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
      }

      // Request ids come from the connection's counter under its lock, so concurrent sends never
      // take the same id.
      RpcConnection connection = RpcConnection.getInstance(client.context);
      int requestId;
      synchronized(connection) {
         requestId = connection.nextId++;
      }

      return connection.enqueue(new RpcRequest(requestId, 1, extras, 1)).continueWithTask(executor, RpcResults.UNWRAP);
   }

   public void updateTrackSelection(Timeline timeline) {
      // ivSize is rebuilt as the key-to-timeline map. addIfAvailable reads the previous map while
      // building, so the map is replaced only at the end.
      EntryBuilder builder = new EntryBuilder(4);
      if (((FixedList)this.hmacKeySize).isEmpty()) {
         // With no listed keys, the keys in hashType, variant and tagSize are added in that order,
         // skipping any equal to one already added.
         this.addIfAvailable(builder, (PeriodKey)this.hashType, timeline);
         if (!Objects.equals((PeriodKey)this.variant, (PeriodKey)this.hashType)) {
            this.addIfAvailable(builder, (PeriodKey)this.variant, timeline);
         }

         if (!Objects.equals((PeriodKey)this.tagSize, (PeriodKey)this.hashType)) {
            PeriodKey reading = (PeriodKey)this.tagSize;
            PeriodKey playing = (PeriodKey)this.variant;
            if (!Objects.equals(reading, playing)) {
               this.addIfAvailable(builder, (PeriodKey)this.tagSize, timeline);
            }
         }
      } else {
         // With a list, every listed key is added, plus tagSize when the list lacks it.
         for(int index = 0; index < ((FixedList)this.hmacKeySize).size(); ++index) {
            this.addIfAvailable(builder, (PeriodKey)((FixedList)this.hmacKeySize).get(index), timeline);
         }

         if (!((FixedList)this.hmacKeySize).contains((PeriodKey)this.tagSize)) {
            this.addIfAvailable(builder, (PeriodKey)this.tagSize, timeline);
         }
      }

      this.ivSize = builder.build(true);
   }
}
