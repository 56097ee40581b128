/*
 * Holds the application-wide dependency graph as a set of provider objects, all created in the
 * constructor, each given this component and an integer selector. Most come from
 * Helpers.lazyProvider. Two are assembled by hand as CachedValue wrappers around a ProviderEntry,
 * and launcherProvider is a ProviderEntry with no CachedValue around it. The ContextModule and
 * ComponentModule are stored before any provider is created, so a provider reaching back through
 * this instance finds them already set. getContext reads the Android Context out of the
 * ContextModule.
 */
package fcm.core;

import android.content.Context;

import app.support.util.Checks;

import base.Helpers;
import base.ProviderEntry;

import lazy.CachedValue;
import lazy.ValueSource;

import platform.ContextModule;

public final class AppComponent {
   public final AppComponent self;
   public final ContextModule dependencies;
   public final ValueSource contextProvider;
   public final ValueSource sharedPrefsProvider;
   public final ValueSource notificationProvider;
   public final ValueSource eventBusProvider;
   public final ValueSource executorProvider;
   public final ValueSource serializerProvider;
   public final ValueSource channelProvider;
   public final ValueSource timerProvider;
   public final ValueSource workerProvider;
   public final ValueSource alarmProvider;
   public final ValueSource jobProvider;
   public final ValueSource gcmProvider;
   public final ValueSource intentProvider;
   public final ValueSource dispatchProvider;
   public final ValueSource idProvider;
   public final ValueSource tokenStoreProvider;
   public final ValueSource pushProvider;
   public final ValueSource authProvider;
   public final ProviderEntry launcherProvider;
   public final ValueSource receiverProvider;
   public final ValueSource settingsProvider;
   public final ValueSource cryptoProvider;
   public final ValueSource logProvider;
   public final ValueSource metricsProvider;
   public final ComponentModule moduleInstance;

   public AppComponent(ContextModule dependencies, ComponentModule module) {
      // Shared marker that both hand-built CachedValue providers start with, in place of a built
      // value.
      Object uninitialized = CachedValue.UNINITIALIZED;
      this.self = this;
      this.dependencies = dependencies;
      this.moduleInstance = module;
      this.contextProvider = Helpers.lazyProvider(this, 1);
      this.sharedPrefsProvider = Helpers.lazyProvider(this, 0);
      this.notificationProvider = Helpers.lazyProvider(this, 5);
      // The same pattern is repeated for dispatchProvider below: both wrap their ProviderEntry in
      // a CachedValue, unlike launcherProvider, which is exposed as the bare ProviderEntry.
      ProviderEntry eventBusEntry = new ProviderEntry(7, 1, this);
      CachedValue eventBusValue = new CachedValue();
      eventBusValue.value = uninitialized;
      eventBusValue.factory = eventBusEntry;
      this.eventBusProvider = eventBusValue;
      this.executorProvider = Helpers.lazyProvider(this, 8);
      this.serializerProvider = Helpers.lazyProvider(this, 9);
      this.channelProvider = Helpers.lazyProvider(this, 10);
      this.timerProvider = Helpers.lazyProvider(this, 6);
      this.workerProvider = Helpers.lazyProvider(this, 12);
      this.alarmProvider = Helpers.lazyProvider(this, 13);
      this.jobProvider = Helpers.lazyProvider(this, 11);
      this.gcmProvider = Helpers.lazyProvider(this, 17);
      this.intentProvider = Helpers.lazyProvider(this, 16);
      ProviderEntry dispatchEntry = new ProviderEntry(18, 1, this);
      CachedValue dispatchValue = new CachedValue();
      dispatchValue.value = uninitialized;
      dispatchValue.factory = dispatchEntry;
      this.dispatchProvider = dispatchValue;
      this.idProvider = Helpers.lazyProvider(this, 19);
      this.tokenStoreProvider = Helpers.lazyProvider(this, 15);
      this.pushProvider = Helpers.lazyProvider(this, 20);
      this.authProvider = Helpers.lazyProvider(this, 14);
      this.launcherProvider = new ProviderEntry(4, 1, this);
      this.receiverProvider = Helpers.lazyProvider(this, 3);
      this.settingsProvider = Helpers.lazyProvider(this, 2);
      this.cryptoProvider = Helpers.lazyProvider(this, 21);
      this.logProvider = Helpers.lazyProvider(this, 22);
      this.metricsProvider = Helpers.lazyProvider(this, 23);
   }

   /**
    * The Context is returned only after Checks.checkNotNull has seen it, so the ContextModule's
    * holder must be filled before the first call.
    */
   public final Context getContext() {
      Context context = this.dependencies.contextHolder.context;
      Checks.checkNotNull(context);
      return context;
   }
}
