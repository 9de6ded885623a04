/*
 * Builds and wires the application's object graph as a tree of nested components: a singleton root
 * made from an ApplicationContextModule, with child components for activity-retained state,
 * activities, fragments, views, ViewModels and the music service. Each child builder receives
 * references to its parents, so a lookup at any level can reach the single SingletonCImpl, where
 * nearly every shared object is created lazily behind a caching DoubleCheck provider. Objects are
 * built on their first get() through integer-keyed SwitchingProvider switches, and each case
 * fetches its arguments from sibling provider fields, so construction follows the dependency graph
 * rather than field order. The App, three activities and MusicService get fields set through
 * member injectors. ViewModels are found by class name in maps that each ViewModel component
 * builds.
 */
package com.valratro.music.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.media3.common.AudioAttributes;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionToken;

import com.valratro.music.MainActivity;
import com.valratro.music.MainActivity_MembersInjector;
import com.valratro.music.base.BaseViewModel;
import com.valratro.music.base.BaseViewModel_Factory;
import com.valratro.music.base.BaseViewModel_HiltModules;
import com.valratro.music.base.BaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.base.BaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.di.AppModule_ProvideApplicationScopeFactory;
import com.valratro.music.di.AppModule_ProvideAudioAttributesFactory;
import com.valratro.music.di.AppModule_ProvideClientFactory;
import com.valratro.music.di.AppModule_ProvideCommonViewModelFactory;
import com.valratro.music.di.AppModule_ProvideControllerFutureFactory;
import com.valratro.music.di.AppModule_ProvideEncryptedMinorSessionStoreFactory;
import com.valratro.music.di.AppModule_ProvideExoPlayerCacheFactoryFactory;
import com.valratro.music.di.AppModule_ProvideGuardianPinStoreFactory;
import com.valratro.music.di.AppModule_ProvideLocalMinorFavoritesStoreFactory;
import com.valratro.music.di.AppModule_ProvideMediaSessionFactory;
import com.valratro.music.di.AppModule_ProvideMinorAuthoritativePlaybackStarterFactory;
import com.valratro.music.di.AppModule_ProvideMinorCanonicalMediaRegistryFactory;
import com.valratro.music.di.AppModule_ProvideMinorContentRemoteFactory;
import com.valratro.music.di.AppModule_ProvideMinorContentRepositoryFactory;
import com.valratro.music.di.AppModule_ProvideMinorEligibilityPlaybackBoundaryFactory;
import com.valratro.music.di.AppModule_ProvideMinorEnforcementCoordinatorFactory;
import com.valratro.music.di.AppModule_ProvideMinorMediaSessionCommandPolicyFactory;
import com.valratro.music.di.AppModule_ProvideMinorModeRepositoryFactory;
import com.valratro.music.di.AppModule_ProvideMinorParentSettingsMutatorFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlaybackCommandGateFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlaybackControllerFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlaybackEligibilityCoordinatorFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlaybackFatalControllerFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlaybackResumeAuthorizerFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlayerLooperStartDispatcherFactory;
import com.valratro.music.di.AppModule_ProvideMinorPlayerMutationBoundaryFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionCipherFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionInterceptorFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionInvalidHandlerFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionNavigatorFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionPersistenceFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionProviderFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionRepositoryFactory;
import com.valratro.music.di.AppModule_ProvideMinorSessionStartupCoordinatorFactory;
import com.valratro.music.di.AppModule_ProvideMinorSingleItemPlaybackQueueFactory;
import com.valratro.music.di.AppModule_ProvideMinorSystemSignalProviderFactory;
import com.valratro.music.di.AppModule_ProvideMinorUsageTrackerFactory;
import com.valratro.music.di.AppModule_ProvideMusicExoPlayerFactory;
import com.valratro.music.di.AppModule_ProvideMusicServiceFactory;
import com.valratro.music.di.AppModule_ProvidePinCipherFactory;
import com.valratro.music.di.AppModule_ProvideRetrofitFactory;
import com.valratro.music.di.AppModule_ProvideSessionTokenFactory;
import com.valratro.music.di.AppModule_ProvideSimpleCacheFactory;
import com.valratro.music.di.AppModule_ProvideThirdPartyClientFactory;
import com.valratro.music.di.AppModule_ProvideThirdPartyRetrofitFactory;
import com.valratro.music.di.AppModule_ProvideThirdPartyServiceFactory;
import com.valratro.music.di.AppModule_ProvideTokenInterceptorFactory;
import com.valratro.music.di.AppModule_ProvideTrustedApiEndpointFactory;
import com.valratro.music.di.AppModule_ProvideTrustedClockFactory;
import com.valratro.music.di.MinorRuntimeBindingsModule_ProvideMinorApiServiceFactory;
import com.valratro.music.di.MinorRuntimeBindingsModule_ProvideMinorContentApiServiceFactory;
import com.valratro.music.di.MinorRuntimeBindingsModule_ProvideMinorCoreStorageFactory;
import com.valratro.music.mediaplayer.service.MusicService;
import com.valratro.music.mediaplayer.service.MusicService_MembersInjector;
import com.valratro.music.minor.content.MinorContentApiService;
import com.valratro.music.minor.content.MinorContentRemote;
import com.valratro.music.minor.content.MinorContentRepository;
import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.LocalMinorFavoritesStore;
import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.data.MinorModeRepository;
import com.valratro.music.minor.data.MinorSessionCipher;
import com.valratro.music.minor.data.MinorSessionPersistence;
import com.valratro.music.minor.data.MinorSessionRepository;
import com.valratro.music.minor.data.MinorSessionStartupCoordinator;
import com.valratro.music.minor.data.PinCipher;
import com.valratro.music.minor.network.MinorApiService;
import com.valratro.music.minor.network.MinorSessionInterceptor;
import com.valratro.music.minor.network.MinorSessionInvalidHandler;
import com.valratro.music.minor.network.MinorSessionNavigator;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.network.TrustedApiEndpoint;
import com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorEligibilityPlaybackBoundary;
import com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorPlaybackFatalController;
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer;
import com.valratro.music.minor.playback.MinorPlayerLooperStartDispatcher;
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary;
import com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue;
import com.valratro.music.minor.policy.TrustedClock;
import com.valratro.music.minor.system.AndroidMinorSystemSignalProvider;
import com.valratro.music.minor.system.MinorProtectionGate;
import com.valratro.music.minor.system.MinorSystemSignalProvider;
import com.valratro.music.minor.ui.MinorContentViewModel;
import com.valratro.music.minor.ui.MinorContentViewModel_HiltModules;
import com.valratro.music.minor.ui.MinorContentViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.minor.ui.MinorContentViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.minor.ui.MinorModeViewModel;
import com.valratro.music.minor.ui.MinorModeViewModel_HiltModules;
import com.valratro.music.minor.ui.MinorModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.minor.ui.MinorModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.minor.ui.MinorNavigationSignal;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;
import com.valratro.music.minor.usage.MinorParentSettingsMutator;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;
import com.valratro.music.minor.usage.MinorPlaybackController;
import com.valratro.music.minor.usage.MinorUsageTracker;
import com.valratro.music.modules.CommonViewModel;
import com.valratro.music.modules.CommonViewModel_HiltModules;
import com.valratro.music.modules.CommonViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.CommonViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.album.AlbumViewModel;
import com.valratro.music.modules.album.AlbumViewModel_Factory;
import com.valratro.music.modules.album.AlbumViewModel_HiltModules;
import com.valratro.music.modules.album.AlbumViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.album.AlbumViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.album.create.CreateAlbumViewModel;
import com.valratro.music.modules.album.create.CreateAlbumViewModel_Factory;
import com.valratro.music.modules.album.create.CreateAlbumViewModel_HiltModules;
import com.valratro.music.modules.album.create.CreateAlbumViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.album.create.CreateAlbumViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.album.create.CreateAlbumViewModel_MembersInjector;
import com.valratro.music.modules.cancel.CancelViewModel;
import com.valratro.music.modules.cancel.CancelViewModel_Factory;
import com.valratro.music.modules.cancel.CancelViewModel_HiltModules;
import com.valratro.music.modules.cancel.CancelViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.cancel.CancelViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.cancel.CancelViewModel_MembersInjector;
import com.valratro.music.modules.classification.ClassificationViewModel;
import com.valratro.music.modules.classification.ClassificationViewModel_Factory;
import com.valratro.music.modules.classification.ClassificationViewModel_HiltModules;
import com.valratro.music.modules.classification.ClassificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.classification.ClassificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.classification.ClassificationViewModel_MembersInjector;
import com.valratro.music.modules.collection.CollectionViewModel;
import com.valratro.music.modules.collection.CollectionViewModel_Factory;
import com.valratro.music.modules.collection.CollectionViewModel_HiltModules;
import com.valratro.music.modules.collection.CollectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.collection.CollectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.collection.CollectionViewModel_MembersInjector;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel_Factory;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel_HiltModules;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel_MembersInjector;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel_Factory;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel_HiltModules;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel_MembersInjector;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel_Factory;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel_HiltModules;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel_MembersInjector;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel_Factory;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel_HiltModules;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel_MembersInjector;
import com.valratro.music.modules.feedback.FeedBackViewModel;
import com.valratro.music.modules.feedback.FeedBackViewModel_Factory;
import com.valratro.music.modules.feedback.FeedBackViewModel_HiltModules;
import com.valratro.music.modules.feedback.FeedBackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.feedback.FeedBackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.feedback.FeedBackViewModel_MembersInjector;
import com.valratro.music.modules.home.HomeViewModel;
import com.valratro.music.modules.home.HomeViewModel_Factory;
import com.valratro.music.modules.home.HomeViewModel_HiltModules;
import com.valratro.music.modules.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.home.HomeViewModel_MembersInjector;
import com.valratro.music.modules.login.LoginViewModel;
import com.valratro.music.modules.login.LoginViewModel_Factory;
import com.valratro.music.modules.login.LoginViewModel_HiltModules;
import com.valratro.music.modules.login.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.login.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.login.LoginViewModel_MembersInjector;
import com.valratro.music.modules.mine.MineViewModel;
import com.valratro.music.modules.mine.MineViewModel_Factory;
import com.valratro.music.modules.mine.MineViewModel_HiltModules;
import com.valratro.music.modules.mine.MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.mine.MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.order.OrderViewModel;
import com.valratro.music.modules.order.OrderViewModel_Factory;
import com.valratro.music.modules.order.OrderViewModel_HiltModules;
import com.valratro.music.modules.order.OrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.order.OrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.order.OrderViewModel_MembersInjector;
import com.valratro.music.modules.register.RegisterViewModel;
import com.valratro.music.modules.register.RegisterViewModel_Factory;
import com.valratro.music.modules.register.RegisterViewModel_HiltModules;
import com.valratro.music.modules.register.RegisterViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.register.RegisterViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.register.RegisterViewModel_MembersInjector;
import com.valratro.music.modules.scene.SceneViewModel;
import com.valratro.music.modules.scene.SceneViewModel_Factory;
import com.valratro.music.modules.scene.SceneViewModel_HiltModules;
import com.valratro.music.modules.scene.SceneViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.scene.SceneViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.scene.SceneViewModel_MembersInjector;
import com.valratro.music.modules.search.SearchViewModel;
import com.valratro.music.modules.search.SearchViewModel_Factory;
import com.valratro.music.modules.search.SearchViewModel_HiltModules;
import com.valratro.music.modules.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.search.SearchViewModel_MembersInjector;
import com.valratro.music.modules.singer.SingerViewModel;
import com.valratro.music.modules.singer.SingerViewModel_Factory;
import com.valratro.music.modules.singer.SingerViewModel_HiltModules;
import com.valratro.music.modules.singer.SingerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.singer.SingerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.songlist.SongListViewModel;
import com.valratro.music.modules.songlist.SongListViewModel_Factory;
import com.valratro.music.modules.songlist.SongListViewModel_HiltModules;
import com.valratro.music.modules.songlist.SongListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.songlist.SongListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.songlist.SongListViewModel_MembersInjector;
import com.valratro.music.modules.vip.VipViewModel;
import com.valratro.music.modules.vip.VipViewModel_Factory;
import com.valratro.music.modules.vip.VipViewModel_HiltModules;
import com.valratro.music.modules.vip.VipViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.modules.vip.VipViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.modules.vip.VipViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;
import com.valratro.music.net.interceptors.TokenInterceptor;
import com.valratro.music.wxapi.WXEntryActivity;
import com.valratro.music.wxapi.WXEntryActivity_MembersInjector;
import com.valratro.music.wxapi.WXEntryViewModel;
import com.valratro.music.wxapi.WXEntryViewModel_Factory;
import com.valratro.music.wxapi.WXEntryViewModel_HiltModules;
import com.valratro.music.wxapi.WXEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.valratro.music.wxapi.WXEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.valratro.music.wxapi.WXEntryViewModel_MembersInjector;
import com.valratro.music.wxapi.WXPayEntryActivity;
import com.valratro.music.wxapi.WXPayEntryActivity_MembersInjector;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds no state of its own: it exposes builder() and nests every component and builder class used
 * to assemble the graph.
 */
