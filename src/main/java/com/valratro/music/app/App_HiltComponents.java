/*
 * Builds a Dagger/Hilt component tree for the App application out of nested abstract classes and
 * builder modules. SingletonC is the root @Component. Through its builder modules it installs
 * ActivityRetainedC and ServiceC as children. ActivityRetainedC in turn parents ActivityC and
 * ViewModelC, ActivityC parents FragmentC and ViewC, and FragmentC parents ViewWithFragmentC. Each
 * builder module binds a child's nested Builder to the matching Hilt builder interface. The
 * parent's entry-point interfaces let Hilt's component managers fetch that builder, so each child
 * can only be created from an instance of its parent.
 */
package com.valratro.music.app;

import com.valratro.music.MainActivity_GeneratedInjector;
import com.valratro.music.base.BaseViewModel_HiltModules;
import com.valratro.music.di.AppModule;
import com.valratro.music.di.MinorRuntimeBindingsModule;
import com.valratro.music.mediaplayer.service.MusicService_GeneratedInjector;
import com.valratro.music.minor.ui.MinorContentViewModel_HiltModules;
import com.valratro.music.minor.ui.MinorModeViewModel_HiltModules;
import com.valratro.music.modules.CommonViewModel_HiltModules;
import com.valratro.music.modules.album.AlbumViewModel_HiltModules;
import com.valratro.music.modules.album.create.CreateAlbumViewModel_HiltModules;
import com.valratro.music.modules.cancel.CancelViewModel_HiltModules;
import com.valratro.music.modules.classification.ClassificationViewModel_HiltModules;
import com.valratro.music.modules.collection.CollectionViewModel_HiltModules;
import com.valratro.music.modules.creator.musician.SubmitProfileViewModel_HiltModules;
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel_HiltModules;
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel_HiltModules;
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel_HiltModules;
import com.valratro.music.modules.feedback.FeedBackViewModel_HiltModules;
import com.valratro.music.modules.home.HomeViewModel_HiltModules;
import com.valratro.music.modules.login.LoginViewModel_HiltModules;
import com.valratro.music.modules.mine.MineViewModel_HiltModules;
import com.valratro.music.modules.order.OrderViewModel_HiltModules;
import com.valratro.music.modules.register.RegisterViewModel_HiltModules;
import com.valratro.music.modules.scene.SceneViewModel_HiltModules;
import com.valratro.music.modules.search.SearchViewModel_HiltModules;
import com.valratro.music.modules.singer.SingerViewModel_HiltModules;
import com.valratro.music.modules.songlist.SongListViewModel_HiltModules;
import com.valratro.music.modules.vip.VipViewModel_HiltModules;
import com.valratro.music.wxapi.WXEntryActivity_GeneratedInjector;
import com.valratro.music.wxapi.WXEntryViewModel_HiltModules;
import com.valratro.music.wxapi.WXPayEntryActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * A holder for nested components and modules only; the private constructor below keeps it from
 * being instantiated.
 */
public final class App_HiltComponents {
  private App_HiltComponents() {
  }

