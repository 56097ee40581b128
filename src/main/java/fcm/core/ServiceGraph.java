/*
 * Builds a subcomponent's service providers, each a Caching.cached wrapper around an EntryBuilder
 * that receives the parent AppComponent, this graph and an integer selector. The Subcomponent is
 * stored first, so a provider reaching back through this graph finds it set. The three
 * DelegateHolder queues are created empty and get their delegates later in the constructor.
 * Providers built in between can therefore already read the queue fields before those delegates
 * arrive.
 */
package fcm.core;

import di.Subcomponent;

import lazy.Caching;
import lazy.ValueSource;

import media.source.EntryBuilder;

import tasks.DelegateHolder;

public final class ServiceGraph {
   public final Subcomponent component;
   public final ValueSource analyticsProvider;
   public final ValueSource consentProvider;
   public final ValueSource storageProvider;
   public final DelegateHolder taskQueue;
   public final DelegateHolder listenerQueue;
   public final DelegateHolder callbackQueue;
   public final ValueSource schedulerProvider;
   public final ValueSource tokenProvider;
   public final ValueSource registrationProvider;
   public final ValueSource topicProvider;
   public final ValueSource cacheProvider;
   public final ValueSource networkProvider;
   public final ValueSource messageProvider;
   public final ValueSource configProvider;
   public final ValueSource dispatcherProvider;
   public final ValueSource lifecycleProvider;
   public final ValueSource retryProvider;
   public final ValueSource rootProvider;

   public ServiceGraph(AppComponent graph, Subcomponent component) {
      this.component = component;
      this.analyticsProvider = Caching.cached(new EntryBuilder(graph, this, 2, 2));
      this.consentProvider = Caching.cached(new EntryBuilder(graph, this, 1, 2));
      this.storageProvider = Caching.cached(new EntryBuilder(graph, this, 4, 2));
      // All three holders exist before any delegate is set; taskQueue gets its delegate only after
      // cacheProvider is built.
      this.taskQueue = new DelegateHolder(12);
      this.listenerQueue = new DelegateHolder(12);
      this.callbackQueue = new DelegateHolder(12);
      this.schedulerProvider = Caching.cached(new EntryBuilder(graph, this, 9, 2));
      DelegateHolder.setDelegate(this.callbackQueue, Caching.cached(new EntryBuilder(graph, this, 8, 2)));
      DelegateHolder.setDelegate(this.listenerQueue, Caching.cached(new EntryBuilder(graph, this, 7, 2)));
      this.tokenProvider = Caching.cached(new EntryBuilder(graph, this, 10, 2));
      this.registrationProvider = Caching.cached(new EntryBuilder(graph, this, 11, 2));
      this.topicProvider = Caching.cached(new EntryBuilder(graph, this, 6, 2));
      this.cacheProvider = Caching.cached(new EntryBuilder(graph, this, 5, 2));
      DelegateHolder.setDelegate(this.taskQueue, Caching.cached(new EntryBuilder(graph, this, 3, 2)));
      this.networkProvider = Caching.cached(new EntryBuilder(graph, this, 13, 2));
      this.messageProvider = Caching.cached(new EntryBuilder(graph, this, 14, 2));
      this.configProvider = Caching.cached(new EntryBuilder(graph, this, 12, 2));
      this.dispatcherProvider = Caching.cached(new EntryBuilder(graph, this, 15, 2));
      this.lifecycleProvider = Caching.cached(new EntryBuilder(graph, this, 17, 2));
      this.retryProvider = Caching.cached(new EntryBuilder(graph, this, 16, 2));
      // rootProvider is created last, after every holder has its delegate.
      this.rootProvider = Caching.cached(new EntryBuilder(graph, this, 0, 2));
   }
}