public final class DaggerApp_HiltComponents_SingletonC {
  /**
   * Private, so the outer class is never instantiated and every graph starts from builder().
   */
  private DaggerApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call, so two calls can yield two independent singleton graphs,
   * each with its own cached instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the root component needs; build() will not proceed until that module
   * has been set.
   */
  public static final class Builder {
    /**
     * Supplies the application Context that several singleton bindings read through
     * ApplicationContextModule_ProvideContextFactory, such as session persistence, core storage,
     * the ExoPlayer, the SimpleCache, the session token and the MediaSession.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * checkNotNull rejects a null module at once with NullPointerException, so the mistake shows
     * at the call site rather than when a Context is first needed. Calling it twice keeps the last
     * module. Returns this for chaining.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if applicationContextModule was never
     * set. No application object is created here: the SingletonCImpl constructor only installs
     * providers, and real instances appear on their first get().
     */
    public App_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds a view component nested under a fragment. It carries all four ancestor components, so
   * the new component can reach bindings at the singleton, retained, activity and fragment levels.
   */
  private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Set by view(); build() fails while it is still null.
     */
    private View view;

    /**
     * The parents are stored as given, with no null checks.
     * FragmentCImpl.viewWithFragmentComponentBuilder is the only place that creates this builder,
     * and it passes its own parent chain.
     */
    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // A null view fails here with NullPointerException rather than inside build(). A second call
      // replaces the first view.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewWithFragmentC build() {
      // Guards against build() running before view(); the check throws IllegalStateException that
      // names View.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Starts a fragment component. It is created only by ActivityCImpl.fragmentComponentBuilder,
   * which hands over that activity's singleton and retained parents.
   */
  private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null fragment fails fast with NullPointerException; a repeated call keeps the last
      // fragment.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public App_HiltComponents.FragmentC build() {
      // Throws IllegalStateException if fragment() was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Starts a view component hung directly under an activity, with no fragment in between. It is
   * created only from ActivityCImpl.viewComponentBuilder.
   */
  private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // A null view fails here with NullPointerException; a repeated call keeps the last view.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewC build() {
      // Throws IllegalStateException if view() was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Assembles one ViewModel component. It holds the singleton and activity-retained parents but no
   * activity, so nothing built through it can reach activity-level bindings.
   */
  private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle fails immediately with NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // A null lifecycle fails immediately with NullPointerException.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public App_HiltComponents.ViewModelC build() {
      // Both requirements are checked in this order, so a builder that is missing both reports
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds the service component. It needs only the singleton parent, so a service reaches
   * singleton bindings but nothing at activity level.
   */
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null service fails here with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      // Throws IllegalStateException if service() was never called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for views inside a fragment. It offers no bindings of its own and keeps its
   * ancestors reachable for any code that walks the chain.
   */
  private static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self reference in the same shape as the parent fields, so code inside the class can name
     * this level the same way it names its ancestors.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level component. It has no bindings of its own, forwards ViewModel factory requests
   * to its activity and parents any views that are created inside the fragment.
   */
  private static final class FragmentCImpl extends App_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so a fragment's Hilt ViewModel factory uses the same
      // key map as its activity. Its ViewModel builder is also wired to the same activity-retained
      // parent.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes this fragment component as the innermost parent, so views created inside the
      // fragment hang beneath it.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Component for views attached directly to an activity; it has no bindings of its own.
   */
  private static final class ViewCImpl extends App_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity-level component. It injects the three activity classes and hands out ViewModel,
   * fragment and view builders that are all tied to one ActivityRetainedCImpl.
   */
  private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Hilt calls this for MainActivity; the field setting happens in injectMainActivity2.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Hilt calls this for WXEntryActivity; it sets a single field in injectWXEntryActivity2.
     */
    @Override
    public void injectWXEntryActivity(WXEntryActivity wXEntryActivity) {
      injectWXEntryActivity2(wXEntryActivity);
    }