  /**
   * The subcomponents attribute makes ViewWithFragmentC a child of whatever component installs
   * this module, which here is FragmentC alone.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed only in ActivityC, so a FragmentC can be built only from an activity component.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    /**
     * Exposes FragmentC.Builder under Hilt's FragmentComponentBuilder type, which ActivityC hands
     * out through FragmentComponentBuilderEntryPoint.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in ActivityC, making ViewC a direct child of the activity component rather than
   * of a fragment.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ViewC.class
  )
  abstract interface ViewCBuilderModule {
    /**
     * Lets ViewComponentBuilderEntryPoint on ActivityC return ViewC.Builder under Hilt's
     * ViewComponentBuilder type.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ViewModelC is a child of the retained component and
   * not of ActivityC; view models therefore cannot see activity-level bindings.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * Maps ViewModelC.Builder to ViewModelComponentBuilder, the type Hilt's view model factory
     * asks for when it builds a ViewModelC.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so every ActivityC is created beneath a retained component.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * ActivityRetainedC exposes this binding through ActivityComponentBuilderEntryPoint, which
     * ActivityComponentManager uses to build ActivityC.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, making the retained component a direct child of the root.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Reached through
     * HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint on
     * SingletonC.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, so ServiceC sits beside ActivityRetainedC and under no activity-level
   * component.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * ServiceComponentManager obtains this builder through ServiceComponentBuilderEntryPoint,
     * which SingletonC implements.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Root component whose modules supply application-wide bindings, and the builders for its two
   * direct children. Both the jakarta and javax Singleton annotations are present because Dagger
   * accepts a scoped binding only in a component that declares that exact scope annotation.
   * Listing both lets bindings marked with either one live here. Implementing
   * App_GeneratedInjector puts injectApp(App) on the root.
   */
  @Component(
      modules = {
          AppModule.class,
          App_HiltComponents.ActivityRetainedCBuilderModule.class,
          App_HiltComponents.ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MinorRuntimeBindingsModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements App_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Retained component shared by the activities built from it. It installs ActivityCBuilderModule
   * and ViewModelCBuilderModule, so activities and view models both derive from it. It holds a
   * KeyModule for each of 25 view models, and ViewModelC below installs the BindsModule of the
   * same 25. A view model added or removed here must be changed in both lists. The lifecycle and
   * SavedStateHandle modules supply retained-lifecycle and saved-state bindings to everything
   * under it.
   */
  @Subcomponent(
      modules = {
          AlbumReviewViewModel_HiltModules.KeyModule.class,
          AlbumViewModel_HiltModules.KeyModule.class,
          App_HiltComponents.ActivityCBuilderModule.class,
          App_HiltComponents.ViewModelCBuilderModule.class,
          BaseViewModel_HiltModules.KeyModule.class,
          CancelViewModel_HiltModules.KeyModule.class,
          ClassificationViewModel_HiltModules.KeyModule.class,
          CollectionViewModel_HiltModules.KeyModule.class,
          CommonViewModel_HiltModules.KeyModule.class,
          CreateAlbumViewModel_HiltModules.KeyModule.class,
          FeedBackViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MineViewModel_HiltModules.KeyModule.class,
          MinorContentViewModel_HiltModules.KeyModule.class,
          MinorModeViewModel_HiltModules.KeyModule.class,
          OrderViewModel_HiltModules.KeyModule.class,
          RegisterViewModel_HiltModules.KeyModule.class,
          SceneViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SingerViewModel_HiltModules.KeyModule.class,
          SongListViewModel_HiltModules.KeyModule.class,
          SubmitProfileViewModel_HiltModules.KeyModule.class,
          UploadMusicViewModel_HiltModules.KeyModule.class,
          VerifyViewModel_HiltModules.KeyModule.class,
          VipViewModel_HiltModules.KeyModule.class,
          WXEntryViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder in ActivityRetainedCBuilderModule; Dagger
    // generates the implementation from this empty interface.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity-level component. Its three *_GeneratedInjector supertypes put injection methods for
   * MainActivity, WXEntryActivity and WXPayEntryActivity on it. Its entry points hand out the
   * default view model factories and the FragmentC and ViewC builders. Because it is a child of
   * ActivityRetainedC, it can use the retained and singleton bindings as well.
   */
  @Subcomponent(
      modules = {
          App_HiltComponents.FragmentCBuilderModule.class,
          App_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      WXEntryActivity_GeneratedInjector,
      WXPayEntryActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder returned through ActivityComponentBuilderEntryPoint on ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Per-view-model component. It carries one BindsModule for each view model whose KeyModule sits
   * in ActivityRetainedC, plus Hilt's view model module. HiltViewModelFactory reaches the
   * assembled factories through ViewModelFactoriesEntryPoint, so a view model missing here cannot
   * be created by that factory.
   */
  @Subcomponent(
      modules = {
          AlbumReviewViewModel_HiltModules.BindsModule.class,
          AlbumViewModel_HiltModules.BindsModule.class,
          BaseViewModel_HiltModules.BindsModule.class,
          CancelViewModel_HiltModules.BindsModule.class,
          ClassificationViewModel_HiltModules.BindsModule.class,
          CollectionViewModel_HiltModules.BindsModule.class,
          CommonViewModel_HiltModules.BindsModule.class,
          CreateAlbumViewModel_HiltModules.BindsModule.class,
          FeedBackViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MineViewModel_HiltModules.BindsModule.class,
          MinorContentViewModel_HiltModules.BindsModule.class,
          MinorModeViewModel_HiltModules.BindsModule.class,
          OrderViewModel_HiltModules.BindsModule.class,
          RegisterViewModel_HiltModules.BindsModule.class,
          SceneViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SingerViewModel_HiltModules.BindsModule.class,
          SongListViewModel_HiltModules.BindsModule.class,
          SubmitProfileViewModel_HiltModules.BindsModule.class,
          UploadMusicViewModel_HiltModules.BindsModule.class,
          VerifyViewModel_HiltModules.BindsModule.class,
          VipViewModel_HiltModules.BindsModule.class,
          WXEntryViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound to ViewModelComponentBuilder in ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Leaf component with no modules of its own: it offers only what ActivityC and its ancestors
   * bind, and it has no children.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Obtained through ViewComponentBuilderEntryPoint on ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Leaf beneath FragmentC with no modules, so it sees fragment, activity, retained and singleton
   * bindings but adds none.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Obtained through ViewWithFragmentComponentBuilderEntryPoint on FragmentC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment-level component under ActivityC. It installs only the builder module for
   * ViewWithFragmentC, and it exposes the default view model factories for fragments through
   * FragmentEntryPoint.
   */
  @Subcomponent(
      modules = App_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Bound to FragmentComponentBuilder in FragmentCBuilderModule and handed out by ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Service component directly under SingletonC. It implements MusicService_GeneratedInjector, so
   * the service can receive singleton bindings but nothing scoped to an activity or view model.
   */
  @Subcomponent
  public abstract static class ServiceC implements MusicService_GeneratedInjector, ServiceComponent,
      GeneratedComponent {
    /**
     * Obtained by ServiceComponentManager through the entry point on SingletonC.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