    /**
     * Hilt calls this for WXPayEntryActivity; it sets a single field in injectWXPayEntryActivity2.
     */
    @Override
    public void injectWXPayEntryActivity(WXPayEntryActivity wXPayEntryActivity) {
      injectWXPayEntryActivity2(wXPayEntryActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the ViewModel key map with a new ViewModelCBuilder. Each call builds a fresh key map
      // and a fresh builder, because nothing is cached at this level.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Tells Hilt's factory which ViewModel classes it should build through this graph. Each value
     * is whatever that class's KeyModule.provide() returns.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class-name strings wrapped in LazyClassKeyMap, so a lookup by Class is matched
      // through the class name. The expected size 25 matches the entries: 24 ViewModels owned by
      // ViewModelCImpl plus CommonViewModel, whose provider lives on the singleton. A ViewModel
      // added here must also be added to getHiltViewModelMap, and a repeated key makes
      // ImmutableMap's build() throw IllegalArgumentException.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(25).put(AlbumReviewViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AlbumReviewViewModel_HiltModules.KeyModule.provide()).put(AlbumViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AlbumViewModel_HiltModules.KeyModule.provide()).put(BaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BaseViewModel_HiltModules.KeyModule.provide()).put(CancelViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CancelViewModel_HiltModules.KeyModule.provide()).put(ClassificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ClassificationViewModel_HiltModules.KeyModule.provide()).put(CollectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CollectionViewModel_HiltModules.KeyModule.provide()).put(CommonViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CommonViewModel_HiltModules.KeyModule.provide()).put(CreateAlbumViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CreateAlbumViewModel_HiltModules.KeyModule.provide()).put(FeedBackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedBackViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MineViewModel_HiltModules.KeyModule.provide()).put(MinorContentViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MinorContentViewModel_HiltModules.KeyModule.provide()).put(MinorModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MinorModeViewModel_HiltModules.KeyModule.provide()).put(OrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OrderViewModel_HiltModules.KeyModule.provide()).put(RegisterViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RegisterViewModel_HiltModules.KeyModule.provide()).put(SceneViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SceneViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SingerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SingerViewModel_HiltModules.KeyModule.provide()).put(SongListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SongListViewModel_HiltModules.KeyModule.provide()).put(SubmitProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SubmitProfileViewModel_HiltModules.KeyModule.provide()).put(UploadMusicViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UploadMusicViewModel_HiltModules.KeyModule.provide()).put(VerifyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VerifyViewModel_HiltModules.KeyModule.provide()).put(VipViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VipViewModel_HiltModules.KeyModule.provide()).put(WXEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WXEntryViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new builder on each call. It carries only the singleton and retained parents, matching
      // the constructor of ViewModelCImpl.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragments get this activity as parent, plus the shared retained and singleton components.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Views created straight under the activity get the same three-level parent chain.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets four fields from singleton providers. Each DoubleCheck provider returns one cached
     * object, so MainActivity shares these with the App, the service and the ViewModels that take
     * them. If App injection has not yet run, the first get() on the enforcement coordinator also
     * builds the playback controller and, through it, the ExoPlayer.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectMinorModeRepository(instance, singletonCImpl.provideMinorModeRepositoryProvider.get());
      MainActivity_MembersInjector.injectMinorNavigationSignal(instance, singletonCImpl.minorNavigationSignalProvider.get());
      MainActivity_MembersInjector.injectMinorProtectionGate(instance, singletonCImpl.minorProtectionGateProvider.get());
      MainActivity_MembersInjector.injectMinorEnforcement(instance, singletonCImpl.provideMinorEnforcementCoordinatorProvider.get());
      return instance;
    }

    /**
     * Receives the same MinorProtectionGate singleton that MainActivity and WXPayEntryActivity
     * receive.
     */
    private WXEntryActivity injectWXEntryActivity2(WXEntryActivity instance) {
      WXEntryActivity_MembersInjector.injectProtectionGate(instance, singletonCImpl.minorProtectionGateProvider.get());
      return instance;
    }

    /**
     * Shares the single MinorProtectionGate with the other two activities; a gate built on first
     * use here is the one they later get.
     */
    private WXPayEntryActivity injectWXPayEntryActivity2(WXPayEntryActivity instance) {
      WXPayEntryActivity_MembersInjector.injectProtectionGate(instance, singletonCImpl.minorProtectionGateProvider.get());
      return instance;
    }
  }

  /**
   * Each build() of ViewModelCBuilder creates one of these. It owns 24 provider fields and exposes
   * them, together with the singleton CommonViewModel provider, through a map keyed by class.
   */
  private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Every provider field from here to wXEntryViewModelProvider is a bare SwitchingProvider with
     * no DoubleCheck, assigned once in initialize and read by getHiltViewModelMap.
     */
    Provider<AlbumReviewViewModel> albumReviewViewModelProvider;

    Provider<AlbumViewModel> albumViewModelProvider;

    Provider<BaseViewModel> baseViewModelProvider;

    Provider<CancelViewModel> cancelViewModelProvider;

    Provider<ClassificationViewModel> classificationViewModelProvider;

    Provider<CollectionViewModel> collectionViewModelProvider;

    Provider<CreateAlbumViewModel> createAlbumViewModelProvider;

    Provider<FeedBackViewModel> feedBackViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<LoginViewModel> loginViewModelProvider;

    Provider<MineViewModel> mineViewModelProvider;

    Provider<MinorContentViewModel> minorContentViewModelProvider;

    Provider<MinorModeViewModel> minorModeViewModelProvider;

    Provider<OrderViewModel> orderViewModelProvider;

    Provider<RegisterViewModel> registerViewModelProvider;

    Provider<SceneViewModel> sceneViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SingerViewModel> singerViewModelProvider;

    Provider<SongListViewModel> songListViewModelProvider;

    Provider<SubmitProfileViewModel> submitProfileViewModelProvider;

    Provider<UploadMusicViewModel> uploadMusicViewModelProvider;

    Provider<VerifyViewModel> verifyViewModelProvider;

    Provider<VipViewModel> vipViewModelProvider;

    Provider<WXEntryViewModel> wXEntryViewModelProvider;

    /**
     * The parents are stored before initialize runs, because initialize passes singletonCImpl and
     * activityRetainedCImpl into every SwitchingProvider and would otherwise pass nulls.
     */
    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Gives each provider a SwitchingProvider id from 0 to 23. Each id must match the case in
     * SwitchingProvider.get that builds the same class: the cast there is unchecked, so a mismatch
     * would hand back the wrong ViewModel type and fail only where the result is first used.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.albumReviewViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.albumViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.baseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.cancelViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.classificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.collectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.createAlbumViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.feedBackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.mineViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.minorContentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.minorModeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.orderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.registerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.sceneViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.singerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.songListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.submitProfileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.uploadMusicViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.verifyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.vipViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.wXEntryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
    }

    /**
     * The CommonViewModel entry points at the singleton component's provider rather than at a
     * local one; like all the other entries, it produces a new instance per get().
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Provider fields are cast to raw Provider so they fit the value type
      // javax.inject.Provider<ViewModel>. Entries follow the same order and class names as
      // getViewModelKeys, which Hilt checks before it looks here.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(25).put(AlbumReviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) albumReviewViewModelProvider)).put(AlbumViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) albumViewModelProvider)).put(BaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) baseViewModelProvider)).put(CancelViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) cancelViewModelProvider)).put(ClassificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) classificationViewModelProvider)).put(CollectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) collectionViewModelProvider)).put(CommonViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideCommonViewModelProvider)).put(CreateAlbumViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) createAlbumViewModelProvider)).put(FeedBackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedBackViewModelProvider)).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) homeViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mineViewModelProvider)).put(MinorContentViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) minorContentViewModelProvider)).put(MinorModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) minorModeViewModelProvider)).put(OrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) orderViewModelProvider)).put(RegisterViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) registerViewModelProvider)).put(SceneViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) sceneViewModelProvider)).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) searchViewModelProvider)).put(SingerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singerViewModelProvider)).put(SongListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) songListViewModelProvider)).put(SubmitProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) submitProfileViewModelProvider)).put(UploadMusicViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) uploadMusicViewModelProvider)).put(VerifyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) verifyViewModelProvider)).put(VipViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) vipViewModelProvider)).put(WXEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wXEntryViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No assisted factories are registered, so every key in the provider map is built from its
      // plain provider.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Field injection after a no-argument constructor: AlbumReviewViewModel_Factory.newInstance()
     * creates the object, then its own injector sets apiService from the shared MusicApiService
     * singleton.
     */
    private AlbumReviewViewModel injectAlbumReviewViewModel(AlbumReviewViewModel instance) {
      AlbumReviewViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Uses BaseViewModel's injector rather than one for AlbumViewModel itself, so the apiService
     * field is set through the BaseViewModel members; MineViewModel and SingerViewModel are wired
     * the same way.
     */
    private AlbumViewModel injectAlbumViewModel(AlbumViewModel instance) {
      BaseViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * BaseViewModel is itself registered as a ViewModel (id 2) and receives the same
     * MusicApiService singleton as its subclasses.
     */
    private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
      BaseViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Same pattern: construct, then set apiService. The first such call in the process also builds
     * MusicApiService, the main Retrofit and the main OkHttpClient with its interceptors.
     */
    private CancelViewModel injectCancelViewModel(CancelViewModel instance) {
      CancelViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Only apiService is injected; any other state of the ViewModel comes from its no-argument
     * constructor.
     */
    private ClassificationViewModel injectClassificationViewModel(ClassificationViewModel instance) {
      ClassificationViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Gets the same MusicApiService instance as every other ViewModel injected through this class.
     */
    private CollectionViewModel injectCollectionViewModel(CollectionViewModel instance) {
      CollectionViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Uses CreateAlbumViewModel's own injector, which differs from AlbumViewModel's use of the
     * BaseViewModel injector.
     */
    private CreateAlbumViewModel injectCreateAlbumViewModel(CreateAlbumViewModel instance) {
      CreateAlbumViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Construct-then-inject; a failure inside MusicApiService construction would surface here as
     * an exception from get().
     */
    private FeedBackViewModel injectFeedBackViewModel(FeedBackViewModel instance) {
      FeedBackViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * HomeViewModel receives only the shared MusicApiService.
     */
    private HomeViewModel injectHomeViewModel(HomeViewModel instance) {
      HomeViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * LoginViewModel receives only the shared MusicApiService.
     */
    private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
      LoginViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Like AlbumViewModel, this goes through BaseViewModel_MembersInjector.
     */
    private MineViewModel injectMineViewModel(MineViewModel instance) {
      BaseViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * OrderViewModel receives only the shared MusicApiService.
     */
    private OrderViewModel injectOrderViewModel(OrderViewModel instance) {
      OrderViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * RegisterViewModel receives only the shared MusicApiService.
     */
    private RegisterViewModel injectRegisterViewModel(RegisterViewModel instance) {
      RegisterViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * SceneViewModel receives only the shared MusicApiService.
     */
    private SceneViewModel injectSceneViewModel(SceneViewModel instance) {
      SceneViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * SearchViewModel receives only the shared MusicApiService.
     */
    private SearchViewModel injectSearchViewModel(SearchViewModel instance) {
      SearchViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Like AlbumViewModel, this goes through BaseViewModel_MembersInjector.
     */
    private SingerViewModel injectSingerViewModel(SingerViewModel instance) {
      BaseViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * SongListViewModel receives only the shared MusicApiService.
     */
    private SongListViewModel injectSongListViewModel(SongListViewModel instance) {
      SongListViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * SubmitProfileViewModel receives only the shared MusicApiService.
     */
    private SubmitProfileViewModel injectSubmitProfileViewModel(SubmitProfileViewModel instance) {
      SubmitProfileViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * UploadMusicViewModel receives only the shared MusicApiService.
     */
    private UploadMusicViewModel injectUploadMusicViewModel(UploadMusicViewModel instance) {
      UploadMusicViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * Gets two services: apiService from MusicApiService, and thirdPartyService from
     * ThirdPartyService. The second is built on the separate third-party Retrofit and OkHttpClient
     * (singleton ids 50 and 51).
     */
    private VerifyViewModel injectVerifyViewModel(VerifyViewModel instance) {
      VerifyViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      VerifyViewModel_MembersInjector.injectThirdPartyService(instance, singletonCImpl.provideThirdPartyServiceProvider.get());
      return instance;
    }

    /**
     * The same two-service wiring as VerifyViewModel: MusicApiService on the main client and
     * ThirdPartyService on the third-party client.
     */
    private VipViewModel injectVipViewModel(VipViewModel instance) {
      VipViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      VipViewModel_MembersInjector.injectThirdPartyService(instance, singletonCImpl.provideThirdPartyServiceProvider.get());
      return instance;
    }

    /**
     * The roles are the reverse of VerifyViewModel and VipViewModel: the field set by
     * injectApiService takes the ThirdPartyService, and MusicApiService goes in through
     * injectMusicAppiService.
     */
    private WXEntryViewModel injectWXEntryViewModel(WXEntryViewModel instance) {
      WXEntryViewModel_MembersInjector.injectApiService(instance, singletonCImpl.provideThirdPartyServiceProvider.get());
      WXEntryViewModel_MembersInjector.injectMusicAppiService(instance, singletonCImpl.provideMusicServiceProvider.get());
      return instance;
    }

    /**
     * One provider class serves all 24 ViewModels. It stores an id, and on get() it dispatches to
     * the matching construction path.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Selects the switch case; valid values are 0 to 23, as assigned in initialize.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * Each call builds and injects a new object, and nothing is cached here.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Cases that call a _Factory.newInstance() construct with no arguments and then
        // member-inject. Cases 11 and 12 pass every dependency to the constructor instead.
        switch (id) {
          case 0: // com.valratro.music.modules.creator.review.album.AlbumReviewViewModel 
          return (T) viewModelCImpl.injectAlbumReviewViewModel(AlbumReviewViewModel_Factory.newInstance());

          case 1: // com.valratro.music.modules.album.AlbumViewModel 
          return (T) viewModelCImpl.injectAlbumViewModel(AlbumViewModel_Factory.newInstance());

          case 2: // com.valratro.music.base.BaseViewModel 
          return (T) viewModelCImpl.injectBaseViewModel(BaseViewModel_Factory.newInstance());

          case 3: // com.valratro.music.modules.cancel.CancelViewModel 
          return (T) viewModelCImpl.injectCancelViewModel(CancelViewModel_Factory.newInstance());

          case 4: // com.valratro.music.modules.classification.ClassificationViewModel 
          return (T) viewModelCImpl.injectClassificationViewModel(ClassificationViewModel_Factory.newInstance());

          case 5: // com.valratro.music.modules.collection.CollectionViewModel 
          return (T) viewModelCImpl.injectCollectionViewModel(CollectionViewModel_Factory.newInstance());

          case 6: // com.valratro.music.modules.album.create.CreateAlbumViewModel 
          return (T) viewModelCImpl.injectCreateAlbumViewModel(CreateAlbumViewModel_Factory.newInstance());

          case 7: // com.valratro.music.modules.feedback.FeedBackViewModel 
          return (T) viewModelCImpl.injectFeedBackViewModel(FeedBackViewModel_Factory.newInstance());

          case 8: // com.valratro.music.modules.home.HomeViewModel 
          return (T) viewModelCImpl.injectHomeViewModel(HomeViewModel_Factory.newInstance());

          case 9: // com.valratro.music.modules.login.LoginViewModel 
          return (T) viewModelCImpl.injectLoginViewModel(LoginViewModel_Factory.newInstance());

          case 10: // com.valratro.music.modules.mine.MineViewModel 
          return (T) viewModelCImpl.injectMineViewModel(MineViewModel_Factory.newInstance());

          case 11: // com.valratro.music.minor.ui.MinorContentViewModel 
          // Constructor injection: the content repository and session provider are singletons, so
          // all MinorContentViewModel instances share them. The first repository get() also builds
          // MinorContentRemote, the favorites store and the canonical media registry.
          return (T) new MinorContentViewModel(singletonCImpl.provideMinorContentRepositoryProvider.get(), singletonCImpl.provideMinorSessionProvider.get());

          case 12: // com.valratro.music.minor.ui.MinorModeViewModel 
          // Eleven constructor arguments, all taken from singleton providers in this positional
          // order, which must match MinorModeViewModel's constructor parameters. Because the
          // SimpleCache and the enforcement coordinator are among them, the first
          // MinorModeViewModel can trigger creation of the cache and, through the coordinator, the
          // ExoPlayer.
          return (T) new MinorModeViewModel(singletonCImpl.provideMinorModeRepositoryProvider.get(), singletonCImpl.provideMinorApiServiceProvider.get(), singletonCImpl.provideGuardianPinStoreProvider.get(), singletonCImpl.provideMinorSessionRepositoryProvider.get(), singletonCImpl.provideEncryptedMinorSessionStoreProvider.get(), singletonCImpl.provideLocalMinorFavoritesStoreProvider.get(), singletonCImpl.provideMinorSystemSignalProvider.get(), singletonCImpl.minorNavigationSignalProvider.get(), singletonCImpl.provideSimpleCacheProvider.get(), singletonCImpl.provideMinorEnforcementCoordinatorProvider.get(), singletonCImpl.provideMinorSessionProvider.get());

          case 13: // com.valratro.music.modules.order.OrderViewModel 
          return (T) viewModelCImpl.injectOrderViewModel(OrderViewModel_Factory.newInstance());

          case 14: // com.valratro.music.modules.register.RegisterViewModel 
          return (T) viewModelCImpl.injectRegisterViewModel(RegisterViewModel_Factory.newInstance());

          case 15: // com.valratro.music.modules.scene.SceneViewModel 
          return (T) viewModelCImpl.injectSceneViewModel(SceneViewModel_Factory.newInstance());

          case 16: // com.valratro.music.modules.search.SearchViewModel 
          return (T) viewModelCImpl.injectSearchViewModel(SearchViewModel_Factory.newInstance());

          case 17: // com.valratro.music.modules.singer.SingerViewModel 
          return (T) viewModelCImpl.injectSingerViewModel(SingerViewModel_Factory.newInstance());

          case 18: // com.valratro.music.modules.songlist.SongListViewModel 
          return (T) viewModelCImpl.injectSongListViewModel(SongListViewModel_Factory.newInstance());

          case 19: // com.valratro.music.modules.creator.musician.SubmitProfileViewModel 
          return (T) viewModelCImpl.injectSubmitProfileViewModel(SubmitProfileViewModel_Factory.newInstance());

          case 20: // com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel 
          return (T) viewModelCImpl.injectUploadMusicViewModel(UploadMusicViewModel_Factory.newInstance());

          case 21: // com.valratro.music.modules.creator.musician.verify.VerifyViewModel 
          return (T) viewModelCImpl.injectVerifyViewModel(VerifyViewModel_Factory.newInstance());

          case 22: // com.valratro.music.modules.vip.VipViewModel 
          return (T) viewModelCImpl.injectVipViewModel(VipViewModel_Factory.newInstance());

          case 23: // com.valratro.music.wxapi.WXEntryViewModel 
          return (T) viewModelCImpl.injectWXEntryViewModel(WXEntryViewModel_Factory.newInstance());

          // Any id outside 0 to 23 fails loudly with AssertionError carrying the id, instead of
          // returning null.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds the activity-retained component, which sits between the singleton and the activity and
   * ViewModel components; it needs a SavedStateHandleHolder before build().
   */
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // A null holder fails immediately with NullPointerException.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException if savedStateHandleHolder() was never called.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Service component whose only job is to inject MusicService from singleton providers.
   */
  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectMusicService(MusicService musicService) {
      // Hilt calls this for MusicService; the seven fields are set in injectMusicService2.
      injectMusicService2(musicService);
    }

    /**
     * All seven fields come from DoubleCheck singletons, so the service's player, media session
     * and minor-mode objects are the very instances used by the App and the ViewModels. The first
     * get(), for the MediaSession, already builds the ExoPlayer, resume authorizer, command policy
     * and mutation boundary it depends on, and the later calls return cached objects.
     */
    private MusicService injectMusicService2(MusicService instance) {
      MusicService_MembersInjector.injectMediaSession(instance, singletonCImpl.provideMediaSessionProvider.get());
      // The raw ExoPlayer is the same object the MediaSession on the previous line was built with.
      MusicService_MembersInjector.injectRawPlayer(instance, singletonCImpl.provideMusicExoPlayerProvider.get());
      MusicService_MembersInjector.injectMinorEnforcement(instance, singletonCImpl.provideMinorEnforcementCoordinatorProvider.get());
      // By this point the eligibility coordinator, media registry, mutation boundary and resume
      // authorizer are already cached, because building the MediaSession pulled them in.
      MusicService_MembersInjector.injectMinorEligibility(instance, singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get());
      MusicService_MembersInjector.injectMinorMediaRegistry(instance, singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get());
      MusicService_MembersInjector.injectMinorPlayerMutationBoundary(instance, singletonCImpl.provideMinorPlayerMutationBoundaryProvider.get());
      MusicService_MembersInjector.injectMinorResumeAuthorizer(instance, singletonCImpl.provideMinorPlaybackResumeAuthorizerProvider.get());
      return instance;
    }
  }

  /**
   * Root component holding one provider per shared binding. Its provider fields are
   * package-visible so the nested components and switching providers can read them directly. Its
   * state is these providers plus the context module.
   */
  private static final class SingletonCImpl extends App_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every provider field below except provideCommonViewModelProvider is wrapped in DoubleCheck
     * in the initialize methods, so each yields one instance for the life of this component.
     */
    Provider<MinorSessionProvider> provideMinorSessionProvider;

    Provider<TokenInterceptor> provideTokenInterceptorProvider;

    Provider<TrustedApiEndpoint> provideTrustedApiEndpointProvider;

    Provider<MinorSessionPersistence> provideMinorSessionPersistenceProvider;

    Provider<MinorSessionCipher> provideMinorSessionCipherProvider;

    Provider<EncryptedMinorSessionStore> provideEncryptedMinorSessionStoreProvider;

    Provider<MinorNavigationSignal> minorNavigationSignalProvider;

    Provider<MinorSessionNavigator> provideMinorSessionNavigatorProvider;

    Provider<MinorCoreStorage> provideMinorCoreStorageProvider;

    Provider<PinCipher> providePinCipherProvider;

    Provider<GuardianPinStore> provideGuardianPinStoreProvider;

    Provider<MinorSessionInvalidHandler> provideMinorSessionInvalidHandlerProvider;

    Provider<MinorSessionInterceptor> provideMinorSessionInterceptorProvider;

    /**
     * Main HTTP client, built with the token and minor-session interceptors. The main Retrofit (id
     * 32) uses it, and through that Retrofit so do MusicApiService, MinorApiService and
     * MinorContentApiService. App injection receives the same instance.
     */
    Provider<OkHttpClient> provideClientProvider;

    Provider<CoroutineScope> provideApplicationScopeProvider;

    Provider<MinorModeRepository> provideMinorModeRepositoryProvider;

    Provider<AndroidMinorSystemSignalProvider> androidMinorSystemSignalProvider;

    Provider<MinorSystemSignalProvider> provideMinorSystemSignalProvider;

    Provider<MinorProtectionGate> minorProtectionGateProvider;

    Provider<MinorSessionStartupCoordinator> provideMinorSessionStartupCoordinatorProvider;

    Provider<TrustedClock> provideTrustedClockProvider;

    Provider<MinorUsageTracker> provideMinorUsageTrackerProvider;

    Provider<MinorParentSettingsMutator> provideMinorParentSettingsMutatorProvider;

    Provider<MinorPlaybackController> provideMinorPlaybackControllerProvider;

    Provider<MinorEnforcementCoordinator> provideMinorEnforcementCoordinatorProvider;

    Provider<MinorPlaybackEligibilityCoordinator> provideMinorPlaybackEligibilityCoordinatorProvider;

    Provider<MinorPlaybackResumeAuthorizer> provideMinorPlaybackResumeAuthorizerProvider;

    Provider<AudioAttributes> provideAudioAttributesProvider;

    Provider<SimpleCache> provideSimpleCacheProvider;

    Provider<CacheDataSource.Factory> provideExoPlayerCacheFactoryProvider;

    Provider<ExoPlayer> provideMusicExoPlayerProvider;

    Provider<MinorEligibilityPlaybackBoundary> provideMinorEligibilityPlaybackBoundaryProvider;

    Provider<MinorPlaybackCommandGate> provideMinorPlaybackCommandGateProvider;

    Provider<MinorCanonicalMediaRegistry> provideMinorCanonicalMediaRegistryProvider;

    Provider<MinorAuthoritativePlaybackStarter> provideMinorAuthoritativePlaybackStarterProvider;

    Provider<MinorPlayerLooperStartDispatcher> provideMinorPlayerLooperStartDispatcherProvider;

    Provider<MinorPlaybackFatalController> provideMinorPlaybackFatalControllerProvider;

    Provider<MinorApiService> provideMinorApiServiceProvider;

    /**
     * Main Retrofit over provideClientProvider; three API interfaces are created from it.
     */
    Provider<Retrofit> provideRetrofitProvider;

    Provider<ListenableFuture<MediaController>> provideControllerFutureProvider;

    Provider<SessionToken> provideSessionTokenProvider;

    Provider<MusicApiService> provideMusicServiceProvider;

    Provider<CommonViewModel> provideCommonViewModelProvider;

    Provider<MinorSingleItemPlaybackQueue> provideMinorSingleItemPlaybackQueueProvider;

    Provider<MinorContentRepository> provideMinorContentRepositoryProvider;

    Provider<MinorContentRemote> provideMinorContentRemoteProvider;

    Provider<MinorContentApiService> provideMinorContentApiServiceProvider;

    Provider<LocalMinorFavoritesStore> provideLocalMinorFavoritesStoreProvider;

    Provider<MinorSessionRepository> provideMinorSessionRepositoryProvider;

    /**
     * Second OkHttpClient binding, a distinct instance from provideClientProvider.
     * provideThirdPartyClient() is passed none of this component's interceptors.
     */
    Provider<OkHttpClient> provideThirdPartyClientProvider;

    /**
     * Retrofit over the third-party client; only ThirdPartyService is created from it.
     */
    Provider<Retrofit> provideThirdPartyRetrofitProvider;

    Provider<ThirdPartyService> provideThirdPartyServiceProvider;

    Provider<MinorMediaSessionCommandPolicy> provideMinorMediaSessionCommandPolicyProvider;

    Provider<MinorPlayerMutationBoundary> provideMinorPlayerMutationBoundaryProvider;

    Provider<MediaSession> provideMediaSessionProvider;

    /**
     * Providers are installed in three batches, and nothing is constructed yet. A
     * SwitchingProvider reads sibling fields only inside get(), so batch and field order need not
     * follow dependency order. No get() may run before initialize3 returns, because a field still
     * null would then throw NullPointerException.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);

    }

    /**
     * First batch: session, storage, PIN, protection and usage bindings, plus the audio attributes
     * and the cache.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // MinorSessionProvider (id 2) is made with no arguments. Many bindings below depend on it,
      // including both interceptors, the trusted clock, the protection gate and the playback
      // coordinators.
      this.provideMinorSessionProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionProvider>(singletonCImpl, 2));
      this.provideTokenInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<TokenInterceptor>(singletonCImpl, 1));
      this.provideTrustedApiEndpointProvider = DoubleCheck.provider(new SwitchingProvider<TrustedApiEndpoint>(singletonCImpl, 4));
      this.provideMinorSessionPersistenceProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionPersistence>(singletonCImpl, 7));
      this.provideMinorSessionCipherProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionCipher>(singletonCImpl, 8));
      this.provideEncryptedMinorSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<EncryptedMinorSessionStore>(singletonCImpl, 6));
      this.minorNavigationSignalProvider = DoubleCheck.provider(new SwitchingProvider<MinorNavigationSignal>(singletonCImpl, 10));
      this.provideMinorSessionNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionNavigator>(singletonCImpl, 9));
      this.provideMinorCoreStorageProvider = DoubleCheck.provider(new SwitchingProvider<MinorCoreStorage>(singletonCImpl, 12));
      this.providePinCipherProvider = DoubleCheck.provider(new SwitchingProvider<PinCipher>(singletonCImpl, 13));
      this.provideGuardianPinStoreProvider = DoubleCheck.provider(new SwitchingProvider<GuardianPinStore>(singletonCImpl, 11));
      this.provideMinorSessionInvalidHandlerProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionInvalidHandler>(singletonCImpl, 5));
      this.provideMinorSessionInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionInterceptor>(singletonCImpl, 3));
      // The field order and the id differ here (this is id 0). Ids only name switch cases and
      // imply no construction order.
      this.provideClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 0));
      this.provideApplicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 16));
      this.provideMinorModeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MinorModeRepository>(singletonCImpl, 15));
      this.androidMinorSystemSignalProvider = DoubleCheck.provider(new SwitchingProvider<AndroidMinorSystemSignalProvider>(singletonCImpl, 19));
      this.provideMinorSystemSignalProvider = DoubleCheck.provider(new SwitchingProvider<MinorSystemSignalProvider>(singletonCImpl, 18));
      this.minorProtectionGateProvider = DoubleCheck.provider(new SwitchingProvider<MinorProtectionGate>(singletonCImpl, 17));
      this.provideMinorSessionStartupCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionStartupCoordinator>(singletonCImpl, 14));
      this.provideTrustedClockProvider = DoubleCheck.provider(new SwitchingProvider<TrustedClock>(singletonCImpl, 21));
      this.provideMinorUsageTrackerProvider = DoubleCheck.provider(new SwitchingProvider<MinorUsageTracker>(singletonCImpl, 22));
      this.provideMinorParentSettingsMutatorProvider = DoubleCheck.provider(new SwitchingProvider<MinorParentSettingsMutator>(singletonCImpl, 23));
      this.provideAudioAttributesProvider = DoubleCheck.provider(new SwitchingProvider<AudioAttributes>(singletonCImpl, 26));
      this.provideSimpleCacheProvider = DoubleCheck.provider(new SwitchingProvider<SimpleCache>(singletonCImpl, 28));
    }

    /**
     * Second batch: the cache factory, the player, the APIs, the playback coordinators and the
     * content repositories.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.provideExoPlayerCacheFactoryProvider = DoubleCheck.provider(new SwitchingProvider<CacheDataSource.Factory>(singletonCImpl, 27));
      this.provideMusicExoPlayerProvider = DoubleCheck.provider(new SwitchingProvider<ExoPlayer>(singletonCImpl, 25));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 32));
      this.provideMinorApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<MinorApiService>(singletonCImpl, 31));
      this.provideMinorEligibilityPlaybackBoundaryProvider = DoubleCheck.provider(new SwitchingProvider<MinorEligibilityPlaybackBoundary>(singletonCImpl, 33));
      this.provideMinorPlaybackCommandGateProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlaybackCommandGate>(singletonCImpl, 34));
      this.provideMinorPlaybackEligibilityCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlaybackEligibilityCoordinator>(singletonCImpl, 30));
      this.provideMinorCanonicalMediaRegistryProvider = DoubleCheck.provider(new SwitchingProvider<MinorCanonicalMediaRegistry>(singletonCImpl, 35));
      this.provideMinorAuthoritativePlaybackStarterProvider = DoubleCheck.provider(new SwitchingProvider<MinorAuthoritativePlaybackStarter>(singletonCImpl, 36));
      this.provideMinorPlayerLooperStartDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlayerLooperStartDispatcher>(singletonCImpl, 37));
      this.provideMinorPlaybackFatalControllerProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlaybackFatalController>(singletonCImpl, 38));
      this.provideMinorPlaybackResumeAuthorizerProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlaybackResumeAuthorizer>(singletonCImpl, 29));
      this.provideMinorPlaybackControllerProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlaybackController>(singletonCImpl, 24));
      this.provideMinorEnforcementCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<MinorEnforcementCoordinator>(singletonCImpl, 20));
      this.provideMusicServiceProvider = DoubleCheck.provider(new SwitchingProvider<MusicApiService>(singletonCImpl, 39));
      this.provideSessionTokenProvider = DoubleCheck.provider(new SwitchingProvider<SessionToken>(singletonCImpl, 42));
      this.provideControllerFutureProvider = DoubleCheck.provider(new SwitchingProvider<ListenableFuture<MediaController>>(singletonCImpl, 41));
      this.provideMinorSingleItemPlaybackQueueProvider = DoubleCheck.provider(new SwitchingProvider<MinorSingleItemPlaybackQueue>(singletonCImpl, 43));
      // Unlike every other field in these three batches, this one has no DoubleCheck, so each
      // get() runs case 40 again.
      this.provideCommonViewModelProvider = new SwitchingProvider<CommonViewModel>(singletonCImpl, 40);
      this.provideMinorContentApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<MinorContentApiService>(singletonCImpl, 46));
      this.provideMinorContentRemoteProvider = DoubleCheck.provider(new SwitchingProvider<MinorContentRemote>(singletonCImpl, 45));
      this.provideLocalMinorFavoritesStoreProvider = DoubleCheck.provider(new SwitchingProvider<LocalMinorFavoritesStore>(singletonCImpl, 47));
      this.provideMinorContentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MinorContentRepository>(singletonCImpl, 44));
      this.provideMinorSessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MinorSessionRepository>(singletonCImpl, 48));
      this.provideThirdPartyClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 51));
    }

    /**
     * Third batch: third-party networking, plus the MediaSession with its command policy and
     * mutation boundary.
     */
    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.provideThirdPartyRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 50));
      this.provideThirdPartyServiceProvider = DoubleCheck.provider(new SwitchingProvider<ThirdPartyService>(singletonCImpl, 49));
      this.provideMinorMediaSessionCommandPolicyProvider = DoubleCheck.provider(new SwitchingProvider<MinorMediaSessionCommandPolicy>(singletonCImpl, 53));
      this.provideMinorPlayerMutationBoundaryProvider = DoubleCheck.provider(new SwitchingProvider<MinorPlayerMutationBoundary>(singletonCImpl, 54));
      // The MediaSession (id 52) depends on the two fields assigned just above, but it reads them
      // only when get() runs.
      this.provideMediaSessionProvider = DoubleCheck.provider(new SwitchingProvider<MediaSession>(singletonCImpl, 52));
    }

    @Override
    public void injectApp(App app) {
      // Hilt calls this for the App class; the field setting happens in injectApp2.
      injectApp2(app);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // No value is contributed to this set, so Hilt keeps its default behaviour for a fragment's
      // getContext().
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new builder bound to this singleton, so every activity-retained
      // component shares the same singleton instances.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call returns a new builder; every service component built from it shares this
      // singleton's instances.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Sets three fields, and because each is a DoubleCheck singleton, these calls build much of
     * the graph. The client pulls in the token interceptor, the minor-session interceptor, the
     * invalid handler and the encrypted session store. The enforcement coordinator pulls in the
     * usage tracker, the playback controller and, through it, the ExoPlayer and SimpleCache. Later
     * injectors receive these cached objects.
     */
    private App injectApp2(App instance) {
      // The same OkHttpClient instance that the main Retrofit wraps.
      App_MembersInjector.injectApiIdentityClient(instance, provideClientProvider.get());
      // The startup coordinator pulls in the mode repository, the protection gate, the application
      // Context and the application CoroutineScope.
      App_MembersInjector.injectMinorSessionStartup(instance, provideMinorSessionStartupCoordinatorProvider.get());
      App_MembersInjector.injectMinorEnforcement(instance, provideMinorEnforcementCoordinatorProvider.get());
      return instance;
    }

    /**
     * Singleton-level dispatcher over 55 ids, 0 to 54. Each case calls one module method or
     * constructor and fetches its arguments from sibling provider fields, so resolving one binding
     * recursively resolves everything it needs.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Chooses the case to run; values run from 0 to 54.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * Not cached itself: caching comes from the DoubleCheck wrapper around each of these
       * providers except the CommonViewModel one.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The comment on each case names the type it returns. Two cases each return OkHttpClient
        // (0 and 51) and Retrofit (32 and 50), and the field a provider is stored in decides which
        // of the pair a caller gets.
        switch (id) {
          case 0: // okhttp3.OkHttpClient 
          // The token interceptor and the minor-session interceptor are passed in this order; the
          // factory method decides how they are attached to the client.
          return (T) AppModule_ProvideClientFactory.provideClient(singletonCImpl.provideTokenInterceptorProvider.get(), singletonCImpl.provideMinorSessionInterceptorProvider.get());

          case 1: // com.valratro.music.net.interceptors.TokenInterceptor 
          // The token interceptor shares the single MinorSessionProvider with the minor-session
          // interceptor.
          return (T) AppModule_ProvideTokenInterceptorFactory.provideTokenInterceptor(singletonCImpl.provideMinorSessionProvider.get());

          case 2: // com.valratro.music.minor.network.MinorSessionProvider 
          // No dependencies; this one instance is handed to most minor-mode bindings.
          return (T) AppModule_ProvideMinorSessionProviderFactory.provideMinorSessionProvider();

          case 3: // com.valratro.music.minor.network.MinorSessionInterceptor 
          // Four dependencies. On first use, getting the invalid handler and the encrypted store
          // here also builds the persistence, cipher, navigator and guardian PIN store.
          return (T) AppModule_ProvideMinorSessionInterceptorFactory.provideMinorSessionInterceptor(singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideTrustedApiEndpointProvider.get(), singletonCImpl.provideMinorSessionInvalidHandlerProvider.get(), singletonCImpl.provideEncryptedMinorSessionStoreProvider.get());

          case 4: // com.valratro.music.minor.network.TrustedApiEndpoint 
          // No dependencies; the minor-session interceptor is its only consumer.
          return (T) AppModule_ProvideTrustedApiEndpointFactory.provideTrustedApiEndpoint();

          case 5: // com.valratro.music.minor.network.MinorSessionInvalidHandler 
          // Combines the encrypted store, the navigator and the PIN store; the store's instance is
          // shared with the interceptor above.
          return (T) AppModule_ProvideMinorSessionInvalidHandlerFactory.provideMinorSessionInvalidHandler(singletonCImpl.provideEncryptedMinorSessionStoreProvider.get(), singletonCImpl.provideMinorSessionNavigatorProvider.get(), singletonCImpl.provideGuardianPinStoreProvider.get());

          case 6: // com.valratro.music.minor.data.EncryptedMinorSessionStore 
          // Combines persistence backed by the application Context, a cipher made with no
          // arguments, and the shared session provider.
          return (T) AppModule_ProvideEncryptedMinorSessionStoreFactory.provideEncryptedMinorSessionStore(singletonCImpl.provideMinorSessionPersistenceProvider.get(), singletonCImpl.provideMinorSessionCipherProvider.get(), singletonCImpl.provideMinorSessionProvider.get());

          case 7: // com.valratro.music.minor.data.MinorSessionPersistence 
          // Uses the application Context rather than an activity, so the persistence can live as
          // long as the singleton.
          return (T) AppModule_ProvideMinorSessionPersistenceFactory.provideMinorSessionPersistence(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // com.valratro.music.minor.data.MinorSessionCipher 
          // No dependencies; the encrypted session store is its only consumer.
          return (T) AppModule_ProvideMinorSessionCipherFactory.provideMinorSessionCipher();

          case 9: // com.valratro.music.minor.network.MinorSessionNavigator 
          // The navigator wraps the MinorNavigationSignal singleton that MainActivity,
          // MinorModeViewModel and the protection gate also receive.
          return (T) AppModule_ProvideMinorSessionNavigatorFactory.provideMinorSessionNavigator(singletonCImpl.minorNavigationSignalProvider.get());

          case 10: // com.valratro.music.minor.ui.MinorNavigationSignal 
          // Constructed directly rather than through a module method; DoubleCheck makes it one
          // shared signal.
          return (T) new MinorNavigationSignal();

          case 11: // com.valratro.music.minor.data.GuardianPinStore 
          // Built from the shared core storage and a PIN cipher made with no arguments.
          return (T) AppModule_ProvideGuardianPinStoreFactory.provideGuardianPinStore(singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.providePinCipherProvider.get());

          case 12: // com.valratro.music.minor.data.MinorCoreStorage 
          // Comes from MinorRuntimeBindingsModule rather than AppModule. The storage is shared by
          // the PIN store, mode repository, protection gate, usage tracker, settings mutator,
          // favorites store and session repository.
          return (T) MinorRuntimeBindingsModule_ProvideMinorCoreStorageFactory.provideMinorCoreStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.valratro.music.minor.data.PinCipher 
          // No dependencies; the guardian PIN store is its only consumer.
          return (T) AppModule_ProvidePinCipherFactory.providePinCipher();

          case 14: // com.valratro.music.minor.data.MinorSessionStartupCoordinator 
          // Five arguments, including the application CoroutineScope. Its protection gate
          // dependency in turn needs the system signal provider and the navigation signal.
          return (T) AppModule_ProvideMinorSessionStartupCoordinatorFactory.provideMinorSessionStartupCoordinator(singletonCImpl.provideMinorModeRepositoryProvider.get(), singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.minorProtectionGateProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApplicationScopeProvider.get());

          case 15: // com.valratro.music.minor.data.MinorModeRepository 
          // Combines core storage, the PIN store, the application scope and the encrypted session
          // store; the enforcement coordinator, the mutation boundary, MainActivity and
          // MinorModeViewModel all get this instance.
          return (T) AppModule_ProvideMinorModeRepositoryFactory.provideMinorModeRepository(singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.provideGuardianPinStoreProvider.get(), singletonCImpl.provideApplicationScopeProvider.get(), singletonCImpl.provideEncryptedMinorSessionStoreProvider.get());

          case 16: // kotlinx.coroutines.CoroutineScope 
          // The application CoroutineScope, made with no arguments and shared by every binding
          // that takes a scope.
          return (T) AppModule_ProvideApplicationScopeFactory.provideApplicationScope();

          case 17: // com.valratro.music.minor.system.MinorProtectionGate 
          // Built by constructor. It takes the system signal provider (id 18), which is itself
          // built from AndroidMinorSystemSignalProvider (id 19).
          return (T) new MinorProtectionGate(singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.provideMinorSystemSignalProvider.get(), singletonCImpl.minorNavigationSignalProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 18: // com.valratro.music.minor.system.MinorSystemSignalProvider 
          // Built from the Android-specific instance at id 19. The protection gate and
          // MinorModeViewModel receive the result of this case, not id 19 directly.
          return (T) AppModule_ProvideMinorSystemSignalProviderFactory.provideMinorSystemSignalProvider(singletonCImpl.androidMinorSystemSignalProvider.get());

          case 19: // com.valratro.music.minor.system.AndroidMinorSystemSignalProvider 
          // Constructed directly with the application Context.
          return (T) new AndroidMinorSystemSignalProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // com.valratro.music.minor.usage.MinorEnforcementCoordinator 
          // Nine dependencies: the coordinator sits above the usage tracker, the settings mutator,
          // the playback controller and the command gate. Building it for the first time
          // constructs the ExoPlayer through the playback controller.
          return (T) AppModule_ProvideMinorEnforcementCoordinatorFactory.provideMinorEnforcementCoordinator(singletonCImpl.provideMinorModeRepositoryProvider.get(), singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideTrustedClockProvider.get(), singletonCImpl.provideMinorUsageTrackerProvider.get(), singletonCImpl.provideGuardianPinStoreProvider.get(), singletonCImpl.provideMinorParentSettingsMutatorProvider.get(), singletonCImpl.provideMinorPlaybackControllerProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 21: // com.valratro.music.minor.policy.TrustedClock 
          // The clock is built from the session provider; the usage tracker and the enforcement
          // coordinator share it.
          return (T) AppModule_ProvideTrustedClockFactory.provideTrustedClock(singletonCImpl.provideMinorSessionProvider.get());

          case 22: // com.valratro.music.minor.usage.MinorUsageTracker 
          // The usage tracker writes through core storage and reads time from the shared trusted
          // clock.
          return (T) AppModule_ProvideMinorUsageTrackerFactory.provideMinorUsageTracker(singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.provideTrustedClockProvider.get());

          case 23: // com.valratro.music.minor.usage.MinorParentSettingsMutator 
          // The settings mutator works on the same core storage and PIN store as the mode
          // repository.
          return (T) AppModule_ProvideMinorParentSettingsMutatorFactory.provideMinorParentSettingsMutator(singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.provideGuardianPinStoreProvider.get());

          case 24: // com.valratro.music.minor.usage.MinorPlaybackController 
          // Needs the ExoPlayer and the resume authorizer. On first use, the authorizer's own
          // dependencies (eligibility coordinator, registry, starter, dispatcher and fatal
          // controller) are built here.
          return (T) AppModule_ProvideMinorPlaybackControllerFactory.provideMinorPlaybackController(singletonCImpl.provideMusicExoPlayerProvider.get(), singletonCImpl.provideMinorPlaybackResumeAuthorizerProvider.get());

          case 25: // androidx.media3.exoplayer.ExoPlayer 
          // Built with the application Context, the audio attributes and the cache data source
          // factory. The resulting player is shared by every playback binding, by MusicService and
          // by the MediaSession.
          return (T) AppModule_ProvideMusicExoPlayerFactory.provideMusicExoPlayer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAudioAttributesProvider.get(), singletonCImpl.provideExoPlayerCacheFactoryProvider.get());

          case 26: // androidx.media3.common.AudioAttributes 
          // No dependencies; the ExoPlayer is its only consumer.
          return (T) AppModule_ProvideAudioAttributesFactory.provideAudioAttributes();

          case 27: // androidx.media3.datasource.cache.CacheDataSource.Factory 
          // Factory over the SimpleCache singleton, the same cache MinorModeViewModel receives.
          return (T) AppModule_ProvideExoPlayerCacheFactoryFactory.provideExoPlayerCacheFactory(singletonCImpl.provideSimpleCacheProvider.get());

          case 28: // androidx.media3.datasource.cache.SimpleCache 
          // Uses the application Context, so there is one cache for the whole process graph.
          return (T) AppModule_ProvideSimpleCacheFactory.provideSimpleCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 29: // com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer 
          // Seven dependencies. None of them asks back for the resume authorizer or the playback
          // controller, so this chain ends at the ExoPlayer and the scope.
          return (T) AppModule_ProvideMinorPlaybackResumeAuthorizerFactory.provideMinorPlaybackResumeAuthorizer(singletonCImpl.provideMusicExoPlayerProvider.get(), singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get(), singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get(), singletonCImpl.provideMinorAuthoritativePlaybackStarterProvider.get(), singletonCImpl.provideMinorPlayerLooperStartDispatcherProvider.get(), singletonCImpl.provideMinorPlaybackFatalControllerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 30: // com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator 
          // Five dependencies, including MinorApiService, so the first time this is built it also
          // builds the main Retrofit and OkHttpClient if they do not yet exist.
          return (T) AppModule_ProvideMinorPlaybackEligibilityCoordinatorFactory.provideMinorPlaybackEligibilityCoordinator(singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideMinorApiServiceProvider.get(), singletonCImpl.provideMinorEligibilityPlaybackBoundaryProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 31: // com.valratro.music.minor.network.MinorApiService 
          // Built from the main Retrofit, so its calls pass through the token and minor-session
          // interceptors of client id 0.
          return (T) MinorRuntimeBindingsModule_ProvideMinorApiServiceFactory.provideMinorApiService(singletonCImpl.provideRetrofitProvider.get());

          case 32: // retrofit2.Retrofit 
          // Main Retrofit over the client at id 0, which carries the interceptors.
          return (T) AppModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideClientProvider.get());

          case 33: // com.valratro.music.minor.playback.MinorEligibilityPlaybackBoundary 
          // Wraps the shared ExoPlayer.
          return (T) AppModule_ProvideMinorEligibilityPlaybackBoundaryFactory.provideMinorEligibilityPlaybackBoundary(singletonCImpl.provideMusicExoPlayerProvider.get());

          case 34: // com.valratro.music.minor.usage.MinorPlaybackCommandGate 
          // No dependencies. The eligibility coordinator, enforcement coordinator, starter, fatal
          // controller, queue, MediaSession and mutation boundary all share this single instance.
          return (T) AppModule_ProvideMinorPlaybackCommandGateFactory.provideMinorPlaybackCommandGate();

          case 35: // com.valratro.music.minor.playback.MinorCanonicalMediaRegistry 
          // Depends on the eligibility coordinator, so building the registry first may build that
          // coordinator and the main network stack.
          return (T) AppModule_ProvideMinorCanonicalMediaRegistryFactory.provideMinorCanonicalMediaRegistry(singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get());

          case 36: // com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter 
          // Ties the eligibility coordinator, registry and command gate together; it is shared by
          // the resume authorizer, the queue and the mutation boundary.
          return (T) AppModule_ProvideMinorAuthoritativePlaybackStarterFactory.provideMinorAuthoritativePlaybackStarter(singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get(), singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get());

          case 37: // com.valratro.music.minor.playback.MinorPlayerLooperStartDispatcher 
          // Takes the player and the application scope.
          return (T) AppModule_ProvideMinorPlayerLooperStartDispatcherFactory.provideMinorPlayerLooperStartDispatcher(singletonCImpl.provideMusicExoPlayerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 38: // com.valratro.music.minor.playback.MinorPlaybackFatalController 
          // Takes the player and the shared command gate.
          return (T) AppModule_ProvideMinorPlaybackFatalControllerFactory.provideMinorPlaybackFatalController(singletonCImpl.provideMusicExoPlayerProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get());

          case 39: // com.valratro.music.net.MusicApiService 
          // MusicApiService over the main Retrofit; every ViewModel built through a members
          // injector receives it.
          return (T) AppModule_ProvideMusicServiceFactory.provideMusicService(singletonCImpl.provideRetrofitProvider.get());

          case 40: // com.valratro.music.modules.CommonViewModel 
          // Not scoped: each activity's ViewModelStore keeps its own CommonViewModel and clears
          // it with the activity; the MediaController future it takes is the shared singleton.
          return (T) AppModule_ProvideCommonViewModelFactory.provideCommonViewModel(singletonCImpl.provideControllerFutureProvider.get(), singletonCImpl.provideMusicServiceProvider.get(), singletonCImpl.provideMinorEnforcementCoordinatorProvider.get(), singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get(), singletonCImpl.provideMinorSingleItemPlaybackQueueProvider.get());

          case 41: // com.google.common.util.concurrent.ListenableFuture<androidx.media3.session.MediaController> 
          // Uses the application Context and the session token singleton at id 42.
          return (T) AppModule_ProvideControllerFutureFactory.provideControllerFuture(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSessionTokenProvider.get());

          case 42: // androidx.media3.session.SessionToken 
          // Made from the application Context only.
          return (T) AppModule_ProvideSessionTokenFactory.provideSessionToken(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 43: // com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue 
          // Seven dependencies, all shared with the resume authorizer and the mutation boundary,
          // so the queue works on the same player, gate and registry.
          return (T) AppModule_ProvideMinorSingleItemPlaybackQueueFactory.provideMinorSingleItemPlaybackQueue(singletonCImpl.provideMusicExoPlayerProvider.get(), singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get(), singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get(), singletonCImpl.provideMinorPlayerLooperStartDispatcherProvider.get(), singletonCImpl.provideMinorPlaybackFatalControllerProvider.get(), singletonCImpl.provideMinorAuthoritativePlaybackStarterProvider.get());

          case 44: // com.valratro.music.minor.content.MinorContentRepository 
          // Combines the remote source, local favorites, the session provider and the canonical
          // registry.
          return (T) AppModule_ProvideMinorContentRepositoryFactory.provideMinorContentRepository(singletonCImpl.provideMinorContentRemoteProvider.get(), singletonCImpl.provideLocalMinorFavoritesStoreProvider.get(), singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get());

          case 45: // com.valratro.music.minor.content.MinorContentRemote 
          // The remote source uses both the content API and the main minor API, and both sit on
          // the main Retrofit.
          return (T) AppModule_ProvideMinorContentRemoteFactory.provideMinorContentRemote(singletonCImpl.provideMinorContentApiServiceProvider.get(), singletonCImpl.provideMinorApiServiceProvider.get());

          case 46: // com.valratro.music.minor.content.MinorContentApiService 
          // Comes from MinorRuntimeBindingsModule and is built on the main Retrofit.
          return (T) MinorRuntimeBindingsModule_ProvideMinorContentApiServiceFactory.provideMinorContentApiService(singletonCImpl.provideRetrofitProvider.get());

          case 47: // com.valratro.music.minor.data.LocalMinorFavoritesStore 
          // The favorites store writes through core storage and uses the application scope.
          return (T) AppModule_ProvideLocalMinorFavoritesStoreFactory.provideLocalMinorFavoritesStore(singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 48: // com.valratro.music.minor.data.MinorSessionRepository 
          // Combines the minor API, the encrypted store, core storage and the PIN store;
          // MinorModeViewModel is its only consumer here.
          return (T) AppModule_ProvideMinorSessionRepositoryFactory.provideMinorSessionRepository(singletonCImpl.provideMinorApiServiceProvider.get(), singletonCImpl.provideEncryptedMinorSessionStoreProvider.get(), singletonCImpl.provideMinorCoreStorageProvider.get(), singletonCImpl.provideGuardianPinStoreProvider.get());

          case 49: // com.valratro.music.net.ThirdPartyService 
          // Built on the third-party Retrofit, so requests skip the interceptors passed to the
          // main client.
          return (T) AppModule_ProvideThirdPartyServiceFactory.provideThirdPartyService(singletonCImpl.provideThirdPartyRetrofitProvider.get());

          case 50: // retrofit2.Retrofit 
          // Wraps the client at id 51, not the main client.
          return (T) AppModule_ProvideThirdPartyRetrofitFactory.provideThirdPartyRetrofit(singletonCImpl.provideThirdPartyClientProvider.get());

          case 51: // okhttp3.OkHttpClient 
          // Made with no arguments.
          return (T) AppModule_ProvideThirdPartyClientFactory.provideThirdPartyClient();

          case 52: // androidx.media3.session.MediaSession 
          // Eight dependencies. The first MusicService injection triggers this case unless another
          // path has already built it.
          return (T) AppModule_ProvideMediaSessionFactory.provideMediaSession(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMusicExoPlayerProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get(), singletonCImpl.provideMinorPlaybackResumeAuthorizerProvider.get(), singletonCImpl.provideMinorMediaSessionCommandPolicyProvider.get(), singletonCImpl.provideMinorPlayerMutationBoundaryProvider.get(), singletonCImpl.provideMinorEnforcementCoordinatorProvider.get(), singletonCImpl.provideMinorSessionProvider.get());

          case 53: // com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy 
          // Built from the session provider and the canonical registry.
          return (T) AppModule_ProvideMinorMediaSessionCommandPolicyFactory.provideMinorMediaSessionCommandPolicy(singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get());

          case 54: // com.valratro.music.minor.playback.MinorPlayerMutationBoundary 
          // Six dependencies shared with the queue and the resume authorizer.
          return (T) AppModule_ProvideMinorPlayerMutationBoundaryFactory.provideMinorPlayerMutationBoundary(singletonCImpl.provideMinorSessionProvider.get(), singletonCImpl.provideMinorModeRepositoryProvider.get(), singletonCImpl.provideMinorCanonicalMediaRegistryProvider.get(), singletonCImpl.provideMinorPlaybackEligibilityCoordinatorProvider.get(), singletonCImpl.provideMinorPlaybackCommandGateProvider.get(), singletonCImpl.provideMinorAuthoritativePlaybackStarterProvider.get());

          // Any id outside 0 to 54 fails with AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity-retained component: it holds one ActivityRetainedLifecycle and creates activity
   * builders beneath itself.
   */
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck in initialize, so every lookup in this component returns one
     * lifecycle object.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      // The singleton is stored before initialize because the SwitchingProvider created there
      // receives it.
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in this component's switch.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each activity built here shares this retained component, and through it the singleton.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the same lifecycle object on every call for this component.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Dispatcher with a single case, id 0, for the retained lifecycle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle is made by Hilt's own factory, with no arguments from this graph.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any other id fails with AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds an activity component under one retained component; it needs the activity before
   * build().
   */
  private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null activity fails here with NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if activity() was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }
}
